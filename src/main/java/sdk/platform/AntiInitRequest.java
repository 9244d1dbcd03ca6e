/*
 * Processes the body returned for the anti init request. A body that parses as JSON is cached
 * under offline_anti_init in the per-game login prefs and then passed to
 * TaskDispatcher.parseConfigResponse with the parser and the callback. On failure the cached body
 * is sent through the same parser instead. The callback gets onLoadFailure only when no cache
 * exists or that replay throws.
 */
package sdk.platform;

import android.content.SharedPreferences;

import app.crash.CrashSdk;
import sdk.callback.TaskDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷初始化请求
 */
public final class AntiInitRequest extends BaseRequest {
    public final TaskDispatcher parser;
    public final TaskDispatcher callback;

    public AntiInitRequest(TaskDispatcher parser, TaskDispatcher callback) {
        this.parser = parser;
        this.callback = callback;
    }

    @Override
    public final void handleError(int errorCode, String errorMsg) {
        // This is the per-game file named by getLoginPrefsName, the same file handleResponse
        // writes through putLoginPref. Mode 0 opens it as private.
        SharedPreferences pref = CrashSdk.reporter.appContext.getSharedPreferences(getLoginPrefsName(), 0);
        String offlineAntiInit = pref.getString("offline_anti_init", "");
        if (BaseRequest.isEmpty(offlineAntiInit)) {
            this.callback.onLoadFailure(errorCode, errorMsg);
        } else {
            try {
                // A cached body that no longer parses lands in the catch below, so the caller gets
                // the original network code and message, not the parse error.
                TaskDispatcher.parseConfigResponse(this.parser, offlineAntiInit, this.callback);
            } catch (Exception e) {
                this.callback.onLoadFailure(errorCode, errorMsg);
            }

        }
    }

    @Override
    public final void handleResponse(String str) throws JSONException {
        // Only a body that parses as JSON is cached; one that doesn't throws here, so handleError
        // replays the earlier cache instead.
        new JSONObject(str);
        // 防沉迷缓存初始化
        BaseRequest.putLoginPref(CrashSdk.reporter.appContext, "offline_anti_init", str);
        TaskDispatcher.parseConfigResponse(this.parser, str, this.callback);
    }
}
