/*
 * Mutable pair of millisecond bounds; nothing enforces that startMillis does not exceed endMillis.
 */
package app.support;

public final class TimeWindow {
    public long startMillis;
    public long endMillis;
}
