/*
 * Stands in for an SSLSocket that never connects. Its public fields hold the protocols, suites and
 * SSLParameters that the overrides read and write, so a test can set up a socket state and then
 * inspect what the code under test enabled. Handshake, session and client-auth methods do nothing
 * or return fixed values. The extra public methods are found by name through reflection.
 * setHostname always throws, which lets tests check how a reflective caller passes on a checked
 * failure compared with an unchecked one.
 */
package net.selladex;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/** An unconnected TLS socket whose versions, suites and parameters the tests set; public for reflection. */
public class FakeSslSocket extends SSLSocket {
    public String[] supportedSuites;
    public String[] enabledSuites;
    public String[] enabledProtocols;
    public SSLParameters parameters = new SSLParameters();
    /**
     * Boxed so that null means setUseSessionTickets was never called.
     */
    public Boolean sessionTickets;

    public FakeSslSocket(String[] protocols, String[] enabledSuites, String... supportedSuites) {
        this.enabledProtocols = protocols;
        this.enabledSuites = enabledSuites;
        this.supportedSuites = supportedSuites;
    }

    /** Optional methods that some TLS providers have. */
    public void setUseSessionTickets(boolean use) {
        sessionTickets = use;
    }

    public String getApplicationProtocol() {
        String[] protocols = parameters.getApplicationProtocols();
        // Gives the first configured application protocol, or an empty string when none is set.
        return protocols.length > 0 ? protocols[0] : "";
    }

    public void setHostname(String hostname) throws java.io.IOException {
        // An empty name throws a checked IOException. Any other name throws an unchecked
        // IllegalStateException that carries the name, so the method never returns normally.
        if (hostname.isEmpty()) {
            throw new java.io.IOException("empty");
        }
        throw new IllegalStateException(hostname);
    }

    @Override public SSLParameters getSSLParameters() { return parameters; }
    @Override public void setSSLParameters(SSLParameters p) { parameters = p; }
    @Override public String[] getSupportedCipherSuites() { return supportedSuites; }
    @Override public String[] getEnabledCipherSuites() { return enabledSuites; }
    @Override public void setEnabledCipherSuites(String[] suites) { enabledSuites = suites; }
    /**
     * Returns the same array as the enabled protocols, so narrowing the enabled protocols also
     * narrows what the socket reports as supported.
     */
    @Override public String[] getSupportedProtocols() { return enabledProtocols; }
    @Override public String[] getEnabledProtocols() { return enabledProtocols; }
    @Override public void setEnabledProtocols(String[] protocols) { enabledProtocols = protocols; }
    /**
     * No session ever exists, since the handshake does nothing.
     */
    @Override public SSLSession getSession() { return null; }
    @Override public void addHandshakeCompletedListener(HandshakeCompletedListener l) { }
    @Override public void removeHandshakeCompletedListener(HandshakeCompletedListener l) { }
    @Override public void startHandshake() { }
    @Override public void setUseClientMode(boolean mode) { }
    @Override public boolean getUseClientMode() { return true; }
    @Override public void setNeedClientAuth(boolean need) { }
    @Override public boolean getNeedClientAuth() { return false; }
    @Override public void setWantClientAuth(boolean want) { }
    @Override public boolean getWantClientAuth() { return false; }
    @Override public void setEnableSessionCreation(boolean flag) { }
    @Override public boolean getEnableSessionCreation() { return true; }
}
