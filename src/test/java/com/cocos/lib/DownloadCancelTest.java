/*
 * Drives CocosDownloader's task runnables directly instead of through real downloads. A cancel
 * goes through MixedTaskRunnable with a task id: an unknown id changes nothing, while a known one
 * cancels that task's exchange, removes it from _taskMap and starts the next queued task.
 * Completion goes through MultiTaskRunnable and DownloadTaskCallback to nativeOnFinish, which is
 * overridden here to record its arguments.
 */
package com.cocos.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.callback.Exchange;

/** Cancelling one download and reporting a finished one to native code. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCancelTest {

    @Test
    public void cancellingOneTaskStartsTheNext() {
        // The constructor argument is the id passed back to native code, as the second test shows
        // with 4.
        CocosDownloader downloader = new CocosDownloader(1);
        Exchange first = new Exchange();
        Exchange second = new Exchange();
        downloader._taskMap.put(1, first);
        downloader._taskMap.put(2, second);
        boolean[] started = {false};
        // The queued runnable only records that it ran, which shows whether a cancel starts the
        // next task.
        downloader._taskQueue.add(() -> started[0] = true);

        // Id 9 is not in the map, so nothing is cancelled or started.
        new MixedTaskRunnable(downloader, 9, 0).run();
        assertFalse(started[0]);
        assertEquals(2, downloader._taskMap.size());

        new MixedTaskRunnable(downloader, 2, 0).run();
        assertTrue(second.canceled);
        assertFalse(first.canceled);
        assertFalse(downloader._taskMap.containsKey(2));
        assertTrue(started[0]);
    }

    @Test
    public void completionGoesToNativeCode() {
        List<String> got = new ArrayList<>();
        CocosDownloader downloader = new CocosDownloader(4) {
            @Override
            public void nativeOnFinish(int id, int taskId, int code, String message, byte[] data) {
                got.add(id + "/" + taskId + "/" + code + "/" + message + "/" + data);
            }
        };
        new MultiTaskRunnable(new DownloadTaskCallback(downloader, 6), "done", 0).run();
        // Id 4 comes from the downloader, task 6 from the callback, and code 0 and message done
        // from the runnable; data is null.
        assertEquals(Arrays.asList("4/6/0/done/null"), got);
    }
}
