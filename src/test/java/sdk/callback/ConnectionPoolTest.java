/*
 * Tests ConnectionPool's cleanup on connections put straight into its list with a chosen idle time
 * and chosen allocation references. cleanup(now) returns how long to wait before the next pass, or
 * 0 once it has evicted something. cleanupRunnable keeps looping on cleanup until the pool is
 * empty and then clears cleanupRunning.
 */
package sdk.callback;

import static org.junit.Assert.*;

import java.net.Socket;

import net.melroro.AllocationReference;
import net.melroro.Connection;

import org.junit.Test;

public class ConnectionPoolTest {
    /**
     * Nanoseconds: a minute is 60 × 10^9, and NOW is a fixed point 100 minutes in, so idle times
     * come out exact.
     */
    static final long MINUTE = 60_000_000_000L, NOW = 100 * MINUTE;
    final ConnectionPool pool = new ConnectionPool();

    Connection add(long idleAt, Object... users) throws Exception {
        // The socket is never connected; tests read isClosed to see whether a connection was
        // evicted.
        Connection connection = new Connection(new Route(new RequestWrapper.Url("https://127.0.0.1/")), new Socket());
        connection.idleAtNanos = idleAt;
        for (Object user : users) {
            connection.allocations.add(new AllocationReference(user, null));
        }
        pool.connections.add(connection);
        return connection;
    }

    @Test
    public void cleanupLoopEvictsConnectionIdleOverFiveMinutesAndEnds() throws Exception {
        pool.cleanupRunning = true;
        // Idle for six minutes, past the five-minute limit, so the first pass evicts it and the
        // loop ends on the empty pool.
        Connection stale = add(System.nanoTime() - 6 * MINUTE);
        pool.cleanupRunnable.run();
        assertTrue(stale.socket.isClosed());
        assertTrue(pool.connections.isEmpty());
        assertFalse(pool.cleanupRunning);
    }

    @Test
    public void cleanupWaitsOrEvictsLongestIdleOfMoreThanFive() throws Exception {
        Object user = new Object();
        add(NOW, user);
        // A connection in use is not idle, so cleanup waits the full five minutes.
        assertEquals(5 * MINUTE, pool.cleanup(NOW));
        Connection longest = add(NOW - 2 * MINUTE);
        // Idle for 2 minutes, so it becomes due in 5 − 2 = 3 minutes.
        assertEquals(3 * MINUTE, pool.cleanup(NOW));
        for (int i = 1; i <= 5; i++) {
            add(NOW - i);
        }
        // Six idle connections are more than five, so the longest idle one is evicted at once and
        // 0 is returned; 6 of the 7 remain.
        assertEquals(0, pool.cleanup(NOW));
        assertTrue(longest.socket.isClosed());
        assertEquals(6, pool.connections.size());
        // Keeps user strongly reachable until here, so its allocation does not look leaked during
        // the test.
        java.lang.ref.Reference.reachabilityFence(user);
    }

    @Test
    public void leakedAllocationStopsExchangesAndMakesConnectionDue() throws Exception {
        Object user = new Object();
        // A reference to null acts like a user that was collected, which the pool treats as a
        // leak.
        Connection leaked = add(NOW, (Object) null);
        Connection shared = add(NOW, null, user);
        assertEquals(0, pool.cleanup(NOW));
        assertTrue(leaked.noNewExchanges && leaked.socket.isClosed());
        // Still in use: it stays, but takes no new exchanges.
        assertTrue(shared.noNewExchanges && !shared.socket.isClosed());
        assertEquals(1, shared.allocations.size());
        // shared still has a live user, so it is not idle and its idleAtNanos stays as set.
        assertEquals(NOW, shared.idleAtNanos);
        java.lang.ref.Reference.reachabilityFence(user);
    }
}
