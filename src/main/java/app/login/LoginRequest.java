/*
 * Turns the login configuration response text into an ApiResult holding a GameInfo and hands it to
 * a TaskDispatcher. Empty text or any exception during parsing is reported as failure -1. Every
 * response that parses is reported as success, whatever its code.
 */
package app.login;

import android.text.TextUtils;

import app.crash.CrashSdk;
import com.newgame.NewCards.R;
import net.jalvovia.BaseHttpManager;
import net.selladex.MethodInvoker;
import org.json.JSONObject;
import sdk.callback.TaskDispatcher;

public final class LoginRequest extends BaseHttpManager {
    public MethodInvoker request;

    public static void parseResponse(LoginRequest loginRequest, String response, TaskDispatcher taskDispatcher) {
        loginRequest.getClass();
        if (TextUtils.isEmpty(response)) {
            // The failure message comes from the network_data_error string resource through the
            // reporter's appContext.
            taskDispatcher.onLoadFailure(-1, CrashSdk.reporter.appContext.getString(R.string.network_data_error));
        } else {
            try {
                JSONObject jsonObject = new JSONObject(response);
                ApiResult apiResult = new ApiResult();
                apiResult.code = jsonObject.optInt("code");
                apiResult.message = jsonObject.optString("msg");
                GameInfo gameInfo = new GameInfo();
                // data is always a GameInfo, so for codes other than 1000 and 1102 it arrives with
                // default fields.
                apiResult.data = gameInfo;
                JSONObject data = jsonObject.optJSONObject("data");
                int code = apiResult.code;
                // 1000 fills the game fields; 1102 keeps only maintenanceContent, and the start
                // and end times are read but not stored.
                if (code != 1000) {
                    if (code == 1102) {
                        // If "data" is absent, this call on null throws and the catch below
                        // reports failure -1; the same holds for fillFromJson under code 1000.
                        data.optString("maintenanceStartTime");
                        data.optString("maintenanceEndTime");
                        gameInfo.maintenanceContent = data.optString("maintenanceContent");
                    }
                } else {
                    gameInfo.fillFromJson(data);
                }
                taskDispatcher.onLoadSuccess(apiResult);
            } catch (Exception e) {
                taskDispatcher.onLoadFailure(-1, e.getMessage());
            }
        }
    }

    public LoginRequest(int i) {
        super(i);
    }
}
