// Stand-in for Google Play services' GoogleApiClient under its letter name (Play services cannot run here).
// connect() answers on the main looper once the service binding is made (SERVICE_BIND_MS), as the service does:
// the client connects when every service it
// was built with can (a sign-in service only for an identity a test gave it); otherwise its listeners get
// a failure whose resolution is the sign-in nobody completed.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class e {

    private final Context context;
    private final List<com.google.android.gms.common.api.a_2> apis;
    private final List<b_2> callbacks;
    private final List<c> failureListeners;
    /** The time binding to the services takes before connect() answers. */
    static final long SERVICE_BIND_MS = 100;

    private boolean connected;
    private boolean connecting;

    e(a_2 builder) {
        context = builder.context;
        apis = new ArrayList<>(builder.apis);
        callbacks = new ArrayList<>(builder.callbacks);
        failureListeners = new ArrayList<>(builder.failureListeners);
    }

    public Context getContext() {
        return context;
    }

    /** connect */
    public void e() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!connecting) {
                return;
            }
            connecting = false;
            for (com.google.android.gms.common.api.a_2 api : apis) {
                if (!api.canConnect()) {
                    Intent signIn = new Intent("com.google.android.gms.signin.SIGN_IN").setPackage(context.getPackageName());
                    ConnectionResult result = new ConnectionResult(
                            PendingIntent.getActivity(context, 0, signIn, PendingIntent.FLAG_IMMUTABLE));
                    for (c listener : new ArrayList<>(failureListeners)) {
                        listener.a(result);
                    }
                    return;
                }
            }
            connected = true;
            for (b_2 callback : new ArrayList<>(callbacks)) {
                callback.a(null);
            }
        }, SERVICE_BIND_MS);
    }

    /** disconnect */
    public void g() {
        connected = false;
        connecting = false;
    }

    /** isConnected */
    public boolean i() {
        return connected;
    }

    /** isConnecting */
    public boolean j() {
        return connecting;
    }

    /** GoogleApiClient.Builder */
    public static class a_2 {

        final Context context;
        final List<com.google.android.gms.common.api.a_2> apis = new ArrayList<>();
        final List<b_2> callbacks = new ArrayList<>();
        final List<c> failureListeners = new ArrayList<>();
        private FragmentActivity managingActivity;

        public a_2(Context context) {
            this.context = context;
        }

        /** enableAutoManage: connects while the activity is started */
        public a_2 a(FragmentActivity activity, int clientId, c unresolvedListener) {
            managingActivity = activity;
            failureListeners.add(unresolvedListener);
            return this;
        }

        /** addApi */
        public a_2 a(com.google.android.gms.common.api.a_2 api) {
            apis.add(api);
            return this;
        }

        /** addApi with options */
        public a_2 a(com.google.android.gms.common.api.a_2 api, Object options) {
            apis.add(api);
            return this;
        }

        /** addScope */
        public a_2 a(Scope scope) {
            return this;
        }

        /** addConnectionCallbacks */
        public a_2 a(b_2 callback) {
            callbacks.add(callback);
            return this;
        }

        /** addOnConnectionFailedListener */
        public a_2 a(c listener) {
            failureListeners.add(listener);
            return this;
        }

        /** build */
        public e b() {
            GoogleApiClient client = new GoogleApiClient(this);
            if (managingActivity != null) {
                autoManage(managingActivity, client);
            }
            return client;
        }

        private static void autoManage(final Activity activity, final e client) {
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity started) {
                    if (started == activity) {
                        client.e();
                    }
                }

                @Override
                public void onActivityStopped(Activity stopped) {
                    if (stopped == activity) {
                        client.g();
                    }
                }

                @Override
                public void onActivityDestroyed(Activity destroyed) {
                    if (destroyed == activity) {
                        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }

                @Override
                public void onActivityCreated(Activity created, Bundle state) {
                }

                @Override
                public void onActivityResumed(Activity resumed) {
                }

                @Override
                public void onActivityPaused(Activity paused) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity saved, Bundle state) {
                }
            });
        }
    }

    /** ConnectionCallbacks: a(hint) is onConnected, b_(cause) onConnectionSuspended */
    public interface b_2 {

        void a(Bundle connectionHint);

        void b_(int cause);
    }

    /** OnConnectionFailedListener: a(result) is onConnectionFailed */
    public interface c {

        void a(com.google.android.gms.common.a_2 result);
    }
}
