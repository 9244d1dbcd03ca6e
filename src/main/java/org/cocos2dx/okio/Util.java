/*
 * Byte helpers: a range check and a byte-order swap for 32-bit ints.
 */
package org.cocos2dx.okio;

import java.nio.charset.Charset;

public abstract class Util {
  public static void checkOffsetAndCount(long size, long offset, long byteCount) {
    // (offset | byteCount) < 0 catches either value being negative; comparing with size - offset
    // avoids the overflow of offset + byteCount.
    if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
      throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
    }
  }
  public static final Charset UTF_8 = Charset.forName("UTF-8");

  public static int reverseBytesInt(int i) {
    // Example: 0x11223344 becomes 0x44332211.
    return ((i & 0xff000000) >>> 24)
        | ((i & 0x00ff0000) >>> 8)
        | ((i & 0x0000ff00) << 8)
        | ((i & 0x000000ff) << 24);
  }
}
