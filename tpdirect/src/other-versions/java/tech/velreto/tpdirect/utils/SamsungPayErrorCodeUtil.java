/*
 * On the first synchronized getInstance call, builds a table from Samsung Pay error code values to
 * their constant names by reflecting over SpaySdk, PaymentManager and CardManager. Only int fields
 * whose names start with ERROR_ are read, as statics; a field that cannot be read is logged and
 * skipped. When two classes share a value, the later class's name wins, and unknown codes give
 * null.
 */
package tech.velreto.tpdirect.utils;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.card.CardManager;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import java.lang.reflect.Field;
import java.util.HashMap;

public class SamsungPayErrorCodeUtil {
    protected static SamsungPayErrorCodeUtil sInstance;
    HashMap<Integer, String> errorCodeNames;

    private SamsungPayErrorCodeUtil() {
        errorCodeNames = new HashMap<>();

        // add error code names from the Samsung Pay SDK classes to HashMap
        collectErrorCodes(SpaySdk.class);
        collectErrorCodes(PaymentManager.class);
        collectErrorCodes(CardManager.class);
    }

    public static synchronized SamsungPayErrorCodeUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SamsungPayErrorCodeUtil();
        }
        return sInstance;
    }

    private void collectErrorCodes(Class tClass) {
        for (Field errorCodeField : tClass.getDeclaredFields()) {
            if (!errorCodeField.getName().startsWith("ERROR_") || errorCodeField.getType() != int.class) {
                continue;
            }
            try {
                int errorCode = errorCodeField.getInt(null);
                errorCodeNames.put(errorCode, errorCodeField.getName());
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    public String getErrorCodeName(int errorCode) {
        return errorCodeNames.get(errorCode);
    }

}
