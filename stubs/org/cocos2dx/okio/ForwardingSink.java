// Stand-in for the I/O library's forwarding sink: what is written to it goes through to the wrapped buffered sink.
package org.cocos2dx.okio;

import java.io.OutputStream;

/**
 * Okio's ForwardingSink wraps a Sink; this is an OutputStream instead.
 */
public final class ForwardingSink extends OutputStream {
    public final BufferedSink sink;

    public ForwardingSink(BufferedSink sink) {
        this.sink = sink;
    }

    @Override
    public void write(int b) {
        sink.write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] data, int offset, int byteCount) {
        sink.write(data, offset, byteCount);
    }

    @Override
    public void flush() {
        sink.flush();
    }

    /** Closing flushes and closes the wrapped sink. */
    @Override
    public void close() {
        sink.close();
    }
}
