// Stand-in for Google Play services' games client, not the real one: signs in when the device holds a Google
// account (answer later on the main looper), logs achievements and scores, and names Google's screens as Intents.
package com.google.android.gms.games;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class GamesClient implements GooglePlayServicesClient {
    private static final String TAG = "GamesClient";

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;

    public static class Builder {
        private final Context context;
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.context = context;
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        public GamesClient build() {
            return new GamesClient(context, callbacks, failedListener);
        }
    }

    private GamesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public void connect() {
        boolean hasAccount = AccountManager.get(context).getAccountsByType("com.google").length > 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (hasAccount) {
                connected = true;
                callbacks.onConnected(null);
            } else {
                failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_FAILED));
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void unlockAchievement(String id) {
        Log.i(TAG, "unlockAchievement(" + id + ")");
    }

    public void submitScore(String leaderboardId, long score) {
        Log.i(TAG, "submitScore(" + leaderboardId + ", " + score + ")");
    }

    public Intent getAchievementsIntent() {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public Intent getAllLeaderboardsIntent() {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    public Intent getLeaderboardIntent(String id) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", id);
    }
}
