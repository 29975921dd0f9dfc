/*
 * Thin wrappers over android.util.Log that emit debug and error messages only while
 * AppConfig.isDebug is true, otherwise discarding them.
 */
package app.util;

import android.util.Log;

import app.config.AppConfig;

public class DebugLog {

    public static void debug(String tag, String msg) {
        if (AppConfig.isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (AppConfig.isDebug) {
            Log.e(tag, msg);
        }
    }
}
