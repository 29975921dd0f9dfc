/*
 * Wraps the payment SDK's PaymentManager for in-app payments with a custom sheet. The constructor
 * builds a PartnerInfo from the service id, creates the PaymentManager with it, and creates a
 * SamsungPayTransactionResultCallback bound to the merchant's Samsung merchant id.
 * setTransactionInfo must run before startInAppPay, because buildPaymentInfo reads the stored
 * amounts. startInAppPay requests card info once per instance and then opens the sheet with
 * resultCallback as the receiver of the outcome.
 */
package tech.velreto.tpdirect.api.samsungpay;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import tech.velreto.tpdirect.api.TPDMerchant;

/**
 * Samsung Pay PaymentManager API 的包裝類別。
 */
public class PaymentMgrWrapper {

    private final TPDMerchant merchant;
    /**
     * Not final because initPartnerInfo assigns it after the constructor has begun.
     */
    private PartnerInfo partnerInfo;
    private final PaymentManager paymentManager;
    private SamsungPayTransactionResultCallback resultCallback;
    private CardInfoLogger cardInfoLogger;
    /**
     * Null until setTransactionInfo runs; buildPaymentInfo reads its fields directly.
     */
    private AmountInfo transactionInfo;

    public PaymentMgrWrapper(Context aContext, String aServiceId, TPDMerchant aMerchant) {
        merchant = aMerchant;
        initPartnerInfo(aServiceId);
        // initPartnerInfo must run before this line, because the PaymentManager is created with
        // partnerInfo.
        paymentManager = new PaymentManager(aContext, partnerInfo);
        resultCallback = new SamsungPayTransactionResultCallback(paymentManager, aMerchant.getSamsungMerchantId());
    }

    /**
     * Called only from the constructor; the null check keeps any PartnerInfo that already exists.
     */
    private void initPartnerInfo(@NonNull String aServiceId) {
        if (partnerInfo == null) {
            Bundle bundle = new Bundle();
            // adding optional data
            bundle.putString("PartnerServiceType",
                    SpaySdk.ServiceType.INAPP_PAYMENT.toString());

            partnerInfo = new PartnerInfo(aServiceId, bundle);
        }
    }

    private CustomSheetPaymentInfo buildPaymentInfo() {
        PaymentInfoCreator creator = new PaymentInfoCreator(merchant);
        // The amount strings are passed in the order item total, shipping, tax, total.
        return creator.createPaymentInfo(
                transactionInfo.itemTotalAmount,
                transactionInfo.shippingPrice,
                transactionInfo.tax,
                transactionInfo.totalAmount);
    }

    /**
     * 首次呼叫時建立 CardInfoLogger，並以 INAPP_PAYMENT 服務類型請求卡片資訊。
     */
    private void prepareCardInfoLogger() {
        if (cardInfoLogger == null) {
            cardInfoLogger = new CardInfoLogger(paymentManager);

            Bundle bundle = new Bundle();
            bundle.putString("PartnerServiceType",
                    SpaySdk.ServiceType.INAPP_PAYMENT.toString());
            cardInfoLogger.requestCardInfo(bundle);
        }
    }

    public void setTransactionInfo(@NonNull String itemTotalAmount,
                                   @NonNull String shippingPrice,
                                   @NonNull String tax,
                                   @NonNull String totalAmount) {
        // Replaces any earlier amounts, and the same AmountInfo is given to the callback, so the
        // sheet and the callback use the same values.
        transactionInfo = new AmountInfo(itemTotalAmount, shippingPrice, tax, totalAmount);
        resultCallback.setAmountInfo(transactionInfo);
    }

    public void startInAppPay() {
        prepareCardInfoLogger();

        CustomSheetPaymentInfo paymentInfo = buildPaymentInfo();
        paymentManager.startInAppPayWithCustomSheet(paymentInfo, resultCallback);
    }

    /**
     * Immutable holder for the four amount strings, passed on unchanged to PaymentInfoCreator.
     */
    static class AmountInfo {
        final String itemTotalAmount;
        final String shippingPrice;
        final String tax;
        final String totalAmount;

        public AmountInfo(String aItemTotalAmount,
                          String aShippingPrice,
                          String aTax,
                          String aTotalAmount) {
            itemTotalAmount = aItemTotalAmount;
            shippingPrice = aShippingPrice;
            tax = aTax;
            totalAmount = aTotalAmount;
        }
    }
}
