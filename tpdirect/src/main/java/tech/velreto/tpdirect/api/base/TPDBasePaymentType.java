/*
 * Base for payment types that holds the context and an event bus which subclasses can set, or
 * which falls back to the default EventBus on first registration. It also offers shared steps:
 * opening a URL in a viewer app, registering an observer at most once, and checking a return URL
 * and saving it to TPDSetup.
 */
package tech.velreto.tpdirect.api.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import tech.velreto.tpdirect.api.TPDSetup;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.exception.TPDCustomException;
import tech.velreto.tpdirect.model.IEventObserverable;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.eventbus.EventBus;
import tech.velreto.tpdirect.utils.eventbus.ITappayEventBus;

public abstract class TPDBasePaymentType {


    protected final Context context;
    protected ITappayEventBus eventBus;


    public TPDBasePaymentType(@NonNull Context context) {
        this.context = context;
    }

    protected void setEventBus(@NonNull ITappayEventBus eventBus) {
        this.eventBus = eventBus;
    }

    public void redirectWithUrl(String link){
        Uri webpage = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // Needed because the context may not be an Activity; Android refuses to start an activity
        // from a non-Activity context without FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        // must - start the activity from the context
        context.startActivity(intent);
    }


    /**
     * Fills eventBus with the default bus if none was set, then registers the observer only if the
     * bus does not already hold it, so repeated calls don't register it twice.
     */
    protected void ensureEventObserverIsRegistered(@NonNull IEventObserverable eventObserverable) {
        if (eventBus == null) {
            setEventBus(EventBus.getDefault());
        }
        if (!eventBus.isRegistered(eventObserverable)) {
            eventBus.register(eventObserverable);
        }
    }

    protected void saveUriToTPDSetup(@NonNull Context context, @NonNull String returnUrl) {
        TPDSetup.getInstance(context).saveMerchantAppLaunchUri(returnUrl);
    }

    protected void preCheckReturnUrl(String returnUrl) throws TPDCustomException {
        // A null URL fails before Validation is asked. The exception message ends with the raw
        // value, so a null URL is reported as "null".
        if (returnUrl == null || !Validation.isUriValid(returnUrl)) {
            throw new TPDCustomException(TPDErrorConstants.MSG_INVALID_RETURN_URL + " : " + returnUrl);
        }
    }


}
