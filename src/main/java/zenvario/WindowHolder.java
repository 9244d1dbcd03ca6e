package zenvario;

/**
 * Holds the one shared TimerState instance, created when the class loads.
 */
public abstract class WindowHolder {

    public static final TimerState state = new TimerState();
}
