/*
 * Lazily creates a single ServerConfig and builds the ApiCallback whose handler and context fields
 * carry two base URL strings; LogReporter reads handler.
 */
package sdk.core;

import app.callback.ApiCallback;

public final class ServerConfig {

    /**
     * volatile lets the double-checked locking in getInstance give other threads a fully built
     * instance.
     */
    public volatile static ServerConfig instance;

    public ServerConfig()
    {
    }

    public static ServerConfig getInstance()
    {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    public ApiCallback createConfig()
    {
        // Each call builds a new object instead of returning a cached one.
        ApiCallback processManager = new ApiCallback(7);
        processManager.handler = "https://sdk.3839app.com/";
        processManager.context = "https://sdk.3839app.net/";
        return processManager;
    }

}
