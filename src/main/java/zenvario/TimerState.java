/*
 * Shared state for a timer driven on the main thread: paused and running flags, a listener, and a
 * tick task built as TaskRunnable mode 7 over this state, with a Handler on the main looper for
 * scheduling it.
 */
package zenvario;

import android.os.Handler;
import android.os.Looper;

import listener.TimerListener;
import sdk.callback.TaskRunnable;

public final class TimerState {

    public boolean isPaused = false;
    public boolean isRunning = false;

    public final TaskRunnable tickTask;
    public TimerListener callback;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public TimerState() {
        this.tickTask = new TaskRunnable(this, 7);
    }
}
