// Stand-in for the HTTP client's request: a URL and header name/value pairs.
package sdk.callback;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class RequestWrapper {
    public final Url url;
    /** Header names at even indexes, each value at the following odd index. */
    public final List<String> headers;

    public RequestWrapper(String url, List<String> headers) {
        this.url = new Url(url);
        this.headers = headers != null ? headers : new ArrayList<String>();
    }

    /** An HTTP or WebSocket URL. */
    public static final class Url {
        public final URI uri;

        public Url(String url) {
            this.uri = URI.create(url);
        }

        public boolean isHttps() {
            return "https".equalsIgnoreCase(uri.getScheme()) || "wss".equalsIgnoreCase(uri.getScheme());
        }

        public int port() {
            return uri.getPort() != -1 ? uri.getPort() : (isHttps() ? 443 : 80);
        }

        /** Scheme, host and port only: no credentials, path or query. */
        public String redact() {
            return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "") + "/...";
        }

        @Override
        public String toString() {
            return uri.toString();
        }
    }
}
