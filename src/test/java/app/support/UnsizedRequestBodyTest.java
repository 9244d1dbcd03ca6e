/*
 * Checks that UnsizedRequestBody reports length -1 although its delegate claims 11 bytes, that it
 * passes the delegate's bytes to the sink unchanged, and that the sink ends up closed after
 * writeTo.
 */
package app.support;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.cocos2dx.okio.BufferedSink;
import org.junit.Test;

import sdk.callback.RequestBody;

public class UnsizedRequestBodyTest {

    @Test
    public void reportsUnknownLengthAndWritesDelegateThrough() {
        // The delegate's length of 11 matches its content, so a -1 can only come from the wrapper.
        RequestBody delegate = new RequestBody() {
            @Override public long length() { return 11; }
            @Override public void flush() { }
            @Override public void writeTo(BufferedSink sink) {
                sink.write("hello ".getBytes()).write("world".getBytes());
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedSink sink = new BufferedSink(out);

        UnsizedRequestBody body = new UnsizedRequestBody(delegate);
        body.writeTo(sink);

        assertEquals(-1L, body.length());
        assertEquals("hello world", out.toString());
        assertTrue(sink.closed);
    }
}
