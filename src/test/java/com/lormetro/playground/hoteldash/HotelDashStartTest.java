/*
 * Checks how a game activity starts. The splash dialog shows while the engine starts, and the log
 * shows preInit, then nativeInit(game), then init() at the start of a later line. The first drawn
 * frame hides the splash and sets the display size. start takes the activity class as a parameter
 * and is public static so other tests can call it.
 */
package com.lormetro.playground.hoteldash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.lormetro.playground.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HotelDashStartTest {
    @Test
    public void startsTheEngineUnderTheSplashAndTheFirstFrameRemovesIt() {
        start(HotelDash.class);
    }

    /** Starts the edition, prints what it shows, and checks the engine's start and the splash. */
    public static void start(Class<? extends Activity> edition) {
        Activity activity = Robolectric.buildActivity(edition).setup().get();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        Engine.print(activity);

        String log = String.join("\n", Engine.log());
        // (?s) lets .* span lines, and the newline before init\(\) requires init() to open a line
        // after nativeInit(game).
        assertTrue(log, log.matches("(?s).*preInit\\(.*nativeInit\\(game\\).*\ninit\\(\\).*"));

        Engine.drawFirstFrame(activity, 640, 960);
        assertFalse(splash.isShowing());
        // A 640 by 960 surface must reach the engine as this setDisplay call.
        assertTrue(Engine.log().contains("setDisplay(640, 960, 640, 0, 0)"));
        Engine.print(activity);
    }
}
