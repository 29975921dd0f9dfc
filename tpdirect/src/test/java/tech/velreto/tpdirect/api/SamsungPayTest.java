/*
 * Robolectric tests of TPDSamsungPay's availability check and prime request. Before each test the
 * SDK singletons and the default EventBus are reset, the SamsungPay status is set to ready, and a
 * fresh gateway is started. Each test builds its TPDSamsungPay through samsungPay(appKey), which
 * initializes TPDSetup first. Every callback writes into the shared answers list, and the helpers
 * wait on that list's size before the test reads what arrived.
 */
package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static tech.velreto.tpdirect.support.StandIn.APP_ID;
import static tech.velreto.tpdirect.support.StandIn.APP_KEY;
import static tech.velreto.tpdirect.support.StandIn.await;

import android.content.Context;

import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.gateway.GatewayStandIn;
import tech.velreto.tpdirect.callback.dto.TPDCardDto;
import tech.velreto.tpdirect.callback.dto.TPDCardInfoDto;
import tech.velreto.tpdirect.support.StandIn;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SamsungPayTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private GatewayStandIn gateway;
    /**
     * Holds each callback result in arrival order: availability answers as "ready msg" strings,
     * prime successes as four-element Object arrays, and prime failures as "status msg" strings.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.resetSdk();
        // The default EventBus is process-wide, so it is reset along with the SDK singletons;
        // otherwise state from an earlier test would carry into this one.
        EventBus.getDefault().destructSelf();
        // Each test starts with Samsung Pay ready and no error; a test that needs another state
        // calls setStatus before it checks.
        SamsungPay.setStatus(SpaySdk.SPAY_READY, SpaySdk.ERROR_NONE);
        gateway = StandIn.gateway().start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(gateway);
    }

    private TPDSamsungPay samsungPay(String appKey) {
        // The key passed here goes only into TPDSetup and is not checked yet; a wrong key shows up
        // only when the gateway refuses the prime, as the last test shows.
        TPDSetup.initInstance(context, APP_ID, appKey, TPDServerType.Sandbox);
        TPDMerchant merchant = new TPDMerchant();
        merchant.setMerchantName("Example shop");
        merchant.setSamsungMerchantId("samsung-merchant-1");
        merchant.setCurrencyCode("TWD");
        merchant.setSupportedNetworks(new TPDCard.CardType[]{TPDCard.CardType.Visa, TPDCard.CardType.MasterCard});
        return new TPDSamsungPay(context, "service-id", merchant);
    }

    private void checkAvailable(TPDSamsungPay samsungPay) throws InterruptedException {
        // The count is taken before the call so the wait ends on this call's answer. settle() then
        // gives a second callback time to arrive, which lets the tests assert that the answer came
        // exactly once.
        int told = answers.size();
        samsungPay.isSamsungPayAvailable((ready, msg) -> answers.add(ready + " " + msg));
        await(() -> answers.size() > told);
        StandIn.settle();
    }

    private void getPrime(TPDSamsungPay samsungPay) throws InterruptedException {
        // The last amount is the sum of the first three: 100 + 10 + 5 = 115.
        samsungPay.getPrime("100", "10", "5", "115",
                (prime, cardInfo, reference, card) -> answers.add(new Object[]{prime, cardInfo, reference, card}),
                (status, msg) -> answers.add(status + " " + msg));
        // The wait ends on the first answer of any kind, so a test that calls this helper twice
        // must clear answers in between.
        await(() -> !answers.isEmpty());
    }

    @Test
    public void readyIsToldOnce() throws Exception {
        checkAvailable(samsungPay(APP_KEY));
        assertEquals("[true ]", answers.toString());
    }

    @Test
    public void notReadyIsToldOnceWithTheErrorName() throws Exception {
        SamsungPay.setStatus(SpaySdk.SPAY_NOT_READY, SpaySdk.ERROR_SETUP_NOT_COMPLETED);
        // The prompt counter is read before both checks. The final assertion requires that the
        // setup-not-completed check and the not-supported check together raise it by exactly one.
        int prompts = SamsungPay.prompts();
        TPDSamsungPay samsungPay = samsungPay(APP_KEY);
        checkAvailable(samsungPay);
        SamsungPay.setStatus(SpaySdk.SPAY_NOT_SUPPORTED, SpaySdk.ERROR_NONE);
        checkAvailable(samsungPay);
        // A not-ready answer carries the name of the SpaySdk error constant, and ERROR_NONE is no
        // exception.
        assertEquals("[false ERROR_SETUP_NOT_COMPLETED, false ERROR_NONE]", answers.toString());
        assertEquals(prompts + 1, SamsungPay.prompts());
    }

    @Test
    public void paymentCredentialGetsAPrimeWithTheCardsLastFour() throws Exception {
        getPrime(samsungPay(APP_KEY));
        // The elements are in the order the success lambda stores them: prime, card info,
        // reference, card.
        Object[] success = (Object[]) answers.get(0);
        assertTrue(((String) success[0]).startsWith("pr_"));
        // The bincode and the last four digits come from the same card, 424242 at the front and
        // 4242 at the end.
        assertEquals("424242", ((TPDCardInfoDto) success[1]).getBincode());
        assertNotNull(success[2]);
        assertEquals("4242", ((TPDCardDto) success[3]).getLastFour());
    }

    @Test
    public void userCancelIs88012AndAnotherErrorIs88011WithItsName() throws Exception {
        TPDSamsungPay samsungPay = samsungPay(APP_KEY);
        // Only the next payment fails. A user cancel maps to 88012 with fixed text, while any
        // other error maps to 88011 with the numeric code and the constant name.
        PaymentManager.failNextPaymentWith(SpaySdk.ERROR_USER_CANCELED);
        getPrime(samsungPay);
        assertEquals("88012 Samsung Pay canceled by user.", answers.get(0));
        PaymentManager.failNextPaymentWith(PaymentManager.ERROR_PAYMENT_FAILED);
        // The list is cleared because getPrime's wait and the read of index 0 both assume the list
        // holds only this call's answer.
        answers.clear();
        getPrime(samsungPay);
        assertEquals("88011 Samsung Pay Error. Error Code:-402, msg:ERROR_PAYMENT_FAILED", answers.get(0));
    }

    @Test
    public void aCredentialTheGatewayRefusesPassesItsStatusThrough() throws Exception {
        // The gateway's refusal reaches the failure callback with its own status 2 and message,
        // unchanged.
        getPrime(samsungPay("not_the_key"));
        assertEquals("2 Invalid app_id or app_key", answers.get(0));
    }
}
