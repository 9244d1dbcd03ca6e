/*
 * Keeps a deque of open connections and evicts the idle ones. cleanup scans them under the pool's
 * lock, counting in-use and idle connections with pruneAndCountAllocations, and then either closes
 * the longest-idle connection or tells the caller how long to wait. The cleanupRunnable
 * (TaskRunnable task 0) calls cleanup in a loop, waits on the pool's monitor between passes, and
 * stops once cleanup returns -1. The constructor allows five idle connections, each kept for five
 * minutes.
 */
package sdk.callback;

import java.lang.ref.Reference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import internal.NamedThreadFactory;
import internal.Util;
import net.melroro.AllocationReference;
import net.melroro.Connection;
import net.selladex.Platform;

public final class ConnectionPool {
    /**
     * Shared by all pools. With zero core threads and a SynchronousQueue, each submitted task goes
     * straight to an idle thread or to a new one, with no cap on the count, and idle threads exit
     * after 60 seconds.
     */
    public static final ThreadPoolExecutor executor;
    /**
     * cleanup clears this when the pool holds no connections, which is also when the cleanup loop
     * ends.
     */
    public boolean cleanupRunning;
    public final TaskRunnable cleanupRunnable;
    public final ArrayDeque connections;
    public final int maxIdleConnections;
    public final long keepAliveNanos;
    public final TaskDispatcher routeDatabase;

    static {
        TimeUnit unit = TimeUnit.SECONDS;
        SynchronousQueue<Runnable> synchronousQueue = new SynchronousQueue<>();
        // Makes sure Util is initialized first.
        byte[] bytes = Util.bytes;
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, unit, synchronousQueue, new NamedThreadFactory("OkHttp ConnectionPool", true));
    }

    public ConnectionPool() {
        TimeUnit unit = TimeUnit.MINUTES;
        this.cleanupRunnable = new TaskRunnable(this, 0);
        this.connections = new ArrayDeque<>();
        this.routeDatabase = new TaskDispatcher(1);
        this.maxIdleConnections = 5;
        this.keepAliveNanos = unit.toNanos(5L);
    }

    /**
     * Returns -1 when the pool is empty and 0 after closing one connection, so the caller runs it
     * again at once; otherwise it returns the nanoseconds until the next idle connection could
     * expire.
     */
    public final long cleanup(long now) {
        Connection oldest = null;
        long longestIdleDurationNs = Long.MIN_VALUE;
        int idleConnectionCount = 0;
        int inUseConnectionCount = 0;
        synchronized (this) {
            Iterator it = this.connections.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Connection connection = (Connection) it.next();
                if (pruneAndCountAllocations(connection, now) > 0) {
                    inUseConnectionCount++;
                } else {
                    idleConnectionCount++;
                    long idleDurationNs = now - connection.idleAtNanos;
                    if (idleDurationNs > longestIdleDurationNs) {
                        longestIdleDurationNs = idleDurationNs;
                        oldest = connection;
                    }
                }
            }
            long keepAlive = this.keepAliveNanos;
            // With the five-minute keep-alive, idle times of 2 and 3 minutes return 2 minutes to
            // wait. A sixth idle connection, or any connection idle for 5 minutes or more, gets
            // the oldest one evicted.
            if (longestIdleDurationNs < keepAlive && idleConnectionCount <= this.maxIdleConnections) {
                if (idleConnectionCount > 0) {
                    return keepAlive - longestIdleDurationNs;
                }
                if (inUseConnectionCount > 0) {
                    return keepAlive;
                }
                this.cleanupRunning = false;
                return -1L;
            }
            this.connections.remove(oldest);
        }
        // The socket is closed after the synchronized block, so the pool's lock is not held while
        // it closes.
        Util.closeQuietly(oldest.socket);
        return 0L;
    }

    /**
     * Drops allocation references whose referents were garbage-collected, logging each one as a
     * leak with its captured call stack, and returns how many live allocations remain.
     */
    public final int pruneAndCountAllocations(Connection connection, long now) {
        ArrayList allocations = connection.allocations;
        int i = 0;
        while (i < allocations.size()) {
            Reference allocationRef = (Reference) allocations.get(i);
            if (allocationRef.get() != null) {
                i++;
            } else {
                AllocationReference allocationReference = (AllocationReference) allocationRef;
                StringBuilder sb = new StringBuilder("A connection to ");
                sb.append(connection.route.address.url);
                sb.append(" was leaked. Did you forget to close a response body?");
                Platform.instance.logLeak(sb.toString(), allocationReference.callStackTrace);
                // i is not advanced after a removal, because the next element shifts into slot i.
                allocations.remove(i);
                // A connection with a leaked allocation takes no further exchanges.
                connection.noNewExchanges = true;
                if (allocations.isEmpty()) {
                    // Backdating by the keep-alive makes this connection's idle time exactly
                    // keepAliveNanos, which is not below the limit, so the same cleanup pass
                    // evicts it or an even older idle connection.
                    connection.idleAtNanos = now - this.keepAliveNanos;
                    return 0;
                }
            }
        }
        return allocations.size();
    }
}
