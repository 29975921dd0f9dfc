/*
 * Holds the receipt of a confirmed Easy Wallet payment: an int status plus the trade, bank
 * transaction and order identifiers. TPDEasyWallet builds one in onTaskSuccess from the
 * ConfirmEasyWallet response, parsing the status string with Integer.parseInt, and hands it to the
 * result listener.
 */
package tech.velreto.tpdirect.api;

/**
 * <h>The receipt info for an Easy Wallet payment transaction.</h><br>
 */
public class TPDEasyWalletResult {
    // content
    private int status;
    private String recTradeId;
    private String bankTransactionId;
    private String orderNumber;

    private TPDEasyWalletResult(int status, String recTradeId, String bankTransactionId, String orderNumber){
        this.status = status;
        this.recTradeId = recTradeId;
        this.bankTransactionId = bankTransactionId;
        this.orderNumber = orderNumber;
    }

    /**
     * The constructor is private, so this protected factory is the only way to create a result;
     * once handed out, any field can still be changed through the public setters.
     */
    protected static TPDEasyWalletResult getInstance(int status, String recTradeId, String bankTransactionId, String orderNumber){
        return new TPDEasyWalletResult(status, recTradeId, bankTransactionId, orderNumber);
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
