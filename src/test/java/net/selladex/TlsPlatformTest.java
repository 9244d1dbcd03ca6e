/*
 * Exercises the reflective TLS helpers against FakeSslSocket and against static methods of this
 * class. AndroidAlpnPlatform writes ALPN protocols into the socket's SSLParameters and reads the
 * negotiated one back. MethodInvoker looks up optional socket methods by name, parameter types and
 * return type. ReflectiveChainCleaner and ReflectiveTrustRootIndex call check and findByIssuer
 * through java.lang.reflect.Method, which is why both are public static.
 */
package net.selladex;

import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.junit.Test;

import app.util.CertificatesTest;

public class TlsPlatformTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh socket.
     */
    final FakeSslSocket socket = new FakeSslSocket(new String[] {"TLSv1.3"}, new String[0]);

    @Test
    public void alpnPlatformSetsProtocolsAndReadsNegotiatedOne() {
        AndroidAlpnPlatform platform = new AndroidAlpnPlatform(null, null, null, null);
        // With no application protocols set, the fake returns an empty string, which the platform
        // reports as null.
        assertNull(platform.getSelectedProtocol(socket));

        platform.selectProtocols(socket, "localhost", Arrays.asList("http/1.0", "h2", "http/1.1"));
        // http/1.0 is dropped, while h2 and http/1.1 keep their order.
        assertArrayEquals(new String[] {"h2", "http/1.1"}, socket.parameters.getApplicationProtocols());
        assertEquals("h2", platform.getSelectedProtocol(socket));
    }

    @Test
    public void methodInvokerCallsOptionalMethodsAndPassesOnFailures() {
        // The fake has this method, so the call goes through and stores TRUE.
        new MethodInvoker(null, "setUseSessionTickets", new Class[] {boolean.class}).invokeVoidMethod(socket, true);
        assertEquals(Boolean.TRUE, socket.sessionTickets);
        // A missing method, or one of the wrong return type, is skipped by the void call and fatal otherwise.
        new MethodInvoker(null, "setAlpnProtocols", new Class[] {byte[].class}).invokeVoidMethod(socket, new byte[0]);
        // getApplicationProtocol returns String rather than byte[], so findMethod finds nothing
        // and invokeMethod raises AssertionError.
        MethodInvoker wrongType = new MethodInvoker(byte[].class, "getApplicationProtocol", new Class[0]);
        assertNull(wrongType.findMethod(FakeSslSocket.class));
        assertThrows(AssertionError.class, () -> wrongType.invokeMethod(socket));

        MethodInvoker setHostname = new MethodInvoker(null, "setHostname", new Class[] {String.class});
        // An unchecked exception from the target passes through unchanged. invokeVoidMethod wraps
        // a checked one in AssertionError, while invokeMethod lets InvocationTargetException out.
        assertEquals("host", assertThrows(IllegalStateException.class, () -> setHostname.invokeVoidMethod(socket, "host")).getMessage());
        assertTrue(assertThrows(AssertionError.class, () -> setHostname.invokeVoidMethod(socket, "")).getCause() instanceof IOException);
        assertThrows(InvocationTargetException.class, () -> setHostname.invokeMethod(socket, ""));
    }

    /** The methods the reflective helpers look up; static, so the target is ignored. */
    public static List<X509Certificate> check(X509Certificate[] chain, String authType, String host) throws CertificateException {
        // Hosts that start with "bad" take the error path; any other host gets the chain back
        // unchanged as a list.
        if (host.startsWith("bad")) {
            throw new CertificateException(host);
        }
        return Arrays.asList(chain);
    }

    public static TrustAnchor findByIssuer(X509Certificate cert) throws Exception {
        X509Certificate root = CertificatesTest.serverCertificate();
        // Returns an anchor only when the certificate's issuer is the server certificate's
        // subject, and null otherwise.
        return cert.getIssuerX500Principal().equals(root.getSubjectX500Principal()) ? new TrustAnchor(root, null) : null;
    }

    @Test
    public void chainCleanerAndTrustRootIndexCallThroughReflection() throws Exception {
        X509Certificate cert = CertificatesTest.serverCertificate();
        ReflectiveChainCleaner cleaner = new ReflectiveChainCleaner(this,
                TlsPlatformTest.class.getMethod("check", X509Certificate[].class, String.class, String.class));
        assertEquals(Arrays.asList(cert), cleaner.verifyChain("localhost", Arrays.asList(cert)));
        Throwable failure = assertThrows(SSLPeerUnverifiedException.class, () -> cleaner.verifyChain("bad", Arrays.asList(cert)));
        // The CertificateException sits two causes deep: reflection wraps it in
        // InvocationTargetException, and the cleaner wraps that in SSLPeerUnverifiedException.
        assertTrue(failure.getCause().getCause() instanceof CertificateException);

        ReflectiveTrustRootIndex index = new ReflectiveTrustRootIndex(new app.crash.TrustAllManager(),
                TlsPlatformTest.class.getMethod("findByIssuer", X509Certificate.class));
        assertEquals(cert, index.findTrustedCert(cert));
        // This certificate's issuer does not match, so findByIssuer returns null.
        assertNull(index.findTrustedCert(CertificatesTest.otherCertificate()));
        // A failure inside the lookup counts as not found.
        assertNull(index.findTrustedCert(null));
    }
}
