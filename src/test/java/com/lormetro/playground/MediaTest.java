/*
 * Checks the game object's media calls, which address players by an integer handle. MediaCreate
 * returns a handle or -1, and the other calls look the handle up through the view's media
 * wrappers. The MediaPlayer shadow gives every source a 2500 ms length, so advancing the main
 * looper clock reaches completion, which is reported to the engine log.
 */
package com.lormetro.playground;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import com.lormetro.playground.hoteldash.HotelDash;
import java.io.File;
import java.time.Duration;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    HotelDash activity;
    PlaygroundGame game;

    @Before
    public void start() {
        // This is set before the activity is built, so every player reports 2500 ms and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2500, 0));
        activity = Robolectric.buildActivity(HotelDash.class).setup().get();
        game = Engine.game(activity);
    }

    @Test
    public void playsAnAssetToTheEndTellsTheEngineAndReleaseFreesTheHandle() throws Exception {
        int h = game.MediaCreate("sound.ogg");
        assertTrue(h >= 0);
        MediaPlayer player = Engine.view(activity).GetMediaWrapper(h).player;
        // EMULATE makes calls made in a wrong player state behave as they would on a device.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        game.MediaPlay(h);
        game.MediaSetVolume(h, 0.5f);
        // Length and position are in seconds: 2500 ms reads as 2.5, and a position of 1.5 leaves
        // 1.0 s to play.
        game.MediaSetPosition(h, 1.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.5f, game.MediaGetVolume(h), 0);
        assertEquals(2.5f, game.MediaGetLength(h), 0);
        assertEquals(1.5f, game.MediaGetPosition(h), 0);
        assertFalse(game.MediaIsFinished(h));
        // 1100 ms passes the remaining 1000 ms, so completion has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(Engine.log().contains("mediaCompleteCallback(" + h + ")"));
        assertTrue(game.MediaIsFinished(h));

        // Playing again after completion needs 2600 ms to cover a full 2500 ms play and log a
        // second completion.
        game.MediaPlay(h);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(2, Engine.log().stream().filter(l -> l.equals("mediaCompleteCallback(" + h + ")")).count());

        game.MediaRelease(h);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Release ends the player and frees its handle, so the next create, here of a file path,
        // gets the same handle back.
        assertNull(Engine.view(activity).GetMediaWrapper(h));
        File file = File.createTempFile("music", ".ogg");
        file.deleteOnExit();
        assertEquals(h, game.MediaCreate(file.getAbsolutePath()));
    }

    @Test
    public void aMissingFileGivesMinusOneAndCallsOnItChangeNothing() {
        int h = game.MediaCreate("sound.ogg");
        // A missing asset and a missing absolute path both give -1.
        assertEquals(-1, game.MediaCreate("missing.ogg"));
        assertEquals(-1, game.MediaCreate("/no/such/music.ogg"));
        // Calls on -1 must leave the existing player untouched: its volume stays at 1 and it stays
        // prepared.
        game.MediaPlay(-1);
        game.MediaSetVolume(-1, 0.2f);
        game.MediaRelease(-1);
        assertEquals(1f, game.MediaGetVolume(h), 0);
        assertEquals(0f, game.MediaGetLength(-1), 0);
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(Engine.view(activity).GetMediaWrapper(h).player).getState());
        // Failed creates take no handle, so the next one is h + 1.
        assertEquals(h + 1, game.MediaCreate("sound.ogg"));
    }

    @Test
    public void eachHandleOfAnAssetReachesTheEngineAndAMissingOneAddsNone() {
        // An asset that does not exist sends no handles.
        game.sendApkFileHandlesToPlayground(activity.getAssets(), "nothing.ogg");
        assertFalse(Engine.log().toString().contains("addApkFileHandle"));
        game.sendApkFileHandlesToPlayground(activity.getAssets(), "sound.ogg");
        var handles = Engine.log().stream().filter(l -> l.startsWith("addApkFileHandle")).collect(Collectors.toList());
        // sound.ogg must yield 256 handle lines, each with a numeric argument.
        assertEquals(256, handles.size());
        assertTrue(handles.stream().allMatch(l -> l.matches("addApkFileHandle\\(\\d+\\)")));
    }
}
