/*
 * Gives every screen a shared action bar, fragment host and back handling. onCreate inflates the
 * custom bar and wires its three views to this activity's onClick, so a subclass only sets a title
 * and icons after calling super. Screens are swapped in content_frame through addFragment or
 * replaceFragment. A fragment that needs an activity result goes through startActivityForFragment,
 * which keeps its tag so onActivityResult can route the result back. Back presses and the menu
 * button both end in onBackPressed, where isMainScreen chooses between the platform default and
 * popping the stack, then offering to exit. Network replies and errors both hide the progress
 * dialog.
 */
package library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.br.viabee.R;

import library.network.ApiCallback;
import library.utils.DialogHelper;

/**
 * Base of the app's screens. Its action bar is the action_bar view: a menu button on the left,
 * the title, and a notification button on the right; the buttons stay hidden until an icon is
 * set. Fragments go into R.id.content_frame, and results of activities started for a fragment
 * are handed to that fragment by its tag.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, ApiCallback {

    /**
     * Null when the theme gives no support action bar; onCreate and setupToolbar skip it then.
     */
    public ActionBar actionBar;
    /**
     * Public so a screen can give the menu button its own click listener; RideRequestFragment sets
     * it back to the activity.
     */
    public ImageButton menuButton;
    public ImageButton rightActionView;
    public String currentFragmentTag;
    private TextView titleView;
    // Tag of the fragment that receives activity results; kept after delivery, because a result
    // can start another activity for the same fragment (a picked photo opens the cropper).
    private String resultFragmentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before a subclass's onCreate body, which may read the action bar at once.
        actionBar = getSupportActionBar();
        // Inflated with no parent, so its size comes from the ActionBar.LayoutParams given to
        // setCustomView below, not from the XML root.
        View view = getLayoutInflater().inflate(R.layout.action_bar, null);
        menuButton = (ImageButton) view.findViewById(R.id.btnActionMenu);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        rightActionView = (ImageButton) view.findViewById(R.id.btnActionNotification);
        // Title and right-button clicks also reach onClick, but they do nothing unless a subclass
        // overrides it.
        menuButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        rightActionView.setOnClickListener(this);
        // Without an action bar the views are still built and wired, so setActionBarTitle and the
        // icon setters write to detached views instead of failing.
        if (actionBar != null)
            actionBar.setCustomView(view, new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setupToolbar();
    }

    /**
     * Shows the custom action bar view alone, without the platform title and home button.
     */
    public void setupToolbar() {
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.show();
        }
    }

    public void setActionBarTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Visibility only ever changes to VISIBLE here; nothing in this class hides the button again.
     */
    public void setActionMenuIcon(int iconId) {
        menuButton.setImageResource(iconId);
        menuButton.setVisibility(View.VISIBLE);
    }

    public void setActionNotificationIcon(int iconId) {
        rightActionView.setImageResource(iconId);
        rightActionView.setVisibility(View.VISIBLE);
    }

    public void addFragment(Fragment fragment, boolean addToBackStack, String tag) {
        addFragment(fragment, addToBackStack, false, tag);
    }

    /**
     * The fragment takes the place of the one in content_frame, so a screen left this way stops
     * (and stops its polling). The back stack entry is named by the tag.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack, boolean animate, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The animation must be set before replace, because it applies only to operations added
        // after it in the same transaction.
        if (animate)
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, fragment, tag);
        // Without a back stack entry, back cannot restore the replaced fragment; it is removed for
        // good.
        if (addToBackStack)
            transaction.addToBackStack(tag);
        // commit is asynchronous, so the new fragment is not found by tag until pending
        // transactions run. Committing after the activity has saved its state throws
        // IllegalStateException.
        transaction.commit();
    }

    /**
     * Like addFragment, after the back stack is emptied.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, String tag) {
        // Null with POP_BACK_STACK_INCLUSIVE pops every entry, so the new fragment becomes the
        // only screen. The pop is queued before the replace and so runs first.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        addFragment(fragment, addToBackStack, false, tag);
    }

    public void startActivityForFragment(Intent intent, int requestCode, String tag) {
        // Only one tag is kept. A second call before the first result arrives sends both results
        // to the newer fragment.
        resultFragmentTag = tag;
        startActivityForResult(intent, requestCode);
    }

    public void startIntentSenderForFragment(IntentSender intent, int requestCode, Intent fillInIntent,
                                             int flagsMask, int flagsValues, int extraFlags, String tag)
            throws IntentSender.SendIntentException {
        resultFragmentTag = tag;
        startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    /**
     * Results of activities a fragment started itself are delivered by the support library (their
     * code carries the fragment's index above the low 16 bits). Every other result also goes to
     * the fragment whose tag startActivityForFragment last kept, if it is still there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the support library can deliver results that a fragment started
        // itself.
        super.onActivityResult(requestCode, resultCode, data);
        // For example, code 0x00010005 (fragment index 1, code 5) stops here, while a plain 5 goes
        // on. With no kept tag nothing is forwarded.
        if ((requestCode & 0xffff0000) != 0 || resultFragmentTag == null)
            return;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(resultFragmentTag);
        // A fragment removed since the request misses the result silently.
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A screen that answers true gets onBaseBackPressed on back; the others go back as usual.
     */
    protected boolean isMainScreen() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (isMainScreen())
            onBaseBackPressed();
        else
            super.onBackPressed();
    }

    /**
     * Back on a main screen: pops the fragment back stack, and with nothing to pop asks to exit.
     */
    protected void onBaseBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // With entries present, one back press undoes exactly one addFragment that used the back
        // stack.
        if (manager.getBackStackEntryCount() > 0)
            manager.popBackStack();
        else
            showExitDialog();
    }

    public void showExitDialog() {
        AlertDialog.Builder builder;
        // From API 21 the dialog uses the Material light alert theme; older versions use the
        // activity's default dialog theme.
        if (Build.VERSION.SDK_INT >= 21)
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_exit_caps))
                .setMessage(getString(R.string.dialog_exit_text))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // Showing a dialog for a finishing activity can throw a BadTokenException, so the dialog
        // is skipped then.
        if (!isFinishing())
            builder.show();
    }

    /**
     * Opens the launcher screen in a new task, which drops every screen of the old session.
     */
    public void openStartScreen() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike openStartScreen, the screens below this one stay on the stack; only this one closes.
     */
    public void navigateToMain() {
        startActivity(new Intent(this, MainDrawerActivity.class));
        finish();
    }

    /**
     * The menu button acts as back unless a screen handles its clicks itself.
     */
    @Override
    public void onClick(View view) {
        // Matched by view id, so a subclass that overrides onClick must call super or handle
        // btnActionMenu itself to keep the back behaviour.
        if (view.getId() == R.id.btnActionMenu)
            onBackPressed();
    }

    /**
     * Every reply ends the wait shown for it.
     */
    @Override
    public void onApiResponse(String response, int requestCode) {
        DialogHelper.hideProgressDialog();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors end the wait the same way; nothing is shown to the user here.
        DialogHelper.hideProgressDialog();
    }
}
