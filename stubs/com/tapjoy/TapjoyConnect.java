/*
 * Stand-in for Tapjoy's connect library, not the real one: it contacts no server; the connection
 * holds the app id it was made with and logs, under the tag "TapjoyConnect", each action reported.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public final class TapjoyConnect {
    private static final String TAG = "TapjoyConnect";
    private static TapjoyConnect instance;

    private final String appId;

    private TapjoyConnect(String appId) {
        this.appId = appId;
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        instance = new TapjoyConnect(appId);
        Log.v(TAG, "requestTapjoyConnect(" + appId + ")");
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void actionComplete(String actionId) {
        Log.v(TAG, "actionComplete(" + appId + ", " + actionId + ")");
    }
}
