/*
 * Stand-in for the Google Pay wallet API on the phone (com.google.android.gms.wallet), which no
 * registry here serves: only the members the SDK and an app calling it use, doing the work with
 * one wallet of test cards. Tasks and ApiException are the real play-services ones.
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public final class AutoResolveHelper {
    private AutoResolveHelper() {
    }

    /**
     * When the task completes, hands its payment data to the activity's onActivityResult under
     * requestCode: RESULT_OK with the data, or RESULT_CANCELED when the task failed.
     */
    public static void resolveTask(Task<PaymentData> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(completed -> {
            Intent data = new Intent();
            int resultCode = Activity.RESULT_CANCELED;
            if (completed.isSuccessful()) {
                data.putExtra(PaymentData.EXTRA, completed.getResult().toJson());
                resultCode = Activity.RESULT_OK;
            }
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
