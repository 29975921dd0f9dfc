/*
 * Holds merchant settings that an app fills in before starting a wallet payment. TPDGooglePay
 * reads the merchant name and the supported networks and auth methods from it when building Google
 * Pay requests; the other fields are plain values with getters and setters.
 */
package tech.velreto.tpdirect.api;

import tech.velreto.tpdirect.utils.CardTypeMapper;

public class TPDMerchant {

    private String merchantName;
    private String androidMerchantId;
    private String samsungMerchantId;
    private String countryCode;
    private String currencyCode;
    private String publicKey;

    /**
     * No default: TPDGooglePay's network mapping needs this set, or it throws
     * NullPointerException.
     */
    private TPDCard.CardType[] supportedNetworks;
    /**
     * Defaults to both auth methods, so a merchant that never calls setSupportedAuthMethods still
     * passes TPDGooglePay's non-empty check; setting null or an empty array makes that check fail.
     */
    private TPDCard.AuthMethod[] supportedAuthMethods = {
            TPDCard.AuthMethod.PanOnly,
            TPDCard.AuthMethod.Cryptogram3DS,
    };

    /**
     * Merchant name - if your merchant name is TestMerchant, this field must fill "TestMerchant".
     */
    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    /**
     * Google Wallet ID.
     */
    public String getAndroidMerchantId() {
        return androidMerchantId;
    }

    public void setAndroidMerchantId(String AndroidMerchantId) {
        this.androidMerchantId = AndroidMerchantId;
    }

    /**
     * Samsung Wallet ID.
     */
    public String getSamsungMerchantId() {
        return samsungMerchantId;
    }

    public void setSamsungMerchantId(final String SamsungMerchantId) {
        this.samsungMerchantId = SamsungMerchantId;
    }

    /**
     * Country code - input ISO-3166-1 alpha-2 country code where the transaction is processed like: US.
     */
    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Currency code - input ISO-4217 alphabetic currency code like: USD.
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public TPDCard.CardType[] getSupportedNetworks() {
        return supportedNetworks;
    }

    public void setSupportedNetworks(TPDCard.CardType[] supportedNetworks) {
        this.supportedNetworks = supportedNetworks;
    }

    @Deprecated
    public void setSupportedNetworks(int[] supportedNetworks) {
        // Converts each int through CardTypeMapper into a new array of the same length, storing
        // whatever the mapper returns for each entry; a null input array throws
        // NullPointerException.
        TPDCard.CardType[] cardTypes = new TPDCard.CardType[supportedNetworks.length];
        for (int i = 0; i < cardTypes.length; i++) {
            cardTypes[i] = CardTypeMapper.getCardTypeEnumByGooglePayCardType(supportedNetworks[i]);
        }
        this.supportedNetworks = cardTypes;
    }

    public TPDCard.AuthMethod[] getSupportedAuthMethods() {
        return supportedAuthMethods;
    }

    public void setSupportedAuthMethods(final TPDCard.AuthMethod[] supportedAuthMethods) {
        this.supportedAuthMethods = supportedAuthMethods;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
