/*
 * Mutable value holder for one payment result: an int status and three string identifiers. The
 * constructor sets all four at once, and each can be replaced later through its setter.
 */
package tech.velreto.tpdirect.api.pluspay;

public class TPDPlusPayResult {

    private int status;
    private String recTradeId;
    private String bankTransactionId;
    private String orderNumber;

    public TPDPlusPayResult(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        this.status = status;
        this.recTradeId = recTradeId;
        this.bankTransactionId = bankTransactionId;
        this.orderNumber = orderNumber;
    }

    @Override
    public String toString() {
        // Strings are printed inside single quotes. For example, status 0 with orderNumber A1 ends
        // in status=0, ..., orderNumber='A1'}, and a null string prints as 'null'.
        return "TPDPlusPayResult{" +
                "status=" + status +
                ", recTradeId='" + recTradeId + '\'' +
                ", bankTransactionId='" + bankTransactionId + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                '}';
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRecTradeId() {
        return recTradeId;
    }

    public void setRecTradeId(String recTradeId) {
        this.recTradeId = recTradeId;
    }

    public String getBankTransactionId() {
        return bankTransactionId;
    }

    public void setBankTransactionId(String bankTransactionId) {
        this.bankTransactionId = bankTransactionId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }
}
