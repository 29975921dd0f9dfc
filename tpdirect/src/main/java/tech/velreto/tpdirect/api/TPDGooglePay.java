/*
 * Builds Google Pay API version 2.0 JSON requests from the merchant's card networks and auth
 * methods and from the consumer's data needs. It uses them to check readiness, open the payment
 * sheet, and exchange the resulting Google Pay token for a prime through TPDAPIHelper. The
 * expected order is isGooglePayAvailable (optional), then requestPayment, whose result comes back
 * to the activity under the given request code, then getPrime with the PaymentData from that
 * result. Both request builders share buildCardPaymentMethod, so a bad merchant setup fails the
 * same way in each. getPrime keeps its callbacks in fields because the server reply arrives later
 * through onTaskSuccess or onTaskFailed, with this object as the TPDTaskListener.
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
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDGooglePayGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDGooglePayListener;
import tech.velreto.tpdirect.callback.dto.TPDCardInfoDto;
import tech.velreto.tpdirect.callback.dto.TPDMerchantReferenceInfoDto;
import tech.velreto.tpdirect.constant.TPDConstants;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.exception.TPDGooglePayException;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * This class will help you to get Google Pay token which is required to pay with Google Pay.
 * <p/>
 */
public class TPDGooglePay implements TPDTaskListener {
    /**
     * Context
     */
    private Context context;
    /**
     * Client for interacting with Google Pay API.
     */
    private PaymentsClient paymentsClient;
    /**
     * Android Activity must be set for doing Google Pay.
     */
    private Activity activity;
    /**
     * Indicate running on sandbox mode or product mode.
     */
    private int environment = WalletConstants.ENVIRONMENT_TEST;
    /**
     * Use for set information of merchant.
     * See {@link TPDMerchant} for details.
     */
    private TPDMerchant merchant;
    /**
     * Use for informing SDK what data of consumers you need.
     * See {@link TPDConsumer} for details.
     */
    private TPDConsumer consumer;
    /**
     * Token obtained from Google Pay payment data.
     */
    private String prime;
    /**
     * The callback for executing when getting prime success.
     */
    private TPDGooglePayGetPrimeSuccessCallback getPrimeSuccessCallback;
    /**
     * This will be executed when something wrong in the progress.
     */
    private TPDGetPrimeFailureCallback getPrimeFailureCallback;

    /**
     * The environment is production only when TPDSetup reports the Production server type; any
     * other type uses the Wallet test environment. If any argument is null, the constructor logs
     * and returns before storing anything, so every field stays at its default.
     */
    public TPDGooglePay(Activity activity, TPDMerchant merchant, TPDConsumer consumer) {
        if (activity == null || merchant == null || consumer == null) {
            Log.e("TPDGooglePay", "Incomplete parameters for TPDGooglePay constructor.");
            return;
        }
        this.merchant = merchant;
        this.consumer = consumer;
        int environment = WalletConstants.ENVIRONMENT_PRODUCTION;
        if (!TPDSetup.getServerType().equals(TPDServerType.Production)) {
            environment = WalletConstants.ENVIRONMENT_TEST;
        }
        this.environment = environment;
        this.activity = activity;
        // The application context is used for resource and TPDSetup lookups, while the activity
        // itself is kept separately because the Wallet client and AutoResolveHelper.resolveTask
        // are given it.
        this.context = activity.getApplicationContext();
        // The returned instance is discarded; later calls look it up again with the same context.
        TPDSetup.getInstance(this.context);
    }

    /**
     * Shared header of both the readiness request and the payment request: major version 2, minor
     * version 0.
     */
    private JSONObject buildBaseRequest() throws JSONException {
        return new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0);
    }

    /**
     * Builds the CARD entry of allowedPaymentMethods without a tokenization specification, which
     * only buildPaymentDataRequest adds. Networks are converted first, then a null or empty auth
     * method array throws TPDGooglePayException, which isGooglePayAvailable reports to its
     * listener and requestPayment logs. An unrecognized network is dropped, so the networks array
     * can end up empty without any error here.
     */
    private JSONObject buildCardPaymentMethod() throws JSONException, TPDGooglePayException {
        JSONObject cardPlainPaymentMethod = new JSONObject();
        cardPlainPaymentMethod.put("type", "CARD");

        JSONArray cardNetworks = new JSONArray();
        for (String network : convertCardNetworks(merchant.getSupportedNetworks())) {
            cardNetworks.put(network);
        }

        if (merchant.getSupportedAuthMethods() == null || merchant.getSupportedAuthMethods().length <= 0) {
            throw new TPDGooglePayException(TPDErrorConstants.MSG_TPDGOOGLEPAY_INVALID_AUTH_METHODS);
        }

        JSONArray authMethods = convertAuthMethods(merchant.getSupportedAuthMethods());

        JSONObject parameters = new JSONObject()
                .put("allowedAuthMethods", authMethods)
                .put("allowedCardNetworks", cardNetworks);

        cardPlainPaymentMethod.put("parameters", parameters);

        return cardPlainPaymentMethod;
    }

    /**
     * Keeps the merchant's order and any duplicates; each entry becomes its getValue() result, so
     * two methods give a two-element array.
     */
    private JSONArray convertAuthMethods(TPDCard.AuthMethod[] authMethods) {
        JSONArray convertedAuthMethods = new JSONArray();
        for (TPDCard.AuthMethod authMethod : authMethods) {
            convertedAuthMethods.put(authMethod.getValue());
        }
        return convertedAuthMethods;
    }

    /**
     * Assembles the full payment request from the card method plus tokenization spec, the
     * transaction info, the merchant name and the consumer's data flags, then parses the JSON with
     * PaymentDataRequest.fromJson. Any JSON or validation exception propagates to requestPayment.
     */
    private PaymentDataRequest buildPaymentDataRequest(TransactionInfo transactionInfo) throws Exception {
        JSONObject tokenizationSpec = new JSONObject();
        tokenizationSpec.put("type", "PAYMENT_GATEWAY");

        // The gateway name is read from the string resource gateway_processor_name, which is why a
        // Context is needed here.
        JSONObject parameters = new JSONObject()
                .put("gateway", context.getString(R.string.gateway_processor_name))
                .put("gatewayMerchantId", "tappay");

        tokenizationSpec.put("parameters", parameters);

        JSONObject card = buildCardPaymentMethod();
        card.put("tokenizationSpecification", tokenizationSpec);

        JSONObject paymentsRequest = buildBaseRequest()
                .put("allowedPaymentMethods", new JSONArray().put(card));

        JSONObject transactionInfoJson = new JSONObject();
        transactionInfoJson.put("totalPrice", transactionInfo.getTotalPrice());
        // TransactionInfo holds the price status as an integer, and the JSON request takes the
        // string form.
        transactionInfoJson.put("totalPriceStatus", priceStatusToString(transactionInfo.getTotalPriceStatus()));
        transactionInfoJson.put("currencyCode", transactionInfo.getCurrencyCode());
        paymentsRequest.put("transactionInfo", transactionInfoJson);

        JSONObject merchantInfo = new JSONObject().put("merchantName", merchant.getMerchantName());
        paymentsRequest.put("merchantInfo", merchantInfo);

        // emailRequired is always sent, true or false. The shipping block below is added only when
        // the consumer asks for a shipping address, so phoneNumberRequired has no effect without
        // shippingAddressRequired.
        paymentsRequest.put("emailRequired", consumer.isEmailRequired());

        if (consumer.isShippingAddressRequired()) {
            paymentsRequest.put("shippingAddressRequired", true);
            JSONObject shippingAddressParameters = new JSONObject();
            shippingAddressParameters.put("phoneNumberRequired", consumer.isPhoneNumberRequired());
            paymentsRequest.put("shippingAddressParameters", shippingAddressParameters);
        }

        return PaymentDataRequest.fromJson(paymentsRequest.toString());
    }

    // 1 = not currently known, 2 = estimated, anything else = final
    private String priceStatusToString(int priceStatus) {
        switch (priceStatus) {
            case 1:
                return "NOT_CURRENTLY_KNOWN";
            case 2:
                return "ESTIMATED";
            default:
                return "FINAL";
        }
    }

    // Card type values: 1 = JCB, 2 = VISA, 3 = MASTERCARD, 4 = AMEX
    private HashSet<String> convertCardNetworks(TPDCard.CardType[] cardNetworks) {
        // A set is used so repeated card types collapse to one entry; for example VISA, VISA, JCB
        // yields VISA and JCB, in no fixed order. Types with no case here add nothing.
        HashSet<String> transformedNetworks = new HashSet<>();
        for (int i = 0; i < cardNetworks.length; i++) {
            TPDCard.CardType cardType = cardNetworks[i];
            switch (cardType.getValue()) {
                case TPDConstants.CARD_TYPE_JCB:
                    transformedNetworks.add("JCB");
                    break;
                case TPDConstants.CARD_TYPE_VISA:
                    transformedNetworks.add("VISA");
                    break;
                case TPDConstants.CARD_TYPE_MASTERCARD:
                    transformedNetworks.add("MASTERCARD");
                    break;
                case TPDConstants.CARD_TYPE_AMERICAN_EXPRESS:
                    transformedNetworks.add("AMEX");
                    break;
                default:
                    break;
            }
        }
        return transformedNetworks;
    }

    /**
     * To check if Google Pay is available for this Google account or not.
     *
     * @param tpdGooglePayListener Listener for checking Google Pay is available or not.
     */
    public void isGooglePayAvailable(final TPDGooglePayListener tpdGooglePayListener) {
        // Without a listener there is nowhere to report the result, so the check is skipped
        // entirely.
        if (tpdGooglePayListener == null) {
            Log.w("TPDGooglePay", "Need to add TPDGooglePayListener for checking Networks");
            return;
        }
        try {
            JSONObject isReadyToPayJson = buildBaseRequest();
            isReadyToPayJson.put("allowedPaymentMethods", new JSONArray().put(buildCardPaymentMethod()));
            IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString());
            // A null request returns without calling the listener.
            if (request == null) {
                return;
            }

            // requestPayment uses this client, or creates the same one itself when this check has
            // not run.
            paymentsClient = Wallet.getPaymentsClient(activity, new Wallet.WalletOptions.Builder().setEnvironment(environment).build());
            Task<Boolean> task = paymentsClient.isReadyToPay(request);
            task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    try {
                        // getResult throws the task's ApiException when that is the failure cause.
                        // The catch below turns its status code into a readable name for the
                        // listener.
                        boolean result = task.getResult(ApiException.class);
                        if (result) {
                            tpdGooglePayListener.onReadyToPayChecked(true, "");
                        } else {
                            tpdGooglePayListener.onReadyToPayChecked(false, "");
                        }
                    } catch (ApiException exception) {
                        int statusCode = exception.getStatusCode();
                        tpdGooglePayListener.onReadyToPayChecked(false, CommonStatusCodes.getStatusCodeString(statusCode));
                    }
                }
            });
        } catch (TPDGooglePayException e) {
            tpdGooglePayListener.onReadyToPayChecked(false, e.getMessage());
        } catch (Exception e) {
            tpdGooglePayListener.onReadyToPayChecked(false, e.getMessage());
        }
    }

    /**
     * Request for payment.
     *
     * @param transactionInfo            Infos that will be showed on Google Pay screen.
     *                                   See {@link TransactionInfo} for details.
     * @param loadPaymentDataRequestCode A user defined request code, used to recognize the result
     *                                   delivered back to the activity.
     */
    public void requestPayment(TransactionInfo transactionInfo, int loadPaymentDataRequestCode) {
        // The sheet result is not returned here; AutoResolveHelper delivers it to the activity's
        // onActivityResult under loadPaymentDataRequestCode, and that PaymentData is what getPrime
        // expects.
        try {
            PaymentDataRequest request = buildPaymentDataRequest(transactionInfo);
            if (request != null) {
                if (paymentsClient == null) {
                    paymentsClient = Wallet.getPaymentsClient(activity, new Wallet.WalletOptions.Builder().setEnvironment(environment).build());
                }
                AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), this.activity, loadPaymentDataRequestCode);
            }
        } catch (TPDGooglePayException e) {
            Log.e("TPDGooglePay", e.getMessage());
        } catch (Exception ignored) {

        }
    }

    /**
     * Get prime that can help you to pay without exposing credit card info.
     *
     * @param paymentData                         PaymentData returned by Google Pay.
     *                                            {@link PaymentData}
     * @param tpdGooglePayGetPrimeSuccessCallback The callback for executing when getting prime success.
     * @param tpdTokenFailureCallback             This will be executed when something wrong in the progress.
     */
    public void getPrime(PaymentData paymentData, TPDGooglePayGetPrimeSuccessCallback tpdGooglePayGetPrimeSuccessCallback, TPDGetPrimeFailureCallback tpdTokenFailureCallback) {
        try {
            // Callbacks are stored before any check because the server reply arrives later in
            // onTaskSuccess or onTaskFailed; each call replaces the ones from the previous call.
            getPrimeSuccessCallback = tpdGooglePayGetPrimeSuccessCallback;
            getPrimeFailureCallback = tpdTokenFailureCallback;
            if (paymentData == null) {
                if (tpdTokenFailureCallback != null) {
                    tpdTokenFailureCallback.onFailure(TPDErrorConstants.ERROR_CAN_NOT_OBTAIN_PAYMENT_DATA, TPDErrorConstants.MSG_CAN_NOT_OBTAIN_PAYMENT_DATA);
                }
                return;
            }
            // The Google Pay token is read from paymentMethodData.tokenizationData.token. A
            // missing key throws and is reported as 88009.
            JSONObject paymentMethodData = new JSONObject(paymentData.toJson()).getJSONObject("paymentMethodData");
            prime = paymentMethodData.getJSONObject("tokenizationData").getString("token");
            // The Google Pay token is sent with the app ID and key from TPDSetup, and this object
            // receives the reply as the TPDTaskListener.
            TPDAPIHelper.getGooglePayPrime(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), prime, this);
        } catch (Exception e) {
            if (tpdTokenFailureCallback != null) {
                tpdTokenFailureCallback.onFailure(TPDErrorConstants.ERROR_CAN_NOT_OBTAIN_PAYMENT_DATA, TPDErrorConstants.MSG_CAN_NOT_OBTAIN_PAYMENT_DATA);
            }
        }
    }

    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI tpdApi) {
        // Only the GetGooglePayPrime reply is expected on this listener; any other API value is
        // just logged.
        switch (tpdApi) {
            case GetGooglePayPrime:
                try {
                    // This prime is the server's reply and shadows the field, which still holds
                    // the Google Pay token sent in the request.
                    String prime = response.getString("prime");
                    // card_info is required, so its absence throws JSONException and reports
                    // ERROR_UNKNOWN. merchant_reference_info is read with optJSONObject, so a
                    // missing one passes null to valueOf instead of failing.
                    TPDCardInfoDto cardInfoDto = TPDCardInfoDto.valueOf(response.getJSONObject("card_info"));
                    TPDMerchantReferenceInfoDto merchantReferenceInfo = TPDMerchantReferenceInfoDto.valueOf(response.optJSONObject("merchant_reference_info"));
                    if (getPrimeSuccessCallback != null) {
                        getPrimeSuccessCallback.onSuccess(prime, cardInfoDto, merchantReferenceInfo);
                    }
                } catch (JSONException exception) {
                    if (getPrimeFailureCallback != null) {
                        getPrimeFailureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
                    }
                }
                break;
            default:
                SDKLog.e("TPDGooglePay", "Wrong tpdApi:" + tpdApi);
                break;
        }
    }

    @Override
    public void onTaskFailed(int status, String reason, TPDAPIHelper.TPDAPI tpdApi) {
        switch (tpdApi) {
            case GetGooglePayPrime:
                if (getPrimeFailureCallback != null) {
                    // The server's status and reason are forwarded unchanged.
                    getPrimeFailureCallback.onFailure(status, reason);
                }
                break;
            default:
                SDKLog.e("TPDGooglePay", "Wrong tpdApi:" + tpdApi);
                break;
        }
    }


}
