/*
 * Runs TaskRunnable against three engine targets and checks what each kind does. Kind 2 on a
 * CocosDownloader cancels every registered download. Kind 3 on a CocosOrientationHelper passes its
 * value to the static nativeOrientation. Kind 4 on a ChoreographerCallback schedules one frame
 * callback. In the first test each task leaves the downloader's map while the cancel sweep is
 * still running, and the test checks that all three are still cancelled and the map ends empty.
 */
package sdk.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.CocosDownloader;
import com.cocos.lib.CocosOrientationHelper;
import com.google.androidgamesdk.ChoreographerCallback;

import net.melroro.Connection;
import net.melroro.RealConnection;

import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TaskRunnable's engine kinds: cancel all downloads, orientation, frame callback. */
@RunWith(RobolectricTestRunner.class)
public class EngineTaskRunnableTest {

    /** A running download that ends, and so leaves the downloader's tasks, when its socket closes. */
    static Exchange download(CocosDownloader downloader, int taskId) throws Exception {
        Exchange exchange = new Exchange();
        // Closing the socket is the hook: the anonymous Socket overrides close to report the task
        // finished as canceled, which is how cancelling an exchange takes its entry out of the
        // map.
        exchange.connectionSource.connection = new RealConnection(new Connection(null, new Socket() {
            @Override
            public void close() {
                downloader.onFinish(taskId, 0, "canceled", null);
            }
        }));
        // Registered straight into _taskMap under taskId, the same key onFinish receives, so the
        // cancel sweep finds it.
        downloader._taskMap.put(taskId, exchange);
        return exchange;
    }

    @Test
    public void cancellingAllWhileEachCancelledDownloadLeavesTheTasks() throws Exception {
        CocosDownloader downloader = new CocosDownloader(1);
        Exchange first = download(downloader, 1);
        Exchange second = download(downloader, 2);
        Exchange third = download(downloader, 3);
        new TaskRunnable(downloader, 2).run();
        assertTrue(first.canceled && second.canceled && third.canceled);
        assertTrue(downloader._taskMap.isEmpty());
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
        // run only posts the callback, so no frame time is recorded until the main looper is
        // advanced.
        assertEquals(0, callback.lastFrameTimeNanos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long frame = callback.lastFrameTimeNanos;
        assertTrue(frame > 0);
        // A further 100 ms of idle time leaves the time unchanged, so the callback fired for one
        // frame and was not posted again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(frame, callback.lastFrameTimeNanos);
    }
}
