/*
 * Pushes a message through the deluxe ADM message handler. It checks that a notification with tag
 * "42" and id 15001 is posted, with the title "Hotel Dash" and the text "Hello".
 */
package com.lormetro.playground.hoteldashdeluxe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.lormetro.playground.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotelDashDeluxePushTest {
    @Test
    public void messageIsNotified() {
        Engine.push(HotelDashADMMessageHandler.class, "Hello", "42", "o2D4XLoRY7OsaYtAddCVqg==");
        Notification n = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification("42", 15001);
        assertEquals("Hotel Dash: Hello", shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
    }
}
