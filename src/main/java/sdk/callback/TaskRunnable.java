/*
 * Runs one of several jobs on its target object, chosen by taskId. Id 0 runs the connection pool's
 * cleanup loop, 1 uploads and resets identifier counters, 2 cancels downloader tasks, 3 forwards
 * an orientation to native code, 4 posts a frame callback, 5 and 6 tick a countdown and a
 * heartbeat timer, and any other id runs a keep-alive check. The target must have the type that
 * its case casts to, or run throws ClassCastException. The timer cases repost themselves on a
 * Handler every second or every minute until paused.
 */
package sdk.callback;

import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;
import android.view.Choreographer;

import com.cocos.lib.CocosDownloader;
import com.cocos.lib.CocosOrientationHelper;
import com.google.androidgamesdk.ChoreographerCallback;

import identifier.IdentifierStats;
import sdk.upload.UploadParams;
import zenvario.ZenvaRioApi;
import zenvario.ZenvaRioManager;
import zenvario.AntiDialogConfig;
import zenvario.AntiPopupCallback;
import zenvario.CountdownTimer;
import zenvario.HeartbeatTimer;
import zenvario.TimerState;
import app.callback.ApiCallback;
import app.util.LogUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch that run takes; each id expects a different target type.
     */
    public final int taskId;
    public final Object target;

    public TaskRunnable(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (taskId) {
            case 0:
                ConnectionPool pool = (ConnectionPool) target;
                // Repeats cleanup until it reports an empty pool with -1. A result of 0 means a
                // connection was just evicted, so the loop scans again without waiting.
                while (true) {
                    long nanos = System.nanoTime();
                    long waitNanos = pool.cleanup(nanos);
                    if (waitNanos == -1) {
                        return;
                    }
                    if (waitNanos > 0) {
                        // Object.wait takes milliseconds plus a nanosecond remainder below one
                        // million; for example, 1,500,000 ns splits into 1 ms and 500,000 ns.
                        long waitMillis = waitNanos / 1000000;
                        long waitNanosLocal = waitNanos - (1000000 * waitMillis);
                        // Waiting on the pool's monitor releases its lock, so cleanup calls from
                        // other threads, which synchronize on the same pool, can go ahead in the
                        // meantime.
                        synchronized (pool) {
                            try {
                                // An interrupt only ends the current wait early; it is swallowed
                                // and the loop goes on.
                                pool.wait(waitMillis, (int) waitNanosLocal);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            case 1:
                // Uploads the collected identifier counters and resets them.
                if (IdentifierStats.oaidCountA + IdentifierStats.oaidCountB + IdentifierStats.oaidCountC + IdentifierStats.oaidCountD + IdentifierStats.vaidCountA + IdentifierStats.vaidCountB + IdentifierStats.vaidCountC + IdentifierStats.vaidCountD + IdentifierStats.aaidCountA + IdentifierStats.aaidCountB + IdentifierStats.aaidCountC + IdentifierStats.aaidCountD > 0) {
                    ContentValues contentValues = new ContentValues();
                    // Each of the three columns holds countOf's result for one identifier kind's
                    // four counters.
                    contentValues.put("oaid", IdentifierStats.countOf((IdentifierStats) target, IdentifierStats.oaidCountA, IdentifierStats.oaidCountB, IdentifierStats.oaidCountC, IdentifierStats.oaidCountD));
                    contentValues.put("vaid", IdentifierStats.countOf((IdentifierStats) target, IdentifierStats.vaidCountA, IdentifierStats.vaidCountB, IdentifierStats.vaidCountC, IdentifierStats.vaidCountD));
                    contentValues.put("aaid", IdentifierStats.countOf((IdentifierStats) target, IdentifierStats.aaidCountA, IdentifierStats.aaidCountB, IdentifierStats.aaidCountC, IdentifierStats.aaidCountD));
                    ContentValues[] cv = {contentValues};
                    UploadParams uploadParams = IdentifierStats.uploadParams;
                    // getClass() here forces a NullPointerException when uploadParams is null,
                    // before any insert is attempted.
                    uploadParams.getClass();
                    Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/STATISTICS_vivo");
                    if (uri != null) {
                        try {
                            // A failed insert is only logged; the counters below are reset either
                            // way, so those counts are dropped.
                            int ret = uploadParams.context.getContentResolver().bulkInsert(uri, cv);
                            Log.d("VMS_SDK_DB", "insert:" + ret);
                        } catch (Exception e) {
                            Log.e("VMS_SDK_DB", "return insert is error");
                        }
                    }
                    IdentifierStats.aaidCountB = 0;
                    IdentifierStats.aaidCountA = 0;
                    IdentifierStats.vaidCountB = 0;
                    IdentifierStats.vaidCountA = 0;
                    IdentifierStats.oaidCountB = 0;
                    IdentifierStats.oaidCountA = 0;
                    IdentifierStats.aaidCountD = 0;
                    IdentifierStats.aaidCountC = 0;
                    IdentifierStats.vaidCountD = 0;
                    IdentifierStats.vaidCountC = 0;
                    IdentifierStats.oaidCountD = 0;
                    IdentifierStats.oaidCountC = 0;
                }
                return;
            case 2:
                // Cancels every non-null task in the downloader's map; the entries stay in the
                // map.
                for (Iterator iterator = ((CocosDownloader) target)._taskMap.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    Exchange task = (Exchange) entry.getValue();
                    if (task != null) {
                        task.cancel();
                    }
                }
                return;
            case 3:
                // Passes the orientation last stored in the helper to the native side.
                int orientation = ((CocosOrientationHelper) target).mCurrentOrientation;
                CocosOrientationHelper.nativeOnOrientationChanged(orientation);
                return;
            case 4:
                // Choreographer.getInstance() returns the calling thread's choreographer, so this
                // must run on a thread with a Looper; the callback fires once, on the next frame.
                Choreographer.getInstance().postFrameCallback((ChoreographerCallback) target);
                return;
            case 5:
                CountdownTimer timer = (CountdownTimer) target;
                LogUtils.logInfo(timer.tag, "beforeStart = " + timer.remainingSeconds);
                int seconds = timer.remainingSeconds;
                // A tick reports the current value, flagged when it is exactly 3600, and then
                // counts down by one; for example, remainingSeconds 1 reports (1, false) and drops
                // to 0.
                if (seconds > 0 && timer.callback != null) {
                    timer.callback.onTimeUpdate(seconds, seconds == 3600);
                    timer.remainingSeconds--;
                }
                int remaining = timer.remainingSeconds;
                Runnable runnable = timer.tickRunnable;
                // On reaching zero the callback gets (0, true), pending ticks are removed and the
                // timer is paused; paused is set here only when a callback exists.
                if (remaining <= 0 && timer.callback != null) {
                    LogUtils.logInfo(timer.tag, "beforeStart = 0 \u5012\u8ba1\u65f6\u7ed3\u675f\uff0c\u8fdb\u5165\u53ef\u73a9\u9636\u6bb5\uff0c\u91cd\u65b0\u8bf7\u6c42\u5fc3\u8df3\u63a5\u53e3");
                    timer.callback.onTimeUpdate(timer.remainingSeconds, true);
                    HeartbeatTimer.mainHandler.removeCallbacks(runnable);
                    timer.paused = true;
                }
                // Reposts tickRunnable, not this instance, one second later.
                if (!timer.paused) {
                    HeartbeatTimer.mainHandler.postDelayed(runnable, 1000L);
                    return;
                }
                return;
            case 6:
                HeartbeatTimer heartbeatTimer = (HeartbeatTimer) target;
                int interval = heartbeatTimer.intervalSeconds;
                // A non-positive interval or a stopped timer cancels the heartbeat and pauses it
                // instead of ticking.
                if (interval > 0 && heartbeatTimer.running) {
                    // Each tick adds a second to heartCount and takes one from remainingSeconds.
                    int currentSecond = heartbeatTimer.heartCount + 1;
                    heartbeatTimer.heartCount = currentSecond;
                    int remainingTime = heartbeatTimer.remainingSeconds - 1;
                    heartbeatTimer.remainingSeconds = remainingTime;
                    String tag = heartbeatTimer.TAG;
                    // checkAntiToken runs every interval seconds, for example at heartCount 60,
                    // 120 and 180 with an interval of 60; the tick where remainingTime reaches 0
                    // is left to the block below.
                    if (currentSecond >= interval && currentSecond % interval == 0 && remainingTime != 0 && heartbeatTimer.callback != null) {
                        LogUtils.logInfo(tag, "currentSecond = " + heartbeatTimer.heartCount + ", interval= " + heartbeatTimer.intervalSeconds);
                        AntiPopupCallback popupCallback = heartbeatTimer.callback;
                        int second = heartbeatTimer.heartCount;
                        popupCallback.owner.checkAntiToken(second);
                    }
                    // Shows the first dialog configured for the current remaining time.
                    for (int index = 0; index < heartbeatTimer.pendingList.size(); index++) {
                        AntiDialogConfig config = (AntiDialogConfig) heartbeatTimer.pendingList.get(index);
                        if (config != null && config.moment == heartbeatTimer.remainingSeconds && heartbeatTimer.callback != null) {
                            LogUtils.logInfo(tag, "\u5012\u8ba1\u65f6 -->" + heartbeatTimer.remainingSeconds);
                            AntiPopupCallback popupCallback = heartbeatTimer.callback;
                            popupCallback.getClass();
                            int status = config.status;
                            ZenvaRioManager zenvaRioManager = popupCallback.owner;
                            // Status 2 shows the config as a floating view; any other status shows
                            // it as a dialog.
                            if (status != 2) {
                                zenvaRioManager.showAntiDialog(Arrays.asList(config));
                            } else {
                                zenvaRioManager.showAntiFloat(config);
                            }
                            // The break limits each tick to one popup, even when several configs
                            // share the same moment.
                            break;
                        }
                    }
                    // At zero the heartbeat stops and does one last token check, unless the last
                    // resultCode is 200.
                    if (heartbeatTimer.remainingSeconds <= 0 && heartbeatTimer.callback != null && heartbeatTimer.resultCode != 200) {
                        LogUtils.logInfo(tag, "remainingTime = " + heartbeatTimer.remainingSeconds);
                        // Setting paused stops the repost at the end of this tick, and
                        // removeCallbacks drops any heartRunnable already queued.
                        heartbeatTimer.paused = true;
                        heartbeatTimer.running = false;
                        AntiPopupCallback popupCallback = heartbeatTimer.callback;
                        int second = heartbeatTimer.heartCount;
                        popupCallback.owner.checkAntiToken(second);
                        HeartbeatTimer.mainHandler.removeCallbacks(heartbeatTimer.heartRunnable);
                    }
                    LogUtils.logInfo(tag, "currentSecond = " + heartbeatTimer.heartCount + ",remainingTime = " + heartbeatTimer.remainingSeconds);
                    if (!heartbeatTimer.paused) {
                        // Reposts this instance after one second while the timer is not paused.
                        HeartbeatTimer.mainHandler.postDelayed(this, 1000L);
                    }
                } else {
                    HeartbeatTimer.mainHandler.removeCallbacks(heartbeatTimer.heartRunnable);
                    heartbeatTimer.paused = true;
                }
                return;
            default:
                // Any other id treats the target as a TimerState: it runs a keep-alive check
                // through the API, then repeats every 60,000 ms (one minute) unless paused.
                TimerState timerState = (TimerState) target;
                if (timerState.callback != null) {
                    ApiCallback apiCallback = (ApiCallback) timerState.callback.value;
                    // Sits outside the try, so a null callback value throws NullPointerException
                    // here.
                    apiCallback.getClass();
                    try {
                        ZenvaRioApi api = (ZenvaRioApi) apiCallback.handler;
                        // The check's result goes to a TaskDispatcher built with id 3 around the
                        // ApiCallback.
                        TaskDispatcher listener = new TaskDispatcher(apiCallback, 3);
                        api.getClass();
                        ZenvaRioApi.checkAlive(listener);
                    } catch (Exception e) {
                        // A failing check is only printed, and the next tick is still scheduled.
                        e.printStackTrace();
                    }
                }
                if (!timerState.isPaused) {
                    timerState.handler.postDelayed(timerState.tickTask, 60000L);
                    return;
                }
                return;
        }
    }
}
