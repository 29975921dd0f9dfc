package tech.velreto.tpdirect.utils;

import java.util.Arrays;

import tech.velreto.tpdirect.api.TPDCard;
import tech.velreto.tpdirect.constant.TPDConstants;

public class CardTypeMapper {

    /**
     * Get card type by partial card number.
     *
     * @param cardNumber The partial card number
     * @return The card type
     */
    public static int getCardTypeByPartialCardNumber(StringBuffer cardNumber) {
        // Codes are 0 none, 1 JCB, 2 Visa, 3 MasterCard, 4 AmEx and 5 UnionPay. Brands are tested
        // in this order and the first match wins, so an overlapping prefix resolves to the earlier
        // brand. A null buffer gives 0.
        int cardType = TPDConstants.CARD_TYPE_UNKNOWN;

        if (matchesAnyPrefix(cardNumber, TPDConstants.PREFIXES_JCB)) {
            cardType = TPDConstants.CARD_TYPE_JCB;

        } else if (matchesAnyPrefix(cardNumber, TPDConstants.PREFIXES_VISA)) {
            cardType = TPDConstants.CARD_TYPE_VISA;

        } else if (matchesAnyPrefix(cardNumber, TPDConstants.PREFIXES_MASTERCARD)) {
            cardType = TPDConstants.CARD_TYPE_MASTERCARD;

        }

        else if (matchesAnyPrefix(cardNumber, TPDConstants.PREFIXES_AMERICAN_EXPRESS)) {
            cardType = TPDConstants.CARD_TYPE_AMERICAN_EXPRESS;

        }

        else if (matchesAnyPrefix(cardNumber, TPDConstants.PREFIXES_UNION_PAY)) {
            cardType = TPDConstants.CARD_TYPE_UNION_PAY;

        }
        return cardType;
    }

    public static TPDCard.CardType getCardTypeEnumByCardType(int cardType) {
        switch (cardType) {
            case TPDConstants.CARD_TYPE_VISA:
                return TPDCard.CardType.Visa;
            case TPDConstants.CARD_TYPE_MASTERCARD:
                return TPDCard.CardType.MasterCard;
            case TPDConstants.CARD_TYPE_JCB:
                return TPDCard.CardType.JCB;
            case TPDConstants.CARD_TYPE_AMERICAN_EXPRESS:
                return TPDCard.CardType.AmericanExpress;
            case TPDConstants.CARD_TYPE_UNKNOWN:
                return TPDCard.CardType.Unknown;
            case TPDConstants.CARD_TYPE_UNION_PAY:
                return TPDCard.CardType.UnionPay;
            default:
                return TPDCard.CardType.Unknown;

        }
    }

    /**
     * Google Pay numbering differs from the internal codes; for example, 1 is AmEx here but JCB
     * internally. Unlisted values map to Unknown.
     */
    public static TPDCard.CardType getCardTypeEnumByGooglePayCardType(int cardType) {
        switch (cardType) {
            case 1:
                return TPDCard.CardType.AmericanExpress;
            case 3:
                return TPDCard.CardType.JCB;
            case 4:
                return TPDCard.CardType.MasterCard;
            case 5:
                return TPDCard.CardType.Visa;
            default:
                return TPDCard.CardType.Unknown;

        }
    }

    /**
     * Returns internal codes and recognises only Visa, MasterCard and AmEx; anything else gives 0.
     * brand must not be null, because the contains calls dereference it.
     */
    public static int getCardTypeBySamsungPayCardType(String brand) {
        int cardType = TPDConstants.CARD_TYPE_UNKNOWN;
        if ("VISA".equals(brand) || "VI".equals(brand)) {
            cardType = TPDConstants.CARD_TYPE_VISA;
        } else if ("MASTERCARD".equals(brand) || "MC".equals(brand) || brand.contains("MASTER")) {
            cardType = TPDConstants.CARD_TYPE_MASTERCARD;
        } else if ("AMEX".equals(brand) || "AX".equals(brand) || brand.contains("AMERICANEXPRESS")) {
            cardType = TPDConstants.CARD_TYPE_AMERICAN_EXPRESS;
        }
        return cardType;
    }

    /**
     * Does string buffer match any of the given prefixes.
     *
     * @param stringBuffer The string buffer to be checked
     * @param prefixes     The ordered prefixes to be checked against the given string
     * @return true if string buffer starts with any of the given prefixes, otherwise false
     */
    private static boolean matchesAnyPrefix(StringBuffer stringBuffer, String... prefixes) {
        if (stringBuffer == null || prefixes == null) {
            return false;
        }

        for (String prefix : prefixes) {
            if (hasPrefix(stringBuffer, prefix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Does string buffer start with the given prefix.
     *
     * @param stringBuffer The string buffer
     * @param prefix       The prefix
     * @return true if string buffer starts with the given prefix, otherwise false
     */
    private static boolean hasPrefix(StringBuffer stringBuffer, String prefix) {
        // Compares from index 0 and returns false when the buffer is shorter than the prefix. An
        // empty prefix returns true. The char copy of the buffer is overwritten with '0' on both
        // exits.
        int bufferLength = stringBuffer.length();
        char[] sValue;

        int j = 0;
        int pLength = prefix.length();

        if (bufferLength - pLength < 0) {
            return false;
        }

        sValue = new char[bufferLength];
        stringBuffer.getChars(0, stringBuffer.length(), sValue, 0);

        char pValue[] = prefix.toCharArray();
        int i = 0;
        while (--pLength >= 0) {
            if (sValue[i++] != pValue[j++]) {
                Arrays.fill(sValue, '0');
                return false;
            }
        }
        Arrays.fill(sValue, '0');
        return true;
    }

}
