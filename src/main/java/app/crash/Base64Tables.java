/*
 * Builds the Base64 lookup tables once, when the class loads; decodeTable is derived from
 * encodeTable, so the two always agree.
 */
package app.crash;

import java.util.Arrays;

/**
 * The Base64 alphabet tables of SdkUtils.base64Encode and base64Decode. In decodeTable a letter
 * gives its 6-bit value, '=' gives -2 and every other byte -1, which the decoder skips.
 */
public abstract class Base64Tables {

    public static final byte[] encodeTable = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    public static final int[] decodeTable = new int[256];

    static {
        // Filled first, so every byte outside the alphabet reads -1.
        Arrays.fill(decodeTable, -1);
        for (int i = 0; i < encodeTable.length; i++) {
            // Every alphabet byte is ASCII, so the byte used as an index is never negative.
            decodeTable[encodeTable[i]] = i;
        }
        decodeTable['='] = -2;
    }
}
