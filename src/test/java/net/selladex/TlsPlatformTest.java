package net.selladex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;

import app.util.CertificatesTest;

public class TlsPlatformTest {

    @Test
    public void alpnPlatformSetsProtocolsAndReadsNegotiatedOne() {
        AndroidAlpnPlatform platform = new AndroidAlpnPlatform(null, null, null, null);
        FakeSslSocket socket = new FakeSslSocket(new String[] {"TLSv1.3"}, new String[0]);
        assertNull(platform.getSelectedProtocol(socket));

        platform.selectProtocols(socket, "localhost", Arrays.asList("http/1.0", "h2", "http/1.1"));
        assertArrayEquals(new String[] {"h2", "http/1.1"}, socket.parameters.getApplicationProtocols());
        assertEquals("h2", platform.getSelectedProtocol(socket));
    }

    @Test
    public void methodInvokerFindsAndCallsOptionalSocketMethods() throws Exception {
        FakeSslSocket socket = new FakeSslSocket(new String[] {"TLSv1.3"}, new String[0]);
        new MethodInvoker(null, "setUseSessionTickets", new Class[] {boolean.class}).invokeVoidMethod(socket, true);
        assertEquals(Boolean.TRUE, socket.sessionTickets);
        assertEquals("", new MethodInvoker(String.class, "getApplicationProtocol", new Class[0]).invokeMethod(socket));

        // A missing method, or one of the wrong return type, is skipped by the void call and fatal otherwise.
        new MethodInvoker(null, "setAlpnProtocols", new Class[] {byte[].class}).invokeVoidMethod(socket, new byte[0]);
        MethodInvoker wrongType = new MethodInvoker(byte[].class, "getApplicationProtocol", new Class[0]);
        assertNull(wrongType.findMethod(FakeSslSocket.class));
        try {
            wrongType.invokeMethod(socket);
            fail();
        } catch (AssertionError expected) {
        }
    }

    @Test
    public void methodInvokerPassesOnFailuresOfTheCalledMethod() {
        FakeSslSocket socket = new FakeSslSocket(new String[] {"TLSv1.3"}, new String[0]);
        MethodInvoker setHostname = new MethodInvoker(null, "setHostname", new Class[] {String.class});
        try {
            setHostname.invokeVoidMethod(socket, "host");
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("host", expected.getMessage());
        }
        try {
            setHostname.invokeVoidMethod(socket, "");
            fail();
        } catch (AssertionError expected) {
            assertTrue(expected.getCause() instanceof IOException);
        }
        try {
            setHostname.invokeMethod(socket, "");
            fail();
        } catch (Throwable expected) {
            assertTrue(expected instanceof InvocationTargetException);
        }
    }

    /** A verifier with the shape the chain cleaner calls. */
    public static class Verifier {
        public List<X509Certificate> checkServerTrusted(X509Certificate[] chain, String authType, String host)
                throws CertificateException {
            if (!"RSA".equals(authType) || host.startsWith("bad")) {
                throw new CertificateException("untrusted " + host);
            }
            return Arrays.asList(chain);
        }
    }

    @Test
    public void chainCleanerCallsVerifierAndReportsItsFailure() throws Exception {
        X509Certificate cert = CertificatesTest.serverCertificate();
        ReflectiveChainCleaner cleaner = new ReflectiveChainCleaner(new Verifier(),
                Verifier.class.getMethod("checkServerTrusted", X509Certificate[].class, String.class, String.class));
        assertEquals(Arrays.asList(cert), cleaner.verifyChain("localhost", Arrays.asList(cert)));
        try {
            cleaner.verifyChain("bad.example", Arrays.asList(cert));
            fail();
        } catch (Exception expected) {
            assertTrue(expected instanceof SSLPeerUnverifiedException);
            assertTrue(expected.getCause().getCause() instanceof CertificateException);
        }
    }

    /** A trust manager with the lookup method the trust root index calls. */
    public static class IndexedTrustManager implements X509TrustManager {
        final X509Certificate root;

        IndexedTrustManager(X509Certificate root) {
            this.root = root;
        }

        public TrustAnchor findTrustAnchorByIssuerAndSignature(X509Certificate cert) {
            if (cert == null) {
                throw new IllegalArgumentException();
            }
            return cert.getIssuerX500Principal().equals(root.getSubjectX500Principal()) ? new TrustAnchor(root, null) : null;
        }

        @Override public void checkClientTrusted(X509Certificate[] chain, String authType) { }
        @Override public void checkServerTrusted(X509Certificate[] chain, String authType) { }
        @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
    }

    @Test
    public void trustRootIndexFindsIssuerOrNothing() throws Exception {
        X509Certificate server = CertificatesTest.serverCertificate();
        IndexedTrustManager manager = new IndexedTrustManager(server);
        ReflectiveTrustRootIndex index = new ReflectiveTrustRootIndex(manager,
                IndexedTrustManager.class.getMethod("findTrustAnchorByIssuerAndSignature", X509Certificate.class));
        assertSame(server, index.findTrustedCert(server));
        assertNull(index.findTrustedCert(CertificatesTest.otherCertificate()));
        // A failure inside the lookup counts as not found.
        assertNull(index.findTrustedCert(null));
    }
}
