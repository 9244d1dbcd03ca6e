/*
 * Login limit dialog whose static handleAction turns button codes into outcomes. 20003 dismisses
 * the dialog, reports a network error to the platform callback and exits the app. 20004 dismisses
 * it and starts login again, and 20005 reports the age-limit error 2006. Unknown codes are only
 * logged.
 */
package app.login;

import com.newgame.NewCards.R;

import app.dialog.BaseTipDialog;
import app.crash.CrashSdk;
import app.model.NetworkErrorResult;
import app.model.ResultBase;
import app.util.LogUtils;
import app.util.SdkUtils;
import sdk.platform.LoginResultHandler;

public final class LoginLimitDialog extends BaseTipDialog {
    public LoginLimitDialog() {}

    public static void handleAction(LoginLimitDialog dialog, int action) {
        LogUtils.logInfo(dialog.logTag, "handleAction action:" + action);
        switch (action) {
            case 20003:
                {
                    // A fast repeat click ignores the exit request entirely and leaves the dialog
                    // open.
                    if (SdkUtils.isDoubleClick()) {
                        break;
                    }
                    dialog.dismissAllowingStateLoss();
                    LoginResultHandler platformCallback = SdkUtils.loginStateStore;
                    if (platformCallback != null) {
                        ResultBase result = NetworkErrorResult.createNetworkError();
                        platformCallback.onLoginError(result.code, result.message);
                    }
                    // The app exits even when no platform callback is registered.
                    SdkUtils.exitApp(dialog.activity);
                    return;
                }
            // Confirm path: closes the dialog and runs the shared LoginManager's login again on
            // the dialog's activity.
            case 20004:
                dialog.dismissAllowingStateLoss();
                LoginSdkHolder.instance.login(dialog.activity);
                return;
            // Sends the age-limit message with code 2006 only when a platform callback exists;
            // otherwise nothing happens.
            case 20005:
                if (SdkUtils.loginStateStore != null) {
                    String message = CrashSdk.reporter.appContext.getResources().getString(R.string.account_age_limit);
                    SdkUtils.loginStateStore.onLoginError(2006, message);
                    return;
                }
                break;
            default:
                break;
        }
    }

    public LoginLimitDialog(int kind) {}
}
