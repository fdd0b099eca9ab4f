/*
 * Base class for the app's Robolectric tests. A static StandInServer is started before each test
 * class and stopped after it, and subclasses reach it through server. Before each test,
 * setUpDevice gives the app's package a signature, turns on the GPS provider and grants both
 * location permissions. It also registers lifecycle callbacks that keep lists of the activities
 * currently created, started and resumed, and closeScreens uses those lists after the test. The
 * static helpers run the main looper until a condition holds, follow the next activity the app
 * starts, and gather a screen's visible texts.
 */
package library;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the app tests: the stand-in server runs for the test class, and the host device is set up as
 * a phone has it (a signed package, GPS on, location permissions granted).
 */
public abstract class StandInTest {

    /**
     * The instance is shared by all tests of a class. A subclass may assign a new one, as
     * StartUpTest does, and stopServer stops whichever instance is held last.
     */
    protected static StandInServer server;
    /**
     * Each list holds an activity between a pair of matching callbacks: created to destroyed,
     * started to stopped, resumed to paused. At teardown they tell which lifecycle steps are still
     * owed.
     */
    private final List<Activity> created = new ArrayList<>();
    private final List<Activity> started = new ArrayList<>();
    private final List<Activity> resumed = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Gives the package's mutable PackageInfo a signature array, so code that reads the app's
        // signatures finds one.
        info.signatures = new Signature[]{new Signature("00")};
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The lists are instance fields, so each test's callbacks fill lists that start empty.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { created.add(activity); }
            public void onActivityStarted(Activity activity) { started.add(activity); }
            public void onActivityResumed(Activity activity) { resumed.add(activity); }
            public void onActivityPaused(Activity activity) { resumed.remove(activity); }
            public void onActivityStopped(Activity activity) { started.remove(activity); }
            public void onActivityDestroyed(Activity activity) { created.remove(activity); }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        });
    }

    /**
     * The screens a test left open are closed, so that a trip screen's polling and receivers end with
     * its test and do not reach the next one's server.
     */
    @After
    public void closeScreens() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // A copy is iterated because callActivityOnDestroy fires onActivityDestroyed, which
        // removes the activity from created during the loop.
        for (Activity activity : new ArrayList<>(created)) {
            // The steps run in the order pause, stop, destroy, and only for the states each
            // activity is still in.
            if (resumed.contains(activity)) {
                instrumentation.callActivityOnPause(activity);
            }
            if (started.contains(activity)) {
                instrumentation.callActivityOnStop(activity);
            }
            instrumentation.callActivityOnDestroy(activity);
        }
    }

    /** Runs the main looper, its clock moving on, until the condition holds; fails after 10 s. */
    protected static void idleUntil(BooleanSupplier condition) {
        // The deadline runs on wall-clock time. Each turn moves the looper clock on by 10 ms and
        // sleeps 5 ms of real time, so work on other threads can finish. The looper clock can
        // therefore move far past 10 s before the wait fails.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting on the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever the last step posted, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity the app starts and runs it; returns it. */
    protected static Activity followStartedActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda keep the intent it polled. Each poll takes an intent
        // off the queue, so intents without a component are dropped.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            // The activity is built with the started intent, so it sees that intent's extras, and
            // setup() runs it to resumed and visible.
            return Robolectric.buildActivity(type, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible views under root, in layout order. */
    protected static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when this view or any of its ancestors is hidden, so a hidden group's
        // children are skipped too.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are skipped, so an EditText with no input adds nothing.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
