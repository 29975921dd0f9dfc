/*
 * Gathers the SDK's fixed values: platform and hash type codes, preference key names, currency
 * codes, card brand codes with their number prefixes, and the package names of external payment
 * apps. It holds only static finals and an enum, so nothing here changes at run time.
 */
package tech.velreto.tpdirect.constant;

/**
 * The constants of the SDK.
 */
@SuppressWarnings("WeakerAccess")
public class TPDConstants {

    // Device type
    public static final int DEVICE_TYPE_ANDROID = 2;

    // Hash type
    public static  final int HASH_TYPE_NONE = 0;
    public static final int HASH_TYPE_SHA1 = 1;
    public static final int HASH_TYPE_SHA256 = 2;
    public static final int HASH_TYPE_SHA384 = 3;

    /**
     * Kept apart from the 0 to 3 hash codes above, so it cannot collide with them.
     */
    public static final int HASH_TYPE_TEST_CASE = 100;

    //----------------//
    // Shared Prefs   //
    //----------------//
    public static final String SHARED_PREFERENCE = "tech.velreto.tpdirect";

    /**
     * Key names under the Shared Prefs heading. Renaming one means values saved under the old name
     * are no longer found by lookups that use the new one.
     */
    public static final String KEY_APP_KEY = "TPD_APP_KEY";
    public static final String KEY_APP_ID = "TPD_APP_ID";
    public static final String KEY_SERVER_TYPE = "TPD_SERVER_TYPE";
    public static final String KEY_MERCHANT_APP_LAUNCH_URI = "TPD_MERCHANT_APP_LAUNCH_URI";

    public static final String KEY_CS_KEY = "TPD_CS_KEY";

    public static final String KEY_RBA_APP_ID = "TPD_RBA_APP_ID";
    public static final String KEY_RBA_APP_KEY = "TPD_RBA_APP_KEY";
    public static final String KEY_RBA_DEVICE_ID = "TPD_RBA_DEVICE_ID";

    public static final String KEY_TAPPAY_CERTIFICATES = "TPD_TAPPAY_CERTIFICATES";

    public static final String STRING_NA = "NA";

    /**
     * ISO 4217 numeric codes, held as strings: 901 for the New Taiwan dollar and 840 for the US
     * dollar.
     */
    public static final String CURRENCY_CODE_TWD = "901"; // currencyCode
    public static final String CURRENCY_CODE_USD = "840"; // currencyCode

    public static final int CARD_TYPE_JCB = 1;
    public static final int CARD_TYPE_VISA = 2;
    public static final int CARD_TYPE_MASTERCARD = 3;
    public static final int CARD_TYPE_AMERICAN_EXPRESS = 4;
    public static final int CARD_TYPE_UNION_PAY = 5;
    /**
     * Unknown is 0, outside the 1 to 5 range of brand codes.
     */
    public static final int CARD_TYPE_UNKNOWN = 0;

    public static final String[] PREFIXES_AMERICAN_EXPRESS = {"34", "37"};
    public static final String[] PREFIXES_JCB = {"35"};
    public static final String[] PREFIXES_VISA = {"4"};
    /**
     * Read as prefixes, 2221 to 2229, 223 to 229, 23 to 26, 270, 271 and 2720 together cover every
     * four-digit start from 2221 through 2720. The older 51 to 55 range sits alongside them.
     */
    public static final String[] PREFIXES_MASTERCARD = {
            "2221", "2222", "2223", "2224", "2225", "2226", "2227", "2228", "2229",
            "223", "224", "225", "226", "227", "228", "229",
            "23", "24", "25", "26",
            "270", "271", "2720",
            "51", "52", "53", "54", "55"
    };
    public static final String[] PREFIXES_UNION_PAY = {"62", "81"};

    /**
     * Android application IDs of the external wallet apps.
     */
    public static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
    public static final String ATOME_PACKAGE_NAME = "tw.atome.paylater";
    public static final String JKO_PACKAGE_NAME = "com.jkos.app";
    public static final String EASY_WALLET_PACKAGE_NAME = "com.easycard.wallet";
    /**
     * The PlusPay packageName of sandbox.
     */
    public static final String PLUS_PAY_PACKAGE_NAME_SANDBOX = "tw.com.pluspay.vendor.uat";

    /**
     * The PlusPay packageName of prod.
     */
    public static final String PLUS_PAY_PACKAGE_NAME_PROD = "grasea.familife";

    /**
     * Carries no numeric value; the int CARD_TYPE constants above are a separate scheme, and
     * nothing here maps one to the other.
     */
    public enum CardType {
        VISA,
        MASTER,
        JCB,
        AMEX,
        UNION_PAY
    }
}
