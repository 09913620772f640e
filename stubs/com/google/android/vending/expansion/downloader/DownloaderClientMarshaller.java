// Stand-in for Google's APK expansion downloader library, not the real one: starts the download service and
// gives the client a stub whose connect, once the service is started, runs the licence check; the licence server stand-in always refuses,
// so the client hears STATE_FAILED_UNLICENSED (on the main looper).
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class DownloaderClientMarshaller {
    private static final String TAG = "DownloaderClient";
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;
    // The applications whose download service was started; a stub binds only to a running service.
    private static final Set<Context> started = Collections.newSetFromMap(new WeakHashMap<Context, Boolean>());

    // Whether a download is needed is known only from Google Play's licence server: start the service to ask.
    public static int startDownloadServiceIfRequired(Context c, PendingIntent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        c.startService(new Intent(c, serviceClass));
        started.add(c.getApplicationContext());
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, Class<?> serviceClass) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Messenger clientMessenger = new Messenger(new Handler(Looper.getMainLooper()));
        final Messenger serviceMessenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            Log.i(TAG, "service got message " + msg.what);
            return true;
        }));
        return new IStub() {
            public void connect(final Context c) {
                if (!started.contains(c.getApplicationContext())) return;
                main.post(() -> client.onServiceConnected(serviceMessenger));
                main.post(() -> {
                    if (!licenceServerAllows(c.getPackageName())) {
                        client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
                    }
                });
            }

            public void disconnect(Context c) {
                main.removeCallbacksAndMessages(null);
            }

            public Messenger getMessenger() {
                return clientMessenger;
            }
        };
    }

    // Stand-in for Google Play's licence server: it always refuses.
    private static boolean licenceServerAllows(String packageName) {
        Log.i(TAG, "licence check for " + packageName + ": refused");
        return false;
    }
}
