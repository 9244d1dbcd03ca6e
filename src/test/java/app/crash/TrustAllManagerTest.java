/*
 * Checks TrustAllManager's server check: a chain holding CertificatesTest's server certificate
 * passes, a chain holding its other certificate throws CertificateException, and no accepted
 * issuers are reported.
 */
package app.crash;

import static org.junit.Assert.*;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.junit.Test;

import app.util.CertificatesTest;

public class TrustAllManagerTest {

    @Test
    public void checksAgainstThePlatformTrustStore() throws Exception {
        TrustAllManager manager = new TrustAllManager();
        manager.checkServerTrusted(new X509Certificate[] {CertificatesTest.serverCertificate()}, "RSA");
        assertThrows(CertificateException.class,
                () -> manager.checkServerTrusted(new X509Certificate[] {CertificatesTest.otherCertificate()}, "EC"));
        assertEquals(0, manager.getAcceptedIssuers().length);
    }
}
