/*
 * Holds the outcome of a confirmed jkoPay payment: a numeric status plus record, bank and order
 * identifiers. Instances come from getInstance, which TPDJkoPay calls after parsing the confirm
 * response, and the setters let the values change afterwards.
 */
package tech.velreto.tpdirect.api;

/**
 * This response will be returned when TPDJkoPayResultListener return success state.
 */
public class TPDJkoPayResult {
    /**
     * TPDJkoPay parses this with Integer.parseInt from the response string, so a non-numeric
     * status means no instance is built.
     */
    private int status;
    private String recTradeId;
    private String bankTransactionId;
    private String orderNumber;

    private TPDJkoPayResult(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        this.status = status;
        this.recTradeId = recTradeId;
        this.bankTransactionId = bankTransactionId;
        this.orderNumber = orderNumber;
    }

    /**
     * The constructor is private, so this protected factory is how package code creates instances.
     */
    protected static TPDJkoPayResult getInstance(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        return new TPDJkoPayResult(status, recTradeId, bankTransactionId, orderNumber);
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
