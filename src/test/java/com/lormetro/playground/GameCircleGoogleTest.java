package com.lormetro.playground;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lormetro.playground.hoteldash.HotelDash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameCircleGoogleTest {
    @Test
    public void gameCircleCallsDoNothingAndReportFalse() {
        PlaygroundGame game = Engine.game(Robolectric.buildActivity(HotelDash.class).setup().get());
        game.GameCircleSubmitScore("lb", 120);
        game.GameCircleSubmitAchievement("ach", 50f);
        game.GameCircleShowLeaderboards();
        game.GameCircleShowLeaderboard("lb");
        game.GameCircleShowAchievements();
        game.GameCircleResetAchievements();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.GameCircleIsConnected() || game.GameCircleIsUserAuthenticated());
        assertTrue(Engine.log("AmazonGamesClient").isEmpty() && Engine.log("Amazon - GameCircle").isEmpty());
    }
}
