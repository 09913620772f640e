/*
 * Checks that completed-level events reach Flurry and Tapjoy, and that activity start and stop
 * open and close a Flurry session.
 */
package com.lormetro.playground.hoteldash;

import static org.junit.Assert.*;

import com.lormetro.playground.Engine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsGoogleTest {
    @Test
    public void completedLevelsReachFlurryAndTapjoy() {
        HotelDash activity = Robolectric.buildActivity(HotelDash.class).setup().get();
        // Level value i maps to Tapjoy action LEVEL_(i+1), so level 0 sends ..._LEVEL_1.
        for (int i = 0; i < 3; i++) {
            Engine.game(activity).logEvent("Complete_Level", new String[] {"level"}, new String[] {"" + i});
            assertTrue(Engine.log("TapjoyConnect").contains("actionComplete(YOUR_TAPJOY_APP_ID, YOUR_TAPJOY_ACTION_ID_LEVEL_" + (i + 1) + ")"));
        }
        assertTrue(Engine.log("FlurryAgent").contains("logEvent(Complete_Level, {level=0})"));

        // With no parameters, Flurry still gets the event with an empty map. Tapjoy has no level
        // value, so a failure line is logged.
        Engine.game(activity).logEvent("Complete_Level", new String[] {}, new String[] {});
        assertTrue(Engine.log("FlurryAgent").contains("logEvent(Complete_Level, {})"));
        assertTrue(Engine.log("PlaygroundMain").contains("TapJoy fail."));
    }

    @Test
    public void startAndStopOpenAndCloseFlurrySession() {
        ActivityController<HotelDash> controller = Robolectric.buildActivity(HotelDash.class).setup();
        assertEquals(Arrays.asList("onStartSession()"), Engine.log("FlurryAgent"));
        // After pause and stop, the end-session line follows the start line and nothing else is
        // logged.
        controller.pause().stop();
        assertEquals(Arrays.asList("onStartSession()", "onEndSession()"), Engine.log("FlurryAgent"));
    }
}
