/*
 * Holds the state of a countdown whose ticks run as a TaskRunnable on HeartbeatTimer's main
 * handler. stopTimer cancels the queued tick and marks the timer as stopped and paused.
 */
package zenvario;

import sdk.callback.TaskRunnable;

public final class CountdownTimer {

    public AntiPopupCallback callback;

    public final String tag = CountdownTimer.class.getSimpleName();
    public boolean paused;
    public int remainingSeconds;
    public boolean running;
    public final TaskRunnable tickRunnable;

    public CountdownTimer() {
        this.paused = false;
        this.remainingSeconds = -1;
        this.running = false;
        this.tickRunnable = new TaskRunnable(this, 5);
    }

    /**
     * Stops the timer and removes its pending tick.
     */
    public final void stopTimer() {
        // Removing the queued tick from the handler is what halts the countdown; changing the
        // flags alone would not cancel a tick that is already posted.
        HeartbeatTimer.mainHandler.removeCallbacks(this.tickRunnable);
        this.running = false;
        this.paused = true;
    }
}
