/*
 * Drives MethodInvoker.postRequest against StandInServer, which queues canned answers per path and
 * records every request with its host, method, body and headers. Each post sends one form field
 * and one header, then pumps the Robolectric main looper until the Recorder sees a response or an
 * error, and asserts that the callback ran on the main thread. The tests cover a plain success, a
 * 500 retried once on the second base URL, a failure on both base URLs, and a refused connection.
 */
package net.selladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.callback.ApiCallback;
import listener.ErrorListener;
import sdk.core.ServerConfig;
import app.login.LoginTestSupport;
import server.StandInServer;

/** The form POST of MethodInvoker.postRequest: its answer, the fallback base URL, failures. */
@RunWith(RobolectricTestRunner.class)
public class PostRequestTest {

    static final String PATH = "user/grant";

    /** What reaches the listener, and on which thread. */
    static final class Recorder implements ErrorListener {
        /**
         * volatile because the request completes off the test thread; body and code both null
         * means nothing has arrived yet.
         */
        volatile String body;
        volatile Integer code;
        volatile String message;
        volatile boolean onMainThread;

        @Override
        public void onResponse(String response) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            body = response;
        }

        @Override
        public void onError(int code, String message) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            this.message = message;
            this.code = code;
        }
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        // The tests read requests() from index 0 and by total size, so each test must start with
        // no recorded requests and no queued answers.
        StandInServer.start();
        LoginTestSupport.resetServer();
    }

    private void post(ApiCallback config) throws InterruptedException {
        post(new MethodInvoker(config));
    }

    private void post(MethodInvoker invoker) throws InterruptedException {
        HashMap params = new HashMap();
        params.put("gameId", "1001");
        HashMap headers = new HashMap();
        headers.put("KBU", "a2J1");
        invoker.postRequest(PATH, params, headers, recorder);
        // Up to 200 rounds of 50 ms, about 10 seconds. Each round runs the tasks posted to the
        // main looper, where the listener is invoked, and then sleeps.
        for (int i = 0; i < 200 && recorder.body == null && recorder.code == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Also fails when the listener never ran, because onMainThread then stays false.
        assertTrue(recorder.onMainThread);
    }

    private static List<String> hosts() {
        List<String> hosts = new ArrayList<>();
        for (StandInServer.Received r : StandInServer.requests()) {
            hosts.add(r.host);
        }
        return hosts;
    }

    @Test
    public void theAnswerReachesTheListener() throws Exception {
        StandInServer.answerNext(PATH, 200, "{\"code\":1000}");
        post(ServerConfig.getInstance().createConfig());
        assertEquals("{\"code\":1000}", recorder.body);
        StandInServer.Received r = StandInServer.requests().get(0);
        // Exactly one request went to the first base URL's host, sent as a form-encoded POST body
        // with the header passed through.
        assertEquals(Arrays.asList("sdk.3839app.com"), hosts());
        assertEquals("POST", r.method);
        assertEquals("gameId=1001", r.body);
        assertEquals("a2J1", r.headers.get("KBU"));
    }

    @Test
    public void a500IsRetriedOnceOnTheFallbackBaseUrlAndTheInvokerKeepsItsOwn() throws Exception {
        // Answers are handed out in queue order: the first request gets 500 and the retry gets
        // 200.
        StandInServer.answerNext(PATH, 500, "");
        StandInServer.answerNext(PATH, 200, "{\"code\":1000}");
        MethodInvoker shared = new MethodInvoker(ServerConfig.getInstance().createConfig());
        post(shared);
        assertEquals("{\"code\":1000}", recorder.body);
        assertNull(recorder.code);
        // The first request went to the first host and the retry to the fallback host, and onError
        // was never called.
        assertEquals(Arrays.asList("sdk.3839app.com", "sdk.3839app.net"), hosts());
        // The next request on the same invoker starts on the first base URL again.
        recorder.body = null;
        StandInServer.answerNext(PATH, 200, "{\"code\":1000}");
        post(shared);
        // The second post on the same invoker starts again at the first host, so the switch to the
        // fallback lasts for one request only.
        assertEquals(Arrays.asList("sdk.3839app.com", "sdk.3839app.net", "sdk.3839app.com"), hosts());
    }

    @Test
    public void aFailureOnBothBaseUrlsReachesOnErrorWithItsCode() throws Exception {
        StandInServer.answerNext(PATH, 500, "");
        StandInServer.answerNext(PATH, 500, "");
        post(ServerConfig.getInstance().createConfig());
        // After both 500s the status reaches onError; the sleep leaves time for any further retry,
        // and a count of two shows there was none.
        assertEquals(Integer.valueOf(500), recorder.code);
        Thread.sleep(300);
        assertEquals(2, StandInServer.requests().size());
        assertNull(recorder.body);
    }

    @Test
    public void aRefusedConnectionReachesOnErrorAsMinus4001() throws Exception {
        ApiCallback config = new ApiCallback(7);
        config.handler = "https://127.0.0.1:1/";
        config.context = "https://127.0.0.1:2/";
        post(config);
        assertEquals(Integer.valueOf(-4001), recorder.code);
        assertTrue(recorder.message, recorder.message.startsWith("请检测网络: "));
        assertEquals(0, StandInServer.requests().size());
    }
}
