package org.cocos2dx.okio;

import static org.junit.Assert.*;

import org.junit.Test;

public class X2Test {

    @Test
    public void boundsCheckAndByteReversal() {
        x_2.a(10, 4, 6);
        x_2.a(10, 10, 0);
        long[][] bad = {{10, 4, 7}, {10, 11, 0}, {10, -1, 1}, {10, 0, -1}};
        for (long[] args : bad) {
            try {
                x_2.a(args[0], args[1], args[2]);
                fail(args[1] + "+" + args[2]);
            } catch (ArrayIndexOutOfBoundsException expected) {
            }
        }
        assertEquals(0x04030201, x_2.b(0x01020304));
        assertEquals(0x000000ff, x_2.b(0xff000000));
        assertEquals(0x80000000, x_2.b(0x00000080));
    }
}
