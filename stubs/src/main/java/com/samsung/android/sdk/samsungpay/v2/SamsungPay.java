/*
 * Stand-in for the Samsung Pay SDK on the phone (com.samsung.android.sdk.samsungpay.v2), which no
 * registry here serves: only the members the SDK uses, doing the work with one test card.
 */
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.os.Bundle;

public class SamsungPay extends SpaySdk {
    private static int status = SPAY_READY;
    private static int errorReason = ERROR_NONE;
    private static int prompts;

    public SamsungPay(Context context, PartnerInfo partnerInfo) {
    }

    /** A test's own call: the status the next queries report, with its error reason. */
    public static void setStatus(int newStatus, int newErrorReason) {
        status = newStatus;
        errorReason = newErrorReason;
    }

    /** How many times the user was prompted to activate or update Samsung Pay. */
    public static int prompts() {
        return prompts;
    }

    public void getSamsungPayStatus(StatusListener listener) {
        Bundle bundle = new Bundle();
        if (status != SPAY_READY) bundle.putInt("errorReason", errorReason);
        listener.onSuccess(status, bundle);
    }

    public void activateSamsungPay() {
        prompts++;
    }

    public void goToUpdatePage() {
        prompts++;
    }
}
