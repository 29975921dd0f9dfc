/*
 * Runs Samsung Pay for the SDK: it checks availability and runs an in-app payment to get a prime.
 * Results are delivered through a SamsungPayEventObserver on the event bus rather than returned.
 * Both public methods lazily build the SamsungPayWrapper, make sure the observer is registered,
 * and give it the listener or callbacks before starting the request, so the observer is ready
 * before any event can arrive. getPrime also lazily builds one PaymentMgrWrapper, reuses it for
 * later payments, sets the amounts and starts the payment.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import tech.velreto.tpdirect.api.samsungpay.PaymentMgrWrapper;
import tech.velreto.tpdirect.api.samsungpay.SamsungPayEventObserver;
import tech.velreto.tpdirect.api.samsungpay.SamsungPayWrapper;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.TPDSamsungPayGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDSamsungPayStatusListener;
import tech.velreto.tpdirect.utils.eventbus.EventBus;
import tech.velreto.tpdirect.utils.eventbus.ITappayEventBus;

@SuppressWarnings({"unused", "FieldCanBeLocal", "WeakerAccess"})
public class TPDSamsungPay {
    private Context context;
    private TPDMerchant merchant;
    private String serviceId;
    private PaymentMgrWrapper paymentMgrWrapper;
    private SamsungPayWrapper samsungPayWrapper;
    private SamsungPayEventObserver eventObserver;
    private ITappayEventBus eventBus;

    /**
     * @param context   The Context.
     * @param serviceId The Samsung Pay service id.
     * @param tpdMerchant  relative information.
     */
    public TPDSamsungPay(@NonNull Context context, @NonNull String serviceId, @NonNull TPDMerchant tpdMerchant) {
        // With any null argument the constructor only logs an error and leaves every field null
        // instead of throwing.
        if (context != null && serviceId != null && tpdMerchant != null) {
            // Each instance gets its own observer, built with the given context.
            this.eventObserver = new SamsungPayEventObserver(context);

            this.context = context;
            this.merchant = tpdMerchant;
            this.serviceId = serviceId;
            this.setEventBus(EventBus.getDefault());
        } else {
            Log.e("TPDSamsungPay", "Incomplete parameters for TPDSamsungPay constructor.");
        }
    }

    private void ensureSamsungPayWrapper() {
        if (samsungPayWrapper == null) {
            // Created on first use from the service id and context, then reused by every later
            // call.
            setSamsungPayWrapper(new SamsungPayWrapper(serviceId, context));
        }
    }

    private void registerEventObserver() {
        // eventBus is null when the constructor rejected its arguments, and in that case the
        // default bus is fetched here.
        if (eventBus == null) {
            setEventBus(EventBus.getDefault());
        }

        // Checked first so that calling both public methods, or either one repeatedly, registers
        // the observer only once.
        if (!eventBus.isRegistered(eventObserver)) {
            eventBus.register(eventObserver);
        }
    }

    /**
     * Is Samsung Pay available?
     *
     * @param tpdSamsungPayStatusListener TPDSamsungPayStatusListener that gets the status.
     */
    public void isSamsungPayAvailable(@NonNull TPDSamsungPayStatusListener tpdSamsungPayStatusListener) {
        ensureSamsungPayWrapper();
        registerEventObserver();
        eventObserver.setSamsungPayStatusListener(tpdSamsungPayStatusListener);
        // The status arrives asynchronously through the listener set on the observer, not as a
        // return value.
        samsungPayWrapper.getSamsungPayStatus();
    }

    /**
     * @param itemTotalAmount The total amount of items included in the transaction.
     * @param shippingPrice   The shipping charge for the transaction.
     * @param tax             The tax amount for the transaction.
     * @param totalAmount     The total amount for the transaction.
     */
    public void getPrime(
            @NonNull String itemTotalAmount,
            @NonNull String shippingPrice,
            @NonNull String tax,
            @NonNull String totalAmount,
            @NonNull TPDSamsungPayGetPrimeSuccessCallback tpdGetPrimeSuccessCallback,
            @NonNull TPDGetPrimeFailureCallback tpdTokenFailureCallback) {

        ensureSamsungPayWrapper();
        registerEventObserver();
        eventObserver.setPrimeCallbacks(tpdGetPrimeSuccessCallback, tpdTokenFailureCallback);
        if (paymentMgrWrapper == null) {
            paymentMgrWrapper = new PaymentMgrWrapper(context, serviceId, merchant);
        }
        // The amounts are passed on unchanged as strings. Each call overwrites the previous
        // transaction info on the shared PaymentMgrWrapper before the payment starts.
        paymentMgrWrapper.setTransactionInfo(itemTotalAmount, shippingPrice, tax, totalAmount);
        paymentMgrWrapper.startInAppPay();
    }

    /**
     * Set event bus.
     *
     * @param eventBus The ITappayEventBus for communicating inside SDK.
     */
    void setEventBus(@NonNull ITappayEventBus eventBus) {
        // Package-private, so code in this package can supply another ITappayEventBus. The
        // observer is registered on whichever bus is set when a public method next runs.
        this.eventBus = eventBus;
    }

    void setSamsungPayWrapper(@NonNull SamsungPayWrapper samsungPayWrapper) {
        this.samsungPayWrapper = samsungPayWrapper;
    }
}
