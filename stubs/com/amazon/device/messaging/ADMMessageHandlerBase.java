// Stand-in for Amazon Device Messaging's client library (ADM), not the real one: an IntentService that
// hands ADM's receive and registration intents to the callbacks below and logs any other intent.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public abstract class ADMMessageHandlerBase extends IntentService {
    private static final String TAG = "ADMMessageHandlerBase";

    public ADMMessageHandlerBase(String name) {
        super(name);
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        boolean registration = ADM.ACTION_REGISTRATION.equals(action);
        if (ADM.ACTION_RECEIVE.equals(action)) {
            onMessage(intent);
        } else if (registration && intent.hasExtra(ADM.EXTRA_ERROR)) {
            onRegistrationError(intent.getStringExtra(ADM.EXTRA_ERROR));
        } else if (registration && intent.hasExtra(ADM.EXTRA_UNREGISTERED)) {
            onUnregistered(intent.getStringExtra(ADM.EXTRA_UNREGISTERED));
        } else if (registration && intent.hasExtra(ADM.EXTRA_REGISTRATION_ID)) {
            onRegistered(intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
        } else {
            Log.i(TAG, "Ignored intent " + intent);
        }
    }
}
