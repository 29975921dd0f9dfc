/*
 * Turns card data into a token. The data comes either from buffers passed to a constructor or,
 * after setup, from a bound TPDForm that getPrime copies in. createToken sends it through
 * TPDAPIHelper.getPrime with the app ID, key and stored C1 from TPDSetup, passing this object as
 * the listener. onTaskSuccess and onTaskFailed relay each prime result to the callbacks registered
 * with onSuccessCallback and onFailureCallback. After each prime result they request a fraud ID,
 * whose returned c1 is saved into TPDSetup for later requests. getPrime also reads the shared
 * TPDStatus singleton that TPDForm updates as the user types, while the static validate checks raw
 * fields without sending anything.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDCardTokenSuccessCallback;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.constant.TPDErrorConstants;
import tech.velreto.tpdirect.model.TPDStatus;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.CardTypeMapper;
import tech.velreto.tpdirect.utils.SDKLog;

public final class TPDCard implements TPDTaskListener {
    /**
     * These buffer objects are kept for the object's whole life; getPrime empties and refills them
     * in place rather than replacing them.
     */
    private StringBuffer cardNumber;
    private StringBuffer dueMonth;
    private StringBuffer dueYear;
    private StringBuffer ccv;
    private TPDCardTokenSuccessCallback successCallback;
    private TPDTokenFailureCallback failureCallback;
    private TPDSetup tpdSetup;
    private String geoLocation;
    private Context context;
    /**
     * Set only by setup; while it is null, getPrime reports ERROR_TPDFORM_NOT_SET and failure
     * reports are tagged "without form".
     */
    private TPDForm form;

    /**
     * Returns null for a null form; otherwise builds a card from the form's context with four
     * empty buffers, which getPrime fills.
     */
    public static TPDCard setup(TPDForm form) {
        if (null == form) {
            return null;
        }
        TPDCard tpdCard = new TPDCard(form.getContext(), new StringBuffer(""), new StringBuffer(""), new StringBuffer(""), new StringBuffer(""));
        tpdCard.setForm(form);
        return tpdCard;
    }

    public TPDCard(Context context, StringBuffer cardNumber, StringBuffer dueMonth, StringBuffer dueYear, StringBuffer ccv) {
        if (context == null) {

        } else {
            this.context = context;
            // Any null buffer becomes an empty one, so the later delete and append calls and the
            // request work on an empty value, not on null.
            this.cardNumber = cardNumber == null ? new StringBuffer("") : cardNumber;
            this.dueMonth = dueMonth == null ? new StringBuffer("") : dueMonth;
            this.dueYear = dueYear == null ? new StringBuffer("") : dueYear;
            this.ccv = ccv == null ? new StringBuffer("") : ccv;
            this.tpdSetup = TPDSetup.getInstance(this.context);
        }
    }


    /**
     * Variant for callers without a CCV; it passes an empty CCV buffer to the main constructor.
     */
    public TPDCard(Context context, StringBuffer cardNumber, StringBuffer dueMonth, StringBuffer dueYear) {
        this(context, cardNumber, dueMonth, dueYear, new StringBuffer(""));
    }

    /**
     * Returns this so the calls can be chained; a result handled while the matching callback is
     * null is not delivered to anyone.
     */
    public TPDCard onSuccessCallback(TPDCardTokenSuccessCallback tpdTokenSuccessCallback) {
        this.successCallback = tpdTokenSuccessCallback;
        return this;
    }

    public TPDCard onFailureCallback(TPDTokenFailureCallback tpdTokenFailureCallback) {
        this.failureCallback = tpdTokenFailureCallback;
        return this;
    }

    public void createToken(String geoLocation) {
        this.geoLocation = geoLocation;
        // The outcome returns to onTaskSuccess or onTaskFailed tagged TPDAPI.GetPrime.
        TPDAPIHelper.getPrime(context, tpdSetup.getAppID(), tpdSetup.getAppKey(), this.cardNumber, this.dueYear, this.dueMonth, this.ccv, tpdSetup.getStoredC1(), this);
    }

    /**
     * Needs a bound form: without one, the failure callback, if set, gets ERROR_TPDFORM_NOT_SET.
     * When TPDStatus says a prime cannot be fetched yet, the method returns without calling either
     * callback.
     */
    public void getPrime() {
        if (null == form) {
            if (null != failureCallback) {
                failureCallback.onFailure(TPDErrorConstants.ERROR_TPDFORM_NOT_SET, TPDErrorConstants.MSG_TPDFORM_NOT_SET);
            }
            return;
        }
        if (!TPDStatus.getInstance().isCanGetPrime()) {
            return;
        }
        // Clearing before appending swaps in the form's current values while keeping the same
        // buffers; appending alone would join them onto the previous request's data.
        cardNumber.delete(0, cardNumber.length());
        dueYear.delete(0, dueYear.length());
        dueMonth.delete(0, dueMonth.length());
        ccv.delete(0, ccv.length());
        cardNumber.append(form.getTotalCardNumber());
        dueYear.append(form.getDueYear());
        dueMonth.append(form.getDueMonth());
        ccv.append(form.getCCV());
        // Requests that start from the form always pass the literal location "UNKNOWN".
        createToken("UNKNOWN");
    }
    private void setForm(TPDForm form) {
        this.form = form;
    }

    /**
     * Validate card information before send create Token request. Including card number, due
     * date(month & year), card ccv and card type.
     *
     * @param cardNumber
     * @param expiryMonthMM
     * @param expiryYearYY
     * @param cardCCV
     * @return TPDCardValidationResult, contain card's CardType, card number valid (boolean),
     * due date valid (boolean) and card CCV valid (boolean) information.
     */
    public static TPDCardValidationResult validate(StringBuffer cardNumber, StringBuffer expiryMonthMM, StringBuffer expiryYearYY, StringBuffer cardCCV) {
        TPDCardValidationResult tpdCardValidationResult = new TPDCardValidationResult();
        // The type stays Unknown when the number is null. CardTypeMapper finds it from a prefix,
        // so a partial number can still yield a type. Each check below runs only when its inputs
        // are non-null; otherwise its flag stays false.
        CardType cardType = CardType.Unknown;
        if (cardNumber != null) {
            int cardTypeInt = CardTypeMapper.getCardTypeByPartialCardNumber(cardNumber);
            cardType = CardTypeMapper.getCardTypeEnumByCardType(cardTypeInt);
        }

        Boolean inputCardNumberValid = false;
        Boolean inputDueDateValid = false;
        Boolean inputCvvValid = false;

        if (cardNumber != null) {
            inputCardNumberValid = Validation.isCardNumberValid(cardNumber);
        }

        // The expiry check needs both parts; a null month or year leaves it invalid.
        if (expiryMonthMM != null && expiryYearYY != null) {
            inputDueDateValid = Validation.isDueDateValid(expiryYearYY, expiryMonthMM);
        }

        if (cardCCV != null) {
            // The CCV is judged against the detected type, so with a null number it is checked
            // against Unknown.
            inputCvvValid = Validation.isCardCCVAndCardTypeValid(cardCCV, cardType);
        }

        tpdCardValidationResult.setCardType(cardType);
        tpdCardValidationResult.setCardNumberValid(inputCardNumberValid);
        tpdCardValidationResult.setExpiryDateValid(inputDueDateValid);
        tpdCardValidationResult.setCCVValid(inputCvvValid);
        return tpdCardValidationResult;
    }

    @Override
    public void onTaskSuccess(JSONObject result, TPDAPIHelper.TPDAPI tpdApi) {
        switch (tpdApi) {
            case GetPrime:
                HashMap<String, Object> tokenResult = null;
                try {
                    // parsePrimeResponse throws JSONException when card, cardinfo, type or funding
                    // is missing. That path reports ERROR_UNKNOWN instead of a partial success.
                    tokenResult = parsePrimeResponse(result);
                    if (successCallback != null) {
                        successCallback.onSuccess((String) tokenResult.get("prime"),
                                (TPDCardInfo) tokenResult.get("cardInfo"),
                                (String) tokenResult.get("card_identifier"));
                    }
                } catch (JSONException e) {
                    if (failureCallback != null) {
                        failureCallback.onFailure(TPDErrorConstants.ERROR_UNKNOWN, TPDErrorConstants.MSG_UNKNOWN);
                    }
                }
                // Runs after both parse outcomes, so each prime response leads to exactly one
                // fraud ID request, whose answer comes back here as GetFraudId.
                TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), TPDSetup.getInstance(context).getStoredC1(), this);
                break;
            case GetFraudId:
                String c1 = "";
                try {
                    // Stores the returned c1 so later getPrime and getFraudId calls send it. If c1
                    // is missing, saveC1 is not reached: the exception is only logged and the
                    // stored value stays as it was.
                    c1 = result.getString("c1");
                    TPDSetup.getInstance(context).saveC1(c1);
                } catch (Exception e) {
                    SDKLog.d("TPDCard", " exception while get fraud id :" + Log.getStackTraceString(e));
                }
                break;
            default:
                // Any other API value is logged as an error and otherwise ignored.
                SDKLog.e("TPDCard", "Wrong tpdApi:" + tpdApi);
                break;
        }

    }

    @Override
    public void onTaskFailed(int errorCode, String errorMessage, TPDAPIHelper.TPDAPI tpdApi) {
        switch (tpdApi) {
            case GetPrime:
                if (failureCallback != null) {
                    // The server's code and message go to the callback unchanged. Then a fraud ID
                    // is still requested and the failure is reported, tagged with whether a form
                    // was bound.
                    failureCallback.onFailure(errorCode, errorMessage);
                }
                TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), TPDSetup.getInstance(context).getStoredC1(), this);
                TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.GetPrime, form == null?"without form":"with form", errorCode,errorMessage, "","");
                break;
            case GetFraudId:
                SDKLog.d("TPDCard", " Get fraud id failed :" + errorMessage);
                TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.GetFraudId, form == null?"without form":"with form", errorCode,errorMessage, "","");
                break;
            default:
                SDKLog.e("TPDCard", "Wrong tpdApi:" + tpdApi);
                break;
        }
    }

    /**
     * Builds the map that onSuccess reads by the keys prime, cardInfo and card_identifier.
     * Nullable strings become "", because isNull is true for absent or null keys. card, cardinfo,
     * type and funding must be present, or getJSONObject or getInt throws.
     */
    private HashMap<String, Object> parsePrimeResponse(JSONObject result) throws JSONException {
        HashMap<String, Object> data = new HashMap<>();

        String cardIdentifier = result.isNull("card_identifier") ? "" : result.getString("card_identifier");
        JSONObject card = result.getJSONObject("card");
        String prime = card.isNull("prime") ? "" : card.getString("prime");
        JSONObject cardinfo = result.getJSONObject("cardinfo");
        String bincode = cardinfo.isNull("bincode") ? "" : cardinfo.getString("bincode");
        String issuer = cardinfo.isNull("issuer") ? "" : cardinfo.getString("issuer");
        String lastFourNumbers = cardinfo.isNull("lastfour") ? "" : cardinfo.getString("lastfour");
        int cardType = cardinfo.getInt("type");
        int funding = cardinfo.getInt("funding");
        String level = cardinfo.isNull("level") ? "" : cardinfo.getString("level");
        String country = cardinfo.isNull("country") ? "" : cardinfo.getString("country");
        String country_code = cardinfo.isNull("countrycode") ? "" : cardinfo.getString("countrycode");

        TPDCardInfo tpdCardInfo = new TPDCardInfo(bincode, lastFourNumbers, issuer,
                cardType, funding, level, country, country_code);

        data.put("prime", prime);
        data.put("cardInfo", tpdCardInfo);
        data.put("card_identifier", cardIdentifier);

        return data;
    }

    /**
     * Is card type indicator. Get card type with TPDCardValidationResult.
     */
    public enum CardType {
        /**
         * Each int value is the code CardTypeMapper returns and TPDForm compares against. The
         * values do not follow declaration order (JCB is 1 but declared fourth), so compare with
         * getValue, not ordinal.
         */
        Unknown(0),
        Visa(2),
        MasterCard(3),
        JCB(1),
        AmericanExpress(4),
        UnionPay(5)
        ;

        private int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Each constant carries a string form, which getValue returns.
     */
    public enum AuthMethod {
        PanOnly("PAN_ONLY"),
        Cryptogram3DS("CRYPTOGRAM_3DS");

        private String value;

        AuthMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
