/*
 * Runs the heartbeat after a login against answers queued on StandInServer. It checks the effects
 * on HeartbeatHolder.timer, on the countdown in ZenvaRioHolder.INSTANCE, and on the manager's
 * dialog and float window. The answer code picks the mode: 200 applies the config quietly, 201
 * shows the pop dialog, and 202 shows it only for a non-empty pop list. 203 stops the heartbeat
 * and counts down to a new check, and 100 stops everything. Time moves only through advance, so
 * ticks, countdowns and the background pause are checked at exact looper times; enterOfflineMode
 * prepares the offline cases.
 */
package zenvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.newgame.NewCards.R;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import app.crash.CrashSdk;
import app.util.SdkUtils;
import net.melroro.AppConfig;
import sdk.platform.BaseRequest;
import sdk.platform.PlatformHolder;
import server.StandInServer;

/** The heartbeat after a login: its request, the answers 200 to 203 and 100, ticks, failures. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest extends AntiTestBase {

    @Test
    public void startSendsTheHeartbeatAnd200AppliesTheConfig() throws Exception {
        startAndAnswer(200, result(30, 7200, "t200", new JSONArray(), new JSONArray()));
        StandInServer.Received r = last("hykb/heartbeat");
        assertEquals("GET", r.method);
        // token=null because no answer has given a token yet, and duration=0 on this first check;
        // gid comes from the reporter's gameId 1001, set in setUpLogin.
        for (String part : new String[] {"uid=u1", "token=null", "duration=0", "ptid=1020", "gid=1001"}) {
            assertTrue(r.query, r.query.contains(part));
        }
        assertEquals(app.getPackageName(), r.headers.get("packageName"));
        // KBU carries the saved login state unchanged, still base64 encoded.
        assertEquals(SdkUtils.base64EncodeString("u1|2|tok1"), r.headers.get("KBU"));
        HeartbeatTimer timer = HeartbeatHolder.timer;
        assertTrue(timer.running);
        assertEquals(30, timer.intervalSeconds);
        assertEquals(7200, timer.remainingSeconds);
        assertEquals(200, timer.resultCode);
        // The answer leaves 1 under the user id u1 in the login prefs; the offline retry test
        // seeds the same entry before its failures.
        assertEquals(1, app.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).getInt("u1", 0));
        assertFalse(dialogShowing());
    }

    @Test
    public void answer201ShowsThePopupDialog() throws Exception {
        startAndAnswer(201, result(60, 600, "t201", new JSONArray().put(pop(1, 0, "<b>休息</b>", "exit_game", "wssfxx")),
                new JSONArray()));
        await(this::dialogShowing);
        // The HTML of content shows as its text only, and the tip shows before_start 125 as 2 min
        // 5 s.
        assertEquals("休息", dialogText(R.id.tv_public_policy));
        assertEquals("还剩2分5秒", dialogText(R.id.tv_public_policy_tip));
        assertEquals("tip1tip2", dialogText(R.id.tv_warm_tip));
        assertEquals("详情", dialogText(R.id.tv_detail));
        // With funcs exit_game then wssfxx, the confirm button takes wssfxx and the cancel button
        // takes exit_game.
        assertEquals("b-wssfxx", dialogText(R.id.confirm_txt));
        assertEquals("b-exit_game", dialogText(R.id.cancel_txt));
        assertEquals("切换账号", dialogText(R.id.tv_switch_account));
        // A 201 answer keeps the heartbeat running while the dialog shows.
        assertTrue(HeartbeatHolder.timer.running);
    }

    @Test
    public void answer202CountsDownOnlyANonEmptyPopList() throws Exception {
        // The first 202 answer has an empty pop list: no dialog appears, yet time_remaining 600 is
        // still applied.
        startAndAnswer(202, result(60, 600, "t202a", new JSONArray(), new JSONArray()));
        assertEquals(null, manager.dialog);
        assertEquals(600, HeartbeatHolder.timer.remainingSeconds);
        // The second 202 answer carries one pop and 500 s left; checkAntiToken sends this check
        // without waiting for a heartbeat tick.
        StandInServer.answerNext("hykb/heartbeat", 200, new org.json.JSONObject().put("code", 202)
                .put("result", result(60, 500, "t202b", new JSONArray().put(pop(1, 0, "c", "exit_game")), new JSONArray()))
                .toString());
        manager.checkAntiToken(5);
        await(this::dialogShowing);
        assertEquals(500, HeartbeatHolder.timer.remainingSeconds);
    }

    @Test
    public void answer203BansAndCountsDownToANewCheck() throws Exception {
        org.json.JSONObject ban = pop(1, 0, "ban", "exit_game");
        // before_start 3 makes the countdown run out within the test.
        ban.put("before_start", 3);
        startAndAnswer(203, result(60, 0, "t203", new JSONArray().put(ban), new JSONArray()));
        // 203 stops the heartbeat itself and starts the separate countdown instead.
        assertFalse(HeartbeatHolder.timer.running);
        CountdownTimer countdown = ZenvaRioHolder.INSTANCE;
        assertTrue(countdown.running);
        await(this::dialogShowing);
        advance(1000);
        // One second in, 3 has become 2, shown as 0 min 2 s.
        assertEquals("还剩0分2秒", dialogText(R.id.tv_public_policy_tip));
        advance(2000);
        // Two more seconds take it to 0: the countdown pauses and a new check goes out, the second
        // heartbeat request, with token=null although t203 was granted.
        assertTrue(countdown.paused);
        await(() -> requests("hykb/heartbeat") == 2);
        assertTrue(last("hykb/heartbeat").query.contains("token=null"));
    }

    @Test
    public void answer100StopsEverything() throws Exception {
        startAndAnswer(201, result(60, 600, "t100a", new JSONArray().put(pop(1, 0, "c", "exit_game")), new JSONArray()));
        await(this::dialogShowing);
        // The body has only a token, with no message or pop config; code 100 alone must close the
        // dialog and stop the heartbeat and the countdown.
        StandInServer.answerNext("hykb/heartbeat", 200, "{\"code\":100,\"result\":{\"token\":\"t100b\"}}");
        manager.checkAntiToken(5);
        await(() -> "t100b".equals(manager.session.grantCode));
        idle();
        assertFalse(dialogShowing());
        assertFalse(HeartbeatHolder.timer.running);
        assertFalse(ZenvaRioHolder.INSTANCE.running);
    }

    @Test
    public void ticksCheckEveryIntervalShowCountdownEntriesAndCheckAtZero() throws Exception {
        // Two countdown entries, type 2 at moment 4 and type 1 at moment 3, against 5 s remaining
        // and a 2 s interval.
        JSONArray countdown = new JSONArray().put(pop(2, 4, "float", "exit_game")).put(pop(1, 3, "dialog", "exit_game"));
        startAndAnswer(201, result(2, 5, "tick", new JSONArray(), countdown));
        advance(800);
        // The type 2 entry shows as the float window, and the type 1 entry a second later as a
        // dialog on the test's activity.
        assertTrue(manager.floatWindow.shown);
        advance(1000);
        assertEquals("dialog", manager.dialog.config.content);
        assertSame(activity, manager.dialog.activity);
        // At the 2 s interval a check goes out with duration=2, matching that interval.
        await(() -> requests("hykb/heartbeat") == 2);
        assertTrue(last("hykb/heartbeat").query.contains("duration=2"));
        // The answer to that check restarts the heartbeat; then 3 s before the end in mode 201.
        await(() -> HeartbeatHolder.timer.intervalSeconds == 60);
        // Forces mode 201 with 3 s left; reset clears the recorded requests, so the single check
        // sent at zero can be counted.
        HeartbeatHolder.timer.resultCode = 201;
        HeartbeatHolder.timer.remainingSeconds = 3;
        StandInServer.reset();
        StandInServer.answerNext("hykb/heartbeat", 200, "{\"code\":100,\"result\":{\"token\":\"end\"}}");
        advance(3000);
        await(() -> "end".equals(manager.session.grantCode));
        // Exactly one request: reaching zero sends one check, and its 100 answer stops the
        // heartbeat.
        assertEquals(1, requests("hykb/heartbeat"));
        assertFalse(HeartbeatHolder.timer.running);
    }

    @Test
    public void backgroundPausesAndForegroundResumesTheHeartbeat() throws Exception {
        startAndAnswer(200, result(60, 7200, "tbg", new JSONArray(), new JSONArray()));
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // Registers this package's process with cached importance, which Android gives an app in
        // the background, before the activity is paused and stopped.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        info.pkgList = new String[] {app.getPackageName()};
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        controller.pause().stop();
        // After 2 s in the background, heartCount is taken as the base; 3 more seconds must leave
        // it unchanged, and 3 s back in front add 4.
        advance(2000);
        int count = HeartbeatHolder.timer.heartCount;
        advance(3000);
        assertEquals(count, HeartbeatHolder.timer.heartCount);
        controller.start();
        advance(3000);
        assertEquals(count + 4, HeartbeatHolder.timer.heartCount);
    }

    @Test
    public void failedCheckOnlineGoesOnInMode200() throws Exception {
        // A 500 answer online: the check fails, yet the heartbeat runs in mode 200 at an interval
        // of 60 s.
        StandInServer.answerNext("hykb/heartbeat", 500, "");
        SdkUtils.startZenvaRio(activity);
        await(() -> HeartbeatHolder.timer.running);
        assertEquals(200, HeartbeatHolder.timer.resultCode);
        assertEquals(60, HeartbeatHolder.timer.intervalSeconds);
    }

    /** Enters offline mode as the SDK does: init without a network and a cached init whose offlineMode is 1. */
    void enterOfflineMode() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the init cannot go online, and the cached init below, with
        // offlineMode 1, decides the mode.
        network.setActiveNetworkInfo(null);
        BaseRequest.putLoginPref(app, "offline_login_init", "{\"code\":1000,\"data\":{\"offlineMode\":1}}");
        StandInServer.answerNext("game/init", 500, "");
        StandInServer.answerNext("game/init", 500, "");
        AppConfig config = new AppConfig(0);
        config.gameId = "1001";
        PlatformHolder.platform.activity = activity;
        PlatformHolder.platform.initParams = config;
        // Cleared so the await below waits for this init, not one an earlier test completed.
        CrashSdk.reporter.initialized.set(false);
        PlatformHolder.platform.initSdk();
        await(() -> CrashSdk.reporter.initialized.get());
        assertEquals(1, CrashSdk.reporter.offlineMode);
        // The network is back and the requests are cleared, so later counts start at zero while
        // the reporter stays in offline mode.
        network.setActiveNetworkInfo(online);
        StandInServer.reset();
        // The init cleared the cached login (it has no timestamp): u1 logs in again.
        BaseRequest.putLoginPref(app, "state", SdkUtils.base64EncodeString("u1|2|tok1"));
    }

    @Test
    public void offlineModeEndsWithIdCardStatus1AndTheCachedUserGetsFcm0() throws Exception {
        enterOfflineMode();
        // A cached user with fcm 1; a 200 answer whose idcard_status is 1 ends offline mode and
        // rewrites that fcm to 0.
        BaseRequest.putLoginPref(app, "offline_login_user", "{\"code\":1000,\"data\":{\"fcm\":1}}");
        startAndAnswer(200, result(30, 7200, "back", new JSONArray(), new JSONArray()));
        assertEquals(0, CrashSdk.reporter.offlineMode);
        String user = app.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).getString("offline_login_user", "");
        assertEquals(0, new JSONObject(user).getJSONObject("data").getInt("fcm"));
    }

    @Test
    public void failedCheckOfflineRetriesTwiceThenTheTipRetries() throws Exception {
        enterOfflineMode();
        // The same u1 entry that a successful check leaves, set by hand here.
        app.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).edit().putInt("u1", 1).commit();
        // Three 500 answers: one for the first check and one for each of its two retries.
        for (int i = 0; i < 3; i++) {
            StandInServer.answerNext("hykb/heartbeat", 500, "");
        }
        SdkUtils.startZenvaRio(activity);
        await(() -> manager.retryTipDialog != null && manager.retryTipDialog.getDialog() != null
                && manager.retryTipDialog.getDialog().isShowing());
        // Exactly three requests before the tip appears; no fourth attempt is made until 重试 is
        // tapped.
        assertEquals(3, requests("hykb/heartbeat"));
        assertEquals("重试", manager.retryTipDialog.confirmButton.getText().toString());
        manager.retryTipDialog.confirmButton.performClick();
        // The tap sends a fourth request and closes the tip.
        await(() -> requests("hykb/heartbeat") == 4);
        idle();
        assertFalse(manager.retryTipDialog.isAdded());
    }
}
