/*
 * Static helpers used across the SDK: a connectivity check, random alphanumeric strings, a quota
 * availability test that reads the same QuotaInfo fields UsageUpdater maintains, and number
 * parsing that returns null instead of throwing.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.net.QuotaInfo;

import java.util.Random;

public class CommonUtil {

    public static boolean isNetworkAvailable(Context context) {
        boolean b = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, so it is treated the same as a disconnected
        // one.
        if (info != null && info.isConnected()) {
            b = true;
        }

        return b;
    }

    public static String generateRandomString(int length) {
        String seed = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random= new Random();
        StringBuilder sb= new StringBuilder(length);
        for (int i= 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 seed characters; length 0 yields an
            // empty string.
            sb.append(seed.charAt(random.nextInt(seed.length())));
        }
        return sb.toString();
    }

    public static boolean isAvailable(QuotaInfo quota) {
        if (quota.isIncomplete()) {
            return true;
        } else if (quota.getTimestamp() > System.currentTimeMillis()) {
            return true;
        } else if (quota.getLeft() >= 1) {
            return true;
        }
        return false;
    }

    public static Integer parseInt(String value) {
        // Any failure, including null or out-of-range input, returns null.
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static Long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return null;
        }
    }
}
