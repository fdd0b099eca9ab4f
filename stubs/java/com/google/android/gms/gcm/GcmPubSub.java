// Stand-in for Google Play services' GcmPubSub: subscriptions are recorded here, where tests read them.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class GcmPubSub {

    private static final Map<String, String> subscriptions = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final GcmPubSub instance = new GcmPubSub();

    public static GcmPubSub getInstance(Context context) {
        return instance;
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) {
        if (registrationToken == null || !topic.matches("/topics/[a-zA-Z0-9_.~%-]{1,900}")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        subscriptions.put(topic, registrationToken);
    }

    /** For tests: each subscribed topic with the registration token it was subscribed under. */
    public static Map<String, String> getSubscriptions() {
        synchronized (subscriptions) {
            return new LinkedHashMap<>(subscriptions);
        }
    }
}
