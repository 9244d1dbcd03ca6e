/*
 * Tests BaseRequest.xorStream, which walks a segmented buffer through an UnsafeCursor and XORs
 * each byte with a repeating key.
 */
package sdk.platform;

import static org.junit.Assert.*;

import org.cocos2dx.okio.UnsafeCursor;
import org.junit.Test;

public class XorStreamTest {

    @Test
    public void keyPositionCarriesAcrossSegments() {
        UnsafeCursor.Buffer buffer = new UnsafeCursor.Buffer(new byte[] {1, 2, 3, 4}, new byte[0], new byte[] {5, 6, 7});
        BaseRequest.xorStream(new UnsafeCursor(buffer), new byte[] {0x10, 0x20, 0x30});
        // The key index runs on across segment boundaries and ignores the empty segment. Byte 4 is
        // the fourth byte, so it wraps to key index 0 and gives 0x14; 5 meets 0x20 and gives 0x25;
        // 7 wraps again and gives 0x17.
        assertArrayEquals(new byte[] {0x11, 0x22, 0x33, 0x14, 0x25, 0x36, 0x17}, buffer.readByteArray());

        // Masking twice gives the bytes back.
        BaseRequest.xorStream(new UnsafeCursor(buffer), new byte[] {0x10, 0x20, 0x30});
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7}, buffer.readByteArray());
    }

    @Test
    public void emptyKeyFailsOnlyWhenThereAreBytes() {
        // An empty buffer never reaches the key, so an empty key is harmless there. With one byte,
        // indexing by the zero key length throws ArithmeticException.
        BaseRequest.xorStream(new UnsafeCursor(new UnsafeCursor.Buffer()), new byte[0]);
        try {
            BaseRequest.xorStream(new UnsafeCursor(new UnsafeCursor.Buffer(new byte[] {1})), new byte[0]);
            fail();
        } catch (ArithmeticException expected) {
        }
    }
}
