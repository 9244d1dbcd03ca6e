// Stand-in for the I/O library's buffered sink: collects writes and hands them to an output stream on flush.
package org.cocos2dx.okio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class BufferedSink {
    public final OutputStream out;
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public boolean closed;

    public BufferedSink(OutputStream out) {
        this.out = out;
    }

    public BufferedSink write(byte[] data, int offset, int byteCount) {
        Util.checkOffsetAndCount(data.length, offset, byteCount);
        if (closed) {
            throw new IllegalStateException("closed");
        }
        // Held until flush; Okio also emits full segments during writes.
        buffer.write(data, offset, byteCount);
        return this;
    }

    public BufferedSink write(byte[] data) {
        return write(data, 0, data.length);
    }

    /** Writes what is buffered to the stream and flushes it. */
    public void flush() {
        try {
            buffer.writeTo(out);
            buffer.reset();
            out.flush();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** Flushes, then closes the stream; a second close does nothing. */
    public void close() {
        if (closed) {
            return;
        }
        // If this flush fails, the stream stays open, unlike Okio, which still closes it.
        flush();
        closed = true;
        try {
            out.close();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** Throws a checked exception without declaring it, as the library does. */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
