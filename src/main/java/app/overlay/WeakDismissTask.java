/*
 * Delayed task that dismisses a FloatingWindow still being shown. It holds the window weakly, so a
 * pending task does not keep the window alive.
 */
package app.overlay;

import java.lang.ref.WeakReference;

public final class WeakDismissTask extends WeakReference implements Runnable {
    @Override
    public final void run() {
        FloatingWindow window = (FloatingWindow) get();
        if (window != null && window.shown) {
            window.dismiss();
        }
    }

    public WeakDismissTask(Object referent) {
        super(referent);
    }
}
