/*
 * Turns a merchant's settings and four amount strings into a CustomSheetPaymentInfo for the
 * Samsung Pay sheet. createPaymentInfo uses CustomSheetBuilder to build a sheet holding only the
 * amount control, and maps the merchant's supported card types to Samsung Pay brands. It combines
 * both with the merchant name and Samsung merchant id, and also keeps the result in the
 * paymentInfo field.
 */
package tech.velreto.tpdirect.api.samsungpay;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import java.util.ArrayList;

import tech.velreto.tpdirect.api.TPDCard;
import tech.velreto.tpdirect.api.TPDMerchant;
import tech.velreto.tpdirect.constant.TPDConstants;

class PaymentInfoCreator {
  private final TPDMerchant merchant;
  CustomSheetPaymentInfo paymentInfo;

  public PaymentInfoCreator(TPDMerchant merchant) {
    this.merchant = merchant;
  }

  /**
   * Emits one brand per input type, keeping order and duplicates. Any type other than Visa,
   * MasterCard or American Express becomes UNKNOWN_CARD, so [VISA, any other type] yields [VISA,
   * UNKNOWN_CARD].
   */
  private ArrayList<SpaySdk.Brand> toSpaySdkBrands(TPDCard.CardType[] cardTypes) {
    ArrayList<SpaySdk.Brand> allowedBrands = new ArrayList<>();
    for (TPDCard.CardType cardType : cardTypes) {
      switch (cardType.getValue()) {
        case TPDConstants.CARD_TYPE_VISA:
          allowedBrands.add(SpaySdk.Brand.VISA);
          break;
        case TPDConstants.CARD_TYPE_MASTERCARD:
          allowedBrands.add(SpaySdk.Brand.MASTERCARD);
          break;
        case TPDConstants.CARD_TYPE_AMERICAN_EXPRESS:
          allowedBrands.add(SpaySdk.Brand.AMERICANEXPRESS);
          break;
        default:
          allowedBrands.add(SpaySdk.Brand.UNKNOWN_CARD);
          break;
      }
    }
    return allowedBrands;
  }

  public CustomSheetPaymentInfo createPaymentInfo(String itemTotal, String shippingPrice, String tax, String totalPrice) {

    CustomSheet sheet = null;
    try {
      // All five optional controls are switched off, so the sheet shows only the amount lines and
      // the total.
      sheet = new CustomSheetBuilder().setCurrencyCode(merchant.getCurrencyCode())
                                      .setItemTotalAmount(itemTotal)
                                      .setShippingPrice(shippingPrice)
                                      .setTax(tax)
                                      .setTotalPrice(totalPrice)
                                      .enableBillingAddress(false)
                                      .enableEditablePlainText(false)
                                      .enablePreDefinedPlainText(false)
                                      .enableShippingAddress(false)
                                      .enableShippingMethod(false)
                                      .build();
    } catch (Exception e) {
      // If the currency is missing or an amount fails to parse, the exception is only printed, and
      // sheet is still null when passed to setCustomSheet below.
      e.printStackTrace();
    }
    ArrayList<SpaySdk.Brand> allowedBrands = toSpaySdkBrands(merchant.getSupportedNetworks());
    paymentInfo = new CustomSheetPaymentInfo.Builder().setMerchantName(merchant.getMerchantName())
                                                      .setMerchantId(merchant.getSamsungMerchantId())
                                                      .setAllowedCardBrands(allowedBrands)
                                                      .setCustomSheet(sheet)
                                                      .setOrderNumber("SRFORVISA")
                                                      .setCardHolderNameEnabled(false)
                                                      .setRecurringEnabled(false)
                                                      .build();
    return paymentInfo;
  }
}
