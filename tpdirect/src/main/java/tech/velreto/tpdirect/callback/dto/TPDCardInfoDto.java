/*
 * Builds a read-only card summary from a JSON object. valueOf is the only way to create one, since
 * the constructor is private. Only bincode and lastfour are required: getString throws
 * JSONException when either key is missing, and valueOf does not catch it. Every other key is
 * optional, so a missing string key becomes an empty string and a missing type or funding becomes
 * -1. Once built, the object has no setters and only returns what was parsed.
 */
package tech.velreto.tpdirect.callback.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card info parsed from JSON.
 */

public class TPDCardInfoDto {
    private String bincode;
    private String lastFour;
    private String issuer;
    private String issuerZhTw;
    private String bankId;
    /**
     * Declared Integer but filled from an int in valueOf, so objects built that way never hold
     * null here; -1 marks a missing key.
     */
    private Integer cardType;
    private Integer funding;
    private String level;
    private String country;
    private String countryCode;

    /**
     * Example: an object holding only bincode "123456" and lastfour "7890" yields empty strings
     * for issuer, issuerZhTw, bankId, level, country and countryCode, and -1 for both cardType and
     * funding.
     */
    public static TPDCardInfoDto valueOf(JSONObject cardInfo) throws JSONException {

        String bincode;
        String lastFour;
        String issuer;
        String issuerZhTw;
        String bankId;
        int cardType;
        int funding;
        String level;
        String country;
        String countryCode;

        // Required key: a missing bincode or lastfour ends parsing with JSONException before any
        // object is built.
        bincode = cardInfo.getString("bincode");

        lastFour = cardInfo.getString("lastfour");

        //? Issuer might be null, then getString will raise exception, so use optString.
        issuer = cardInfo.optString("issuer");

        issuerZhTw = cardInfo.optString("issuer_zh_tw");

        bankId = cardInfo.optString("bank_id");

        //? Type might not exist, so cannot use getInt().
        cardType = cardInfo.optInt("type", -1);

        // -1 is the fallback for a missing or non-numeric funding, the same marker used for type,
        // so callers must read -1 as unknown rather than as a real code.
        funding = cardInfo.optInt("funding", -1);

        //? Level might be null, then getString will raise exception, so use optString.
        level = cardInfo.optString("level");

        //? Country might be null, then getString will raise exception, so use optString.
        country = cardInfo.optString("country");

        //? CountryCode might be null, then getString will raise exception, so use optString.
        countryCode = cardInfo.optString("countrycode");

        // Argument order must match the constructor's parameter list. cardType and funding are
        // adjacent ints and several strings sit side by side, so a swap would still compile.
        return new TPDCardInfoDto(bincode, lastFour, issuer, issuerZhTw, bankId, cardType, funding, level, country, countryCode);
    }

    private TPDCardInfoDto(String bincode, String lastFour, String issuer, String issuerZhTw,
                           String bankId, int cardType, int funding, String level, String country, String countryCode) {
        this.bincode = bincode;
        this.lastFour = lastFour;
        this.issuer = issuer;
        this.issuerZhTw = issuerZhTw;
        this.bankId = bankId;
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

    /**
     * Returns the boxed value set in valueOf; an absent type shows as -1, not null.
     */
    public Integer getCardType() {
        return cardType;
    }

    public Integer getFunding() {
        return funding;
    }

    public String getIssuerZhTw() {
        return issuerZhTw;
    }

    public String getBankId() {
        return bankId;
    }

    @Override
    public String toString() {
        return "TPDCardInfo{" +
                "bincode='" + bincode + '\'' +
                ", lastFour='" + lastFour + '\'' +
                ", issuer='" + issuer + '\'' +
                ", issuerZhTw='" + issuerZhTw + '\'' +
                ", bankId='" + bankId + '\'' +
                ", cardType=" + cardType +
                ", funding=" + funding +
                ", level='" + level + '\'' +
                ", country='" + country + '\'' +
                ", countryCode='" + countryCode + '\'' +
                '}';
    }
}
