/*
 * Stand-in for the Samsung Pay SDK on the phone (com.samsung.android.sdk.samsungpay.v2), which no
 * registry here serves: only the members the SDK uses, doing the work with one test card.
 */
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountBoxControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * The payment sheet of a wallet holding one Visa test card. A payment shows the sheet
 * (onCardInfoUpdated), takes the amounts the app writes back (updateSheet), and answers a
 * credential made from the sheet and the card.
 */
public class PaymentManager {
    public static final int ERROR_CARD_BRAND_NOT_ALLOWED = -401;
    public static final int ERROR_PAYMENT_FAILED = -402;

    static final CardInfo CARD = new CardInfo(SpaySdk.Brand.VISA, "4242424242424242");
    private static int failure = SpaySdk.ERROR_NONE;

    private CustomSheetPaymentInfo pendingInfo;
    private CustomSheetTransactionInfoListener pendingListener;

    public PaymentManager(Context context, PartnerInfo partnerInfo) {
    }

    /** A test's own call: the next payment fails with this error code (-7 is the user cancel). */
    public static void failNextPaymentWith(int errorCode) {
        failure = errorCode;
    }

    public void requestCardInfo(Bundle bundle, CardInfoListener listener) {
        listener.onResult(Collections.singletonList(CARD));
    }

    public void startInAppPayWithCustomSheet(CustomSheetPaymentInfo info, CustomSheetTransactionInfoListener listener) {
        int error = failure;
        failure = SpaySdk.ERROR_NONE;
        if (error == SpaySdk.ERROR_NONE && !info.getAllowedCardBrands().contains(CARD.getBrand())) {
            error = ERROR_CARD_BRAND_NOT_ALLOWED;
        }
        if (error != SpaySdk.ERROR_NONE) {
            listener.onFailure(error, new Bundle());
            return;
        }
        pendingInfo = info;
        pendingListener = listener;
        listener.onCardInfoUpdated(CARD, info.getCustomSheet());
    }

    /** The app's updated sheet: the user pays its total with the card. */
    public void updateSheet(CustomSheet sheet) {
        CustomSheetTransactionInfoListener listener = pendingListener;
        CustomSheetPaymentInfo info = pendingInfo;
        pendingListener = null;
        if (listener == null) return;
        try {
            AmountBoxControl amount = (AmountBoxControl) sheet.getSheetControl("amountControlId");
            JSONObject data = new JSONObject()
                    .put("merchant_id", info.getMerchantId())
                    .put("order_number", info.getOrderNumber())
                    .put("amount", amount.getAmountTotal())
                    .put("currency", amount.getCurrencyCode())
                    .put("card_number", CARD.number);
            JSONObject credential = new JSONObject()
                    .put("3DS", new JSONObject()
                            .put("data", Base64.encodeToString(data.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                            .put("type", "S")
                            .put("version", "100"))
                    .put("payment_card_brand", "VI")
                    .put("payment_last4_fpan", CARD.number.substring(CARD.number.length() - 4));
            listener.onSuccess(info, credential.toString(), new Bundle());
        } catch (Exception e) {
            listener.onFailure(ERROR_PAYMENT_FAILED, new Bundle());
        }
    }

    public interface CardInfoListener {
        void onResult(List<CardInfo> cardInfoList);

        void onFailure(int errorCode, Bundle errorData);
    }

    public interface CustomSheetTransactionInfoListener {
        void onCardInfoUpdated(CardInfo cardInfo, CustomSheet customSheet);

        void onSuccess(CustomSheetPaymentInfo info, String paymentCredential, Bundle bundle);

        void onFailure(int errorCode, Bundle errorData);
    }
}
