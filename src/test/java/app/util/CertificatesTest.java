/*
 * Tests loading PEM certificates into a key store and building a trust manager from it. PEM input
 * with a junk line in front must give a store of exactly one certificate. The trust manager built
 * from that store accepts this certificate and rejects the certificate read from the PKCS12 file
 * named by the server.keystore system property. Input that holds no certificate must throw
 * IllegalArgumentException.
 */
package app.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.junit.Test;

public class CertificatesTest {
    /** A self-signed EC certificate (CN=other) that no trust store holds. */
    static final String OTHER_PEM = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBOTCB4KADAgECAgkA8MhkXsifmlUwCgYIKoZIzj0EAwIwEDEOMAwGA1UEAxMF\n"
            + "b3RoZXIwIBcNMjYxMjE1MTMzOTU3WhgPMjEyNjExMjExMzM5NTdaMBAxDjAMBgNV\n"
            + "BAMTBW90aGVyMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEs5fWI5vc3sPUyOTX\n"
            + "7T9FRY0UvE4cAegrDaoi/BNi4v1RJNqBtb47iDWyrx5cGjTRs3zrPlZqr/MItzXQ\n"
            + "yxjYIaMhMB8wHQYDVR0OBBYEFGpN7YOaq0EreNhvjsGY0TS4UEPRMAoGCCqGSM49\n"
            + "BAMCA0gAMEUCIQDFoK2by3vbwiS/nfECUxOgNn0TrNgv4+Cvg+91aSEAygIgYueQ\n"
            + "4zcCuSpjb7ibhuZjSKMf6pnvrdhDBiYcuh7VtSs=\n"
            + "-----END CERTIFICATE-----\n";

    /**
     * Parses OTHER_PEM anew on each call; an X.509 CertificateFactory reads the PEM text with its
     * BEGIN and END lines.
     */
    public static X509Certificate otherCertificate() throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(OTHER_PEM.getBytes()));
    }

    /** The server stand-in's certificate, which the build's trust store holds. */
    public static X509Certificate serverCertificate() throws Exception {
        // The path comes from the server.keystore system property; if it is unset, FileInputStream
        // throws on the null name.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("server.keystore"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        // Returns null if the store has no entry under the alias server.
        return (X509Certificate) keyStore.getCertificate("server");
    }

    @Test
    public void pemCertificatesBecomeTheOnlyTrustedRoots() throws Exception {
        // The junk line before the BEGIN marker must be skipped, and size 1 shows nothing else was
        // loaded.
        KeyStore store = SdkUtils.loadCertificates(new ByteArrayInputStream(("junk\n" + OTHER_PEM).getBytes()));
        assertEquals(1, store.size());
        X509TrustManager manager = SdkUtils.createTrustManager(store);
        // Returning without an exception is the check, because this self-signed certificate is the
        // store's only root.
        manager.checkServerTrusted(new X509Certificate[] {otherCertificate()}, "ECDHE_ECDSA");
        // The server certificate is rejected because the trust manager knows only the loaded
        // store, not the default roots.
        assertThrows(CertificateException.class,
                () -> manager.checkServerTrusted(new X509Certificate[] {serverCertificate()}, "RSA"));

        assertThrows(IllegalArgumentException.class,
                () -> SdkUtils.loadCertificates(new ByteArrayInputStream("no certificate\n".getBytes())));
    }
}
