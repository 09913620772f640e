/*
 * Checks local reminders for a game activity. doLocalNotifications schedules one alarm for each
 * tag 1 to 3, and tag i fires i days after scheduling. Each alarm's broadcast posts a notification
 * that opens the activity, and cancelLocalNotifications removes both the alarms and the posted
 * notifications. check takes the edition's action and resource names as parameters.
 */
package com.lormetro.playground.hoteldash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.lormetro.playground.Engine;
import com.lormetro.playground.PlaygroundGame;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    @Test
    public void schedulesThreeDailyRemindersWhoseBroadcastPostsAndCancelRemoves() throws Exception {
        check(HotelDash.class, "HDDisplayNotification", "app_name", "HDLaunch");
    }

    public static void check(Class<? extends Activity> edition, String action, String appName, String launch) throws Exception {
        Activity a = Robolectric.buildActivity(edition).setup().get();
        PlaygroundGame game = Engine.game(a);
        AlarmManager alarms = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling twice checks that the second call replaces the alarms rather than adding to
        // them, and only the second call's time window is used.
        game.doLocalNotifications();
        long before = System.currentTimeMillis();
        game.doLocalNotifications();
        long after = System.currentTimeMillis();
        List<ScheduledAlarm> list = shadowOf(alarms).getScheduledAlarms();
        assertEquals(3, list.size());
        int tags = 0;
        for (ScheduledAlarm alarm : list) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(action, intent.getAction());
            // Tags have the form "<i>tag", so the leading digit gives i and sets bit i.
            int i = intent.getStringExtra("notificationTag").charAt(0) - '0';
            tags |= 1 << i;
            assertEquals(i + "tag", intent.getStringExtra("notificationTag"));
            assertEquals(string(a, "notification" + i), intent.getStringExtra("notificationMessage"));
            // Taking i days off must land within the second call's window; for example, tag 2
            // fires two days after scheduling.
            long at = alarm.triggerAtTime - i * AlarmManager.INTERVAL_DAY;
            assertTrue(at >= before && at <= after);
        }
        // 14 is binary 1110, so the tags are exactly 1, 2 and 3.
        assertEquals(14, tags);

        // Sending one alarm's PendingIntent and running the main looper delivers the broadcast
        // that posts the notification.
        list.get(1).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(list.get(1).operation).getSavedIntent();
        // The notification is found by its tag and the fixed id 10000.
        Notification n = shadowOf(nm).getNotification(sent.getStringExtra("notificationTag"), 10000);
        assertEquals(sent.getStringExtra("notificationMessage"), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(string(a, appName), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(a.getResources().getIdentifier("icon", "drawable", a.getPackageName()), n.icon);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(launch, open.getAction());
        assertEquals(edition.getName(), a.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        // Cancel must clear the alarms and the notifications already posted.
        game.cancelLocalNotifications();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    /**
     * Looks up a string resource by name in the edition's package.
     */
    static String string(Activity a, String name) {
        return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
    }
}
