/*
 * Drives login for the SDK. login checks the activity, drops fast double clicks and requires crash
 * reporter init. startLoginUi then shows either a headless authorize fragment or a web dialog,
 * each given a LoginSessionHolder that points back here. Failures go through onLoginFailed to the
 * current loginListener, which each login call replaces. loadQuickPlayUser reads a user from a
 * content provider and grants it through loginCallback; showLoginLimit configures and shows the
 * limit dialog, and release tears down the anti-addiction manager.
 */
package app.login;

import android.app.Activity;
import android.app.DialogFragment;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;

import com.m3839.sdk.login.bean.HykbUser;
import com.newgame.NewCards.R;

import zenvario.ZenvaRioHolder;
import zenvario.ZenvaRioManager;
import zenvario.HeartbeatHolder;
import zenvario.UserGrantController;
import app.crash.CrashReporter;
import app.crash.CrashSdk;
import app.model.NetworkErrorResult;
import app.overlay.FloatingWindow;
import app.presenter.ActivityPresenter;
import app.util.LogUtils;
import app.util.SdkUtils;
import net.selladex.MethodInvoker;
import sdk.platform.LoginResultHandler;
import sdk.platform.PlatformHolder;

public final class LoginManager extends ActivityPresenter {
    /**
     * Set by LoginSdkHolder to a mode-1 UserGrantController bound to this manager;
     * loadQuickPlayUser grants provider users through it.
     */
    public UserGrantController loginCallback;
    /**
     * Replaced on every login call; onLoginFailed reports through it.
     */
    public LoginCallback loginListener;
    /**
     * Created once on first use on older app versions and shown again by later logins.
     */
    public LoginWebDialog guideDialog;
    /**
     * Created once on first use and reconfigured on each showLoginLimit call.
     */
    public LoginLimitDialog limitDialog;
    /**
     * Set by LoginSdkHolder; release does nothing while it is null.
     */
    public ZenvaRioManager antiManager;
    public HykbUser user;

    /**
     * On version 237 and later, an existing fragment found by its tag is reused and its
     * authorization restarted, so repeated logins never add a second fragment.
     */
    public final void startLoginUi(Activity activity) {
        // Version 237 and later authorize through a headless fragment; older versions use the dialog.
        if (SdkUtils.isAppVersionAtLeast(237L, activity)) {
            AuthorizeFragment existing = (AuthorizeFragment) activity.getFragmentManager().findFragmentByTag("com.hykb.sdk:login");
            if (existing == null) {
                AuthorizeFragment newFragment = new AuthorizeFragment(0);
                activity.getFragmentManager().beginTransaction().add(newFragment, "com.hykb.sdk:login")
                        .commitAllowingStateLoss();
                newFragment.callback = new LoginSessionHolder(this);
                return;
            }
            existing.startAuthorize();
            return;
        }
        // The dialog and its LoginSessionHolder are built once; later calls only show it again.
        if (guideDialog == null) {
            (guideDialog = new LoginWebDialog(0)).parent = new LoginSessionHolder(this);
        }
        guideDialog.show(activity);
    }

    /**
     * Queries the protocol uri; if the cursor's extras hold data, it grants the uid, nick, type
     * and token from them and returns true. A null cursor or empty extras returns false.
     */
    public final boolean loadQuickPlayUser(Activity activity, String protocol) {
        LogUtils.logInfo("jsmith", "getQuickPlayRuntimeUserInfo protocol = ".concat(protocol));
        Uri uri = Uri.parse(protocol);
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            BaseBundle extras = cursor.getExtras();
            if (extras != null && extras != Bundle.EMPTY) {
                // A missing key reads as null and is passed on to grantUser as null.
                String uid = extras.getString("user_info_sdk_id");
                String token = extras.getString("user_info_sdk_token");
                String type = extras.getString("user_info_sdk_type");
                String nick = extras.getString("user_info_sdk_nick");
                LogUtils.logInfo("jsmith", "getQuickPlayRuntimeUserInfo extras = uid = " + uid);
                loginCallback.grantUser(uid, nick, type, token, "", 0);
                cursor.close();
                return true;
            }
            LogUtils.logInfo("jsmith", "getQuickPlayRuntimeUserInfo extras = null");
            cursor.close();
            return false;
        }
        LogUtils.logInfo("jsmith", "getQuickPlayRuntimeUserInfo query = null");
        return false;
    }

    /**
     * Stops with no UI when the activity is null, on a fast double click, or before the crash
     * reporter is initialized. A null activity and a missing init fail with -1 and their message.
     */
    public final void login(Activity activity) {
        LoginResultHandler platformCallback = SdkUtils.loginStateStore;
        // Wraps the current platform callback for this attempt; the wrapper becomes loginListener
        // before any failure is reported.
        MethodInvoker invoker = new MethodInvoker(this, platformCallback, activity, false);
        // The activity is saved before any check, so showLoginLimit later uses the activity from
        // the latest login call, even a null one.
        this.activity = activity;
        this.loginListener = invoker;
        LoginResultHandler handler = (LoginResultHandler) invoker.first;
        if (activity == null) {
            onLoginFailed(-1, CrashSdk.reporter.appContext.getResources().getString(R.string.activity_empty));
            if (handler != null && handler.platform.userCallback != null) {
                PlatformHolder.platform.getClass();
                HykbUser user = LoginSdkHolder.instance.user;
            }
            return;
        }
        if (SdkUtils.isDoubleClick()) {
            LogUtils.logInfo(this.tag, "isFastDoubleClick == true");
            return;
        }
        CrashReporter reporter = CrashSdk.reporter;
        if (!reporter.initialized.get()) {
            onLoginFailed(-1, reporter.appContext.getResources().getString(R.string.page_not_init));
            if (handler != null && handler.platform.userCallback != null) {
                PlatformHolder.platform.getClass();
                HykbUser user = LoginSdkHolder.instance.user;
            }
            return;
        }
        // Reached only when all three checks pass.
        startLoginUi(activity);
    }

    /**
     * Logs the failure, wraps code and message in a NetworkErrorResult and forwards it to
     * loginListener; before any login call there is no listener and the error is only logged.
     */
    public final void onLoginFailed(int code, String msg) {
        String message = "onLoginFailure code:" + code + ",msg:" + msg;
        LogUtils.logInfo(tag, message);
        NetworkErrorResult error = new NetworkErrorResult(code, msg);
        LoginCallback listener = this.loginListener;
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Builds the limit dialog once. On each call it rebinds the cancel (0) and confirm (1)
     * listeners, sets the HTML and button labels, then shows the dialog on the activity saved by
     * login.
     */
    public final void showLoginLimit(String html, String cancelLabel, String confirmLabel) {
        LogUtils.logInfo(tag, "showLoginLimitDialog");
        if (limitDialog == null) {
            limitDialog = new LoginLimitDialog(0);
        }
        LoginLimitDialog dialog = limitDialog;
        dialog.getClass();
        dialog.cancelListener = new LoginLimitClickListener(dialog, 0);
        dialog.confirmListener = new LoginLimitClickListener(dialog, 1);
        dialog.htmlContent = html;
        dialog.cancelText = cancelLabel;
        dialog.confirmText = confirmLabel;
        dialog.show(this.activity);
    }

    /**
     * Resets anti-addiction state, stops the heartbeat, unregisters lifecycle callbacks and closes
     * popups; does nothing when antiManager is null.
     */
    public final void release() {
        ZenvaRioManager antiManager = this.antiManager;
        if (antiManager != null) {
            antiManager.resetState();
            ZenvaRioHolder.INSTANCE.stopTimer();
            HeartbeatHolder.timer.stop();
            Activity host = antiManager.activity;
            if (host != null) {
                // Lifecycle callbacks are unregistered through the host activity's application;
                // without a host activity this step is skipped.
                host.getApplication().unregisterActivityLifecycleCallbacks(antiManager);
            }
            FloatingWindow floatWindow = antiManager.floatWindow;
            if (floatWindow != null) {
                floatWindow.dismiss();
            }
            antiManager.dismissDialog();
            DialogFragment popup = antiManager.popupView;
            if (popup != null) {
                popup.dismissAllowingStateLoss();
            }
            // floatWindow is read again after the dialogs close and dismissed if still set;
            // dismiss returns at once for a window that is not shown.
            FloatingWindow floatWindow2 = antiManager.floatWindow;
            if (floatWindow2 != null) {
                floatWindow2.dismiss();
            }
        }
    }
}
