// Stand-in for Amazon Device Messaging's client library (ADM), not the real one: gives this app a
// made-up registration id, keeps it in the app's SharedPreferences and broadcasts ADM's registration intent.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {
    public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_UNREGISTERED = "unregistered";

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    public String getRegistrationId() {
        return prefs().getString(EXTRA_REGISTRATION_ID, null);
    }

    public void startRegister() {
        String id = UUID.randomUUID().toString();
        prefs().edit().putString(EXTRA_REGISTRATION_ID, id).commit();
        context.sendBroadcast(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, id)
                .setPackage(context.getPackageName()));
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }
}
