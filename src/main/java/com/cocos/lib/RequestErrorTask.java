/*
 * Built on a request thread and run on the main thread, and mode chooses how target is cast. The
 * connection constructor always gives mode 0. The dispatcher constructor takes the mode from its
 * caller, which must pass 1 or 2, because run reads target as a TaskDispatcher only in those
 * modes.
 */
package com.cocos.lib;

import handler.ResponseHandler;
import listener.ErrorListener;
import sdk.callback.TaskDispatcher;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Delivers a request error on the main thread. Mode 1: the target of a kind-6 dispatcher (the
 * heartbeat task); mode 2: the listener that is the target of any other dispatcher, dropped when
 * absent; mode 0: a JSON POST's listener, with the message of its connection's answer.
 */
public final class RequestErrorTask implements Runnable {
    public final int mode;
    public final Object target;
    public final int code;
    public final String message;
    public final HttpURLConnection connection;

    public RequestErrorTask(TaskDispatcher dispatcher, int code, String message, int mode) {
        this.mode = mode;
        this.target = dispatcher;
        this.code = code;
        this.message = message;
        // The dispatcher modes carry their message directly and never read a connection.
        this.connection = null;
    }

    public RequestErrorTask(ErrorListener listener, int code, HttpURLConnection connection) {
        this.mode = 0;
        this.target = listener;
        this.code = code;
        // Mode 0 has no message of its own; run asks the connection for it.
        this.message = null;
        this.connection = connection;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1:
                ((ResponseHandler) ((TaskDispatcher) this.target).target).onError(code, message);
                return;
            case 2:
                ErrorListener errorListener = (ErrorListener) ((TaskDispatcher) this.target).target;
                // Only this mode checks for a missing listener; mode 1 calls its handler with no
                // null check.
                if (errorListener != null) {
                    errorListener.onError(code, message);
                }
                return;
            default:
                String responseMessage;
                try {
                    responseMessage = connection.getResponseMessage();
                } catch (IOException e) {
                    // If reading the message fails, the exception's message is sent instead, so
                    // the listener is still called with the original code.
                    responseMessage = e.getMessage();
                }
                ((ErrorListener) this.target).onError(code, responseMessage);
                return;
        }
    }
}
