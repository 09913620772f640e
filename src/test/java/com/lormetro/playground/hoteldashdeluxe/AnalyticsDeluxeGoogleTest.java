/*
 * Checks that logging a Complete_Level event for level 0 through the deluxe HotelDash game leaves
 * no actionComplete entry in the log kept under the TapjoyConnect tag.
 */
package com.lormetro.playground.hoteldashdeluxe;

import static org.junit.Assert.assertFalse;

import com.lormetro.playground.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsDeluxeGoogleTest {
    @Test
    public void completedLevelIsNotReportedToTapjoy() {
        HotelDash activity = Robolectric.buildActivity(HotelDash.class).setup().get();
        Engine.game(activity).logEvent("Complete_Level", new String[] {"level"}, new String[] {"0"});
        assertFalse(Engine.log("TapjoyConnect").toString().contains("actionComplete"));
    }
}
