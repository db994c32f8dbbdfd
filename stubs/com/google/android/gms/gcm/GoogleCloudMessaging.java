/*
 * Stand-in for Google Play services' GoogleCloudMessaging (GCM push registration), which no reachable
 * registry serves. It talks to no server: register() issues a registration id for this app and sender,
 * kept until unregister() forgets it.
 */
package com.google.android.gms.gcm;

import java.io.IOException;
import java.util.UUID;

import android.content.Context;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private final String packageName;
    private String registrationId;

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (registrationId == null) {
            registrationId = packageName + ":" + String.join(",", senderIds) + ":" + UUID.randomUUID();
        }
        return registrationId;
    }

    public synchronized void unregister() throws IOException {
        registrationId = null;
    }
}
