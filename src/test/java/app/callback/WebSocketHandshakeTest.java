package app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.DataInputStream;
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

import org.junit.After;
import org.junit.Test;

import sdk.callback.Exchange;
import sdk.callback.RequestWrapper;
import sdk.callback.Response;

public class WebSocketHandshakeTest {
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    final BlockingQueue<String> serverGot = new LinkedBlockingQueue<>();
    ServerSocket server;

    final RealWebSocket.Listener listener = new RealWebSocket.Listener() {
        @Override public void onOpen(RealWebSocket ws, Response response) {
            events.add("open " + response.code);
        }
        @Override public void onMessage(RealWebSocket ws, String text) {
            events.add("message " + text);
            try {
                ws.send("hi back");
            } catch (Exception e) {
                events.add("send failed " + e);
            }
        }
        @Override public void onClosed(RealWebSocket ws, int code, String reason) {
            events.add("closed " + code + " " + reason);
        }
        @Override public void onFailure(RealWebSocket ws, Exception e, Response response) {
            events.add("failure " + e.getClass().getSimpleName() + " " + (response != null ? response.code : -1));
        }
    };

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    /** Answers one request with the given head (ACCEPT stands for the key's accept value), then runs the frames. */
    void serve(final String answer, final boolean frames) throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String key = null;
                for (String line; !(line = reader.readLine()).isEmpty(); ) {
                    serverGot.add(line);
                    if (line.startsWith("Sec-WebSocket-Key: ")) {
                        key = line.substring(19);
                    }
                }
                byte[] digest = MessageDigest.getInstance("SHA-1")
                        .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes("UTF-8"));
                OutputStream out = socket.getOutputStream();
                out.write(answer.replace("ACCEPT", Base64.getEncoder().encodeToString(digest)).getBytes("UTF-8"));
                if (frames) {
                    out.write(new byte[] {(byte) 0x81, 5, 'h', 'e', 'l', 'l', 'o'});
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    in.readUnsignedByte();
                    byte[] payload = new byte[in.readUnsignedByte() & 0x7f];
                    byte[] mask = new byte[4];
                    in.readFully(mask);
                    in.readFully(payload);
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i % 4];
                    }
                    serverGot.add("frame " + new String(payload, "UTF-8"));
                    out.write(new byte[] {(byte) 0x88, 5, 0x03, (byte) 0xe8, 'b', 'y', 'e'});
                }
                out.flush();
                socket.getInputStream().read();
            } catch (Exception e) {
                serverGot.add("server error " + e);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    Exchange connect(RealWebSocket ws, int port) {
        RequestWrapper request = new RequestWrapper("ws://127.0.0.1:" + port + "/chat?token=secret", null);
        return ws.connect(request, new ApiCallback(request, ws, 0));
    }

    @Test
    public void handshakeOpensReadsAndClosesTheConnectionStream() throws Exception {
        serve("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: ACCEPT\r\n\r\n", true);
        RealWebSocket ws = new RealWebSocket(listener);
        Exchange exchange = connect(ws, server.getLocalPort());

        assertEquals("open 101", events.poll(10, TimeUnit.SECONDS));
        assertEquals("message hello", events.poll(10, TimeUnit.SECONDS));
        assertEquals("closed 1000 bye", events.poll(10, TimeUnit.SECONDS));
        assertEquals("OkHttp WebSocket ws://127.0.0.1:" + server.getLocalPort() + "/...", ws.name);
        assertTrue(serverGot.contains("GET /chat?token=secret HTTP/1.1"));
        assertTrue(serverGot.contains("frame hi back"));
        RealConnection connection = exchange.connectionSource.connection;
        assertNull(connection.stream);
        assertTrue(connection.getConnection().noNewExchanges);
        assertTrue(connection.getConnection().socket.isClosed());
    }

    @Test
    public void badAnswerFailsAndClosesResponse() throws Exception {
        serve("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: wrong\r\n\r\n", false);
        RealWebSocket ws = new RealWebSocket(listener);
        Exchange exchange = connect(ws, server.getLocalPort());

        assertEquals("failure ProtocolException 101", events.poll(10, TimeUnit.SECONDS));
        Socket socket = exchange.connectionSource.connection.getConnection().socket;
        for (int i = 0; i < 100 && !socket.isClosed(); i++) {
            Thread.sleep(50);
        }
        assertTrue(socket.isClosed());
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void failedConnectFailsTheWebSocketOnce() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        RealWebSocket ws = new RealWebSocket(listener);
        ApiCallback callback = new ApiCallback(null, ws, 0);
        new Exchange(new RequestWrapper("ws://127.0.0.1:" + closed.getLocalPort() + "/", null)).enqueue(callback);

        assertEquals("failure ConnectException -1", events.poll(10, TimeUnit.SECONDS));
        callback.onFailure(new java.io.IOException("again"));
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }
}
