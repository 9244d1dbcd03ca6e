/*
 * Wraps a view added directly to a WindowManager and tracks attachment in shown. show attaches the
 * view, dropping any earlier attachment first, and schedules an auto-dismiss on the main-thread
 * handler when timeoutMillis is nonzero. dismiss removes the view, and setGravity relays out a
 * shown window in place. Window errors are caught and printed, except that show throws when the
 * view or params are missing.
 */
package app.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

public final class FloatingWindow {
    /**
     * One main-looper handler shared by every window's timeout task.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public Context context;
    public View view;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Set true only after addView succeeds and false only after removeView succeeds, so a failed
     * removal leaves it true.
     */
    public boolean shown;
    /**
     * 0 disables auto-dismiss; a negative value dismisses on the handler's next turn.
     */
    public int timeoutMillis;

    public final void dismiss() {
        if (this.shown) {
            try {
                windowManager.removeView(view);
                this.shown = false;
                return;
            } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    public final void setGravity(int gravity) {
        layoutParams.gravity = gravity;
        if (shown) {
            updateLayout();
        }
    }

    public final void show() {
        if (view != null) {
            WindowManager.LayoutParams params = this.layoutParams;
            if (params != null) {
                if (this.shown) {
                    dismiss();
                }
                try {
                    windowManager.addView(view, params);
                    this.shown = true;
                    if (timeoutMillis != 0) {
                        // Auto-dismiss after the timeout; the task only holds a weak reference to this window.
                        WeakDismissTask task = new WeakDismissTask(this);
                        // E.g. timeoutMillis 3000 posts the task at now plus 3000 ms, while -5 is
                        // clamped to a delay of 0.
                        long timeout = timeoutMillis;
                        long delay = timeout < 0L ? 0L : timeout;
                        long deadline = SystemClock.uptimeMillis() + delay;
                        handler.postAtTime(task, this, deadline);
                        return;
                    }
                } catch (NullPointerException | IllegalStateException | WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        throw new IllegalArgumentException("WindowParams and view cannot be empty");
    }

    /**
     * Needs the view already attached; setGravity calls it only while shown.
     */
    public final void updateLayout() {
        View targetView = view;
        WindowManager.LayoutParams params = this.layoutParams;
        windowManager.updateViewLayout(targetView, params);
    }
}
