/*
 * Tests how ConnectionSpecSelector takes specs in list order, picks the first one a FakeSslSocket
 * can honour, and narrows the socket's enabled protocols and suites to it. The selector records in
 * hasFallbackSpec whether a later spec could still fit. A caller sets isFallback before a retry,
 * so the next configureSocket moves past the spec already used and appends TLS_FALLBACK_SCSV.
 */
package net.melroro;

import static org.junit.Assert.*;

import java.net.UnknownServiceException;
import java.util.Arrays;

import net.selladex.FakeSslSocket;

import org.junit.Test;

import sdk.callback.ConnectionSpec;
import sdk.callback.ConnectionSpecBuilder;

public class ConnectionSpecSelectorTest {
    static final String AES = "TLS_AES_128_GCM_SHA256", ECDHE = "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256";
    static final String[] TLS12 = {"TLSv1.2"}, TLS13 = {"TLSv1.3"};

    /**
     * Builds a TLS spec from the given arrays; a null protocol array is passed through and allows
     * any enabled version.
     */
    static ConnectionSpec spec(String[] protocols, String... suites) {
        ConnectionSpecBuilder builder = new ConnectionSpecBuilder();
        builder.tls = true;
        builder.protocols = protocols;
        builder.cipherSuites = suites;
        return new ConnectionSpec(builder);
    }

    @Test
    public void tls13OnlySpecOnSocketWithoutItThrows() {
        // The socket enables only TLSv1.2, so the TLSv1.3-only spec cannot match, and the
        // exception message includes the socket's versions.
        FakeSslSocket socket = new FakeSslSocket(TLS12, new String[] {ECDHE}, ECDHE);
        ConnectionSpecSelector selector = new ConnectionSpecSelector(Arrays.asList(spec(TLS13, AES)));
        Exception e = assertThrows(UnknownServiceException.class, () -> selector.configureSocket(socket));
        assertTrue(e.getMessage().contains("TLSv1.2"));
    }

    @Test
    public void twoCompatibleSpecsReportFallbackThenScsvIsAdded() throws Exception {
        String[] all = {AES, ECDHE};
        // The arguments after the enabled list are the supported suites; TLS_FALLBACK_SCSV is
        // among them so that the selector can add it on retry.
        FakeSslSocket socket = new FakeSslSocket(new String[] {"TLSv1.3", "TLSv1.2"}, all, AES, ECDHE, "TLS_FALLBACK_SCSV");
        ConnectionSpec modern = spec(TLS13, AES), compatible = spec(TLS12, ECDHE);
        ConnectionSpecSelector selector = new ConnectionSpecSelector(Arrays.asList(modern, compatible));

        assertSame(modern, selector.configureSocket(socket));
        // True because the second spec also fits this socket.
        assertTrue(selector.hasFallbackSpec);
        assertArrayEquals(TLS13, socket.enabledProtocols);
        assertArrayEquals(new String[] {AES}, socket.enabledSuites);

        // The retry after a failed handshake, on a socket with everything enabled again.
        socket.enabledProtocols = new String[] {"TLSv1.3", "TLSv1.2"};
        socket.enabledSuites = all;
        // With this flag set, the next call starts after the spec that was already used.
        selector.isFallback = true;
        assertSame(compatible, selector.configureSocket(socket));
        assertFalse(selector.hasFallbackSpec);
        assertArrayEquals(TLS12, socket.enabledProtocols);
        // The SCSV suite is appended after the spec's own suites. A third call finds no spec left
        // and throws.
        assertArrayEquals(new String[] {ECDHE, "TLS_FALLBACK_SCSV"}, socket.enabledSuites);
        assertThrows(UnknownServiceException.class, () -> selector.configureSocket(socket));
    }

    @Test
    public void cleartextSpecIsSkippedAndOldSuiteNamesMatch() throws Exception {
        FakeSslSocket socket = new FakeSslSocket(TLS12, new String[] {AES, ECDHE}, AES, ECDHE);
        // tls is left unset on this builder, which gives a cleartext spec that the selector passes
        // over.
        ConnectionSpec cleartext = new ConnectionSpec(new ConnectionSpecBuilder());
        // A null list allows every enabled version; SSL_ names match the socket's TLS_ ones.
        ConnectionSpec legacy = spec(null, "SSL_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
        ConnectionSpecSelector selector = new ConnectionSpecSelector(Arrays.asList(cleartext, legacy));

        assertSame(legacy, selector.configureSocket(socket));
        assertFalse(selector.hasFallbackSpec);
        assertArrayEquals(TLS12, socket.enabledProtocols);
        // Only ECDHE stays enabled: the SSL_ name matched its TLS_ form and AES was dropped.
        assertArrayEquals(new String[] {ECDHE}, socket.enabledSuites);
    }
}
