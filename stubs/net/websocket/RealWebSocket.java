// Stand-in for the HTTP client's WebSocket: the handshake answer check, incoming text frames, answers to ping and close, failure reporting.
package net.websocket;

import java.io.EOFException;
import java.io.IOException;
import java.net.ProtocolException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import net.melroro.WebSocketStreams;

import org.cocos2dx.okio.UnsafeCursor;
import org.cocos2dx.okio.BufferedSink;
import org.cocos2dx.okio.BufferedSource;
import org.cocos2dx.okio.Util;

import sdk.callback.Response;
import sdk.platform.BaseRequest;

public final class RealWebSocket {
    static final String ACCEPT_MAGIC = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    static final SecureRandom random = new SecureRandom();

    public final Listener listener;
    /** The Sec-WebSocket-Key of the handshake. */
    public final String key;
    public String name;
    public WebSocketStreams streams;
    public boolean failed;

    public RealWebSocket(Listener listener) {
        this.listener = listener;
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        this.key = Base64.getEncoder().encodeToString(nonce);
    }

    /** What the WebSocket tells its user. */
    public abstract static class Listener {
        public void onOpen(RealWebSocket webSocket, Response response) {
        }

        public void onMessage(RealWebSocket webSocket, String text) {
        }

        public void onClosed(RealWebSocket webSocket, int code, String reason) {
        }

        public void onFailure(RealWebSocket webSocket, Exception e, Response response) {
        }
    }

    /** Throws unless the answer is a 101 upgrade to websocket that accepts this key. */
    public void checkResponse(Response response) throws ProtocolException {
        if (response.code != 101) {
            throw new ProtocolException("Expected HTTP 101 response but was '" + response.code + " " + response.message + "'");
        }
        String connection = response.header("Connection");
        if (!"Upgrade".equalsIgnoreCase(connection)) {
            throw new ProtocolException("Expected 'Connection' header value 'Upgrade' but was '" + connection + "'");
        }
        String upgrade = response.header("Upgrade");
        if (!"websocket".equalsIgnoreCase(upgrade)) {
            throw new ProtocolException("Expected 'Upgrade' header value 'websocket' but was '" + upgrade + "'");
        }
        String accept = response.header("Sec-WebSocket-Accept");
        String expected = acceptFor(key);
        if (!expected.equals(accept)) {
            throw new ProtocolException("Expected 'Sec-WebSocket-Accept' header value '" + expected + "' but was '" + accept + "'");
        }
    }

    static String acceptFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((key + ACCEPT_MAGIC).getBytes(Util.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    /** Reports the first failure only, then closes the streams. */
    public void fail(Exception e, Response response) {
        WebSocketStreams toClose;
        synchronized (this) {
            if (failed) {
                return;
            }
            failed = true;
            toClose = streams;
            streams = null;
        }
        try {
            listener.onFailure(this, e, response);
        } finally {
            sdk.util.Util.closeQuietly(toClose);
        }
    }

    public void initStreams(String name, WebSocketStreams streams) {
        synchronized (this) {
            this.name = name;
            this.streams = streams;
        }
    }

    /** Reads frames until the peer closes: text goes to the listener, pings are answered. */
    public void loopReader() throws IOException {
        BufferedSource source = streams.source;
        while (true) {
            int b0 = source.inputStream().read();
            int b1 = source.inputStream().read();
            if (b0 == -1 || b1 == -1) {
                throw new EOFException();
            }
            int opcode = b0 & 0x0f;
            long length = b1 & 0x7f;
            if (length == 126) {
                length = new java.math.BigInteger(1, source.readByteArray(2)).longValue();
            } else if (length == 127) {
                length = new java.math.BigInteger(1, source.readByteArray(8)).longValue();
            }
            // Masked frames are unmasked and accepted here, where the HTTP client's reader, acting
            // as a client, rejects any masked frame from the server with a ProtocolException.
            byte[] mask = (b1 & 0x80) != 0 ? source.readByteArray(4) : null;
            byte[] payload = source.readByteArray(length);
            if (mask != null) {
                BaseRequest.xorStream(new UnsafeCursor(new UnsafeCursor.Buffer(payload)), mask);
            }
            // Only text, ping and close frames are acted on. Binary and continuation frames are
            // read and dropped, and the FIN bit is never checked. The HTTP client instead joins
            // fragments and hands binary messages to its listener.
            if (opcode == 0x1) {
                listener.onMessage(this, new String(payload, Util.UTF_8));
            } else if (opcode == 0x9) {
                // The pong is written at once on this reader thread, where the HTTP client queues
                // it for its writer.
                writeFrame(0xA, payload);
            } else if (opcode == 0x8) {
                int code = payload.length >= 2 ? ((payload[0] & 0xff) << 8) | (payload[1] & 0xff) : 1005;
                String reason = payload.length > 2 ? new String(payload, 2, payload.length - 2, Util.UTF_8) : "";
                writeFrame(0x8, payload);
                WebSocketStreams toClose;
                synchronized (this) {
                    toClose = streams;
                    streams = null;
                }
                sdk.util.Util.closeQuietly(toClose);
                // onClosed follows straight away, with no onClosing call first, unlike the HTTP
                // client's listener.
                listener.onClosed(this, code, reason);
                return;
            }
        }
    }

    /** Writes one final frame, masked as a client must. */
    synchronized void writeFrame(int opcode, byte[] payload) {
        if (streams == null) {
            return;
        }
        BufferedSink sink = streams.sink;
        sink.write(new byte[] {(byte) (0x80 | opcode)});
        if (payload.length < 126) {
            sink.write(new byte[] {(byte) (0x80 | payload.length)});
        } else if (payload.length < 65536) {
            sink.write(new byte[] {(byte) (0x80 | 126), (byte) (payload.length >> 8), (byte) payload.length});
        } else {
            sink.write(new byte[] {(byte) (0x80 | 127), 0, 0, 0, 0, (byte) (payload.length >> 24),
                    (byte) (payload.length >> 16), (byte) (payload.length >> 8), (byte) payload.length});
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        byte[] masked = payload.clone();
        BaseRequest.xorStream(new UnsafeCursor(new UnsafeCursor.Buffer(masked)), mask);
        sink.write(mask).write(masked).flush();
    }
}
