/*
 * Tests the small tasks and helpers that carry WebSocket events and connections between the engine
 * socket and the platform. The task tests call run directly and read lastHandler and lastPayload
 * on the socket to see which handler was called with what. The factory test opens real loopback
 * connections. The verifier test swaps the process-wide default hostname verifier and restores it
 * afterwards.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cocos.lib.websocket.CocosWebSocket;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.cocos2dx.okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.callback.Response;

/** The hand-offs between the engine's WebSocket and the platform. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketHandoffTest {

    @Test
    public void textTasksCallTheHandlerOfTheirKind() {
        CocosWebSocket socket = new CocosWebSocket(false);
        // The index is the task kind: kinds 0 to 4 map to handlers I, F, C, E, E, so kinds 3 and 4
        // share one handler.
        String[] handlers = {"I", "F", "C", "E", "E"};
        for (int kind = 0; kind < handlers.length; kind++) {
            // run executes on the test thread, so the handler has already been called when the
            // asserts read the socket.
            new SocketTextTask(kind, socket, "t" + kind).run();
            assertEquals(handlers[kind], socket.lastHandler);
            assertEquals("t" + kind, socket.lastPayload);
        }
    }

    @Test
    public void messageTasksHandOverBytesOrTheResponse() {
        CocosWebSocket socket = new CocosWebSocket(false);
        ByteString bytes = new ByteString(new byte[] {1, 2});
        // Kind 0 carries bytes to handler G and kind 1 carries the handshake response to H.
        // assertSame shows the object is passed through, not rebuilt.
        new SocketMessageTask(socket, bytes, 0).run();
        assertEquals("G", socket.lastHandler);
        assertSame(bytes, socket.lastPayload);
        Response open = new Response(101, "Switching Protocols", null, null);
        new SocketMessageTask(socket, open, 1).run();
        assertEquals("H", socket.lastHandler);
        assertSame(open, socket.lastPayload);
    }

    @Test
    public void socketsGetTcpNoDelayFromTheSocketsSetting() throws Exception {
        SSLSocketFactory platform = (SSLSocketFactory) SSLSocketFactory.getDefault();
        // Port 0 picks a free port. The server never accepts, so connections wait in its backlog;
        // creating an SSL socket does not start a handshake.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            int port = server.getLocalPort();
            CocosWebSocket on = new CocosWebSocket(true);
            CocosWebSocket off = new CocosWebSocket(false);
            // The two-argument form connects directly, and with the socket's setting on, the
            // returned SSL socket must have TCP_NODELAY.
            try (Socket direct = new NoDelaySslSocketFactory(on, platform).createSocket(server.getInetAddress(), port)) {
                assertTrue(direct instanceof SSLSocket);
                assertTrue(direct.getTcpNoDelay());
            }
            // TCP_NODELAY is turned on before layering, so reading false afterwards shows the
            // factory applied the off setting instead of keeping the socket's own.
            Socket plain = new Socket(server.getInetAddress(), port);
            plain.setTcpNoDelay(true);
            // autoClose true means closing the layered socket also closes plain.
            try (Socket layered = new NoDelaySslSocketFactory(off, platform).createSocket(plain, "localhost", port, true)) {
                assertFalse(layered.getTcpNoDelay());
            }
        }
    }

    @Test
    public void hostnameVerifierAnswersAsThePlatformsVerifier() {
        HostnameVerifier saved = HttpsURLConnection.getDefaultHostnameVerifier();
        // A default that accepts exactly the hosts ending in .ok gives a known answer for each
        // name.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> host.endsWith(".ok"));
        try {
            // Kinds 0 and 1 must both give the default's answer; a null session is enough because
            // this default ignores it.
            for (int kind = 0; kind < 2; kind++) {
                LoggingHostnameVerifier verifier = new LoggingHostnameVerifier(kind);
                assertTrue(verifier.verify("a.ok", null));
                assertFalse(verifier.verify("a.bad", null));
            }
        } finally {
            // Restoring in finally keeps the process-wide default from leaking into other tests
            // when an assertion fails.
            HttpsURLConnection.setDefaultHostnameVerifier(saved);
        }
    }
}
