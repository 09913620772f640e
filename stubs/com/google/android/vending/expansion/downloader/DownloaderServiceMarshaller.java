// Stand-in for Google's APK expansion downloader library, not the real one: a proxy that sends the
// client's service calls as Messages to the service's messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
    static final int MSG_SET_DOWNLOAD_FLAGS = 1;
    static final int MSG_CLIENT_UPDATED = 2;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            public void setDownloadFlags(int flags) {
                send(service, Message.obtain(null, MSG_SET_DOWNLOAD_FLAGS, flags, 0));
            }

            public void onClientUpdated(Messenger clientMessenger) {
                send(service, Message.obtain(null, MSG_CLIENT_UPDATED, clientMessenger));
            }
        };
    }

    private static void send(Messenger m, Message msg) {
        try {
            m.send(msg);
        } catch (RemoteException e) {
            Log.e("DownloaderService", "send failed", e);
        }
    }
}
