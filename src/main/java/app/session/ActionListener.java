/*
 * Runs the click of a dialog button by kind, casting target to the class that kind expects; a
 * caller that pairs a kind with the wrong target gets a ClassCastException on click. Kinds 2, 3, 4
 * and the default all exit the app through SdkUtils.exitApp with the owner's activity. Kinds 0, 1
 * and 5 close a dialog and start something again: a login, a token check or the start-up check.
 */
package app.session;

import android.view.View;

import com.cocos.lib.MixedTaskRunnable;

import app.dialog.BaseDialogFragment;
import app.login.LoginManager;
import app.login.LoginSdkHolder;
import app.login.PlatformSdk;
import app.util.SdkUtils;
import zenvario.ZenvaRioManager;
import com.cocos.game.HWKBAntiAddic;
import sdk.platform.BaseRequest;
import sdk.platform.SdkPlatform;
import ui.dialog.ConfigErrorDialog;

/**
 * The click listener of the tip dialogs' buttons. kind chooses what a click does, and target holds
 * what that kind acts on.
 */
public final class ActionListener implements View.OnClickListener {

    /**
     * Both fields are final, so one listener always performs the same action on the same object.
     */
    public final int kind;
    public final Object target;

    public ActionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0:
                // The kick dialog's button closes it and logs in again, as its text asks.
                SessionMonitor monitor = (SessionMonitor) this.target;
                // dismissAllowingStateLoss closes the dialog even when the activity has already
                // saved its state, a point where a plain dismiss would throw.
                monitor.kickDialog.dismissAllowingStateLoss();
                LoginSdkHolder.instance.login(monitor.activity);
                return;
            case 1:
                // The failed heartbeat tip's button closes it and checks the token again.
                ZenvaRioManager manager = (ZenvaRioManager) ((MixedTaskRunnable) this.target).target;
                // For this kind, target is a MixedTaskRunnable, and the manager is that runnable's
                // own target, not target itself.
                manager.retryTipDialog.dismissAllowingStateLoss();
                manager.checkAntiToken(0L);
                return;
            case 2:
                // The login expired tip's only button exits the game.
                SdkUtils.exitApp(((LoginManager) this.target).activity);
                return;
            case 3:
                // The maintenance notice's "exit game" button exits the game.
                SdkUtils.exitApp(((BaseDialogFragment) this.target).activity);
                return;
            case 4:
                // The init failure tip cannot be closed; its button exits the game.
                SdkUtils.exitApp(((PlatformSdk) this.target).activity);
                return;
            case 5:
                // The start-up check's failure tip closes and the check runs again.
                SdkPlatform platform = (SdkPlatform) this.target;
                // A tap that the check would drop (within 800 ms of its last call) leaves the tip
                // open, so the next tap retries.
                if (System.currentTimeMillis() - BaseRequest.lastRequestTime < 800L) {
                    return;
                }
                // Example: a last request at 10,000 ms and a tap at 10,500 ms give 500 < 800, so
                // the tip stays; a tap at 10,900 ms gives 900 and closes it.
                platform.tipDialog.dismiss();
                HWKBAntiAddic.init(platform.activity);
                return;
            default:
                // The config error dialog's "exit game" button exits the game.
                SdkUtils.exitApp(((ConfigErrorDialog) this.target).getActivity());
                return;
        }
    }
}
