// Stand-in for Facebook's LoginManager (the Facebook sign-in cannot run here). The sign-in answers on the main looper through the CallbackManager, as the
// SDK's activity result does: cancelled, as for a sign-in nobody completed, unless a test's own call gave
// an identity with setIdentity.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

    /** The request code the SDK's login answers under. */
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final String EXTRA_PROFILE = "com.facebook.login.profile";

    private static final LoginManager instance = new LoginManager();
    private static volatile JSONObject identity;

    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return instance;
    }

    /** For tests: the Facebook account that signs in (id null for nobody); Graph "me" answers with it. */
    public static void setIdentity(String id, String email, String firstName, String lastName) {
        if (id == null) {
            identity = null;
            return;
        }
        try {
            identity = new JSONObject()
                    .put("id", id)
                    .put("email", email)
                    .put("name", firstName + " " + lastName)
                    .put("first_name", firstName)
                    .put("last_name", lastName)
                    .put("link", "https://www.facebook.com/app_scoped_user_id/" + id + "/");
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_PROFILE)) {
                try {
                    callback.onSuccess(new LoginResult(new AccessToken(new JSONObject(data.getStringExtra(EXTRA_PROFILE)))));
                } catch (JSONException ex) {
                    callback.onError(new FacebookException(ex.getMessage()));
                }
            } else {
                callback.onCancel();
            }
        });
    }

    /**
     * Unlike the SDK, this ignores the activity and the permissions and opens no login screen. It
     * posts a result to the main looper, built from the manager and identity read at call time, so
     * a later setIdentity does not affect a login already started. When no callback was
     * registered, nothing answers at all.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final CallbackManager manager = callbackManager;
        final JSONObject signedIn = identity;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (manager == null) {
                return;
            }
            if (signedIn == null) {
                manager.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
            } else {
                manager.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK,
                        new Intent().putExtra(EXTRA_PROFILE, signedIn.toString()));
            }
        });
    }
}
