// Stand-in for the HTTP client's platform: leak logging, and TLS extension hooks that do nothing where no ALPN is known.
package net.selladex;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;

public class Platform {
    public static final Platform instance = new Platform(null, null, null, null);
    public static final Logger logger = Logger.getLogger("OkHttpClient");

    /** Reflective invokers for the socket's TLS extension methods; null where none was found. */
    public final MethodInvoker setUseSessionTickets;
    public final MethodInvoker setHostname;
    public final MethodInvoker getAlpnSelectedProtocol;
    public final MethodInvoker setAlpnProtocols;

    public Platform(MethodInvoker setUseSessionTickets, MethodInvoker setHostname,
            MethodInvoker getAlpnSelectedProtocol, MethodInvoker setAlpnProtocols) {
        this.setUseSessionTickets = setUseSessionTickets;
        this.setHostname = setHostname;
        this.getAlpnSelectedProtocol = getAlpnSelectedProtocol;
        this.setAlpnProtocols = setAlpnProtocols;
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
            message += " To see where this was allocated, record a stack trace with the allocation.";
        }
        logger.log(Level.WARNING, message, (Throwable) stackTrace);
    }
}
