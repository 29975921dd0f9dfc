/*
 * Holds the four values from a LINE Pay confirm reply: the numeric status, rec_trade_id,
 * bank_transaction_id and order_number.
 */
package tech.velreto.tpdirect.api;

public class TPDLinePayResult {

    private int status;
    private String recTradeId;
    private String bankTransactionId;
    private String orderNumber;

    /**
     * Private, so instances come only from generateTPDLinePayResult.
     */
    private TPDLinePayResult(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        this.status = status;
        this.recTradeId = recTradeId;
        this.bankTransactionId = bankTransactionId;
        this.orderNumber = orderNumber;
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

    /**
     * A package-visible factory that TPDLinePay calls when it parses the confirm reply; apps then
     * read or adjust the values through the accessors.
     */
    protected static TPDLinePayResult generateTPDLinePayResult(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        return new TPDLinePayResult(status, recTradeId, bankTransactionId, orderNumber);
    }

}
