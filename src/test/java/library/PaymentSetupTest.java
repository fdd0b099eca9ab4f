/*
 * Tests the payment step reached at the end of sign-up. openPaymentStep goes through the phone
 * check helpers and skips the referral code, which leaves the shared activity field on the payment
 * step. Each test then picks the first radio (id 0, card) or the second (id 1, cash). A card is
 * either typed into the add-card dialog a character at a time or returned as a scanner result. The
 * tests check what /user/add_card received, the toast and stored session values, and that the main
 * screen is started.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.br.viabee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import library.utils.SessionPrefs;
import standin.AppServer;

/** J9: the payment step at the end of sign-up, reached by skipping the referral code. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSetupTest extends StandInTest {

    /**
     * Set by openPaymentStep and read by the tests and started(). JUnit builds a new instance per
     * test, so no test sees another's screen.
     */
    private Activity activity;

    private void openPaymentStep(String email) throws Exception {
        AppServer.Account account = PhoneCheckTest.storeUnverifiedUser(email);
        activity = PhoneCheckTest.openSmsCheck(account);
        PhoneCheckTest.confirmPhone(activity, account);
        activity.findViewById(R.id.btnSkip).performClick();
        // The radio buttons are added at run time once the payment reply arrives, so the test
        // waits for at least one child.
        idleUntil(() -> activity.findViewById(R.id.radioGroup) != null
                && ((ViewGroup) activity.findViewById(R.id.radioGroup)).getChildCount() > 0);
        // Skipping sends is_skip as "1".
        assertEquals("1", server.lastReceived("/user/apply_referral").params.get("is_skip"));
    }

    @Test
    public void addsTypedCardAndOpensMainScreen() throws Exception {
        openPaymentStep("eva@example.com");
        assertEquals(Arrays.asList(activity.getString(R.string.text_card), activity.getString(R.string.text_cash),
                activity.getString(R.string.text_cards)), visibleTexts(activity.getWindow().getDecorView()));
        // The radio buttons carry ids 0 and 1 in the order shown, card then cash. Choosing card
        // reveals the add-payment entry.
        activity.findViewById(0).performClick();
        assertTrue(activity.findViewById(R.id.tvAddNewPayment).isShown());
        activity.findViewById(R.id.tvAddNewPayment).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // type appends one character at a time, so text watchers on the fields see each keystroke
        // as they would from typing.
        type(form, R.id.edtCreditCardHolder, "EVA DIAS");
        type(form, R.id.edtRegisterCreditCardNumber, "4242424242424242");
        type(form, R.id.edtRegistercvc, "123");
        type(form, R.id.edtRegisterexpMonth, "12");
        type(form, R.id.edtRegisterexpYear, "2031");
        form.findViewById(R.id.btnAddPayment).performClick();
        idleUntil(activity::isFinishing);

        Map<String, String> sent = server.lastReceived("/user/add_card").params;
        // The card type sent is the brand worked out from the number, not something the user
        // entered.
        assertEquals("Visa", sent.get("card_type"));
        assertEquals("EVA DIAS", sent.get("card_holder"));
        assertEquals(activity.getString(R.string.text_add_card_scucess), ShadowToast.getTextOfLatestToast());
        // Only the last four digits are kept as the default card.
        assertEquals("4242", new SessionPrefs(activity).getDefaultCardNumber());
        started(MainDrawerActivity.class);
    }

    @Test
    public void scannedCardIsSentTheSameWay() throws Exception {
        // Registers one camera with the shadow camera so the device reports a camera when the scan
        // button is used.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        openPaymentStep("rui@example.com");
        activity.findViewById(0).performClick();
        // A scanned card with a CVC, used for the first and last scans.
        Intent result = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("378282246310005", 11, 2030, "1234", "RUI"));
        // with no payment gateway stored, nothing is sent and the wait ends with the failure message
        new SessionPrefs(activity).setPaymentGateway(null);
        activity.findViewById(R.id.scanButton).performClick();
        // started() finds the scanner's intent, and receiveResult delivers the card back to the
        // activity as an OK result.
        shadowOf(activity).receiveResult(started(CardIOActivity.class), Activity.RESULT_OK, result);
        assertEquals(activity.getString(R.string.text_not_add_card_unscucess), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        new SessionPrefs(activity).setPaymentGateway("stripe");
        // a scan without the CVC sends nothing either
        int before = server.received().size();
        activity.findViewById(R.id.scanButton).performClick();
        shadowOf(activity).receiveResult(started(CardIOActivity.class), Activity.RESULT_OK, new Intent()
                .putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("378282246310005", 11, 2030, null, "RUI")));
        assertEquals(activity.getString(R.string.text_invalid_card_detail), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An unchanged count of received requests proves that no request of any kind went out.
        assertEquals(before, server.received().size());
        activity.findViewById(R.id.scanButton).performClick();
        shadowOf(activity).receiveResult(started(CardIOActivity.class), Activity.RESULT_OK, result);
        idleUntil(activity::isFinishing);
        Map<String, String> sent = server.lastReceived("/user/add_card").params;
        assertEquals("American Express", sent.get("card_type"));
        assertEquals("378282246310005", sent.get("card_number"));
    }

    @Test
    public void cashThenContinueOpensMainScreen() throws Exception {
        openPaymentStep("lia@example.com");
        activity.findViewById(1).performClick();
        // Choosing cash stores payment mode 1 before Continue is tapped.
        assertEquals(1, new SessionPrefs(activity).getPaymentMode());
        activity.findViewById(R.id.btnSkipP).performClick();
        assertTrue(activity.isFinishing());
        started(MainDrawerActivity.class);
    }

    @Test
    public void cardBrandComesFromTheNumberPrefix() throws Exception {
        openPaymentStep("ivo@example.com");
        activity.findViewById(0).performClick();
        activity.findViewById(R.id.tvAddNewPayment).performClick();
        EditText number = ShadowDialog.getLatestDialog().findViewById(R.id.edtRegisterCreditCardNumber);
        // Each pair maps a four-digit prefix to the brand icon expected at the left of the number
        // field.
        List<Object[]> cases = Arrays.asList(
                new Object[]{"3782", R.drawable.ub__creditcard_amex}, new Object[]{"3411", R.drawable.ub__creditcard_amex},
                new Object[]{"6011", R.drawable.ub__creditcard_discover}, new Object[]{"3530", R.drawable.ub__creditcard_jcb},
                new Object[]{"3056", R.drawable.ub__creditcard_diners}, new Object[]{"3852", R.drawable.ub__creditcard_diners},
                new Object[]{"4111", R.drawable.ub__creditcard_visa}, new Object[]{"5555", R.drawable.ub__creditcard_mastercard});
        for (Object[] c : cases) {
            number.setText((String) c[0]);
            // Compound drawable index 0 is the left one; the prefix is the failure message.
            assertEquals((String) c[0], c[1], shadowOf(number.getCompoundDrawables()[0]).getCreatedFromResId());
        }
        // A prefix that matches no brand leaves no icon.
        number.setText("9999");
        assertEquals(null, number.getCompoundDrawables()[0]);
        number.setText("378282246310005");
        // A 15-digit number is shown in groups of 4, 6 and 5 separated by dashes.
        assertEquals("3782-822463-10005", number.getText().toString());
    }

    @Test
    public void cardFormRefusesBadCards() throws Exception {
        openPaymentStep("ana@example.com");
        activity.findViewById(0).performClick();
        activity.findViewById(R.id.tvAddNewPayment).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        int sent = server.received().size();
        View add = form.findViewById(R.id.btnAddPayment);
        add.performClick();
        // An empty form is refused with this toast.
        assertEquals("Enter Proper data", ShadowToast.getTextOfLatestToast());
        // One failure per row: a number that differs from the valid one only in its last digit, a
        // past expiry year, and a two-digit CVC.
        Object[][] cases = {{"4242424242424241", "2031", "123", R.string.text_invalid_card},
                {"4242424242424242", "2001", "123", R.string.text_invalid_exp_date},
                {"4242424242424242", "2031", "12", R.string.text_invalid_cvc}};
        ((EditText) form.findViewById(R.id.edtRegisterexpMonth)).setText("12");
        for (Object[] c : cases) {
            ((EditText) form.findViewById(R.id.edtRegisterCreditCardNumber)).setText((String) c[0]);
            ((EditText) form.findViewById(R.id.edtRegisterexpYear)).setText((String) c[1]);
            ((EditText) form.findViewById(R.id.edtRegistercvc)).setText((String) c[2]);
            add.performClick();
            assertEquals(activity.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
        }
        // a good card, but no payment gateway stored: the failure message
        ((EditText) form.findViewById(R.id.edtRegistercvc)).setText("123");
        new SessionPrefs(activity).setPaymentGateway(null);
        add.performClick();
        assertEquals(activity.getString(R.string.text_not_add_card_unscucess), ShadowToast.getTextOfLatestToast());
        // None of the refusals sent anything, and the form stays open for another try.
        assertEquals(sent, server.received().size());
        assertTrue(form.isShowing());
    }

    private Intent started(Class<? extends Activity> type) {
        // Polls the started-activity queue and discards every intent before the first match. A
        // second call for the same type therefore needs a second start.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    private static void type(Dialog dialog, int id, String characters) {
        EditText field = dialog.findViewById(id);
        for (char c : characters.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }
}
