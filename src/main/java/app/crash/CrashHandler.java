/*
 * Records an uncaught exception in a text file under the app's external "logs" directory and then
 * passes it on to the handler that was installed before. Only a non-null exception with a non-null
 * localized message is written; any other exception goes straight to forwarding. Before writing,
 * the file's absolute path is stored in shared preferences under "crash-file-path", where
 * CrashReporter reads it on the next start to upload the log. CrashReporter.init fills the context
 * and earlier-handler fields, and the context must be set before a crash with a message arrives.
 */
package app.crash;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.TimeUtils;
import sdk.platform.BaseRequest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 自定义异常处理，用与记录app的异常信息
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Single shared handler, created lazily by CrashReporter.init under a lock on this class.
     */
    public static CrashHandler instance;
    /**
     * Application context used for process info, the log directory and the preferences file.
     */
    public Context context;
    /**
     * Default handler found when this one was installed; if it stays null, crashes are not passed
     * on.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public final void uncaughtException(final Thread thread, final Throwable ex) {
        System.out.println("jdoe : ex = " + ex);
        if (ex != null) {
            final String msg = ex.getLocalizedMessage();
            System.out.println("jdoe : msg = " + msg);
            // An exception whose localized message is null is not written, only forwarded.
            if (msg != null) {
                System.out.println("jdoe : saveCrashInfoInFile ");
                ex.printStackTrace();
                final Context cxt = this.context;
                // The header is kept in a static field of TimeUtils and written as the first lines
                // of the file.
                TimeUtils.cachedDate = "该App信息:\n进程号:" + android.os.Process.myPid() + "\n当前线程号:" + android.os.Process.myTid()
                        + "\n当前调用该进程的用户号:" + android.os.Process.myUid() + "\n当前线程ID:" + Thread.currentThread().getId()
                        + "\n当前线程名称:" + Thread.currentThread().getName() + "\n主线程ID:" + cxt.getMainLooper().getThread().getId()
                        + "\n主线程名称:" + cxt.getMainLooper().getThread().getName() + "\n主线程优先级:" + cxt.getMainLooper().getThread().getPriority()
                        + "\n\n";
                PrintWriter pw = null;
                try {
                    // getExternalFilesDir returns null when external storage is unavailable, and
                    // then nothing is written.
                    final File dir = cxt.getExternalFilesDir("logs");
                    if (dir != null) {
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                    }
                    if (dir != null) {
                        // Name is the package name, "_", the current time in
                        // TimeUtils.DATE_TIME_FORMAT and ".txt"; two crashes that format to the
                        // same time share one file, which FileWriter overwrites.
                        String fileName = cxt.getPackageName() + "_" + TimeUtils.DATE_TIME_FORMAT.format(new Date(System.currentTimeMillis())) + ".txt";
                        final File file = new File(dir, fileName);
                        if (file.exists() || file.createNewFile()) {
                            String filePath = file.getAbsolutePath();
                            // commit writes synchronously, so the path is stored before the
                            // earlier handler runs, even if writing the file then fails.
                            SharedPreferences.Editor editor = context.getSharedPreferences(BaseRequest.getLoginPrefsName(), Context.MODE_PRIVATE).edit();
                            editor.putString("crash-file-path", filePath);
                            editor.commit();

                            pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
                            pw.println(TimeUtils.cachedDate);
                            ex.printStackTrace(pw);
                            // printStackTrace already prints the "Caused by" sections, so each
                            // cause in the chain also appears again as its own trace.
                            Throwable cause = ex.getCause();
                            while (cause != null) {
                                cause.printStackTrace(pw);
                                cause = cause.getCause();
                            }
                            System.out.println("jdoe 存储完成");
                        }
                    }
                } catch (final Exception e) {
                    System.out.println("jdoe e =" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Closing flushes the buffered writer; without it the trace could stay in the
                    // buffer.
                    if (pw != null) {
                        pw.close();
                    }
                }
            }
        }

        // Runs for every exception, including those that were not written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}
