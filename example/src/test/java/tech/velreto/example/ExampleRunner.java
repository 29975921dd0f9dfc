package tech.velreto.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.gateway.GatewayStandIn;

/**
 * Runs the example as a device would: the gateway stand-in is up, the user types a test card
 * into the form and presses the button, and what the activity shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    /**
     * Appends to the field's Editable, as typing would, so any text already in the field stays in
     * front.
     */
    private static void type(ExampleActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).getText().append(text);
    }

    @Test
    public void run() throws Exception {
        GatewayStandIn gateway = new GatewayStandIn(ExampleActivity.APP_ID, ExampleActivity.APP_KEY).start();
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            // The form's field ids belong to the SDK's R class, while getPrime and result are the
            // example's own ids.
            type(activity, tech.velreto.tpdirect.R.id.tpdCardEditText1, "4242424242424242");
            type(activity, tech.velreto.tpdirect.R.id.tpdMonthEditText, "12");
            type(activity, tech.velreto.tpdirect.R.id.tpdYearEditText, "39");
            type(activity, tech.velreto.tpdirect.R.id.tpdCCVEditText, "123");
            activity.findViewById(R.id.getPrime).performClick();

            TextView result = activity.findViewById(R.id.result);
            // An empty text means no callback has run yet, so the loop stops at the first result
            // or at the 20000 ms deadline.
            long end = System.currentTimeMillis() + 20000;
            while (result.getText().length() == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                // Idling runs the work queued on Robolectric's main looper, which is where a
                // posted callback would reach the view.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // After a timeout this prints an empty result, and the test asserts nothing either
            // way.
            System.out.println("Example shows:\n" + result.getText());
        } finally {
            gateway.stop();
        }
    }
}
