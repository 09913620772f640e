// Stand-in for Google's APK expansion downloader library, not the real one: expansion file names and
// checks in the app's expansion folder, <external storage>/Android/obb/<package>.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context c, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
        return new File(dir, fileName).getPath();
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File f = new File(generateSaveFileName(c, fileName));
        if (!f.exists()) return false;
        if (f.length() == fileSize) return true;
        if (deleteFileOnMismatch) f.delete();
        return false;
    }
}
