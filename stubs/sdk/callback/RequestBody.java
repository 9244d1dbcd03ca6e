// Stand-in for the HTTP client's request body: its length (-1 if unknown) and its bytes written to a sink.
package sdk.callback;

import org.cocos2dx.okio.BufferedSink;

public abstract class RequestBody {
    public abstract long length();

    /** Lets a body finish what it still holds before it is written. */
    public abstract void flush();

    public abstract void writeTo(BufferedSink sink);
}
