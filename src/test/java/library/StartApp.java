/*
 * Runs the whole start-up in one test: it seeds one user, resolves and launches the launcher
 * activity, follows it to the sign-in screen, signs in, and opens the main screen's drawer. A
 * lifecycle callback attaches to any screen that has the tvtext view and prints each change of
 * that text. show() lets the looper run one second, draws the window into a PNG under target/, and
 * prints the visible texts. The printed output is the result; the test's only checks are the waits
 * and casts along the way.
 */
package library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import com.br.viabee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

import standin.AppServer;

/**
 * Starts the app as a user does (README "Start"): the stand-in server with a known user, the launcher
 * activity from the manifest's launcher intent, and the main looper run until each screen settles; the
 * visible texts of each screen are printed, with a screenshot in target/ where the native graphics run.
 * It is run by name, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StandInTest {

    static final String EMAIL = "ana@example.com";
    static final String PASSWORD = "secret1";

    @Test
    public void start() throws Exception {
        // The account is created on the server before any screen exists, so the later sign-in with
        // EMAIL and PASSWORD succeeds.
        AppServer.Account user = server.app.addUser(EMAIL, PASSWORD, "Ana", "Souza");
        System.out.println("Stand-in server on http://127.0.0.1:8089 and https://127.0.0.1:443; known user "
                + user.email + " / " + PASSWORD);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only activities of the app's own package are matched against the MAIN/LAUNCHER filter. A
        // null result makes the next line throw.
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(found.activityInfo.name);
        // The progress text is followed from the moment the splash screen has its views.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityCreated() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle state) {
                // Post-create runs after onCreate, so tvtext is present if the layout has it. The
                // instanceof check also passes over screens where findViewById returns null.
                if (activity.findViewById(R.id.tvtext) instanceof TextView) {
                    System.out.println("== start-up (" + activity.getClass().getSimpleName() + ")");
                    ((TextView) activity.findViewById(R.id.tvtext)).addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // s is the view's whole new text, so each change prints as one line.
                            System.out.println("  " + s);
                        }

                        public void afterTextChanged(Editable s) {
                        }
                    });
                }
            }
        });
        // The launcher intent is given the resolved component, and the activity is built with that
        // intent.
        Robolectric.buildActivity(type, launcher.setClassName(found.activityInfo.packageName, found.activityInfo.name)).setup();

        // The splash's progress lines print while this call waits for the activity it starts.
        Activity signIn = followStartedActivity();
        show("sign-in", signIn);

        ((EditText) signIn.findViewById(R.id.etEmail)).setText(EMAIL);
        ((EditText) signIn.findViewById(R.id.etPassword)).setText(PASSWORD);
        signIn.findViewById(R.id.btnSignIn).performClick();
        Activity main = followStartedActivity();
        // The main screen is shown only after the server has received /user/details.
        idleUntil(() -> server.lastReceived("/user/details") != null);
        show("main screen", main);
        ((BaseActivity) main).menuButton.performClick();
        show("main screen, drawer open", main);
    }

    /** Only onActivityPostCreated is of interest. */
    abstract static class ActivityCreated implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // One second of looper time runs posted work and animations before the drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String screenshot;
        try {
            // Width and height are raised to at least 1, because createBitmap rejects a size of 0,
            // which a view without a layout has.
            Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // Each run of characters other than lowercase letters becomes one dash, so "main
            // screen, drawer open" gives start-main-screen-drawer-open.png. The target directory
            // must exist, because the FileNotFoundException is not caught here.
            File file = new File("target", "start-" + name.replaceAll("[^a-z]+", "-") + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            screenshot = "screenshot " + file;
        } catch (RuntimeException | LinkageError e) {
            screenshot = "no screenshot: " + e;
        }
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : visibleTexts(root)) {
            System.out.println("  " + text);
        }
        System.out.println("  (" + screenshot + ")");
    }
}
