/*
 * Drives ApiCallback in its web-socket role against a one-client loopback server. answer connects
 * an Exchange to a real socket, builds a 101 answer and runs onResponse on a second thread, and
 * the listener turns each callback into a string in events. The tests poll events with a 10-second
 * limit, so a missing callback fails with a null value rather than hanging the test.
 */
package app.callback;

import static org.junit.Assert.*;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.melroro.Connection;
import net.melroro.RealConnection;
import net.stream.StreamState;
import net.websocket.RealWebSocket;

import org.junit.Test;

import sdk.callback.Exchange;
import sdk.callback.RequestWrapper;
import sdk.callback.Response;
import sdk.callback.ResponseBody;
import sdk.callback.Route;

public class WebSocketHandshakeTest {
    /**
     * A blocking queue, so the test thread can wait for events added from the socket threads.
     */
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    final RealWebSocket webSocket = new RealWebSocket(new RealWebSocket.Listener() {
        @Override public void onOpen(RealWebSocket ws, Response response) { events.add("open " + response.code); }
        @Override public void onMessage(RealWebSocket ws, String text) { events.add("message " + text); }
        @Override public void onClosed(RealWebSocket ws, int code, String reason) { events.add("closed " + code + " " + reason); }
        @Override public void onFailure(RealWebSocket ws, Exception e, Response response) {
            events.add("failure " + e.getClass().getSimpleName() + " " + (response != null ? response.code : -1));
        }
    });
    /**
     * Shared by answer and the tests, which inspect its connection after the handshake.
     */
    final Exchange exchange = new Exchange();

    /**
     * Connects the exchange to a peer that sends the frames, and hands the callback a 101 answer
     * with the given accept value (ACCEPT stands for the key's right one) on its own thread.
     */
    void answer(String accept, byte[] frames) throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Accepts one client, writes the frames, then blocks on a read so the socket stays
            // open until the client side closes it; the try then closes both sockets.
            try (ServerSocket s = server; Socket socket = s.accept()) {
                socket.getOutputStream().write(frames);
                socket.getInputStream().read(new byte[100]);
            } catch (Exception ignored) {
            }
        }).start();
        RequestWrapper request = new RequestWrapper("ws://127.0.0.1:" + server.getLocalPort() + "/chat?token=secret");
        // The backlog of 1 is enough, because this is the only client that connects.
        Connection connection = new Connection(new Route(request.url), new Socket(server.getInetAddress(), server.getLocalPort()));
        RealConnection realConnection = new RealConnection(connection);
        realConnection.stream = new StreamState();
        exchange.connectionSource.connection = realConnection;
        // The correct accept value is the base64 SHA-1 of the key plus the fixed WebSocket GUID; a
        // string without ACCEPT, as in the failure test, leaves the header wrong.
        byte[] digest = MessageDigest.getInstance("SHA-1")
                .digest((webSocket.key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes("UTF-8"));
        Response response = new Response(101, "Switching Protocols", Arrays.asList("Upgrade", "websocket",
                "Connection", "Upgrade", "Sec-WebSocket-Accept", accept.replace("ACCEPT", Base64.getEncoder().encodeToString(digest))),
                new ResponseBody(connection.source, 0));
        ApiCallback callback = new ApiCallback(request, webSocket, 0);
        // Runs on its own thread, so the test thread stays free to poll events while frames are
        // read.
        new Thread(() -> callback.onResponse(exchange, response)).start();
    }

    @Test
    public void handshakeOpensReadsAndClosesTheConnectionStream() throws Exception {
        // 0x81 starts a final text frame of 5 unmasked bytes, "hello"; 0x88 starts a close frame
        // of 5 bytes, status 0x03e8 = 1000 and then the reason "bye".
        answer("ACCEPT", new byte[] {(byte) 0x81, 5, 'h', 'e', 'l', 'l', 'o', (byte) 0x88, 5, 0x03, (byte) 0xe8, 'b', 'y', 'e'});

        for (String event : new String[] {"open 101", "message hello", "closed 1000 bye"}) {
            assertEquals(event, events.poll(10, TimeUnit.SECONDS));
        }
        // The name keeps scheme, host and port but replaces the path and query with /..., so the
        // query string never appears in it.
        assertTrue(webSocket.name.matches("OkHttp WebSocket ws://127.0.0.1:\\d+/\\.\\.\\."));
        RealConnection connection = exchange.connectionSource.connection;
        // After the close, the stream is released, the connection accepts no new exchanges and its
        // socket is closed.
        assertNull(connection.stream);
        assertTrue(connection.getConnection().noNewExchanges);
        assertTrue(connection.getConnection().socket.isClosed());
    }

    @Test
    public void badAnswerFailsAndClosesResponse() throws Exception {
        answer("wrong", new byte[0]);

        assertEquals("failure ProtocolException 101", events.poll(10, TimeUnit.SECONDS));
        Socket socket = exchange.connectionSource.connection.getConnection().socket;
        // The socket is closed on another thread, so the loop waits up to 100 × 50 ms = 5 seconds
        // for it.
        for (int i = 0; i < 100 && !socket.isClosed(); i++) {
            Thread.sleep(50);
        }
        assertTrue(socket.isClosed());
    }

    @Test
    public void failedConnectFailsTheWebSocket() throws Exception {
        // A null request is enough, because only the failure path runs.
        ApiCallback callback = new ApiCallback(null, webSocket, 0);
        assertTrue(callback.hasCallback());
        callback.onFailure(new ConnectException("refused"));
        // A failed connect has no response, so the listener receives null and the event shows -1.
        assertEquals("failure ConnectException -1", events.poll(10, TimeUnit.SECONDS));
    }
}
