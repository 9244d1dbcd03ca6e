// Stand-in for the HTTP client's allocation reference: a weak reference to a connection's user, with where it was made.
package net.melroro;

import java.lang.ref.WeakReference;

public final class AllocationReference extends WeakReference<Object> {
    /** A Throwable made where the allocation was taken, or null when not recorded. */
    public final Object callStackTrace;

    public AllocationReference(Object referent, Object callStackTrace) {
        super(referent);
        this.callStackTrace = callStackTrace;
    }
}
