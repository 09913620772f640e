/*
 * Checks that GameCircle calls from the game object reach the games client once it is connected.
 * Connection happens only when the main looper runs after the activity is created. callAll is
 * shared with GameCircleGoogleTest, which expects the same calls to do nothing.
 */
package com.lormetro.playground;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lormetro.playground.hoteldash.HotelDash;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameCircleTest {
    @Test
    public void scoresAchievementsAndOverlaysReachTheClientOnceReady() {
        // Only create() is run, so the client starts unconnected.
        PlaygroundGame game = Engine.game(Robolectric.buildActivity(HotelDash.class).create().get());
        // This score is sent before connection and does not appear in the client log checked
        // below.
        game.GameCircleSubmitScore("lb", 1);
        assertFalse(game.GameCircleIsConnected() || game.GameCircleIsUserAuthenticated());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.GameCircleIsConnected() && game.GameCircleIsUserAuthenticated());

        callAll(game);
        // Resetting achievements adds no client line, so the six calls in callAll give five lines,
        // in call order.
        assertEquals(List.of("submitScore(lb, 120)", "updateProgress(ach, 50.0)", "showLeaderboardsOverlay()",
                "showLeaderboardsOverlay(lb)", "showAchievementsOverlay()"), Engine.log("AmazonGamesClient"));
        assertTrue(Engine.log("Amazon - GameCircle").containsAll(List.of("PGScoreResponseCallback - onComplete - OK",
                "PGProgressResponseCallback - onComplete - OK")));
    }

    /** Makes each GameCircle call the engine makes, then runs the main looper. */
    static void callAll(PlaygroundGame game) {
        game.GameCircleSubmitScore("lb", 120);
        game.GameCircleSubmitAchievement("ach", 50f);
        game.GameCircleShowLeaderboards();
        game.GameCircleShowLeaderboard("lb");
        game.GameCircleShowAchievements();
        game.GameCircleResetAchievements();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
