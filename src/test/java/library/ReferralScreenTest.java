/*
 * Tests the referral screen reached from the main drawer. openReferral taps drawer entry 5,
 * follows the activity it starts, and waits until the referral request has reached the server and
 * the progress dialog has closed. shared presses a share button and unwraps the chooser to return
 * the plain text it would send. One test checks the shown code, the earnings and both share texts.
 * The other makes the server refuse the reply, leaving nothing to show or share.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.br.viabee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.AppServer;

/** The referral screen (J17), opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ReferralScreenTest extends StandInTest {

    /** The referral screen from the drawer, once the code reply is in (its wait has ended). */
    static Activity openReferral(MainDrawerActivity main) {
        MainScreenTest.tapDrawer(main, 5);
        Activity referral = followStartedActivity();
        // The wait needs both checks: lastReceived stays null until the request arrives, and the
        // dialog closes only after the reply is handled.
        idleUntil(() -> server.lastReceived("/user/referral") != null && !ShadowDialog.getLatestDialog().isShowing());
        return referral;
    }

    static String shared(Activity referral, int button) {
        referral.findViewById(button).performClick();
        Intent chooser = shadowOf(referral).getNextStartedActivity();
        assertEquals("Share your code", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the real send intent in EXTRA_INTENT, and the shared text is read
        // from that.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void referralShowsTheCodeAndSharesItWithTheStoreLink() {
        AppServer.Account user = MainScreenTest.user("referral@example.com");
        // The earning of 10 is expected below in its shown form, "R$10.00".
        user.referralEarning = 10;
        Activity referral = openReferral(MainScreenTest.signIn(user));
        idleUntil(() -> ((TextView) referral.findViewById(R.id.tvReferralCode)).length() > 0);
        assertEquals(user.token, server.lastReceived("/user/referral").params.get("token"));
        String code = user.referralCode;
        assertEquals(List.of(code, "R$10.00", "5.00", "Share with riders", "Share with drivers", "Invite friends"),
                visibleTexts(referral.getWindow().getDecorView()));

        String link = "https://play.google.com/store/apps/details?id=" + referral.getPackageName();
        assertEquals("Take a look at Rider " + link + " and use my code " + code, shared(referral, R.id.btnShareClient));
        // The driver link is the same package id with ".provider" appended.
        assertEquals("Take a look at Rider " + link + ".provider and use my code " + code, shared(referral, R.id.btnShareProvider));
    }

    /** A refused reply leaves the fields empty, ends the wait and leaves nothing to share. */
    @Test
    public void refusedReplyShowsNoCode() {
        AppServer.Account user = MainScreenTest.user("refused@example.com");
        MainDrawerActivity main = MainScreenTest.signIn(user);
        // The token is changed on the server after sign-in, so the token the app sends is refused.
        user.token = "signed-in-elsewhere";
        Activity referral = openReferral(main);
        assertEquals("", ((TextView) referral.findViewById(R.id.tvReferralCode)).getText().toString());
        // with no code, the share buttons share nothing
        referral.findViewById(R.id.btnShareClient).performClick();
        referral.findViewById(R.id.btnShareProvider).performClick();
        // A null result means neither press started any activity.
        assertNull(shadowOf(referral).getNextStartedActivity());
    }
}
