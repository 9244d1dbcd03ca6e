/*
 * Gives each anti-addiction test the same starting state and the tools to drive it. setUpLogin
 * starts StandInServer and points the shared CrashSdk reporter at this application as game 1001,
 * online. It also saves a login of u1, builds an activity, and clears what an earlier test left in
 * the shared anti manager, the heartbeat timer and the window timer. Subclasses queue a heartbeat
 * answer built from result and pop, then start the check with startAndAnswer. They move the main
 * looper with idle, advance and await, and read requests and last to see what reached the server.
 */
package zenvario;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.common.ApplicationHolder;
import app.crash.CrashReporter;
import app.crash.CrashSdk;
import app.login.LoginSdkHolder;
import app.util.SdkUtils;
import sdk.platform.BaseRequest;
import app.login.LoginTestSupport;
import server.StandInServer;

/**
 * Shared set-up of the anti-addiction tests: a saved login of user u1, a fresh activity, the
 * shared timers stopped, and helpers to answer the heartbeat and wait for the main thread.
 */
public abstract class AntiTestBase {

    Application app;
    ActivityController<Activity> controller;
    Activity activity;
    /**
     * The antiManager of the process-wide LoginSdkHolder.instance, so it keeps its dialogs and
     * counters from test to test unless setUpLogin clears them.
     */
    ZenvaRioManager manager;

    @Before
    public void setUpLogin() {
        // The server is started first, because the login reset and every later request go to it.
        StandInServer.start();
        LoginTestSupport.resetServer();
        app = RuntimeEnvironment.getApplication();
        // The reporter is a static singleton. The game id set here is the gid=1001 that
        // HeartbeatTest finds in the heartbeat query. offlineMode 0 starts each test online, and
        // enterOfflineMode later sees it turn to 1.
        CrashReporter reporter = CrashSdk.reporter;
        reporter.appContext = app;
        reporter.gameId = "1001";
        reporter.ejection = 0;
        reporter.offlineMode = 0;
        // The saved login: its base64 form is exactly the KBU header the heartbeat sends, and u1
        // becomes the uid of its query.
        BaseRequest.putLoginPref(app, "state", SdkUtils.base64EncodeString("u1|2|tok1"));
        BaseRequest.putLoginPref(app, "nick", "nick1");
        // setup() takes the activity through create, start and resume and makes it visible, so
        // dialogs can be shown on it.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        manager = LoginSdkHolder.instance.antiManager;
        // The manager outlives each test, so its dialog, float window, pop config, retry tip and
        // retry count are reset here; dialogShowing and the offline retry test read these fields.
        manager.dialog = null;
        manager.floatWindow = null;
        manager.popConfig = null;
        manager.retryTipDialog = null;
        manager.popupView = null;
        manager.retryCount = 0;
        // The heartbeat timer is static. Emptying its pending list and setting resultCode to 0
        // keeps a mode from an earlier test, such as 200 or 201, out of the next test's
        // assertions.
        HeartbeatHolder.timer.pendingList.clear();
        HeartbeatHolder.timer.resultCode = 0;
        // Stops the window timer and drops its queued tick; otherwise idling or advancing the
        // looper could run a tick left by an earlier test.
        TimerState state = WindowHolder.state;
        state.isRunning = false;
        state.handler.removeCallbacks(state.tickTask);
        // Two more statics a test may have changed are returned to their empty values.
        ApplicationHolder.instance.kickDialog = null;
        SdkUtils.lastClickTime = 0;
    }

    /** Runs the main looper until cond holds (at most 10 s of real time). */
    static void await(BooleanSupplier cond) throws InterruptedException {
        // Up to 200 rounds of 50 ms, so about 10 s of real time. Each round runs the main-looper
        // tasks already due, then sleeps so network threads can post their answers. Sleeping does
        // not move the looper's clock, so delayed tasks need advance.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        // Checks cond once more after the loop, so a wait that ran out fails here rather than in a
        // later assertion.
        assertTrue(cond.getAsBoolean());
    }

    static void idle() {
        // Runs every task queued on the main looper that is due at the current looper time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long millis) {
        // Moves the looper clock forward by millis and runs each task that falls due on the way;
        // for example, a tick posted 1000 ms ahead fires on advance(1000).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static long requests(String path) {
        // Counts every request recorded by the server whose path equals path exactly, so callers
        // pass "hykb/heartbeat" or "sdkLog/" as the server records them.
        return StandInServer.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    static StandInServer.Received last(String path) {
        // The latest match wins, because found is overwritten on each match; the result is null
        // when no such request was received.
        StandInServer.Received found = null;
        for (StandInServer.Received r : StandInServer.requests()) {
            if (r.path.equals(path)) {
                found = r;
            }
        }
        return found;
    }

    /** Starts the anti-addiction check the way a login does and waits for the answer. */
    void startAndAnswer(int code, JSONObject result) throws Exception {
        // Queues one answer for the next heartbeat: HTTP status 200, with a body whose code field,
        // not the status, picks the anti-addiction mode.
        StandInServer.answerNext("hykb/heartbeat", 200, new JSONObject().put("code", code)
                .put("message", "m").put("result", result).toString());
        // Starts the check as a login would; the answer is handled off the test thread, so the
        // test waits for its effect.
        SdkUtils.startZenvaRio(activity);
        // The session's grantCode taking the token of result shows the answer has been handled;
        // idle then runs what that handling posted to the main thread.
        await(() -> result.optString("token").equals(manager.session.grantCode));
        idle();
    }

    static JSONObject result(int interval, int remaining, String token, JSONArray pops, JSONArray countdown)
            throws Exception {
        // interval and time_remaining are in seconds, as HeartbeatTest reads them back in
        // intervalSeconds and remainingSeconds; idcard_status is always 1.
        return new JSONObject().put("idcard_status", 1).put("interval", interval)
                .put("time_remaining", remaining).put("token", token)
                .put("pop_config", pops).put("countdown", countdown);
    }

    /** A popup of the given type shown at moment, with buttons named by their funcs. */
    static JSONObject pop(int type, int moment, String content, String... funcs) throws Exception {
        // Each func becomes a button named "b-" plus func, so dialogText shows b-exit_game or
        // b-wssfxx.
        JSONArray buttons = new JSONArray();
        for (String func : funcs) {
            buttons.put(new JSONObject().put("name", "b-" + func).put("func", func));
        }
        // before_start 125, with the text and format below, shows as 还剩2分5秒 in HeartbeatTest,
        // since 125 s is 2 min 5 s; the two tips show joined as tip1tip2.
        return new JSONObject().put("type", type).put("moment", moment).put("content", content)
                .put("tips", new JSONArray().put("tip1").put("tip2"))
                .put("link", new JSONObject().put("name", "详情").put("url_info",
                        new JSONObject().put("url", "https://www.3839.com/detail")))
                .put("buttons", buttons)
                .put("switch_account_button", new JSONObject().put("show", true).put("name", "切换账号"))
                .put("before_start", 125)
                .put("before_start_text", "还剩%before_start%")
                .put("before_start_format", "%min%分%sec%秒");
    }

    boolean dialogShowing() {
        // False until the dialog fragment exists, has built its Dialog and shows it, so
        // await(this::dialogShowing) can be polled before any dialog exists.
        return manager.dialog != null && manager.dialog.getDialog() != null
                && manager.dialog.getDialog().isShowing();
    }

    String dialogText(int id) {
        // Works only on a showing dialog: with no dialog, or an id missing from its layout, this
        // throws NullPointerException.
        return ((TextView) manager.dialog.getDialog().findViewById(id)).getText().toString();
    }
}
