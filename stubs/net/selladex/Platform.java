// Stand-in for the HTTP client's platform: leak logging, and TLS extension hooks that do nothing where no ALPN is known.
package net.selladex;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;

public class Platform {
    public static final Platform instance = new Platform(null, null, null, null);
    public static final Logger logger = Logger.getLogger("OkHttpClient");

    /** The socket's TLS extension invokers are not kept: this platform sets no extensions. */
    public Platform(MethodInvoker setUseSessionTickets, MethodInvoker setHostname,
            MethodInvoker getAlpnSelectedProtocol, MethodInvoker setAlpnProtocols) {
    }

    /** Configures TLS extensions on the socket; this platform has none to set. */
    public void selectProtocols(SSLSocket socket, String hostname, List protocols) {
    }

    /** The protocol negotiated by ALPN, or null; this platform cannot tell. */
    public String getSelectedProtocol(SSLSocket socket) {
        return null;
    }

    /** Logs a leaked allocation, with the stack trace of where it was taken when there is one. */
    public void logLeak(String message, Object stackTrace) {
        if (stackTrace == null) {
            // This hint differs from the HTTP client's, which tells the user to set the
            // OkHttpClient logger to FINE so stack traces get recorded.
            message += " To see where this was allocated, record a stack trace with the allocation.";
        }
        logger.log(Level.WARNING, message, (Throwable) stackTrace);
    }
}
