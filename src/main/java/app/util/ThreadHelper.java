/*
 * One shared main-Looper Handler queues each runnable to run later on the UI thread, whatever
 * thread calls post.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work onto the main thread.
 */
public final class ThreadHelper {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
