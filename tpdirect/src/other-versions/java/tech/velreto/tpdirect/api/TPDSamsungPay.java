/*
 * Runs a Samsung Pay in-app payment and exchanges the resulting payment credential for a prime
 * through TPDAPIHelper. isSamsungPayAvailable asks the Samsung Pay SDK for its status and turns it
 * into a ready flag plus an error name. getPrime stores the callbacks in fields and starts an
 * InAppPaymentSession, which builds the PaymentInfo from the merchant and four amount strings and
 * acts as the SDK's transaction listener. On SDK success, the session stores the last four digits
 * and card brand from the credential in fields and sends the credential to the server.
 * taskListener handles the reply, calls the callbacks with that card info and refreshes the fraud
 * id whose C1 later requests use.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDSamsungPayStatusListener;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.CardTypeMapper;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.SamsungPayErrorCodeUtil;

/**
 * Implement Samsung Pay feature.
 */

public class TPDSamsungPay {

    /**
     * This field, serviceId and merchant all stay null when the constructor rejects its arguments,
     * and every method reads them.
     */
    private Context context;
    private String serviceId;
    private TPDMerchant merchant;

    //callback object
    private TPDTokenSuccessCallback successCallback;
    /**
     * Both callbacks are replaced on each getPrime call and are read by the session's onSuccess
     * and onFailure and by taskListener.
     */
    private TPDTokenFailureCallback failureCallback;
    /**
     * Written by InAppPaymentSession.onSuccess before the prime request and read by taskListener
     * when the reply arrives. If a later session's onSuccess runs in between, it replaces them.
     */
    private String lastFourDigits;
    /**
     * Holds the value after mapCardType, not the raw CardTypeMapper value.
     */
    private int cardType;

    /**
     * Constructor.
     *
     * @param context   {@link Context}
     * @param serviceId registered service id
     * @param merchant  {@link TPDMerchant}
     */
    public TPDSamsungPay(Context context, String serviceId, TPDMerchant merchant) {
        super();
        // If any argument is null, only an error is logged and the fields stay null.
        if (context == null || serviceId == null || merchant == null) {
            Log.e("TPDSamsungPay", "Incomplete parameters for TPDSamsungPay constructor.");
        } else {
            this.context = context;
            this.merchant = merchant;
            this.serviceId = serviceId;
        }
    }

    /**
     * check if Samsung Pay is available
     *
     * @param listener {@link TPDSamsungPayStatusListener}
     */
    public void isSamsungPayAvailable(final TPDSamsungPayStatusListener listener) {
        try {
            // A null listener returns at once without querying Samsung Pay.
            if (listener == null) {
                Log.w("TPDSamsungPay", "Need to add TPDSamsungPayStatusListener for checking Samsung Pay Availability");
                return;
            }
            Bundle bundle = new Bundle();
            // Uses the same partner bundle that startPayment builds, marking the service id as an
            // in-app payment service.
            bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
            PartnerInfo partnerInfo = new PartnerInfo(serviceId, bundle);
            SamsungPay samsungPay = new SamsungPay(context, partnerInfo);
            samsungPay.getSamsungPayStatus(new StatusListener() {
                @Override
                public void onSuccess(int status, Bundle bundle) {
                    // Bundle.getInt returns 0 when errorReason is absent, so the error name is
                    // then looked up for 0.
                    int errorReason = bundle.getInt("errorReason");
                    // Only SPAY_READY gives true with an empty message. SPAY_NOT_SUPPORTED,
                    // SPAY_NOT_READY and any other status give false with the name for
                    // errorReason.
                    switch (status) {
                        case SpaySdk.SPAY_NOT_SUPPORTED:
                            listener.onReadyToPayChecked(false, SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(errorReason));
                            break;
                        case SpaySdk.SPAY_NOT_READY:
                            listener.onReadyToPayChecked(false, SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(errorReason));
                            break;
                        case SpaySdk.SPAY_READY:
                            listener.onReadyToPayChecked(true, "");
                            break;
                        default:
                            listener.onReadyToPayChecked(false, SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(errorReason));
                            break;
                    }
                }

                @Override
                public void onFail(int errorCode, Bundle bundle) {
                    // The error name comes from the bundle's errorReason; errorCode itself is not
                    // used.
                    int errorReason = bundle.getInt("errorReason");
                    listener.onReadyToPayChecked(false, SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(errorReason));
                }
            });
        } catch (Exception e) {
            // An exception while setting up the query is reported, and the listener is not called.
            TPDReporter.sendExceptionHappendReport(context, e);
        }
    }

    /**
     * user calls getPrime to get prime.
     *
     * @param itemTotalAmount         item total amount
     * @param shippingPrice           shipping price
     * @param tax                     tax
     * @param totalAmount             total amount
     * @param tpdTokenSuccessCallback {@link TPDTokenSuccessCallback}
     * @param tpdTokenFailureCallback {@link TPDTokenFailureCallback}
     */
    public void getPrime(String itemTotalAmount,
                         String shippingPrice,
                         String tax,
                         String totalAmount,
                         final TPDTokenSuccessCallback tpdTokenSuccessCallback,
                         final TPDTokenFailureCallback tpdTokenFailureCallback) {
        try {
            successCallback = tpdTokenSuccessCallback;
            failureCallback = tpdTokenFailureCallback;

            // Each call gets a new session that holds the four amount strings. The SDK talks to
            // that session, while the callbacks and card details are kept in this object's fields.
            InAppPaymentSession session = new InAppPaymentSession(itemTotalAmount, shippingPrice, tax, totalAmount);
            session.startPayment();
        } catch (Exception e) {
            // If the session cannot start, the exception is reported and neither callback is
            // called.
            TPDReporter.sendExceptionHappendReport(context, e);
        }
    }

    /**
     * The amounts pass through as strings in the merchant's currency. The payment uses the 3DS
     * protocol, a fixed order number, no cardholder name and no recurring flag.
     */
    private PaymentInfo buildPaymentInfo(String itemTotalAmount, String shippingPrice, String tax, String totalAmount) {
        PaymentInfo.Amount amountData = new PaymentInfo.Amount.Builder()
                .setCurrencyCode(merchant.getCurrencyCode())
                .setItemTotalPrice(itemTotalAmount)
                .setShippingPrice(shippingPrice)
                .setTax(tax)
                .setTotalPrice(totalAmount)
                .build();

        PaymentInfo.Builder builder = new PaymentInfo.Builder()
                .setMerchantId(merchant.getSamsungMerchantId())
                .setOrderNumber("SRFORVISA")
                .setMerchantName(merchant.getMerchantName())
                .setPaymentProtocol(PaymentInfo.PaymentProtocol.PROTOCOL_3DS)
                .setAllowedCardBrands(toSamsungBrands(merchant.getSupportedNetworks()))
                //If cardholder name is required
                .setCardHolderNameEnabled(false)
                //If card is used for recurring purpose(i.e. Monthly membership fee)
                .setRecurringEnabled(false)
                .setAmount(amountData);

        return builder.build();
    }

    /**
     * Maps each card type by value and keeps the order; for example, JCB (1) and Visa (2) give
     * [UNKNOWN_CARD, VISA]. Values 0 and 1 and any unlisted value all become UNKNOWN_CARD, and
     * repeats are kept, so the list can hold UNKNOWN_CARD more than once.
     */
    private List<SpaySdk.Brand> toSamsungBrands(TPDCard.CardType[] supportedNetworks) {
        List<SpaySdk.Brand> result = new ArrayList<>();
        for (int i = 0; i < supportedNetworks.length; ++i) {
            switch (supportedNetworks[i].getValue()) {
                case 0:
                    result.add(SpaySdk.Brand.UNKNOWN_CARD);
                    break;
                case 1: //JCB
                    result.add(SpaySdk.Brand.UNKNOWN_CARD);
                    break;
                case 2: // Visa
                    result.add(SpaySdk.Brand.VISA);
                    break;
                case 3: // Mastercard
                    result.add(SpaySdk.Brand.MASTERCARD);
                    break;
                case 4: // AMEX
                    result.add(SpaySdk.Brand.AMERICANEXPRESS);
                    break;
                default:
                    result.add(SpaySdk.Brand.UNKNOWN_CARD);
            }
        }

        return result;
    }

    /**
     * Runs one in-app payment and requests the prime when it succeeds.
     */
    private class InAppPaymentSession implements PaymentManager.TransactionInfoListener { // this interface will be called for amount updated

        /**
         * Set by startPayment before startInAppPay, so it exists when onCardInfoUpdated calls
         * updateAmount.
         */
        private PaymentManager paymentManager;
        private final String itemTotalAmount;
        private final String shippingPrice;
        private final String tax;
        private final String totalAmount;

        InAppPaymentSession(String itemTotalAmount, String shippingPrice, String tax, String totalAmount) {
            this.itemTotalAmount = itemTotalAmount;
            this.shippingPrice = shippingPrice;
            this.tax = tax;
            this.totalAmount = totalAmount;
        }

        @Override
        public void onAddressUpdated(PaymentInfo paymentInfo) {
            // Address changes are only logged, and the amounts are not sent again.
            SDKLog.d("TPDSamsungPay", "onAddressUpdated in  TransactionInfoListener");
        }

        @Override
        public void onCardInfoUpdated(CardInfo cardInfo) {
            SDKLog.d("TPDSamsungPay", "onCardInfoUpdated in  TransactionInfoListener");
            // Each card change is answered with the same amounts given to getPrime, so the total
            // does not change with the chosen card.
            PaymentInfo.Amount amountData = new PaymentInfo.Amount.Builder()
                    .setCurrencyCode(merchant.getCurrencyCode())
                    .setItemTotalPrice(itemTotalAmount)
                    .setShippingPrice(shippingPrice)
                    .setTax(tax)
                    .setTotalPrice(totalAmount)
                    .build();

            paymentManager.updateAmount(amountData);
        }

        @Override
        public void onSuccess(PaymentInfo paymentInfo, String paymentCredential, Bundle bundle) {
            SDKLog.d("TPDSamsungPay", "onSuccess in  TransactionInfoListener");

            try {
                // On a parse error or a missing key, an exception report is sent and the failure
                // callback hears -4. No prime request follows.
                JSONObject jsonObject = new JSONObject(paymentCredential);
                // The credential is JSON, and both payment_last4_fpan and payment_card_brand must
                // be present or the catch below runs.
                lastFourDigits = jsonObject.getString("payment_last4_fpan");
                // The brand is mapped in two steps: the brand string goes through CardTypeMapper
                // and then through mapCardType. For example, a mapper value of 3 is stored as 2.
                cardType = CardTypeMapper.getCardTypeBySamsungPayCardType(jsonObject.getString("payment_card_brand"));
                cardType = mapCardType(cardType);

                // The whole credential string is sent with the Samsung merchant id, and the reply
                // goes to taskListener rather than to this session.
                TPDAPIHelper.getSamsungPayPrime(context,
                        TPDSetup.getInstance(context).getAppID(),
                        TPDSetup.getInstance(context).getAppKey(),
                        paymentCredential,
                        merchant.getSamsungMerchantId(),
                        TPDSetup.getInstance(context).getStoredC1(),
                        taskListener);
            } catch (Exception e) {
                TPDReporter.sendExceptionHappendReport(context, e);
                if (failureCallback != null) {
                    failureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
                }
            }
        }

        @Override
        public void onFailure(int errorCode, Bundle errorData) {
            SDKLog.d("TPDSamsungPay", "onFailure in  TransactionInfoListener");
            // With no failure callback, the SDK failure is dropped.
            if (failureCallback != null) {
                int errorNo;
                String errorMsg;
                // -7: payment canceled by the user
                if (errorCode == SpaySdk.ERROR_USER_CANCELED) {
                    errorNo = TPDErrorConstants.ERROR_TPDSAMSUNGPAY_CANCELED_BY_USER;
                    errorMsg = TPDErrorConstants.MSG_TPDSAMSUNGPAY_CANCELED_BY_USER;
                } else {
                    errorNo = TPDErrorConstants.ERROR_TPDSAMSUNGPAY_ERROR_HAPPENED;
                    // Any other code carries the number and its name; for example, code -6 gives
                    // the base message followed by " Error Code:-6, msg:" and the name from
                    // SamsungPayErrorCodeUtil.
                    errorMsg = TPDErrorConstants.MSG_TPDSAMSUNGPAY_ERROR_HAPPENED + " Error Code:" + errorCode + ", msg:" + SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(errorCode);
                }
                failureCallback.onFailure(errorNo, errorMsg);
            }
        }

        /**
         * Builds the partner info the same way as the availability check, then opens the payment
         * sheet with this session as the listener.
         */
        private void startPayment() {
            Bundle bundle = new Bundle();
            bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
            PartnerInfo partnerInfo = new PartnerInfo(serviceId, bundle);
            // Assigned before startInAppPay so that the SDK callbacks can reach it.
            paymentManager = new PaymentManager(context, partnerInfo);
            PaymentInfo paymentInfo = buildPaymentInfo(itemTotalAmount, shippingPrice, tax, totalAmount);
            paymentManager.startInAppPay(paymentInfo, this);
        }
    }

    /**
     * Maps the card type value from {@link CardTypeMapper} to the card type reported in {@link TPDCardInfo}.
     */
    private int mapCardType(int cardType) {
        // Traced by value: 0 gives -1, 1 gives 3, 2 gives 1, 3 gives 2 and 4 gives 5, and any
        // other input also gives -1.
        switch (cardType) {
            case 0:
                return -1;
            case 1:
                return 3;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 5;
        }

        return -1;
    }

    /**
     * One listener serves each TPDSamsungPay and is shared by all its sessions, so it reads the
     * lastFourDigits, cardType and callback fields as they are when the reply arrives.
     */
    private TPDTaskListener taskListener = new TPDTaskListener() {
        @Override
        public void onTaskSuccess(JSONObject resultObj, TPDAPIHelper.TPDAPI tpdApi) {
            // There is no default branch, so replies for any other API are ignored without
            // logging.
            switch (tpdApi) {
                case GetFraudId:
                    try {
                        String c1 = resultObj.getString("c1");
                        TPDSetup.getInstance(context).saveC1(c1);
                    } catch (Exception ex) {
                        SDKLog.d("TPDSamsungPay", " exception while get fraud id :" + ex.getMessage());
                    }
                    break;
                case GetSamsungPayPrime:
                    String prime = null;
                    try {
                        prime = resultObj.getString("prime");
                        if (successCallback != null) {
                            // The card info carries the last four digits and the mapped card type
                            // saved in the session's onSuccess.
                            successCallback.onSuccess(prime, new TPDCardInfo("", lastFourDigits, "", cardType, 0, "", "", ""));
                        }
                    } catch (JSONException e) {
                        // A reply without a prime reaches the failure callback as ERROR_UNKNOWN.
                        if (failureCallback != null) {
                            failureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
                        }
                    }
                    // A fraud id refresh follows every prime reply. Passing this routes its reply
                    // back to the GetFraudId branch, which saves C1.
                    TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), TPDSetup.getInstance(context).getStoredC1(), this);
                    break;
            }
        }

        @Override
        public void onTaskFailed(int errorStatus, String errorMsg, TPDAPIHelper.TPDAPI tpdApi) {
            switch (tpdApi) {
                case GetFraudId:
                    // A failed refresh is only logged and reported, and the callbacks are not
                    // called.
                    SDKLog.d("TPDSamsungPay", " Get fraud id failed :" + errorMsg);
                    TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.GetFraudId, "", errorStatus, errorMsg, "", "");
                    break;
                case GetSamsungPayPrime:
                    // The merchant gets the server status first; the refresh and a failure report
                    // that names the Samsung merchant id follow.
                    if (failureCallback != null) {
                        failureCallback.onFailure(errorStatus, errorMsg);
                    }
                    TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), TPDSetup.getInstance(context).getStoredC1(), this);
                    TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.GetSamsungPayPrime, "", errorStatus, errorMsg, merchant.getSamsungMerchantId(), "");
                    break;
            }
        }
    };
}
