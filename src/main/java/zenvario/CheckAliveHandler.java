/*
 * Parses the checkAlive response and reports it through the dispatcher. Code 100 with a result
 * object reports the alive flag, 5001 reports false, and 2002 or 1000 report a failure with the
 * server message.
 */
package zenvario;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.callback.TaskDispatcher;
import sdk.platform.BaseRequest;

public final class CheckAliveHandler extends BaseRequest {

    public final TaskDispatcher callback;

    public CheckAliveHandler(TaskDispatcher taskDispatcher) {
        this.callback = taskDispatcher;
    }

    @Override
    public final void handleError(int code, String message) {
        this.callback.onLoadFailure(code, message);
    }

    @Override
    public final void handleResponse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        int code = json.optInt("code");
        String msg = json.optString("msg");
        JSONObject result = json.optJSONObject("result");
        TaskDispatcher taskDispatcher = this.callback;
        if (code == 100 && result != null) {
            taskDispatcher.onLoadSuccess(Boolean.valueOf(result.optBoolean("alive")));
        } else if (code == 5001) {
            taskDispatcher.onLoadSuccess(Boolean.FALSE);
        } else if (code == 2002 || code == 1000) {
            taskDispatcher.onLoadFailure(code, msg);
        }
    }
}
