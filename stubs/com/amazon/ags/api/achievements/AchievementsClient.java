// Stand-in for Amazon GameCircle (com.amazon.ags.api), not the real library:
// logs progress and overlays (tag AmazonGamesClient); Amazon's screens aren't rebuilt.
package com.amazon.ags.api.achievements;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;

public class AchievementsClient {
    public AGResponseHandle<UpdateProgressResponse> updateProgress(String id, float value) {
        Log.v("AmazonGamesClient", "updateProgress(" + id + ", " + value + ")");
        return new AGResponseHandle<>(new UpdateProgressResponse());
    }

    public void showAchievementsOverlay() {
        Log.v("AmazonGamesClient", "showAchievementsOverlay()");
    }
}
