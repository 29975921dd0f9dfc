/*
 * Runs a Google Pay checkout for an activity and exchanges the returned card token for a prime
 * through TPDAPIHelper. The constructor sets the wallet environment from TPDSetup's server type.
 * canUserPayWithGoogle then creates the PaymentsClient and reports readiness, and requestPayment
 * reuses that client to open the payment sheet, so the readiness check must run first with a
 * non-null listener. getPrime stores the success and failure callbacks in fields and sends the
 * token, with this object as the task listener. Replies return to onTaskSuccess or onTaskFailed,
 * which call those callbacks and then request a new fraud id; its reply saves the C1 value that
 * later requests send.
 */
package tech.velreto.tpdirect.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.R;
import tech.velreto.tpdirect.callback.TPDPayWithGoogleListener;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * Deprecated Google Pay integration.
 */
@Deprecated
public class TPDPayWithGoogle implements TPDTaskListener {

    private static final String TAG = "TPDPayWithGoogle";

    /**
     * Application context of the activity, used for the gateway string resource, TPDSetup lookups
     * and exception reports. It stays null when the constructor rejects its arguments.
     */
    private Context context;
    private TPDMerchant merchant;
    private TPDConsumer consumer;
    /**
     * Kept for Wallet.getPaymentsClient and as the host of the payment sheet in requestPayment.
     */
    private Activity activity;
    /**
     * Only canUserPayWithGoogle creates this, and only with a non-null listener. requestPayment
     * reads it, and if it is still null the call throws inside the try and is reported instead of
     * opening the sheet.
     */
    private PaymentsClient paymentsClient;
    /**
     * Sandbox is the fallback, and it is kept when the constructor rejects its arguments.
     */
    private int serverType = WalletConstants.ENVIRONMENT_SANDBOX;

    /**
     * Holds the Google Pay token string taken from PaymentData in getPrime, which is the value
     * sent to the server. The prime that comes back in a reply goes to the callback and is not
     * stored here.
     */
    private String prime;
    /**
     * The callbacks are stored in fields so the asynchronous replies in onTaskSuccess and
     * onTaskFailed can reach them. Each getPrime call replaces both, so an earlier request's reply
     * goes to the latest pair.
     */
    private TPDTokenSuccessCallback successCallback;
    private TPDTokenFailureCallback failureCallback;

    /**
     * Assigned here, but the methods below look up TPDSetup.getInstance(context) again on each
     * call.
     */
    private TPDSetup setup;

    /**
     * Should be created before users tap the Google Pay button.
     * <p>
     * Use {@link TPDPayWithGoogleListener} to check if Google Pay is enabled.
     */
    @Deprecated
    public TPDPayWithGoogle(Activity activity, TPDMerchant merchant, TPDConsumer consumer) {
        super();
        // If any argument is null, only an error is logged and every field keeps its default, so
        // the later methods run with a null merchant, consumer, activity and context.
        if (activity == null || merchant == null || consumer == null) {
            Log.e(TAG, "Incomplete parameters for TPDPayWithGoogle constructor.");
        } else {
            this.merchant = merchant;
            this.consumer = consumer;
            // Only TPDServerType.Production selects the production wallet environment; every other
            // server type uses sandbox.
            this.serverType = (TPDSetup.getServerType().equals(TPDServerType.Production) ?
                    WalletConstants.ENVIRONMENT_PRODUCTION :
                    WalletConstants.ENVIRONMENT_SANDBOX);

            this.activity = activity;
            this.context = activity.getApplicationContext();

            setup = TPDSetup.getInstance(context);
        }
    }

    /**
     * Should set up the {@link TPDPayWithGoogleListener}.
     * <p>
     * User should enable pay with google button, if <code>TPDPayWithGoogleListener.onReadyToPayChecked</code> return true.
     */
    @Deprecated
    public void canUserPayWithGoogle(final TPDPayWithGoogleListener listener) {
        try {
        // With a null listener nothing is created, so paymentsClient stays unset for
        // requestPayment.
        if (listener == null) {
            Log.w(TAG, "Need to add TPDPayWithGoogleListener for checking Networks");
        } else {
            Wallet.WalletOptions walletOptions =
                    new Wallet.WalletOptions.Builder()
                            .setEnvironment(serverType)
                            .build();
            // The client built here is kept in a field because requestPayment uses it later.
            paymentsClient = Wallet.getPaymentsClient(activity, walletOptions);

            // Readiness is checked for the same two card methods that createPaymentDataRequest
            // allows.
            IsReadyToPayRequest.Builder request = IsReadyToPayRequest.newBuilder()
                    .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                    .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD);

            // isReadyToPay completes asynchronously, so the listener is called later from
            // onComplete and not inside this method's try block.
            paymentsClient
                    .isReadyToPay(request.build())
                    .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                public void onComplete(Task<Boolean> task) {
                                    try {
                                        boolean result = task.getResult(ApiException.class);
                                        // The message argument is an empty string in every branch,
                                        // and only a true task result gives true.
                                        if (result == true) {
                                            listener.onReadyToPayChecked(true, "");
                                        } else {
                                            listener.onReadyToPayChecked(false, "");
                                        }
                                    } catch (ApiException exception) {
                                        // Could not get client status from GoogleService, so just return false
                                        listener.onReadyToPayChecked(false, "");
                                    }
                                }
                            }
                    );
        }
        } catch (Exception e) {
            // An exception thrown while building the client or the request is reported, and the
            // listener is not called.
            TPDReporter.sendExceptionHappendReport(context, e);
        }
    }

    /**
     * Starts the Google Pay payment sheet for the given transaction.
     * <p>
     * The result is delivered to the activity's onActivityResult with the given request code.
     */
    @Deprecated
    public void requestPayment(TransactionInfo transactionInfo, final int requestCode) {
        try {
        PaymentDataRequest request =
                createPaymentDataRequest(transactionInfo);
        if (request != null) {
            // The loadPaymentData task is handed to AutoResolveHelper rather than observed here,
            // so this class gets no result from the sheet; the caller must pass the PaymentData it
            // receives to getPrime.
            AutoResolveHelper.resolveTask(
                    paymentsClient.loadPaymentData(request), activity, requestCode);
        }
        } catch (Exception e) {
            TPDReporter.sendExceptionHappendReport(context, e);
        }
    }

    private PaymentDataRequest createPaymentDataRequest(TransactionInfo transactionInfo) {
        // The networks keep the merchant's order, and an empty supported list gives an empty
        // allowed list.
        List<Integer> allowedCardNetworks = new ArrayList<>();
        int[] googlePayNetworks = toGooglePayNetworks(merchant.getSupportedNetworks());
        for (int network : googlePayNetworks) {
            allowedCardNetworks.add(network);
        }

        PaymentDataRequest.Builder request =
                PaymentDataRequest.newBuilder()
                        .setTransactionInfo(transactionInfo)
                        .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                        .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
                        .setPhoneNumberRequired(consumer.isPhoneNumberRequired())
                        .setEmailRequired(consumer.isEmailRequired())
                        .setShippingAddressRequired(consumer.isShippingAddressRequired())
                        .setCardRequirements(
                                CardRequirements.newBuilder()
                                        .addAllowedCardNetworks(allowedCardNetworks)
                                        .build());

        // Gateway tokenization makes Google Pay return a token meant for the named gateway. The
        // gateway name comes from the string resource, and the gateway merchant id is a fixed
        // string.
        PaymentMethodTokenizationParameters.Builder paramsBuilder =
                PaymentMethodTokenizationParameters.newBuilder()
                        .setPaymentMethodTokenizationType(WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY)
                        .addParameter("gateway", context.getString(R.string.gateway_processor_name))
                        .addParameter("gatewayMerchantId", "tappay");
        request.setPaymentMethodTokenizationParameters(paramsBuilder.build());

        return request.build();
    }

    /**
     * Sends the payment token from paymentData.getPaymentMethodToken().getToken() to obtain a prime.
     */
    @Deprecated
    public void getPrime(PaymentData paymentData, TPDTokenSuccessCallback successCallback, TPDTokenFailureCallback failureCallback) {
        try {
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;

        // A null PaymentData fails at once with ERROR_CAN_NOT_OBTAIN_PAYMENT_DATA, and no request
        // is sent.
        if (paymentData == null) {
            if (failureCallback != null) {
                failureCallback.onFailure(TPDErrorConstants.ERROR_CAN_NOT_OBTAIN_PAYMENT_DATA, TPDErrorConstants.MSG_CAN_NOT_OBTAIN_PAYMENT_DATA);
            }
        } else {
            prime = paymentData.getPaymentMethodToken().getToken();
            // Passing this as the listener brings the reply back tagged GetGooglePayPrime. The app
            // id, app key and last stored C1 are read from TPDSetup at call time.
            TPDAPIHelper.getGooglePayPrime(context,
                    TPDSetup.getInstance(context).getAppID(),
                    TPDSetup.getInstance(context).getAppKey(),
                    prime,
                    TPDSetup.getInstance(context).getStoredC1(),
                    this);
        }} catch (Exception e) {
            // An exception here, for example when PaymentData carries no payment method token, is
            // reported and neither callback is called.
            TPDReporter.sendExceptionHappendReport(context, e);
        }
    }

    @Override
    public void onTaskSuccess(JSONObject resultObj, TPDAPIHelper.TPDAPI tpdApi) {
        // Replies are routed by the API that produced them; GetFraudId replies come from the
        // refresh requests made below.
        switch (tpdApi) {
            case GetFraudId:
                try {
                    // The saved C1 is what getStoredC1 returns for the next prime, fraud id and
                    // report requests. A reply without c1 is only logged.
                    String c1 = resultObj.getString("c1");
                    TPDSetup.getInstance(context).saveC1(c1);
                } catch (Exception ex) {
                    SDKLog.d(TAG, " exception while get fraud id :" + ex.getMessage());
                }
                break;
            case GetGooglePayPrime:
                // No card details are taken from the Google Pay reply, so the card info carries
                // empty strings and zeros, and only the prime is meaningful.
                String lastFourDigits = "";
                try {
                    String prime = resultObj.getString("prime");
                    if (successCallback != null) {
                        successCallback.onSuccess(prime, new TPDCardInfo("", lastFourDigits, "", 0, 0, "", "", ""));
                    }
                } catch (JSONException e) {
                    // A reply without a prime string reaches the failure callback as
                    // ERROR_UNKNOWN.
                    if (failureCallback != null) {
                        failureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
                    }
                }
                // A fraud id refresh follows every prime reply, whether or not the prime could be
                // read.
                TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), TPDSetup.getInstance(context).getStoredC1(), this);
                break;
            default:
                SDKLog.e(TAG, "Wrong tpdApi:" + tpdApi);
        }
    }

    @Override
    public void onTaskFailed(int errorStatus, String errorMsg, TPDAPIHelper.TPDAPI tpdApi) {
        switch (tpdApi) {
            case GetFraudId:
                // A failed fraud id refresh is only logged and reported, and the merchant's
                // callbacks are not told.
                SDKLog.d(TAG, " Get fraud id failed :" + errorMsg);
                TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.GetFraudId, "", errorStatus, errorMsg, "", "");
                break;
            case GetGooglePayPrime:
                // The merchant gets the server's own status and message first; the fraud id
                // refresh and the failure report are sent after it.
                if (failureCallback != null) {
                    failureCallback.onFailure(errorStatus, errorMsg);
                }
                TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), TPDSetup.getInstance(context).getStoredC1(), this);
                TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.GetGooglePayPrime, "", errorStatus, errorMsg, "", "");
                break;
            default:
                SDKLog.e(TAG, "Wrong tpdApi:" + tpdApi);
        }
    }

    /**
     * Maps each TPDCard.CardType by its value into an array of the same length and order. For
     * example, Visa (2) and AMEX (4) give CARD_NETWORK_VISA and CARD_NETWORK_AMEX. Value 0 and any
     * unlisted value both become CARD_NETWORK_OTHER, so OTHER can appear more than once.
     */
    private int[] toGooglePayNetworks(TPDCard.CardType[] supportedNetworks) {
        int[] networkArray = new int[supportedNetworks.length];
        for (int i = 0; i < supportedNetworks.length; ++i) {
            switch (supportedNetworks[i].getValue()) {
                case 0:
                    networkArray[i] = WalletConstants.CARD_NETWORK_OTHER;
                    break;
                case 1: // JCB
                    networkArray[i] = WalletConstants.CARD_NETWORK_JCB;
                    break;
                case 2: // Visa
                    networkArray[i] = WalletConstants.CARD_NETWORK_VISA;
                    break;
                case 3: // Mastercard
                    networkArray[i] = WalletConstants.CARD_NETWORK_MASTERCARD;
                    break;
                case 4: // AMEX
                    networkArray[i] = WalletConstants.CARD_NETWORK_AMEX;
                    break;
                default:
                    networkArray[i] = WalletConstants.CARD_NETWORK_OTHER;
            }
        }
        return networkArray;
    }
}
