/*
 * Mutable holder for a parsed ATOME Pay confirmation: a status code, rec trade ID, bank
 * transaction ID and order number, each with a getter and setter, plus a toString that prints all
 * four.
 */
package tech.velreto.tpdirect.api;

/**
 * This class is to report the ATOME Pay Result to App.
 */
public class TPDAtomePayResult {

    private int status;
    private String recTradeId;
    private String bankTransactionId;
    private String orderNumber;

    /**
     * TPDAtomePay.onTaskSuccess fills these from the confirm response keys status, rec_trade_id,
     * bank_transaction_id and order_number, parsing status from its string form into an int.
     */
    public TPDAtomePayResult(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        this.status = status;
        this.recTradeId = recTradeId;
        this.bankTransactionId = bankTransactionId;
        this.orderNumber = orderNumber;
    }

    @Override
    public String toString() {
        return "TPDAtomePayResult{" +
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
