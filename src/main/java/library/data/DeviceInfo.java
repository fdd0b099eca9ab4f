/*
 * Reads and writes a private SharedPreferences file, device_info, with one key per user field plus
 * the device id. saveUser and clearUser touch only the user keys, so signing out keeps the device
 * id. Writes use apply, which updates the in-memory values at once and writes to disk in the
 * background.
 */
package library.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import library.model.User;

/**
 * What this device keeps apart from the session: the signed-in user's profile and an id of the
 * device itself.
 */
public class DeviceInfo {

    private static final String DEVICE_ID = "device_id";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMAIL = "email";
    private static final String PHONE = "phone";
    private static final String PICTURE = "picture";

    private final SharedPreferences store;

    public DeviceInfo(Context context) {
        store = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
    }

    /** Opens the store for reading; it is this object. */
    public DeviceInfo read() {
        // No reload happens; it only lets calls be chained.
        return this;
    }

    /** An id made for this installation the first time it is asked for. */
    public String getDeviceId() {
        // Once stored, the same id comes back on every call until the app's data is cleared.
        String id = store.getString(DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString(DEVICE_ID, id).apply();
        }
        return id;
    }

    public void saveUser(User user) {
        // A null value passed to putString removes that key. A null first name therefore makes
        // getUser report no user.
        store.edit().putString(FIRST_NAME, user.getFirstName()).putString(LAST_NAME, user.getLastName())
                .putString(EMAIL, user.getEmail()).putString(PHONE, user.getPhone())
                .putString(PICTURE, user.getPicture()).apply();
    }

    /** The stored user, or null when nobody is stored. */
    public User getUser() {
        // Only the first-name key decides; other missing fields read back as empty strings.
        if (!store.contains(FIRST_NAME)) {
            return null;
        }
        User user = new User();
        user.setFirstName(store.getString(FIRST_NAME, ""));
        user.setLastName(store.getString(LAST_NAME, ""));
        user.setEmail(store.getString(EMAIL, ""));
        user.setPhone(store.getString(PHONE, ""));
        user.setPicture(store.getString(PICTURE, ""));
        return user;
    }

    public void clearUser() {
        // device_id is left in place.
        store.edit().remove(FIRST_NAME).remove(LAST_NAME).remove(EMAIL).remove(PHONE).remove(PICTURE).apply();
    }
}
