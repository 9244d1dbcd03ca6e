/*
 * Holds pending Runnables guarded by one lock and runs them in list order on the caller's thread.
 */
package com.cocos.lib;

import java.util.Iterator;
import java.util.LinkedList;

public final class TaskQueue {
    public final Object lock = new Object();
    public LinkedList<Runnable> pendingTasks = new LinkedList<>();

    public final void clearTasks() {
        synchronized (this.lock) {
            this.pendingTasks.clear();
        }
    }

    public final void runPendingTasks() {
        LinkedList<Runnable> linkedList;
        synchronized (this.lock) {
            linkedList = this.pendingTasks;
            // Swapping in a fresh list under the lock lets the tasks run without holding it;
            // anything added meanwhile waits for the next call.
            this.pendingTasks = new LinkedList<>();
        }
        Iterator it = linkedList.iterator();
        while (it.hasNext()) {
            ((Runnable) it.next()).run();
        }
    }
}
