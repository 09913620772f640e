// Stand-in for Google's APK expansion downloader library, not the real one: the library's download service,
// not rebuilt (nothing binds to it).
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloaderService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
