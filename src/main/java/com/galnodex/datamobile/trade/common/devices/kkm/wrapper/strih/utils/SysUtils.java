/*
 * Resolves and caches a base directory path, always ending in a file separator, plus a sleep
 * helper. setFilesPath fills the cache from the app's external files directory, creating it if
 * missing, or else from internal storage. getFilesPath returns the cache, and if setFilesPath was
 * never called it caches the external storage root instead, so call order decides which path
 * sticks.
 */
package com.galnodex.datamobile.trade.common.devices.kkm.wrapper.strih.utils;

import android.content.Context;
import android.os.Environment;

import com.galnodex.datamobile.trade.common.Core;

import java.io.File;

public class SysUtils {
    /**
     * Shared by both getFilesPath overloads; once set, the public getter never recomputes it.
     */
    private static String filesPath;

    public static void setFilesPath() {
        filesPath = getFilesPath(Core.Companion.getContext());
    }

    public static String getFilesPath() {
        if (filesPath != null) return filesPath;
        return filesPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator;
    }

    public static void sleep(long timeout) throws InterruptedException {
        // A zero timeout returns at once without calling Thread.sleep.
        if (timeout == 0) return;
        Thread.sleep(timeout);
    }

    private static String getFilesPath(Context context) {
        // May be null when external storage is unavailable; that case, like a failed mkdirs, falls
        // through to the internal files directory.
        File f = context.getExternalFilesDir(null);
        if (f != null) {
            if (f.exists()) {
                return f.getAbsolutePath() + File.separator;
            } else {
                if (f.mkdirs()) {
                    return f.getAbsolutePath() + File.separator;
                }
            }
        }
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }
}
