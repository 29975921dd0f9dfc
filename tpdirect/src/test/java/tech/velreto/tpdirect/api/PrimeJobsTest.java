/*
 * Robolectric tests of the prime-getting jobs against a gateway. They cover TPDSetup and the
 * device id it takes on, card primes from a TPDForm or from a TPDCard built from buffers, the
 * failure codes these report, tasks whose Context is gone, CCV primes from a TPDCcvForm, and
 * certificate pinning. Callbacks append to successes and failures. Tests either wait on the sizes
 * of these lists or, where the failure arrives before the call returns, read them at once.
 */
package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static tech.velreto.tpdirect.support.StandIn.APP_ID;
import static tech.velreto.tpdirect.support.StandIn.APP_KEY;
import static tech.velreto.tpdirect.support.StandIn.await;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import merchant.MerchantSettings;
import stubs.gateway.GatewayStandIn;
import tech.velreto.tpdirect.R;
import tech.velreto.tpdirect.callback.dto.TPDCardInfoDto;
import tech.velreto.tpdirect.constant.TPDConstants;
import tech.velreto.tpdirect.model.GetLinePayPrimeTask;
import tech.velreto.tpdirect.model.HttpPostTask;
import tech.velreto.tpdirect.model.HttpPostTaskDto;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.support.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PrimeJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private GatewayStandIn gateway;
    private final List<Object[]> successes = new ArrayList<>();
    private final List<Object[]> failures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.resetSdk();
    }

    @After
    public void tearDown() throws Exception {
        // gateway stays null in the test that never starts one.
        if (gateway != null) StandIn.stop(gateway);
    }

    private void start(GatewayStandIn standIn, String appKey) throws Exception {
        gateway = standIn.start();
        // The gateway starts before TPDSetup, and the key given here is the one the gateway
        // judges, as the wrong-key test shows.
        TPDSetup.initInstance(context, APP_ID, appKey, TPDServerType.Sandbox);
    }

    private TPDCard card(String number, String ccv) {
        // Month 12 and year 39 are used throughout, and a success is recorded as [prime, cardInfo,
        // identifier, reference].
        return new TPDCard(context, new StringBuffer(number), new StringBuffer("12"), new StringBuffer("39"), new StringBuffer(ccv))
                .onSuccessCallback((prime, cardInfo, identifier, reference) -> successes.add(new Object[]{prime, cardInfo, identifier, reference}))
                .onFailureCallback((status, msg) -> failures.add(new Object[]{status, msg}));
    }

    private static void type(TPDNumberEditText field, String digits) {
        // Appends all the digits in one edit rather than key by key.
        field.getText().append(digits);
    }

    @Test
    public void setupStoresTheMerchantAndTheDeviceIdTheServiceAssigned() throws Exception {
        start(StandIn.gateway(), APP_KEY);
        TPDSetup setup = TPDSetup.getInstance(context);
        assertEquals(APP_ID, setup.getAppID());
        assertEquals(APP_KEY, setup.getAppKey());
        assertEquals(TPDServerType.Sandbox, TPDSetup.getServerType());

        await(() -> MerchantSettings.getInstance(context).getDeviceId().startsWith("VS"));
        // The id the gateway assigned during setup is the one TPDSetup reports as both the RBA
        // device id and the fraud id.
        assertEquals(MerchantSettings.getInstance(context).getDeviceId(), setup.getRbaDeviceId());
        assertEquals(setup.getRbaDeviceId(), setup.getFraudId());
    }

    @Test
    public void formCardGetsAPrimeWithCardInfoAndAStableIdentifier() throws Exception {
        start(StandIn.gateway(), APP_KEY);
        TPDForm form = new TPDForm(context);
        type(form.findViewById(R.id.tpdCardEditText1), "4242424242424242");
        type(form.findViewById(R.id.tpdMonthEditText), "12");
        type(form.findViewById(R.id.tpdYearEditText), "39");
        type(form.findViewById(R.id.tpdCCVEditText), "123");
        TPDCard tpdCard = TPDCard.setup(form)
                .onSuccessCallback((prime, cardInfo, identifier, reference) -> successes.add(new Object[]{prime, cardInfo, identifier, reference}))
                .onFailureCallback((status, msg) -> failures.add(new Object[]{status, msg}));

        // Each getPrime is waited on before the next, so the two results arrive in call order.
        tpdCard.getPrime();
        await(() -> successes.size() + failures.size() == 1);
        tpdCard.getPrime();
        await(() -> successes.size() + failures.size() == 2);

        assertEquals(0, failures.size());
        TPDCardInfoDto info = (TPDCardInfoDto) successes.get(0)[1];
        assertEquals("424242", info.getBincode());
        assertEquals("4242", info.getLastFour());
        assertEquals(TPDCard.CardType.Visa.getValue(), (int) info.getCardType());
        assertTrue(((String) successes.get(0)[0]).startsWith("pr_"));
        // Each call gets a new prime, while the card identifier stays the same for the same card.
        assertNotEquals(successes.get(0)[0], successes.get(1)[0]);
        assertEquals(successes.get(0)[2], successes.get(1)[2]);
        assertTrue(successes.get(0)[3] != null);
    }

    @Test
    public void createTokenGetsAPrimeForTheCardGiven() throws Exception {
        start(StandIn.gateway(), APP_KEY);
        // createToken on a card built straight from buffers succeeds, unlike getPrime in the next
        // test.
        card("378282246310005", "1234").createToken("UNKNOWN");
        await(() -> successes.size() + failures.size() == 1);
        assertEquals("0005", ((TPDCardInfoDto) successes.get(0)[1]).getLastFour());
    }

    @Test
    public void cardFailuresAsTheCodeNamesThem() throws Exception {
        start(StandIn.gateway(), APP_KEY);
        // getPrime on a TPDCard built from buffers rather than from a form fails with 88007 before
        // returning, even with data that createToken accepts.
        card("4242424242424242", "123").getPrime();
        assertEquals(88007, failures.get(0)[0]);

        StringBuffer number = new StringBuffer("4242424242424241");
        StringBuffer ccv = new StringBuffer("123");
        new TPDCard(context, number, new StringBuffer("12"), new StringBuffer("39"), ccv)
                .onFailureCallback((status, msg) -> failures.add(new Object[]{status, msg}))
                .createToken("UNKNOWN");
        // A number failing the Luhn check makes createToken fail with 88004, and both the number
        // and CCV buffers the card was given are emptied.
        assertEquals(88004, failures.get(1)[0]);
        assertEquals("", number.toString() + ccv);
    }

    @Test
    public void gatewayStatusPassesThroughForAWrongAppKey() throws Exception {
        start(StandIn.gateway(), "not_the_key");
        card("4242424242424242", "123").createToken("UNKNOWN");
        await(() -> failures.size() == 1);
        // The gateway's own status 2 and its message reach the failure callback unchanged.
        assertEquals(2, failures.get(0)[0]);
        assertEquals("Invalid app_id or app_key", failures.get(0)[1]);
    }

    @Test
    public void noNetworkIsMinusThree() throws Exception {
        start(StandIn.gateway(), APP_KEY);
        // With the network cut after setup, the request fails with -3 before createToken returns.
        StandIn.noNetwork(context);
        card("4242424242424242", "123").createToken("UNKNOWN");
        assertEquals(-3, failures.get(0)[0]);
    }

    @Test
    public void aTaskWhoseContextIsGoneSendsNothingAndReportsWithoutCrashing() throws Exception {
        TPDTaskListener listener = new TPDTaskListener() {
            public void onTaskSuccess(JSONObject result, TPDAPIHelper.TPDAPI api) { successes.add(new Object[]{result}); }
            public void onTaskFailed(int status, String msg, TPDAPIHelper.TPDAPI api) { failures.add(new Object[]{status, msg}); }
        };
        // A task whose weak Context is already cleared must send nothing. Only this HttpPostTask
        // has a listener here, and it reports 915 "Unknown error".
        new HttpPostTask(new HttpPostTaskDto.Builder().weakContext(new WeakReference<>(null))
                .tpdApi(TPDAPIHelper.TPDAPI.GetCcvPrime).tpdTaskListener(listener).build()).startTask();
        // The GetLinePayPrimeTask is built with a null Context and must end without a crash or a
        // success.
        new GetLinePayPrimeTask(null, TPDUrls.SANDBOX_URL, APP_ID, APP_KEY, "app", "", false, "tpdexample://payment", null,
                TPDAPIHelper.TPDAPI.GetLinePayPrime).startTask();
        await(() -> failures.size() == 1);
        StandIn.settle();
        assertEquals(0, successes.size());
        assertEquals("[915, Unknown error]", Arrays.toString(failures.get(0)));
    }

    private TPDCcvForm ccvForm(TPDConstants.CardType cardType, String ccv) {
        TPDCcvForm form = new TPDCcvForm(context);
        // The card type is set before typing, so the CCV field's length limit applies to the
        // digits typed.
        form.setCardType(cardType);
        type(form.findViewById(R.id.tpdCCVEditText), ccv);
        return form;
    }

    private TPDCcv ccv(TPDCcvForm form) {
        return TPDCcv.setup(form)
                .onSuccessCallback(ccvPrime -> successes.add(new Object[]{ccvPrime}))
                .onFailureCallback((status, msg) -> failures.add(new Object[]{status, msg}));
    }

    @Test
    public void ccvFormGetsACcvPrime() throws Exception {
        start(StandIn.gateway(), APP_KEY);
        // AMEX with four digits gives a CCV prime starting with "ccv_".
        ccv(ccvForm(TPDConstants.CardType.AMEX, "1234")).getPrime();
        await(() -> successes.size() + failures.size() == 1);
        assertTrue(((String) successes.get(0)[0]).startsWith("ccv_"));
    }

    @Test
    public void ccvOfTheWrongLengthForTheCardTypeIs88004() throws Exception {
        start(StandIn.gateway(), APP_KEY);
        TPDCcvForm form = ccvForm(TPDConstants.CardType.AMEX, "1234");
        // The four digits typed under AMEX stay in the field after the switch to VISA, and
        // getPrime rejects them with 88004 before returning.
        form.setCardType(TPDConstants.CardType.VISA);
        ccv(form).getPrime();
        assertEquals(88004, failures.get(0)[0]);
    }

    @Test
    public void certificateListWithoutTheServersPinFailsThePinning() throws Exception {
        // The pinned list holds only the alias "other", so the server certificate fails pinning
        // and the CCV request fails with 1005.
        start(StandIn.gateway().pinnedAliases("other"), APP_KEY);
        ccv(ccvForm(TPDConstants.CardType.VISA, "123")).getPrime();
        await(() -> failures.size() == 1);
        assertEquals(1005, failures.get(0)[0]);
        assertTrue(((String) failures.get(0)[1]).contains("Certificate pinning failure"));
    }
}
