/*
 * Robolectric tests of the TPDGooglePay flow. isGooglePayAvailable runs first, then
 * requestPayment, whose result comes back through the activity's onActivityResult, then getPrime,
 * which trades the PaymentData for a prime at the gateway. setUp starts the gateway and a
 * PayActivity before initializing TPDSetup in Sandbox. Every answer, whether availability or
 * prime, lands in one list in arrival order, so the asserts index it by call order.
 */
package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static tech.velreto.tpdirect.support.StandIn.APP_ID;
import static tech.velreto.tpdirect.support.StandIn.APP_KEY;
import static tech.velreto.tpdirect.support.StandIn.await;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.TransactionInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.gateway.GatewayStandIn;
import tech.velreto.tpdirect.callback.dto.TPDCardInfoDto;
import tech.velreto.tpdirect.support.StandIn;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    private static final int REQUEST_CODE = 42;

    /** The app's activity: it keeps what Google Pay hands to onActivityResult. */
    public static class PayActivity extends Activity {
        /**
         * Each entry holds the request code, the result code and the Intent, in that order.
         */
        final List<Object[]> results = new ArrayList<>();

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            results.add(new Object[]{requestCode, resultCode, data});
        }
    }

    private PayActivity activity;
    private GatewayStandIn gateway;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.resetSdk();
        gateway = StandIn.gateway().start();
        activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        TPDSetup.initInstance(activity, APP_ID, APP_KEY, TPDServerType.Sandbox);
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(gateway);
    }

    private TPDGooglePay googlePay(TPDCard.CardType[] networks, TPDCard.AuthMethod... authMethods) {
        TPDMerchant merchant = new TPDMerchant();
        merchant.setMerchantName("Example shop");
        merchant.setSupportedNetworks(networks);
        merchant.setSupportedAuthMethods(authMethods);
        return new TPDGooglePay(activity, merchant, new TPDConsumer());
    }

    private void checkAvailable(TPDGooglePay googlePay) throws InterruptedException {
        // Records "ready msg", for example "true " for a ready check with an empty message. Once
        // the list holds any answer this wait returns at once, so later checks rely on their
        // answer being added before the list is read.
        googlePay.isGooglePayAvailable((ready, msg) -> answers.add(ready + " " + msg));
        await(() -> !answers.isEmpty());
    }

    private PaymentData pay(TPDGooglePay googlePay) throws InterruptedException {
        // Waits for the result to reach the activity, checks that it came back with REQUEST_CODE
        // and RESULT_OK, and reads the PaymentData out of its Intent.
        googlePay.requestPayment(TransactionInfo.newBuilder().setTotalPrice("100").setTotalPriceStatus(3).setCurrencyCode("TWD").build(), REQUEST_CODE);
        await(() -> !activity.results.isEmpty());
        assertEquals(REQUEST_CODE, activity.results.get(0)[0]);
        assertEquals(Activity.RESULT_OK, activity.results.get(0)[1]);
        return PaymentData.getFromIntent((Intent) activity.results.get(0)[2]);
    }

    /**
     * Success adds [prime, cardInfo, reference] and failure adds "status msg". The wait for two
     * answers counts the availability answer too, so exactly one checkAvailable must come first.
     */
    private void getPrime(TPDGooglePay googlePay, PaymentData paymentData) throws InterruptedException {
        googlePay.getPrime(paymentData, (prime, cardInfo, reference) -> answers.add(new Object[]{prime, cardInfo, reference}),
                (status, msg) -> answers.add(status + " " + msg));
        await(() -> answers.size() == 2);
    }

    @Test
    public void availableThenPaymentThenPrime() throws Exception {
        TPDGooglePay googlePay = googlePay(new TPDCard.CardType[]{TPDCard.CardType.MasterCard, TPDCard.CardType.JCB}, TPDCard.AuthMethod.PanOnly);
        checkAvailable(googlePay);
        assertEquals("true ", answers.get(0));

        getPrime(googlePay, pay(googlePay));
        Object[] success = (Object[]) answers.get(1);
        assertTrue(((String) success[0]).startsWith("pr_"));
        assertEquals("555555", ((TPDCardInfoDto) success[1]).getBincode());
        assertNotNull(success[2]);
    }

    @Test
    public void notReadyWithoutACardOfTheMerchantsNetworksNorWithoutAuthMethodsOrNetworks() throws Exception {
        // A JCB-only merchant answers not ready with an empty message, and a Visa merchant with no
        // auth methods gets the message shown. With null networks only the false is fixed.
        checkAvailable(googlePay(new TPDCard.CardType[]{TPDCard.CardType.JCB}, TPDCard.AuthMethod.PanOnly));
        checkAvailable(googlePay(new TPDCard.CardType[]{TPDCard.CardType.Visa}));
        assertEquals("[false , false Auth methods cannot be null or empty.]", answers.toString());
        checkAvailable(googlePay(null, TPDCard.AuthMethod.PanOnly));
        assertEquals(3, answers.size());
        assertTrue(answers.get(2).toString().startsWith("false "));
    }

    @Test
    public void noPaymentDataIs88009AndAForeignTokenIsRefusedByTheGateway() throws Exception {
        TPDGooglePay googlePay = googlePay(new TPDCard.CardType[]{TPDCard.CardType.Visa}, TPDCard.AuthMethod.Cryptogram3DS);
        checkAvailable(googlePay);
        // A null PaymentData fails with 88009 before getPrime returns, since the answer is read
        // without waiting, and an empty "{}" fails the same way.
        googlePay.getPrime(null, (prime, cardInfo, reference) -> answers.add(prime), (status, msg) -> answers.add(status + " " + msg));
        assertEquals("88009 Can not obtain payment data.", answers.get(1));
        googlePay.getPrime(PaymentData.fromJson("{}"), (prime, cardInfo, reference) -> answers.add(prime), (status, msg) -> answers.add(status + " " + msg));
        assertEquals("[88009 Can not obtain payment data.]", answers.subList(2, answers.size()).toString());
        // Drops the second 88009, so one failure remains beside the availability answer.
        answers.remove(2);

        JSONObject paymentData = new JSONObject(pay(googlePay).toJson());
        JSONObject tokenization = paymentData.getJSONObject("paymentMethodData").getJSONObject("tokenizationData");
        // Rewrites the gateway field inside the token JSON of a real payment, and the gateway then
        // refuses the token with status 7.
        tokenization.put("token", new JSONObject(tokenization.getString("token")).put("gateway", "another-gateway").toString());
        // Removing the first 88009 leaves only the availability answer, so getPrime's wait for two
        // answers holds.
        answers.remove(1);
        getPrime(googlePay, PaymentData.fromJson(paymentData.toString()));
        assertEquals("7 Invalid pay_token_data", answers.get(1));
    }
}
