/*
 * Robolectric tests of the merchant device-id flow. initialize starts a gateway and then
 * MerchantSettings in Sandbox, and each test waits on what the gateway counts, or on keys in the
 * shared preferences, before asserting. An id starting with "VS" is the one the gateway assigned,
 * while the failure tests expect a local id starting with "V014". The quota test reads and
 * rewrites the DDCA_QUOTA_ keys directly to make time pass between requests.
 */
package merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tech.velreto.tpdirect.support.StandIn.APP_KEY;
import static tech.velreto.tpdirect.support.StandIn.await;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.gateway.GatewayStandIn;
import tech.velreto.tpdirect.support.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("tech.velreto.CDMerchantRBA", 0);
    private GatewayStandIn gateway;

    @Before
    public void setUp() throws Exception {
        StandIn.resetSdk();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(gateway);
    }

    /**
     * The gateway is started before MerchantSettings.initialize, so the first device-id request
     * made by initialize reaches it and can be waited on and counted.
     */
    private void initialize(GatewayStandIn standIn) throws Exception {
        gateway = standIn.start();
        MerchantSettings.initialize(context, String.valueOf(StandIn.APP_ID), APP_KEY, RbaEnvironment.Sandbox);
    }

    @Test
    public void initializeStoresTheAssignedIdAndTheLoaderHandsItOn() throws Exception {
        initialize(StandIn.gateway());
        await(() -> MerchantSettings.getInstance(context).getDeviceId().startsWith("VS"));

        List<Object> answers = new ArrayList<>();
        // Both callbacks feed one list, and the asserts read it straight away, so each load is
        // expected to answer before it returns. The first answers with the stored id, and the one
        // given a null context answers -1 through the failure callback.
        new DeviceIdLoader().setSuccessCallback(answers::add).setFailureCallback(answers::add).load(context);
        new DeviceIdLoader().setSuccessCallback(answers::add).setFailureCallback(answers::add).load(null);
        assertEquals(MerchantSettings.getInstance(context).getDeviceId(), answers.get(0));
        assertEquals(-1, answers.get(1));
        await(() -> gateway.deviceRequests() == 2);
    }

    private void requestAndSettle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            MerchantSettings.getInstance(context).requestWithQuota(MerchantSettings.REQUEST_LOAD_DEVICE_ID);
        }
        StandIn.settle();
    }

    /**
     * The period start is stored as a string holding a long, and subtracting millis makes that
     * much time look elapsed on the next request. This must only run once DDCA_QUOTA_TIMESTAMP
     * exists, or parseLong throws.
     */
    private void movePeriodStartBack(long millis) {
        long timestamp = Long.parseLong(prefs.getString("DDCA_QUOTA_TIMESTAMP", ""));
        prefs.edit().putString("DDCA_QUOTA_TIMESTAMP", String.valueOf(timestamp - millis)).commit();
    }

    @Test
    public void quotaIsUsedUpAndRefilledByWholePeriodsUpToItsMax() throws Exception {
        initialize(StandIn.gateway().quota(2, 60));
        await(() -> prefs.contains("DDCA_QUOTA_MAX"));

        // The counts fit a max of 2 per 60-second period, with initialize's own request not
        // drawing on it. That request plus 2 of these 3 gives 3 and leaves 0. Going 90 s back
        // refills one whole period, so 1 of 2 passes, for 4. Going 600 s back is ten periods but
        // refills only to the max of 2, so 2 of 3 pass, for 6.
        requestAndSettle(3);
        assertEquals(3, gateway.deviceRequests());
        assertEquals("0", prefs.getString("DDCA_QUOTA_LEFT", ""));

        movePeriodStartBack(90_000);
        requestAndSettle(2);
        assertEquals(4, gateway.deviceRequests());

        movePeriodStartBack(600_000);
        requestAndSettle(3);
        assertEquals(6, gateway.deviceRequests());
    }

    @Test
    public void failuresAreReportedAndALocalIdKept() throws Exception {
        // The network is cut before initialize, so the first device-id request fails with -3, and
        // that failure is reported to the gateway once.
        StandIn.noNetwork(context);
        initialize(StandIn.gateway());
        await(() -> gateway.errorReports().size() == 1);
        assertEquals("Request failed: -3 Internet Unavailable", gateway.errorReports().get(0).getString("errorMessage"));
        assertTrue(MerchantSettings.getInstance(context).getDeviceId().startsWith("V014"));
    }

    @Test
    public void aRequestSignedWithAnotherKeyIsRefused() throws Exception {
        // The gateway checks signatures with a different secret, so it refuses the request and
        // counts no device request.
        initialize(StandIn.gateway().hmacSecret("another secret"));
        await(() -> gateway.refusedSignatures() == 1);
        StandIn.settle();
        assertEquals(0, gateway.deviceRequests());
        assertTrue(MerchantSettings.getInstance(context).getDeviceId().startsWith("V014"));
    }
}
