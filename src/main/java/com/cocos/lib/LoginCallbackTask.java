/*
 * Captures the login result's data, code and message at construction, so the values sent from the
 * script thread are the ones the bridge's callback receives on the main thread.
 */
package com.cocos.lib;

import jsbridge.JsBridge;

/**
 * Carries a login result from the page's script thread to the bridge's dialog on the main thread.
 */
public final class LoginCallbackTask implements Runnable {
    public final JsBridge bridge;
    public final String data;
    public final int code;
    public final String msg;

    public LoginCallbackTask(JsBridge bridge, String data, int code, String msg) {
        this.bridge = bridge;
        this.data = data;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public final void run() {
        this.bridge.callback.onLoginCallback(data, code, msg);
    }
}
