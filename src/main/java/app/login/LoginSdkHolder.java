/*
 * Builds the single shared LoginManager when the class loads and gives it a mode-1
 * UserGrantController. It also creates a ZenvaRioManager with its own mode-0 controller, zero
 * retries, and separate AntiPopupCallbacks for dismiss, click and the heartbeat timer. Every
 * reader of instance sees this fully wired object.
 */
package app.login;


import zenvario.ZenvaRioManager;
import zenvario.AntiPopupCallback;
import zenvario.HeartbeatHolder;
import zenvario.UserGrantController;
import app.crash.CrashSdk;
import app.util.LogUtils;

public abstract class LoginSdkHolder {
    public static final LoginManager instance;

    static {
        LoginManager manager = new LoginManager();
        manager.loginCallback = new UserGrantController(manager, 1);
        String tag = manager.tag;
        CrashSdk.reporter.getClass();
        LogUtils.logInfo(tag, "isPaidAndLoginAnit:false");
        ZenvaRioManager antiManager = new ZenvaRioManager();
        antiManager.session = new UserGrantController(antiManager, 0);
        antiManager.retryCount = 0;
        antiManager.dismissCallback = new AntiPopupCallback(antiManager);
        AntiPopupCallback popupCallback = new AntiPopupCallback(antiManager);
        antiManager.clickCallback = new AntiPopupCallback(antiManager);
        HeartbeatHolder.timer.callback = popupCallback;
        manager.antiManager = antiManager;
        instance = manager;
    }
}
