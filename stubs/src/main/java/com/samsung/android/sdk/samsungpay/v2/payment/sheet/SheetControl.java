/*
 * Stand-in for the Samsung Pay SDK on the phone (com.samsung.android.sdk.samsungpay.v2), which no
 * registry here serves: only the members the SDK uses, doing the work with one test card.
 */
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

/** What every control of a custom sheet has: its id and the listener of its updates. */
public abstract class SheetControl {
    private final String controlId;
    private SheetUpdatedListener sheetUpdatedListener;

    SheetControl(String controlId) {
        this.controlId = controlId;
    }

    public String getControlId() {
        return controlId;
    }

    public void setSheetUpdatedListener(SheetUpdatedListener listener) {
        sheetUpdatedListener = listener;
    }
}
