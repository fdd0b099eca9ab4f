// Stand-in for Google Play services' GoogleApiClient under its real name: the same client as the letter
// class e, with the real-named builder and listener types.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient extends e {

    GoogleApiClient(e.a_2 builder) {
        super(builder);
    }

    public static class Builder extends e.a_2 {

        public Builder(Context context) {
            super(context);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            a(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            a(listener);
            return this;
        }

        public Builder addApi(com.google.android.gms.common.api.a_2 api) {
            a(api);
            return this;
        }

        public GoogleApiClient build() {
            return (GoogleApiClient) b();
        }
    }

    public interface ConnectionCallbacks extends e.b_2 {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);

        @Override
        default void a(Bundle connectionHint) {
            onConnected(connectionHint);
        }

        @Override
        default void b_(int cause) {
            onConnectionSuspended(cause);
        }
    }

    public interface OnConnectionFailedListener extends e.c {

        void onConnectionFailed(ConnectionResult result);

        @Override
        default void a(com.google.android.gms.common.a_2 result) {
            onConnectionFailed((ConnectionResult) result);
        }
    }
}
