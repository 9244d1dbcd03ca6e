/*
 * Runnable that passes one string to a CocosWebSocket static method picked by kind: 0 calls I, 1
 * calls F, 2 calls C, and any other value, such as 3 or -1, calls E. Its constructor takes kind
 * first, unlike SocketMessageTask's, where kind comes last.
 */
package app.support;

import com.cocos.lib.websocket.CocosWebSocket;

public final class SocketTextTask implements Runnable {
    public final int kind;
    public final CocosWebSocket socket;
    public final String text;

    public SocketTextTask(int kind, CocosWebSocket socket, String text) {
        this.kind = kind;
        this.socket = socket;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                CocosWebSocket.I(socket, text);
                break;
            case 1:
                CocosWebSocket.F(socket, text);
                break;
            case 2:
                CocosWebSocket.C(socket, text);
                break;
            default:
                CocosWebSocket.E(socket, text);
                break;
        }
    }
}
