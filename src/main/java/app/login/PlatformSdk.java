/*
 * Handles an SDK initialization failure: it forwards the code and message to the stored login
 * handler and, for most codes, shows a dialog whose confirm button exits the game.
 */
package app.login;

import app.presenter.ActivityPresenter;
import app.session.ActionListener;
import app.util.LogUtils;
import app.util.SdkUtils;
import sdk.platform.LoginResultHandler;

public final class PlatformSdk extends ActivityPresenter {
    public SdkRequestFactory requestFactory;
    public LoginResultListener initCallback;

    public final void onInitFailure(int code, String msg) {
        // The handler is told only when initCallback is set and SdkUtils.loginStateStore is
        // non-null.
        if (this.initCallback != null) {
            LogUtils.logInfo("GamePlatform", "onInitFailureListener");
            LoginResultHandler loginResultHandler = SdkUtils.loginStateStore;
            if (loginResultHandler != null) {
                loginResultHandler.onLoginError(code, msg);
            }
        }
        // Code 1007 never shows the dialog, and neither does a call that SdkUtils.isDoubleClick()
        // flags.
        if (code != 1007 && !SdkUtils.isDoubleClick()) {
            LoginDialogHost loginDialogHost = new LoginDialogHost(0);
            loginDialogHost.confirmText = "退出游戏";
            loginDialogHost.confirmListener = new ActionListener(this, 4);
            loginDialogHost.showTip(this.activity, code);
        }
    }
}
