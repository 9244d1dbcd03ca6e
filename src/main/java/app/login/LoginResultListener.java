/*
 * Callback for login outcomes whose behavior is fixed by the mode chosen at construction. On
 * success both routes call SdkUtils.startZenvaRio and startAntiCheatTimer for the stored activity:
 * mode 1 calls them before passing the current user to loginStateStore, other modes after
 * reporting policy result 100. On failure, mode 1 wipes the saved timestamp, state and nick and
 * reports a null user through onLoginSuccess. Other modes report the error code as a failed policy
 * result.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.m3839.sdk.login.bean.HykbUser;

import app.crash.CrashSdk;
import app.model.NetworkErrorResult;
import app.util.LogUtils;
import app.util.SdkUtils;
import sdk.platform.BaseRequest;
import sdk.platform.LoginResultHandler;

/**
 * Routes results by mode: 1 reports to loginStateStore, any other mode to startLoginHandler as a policy
 * result.
 */
public final class LoginResultListener implements LoginCallback {
    public final int mode;
    /**
     * Activity passed to startZenvaRio and startAntiCheatTimer on success.
     */
    public final Activity activity;

    public LoginResultListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        switch (mode) {
            case 1:
                {
                    LogUtils.logInfo("HykbPlatform",
                            "onLoginSuccessListener code:100,msg:,name:" + Thread.currentThread().getName());
                    // In mode 1 both starts run before the callback sees the user, and a missing
                    // callback does not stop them.
                    Activity current = activity;
                    SdkUtils.startZenvaRio(current);
                    SdkUtils.startAntiCheatTimer(current);
                    LoginResultHandler platformCallback = SdkUtils.loginStateStore;
                    if (platformCallback != null) {
                        platformCallback.onLoginSuccess(LoginSdkHolder.instance.user);
                    }
                    return;
                }
            default:
                {
                    // Other modes report success as policy code 100 with true, then start the same
                    // services.
                    LoginResultHandler loggedIn = SdkUtils.startLoginHandler;
                    if (loggedIn != null) {
                        HykbUser user = LoginSdkHolder.instance.user;
                        loggedIn.onPolicyResult(100, true);
                    }
                    Activity current = activity;
                    SdkUtils.startZenvaRio(current);
                    SdkUtils.startAntiCheatTimer(current);
                    return;
                }
        }
    }

    @Override
    public void onError(NetworkErrorResult error) {
        switch (mode) {
            case 1:
                {
                    LogUtils.logInfo("HykbPlatform", "onLoginFailureListener code:" + error.code + ",msg:" + error.message);
                    // Without an application context the saved state is left as is, but the
                    // callback is still notified.
                    Context appContext = CrashSdk.reporter.appContext;
                    if (appContext != null) {
                        // Clear the stored login state.
                        SharedPreferences.Editor editor = appContext.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).edit();
                        // Each key is written through its own editor and committed synchronously:
                        // the timestamp becomes 0, and state and nick become empty strings.
                        editor.putLong("timestamp", 0L);
                        editor.commit();
                        SharedPreferences.Editor editor2 = appContext.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).edit();
                        editor2.putString("state", "");
                        editor2.commit();
                        SharedPreferences.Editor editor3 = appContext.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).edit();
                        editor3.putString("nick", "");
                        editor3.commit();
                    }
                    LoginResultHandler platformCallback = SdkUtils.loginStateStore;
                    if (platformCallback != null) {
                        // A failure reaches loginStateStore as onLoginSuccess(null), so a null
                        // user there marks a failed login.
                        platformCallback.onLoginSuccess(null);
                    }
                    return;
                }
            default:
                {
                    LoginResultHandler loggedIn = SdkUtils.startLoginHandler;
                    if (loggedIn != null) {
                        // The failure's code is passed through unchanged with false.
                        loggedIn.onPolicyResult(error.code, false);
                    }
                    return;
                }
        }
    }
}
