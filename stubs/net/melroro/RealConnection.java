// Stand-in for the HTTP client's stream allocation on a connection: holds the current stream and releases the connection when it ends.
package net.melroro;

import java.io.IOException;

import net.stream.StreamState;

public final class RealConnection {
    public final Object lock = new Object();
    public final Connection connection;
    /** The stream now on the connection, or null. */
    public StreamState stream;
    public final AllocationReference allocation;

    /** Takes an allocation on the connection; released by finishStream. */
    public RealConnection(Connection connection) {
        this.connection = connection;
        this.allocation = new AllocationReference(this, new Throwable("response body opened here"));
        synchronized (lock) {
            connection.allocations.add(allocation);
        }
    }

    public Connection getConnection() {
        return connection;
    }

    /** The connection takes no further streams. */
    public void noNewStreams() {
        synchronized (lock) {
            connection.noNewExchanges = true;
        }
    }

    /**
     * Ends the given stream, which must be the current one, and releases the allocation. An idle
     * connection that takes no new streams has its socket closed.
     */
    public void finishStream(boolean noNewStreams, StreamState finished, IOException e) {
        boolean close;
        synchronized (lock) {
            if (finished == null || finished != stream) {
                throw new IllegalStateException("expected " + stream + " but was " + finished);
            }
            if (noNewStreams || e != null) {
                connection.noNewExchanges = true;
            }
            stream = null;
            connection.allocations.remove(allocation);
            close = connection.allocations.isEmpty() && connection.noNewExchanges;
            if (connection.allocations.isEmpty()) {
                connection.idleAtNanos = System.nanoTime();
            }
        }
        if (close) {
            internal.Util.closeQuietly(connection.socket);
        }
    }
}
