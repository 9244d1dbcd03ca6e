/*
 * Sends the checkAlive request. It builds a JSON body with fixed controller, action and version
 * fields plus the game id, account id, session token and a user token. It then posts the body to
 * CHECK_ALIVE_URL on a background executor, and CheckAliveHandler passes the outcome to the given
 * dispatcher.
 */
package zenvario;

import android.text.TextUtils;

import app.api.ApiContract;
import app.crash.CrashSdk;
import app.crash.ReportConfig;
import app.util.BackgroundExecutor;
import app.util.SdkUtils;
import com.cocos.lib.JsonPostTask;
import net.jalvovia.DefaultHttpManager;
import sdk.callback.TaskDispatcher;
import sdk.core.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZenvaRioApi implements ApiContract {

    /**
     * Built once when the class loads, by joining the base host with the devsdk.php path.
     */
    public static final String CHECK_ALIVE_URL;

    static {
        ((ServerConfig) ReportConfig.config.handler).getClass();
        CHECK_ALIVE_URL = "https://api.gamebox.example/".concat("box/android/devsdk.php");
    }

    /**
     * Returns once the task is queued. The dispatcher is called later from CheckAliveHandler, not
     * from this method.
     */
    public static void checkAlive(TaskDispatcher taskDispatcher) throws JSONException {
        DefaultHttpManager defaultHttpManager = (DefaultHttpManager) ReportConfig.config.context;
        JSONObject request = new JSONObject();
        request.put("c", "authgame");
        request.put("a", "checkAlive");
        request.put("v", "1546");
        request.put("app_id", CrashSdk.reporter.gameId);
        request.put("uid", SdkUtils.getAccountId());
        request.put("type", SdkUtils.getSessionToken());
        String savedState = SdkUtils.getSavedState();
        String[] split;
        // the user token is the third '|'-separated part of the saved state
        String str = (TextUtils.isEmpty(savedState) || (split = savedState.split("\\|")) == null || split.length <= 2) ? "" : split[2];
        // For saved state a|b|c the split has three parts and c is sent. For a|b, or for empty
        // state, an empty string is sent.
        request.put("user_token", str);
        CheckAliveHandler checkAliveHandler = new CheckAliveHandler(taskDispatcher);
        defaultHttpManager.getClass();
        BackgroundExecutor.executor.execute(new JsonPostTask(defaultHttpManager, CHECK_ALIVE_URL, request, checkAliveHandler, 2));
    }
}
