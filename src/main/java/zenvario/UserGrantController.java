/*
 * Sends the user grant request after login. grantUser packs the model, the account fields and a
 * SessionCallback into a LoginTask, signs the call with the game id, uid, path and current time,
 * and posts it to "user/grant" with the common headers plus a KBU header. The reply goes to an
 * ApiCallback that holds the task, request and params. createModel picks the HTTP model by type: 0
 * gives AccountPageTask and any other value LoginResponseHandler. grantUser casts the model to
 * LoginResponseHandler, so it needs a controller built with a non-zero type.
 */
package zenvario;

import android.content.Context;

import net.melroro.SessionCallback;
import sdk.core.ServerConfig;
import app.crash.ReportConfig;
import app.crash.CrashSdk;
import app.crash.CrashReporter;
import sdk.platform.BaseRequest;
import app.login.LoginResponseHandler;
import net.jalvovia.BaseHttpManager;
import net.selladex.MethodInvoker;
import presenter.BasePresenter;
import app.callback.ApiCallback;
import sdk.callback.LoginTask;
import app.util.SdkUtils;
import app.presenter.ActivityPresenter;

import java.util.HashMap;

/**
 * 用户登录信息下发
 */
public final class UserGrantController extends BasePresenter {

    public String grantCode;
    public final int type;

    public UserGrantController(ActivityPresenter activityPresenter, int type) {
        super(activityPresenter);
        this.type = type;
        // The base constructor called createModel before type was set; make the model for it now.
        this.model = createModel();
    }

    @Override
    public final BaseHttpManager createModel() {
        switch (type) {
            case 0:
                return new AccountPageTask(1);
            default:
                return new LoginResponseHandler(1);
        }
    }

    /**
     * 进行用户登录信息下发
     */
    public void grantUser(String uid, String nick, String type, String token, String avatar, int consumption) {
        LoginResponseHandler handler = (LoginResponseHandler) this.model;
        SessionCallback callback = new SessionCallback(this, nick, uid, type, token, avatar, consumption);
        LoginTask task = new LoginTask();
        task.service = handler;
        task.uid = uid;
        task.type = type;
        task.token = token;
        task.callback = callback;
        CrashReporter sdkContext = CrashSdk.reporter;
        String gameId = sdkContext.gameId;
        // The same millisecond value goes into the signature and the time param, so the server can
        // recompute the same signature.
        long currentTimeMillis = System.currentTimeMillis();
        String sign = SdkUtils.buildSign(gameId, uid, "user/grant", String.valueOf(currentTimeMillis), "YOUR_SIGN_KEY");
        HashMap params = new HashMap<>();
        params.put("gameId", gameId);
        params.put("time", currentTimeMillis);
        params.put("sign", sign);
        Context context = sdkContext.appContext;
        // versionCode is added only when appContext is set, and is left out otherwise.
        if (context != null) {
            params.put("versionCode", SdkUtils.getVersionCode(context, context.getPackageName()));
        }
        HashMap headers = BaseRequest.getCommonParams();
        // The KBU header carries uid, type and token joined by "|", then base64.
        headers.put("KBU", SdkUtils.base64EncodeString(uid + "|" + type + "|" + token));
        MethodInvoker request = new MethodInvoker(((ServerConfig) ReportConfig.config.handler).createConfig());
        request.postRequest("user/grant", params, headers, new ApiCallback(task, request, params));
    }
}
