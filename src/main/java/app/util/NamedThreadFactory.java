/*
 * Thread factory that names each thread "myThreadPool thread:" plus a per-factory counter,
 * starting at 0; getAndIncrement keeps numbers unique across concurrent calls.
 */
package app.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import sdk.platform.BaseRequest;

public final class NamedThreadFactory implements ThreadFactory {
    public final AtomicInteger counter = new AtomicInteger();

    public NamedThreadFactory() {
    }

    @Override
    public Thread newThread(Runnable runnable) {
        StringBuilder threadName = BaseRequest.newStringBuilder("myThreadPool thread:");
        return new Thread(runnable, threadName.append(counter.getAndIncrement()).toString());
    }
}
