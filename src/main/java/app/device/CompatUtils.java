/*
 * Version-bound helpers for HTML text, custom big notification views and executor shutdown.
 * shutdownAndAwait shuts an executor down and blocks until it terminates, switching to shutdownNow
 * on the first interrupt and restoring the thread's interrupt flag before it returns.
 */
package app.device;

import android.app.Notification;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.widget.RemoteViews;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class CompatUtils {

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static void setBigContentView(Notification.Builder builder, RemoteViews views) {
        builder.setCustomBigContentView(views);
    }

    /**
     * The common pool is skipped because shutdown does not affect it, so the wait loop below might
     * otherwise never end.
     */
    public static void shutdownAndAwait(ExecutorService executor) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && executor == ForkJoinPool.commonPool()) {
            return;
        }
        boolean terminated = executor.isTerminated();
        if (terminated) {
            return;
        }
        executor.shutdown();
        boolean interrupted = false;
        while (!terminated) {
            try {
                // Waits in one-day slices; the loop ends only once termination is reported, and
                // interrupts after the first are swallowed.
                terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
            } catch (InterruptedException ex) {
                if (!interrupted) {
                    executor.shutdownNow();
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
