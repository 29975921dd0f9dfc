/*
 * Creates a SamsungPay client on first use and queries whether Samsung Pay is available. The
 * answer arrives asynchronously, as a SamsungPayStatusEvent from SamsungPayStatusListener. The
 * partner info, tagged as in-app payment with the service id, is built once unless setPartnerInfo
 * supplied one first.
 */
package tech.velreto.tpdirect.api.samsungpay;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

public class SamsungPayWrapper {

  private final String serviceId;
  private final Context context;
  private SamsungPay samsungPay;
  private PartnerInfo partnerInfo;
  private SamsungPayStatusListener statusListener;

  public SamsungPayWrapper(@NonNull String serviceId, final @NonNull Context context) {
    this.serviceId = serviceId;
    this.context = context;
  }

  private void createSamsungPay() {
    if (partnerInfo == null) {
      initPartnerInfo();
    }
    samsungPay = new SamsungPay(context, partnerInfo);
  }

  private void initPartnerInfo() {
    Bundle bundle = new Bundle();
    bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
    setPartnerInfo(new PartnerInfo(serviceId, bundle));
  }

  public void getSamsungPayStatus() {
    if (samsungPay == null) {
      createSamsungPay();
    }
    // A new listener replaces the previous one on every status query.
    statusListener = new SamsungPayStatusListener(samsungPay);
    samsungPay.getSamsungPayStatus(statusListener);
  }

  void setPartnerInfo(PartnerInfo partnerInfo) {
    this.partnerInfo = partnerInfo;
  }

  /**
   * Uses the client created by getSamsungPayStatus, so that method must have run first.
   */
  public void gotoUpdatePage() {
    samsungPay.goToUpdatePage();
  }
}
