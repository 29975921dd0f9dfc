/*
 * Reads device identifiers from platform APIs and returns an empty string instead of throwing when
 * an identifier cannot be read. The IMEI and serial getters choose an API path by platform
 * version. On newer versions they delegate to a private helper that reads the value only when
 * READ_PHONE_STATE is already granted; the permission itself is never requested here.
 */
package tech.velreto.tpdirect.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

public class DeviceUtil {
    public static final String TAG  = "DeviceUtil";
    /**
     * Get the ANDROID_ID of the device.
     *
     * @param context the context.
     * @return The ANDROID_ID, or an empty string on failure.
     */
    public static String getAndroidId(Context context) {
        // Any exception gives an empty string rather than propagating.
        try{
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        } catch (Exception e) {
            return "";
        }

    }


    /**
     * Accessing IMEI requires the READ_PHONE_STATE permission (dangerous permission request) since Android Marshmallow.
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        // Starts empty, so a denied permission or an absent telephony service returns an empty
        // string.
        String deviceID = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SDKLog.d(TAG,"API >= 26 (Android Marshmallow)");
                deviceID = getImeiWithPermission(context, deviceID);
            } else {
                SDKLog.d(TAG,"API < 26 (Android Marshmallow)");
                // Below Marshmallow there are no runtime permissions, so no permission check is
                // made on this path.
                TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);
                if (mTelephony == null) {
                    return deviceID;
                }
                deviceID = mTelephony.getDeviceId();
            }
            return deviceID;
        } catch (Exception e) {
            // Any exception from the telephony calls becomes an empty string.
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static String getImeiWithPermission(Context context, String imei) {
        // The imei argument is the fallback: it is returned unchanged when the permission is
        // missing or there is no telephony service.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (mTelephony == null) {
                return imei;
            }
            imei = mTelephony.getDeviceId();

        }
        return imei;
    }

    /**
     * Accessing Serial requires the READ_PHONE_STATE permission (dangerous permission request) since Android Oreo.
     */
    public static String getSerial(Context context) {
        String serial = "";
        try {
            // From Oreo, Build.getSerial is read only when READ_PHONE_STATE is granted. Earlier
            // versions read the Build.SERIAL field without a check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                SDKLog.d(TAG,"API >= 28 (Android Pie)");
                serial = getSerialWithPermission(context, serial);
            } else {
                SDKLog.d(TAG,"API < 28 (Android Pie)");
                serial = Build.SERIAL;
            }

            return serial;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static String getSerialWithPermission(Context context, String serial) {
        // Without the permission, the caller's serial value, an empty string, is returned
        // unchanged.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            serial = Build.getSerial();
            SDKLog.d(TAG,"serial =" + serial);
        }
        return serial;
    }

}
