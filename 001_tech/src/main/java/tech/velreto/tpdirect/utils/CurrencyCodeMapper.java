package tech.velreto.tpdirect.utils;

import java.util.HashMap;
import java.util.Map;

public class CurrencyCodeMapper {

    private static Map<String, String> currencyCodes = new HashMap<>();

    static {
        currencyCodes.put("TWD", "901");
        currencyCodes.put("USD", "840");
    }

    /**
     * The lookup ignores case. An unknown code, or a null argument (whose exception is caught),
     * falls back to "901", the same value as TWD.
     */
    public static String getCode(String currency) {
        try {
            String upperCaseCurrency = currency.toUpperCase();
            if (currencyCodes.containsKey(upperCaseCurrency)) {
                return currencyCodes.get(upperCaseCurrency);
            } else {
                return "901";
            }
        } catch (Exception e) {
            return "901";
        }

    }
}
