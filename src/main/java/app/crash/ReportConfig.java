/*
 * Builds once, at class load, an ApiCallback pairing a new ServerConfig handler with
 * DefaultHttpManager.INSTANCE; CrashReporter.init reads it to trigger that load.
 */
package app.crash;

import app.callback.ApiCallback;
import net.jalvovia.DefaultHttpManager;
import sdk.core.ServerConfig;

public abstract class ReportConfig {

    public static final ApiCallback config;

    static {
        ApiCallback callback = new ApiCallback(6);
        callback.handler = new ServerConfig();
        callback.context = DefaultHttpManager.INSTANCE;
        config = callback;
    }

}
