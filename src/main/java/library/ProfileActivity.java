/*
 * Reads the user saved on the device through DeviceInfo, not from the server, and writes it into
 * three labels.
 */
package library;

import android.os.Bundle;
import android.widget.TextView;

import com.br.viabee.R;

import library.data.DeviceInfo;
import library.model.User;

/**
 * Shows the stored user: name, e-mail and phone. The menu button carries the back icon.
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setActionBarTitle(getString(R.string.screen_profile_title));
        setActionMenuIcon(R.drawable.back);
        User user = new DeviceInfo(this).getUser();
        // getUser gives null until saveUser has run, and the labels then stay as the layout has
        // them. Stored fields default to empty strings, so a missing last name gives the first
        // name plus a trailing space.
        if (user != null) {
            ((TextView) findViewById(R.id.tvProfileName)).setText(
                    String.format("%s %s", user.getFirstName(), user.getLastName()));
            ((TextView) findViewById(R.id.tvProfileEmail)).setText(
                    getString(R.string.screen_profile_email, user.getEmail()));
            ((TextView) findViewById(R.id.tvProfilePhone)).setText(
                    getString(R.string.screen_profile_phone, user.getPhone()));
        }
    }
}
