/*
 * Assembles the Samsung Pay custom payment sheet. Fluent setters record which optional controls to
 * show, plus the currency and four parsed amounts, and build() turns that state into controls on
 * one CustomSheet. The builder is also the SheetUpdatedListener handed to the address and shipping
 * method controls, so their updates arrive in its empty onResult. The control and item ids set
 * here are the ones SamsungPayTransactionResultCallback later looks up to refresh the amounts, so
 * both classes must use the same ids.
 */
package tech.velreto.tpdirect.api.samsungpay;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AddressControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountBoxControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.PlainTextControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.SheetItemType;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.SheetUpdatedListener;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.SpinnerControl;

class CustomSheetBuilder implements SheetUpdatedListener {

  private final CustomSheet sheet;
  /**
   * The five flags default to false, so a sheet built with no enable calls holds only the amount
   * control.
   */
  private boolean needShippingAddr = false;
  private boolean needBillingAddr = false;
  private boolean needPreDefinedPlainText = false;
  private boolean needEditablePlainText = false;
  private boolean needShippingMethod = false;
  private String currencyCode;
  /**
   * Amounts that are never set stay 0.0 and are shown as zero.
   */
  private double itemTotalAmount;
  private double shippingPrice;
  private double tax;
  private double totalPrice;

  public CustomSheetBuilder() {
    sheet = new CustomSheet();
  }

  /**
   * Updates from the address and shipping method controls land here and change nothing on the
   * sheet.
   */
  @Override public void onResult(String controlId, CustomSheet sheet) {
    //do nothing
  }

  CustomSheet build() throws Exception {
    // Checked before any control is added, so a missing or empty currency leaves the sheet
    // untouched and the caller gets a plain Exception.
    if (currencyCode == null || currencyCode.isEmpty()) {
      throw new Exception("Currency code is missing. It is a mandatory field.");
    }
    // Optional controls are added in this fixed order, each only when its flag is set; the amount
    // control is always added, and always last.
    addBillingAddressControl();
    addShippingAddressControl();
    addPreDefinedPlainTextControl();
    addEditablePlainTextControl();
    addShippingMethodControl();
    addAmountControl();
    return sheet;
  }

  CustomSheetBuilder enableShippingMethod(boolean enable) {
    needShippingMethod = enable;
    return this;
  }

  CustomSheetBuilder enableEditablePlainText(boolean enable) {
    needEditablePlainText = enable;
    return this;
  }

  CustomSheetBuilder enablePreDefinedPlainText(boolean enable) {
    needPreDefinedPlainText = enable;
    return this;
  }

  CustomSheetBuilder enableBillingAddress(boolean enable) {
    needBillingAddr = enable;
    return this;
  }

  CustomSheetBuilder enableShippingAddress(boolean enable) {
    this.needShippingAddr = enable;
    return this;
  }

  CustomSheetBuilder setCurrencyCode(@NonNull String currencyCode) {
    this.currencyCode = currencyCode;
    return this;
  }

  /**
   * Parses the text with Double.parseDouble, so "12.50" becomes 12.5, while "abc" throws
   * NumberFormatException out of the chain before build runs.
   */
  CustomSheetBuilder setItemTotalAmount(@NonNull String amount) throws NumberFormatException {
    itemTotalAmount = Double.parseDouble(amount);
    return this;
  }

  CustomSheetBuilder setShippingPrice(@NonNull String amount) throws NumberFormatException {
    shippingPrice = Double.parseDouble(amount);
    return this;
  }

  CustomSheetBuilder setTax(@NonNull String amount) throws NumberFormatException {
    tax = Double.parseDouble(amount);
    return this;
  }

  /**
   * The total is stored as given, not summed from the other amounts: item 10, shipping 2 and tax 1
   * with a total of "20" show 20 on the sheet.
   */
  CustomSheetBuilder setTotalPrice(@NonNull String amount) throws NumberFormatException {
    totalPrice = Double.parseDouble(amount);
    return this;
  }

  private void addAmountControl() {
    // The ids "amountControlId", "itemTotalAmountId", "shippingPriceId" and "taxId" are read back
    // by SamsungPayTransactionResultCallback.buildAmountControl, so renaming one here breaks that
    // lookup.
    final AmountControl amountBoxControl = new AmountControl(currencyCode);
    amountBoxControl.addItem("itemTotalAmountId", "Item Total Amount", itemTotalAmount, "");
    amountBoxControl.addItem("shippingPriceId", "Shipping Price", shippingPrice, "");
    amountBoxControl.addItem("taxId", "tax", tax, "");
    amountBoxControl.setAmountTotal(totalPrice, "_price_only_");
    sheet.addControl(amountBoxControl);
  }

  private void addShippingMethodControl() {
    if (needShippingMethod) {
      final ShippingMethodControl shippingMethodControl = new ShippingMethodControl(this);
      sheet.addControl(shippingMethodControl);
    }
  }

  private void addEditablePlainTextControl() {
    if (needEditablePlainText) {
      final EditablePlainTextControl editablePlainTextControl = new EditablePlainTextControl();
      sheet.addControl(editablePlainTextControl);
    }
  }

  private void addPreDefinedPlainTextControl() {
    if (needPreDefinedPlainText) {
      final PreDefinedPlainTextControl preDefinedPlainTextControl = new PreDefinedPlainTextControl();
      sheet.addControl(preDefinedPlainTextControl);
    }
  }

  private void addShippingAddressControl() {
    if (needShippingAddr) {
      final ShippingAddressControl shippingAddressControl = new ShippingAddressControl(this);
      sheet.addControl(shippingAddressControl);
    }
  }

  private void addBillingAddressControl() {
    if (needBillingAddr) {
      final BillingAddressControl billingAddressControl = new BillingAddressControl(this);
      sheet.addControl(billingAddressControl);
    }
  }

  @NonNull @Override public String toString() {
    return "SamsungPayCustomSheetBuilder{" + "mCustomSheet=" + sheet + ", mNeedShippingAddrCtrl=" + needShippingAddr + ", mNeedBillingAddrCtrl=" + needBillingAddr + ", mNeedPreDefinedPlainTextControl=" + needPreDefinedPlainText + ", mNeedEditablePlainTextControl=" + needEditablePlainText + ", mNeedShippingMethodControl=" + needShippingMethod + ", mCurrencyCode='" + currencyCode + '\'' + ", mItemTotalAmount=" + itemTotalAmount + ", mShippingPrice=" + shippingPrice + ", mTax=" + tax + ", mTotalPrice=" + totalPrice + '}';
  }

  /**
   * Each nested control fixes its own id. The address and spinner controls also register the
   * listener passed in, which build() sets to this builder.
   */
  static class ShippingMethodControl extends SpinnerControl {
    public ShippingMethodControl(SheetUpdatedListener sheetUpdatedListener) {
      super("shippingMethodSpinnerControlId", "Shipping Method", SheetItemType.SHIPPING_METHOD_SPINNER);
      setSheetUpdatedListener(sheetUpdatedListener);
    }
  }

  static class EditablePlainTextControl extends PlainTextControl {
    public EditablePlainTextControl() {
      super("editablePlainTextControl");
    }
  }

  static class PreDefinedPlainTextControl extends PlainTextControl {
    public PreDefinedPlainTextControl() {
      super("preDefinedPlainTextControl");
    }
  }

  static class ShippingAddressControl extends AddressControl {

    public ShippingAddressControl(SheetUpdatedListener sheetUpdatedListener) {
      super("shippingAddressControlId", SheetItemType.SHIPPING_ADDRESS);
      setAddressTitle("Shipping Address");
      setSheetUpdatedListener(sheetUpdatedListener);
    }
  }

  static class BillingAddressControl extends AddressControl {

    public BillingAddressControl(SheetUpdatedListener sheetUpdatedListener) {
      super("billingAddressControlId", SheetItemType.BILLING_ADDRESS);
      setAddressTitle("Billing Address");
      setSheetUpdatedListener(sheetUpdatedListener);
    }
  }

  /**
   * Binds the currency code checked in build() to the amount box, so all four amounts share that
   * one currency.
   */
  static class AmountControl extends AmountBoxControl {

    public AmountControl(String currencyCode) {
      super("amountControlId", currencyCode);
    }
  }
}
