/*
 * Checks Google Play games sign-in and the calls that depend on it, all made through the game
 * object. With no Google account on the device, sign-in fails with a dialog and the achievement
 * and leaderboard calls are refused with messages. Once an account is added through the
 * AccountManager shadow, the screens start as activities for result. Unlocks then show a toast
 * when asked, and scores reach the games client log.
 */
package com.lormetro.playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import com.lormetro.playground.hoteldash.HotelDash;
import com.lormetro.playground.hoteldash.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleGamesGoogleTest {
    /**
     * The controller is kept so a test can drive the activity through stop and restart.
     */
    private final ActivityController<HotelDash> c = Robolectric.buildActivity(HotelDash.class).setup();
    private final HotelDash a = c.get();
    private final PlaygroundGame g = Engine.game(a);
    private final ShadowActivity s = shadowOf(a);

    /**
     * Sign-in completes only after settle runs its background work and the main-thread follow-up.
     */
    private void signIn() throws Exception {
        g.GoogleServicesSignIn();
        Engine.settle(1);
    }

    /**
     * Compares the latest alert dialog's message with the string resource given by id.
     */
    private void assertMessage(int id) {
        assertEquals(a.getString(id), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Removes the oldest activity started for result and returns its action.
     */
    private String nextScreen() {
        return s.getNextStartedActivityForResult().intent.getAction();
    }

    @Test
    public void signsInWithAGoogleAccountThenShowsScreensUnlocksAndSubmits() throws Exception {
        signIn();
        // No account exists yet, so sign-in fails and the unlock below is refused.
        assertMessage(R.string.gs_helper_sign_in_failed);
        g.GoogleServicesShowAchievements();
        assertMessage(R.string.gs_achievements_not_available);
        assertFalse(g.GoogleServicesUnlockAchievement("tg.ach", "First", true));
        // Adding a com.google account is what lets the next sign-in succeed.
        shadowOf(AccountManager.get(a)).addAccount(new Account("a@b.c", "com.google"));
        signIn();
        assertTrue(g.GoogleServicesIsSignedIn());
        g.GoogleServicesShowAchievements();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", nextScreen());
        g.GoogleServicesShowLeaderboards();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", nextScreen());
        g.GoogleServicesShowLeaderboard("tg.lb");
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", nextScreen());
        // Passing true asks for a toast, which is checked only after settle runs the posted work.
        assertTrue(g.GoogleServicesUnlockAchievement("tg.ach", "First", true));
        Engine.settle(1);
        assertEquals("Achievement unlocked: First", ShadowToast.getTextOfLatestToast());
        g.GoogleServicesSubmitScore("tg.lb", 42);
        // Index 1 is read because the unlock above logged its line first.
        assertEquals("submitScore(tg.lb, 42)", ShadowLog.getLogsForTag("GamesClient").get(1).msg);
    }

    @Test
    public void callsBeforeSignInAreRefusedAndTheSignInOutlastsAStop() throws Exception {
        // Before sign-in, the leaderboard screen is refused with a message, no screen starts, and
        // the score produces no client line.
        g.GoogleServicesShowLeaderboards();
        assertMessage(R.string.gs_leaderboards_not_available);
        g.GoogleServicesSubmitScore("tg.lb", 42);
        Engine.settle(1);
        assertNull(s.getNextStartedActivityForResult());
        assertTrue(ShadowLog.getLogsForTag("GamesClient").isEmpty());

        shadowOf(AccountManager.get(a)).addAccount(new Account("a@b.c", "com.google"));
        signIn();
        // A full pause-to-resume cycle must keep the signed-in state.
        c.pause().stop().restart().start().resume();
        assertTrue(g.GoogleServicesIsSignedIn());
        // With false, no toast follows the unlock.
        assertTrue(g.GoogleServicesUnlockAchievement("tg.ach", "First", false));
        assertEquals("unlockAchievement(tg.ach)", ShadowLog.getLogsForTag("GamesClient").get(0).msg);
        Engine.settle(1);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
