/*
 * Relays readings from one bound sensor to a game controller manager, passing 1 as onMotionData's
 * second argument where PrimaryMotionListener passes 0. Apart from that value, the two listeners
 * are identical.
 */
package app.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.google.android.games.paddleboat.GameControllerListener;
import com.google.android.games.paddleboat.GameControllerManager;

public final class SecondaryMotionListener implements SensorEventListener {

    public final GameControllerListener listener;
    public final Sensor sensor;

    public SecondaryMotionListener(GameControllerListener listener, Sensor sensor) {
        this.listener = listener;
        this.sensor = sensor;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        final Sensor eventSensor = sensor;
        // With no sensor bound, every event is dropped; the check also keeps the monitor below
        // from being null.
        if (eventSensor == null) {
            return;
        }
        synchronized (eventSensor) {
            // Only events from the bound sensor pass, compared by identity, and values must hold
            // at least three entries, or indexing throws.
            if (event.sensor == sensor) {
                GameControllerManager manager = listener.gameControllerManager;
                int deviceId = listener.inputDeviceId;
                long timestamp = event.timestamp;
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                manager.onMotionData(deviceId, 1, timestamp, x, y, z);
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
