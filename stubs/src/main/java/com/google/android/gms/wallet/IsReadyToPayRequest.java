/*
 * Stand-in for the Google Pay wallet API on the phone (com.google.android.gms.wallet), which no
 * registry here serves: only the members the SDK and an app calling it use, doing the work with
 * one wallet of test cards. Tasks and ApiException are the real play-services ones.
 */
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {
    final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }

    public String toJson() {
        return json;
    }
}
