/*
 * Stand-in for the Samsung Pay SDK on the phone (com.samsung.android.sdk.samsungpay.v2), which no
 * registry here serves: only the members the SDK uses, doing the work with one test card.
 */
package com.samsung.android.sdk.samsungpay.v2;

public class SpaySdk {
    /** Samsung Pay status values getSamsungPayStatus reports. */
    public static final int SPAY_NOT_SUPPORTED = 0;
    public static final int SPAY_NOT_READY = 1;
    public static final int SPAY_READY = 2;

    public static final int ERROR_NONE = 0;
    public static final int ERROR_USER_CANCELED = -7;
    public static final int ERROR_SETUP_NOT_COMPLETED = -356;
    public static final int ERROR_APP_UPDATE_NEEDED = -357;

    public enum ServiceType {
        INAPP_PAYMENT
    }

    public enum Brand {
        VISA, MASTERCARD, AMERICANEXPRESS, DISCOVER, UNKNOWN_CARD
    }
}
