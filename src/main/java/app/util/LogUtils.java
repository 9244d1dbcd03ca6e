/*
 * Appends timestamped log lines to a per-day text file in the app's external "logs" directory.
 * logInfo and logError only add a level and pass through to writeLog. writeLog takes the context
 * from CrashSdk.reporter, gets the day's file name from getLogFileName and appends one line.
 * getLogFileName keeps the name in the static lastDay/logFileName pair and rebuilds it only when
 * the formatted day changes.
 */
package app.util;

import android.content.Context;

import app.crash.CrashSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class LogUtils {
    /**
     * Cached file name, paired with lastDay; both are rewritten together whenever the day string
     * changes.
     */
    public static String logFileName;
    public static String lastDay;
    public static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    public static void logError(String tag, String message) {
        writeLog("ERROR", tag, message);
    }
    public static void logInfo(String tag, String message) {
        writeLog("INFO", tag, message);
    }
    /**
     * Synchronized, so concurrent appends don't interleave, and the shared SimpleDateFormat
     * instances and the file-name cache are used under this lock when reached from here.
     */
    public static synchronized void writeLog(String level, String tag, String message) {
        Date date = new Date();
        Context context = CrashSdk.reporter.appContext;
        // Until the reporter has an app context, messages are dropped without any error.
        if (context == null) {
            return;
        }

        String fileName = getLogFileName(context, date);
        FileOutputStream stream = null;

        try {
            File logDir = context.getExternalFilesDir("logs");
            // getExternalFilesDir can return null when external storage is unavailable; the line
            // is then skipped rather than failing.
            if (logDir != null && !logDir.exists()) {
                logDir.mkdirs();
            }
            if (logDir != null) {
                // The second argument opens the file in append mode, so earlier lines of the same
                // day are kept.
                stream = new FileOutputStream(logDir + "/" + fileName, true);
                stream.write((level + " " + TIME_FORMAT.format(date) + " " + tag + " " + message + "\n").getBytes());
                stream.flush();
            }
        } catch (Exception ignored) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }

        }
    }
    public static String getLogFileName(Context context, Date date) {
        String day = DAY_FORMAT.format(date);
        // Comparing day strings means the name changes at the first write after midnight, and the
        // file becomes package name + "_anti_" + yyyyMMdd + ".txt".
        if (!day.equals(lastDay)) {
            lastDay = day;
            logFileName = context.getPackageName() + "_anti_" + day + ".txt";
        }

        return logFileName;
    }

}
