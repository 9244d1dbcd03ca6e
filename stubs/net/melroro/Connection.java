// Stand-in for the HTTP client's connection: a socket, its buffered streams, its route and the allocations using it.
package net.melroro;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

import org.cocos2dx.okio.BufferedSink;
import org.cocos2dx.okio.BufferedSource;

import sdk.callback.Route;

public final class Connection {
    /** Weak references to the users of this connection; empty when it is idle. */
    public final ArrayList allocations = new ArrayList();
    public long idleAtNanos = Long.MAX_VALUE;
    public boolean noNewExchanges;
    public final Route route;
    public final Socket socket;
    /** Null until the socket is connected. */
    public final BufferedSource source;
    public final BufferedSink sink;

    public Connection(Route route, Socket socket) throws IOException {
        this.route = route;
        this.socket = socket;
        if (socket.isConnected()) {
            this.source = new BufferedSource(socket.getInputStream());
            this.sink = new BufferedSink(socket.getOutputStream());
        } else {
            this.source = null;
            this.sink = null;
        }
    }
}
