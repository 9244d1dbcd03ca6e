// Stand-in for the HTTP client's response body: a source of bytes and the length the headers gave (-1 if unknown).
package sdk.callback;

import java.io.Closeable;
import java.io.IOException;

import org.cocos2dx.okio.q_2;

public class ResponseBody implements Closeable {
    public final q_2 source;
    public final long contentLength;

    public ResponseBody(q_2 source, long contentLength) {
        this.source = source;
        this.contentLength = contentLength;
    }

    public long contentLength() {
        return contentLength;
    }

    public q_2 source() {
        return source;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
