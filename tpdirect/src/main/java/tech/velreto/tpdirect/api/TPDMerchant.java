/*
 * A mutable holder for merchant settings: display name, merchant ids, country and currency codes,
 * accepted card networks, authentication methods and a public key. Every field starts null except
 * supportedAuthMethods, which the constructor fills. The deprecated int-based setter converts each
 * Google Pay network constant to a TPDCard.CardType through CardTypeMapper. TPDSamsungPay passes
 * an instance of this class on to its PaymentMgrWrapper.
 */
package tech.velreto.tpdirect.api;

import tech.velreto.tpdirect.utils.CardTypeMapper;

public class TPDMerchant {
    private String merchantName; //app name
    private String androidMerchantId; //get it from Google Wallet Merchant Center
    private String samsungMerchantId;
    private String countryCode; //the two letter country code for your merchant, i.e., "TW"
    private String currencyCode; //the three letter currency code, as defined in ISO 4217
    /**
     * Stays null until one of the two setSupportedNetworks overloads is called. The getter returns
     * the stored array itself, so later changes the caller makes to it show through here.
     */
    private TPDCard.CardType[] supportedNetworks;
    private TPDCard.AuthMethod[] supportedAuthMethods;
    private String publicKey;

    public TPDMerchant() {
        // Defaults to both PanOnly and Cryptogram3DS. setSupportedAuthMethods replaces the whole
        // array rather than adding to it.
        supportedAuthMethods = new TPDCard.AuthMethod[]{
                TPDCard.AuthMethod.PanOnly, TPDCard.AuthMethod.Cryptogram3DS};
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getAndroidMerchantId() {
        return androidMerchantId;
    }

    public void setAndroidMerchantId(String androidMerchantId) {
        this.androidMerchantId = androidMerchantId;
    }

    public String getSamsungMerchantId() {
        return samsungMerchantId;
    }

    public void setSamsungMerchantId(String samsungMerchantId) {
        this.samsungMerchantId = samsungMerchantId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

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

    /**
     * Deprecated, please use setSupportedNetworks(TPDCard.CardType[]) instead of this one.
     *
     * @param networks Google Pay card network constants, mapped to TPDCard.CardType.
     */
    @Deprecated()
    public void setSupportedNetworks(int[] networks) {
        // Builds a new array of the same length, with one mapped entry per input constant in the
        // same order; a two-element input gives two CardType entries. An empty input gives an
        // empty array, and a null input throws NullPointerException at networks.length.
        TPDCard.CardType[] supportedNetworks = new TPDCard.CardType[networks.length];
        for (int i = 0, totalLength = networks.length; i < totalLength; ++i) {
            supportedNetworks[i] = CardTypeMapper.getCardTypeEnumByGooglePayCardType(networks[i]);
        }
        this.supportedNetworks = supportedNetworks;
    }

    public TPDCard.AuthMethod[] getSupportedAuthMethods() {
        return supportedAuthMethods;
    }

    public void setSupportedAuthMethods(TPDCard.AuthMethod[] supportedAuthMethods) {
        this.supportedAuthMethods = supportedAuthMethods;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
