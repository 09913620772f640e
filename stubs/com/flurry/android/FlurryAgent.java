/*
 * Stand-in for Flurry's analytics agent, not the real library: it sends nothing anywhere and
 * only logs, under the tag "FlurryAgent", each session and event it is given.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.v(TAG, "onStartSession(" + apiKey + ")");
    }

    public static void onEndSession(Context context) {
        Log.v(TAG, "onEndSession()");
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.v(TAG, "logEvent(" + eventId + ", " + parameters + ")");
    }
}
