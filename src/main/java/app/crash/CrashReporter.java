/*
 * Installs CrashHandler as the process-wide default uncaught-exception handler and uploads the
 * crash log saved by an earlier run. init keeps the application context, creates the shared
 * handler on first use, hands it the context, sends the file named under "crash-file-path" through
 * LogReporter.report, and only then installs the handler. Because the upload runs on the calling
 * thread before installation, a crash during it is not recorded by this handler. appContext is
 * read elsewhere, for example by NetworkErrorResult through CrashSdk.reporter.
 */
package app.crash;

import android.content.Context;
import android.text.TextUtils;

import sdk.core.LogReporter;
import sdk.platform.BaseRequest;
import sdk.upload.UploadParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CrashReporter {

    /**
     * Static, so shared by all reporters, unlike the other fields.
     */
    public static int orientation = 0;
    public String networkErrorTip;
    public boolean configLoaded;
    public int fcmSwitch;
    public int ejection;
    public int offlineMode;
    public Context appContext;
    public String gameId;
    public String gameName;
    public String gameIcon;
    public String serverErrorTip;
    public String closeTips;
    public AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * A null context makes the whole call a no-op.
     */
    public final void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
            // Double-checked creation under the class lock, so concurrent init calls end up with
            // one handler.
            if (CrashHandler.instance == null) {
                synchronized (CrashHandler.class) {
                    if (CrashHandler.instance == null) {
                        CrashHandler.instance = new CrashHandler();
                    }
                }
            }
            CrashHandler handler = CrashHandler.instance;
            Context applicationContext = context.getApplicationContext();
            handler.context = applicationContext;
            // The earlier crash log is uploaded here, before this handler replaces the default
            // one.
            reportCrashLog(applicationContext);
            // Saved before it is replaced, so CrashHandler can pass every crash on to the earlier
            // handler. A later init finds the handler itself installed and keeps the earlier one.
            if (Thread.getDefaultUncaughtExceptionHandler() != handler) {
                handler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            }
            Thread.setDefaultUncaughtExceptionHandler(handler);
            // configLoaded guards only this read; ReportConfig's static setup itself runs once per
            // process whatever the flag says.
            if (!configLoaded) {
                configLoaded = true;
                // Reading the field makes sure the report configuration is loaded
                Object configHandler = ReportConfig.config.handler;
            }
        }
    }

    /**
     * Reads the saved crash file whole and sends it as the "errorMsg" field of one report; an
     * empty path skips the upload.
     */
    private void reportCrashLog(Context context) {
        System.out.println("jdoe reportCrashLog");
        // Same preferences file and key that CrashHandler writes; the default "" means no crash
        // path was stored.
        String path = context.getSharedPreferences(BaseRequest.getLoginPrefsName(), Context.MODE_PRIVATE).getString("crash-file-path", "");
        System.out.println("jdoe reportCrashLog filePath = " + path);
        if (!TextUtils.isEmpty(path)) {
            File crashLogFile = new File(path);
            // 使用 try-with-resources 语句确保资源在使用后自动关闭
            try (BufferedReader reader = new BufferedReader(new FileReader(crashLogFile))) {
                String line;
                StringBuilder stringBuilder = new StringBuilder();
                // readLine drops line endings, so each line gets "\n" back and non-empty text ends
                // with a newline.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("errorMsg", stringBuilder.toString());
                map.put("action", "崩溃日志上报");
                map.put("bizType", "common");
                map.put("sdkVersion", "1.4.4.4");
                UploadParams params = new UploadParams();
                params.context = context;
                LogReporter.report(map, null, params);
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

    }

}
