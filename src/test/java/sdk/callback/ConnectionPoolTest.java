package sdk.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.util.concurrent.TimeUnit;

import net.melroro.AllocationReference;
import net.melroro.Connection;

import org.junit.Test;

public class ConnectionPoolTest {
    static final long MINUTE = TimeUnit.MINUTES.toNanos(1);

    static Connection connection(ConnectionPool pool, long idleAt) throws Exception {
        Connection connection = new Connection(new Route(new RequestWrapper.Url("https://127.0.0.1/")), new Socket());
        connection.idleAtNanos = idleAt;
        pool.connections.add(connection);
        return connection;
    }

    @Test
    public void cleanupLoopEvictsConnectionIdleOverFiveMinutesAndEnds() throws Exception {
        ConnectionPool pool = new ConnectionPool();
        pool.cleanupRunning = true;
        Connection stale = connection(pool, System.nanoTime() - 6 * MINUTE);

        pool.cleanupRunnable.run();

        assertTrue(stale.socket.isClosed());
        assertTrue(pool.connections.isEmpty());
        assertFalse(pool.cleanupRunning);
    }

    @Test
    public void cleanupTellsHowLongToWait() throws Exception {
        ConnectionPool pool = new ConnectionPool();
        long now = 100 * MINUTE;
        Connection inUse = connection(pool, now);
        Object user = new Object();
        inUse.allocations.add(new AllocationReference(user, null));
        assertEquals(5 * MINUTE, pool.cleanup(now));

        Connection idle = connection(pool, now - 2 * MINUTE);
        assertEquals(3 * MINUTE, pool.cleanup(now));
        assertFalse(idle.socket.isClosed());
        assertEquals(2, pool.connections.size());
        java.lang.ref.Reference.reachabilityFence(user);
    }

    @Test
    public void cleanupEvictsLongestIdleOfMoreThanFive() throws Exception {
        ConnectionPool pool = new ConnectionPool();
        long now = 100 * MINUTE;
        Connection longest = null;
        for (int i = 1; i <= 6; i++) {
            Connection c = connection(pool, now - i * 1000L);
            if (i == 4) {
                longest = c;
                c.idleAtNanos = now - MINUTE;
            }
        }
        assertEquals(0, pool.cleanup(now));
        assertTrue(longest.socket.isClosed());
        assertEquals(5, pool.connections.size());
        assertFalse(pool.connections.contains(longest));
    }

    @Test
    public void leakedAllocationStopsExchangesAndMakesConnectionDue() throws Exception {
        ConnectionPool pool = new ConnectionPool();
        long now = 100 * MINUTE;
        Connection leaked = connection(pool, now);
        leaked.allocations.add(new AllocationReference(null, new Throwable("opened here")));
        Connection shared = connection(pool, now);
        Object user = new Object();
        shared.allocations.add(new AllocationReference(null, null));
        shared.allocations.add(new AllocationReference(user, null));

        assertEquals(0, pool.cleanup(now));

        assertTrue(leaked.noNewExchanges);
        assertTrue(leaked.socket.isClosed());
        // A connection that still has a live allocation stays, but takes no new exchanges.
        assertTrue(shared.noNewExchanges);
        assertEquals(1, shared.allocations.size());
        assertEquals(now, shared.idleAtNanos);
        assertFalse(pool.connections.contains(leaked));
        java.lang.ref.Reference.reachabilityFence(user);
    }
}
