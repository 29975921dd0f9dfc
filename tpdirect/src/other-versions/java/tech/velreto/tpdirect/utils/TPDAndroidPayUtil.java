/*
 * Turns the SDK's merchant, consumer and cart objects into Google Wallet requests. The masked
 * wallet request carries tokenization settings and an estimated total. The full wallet request
 * carries the Google transaction ID and an itemised cart. Both take the total from
 * cart.calculateCartTotal, and the full request builds its line items through createLineItems.
 */
package tech.velreto.tpdirect.utils;

import com.google.android.gms.identity.intents.model.CountrySpecification;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.LineItem;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentMethodTokenizationType;

import java.util.ArrayList;
import java.util.List;

import tech.velreto.tpdirect.api.TPDCart;
import tech.velreto.tpdirect.api.TPDConsumer;
import tech.velreto.tpdirect.api.TPDMerchant;
import tech.velreto.tpdirect.api.TPDPaymentItem;

public class TPDAndroidPayUtil {

    /**
     * Create masked wallet request.
     *
     * @param merchant {@link TPDMerchant}
     * @param consumer {@link TPDConsumer}
     * @param cart     {@link TPDCart}
     * @return Masked wallet request
     */
    public static MaskedWalletRequest createMaskedWalletRequest(TPDMerchant merchant, TPDConsumer consumer, TPDCart cart) throws IllegalArgumentException {

        // Only the public key is checked up front, because the NETWORK_TOKEN tokenization
        // parameters pass it under the name publicKey. Other merchant, consumer and cart fields go
        // to the builders as given.
        if (merchant.getPublicKey() == null) {
            throw new IllegalArgumentException("Invalid public key");
        }

        PaymentMethodTokenizationParameters parameters =
                PaymentMethodTokenizationParameters.newBuilder()
                        .setPaymentMethodTokenizationType(
                                PaymentMethodTokenizationType.NETWORK_TOKEN)
                        .addParameter("publicKey", merchant.getPublicKey())
                        .build();

        // Shipping is limited to a single allowed country, TW. The phone and shipping-address
        // flags come straight from the consumer.
        MaskedWalletRequest request = MaskedWalletRequest.newBuilder()
                .setMerchantName(merchant.getMerchantName())
                .setPhoneNumberRequired(consumer.isPhoneNumberRequired())
                .setShippingAddressRequired(consumer.isShippingAddressRequired())
                .setCurrencyCode(merchant.getCurrencyCode())
                .addAllowedCountrySpecificationForShipping(new CountrySpecification("TW"))
                .setEstimatedTotalPrice(cart.calculateCartTotal())
                .setPaymentMethodTokenizationParameters(parameters)
                .build();

        return request;
    }

    private static List<LineItem> createLineItems(String currencyCode, List<TPDPaymentItem> list) {
        List<LineItem> lineItemList = new ArrayList<>();
        for (TPDPaymentItem item : list) {
            // Each payment item becomes one line with quantity 1, so its amount serves as both
            // unit price and total price. An empty item list gives an empty list of lines.
            lineItemList.add(LineItem.newBuilder()
                    .setRole(item.getRole())
                    .setCurrencyCode(currencyCode)
                    .setDescription(item.getName())
                    .setQuantity("1")
                    .setUnitPrice(item.getAmount())
                    .setTotalPrice(item.getAmount())
                    .build());
        }
        return lineItemList;
    }

    public static FullWalletRequest createFullWalletRequest(TPDCart cart, String transactionId, String currencyCode) {
        List<LineItem> lineItems = createLineItems(currencyCode, cart.getPaymentItems());
        // The cart's total price is taken from calculateCartTotal, while the line items are built
        // separately with the given currency code.
        FullWalletRequest fullWalletRequest = FullWalletRequest.newBuilder()
                .setGoogleTransactionId(transactionId)
                .setCart(Cart.newBuilder()
                        .setCurrencyCode(currencyCode)
                        .setTotalPrice(cart.calculateCartTotal())
                        .setLineItems(lineItems)
                        .build())
                .build();

        return fullWalletRequest;
    }
}
