// Stand-in for the I/O library's buffer cursor: walks a segmented buffer, exposing each segment's bytes for in-place changes.
package org.cocos2dx.okio;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class f_2 {
    /** The buffer walked. */
    public final Buffer a;
    /** Offset in the buffer of e[f], or -1 before the first seek. */
    public long d = -1L;
    /** The current segment's bytes, or null when not on a segment. */
    public byte[] e;
    /** First readable index in e, or -1. */
    public int f = -1;
    /** End index in e, or -1. */
    public int g = -1;

    public f_2(Buffer buffer) {
        this.a = buffer;
    }

    /**
     * Moves to the segment that holds the byte at offset and returns how many bytes from there
     * the segment has; -1 at offset -1 or at the buffer's end, where there is no segment.
     */
    public int b(long offset) {
        if (offset < -1L || offset > a.b) {
            throw new ArrayIndexOutOfBoundsException("offset=" + offset + " > size=" + a.b);
        }
        long segmentStart = 0L;
        if (offset != -1L) {
            for (byte[] segment : a.segments) {
                if (offset < segmentStart + segment.length) {
                    d = offset;
                    e = segment;
                    f = (int) (offset - segmentStart);
                    g = segment.length;
                    return g - f;
                }
                segmentStart += segment.length;
            }
        }
        d = offset;
        e = null;
        f = -1;
        g = -1;
        return -1;
    }

    /** Bytes held as a list of segments; b is their total size. */
    public static final class Buffer {
        public final List<byte[]> segments = new ArrayList<>();
        public long b;

        public Buffer(byte[]... segments) {
            for (byte[] segment : segments) {
                this.segments.add(segment);
                this.b += segment.length;
            }
        }

        public byte[] readByteArray() {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) b);
            for (byte[] segment : segments) {
                out.write(segment, 0, segment.length);
            }
            return out.toByteArray();
        }

        @Override
        public String toString() {
            return Arrays.toString(readByteArray());
        }
    }
}
