/*
 * Stand-in for the payment gateway and the device-id ("RBA") service that the SDK talks to, which
 * can't be had here. One small HTTPS server on 127.0.0.1:443 that answers under every host name
 * the SDK names (a hosts file points them here) and speaks their wire as the SDK's code uses it.
 * Its key comes from the JVM's trust store (javax.net.ssl.trustStore), so the client trusts it.
 * It keeps everything in memory.
 */
package stubs.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.time.YearMonth;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayStandIn {
    /** The key the device-id service checks security-code with is this plus the app's package. */
    public static final String HMAC_SECRET = "HMAC_SECRET_PLACEHOLDER";
    /** This gateway's name, as wallet tokens made for it carry it. */
    public static final String GATEWAY_NAME = "velreto";
    static final int STATUS_MERCHANT = 2, STATUS_CARD_NUMBER = 3, STATUS_DUE_DATE = 4, STATUS_CCV = 5, STATUS_NO_PAYMENT = 6, STATUS_TOKEN = 7;
    private static final Pattern WALLET_PRIME = Pattern.compile("/tpc/(line-pay|jko-pay|easy-wallet|atome|pi-wallet|plus-pay)/get-prime");
    private static final Pattern WALLET_CONFIRM = Pattern.compile("/redirect/(line-pay|jko-pay|easy-wallet|atome|pi-wallet|plus-pay)/mobile");

    private final int appId;
    private final String appKey;
    private String hmacSecret = HMAC_SECRET;
    private String[] pinnedAliases = {"gateway"};
    private int quotaMax = 1000;
    private int quotaPeriodSeconds = 1;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> cardIdentifiers = new ConcurrentHashMap<>();
    private final Map<String, String> deviceIds = new ConcurrentHashMap<>();
    /** Wallet primes issued, with their wallet, and the payments opened, by url_id. */
    private final Map<String, String> walletPrimes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> payments = new ConcurrentHashMap<>();
    private final List<JSONObject> errorReports = new CopyOnWriteArrayList<>();
    private final AtomicInteger deviceRequests = new AtomicInteger();
    private final AtomicInteger refusedSignatures = new AtomicInteger();
    private KeyStore keyStore;
    private char[] password;
    private HttpsServer server;

    /** Accepts only this merchant: other credentials get a non-zero status and a message. */
    public GatewayStandIn(int appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /** The key security-code must be made with; the SDK's own is HMAC_SECRET. */
    public GatewayStandIn hmacSecret(String secret) {
        hmacSecret = secret;
        return this;
    }

    /** The keys of the trust store whose pins the certificate list serves; its own is "gateway". */
    public GatewayStandIn pinnedAliases(String... aliases) {
        pinnedAliases = aliases;
        return this;
    }

    /** The device-id quota sent in the qm and qp reply headers. */
    public GatewayStandIn quota(int max, int periodSeconds) {
        quotaMax = max;
        quotaPeriodSeconds = periodSeconds;
        return this;
    }

    public GatewayStandIn start() throws Exception {
        password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyStore served = KeyStore.getInstance("PKCS12");
        served.load(null, null);
        served.setEntry("gateway", keyStore.getEntry("gateway", new KeyStore.PasswordProtection(password)),
                new KeyStore.PasswordProtection(password));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(served, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Error reports taken at /shadow/clientError. */
    public List<JSONObject> errorReports() {
        return errorReports;
    }

    /**
     * What the merchant's server and the wallet app do between get-prime and the return to the
     * app: opens a payment for a wallet prime this stand-in issued and gives the url_id the wallet
     * app puts on the return URL.
     */
    public String openPayment(String prime) throws JSONException {
        String wallet = walletPrimes.get(prime);
        if (wallet == null) throw new IllegalArgumentException("No wallet prime " + prime);
        String urlId = newId("url_");
        payments.put(urlId, new JSONObject().put("wallet", wallet)
                .put("rec_trade_id", newId("D"))
                .put("bank_transaction_id", newId("TP"))
                .put("order_number", newId("ON")));
        return urlId;
    }

    /** Device-service requests refused for their security-code. */
    public int refusedSignatures() {
        return refusedSignatures.get();
    }

    /** Device requests answered with a device id. */
    public int deviceRequests() {
        return deviceRequests.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            JSONObject reply;
            if (path.equals("/tpc/certificate")) {
                reply = certificates();
            } else if (path.equals("/device") || path.equals("/shadow/clientError")) {
                reply = deviceService(exchange, path, body);
            } else {
                reply = gateway(path, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            }
            if (reply == null) {
                send(exchange, 404, new JSONObject().put("status", 404).put("msg", "No route " + path));
            } else {
                send(exchange, 200, reply);
            }
        } catch (Exception e) {
            try {
                send(exchange, 400, new JSONObject().put("status", 400).put("msg", String.valueOf(e.getMessage())));
            } catch (JSONException ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, JSONObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The base64 SHA-256 of the SubjectPublicKeyInfo of each listed key's certificate. */
    private JSONObject certificates() throws Exception {
        JSONArray pins = new JSONArray();
        for (String alias : pinnedAliases) {
            Certificate certificate = keyStore.getCertificate(alias);
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded());
            pins.put(Base64.getEncoder().encodeToString(hash));
        }
        return ok().put("certificate", new JSONObject().put("pkcs8", pins));
    }

    /** The gateway's routes; null for a path it doesn't serve. */
    JSONObject gateway(String path, JSONObject request) throws Exception {
        switch (path) {
            case "/tpc/directpay/getprimeforapp":
                return cardPrime(request);
            case "/tpc/direct-pay/ccv/get-prime":
                if (!isMerchant(request.optInt("app_id"), request.optString("app_key"))) return merchantRefused();
                if (!request.optString("cardccv").matches("\\d{3,4}")) return failure(STATUS_CCV, "Invalid ccv");
                return ok().put("ccv_prime", newId("ccv_"));
            case "/tpc/google-pay/get-prime":
                return googlePayPrime(request);
            case "/tpc/samsung-pay/get-prime-mobile":
                return samsungPayPrime(request);
        }
        Matcher walletPrime = WALLET_PRIME.matcher(path);
        if (walletPrime.matches()) {
            if (!isMerchant(request.optInt("app_id"), request.optString("app_key"))) return merchantRefused();
            String prime = newId("pr_");
            walletPrimes.put(prime, walletPrime.group(1));
            JSONObject reply = ok().put("prime", prime);
            return walletPrime.group(1).equals("line-pay") ? reply.put("cs_key", newId("cs_")) : reply;
        }
        Matcher walletConfirm = WALLET_CONFIRM.matcher(path);
        if (walletConfirm.matches()) {
            JSONObject payment = payments.get(request.optString("url_id"));
            if (payment == null || !payment.getString("wallet").equals(walletConfirm.group(1))) {
                return failure(STATUS_NO_PAYMENT, "No payment for this url_id");
            }
            return ok().put("rec_trade_id", payment.getString("rec_trade_id"))
                    .put("bank_transaction_id", payment.getString("bank_transaction_id"))
                    .put("order_number", payment.getString("order_number"));
        }
        return null;
    }

    private JSONObject cardPrime(JSONObject request) throws Exception {
        if (!isMerchant(request.optInt("appid"), request.optString("appkey"))) return merchantRefused();
        String number = request.optString("cardnumber");
        int type = Cards.type(number);
        if (!Cards.isValidNumber(number, type)) return failure(STATUS_CARD_NUMBER, "Invalid card number");
        if (!isDueDateValid(request.optString("cardduedate"))) return failure(STATUS_DUE_DATE, "Invalid card due date");
        String ccv = request.optString("cardccv");
        if (!ccv.isEmpty() && !ccv.matches(type == Cards.AMEX ? "\\d{4}" : "\\d{3}")) return failure(STATUS_CCV, "Invalid ccv");

        String identifier = cardIdentifiers.computeIfAbsent(sha256Hex(number), key -> newId("ci_"));
        return ok().put("card", new JSONObject().put("prime", newId("pr_")))
                .put("card_identifier", identifier)
                .put("cardinfo", Cards.info(number, type));
    }

    /** A Google Pay token made for this gateway from a valid card. */
    private JSONObject googlePayPrime(JSONObject request) throws Exception {
        if (!isMerchant(request.optInt("app_id"), request.optString("app_key"))) return merchantRefused();
        JSONObject token = request.optJSONObject("pay_token_data");
        if (token == null || !GATEWAY_NAME.equals(token.optString("gateway")) || token.optString("gatewayMerchantId").isEmpty()
                || token.optString("totalPrice").isEmpty() || token.optString("currencyCode").isEmpty()) {
            return failure(STATUS_TOKEN, "Invalid pay_token_data");
        }
        return tokenCardPrime(token.getJSONObject("card").optString("number"));
    }

    /** A Samsung Pay credential whose payment was made for this merchant with a valid card. */
    private JSONObject samsungPayPrime(JSONObject request) throws Exception {
        if (!isMerchant(request.optInt("app_id"), request.optString("app_key"))) return merchantRefused();
        JSONObject payment;
        try {
            String data = request.getJSONObject("pay_token_data").getJSONObject("3DS").getString("data");
            payment = new JSONObject(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return failure(STATUS_TOKEN, "Invalid pay_token_data");
        }
        if (!payment.optString("merchant_id").equals(request.optString("samsung_merchant_id"))) {
            return failure(STATUS_TOKEN, "pay_token_data is not for this merchant");
        }
        return tokenCardPrime(payment.optString("card_number"));
    }

    /** A prime and the card info of the card a wallet token carries, if the card is valid. */
    private JSONObject tokenCardPrime(String number) throws Exception {
        int type = Cards.type(number);
        if (!Cards.isValidNumber(number, type)) return failure(STATUS_CARD_NUMBER, "Invalid card number");
        return ok().put("prime", newId("pr_")).put("card_info", Cards.info(number, type));
    }

    /** "20" + YY + M or MM, a month from this one on. */
    private static boolean isDueDateValid(String dueDate) {
        if (!dueDate.matches("20\\d{2}(0?[1-9]|1[0-2])")) return false;
        YearMonth due = YearMonth.of(Integer.parseInt(dueDate.substring(0, 4)), Integer.parseInt(dueDate.substring(4)));
        return !due.isBefore(YearMonth.now());
    }

    private JSONObject deviceService(HttpExchange exchange, String path, byte[] body) throws Exception {
        String packageName = exchange.getRequestHeaders().getFirst("h2");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec((hmacSecret + packageName).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(body));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("security-code"))) {
            refusedSignatures.incrementAndGet();
            return new JSONObject().put("status", 2).put("message", "Invalid security-code");
        }
        JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        if (path.equals("/shadow/clientError")) {
            errorReports.add(request);
            return new JSONObject().put("status", 1).put("message", "Success");
        }
        deviceRequests.incrementAndGet();
        String c1 = deviceIds.computeIfAbsent(request.optString("identifier"), key -> newId("VS"));
        exchange.getResponseHeaders().set("qm", String.valueOf(quotaMax));
        exchange.getResponseHeaders().set("qp", String.valueOf(quotaPeriodSeconds));
        return new JSONObject().put("status", 1).put("message", "Success").put("c1", c1);
    }

    boolean isMerchant(int requestAppId, String requestAppKey) {
        return requestAppId == appId && appKey.equals(requestAppKey);
    }

    static JSONObject merchantRefused() throws JSONException {
        return failure(STATUS_MERCHANT, "Invalid app_id or app_key");
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 0).put("msg", "Success");
    }

    static JSONObject failure(int status, String msg) throws JSONException {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    String newId(String prefix) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return prefix + toHex(bytes);
    }

    static String sha256Hex(String value) {
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** Starts the stand-in alone: arguments app id and app key. */
    public static void main(String[] args) throws Exception {
        new GatewayStandIn(Integer.parseInt(args[0]), args[1]).start();
        System.out.println("Gateway stand-in on 127.0.0.1:443 for app id " + args[0]);
        Thread.currentThread().join();
    }
}
