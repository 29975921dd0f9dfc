/*
 * Gathers device identifiers and environment facts for the SDK: Android ID, telephony device ID,
 * hardware serial, a language-country tag, and a heuristic root check. The identifier getters
 * start from an empty string and swallow exceptions, so callers get either the platform value or
 * that empty default. On newer API levels they delegate to permission-checking helpers that hand
 * back the passed-in default unless READ_PHONE_STATE is granted. isRooted chains four independent
 * checks and stops at the first positive one.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Locale;

public class DeviceUtil {

    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return androidId;
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            // The empty deviceId is passed in so the helper can return it unchanged when the
            // permission is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // debug
                DebugLog.debug("DeviceUtil", "API >= 26 (Android Marshmallow)");
                // 取得 DeviceId 須要宣告權限，所以要先確認是否有權限
                deviceId = getDeviceIdWithPermission(context, deviceId);
            } else {
                // debug
                DebugLog.debug("DeviceUtil", "API < 26 (Android Marshmallow)");
                // 進到這裡表示是在 Marshmallow 之前的版本，不需要取得允許
                TelephonyManager phone = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                if (phone != null) {
                    deviceId = phone.getDeviceId();
                } else {
                    return deviceId;
                }
            }
        } catch (Exception e) {
        }
        return deviceId;
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static String getDeviceIdWithPermission(Context context, String deviceId) {
        // Without the permission the method returns its deviceId argument, which getDeviceId
        // always supplies as the empty string.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager phone = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (phone != null) {
                return phone.getDeviceId();
            }
        }
        return deviceId;
    }

    public static String getSerialNumber(Context context) {
        String serial = "";
        try {
            // Both branches assign serial; an exception leaves the empty default, which the catch
            // block returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // debug
                DebugLog.debug("DeviceUtil", "API >= 28 (Android Pie)");
                // 取得 Serial Number 須要宣告權限，所以要先確認是否有權限
                serial = getSerialWithPermission(context, serial);
            } else {
                // debug
                DebugLog.debug("DeviceUtil", "API < 28 (Android Pie)");
                // 進到這裡表示是在 Oreo 之前的版本，不需要取得允許
                serial = Build.SERIAL;
            }
        } catch (Exception e) {
            return serial;
        }

        return serial;
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static String getSerialWithPermission(Context context, String serial) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Build.getSerial is only reached after the permission check; otherwise the empty
            // serial passed in is returned.
            serial = Build.getSerial();

            DebugLog.debug("DeviceUtil", "serial =" + serial);
        }
        return serial;
    }

    public static String getLocaleTag() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        // For example, language "en" and country "US" give "en-US"; a locale with no country gives
        // a trailing hyphen, as in "en-".
        return language + "-" + country;
    }

    /**
     * Directories probed for root tools; existsInSystemPaths joins each with a file name, so
     * "/system/xbin/" and "su" become "/system/xbin/su".
     */
    private static String[] rootPaths = {
            "/data/local/",
            "/data/local/bin/",
            "/data/local/xbin/",
            "/sbin/",
            "/su/bin/",
            "/system/bin/",
            "/system/bin/.ext/",
            "/system/bin/failsafe/",
            "/system/sd/xbin/",
            "/system/usr/we-need-root/",
            "/system/xbin/",
            "/system/app/Superuser.apk",
            "/cache",
            "/data",
            "/dev"
    };

    public static Boolean isRooted() {
        // Ordered so the build tag and file checks run first; hasSuShellResponse spawns a process
        // and only runs when all earlier checks are negative.
        if (hasTestKeys()) {
            return true;
        }
        if (hasSuBinary()) {
            return true;
        }
        if (hasBusybox()) {
            return true;
        }
        if (hasSuShellResponse()) {
            return true;
        }
        return false;
    }

    private static boolean hasTestKeys() {
        boolean result = false;
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            result = true;
        }
        return result;
    }

    private static boolean hasSuBinary() {
        return existsInSystemPaths("su");
    }

    private static boolean hasBusybox() {
        return existsInSystemPaths("busybox");
    }

    private static boolean existsInSystemPaths(String filename) {
        for (String path : rootPaths) {
            // Returns on the first existing path; a path counts whether it is a file or a
            // directory.
            if (new File(path, filename).exists()) {
                return true;
            }
        }

        return false;
    }

    private static boolean hasSuShellResponse() {
        Process process = null;
        boolean responded = false;
        try {
            // Runs which at a fixed path; if that binary is absent, exec throws and the catch
            // leaves the result false.
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line = in.readLine();
            // Any line of output counts as finding su; only empty output, giving a null first
            // line, leaves the result false.
            if (line != null) {
                responded = true;
            }
            process.destroy();
        } catch (Exception e) {
            // The process is destroyed on both paths so a failed read does not leave it running.
            if (process != null) {
                process.destroy();
            }
        }

        return responded;
    }
}
