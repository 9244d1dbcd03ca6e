/*
 * Handles several unrelated jobs, chosen by the `kind` number fixed at construction, with `target`
 * holding the object that job works on. The one-argument constructor makes `target` a flat header
 * name/value list or, for kind 1, a route set. HTTP results arrive through `onHttpError` and
 * `onHttpResponse`, which log them and hand them off through `ThreadHelper.post`. Load results
 * arrive through `onLoadSuccess` and `onLoadFailure`, which switch on `kind` to drive the session
 * monitor, the anti-addiction check, SDK init or the login config flow. `onResponse` and
 * `onFailure` finish a download task, writing to memory or to a temp file, and
 * `parseConfigResponse` turns a config JSON reply into an `InitConfig` for a callback's load
 * methods.
 */
package sdk.callback;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.lib.CocosDownloader;
import com.cocos.lib.GlobalObject;
import com.cocos.lib.RequestErrorTask;
import com.m3839.sdk.login.bean.HykbUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONException;
import org.json.JSONObject;

import zenvario.ZenvaRioHolder;
import zenvario.ZenvaRioManager;
import zenvario.AntiConfig;
import zenvario.AntiDialogConfig;
import zenvario.DefaultPopupStyle;
import zenvario.CountdownTimer;
import zenvario.HeartbeatHolder;
import zenvario.HeartbeatTimer;
import zenvario.TimerState;
import zenvario.UserGrantController;
import zenvario.WindowHolder;
import app.callback.ApiCallback;
import app.crash.CrashReporter;
import app.crash.CrashSdk;
import app.dialog.BaseTipDialog;
import app.dialog.TipDialog;
import app.presenter.ActivityPresenter;
import app.login.GameInfo;
import app.login.ApiResult;
import app.login.LoginHost;
import app.login.LoginManager;
import app.login.LoginResultListener;
import app.login.UserInfo;
import app.login.LoginSdkHolder;
import app.login.PlatformSdk;
import app.login.SdkRequestFactory;
import app.model.ResultBase;
import app.overlay.FloatingWindow;
import app.session.ActionListener;
import app.session.SessionMonitor;
import app.util.LogUtils;
import app.util.SdkUtils;
import app.util.ThreadHelper;
import http.ResponseHandler;
import presenter.BasePresenter;
import sdk.platform.BaseRequest;
import sdk.platform.InitConfig;
import sdk.platform.LoginResultHandler;
import sdk.platform.SdkPlatform;
import ui.dialog.ConfigErrorDialog;
import ui.dialog.LoginPolicyDialog;

public final class TaskDispatcher implements ResponseCallback, ResponseHandler {
    /**
     * Picks the branch taken in every switch below; it is final, so one instance always keeps the
     * same behavior.
     */
    public final int kind;
    /**
     * Its runtime type depends on `kind` and the constructor used, and each method casts it
     * without a check, so a `target` that does not match the method called throws
     * `ClassCastException`.
     */
    public Object target;

    /**
     * Leaves `target` null; the boolean argument is not read.
     */
    public TaskDispatcher(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * The caller supplies the object that the chosen `kind` will cast `target` to.
     */
    public TaskDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 1 gets a `LinkedHashSet`, which `removeRoute` uses; any other kind gets an `ArrayList`
     * with room for 20 entries, which the header methods use as a flat name/value list.
     */
    public TaskDispatcher(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.target = new LinkedHashSet();
                return;
            default:
                this.target = new ArrayList(20);
                return;
        }
    }

    /**
     * Appends the name and then the trimmed value, so names sit at even indexes and values at the
     * following odd ones. No validation and no duplicate removal happen here; `setHeader` does
     * both. Example: name "Accept" with value " x " adds "Accept" and "x".
     */
    public void addHeader(String name, String value) {
        ArrayList arrayList = (ArrayList) this.target;
        arrayList.add(name);
        arrayList.add(value.trim());
    }

    public void removeByKey(String name) {
        // Names and values are stored in pairs, so both entries are removed together.
        for (int i = 0; i < ((ArrayList) this.target).size(); i += 2) {
            // Matching ignores case. The first remove deletes the name, which shifts the value
            // down into index i, so the second remove deletes the value.
            if (name.equalsIgnoreCase((String) ((ArrayList) this.target).get(i))) {
                ((ArrayList) this.target).remove(i);
                ((ArrayList) this.target).remove(i);
                // Together with the loop's i += 2, this revisits the same index, which now holds
                // the next pair. Example: [A,1,a,2] with name "a": i=0 matches and the list
                // becomes [a,2]; i goes to -2 and then 0, matches again, and the list ends empty.
                i -= 2;
            }
        }
    }

    /**
     * Validation runs before the list is touched. Every pair whose name matches case-insensitively
     * is removed, and exactly one pair is then appended at the end, so the header moves to the
     * last position.
     */
    public void setHeader(String name, String value) {
        HeaderValidator.checkName(name);
        HeaderValidator.checkValue(value, name);
        removeByKey(name);
        addHeader(name, value);
    }

    /**
     * Both branches log the same text and post a `RequestErrorTask` carrying this instance, the
     * code and the message; only the last argument differs: 1 for kind 6, 2 for any other kind.
     */
    public void onHttpError(int code, String message) {
        switch (this.kind) {
            case 6:
                LogUtils.logError("HttpDefaultManager", "code = " + code + ", errorMessage = " + message);
                ThreadHelper.post(new RequestErrorTask(this, code, message, 1));
                return;
            default:
                LogUtils.logError("HttpDefaultManager", "code = " + code + ", errorMessage = " + message);
                ThreadHelper.post(new RequestErrorTask(this, code, message, 2));
                return;
        }
    }

    /**
     * `response.target` must be an `InputStream`. The whole body is read into one string and
     * logged, then posted as a `MultiTaskRunnable` with 3 for kind 6 and 5 for any other kind.
     */
    public void onHttpResponse(TaskDispatcher response) throws IOException {
        switch (this.kind) {
            case 6:
                String readStreamToString = BaseRequest.readStreamToString((InputStream) response.target);
                LogUtils.logInfo("HttpDefaultManager", "response = " + readStreamToString);
                ThreadHelper.post(new com.cocos.lib.MultiTaskRunnable(this, readStreamToString, 3));
                return;
            default:
                String responseText = BaseRequest.readStreamToString((InputStream) response.target);
                LogUtils.logInfo("HttpDefaultManager", "response = " + responseText);
                ThreadHelper.post(new com.cocos.lib.MultiTaskRunnable(this, responseText, 5));
                return;
        }
    }

    /**
     * Receives a parsed result, whose type depends on `kind`, and applies it to the object held in
     * `target`.
     */
    public void onLoadSuccess(Object obj) {
        switch (this.kind) {
            case 3:
                Boolean result = (Boolean) obj;
                // For kind 3, `target` is an `ApiCallback` whose context is the `SessionMonitor`;
                // a true result does nothing.
                SessionMonitor monitor = (SessionMonitor) ((ApiCallback) this.target).context;
                boolean booleanValue = result;
                monitor.getClass();
                // A false result ends the session: the timer stops, the login is released, the
                // stored login fields are cleared and the notice dialog is shown.
                if (!booleanValue) {
                    // Setting the flags alone would not stop a tick already queued, so the pending
                    // `tickTask` is also removed from its handler.
                    TimerState timerState = WindowHolder.state;
                    timerState.isRunning = false;
                    timerState.isPaused = true;
                    timerState.handler.removeCallbacks(timerState.tickTask);
                    LoginResultListener callback = monitor.callback;
                    if (callback != null) {
                        LoginManager loginManager = LoginSdkHolder.instance;
                        loginManager.release();
                        Context context = callback.activity;
                        if (context != null) {
                            // Three separate synchronous commits reset "timestamp" to 0 and
                            // "state" and "nick" to empty strings in the login prefs file; the
                            // same three resets appear in the init and config paths below.
                            SharedPreferences.Editor edit = context.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).edit();
                            edit.putLong("timestamp", 0L);
                            edit.commit();
                            SharedPreferences.Editor edit2 = context.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).edit();
                            edit2.putString("state", "");
                            edit2.commit();
                            SharedPreferences.Editor edit3 = context.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).edit();
                            edit3.putString("nick", "");
                            edit3.commit();
                        }
                        // The login listener is dropped after release, so late results from the
                        // released login are not delivered through it.
                        loginManager.loginListener = null;
                    }
                    // The dialog is built once and kept on the monitor. Later false results show
                    // it again only when it is not visible, so repeated results never stack
                    // dialogs.
                    Fragment kickDialog = monitor.kickDialog;
                    if (kickDialog == null) {
                        BaseTipDialog newDialog = new BaseTipDialog();
                        monitor.kickDialog = newDialog;
                        newDialog.title = "\u6e29\u99a8\u63d0\u793a";
                        newDialog.htmlContent = "检测到当前账号已在其他设备登录，为保障你的账号安全，请重新登录。";
                        newDialog.confirmText = "确定";
                        // The confirm button is handled by an `ActionListener` built with the
                        // monitor and 0.
                        newDialog.confirmListener = new ActionListener(monitor, 0);
                        newDialog.show(monitor.activity);
                    } else if (!kickDialog.isVisible()) {
                        monitor.kickDialog.show(monitor.activity);
                    }
                }
                return;
            case 4:
                // For kind 4, `obj` is a `DefaultPopupStyle` whose data is an `AntiConfig`, and
                // `target` is the `UserGrantController`.
                ResultBase resultBase = (DefaultPopupStyle) obj;
                UserGrantController userGrantController = (UserGrantController) this.target;
                LogUtils.logInfo(userGrantController.tag, "check loadSuccess");
                // Once the activity is finished, the result is dropped and no state is stored.
                if (((ZenvaRioManager) userGrantController.view).isActivityFinished()) {
                    return;
                }
                AntiConfig antiConfig = (AntiConfig) resultBase.data;
                int status = antiConfig.idcardStatus;
                // The saved state is split on "|", and its first field is used as the key under
                // which `idcardStatus` is stored. Example: "u1|x" stores the status under "u1". An
                // empty saved state or an empty first field stores nothing.
                String savedState = SdkUtils.getSavedState();
                String str = "";
                if (!TextUtils.isEmpty(savedState)) {
                    String[] split = savedState.split("\\|");
                    if (split != null && split.length > 0) {
                        str = split[0];
                    }
                    if (!TextUtils.isEmpty(str)) {
                        SharedPreferences.Editor edit4 = CrashSdk.reporter.appContext.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).edit();
                        edit4.putInt(str, status);
                        edit4.commit();
                    }
                }
                CrashReporter crashReporter = CrashSdk.reporter;
                // Only in offline mode 1 with `idcardStatus` 1: offline mode is set to 0 before
                // the stored JSON is parsed, so it stays 0 even if parsing throws. If that JSON's
                // code is 1000, its data gets "fcm" set to 0 and it is written back.
                if (crashReporter.offlineMode == 1 && antiConfig.idcardStatus == 1) {
                    try {
                        crashReporter.offlineMode = 0;
                        String string = crashReporter.appContext.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).getString("offline_login_user", "");
                        if (!BaseRequest.isEmpty(string)) {
                            JSONObject jSONObject = new JSONObject(string);
                            JSONObject optJSONObject = jSONObject.optJSONObject("data");
                            if (jSONObject.optInt("code") == 1000) {
                                optJSONObject.put("fcm", 0);
                            }
                            String offlineData = jSONObject.toString();
                            BaseRequest.putLoginPref(crashReporter.appContext, "offline_login_user", offlineData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The token and the result code are handed on, and `retryCount` is reset so that a
                // later failure in `onLoadFailure` starts its retry count from zero.
                userGrantController.grantCode = antiConfig.token;
                HeartbeatTimer heartbeatTimer = HeartbeatHolder.timer;
                int resultCode = resultBase.code;
                heartbeatTimer.resultCode = resultCode;
                ZenvaRioManager zenvaRioManager = (ZenvaRioManager) userGrantController.view;
                zenvaRioManager.retryCount = 0;
                // Code 100 is handled here; codes 200 to 203 go to the inner switch, and any other
                // code changes nothing beyond the fields just set.
                switch (resultCode) {
                    // Code 100 stops both timers, unregisters the lifecycle callbacks and closes
                    // the floating window and both dialogs, so nothing is left running from this
                    // check.
                    case 100:
                        LogUtils.logInfo(zenvaRioManager.tag, "onAntiPlayGame");
                        ZenvaRioHolder.INSTANCE.stopTimer();
                        heartbeatTimer.stop();
                        Activity activity = zenvaRioManager.activity;
                        if (activity != null) {
                            activity.getApplication().unregisterActivityLifecycleCallbacks(zenvaRioManager);
                        }
                        FloatingWindow floatingWindow = zenvaRioManager.floatWindow;
                        if (floatingWindow != null) {
                            floatingWindow.dismiss();
                        }
                        zenvaRioManager.dismissDialog();
                        DialogFragment dialogFragment = zenvaRioManager.dialog;
                        if (dialogFragment != null) {
                            dialogFragment.dismissAllowingStateLoss();
                            return;
                        }
                        return;
                    default:
                        switch (resultCode) {
                            // Code 200 stores and applies the config and closes the dialogs, with
                            // no countdown.
                            case 200:
                                LogUtils.logInfo(zenvaRioManager.tag, "onAntiPlayGameByHeart");
                                zenvaRioManager.popConfig = antiConfig;
                                ZenvaRioManager.applyConfig(antiConfig);
                                zenvaRioManager.dismissDialog();
                                DialogFragment dialogFragment2 = zenvaRioManager.dialog;
                                if (dialogFragment2 != null) {
                                    dialogFragment2.dismissAllowingStateLoss();
                                    return;
                                }
                                return;
                            // Code 201 does the same as 200 and then starts a countdown from
                            // `popList`.
                            case 201:
                                LogUtils.logInfo(zenvaRioManager.tag, "onAntiPlayGameByHeartAndRemoteCountDown");
                                zenvaRioManager.popConfig = antiConfig;
                                ZenvaRioManager.applyConfig(antiConfig);
                                zenvaRioManager.dismissDialog();
                                DialogFragment dialogFragment3 = zenvaRioManager.dialog;
                                if (dialogFragment3 != null) {
                                    dialogFragment3.dismissAllowingStateLoss();
                                }
                                zenvaRioManager.onCountDown(antiConfig.popList);
                                return;
                            // Code 202 counts down only when `popList` has entries; an empty list
                            // closes the dialogs as 200 does.
                            case 202:
                                String tag = zenvaRioManager.tag;
                                LogUtils.logInfo(tag, "onAntiPlayGameByHeartAndLocalCountDown");
                                zenvaRioManager.popConfig = antiConfig;
                                ZenvaRioManager.applyConfig(antiConfig);
                                if (antiConfig.popList.size() == 0) {
                                    LogUtils.logInfo(tag, "onAntiPlayGameByHeartAndLocalCountDown 222");
                                    zenvaRioManager.dismissDialog();
                                    DialogFragment dialogFragment4 = zenvaRioManager.dialog;
                                    if (dialogFragment4 != null) {
                                        dialogFragment4.dismissAllowingStateLoss();
                                        return;
                                    }
                                    return;
                                }
                                LogUtils.logInfo(tag, "onAntiPlayGameByHeartAndLocalCountDown 333");
                                zenvaRioManager.onCountDown(antiConfig.popList);
                                return;
                            // Code 203 shows the ban dialog, unregisters the lifecycle callbacks
                            // and stops the heartbeat; the countdown restarts only if `popList`
                            // has entries.
                            case 203:
                                LogUtils.logInfo(zenvaRioManager.tag, "onAntiBanGame");
                                zenvaRioManager.popConfig = antiConfig;
                                zenvaRioManager.showAntiDialog(antiConfig.popList);
                                Activity activity2 = zenvaRioManager.activity;
                                if (activity2 != null) {
                                    activity2.getApplication().unregisterActivityLifecycleCallbacks(zenvaRioManager);
                                }
                                heartbeatTimer.stop();
                                if (antiConfig.popList.size() > 0) {
                                    AntiDialogConfig antiDialogConfig = (AntiDialogConfig) antiConfig.popList.get(0);
                                    CountdownTimer countdownTimer = ZenvaRioHolder.INSTANCE;
                                    countdownTimer.stopTimer();
                                    // `stopTimer` runs before the new seconds and callback are
                                    // set, so the old run does not continue with the new values.
                                    // The tick is posted only when the timer is not running and
                                    // has seconds left; with 0 seconds the fields are set but
                                    // nothing is posted.
                                    int remainingSeconds = countdownTimer.remainingSeconds = antiDialogConfig.remainingSeconds;
                                    countdownTimer.callback = zenvaRioManager.clickCallback;
                                    if (!countdownTimer.running && remainingSeconds > 0) {
                                        HeartbeatTimer.mainHandler.post(countdownTimer.tickRunnable);
                                        countdownTimer.running = true;
                                        countdownTimer.paused = false;
                                        return;
                                    }
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                }
            // For kind 10, `obj` is an `ApiResult` holding `GameInfo`, and `target` is the
            // `SdkRequestFactory`; results for a finished activity are dropped.
            case 10:
                ResultBase resultBase2 = (ApiResult) obj;
                SdkRequestFactory sdkRequestFactory = (SdkRequestFactory) this.target;
                if (((PlatformSdk) sdkRequestFactory.view).isActivityFinished()) {
                    return;
                }
                int initCode = resultBase2.code;
                // Code 1000 is success: the game name and icon are stored and the shared
                // initialized flag is set to true before any listener work.
                if (initCode == 1000) {
                    CrashReporter reporter = CrashSdk.reporter;
                    GameInfo gameInfo = (GameInfo) resultBase2.data;
                    reporter.gameName = gameInfo.gameName;
                    reporter.gameIcon = gameInfo.gameIcon;
                    reporter.initialized.set(true);
                    PlatformSdk hykbSdk = (PlatformSdk) sdkRequestFactory.view;
                    GameInfo initInfo = (GameInfo) resultBase2.data;
                    LoginResultListener initCallback = hykbSdk.initCallback;
                    // Without an init callback, the game info and the initialized flag are stored
                    // but no login is restored and the listener is not called.
                    if (initCallback != null) {
                        LogUtils.logInfo("HykbPlatform", "onInitSuccessListener doInitSuccess");
                        // `ejection` is copied only when an init callback exists.
                        reporter.ejection = initInfo.ejection;
                        Activity activity3 = initCallback.activity;
                        try {
                            // When `isTrialValid` passes the validity, the current user's fields a
                            // through d, plus the avatar and consumption from the stored
                            // "user_last_record", are passed to `grantUser` to restore the login.
                            if (SdkUtils.isTrialValid(initInfo.validity)) {
                                HykbUser user = SdkUtils.getCurrentUser();
                                UserInfo loginRecord = UserInfo.fromJson(reporter.appContext.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0)
                                        .getString("user_last_record", ""));
                                LoginManager loginManager = LoginSdkHolder.instance;
                                String uid = user.a;
                                String nick = user.b;
                                String type = user.c;
                                String token = user.d;
                                String avatar = loginRecord.avatar;
                                int consumption = loginRecord.consumption;
                                LoginResultListener newPresenter = new LoginResultListener(activity3, 1);
                                // The activity and a new listener are set on the shared
                                // LoginManager before grantUser, so its callbacks see this
                                // activity.
                                loginManager.activity = activity3;
                                loginManager.loginListener = newPresenter;
                                loginManager.loginCallback.grantUser(uid, nick, type, token, avatar, consumption);
                            } else {
                                Context context3 = reporter.appContext;
                                if (context3 != null) {
                                    SharedPreferences.Editor edit5 = context3.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).edit();
                                    edit5.putLong("timestamp", 0L);
                                    edit5.commit();
                                    SharedPreferences.Editor edit6 = context3.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).edit();
                                    edit6.putString("state", "");
                                    edit6.commit();
                                    SharedPreferences.Editor edit7 = context3.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).edit();
                                    edit7.putString("nick", "");
                                    edit7.commit();
                                }
                                LoginResultHandler loginListener = SdkUtils.loginStateStore;
                                if (loginListener != null) {
                                    loginListener.onLoginSuccess(null);
                                }
                            }
                        } catch (Exception e) {
                            LoginResultHandler loginListener = SdkUtils.loginStateStore;
                            if (loginListener != null) {
                                loginListener.onLoginSuccess(null);
                            }
                        }
                    }
                    return;
                } else if (initCode == 1102) {
                    CrashSdk.reporter.initialized.set(false);
                    ActivityPresenter baseView = (PlatformSdk) sdkRequestFactory.view;
                    GameInfo gameInfo = (GameInfo) resultBase2.data;
                    baseView.getClass();
                    LoginHost loginHost = new LoginHost(0);
                    Activity activity4 = baseView.activity;
                    String maintenanceContent = gameInfo.maintenanceContent;
                    loginHost.title = "\u7ef4\u62a4\u516c\u544a";
                    loginHost.htmlContent = maintenanceContent;
                    loginHost.confirmText = "退出游戏";
                    loginHost.show(activity4);
                    loginHost.presenter = new TaskDispatcher(baseView, 9);
                    return;
                } else {
                    CrashSdk.reporter.initialized.set(false);
                    ((PlatformSdk) sdkRequestFactory.view).onInitFailure(resultBase2.code, resultBase2.message);
                    return;
                }
            default:
                // For the default kind, `obj` is the `InitConfig` built by `parseConfigResponse`;
                // with no `SdkPlatform` in the callback context, nothing happens.
                InitConfig initConfig = (InitConfig) obj;
                SdkPlatform sdkPlatform = (SdkPlatform) ((ApiCallback) this.target).context;
                if (sdkPlatform != null) {
                    sdkPlatform.initConfig = initConfig;
                    // `channelId` is filled from the reply's "validity" and counts days. The
                    // stored "timestamp" is in seconds, hence the *1000 against the millisecond
                    // clock. Example: `channelId` 7 and `firstTime` 1,000,000 give `expireTime`
                    // 1,604,800, so the stored login counts only while the clock lies strictly
                    // between 1,000,000,000 and 1,604,800,000 ms.
                    if (initConfig.channelId > 0) {
                        long firstTime = sdkPlatform.activity.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).getLong("timestamp", 0L);
                        long expireTime = (initConfig.channelId * 86400L) + firstTime;
                        long currentTimeMillis = System.currentTimeMillis();
                        String[] split2 = BaseRequest.loadState(sdkPlatform.activity).split("\\|");
                        LogUtils.logInfo("m3839", "info = " + split2 + ", expireTime = " + expireTime + ",currentTime = " + currentTimeMillis + ", firstTime = " + firstTime);
                        // An unset, expired or future timestamp clears the stored login and falls
                        // through to the policy dialog.
                        if (firstTime <= 0 || expireTime * 1000 <= currentTimeMillis || firstTime * 1000 >= currentTimeMillis) {
                            Context context4 = sdkPlatform.activity;
                            SharedPreferences.Editor edit8 = context4.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).edit();
                            edit8.putLong("timestamp", 0L);
                            edit8.commit();
                            SharedPreferences.Editor edit9 = context4.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).edit();
                            edit9.putString("state", "");
                            edit9.commit();
                            SharedPreferences.Editor edit10 = context4.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).edit();
                            edit10.putString("nick", "");
                            edit10.commit();
                        } else if (split2.length > 0) {
                            String userKey = split2[0];
                            if (sdkPlatform.activity.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).getInt(userKey, 0) != 3) {
                                sdkPlatform.initSdk();
                                return;
                            }
                        }
                    }
                    // `gameId` holds the reply's "contentNet" text, which the policy dialog
                    // receives as its "content" argument; the dialog is kept on the platform and
                    // shown under a fixed tag.
                    String policyContent = initConfig.gameId;
                    LoginPolicyDialog loginPolicyDialog = new LoginPolicyDialog(0);
                    Bundle bundle = new Bundle();
                    bundle.putString("content", policyContent);
                    loginPolicyDialog.setArguments(bundle);
                    sdkPlatform.policyDialog = loginPolicyDialog;
                    loginPolicyDialog.show(sdkPlatform.activity.getFragmentManager(), "com.fcm.sdk:login.policy");
                    return;
                }
                return;
        }
    }

    /**
     * Receives a request failure and applies it to the object held in `target` according to
     * `kind`.
     */
    public void onLoadFailure(int code, String msg) {
        switch (this.kind) {
            case 3:
                // Kind 3 only logs the failure; the session monitor and its timer are left as they
                // are.
                LogUtils.logError("b", "code = " + code + ",msg = " + msg);
                ((SessionMonitor) ((ApiCallback) this.target).context).getClass();
                return;
            case 4:
                UserGrantController userGrantController = (UserGrantController) this.target;
                LogUtils.logInfo(userGrantController.tag, "check loadFailure code:" + code + ",msg:" + msg);
                if (((ZenvaRioManager) userGrantController.view).isActivityFinished()) {
                    return;
                }
                ZenvaRioManager zenvaRioManager = (ZenvaRioManager) userGrantController.view;
                zenvaRioManager.getClass();
                // In offline mode 1 the dialog closes. With no saved count, or once `retryCount`
                // reaches 2, the failure is posted as a `MixedTaskRunnable`. Otherwise the token
                // is checked again at once with both timers stopped. Example: failures with
                // `retryCount` 0 and then 1 retry; the third failure is posted.
                if (CrashSdk.reporter.offlineMode == 1) {
                    zenvaRioManager.dismissDialog();
                    LogUtils.logInfo(zenvaRioManager.tag, "getUserIdcardStatus:" + SdkUtils.getSavedCount() + ",retryCount:" + zenvaRioManager.retryCount);
                    if (SdkUtils.getSavedCount() <= 0) {
                        ThreadHelper.post(new com.cocos.lib.MixedTaskRunnable(zenvaRioManager, code, 2));
                        return;
                    } else if (zenvaRioManager.retryCount < 2) {
                        zenvaRioManager.checkAntiToken(0L);
                        ZenvaRioHolder.INSTANCE.stopTimer();
                        HeartbeatHolder.timer.stop();
                        zenvaRioManager.retryCount++;
                        return;
                    } else {
                        ThreadHelper.post(new com.cocos.lib.MixedTaskRunnable(zenvaRioManager, code, 2));
                        return;
                    }
                }
                // Outside offline mode the failure is treated as code 200: the heartbeat is
                // stopped before it is restarted, so only one runs, with the last config's
                // interval or 60 when no config exists yet.
                HeartbeatTimer heartbeatTimer = HeartbeatHolder.timer;
                heartbeatTimer.resultCode = 200;
                heartbeatTimer.stop();
                AntiConfig antiConfig = zenvaRioManager.popConfig;
                heartbeatTimer.startHeart(antiConfig != null ? antiConfig.interval : 60);
                return;
            case 10:
                // Kind 10 passes the transport code and message to `onInitFailure`, unless the
                // activity is finished.
                SdkRequestFactory sdkRequestFactory = (SdkRequestFactory) this.target;
                if (((PlatformSdk) sdkRequestFactory.view).isActivityFinished()) {
                    return;
                }
                ((PlatformSdk) sdkRequestFactory.view).onInitFailure(code, msg);
                return;
            default:
                // Code 1101 shows the config error dialog. Any other code reuses one tip dialog,
                // created once with a retry `ActionListener` built with the platform and 5, and
                // shows it with the current code.
                SdkPlatform sdkPlatform = (SdkPlatform) ((ApiCallback) this.target).context;
                if (sdkPlatform != null) {
                    if (code == 1101) {
                        new ConfigErrorDialog(0).show(sdkPlatform.activity.getFragmentManager(), "com.fcm.sdk:config.error");
                        return;
                    }
                    if (sdkPlatform.tipDialog == null) {
                        TipDialog tipDialog = new TipDialog(0);
                        sdkPlatform.tipDialog = tipDialog;
                        tipDialog.confirmText = "重试";
                        tipDialog.confirmListener = new ActionListener(sdkPlatform, 5);
                    }
                    sdkPlatform.tipDialog.showTip(sdkPlatform.activity, code);
                    return;
                }
                return;
        }
    }

    /**
     * Synchronized on this instance; `target` is the `LinkedHashSet` made by the kind-1
     * constructor.
     */
    public synchronized void removeRoute(Route route) {
        ((LinkedHashSet) this.target).remove(route);
    }

    /**
     * Completes a download task held in `target`. Status codes from 200 to 206 write the body to
     * memory or to the temp file; any other code reports -2 with the response message. A missing
     * global context returns before the body is read, and the finally block then has no streams to
     * close.
     */
    @Override
    public void onResponse(Exchange exchange, Response response) {
        com.cocos.lib.DownloadTask task = (com.cocos.lib.DownloadTask) this.target;
        String path = task.path;
        int taskId = task.taskId;
        CocosDownloader cocosDownloader = task.downloader;
        // One 4096-byte buffer serves both the memory and the file paths.
        byte[] buffer = new byte[4096];
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            int code = response.code;
            ResponseBody body = response.body;
            if (code >= HttpURLConnection.HTTP_OK && code <= HttpURLConnection.HTTP_PARTIAL) {
                Context context = GlobalObject.getContext();
                if (context == null) {
                    return;
                }
                SharedPreferences sharedPreferences = context.getSharedPreferences("breakpointDownloadSupport", 0);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // task.downloadStart is added to the body length, and downloaded counting starts
                // from it. Example: a body of 1000 bytes with task.downloadStart 500 gives total
                // 1500. A body length of 0 or less, with task.downloadStart 0, gives a total of 0 or
                // less.
                long total = body.contentLength() + task.downloadStart;
                // Recorded once per task.url key, and only for file downloads: true when the total
                // is known and positive. The key is removed again after the file download
                // finishes.
                if (path.length() > 0 && !sharedPreferences.contains(task.url)) {
                    if (total > 0) {
                        edit.putBoolean(task.url, true);
                    } else {
                        edit.putBoolean(task.url, false);
                    }
                    edit.commit();
                }
                // Counting starts at `downloadStart`, so the progress values passed to
                // `onProgress` cover the whole file, not only this response.
                long downloaded = task.downloadStart;
                inputStream = body.source().inputStream();
                if (path.length() <= 0) {
                    // No target file: keep the whole response in memory.
                    ByteArrayOutputStream byteArrayOutputStream;
                    // The memory buffer is sized to `total` when that is known and positive, and
                    // to 4096 otherwise.
                    if (total > 0) {
                        byteArrayOutputStream = new ByteArrayOutputStream((int) total);
                    } else {
                        byteArrayOutputStream = new ByteArrayOutputStream(4096);
                    }
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read != -1) {
                            downloaded += read;
                            byteArrayOutputStream.write(buffer, 0, read);
                            // Each chunk reports its own size, the running count and `total`; the
                            // next task starts only after `onFinish` hands over the bytes.
                            cocosDownloader.onProgress(task.taskId, read, downloaded, total);
                        } else {
                            cocosDownloader.onFinish(taskId, 0, null, byteArrayOutputStream.toByteArray());
                            cocosDownloader.runNextTaskIfExists();
                            break;
                        }
                    }
                } else {
                    // Append to the temp file when resuming a partial download.
                    if (task.downloadStart <= 0) {
                        // With task.downloadStart 0 or less the file is truncated. Otherwise new
                        // bytes are appended after the existing ones.
                        fileOutputStream = new FileOutputStream(task.tempFile, false);
                    } else {
                        fileOutputStream = new FileOutputStream(task.tempFile, true);
                    }
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        downloaded += read;
                        fileOutputStream.write(buffer, 0, read);
                        cocosDownloader.onProgress(task.taskId, read, downloaded, total);
                    }
                    // The stream is flushed before the rename, so the bytes are written through
                    // before `tempFile` is moved to `finalFile`.
                    fileOutputStream.flush();
                    String error = null;
                    // An existing regular file at task.finalFile must be deleted before
                    // task.tempFile can take its place. If the delete or the rename fails, or
                    // task.finalFile is a directory, an error is reported and the next task is not
                    // started.
                    if (!task.finalFile.exists()) {
                        task.tempFile.renameTo(task.finalFile);
                    } else if (!task.finalFile.isDirectory()) {
                        if (task.finalFile.delete()) {
                            task.tempFile.renameTo(task.finalFile);
                        } else {
                            error = "Can't remove old file:" + task.finalFile.getAbsolutePath();
                        }
                    }
                    // Checking `isFile` after the rename also catches a directory at `finalFile`:
                    // neither delete nor rename runs, so that case reports "Can't rename file".
                    if (error == null && !task.finalFile.isFile()) {
                        error = "Can't rename file:" + task.tempFile.getAbsolutePath();
                    }
                    if (error == null) {
                        cocosDownloader.onFinish(taskId, 0, null, null);
                        cocosDownloader.runNextTaskIfExists();
                    } else {
                        cocosDownloader.onFinish(taskId, 0, error, null);
                    }
                    // The download-support key for the URL is removed after success and after
                    // error alike.
                    if (sharedPreferences.contains(task.url)) {
                        edit.remove(task.url);
                        edit.commit();
                    }
                }
            } else {
                // Requested range not satisfiable: drop the partial file.
                if (code == 416) {
                    File file = new File(task.tempPath);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
                // Non-success statuses report code -2 with the HTTP message and do not start the
                // next task.
                cocosDownloader.onFinish(taskId, -2, response.message, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            cocosDownloader.onFinish(taskId, 0, e.toString(), null);
        } finally {
            // Both streams are closed here on every path; a close error is only logged.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e2) {
                Log.e("CocosDownloader", e2.toString());
            }
        }
    }

    @Override
    public void onFailure(IOException e) {
        com.cocos.lib.DownloadTask task = (com.cocos.lib.DownloadTask) this.target;
        task.downloader.onFinish(task.taskId, 0, e.toString(), null);
    }

    /**
     * Only the third argument receives the result; the first is used only for `getClass`. A
     * malformed reply throws `JSONException` before any callback runs. "validity" becomes
     * `channelId` and "contentNet" becomes `gameId`, while "status" and "content" are read and
     * dropped. A missing "data" gives an empty `InitConfig`. Only code 1000 reaches
     * `onLoadSuccess`; a missing code reads as 0 and goes to `onLoadFailure` with "msg".
     */
    public static void parseConfigResponse(TaskDispatcher taskDispatcher, String str, TaskDispatcher callback) throws JSONException {
        taskDispatcher.getClass();
        JSONObject json = new JSONObject(str);
        int code = json.optInt("code");
        String msg = json.optString("msg");
        JSONObject data = json.optJSONObject("data");
        InitConfig initConfig;
        if (data == null) {
            initConfig = new InitConfig();
        } else {
            data.optInt("status");
            data.optString("content");
            int validity = data.optInt("validity");
            String contentNet = data.optString("contentNet");
            initConfig = new InitConfig();
            initConfig.gameId = contentNet;
            initConfig.channelId = validity;
        }
        if (code == 1000) {
            callback.onLoadSuccess(initConfig);
        } else {
            callback.onLoadFailure(code, msg);
        }
    }
}
