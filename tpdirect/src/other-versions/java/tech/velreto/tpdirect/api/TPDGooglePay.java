/*
 * Runs Google Pay for the SDK. It asks the Wallet API whether the device can pay with the
 * merchant's cards, shows the payment sheet, and exchanges the returned payment token for a prime
 * through TPDAPIHelper. isGooglePayAvailable must run before requestPayment, because it creates
 * the PaymentsClient that requestPayment reuses. Both request builders start from buildBaseRequest
 * and buildCardPaymentMethod, which turn TPDMerchant networks and auth methods into Wallet JSON.
 * getPrime stores the caller's callbacks in fields; the server's answer arrives in onTaskSuccess
 * or onTaskFailed, which answer those callbacks and then request a fraud id whose c1 is saved in
 * TPDSetup.
 */
package tech.velreto.tpdirect.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.R;
import tech.velreto.tpdirect.callback.TPDGooglePayListener;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.exception.TPDGooglePayException;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.SDKLog;

public class TPDGooglePay implements TPDTaskListener {

    /**
     * The Activity is used to create the PaymentsClient and to resolve the payment sheet; context
     * is its application context, used for string resources, TPDSetup and reports.
     */
    private Activity activity;
    private Context context;

    private TPDMerchant merchant;
    private TPDConsumer consumer;
    private PaymentsClient paymentsClient;
    /**
     * Starts as the test environment; the constructor switches it to production only when TPDSetup
     * reports the Production server type.
     */
    private int walletEnvironment = WalletConstants.ENVIRONMENT_TEST;
    private TPDSetup setup;

    /**
     * Set by getPrime and read later by the asynchronous task callbacks, so a second getPrime call
     * before the first completes replaces the callbacks that the first result will reach.
     */
    private TPDTokenSuccessCallback successCallback;
    private TPDTokenFailureCallback failureCallback;
    private String prime;

    /**
     * Instantiate TPDGooglePay.
     * <p>
     * To set<br>
     * network type: use <code>TPDMerchant.setSupportedNetworks(TPDCard.CardType[])</code><br>
     * auth methods: use <code>TPDMerchant.setSupportedAuthMethods(TPDCard.AuthMethod[])</code>
     *
     * @param activity The Activity used to create the payments client and to show the Google Pay sheet.
     * @param merchant This object contains supported network types which set by <code>TPDMerchant.setSupportedNetworks(TPDCard.CardType[])</code> and supported authentication methods which set by <code>TPDMerchant.setSupportedAuthMethods(TPDCard.AuthMethod[])</code>.
     * @param consumer The consumer's requirements for the payment request (email, shipping address, phone number).
     */
    public TPDGooglePay(Activity activity, TPDMerchant merchant, TPDConsumer consumer) {
        // Any null argument ends construction after a log entry, so none of the fields below are
        // set.
        if (activity == null || merchant == null || consumer == null) {
            Log.e("TPDGooglePay", "Incomplete parameters for TPDGooglePay constructor.");
            return;
        }

        this.merchant = merchant;
        this.consumer = consumer;
        // The server type is read once here, so changing it after construction does not affect
        // this instance's environment.
        this.walletEnvironment = TPDSetup.getServerType().equals(TPDServerType.Production) ?
                WalletConstants.ENVIRONMENT_PRODUCTION : WalletConstants.ENVIRONMENT_TEST;

        this.activity = activity;
        // The application context outlives the Activity and is what TPDSetup, resources and
        // reports receive.
        this.context = activity.getApplicationContext();
        setup = TPDSetup.getInstance(context);
    }


    /**
     * <p>Check whether this device supports Google Pay or not.</p>
     * The merchant might want to hide the Google Pay payment method if a device cannot support it.
     *
     * @param tpdGooglePayListener        Receives whether Google Pay is ready and an error message if not
     */
    public void isGooglePayAvailable(final TPDGooglePayListener tpdGooglePayListener) {
        // Without a listener there is nowhere to deliver the asynchronous answer, so the check is
        // skipped entirely.
        if (tpdGooglePayListener == null) {
            Log.w("TPDGooglePay", "Need to add TPDGooglePayListener for checking Networks");
            return;
        }
        try {
            // The readiness request carries the card method without tokenization data; only the
            // payment request adds it.
            JSONObject isReadyToPayJson = buildBaseRequest();
            isReadyToPayJson.put("allowedPaymentMethods", new JSONArray().put(buildCardPaymentMethod()));

            IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString());

            if (request == null) {
                return;
            }

            // A new client is built on every check, and this is the client that requestPayment
            // later uses.
            paymentsClient =
                    Wallet.getPaymentsClient(
                            activity,
                            new Wallet.WalletOptions.Builder()
                                    .setEnvironment(walletEnvironment)
                                    .build());

            Task<Boolean> task = paymentsClient.isReadyToPay(request);
            task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    try {
                        // getResult rethrows a failed task's ApiException, which becomes the
                        // status code's name for the listener; a successful false result gives an
                        // empty message.
                        boolean result = task.getResult(ApiException.class);
                        if (result) {
                            tpdGooglePayListener.onReadyToPayChecked(true, "");
                        } else {
                            tpdGooglePayListener.onReadyToPayChecked(false, "");
                        }
                    } catch (ApiException exception) {
                        tpdGooglePayListener.onReadyToPayChecked(false, CommonStatusCodes.getStatusCodeString(exception.getStatusCode()));
                    }
                }
            });
        } catch (TPDGooglePayException exception) {
            // Raised by buildCardPaymentMethod when the merchant has no auth methods; its message
            // reaches the listener as the reason.
            tpdGooglePayListener.onReadyToPayChecked(false, exception.getMessage());
        } catch (Exception e) {
            // Any other exception is reported, and the listener hears false with its message.
            TPDReporter.sendExceptionHappendReport(context, e);
            tpdGooglePayListener.onReadyToPayChecked(false, e.getMessage());
        }
    }

    /**
     * Wallet JSON request version 2.0; both the readiness and the payment request start from this
     * object.
     */
    private JSONObject buildBaseRequest() throws JSONException {
        return new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0);
    }

    private JSONObject buildCardPaymentMethod() throws JSONException, TPDGooglePayException {
        JSONObject cardPaymentMethod = new JSONObject();
        cardPaymentMethod.put("type", "CARD");

        JSONArray allowedCardNetworks = new JSONArray();
        // Networks pass through a set, so duplicate and unrecognised card types drop out, and the
        // array order follows HashSet iteration rather than the merchant's order.
        HashSet<String> cardNetworkSet = toCardNetworkSet(merchant.getSupportedNetworks());
        for (String cardNetwork : cardNetworkSet) {
            allowedCardNetworks.put(cardNetwork);
        }

        // Checked after the networks, so a null network array fails first with
        // NullPointerException rather than with this message.
        if (merchant.getSupportedAuthMethods() == null || merchant.getSupportedAuthMethods().length <= 0) {
            throw new TPDGooglePayException("Auth methods cannot be null or empty.");
        }
        JSONArray allowedAuthMethods = convertAuthMethods(merchant.getSupportedAuthMethods());

        cardPaymentMethod.put("parameters",
                new JSONObject()
                        .put("allowedAuthMethods", allowedAuthMethods)
                        .put("allowedCardNetworks", allowedCardNetworks));

        return cardPaymentMethod;
    }

    /**
     * Keeps the merchant's order and any duplicates, writing each enum's getValue() as given.
     */
    private JSONArray convertAuthMethods(TPDCard.AuthMethod[] authMethods) {
        JSONArray result = new JSONArray();
        for (TPDCard.AuthMethod authMethod : authMethods) {
            result.put(authMethod.getValue());
        }
        return result;
    }

    /**
     * After checking a device supports Google Pay or not by isGooglePayAvailable, merchant could pop up Google Pay if the device supports it.
     *
     * @param transactionInfo
     * @param loadPaymentDataRequestCode
     */
    public void requestPayment(TransactionInfo transactionInfo, int loadPaymentDataRequestCode) {
        // Relies on the paymentsClient created by isGooglePayAvailable. AutoResolveHelper shows
        // the sheet and delivers the outcome to the Activity's onActivityResult under
        // loadPaymentDataRequestCode. A missing auth-method list is only logged; other exceptions
        // are reported, and no callback fires.
        try {
            PaymentDataRequest request = buildPaymentDataRequest(transactionInfo);
            if (request != null) {
                AutoResolveHelper.resolveTask(
                        paymentsClient.loadPaymentData(request), activity, loadPaymentDataRequestCode);
            }
        } catch (TPDGooglePayException exception) {
            Log.e("TPDGooglePay", exception.getMessage());
        } catch (Exception e) {
            TPDReporter.sendExceptionHappendReport(context, e);
        }
    }

    /**
     * Builds the full request: the card method plus a PAYMENT_GATEWAY tokenization spec, whose
     * gateway name comes from a string resource, then transaction totals, merchant name and
     * consumer requirements.
     */
    private PaymentDataRequest buildPaymentDataRequest(TransactionInfo transactionInfo) throws Exception {
        JSONObject tokenizationSpecification = new JSONObject();
        tokenizationSpecification.put("type", "PAYMENT_GATEWAY");
        tokenizationSpecification.put("parameters",
                new JSONObject()
                        .put("gateway", context.getString(R.string.gateway_processor_name))
                        .put("gatewayMerchantId", "tappay"));

        JSONObject cardPaymentMethod = buildCardPaymentMethod();
        cardPaymentMethod.put("tokenizationSpecification", tokenizationSpecification);

        JSONObject request = buildBaseRequest();
        request.put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod));

        JSONObject jsonTransactionInfo = new JSONObject();
        jsonTransactionInfo.put("totalPrice", transactionInfo.getTotalPrice());
        // TransactionInfo holds the status as an int, which toTotalPriceStatus turns into the text
        // the JSON needs.
        jsonTransactionInfo.put("totalPriceStatus", toTotalPriceStatus(transactionInfo.getTotalPriceStatus()));
        jsonTransactionInfo.put("currencyCode", transactionInfo.getCurrencyCode());

        request.put("transactionInfo", jsonTransactionInfo);
        request.put("merchantInfo",
                new JSONObject().put("merchantName", merchant.getMerchantName()));

        request.put("emailRequired", consumer.isEmailRequired());
        // phoneNumberRequired lives inside shippingAddressParameters, so a consumer who wants a
        // phone number but no shipping address sends neither key.
        if (consumer.isShippingAddressRequired()) {
            request.put("shippingAddressRequired", true);
            JSONObject shippingAddressParameters = new JSONObject();
            shippingAddressParameters.put("phoneNumberRequired", consumer.isPhoneNumberRequired());
            request.put("shippingAddressParameters", shippingAddressParameters);
        }
        return PaymentDataRequest.fromJson(request.toString());
    }

    /**
     * Maps 1, 2 and 3 to their text values; any other value, such as 0 or 7, falls back to FINAL.
     */
    private String toTotalPriceStatus(int totalPriceStatus) {
        switch (totalPriceStatus) {
            case 2:
                return "ESTIMATED";

            case 3:
                return "FINAL";

            case 1:
                return "NOT_CURRENTLY_KNOWN";

            default:
                return "FINAL";
        }
    }

    /**
     * After fetching payment information from Google API, merchant could use *PaymentData* to get *prime* to charge the order.
     *
     * @param paymentData
     * @param tpdTokenSuccessCallback
     * @param tpdTokenFailureCallback
     */
    public void getPrime(PaymentData paymentData, TPDTokenSuccessCallback tpdTokenSuccessCallback, TPDTokenFailureCallback tpdTokenFailureCallback) {
        try {
            // Callbacks are stored before any check so that the later task callbacks can reach
            // them.
            successCallback = tpdTokenSuccessCallback;
            failureCallback = tpdTokenFailureCallback;

            // A null PaymentData answers the failure callback at once and makes no server call.
            if (paymentData == null) {
                if (tpdTokenFailureCallback != null) {
                    tpdTokenFailureCallback.onFailure(TPDErrorConstants.ERROR_CAN_NOT_OBTAIN_PAYMENT_DATA, TPDErrorConstants.MSG_CAN_NOT_OBTAIN_PAYMENT_DATA);
                }
                return;
            }

            // Reads paymentMethodData.tokenizationData.token from the PaymentData JSON; a missing
            // key throws JSONException, which the catch below only reports, so neither callback
            // fires.
            JSONObject paymentMethodData = new JSONObject(paymentData.toJson()).getJSONObject("paymentMethodData");

            String paymentToken = paymentMethodData
                    .getJSONObject("tokenizationData")
                    .getString("token");

            prime = paymentToken;

            // Passing this routes the server's result to onTaskSuccess or onTaskFailed, and the
            // stored c1 is sent along.
            TPDAPIHelper.getGooglePayPrime(context, TPDSetup.getInstance(context).getAppID(),
                    TPDSetup.getInstance(context).getAppKey(),
                    paymentToken, TPDSetup.getInstance(context).getStoredC1(), this);

        } catch (Exception e) {
            TPDReporter.sendExceptionHappendReport(context, e);
        }
    }

    @Override
    public void onTaskSuccess(JSONObject result, TPDAPIHelper.TPDAPI API) {
        // GetGooglePayPrime answers the caller, while GetFraudId only stores c1; any other API
        // value is only logged.
        switch (API) {
            case GetGooglePayPrime:
                String prime = "";
                try {
                    // A response without prime gives the failure callback ERROR_UNKNOWN instead;
                    // on success the card info passed is all empty strings and zeros.
                    prime = result.getString("prime");
                    if (successCallback != null) {
                        successCallback.onSuccess(prime, new TPDCardInfo("", "", "", 0, 0, "", "", ""));
                    }
                } catch (JSONException e) {
                    if (failureCallback != null) {
                        failureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
                    }
                }
                // A fraud-id request follows every prime response, whether or not the prime could
                // be read; its c1 comes back through the GetFraudId case.
                TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(),
                        TPDSetup.getInstance(context).getAppKey(),
                        TPDSetup.getInstance(context).getStoredC1(), this);
                break;
            case GetFraudId:
                String c1 = "";
                try {
                    // A reply without c1 is logged at debug level and nothing is saved.
                    c1 = result.getString("c1");
                    TPDSetup.getInstance(context).saveC1(c1);
                } catch (Exception e) {
                    SDKLog.d("TPDGooglePay", " exception while get fraud id :" + e.getMessage());
                    return;
                }
                break;
            default:
                SDKLog.e("TPDGooglePay", "Wrong tpdApi:" + API);
        }
    }

    @Override
    public void onTaskFailed(int status, String errMsg, TPDAPIHelper.TPDAPI API) {
        switch (API) {
            case GetGooglePayPrime:
                // The server's status and message go to the caller unchanged, then a fraud-id
                // request and a failure report follow.
                if (failureCallback != null) {
                    failureCallback.onFailure(status, errMsg);
                }
                TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(),
                        TPDSetup.getInstance(context).getAppKey(),
                        TPDSetup.getInstance(context).getStoredC1(), this);

                TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.GetGooglePayPrime, "", status, errMsg, "", "");
                break;
            case GetFraudId:
                // A failed fraud-id request has no caller callback; it is only logged and
                // reported.
                SDKLog.d("TPDGooglePay", " Get fraud id failed :" + errMsg);
                TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.GetFraudId, "", status, errMsg, "", "");
                return;
            default:
                SDKLog.e("TPDGooglePay", "Wrong tpdApi:" + API);
        }
    }


    // Maps card type values to Google Pay card network names
    private HashSet<String> toCardNetworkSet(TPDCard.CardType[] supportedNetworks) {
        HashSet<String> networkSet = new HashSet<String>();
        // A null array throws NullPointerException here, and an empty one yields an empty set.
        for (int i = 0; i < supportedNetworks.length; i++) {
            // Only getValue() codes 1 to 4 are recognised; for example codes {2, 2, 9} yield just
            // VISA.
            switch (supportedNetworks[i].getValue()) {
                case 2:
                    networkSet.add("VISA");
                    break;
                case 3:
                    networkSet.add("MASTERCARD");
                    break;
                case 4:
                    networkSet.add("AMEX");
                    break;
                case 1:
                    networkSet.add("JCB");
                    break;
                default:
                    break;
            }
        }
        return networkSet;
    }
}
