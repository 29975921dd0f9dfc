/*
 * Carries the four values of a Pi Wallet payment result: status, rec trade id, bank transaction id
 * and order number. Unlike TPDLinePayResult, its constructor is public, and every field can be
 * changed afterward through its setter.
 */
package tech.velreto.tpdirect.api;

import androidx.annotation.NonNull;

public class TPDPiWalletResult {

    private int status;
    private String recTradeId;
    private String bankTransactionId;
    private String orderNumber;

    public TPDPiWalletResult(int status, @NonNull String recTradeId, @NonNull String bankTransactionId, @NonNull String orderNumber) {
        this.status = status;
        this.recTradeId = recTradeId;
        this.bankTransactionId = bankTransactionId;
        this.orderNumber = orderNumber;
    }

    @Override
    public String toString() {
        // Quotes each string field in single quotes. For example, status 0 and order number A1
        // appear as status=0 and orderNumber='A1'.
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
