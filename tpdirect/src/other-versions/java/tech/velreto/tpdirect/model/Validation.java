/*
 * Static checks on merchant settings and on card data typed by the user; each returns a boolean.
 * Card numbers are first classified by CardTypeMapper to choose a length pattern, and must then
 * also pass the Luhn checksum. Card data is handled as StringBuffer, and isDueDateValid clears its
 * combined copy before returning.
 */
package tech.velreto.tpdirect.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tech.velreto.tpdirect.api.TPDCard;
import tech.velreto.tpdirect.utils.CardTypeMapper;

/**
 * This class contains static functions which used for validating the data
 * typed by user.
 */
public class Validation {
    public static boolean isAppIDValid(int appID) {
        return appID != 0;
    }

    public static boolean isAppKeyValid(String appKey) {
        // Besides null and empty, the literal NA is rejected as a key.
        return !(appKey == null || appKey.equals("NA") || appKey.equals(""));
    }

    public static boolean isAppNameValid(String appName) {
        return (appName != null);
    }

    public static boolean isIdentifierValid(String identifier) {
        return identifier != null;
    }

    public static boolean isGeoLocationValid(String geoLocation) {
        boolean isValid = false;
        // Accepts either the literal UNKNOWN, which NetworkHelper.buildDeviceInfo sends, or a
        // parenthesised pair of unsigned decimals with no spaces, such as (1.5,2.25); both dots
        // are required.
        Pattern pattern = Pattern.compile("^(\\(\\d*\\.\\d*,\\d*\\.\\d*\\)$)|^(UNKNOWN$)");
        Matcher matcher = pattern.matcher(geoLocation);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    public static boolean isCardNumberValid(StringBuffer cardNumber) {
        if (cardNumber == null) return false;

        boolean isValid = false;
        int cardType = CardTypeMapper.getCardTypeByPartialCardNumber(cardNumber);
        String pattern = "";
        // Code 4, which CardTypeMapper maps to AmericanExpress, needs exactly 15 digits and code 5
        // (UnionPay) needs 13 to 19. Every other code, including unknown 0, needs 16, so a
        // 15-digit number classified as code 2 fails before the Luhn check.
        switch (cardType) {
            case 1:
                pattern = "^\\d{16}$";
                break;
            case 2:
                pattern = "^\\d{16}$";
                break;
            case 3:
                pattern = "^\\d{16}$";
                break;
            case 4:
                pattern = "^\\d{15}$";
                break;
            case 5:
                pattern = "^\\d{13,19}$";
                break;
            case 0:
                pattern = "^\\d{16}$";
                break;
            default:
                pattern = "^\\d{16}$";
                break;
        }
        Pattern pat = Pattern.compile(pattern);
        Matcher matcher = pat.matcher(cardNumber);
        if (matcher.matches() && isValidLuhnNumber(cardNumber)) {
            isValid = true;
        }
        return isValid;
    }

    public static boolean isDueDateValid(StringBuffer dueYear, StringBuffer dueMonth) {
        boolean isValid = false;
        // Prefixing 20 makes a two-digit year and a two-digit month form six digits. Year 27 with
        // month 03 gives 202703 and passes, while month 13 or an unpadded month 3 fails.
        StringBuffer combinedDueDate = new StringBuffer()
                .append("20")
                .append(dueYear)
                .append(dueMonth);
        Pattern pattern = Pattern.compile("^20\\d{2}(([0][1-9])|([1][0-2]))$");
        Matcher matcher = pattern.matcher(combinedDueDate);
        if (matcher.matches()) {
            isValid = true;
        }
        combinedDueDate.delete(0, combinedDueDate.length());
        return isValid;
    }

    public static boolean isCCVValid(StringBuffer cardCCV) {
        boolean isValid = false;
        Pattern pattern = Pattern.compile("^\\d{3,4}$");
        Matcher matcher = pattern.matcher(cardCCV);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    public static boolean isCardCCVAndCardTypeValid(StringBuffer typingCardCCV,
                                                    TPDCard.CardType cardType) {
        // After isCCVValid has limited input to 3 or 4 digits, American Express requires 4 and
        // every other type exactly 3.
        if (typingCardCCV == null || cardType == null) {
            return false;
        } else if (!isCCVValid(typingCardCCV)) {
            return false;
        } else {
            boolean isValid = false;
            if (cardType.equals(TPDCard.CardType.AmericanExpress)) {
                if (typingCardCCV.length() == 4) {
                    isValid = true;
                }
            } else {
                if (typingCardCCV.length() == 3) {
                    isValid = true;
                }
            }
            return isValid;
        }
    }

    public static boolean isValidLuhnNumber(StringBuffer cardNumber) {
        if (cardNumber == null) return false;

        // Walks from the rightmost digit, doubling every second one and subtracting 9 from doubled
        // values above 9. For 79927398713 the terms are 3,2,7,7,9,6,7,4,9,9,7, which sum to 70, so
        // it passes. Any non-digit fails at once. An empty buffer sums to 0 and passes, so
        // isCardNumberValid relies on its length pattern to reject it.
        boolean isDoubleDigit = true;
        int sum = 0;
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            char alphabet = cardNumber.charAt(i);

            if (!Character.isDigit(alphabet)) return false;

            int number = Character.getNumericValue(alphabet);

            isDoubleDigit = !isDoubleDigit;
            if (isDoubleDigit) {
                number *= 2;
            }
            if (number > 9) {
                number -= 9;
            }
            sum += number;
        }
        return sum % 10 == 0;
    }

    public static boolean isUriValid(String uri) {
        // The whole string must be word characters, then ://, then at least one non-whitespace
        // character.
        Pattern pattern = Pattern.compile("\\w+:\\/\\/\\w*[^\\s]+");
        Matcher matcher = pattern.matcher(uri);
        return matcher.matches();
    }
}
