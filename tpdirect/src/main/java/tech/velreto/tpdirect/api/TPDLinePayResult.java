/*
 * Holds the four values read from the ConfirmLinePay response and handed to the result listener's
 * onParseSuccess. The constructor is private and the factory protected, so instances are created
 * only from within this package. The setters let the receiver change any field afterward.
 */
package tech.velreto.tpdirect.api;

import androidx.annotation.NonNull;

public class TPDLinePayResult {

    /**
     * An integer parsed from the response's status string in TPDLinePay.onTaskSuccess.
     */
    private int status;
    private String recTradeId;
    private String bankTransactionId;
    private String orderNumber;

    private TPDLinePayResult(int status, @NonNull String recTradeId, @NonNull String bankTransactionId, @NonNull String orderNumber) {
        this.status = status;
        this.recTradeId = recTradeId;
        this.bankTransactionId = bankTransactionId;
        this.orderNumber = orderNumber;
    }

    /**
     * A plain factory around the private constructor; it performs no validation or null checks.
     */
    protected static TPDLinePayResult generateTPDLinePayResult(int status, @NonNull String recTradeId, @NonNull String bankTransactionId, @NonNull String orderNumber) {
        return new TPDLinePayResult(status, recTradeId, bankTransactionId, orderNumber);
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
