/*
 * Acts on login, login-error and policy outcomes for one SdkPlatform by changing that platform's
 * shared state. A null user or error 2006 restarts SdkPlatform.startLogin, and a successful login
 * dismisses any open policy dialog. Policy code 2003 without a login shows a LoginPolicyDialog.
 * SdkPlatform stores instances in SdkUtils.startLoginHandler and SdkUtils.loginStateStore and
 * calls them from there.
 */
package sdk.platform;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;

import com.m3839.sdk.login.bean.HykbUser;

import app.login.LoginSdkHolder;
import sdk.core.ServerConfig;
import ui.dialog.LoginPolicyDialog;

public final class LoginResultHandler {
    public final  SdkPlatform platform;

    public LoginResultHandler(SdkPlatform platform) {
        this.platform = platform;
    }

    /**
     * A null user means nobody is logged in, so the login flow starts again instead of the success
     * path. dismissAllowingStateLoss lets the dialog close even after the activity has saved its
     * state.
     */
    public void onLoginSuccess(HykbUser user) {
        SdkPlatform platform = this.platform;
        if(user == null) {
            // 未登录
            SdkPlatform.startLogin(platform);
            return;
        }

        if (null != platform.userCallback) {
            HykbUser currentUser = LoginSdkHolder.instance.user;
        }
        DialogFragment policyDialog = platform.policyDialog;
        if (policyDialog != null) {
            policyDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Codes 1102 and 2005 return without changing anything, and only 2006 restarts the login flow.
     */
    public void onLoginError(int code, String message) {
        SdkPlatform platform = this.platform;
        if (1102 == code || 2005 == code) {
            ServerConfig userCallback = platform.userCallback;
            return;
        } else if (2006 == code) {
            SdkPlatform.startLogin(platform);
        } else {
            ServerConfig userCallback = platform.userCallback;
            if (null != userCallback && code == 100) {
                HykbUser currentUser = LoginSdkHolder.instance.user;
            }
        }
    }

    /**
     * isLogin true ends the policy step by dismissing the dialog. Code 2003 without a login shows
     * the policy dialog. The stored reference and the isAdded check keep a second dialog from
     * stacking while the first is shown.
     */
    public void onPolicyResult(int code, boolean isLogin) {
        SdkPlatform platform = this.platform;
        if (isLogin) {
            DialogFragment policyDialog = platform.policyDialog;
            if (policyDialog != null) {
                policyDialog.dismissAllowingStateLoss();
            }

            if (code == 100) {
                HykbUser currentUser = LoginSdkHolder.instance.user;
            }

            return;
        } else if (2003 == code) {
            Fragment policyDialog = platform.policyDialog;
            if (policyDialog == null || !policyDialog.isAdded()) {
                String gameId = platform.initConfig.gameId;
                LoginPolicyDialog dialog = new LoginPolicyDialog(0);
                Bundle args = new Bundle();
                args.putString("content", gameId);
                dialog.setArguments(args);
                platform.policyDialog = dialog;
                dialog.show(platform.activity.getFragmentManager(), "com.fcm.sdk:login.policy");
            }

            return;
        } else {
            if (code == 100) {
                HykbUser currentUser = LoginSdkHolder.instance.user;
            }
        }
    }
}
