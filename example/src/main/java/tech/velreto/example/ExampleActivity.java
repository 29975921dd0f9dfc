/*
 * Sets up the TPDirect SDK against the sandbox when the activity is created, then wires the
 * getPrime button to TPDCard. Each press reads the card from the form and writes either the prime
 * with the card's bincode, last four, type and identifier, or the failure status and message, into
 * the result view.
 */
package tech.velreto.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import tech.velreto.tpdirect.api.TPDCard;
import tech.velreto.tpdirect.api.TPDForm;
import tech.velreto.tpdirect.api.TPDServerType;
import tech.velreto.tpdirect.api.TPDSetup;

/**
 * What an app writes to take a card: a TPDForm and a button that gets a prime for it.
 */
public class ExampleActivity extends Activity {
    /** The merchant's sandbox app id and key. */
    public static final int APP_ID = 12345;
    public static final String APP_KEY = "app_key_for_tests";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example);
        // This runs in onCreate, so the SDK is set up before the button can be pressed.
        TPDSetup.initInstance(this, APP_ID, APP_KEY, TPDServerType.Sandbox);

        TPDForm form = findViewById(R.id.form);
        TextView result = findViewById(R.id.result);
        // The result text stays empty until one of the two callbacks sets it, and ExampleRunner
        // polls for exactly that.
        findViewById(R.id.getPrime).setOnClickListener(view -> TPDCard.setup(form)
                .onSuccessCallback((prime, cardInfo, cardIdentifier, merchantReferenceInfo) -> result.setText(
                        "prime: " + prime + "\ncard: bincode " + cardInfo.getBincode() + ", last four "
                                + cardInfo.getLastFour() + ", type " + cardInfo.getCardType()
                                + "\ncard identifier: " + cardIdentifier))
                .onFailureCallback((status, message) -> result.setText("failed: " + status + " " + message))
                .getPrime());
    }
}
