/*
 * Opens and configures HttpURLConnections and turns finished responses into callbacks posted
 * through ThreadHelper. INSTANCE is a single shared manager. HttpRequestTask uses openConnection
 * for every request and then the inherited parseBaseResponse. handleResponse is a separate path
 * for callers with an ErrorListener: it reads the whole body as a string before posting.
 */
package net.jalvovia;

import app.support.LoggingHostnameVerifier;
import app.crash.TrustAllManager;

import com.cocos.lib.RequestErrorTask;
import com.cocos.lib.MultiTaskRunnable;

import listener.ErrorListener;

import app.util.LogUtils;
import app.util.ThreadHelper;
import sdk.platform.BaseRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class DefaultHttpManager extends BaseHttpManager {

    /**
     * Created with type 0, so its tag is the simple class name.
     */
    public static final DefaultHttpManager INSTANCE = new DefaultHttpManager(0);

    public DefaultHttpManager(int type) {
        super(type);
    }

    /**
     * On success, the full body is read into a string on the calling thread, and only the delivery
     * to the callback is posted. On failure, the connection object itself is handed to
     * RequestErrorTask.
     */
    public static void handleResponse(DefaultHttpManager manager, HttpURLConnection conn, ErrorListener callback) throws IOException {
        int status = conn.getResponseCode();
        if (status == HttpURLConnection.HTTP_OK) {
            String responseMsg = BaseRequest.readStreamToString(conn.getInputStream());
            LogUtils.logInfo("HttpDefaultManager", "response = " + responseMsg);
            ThreadHelper.post(new MultiTaskRunnable(callback, responseMsg, 7));
        } else {
            ThreadHelper.post(new RequestErrorTask(callback, status, conn));
        }
    }

    public static HttpURLConnection openConnection(String requestUrl) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
        if (requestUrl.toUpperCase().startsWith("HTTPS")) {
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            httpsConn.setHostnameVerifier(new LoggingHostnameVerifier(1));
            SSLContext sc = null;
            try {
                sc = SSLContext.getInstance("SSL");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            TrustManager[] xtmArray = new TrustManager[]{
                    new TrustAllManager()
            };
            try {
                sc.init(null, xtmArray, new SecureRandom());
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            httpsConn.setSSLSocketFactory(sc.getSocketFactory());
        }
        // This copies the class-wide default, so a value set earlier with
        // HttpURLConnection.setFollowRedirects applies to every connection opened here.
        conn.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        // Connecting and reading each have their own 7000 ms limit, so a stalled phase fails with
        // a timeout exception after about 7 seconds.
        conn.setConnectTimeout(7000);
        conn.setReadTimeout(7000);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setUseCaches(false);
        return conn;
    }

}
