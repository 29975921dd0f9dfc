/*
 * Stand-in for the Samsung Pay SDK on the phone (com.samsung.android.sdk.samsungpay.v2), which no
 * registry here serves: only the members the SDK uses, doing the work with one test card.
 */
package com.samsung.android.sdk.samsungpay.v2.card;

public class CardManager {
    public static final int ERROR_CARD_NOT_FOUND = -501;
}
