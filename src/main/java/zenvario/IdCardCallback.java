/*
 * Web dialog for identity verification, whose page outcomes go back to the ZenvaRioManager reached
 * through session.owner. On success it closes both the prompt and this dialog, clears grantCode
 * and checks the token again with the current heartbeat count. On a page error or close it
 * dismisses only this dialog, checks the token again, and reports offline with code 2008 when a
 * login listener is set. With a null session every callback does nothing. getUrl builds the page
 * address from the orientation, game id, account id, session token and a token taken from the
 * saved state.
 */
package zenvario;

import android.text.TextUtils;

import com.newgame.NewCards.R;

import sdk.core.ServerConfig;
import app.crash.CrashSdk;
import app.crash.CrashReporter;
import app.dialog.WebDialog;
import sdk.callback.LogHelper;
import app.util.SdkUtils;

/**
 * 实名认证H5页面交互
 */
public final class IdCardCallback extends WebDialog {

    public AntiPopupCallback session;

    public IdCardCallback() {}

    @Override
    public final void onPageError() {
        if (this.session != null) {
            ZenvaRioManager manager = session.owner;
            // This is the dialog that AntiDialog stored in manager.popupView, so this closes
            // itself through the manager.
            manager.popupView.dismissAllowingStateLoss();
            manager.checkAntiToken(HeartbeatHolder.timer.heartCount);
            if (manager.loginListener != null && SdkUtils.loginStateStore != null) {
                String errorMsg = CrashSdk.reporter.appContext.getResources().getString(R.string.str_net_error);
                SdkUtils.loginStateStore.onLoginError(2008, errorMsg);
            }
        }
    }

    @Override
    public final void onRealNameCallback() {
        if (this.session != null) {
            ZenvaRioManager manager = session.owner;
            // The prompt is closed here as well, unlike in onPageError and onRealNameClose.
            manager.dismissDialog();
            manager.popupView.dismissAllowingStateLoss();
            manager.session.grantCode = null;
            manager.checkAntiToken(HeartbeatHolder.timer.heartCount);
        }
    }

    @Override
    public final void onRealNameClose() {
        if (this.session != null) {
            CrashReporter sdkContext = CrashSdk.reporter;
            sdkContext.appContext.getResources().getString(R.string.str_net_error);
            ZenvaRioManager manager = session.owner;
            manager.popupView.dismissAllowingStateLoss();
            manager.checkAntiToken(HeartbeatHolder.timer.heartCount);
            if (manager.loginListener != null && SdkUtils.loginStateStore != null) {
                String errorMsg = sdkContext.appContext.getResources().getString(R.string.str_net_error);
                SdkUtils.loginStateStore.onLoginError(2008, errorMsg);
            }
        }
    }

    @Override
    public final String getUrl() {
        StringBuilder urlBuilder = new StringBuilder();
        ServerConfig.getInstance();
        urlBuilder.append("https://www.3839.com/".concat("sdk/idcard.php")).append("?orientaion=");
        CrashReporter sdkContext = CrashSdk.reporter;
        urlBuilder.append(CrashReporter.orientation).append("&gameId=").append(sdkContext.gameId)
                .append("&uid=").append(SdkUtils.getAccountId())
                .append("&type=").append(SdkUtils.getSessionToken())
                .append("&token=");
        // The token is the third "|"-separated field of the saved state, so "a|b|c" gives "c".
        // With fewer than three fields, or an empty state, the token is "".
        String localSession = SdkUtils.getSavedState();
        String token = "";
        if (!TextUtils.isEmpty(localSession)) {
            String[] arr = localSession.split("\\|");
            if (arr != null && arr.length > 2) {
                token = arr[2];
            }
        }
        // LogHelper.appendAll finishes the URL from the builder, the token and the fixed version
        // parameter.
        return LogHelper.appendAll(urlBuilder, token, "&version=1.1.4.0");
    }

    public IdCardCallback(int i) {}
}
