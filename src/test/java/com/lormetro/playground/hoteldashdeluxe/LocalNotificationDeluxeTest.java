/*
 * Runs the shared LocalNotificationTest check on the deluxe HotelDash activity, passing it the
 * deluxe names HDDDisplayNotification, app_name_deluxe and HDDLaunch.
 */
package com.lormetro.playground.hoteldashdeluxe;

import com.lormetro.playground.hoteldash.LocalNotificationTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationDeluxeTest {
    @Test
    public void schedulesThreeDailyRemindersWhoseBroadcastPostsAndCancelRemoves() throws Exception {
        LocalNotificationTest.check(HotelDash.class, "HDDDisplayNotification", "app_name_deluxe", "HDDLaunch");
    }
}
