/*
 * Part of the gateway stand-in (see GatewayStandIn): the card-number rules it checks cards by and
 * computes card info from.
 */
package stubs.gateway;

import org.json.JSONException;
import org.json.JSONObject;

final class Cards {
    /** Card types as the SDK numbers them in card info. */
    static final int UNKNOWN = 0, JCB = 1, VISA = 2, MASTERCARD = 3, AMEX = 4, UNION_PAY = 5;

    private Cards() {
    }

    static int type(String number) {
        if (number.matches("4\\d*")) return VISA;
        if (number.matches("3[47]\\d*")) return AMEX;
        if (number.matches("35\\d*")) return JCB;
        if (number.matches("62\\d*")) return UNION_PAY;
        if (number.length() >= 4) {
            int prefix = Integer.parseInt(number.substring(0, 4));
            if ((prefix >= 5100 && prefix <= 5599) || (prefix >= 2221 && prefix <= 2720)) return MASTERCARD;
        }
        return UNKNOWN;
    }

    /** Digits only, a length the card type has, and the Luhn check. */
    static boolean isValidNumber(String number, int type) {
        if (!number.matches("\\d+")) return false;
        int length = number.length();
        boolean lengthOk;
        switch (type) {
            case VISA: lengthOk = length == 13 || length == 16 || length == 19; break;
            case MASTERCARD: lengthOk = length == 16; break;
            case AMEX: lengthOk = length == 15; break;
            default: lengthOk = length >= 16 && length <= 19;
        }
        return lengthOk && luhn(number);
    }

    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** What the number itself tells: bin code, last four digits and type. */
    static JSONObject info(String number, int type) throws JSONException {
        return new JSONObject()
                .put("bincode", number.substring(0, 6))
                .put("lastfour", number.substring(number.length() - 4))
                .put("type", type);
    }
}
