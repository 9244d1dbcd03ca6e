package app.callback;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.melroro.RealConnection;
import net.websocket.RealWebSocket;

import org.junit.Test;

import sdk.callback.Exchange;
import sdk.callback.RequestWrapper;
import sdk.callback.Response;

public class WebSocketHandshakeTest {
    static final String UPGRADE = "HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n";
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    final RealWebSocket webSocket = new RealWebSocket(new RealWebSocket.Listener() {
        @Override public void onOpen(RealWebSocket ws, Response response) { events.add("open " + response.code); }
        @Override public void onMessage(RealWebSocket ws, String text) { events.add("message " + text); }
        @Override public void onClosed(RealWebSocket ws, int code, String reason) { events.add("closed " + code + " " + reason); }
        @Override public void onFailure(RealWebSocket ws, Exception e, Response response) {
            events.add("failure " + e.getClass().getSimpleName() + " " + (response != null ? response.code : -1));
        }
    });

    /** Answers one upgrade request (ACCEPT stands for the key's accept value), then sends the frames. */
    Exchange connect(String answer, byte[] frames) throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket s = server; Socket socket = s.accept()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String key = null;
                for (String line; !(line = reader.readLine()).isEmpty(); ) {
                    key = line.startsWith("Sec-WebSocket-Key: ") ? line.substring(19) : key;
                }
                byte[] digest = MessageDigest.getInstance("SHA-1")
                        .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes("UTF-8"));
                OutputStream out = socket.getOutputStream();
                out.write(answer.replace("ACCEPT", Base64.getEncoder().encodeToString(digest)).getBytes("UTF-8"));
                out.write(frames);
                socket.getInputStream().read(new byte[100]);
            } catch (Exception ignored) {
            }
        }).start();
        RequestWrapper request = new RequestWrapper("ws://127.0.0.1:" + server.getLocalPort() + "/chat?token=secret", null);
        return webSocket.connect(request, new ApiCallback(request, webSocket, 0));
    }

    @Test
    public void handshakeOpensReadsAndClosesTheConnectionStream() throws Exception {
        Exchange exchange = connect(UPGRADE + "Sec-WebSocket-Accept: ACCEPT\r\n\r\n",
                new byte[] {(byte) 0x81, 5, 'h', 'e', 'l', 'l', 'o', (byte) 0x88, 5, 0x03, (byte) 0xe8, 'b', 'y', 'e'});

        for (String event : new String[] {"open 101", "message hello", "closed 1000 bye"}) {
            assertEquals(event, events.poll(10, TimeUnit.SECONDS));
        }
        assertTrue(webSocket.name.matches("OkHttp WebSocket ws://127.0.0.1:\\d+/\\.\\.\\."));
        RealConnection connection = exchange.connectionSource.connection;
        assertNull(connection.stream);
        assertTrue(connection.getConnection().noNewExchanges);
        assertTrue(connection.getConnection().socket.isClosed());
    }

    @Test
    public void badAnswerFailsAndClosesResponse() throws Exception {
        Exchange exchange = connect(UPGRADE + "Sec-WebSocket-Accept: wrong\r\n\r\n", new byte[0]);

        assertEquals("failure ProtocolException 101", events.poll(10, TimeUnit.SECONDS));
        Socket socket = exchange.connectionSource.connection.getConnection().socket;
        for (int i = 0; i < 100 && !socket.isClosed(); i++) {
            Thread.sleep(50);
        }
        assertTrue(socket.isClosed());
    }

    @Test
    public void failedConnectFailsTheWebSocketOnce() throws Exception {
        ApiCallback callback = new ApiCallback(null, webSocket, 0);
        // Port 1 on the loopback has no listener, so the connect is refused.
        new Exchange(new RequestWrapper("ws://127.0.0.1:1/", null)).enqueue(callback);
        assertEquals("failure ConnectException -1", events.poll(10, TimeUnit.SECONDS));
        callback.onFailure(new java.io.IOException("again"));
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }
}
