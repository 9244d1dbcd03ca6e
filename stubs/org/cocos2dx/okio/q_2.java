// Stand-in for the I/O library's buffered source: reads from an input stream.
package org.cocos2dx.okio;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class q_2 {
    public final InputStream in;

    public q_2(InputStream in) {
        this.in = new BufferedInputStream(in);
    }

    public InputStream inputStream() {
        return in;
    }

    /** Reads one line without its CR LF or LF end; null at the end of the stream. */
    public String readUtf8Line() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.write(c);
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        String text = new String(line.toByteArray(), x_2.a);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    /** Reads exactly byteCount bytes. */
    public byte[] readByteArray(long byteCount) throws IOException {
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
