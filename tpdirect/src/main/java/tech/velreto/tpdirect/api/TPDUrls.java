/*
 * Gathers the server addresses the SDK uses: host-only bases paired by production and sandbox,
 * plus the endpoint paths that go after a base.
 */
package tech.velreto.tpdirect.api;

/**
 * The address fields are static but not final, so any code can reassign them at runtime; only the
 * path constants are final.
 */
public class TPDUrls {

    // 3.9.1's callers append paths that start with "/tpc/", so the bases end at the host.
    public static String PRODUCTION_URL = "https://prod.paysdk.example";

    public static String SANDBOX_URL = "https://sandbox.paysdk.example";

    /**
     * Unlike the bases above, each certificate address already includes its full path.
     */
    public static String CERTIFICATE_PRODUCTION_URL = "https://prod.paysdk.example/tpc/certificate";

    public static String CERTIFICATE_SANDBOX_URL = "https://sandbox.paysdk.example/tpc/certificate";

    /**
     * Fraud and log addresses exist for production only.
     */
    protected static String FRAUD_PRODUCTION_URL = "https://fraud.paysdk.example";

    protected static String LOG_PRODUCTION_URL = "https://js.paysdk.example";

    public static String REDIRECT_PRODUCTION_URL = "https://prod-redirect.paysdk.example";

    public static String REDIRECT_SANDBOX_URL = "https://sandbox-redirect.paysdk.example";

    protected static final String GET_PRIME_URL = "/directpay/getprimeforapp";

    protected static final String GET_ANDROID_PAY_PRIME_URL = "/androidpay/getprime";

    protected static final String GET_GOOGLE_PAY_PRIME_URL = "/google-pay/get-prime";

    protected static final String GET_LINE_PAY_PRIME_URL = "/line-pay/get-prime";

    protected static final String GET_SAMSUNG_PAY_PRIME_URL = "/samsung-pay/get-prime-mobile";

    protected static final String GET_FRAUD_ID_URL = "/get_fraud_id";

    protected static final String CONFIRM_LINE_PAY_URL = "/redirect/line-pay/mobile";

    protected static final String LOG_URL = "/log";
}
