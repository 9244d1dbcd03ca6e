// Stand-in for the HTTP client's connection spec: which TLS versions and cipher suites a connection may use.
package sdk.callback;

import java.util.Arrays;

import javax.net.ssl.SSLSocket;

import sdk.util.Util;

public final class ConnectionSpec {
    public final boolean tls;
    public final String[] cipherSuites;
    public final String[] protocols;
    public final boolean supportsTlsExtensions;

    public ConnectionSpec(ConnectionSpecBuilder builder) {
        this.tls = builder.tls;
        this.cipherSuites = builder.cipherSuites;
        this.protocols = builder.protocols;
        this.supportsTlsExtensions = builder.supportsTlsExtensions;
    }

    /** A TLS spec sharing at least one enabled TLS version and one enabled suite with the socket. */
    public boolean isCompatible(SSLSocket socket) {
        if (!tls) {
            return false;
        }
        if (protocols != null
                && Util.intersect(Util.naturalOrder, protocols, socket.getEnabledProtocols()).length == 0) {
            return false;
        }
        return cipherSuites == null
                || Util.intersect(CipherSuites.nameComparator, cipherSuites, socket.getEnabledCipherSuites()).length > 0;
    }

    @Override
    public String toString() {
        if (!tls) {
            return "ConnectionSpec()";
        }
        return "ConnectionSpec(cipherSuites=" + (cipherSuites != null ? Arrays.toString(cipherSuites) : "[all enabled]")
                + ", tlsVersions=" + (protocols != null ? Arrays.toString(protocols) : "[all enabled]")
                + ", supportsTlsExtensions=" + supportsTlsExtensions + ")";
    }
}
