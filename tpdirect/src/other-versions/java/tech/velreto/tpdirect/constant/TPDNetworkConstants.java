/*
 * Names status numbers and the request and response keys, grouped by feature: base credentials and
 * device fields, each wallet's prime request, fraud-id requests, log reports and LINE Pay
 * confirmation. Several keys share one string value across groups, so each group reads its own
 * constant while the value sent stays the same.
 */
package tech.velreto.tpdirect.constant;

public class TPDNetworkConstants {

    /**
     * 200 is the HTTP success status, while TPC_OK below is a separate value of 0, so HTTP-level
     * success and a zero-valued status are checked by different constants.
     */
    public static final int NETWORK_OK = 200;

    public static final int TPC_OK = 0;

    public static final int END_OF_LIST = 2;

    public static final String KEY_RESPOND_CODE = "respcode";

    /**
     * These ARG_ keys are joined lowercase words, such as appid, while the ARG_DASH_ keys further
     * down use underscores, such as app_id, for the same kind of field.
     */
    public static final String ARG_APPID = "appid";

    public static final String ARG_APPKEY = "appkey";

    public static final String ARG_APPNAME = "appname";

    public static final String ARG_IDENTIFIER = "identifier";

    public static final String ARG_GEOLOC = "geoloc";

    public static final String ARG_CARDNUMBER = "cardnumber";

    public static final String ARG_CARDDUEDATE = "cardduedate";

    public static final String ARG_CARDCCV = "cardccv";

    public static final String ARG_DEVICETYPE = "devicetype";

    public static final String ARG_OSVERSION = "osversion";

    public static final String ARG_SDKVERSION = "sdkversion";

    public static final String ARG_DEVICEMODEL = "devicemodel";

    public static final String ARG_FRAUDID = "fraudid";

    public static final String ARG_DASH_APP_ID = "app_id";

    public static final String ARG_DASH_APP_KEY = "app_key";

    public static final String ARG_DASH_APP_NAME = "app_name";

    public static final String ARG_DASH_ANDROID_MERCHANT_ID = "android_merchant_id";

    public static final String ARG_DASH_PAY_TOKEN_DATA = "pay_token_data";

    /**
     * AndroidPay Prime Argument Part
     */

    public static final String ARG_ANDROID_PAY_PRIME_EPHEMERAL_PUBLIC_KEY = "ephemeralPublicKey";

    /**
     * The three Android Pay keys are camelCase (ephemeralPublicKey, encryptedMessage, tag), unlike
     * the underscore style of the ARG_DASH_ keys.
     */
    public static final String ARG_ANDROID_PAY_PRIME_ENCRYPTED_MESSAGE = "encryptedMessage";

    public static final String ARG_ANDROID_PAY_PRIME_TAG = "tag";

    /**
     * AndroidPay Prime Argument Part End
     */

    public static final String ARG_DASH_FRAUD_ID = "fraud_id";

    public static final String ARG_DASH_PLATFORM_TYPE = "platform_type";

    /**
     * The Google Pay prime keys are camelCase too: signature and protocolVersion.
     */
    public static final String ARG_GOOGLE_PAY_PRIME_SIGNATURE = "signature";

    public static final String ARG_GOOGLE_PAY_PRIME_PROTOCOL_VERSION = "protocolVersion";

    /**
     * SamsungPay Prime Argument Part
     */

    public static final String ARG_SAMSUNG_PAY_PRIME_DATA = "data";

    /**
     * "type" here is the same string as ARG_LOG_REPORT_TYPE; the two constants are separate, so
     * changing one leaves the other as it is.
     */
    public static final String ARG_SAMSUNG_PAY_PRIME_TYPE = "type";

    public static final String ARG_SAMSUNG_PAY_PRIME_VERSION = "version";

    public static final String ARG_SAMSUNG_PAY_PRIME_CARD_BRAND = "card_brand";

    public static final String ARG_SAMSUNG_PAY_PRIME_CARD_LAST_FOUR = "card_last_four";

    public static final String ARG_SAMSUNG_PAY_SAMSUNG_MERCHANT_ID = "samsung_merchant_id";

    /**
     * SamsungPay Prime Argument Part End
     */

    /**
     * LinePay Prime Argument Part
     */

    public static final String ARG_LINE_PAY_PRIME_CAN_OPEN_LINE_APP = "can_open_line_app";

    public static final String ARG_LINE_PAY_PRIME_MERCHANT_APP_LAUNCH_URI = "merchant_app_launch_uri";

    /**
     * LinePay Prime Argument Part End
     */

    /**
     * Arguments for requesting GetFraudId
     */
    public static final String ARG_FRAUD_ID_STORED_C1 = "c1";

    /**
     * The fraud-id keys are single lowercase words or underscored words; ARG_FRAUD_ID_IDENTIFIER
     * below holds the same "identifier" as ARG_IDENTIFIER.
     */
    public static final String ARG_FRAUD_ID_UNIQUE_ID = "unique_id";

    public static final String ARG_FRAUD_ID_IMEI = "imei";

    public static final String ARG_FRAUD_ID_IDS = "ids";

    public static final String ARG_FRAUD_ID_SDK_VERSION_NAME = "sdk_version_name";

    public static final String ARG_FRAUD_ID_ANDROID_ID = "android_id";

    public static final String ARG_FRAUD_ID_OS_VERSION = "os_version";

    public static final String ARG_FRAUD_ID_IDENTIFIER = "identifier";

    public static final String ARG_FRAUD_ID_DEVICE_MODEL = "model";

    public static final String ARG_FRAUD_ID_DEVICE_PRODUCT = "product";

    public static final String ARG_FRAUD_ID_DEVICE_DEVICE = "device";

    public static final String ARG_FRAUD_ID_DEVICE_BRAND = "brand";

    public static final String ARG_FRAUD_ID_DEVICE_SERIAL = "serial";

    public static final String ARG_FRAUD_ID_MANUFACTURER = "manufacturer";

    public static final String ARG_FRAUD_ID_PACKAGE_NAME = "package_name";

    public static final String ARG_FRAUD_ID_USER_INFO = "user_info";

    public static final String ARG_FRAUD_ID_USER_PLATFORM = "user_platform";

    /**
     * server_type is also the value of ARG_LOG_REPORT_SERVER_TYPE.
     */
    public static final String ARG_FRAUD_ID_SERVER_TYPE = "server_type";
    // End region

    // region Arguments for Log Report
    public static final String ARG_LOG_REPORT_NAME = "name";

    public static final String ARG_LOG_REPORT_TYPE = "type";

    /**
     * Equal to ARG_DASH_APP_ID, and ARG_LOG_REPORT_APP_KEY below equals ARG_DASH_APP_KEY.
     */
    public static final String ARG_LOG_REPORT_APP_ID = "app_id";

    public static final String ARG_LOG_REPORT_APP_KEY = "app_key";

    public static final String ARG_LOG_REPORT_SERVER_TYPE = "server_type";

    public static final String ARG_LOG_REPORT_SDK_VERSION = "sdk_version";

    /**
     * Holds platform_type, the same value as ARG_DASH_PLATFORM_TYPE.
     */
    public static final String ARG_LOG_REPORT_PLATEFORM_TYPE = "platform_type";

    public static final String ARG_LOG_REPORT_GET_PRIME_TYPE = "get_prime_type";

    public static final String ARG_LOG_REPORT_RESPONSE = "response";

    public static final String ARG_LOG_REPORT_STATUS = "status";

    public static final String ARG_LOG_REPORT_MSG = "msg";

    /**
     * user_info matches ARG_FRAUD_ID_USER_INFO, and package_name matches
     * ARG_FRAUD_ID_PACKAGE_NAME.
     */
    public static final String ARG_LOG_REPORT_USER_INFO = "user_info";

    public static final String ARG_LOG_REPORT_PACKAGE_NAME = "package_name";

    public static final String ARG_LOG_REPORT_DEVICE = "device";

    public static final String ARG_LOG_REPORT_OS_VERSION = "os_version";
    // End region

    public static final String ARG_LOG_REPORT_ANDROID_MERCHANT_ID = "android_merchant_id";

    /**
     * These log keys sit after the region end; the one above holds android_merchant_id, equal to
     * ARG_DASH_ANDROID_MERCHANT_ID, and c1 below equals ARG_FRAUD_ID_STORED_C1.
     */
    public static final String ARG_LOG_REPORT_ANDROID_PUB_KEY  = "android_pub_key";

    public static final String ARG_LOG_REPORT_STORED_C1 = "c1";

    /**
     * The LINE Pay confirmation keys, action and url_id, pair in name with CONFIRM_LINE_PAY_URL in
     * TPDUrls.
     */
    public static final String ARG_CONFIRM_LINE_PAY_ACTION = "action";

    public static final String ARG_CONFIRM_LINE_PAY_URL_ID = "url_id";

    /**
     * An int status kept apart from the 88xxx codes in TPDErrorConstants; it shares no value with
     * them.
     */
    public static final int STATUS_LINE_PAY_ORDER_CANCELED = 924;
}
