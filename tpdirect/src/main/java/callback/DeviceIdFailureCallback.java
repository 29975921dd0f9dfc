/*
 * A single-method interface, so a lambda can implement it; the call receives an int code.
 */
package callback;

public interface DeviceIdFailureCallback {
    void onFailure(int errorCode);
}
