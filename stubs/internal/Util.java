// Stand-in for the HTTP client's internal utilities: the empty byte array and quiet socket closing.
package internal;

import java.net.Socket;

public final class Util {
    public static final byte[] bytes = new byte[0];

    private Util() {
    }

    /** Closes the socket, ignoring a failure to close; null is ignored. */
    public static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
