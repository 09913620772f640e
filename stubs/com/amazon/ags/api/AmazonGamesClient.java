// Stand-in for Amazon GameCircle (com.amazon.ags.api), not the real library:
// initialize() answers onServiceReady on the main looper; clients log instead of calling a service.
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;

import java.util.EnumSet;

public class AmazonGamesClient {
    private static AmazonGamesClient instance;
    private final LeaderboardsClient leaderboards = new LeaderboardsClient();
    private final AchievementsClient achievements = new AchievementsClient();

    /**
     * The features set is ignored here, so both clients are always available. The real GameCircle
     * library initializes only the requested features.
     */
    public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
        AmazonGamesClient client = new AmazonGamesClient();
        instance = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            instance = client;
            callback.onServiceReady(client);
        });
    }

    public static AmazonGamesClient getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public LeaderboardsClient getLeaderboardsClient() {
        return leaderboards;
    }

    public AchievementsClient getAchievementsClient() {
        return achievements;
    }
}
