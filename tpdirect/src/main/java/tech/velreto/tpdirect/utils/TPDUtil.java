/*
 * Small platform helpers for network connectivity, screen size, running code with exceptions
 * swallowed, and checking installed package versions.
 */
package tech.velreto.tpdirect.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

public class TPDUtil {
    private static final String TAG = "TPDUtil";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives a null NetworkInfo, which counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isTablet(Context context) {
        // Both the large and extra-large screen size buckets count as tablets, because the masked
        // size is compared with >=.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Catches Exception only and logs its message; Errors still propagate.
     */
    public static void runWithTryCatch(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            SDKLog.e(TAG, e.getMessage());

        }
    }

    public static boolean isPackageSupported(@NonNull Context context, @NonNull String packageName, @NonNull int supportedVersionCode) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            SDKLog.e(TAG, e.toString());
            return false;
        }

        // A package that is not installed returns false. Otherwise the installed versionCode must
        // be at least the required one; for example, required 100 with 120 installed gives true.
        return supportedVersionCode <= packageInfo.versionCode;
    }
}
