package tech.velreto.tpdirect.support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import merchant.MerchantSettings;
import stubs.gateway.GatewayStandIn;
import tech.velreto.tpdirect.api.TPDSetup;

/**
 * Test helpers: the gateway stand-in with this merchant, a fresh SDK state for each test, and
 * waiting until background work has reached the main looper.
 */
public final class StandIn {
    public static final int APP_ID = 12345;
    public static final String APP_KEY = "app_key_for_tests";

    private StandIn() {
    }

    public static GatewayStandIn gateway() {
        return new GatewayStandIn(APP_ID, APP_KEY);
    }

    /** The SDK's singletons are process-wide; each test starts from none. */
    public static void resetSdk() throws Exception {
        for (Class<?> type : new Class<?>[]{TPDSetup.class, MerchantSettings.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    public static void noNetwork(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Stops the stand-in once the SDK's background tasks, which run one at a time process-wide,
     * are done: a task left to retry against a stopped server would hold up the next test's.
     */
    public static void stop(GatewayStandIn gateway) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(30, TimeUnit.SECONDS);
        gateway.stop();
    }

    /** Lets background tasks already started finish and deliver. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
