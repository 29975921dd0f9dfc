package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.callback.dto.TPDCardDto;
import tech.velreto.tpdirect.callback.dto.TPDCardInfoDto;
import tech.velreto.tpdirect.callback.dto.TPDMerchantReferenceInfoDto;

/**
 * Called with the Samsung Pay prime, the card info, the merchant reference info and the card's last four digits.
 */
public interface TPDSamsungPayGetPrimeSuccessCallback {

    void onSuccess(String prime, TPDCardInfoDto cardInfo, TPDMerchantReferenceInfoDto merchantReferenceInfo, TPDCardDto cardDto);
}
