/*
 * Sends SDK log events to the server, throttled per action. report records the time for the action
 * in a map shared across threads, adds game, user and device fields to params, and queues a POST
 * HttpRequestTask on BackgroundExecutor. The result is reported to a TaskDispatcher built from
 * uploadParams.
 */
package sdk.core;

import android.os.Build;

import app.crash.CrashSdk;
import app.crash.ReportConfig;
import app.util.BackgroundExecutor;
import app.util.SdkUtils;
import net.jalvovia.DefaultHttpManager;
import net.jalvovia.HttpRequestTask;
import sdk.callback.TaskDispatcher;
import sdk.upload.UploadParams;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public abstract class LogReporter {

    /**
     * Maps each action to the time its last report was sent. params must contain action, because
     * ConcurrentHashMap throws a NullPointerException on a null key.
     */
    public static final ConcurrentHashMap<String, Long> lastReportTimes = new ConcurrentHashMap<>();
    /**
     * Built once when the class loads, so ReportConfig.config must already be set up when
     * LogReporter is first used.
     */
    public static final String logUrl = ((String) ((ServerConfig) ReportConfig.config.handler).createConfig().handler).concat("sdkLog/");

    public static void report(HashMap params, HashMap headers, UploadParams uploadParams) {
        // the same action is reported at most once every 3 seconds
        String action = (String)params.get("action");
        long lastTime = 0;
        Long savedTime = lastReportTimes.get(action);
        if (savedTime != null) {
            lastTime = savedTime;
        }
        long currentTime = System.currentTimeMillis();
        // Example: with the last report at 10000, a report at 12500 gives 9500 <= 10000 and is
        // dropped, while one at 13001 gives 10001 and is sent. A report at exactly 13000 is still
        // dropped.
        if (currentTime - 3000 <= lastTime) {
            // Дубликат события, пропускаем
            return;
        }
        
        // Обновляем время последнего события
        lastReportTimes.put(action, currentTime);
        
        // add base params
        params.put("gameId", "" + CrashSdk.reporter.gameId);
        params.put("userId", "" + SdkUtils.getAccountId());
        // osVersion goes in as an Integer, while the other added fields are Strings.
        params.put("osVersion", Build.VERSION.SDK_INT);
        params.put("device", Build.MODEL);

        // requestType 1 makes HttpRequestTask send a POST, with params as the body and headers as
        // request properties.
        HttpRequestTask httpRequestTask = new HttpRequestTask((DefaultHttpManager) ReportConfig.config.context, logUrl, headers, params, new TaskDispatcher(uploadParams, 7), 1);
        BackgroundExecutor.executor.execute(httpRequestTask);
    }

}
