/*
 * Holds the one shared HeartbeatTimer, created when the class loads.
 */
package zenvario;

public abstract class HeartbeatHolder {

    public static final HeartbeatTimer timer = new HeartbeatTimer();
}
