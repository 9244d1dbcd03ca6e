/*
 * Web-page login dialog that reports its outcome through parent's LoginManager. Closing the page
 * and pressing back both dismiss the dialog and send onError with 2003 to the LoginManager's
 * loginListener. onLoginCallback instead works through the UserGrantController: on code 100 it
 * parses the page's JSON and grants the user, otherwise it fails the login on the LoginManager
 * presenter. getUrl builds the page address from the reporter's orientation and game id.
 */
package app.login;

import android.text.TextUtils;

import app.crash.CrashReporter;
import app.crash.CrashSdk;
import app.dialog.WebDialog;
import app.model.NetworkErrorResult;
import app.util.LogUtils;
import zenvario.UserGrantController;
import sdk.callback.LogHelper;
import sdk.core.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginWebDialog extends WebDialog {
    /**
     * While null, close and back only dismiss the dialog, and callback results are logged nowhere
     * and reach no listener.
     */
    public LoginSessionHolder parent;

    public LoginWebDialog() {}

    @Override
    public final void onLoginClose() {
        LogUtils.logInfo("LoginWebDialog", "onLoginClose");
        dismissAllowingStateLoss();
        LoginSessionHolder loginSessionHolder = this.parent;
        if (loginSessionHolder != null) {
            LoginManager loginManager = loginSessionHolder.manager;
            LoginCallback loginCallback = loginManager.loginListener;
            if (loginCallback != null) {
                loginCallback.onError(new NetworkErrorResult(2003, ""));
            }
        }
    }

    @Override
    public final void onLoginCallback(String json, int code, String msg) {
        LogUtils.logInfo("LoginWebDialog", "onLoginCallback code = " + code + ", msg = " + msg);
        // Only success dismisses the dialog; on other codes it stays open while the failure is
        // reported.
        if (code == 100) {
            dismissAllowingStateLoss();
        }
        LoginSessionHolder loginSessionHolder = this.parent;
        if (loginSessionHolder != null) {
            UserGrantController userGrantController = loginSessionHolder.manager.loginCallback;
            String message = "checkLoginWebResult code:" + code + ",msg:" + msg;
            String tag = userGrantController.tag;
            LogUtils.logInfo(tag, message);
            if (code == 100) {
                // If code is 100 but json is empty, nothing is granted and failure 2004 is
                // reported.
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // userId, nick, token and loginType are required. A missing one throws
                        // JSONException, which is logged and then fails the login with 2004.
                        String userId = jsonObject.getString("userId");
                        String nick = jsonObject.getString("nick");
                        String token = jsonObject.getString("token");
                        String loginType = jsonObject.getString("loginType");
                        // avatar and consumption are optional and default to null and 0 when
                        // absent.
                        String avatar = jsonObject.has("avatar") ? jsonObject.getString("avatar") : null;
                        int consumption = jsonObject.has("consumption") ? jsonObject.getInt("consumption") : 0;
                        userGrantController.grantUser(userId, nick, loginType, token, avatar, consumption);
                        return;
                    } catch (JSONException e) {
                        LogUtils.logError(tag, "e:" + e.getMessage());
                    }
                }
                ((LoginManager) userGrantController.view).onLoginFailed(2004, "");
            } else {
                ((LoginManager) userGrantController.view).onLoginFailed(code, "");
            }
        }
    }

    @Override
    public final void onBackPressed() {
        dismissAllowingStateLoss();
        LoginSessionHolder loginSessionHolder = this.parent;
        if (loginSessionHolder != null) {
            LoginManager loginManager = loginSessionHolder.manager;
            LoginCallback loginCallback = loginManager.loginListener;
            if (loginCallback != null) {
                loginCallback.onError(new NetworkErrorResult(2003, ""));
            }
        }
    }

    @Override
    public final String getUrl() {
        StringBuilder sb = new StringBuilder();
        ServerConfig.getInstance();
        sb.append("https://www.sdk-host.example/".concat("sdk/login.php"));
        // The query carries the static CrashReporter.orientation under "orientaion" and the game
        // id under "gid", then LogHelper.appendAll adds fixed key and version parameters.
        sb.append("?orientaion=");
        CrashReporter crashReporter = CrashSdk.reporter;
        crashReporter.getClass();
        sb.append(CrashReporter.orientation);
        sb.append("&gid=");
        return LogHelper.appendAll(sb, crashReporter.gameId, "&key=YOUR_API_KEY&version=1.2.5.5");
    }

    public LoginWebDialog(int i) {}
}
