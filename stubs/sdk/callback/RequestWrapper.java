// Stand-in for the HTTP client's request: its URL.
package sdk.callback;

import java.net.URI;

public final class RequestWrapper {
    public final Url url;

    public RequestWrapper(String url) {
        this.url = new Url(url);
    }

    /** An HTTP or WebSocket URL. */
    public static final class Url {
        public final URI uri;

        public Url(String url) {
            this.uri = URI.create(url);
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
