package net.selladex;

import android.net.ssl.SSLSockets;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/** Native support for TLS ALPN through SSLParameters. */
public final class AndroidAlpnPlatform extends Platform {
  /**
   * The four invokers are passed on unchanged to Platform.
   */
  public AndroidAlpnPlatform(
      MethodInvoker setUseSessionTickets,
      MethodInvoker setHostname,
      MethodInvoker getAlpnSelectedProtocol,
      MethodInvoker setAlpnProtocols) {
    super(setUseSessionTickets, setHostname, getAlpnSelectedProtocol, setAlpnProtocols);
  }

  @Override public void selectProtocols(SSLSocket socket, String hostname, List protocols) {
    try {
      // setUseSessionTickets rejects sockets it does not support, so those sockets skip session
      // tickets but still get ALPN.
      if (SSLSockets.isSupportedSocket(socket)) {
        SocketHelper.enableSessionTickets(socket);
      }

      SSLParameters sslParameters = socket.getSSLParameters();

      String[] protocolNames = (String[]) AlpnProtocols.names(protocols).toArray(new String[0]);

      // Looked up reflectively; a failure is only logged.
      try {
        // setApplicationProtocols is looked up at run time. If it is absent, the parameters are
        // still applied, just without protocols.
        Method method = sslParameters.getClass().getMethod("setApplicationProtocols",
            protocolNames.getClass());
        method.invoke(sslParameters, new Object[] {protocolNames});
      } catch (Exception e) {
        e.printStackTrace();
      }

      // getSSLParameters returns a copy, so changes take effect only once written back here.
      socket.setSSLParameters(sslParameters);
    } catch (IllegalArgumentException iae) {
      // Rethrown as an undeclared checked IOException so callers see an I/O failure.
      throw sneakyThrow(new IOException("Android internal error", iae));
    }
  }

  /**
   * Returns null when nothing was negotiated or when the lookup fails.
   */
  @Override public String getSelectedProtocol(SSLSocket socket) {
    // Looked up reflectively; a failure is only logged.
    String protocol = null;
    try {
      Method method = socket.getClass().getMethod("getApplicationProtocol");
      protocol = (String) method.invoke(socket);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // If the negotiated protocol is the empty string, then no protocol was negotiated.
    if (protocol == null || protocol.isEmpty()) return null;

    return protocol;
  }

  /** Throws a checked exception without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
