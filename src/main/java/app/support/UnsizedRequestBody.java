/*
 * Request body wrapper that reports a length of -1 instead of the delegate's and streams the
 * delegate's content through a buffered sink layered over a forwarding sink around the caller's
 * sink.
 */
package app.support;

import sdk.callback.RequestBody;

import java.util.logging.Logger;

import org.cocos2dx.okio.ForwardingSink;
import org.cocos2dx.okio.Okio;
import org.cocos2dx.okio.BufferedSink;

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
    public final void writeTo(BufferedSink sink) {
        ForwardingSink wrappedSink = new ForwardingSink(sink);
        Logger logger = Okio.logger;
        BufferedSink forwardSink = new BufferedSink(wrappedSink);
        delegate.writeTo(forwardSink);
        // The close runs only after the delegate returns; if writeTo throws, forwardSink is left
        // unclosed.
        forwardSink.close();
    }
}
