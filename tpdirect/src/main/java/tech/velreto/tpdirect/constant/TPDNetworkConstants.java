/*
 * Names the JSON keys and fixed values for requests to the server and for reading its responses.
 * Each wallet or token kind has its own block of argument keys. Many blocks reuse the same string
 * values, so those constants are equal in value but separate in name. Only plain strings and ints
 * appear here, and nothing in this class ties a key to a particular request.
 */
package tech.velreto.tpdirect.constant;

/**
 * The network constants of the SDK.
 */
@SuppressWarnings("WeakerAccess")
public class TPDNetworkConstants {

    /**
     * Response status values: 0 is success and 924 is a cancelled order; no other codes are named
     * here.
     */
    public static final int TPC_STATUS_SUCCESS = 0;
    public static final int TPC_STATUS_ORDER_CANCELED = 924;

    /**
     * Name of the response field for the status code.
     */
    public static final String KEY_RESPOND_CODE = "respcode";

    //--------------------------------------------//
    // Request argument keys.
    //--------------------------------------------//

    public static final String ARG_DIRECT_PAY_APPID = "appid";
    /**
     * Concatenated lowercase spellings. The snake_case ARG_APP_ID, ARG_APP_KEY and ARG_APP_NAME
     * below are different strings, so using one in place of the other changes the key that is
     * sent.
     */
    public static final String ARG_DIRECT_PAY_APPKEY = "appkey";
    public static final String ARG_DIRECT_PAY_APPNAME = "appname";
    public static final String ARG_DIRECT_PAY_IDENTIFIER = "identifier";
    public static final String ARG_DIRECT_PAY_CARDNUMBER = "cardnumber";
    public static final String ARG_DIRECT_PAY_CARDDUEDATE = "cardduedate";
    public static final String ARG_DIRECT_PAY_CARDCCV = "cardccv";

    public static final String ARG_RBA_DEVICE_ID = "device_id";
    public static final String ARG_TAPPAY_SDK_VERSION = "tappay_sdk_version";
    public static final String ARG_APP_ID = "app_id";
    public static final String ARG_APP_KEY = "app_key";
    public static final String ARG_APP_NAME = "app_name";



    public static final String ARG_PAY_TOKEN_DATA = "pay_token_data";
    public static final String ARG_PLATFORM_TYPE = "platform_type";
    /**
     * 3 differs from DEVICE_TYPE_ANDROID, which is 2 in TPDConstants; the two are distinct values,
     * so using one for the other sends a different number.
     */
    public static final int VALUE_PLATFROM_TYPE_ANDROID = 3;

    public static final String ARG_GEOLOC = "geoloc";
    public static final String ARG_DEVICETYPE = "devicetype";
    public static final String ARG_OSVERSION = "osversion";
    public static final String ARG_SDKVERSION = "sdkversion";
    public static final String ARG_DEVICEMODEL = "devicemodel";
    public static final String ARG_IS_WEB_ON_PC = "is_web_on_pc";

    /**
     * camelCase, matching the field names of a Google Pay payment token, unlike the snake_case
     * keys used elsewhere in this class.
     */
    public static final String ARG_GOOGLE_PAY_PRIME_EPHEMERAL_PUBLIC_KEY = "ephemeralPublicKey";
    public static final String ARG_GOOGLE_PAY_PRIME_ENCRYPTED_MESSAGE = "encryptedMessage";
    public static final String ARG_GOOGLE_PAY_PRIME_TAG = "tag";
    public static final String ARG_GOOGLE_PAY_PRIME_SIGNATURE = "signature";
    public static final String ARG_GOOGLE_PAY_PRIME_PROTOCOL_VERSION = "protocolVersion";

    /**
     * data, type and version are generic words that also appear as keys in other blocks, so they
     * take their meaning from the enclosing object.
     */
    public static final String ARG_SAMSUNG_PAY_PRIME_DATA = "data";
    public static final String ARG_SAMSUNG_PAY_PRIME_TYPE = "type";
    public static final String ARG_SAMSUNG_PAY_PRIME_VERSION = "version";
    public static final String ARG_SAMSUNG_PAY_PRIME_CARD_BRAND = "card_brand";
    public static final String ARG_SAMSUNG_PAY_PRIME_CARD_LAST_FOUR = "card_last_four";
    public static final String ARG_SAMSUNG_PAY_SAMSUNG_MERCHANT_ID = "samsung_merchant_id";

    public static final String ARG_LINE_PAY_PRIME_CAN_OPEN_LINE_APP = "can_open_line_app";
    public static final String ARG_LINE_PAY_PRIME_MERCHANT_APP_LAUNCH_URI = "merchant_app_launch_uri";
    public static final String ARG_LINE_PAY_CONFIRM_ACTION = "action";
    public static final String ARG_LINE_PAY_CONFIRM_URL_ID = "url_id";

    /**
     * The wallet blocks from here down share the values merchant_universal_links,
     * merchant_app_launch_uri and url_id. Each is its own constant, so changing one block's value
     * leaves the others unchanged.
     */
    public static final String ARG_JKO_PAY_PRIME_MERCHANT_UNIVERSAL_LINKS = "merchant_universal_links";
    public static final String ARG_JKO_PAY_PRIME_MERCHANT_APP_LAUNCH_URI = "merchant_app_launch_uri";
    public static final String ARG_JKO_PAY_CONFIRM_URL_ID = "url_id";

    public static final String ARG_EASY_WALLET_PRIME_MERCHANT_UNIVERSAL_LINKS = "merchant_universal_links";
    public static final String ARG_EASY_WALLET_PRIME_MERCHANT_APP_LAUNCH_URI = "merchant_app_launch_uri";
    public static final String ARG_EASY_WALLET_CONFIRM_URL_ID = "url_id";

    /**
     * Atome adds a can-open flag that the JKO Pay, Easy Wallet and Plus Pay blocks do not have.
     */
    public static final String ARG_ATOME_PAY_PRIME_CAN_OPEN_ATOME_APP = "can_open_atome_app";
    public static final String ARG_ATOME_PAY_PRIME_MERCHANT_UNIVERSAL_LINKS = "merchant_universal_links";
    public static final String ARG_ATOME_PAY_PRIME_MERCHANT_APP_LAUNCH_URI = "merchant_app_launch_uri";
    public static final String ARG_ATOME_PAY_CONFIRM_URL_ID = "url_id";

    public static final String ARG_PIWALLET_PAY_PRIME_CAN_OPEN__APP = "can_open_atome_app";
    public static final String ARG_PIWALLET_PAY_PRIME_MERCHANT_UNIVERSAL_LINKS = "merchant_universal_links";
    public static final String ARG_PIWALLET_PAY_PRIME_MERCHANT_APP_LAUNCH_URI = "merchant_app_launch_uri";
    public static final String ARG_PIWALLET_PAY_CONFIRM_URL_ID = "url_id";

    public static final String ARG_PLUS_PAY_PRIME_MERCHANT_UNIVERSAL_LINKS = "merchant_universal_links";
    public static final String ARG_PLUS_PAY_PRIME_MERCHANT_APP_LAUNCH_URI = "merchant_app_launch_uri";
    public static final String ARG_PLUS_PAY_CONFIRM_URL_ID = "url_id";

}
