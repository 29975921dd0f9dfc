/*
 * Stand-in for the Samsung Pay SDK on the phone (com.samsung.android.sdk.samsungpay.v2), which no
 * registry here serves: only the members the SDK uses, doing the work with one test card.
 */
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

public class AddressControl extends SheetControl {
    private String addressTitle;

    public AddressControl(String controlId, SheetItemType type) {
        super(controlId);
    }

    public void setAddressTitle(String title) {
        addressTitle = title;
    }
}
