/*
 * Hands the stored device id to a caller through chained success and failure callbacks, after
 * first spending one quota-limited device request of type REQUEST_LOAD_DEVICE_ID.
 */
package merchant;

import android.content.Context;
import android.text.TextUtils;

import callback.DeviceIdFailureCallback;
import callback.DeviceIdSuccessCallback;

public class DeviceIdLoader {
    private DeviceIdSuccessCallback successCallback;
    private DeviceIdFailureCallback failureCallback;

    public DeviceIdLoader setSuccessCallback(DeviceIdSuccessCallback callback) {
        successCallback = callback;
        return this;
    }

    public DeviceIdLoader setFailureCallback(DeviceIdFailureCallback callback) {
        failureCallback = callback;
        return this;
    }

    /**
     * A null context or a blank stored id calls the failure callback with -1; the callbacks are
     * called without a null check, so set both before calling this.
     */
    public void load(Context context) {
        try {
            if (context == null) {
                failureCallback.onFailure(-1);
                return;
            }
            MerchantSettings settings = MerchantSettings.getInstance(context);
            settings.requestWithQuota(MerchantSettings.REQUEST_LOAD_DEVICE_ID);

            String deviceId = settings.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                failureCallback.onFailure(-1);
                return;
            }

            successCallback.onSuccess(deviceId);
        } catch (Exception e) {
            DeviceApi.reportError(context, e);
            // An exception is reported and then answered with a fixed fallback id through the
            // success callback, not the failure one.
            successCallback.onSuccess("VE00000000000000000000000000000000000000000000000000000000000000");
        }
    }
}
