/*
 * Looks up a numeric string code for a currency name after upper-casing it, so usd gives 840.
 * Unknown names, and any exception such as from a null argument, give 901.
 */
package tech.velreto.tpdirect.utils;

import java.util.HashMap;
import java.util.Map;

public class CurrencyCodeMapper {
    private static Map<String, String> currencyCodes = new HashMap<>();

    static {
        currencyCodes.put("TWD", "901");
        currencyCodes.put("USD", "840");
    }

    public static String getCode(String code) {
        try {
            code = code.toUpperCase();
            if (!currencyCodes.containsKey(code)) {
                return "901";
            } else {
                return currencyCodes.get(code);
            }
        } catch (Exception exp) {
            return "901";
        }
    }
}
