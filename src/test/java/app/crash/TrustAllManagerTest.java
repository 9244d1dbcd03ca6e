package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.junit.Test;

import app.util.CertificatesTest;

public class TrustAllManagerTest {

    @Test
    public void checksAgainstThePlatformTrustStore() throws Exception {
        TrustAllManager manager = new TrustAllManager();
        manager.checkServerTrusted(new X509Certificate[] {CertificatesTest.serverCertificate()}, "RSA");
        try {
            manager.checkServerTrusted(new X509Certificate[] {CertificatesTest.otherCertificate()}, "ECDHE_ECDSA");
            fail();
        } catch (CertificateException expected) {
        }
        assertEquals(0, manager.getAcceptedIssuers().length);
    }
}
