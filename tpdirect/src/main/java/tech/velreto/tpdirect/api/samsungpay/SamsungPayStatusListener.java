/*
 * Receives the Samsung Pay availability result and turns it into a SamsungPayStatusEvent posted on
 * the default EventBus, with a readable name for the error reason. Only SPAY_READY yields a ready
 * event with an empty error; every other status, and onFail, yields not-ready. For two NOT_READY
 * reasons it also calls the SamsungPay instance it was given, to start setup or to open the update
 * page.
 */
package tech.velreto.tpdirect.api.samsungpay;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;

import tech.velreto.tpdirect.utils.SamsungPayErrorCodeUtil;
import tech.velreto.tpdirect.utils.eventbus.EventBus;

class SamsungPayStatusListener implements StatusListener {

  private final SamsungPay samsungPay;

  public SamsungPayStatusListener(SamsungPay samsungPay) {
    this.samsungPay = samsungPay;
  }

  @Override public void onSuccess(int status, Bundle bundle) {

    // Bundle.getInt returns 0 when "errorReason" is absent, so 0 is then the code looked up for a
    // name.
    int errorCode = bundle.getInt("errorReason");
    String message;
    // Each status posts one event.
    switch (status) {
      case SpaySdk.SPAY_NOT_SUPPORTED:
        message = SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(errorCode);
        EventBus.getDefault().post(new SamsungPayStatusEvent(false, message));
        break;
      // The event is posted before setup or update is launched, so subscribers see not-ready
      // first.
      case SpaySdk.SPAY_NOT_READY:
        message = SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(errorCode);
        EventBus.getDefault().post(new SamsungPayStatusEvent(false, message));
        if (errorCode == SpaySdk.ERROR_SETUP_NOT_COMPLETED) {
          //prompt to active and setup samsungpay
          samsungPay.activateSamsungPay();
        }
        if (errorCode == SpaySdk.ERROR_APP_UPDATE_NEEDED) {
          //prompt to update
          samsungPay.goToUpdatePage();
        }
        break;
      // Default appears before SPAY_READY, but Java matches case labels regardless of their
      // position, so SPAY_READY still reaches its own branch.
      default:
        message = SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(errorCode);
        EventBus.getDefault().post(new SamsungPayStatusEvent(false, message));
        break;
      case SpaySdk.SPAY_READY:
        EventBus.getDefault().post(new SamsungPayStatusEvent(true, ""));
        break;
    }
  }

  @Override public void onFail(int errorCode, Bundle bundle) {
    int error = bundle.getInt("errorReason");
    String message = SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(error);
    EventBus.getDefault().post(new SamsungPayStatusEvent(false, message));
  }

  public static class SamsungPayStatusEvent {
    boolean readyToPay;
    String error;

    public SamsungPayStatusEvent(boolean readyToPay, String error) {
      this.readyToPay  = readyToPay;
      this.error = error;
    }

    public boolean getIsReadyToPay() {
      return readyToPay;
    }

    public String getError() {
      return error;
    }

    @NonNull @Override public String toString() {
      return "SamsungPayStatusEvent{" + "isReadyToPay=" + readyToPay + ", error='" + error + '\'' + '}';
    }
  }
}
