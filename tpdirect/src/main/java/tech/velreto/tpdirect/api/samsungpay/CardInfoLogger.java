/*
 * Asks the payment manager for the user's cards and logs, through SDKLog, how many belong to each
 * of four brands. The caller starts it with requestCardInfo, and the outcome arrives later in
 * onResult or onFailure; neither returns anything to the caller.
 */
package tech.velreto.tpdirect.api.samsungpay;

import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import java.util.List;

import tech.velreto.tpdirect.utils.SDKLog;

class CardInfoLogger implements PaymentManager.CardInfoListener {
  private final PaymentManager paymentManager;
  private final String tag = CardInfoLogger.class.getSimpleName();

  public CardInfoLogger(PaymentManager manager) {
    paymentManager = manager;
  }

  public void requestCardInfo(Bundle bundle) {
    // Passes itself as the listener, so the outcome arrives in onResult or onFailure rather than
    // as a return value.
    paymentManager.requestCardInfo(bundle, this);
  }

  @Override
  public void onResult(List<CardInfo> cardInfoList) {
    int cntVisa=0;
    int cntMasterCard=0;
    int cntAmex=0;
    int cntDiscover=0;
    String cardinfo = "Card Info : ";

    // A null list skips counting, so the log shows all four counts as zero.
    if (cardInfoList != null) {
      for (int i = 0; i < cardInfoList.size(); i++) {
        CardInfo info = cardInfoList.get(i);
        SpaySdk.Brand cardBrand = info.getBrand();

        // Count the cards of each brand.
        switch (cardBrand) {
          case VISA:
            cntVisa++;
            break;
          case MASTERCARD:
            cntMasterCard++;
            break;
          case AMERICANEXPRESS:
            cntAmex++;
            break;
          case DISCOVER:
            cntDiscover++;
            break;
          // Brands other than the four counted ones are ignored.
          default:
            break;
        }
      }
    }
    // Two VISA cards and one DISCOVER give "Card Info :  VI=2, MC=0, AX=0, DS=1".
    cardinfo += " VI="+cntVisa+", MC="+cntMasterCard+", AX="+cntAmex+", DS="+cntDiscover;
    SDKLog.d(tag, "cardInfoListener onResult" + cardinfo);
  }

  @Override
  public void onFailure(int errorCode, Bundle errorData) {
    SDKLog.d(tag, "cardInfoListener onFailure" + errorCode);
  }
}
