/*
 * Parses a login verification reply. An empty body or any exception goes to callback.onError with
 * -1. Code 1000 stores the fcm switch and requests an access token, and every other code goes
 * straight to callback.onResult. 2002 also carries the data's content text, and codes other than
 * 2002 and 2003 are reported as verify errors as well.
 */
package app.login;

import android.content.Context;
import android.text.TextUtils;

import com.newgame.NewCards.R;

import org.json.JSONObject;

import app.callback.ApiCallback;
import app.crash.CrashReporter;
import app.crash.CrashSdk;
import app.model.ResultBase;
import app.util.LogUtils;
import app.util.SdkUtils;
import net.melroro.SessionCallback;
import net.jalvovia.BaseHttpManager;
import net.selladex.MethodInvoker;
import sdk.platform.BaseRequest;

public final class LoginResponseHandler extends BaseHttpManager {
    /**
     * requestUrl is used only when reporting verify errors. On code 1000 the callback is handed to
     * the access-token request through a MethodInvoker instead of being called here.
     */
    public static void parseLoginResponse(LoginResponseHandler handler, String requestUrl, String uid, String type, String token, boolean adultVerified, String body, SessionCallback callback) {
        String tag = handler.tag;
        if (TextUtils.isEmpty(body)) {
            callback.onError(-1, CrashSdk.reporter.appContext.getString(R.string.server_response_empty));
            return;
        }
        try {
            JSONObject object = new JSONObject(body);
            ResultBase result = new EmptyApiResult();
            result.code = object.optInt("code");
            result.message = object.optString("msg");
            LogUtils.logInfo(tag, "code:" + result.code + ":" + result.message);
            StringPair pair = new StringPair();
            result.data = pair;
            JSONObject data = object.optJSONObject("data");
            int code = result.code;
            if (code != 1000) {
                if (code != 2002) {
                    if (code != 2003) {
                        callback.onResult(result);
                        BaseRequest.reportLoginVerifyError(result.code, requestUrl, result.message);
                        return;
                    }
                    callback.onResult(result);
                    return;
                }
                // data must be present for code 2002; a missing data object throws here and ends
                // in onError(-1).
                pair.second = data.optString("content");
                callback.onResult(result);
                return;
            }
            CrashReporter reporter = CrashSdk.reporter;
            // Code 1000 likewise needs data, since the fcm value is read from it before the token
            // request.
            reporter.fcmSwitch = data.optInt("fcm");
            LogUtils.logInfo(tag, "get access token");
            MethodInvoker invoker = new MethodInvoker(pair, callback, result);
            BaseRequest.requestAccessToken(uid, type, token, new ApiCallback(handler, invoker, 8, false));
            // The adult notice shows only when adultVerified is set and the saved count is exactly
            // 1.
            if (adultVerified && SdkUtils.getSavedCount() == 1) {
                // The Chinese text tells the user, after their uid, that they are verified as an
                // adult and are not subject to anti-addiction limits.
                String message = uid
                        + "，已认证为成年，不受防沉迷限制";
                Context appContext = reporter.appContext;
                if (appContext != null) {
                    SdkUtils.showToastOnMainThread(appContext, message);
                    return;
                }
            }
        } catch (Exception ex) {
            // Any exception, including a JSON parse error, is reported as -1 with the exception's
            // message.
            callback.onError(-1, ex.getMessage());
        }
    }

    public LoginResponseHandler(int kind) {
        super(kind);
    }
}
