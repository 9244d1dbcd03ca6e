/*
 * Thin wrappers over newer Android APIs for notification builders and channels, one-shot
 * vibration, precise media seeking and sensor direct-channel checks. Each method makes one
 * platform call and returns its result unchanged.
 */
package app.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorDirectChannel;
import android.media.MediaPlayer;
import android.os.VibrationEffect;

public abstract class DeviceCompat {

    public static Notification.Builder newNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel newLowChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * The arguments are in the reverse order from createOneShot, which takes the duration first;
     * createVibration(255, 200) gives a 200 ms pulse at amplitude 255.
     */
    public static VibrationEffect createVibration(int amplitude, long millis) {
        return VibrationEffect.createOneShot(millis, amplitude);
    }

    public static void reservePlaceholder() { }

    public static void seekPlayer(MediaPlayer player, long pos) {
        // SEEK_CLOSEST seeks to the frame nearest pos, which need not be a sync frame.
        player.seekTo(pos, MediaPlayer.SEEK_CLOSEST);
    }

    public static boolean supportsDirectChannelLow(Sensor sensor) {
        return sensor.isDirectChannelTypeSupported(SensorDirectChannel.TYPE_MEMORY_FILE);
    }

    /**
     * Despite the name, this uses IMPORTANCE_DEFAULT, one level above newLowChannel's
     * IMPORTANCE_LOW.
     */
    public static NotificationChannel newHighChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static boolean supportsDirectChannelHigh(Sensor sensor) {
        return sensor.isDirectChannelTypeSupported(SensorDirectChannel.TYPE_HARDWARE_BUFFER);
    }
}
