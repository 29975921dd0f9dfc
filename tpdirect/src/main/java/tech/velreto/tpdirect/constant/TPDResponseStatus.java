/*
 * Pairs each SDK response outcome with a numeric status and a message template that getMsg can
 * fill.
 */
package tech.velreto.tpdirect.constant;

/**
 * The response status of the SDK.
 */
@SuppressWarnings("SpellCheckingInspection")
public enum TPDResponseStatus {

    SUCCESS(0, "Success"),
    /**
     * Templates holding {%s} are meant for getMsg(String); the braces are literal and surround the
     * inserted value.
     */
    CERTIFICATE_POST_SERVER_FAILED(1001, "Certificate server connection exception (http status code: {%s})"),
    CERTIFICATE_POST_SERVER_LOCAL_EXCEPTION(1002, "Certificate local connection exception (exception message: {%s})"),
    CERTIFICATE_POST_SERVER_GET_WRONG_CONTENT(1003, "Certificate data error"),
    POST_SERVER_FAILED(1004, "Connection exception (http status code: {%s})"),
    POST_SERVER_LOCAL_EXCEPTION(1005, "Local connection exception (exception message: {%s})"),
    SERVER_GET_WRONG_CONTENT(1006, "Response data error"),
    /**
     * 915 lies outside the 1001 to 1006 range used by the connection errors.
     */
    UNKNOWN_ERROR(915, "Unknown error");

    //---------//
    // Field   //
    //---------//

    private int status;
    private String msg;

    //-------------//
    // Initialize  //
    //-------------//

    TPDResponseStatus(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    //---------------//
    // Get Method    //
    //---------------//

    public int getStatus() {
        return this.status;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getMsg(String arg) {
        // Example: POST_SERVER_FAILED.getMsg("500") yields "Connection exception (http status
        // code: {500})". On a template without %s the argument is ignored and the text comes back
        // unchanged, and a null arg prints as null.
        return String.format(this.msg, arg);
    }
}
