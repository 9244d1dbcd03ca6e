// Stand-in for the I/O library's buffered source: reads from an input stream.
package org.cocos2dx.okio;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BufferedSource {
    public final InputStream in;

    public BufferedSource(InputStream in) {
        this.in = new BufferedInputStream(in);
    }

    public InputStream inputStream() {
        return in;
    }

    /** Reads exactly byteCount bytes. */
    public byte[] readByteArray(long byteCount) throws IOException {
        // No range check here, unlike Okio, which rejects counts below zero or above
        // Integer.MAX_VALUE.
        byte[] data = new byte[(int) byteCount];
        int read = 0;
        while (read < data.length) {
            int n = in.read(data, read, data.length - read);
            if (n == -1) {
                throw new java.io.EOFException();
            }
            read += n;
        }
        return data;
    }

    public void close() throws IOException {
        in.close();
    }
}
