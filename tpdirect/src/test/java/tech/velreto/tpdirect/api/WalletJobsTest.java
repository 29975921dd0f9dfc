/*
 * Robolectric tests for the six wallet clients: LINE Pay, JKO Pay, EasyWallet, Atome, Pi Wallet
 * and Plus Pay. For each one, getPrime goes against a local gateway, and the test then builds a
 * return Uri whose url_id the gateway issued through openPayment(prime). That Uri is fed to the
 * client's parse method, which reports through a listener. The other tests cover availability by
 * installed package and version, the tablet qualifier and the skip preference, redirect intents,
 * and rejected return URLs. They also check the error codes for a missing url_id, an unknown
 * url_id, no network and a missing wallet app. Both prime outcomes go into primes, and both parse
 * outcomes go into results.
 */
package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static tech.velreto.tpdirect.support.StandIn.APP_ID;
import static tech.velreto.tpdirect.support.StandIn.APP_KEY;
import static tech.velreto.tpdirect.support.StandIn.await;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.gateway.GatewayStandIn;
import tech.velreto.tpdirect.api.pluspay.TPDPlusPay;
import tech.velreto.tpdirect.api.pluspay.TPDPlusPayResult;
import tech.velreto.tpdirect.callback.TPDAtomePayResultListener;
import tech.velreto.tpdirect.callback.TPDEasyWalletResultListener;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDJkoPayResultListener;
import tech.velreto.tpdirect.callback.TPDLinePayResultListener;
import tech.velreto.tpdirect.callback.TPDPiWalletResultListener;
import tech.velreto.tpdirect.callback.TPDPlusPayResultListener;
import tech.velreto.tpdirect.exception.TPDJkoPayException;
import tech.velreto.tpdirect.exception.TPDPiWalletException;
import tech.velreto.tpdirect.support.StandIn;

/**
 * Each wallet: a prime from the gateway, the payment the wallet app opens for it, and the result
 * parsed from the Uri it returns to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * A custom-scheme URL the constructors accept. Every return Uri in these tests is built on it.
     */
    private static final String RETURN_URL = "tpdexample://payment";
    private final Application context = RuntimeEnvironment.getApplication();
    private GatewayStandIn gateway;
    /**
     * Holds successful primes from primes::add and failures from primeFailure in one list, so
     * order and count cover both outcomes.
     */
    private final List<String> primes = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    /**
     * Each failure is recorded as "status msg", for example "88015 Android version not support.".
     */
    private final TPDGetPrimeFailureCallback primeFailure = (status, msg) -> primes.add(status + " " + msg);

    @Before
    public void setUp() throws Exception {
        StandIn.resetSdk();
        gateway = StandIn.gateway().start();
        TPDSetup.initInstance(context, APP_ID, APP_KEY, TPDServerType.Sandbox);
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(gateway);
    }

    /**
     * Registers the package with the given versionCode in Robolectric's package manager. The
     * availability checks depend on both values: LINE at 229 is unavailable, while at 230 it is
     * available.
     */
    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private void skipPayAvailable() {
        // Mode 0 is MODE_PRIVATE. commit() writes synchronously, so an availability check made
        // right after this call already sees the flag.
        context.getSharedPreferences("tech.velreto.tpdirect", 0).edit().putBoolean("skip_pay_available", true).commit();
    }

    /** Waits for the prime and gives the return Uri the wallet app sends for its payment. */
    private Uri walletReturns() throws Exception {
        // Waits for exactly one entry. The assertion message is the entry itself, so a failure
        // status appears in the test output.
        await(() -> primes.size() == 1);
        assertTrue(primes.get(0), primes.get(0).startsWith("pr_"));
        // openPayment registers a payment for the prime with the gateway and returns its url_id.
        // The resulting Uri has the same shape as the one the wallet app sends back with
        // action=confirm.
        return Uri.parse(RETURN_URL + "?action=confirm&url_id=" + gateway.openPayment(primes.get(0)));
    }

    /** status, rec_trade_id, bank_transaction_id and order_number of a wallet's result object. */
    private void result(Object result) {
        try {
            StringBuilder text = new StringBuilder();
            // The getters are looked up by name on the result's runtime class, so one helper
            // serves all six result types. A missing getter or a failing invoke becomes an
            // AssertionError.
            for (String getter : new String[]{"getStatus", "getRecTradeId", "getBankTransactionId", "getOrderNumber"}) {
                text.append(result.getClass().getMethod(getter).invoke(result)).append(' ');
            }
            results.add(text.toString().trim());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void failure(int status, String msg) {
        results.add(status + " " + msg);
    }

    private void assertConfirmed() throws InterruptedException {
        await(() -> results.size() == 1);
        // Expects status 0 followed by ids beginning with D, TP and ON, in the order result()
        // joins them.
        assertTrue(results.get(0), results.get(0).matches("0 D\\w+ TP\\w+ ON\\w+"));
    }

    /**
     * Each listener sends successes through result() and failures through failure(), so results
     * holds both kinds in arrival order.
     */
    private final TPDLinePayResultListener lineListener = new TPDLinePayResultListener() {
        public void onParseSuccess(TPDLinePayResult r) { result(r); }
        public void onParseFail(int status, String msg) { failure(status, msg); }
    };
    private final TPDJkoPayResultListener jkoListener = new TPDJkoPayResultListener() {
        public void onParseSuccess(TPDJkoPayResult r) { result(r); }
        public void onParseFail(int status, String msg) { failure(status, msg); }
    };
    private final TPDEasyWalletResultListener easyListener = new TPDEasyWalletResultListener() {
        public void onParseSuccess(TPDEasyWalletResult r) { result(r); }
        public void onParseFail(int status, String msg) { failure(status, msg); }
    };
    private final TPDAtomePayResultListener atomeListener = new TPDAtomePayResultListener() {
        public void onParseSuccess(TPDAtomePayResult r) { result(r); }
        public void onParseFail(int status, String msg) { failure(status, msg); }
    };
    private final TPDPiWalletResultListener piListener = new TPDPiWalletResultListener() {
        public void onParseSuccess(TPDPiWalletResult r) { result(r); }
        public void onParseFail(int status, String msg) { failure(status, msg); }
    };
    private final TPDPlusPayResultListener plusListener = new TPDPlusPayResultListener() {
        public void onParseSuccess(TPDPlusPayResult r) { result(r); }
        public void onParseFail(int status, String msg) { failure(status, msg); }
    };

    @Test
    public void linePayPrimeSavesTheCsKeyAndItsResultIsConfirmed() throws Exception {
        install("jp.naver.line.android", 230);
        TPDLinePay linePay = new TPDLinePay(context, RETURN_URL);
        linePay.getPrime(primes::add, primeFailure);
        Uri returned = walletReturns();
        // LINE Pay's prime request also stores a cs_ key in TPDSetup. The key is checked only
        // after the prime has arrived.
        assertTrue(TPDSetup.getInstance(context).getCsKey().startsWith("cs_"));
        linePay.parseToLinePayResult(context, returned, lineListener);
        assertConfirmed();
    }

    @Test
    public void jkoPayPrimeAndResult() throws Exception {
        install("com.jkos.app", 1);
        TPDJkoPay jkoPay = new TPDJkoPay(context, RETURN_URL);
        jkoPay.getPrime(primes::add, primeFailure);
        jkoPay.parseToJkoPayResult(context, walletReturns(), jkoListener);
        assertConfirmed();
    }

    @Test
    public void easyWalletPrimeAndResult() throws Exception {
        install("com.easycard.wallet", 1);
        TPDEasyWallet easyWallet = new TPDEasyWallet(context, RETURN_URL);
        easyWallet.getPrime(primes::add, primeFailure);
        easyWallet.parseToEasyWalletResult(context, walletReturns(), easyListener);
        assertConfirmed();
    }

    @Test
    public void atomePayPrimeAndResult() throws Exception {
        install("tw.atome.paylater", 1);
        TPDAtomePay atomePay = new TPDAtomePay(context, RETURN_URL);
        atomePay.getPrime(primes::add, primeFailure);
        atomePay.parseToAtomePayResult(context, walletReturns(), atomeListener);
        assertConfirmed();
    }

    @Test
    public void piWalletPrimeAndResult() throws Exception {
        install("tw.com.pchome.android.pi.partner", 1);
        TPDPiWallet piWallet = new TPDPiWallet(context, RETURN_URL);
        piWallet.getPrime(primes::add, primeFailure);
        piWallet.parseToPiWalletResult(context, walletReturns(), piListener);
        assertConfirmed();
    }

    @Test
    public void plusPayPrimeAndResult() throws Exception {
        // Version 2 is used because the availability test shows version 1 of this package is not
        // counted.
        install("tw.com.pluspay.vendor.uat", 2);
        TPDPlusPay plusPay = new TPDPlusPay(context, RETURN_URL);
        plusPay.getPrime(primes::add, primeFailure);
        plusPay.parseToPlusPayResult(context, walletReturns(), plusListener);
        assertConfirmed();
    }

    @Test
    public void anHttpReturnUrlBelowAndroidMFailsThePrimeOnceAndSendsNoRequest() throws Exception {
        install("com.easycard.wallet", 1);
        // The real SDK string is saved here and restored in the finally block, so later tests see
        // the real version again. 22 is below Android M, which is API 23.
        String sdk = Build.VERSION.SDK;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "22");
        try {
            new TPDEasyWallet(context, "https://shop.example/return").getPrime(primes::add, primeFailure);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", sdk);
        }
        // settle() lets any further callbacks arrive, so the equality check below proves the
        // failure was reported once and nothing else followed.
        StandIn.settle();
        assertEquals("[88015 Android version not support.]", primes.toString());
    }

    @Test
    public void availabilityFollowsTheInstalledAppVersionAndTheSkipPreference() {
        // With no wallet package installed, every check is false.
        assertFalse(TPDLinePay.isLinePayAvailable(context) || TPDJkoPay.isJkoPayAvailable(context)
                || TPDEasyWallet.isAvailable(context) || TPDAtomePay.isAtomePayAppAvailable(context)
                || TPDPiWallet.isPiWalletAvailable(context) || TPDPlusPay.isPlusPayAvailable(context));

        // LINE at 229 and Plus Pay at 1 are both below what the checks accept.
        install("jp.naver.line.android", 229);
        install("tw.com.pluspay.vendor.uat", 1);
        assertFalse(TPDLinePay.isLinePayAvailable(context) || TPDPlusPay.isPlusPayAvailable(context));
        install("jp.naver.line.android", 230);
        install("com.jkos.app", 1);
        install("com.easycard.wallet", 1);
        install("tw.atome.paylater", 1);
        // This is the tw.com.pchome.android.pi package, not the .partner one used in
        // piWalletPrimeAndResult. Under the Sandbox setup this one does not count, as the
        // assertion message says.
        install("tw.com.pchome.android.pi", 1);
        assertTrue(TPDLinePay.isLinePayAvailable(context) && TPDJkoPay.isJkoPayAvailable(context)
                && TPDEasyWallet.isAvailable(context) && TPDAtomePay.isAtomePayAppAvailable(context));
        assertFalse("the production app in sandbox", TPDPiWallet.isPiWalletAvailable(context));

        // With the preference set, Pi Wallet and Plus Pay both report available, even though only
        // the production Pi app and Plus Pay version 1 are installed.
        skipPayAvailable();
        assertTrue(TPDPiWallet.isPiWalletAvailable(context) && TPDPlusPay.isPlusPayAvailable(context));
    }

    @Test
    public void tabletsCountAsAvailableWhereTheCodeSaysSo() {
        // With the xlarge qualifier and nothing installed, LINE, JKO and EasyWallet report
        // available while Atome does not.
        RuntimeEnvironment.setQualifiers("xlarge");
        assertTrue(TPDLinePay.isLinePayAvailable(context) && TPDJkoPay.isJkoPayAvailable(context) && TPDEasyWallet.isAvailable(context));
        assertFalse(TPDAtomePay.isAtomePayAppAvailable(context));
    }

    @Test
    public void redirectStartsAViewActivityForThePaymentUrl() throws Exception {
        new TPDJkoPay(context, RETURN_URL).redirectWithUrl("https://wallet.example/pay/1");
        // getNextStartedActivity removes the intent it returns, so the second redirect's intent is
        // read on its own.
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://wallet.example/pay/1", started.getDataString());
        new TPDPiWallet(context, RETURN_URL).redirectWithUrl("https://wallet.example/pay/2");
        assertEquals("https://wallet.example/pay/2", shadowOf(context).getNextStartedActivity().getDataString());
    }

    @Test
    public void aReturnUrlTheConstructorRejectsThrows() throws Exception {
        try {
            new TPDJkoPay(context, "not a url");
            fail();
        } catch (TPDJkoPayException expected) {
        }
        try {
            new TPDPiWallet(context, "payment");
            fail();
        } catch (TPDPiWalletException expected) {
        }
    }

    @Test
    public void aReturnUriWithoutUrlIdFailsAsEachCodeNamesIt() throws Exception {
        // There is no await here: the assertion reads results as soon as the six calls return.
        // Atome and Pi Wallet both report 88021, while each other client has its own code.
        Uri noUrlId = Uri.parse(RETURN_URL + "?action=confirm");
        new TPDLinePay(context, RETURN_URL).parseToLinePayResult(context, noUrlId, lineListener);
        new TPDJkoPay(context, RETURN_URL).parseToJkoPayResult(context, noUrlId, jkoListener);
        new TPDEasyWallet(context, RETURN_URL).parseToEasyWalletResult(context, noUrlId, easyListener);
        new TPDAtomePay(context, RETURN_URL).parseToAtomePayResult(context, noUrlId, atomeListener);
        new TPDPiWallet(context, RETURN_URL).parseToPiWalletResult(context, noUrlId, piListener);
        new TPDPlusPay(context, RETURN_URL).parseToPlusPayResult(context, noUrlId, plusListener);
        List<String> codes = new ArrayList<>();
        // Takes the status, which is the first token of each "status msg" entry.
        for (String result : results) codes.add(result.split(" ")[0]);
        assertEquals("[88010, 88014, 88017, 88021, 88021, 88027]", codes.toString());
    }

    @Test
    public void anUnknownUrlIdIsRefusedByTheGateway() throws Exception {
        // The gateway never issued this url_id. JKO and Atome pass the gateway's status 6 through,
        // and Pi Wallet reports its own 88023. Arrival order is not fixed, so the test counts and
        // checks membership.
        Uri unknown = Uri.parse(RETURN_URL + "?action=confirm&url_id=url_never_issued");
        new TPDJkoPay(context, RETURN_URL).parseToJkoPayResult(context, unknown, jkoListener);
        new TPDAtomePay(context, RETURN_URL).parseToAtomePayResult(context, unknown, atomeListener);
        new TPDPiWallet(context, RETURN_URL).parseToPiWalletResult(context, unknown, piListener);
        await(() -> results.size() == 3);
        assertTrue(results.toString(), results.contains("6 No payment for this url_id"));
        assertEquals(2, results.stream().filter("6 No payment for this url_id"::equals).count());
        assertTrue(results.toString(), results.contains("88023 Invalid data for parsing PI WALLET Result."));
    }

    @Test
    public void noNetworkFailsPrimesAndParsesWithMinusThree() throws Exception {
        skipPayAvailable();
        install("com.jkos.app", 1);
        // With no active network, JKO's prime, Plus Pay's prime and Atome's parse all fail with
        // -3. Plus Pay needs no installed package because the skip preference is set, and Atome's
        // url_id "u" is never sent.
        StandIn.noNetwork(context);
        new TPDJkoPay(context, RETURN_URL).getPrime(primes::add, primeFailure);
        new TPDPlusPay(context, RETURN_URL).getPrime(primes::add, primeFailure);
        new TPDAtomePay(context, RETURN_URL).parseToAtomePayResult(context, Uri.parse(RETURN_URL + "?url_id=u"), atomeListener);
        // The assertion on results relies on Atome's parse failure having arrived by the time both
        // prime failures have.
        await(() -> primes.size() == 2);
        assertEquals("[-3 Internet Unavailable, -3 Internet Unavailable]", primes.toString());
        assertEquals("[-3 Internet Unavailable]", results.toString());
    }

    @Test
    public void aMissingWalletAppFailsThePrime() throws Exception {
        // Nothing is installed, so each client fails its prime with its own code and text. JKO's
        // message is the only one ending in a period.
        new TPDLinePay(context, RETURN_URL).getPrime(primes::add, primeFailure);
        new TPDJkoPay(context, RETURN_URL).getPrime(primes::add, primeFailure);
        new TPDAtomePay(context, RETURN_URL).getPrime(primes::add, primeFailure);
        await(() -> primes.size() == 3);
        assertEquals("[88008 Line Pay is unavailable, 88013 JKOS Pay is unavailable., 88020 Atome Pay is unavailable]", primes.toString());
    }
}
