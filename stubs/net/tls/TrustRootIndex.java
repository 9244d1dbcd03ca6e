// Stand-in for the HTTP client's trust root index: finds the trusted certificate that signed a certificate.
package net.tls;

import java.security.cert.X509Certificate;

public interface TrustRootIndex {
    /** The trusted CA certificate that issued and signed cert, or null. */
    X509Certificate findTrustedCert(X509Certificate cert);
}
