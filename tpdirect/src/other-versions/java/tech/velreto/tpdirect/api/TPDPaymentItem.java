/*
 * Mutable holder for one payment line item: a name, an amount kept as a string, and an integer
 * role, each with a getter and a setter.
 */
package tech.velreto.tpdirect.api;

public class TPDPaymentItem {

    private String name;
    private String amount;
    private int role;

    public TPDPaymentItem(String name, String amount, int role) {
        this.name = name;
        this.amount = amount;
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
