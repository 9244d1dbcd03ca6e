// Stand-in for the I/O library's buffer cursor: walks a segmented buffer, exposing each segment's bytes for in-place changes.
package org.cocos2dx.okio;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class UnsafeCursor {
    /** The buffer walked. */
    public final Buffer buffer;
    /** Offset in the buffer of data[start], or -1 before the first seek. */
    public long offset = -1L;
    /** The current segment's bytes, or null when not on a segment. */
    public byte[] data;
    /** First readable index in data, or -1. */
    public int start = -1;
    /** End index in data, or -1. */
    public int end = -1;

    public UnsafeCursor(Buffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Moves to the segment that holds the byte at offset and returns how many bytes from there
     * the segment has; -1 at offset -1 or at the buffer's end, where there is no segment.
     */
    public int seek(long offset) {
        if (offset < -1L || offset > buffer.size) {
            throw new ArrayIndexOutOfBoundsException("offset=" + offset + " > size=" + buffer.size);
        }
        long segmentStart = 0L;
        if (offset != -1L) {
            for (byte[] segment : buffer.segments) {
                if (offset < segmentStart + segment.length) {
                    this.offset = offset;
                    data = segment;
                    start = (int) (offset - segmentStart);
                    end = segment.length;
                    return end - start;
                }
                segmentStart += segment.length;
            }
        }
        this.offset = offset;
        data = null;
        start = -1;
        end = -1;
        return -1;
    }

    /** Bytes held as a list of segments; size is their total size. */
    public static final class Buffer {
        public final List<byte[]> segments = new ArrayList<>();
        public long size;

        public Buffer(byte[]... segments) {
            for (byte[] segment : segments) {
                this.segments.add(segment);
                this.size += segment.length;
            }
        }

        /**
         * Okio's Buffer removes the bytes it reads; this leaves segments and size unchanged.
         */
        public byte[] readByteArray() {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) size);
            for (byte[] segment : segments) {
                out.write(segment, 0, segment.length);
            }
            return out.toByteArray();
        }

        @Override
        public String toString() {
            // Okio's Buffer prints a text or hex form, not a list of signed bytes.
            return Arrays.toString(readByteArray());
        }
    }
}
