/*
 * Input view for a card CCV. It inflates tpd_ccv_form, and on each text change in the number field
 * it computes an EMPTY, TYPING, OK or ERROR state. It stores that state in the TPDCcvStatus
 * singleton, recolors the text and tells the update listener. TPDCcv.getPrime checks the same
 * singleton before sending, so the form's state gates the request. setCardType sets both the
 * maximum length and the digit count at which typing ends: four for AMEX, three otherwise.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import tech.velreto.tpdirect.R;
import tech.velreto.tpdirect.callback.TPDCcvFormUpdateListener;
import tech.velreto.tpdirect.constant.TPDConstants;
import tech.velreto.tpdirect.model.TPDCcvStatus;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * A LinearLayout that user inputs credit card ccv.
 * The layout {@link R.layout#tpd_ccv_form}
 */
public final class TPDCcvForm extends LinearLayout {

    private LayoutInflater inflater;
    //CCV
    private TPDNumberEditText numberEditText;
    /**
     * Used only for the ERROR state; every other state restores defaultColor, the field's text
     * color captured when the views are bound.
     */
    private int errorColor = Color.RED;
    private int defaultColor;

    private TPDCcvFormUpdateListener formUpdateListener;
    private TPDCcvStatus status;
    private TPDConstants.CardType cardType;

    public TPDCcvForm(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        initView();
    }

    public TPDCcvForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        initView();
    }

    public TPDCcvForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.tpd_ccv_form, this, true);
        bindViews(contentView);

        // Four digits are allowed until setCardType narrows the limit.
        setCCVMaxlength(4);

        numberEditText.addTPDTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateStatus() {
        if (status == null) {
            status = TPDCcvStatus.getInstance();
        }

        SDKLog.d("TPDCcvForm", "cardType = " + cardType);

        // The status object is shared, so setting it here also changes what TPDCcv.getPrime sees.
        status.setCcvStatus(computeCcvStatus());
        updateTextColor();

        TPDCcvFormUpdateListener listener = formUpdateListener;
        if (listener != null) {
            listener.onFormUpdated(status);
        }
    }

    private void updateTextColor() {
        numberEditText.setTextColor((status.getCcvStatus() == TPDCcvStatus.Status.ERROR) ? errorColor : defaultColor);
    }

    private TPDCcvStatus.Status computeCcvStatus() {

        // Length decides the state before validation. With AMEX, "123" is still TYPING. With any
        // other type, including a null type, "12" is TYPING, and "123" goes to
        // Validation.isCCVValid to become OK or ERROR.
        StringBuffer strNumber = numberEditText.getNumber();

        if (strNumber.length() == 0) {
            return TPDCcvStatus.Status.EMPTY;
        }

        if (cardType == TPDConstants.CardType.AMEX) {
            if (strNumber.length() < 4) {
                return TPDCcvStatus.Status.TYPING;
            }
        } else if (strNumber.length() < 3) {
            return TPDCcvStatus.Status.TYPING;
        }

        if (Validation.isCCVValid(strNumber)) {
            return TPDCcvStatus.Status.OK;
        } else {
            return TPDCcvStatus.Status.ERROR;
        }
    }

    private void bindViews(LinearLayout contentView) {

        //bind views of CCV
        numberEditText = contentView.findViewById(R.id.tpdCCVEditText);
        defaultColor = numberEditText.getTextColors().getDefaultColor();
    }

    private void setCCVMaxlength(int maxLength) {
        // This replaces the whole filter array, so the length filter is the only filter on the
        // field.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);

        numberEditText.setFilters(filterArray);
    }

    protected StringBuffer getCcv() {
        return numberEditText.getNumber();
    }

    protected TPDConstants.CardType getCardType() {
        return this.cardType;
    }

    /**
     * set user credit card Type; the CCV max length is 4 for AMEX, otherwise 3.
     */
    public void setCardType(TPDConstants.CardType cardType) {
        this.cardType = cardType;
        // Changing the type does not recompute the status; it is refreshed on the next text
        // change.
        if (cardType != TPDConstants.CardType.AMEX) {
            setCCVMaxlength(3);
        } else {
            setCCVMaxlength(4);
        }
    }

    /**
     * set listener when user inputs credit card ccv.
     *
     * @param listener {@link TPDCcvFormUpdateListener}
     */
    public void setOnFormUpdateListener(TPDCcvFormUpdateListener listener) {
        formUpdateListener = listener;
    }

    /**
     * set the text error color in TPDCcvForm
     *
     * @param color text error color
     */
    public void setTextErrorColor(int color) {
        // The new color first shows at the next status update.
        errorColor = color;
    }

    /**
     * clear all editText inputs.
     */
    public void clearAll() {
        numberEditText.setText("");
    }
}
