/*
 * Runnable that performs one HTTP request on a worker thread: requestType 0 sends a GET, and any
 * other value sends a POST with a query-string body. The connection comes from
 * DefaultHttpManager.openConnection, and parseBaseResponse passes the result to the callback. Any
 * exception is wrapped with this task in a MultiTaskRunnable and posted through ThreadHelper. The
 * connection is disconnected in a finally block after the response has been handed on, whether or
 * not the request succeeded.
 */
package net.jalvovia;

import com.cocos.lib.MultiTaskRunnable;

import sdk.callback.TaskDispatcher;

import app.util.LogUtils;
import app.util.ThreadHelper;
import sdk.platform.BaseRequest;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Set;

public final class HttpRequestTask implements Runnable {

    public final DefaultHttpManager manager;
    public final String url;
    /**
     * params and headers swap roles with requestType. For GET, headers build the query and params
     * become request properties; for POST, headers become request properties and params build the
     * body.
     */
    public final HashMap params;
    public final HashMap headers;
    public final TaskDispatcher callback;
    public final int requestType;

    /**
     * The constructor takes headers before params, the reverse of the field order.
     */
    public HttpRequestTask(DefaultHttpManager manager, String url, HashMap headers, HashMap params, TaskDispatcher callback, int requestType) {
        this.requestType = requestType;
        this.manager = manager;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.callback = callback;
    }

    @Override
    public final void run() {

        String urlPath;
        BaseHttpManager manager = this.manager;

        switch (requestType) {
            case 0:
                // for GET the headers map builds the query and the params map gives the request properties
                HttpURLConnection httpURLConnection = null;
                try {
                    urlPath = BaseRequest.appendQuery(this.url, headers);
                    LogUtils.logInfo("HttpDefaultManager", "requestGet url:" + urlPath);
                    httpURLConnection = DefaultHttpManager.openConnection(urlPath);
                    // For GET, params must be a non-null map because isEmpty is called without a
                    // check; an empty map adds no request properties.
                    if (!params.isEmpty()) {
                        // Keys and values must be Strings; any other type throws a
                        // ClassCastException, which the catch below reports as a failed request.
                        for (String key : (Set<String>) params.keySet()) {
                            httpURLConnection.setRequestProperty(key, (String) params.get(key));
                        }
                    }
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.connect();
                    // Non-200 statuses are reported inside parseBaseResponse, so only thrown
                    // exceptions reach the catch below.
                    manager.parseBaseResponse(httpURLConnection, callback);
                } catch (Exception exception) {
                    // The failure is wrapped with this task and posted through ThreadHelper
                    // instead of being thrown out of run.
                    ThreadHelper.post(new MultiTaskRunnable(this, exception, 2));
                } finally {
                    BaseHttpManager.disconnect(httpURLConnection);
                }
                return;
            default:
                HttpURLConnection urlConnection = null;
                urlPath = this.url;
                try {
                    LogUtils.logInfo("HttpDefaultManager", "requestPost url:" + urlPath);
                    urlConnection = DefaultHttpManager.openConnection(urlPath);
                    // Unlike the GET branch, this one accepts a null headers map.
                    if (headers != null && !headers.isEmpty()) {
                        for (String key : (Set<String>) headers.keySet()) {
                            LogUtils.logInfo("HttpDefaultManager", "param key:" + key + ",value:" + (String) headers.get(key));
                            urlConnection.setRequestProperty(key, (String) headers.get(key));
                        }
                    }
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    // getBytes uses the platform default charset, so any non-ASCII characters in
                    // the query string are encoded with it.
                    final String query = BaseRequest.buildQueryString(params);
                    DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
                    dataOutputStream.write(query.getBytes());
                    dataOutputStream.flush();
                    // The body stream is closed before the status is read, which completes the
                    // request body so that getResponseCode can return.
                    dataOutputStream.close();
                    manager.parseBaseResponse(urlConnection, callback);
                } catch (Exception exception) {
                    ThreadHelper.post(new MultiTaskRunnable(this, exception, 4));
                } finally {
                    BaseHttpManager.disconnect(urlConnection);
                }
                return;
        }
    }

}
