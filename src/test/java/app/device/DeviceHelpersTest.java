/*
 * Covers two helpers: the motion listeners that turn sensor events into
 * GameControllerManager.onMotionData calls, and CompatUtils.shutdownAndAwait. The motion test
 * feeds each listener events from its own sensor, from the other sensor and through a null sensor.
 * A recording manager shows which of those events got through.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.google.android.games.paddleboat.GameControllerListener;
import com.google.android.games.paddleboat.GameControllerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Controller motion forwarding and the executor shutdown helper. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    /**
     * Every event has timestamp 77 and values 1, 2, 3, so the recorded strings differ only in
     * device id and motion type.
     */
    private static SensorEvent event(Sensor sensor) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(77L)
                .setValues(new float[] {1f, 2f, 3f}).build();
    }

    @Test
    public void motionOfEachListenersOwnSensorReachesTheManager() {
        List<String> got = new ArrayList<>();
        GameControllerManager manager = new GameControllerManager() {
            @Override
            public void onMotionData(int deviceId, int motionType, long timestamp, float x, float y, float z) {
                got.add(deviceId + "/" + motionType + "/" + timestamp + "/" + x + "," + y + "," + z);
            }
        };
        GameControllerListener controller = new GameControllerListener(manager, 9);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        PrimaryMotionListener primary = new PrimaryMotionListener(controller, accel);
        SecondaryMotionListener secondary = new SecondaryMotionListener(controller, gyro);

        // Only these first two calls match their listener's sensor; the primary listener reports
        // motion type 0 and the secondary type 1, both with device id 9 taken from the
        // GameControllerListener.
        primary.onSensorChanged(event(accel));
        secondary.onSensorChanged(event(gyro));
        primary.onSensorChanged(event(gyro));
        secondary.onSensorChanged(event(accel));
        // A listener built with a null sensor forwards nothing, even for an event from a real
        // sensor.
        new PrimaryMotionListener(controller, null).onSensorChanged(event(accel));
        new SecondaryMotionListener(controller, null).onSensorChanged(event(gyro));

        List<String> expected = new ArrayList<>();
        expected.add("9/0/77/1.0,2.0,3.0");
        expected.add("9/1/77/1.0,2.0,3.0");
        assertEquals(expected, got);
    }

    @Test
    public void shutdownAndAwaitWaitsForRunningTasks() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The latch holds the shutdown until the task is running, so the wait covers a task in
        // progress; the task skips setting finished when interrupted, so finished being true means
        // its 300 ms sleep ran undisturbed.
        CountDownLatch started = new CountDownLatch(1);
        boolean[] finished = {false};
        executor.execute(() -> {
            started.countDown();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            finished[0] = true;
        });
        started.await(5, TimeUnit.SECONDS);
        CompatUtils.shutdownAndAwait(executor);
        assertTrue(executor.isTerminated());
        assertTrue(finished[0]);

        // The common pool ignores shutdown, and the helper has to return for it rather than block.
        CompatUtils.shutdownAndAwait(ForkJoinPool.commonPool());
        assertFalse(ForkJoinPool.commonPool().isShutdown());
    }
}
