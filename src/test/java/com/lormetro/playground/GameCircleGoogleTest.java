/*
 * Checks that GameCircle calls made through GameCircleTest.callAll leave both status checks false
 * and log nothing under either Amazon games tag.
 */
package com.lormetro.playground;

import static org.junit.Assert.*;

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
        GameCircleTest.callAll(game);
        assertFalse(game.GameCircleIsConnected() || game.GameCircleIsUserAuthenticated());
        assertTrue(Engine.log("AmazonGamesClient").isEmpty() && Engine.log("Amazon - GameCircle").isEmpty());
    }
}
