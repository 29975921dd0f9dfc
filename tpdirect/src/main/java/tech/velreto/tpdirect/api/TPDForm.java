/*
 * Provides a card entry view of four inflated number fields (card number, expiry month, expiry
 * year and CCV) that validates input on every change and reports a TPDStatus to an optional
 * listener. The card number watcher detects the card type from the partial number, updates the
 * icon and CCV length limit, then inserts grouping spaces and repositions the caret; once the text
 * is well formed it recomputes status and moves focus on when the number is complete. Month and
 * year fields advance focus after two characters, and a delete key in an empty field moves focus
 * back. The shared state is cardType, set by updateCardType and read by the validators, and a
 * lazily created status that updateStatus refreshes and uses to color the fields.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tech.velreto.tpdirect.R;
import tech.velreto.tpdirect.callback.TPDFormUpdateListener;
import tech.velreto.tpdirect.constant.TPDConstants;
import tech.velreto.tpdirect.model.TPDStatus;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.CardTypeMapper;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * <h>TPDForm - UI form for entering card information.</h><br>
 * <p>
 * It checks whether the entered card information is valid.<br>
 **/
public final class TPDForm extends LinearLayout implements View.OnKeyListener {
    private LayoutInflater inflater;

    // Separator positions for American Express numbers and for all other card numbers
    private List<Integer> americanExpressSeparatorPositions;
    private List<Integer> otherSeparatorPositions;

    // form elements
    private TPDNumberEditText cardNumberEditText;
    private TPDNumberEditText monthEditText;
    private TPDNumberEditText yearEditText;
    private TPDNumberEditText ccvEditText;

    // callback
    private TPDFormUpdateListener formUpdateListener;

    // data
    private TPDStatus status;
    /**
     * Color for fields whose status is STATUS_ERROR; a new value from setTextErrorColor shows only
     * on the next updateStatus, since that is the only place colors are applied.
     */
    private int textErrorColor = Color.RED;
    /**
     * Captured in bindViews from the card number field and used as the normal color for all four
     * fields.
     */
    private int defaultTextColor;
    // Card type codes: 1 JCB, 2 Visa, 3 MasterCard, 4 American Express, 5 UnionPay, other unknown
    private int cardType = TPDConstants.CARD_TYPE_UNKNOWN;
    /**
     * When false, validateCcv reports STATUS_OK whatever the CCV text holds.
     */
    private boolean isUsedCcv = true;

    /**
     * Every constructor ends in setupListeners, so the layout, separator tables and watchers exist
     * before the view is used.
     */
    public TPDForm(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        setupListeners();
    }

    public TPDForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        setupListeners();
    }

    public TPDForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        setupListeners();
    }

    /**
     * Inflates the layout into this view, binds the fields, builds the separator tables and
     * attaches the watchers; the tables must exist before the card number watcher can call
     * checkSeparators.
     */
    private void setupListeners() {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.tpdform, this, true);
        bindViews(root);

        // With spaces at 4 and 11, the 15 digits 378282246310005 format as 3782 822463 10005.
        americanExpressSeparatorPositions = new ArrayList<>();
        americanExpressSeparatorPositions.add(4);
        americanExpressSeparatorPositions.add(11);

        // With spaces at 4, 9 and 14, the 16 digits 4111111111111111 format as 4111 1111 1111
        // 1111, 19 characters.
        otherSeparatorPositions = new ArrayList<>();
        otherSeparatorPositions.add(4);
        otherSeparatorPositions.add(9);
        otherSeparatorPositions.add(14);

        cardNumberEditText.addTPDTextChangedListener(new CardNumberWatcher());

        monthEditText.addTPDTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateStatus();
                // Two month characters complete the month, so focus moves to the year; the year
                // watcher below moves on to the CCV the same way.
                if (monthEditText.getNumber().length() == 2) {
                    yearEditText.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        yearEditText.addTPDTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateStatus();
                if (yearEditText.getNumber().length() == 2) {
                    ccvEditText.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ccvEditText.addTPDTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateStatus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Returns true only when the text already has spaces exactly where this card type's layout
     * puts them: each space must sit at a listed index, and each listed index within the text must
     * hold a space. For example 4111 1 passes, 41111 fails at index 4 and 41 11 fails at index 2;
     * empty text passes.
     */
    private boolean checkSeparators(String str, int cardType) {
        if (cardType == TPDConstants.CARD_TYPE_AMERICAN_EXPRESS) {
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) == ' ') {
                    if (!americanExpressSeparatorPositions.contains(i)) {
                        return false;
                    }
                } else {
                    if (americanExpressSeparatorPositions.contains(i)) {
                        return false;
                    }
                }
            }
        } else {
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) == ' ') {
                    if (!otherSeparatorPositions.contains(i)) {
                        return false;
                    }
                } else {
                    if (otherSeparatorPositions.contains(i)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Runs on every edit of any field: creates the status on first use, recomputes all three field
     * states, recolors the fields and notifies the listener.
     */
    private void updateStatus() {
        if(status == null){
            this.status = TPDStatus.getInstance();
        }

        SDKLog.d("TPDForm", "nowCardType = " + cardType);

        status.setCardNumberStatus(validateCardNumber());
        status.setExpirationDateStatus(validateExpirationDate());
        status.setCcvStatus(validateCcv());

        updateTextColors();

        if (formUpdateListener != null) {
            formUpdateListener.onFormUpdated(status);
        }
    }

    // Status codes: 0 valid, 1 empty, 2 invalid, 3 incomplete
    private void updateTextColors() {
        // Colors
        cardNumberEditText.setTextColor(status.getCardNumberStatus() == TPDStatus.STATUS_ERROR ? textErrorColor : defaultTextColor);
        // Month and year share the single expiration status, so both turn to the error color
        // together.
        monthEditText.setTextColor(status.getExpirationDateStatus() == TPDStatus.STATUS_ERROR ? textErrorColor : defaultTextColor);
        yearEditText.setTextColor(status.getExpirationDateStatus() == TPDStatus.STATUS_ERROR ? textErrorColor : defaultTextColor);
        ccvEditText.setTextColor(status.getCcvStatus() == TPDStatus.STATUS_ERROR ? textErrorColor : defaultTextColor);
    }

    /**
     * Completion depends on cardType: American Express needs four characters and others three, and
     * shorter input is STATUS_TYPING; only complete input reaches Validation.isCCVValid.
     */
    private int validateCcv() {
        StringBuffer ccvInput = getCCV();
        if(!isUsedCcv){
            return TPDStatus.STATUS_OK;
        }else if (ccvInput.length() == 0) {
            return TPDStatus.STATUS_EMPTY;
        } else if ((cardType == TPDConstants.CARD_TYPE_AMERICAN_EXPRESS && ccvInput.length() < 4) || (cardType != TPDConstants.CARD_TYPE_AMERICAN_EXPRESS && ccvInput.length() < 3)) {
            return TPDStatus.STATUS_TYPING;
        } else if (Validation.isCCVValid(ccvInput)) {
            return TPDStatus.STATUS_OK;
        } else {
            return TPDStatus.STATUS_ERROR;
        }
    }

    private int validateCardNumber() {
        StringBuffer cardNumber = new StringBuffer("");
        cardNumber.append(getTotalCardNumber());
        if (cardNumber.length() == 0) {
            return TPDStatus.STATUS_EMPTY;
        }
        // Minimum length before full validation; unknown types keep the default of 16, so a
        // 15-character Visa number is still STATUS_TYPING, while UnionPay is checked from 13.
        int targetLengthForCardType = 16;
        switch (cardType) {
            case TPDConstants.CARD_TYPE_VISA:
            case TPDConstants.CARD_TYPE_MASTERCARD:
            case TPDConstants.CARD_TYPE_JCB:
                targetLengthForCardType = 16;
                break;
            case TPDConstants.CARD_TYPE_AMERICAN_EXPRESS:
                targetLengthForCardType = 15;
                break;
            case TPDConstants.CARD_TYPE_UNION_PAY:
                targetLengthForCardType = 13;
            default:
                break;
        }
        // Shorter numbers never reach Validation.isCardNumberValid, so the error color cannot
        // appear while the number is still too short for its type.
        if (cardNumber.length() < targetLengthForCardType) {
            return TPDStatus.STATUS_TYPING;
        }

        if (Validation.isCardNumberValid(cardNumber)) {
            return TPDStatus.STATUS_OK;
        } else {
            return TPDStatus.STATUS_ERROR;
        }
    }

    private int validateExpirationDate() {
        final StringBuffer dueYear = getDueYear();
        final StringBuffer dueMonth = getDueMonth();

        if ((dueYear.length() == 0) && (dueMonth.length() == 0)) {
            return TPDStatus.STATUS_EMPTY;
        }
        // Both fields empty is STATUS_EMPTY; a year shorter than two characters is STATUS_TYPING,
        // otherwise Validation.isDueDateValid decides.
        if (dueYear.length() < 2) {
            return TPDStatus.STATUS_TYPING;
        }

        if (Validation.isDueDateValid(dueYear, dueMonth)) {
            return TPDStatus.STATUS_OK;
        } else {
            return TPDStatus.STATUS_ERROR;
        }
    }

    private class CardNumberWatcher implements TextWatcher {
        /**
         * Stays true after this watcher reformats the text, so the nested call caused by setText
         * keeps the caret position captured before reformatting instead of reading the moved
         * selection.
         */
        private boolean formatting = false;
        private int cursorPosition = 0;
        /**
         * Length difference made by the last formatCardNumber call; positive when spaces were
         * added.
         */
        private int lengthChange = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!formatting) {
                cursorPosition = cardNumberEditText.getSelectionStart();
            }
            // The type is resolved and stored before formatting because the separator layout and
            // the validators both depend on it.
            int cardType = CardTypeMapper.getCardTypeByPartialCardNumber(getTotalCardNumber());
            updateCardType(cardType);
            StringBuilder cardNumber = new StringBuilder(cardNumberEditText.getText().toString());
            formatting = formatCardNumber(cardNumber, cardType);
            if (formatting) {
                cardNumberEditText.setText(cardNumber.toString());
                int selectionIndex = cursorPosition;
                // Steps past a newly inserted space just before the caret: typing a fifth digit
                // into 4111 leaves the caret at 5, the text becomes 4111 1, index 4 is a space, so
                // the caret moves to 6, after the new digit.
                if (lengthChange > 0 && cursorPosition > 0 && cardNumber.charAt(cursorPosition - 1) == ' ') {
                    selectionIndex++;
                }
                // Caps the caret at index 22, which equals 19 digits plus the three spaces of the
                // non-American Express layout.
                if (cardNumber.length() > 22) {
                    selectionIndex = 22;
                }
                if (selectionIndex < 0) {
                    selectionIndex = 0;
                }
                cardNumberEditText.setSelection(selectionIndex);
            } else {
                // Reached only when the text already has correct spacing, so status and focus are
                // computed from the formatted number.
                updateStatus();
                boolean cardNumberComplete;
                // UnionPay counts as complete only at 19 characters from getNumber, although
                // validation starts at 13, so focus stays on shorter UnionPay numbers; other types
                // move on once validation is past typing and empty.
                if (cardType == TPDConstants.CARD_TYPE_UNION_PAY) {
                    cardNumberComplete = cardNumberEditText.getNumber().length() == 19;
                } else {
                    int cardNumberStatus = validateCardNumber();
                    cardNumberComplete = cardNumberStatus != TPDStatus.STATUS_TYPING && cardNumberStatus != TPDStatus.STATUS_EMPTY;
                }
                if (cardNumberComplete) {
                    monthEditText.requestFocus();
                }
            }
        }

        /**
         * Returns false without touching the builder when the spacing is already correct;
         * otherwise it strips every space, inserts spaces at the type's indices in ascending order
         * so each insertion shifts the later digits into place, records lengthChange and returns
         * true.
         */
        private boolean formatCardNumber(StringBuilder cardNumber, int cardType) {
            String str = cardNumber.toString();
            if (checkSeparators(str, cardType)) {
                return false;
            }
            int beforeFormattingLength = cardNumber.length();
            replaceAll(cardNumber, " ", "");
            List<Integer> separators = cardType == TPDConstants.CARD_TYPE_AMERICAN_EXPRESS ? americanExpressSeparatorPositions : otherSeparatorPositions;
            for (int p : separators) {
                if (cardNumber.length() > p && cardNumber.charAt(p) != ' ') {
                    cardNumber.insert(p, ' ');
                }
            }
            if (cardNumber.length() > 1 && cardNumber.charAt(cardNumber.length() - 1) == ' ') {
                // Last char is white space
                cardNumber.deleteCharAt(cardNumber.length() - 1);
            }
            lengthChange = cardNumber.length() - beforeFormattingLength;
            return true;
        }
    }

    private void bindViews(LinearLayout board) {
        cardNumberEditText = board.findViewById(R.id.tpdCardEditText1);
        monthEditText = board.findViewById(R.id.tpdMonthEditText);
        yearEditText = board.findViewById(R.id.tpdYearEditText);
        ccvEditText = board.findViewById(R.id.tpdCCVEditText);
        monthEditText.setOnKeyListener(this);
        yearEditText.setOnKeyListener(this);
        ccvEditText.setOnKeyListener(this);

        // The card number field's default color serves as the normal color for all four fields.
        defaultTextColor = cardNumberEditText.getTextColors().getDefaultColor();
    }

    /**
     * Sets the type icon and the CCV length limit, then stores cardType for the validators;
     * American Express allows four CCV characters, and every other type, including unknown, allows
     * three.
     */
    private void updateCardType(int cardType) {
        switch (cardType) {
            case TPDConstants.CARD_TYPE_VISA:
                cardNumberEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.card_type_visa), null, null, null);
                setCCVMaxlength(3);
                break;
            case TPDConstants.CARD_TYPE_MASTERCARD:
                cardNumberEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.card_type_mastercard), null, null, null);
                setCCVMaxlength(3);
                break;
            case TPDConstants.CARD_TYPE_AMERICAN_EXPRESS:
                cardNumberEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.card_type_american_express), null, null, null);
                setCCVMaxlength(4);
                break;
            case TPDConstants.CARD_TYPE_JCB:
                cardNumberEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.card_type_jcb), null, null, null);
                setCCVMaxlength(3);
                break;
            case TPDConstants.CARD_TYPE_UNION_PAY:
                cardNumberEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.card_type_union_pay), null, null, null);
                setCCVMaxlength(3);
                break;
            default:
                cardNumberEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.card_type_unknown), null, null, null);
                setCCVMaxlength(3);
                break;
        }
        this.cardType = cardType;
    }

    private void setCCVMaxlength(int maxlength) {
        // Replaces any existing filters on the CCV field with this single length limit.
        ccvEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxlength)});
    }

    /**
     * Replaces matches from left to right; the index skips past the inserted text so a replacement
     * that contains from is not scanned again, and with an empty to it stays in place to catch
     * adjacent matches.
     */
    private void replaceAll(StringBuilder builder, String from, String to) {
        int index = builder.indexOf(from);
        while (index != -1) {
            builder.replace(index, index + from.length(), to);
            index += to.length(); // Move to the end of the replacement
            index = builder.indexOf(from, index);
        }
    }



    // Public method(s)
    public void setOnFormUpdateListener(TPDFormUpdateListener formUpdateListener) {
        // The listener receives the same status object after every field change; null turns
        // notification off.
        this.formUpdateListener = formUpdateListener;
    }

    public void setTextErrorColor(int textErrorColor){
        this.textErrorColor = textErrorColor;
    }

    public void clearAll(){
        cardNumberEditText.setText("");
        yearEditText.setText("");
        monthEditText.setText("");
        ccvEditText.setText("");
    }

    /**
     * Clears the CCV before hiding it with GONE, so no hidden digits remain; validateCcv reads the
     * flag on the next update.
     */
    public void setIsUsedCcv(boolean isUsedCcv){
        this.isUsedCcv = isUsedCcv;
        ccvEditText.setText("");
        ccvEditText.setVisibility(isUsedCcv? VISIBLE : GONE);
    }

    public boolean getIsUsedCcv(){
        return this.isUsedCcv;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts on key release only: the press returns early, and every path returns false so the
        // field still handles the event.
        if(event.getAction() == KeyEvent.ACTION_DOWN) return false;

        // Delete in an empty field moves focus one field back: CCV to year, year to month, month
        // to card number.
        if(keyCode == KeyEvent.KEYCODE_DEL){
            if(v.getId() == ccvEditText.getId() && ccvEditText.getText().length() == 0){
                yearEditText.requestFocus();
            }else if (v.getId() == yearEditText.getId()&& yearEditText.getText().length() == 0){
                monthEditText.requestFocus();
            }else if (v.getId() == monthEditText.getId() && monthEditText.getText().length() == 0){
                cardNumberEditText.requestFocus();
            }
        }
        return false;
    }

    // Field value accessors
    protected StringBuffer getTotalCardNumber() {
        // Each accessor returns the field's getNumber value, which the validators and
        // CardTypeMapper read.
        return cardNumberEditText.getNumber();
    }
    protected StringBuffer getDueYear() {
        return yearEditText.getNumber();
    }
    protected StringBuffer getDueMonth() {
        return monthEditText.getNumber();
    }
    protected StringBuffer getCCV() {
        return ccvEditText.getNumber();
    }
}
