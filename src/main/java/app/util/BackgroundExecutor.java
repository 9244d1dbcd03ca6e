/*
 * Shared background thread pool with 5 core threads and up to 20 once the 10-slot queue is full;
 * extra threads are kept 10000 seconds when idle. A task submitted while all threads and slots are
 * busy is rejected.
 */
package app.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundExecutor {
    public static final ThreadPoolExecutor executor;

    static {
        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(10);
        NamedThreadFactory factory = new NamedThreadFactory();
        executor = new ThreadPoolExecutor(5, 20, 10000, TimeUnit.SECONDS, queue, factory);
    }
}
