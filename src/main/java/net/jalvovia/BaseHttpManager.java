/*
 * Shared response handling for HTTP managers. parseBaseResponse reads the status of a connection
 * that has already been sent, then hands either the response body stream or the status and message
 * to a TaskDispatcher. The tag comes from the runtime class name, so each subclass logs under its
 * own name. disconnect accepts null, which lets callers run it in a finally block whether or not
 * the connection was opened.
 */
package net.jalvovia;

import sdk.callback.TaskDispatcher;

import app.util.LogUtils;
import net.api.HttpManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class BaseHttpManager implements HttpManager {

    public final String tag;

    public BaseHttpManager(int type) {
        switch (type) {
            case 1:
                tag = this.getClass().getSimpleName();
                return;
            default:
                tag = this.getClass().getSimpleName();
                return;
        }
    }

    public void parseBaseResponse(HttpURLConnection urlConnection, TaskDispatcher taskDispatcher) throws IOException {
        final int httpStatus = urlConnection.getResponseCode();
        LogUtils.logInfo(tag, "parseBaseResponse httpStatus = " + httpStatus);
        // Only 200 counts as success; any other code, including 201 or 204, goes to onHttpError.
        final boolean success = (httpStatus == HttpURLConnection.HTTP_OK);
        if (success) {
            try {
                InputStream in = urlConnection.getInputStream();
                urlConnection.getContentLength();
                TaskDispatcher response = new TaskDispatcher(8, false);
                // The stream is handed over unread, so the dispatcher has to consume it before
                // this method returns, because HttpRequestTask disconnects right after the call.
                response.target = in;
                taskDispatcher.onHttpResponse(response);
            } catch (Exception e) {
                LogUtils.logInfo(tag, "parseBaseResponse e = " + e.getMessage());
                // Passed on, so the request task reports it to the dispatcher as an error.
                throw e;
            }
        } else {
            try {
                String message = urlConnection.getResponseMessage();
                taskDispatcher.onHttpError(httpStatus, message);
            } catch (IOException e) {
                LogUtils.logError(tag, "parseBaseResponse e = " + e.getMessage());
            }
        }
    }

    public static void disconnect(HttpURLConnection urlConnection) {
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }

}
