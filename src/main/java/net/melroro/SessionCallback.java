/*
 * Built with the user's nick, uid, type, token, avatar and consumption before the grant request is
 * sent, it routes the outcome to the LoginManager held as the controller's view. Failures end in
 * onLoginFailed, or in the limit dialog for code 2002. onComplete writes the login to the login
 * preferences, builds a HykbUser and only then calls the success listener, so that listener
 * already sees the saved user.
 */
package net.melroro;

import android.content.Context;
import android.content.SharedPreferences;

import com.m3839.sdk.login.bean.HykbUser;

import org.json.JSONException;
import org.json.JSONObject;

import app.crash.CrashSdk;
import app.login.LoginCallback;
import app.login.LoginManager;
import app.login.StringPair;
import app.model.ResultBase;
import app.util.LogUtils;
import app.util.SdkUtils;
import sdk.platform.BaseRequest;
import zenvario.UserGrantController;

/**
 * Result of one user/grant request made by UserGrantController.grantUser. onComplete saves the
 * login; onResult and onError end the login through the LoginManager.
 */
public final class SessionCallback {
    public final UserGrantController controller;
    public final String nick;
    public final String uid;
    public final String type;
    public final String token;
    public final String avatar;
    /**
     * Saved as a number in the JSON record.
     */
    public final int consumption;

    public SessionCallback(UserGrantController controller, String nick, String uid, String type, String token, String avatar, int consumption) {
        this.controller = controller;
        this.nick = nick;
        this.uid = uid;
        this.type = type;
        this.token = token;
        this.avatar = avatar;
        this.consumption = consumption;
    }

    public void onError(int code, String message) {
        ((LoginManager) controller.view).onLoginFailed(code, message);
    }

    /**
     * Grant answers other than 1000: 2002 shows the login limit dialog with the server's content,
     * any other code fails the login.
     */
    public void onResult(ResultBase result) {
        LoginManager manager = (LoginManager) controller.view;
        if (result.code == 2002) {
            // For 2002, result.data must be a StringPair; its second value is the dialog's
            // content, and the two labels are the button texts.
            manager.showLoginLimit(((StringPair) result.data).second, "退出游戏", "重新登录");
            return;
        }
        manager.onLoginFailed(result.code, result.message);
    }

    /**
     * Called once the access token request has ended; the token, if any, is in the StringPair.
     * "state" holds "uid|type|token" in base64 as BaseRequest.loadState decodes it, and the
     * timestamp is in seconds.
     */
    public void onComplete(ResultBase result) {
        LoginManager manager = (LoginManager) controller.view;
        // result.data must be a StringPair here as well; its first value is the access token and
        // may be null when none came back.
        String accessToken = ((StringPair) result.data).first;
        Context context = CrashSdk.reporter.appContext;
        BaseRequest.putLoginPref(context, "state", SdkUtils.base64EncodeString(uid + "|" + type + "|" + token));
        BaseRequest.putLoginPref(context, "nick", nick);
        // The timestamp is a long, so it is written through a direct editor on the same login
        // preferences file; commit writes it before the method goes on.
        SharedPreferences.Editor editor = context.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).edit();
        // Seconds, not milliseconds: 12,345 ms is stored as 12.
        editor.putLong("timestamp", System.currentTimeMillis() / 1000);
        editor.commit();
        JSONObject record = new JSONObject();
        try {
            record.put("userId", uid);
            record.put("nick", nick);
            record.put("type", type);
            record.put("token", token);
            record.put("avatar", avatar);
            record.put("consumption", consumption);
        } catch (JSONException e) {
            // A JSONException is only logged; the record keeps the fields put before the failure
            // and is still saved below.
            LogUtils.logError(controller.tag, "e:" + e.getMessage());
        }
        BaseRequest.putLoginPref(context, "user_last_record", record.toString());
        // The arguments go in as uid, nick, type, token, matching HykbUser's fields a to d.
        HykbUser user = new HykbUser(uid, nick, type, token);
        user.e = accessToken;
        manager.user = user;
        // The same access token is kept both on the user and as the controller's grantCode.
        controller.grantCode = accessToken;
        // The listener is read once and may be null; then the login is saved and the user set,
        // with no success call.
        LoginCallback listener = manager.loginListener;
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
