/*
 * Reads device identifiers from the Android platform and returns an empty string instead of
 * throwing when a read fails. The IMEI and serial getters choose a path by API level. On newer
 * levels they read only after confirming READ_PHONE_STATE is granted; on older levels they read
 * directly. Each private helper returns the default it was given when the permission or service is
 * missing.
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
    public static final String TAG = "DeviceUtil";

    public static String getAndroidId(Context context) {
        String androidId;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception exp) {
            androidId = "";
        }
        return androidId;
    }

    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        String imei = "";
        try {
            // From Marshmallow on, the permission is checked at runtime before reading. Below it
            // the read is attempted directly, and the catch turns a SecurityException or any other
            // exception into an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SDKLog.d(TAG, "API >= 26 (Android Marshmallow)");
                imei = getDeviceIdWithPermission(context, imei);
            } else {
                SDKLog.d(TAG, "API < 26 (Android Marshmallow)");
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);
                if (null != telephonyManager) {
                    imei = telephonyManager.getDeviceId();
                }
            }
        } catch (Exception exp) {
            imei = "";
        }
        return imei;
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static String getDeviceIdWithPermission(Context context, String imei) {
        // When the permission is not granted or no TelephonyManager exists, the imei argument
        // comes back unchanged, so getIMEI returns its empty default.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (null != telephonyManager) {
                imei = telephonyManager.getDeviceId();
            }
        }
        return imei;
    }

    public static String getSerial(Context context) {
        String serial = "";
        try {
            // Oreo and later use Build.getSerial behind the READ_PHONE_STATE check. Earlier levels
            // read the static Build.SERIAL field with no permission check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                SDKLog.d(TAG, "API >= 28 (Android Pie)");
                serial = getSerialWithPermission(context, serial);
            } else {
                SDKLog.d(TAG, "API < 28 (Android Pie)");
                serial = Build.SERIAL;
            }
        } catch (Exception exp) {
            serial = "";
        }
        return serial;
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static String getSerialWithPermission(Context context, String serial) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            serial = Build.getSerial();
            SDKLog.d(TAG, "serial =" + serial);
        }
        return serial;
    }

}
