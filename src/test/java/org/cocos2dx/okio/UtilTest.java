/*
 * Checks that Util.checkOffsetAndCount accepts a range that exactly fills the size and rejects
 * negative or overrunning ones, and that Util.reverseBytesInt swaps the byte order of an int.
 */
package org.cocos2dx.okio;

import static org.junit.Assert.*;

import org.junit.Test;

public class UtilTest {

    @Test
    public void boundsCheckAndByteReversal() {
        Util.checkOffsetAndCount(10, 4, 6);
        Util.checkOffsetAndCount(10, 10, 0);
        // Each row is size, offset, count: 4 + 7 = 11 runs past 10, offset 11 starts past the end,
        // and a negative offset or count is rejected.
        long[][] bad = {{10, 4, 7}, {10, 11, 0}, {10, -1, 1}, {10, 0, -1}};
        for (long[] args : bad) {
            try {
                Util.checkOffsetAndCount(args[0], args[1], args[2]);
                fail(args[1] + "+" + args[2]);
            } catch (ArrayIndexOutOfBoundsException expected) {
            }
        }
        assertEquals(0x04030201, Util.reverseBytesInt(0x01020304));
        assertEquals(0x000000ff, Util.reverseBytesInt(0xff000000));
        // 0x80 moved into the top byte sets the sign bit, so the result is a negative int.
        assertEquals(0x80000000, Util.reverseBytesInt(0x00000080));
    }
}
