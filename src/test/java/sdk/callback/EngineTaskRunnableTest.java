package sdk.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.CocosDownloader;
import com.cocos.lib.CocosOrientationHelper;
import com.google.androidgamesdk.ChoreographerCallback;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TaskRunnable's engine kinds: cancel all downloads, orientation, frame callback. */
@RunWith(RobolectricTestRunner.class)
public class EngineTaskRunnableTest {

    @Test
    public void cancellingAllSkipsEmptySlots() {
        CocosDownloader downloader = new CocosDownloader(1);
        Exchange first = new Exchange();
        Exchange second = new Exchange();
        downloader._taskMap.put(1, first);
        downloader._taskMap.put(2, null);
        downloader._taskMap.put(3, second);
        new TaskRunnable(downloader, 2).run();
        assertTrue(first.canceled);
        assertTrue(second.canceled);
    }

    @Test
    public void orientationGoesToNativeCode() {
        new TaskRunnable(new CocosOrientationHelper(3), 3).run();
        assertEquals(3, CocosOrientationHelper.nativeOrientation);
    }

    @Test
    public void frameCallbackRunsOnTheNextFrameOnly() {
        ChoreographerCallback callback = new ChoreographerCallback();
        new TaskRunnable(callback, 4).run();
        assertEquals(0, callback.lastFrameTimeNanos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long frame = callback.lastFrameTimeNanos;
        assertTrue(frame > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(frame, callback.lastFrameTimeNanos);
    }
}
