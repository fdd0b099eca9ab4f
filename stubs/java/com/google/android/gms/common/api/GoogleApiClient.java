// Stand-in for Google Play services' GoogleApiClient (Play services cannot run here).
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

public class GoogleApiClient {

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failureListeners;
    /** The time binding to the services takes before connect() answers. */
    static final long SERVICE_BIND_MS = 100;

    private boolean connected;
    private boolean connecting;

    GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = new ArrayList<>(builder.apis);
        callbacks = new ArrayList<>(builder.callbacks);
        failureListeners = new ArrayList<>(builder.failureListeners);
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!connecting) {
                return;
            }
            connecting = false;
            for (Api api : apis) {
                if (!api.canConnect()) {
                    Intent signIn = new Intent("com.google.android.gms.signin.SIGN_IN").setPackage(context.getPackageName());
                    ConnectionResult result = new ConnectionResult(
                            PendingIntent.getActivity(context, 0, signIn, PendingIntent.FLAG_IMMUTABLE));
                    for (OnConnectionFailedListener listener : new ArrayList<>(failureListeners)) {
                        listener.onConnectionFailed(result);
                    }
                    return;
                }
            }
            connected = true;
            for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                callback.onConnected(null);
            }
        }, SERVICE_BIND_MS);
    }

    public void disconnect() {
        connected = false;
        connecting = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public static class Builder {

        final Context context;
        final List<Api> apis = new ArrayList<>();
        final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        final List<OnConnectionFailedListener> failureListeners = new ArrayList<>();
        private FragmentActivity managingActivity;

        public Builder(Context context) {
            this.context = context;
        }

        /** Connects while the activity is started. */
        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener unresolvedListener) {
            // Here clientId is ignored and the listener hears every failure, unlike Play services'
            // auto-manage, which first tries to resolve a failure itself.
            managingActivity = activity;
            failureListeners.add(unresolvedListener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /**
         * The options are ignored in this stub, unlike Play services, which hands them to the API.
         */
        public Builder addApi(Api api, Object options) {
            apis.add(api);
            return this;
        }

        /**
         * The scope is dropped in this stub, unlike Play services, where it is added to the scopes
         * the client asks for.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failureListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            if (managingActivity != null) {
                autoManage(managingActivity, client);
            }
            return client;
        }

        private static void autoManage(final Activity activity, final GoogleApiClient client) {
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity started) {
                    if (started == activity) {
                        client.connect();
                    }
                }

                @Override
                public void onActivityStopped(Activity stopped) {
                    if (stopped == activity) {
                        client.disconnect();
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

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }
}
