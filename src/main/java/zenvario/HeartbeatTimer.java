/*
 * Drives a repeating heartbeat by posting heartRunnable, a TaskRunnable in mode 6 over this timer,
 * to a Handler on the main looper. startHeart records the interval and schedules the first run 800
 * ms later, but only when the timer is not already running. stop clears running and removes any
 * pending post. setPause(false) posts the runnable at once. All of these touch the same fields, so
 * they are meant to be called from the main thread, where the handler runs.
 */
package zenvario;

import android.os.Handler;
import android.os.Looper;

import sdk.callback.TaskRunnable;
import app.util.LogUtils;

import java.util.ArrayList;

/**
 * 防沉迷的心跳操作
 */
public final class HeartbeatTimer {

    public int intervalSeconds;       //心跳间隔时间
    public int resultCode;
    public boolean running;           //是否正在执行心跳
    public int remainingSeconds = -1;
    public AntiPopupCallback callback;

    /**
     * 是否暂停心跳
     * true:暂停, false:开启
     */
    public boolean paused = false;

    /**
     * Read by other classes and passed to checkAntiToken after each verification outcome.
     */
    public int heartCount = 0;

    public final String TAG = HeartbeatTimer.class.getSimpleName();

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final ArrayList pendingList = new ArrayList<>();

    public final TaskRunnable heartRunnable = new TaskRunnable(this, 6);

    /**
     * 设置是否暂停心跳
     * true-暂停心跳，false=开启心跳
     */
    public final void setPause(boolean isPause) {
        LogUtils.logInfo(TAG, "setPause isPause:" + isPause);
        paused = isPause;
        // Resuming posts a tick right away, without the 800 ms delay and without checking running.
        if (!paused) {
            mainHandler.post(heartRunnable);
        }
    }

    /**
     * 停止心跳
     */
    public final void stop() {
        running = false;
        mainHandler.removeCallbacks(heartRunnable);
    }

    /**
     * 启动心跳
     * @param heartInvervalSeconds 间隔时间
     */
    public final void startHeart(int heartInvervalSeconds) {
        LogUtils.logInfo(TAG, "startHeart isPause" + paused + ",isRunning:" + running);
        paused = false;    //设置为非暂停心跳，下面开始进行心跳处理
        intervalSeconds = heartInvervalSeconds;
        // A second start while running only updates the interval and clears paused, and does not
        // post another tick.
        if (running) {
            return;
        }
        mainHandler.postDelayed(heartRunnable, 800);
        running = true;
    }
}
