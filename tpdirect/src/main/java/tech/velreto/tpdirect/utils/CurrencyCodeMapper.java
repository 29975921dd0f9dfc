/*
 * Maps a currency name, case-insensitively, to a TPDConstants currency code, falling back to the
 * TWD code.
 */
package tech.velreto.tpdirect.utils;

import java.util.HashMap;
import java.util.Map;

import tech.velreto.tpdirect.constant.TPDConstants;

public class CurrencyCodeMapper {

    private static Map<String, String> currencyCodes = new HashMap<>();

    static {
        currencyCodes.put("TWD", TPDConstants.CURRENCY_CODE_TWD);
        currencyCodes.put("USD", TPDConstants.CURRENCY_CODE_USD);
    }

    public static String getCode(String currency) {
        try {
            // Examples: usd becomes USD and maps to the USD code. EUR is not in the map, so it
            // gets TWD. null throws inside the try and also gets TWD.
            String upperCaseCurrency = currency.toUpperCase();
            if (currencyCodes.containsKey(upperCaseCurrency)) {
                return currencyCodes.get(upperCaseCurrency);
            } else {
                return TPDConstants.CURRENCY_CODE_TWD;
            }
        } catch (Exception e) {
            return TPDConstants.CURRENCY_CODE_TWD;
        }

    }
}
