// Stand-in for Google Cloud Messaging's com.google.android.gms.gcm.GoogleCloudMessaging, which no
// registry here serves. register() gives this install's registration token for the senders: made
// once at random, then kept in the app's SharedPreferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final String PREFERENCES = "com.google.android.gms.gcm";
    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String key = "token:" + TextUtils.join(",", senderIds);
        String token = prefs.getString(key, null);
        if (token == null) {
            // Made locally, with no network call; Play Services gets the token from GCM servers.
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }
}
