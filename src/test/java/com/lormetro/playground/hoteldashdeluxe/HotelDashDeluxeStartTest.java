/*
 * Runs the shared start check from HotelDashStartTest against the deluxe HotelDash activity.
 */
package com.lormetro.playground.hoteldashdeluxe;

import com.lormetro.playground.hoteldash.HotelDashStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotelDashDeluxeStartTest {
    @Test
    public void startsTheEngineUnderTheSplashAndTheFirstFrameRemovesIt() {
        HotelDashStartTest.start(HotelDash.class);
    }
}
