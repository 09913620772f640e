// Stand-in for Amazon GameCircle (com.amazon.ags.api), not the real library:
// logs scores and overlays (tag AmazonGamesClient); Amazon's screens aren't rebuilt.
package com.amazon.ags.api.leaderboards;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;

public class LeaderboardsClient {
    public AGResponseHandle<SubmitScoreResponse> submitScore(String id, long score) {
        Log.v("AmazonGamesClient", "submitScore(" + id + ", " + score + ")");
        return new AGResponseHandle<>(new SubmitScoreResponse());
    }

    public void showLeaderboardsOverlay() {
        Log.v("AmazonGamesClient", "showLeaderboardsOverlay()");
    }

    public void showLeaderboardsOverlay(String id) {
        Log.v("AmazonGamesClient", "showLeaderboardsOverlay(" + id + ")");
    }
}
