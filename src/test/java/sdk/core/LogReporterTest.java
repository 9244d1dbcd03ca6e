package sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.crash.CrashSdk;
import app.util.SdkUtils;
import sdk.platform.BaseRequest;
import app.login.LoginTestSupport;
import server.StandInServer;

/** Event reports: what reaches sdkLog/, and at most one report of an action every 3 s. */
@RunWith(RobolectricTestRunner.class)
public class LogReporterTest {

    private Application app;

    @Before
    public void setUp() {
        StandInServer.start();
        LoginTestSupport.resetServer();
        // lastReportTimes is static, so without clearing it a report from an earlier test could
        // still fall inside the throttling window.
        LogReporter.lastReportTimes.clear();
        app = RuntimeEnvironment.getApplication();
        CrashSdk.reporter.appContext = app;
        CrashSdk.reporter.gameId = "1001";
        // The state is stored Base64-encoded as u7|2|tok. Its first field comes back as userId in
        // each report, and the whole encoded string comes back as the KBU header.
        BaseRequest.putLoginPref(app, "state", SdkUtils.base64EncodeString("u7|2|tok"));
    }

    /** The sdkLog/ requests received, as their form bodies plus the KBU and packageName headers. */
    public static List<Map<String, String>> reports() throws Exception {
        List<Map<String, String>> reports = new ArrayList<>();
        for (StandInServer.Received r : StandInServer.requests()) {
            if (r.path.equals("sdkLog/")) {
                Map<String, String> form = new HashMap<>();
                for (String pair : r.body.split("&")) {
                    // The limit of 2 keeps a value that contains = in one piece. Decoding as UTF-8
                    // restores the non-ASCII action names and the ? and = inside requestUrl.
                    String[] kv = pair.split("=", 2);
                    form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
                }
                form.put("host", r.host);
                form.put("header.KBU", r.headers.get("KBU"));
                form.put("header.packageName", r.headers.get("packageName"));
                reports.add(form);
            }
        }
        return reports;
    }

    static Map<String, String> byAction(List<Map<String, String>> reports, String action) {
        for (Map<String, String> report : reports) {
            if (action.equals(report.get("action"))) {
                return report;
            }
        }
        // The failure message includes the full list, so it shows which actions did arrive.
        throw new AssertionError("no report of " + action + " in " + reports);
    }

    @Test
    public void anActionIsSentOnceIn3SecondsAndEachActionOnce() throws Exception {
        BaseRequest.reportLoginAuthFailure(1, "first");
        // One second is well inside the 3 second window, so the second auth failure must still be
        // throttled.
        Thread.sleep(1000);
        BaseRequest.reportLoginAuthFailure(2, "second");
        BaseRequest.reportAntiRequestError(3, "hykb/heartbeat?uid=u7", "third");
        // Reports are sent off the test thread, so this loop drains the main looper and polls up
        // to 200 times, 50 ms apart, until two reports are recorded.
        for (int i = 0; i < 200 && reports().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The extra wait gives an unthrottled third report time to arrive before the count is
        // checked.
        Thread.sleep(300);
        List<Map<String, String>> reports = reports();
        assertEquals(2, reports.size());

        Map<String, String> auth = byAction(reports, "快爆app授权失败");
        assertEquals("sdk.3839app.com", auth.get("host"));
        // The message and code are those of the first call, so the later call of the same action
        // is the one that was dropped.
        assertEquals("first", auth.get("errorMsg"));
        assertEquals("1", auth.get("errorCode"));
        assertEquals("1001", auth.get("gameId"));
        assertEquals("u7", auth.get("userId"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), auth.get("osVersion"));
        assertEquals(Build.MODEL, auth.get("device"));
        assertEquals(app.getPackageName(), auth.get("header.packageName"));

        Map<String, String> anti = byAction(reports, "防沉迷接口请求");
        assertEquals("third", anti.get("errorMsg"));
        assertEquals("hykb/heartbeat?uid=u7", anti.get("requestUrl"));
        assertEquals(SdkUtils.base64EncodeString("u7|2|tok"), anti.get("header.KBU"));
        assertTrue(anti.containsKey("fcm_switch"));
    }
}
