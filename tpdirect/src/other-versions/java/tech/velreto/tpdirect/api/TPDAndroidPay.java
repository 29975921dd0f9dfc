/*
 * Drives the deprecated Wallet API flow on a FragmentActivity. canUserPayWithNetworks builds a
 * GoogleApiClient and asks whether the user can pay. generateBuyButton places a
 * SupportWalletFragment for a masked wallet request, confirmWallet loads the full wallet, and
 * getPrime sends the full wallet's payment token to the server through TPDAPIHelper.
 * generateBuyButton throws until canUserPayWithNetworks has created the client, and confirmWallet
 * uses that same client. The object is its own TPDTaskListener: a prime result goes to the stored
 * success or failure callback, and each prime outcome then triggers a fraud ID request whose c1
 * value is saved in TPDSetup.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.google.android.gms.wallet.fragment.WalletFragmentInitParams;
import com.google.android.gms.wallet.fragment.WalletFragmentOptions;
import com.google.android.gms.wallet.fragment.WalletFragmentStyle;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.R;
import tech.velreto.tpdirect.callback.TPDAndroidPayListener;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.exception.TPDAndroidPayException;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.TPDAndroidPayUtil;

@Deprecated
public class TPDAndroidPay implements GoogleApiClient.OnConnectionFailedListener, TPDTaskListener {

    /**
     * The application context taken from the activity, used for TPDSetup lookups, API calls and
     * reports.
     */
    private Context context;

    /**
     * Hosts the client's auto-managed lifecycle and the fragment transaction that places the buy
     * button.
     */
    private FragmentActivity activity;

    /**
     * Stays null until canUserPayWithNetworks runs; generateBuyButton checks it, and confirmWallet
     * reuses it.
     */
    private GoogleApiClient googleApiClient;

    private SupportWalletFragment walletFragment;

    private TPDSetup setup;

    private TPDMerchant merchant;

    private TPDConsumer consumer;

    // Wallet environment: 1 = production, 3 = test
    private int environment = 3;

    /**
     * Set only when canUserPayWithNetworks receives a non-null listener. The ready check and
     * onConnectionFailed both report through it.
     */
    private TPDAndroidPayListener payListener;

    /**
     * Set by getPrime and read later by onTaskSuccess and onTaskFailed, so a second getPrime call
     * redirects the results of an earlier request that is still pending.
     */
    private TPDTokenSuccessCallback successCallback;

    private TPDTokenFailureCallback failureCallback;

    /**
     * The payment token read from the last full wallet passed to getPrime.
     */
    private String token;


    /**
     * @param activity 當 Android Pay 授權後，onActivityResult 會被觸發在此 Activity。<br>
     * @param merchant TPDMerchant。<br>
     * @param consumer TPDConsumer information.<br>
     */
    @Deprecated
    public TPDAndroidPay(FragmentActivity activity, TPDMerchant merchant, TPDConsumer consumer) {

        // On any null argument the constructor only logs and returns. Every field then stays
        // unset, and environment keeps its default of 3.
        if (activity == null || merchant == null || consumer == null) {
            Log.e("TPDAndroidPay", "Incomplete parameters for TPDAndroidPay constructor.");
            return;
        }

        this.merchant = merchant;
        this.consumer = consumer;

        // Every server type other than Production maps to the test environment value.
        this.environment = TPDSetup.getServerType().equals(TPDServerType.Production) ? 1 : 3;

        this.activity = activity;
        this.context = activity.getApplicationContext();

        this.setup = TPDSetup.getInstance(context);
    }

    /**
     * RP will implement its own TPDAndroidPayListener to handle result.
     *
     * @param payListener will be invoked after checking, with willPay value inside.
     * @param networks    allowed card networks
     */
    @Deprecated
    public void canUserPayWithNetworks(TPDAndroidPayListener payListener,
                                       TPDCard.CardType... networks) {
        try {
            if (payListener == null) {
                Log.w("TPDAndroidPay", "Need to add TPDAndroidPayListener for checking Networks");
                return;
            }

            // Kept in a field so onConnectionFailed, which fires outside this call, can reach the
            // same listener.
            this.payListener = payListener;

            // enableAutoManage ties the client to the activity's lifecycle and sends connection
            // failures to onConnectionFailed on this object. Each call builds a new client, so
            // the activity first stops managing this object's earlier one under the same id.
            if (googleApiClient != null) {
                googleApiClient.stopAutoManage(activity);
            }
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(Wallet.API, new Wallet.WalletOptions.Builder()
                            .setEnvironment(environment)
                            .build())
                    .enableAutoManage(activity, this)
                    .build();

            // Each card type is mapped to a network ID and added as an allowed network. With no
            // networks passed, the array is empty and none are added.
            IsReadyToPayRequest.Builder builder = IsReadyToPayRequest.newBuilder();

            int[] networkIds = toNetworkIds(networks);
            for (int id : networkIds) {
                builder.addAllowedCardNetwork(id);
            }

            // A successful status with true reports ready with an empty message. A successful
            // status with false reports not ready with a localized string resource. An
            // unsuccessful status reports not ready with an empty message.
            ResultCallback<BooleanResult> resultCallback = new ResultCallback<BooleanResult>() {
                @Override
                public void onResult(@NonNull BooleanResult booleanResult) {
                    if (booleanResult.getStatus().isSuccess()) {
                        if (booleanResult.getValue()) {
                            payListener.onReadyToPayChecked(true, "");
                        } else {
                            payListener.onReadyToPayChecked(false, googleApiClient.getContext().getString(R.string.want_to_use_android_pay));
                        }
                    } else if (payListener != null) {
                        payListener.onReadyToPayChecked(false, "");
                    }
                }
            };

            // The ready check is asynchronous, so this method returns before the callback runs.
            PendingResult<BooleanResult> ready = Wallet.Payments.isReadyToPay(googleApiClient, builder.build());
            ready.setResultCallback(resultCallback);

        } catch (Exception e) {
            // Any exception in this method is reported and then passed to the listener as not
            // ready, with the exception's message.
            TPDReporter.sendExceptionHappendReport(context, e);
            payListener.onReadyToPayChecked(false, e.getMessage());
        }
    }

    /**
     * generate Android Pay Button
     *
     * @param container that will hold Android Pay Button
     * @param mwrc      maskedWalletRequestCode
     * @param cart      TPDCart will be sent
     * @param options   WalletFragmentOptions
     * @throws TPDAndroidPayException
     */
    @Deprecated
    public void generateBuyButton(FrameLayout container, int mwrc, TPDCart cart, WalletFragmentOptions options) throws TPDAndroidPayException {

        // This enforces the call order: the ready check must have created the client before a
        // button can be built.
        if (googleApiClient == null) {
            String msg = "Whether Android Pay is available should be determined first";
            TPDReporter.sendFunctionFailedReport(context, "generateBuyButton", msg);
            throw new TPDAndroidPayException(msg);
        }

        // The total arrives as a string and is parsed here, outside the try, so a non-numeric
        // total throws NumberFormatException to the caller. Zero passes; only a negative total is
        // rejected.
        if (Double.parseDouble(cart.calculateCartTotal()) < 0) {
            String msg = "Total amount can't be under zero.";
            TPDReporter.sendFunctionFailedReport(context, "generateBuyButton", msg);
            throw new TPDAndroidPayException(msg);
        }

        try {


            // The default options reuse the same environment as the client, so the fragment and
            // the client target the same wallet environment.
            if (options == null) {
                // Default buy button style; width -2 is wrap content.
                WalletFragmentStyle style = new WalletFragmentStyle()
                        .setBuyButtonText(5)
                        .setBuyButtonAppearance(4)
                        .setBuyButtonWidth(-2);


                options = WalletFragmentOptions.newBuilder()
                        .setEnvironment(environment)
                        .setFragmentStyle(style)
                        .setTheme(1)
                        .setMode(1)
                        .build();

                walletFragment = SupportWalletFragment.newInstance(options);
            } else {
                walletFragment = SupportWalletFragment.newInstance(options);

            }

            // The masked wallet request is built from the merchant and consumer stored by the
            // constructor plus the given cart.
            MaskedWalletRequest maskedWalletRequest = TPDAndroidPayUtil.createMaskedWalletRequest(merchant, consumer, cart);


            // mwrc is the request code that identifies the masked wallet result. The merchant name
            // is shown as the account name.
            WalletFragmentInitParams.Builder startParamsBuilder = WalletFragmentInitParams.newBuilder()
                    .setMaskedWalletRequest(maskedWalletRequest)
                    .setMaskedWalletRequestCode(mwrc)
                    .setAccountName(merchant.getMerchantName());


            walletFragment.initialize(startParamsBuilder.build());

            // replace removes any fragment already in the container, so repeated calls leave a
            // single button.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), walletFragment)
                    .commit();

        } catch (Exception e) {
            // Exceptions inside the try are reported and swallowed. The method then returns
            // normally, and no button is shown.
            TPDReporter.sendExceptionHappendReport(context, e);
        }

    }

    /**
     * @param maskedWallet Android Pay Information.
     * @param cart         TPDCart Object
     * @param fullWallet   fullWallet Request Code.
     * @throws TPDAndroidPayException
     */
    @Deprecated
    public void confirmWallet(MaskedWallet maskedWallet, TPDCart cart, int fullWallet) throws TPDAndroidPayException {

        // Applies the same negative-total rule as generateBuyButton, and parsing again happens
        // outside the try.
        if (Double.parseDouble(cart.calculateCartTotal()) < 0) {
            String msg = "TPDCart total amount can't be under zero.";
            TPDReporter.sendFunctionFailedReport(context, "confirmWallet", msg);
            throw new TPDAndroidPayException(msg);
        }

        try {
            // Uses the transaction ID from the masked wallet so the full wallet request refers to
            // the same transaction. The currency comes from the merchant.
            FullWalletRequest fullWalletRequest = TPDAndroidPayUtil.createFullWalletRequest(cart, maskedWallet.getGoogleTransactionId(), merchant.getCurrencyCode());

            // Returns nothing directly; the full wallet comes back later under the fullWallet
            // request code.
            Wallet.Payments.loadFullWallet(googleApiClient, fullWalletRequest, fullWallet);
        } catch (Exception e) {
            TPDReporter.sendExceptionHappendReport(context, e);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Called through enableAutoManage when the client cannot connect. It reports not ready
        // with a service-error string.
        payListener.onReadyToPayChecked(false, googleApiClient.getContext().getString(R.string.google_service_error));
    }

    @Deprecated
    public void getPrime(FullWallet fullWallet, TPDTokenSuccessCallback successCallback, TPDTokenFailureCallback failureCallback) {
        try {
            this.successCallback = successCallback;
            this.failureCallback = failureCallback;

            token = fullWallet.getPaymentMethodToken().getToken();

            TPDAPIHelper.getAndroidPayPrime(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(),
                    token, merchant.getAndroidMerchantId(), TPDSetup.getInstance(context).getStoredC1(), this);

        } catch (Exception e) {
            // Any exception before the task starts, such as reading the token from fullWallet, is
            // reported and surfaces as an unknown error through the failure callback.
            TPDReporter.sendExceptionHappendReport(context, e);
            if (failureCallback != null) {
                failureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
            }
        }
    }

    // Maps card type values to Wallet card network ids.
    private int[] toNetworkIds(TPDCard.CardType[] cardTypes) {
        int[] result = new int[cardTypes.length];

        for (int i = 0; i < cardTypes.length; i++) {
            switch (cardTypes[i].getValue()) {
                case 0:
                    result[i] = 1000;
                    break;
                case 1:
                    result[i] = 3;
                    break;
                case 2:
                    result[i] = 5;
                    break;
                case 3:
                    result[i] = 4;
                    break;
                case 4:
                    result[i] = 1;
                    break;
                default:
                    result[i] = 1000;
                    break;
            }
        }
        return result;
    }

    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI type) {

        // Only GetAndroidPayPrime and GetFraudId are expected here, because those are the only
        // calls that pass this object as the listener.
        switch (type) {
            case GetAndroidPayPrime:
                String message = "";

                try {
                    // A response without a prime key throws JSONException, which turns into an
                    // unknown-error failure callback instead of a success.
                    String prime = response.getString("prime");

                    if (successCallback != null) {
                        //Techical issue. TPDirect Android Pay SDK can not get Card Info From Android Pay.
                        //Some informations won't be correct.
                        successCallback.onSuccess(prime, new TPDCardInfo("", "", "", 0, 0, "", "", ""));
                    }
                } catch (JSONException e) {
                    if (failureCallback != null) {
                        failureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
                    }
                }

                // The fraud ID request runs after the prime step whether or not the prime was
                // parsed.
                TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), TPDSetup.getInstance(context).getStoredC1(), this);
                break;

            case GetFraudId:

                String fraudId = "";
                try {
                    // saveC1 runs only if the c1 key was read. A missing key is logged, and
                    // nothing is saved.
                    fraudId = response.getString("c1");
                    TPDSetup.getInstance(context).saveC1(fraudId);
                } catch (Exception e) {
                    SDKLog.d("TPDAndroidPay", " exception while get fraud id :" + e.getMessage());
                }
                break;

            default:
                SDKLog.e("TPDAndroidPay", "Wrong tpdApi:" + type);
                break;
        }

    }


    @Override
    public void onTaskFailed(int code, String message, TPDAPIHelper.TPDAPI type) {

        // Each failure is forwarded and then reported. The merchant null checks supply empty
        // strings when the merchant is absent.
        switch (type) {
            case GetAndroidPayPrime:

                if (failureCallback != null) {
                    // The code and message from TPDAPIHelper or the task reach the caller
                    // unchanged.
                    failureCallback.onFailure(code, message);
                }

                // As on success, a failed prime still triggers a fraud ID request, followed by a
                // failure report.
                TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), TPDSetup.getInstance(context).getStoredC1(), this);
                TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.GetAndroidPayPrime, "", code, message,
                        merchant == null ? "" : merchant.getAndroidMerchantId(),
                        merchant == null ? "" : merchant.getPublicKey());

                break;
            case GetFraudId:

                SDKLog.d("TPDAndroidPay", " Get fraud id failed :" + message);

                // A failed fraud ID request is only logged and reported. It calls no user callback
                // and starts no retry.
                TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.GetFraudId, "", code, message,
                        merchant == null ? "" : merchant.getAndroidMerchantId(),
                        merchant == null ? "" : merchant.getPublicKey());

                break;

            default:
                SDKLog.e("TPDAndroidPay", "Wrong tpdApi:" + type);
                break;
        }
    }


}
