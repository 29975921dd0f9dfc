/*
 * A single-method interface, so a lambda can implement it; the call receives one String.
 */
package callback;

public interface DeviceIdSuccessCallback {
    void onSuccess(String deviceId);
}
