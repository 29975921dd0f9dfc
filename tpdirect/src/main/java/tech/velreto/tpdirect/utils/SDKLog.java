/*
 * Thin wrappers over android.util.Log at debug, warning, error and verbose levels. They write only
 * when BuildConfig.isShowLog is true and drop the message otherwise, so log calls can stay in SDK
 * code across builds.
 */
package tech.velreto.tpdirect.utils;

import android.util.Log;

import tech.velreto.tpdirect.BuildConfig;

public class SDKLog {
    public static void d(String tag, String msg) {
        if (BuildConfig.isShowLog) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (BuildConfig.isShowLog) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.isShowLog) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (BuildConfig.isShowLog) {
            Log.v(tag, msg);
        }
    }
}
