/*
 * Receives events of the Samsung Pay flow and turns them into developer callbacks. handleEvent
 * re-posts each recognised event to the main thread. A transaction success parses the credentials
 * JSON, stores payment_last4_fpan, and starts the getPrime request with a new
 * SamsungPayGetPrimeResultListener, whose outcome returns as another event. The two getPrime
 * handlers call successCallback or failureCallback and then unregister this observer from the
 * default bus. The callbacks and the status listener must be set before the matching events
 * arrive.
 */
package tech.velreto.tpdirect.api.samsungpay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;
import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDSamsungPayGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDSamsungPayStatusListener;
import tech.velreto.tpdirect.callback.dto.TPDCardDto;
import tech.velreto.tpdirect.callback.dto.TPDCardInfoDto;
import tech.velreto.tpdirect.callback.dto.TPDMerchantReferenceInfoDto;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.model.GetSamsungPayPrimeTask;
import tech.velreto.tpdirect.model.IEventObserverable;
import tech.velreto.tpdirect.utils.SamsungPayErrorCodeUtil;
import tech.velreto.tpdirect.utils.TPDUtil;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

/**
 * Observer of SamsungPay-related events, including
 *                getting the result of getPrime request
 * @see #setPrimeCallbacks(TPDSamsungPayGetPrimeSuccessCallback, TPDGetPrimeFailureCallback)
 *
 * <p> * observing {@link SamsungPayStatusListener.SamsungPayStatusEvent }, which is for
 *              SamsungPay status check result.
 * <p> * observing {@link SamsungPayTransactionResultCallback.TransactionSuccessEvent } and
 *              {@link SamsungPayTransactionResultCallback.TransactionFailureEvent }, which are for
 *              SamsungPay transaction results.
 * @see #handleEvent(Object)
 */
public class SamsungPayEventObserver implements IEventObserverable {
    /**
     * Used for TPDSetup lookups and the network check when a prime request starts.
     */
    private final Context context;

    private TPDSamsungPayGetPrimeSuccessCallback successCallback;
    private TPDGetPrimeFailureCallback failureCallback;
    private TPDSamsungPayStatusListener statusListener;
    /**
     * Written in onTransactionSuccess and read in onGetPrimeSuccess, so the card DTO shows the
     * value from the latest transaction on this instance.
     */
    private String last4Fpan;

    public SamsungPayEventObserver(@NonNull Context aContext) {
        context = aContext;
    }

    /**
     * Reports its own failures through the same listener the task uses, so every outcome becomes a
     * listener event tagged GetSamsungPayPrime.
     */
    private void startPrimeRequest(Context context,
                                     int appId,
                                     String appKey,
                                     String card,
                                     String samsungMerchantId,
                                     SamsungPayGetPrimeResultListener listener) {


        TPDAPIHelper.TPDAPI api = TPDAPIHelper.TPDAPI.GetSamsungPayPrime;
        // Without network the task is never started and an internet-unavailable failure goes
        // straight to the listener.
        if(!TPDUtil.isNetworkAvailable(context)) {
            listener.onTaskFailed(TPDErrorConstants.ERROR_INTERNET_UNAVAILABLE, TPDErrorConstants.MSG_INTERNET_UNAVAILABLE, api);
            return;
        }

        String targetUrl = buildPrimeUrl(TPDSetup.getServerType());
        String packageName = context.getPackageName();
        try{
            // Only an exception thrown while starting the task is caught here, and it is reported
            // as a format mismatch.
            GetSamsungPayPrimeTask.start(
                    context,
                    targetUrl,
                    appId,
                    appKey,
                    packageName,
                    card,
                    samsungMerchantId,
                    listener,
                    api);
        } catch(Exception e) {
            if (listener != null) {
                listener.onTaskFailed(
                        TPDErrorConstants.ERROR_FORMAT_MISMATCHED,
                        TPDErrorConstants.MSG_FORMAT_MISMATCHED,
                        api);
            }
        }
    }

    private String buildPrimeUrl(TPDServerType aType) {
        String targetUrl;
        // Only Sandbox selects the sandbox host; any other value, null included, selects
        // production, and the shared path is appended afterwards.
        if (aType == TPDServerType.Sandbox) {
            targetUrl = "https://sandbox.payment-gateway.example/tpc";
        }
        else {
            targetUrl = "https://prod.payment-gateway.example/tpc";
        }
        targetUrl += "/samsung-pay/get-prime-mobile";
        return targetUrl;
    }

    /**
     * Handles a SamsungPay status event.
     * @param event status that we received from SamsungPayStatusListener
     */
    public void onSamsungPayStatusUpdate(SamsungPayStatusListener.SamsungPayStatusEvent event) {
        // Needs statusListener to be set first; the ready flag and the error are forwarded
        // unchanged.
        statusListener.onReadyToPayChecked(event.getIsReadyToPay(), event.getError());
    }

    /**
     * Register a listener for SamsungPay status.
     * @param aListener which is used to call developer's callback.
     */
    public void setSamsungPayStatusListener(@NonNull TPDSamsungPayStatusListener aListener) {
        statusListener = aListener;
    }

    /**
     * Handles a successful transaction from SamsungPayTransactionResultCallback
     * by requesting a prime for the returned credentials.
     * @param event success results from SamsungPayTransactionResultCallback
     */
    public void onTransactionSuccess(SamsungPayTransactionResultCallback.TransactionSuccessEvent event) {

        // A new listener per transaction. It posts to the default bus, the same bus this observer
        // unregisters from after a getPrime result.
        SamsungPayGetPrimeResultListener listener = new SamsungPayGetPrimeResultListener();

        try {
            String cardStr = event.getCredentials();
            JSONObject jsonObject = new JSONObject(cardStr);
            // getString throws when payment_last4_fpan is missing, so no request is sent and a
            // format-mismatch failure event is posted instead.
            last4Fpan = jsonObject.getString("payment_last4_fpan");
            int appId = TPDSetup.getInstance(context).getAppID();
            String appKey = TPDSetup.getInstance(context).getAppKey();
            // The whole credentials string, not just the parsed field, is sent as the card.
            startPrimeRequest(context, appId, appKey, cardStr, event.getMerchantId(), listener);
        } catch (JSONException e) {
            // Goes through the listener, so it arrives later as a failure event and reaches
            // onGetPrimeFailure.
            listener.onTaskFailed(TPDErrorConstants.ERROR_FORMAT_MISMATCHED, TPDErrorConstants.MSG_FORMAT_MISMATCHED, TPDAPIHelper.TPDAPI.GetSamsungPayPrime);
        }
    }

    /**
     * Handles a failed transaction from SamsungPayTransactionResultCallback.
     * @param event failed results from SamsungPayTransactionResultCallback
     */
    public void onTransactionFailure(SamsungPayTransactionResultCallback.TransactionFailureEvent event) {

        int errorCode = event.getErrorCode();
        String msg;
        // Nothing is reported when no failure callback is set.
        if(failureCallback != null) {
            int errorNo;
            // A user cancel maps to the canceled error. Any other code, such as 5, gives a message
            // ending in Error Code:5, msg: followed by the name SamsungPayErrorCodeUtil returns
            // for it.
            if(errorCode == SpaySdk.ERROR_USER_CANCELED) {
                errorNo = TPDErrorConstants.ERROR_TPDSAMSUNGPAY_CANCELED_BY_USER;
                msg = TPDErrorConstants.MSG_TPDSAMSUNGPAY_CANCELED_BY_USER;
            } else {
                errorNo = TPDErrorConstants.ERROR_TPDSAMSUNGPAY_ERROR_HAPPENED;
                msg = TPDErrorConstants.MSG_TPDSAMSUNGPAY_ERROR_HAPPENED + " " +
                        "Error Code:" + errorCode + ", " +
                        "msg:" + SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(errorCode);
            }
            failureCallback.onFailure(errorNo, msg);
        }
    }

    /**
     * Handles a successful getPrime result from SamsungPayGetPrimeResultListener.
     * @param event gets the data in JsonObject containing fields including "card_info" and "prime".
     */
    public void onGetPrimeSuccess(SamsungPayGetPrimeResultListener.SamsungPayGetPrimeSuccessEvent event) {
        JSONObject jsonResponse = event.getJsonResponse();
        try {
            String prime    = jsonResponse.getString("prime");
            // prime and card_info are required, and a missing one throws into the catch, which
            // reports ERROR_UNKNOWN.
            TPDCardInfoDto cardInfo  = TPDCardInfoDto.valueOf(jsonResponse.getJSONObject("card_info"));

            // optJSONObject yields null when merchant_reference_info is absent, so valueOf
            // receives null instead of this line throwing.
            TPDMerchantReferenceInfoDto merchantReferenceInfo  = TPDMerchantReferenceInfoDto.valueOf(jsonResponse.optJSONObject("merchant_reference_info"));

            TPDCardDto cardDto = TPDCardDto.getInstance(last4Fpan);
            if (successCallback != null)
                successCallback.onSuccess(prime,
                                          cardInfo,
                                          merchantReferenceInfo,
                                          cardDto);

        } catch (JSONException e) {
            if (failureCallback != null)
                failureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);

        } finally {
            // Runs whether parsing succeeded or failed, so one getPrime result ends this
            // observer's subscription to the default bus.
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Handles a failed getPrime result from SamsungPayGetPrimeResultListener.
     * @param event which is used to call developer's failureCallback
     * @see #setPrimeCallbacks(TPDSamsungPayGetPrimeSuccessCallback, TPDGetPrimeFailureCallback)
     */
    public void onGetPrimeFailure(SamsungPayGetPrimeResultListener.SamsungPayGetPrimeFailureEvent event) {
        if (failureCallback != null)
            failureCallback.onFailure(event.getStatus(), event.getErrorMsg());

        // Unregisters on failure too, so a new flow has to register the observer again.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Register listeners for TPDirect related events
     * @param successCallback which is used to call developer's successCallback
     * @param failureCallback which is used to call developer's failureCallback
     */
    public void setPrimeCallbacks(@NonNull TPDSamsungPayGetPrimeSuccessCallback successCallback,
                           @NonNull TPDGetPrimeFailureCallback failureCallback) {
        // Replaces any callbacks set before.
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
    }

    /**
     * Used by EventBus to invoke registered handler when certain event associated with
     * {@code event} occurred.
     *
     * @param event the posted event, handled on the main thread
     */
    @Override
    public void handleEvent(@NonNull Object event) {
        // Separate if checks rather than else-if, so an event matching more than one type would be
        // handled once per match.
        if (event instanceof SamsungPayStatusListener.SamsungPayStatusEvent) {
            // The lambda runs later on the main looper, so handleEvent returns before any callback
            // fires.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(
                    () -> onSamsungPayStatusUpdate(
                            (SamsungPayStatusListener.SamsungPayStatusEvent) event));
        }

        if (event instanceof
                SamsungPayTransactionResultCallback.TransactionFailureEvent) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(
                    () -> onTransactionFailure(
                            (SamsungPayTransactionResultCallback.TransactionFailureEvent) event));
        }

        if (event instanceof
                SamsungPayTransactionResultCallback.TransactionSuccessEvent) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> onTransactionSuccess(
                    (SamsungPayTransactionResultCallback.TransactionSuccessEvent) event
            ));
        }

        if (event instanceof SamsungPayGetPrimeResultListener.SamsungPayGetPrimeFailureEvent) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> onGetPrimeFailure(
                    (SamsungPayGetPrimeResultListener.SamsungPayGetPrimeFailureEvent) event)
            );
        }

        if (event instanceof SamsungPayGetPrimeResultListener.SamsungPayGetPrimeSuccessEvent) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> onGetPrimeSuccess(
                    (SamsungPayGetPrimeResultListener.SamsungPayGetPrimeSuccessEvent) event
            ));
        }
    }

}
