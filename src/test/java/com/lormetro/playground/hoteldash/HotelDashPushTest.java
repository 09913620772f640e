/*
 * Checks push notifications delivered as ADM messages. Engine.push broadcasts a message with an
 * MD5 checksum and runs the handler service, which posts a notification tagged with the message's
 * nid. The tap intent carries the nid back to the activity, and PFP3NController reports the click
 * and the device registration to the engine log.
 */
package com.lormetro.playground.hoteldash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.amazon.device.messaging.ADM;
import com.lormetro.playground.ADMMD5ChecksumCalculator;
import com.lormetro.playground.Engine;
import com.lormetro.playground.p3n.PFP3NController;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotelDashPushTest {
    @Test
    public void messagesAreNotifiedAndAClickIsReported() {
        // The checksum covers the message and nid extras. It is computed for the first message and
        // also sent with the second.
        String md5 = new ADMMD5ChecksumCalculator().calculateChecksum(Map.of("message", "Hello", "nid", "42"));
        assertEquals("o2D4XLoRY7OsaYtAddCVqg==", md5);
        Engine.push(HotelDashADMMessageHandler.class, "Hello", "42", md5);
        Engine.push(HotelDashADMMessageHandler.class, "Hi", "43", md5);
        // The reused checksum fits only the first message, so exactly one failure line is logged,
        // yet the second message is still notified below.
        assertEquals(1, Engine.log("PlaygroundADMMessenger").stream().filter(l -> l.contains("failure")).count());

        var app = RuntimeEnvironment.getApplication();
        var manager = shadowOf(app.getSystemService(NotificationManager.class));
        // Notifications are looked up by their nid as the tag and the fixed id 15000.
        Notification n = manager.getNotification("42", 15000);
        assertEquals("Hotel Dash: Hello", shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
        Notification second = manager.getNotification("43", 15000);
        assertEquals("Hi", "" + shadowOf(second).getContentText());
        // The tap intent carries the nid as pushNotificationId.
        assertEquals("42", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("pushNotificationId"));

        var tap = shadowOf(second.contentIntent).getSavedIntent();
        assertEquals(HotelDash.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // Starting the activity with the tap intent is what lets the controller report a click for
        // nid 43.
        Robolectric.buildActivity(HotelDash.class, tap).setup();
        PFP3NController.checkAndRegisterPushNotificationClick();
        assertTrue(Engine.log().contains("registerPushNotificationClickWithP3N(43)"));
    }

    @Test
    public void registrationIsUploadedAndAPlainStartReportsNoClick() {
        Robolectric.buildActivity(HotelDash.class).setup();
        // The token is uploaded once the started services run, and each register call uploads the
        // same token again.
        PFP3NController.registerForPushNotifications();
        Engine.runServices(HotelDashADMMessageHandler.class);
        String line = "registerDeviceTokenWithP3N(" + new ADM(RuntimeEnvironment.getApplication()).getRegistrationId() + ")";
        assertTrue(Engine.log().contains(line));
        PFP3NController.registerForPushNotifications();
        assertEquals(2, Collections.frequency(Engine.log(), line));

        // An activity started without a tap intent reports no click.
        PFP3NController.checkAndRegisterPushNotificationClick();
        assertFalse(Engine.log().toString().contains("Click"));
    }
}
