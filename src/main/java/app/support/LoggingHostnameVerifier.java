/*
 * Hostname verifier whose answer always comes from the platform default verifier; kind 0 also logs
 * the hostname under the cocos-websocket tag first.
 */
package app.support;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class LoggingHostnameVerifier implements HostnameVerifier {
    public final int kind;

    public LoggingHostnameVerifier(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        switch (kind) {
            case 0: {
                Log.d("cocos-websocket", "ca hostname: " + hostname);
                // The default verifier is fetched on each call, so a later change to the default
                // applies here too.
                HostnameVerifier delegate = HttpsURLConnection.getDefaultHostnameVerifier();
                return delegate.verify(hostname, session);
            }
            default:
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
