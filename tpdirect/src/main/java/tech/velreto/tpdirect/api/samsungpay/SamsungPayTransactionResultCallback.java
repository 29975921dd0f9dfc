/*
 * Listens to a Samsung Pay custom sheet transaction. When the user changes card, it rewrites the
 * amount box from the stored AmountInfo strings and pushes the sheet back. On completion it posts
 * either a success event with the credential and merchant id or a failure event with the error
 * code, to EventBus.getDefault() unless setEventBus replaces it. setAmountInfo has to run before a
 * card change arrives, because buildAmountControl reads its fields.
 */
package tech.velreto.tpdirect.api.samsungpay;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountBoxControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import tech.velreto.tpdirect.utils.eventbus.EventBus;
import tech.velreto.tpdirect.utils.eventbus.ITappayEventBus;

class SamsungPayTransactionResultCallback implements PaymentManager.CustomSheetTransactionInfoListener {

  private final PaymentManager paymentManager;
  private final String merchantId;
  private ITappayEventBus eventBus;
  private PaymentMgrWrapper.AmountInfo amountInfo;

  public SamsungPayTransactionResultCallback(PaymentManager manager, String merchantId) {
    paymentManager = manager;
    this.merchantId = merchantId;
    setEventBus(EventBus.getDefault());
  }

  @NonNull
  private AmountBoxControl buildAmountControl(@NonNull CustomSheet sheet) {
    // Finds the control by the id CustomSheetBuilder gives it. The cast holds because that id
    // belongs to CustomSheetBuilder's AmountControl, which is an AmountBoxControl.
    final AmountBoxControl amountBoxControl = (AmountBoxControl) sheet.getSheetControl("amountControlId");
    // Each string is parsed again on every card change, so a value such as "abc" throws
    // NumberFormatException here.
    amountBoxControl.updateValue("itemTotalAmountId", Double.parseDouble(amountInfo.itemTotalAmount));
    amountBoxControl.updateValue("taxId", Double.parseDouble(amountInfo.tax));
    amountBoxControl.updateValue("shippingPriceId", Double.parseDouble(amountInfo.shippingPrice));
    amountBoxControl.setAmountTotal(Double.parseDouble(amountInfo.totalAmount), "_price_only_");
    return amountBoxControl;
  }

  @Override public void onCardInfoUpdated(CardInfo cardInfo, CustomSheet customSheet) {
    AmountBoxControl amountBoxControl = buildAmountControl(customSheet);
    customSheet.updateControl(amountBoxControl);
    // updateControl changes the local sheet object, and updateSheet hands that updated sheet back
    // to the payment manager.
    paymentManager.updateSheet(customSheet);
  }

  @Override public void onSuccess(CustomSheetPaymentInfo info, String paymentCredential, Bundle bundle) {
    eventBus.post(new SamsungPayTransactionResultCallback.TransactionSuccessEvent(paymentCredential, merchantId));
  }

  @Override public void onFailure(int errorCode, Bundle bundle) {
    eventBus.post(new SamsungPayTransactionResultCallback.TransactionFailureEvent(errorCode));
  }

  public void setAmountInfo(PaymentMgrWrapper.AmountInfo amountInfo) {
    this.amountInfo = amountInfo;
  }

  void setEventBus(ITappayEventBus eventBus) {
    this.eventBus = eventBus;
  }

  public static class TransactionSuccessEvent {
    private final String merchantId;
    /**
     * Starts as empty text; the constructor overwrites it with the credential passed in, even when
     * that is null.
     */
    String credentials = "";

    public TransactionSuccessEvent(String paymentCredential, String merchantId) {
      credentials = paymentCredential;
      this.merchantId = merchantId;
    }

    public String getMerchantId() {
      return merchantId;
    }

    public String getCredentials() {
      return credentials;
    }
  }

  public static class TransactionFailureEvent {
    int errorCode;

    public TransactionFailureEvent(int errorCode) {
      this.errorCode = errorCode;
    }

    public int getErrorCode() {
      return errorCode;
    }
  }
}
