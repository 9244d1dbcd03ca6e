/*
 * Drives game startup and login. initSdk stores the game id and initializes the crash reporter,
 * then checks the config assets and the network. It then reports an already initialized state,
 * stops with an offline error, or posts the game/init request. startLogin wires a
 * LoginResultHandler and the activity into LoginManager, tries quick-play authorization, and
 * otherwise falls back to LoginManager.login. The caller must set activity and initParams before
 * initSdk, and initConfig before the policy dialog is shown.
 */
package sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.newgame.NewCards.R;
import android.text.TextUtils;

import com.cocos.game.LogCleanupTask;

import java.util.HashMap;

import org.json.JSONObject;

import app.callback.ApiCallback;
import app.crash.CrashReporter;
import app.crash.CrashSdk;
import app.crash.ReportConfig;
import app.dialog.TipDialog;
import app.login.LoginDialogHost;
import app.login.LoginManager;
import app.login.LoginRequest;
import app.login.LoginResultListener;
import app.login.LoginSdkHolder;
import app.login.PlatformSdk;
import app.login.SdkHolder;
import app.session.ActionListener;
import app.util.BackgroundExecutor;
import app.util.LogUtils;
import app.util.SdkUtils;
import net.melroro.AppConfig;
import net.selladex.MethodInvoker;
import sdk.callback.TaskDispatcher;
import sdk.core.ServerConfig;
import ui.dialog.LoginPolicyDialog;

public final class SdkPlatform {
    public Activity activity;
    public InitConfig initConfig;
    public AppConfig initParams;
    public ServerConfig userCallback;
    public final ApiCallback requestConfig;
    public LoginPolicyDialog policyDialog;
    public TipDialog tipDialog;

    /**
     * ReportConfig.config.handler must already hold a ServerConfig when this runs, including when
     * PlatformHolder loads. requestConfig wraps a TaskDispatcher whose target invokes a config
     * created from that server.
     */
    public SdkPlatform() {
        ServerConfig server = (ServerConfig) ReportConfig.config.handler;

        ApiCallback base = new ApiCallback(11);
        base.context = this;

        TaskDispatcher dispatcher = new TaskDispatcher(11, false);
        ApiCallback configTemplate = server.createConfig();
        dispatcher.target = new MethodInvoker(configTemplate);
        base.handler = dispatcher;

        this.requestConfig = base;
    }

    /**
     * startLoginHandler is set before the double-click check, so even a dropped click replaces the
     * pending result handler.
     */
    public static void startLogin(SdkPlatform platform) {
        Activity activity = platform.activity;
        LoginResultHandler loginResult = new LoginResultHandler(platform);

        CrashReporter reporter = CrashSdk.reporter;
        reporter.init(activity.getApplicationContext());
        SdkUtils.startLoginHandler = loginResult;

        LoginManager loginManager = LoginSdkHolder.instance;
        LoginResultListener loginListener = new LoginResultListener(activity, 2);
        loginManager.activity = activity;
        loginManager.loginListener = loginListener;
        if (SdkUtils.isFastDoubleClick()) {
            LogUtils.logInfo(loginManager.tag, "isFastDoubleClick == true");
            return;
        }
        // When the reporter is not initialized, the pending handler gets code -2 with isLogin
        // false. That lands in the final branch of onPolicyResult and does not start a login.
        if (!reporter.initialized.get()) {
            reporter.appContext.getResources().getString(R.string.page_not_init);
            LoginResultHandler pendingResult = SdkUtils.startLoginHandler;
            if (pendingResult != null) {
                pendingResult.onPolicyResult(-2, false);
            }
            return;
        }
        // authorize through an installed client first, the login flow is the fallback
        if (SdkUtils.isQuickPlayHost(activity)
                && (loginManager.loadQuickPlayUser(activity, "content://com.hykb.hostgame/getAuth")
                || SdkUtils.getVersionCode(activity, "com.hykb.yuanshenmap") >= 46L
                && loginManager.loadQuickPlayUser(activity, "content://com.hykb.cloudgame/getAuth"))) {
            return;
        }
        loginManager.login(activity);
    }

    public void initSdk() {
        CrashReporter crash = CrashSdk.reporter;
        Activity activity = this.activity;
        AppConfig appData = this.initParams;
        String gameId = (String) appData.gameId;
        int orientation = appData.orientation;
        LoginResultHandler resultHandler = new LoginResultHandler(this);
        // The game id must be set before init and before any getLoginPrefsName call, because the
        // login prefs file name is built from it.
        crash.gameId = gameId;
        crash.init(activity.getApplicationContext());
        CrashReporter.orientation = orientation;

        // Init outcomes below are reported to this stored handler, as onLoginError(1009, ...) or
        // onLoginSuccess.
        SdkUtils.loginStateStore = resultHandler;

        Runnable startupTask = new LogCleanupTask(5);
        BackgroundExecutor.executor.execute(startupTask);


        LogUtils.logInfo("HykbPlatform", "initSdk");
        PlatformSdk sdk = SdkHolder.sdk;
        LoginResultListener sdkInitListener = new LoginResultListener(activity, 0);
        sdk.activity = activity;
        sdk.initCallback = sdkInitListener;
        // Init goes on only if at least one of the three .ini assets exists. With none, a toast is
        // shown and init stops. If the app context is null, the method simply ends.
        if (!BaseRequest.assetExists(activity, "hykb_login.ini")
                && !BaseRequest.assetExists(activity, "hykb_pay.ini")
                && !BaseRequest.assetExists(activity, "hykb_anti.ini")) {
            Context ctx = crash.appContext;
            if (ctx != null) {
                SdkUtils.showToastOnMainThread(ctx, "找不到该功能的配置文件，请查看SDK的接入文档");

                return;
            }
        } else {
            // 1 means a network is available, 0 means none.
            int networkStatus = !SdkUtils.isNetworkAvailable(activity) ? 0 : 1;
            LoginRequest loginRequest = (LoginRequest) sdk.requestFactory.model;

            // Without a network, init goes on past this block when the cached offline_login_init
            // is missing or cannot be read, or when its data.offlineMode is 1. A missing data
            // object throws inside the try and also continues. Any other cached value shows a tip
            // with an exit button and reports error 1009.
            offlineCheck:
            if (networkStatus == 0) {
                SharedPreferences sp = crash.appContext.getSharedPreferences(BaseRequest.getLoginPrefsName(), Context.MODE_PRIVATE);
                String OfflineLoginInit = sp.getString("offline_login_init", "");
                if (!TextUtils.isEmpty(OfflineLoginInit)) {
                    try {
                        JSONObject dataObj = new JSONObject(OfflineLoginInit);
                        JSONObject data = dataObj.optJSONObject("data");

                        // an enabled offline mode lets the init go on without a network
                        if (1 == data.optInt("offlineMode", 0)) {
                            crash.offlineMode = 1;
                            break offlineCheck;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break offlineCheck;
                    }
                    LoginDialogHost mask = new LoginDialogHost(0);
                    ActionListener callback = new ActionListener(sdk, 4);
                    mask.confirmText = "退出游戏";
                    mask.confirmListener = callback;
                    mask.showTip(sdk.activity, 0);

                    String errorMsg = crash.appContext.getResources().getString(R.string.init_failed_offline);
                    LogUtils.logInfo("HykbPlatform", "onInitFailureListener");

                    LoginResultHandler loginResult = SdkUtils.loginStateStore;
                    if (loginResult != null) {
                        loginResult.onLoginError(1009, errorMsg);
                    }
                    return;
                }
            }

            // An initialized reporter skips the network request and reports the current user to
            // the stored handler. If that user is null, onLoginSuccess restarts the login.
            if (crash.initialized.get()) {
                LogUtils.logInfo("HykbPlatform", "onInitedListener");
                LoginResultHandler loginResult = SdkUtils.loginStateStore;
                if (loginResult != null) {
                    loginResult.onLoginSuccess(LoginSdkHolder.instance.user);
                }
            } else {
                // Posts game/init with gameId, time and sign plus the common params. The
                // ApiCallback built from the login request and this dispatcher is handed over to
                // receive the result.
                TaskDispatcher dispatcher = new TaskDispatcher(sdk.requestFactory, 10);
                long time = System.currentTimeMillis();
                // The sign covers the game id, "0", path and time, so the time sent below must be
                // this same value.
                String sign = SdkUtils.buildSign(crash.gameId, "0", "game/init", String.valueOf(time), "YOUR_SIGN_KEY");

                HashMap requestParams = new HashMap();
                requestParams.put("gameId", crash.gameId);
                requestParams.put("time", time);
                requestParams.put("sign", sign);

                String url = "game/init";
                HashMap commonParams = BaseRequest.getCommonParams();
                ApiCallback requestConfig = new ApiCallback(loginRequest, dispatcher, 9, false);

                loginRequest.request.postRequest(url, requestParams, commonParams, requestConfig);
            }
        }
    }
}
