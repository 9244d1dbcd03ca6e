/*
 * Runnable that hands one payload to the websocket when run, choosing the target by kind: 0 sends
 * a ByteString to CocosWebSocket.G, and any other value sends a Response to CocosWebSocket.H.
 */
package app.support;

import sdk.callback.Response;

import com.cocos.lib.websocket.CocosWebSocket;

import org.cocos2dx.okio.ByteString;

public final class SocketMessageTask implements Runnable {
    public final int kind;
    public final CocosWebSocket socket;
    public final Object payload;

    public SocketMessageTask(CocosWebSocket socket, Object payload, int kind) {
        this.kind = kind;
        this.socket = socket;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // payload must match the type its kind expects, or the cast throws
                // ClassCastException.
                CocosWebSocket.G(socket, (ByteString) payload);
                break;
            default:
                CocosWebSocket.H(socket, (Response) payload);
                break;
        }
    }
}
