/*
 * Stand-in for the Google Pay wallet API on the phone (com.google.android.gms.wallet), which no
 * registry here serves: only the members the SDK and an app calling it use, doing the work with
 * one wallet of test cards. Tasks and ApiException are the real play-services ones.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    static final String EXTRA = "com.google.android.gms.wallet.PaymentData";
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData fromJson(String json) {
        return new PaymentData(json);
    }

    /** The payment data a result intent carries, or null. */
    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
