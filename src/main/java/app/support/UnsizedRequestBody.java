package app.support;

import sdk.callback.RequestBody;

import java.util.logging.Logger;

import org.cocos2dx.okio.l_2;
import org.cocos2dx.okio.o;
import org.cocos2dx.okio.p_2;

/**
 * Wraps another body but always reports its length as -1, whatever the delegate's own length is.
 */
public final class UnsizedRequestBody extends RequestBody {
    public final RequestBody delegate;

    public UnsizedRequestBody(RequestBody delegate) {
        this.delegate = delegate;
    }

    @Override
    public final long length() {
        return -1L;
    }

    @Override
    public final void flush() {
        delegate.flush();
    }

    @Override
    public final void writeTo(p_2 sink) {
        l_2 wrappedSink = new l_2(sink);
        Logger logger = o.a;
        p_2 forwardSink = new p_2(wrappedSink);
        delegate.writeTo(forwardSink);
        // Closed only after the delegate has written everything; if writeTo throws, forwardSink is
        // not closed.
        forwardSink.close();
    }
}
