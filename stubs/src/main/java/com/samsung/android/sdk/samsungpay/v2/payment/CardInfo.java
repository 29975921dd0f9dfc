/*
 * Stand-in for the Samsung Pay SDK on the phone (com.samsung.android.sdk.samsungpay.v2), which no
 * registry here serves: only the members the SDK uses, doing the work with one test card.
 */
package com.samsung.android.sdk.samsungpay.v2.payment;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

public class CardInfo {
    private final SpaySdk.Brand brand;
    final String number;

    CardInfo(SpaySdk.Brand brand, String number) {
        this.brand = brand;
        this.number = number;
    }

    public SpaySdk.Brand getBrand() {
        return brand;
    }
}
