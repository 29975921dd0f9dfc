/*
 * Robolectric tests of the card entry views and of TPDCard.validate. Digits are typed into
 * TPDForm's fields, and the tests check the grouping, the brand icon and the TPDStatus objects the
 * form hands to its update listener, taking the last update as the form's current state.
 * TPDCcvForm is checked for the status sequence it reports and for how its card type limits CCV
 * length.
 */
package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import tech.velreto.tpdirect.R;
import tech.velreto.tpdirect.constant.TPDConstants;
import tech.velreto.tpdirect.model.TPDCcvStatus;
import tech.velreto.tpdirect.model.TPDStatus;

@RunWith(RobolectricTestRunner.class)
public class CardFormTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Appends one character at a time, so each keystroke is a separate edit that the field's
     * watchers see, as with real typing.
     */
    private static void type(TPDNumberEditText field, String digits) {
        for (char c : digits.toCharArray()) {
            field.getText().append(c);
        }
    }

    @Test
    public void visaNumberIsGroupedAndTheFormCanGetAPrime() {
        TPDForm form = new TPDForm(context);
        List<TPDStatus> updates = new ArrayList<>();
        form.setOnFormUpdateListener(updates::add);
        TPDNumberEditText number = form.findViewById(R.id.tpdCardEditText1);

        type(number, "4242424242424242");
        type(form.findViewById(R.id.tpdMonthEditText), "12");
        type(form.findViewById(R.id.tpdYearEditText), "39");
        type(form.findViewById(R.id.tpdCCVEditText), "123");

        // Visa's 16 digits are grouped 4-4-4-4, with the spaces inserted into the field text
        // itself.
        assertEquals("4242 4242 4242 4242", number.getText().toString());
        Drawable icon = number.getCompoundDrawables()[0];
        // Index 0 is the left compound drawable, and the shadow tells which drawable resource it
        // was created from.
        assertEquals(R.drawable.card_type_visa, shadowOf(icon).getCreatedFromResId());
        TPDStatus last = updates.get(updates.size() - 1);
        assertEquals(TPDStatus.STATUS_OK, last.getCardNumberStatus());
        // isCanGetPrime needs all three fields OK, so month 12, year 39 and the three-digit CCV
        // were also accepted.
        assertTrue(last.isCanGetPrime());
    }

    @Test
    public void numberFailingLuhnIsAnError() {
        TPDForm form = new TPDForm(context);
        List<TPDStatus> updates = new ArrayList<>();
        form.setOnFormUpdateListener(updates::add);
        // This differs from the valid Visa number only in its last digit, so the Luhn check fails.
        type(form.findViewById(R.id.tpdCardEditText1), "4242424242424241");

        TPDStatus last = updates.get(updates.size() - 1);
        assertEquals(TPDStatus.STATUS_ERROR, last.getCardNumberStatus());
        assertFalse(last.isCanGetPrime());
    }

    @Test
    public void amexTakesAFourDigitCcvAndFourSixFiveGrouping() {
        TPDForm form = new TPDForm(context);
        TPDNumberEditText number = form.findViewById(R.id.tpdCardEditText1);
        TPDNumberEditText ccv = form.findViewById(R.id.tpdCCVEditText);

        type(number, "378282246310005");
        // Five digits are set on an AMEX card, and the field keeps only the first four.
        ccv.setText("12345");

        // AMEX's 15 digits group as 4-6-5.
        assertEquals("3782 822463 10005", number.getText().toString());
        assertEquals(R.drawable.card_type_american_express, shadowOf(number.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals("1234", ccv.getText().toString());
    }

    @Test
    public void validateJudgesNumberDateAndCcvForTheCardType() {
        // validate takes number, month, year and CCV as StringBuffers and reports the card type
        // found, with a separate validity flag for each part.
        TPDCardValidationResult ok = TPDCard.validate(new StringBuffer("4242424242424242"), new StringBuffer("12"), new StringBuffer("39"), new StringBuffer("123"));
        assertEquals(TPDCard.CardType.Visa, ok.getCardType());
        assertTrue(ok.isCardNumberValid() && ok.isExpiryDateValid() && ok.isCCVValid());

        assertFalse(TPDCard.validate(new StringBuffer("4242424242424241"), new StringBuffer("12"), new StringBuffer("39"), new StringBuffer("123")).isCardNumberValid());
        // Month 13 fails the date check while the other parts stay as in the valid case.
        assertFalse(TPDCard.validate(new StringBuffer("4242424242424242"), new StringBuffer("13"), new StringBuffer("39"), new StringBuffer("123")).isExpiryDateValid());
        // A three-digit CCV fails for AMEX while four digits pass, so the CCV length follows the
        // type found from the number.
        assertFalse(TPDCard.validate(new StringBuffer("378282246310005"), new StringBuffer("12"), new StringBuffer("39"), new StringBuffer("123")).isCCVValid());
        assertTrue(TPDCard.validate(new StringBuffer("378282246310005"), new StringBuffer("12"), new StringBuffer("39"), new StringBuffer("1234")).isCCVValid());
    }

    @Test
    public void ccvFormStatusFollowsTheCardType() {
        TPDCcvForm form = new TPDCcvForm(context);
        List<TPDCcvStatus.Status> updates = new ArrayList<>();
        form.setOnFormUpdateListener(status -> updates.add(status.getCcvStatus()));
        TPDNumberEditText ccv = form.findViewById(R.id.tpdCCVEditText);

        form.setCardType(TPDConstants.CardType.AMEX);
        type(ccv, "1234");
        // The indices fit one update per keystroke and none from setCardType. Digits one to three
        // give TYPING, the fourth gives OK at index 3, and clearing gives EMPTY at index 4.
        assertEquals(TPDCcvStatus.Status.TYPING, updates.get(2));
        assertEquals(TPDCcvStatus.Status.OK, updates.get(3));
        ccv.setText("");
        assertEquals(TPDCcvStatus.Status.EMPTY, updates.get(4));

        form.setCardType(TPDConstants.CardType.VISA);
        ccv.setText("1234");
        // After the switch to VISA, setting four digits keeps three, which is a full VISA CCV.
        assertEquals("123", ccv.getText().toString());
        assertEquals(TPDCcvStatus.Status.OK, updates.get(updates.size() - 1));
    }
}
