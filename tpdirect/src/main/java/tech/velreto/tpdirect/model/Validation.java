package tech.velreto.tpdirect.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tech.velreto.tpdirect.api.TPDCard;
import tech.velreto.tpdirect.constant.TPDConstants;
import tech.velreto.tpdirect.utils.CardTypeMapper;

/**
 * Validation class.
 */
public class Validation {


    /**
     * Is app id valid boolean.
     *
     * @param appId the TPD app id
     * @return true if valid, otherwise false
     */
    public static boolean isAppIDValid(int appId) {
        return appId != 0;
    }

    /**
     * Is app key valid boolean.
     *
     * @param appKey the app key
     * @return true if valid, otherwise false
     */
    public static boolean isAppKeyValid(String appKey) {
        // The placeholder "NA" is rejected as well as null and empty.
        return !(appKey == null || appKey.equals("NA") || appKey.equals(""));
    }

    public static boolean isAppNameValid(String appName) {
        return !(appName == null);
    }

    /**
     * Is identifier valid boolean.
     *
     * @param identifier the identifier
     * @return true if valid, otherwise false
     */
    public static boolean isIdentifierValid(String identifier) {
        return !(identifier == null);
    }

    /**
     * Is geo location valid boolean.
     *
     * @param geoLocation the geo location information
     * @return true if valid, otherwise false
     */
    public static boolean isGeoLocationValid(String geoLocation) {
        // Accepts "(lat,lng)" with a dot in each number and no sign or spaces, e.g.
        // "(25.03,121.56)", or exactly "UNKNOWN". A null argument throws.
        Pattern pattern = Pattern.compile("^(\\(\\d*\\.\\d*,\\d*\\.\\d*\\)$)|^(UNKNOWN$)");
        Matcher matcher = pattern.matcher(geoLocation);
        return matcher.matches();
    }

    /**
     * Is card number valid boolean.
     *
     * @param cardNumber the card number
     * @return true if valid, otherwise false
     */
    public static boolean isCardNumberValid(StringBuffer cardNumber) {
        if (cardNumber == null) {
            return false;
        }

        /**
         * Different cards have different lengths.
         * Some are 15, while others are 16.
         * UnionPay supports 13 to 19 digits in total.
         * */
        String pattern;
        // The required length depends on the CardTypeMapper code. Code 4 needs 15 digits and code
        // 5 needs 13 to 19. Every other code, including 0 for unknown, needs 16.
        switch (CardTypeMapper.getCardTypeByPartialCardNumber(cardNumber)) {
            case TPDConstants.CARD_TYPE_AMERICAN_EXPRESS:
                pattern = "^\\d{15}$";
                break;
            default:
                pattern = "^\\d{16}$";
                break;
            case TPDConstants.CARD_TYPE_UNION_PAY:
                pattern = "^\\d{13,19}$";
                break;
        }

        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(cardNumber);
        // The Luhn check runs only after the digit and length pattern has matched.
        return m.matches() && isValidLuhnNumber(cardNumber);
    }

    /**
     * Is due date valid boolean.
     *
     * @param year  the year
     * @param month the month
     * @return true if valid, otherwise false
     */
    public static boolean isDueDateValid(StringBuffer year, StringBuffer month) {
        // The year gets a "20" prefix, so a two-digit year is expected. The month may have one or
        // two digits, e.g. "27" + "3" gives "20273", which matches. Only the format is checked,
        // not the current date.
        StringBuffer dueDate = new StringBuffer()
                .append("20")
                .append(year)
                .append(month);

        Pattern pattern = Pattern.compile("^20\\d{2}(([1-9])|([0][1-9])|([1][0-2]))$");
        Matcher matcher = pattern.matcher(dueDate);
        boolean matches = matcher.matches();

        // Empties the combined copy once matching is done. The caller's buffers are not touched.
        dueDate.delete(0, dueDate.length());

        return matches;
    }

    /**
     * Is ccv valid boolean.
     *
     * @param ccv the ccv
     * @return true if valid, otherwise false
     */
    public static boolean isCCVValid(StringBuffer ccv) {
        Pattern pattern = Pattern.compile("^\\d{3,4}$");
        Matcher matcher = pattern.matcher(ccv);
        return matcher.matches();
    }

    /**
     * Is ccv valid with card type boolean.
     *
     * @param ccv        the ccv
     * @param cardTypeEnum the card type
     * @return true if valid, otherwise false
     */
    public static boolean isCCVValidWithCardType(StringBuffer ccv, TPDConstants.CardType cardTypeEnum) {
        // A null type accepts 3 or 4 digits. AMEX needs exactly 4 and every other type exactly 3.
        String pattern;
        if (cardTypeEnum == null) {
            pattern = "^\\d{3,4}$";
        } else {
            if (cardTypeEnum == TPDConstants.CardType.AMEX) {
                pattern = "^\\d{4}$";
            } else {
                pattern = "^\\d{3}$";
            }
        }

        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(ccv);

        return m.matches();
    }

    /**
     * Same rule as isCCVValidWithCardType but for TPDCard.CardType. A null CCV or a null type
     * returns false.
     */
    public static boolean isCardCCVAndCardTypeValid(StringBuffer typingCardCCV, TPDCard.CardType cardType) {
        if (typingCardCCV == null || cardType == null) {
            return false;
        }

        if (!isCCVValid(typingCardCCV)) {
            return false;
        }

        boolean isCardCCVAndCardTypeValid = false;
        if (cardType.equals(TPDCard.CardType.AmericanExpress)) {
            isCardCCVAndCardTypeValid = typingCardCCV.length() == 4;
        } else {
            isCardCCVAndCardTypeValid = typingCardCCV.length() == 3;
        }
        return isCardCCVAndCardTypeValid;
    }

    /**
     * Luhn check: starting from the rightmost digit, every second digit is doubled and 9 is
     * subtracted when the result exceeds 9. Example: "79927398713" sums to 70, so it is valid. An
     * empty buffer sums to 0 and passes. Any non-digit fails.
     */
    public static boolean isValidLuhnNumber(StringBuffer cardNumber) {
        if (cardNumber == null) {
            return false;
        }

        int sum = 0;
        boolean alternate = true;

        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            char currentDigit = cardNumber.charAt(i);
            if (!Character.isDigit(currentDigit)) {
                return false;
            }

            int currentDigitInt = Character.getNumericValue(currentDigit);
            alternate = !alternate;
            if (alternate) {
                currentDigitInt *= 2;
            }

            if (currentDigitInt > 9) {
                currentDigitInt = currentDigitInt - 9;
            }

            sum = sum + currentDigitInt;
        }

        return sum % 10 == 0;
    }

    public static boolean isUriValid(String uriStr) {
        Pattern pattern = Pattern.compile("[\\w-]+:\\/\\/\\w*[^\\s]+");
        Matcher matcher = pattern.matcher(uriStr);
        return matcher.matches();
    }
}
