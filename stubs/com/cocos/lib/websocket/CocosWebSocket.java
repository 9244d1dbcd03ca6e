// Stand-in for the Cocos engine's WebSocket: its TCP_NODELAY setting and the handlers that pass socket events to native code.
package com.cocos.lib.websocket;

import org.cocos2dx.okio.ByteString;

import sdk.callback.Response;

public class CocosWebSocket {
    public boolean _tcpNoDelay;
    /** The handler the native side last heard from and what it passed. */
    public String lastHandler;
    public Object lastPayload;

    public CocosWebSocket(boolean tcpNoDelay) {
        this._tcpNoDelay = tcpNoDelay;
    }

    /**
     * Only records the last call for inspection, where the engine's socket hands these events on
     * to native code.
     */
    private static void deliver(CocosWebSocket socket, String handler, Object payload) {
        synchronized (socket) {
            socket.lastHandler = handler;
            socket.lastPayload = payload;
        }
    }

    public static void C(CocosWebSocket socket, String text) {
        deliver(socket, "C", text);
    }

    public static void E(CocosWebSocket socket, String text) {
        deliver(socket, "E", text);
    }

    public static void F(CocosWebSocket socket, String text) {
        deliver(socket, "F", text);
    }

    public static void I(CocosWebSocket socket, String text) {
        deliver(socket, "I", text);
    }

    public static void G(CocosWebSocket socket, ByteString bytes) {
        deliver(socket, "G", bytes);
    }

    public static void H(CocosWebSocket socket, Response response) {
        deliver(socket, "H", response);
    }
}
