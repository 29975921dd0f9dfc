/*
 * Builds, once per process, a lookup from Samsung Pay SDK error code values to their constant
 * names. It does this by reflecting over the int fields whose names start with ERROR_ in SpaySdk,
 * PaymentManager and CardManager. getInstance is synchronized, so concurrent first calls create
 * only one instance.
 */
package tech.velreto.tpdirect.utils;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.card.CardManager;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import java.lang.reflect.Field;
import java.util.HashMap;

public class SamsungPayErrorCodeUtil {

    HashMap<Integer,String> errorCodeNames;
    protected static SamsungPayErrorCodeUtil sInstance;

    public static synchronized SamsungPayErrorCodeUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SamsungPayErrorCodeUtil();
        }

        return sInstance;
    }

    private SamsungPayErrorCodeUtil() {
        errorCodeNames = new HashMap<>();
        // Order matters: if two classes declare the same code value, the later class's name
        // overwrites the earlier one in the map.
        collectErrorCodes(SpaySdk.class);
        collectErrorCodes(PaymentManager.class);
        collectErrorCodes(CardManager.class);

    }

    private void collectErrorCodes(Class clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.getName().startsWith("ERROR_")) {    // error code prefix
                if (field.getType() == int.class) {
                    try {
                        // Reading with a null target works for static fields. A field that cannot
                        // be read is logged and skipped.
                        int errorCode = field.getInt(null);
                        errorCodeNames.put(errorCode, field.getName());
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns null for any code that none of the scanned classes declares.
     */
    public String getErrorCodeName(int errorCode) {
        return errorCodeNames.get(errorCode);
    }

}
