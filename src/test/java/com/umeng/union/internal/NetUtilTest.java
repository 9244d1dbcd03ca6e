/*
 * Tests NetUtil's HTTP helpers against a loopback HttpServer that is started before each test on a
 * free port and stopped after it. Each context answers with a fixed status and body: /post records
 * the appkey header and the raw request body, then replies with a JSON that is compressed and then
 * crypted with KEY. /fail, /missing and /ok return bare statuses, and /image serves a 1080×720
 * PNG. The post test undoes the client's encoding on the recorded body. The reporting tests
 * compare the size of EventReporter's shared event list before and after each call.
 */
package com.umeng.union.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class NetUtilTest {

    /**
     * Both sides use this key: the server crypts its answer with these bytes and the test decodes
     * the posted body with them, so NetUtil must use the key it is given.
     */
    private static final String KEY = "test-app-key";

    private HttpServer server;
    private String base;
    /**
     * volatile because the server's handler thread writes these fields and the test thread reads
     * them after postData returns.
     */
    private volatile byte[] postedBody;
    private volatile String postedKey;
    /** Held here, since the async loader keeps only a weak reference. */
    private NetUtil.ImageCallback callback;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS choose a free port, and base is later built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/post", ex -> {
            postedKey = ex.getRequestHeaders().getFirst("appkey");
            postedBody = readAll(ex.getRequestBody());
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // The answer is compressed first and then crypted, so the client has to decrypt before
            // it decompresses.
            CompressUtil.compress("{\"code\":0,\"slot\":\"s1\"}".getBytes(), zipped);
            answer(ex, 200, CryptoUtil.crypt(zipped.toByteArray(), KEY.getBytes()));
        });
        server.createContext("/fail", ex -> answer(ex, 500, "oops".getBytes()));
        // An empty body makes answer send length -1, which means no response body at all.
        server.createContext("/missing", ex -> answer(ex, 404, new byte[0]));
        server.createContext("/ok", ex -> answer(ex, 200, new byte[0]));
        server.createContext("/image", ex -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(1080, 720, BufferedImage.TYPE_INT_RGB), "png", png);
            answer(ex, 200, png.toByteArray());
        });
        server.start();
        // The port is read only after binding, because 0 was requested.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postDataSendsCompressedEncryptedBodyAndDecodesAnswer() throws Exception {
        JSONObject request = new JSONObject().put("evt", 1001).put("name", "interstitial");

        JSONObject answer = NetUtil.postData(request, base + "/post", KEY);

        assertEquals("s1", answer.getString("slot"));
        assertEquals(KEY, postedKey);
        // Shows that the body on the wire is not the plain JSON text.
        assertNotEquals(request.toString(), new String(postedBody));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // CryptoUtil.crypt also serves to decode here, so with the same key it is its own inverse;
        // decompressing its output must give back the exact JSON string.
        CompressUtil.decompress(CryptoUtil.crypt(postedBody, KEY.getBytes()), plain);
        assertEquals(request.toString(), plain.toString());
    }

    @Test
    public void postDataFailuresReachTheCaller() throws Exception {
        JSONObject request = new JSONObject().put("evt", 1);
        try {
            // The three-argument overload fails with a message that contains the status.
            NetUtil.postData(request, base + "/fail", KEY);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("500"));
        }
        try {
            // The overload with the extra int argument uses exactly "500" as its message.
            NetUtil.postData(request, base + "/fail", KEY, 5000);
            fail();
        } catch (Exception e) {
            assertEquals("500", e.getMessage());
        }
        int closedPort;
        // Binding and then closing a server socket yields a port where nothing listens, so the
        // connect is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            NetUtil.postData(request, "http://127.0.0.1:" + closedPort + "/post", KEY);
            fail();
        } catch (Exception e) {
            // the connection failure itself, not wrapped
            assertTrue(e.toString(), e instanceof IOException);
        }
    }

    @Test
    public void pingUrlReportsEveryAnswerBut200() throws Exception {
        AdInfo adInfo = new AdInfo();
        adInfo.slotId = "s1";
        EventReporter reporter = EventReporter.getInstance();
        // EventReporter is a shared singleton that may already hold events from earlier tests, so
        // counts are measured against this baseline.
        int before = reporter.events.size();

        // A 404 returns false and adds exactly one event whose data holds the status code and the
        // URL's host.
        assertFalse(NetUtil.pingUrl(7, adInfo, base + "/missing"));
        assertEquals(before + 1, reporter.events.size());
        JSONObject data = reporter.events.get(before).getJSONObject("data");
        assertEquals(404, data.getInt("code"));
        assertEquals("127.0.0.1", data.getString("host"));

        // A 200 answer and an empty URL both return true and add no event, so the count stays at
        // before + 1.
        assertTrue(NetUtil.pingUrl(7, adInfo, base + "/ok"));
        assertTrue(NetUtil.pingUrl(7, adInfo, ""));
        assertEquals(before + 1, reporter.events.size());
    }

    @Test
    public void loadBitmapScalesToTheScreenWidthAndReportsItsCost() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdInfo adInfo = new AdInfo();
        EventReporter reporter = EventReporter.getInstance();
        int before = reporter.events.size();

        Bitmap bitmap = NetUtil.loadBitmap(context, base + "/image", adInfo);

        // 1080×720 scaled to the 720-pixel screen width keeps the 3:2 ratio: 720 × 720 / 1080 =
        // 480 high.
        assertEquals(720, bitmap.getWidth());
        assertEquals(480, bitmap.getHeight());
        assertEquals(before + 1, reporter.events.size());
        // The single new event has evt 2028 and a cost entry in its data.
        assertEquals(2028, reporter.events.get(before).getInt("evt"));
        assertTrue(reporter.events.get(before).getJSONObject("data").has("cost"));
    }

    @Test
    public void loadBitmapAsyncHandsTheBitmapOverOffTheCallersThread() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Bitmap> loaded = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        // Stored in the field rather than a local because the loader holds the callback only
        // weakly; without this it could be collected before it runs.
        callback = bitmap -> {
            loaded.set(bitmap);
            thread.set(Thread.currentThread());
            done.countDown();
        };

        NetUtil.loadBitmapAsync(RuntimeEnvironment.getApplication(), base + "/image", callback);

        // Waits up to 10 seconds, then checks that the callback ran on a thread other than the
        // test thread.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(720, loaded.get().getWidth());
        assertNotEquals(Thread.currentThread(), thread.get());
    }

    /**
     * Copies the stream to its end in 4 KB chunks, stopping when read returns -1.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
        // Drains the request body before answering, so every handler reads its request fully.
        readAll(ex.getRequestBody());
        // HttpServer treats -1 as no body and 0 as chunked, so an empty body must be sent as -1.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        // Closing the response body stream completes the exchange.
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
