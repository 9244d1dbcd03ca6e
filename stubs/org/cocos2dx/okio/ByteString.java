// Stand-in for the I/O library's immutable byte string.
package org.cocos2dx.okio;

public final class ByteString {
    public final byte[] data;

    public ByteString(byte[] data) {
        this.data = data;
    }
}
