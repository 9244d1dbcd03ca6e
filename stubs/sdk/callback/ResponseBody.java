// Stand-in for the HTTP client's response body: a source of bytes and the length the headers gave (-1 if unknown).
package sdk.callback;

import java.io.Closeable;
import java.io.IOException;

import org.cocos2dx.okio.BufferedSource;

public class ResponseBody implements Closeable {
    public final BufferedSource source;
    public final long contentLength;

    public ResponseBody(BufferedSource source, long contentLength) {
        this.source = source;
        this.contentLength = contentLength;
    }

    public long contentLength() {
        return contentLength;
    }

    public BufferedSource source() {
        return source;
    }

    @Override
    public void close() throws IOException {
        // OkHttp closes the source quietly; here a close failure is thrown.
        source.close();
    }
}
