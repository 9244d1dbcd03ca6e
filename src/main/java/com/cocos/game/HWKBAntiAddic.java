/*
 * Initializes an anti-addiction SDK from an activity. After passing an 800 ms throttle shared
 * through BaseRequest, it stores the activity, the config and a fresh ServerConfig on the shared
 * SdkPlatform, then points the crash reporter at the game id and the application context. If the
 * hykb_anti.ini asset exists, it posts a signed game/init/loginSwitch request whose result goes to
 * an AntiInitRequest. Without that asset, it shows a toast when a context is available.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import app.callback.ApiCallback;
import app.crash.CrashReporter;
import app.crash.CrashSdk;
import app.crash.ReportConfig;
import app.util.SdkUtils;
import net.melroro.AppConfig;
import net.selladex.MethodInvoker;
import sdk.callback.TaskDispatcher;
import sdk.core.ServerConfig;
import sdk.platform.AntiInitRequest;
import sdk.platform.BaseRequest;
import sdk.platform.PlatformHolder;
import sdk.platform.SdkPlatform;

public class HWKBAntiAddic {

    public static void init(Activity activity) {
        AppConfig appConfig = new AppConfig(0);
        appConfig.gameId = "YOUR_GAME_ID";
        // Starts as throttled and is cleared only when enough time has passed since the last
        // recorded call.
        int throttled = 1;
        appConfig.orientation = 1;
        // Calls repeated within 800 ms of the previous one are ignored
        synchronized (BaseRequest.class) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - BaseRequest.lastRequestTime >= 800L) {
                throttled = 0;
            }
            // The timestamp advances on ignored calls too, so each gap is measured from the
            // previous call, not from the last accepted one: calls at 0, 500 and 1200 ms leave
            // gaps of 500 and 700, so only the first can pass.
            BaseRequest.lastRequestTime = currentTimeMillis;
        }
        if (throttled == 0) {
            SdkPlatform sdkPlatform = PlatformHolder.platform;
            ServerConfig userCallback = new ServerConfig();
            sdkPlatform.activity = activity;
            sdkPlatform.initParams = appConfig;
            sdkPlatform.userCallback = userCallback;
            CrashReporter sdkContext = CrashSdk.reporter;
            sdkContext.gameId = (String) appConfig.gameId;
            sdkContext.init(activity.getApplicationContext());
            if (BaseRequest.assetExists(activity, "hykb_anti.ini")) {
                ApiCallback dispatcherHolder = sdkPlatform.requestConfig;
                TaskDispatcher task = new TaskDispatcher(dispatcherHolder, 12);
                // The handler must be a TaskDispatcher and its target a MethodInvoker, or these
                // casts throw ClassCastException.
                TaskDispatcher dispatcher = (TaskDispatcher) dispatcherHolder.handler;
                long currentTimeMillis = System.currentTimeMillis();
                String time = String.valueOf(currentTimeMillis);
                String gameId = (String) appConfig.gameId;
                // The signature covers the same millisecond value that is sent as time: a string
                // here, but a Long in params.
                String sign = SdkUtils.buildSign(gameId, "0", "game/init/loginSwitch", time, "YOUR_SIGN_KEY");
                HashMap params = new HashMap<>();
                params.put("gameId", gameId);
                params.put("time", currentTimeMillis);
                params.put("sign", sign);
                HashMap extraParams = new HashMap<>();
                extraParams.put("packageName", sdkContext.appContext.getPackageName());
                extraParams.put("sdkVersion", "1.2.4.1");
                ApiCallback operateHolder = ReportConfig.config;
                Object operateValue = operateHolder.handler;
                extraParams.put("operateSdkVersion", "1.4.4.4");
                AntiInitRequest callback = new AntiInitRequest(dispatcher, task);
                ((MethodInvoker) dispatcher.target).postRequest("game/init/loginSwitch", params, extraParams, callback);
                return;
            }
            Context context = sdkContext.appContext;
            if (context != null) {
                SdkUtils.showToast(context,
                        "\u627e\u4e0d\u5230\u8be5\u529f\u80fd\u7684\u914d\u7f6e\u6587\u4ef6\uff0c\u8bf7\u67e5\u770bSDK\u7684\u63a5\u5165\u6587\u6863");
                return;
            }
        }
    }

}
