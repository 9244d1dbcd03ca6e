/*
 * Tests small engine helpers under Robolectric. The battery receiver's level is level over scale,
 * clamped to 0 to 1; it is kept on a null intent and becomes 0 when both extras are missing.
 * KeepScreenOnRunnable sets or clears the keep-screen-on flag on the activity given to
 * GlobalObject. MixedTaskRunnable of kind 1 puts a preferred display mode id on the window.
 * TaskQueue runs only the tasks it took in one batch.
 */
package com.cocos.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.WindowManager;

import com.google.androidgamesdk.SwappyDisplayManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine's device and system helpers. */
@RunWith(RobolectricTestRunner.class)
public class EngineDeviceTest {

    /**
     * A null argument leaves that extra out, so the receiver's handling of missing extras can be
     * tested.
     */
    private static Intent battery(Integer level, Integer scale) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        if (level != null) {
            intent.putExtra("level", level);
        }
        if (scale != null) {
            intent.putExtra("scale", scale);
        }
        return intent;
    }

    @Test
    public void batteryBroadcastGivesLevelOverScale() {
        Context context = RuntimeEnvironment.getApplication();
        BatteryLevelReceiver receiver = new BatteryLevelReceiver();
        // Going through registration and a broadcast checks the filter reaches the receiver;
        // delivery happens when the looper idles.
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        context.sendBroadcast(battery(45, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // 45 over 100 gives 0.45.
        assertEquals(0.45f, receiver.batteryLevel, 1e-6f);
    }

    @Test
    public void batteryLevelIsClampedAndANullIntentKeepsIt() {
        BatteryLevelReceiver receiver = new BatteryLevelReceiver();
        // 150 over 100 is clamped to 1, and -5 over 100 to 0.
        receiver.onReceive(null, battery(150, 100));
        assertEquals(1f, receiver.batteryLevel, 0f);
        receiver.onReceive(null, battery(-5, 100));
        assertEquals(0f, receiver.batteryLevel, 0f);
        // 3 over 4 gives 0.75, and the null intent that follows leaves it at 0.75.
        receiver.onReceive(null, battery(3, 4));
        receiver.onReceive(null, null);
        assertEquals(0.75f, receiver.batteryLevel, 0f);
        // With both extras missing the level becomes 0 rather than staying at 0.75.
        receiver.onReceive(null, battery(null, null));
        assertEquals(0f, receiver.batteryLevel, 0f);
    }

    @Test
    public void keepScreenOnAddsAndClearsTheFlag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // KeepScreenOnRunnable acts on the activity held by GlobalObject, so GlobalObject must be
        // initialised first.
        GlobalObject.init(activity.getApplicationContext(), activity);
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        new KeepScreenOnRunnable(true).run();
        // Masking with the flag checks only that bit, whatever other flags the window has.
        assertEquals(flag, activity.getWindow().getAttributes().flags & flag);
        new KeepScreenOnRunnable(false).run();
        assertEquals(0, activity.getWindow().getAttributes().flags & flag);
    }

    @Test
    public void refreshModeGoesOntoTheWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Kind 1 with value 2 sets display mode id 2 on the activity's window.
        new MixedTaskRunnable(new SwappyDisplayManager(activity), 2, 1).run();
        assertEquals(2, activity.getWindow().getAttributes().preferredDisplayModeId);
    }

    @Test
    public void taskQueueRunsOnlyTheBatchTakenUnderItsLock() {
        TaskQueue queue = new TaskQueue();
        StringBuilder log = new StringBuilder();
        queue.pendingTasks.add(() -> {
            log.append('1');
            // Task 1 clears the queue and adds task 3 while the batch runs. Task 2 still runs
            // because the batch was taken before, and task 3 waits for the next run.
            queue.clearTasks();
            // Added under the same lock that runPendingTasks takes its batch under.
            synchronized (queue.lock) {
                queue.pendingTasks.add(() -> log.append('3'));
            }
        });
        queue.pendingTasks.add(() -> log.append('2'));
        queue.runPendingTasks();
        assertEquals("12", log.toString());
        queue.runPendingTasks();
        assertEquals("123", log.toString());
        // Task 4 is cleared before any run, so it never runs.
        queue.pendingTasks.add(() -> log.append('4'));
        queue.clearTasks();
        queue.runPendingTasks();
        assertEquals("123", log.toString());
    }
}
