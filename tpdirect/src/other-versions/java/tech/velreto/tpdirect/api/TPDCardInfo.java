/*
 * Holds the card details that come back with a prime. TPDCard.parsePrimeResponse fills it from the
 * response's cardinfo object, where missing or null text fields become empty strings, while
 * cardType and funding are the raw ints from the response. It has no setters, so the values stay
 * as constructed.
 */
package tech.velreto.tpdirect.api;

public class TPDCardInfo {
    private String bincode;
    private String lastFour;
    private String issuer;
    private int cardType;
    private int funding;
    private String level;
    private String country;
    private String countryCode;

    /**
     * Stores each argument as given. Several parameters share a type, so the order used by
     * parsePrimeResponse (bincode, lastFour, issuer, cardType, funding, level, country,
     * countryCode) must match, or fields are silently mislabelled.
     */
    public TPDCardInfo(String bincode, String lastFour, String issuer,
                       int cardType, int funding, String level,
                       String country, String countryCode) {
        this.bincode = bincode;
        this.lastFour = lastFour;
        this.issuer = issuer;
        this.cardType = cardType;
        this.funding = funding;
        this.level = level;
        this.country = country;
        this.countryCode = countryCode;
    }

    public String getBincode() {
        return bincode;
    }

    public String getLastFour() {
        return lastFour;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getLevel() {
        return level;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getCardType() {
        return cardType;
    }

    public int getFunding() {
        return funding;
    }
}
