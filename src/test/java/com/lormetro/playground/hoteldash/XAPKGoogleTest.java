/*
 * Robolectric tests of how HotelDash handles its main expansion file, run through Big, which
 * expects that file to be 3 bytes long. With a file of that size in place, the engine log must
 * show a scan of it and an addApkFileInfo entry for sound.ogg. Without the file, DownloaderService
 * starts, an error alert offers RETRY, and a reported completed download that still leaves the
 * file missing brings an alert whose Quit button finishes the activity. Dialogs are counted in the
 * order they are shown, so the numbers passed to shown depend on the activity's dialog sequence.
 */
package com.lormetro.playground.hoteldash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.lormetro.playground.Engine;
import com.lormetro.playground.PlaygroundXAPKHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class XAPKGoogleTest {
    public static class Big extends HotelDash {
        @Override
        public long getApkExpansionFileSize() {
            return 3;
        }
    }

    /**
     * Polls up to 500 times, about 5 s in all, sleeping 10 ms and idling the main looper each
     * round, until n dialogs have been shown. It then returns the nth, counted from 1. If fewer
     * appear, get(n - 1) throws and the test fails.
     */
    static Dialog shown(int n) throws InterruptedException {
        for (int i = 0; ShadowDialog.getShownDialogs().size() < n && i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getShownDialogs().get(n - 1);
    }

    @Test
    public void mainFileAtItsSizeGoesToTheEngine() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // With true and version 1 this is the main expansion file's save path. Writing 3 zero
        // bytes there makes its size match Big's expected 3.
        File f = new File(Helpers.generateSaveFileName(c, Helpers.getExpansionAPKFileName(c, true, 1)));
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[3]);
        Robolectric.buildActivity(Big.class).setup();
        shown(2);
        Engine.settle(2);
        List<String> log = Engine.log();
        assertTrue(log.contains("scanFolderForResources(" + f + ")"));
        assertTrue(log.toString().matches(".*addApkFileInfo\\(sound.ogg, \\d+, 38\\).*"));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void missingFileIsRefusedAndACompletedDownloadWithoutItAlerts() throws Exception {
        HotelDash a = Robolectric.buildActivity(Big.class).setup().get();
        assertEquals(DownloaderService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        Dialog p = shown(2);
        AlertDialog e = (AlertDialog) shown(4);
        assertFalse(p.isShowing());
        assertEquals("Hotel Dash Download Error", shadowOf(e).getTitle());
        assertEquals("RETRY", e.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        e.dismiss();

        PlaygroundXAPKHelper h = new PlaygroundXAPKHelper(a, DownloaderService.class);
        h.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        Engine.settle(2);
        e = (AlertDialog) shown(7);
        assertEquals("Quit", e.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        e.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
