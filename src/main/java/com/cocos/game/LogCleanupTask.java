/*
 * Runs once off the main thread. It lists the external "logs" folder of the crash reporter's
 * context and deletes each file whose name has the package prefix, ends in .txt and names a day
 * earlier than seven days ago. It returns without work when the context, the folder or its listing
 * is missing.
 */
package com.cocos.game;

import android.content.Context;
import android.text.format.DateUtils;

import java.io.File;
import java.util.Date;

import app.crash.CrashSdk;
import app.util.LogUtils;

/**
 * The start-up task initSdk runs in the background: it deletes the SDK's daily log files
 * ("<package>_anti_yyyyMMdd.txt" in the external "logs" folder) that are more than 7 days old.
 */
public final class LogCleanupTask implements Runnable {

    /**
     * The int argument is ignored: initSdk passes 5, the only kind there is.
     */
    public LogCleanupTask(int kind) {
    }

    @Override
    public void run() {
        Context context = CrashSdk.reporter.appContext;
        if (context == null) {
            return;
        }
        File logDir = context.getExternalFilesDir("logs");
        // getExternalFilesDir returns null when external storage is unavailable, and listFiles
        // returns null when the path cannot be listed.
        File[] files = logDir != null ? logDir.listFiles() : null;
        if (files == null) {
            return;
        }
        String oldestKept;
        // DAY_FORMAT is shared with LogUtils, whose writer holds the same lock.
        synchronized (LogUtils.class) {
            oldestKept = LogUtils.DAY_FORMAT.format(new Date(System.currentTimeMillis() - 7 * DateUtils.DAY_IN_MILLIS));
        }
        String prefix = context.getPackageName() + "_anti_";
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(prefix) && name.endsWith(".txt")) {
                // yyyyMMdd sorts as text in date order.
                String day = name.substring(prefix.length(), name.length() - 4);
                // Strictly earlier only: a file named with the cutoff day itself compares equal
                // and is kept.
                if (day.compareTo(oldestKept) < 0) {
                    // The result of delete is ignored; a file that cannot be deleted is tried
                    // again on the next run.
                    file.delete();
                }
            }
        }
    }
}
