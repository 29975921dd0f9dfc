/*
 * Requests a CCV prime for a CCV typed into a TPDCcvForm. Instances come only from setup, which
 * takes the context from the form itself. Callbacks are set by the chained setters, and getPrime
 * sends the form's CCV and card type, with TPDSetup's app ID, app key and RBA device ID, through
 * TPDAPIHelper.getCcvPrime. The answer returns through onTaskSuccess or onTaskFailed, which act
 * only for the GetCcvPrime API and forward to the stored callbacks.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDCcvGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.model.TPDCcvStatus;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * This class is offering functions to get prime.
 */
public final class TPDCcv implements TPDTaskListener {

    private Context context;
    private TPDCcvForm ccvForm;
    private TPDSetup tpdSetup;
    private TPDCcvGetPrimeSuccessCallback successCallback;
    private TPDGetPrimeFailureCallback failureCallback;

    /**
     * {@link TPDCcv} constructor
     *
     * @param context {@link Context}
     */
    private TPDCcv(Context context, TPDCcvForm ccvForm) {
        // With a null context no field is set, so ccvForm stays null and getPrime reports
        // ERROR_TPDFORM_NOT_SET.
        if (context == null) {
            return;
        }
        this.context = context;
        this.ccvForm = ccvForm;

        tpdSetup = TPDSetup.getInstance(this.context);
    }

    /**
     * setup this class with {@link TPDCcvForm}, make it more easy to get prime.
     *
     * @param tpdCcvForm the instance of {@link TPDCcvForm}
     */
    public static TPDCcv setup(TPDCcvForm tpdCcvForm) {
        TPDCcv tpdCcv = null;
        if (tpdCcvForm != null) {
            tpdCcv = new TPDCcv(tpdCcvForm.getContext(), tpdCcvForm);
        }
        return tpdCcv;
    }

    /**
     * set the callback after get prime
     *
     * @param tpdCcvGetPrimeSuccessCallback success Callback of interface {@link TPDCcvGetPrimeSuccessCallback}
     * @return {@link TPDCcv}
     */
    public TPDCcv onSuccessCallback(TPDCcvGetPrimeSuccessCallback tpdCcvGetPrimeSuccessCallback) {
        this.successCallback = tpdCcvGetPrimeSuccessCallback;
        return this;
    }

    /**
     * set the callback after get prime failed
     *
     * @param tpdTokenFailureCallback failure Callback of interface {@link TPDGetPrimeFailureCallback}
     * @return {@link TPDCcv}
     */
    public TPDCcv onFailureCallback(TPDGetPrimeFailureCallback tpdTokenFailureCallback) {
        this.failureCallback = tpdTokenFailureCallback;
        return this;
    }

    /**
     * get prime
     */
    public void getPrime() {
        if (ccvForm == null) {
            if (failureCallback != null) {
                failureCallback.onFailure(TPDErrorConstants.ERROR_TPDFORM_NOT_SET, TPDErrorConstants.MSG_TPDFORM_NOT_SET);
            }

            return;
        }

        // TPDCcvStatus is the singleton that TPDCcvForm updates on each text change; when it does
        // not allow a prime, the call ends without any callback.
        if (!TPDCcvStatus.getInstance().isCanGetPrime()) {
            return;
        }

        TPDAPIHelper.getCcvPrime(context,
                tpdSetup.getAppID(),
                tpdSetup.getAppKey(),
                tpdSetup.getRbaDeviceId(),
                ccvForm.getCcv(),
                ccvForm.getCardType(),
                this);
    }

    @Override
    public void onTaskSuccess(JSONObject jsonObject, TPDAPIHelper.TPDAPI tpdApi) {
        switch (tpdApi) {
            case GetCcvPrime:

                try {
                    // A response without ccv_prime throws JSONException, which reaches the failure
                    // callback as ERROR_UNKNOWN.
                    String ccvPrime = jsonObject.getString("ccv_prime");

                    TPDCcvGetPrimeSuccessCallback callback = successCallback;
                    if (callback != null) {
                        callback.onSuccess(ccvPrime);
                    }
                } catch (JSONException ex) {
                    if (failureCallback != null) {
                        failureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
                    }
                }

                break;
            default:
                SDKLog.e("TPDCcv", "Wrong tpdApi:" + tpdApi);
        }
    }

    @Override
    public void onTaskFailed(int errorCode, String errorMessage, TPDAPIHelper.TPDAPI tpdApi) {
        switch (tpdApi) {
            case GetCcvPrime:
                // Errors from the helper are forwarded with their own code and message when a
                // failure callback is set.
                if (failureCallback != null) failureCallback.onFailure(errorCode, errorMessage);
                break;
            default:
                SDKLog.e("TPDCcv", "Wrong tpdApi:" + tpdApi);
        }
    }
}
