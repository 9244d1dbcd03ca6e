/*
 * Calls TaskDispatcher.onResponse and onFailure directly with hand-built Responses and checks what
 * the downloader subclass records. Its progress and finish callbacks are overridden to capture
 * values, and each finish is logged as id/taskId/code/message. A placeholder task is put in
 * _taskQueue first: an empty queue afterwards shows that a successful finish removed a task, while
 * failures leave it. File downloads write through the target path plus ".tmp", and an empty target
 * path returns the body in memory.
 */
package sdk.callback;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cocos.lib.CocosDownloader;
import com.cocos.lib.GlobalObject;
import com.cocos.lib.DownloadTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.okio.BufferedSource;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TaskDispatcher as the downloader's response callback. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCallbackTest {
    private static final String URL = "https://cdn.example/pack.bin";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final List<String> finished = new ArrayList<>();
    private byte[] finishedData;
    private long progress;
    private long total;
    private CocosDownloader downloader;
    private String path;

    @Before
    public void setUp() {
        GlobalObject.init(RuntimeEnvironment.getApplication(), null);
        path = new File(dir.getRoot(), "pack.bin").getPath();
        // Built with 1, which appears as the first field of every finish line.
        downloader = new CocosDownloader(1) {
            @Override
            public void onProgress(int taskId, long received, long downloaded, long all) {
                progress = downloaded;
                total = all;
            }

            @Override
            public void nativeOnFinish(int id, int taskId, int code, String message, byte[] data) {
                finished.add(id + "/" + taskId + "/" + code + "/" + message);
                finishedData = data;
            }
        };
        // Placeholder entry, so the tests can tell whether a finish removed a task from the queue.
        downloader._taskQueue.add(() -> { });
    }

    private static byte[] bytes(int n, char c) {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) c);
        return b;
    }

    private void deliver(DownloadTask task, int code, String message, InputStream in, long length) {
        // A null call and the given status are passed; the body reads from in and reports length
        // as its content length.
        new TaskDispatcher(task, 0).onResponse(null, new Response(code, message, null, new ResponseBody(new BufferedSource(in), length)));
    }

    private void deliver(String target, int code, String message, byte[] body) {
        // Task id 7 and the ".tmp" suffix match the expected finish lines and the partial file
        // names.
        deliver(new DownloadTask(downloader, 7, URL, target, ".tmp"), code, message, new ByteArrayInputStream(body), body.length);
    }

    @Test
    public void aFileDownloadBecomesTheTargetFile() throws Exception {
        byte[] body = bytes(1000, 'a');
        deliver(path, 200, "OK", body);

        assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));
        // Success is reported as code 0 with a null message, and no partial file is left behind.
        assertFalse(new File(path + ".tmp").exists());
        assertEquals(1000, progress);
        assertEquals(1000, total);
        assertEquals(Arrays.asList("1/7/0/null"), finished);
        assertTrue(downloader._taskQueue.isEmpty());
        // A finished download leaves no resume entry for the URL in that preferences file.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("breakpointDownloadSupport", 0).contains(URL));
    }

    @Test
    public void aResumedDownloadIsAppendedAndAnOldTargetReplaced() throws Exception {
        Files.write(new File(path + ".tmp").toPath(), bytes(500, 'a'));
        Files.write(new File(path).toPath(), bytes(10, 'x'));
        // With 206 the body is appended to the 500-byte partial file, 500 + 300 = 800 bytes, and
        // the old 10-byte target is replaced.
        deliver(path, 206, "Partial Content", bytes(300, 'b'));

        byte[] target = Files.readAllBytes(new File(path).toPath());
        assertEquals(800, target.length);
        // Byte 499 comes from the earlier part and byte 500 from the new body.
        assertEquals('a', target[499]);
        assertEquals('b', target[500]);
        // Progress and total include the bytes that were already on disk.
        assertEquals(800, progress);
        assertEquals(800, total);
        assertEquals(Arrays.asList("1/7/0/null"), finished);
    }

    @Test
    public void aTargetThatCannotBeRemovedIsReported() throws Exception {
        Files.write(new File(path).toPath(), bytes(10, 'x'));
        DownloadTask task = new DownloadTask(downloader, 7, URL, path, ".tmp");
        // delete is overridden to fail, so the old target cannot be removed.
        task.finalFile = new File(path) {
            @Override
            public boolean delete() {
                return false;
            }
        };
        deliver(task, 200, "OK", new ByteArrayInputStream(bytes(100, 'a')), 100);

        // This is still reported with code 0, but the message names the target's absolute path,
        // and the old file and the queued task are both left in place.
        assertEquals(Arrays.asList("1/7/0/Can't remove old file:" + new File(path).getAbsolutePath()), finished);
        assertEquals(10, new File(path).length());
        assertFalse(downloader._taskQueue.isEmpty());
    }

    @Test
    public void anInMemoryDownloadReturnsItsBytes() {
        byte[] body = "{\"v\":1}".getBytes(UTF_8);
        // An empty target path keeps the body in memory and hands it over as the finish data, even
        // though length -1 gives no size.
        deliver(new DownloadTask(downloader, 7, URL, "", ".tmp"), 200, "OK", new ByteArrayInputStream(body), -1);

        assertArrayEquals(body, finishedData);
        assertEquals(Arrays.asList("1/7/0/null"), finished);
        assertTrue(downloader._taskQueue.isEmpty());
    }

    @Test
    public void otherCodesReportTheMessageAnd416DropsThePartialFile() throws Exception {
        File partial = new File(path + ".tmp");
        Files.write(partial.toPath(), bytes(500, 'a'));
        // Any other status is reported as -2 with the status message; 404 keeps the partial file.
        deliver(path, 404, "Not Found", new byte[0]);
        assertTrue(partial.exists());

        // 416 deletes the partial file as well as reporting.
        deliver(path, 416, "Range Not Satisfiable", new byte[0]);
        assertFalse(partial.exists());
        assertEquals(Arrays.asList("1/7/-2/Not Found", "1/7/-2/Range Not Satisfiable"), finished);
        assertFalse(downloader._taskQueue.isEmpty());
    }

    @Test
    public void transportAndReadFailuresReportTheirText() {
        DownloadTask task = new DownloadTask(downloader, 7, URL, path, ".tmp");
        // A transport failure, and a body that throws while being read, are both reported with
        // code 0 and the exception's toString as the message.
        new TaskDispatcher(task, 0).onFailure(new IOException("reset"));
        deliver(task, 200, "OK", new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken pipe");
            }
        }, 100);

        assertEquals(Arrays.asList("1/7/0/java.io.IOException: reset", "1/7/0/java.io.IOException: broken pipe"), finished);
        assertFalse(downloader._taskQueue.isEmpty());
    }
}
