/*
 * Stand-in for the Samsung Pay SDK on the phone (com.samsung.android.sdk.samsungpay.v2), which no
 * registry here serves: only the members the SDK uses, doing the work with one test card.
 */
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import java.util.LinkedHashMap;
import java.util.Map;

/** The amounts of a sheet: items by id, and the total the user pays. */
public class AmountBoxControl extends SheetControl {
    private final String currencyCode;
    private final Map<String, Double> items = new LinkedHashMap<>();
    private double amountTotal;

    public AmountBoxControl(String controlId, String currencyCode) {
        super(controlId);
        this.currencyCode = currencyCode;
    }

    public void addItem(String id, String title, double price, String extraPrice) {
        items.put(id, price);
    }

    public void updateValue(String id, double price) {
        items.put(id, price);
    }

    public void setAmountTotal(double amountTotal, String displayOption) {
        this.amountTotal = amountTotal;
    }

    public double getAmountTotal() {
        return amountTotal;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
