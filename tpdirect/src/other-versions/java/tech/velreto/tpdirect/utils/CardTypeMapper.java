/*
 * Maps card networks to the SDK's integer codes 1 to 5 (0 for unknown) and to TPDCard.CardType
 * values. A partially typed number is classified against prefix lists from TPDConstants. Separate
 * methods translate Google Pay's network numbering and Samsung Pay's brand names. Prefix checks
 * copy the typed digits into a scratch array, which is overwritten before each return.
 */
package tech.velreto.tpdirect.utils;

import java.util.Arrays;

import tech.velreto.tpdirect.api.TPDCard;
import tech.velreto.tpdirect.constant.TPDConstants;

public class CardTypeMapper {

    /**
     * Get card type by partial card number.
     *
     * @param typingCardNumber card number typed so far
     * @return card type code (0 when unknown)
     */
    public static int getCardTypeByPartialCardNumber(StringBuffer typingCardNumber) {
        // Prefix lists are tried in a fixed order: JCB, Visa, MasterCard, American Express,
        // UnionPay. The first list with a match decides, so a prefix shared by two lists always
        // yields the earlier network. A null buffer or no match returns 0.
        int cardType = 0;
        if (matchesAnyPrefix(typingCardNumber, TPDConstants.PREFIXES_JCB)) {
            cardType = 1;
        } else if (matchesAnyPrefix(typingCardNumber, TPDConstants.PREFIXES_VISA)) {
            cardType = 2;

        } else if (matchesAnyPrefix(typingCardNumber, TPDConstants.PREFIXES_MASTERCARD)) {
            cardType = 3;

        } else if (matchesAnyPrefix(typingCardNumber, TPDConstants.PREFIXES_AMERICAN_EXPRESS)) {
            cardType = 4;

        } else if (matchesAnyPrefix(typingCardNumber, TPDConstants.PREFIXES_UNION_PAY)) {
            cardType = 5;

        }
        return cardType;
    }

    /**
     * Get card type enum by pre-defined card type.
     *
     * @param cardType card type code
     * @return card type enum {@link TPDCard.CardType}
     */
    public static TPDCard.CardType getCardTypeEnumByCardType(int cardType) {
        // Inverse of the codes produced by getCardTypeByPartialCardNumber; any value outside 1 to
        // 5, including 0, becomes Unknown.
        TPDCard.CardType cardTypeEnum;
        switch (cardType) {
            case 1: {
                cardTypeEnum = TPDCard.CardType.JCB;
                break;
            }
            case 2: {
                cardTypeEnum = TPDCard.CardType.Visa;
                break;
            }
            case 3: {
                cardTypeEnum = TPDCard.CardType.MasterCard;
                break;
            }
            case 4: {
                cardTypeEnum = TPDCard.CardType.AmericanExpress;
                break;
            }
            case 5: {
                cardTypeEnum = TPDCard.CardType.UnionPay;
                break;
            }
            default: {
                cardTypeEnum = TPDCard.CardType.Unknown;
                break;
            }
        }
        return cardTypeEnum;
    }

    /**
     * Get card type enum by Google Pay SDK card type
     *
     * @param cardType Google Pay card network
     * @return cardTypeEnum
     */
    public static TPDCard.CardType getCardTypeEnumByGooglePayCardType(int cardType) {
        // Uses a different numbering from the SDK codes: here 1 is American Express, 3 JCB, 4
        // MasterCard and 5 Visa. UnionPay has no case, and every other value becomes Unknown.
        TPDCard.CardType cardTypeEnum;
        switch (cardType) {
            case 3: {
                cardTypeEnum = TPDCard.CardType.JCB;
                break;
            }
            case 5: {
                cardTypeEnum = TPDCard.CardType.Visa;
                break;
            }
            case 4: {
                cardTypeEnum = TPDCard.CardType.MasterCard;
                break;
            }
            case 1: {
                cardTypeEnum = TPDCard.CardType.AmericanExpress;
                break;
            }
            default: {
                cardTypeEnum = TPDCard.CardType.Unknown;
                break;
            }
        }
        return cardTypeEnum;
    }

    public static int getCardTypeBySamsungPayCardType(String samsungPayBrandName) {
        // Returns SDK codes, not enums. VISA or VI gives 2; MASTERCARD, MC or any name containing
        // MASTER gives 3; AMEX, AX or names containing AMERICANEXPRESS give 4; anything else gives
        // 0. Matching is case-sensitive, and the name must be non-null because the contains checks
        // dereference it.
        if ("VISA".equals(samsungPayBrandName) || "VI".equals(samsungPayBrandName)) {
            return 2;
        } else if ("MASTERCARD".equals(samsungPayBrandName) || "MC".equals(samsungPayBrandName)
                || samsungPayBrandName.contains("MASTER")) {
            return 3;
        } else if ("AMEX".equals(samsungPayBrandName) || "AX".equals(samsungPayBrandName)
                || samsungPayBrandName.contains("AMERICANEXPRESS")) {
            return 4;
        }
        return 0;
    }

    private static boolean matchesAnyPrefix(StringBuffer searchString, String... prefixes) {
        if ((null == searchString) || (null == prefixes)) return false;

        for (String prefix : prefixes) {
            if (matchesPrefix(searchString, prefix)) return true;
        }
        return false;
    }

    private static boolean matchesPrefix(StringBuffer searchString, final String prefix) {
        int searchStringLength = searchString.length();
        int i = 0;
        char[] chars = prefix.toCharArray();
        int j = 0;
        int prefixLength = prefix.length();
        // A prefix longer than the typed number cannot match, so input 1 against prefix 12 returns
        // false before any copy. Input 123456 against prefix 12 compares only the first two
        // characters and returns true.
        if (i > searchStringLength - prefixLength) return false;

        // copy out and wipe afterwards so the card number does not linger in memory
        char[] dst = new char[searchStringLength];
        searchString.getChars(0, searchString.length(), dst, 0);
        while (--prefixLength >= 0) {
            if (dst[i++] != chars[j++]) {
                Arrays.fill(dst, '0');
                return false;
            }
        }
        Arrays.fill(dst, '0');
        return true;
    }

}
