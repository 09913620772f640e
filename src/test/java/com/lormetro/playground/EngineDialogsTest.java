/*
 * Drives the game object's dialog, intent and store-type calls on a set-up HotelDash activity.
 * Results are checked through Robolectric shadows: the latest alert dialog, the next started
 * activity and the engine log. Alert buttons and dismissals report back as onAlertDismissed(tag,
 * index) log lines.
 */
package com.lormetro.playground;

import static android.app.AlertDialog.*;
import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lormetro.playground.hoteldash.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EngineDialogsTest {
    private final HotelDash activity = Robolectric.buildActivity(HotelDash.class).setup().get();
    /**
     * The game object is read from the activity's view once and used by every call in a test.
     */
    private final PlaygroundGame game = Engine.game(activity);

    /**
     * Each new dialog replaces what this returns, so it must be read right after the dialog is
     * shown.
     */
    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Started intents queue on the activity's shadow, and each call removes the oldest one.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void alertButtonsReportTheirIndex() {
        game.showAlert("Title", "Body", 5);
        AlertDialog alert = latest();
        assertEquals("Title", shadowOf(alert).getTitle());
        assertEquals("Body", shadowOf(alert).getMessage());
        assertEquals("OK", alert.getButton(BUTTON_POSITIVE).getText());
        // showAlert gives a single OK button, so the neutral button exists but is hidden.
        assertEquals(View.GONE, alert.getButton(BUTTON_NEUTRAL).getVisibility());
        int[] buttons = {BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE};
        // The first pass clicks OK on the showAlert dialog (tag 5, index 0). Each later pass
        // clicks the next button of the three-button alert opened at the end of the previous pass
        // with tag 6+i. For example, pass 2 clicks the negative button of tag 7 and expects
        // onAlertDismissed(7, 2).
        for (int i = 0; i < 3; i++) {
            alert.getButton(buttons[i]).performClick();
            // Main-thread work queued by the click is run before the dialog and the log are
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(alert.isShowing());
            assertTrue(Engine.log().contains("onAlertDismissed(" + (5 + i) + ", " + i + ")"));
            game.multiButtonAlert("T", "B", "One", "Two", "Three", 6 + i);
            alert = latest();
        }
    }

    @Test
    public void dismissAlertClosesTaggedDialogAndIndicatorSaysPleaseWait() {
        game.showProgressBarDialog("T", "B", 9);
        ProgressDialog progress = (ProgressDialog) latest();
        // A tag that matches no open dialog leaves the progress dialog showing and logs nothing.
        game.dismissAlert(3, 0);
        assertTrue(progress.isShowing());
        assertFalse(Engine.log().contains("onAlertDismissed(3, 0)"));
        // The second argument is passed through as the reported button index.
        game.dismissAlert(9, 1);
        assertFalse(progress.isShowing());
        assertTrue(Engine.log().contains("onAlertDismissed(9, 1)"));

        // The busy indicator is a separate ProgressDialog whose message comes from the please_wait
        // string.
        game.activityIndicator(true);
        ProgressDialog indicator = (ProgressDialog) latest();
        assertEquals(activity.getString(R.string.please_wait), shadowOf(indicator).getMessage());
        game.activityIndicator(false);
        assertFalse(indicator.isShowing());
    }

    @Test
    public void emailBrowserAndHomeStartIntents() {
        game.sendSupportEmail();
        Intent chooser = next();
        assertEquals(ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(EXTRA_INTENT);
        assertEquals(ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        String subject = email.getStringExtra(EXTRA_SUBJECT);
        // The subject must name the app and carry the version string 1.0.
        assertTrue(subject, subject.contains(activity.getString(R.string.app_name)) && subject.contains("1.0"));

        game.openAndroidBrowser("http://a.b/c");
        Intent view = next();
        assertEquals(ACTION_VIEW, view.getAction());
        assertEquals("http://a.b/c", view.getDataString());

        // The home intent must carry the HOME category and the NEW_TASK flag.
        game.SimulateHome();
        Intent home = next();
        assertEquals(ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(CATEGORY_HOME));
        assertTrue((home.getFlags() & FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void restartRelaunchesAndQuitFinishes() {
        // restartApp launches a fresh HotelDash with CLEAR_TOP and NEW_TASK set and also finishes
        // the current activity.
        game.restartApp();
        Intent launch = next();
        assertEquals(HotelDash.class.getName(), launch.getComponent().getClassName());
        int flags = FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_NEW_TASK;
        assertEquals(flags, launch.getFlags() & flags);
        assertTrue(activity.isFinishing());

        // A second activity is built because the first is already finishing after the restart.
        HotelDash other = Robolectric.buildActivity(HotelDash.class).setup().get();
        Engine.game(other).quitApp();
        assertTrue(other.isFinishing());
    }

    @Test
    public void amazonBuildTellsTapjoyNothingAndStoreTypeSets() {
        assertEquals(0, game.GetStoreType());
        game.logEvent("Complete_Level", new String[] {"level"}, new String[] {"0"});
        assertFalse(Engine.log("TapjoyConnect").toString().contains("actionComplete"));
        assertEquals(1, game.SetStoreType(1));
        assertEquals(1, game.GetStoreType());
    }
}
