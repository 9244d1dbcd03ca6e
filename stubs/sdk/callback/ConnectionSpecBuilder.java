// Stand-in for the HTTP client's connection spec builder: TLS or not, cipher suites, TLS versions, TLS extensions.
package sdk.callback;

public final class ConnectionSpecBuilder {
    public boolean tls;
    /** Null allows every suite the socket has enabled. */
    public String[] cipherSuites;
    /** Null allows every TLS version the socket has enabled. */
    public String[] protocols;
    public boolean supportsTlsExtensions;

    /**
     * OkHttp's builder rejects an empty list or a cleartext spec; no check here.
     */
    public ConnectionSpecBuilder setCipherSuites(String... cipherSuites) {
        this.cipherSuites = cipherSuites.clone();
        return this;
    }

    public ConnectionSpecBuilder setProtocols(String... protocols) {
        this.protocols = protocols.clone();
        return this;
    }
}
