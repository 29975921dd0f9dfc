/*
 * Turns card details typed into a TPDForm into a prime. setup binds a form, and the two chained
 * setters store the callbacks. getPrime copies the form's values into four StringBuffers, then
 * createToken sends them to TPDAPIHelper.getPrime with the app ID, app key and RBA device ID from
 * TPDSetup, naming this object as listener. The helper answers through onTaskSuccess or
 * onTaskFailed, which act only for the GetPrime API and forward to the stored callbacks. The
 * static validate checks buffers on its own, with no form or request.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDCardGetPrimeSuccessCallback;
import tech.velreto.tpdirect.callback.TPDGetPrimeFailureCallback;
import tech.velreto.tpdirect.callback.dto.TPDCardInfoDto;
import tech.velreto.tpdirect.callback.dto.TPDMerchantReferenceInfoDto;
import tech.velreto.tpdirect.constant.TPDConstants;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.model.TPDStatus;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.CardTypeMapper;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * This class is offering functions to get prime.
 */
public final class TPDCard implements TPDTaskListener {

    private Context context;
    private TPDForm form;
    /**
     * These are the buffer objects passed to the constructor, or empty ones from setup; getPrime
     * clears and refills them in place, so a caller holding them sees the form's values after each
     * call.
     */
    private StringBuffer cardNumber;
    private StringBuffer dueMonth;
    private StringBuffer dueYear;
    private StringBuffer ccv;
    private TPDSetup tpdSetup;
    private TPDCardGetPrimeSuccessCallback successCallback;
    private TPDGetPrimeFailureCallback failureCallback;

    /**
     * setup this class with {@link TPDForm}, make it more easy to get prime.
     * @param input set with TPDForm
     * @return {@link TPDCard}
     */
    public static TPDCard setup(TPDForm input) {
        // A null form yields null; otherwise the card starts with empty buffers that getPrime
        // later fills from the form.
        TPDCard tpdCard = null;
        if (input != null) {
            tpdCard = new TPDCard(input.getContext(), new StringBuffer(""), new StringBuffer(""), new StringBuffer(""), new StringBuffer(""));
            tpdCard.setForm(input);
        }
        return tpdCard;
    }

    /**
     * {@link TPDCard} constructor
     */
    public TPDCard(Context context, StringBuffer strCardNumber, StringBuffer strMonth, StringBuffer strYear, StringBuffer strCCV) {
        // With a null context the constructor stops here, leaving every field, including tpdSetup
        // and the buffers, null.
        if (context == null) {
            return;
        }

        this.context = context;

        // Null buffers are swapped for empty ones so that later deletes and appends in getPrime
        // work on real objects.
        if (strCardNumber == null) {
            strCardNumber = new StringBuffer("");
        }
        cardNumber = strCardNumber;

        if (strMonth == null) {
            strMonth = new StringBuffer("");
        }
        dueMonth = strMonth;

        if (strYear == null) {
            strYear = new StringBuffer("");
        }
        dueYear = strYear;

        if (strCCV == null) {
            strCCV = new StringBuffer("");
        }
        ccv = strCCV;

        tpdSetup = TPDSetup.getInstance(this.context);
    }

    /**
     * {@link TPDCard} constructor
     */
    public TPDCard(Context context, StringBuffer strCardNumber, StringBuffer strMonth, StringBuffer strYear) {
        // Without a CCV argument an empty CCV buffer is used.
        this(context, strCardNumber, strMonth, strYear, new StringBuffer(""));
    }

    private void setForm(TPDForm input) {
        form = input;
    }

    /**
     * validate credit card.
     *
     * @param strCardNumber {@link StringBuffer} from credit card number
     * @param strMonth      {@link StringBuffer} from due month
     * @param strYear       {@link StringBuffer} from due year
     * @param strCCV        {@link StringBuffer} from ccv
     * @return {@link TPDCardValidationResult}
     * <br>Return the result of credit card number {@link TPDCard.CardType} valid,
     * expiry date valid, ccv valid.
     * @see TPDCardValidationResult
     */
    public static TPDCardValidationResult validate(StringBuffer strCardNumber, StringBuffer strMonth, StringBuffer strYear, StringBuffer strCCV) {

        // Each check defaults to false, and the card type to Unknown, when its input is null. The
        // card type comes from the card number through CardTypeMapper and then feeds the CCV
        // check, so the same CCV can pass for one card type and fail for another.
        TPDCardValidationResult result = new TPDCardValidationResult();

        TPDCard.CardType cardType = CardType.Unknown;
        if (strCardNumber != null) {
            int cardTypeValue = CardTypeMapper.getCardTypeByPartialCardNumber(strCardNumber);
            cardType = CardTypeMapper.getCardTypeEnumByCardType(cardTypeValue);
        }

        Boolean cardNumberValid = false;
        if (strCardNumber != null) {
            cardNumberValid = Validation.isCardNumberValid(strCardNumber);
        }

        // check month, year
        Boolean expiryDateValid = false;
        // Expiry is checked only when both month and year are given; note the year is passed
        // before the month.
        if ((strMonth != null) && (strYear != null)) {
            expiryDateValid = Validation.isDueDateValid(strYear, strMonth);
        }

        Boolean ccvValid = false;
        if (strCCV != null) {
            ccvValid = Validation.isCardCCVAndCardTypeValid(strCCV, cardType);
        }

        result.setCardType(cardType);
        result.setCardNumberValid(cardNumberValid);
        result.setExpiryDateValid(expiryDateValid);
        result.setCCVValid(ccvValid);

        return result;
    }

    /**
     * set the callback after get prime
     *
     * @param tpdTokenSuccessCallback success Callback of interface {@link TPDCardGetPrimeSuccessCallback}
     * @return {@link TPDCard}
     */
    public TPDCard onSuccessCallback(TPDCardGetPrimeSuccessCallback tpdTokenSuccessCallback) {
        this.successCallback = tpdTokenSuccessCallback;
        return this;
    }

    /**
     * set the callback after get prime failed
     *
     * @param tpdTokenFailureCallback failure Callback of interface {@link TPDGetPrimeFailureCallback}
     * @return {@link TPDCard}
     */
    public TPDCard onFailureCallback(TPDGetPrimeFailureCallback tpdTokenFailureCallback) {
        this.failureCallback = tpdTokenFailureCallback;
        return this;
    }

    /**
     * TPDCard create prime handler,
     * call this method will call TPDAPI create_prime.
     *
     */
    public void createToken(String geoLocation) {
        TPDAPIHelper.getPrime(context,
                tpdSetup.getAppID(),
                tpdSetup.getAppKey(),
                cardNumber,
                dueYear,
                dueMonth,
                ccv,
                tpdSetup.getRbaDeviceId(),
                this);
    }

    /**
     * get prime
     */
    public void getPrime() {
        // Without a form, the failure callback, if set, gets ERROR_TPDFORM_NOT_SET and no request
        // is sent.
        if (form == null) {
            if (failureCallback != null) {
                failureCallback.onFailure(TPDErrorConstants.ERROR_TPDFORM_NOT_SET, TPDErrorConstants.MSG_TPDFORM_NOT_SET);
            }

            return;
        }

        // When the shared TPDStatus says a prime cannot be requested yet, the call returns
        // silently with no callback at all.
        if (!TPDStatus.getInstance().isCanGetPrime()) {
            return;
        }

        // The buffers are emptied before appending so values from an earlier call don't pile up;
        // the card number is taken from the form's full number.
        cardNumber.delete(0, cardNumber.length());
        dueYear.delete(0, dueYear.length());
        dueMonth.delete(0, dueMonth.length());
        ccv.delete(0, ccv.length());

        cardNumber.append(form.getTotalCardNumber());
        dueYear.append(form.getDueYear());
        dueMonth.append(form.getDueMonth());
        ccv.append(form.getCCV());

        String geoLocation = "UNKNOWN";
        createToken(geoLocation);
    }

    @Override
    public void onTaskSuccess(JSONObject jsonObject, TPDAPIHelper.TPDAPI tpdApi) {
        // Only the GetPrime response is handled; any other API value is just logged.
        switch (tpdApi) {
            case GetPrime:

                try {
                    // card_identifier, card.prime and cardinfo are required, and a missing one
                    // throws JSONException, which becomes ERROR_UNKNOWN. merchant_reference_info
                    // is read with optJSONObject, so when it is absent null reaches
                    // TPDMerchantReferenceInfoDto.valueOf instead of failing the parse.
                    String cardIdentifier = jsonObject.getString("card_identifier");
                    String token = jsonObject.getJSONObject("card").getString("prime");
                    JSONObject cardInfo = jsonObject.getJSONObject("cardinfo");

                    TPDMerchantReferenceInfoDto merchantReferenceInfoDto = TPDMerchantReferenceInfoDto.valueOf(jsonObject.optJSONObject("merchant_reference_info"));
                    TPDCardInfoDto tpdCardInfoDto = TPDCardInfoDto.valueOf(cardInfo);

                    // The callback is read into a local once, so the null check and the call use
                    // the same reference.
                    TPDCardGetPrimeSuccessCallback callback = successCallback;
                    if (callback != null) {
                        callback.onSuccess(token, tpdCardInfoDto, cardIdentifier, merchantReferenceInfoDto);
                    }
                } catch (JSONException ex) {
                    if (failureCallback != null) {
                        failureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
                    }
                }

                break;
            default:
                SDKLog.e("TPDCard", "Wrong tpdApi:" + tpdApi);
        }
    }

    @Override
    public void onTaskFailed(int errorCode, String errorMessage, TPDAPIHelper.TPDAPI tpdApi) {
        switch (tpdApi) {
            case GetPrime:
                // Errors from the helper pass their own code and message straight through; an
                // unset callback is skipped.
                if (failureCallback != null) failureCallback.onFailure(errorCode, errorMessage);
                break;
            default:
                SDKLog.e("TPDCard", "Wrong tpdApi:" + tpdApi);
        }
    }

    /**
     * Each constant carries a numeric card type code from TPDConstants, returned by getValue;
     * validate maps a code back to a constant through CardTypeMapper.getCardTypeEnumByCardType.
     */
    public enum CardType {
        Unknown(TPDConstants.CARD_TYPE_UNKNOWN), Visa(TPDConstants.CARD_TYPE_VISA), MasterCard(TPDConstants.CARD_TYPE_MASTERCARD),
        JCB(TPDConstants.CARD_TYPE_JCB), AmericanExpress(TPDConstants.CARD_TYPE_AMERICAN_EXPRESS), UnionPay(TPDConstants.CARD_TYPE_UNION_PAY);

        private int value;

        CardType(int type) {
            this.value = type;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Each constant carries its string form, PAN_ONLY or CRYPTOGRAM_3DS, returned by getValue.
     */
    public enum AuthMethod {
        PanOnly("PAN_ONLY"), Cryptogram3DS("CRYPTOGRAM_3DS");

        private String value;

        AuthMethod(String method) {
            this.value = method;
        }

        public String getValue() {
            return value;
        }
    }
}
