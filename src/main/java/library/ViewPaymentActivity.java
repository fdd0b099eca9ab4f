/*
 * Read-only view of the payment settings kept in SessionPrefs, filled once in onCreate.
 */
package library;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.br.viabee.R;

import library.utils.SessionPrefs;

/**
 * Shows the stored payment mode and, for card payment, the default card. Started for result 666;
 * it answers RESULT_OK without data, and the screens that started it read the mode again from
 * the session. The menu button carries the back icon.
 */
public class ViewPaymentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_payment);
        setActionBarTitle(getString(R.string.screen_payment_title));
        setActionMenuIcon(R.drawable.back);
        // The result is set before anything is shown, so leaving by back still reports RESULT_OK.
        setResult(Activity.RESULT_OK);

        SessionPrefs session = new SessionPrefs(this);
        // 0 card, 1 cash, 2 voucher
        int mode = session.getPaymentMode();
        // Any mode other than 1 or 2 is labelled card, for example 0 or an unknown 5.
        int label = mode == 1 ? R.string.text_cash : mode == 2 ? R.string.text_voucher : R.string.text_card;
        ((TextView) findViewById(R.id.tvPaymentMode)).setText(
                getString(R.string.screen_payment_mode, getString(label)));
        // A card id of 0 or less counts as no default card, and tvDefaultCard keeps its layout
        // text. Cash and voucher never show a card.
        if (mode == 0 && session.getDefaultCardId() > 0) {
            ((TextView) findViewById(R.id.tvDefaultCard)).setText(getString(R.string.screen_payment_card,
                    session.getDefaultCardType(), session.getDefaultCardNumber()));
        }
    }
}
