/*
 * Builds the one SessionMonitor in the static initializer and, before publishing it, installs the
 * timer's alive-check callback that reports to that same monitor.
 */
package app.common;

import app.callback.ApiCallback;
import app.session.SessionMonitor;
import listener.TimerListener;
import zenvario.WindowHolder;
import zenvario.ZenvaRioApi;

/**
 * Builds the single SessionMonitor once, on first use of the class, and gives the shared
 * TimerState the alive check it runs every tick, so this class must be touched before the timer
 * starts.
 */
public abstract class ApplicationHolder {

    public static final SessionMonitor instance;

    static {
        SessionMonitor monitor = new SessionMonitor();
        // The check calls ZenvaRioApi.checkAlive and reports to this monitor.
        WindowHolder.state.callback = new TimerListener(new ApiCallback(monitor, new ZenvaRioApi(), 0));
        // Assigned last; the ApiCallback installed above already holds this object, so the
        // callback and readers of instance share one monitor.
        instance = monitor;
    }
}
