/*
 * Runs on a worker thread. It opens the connection through DefaultHttpManager, writes the JSON as
 * the UTF-8 body, then lets handleResponse read the answer. Any exception from opening, writing or
 * handling is posted to the main thread as a MultiTaskRunnable carrying this task and the
 * exception. The connection is disconnected in every case.
 */
package com.cocos.lib;

import listener.ErrorListener;
import net.jalvovia.BaseHttpManager;
import net.jalvovia.DefaultHttpManager;

import app.util.ThreadHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * The JSON POST: sends json to url on a background thread and hands the connection to
 * DefaultHttpManager.handleResponse, which posts the answer to listener on the main thread. A
 * failure to send or read posts MultiTaskRunnable kind 6, which reads listener.
 */
public final class JsonPostTask implements Runnable {
    public final DefaultHttpManager manager;
    public final String url;
    public final JSONObject json;
    public final Object listener;

    /**
     * The int argument is ignored.
     */
    public JsonPostTask(DefaultHttpManager manager, String url, JSONObject json, Object listener, int kind) {
        this.manager = manager;
        this.url = url;
        this.json = json;
        this.listener = listener;
    }

    @Override
    public final void run() {
        HttpURLConnection conn = null;
        try {
            conn = DefaultHttpManager.openConnection(url);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.toString().getBytes("UTF-8"));
            out.flush();
            out.close();
            // listener is stored as Object; if it is not an ErrorListener, the cast throws here
            // and the catch below reports that as a failure.
            DefaultHttpManager.handleResponse(manager, conn, (ErrorListener) listener);
        } catch (Exception e) {
            ThreadHelper.post(new MultiTaskRunnable(this, e, 6));
        } finally {
            // conn is still null here when openConnection threw.
            BaseHttpManager.disconnect(conn);
        }
    }
}
