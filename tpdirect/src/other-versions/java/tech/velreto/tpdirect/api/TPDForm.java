/*
 * A card entry view with four number fields (card number, month, year and CCV) inflated from
 * R.layout.tpdform. Each card number change detects the card type from the prefix, sets the icon
 * and CCV length, and rewrites the spacing. Any field change recomputes a status code per field,
 * stores them in the shared TPDStatus singleton, turns invalid fields red and notifies the
 * TPDFormUpdateListener. Focus moves forward when a field is complete and back on delete in an
 * empty field. TPDCard reads the values through the protected getters and checks TPDStatus before
 * asking for a prime, so the statuses must track the fields.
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
import tech.velreto.tpdirect.model.TPDStatus;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.CardTypeMapper;
import tech.velreto.tpdirect.utils.SDKLog;

public final class TPDForm extends LinearLayout implements View.OnKeyListener {
    /**
     * Cursor positions after a reformat are clamped to this.
     */
    private final int maxCardNumberLength = 22;

    private LayoutInflater layoutInflater;
    private TPDFormUpdateListener formUpdateListener;

    private TPDNumberEditText cardNumberEditText;
    private TPDNumberEditText monthEditText;
    private TPDNumberEditText yearEditText;
    private TPDNumberEditText ccvEditText;

    /**
     * Fetched lazily in updateStatus; it is the same singleton that TPDCard.getPrime consults.
     */
    private TPDStatus tpdStatus;
    private int textErrorColor = Color.RED;
    /**
     * Read in bindViews from the card number field's default colour, and used to restore all four
     * fields once their errors clear.
     */
    private int defaultTextColor;

    /**
     * Last code from CardTypeMapper (0 until the first card number change); validateCardNumber and
     * validateCcv choose their lengths from it.
     */
    private int cardType = 0;
    /**
     * Indexes in the spaced string where spaces belong: 4 and 11 give 1234 567890 12345 for
     * AmericanExpress, and 4, 9 and 14 give 1234 5678 9012 3456 for all other types.
     */
    private List<Integer> amexSpaceIndexes;
    private List<Integer> otherSpaceIndexes;

    /**
     * When false, the CCV field is hidden and validateCcv returns 0 whatever the field holds.
     */
    private boolean ccvUsed = true;

    public TPDForm(Context context) {
        super(context);

        this.layoutInflater = LayoutInflater.from(context);
        initialize();
    }

    public TPDForm(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.layoutInflater = LayoutInflater.from(context);
        initialize();
    }

    public TPDForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.layoutInflater = LayoutInflater.from(context);
        initialize();
    }

    public void setOnFormUpdateListener(TPDFormUpdateListener tpdFormUpdateListener) {
        this.formUpdateListener = tpdFormUpdateListener;
    }

    public void setTextErrorColor(int textErrorColor) {
        this.textErrorColor = textErrorColor;
    }

    public void clearAll() {
        this.cardNumberEditText.setText("");
        this.yearEditText.setText("");
        this.monthEditText.setText("");
        this.ccvEditText.setText("");
    }

    public void setIsUsedCcv(boolean isUsedCcv) {
        this.ccvUsed = isUsedCcv;
        // The CCV text is cleared on every call, whether the field is being shown or hidden.
        this.ccvEditText.setText("");
        this.ccvEditText.setVisibility(ccvUsed ? View.VISIBLE : View.GONE);
    }

    public boolean getIsUsedCcv() {
        return this.ccvUsed;
    }

    /**
     * Called by each constructor after super. The layout must be inflated and bound before the
     * listeners are added, and the space tables filled before CardNumberFormatter, which reads
     * them.
     */
    private void initialize() {

        LinearLayout view = (LinearLayout) this.layoutInflater.inflate(R.layout.tpdform, this, true);
        bindViews(view);

        amexSpaceIndexes = new ArrayList<>();
        amexSpaceIndexes.add(4);
        amexSpaceIndexes.add(11);

        otherSpaceIndexes = new ArrayList<>();
        otherSpaceIndexes.add(4);
        otherSpaceIndexes.add(9);
        otherSpaceIndexes.add(14);

        this.cardNumberEditText.addTPDTextChangedListener(new CardNumberFormatter());

        this.monthEditText.addTPDTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateStatus();
                // Two month digits move focus to the year field.
                if (monthEditText.getNumber().length() == 2) {
                    yearEditText.requestFocus();
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        this.yearEditText.addTPDTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateStatus();
                // Two year digits move focus to the CCV field.
                if (yearEditText.getNumber().length() == 2) {
                    ccvEditText.requestFocus();
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });

        this.ccvEditText.addTPDTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateStatus();
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Keeps the card number spaced for the detected type and puts the cursor back where it was.
     * changing is true on the pass that just rewrote the text, selectionStart holds the cursor
     * from before that rewrite, and addedSpaces is the length change from the last reformat.
     */
    private class CardNumberFormatter implements TextWatcher {
        private boolean changing;
        private int selectionStart = 0;
        private int addedSpaces = 0;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {

            // Only do this whole thing once (to allow to set text below).
            if (!changing) {
                this.selectionStart = cardNumberEditText.getSelectionStart();
            }

            // 檢查卡別
            int cardBin = CardTypeMapper.getCardTypeByPartialCardNumber(cardNumberEditText.getNumber());
            // The type is set before reformatting because reformat picks its space table from it,
            // and setCardType also sets the CCV length limit.
            setCardType(cardBin);

            // 重新調整空格
            StringBuilder builder = new StringBuilder(cardNumberEditText.getText().toString());
            // If setText calls back into this watcher, changing is still true there, so
            // selectionStart keeps the earlier cursor. That pass finds the spacing correct,
            // reformat returns false, and control falls through to the status and focus handling.
            changing = reformat(builder, cardBin);
            if (changing) {
                cardNumberEditText.setText(builder.toString());

                // Keep track of where our cursor was so we can position it correctly
                // (after the text replace).
                int cursorPosition = this.selectionStart;

                // Increment the cursor by the number of spaces we auto-inserted.
                if (addedSpaces > 0 && cursorPosition > 0) {
                    // Example: typing a fifth digit leaves the cursor at 5 in 41111. The reformat
                    // gives 4111 1 with a space at index 4, so the cursor moves to 6, after the
                    // new digit.
                    if (builder.charAt(cursorPosition - 1) == ' ')
                        cursorPosition++;
                }

                // Clamped first to the maximum, then to the text end, then to zero, so
                // setSelection always gets an index within the text.
                if (builder.length() > maxCardNumberLength) {
                    cursorPosition = maxCardNumberLength;
                }
                // Removed spaces can leave the saved cursor past the end of the shorter text.
                if (cursorPosition > builder.length()) {
                    cursorPosition = builder.length();
                }
                if (cursorPosition < 0) {
                    cursorPosition = 0;
                }

                cardNumberEditText.setSelection(cursorPosition);
            } else {
                // Reached only on a pass that changed no spacing, so the status and focus
                // decisions use the final text.
                updateStatus();

                // UnionPay's minimum is only 13 digits, so focus waits for 19. Other types move on
                // once the number is neither empty nor too short, even if it is invalid (status
                // 2).
                if (cardBin != 5) {
                    int validation = validateCardNumber();

                    // 3: too short, 1: empty
                    if (validation != 3 && validation != 1) {
                        monthEditText.requestFocus();
                    }
                } else {
                    if (cardNumberEditText.getNumber().length() == 19) {
                        monthEditText.requestFocus();
                    }
                }
            }
        }

        /**
         * Returns false and leaves the builder alone when the spacing is already right; otherwise
         * it strips every space and reinserts them. Inserting in ascending order works because
         * each index refers to the already-spaced string: for 12345678, index 4 gives 1234 5678,
         * and index 9 is skipped because the length is only 9.
         */
        private boolean reformat(StringBuilder builder, int cardType) {
            if (isSpacingValid(builder.toString(), cardType))
                return false;

            int length = builder.length();

            // Remove all spaces to make the rest of this easier.
            replaceAll(builder, " ", "");


            List<Integer> spaceIndexes;

            // Actually do the reformatting.
            if (cardType == TPDCard.CardType.AmericanExpress.getValue()) {
                spaceIndexes = amexSpaceIndexes;
            } else {
                spaceIndexes = otherSpaceIndexes;
            }

            for (int index : spaceIndexes) {
                if (builder.length() > index && builder.charAt(index) != ' ') {
                    builder.insert(index, ' ');
                }
            }

            if (builder.length() > 1 && builder.charAt(builder.length() - 1) == ' ') {
                builder.deleteCharAt(builder.length() - 1);
            }

            // The net length change: +1 for 12345 to 1234 5, and negative when misplaced spaces
            // were removed and none inserted, for example 12 3 to 123 gives -1.
            addedSpaces = builder.length() - length;

            return true;
        }
    }

    /**
     * Replaces every occurrence from left to right, resuming after each replacement, so a
     * replacement that contains from cannot cause an endless loop.
     */
    private void replaceAll(StringBuilder builder, String from, String to) {
        int index = builder.indexOf(from);
        while (index != -1) {
            builder.replace(index, index + from.length(), to);
            index += to.length(); // Move to the end of the replacement
            index = builder.indexOf(from, index);
        }
    }

    /**
     * True only if every space sits at a listed index and every listed index within the length
     * holds a non-space; an empty string passes. For a non-AmericanExpress type, 1234 5 passes,
     * but 12345 fails because index 4 holds a digit.
     */
    private boolean isSpacingValid(String spacedNumber, int cardType) {
        if (cardType == TPDCard.CardType.AmericanExpress.getValue()) {
            for (int i = 0; i < spacedNumber.length(); i++) {
                if (spacedNumber.charAt(i) == ' ') {
                    if (!amexSpaceIndexes.contains(i)) {
                        return false;
                    }
                } else {
                    if (amexSpaceIndexes.contains(i)) {
                        return false;
                    }
                }
            }
        } else {
            for (int i = 0; i < spacedNumber.length(); i++) {
                if (spacedNumber.charAt(i) == ' ') {
                    if (!otherSpaceIndexes.contains(i)) {
                        return false;
                    }
                } else {
                    if (otherSpaceIndexes.contains(i)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * All three statuses are recomputed on any field change, because the card type affects both
     * the number and the CCV result. The listener then receives the shared status object.
     */
    private void updateStatus() {
        if (null == tpdStatus) {
            tpdStatus = TPDStatus.getInstance();
        }
        SDKLog.d("TPDForm", "nowCardType = " + cardType);

        tpdStatus.setCardNumberStatus(validateCardNumber());
        tpdStatus.setExpirationDateStatus(validateDueDate());
        tpdStatus.setCcvStatus(validateCcv());

        updateTextColors();

        if (formUpdateListener != null) {
            formUpdateListener.onFormUpdated(tpdStatus);
        }
    }

    // Status codes: 0 valid, 1 empty, 2 invalid, 3 too short.
    private void updateTextColors() {
        // Only status 2 turns a field red; empty and too-short fields keep the default colour.
        // Month and year share the expiry status.
        this.cardNumberEditText.setTextColor(this.tpdStatus.getCardNumberStatus()==2?this.textErrorColor:this.defaultTextColor);
        this.monthEditText.setTextColor(this.tpdStatus.getExpirationDateStatus()==2?this.textErrorColor:this.defaultTextColor);
        this.yearEditText.setTextColor(this.tpdStatus.getExpirationDateStatus()==2?this.textErrorColor:this.defaultTextColor);
        this.ccvEditText.setTextColor(this.tpdStatus.getCcvStatus()==2?this.textErrorColor:this.defaultTextColor);
    }

    /**
     * Checks in order: CCV not used gives 0, empty gives 1, too short gives 3 (under 4 for
     * AmericanExpress, under 3 otherwise), then Validation.isCCVValid decides between 0 and 2.
     * Example: 123 gives 3 for AmericanExpress, but goes on to Validation for Visa.
     */
    private int validateCcv() {
        StringBuffer cardCcv = getCCV();

        if (!this.ccvUsed) {
            return 0;
        } else if (cardCcv.length() == 0) {
            return 1;
        } else if (cardType == TPDCard.CardType.AmericanExpress.getValue() && cardCcv.length() < 4) {
            return 3;
        } else if (cardCcv.length() < 3) {
            return 3;
        }

        if (Validation.isCCVValid(cardCcv)) {
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * Minimum length by cardType: 16 for JCB, Visa, MasterCard and unknown types, 15 for
     * AmericanExpress and 13 for UnionPay. A shorter number gives 3; otherwise
     * Validation.isCardNumberValid decides between 0 and 2. Example: 15 digits give 3 with type 2
     * but are checked with type 4.
     */
    private int validateCardNumber() {
        StringBuffer cardNumber = new StringBuffer("");
        cardNumber.append(getTotalCardNumber());
        if (cardNumber.length() == 0) {
            return 1;
        } else {
            int desireLength = 16;
            switch (cardType) {
                case 1:
                case 2:
                case 3://JCB,Visa,MASTER
                    desireLength = 16;
                    break;
                case 4://AmericanExpress
                    desireLength = 15;
                    break;
                case 5://UnionPay
                    desireLength = 13;
                    break;
            }

            if (cardNumber.length() < desireLength) {
                return 3;
            } else {
                if (Validation.isCardNumberValid(cardNumber)) {
                    return 0;
                } else {
                    return 2;
                }
            }
        }
    }

    /**
     * Returns 1 only when both parts are empty. One part filled, or either part under two
     * characters, gives 3, so month 12 with an empty year gives 3.
     */
    private int validateDueDate() {
        StringBuffer dueYear = getDueYear();
        StringBuffer dueMonth = getDueMonth();
        if (dueYear.length() == 0 && dueMonth.length() == 0) {
            return 1;
        } else if (dueYear.length() < 2 || dueMonth.length() < 2) {
            return 3;
        } else {
            if (Validation.isDueDateValid(getDueYear(), getDueMonth())) {
                return 0;
            } else {
                return 2;
            }
        }
    }

    /**
     * Only month, year and CCV get this key listener, so delete in an empty field can step focus
     * back; the card number field is first and has nowhere to go back to.
     */
    private void bindViews(LinearLayout view) {
        this.cardNumberEditText = (TPDNumberEditText) view.findViewById(R.id.tpdCardEditText1);
        this.monthEditText = (TPDNumberEditText) view.findViewById(R.id.tpdMonthEditText);
        this.yearEditText = (TPDNumberEditText) view.findViewById(R.id.tpdYearEditText);
        this.ccvEditText = (TPDNumberEditText) view.findViewById(R.id.tpdCCVEditText);
        this.monthEditText.setOnKeyListener(this);
        this.yearEditText.setOnKeyListener(this);
        this.ccvEditText.setOnKeyListener(this);

        this.defaultTextColor = this.cardNumberEditText.getTextColors().getDefaultColor();
    }

    /**
     * Always replaces the leading icon and the CCV length filter, then stores the code.
     * AmericanExpress allows a 4-character CCV; every other code, including unknown ones, allows
     * 3.
     */
    private void setCardType(int cardType) {

        if (cardType == TPDCard.CardType.JCB.getValue()) {
            TPDForm.this.cardNumberEditText.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.card_type_jcb), null, null, null);
            setCCVMaxlength(3);

        } else if (cardType == TPDCard.CardType.Visa.getValue()) {
            TPDForm.this.cardNumberEditText.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.card_type_visa), null, null, null);
            setCCVMaxlength(3);

        } else if (cardType == TPDCard.CardType.MasterCard.getValue()) {
            TPDForm.this.cardNumberEditText.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.card_type_mastercard), null, null, null);
            setCCVMaxlength(3);

        } else if (cardType == TPDCard.CardType.AmericanExpress.getValue()) {
            TPDForm.this.cardNumberEditText.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.card_type_american_express), null, null, null);
            setCCVMaxlength(4);

        } else if (cardType == TPDCard.CardType.UnionPay.getValue()) {
            TPDForm.this.cardNumberEditText.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.card_type_union_pay), null, null, null);
            setCCVMaxlength(3);

        } else {
            TPDForm.this.cardNumberEditText.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.card_type_unknown), null, null, null);
            setCCVMaxlength(3);
        }

        this.cardType = cardType;
    }

    private void setCCVMaxlength(int maxLength) {
        // Replaces any existing filters on the CCV field with this single length filter.
        this.ccvEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Acts only on key release, since ACTION_DOWN returns at once. Delete in an empty field moves
     * focus back one step: CCV to year to month to card number. The method returns false so the
     * field still handles the key itself.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (v.getId() == this.ccvEditText.getId() && this.ccvEditText.getText().length() == 0) {
                this.yearEditText.requestFocus();
            } else if (v.getId() == this.yearEditText.getId() && this.yearEditText.getText().length() == 0) {
                this.monthEditText.requestFocus();
            } else if (v.getId() == this.monthEditText.getId() && this.monthEditText.getText().length() == 0) {
                this.cardNumberEditText.requestFocus();

            }
        }

        return false;
    }

    protected StringBuffer getTotalCardNumber() {
        // TPDCard.getPrime appends these values into its own buffers, and the validate methods
        // here read the same ones.
        return this.cardNumberEditText.getNumber();
    }

    protected StringBuffer getDueYear() {
        return this.yearEditText.getNumber();
    }

    protected StringBuffer getDueMonth() {
        return this.monthEditText.getNumber();
    }

    protected StringBuffer getCCV() {
        return this.ccvEditText.getNumber();
    }
}
