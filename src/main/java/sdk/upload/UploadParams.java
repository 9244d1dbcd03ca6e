/*
 * context must be set before any answer arrives, because onResponse opens the login preferences
 * with it. Every successful answer removes crash-file-path, whatever its body says, and commit
 * writes the removal at once. An error is only logged, so the path stays stored.
 */
package sdk.upload;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.LogUtils;
import listener.ErrorListener;
import sdk.platform.BaseRequest;

/**
 * Carries the context of an upload and receives its answer. For the crash-log report an answer
 * means the log has reached the server, so the stored crash file path is cleared and the next
 * start does not send it again. The device-id statistics use the context to reach their provider.
 */
public final class UploadParams implements ErrorListener {

    public Context context;

    @Override
    public void onResponse(String response) {
        LogUtils.logInfo("UploadParams", "upload response = " + response);
        SharedPreferences.Editor editor = context.getSharedPreferences(BaseRequest.getLoginPrefsName(), Context.MODE_PRIVATE).edit();
        editor.remove("crash-file-path");
        // commit writes synchronously, so the path is gone from disk before this method returns.
        editor.commit();
    }

    @Override
    public void onError(int code, String message) {
        LogUtils.logError("UploadParams", "upload error code = " + code + ", message = " + message);
    }
}
