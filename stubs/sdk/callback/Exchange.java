// Stand-in for the HTTP client's call: one HTTP/1.1 GET over a plain or TLS socket, run at once or in the background, cancellable.
package sdk.callback;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import net.melroro.Connection;
import net.melroro.RealConnection;
import net.stream.StreamState;

import org.cocos2dx.okio.q_2;

public final class Exchange {
    public final RequestWrapper request;
    public final ConnectionSource connectionSource = new ConnectionSource();
    public volatile boolean canceled;

    public Exchange(RequestWrapper request) {
        this.request = request;
    }

    /** Where the exchange's connection is found once it is made. */
    public static final class ConnectionSource {
        public volatile RealConnection connection;
    }

    /**
     * Sends the request and reads the status line and headers. A 101 answer leaves the socket to
     * the caller; any other answer's body ends the connection when closed.
     */
    public Response execute() throws IOException {
        RequestWrapper.Url url = request.url;
        String host = url.uri.getHost();
        Socket socket = url.isHttps() ? SSLSocketFactory.getDefault().createSocket(host, url.port())
                : new Socket(host, url.port());
        RealConnection realConnection = new RealConnection(new Connection(new Route(url), socket));
        StreamState stream = new StreamState();
        realConnection.stream = stream;
        connectionSource.connection = realConnection;
        if (canceled) {
            internal.Util.closeQuietly(socket);
            throw new IOException("Canceled");
        }
        Connection connection = realConnection.getConnection();
        String path = url.uri.getRawPath() == null || url.uri.getRawPath().isEmpty() ? "/" : url.uri.getRawPath();
        if (url.uri.getRawQuery() != null) {
            path += "?" + url.uri.getRawQuery();
        }
        StringBuilder head = new StringBuilder("GET ").append(path).append(" HTTP/1.1\r\n");
        head.append("Host: ").append(host).append(url.uri.getPort() != -1 ? ":" + url.uri.getPort() : "").append("\r\n");
        boolean upgrade = false;
        List<String> headers = request.headers;
        for (int i = 0; i + 1 < headers.size(); i += 2) {
            head.append(headers.get(i)).append(": ").append(headers.get(i + 1)).append("\r\n");
            upgrade |= "Upgrade".equalsIgnoreCase(headers.get(i));
        }
        if (!upgrade) {
            head.append("Connection: close\r\n");
        }
        head.append("\r\n");
        try {
            connection.sink.writeUtf8(head.toString()).flush();
            String status = connection.source.readUtf8Line();
            if (status == null || status.length() < 12 || !status.startsWith("HTTP/1.")) {
                throw new IOException("Unexpected status line: " + status);
            }
            int code = Integer.parseInt(status.substring(9, 12));
            String message = status.length() > 13 ? status.substring(13) : "";
            List<String> responseHeaders = new ArrayList<>();
            String line;
            while ((line = connection.source.readUtf8Line()) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                responseHeaders.add(line.substring(0, colon).trim());
                responseHeaders.add(line.substring(colon + 1).trim());
            }
            Response response = new Response(code, message, responseHeaders, null);
            long length = code == 101 ? 0 : -1;
            if (code != 101 && response.header("Content-Length") != null) {
                length = Long.parseLong(response.header("Content-Length"));
            }
            InputStream body = new BodyStream(connection.source.inputStream(), length, realConnection, stream);
            return new Response(code, message, responseHeaders, new ResponseBody(new q_2(body), length));
        } catch (IOException e) {
            internal.Util.closeQuietly(socket);
            throw canceled ? new IOException("Canceled", e) : e;
        } catch (RuntimeException e) {
            internal.Util.closeQuietly(socket);
            throw new IOException("Unexpected response", e);
        }
    }

    /** Runs the exchange on its own thread and hands the outcome to the callback. */
    public void enqueue(final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    response = execute();
                } catch (IOException e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onResponse(Exchange.this, response);
            }
        }, "Exchange " + request.url.redact()).start();
    }

    /** Stops the exchange: its socket is closed, so a read in progress fails. */
    public void cancel() {
        canceled = true;
        RealConnection connection = connectionSource.connection;
        if (connection != null) {
            internal.Util.closeQuietly(connection.getConnection().socket);
        }
    }

    /** The body bytes: at most length of them (all, when -1); closing ends the stream. */
    static final class BodyStream extends FilterInputStream {
        long remaining;
        final RealConnection connection;
        final StreamState stream;

        BodyStream(InputStream in, long length, RealConnection connection, StreamState stream) {
            super(in);
            this.remaining = length;
            this.connection = connection;
            this.stream = stream;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (remaining == 0) {
                return -1;
            }
            int n = in.read(b, off, remaining > 0 ? (int) Math.min(len, remaining) : len);
            if (n > 0 && remaining > 0) {
                remaining -= n;
            }
            return n;
        }

        @Override
        public void close() {
            synchronized (connection.lock) {
                if (connection.stream != stream) {
                    return;
                }
            }
            connection.finishStream(true, stream, null);
        }
    }
}
