/*
 * Holds one callback object, fixed at construction and typed as Object, so a reader must cast it
 * back.
 */
package listener;

/**
 * What TimerState's alive check calls, held in value: an ApiCallback whose handler is the
 * ZenvaRioApi and whose context is the SessionMonitor.
 */
public final class TimerListener {

    public final Object value;

    public TimerListener(Object value) {
        this.value = value;
    }
}
