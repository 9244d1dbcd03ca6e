// Stand-in for the HTTP client's cipher suite table: only its name comparator, which ignores the TLS_/SSL_ prefix.
package sdk.callback;

public final class CipherSuites {
    public static final StringSuffixComparator nameComparator = new StringSuffixComparator();

    private CipherSuites() {
    }
}
