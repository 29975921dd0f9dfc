package tech.velreto.tpdirect.constant;

/**
 * The error constants of the SDK.
 */

@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection"})
public class TPDErrorConstants {

    /**
     * ERROR - Internet Unavailable
     * Device cannot access internet.
     */
    public static final int ERROR_INTERNET_UNAVAILABLE = -3;
    // Negative codes (-3, -4) sit apart from the 88xxx range used for the other SDK errors.
    public static final String MSG_INTERNET_UNAVAILABLE = "Internet Unavailable";

    /**
     * ERROR - Unknown Error
     */
    public static final int ERROR_UNKNOWN = -4;
    public static final String MSG_UNKNOWN = "Unknown Error";

    // The 88xxx codes are paired with the MSG_ constant of the same suffix. Keep each pair
    // together when editing.
    public static final int ERROR_FORMAT_MISMATCHED = 88004;
    public static final String MSG_FORMAT_MISMATCHED = "Parameter Wrong Format";
    public static final int ERROR_TPDFORM_NOT_SET = 88007;
    public static final String MSG_TPDFORM_NOT_SET = "Input form not set";

    /**
     * ERROR - LINE Pay is unavailable
     * The LINE Pay is not supported in this device
     */
    public static final int ERROR_LINE_PAY_IS_UNAVAILABLE = 88008;
    public static final String MSG_LINE_PAY_IS_UNAVAILABLE = "Line Pay is unavailable";

    /**
     * ERROR - Cannot obtain payment data
     * Cannot obtain payment data.
     */
    public static final int ERROR_CAN_NOT_OBTAIN_PAYMENT_DATA = 88009;
    public static final String MSG_CAN_NOT_OBTAIN_PAYMENT_DATA = "Can not obtain payment data.";

    /**
     * ERROR - Invalid data for parsing LINE Pay Result.
     * Invalid data for parsing LINE Pay Result.
     */
    public static final int ERROR_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT =  88010;
    // Every wallet has its own "invalid data for parsing" code, so the wallet can be told apart by
    // code even where the messages look alike.
    public static final String MSG_TPDLINEPAY_INVALID_DATA_FOR_PARSING_LINEPAY_RESULT = "Invalid data for parsing LINE Pay Result.";

    /**
     * ERROR - Samsung Pay Error.
     * Samsung Pay Error.
     */
    public static final int ERROR_TPDSAMSUNGPAY_ERROR_HAPPENED = 88011;
    public static final String MSG_TPDSAMSUNGPAY_ERROR_HAPPENED = "Samsung Pay Error.";

    /**
     * ERROR - Samsung Pay canceled by user.
     * Samsung Pay canceled by user.
     */
    public static final int ERROR_TPDSAMSUNGPAY_CANCELED_BY_USER = 88012;
    public static final String MSG_TPDSAMSUNGPAY_CANCELED_BY_USER = "Samsung Pay canceled by user.";

    /**
     * ERROR - JKO Pay is unavailable
     * The JKO Pay is not supported in this device
     */
    public static final int ERROR_JKO_PAY_IS_UNAVAILABLE = 88013;
    public static final String MSG_JKO_PAY_IS_UNAVAILABLE = "JKOS Pay is unavailable.";

    /**
     * ERROR - Invalid data for parsing JKO Pay Result.
     * Invalid data for parsing JKO Pay Result.
     */
    public static final int ERROR_TPDJKOPAY_INVALID_DATA_FOR_PARSING_JKOPAY_RESULT =  88014;
    public static final String MSG_TPDJKOPAY_INVALID_DATA_FOR_PARSING_JKOPAY_RESULT = "Invalid data for parsing JKO Pay Result.";

    /**
     * ERROR - Android version not supported.
     */
    public static final int ERROR_TPD_ANDROID_VERSION_NOT_SUPPORT = 88015;
    public static final String MSG_TPD_ANDROID_VERSION_NOT_SUPPORT = "Android version not support.";

    /**
     * ERROR - Easy Wallet is unavailable
     * The Easy Wallet is not supported in this device
     */
    public static final int ERROR_EASY_WALLET_IS_UNAVAILABLE = 88016;
    public static final String MSG_EASY_WALLET_IS_UNAVAILABLE = "Easy Wallet is unavailable.";

    /**
     * ERROR - Invalid data for parsing Easy Wallet Result.
     * Invalid data for parsing Easy Wallet Result.
     */
    public static final int ERROR_TPDEASYWALLET_INVALID_DATA_FOR_PARSING_EASYWALLET_RESULT =  88017;
    public static final String MSG_TPDEASYWALLET_INVALID_DATA_FOR_PARSING_EASYWALLET_RESULT = "Invalid data for parsing Easy Wallet Result.";

    /**
     * ERROR - ATOME Pay is unavailable
     * The ATOME Pay is not supported in this device
     */
    public static final int ERROR_ATOME_PAY_IS_UNAVAILABLE = 88020;
    // The Atome and PI WALLET codes continue after 88017 at 88020.
    public static final String MSG_ATOME_PAY_IS_UNAVAILABLE = "Atome Pay is unavailable";

    /**
     * ERROR - Invalid data for parsing Atome Result.
     * Invalid data for parsing Atome Result.
     */
    public static final int ERROR_TPD_ATOMEPAY_INVALID_DATA_FOR_PARSING_ATOMEPAY_RESULT =  88021;
    public static final String MSG_TPD_ATOMEPAY_INVALID_DATA_FOR_PARSING_ATOMEPAY_RESULT = "Invalid data for parsing ATOME Pay Result.";

    /**
     * ERROR - PI WALLET is unavailable
     * The PI WALLET is not supported in this device
     */
    public static final int ERROR_PI_WALLET_IS_UNAVAILABLE = 88022;
    public static final String MSG_PI_WALLET_IS_UNAVAILABLE = "PI WALLET is unavailable";

    /**
     * ERROR - Invalid data for parsing PI WALLET Result.
     * Invalid data for parsing PI WALLET Result.
     */
    public static final int ERROR_TPD_PI_WALLET_INVALID_DATA_FOR_PARSING_PI_WALLET_RESULT =  88023;
    public static final String MSG_TPD_PI_WALLET_INVALID_DATA_FOR_PARSING_PI_WALLET_RESULT = "Invalid data for parsing PI WALLET Result.";

    /**
     *  Error occurs when sending request to confirm result.
     */
    public static final int ERROR_PI_WALLET_SEND_REQUEST_FAILED =  88024;
    // This text is identical to MSG_PLUS_PAY_SEND_REQUEST_FAILED, so only the code (88024 or
    // 88028) shows which wallet failed.
    public static final String MSG_PI_WALLET_SEND_REQUEST_FAILED = "Error occurs when sending request to confirm result.";


    /**
     * ERROR - Plus Pay is unavailable
     * The Plus Pay is not supported in this device
     */
    public static final int ERROR_PLUS_PAY_IS_UNAVAILABLE = 88026;
    // The Plus Pay codes run from 88026 to 88028.
    public static final String MSG_PLUS_PAY_IS_UNAVAILABLE = "Plus Pay is unavailable";

    /**
     * ERROR - Invalid data for parsing Plus Pay Result.
     * Invalid data for parsing Plus Pay Result.
     */
    public static final int ERROR_PLUS_PAY_INVALID_DATA_FOR_PARSING_PI_WALLET_RESULT =  88027;
    // Despite the PI_WALLET in its name, this pair carries the Plus Pay code 88027 and Plus Pay
    // text.
    public static final String MSG_PLUS_PAY_INVALID_DATA_FOR_PARSING_PI_WALLET_RESULT = "Invalid data for parsing Plus Pay Result.";

    /**
     *  Error occurs when sending request to confirm result.
     */
    public static final int ERROR_PLUS_PAY_SEND_REQUEST_FAILED =  88028;
    public static final String MSG_PLUS_PAY_SEND_REQUEST_FAILED = "Error occurs when sending request to confirm result.";

    // The messages from here on have no paired numeric code.
    public static final String MSG_TPDCART_AMOUNT_UNDER_ZERO = "TPDCart total amount can't be under zero.";
    public static final String MSG_ANDROIDPAY_AVAILABILITY_DETERMINATION = "Whether Android Pay is available should be determined first";
    public static final String MSG_TOTAL_AMOUNT_UNDER_ZERO = "Total amount can't be under zero.";
    public static final String MSG_TPDSETUP_MUST_INIT_FIRST = "TPDSetup must be initialized first.";
    public static final String MSG_TPDLINEPAY_INVALID_APP_URI = "This app uri is invalid.";
    public static final String MSG_INVALID_RETURN_URL = "This return url is invalid.";

    public static final String MSG_TPDGOOGLEPAY_INVALID_AUTH_METHODS = "Auth methods cannot be null or empty.";
    // The same text as MSG_TPDLINEPAY_INVALID_APP_URI and MSG_TPD_PI_WALLET_INVALID_APP_URI, so
    // the text alone does not show which wallet's URI was rejected.
    public static final String MSG_TPDATOMEPAY_INVALID_APP_URI = "This app uri is invalid.";
    public static final String MSG_TPD_PI_WALLET_INVALID_APP_URI = "This app uri is invalid.";
}
