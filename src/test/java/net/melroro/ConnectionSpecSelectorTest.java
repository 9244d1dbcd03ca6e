package net.melroro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.UnknownServiceException;
import java.util.Arrays;

import net.selladex.FakeSslSocket;

import org.junit.Test;

import sdk.callback.ConnectionSpec;
import sdk.callback.ConnectionSpecBuilder;

public class ConnectionSpecSelectorTest {
    static final String AES = "TLS_AES_128_GCM_SHA256";
    static final String ECDHE = "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256";
    static final String SCSV = "TLS_FALLBACK_SCSV";

    static ConnectionSpec spec(String[] protocols, String... suites) {
        ConnectionSpecBuilder builder = new ConnectionSpecBuilder();
        builder.tls = true;
        builder.protocols = protocols;
        builder.cipherSuites = suites.length == 0 ? null : suites;
        return new ConnectionSpec(builder);
    }

    @Test
    public void tls13OnlySpecOnSocketWithoutItThrows() {
        FakeSslSocket socket = new FakeSslSocket(new String[] {"TLSv1.2"}, new String[] {ECDHE}, ECDHE);
        ConnectionSpecSelector selector = new ConnectionSpecSelector(
                Arrays.asList(spec(new String[] {"TLSv1.3"}, AES)));
        try {
            selector.configureSocket(socket);
            fail();
        } catch (UnknownServiceException expected) {
            assertTrue(expected.getMessage().contains("TLSv1.2"));
        }
    }

    @Test
    public void twoCompatibleSpecsReportFallbackThenScsvIsAdded() throws Exception {
        FakeSslSocket socket = new FakeSslSocket(new String[] {"TLSv1.3", "TLSv1.2"},
                new String[] {AES, ECDHE}, AES, ECDHE, SCSV);
        ConnectionSpec modern = spec(new String[] {"TLSv1.3"}, AES);
        ConnectionSpec compatible = spec(new String[] {"TLSv1.2"}, ECDHE);
        ConnectionSpecSelector selector = new ConnectionSpecSelector(Arrays.asList(modern, compatible));

        assertSame(modern, selector.configureSocket(socket));
        assertTrue(selector.hasFallbackSpec);
        assertArrayEquals(new String[] {"TLSv1.3"}, socket.enabledProtocols);
        assertArrayEquals(new String[] {AES}, socket.enabledSuites);

        // The retry after a failed handshake: the socket again has everything enabled.
        socket.enabledProtocols = new String[] {"TLSv1.3", "TLSv1.2"};
        socket.enabledSuites = new String[] {AES, ECDHE};
        selector.isFallback = true;
        assertSame(compatible, selector.configureSocket(socket));
        assertFalse(selector.hasFallbackSpec);
        assertArrayEquals(new String[] {"TLSv1.2"}, socket.enabledProtocols);
        assertArrayEquals(new String[] {ECDHE, SCSV}, socket.enabledSuites);

        try {
            selector.configureSocket(socket);
            fail();
        } catch (UnknownServiceException expected) {
        }
    }

    @Test
    public void incompatibleSpecsAreSkippedAndPrefixesAndNullListsMatch() throws Exception {
        FakeSslSocket socket = new FakeSslSocket(new String[] {"TLSv1.2"},
                new String[] {AES, ECDHE}, AES, ECDHE);
        ConnectionSpec cleartext = new ConnectionSpec(new ConnectionSpecBuilder());
        // Suites named with the old SSL_ prefix match the socket's TLS_ names.
        ConnectionSpec legacy = spec(null, "SSL_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
        ConnectionSpecSelector selector = new ConnectionSpecSelector(Arrays.asList(cleartext, legacy));

        assertSame(legacy, selector.configureSocket(socket));
        assertFalse(selector.hasFallbackSpec);
        assertArrayEquals(new String[] {"TLSv1.2"}, socket.enabledProtocols);
        assertArrayEquals(new String[] {ECDHE}, socket.enabledSuites);
        assertTrue(new sdk.callback.StringSuffixComparator().compare("TLS_AB", "SSL_ABC") < 0);
    }
}
