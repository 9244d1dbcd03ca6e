/*
 * Tests the startup check that AppActivity sends to the loginSwitch path, and what follows each
 * answer: the policy dialog, a config error, a retry tip or a restored cached login. setUp clears
 * the server log and resets the static throttles, dialogs and user, since these live in shared
 * static holders. Cached logins and cached answers are written straight into the SDK's shared
 * preferences before the activity is built. Tests then use await until a fragment tag, a user or a
 * request count appears, and count requests by path with received.
 */
package com.cocos.game;

import static app.login.LoginTestSupport.await;
import static app.login.LoginTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.newgame.NewCards.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.crash.CrashSdk;
import app.dialog.TipDialog;
import app.login.LoginSdkHolder;
import app.util.SdkUtils;
import sdk.platform.BaseRequest;
import sdk.platform.PlatformHolder;
import sdk.platform.SdkPlatform;
import app.login.LoginTestSupport;
import server.StandInServer;
import ui.dialog.ConfigErrorDialog;
import ui.dialog.LoginPolicyDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupCheckTest {
    /**
     * Path of the startup check request as it appears in the received records.
     */
    static final String SWITCH = "game/init/loginSwitch";
    /**
     * Fragment tag under which the policy dialog is added.
     */
    static final String POLICY = "com.fcm.sdk:login.policy";

    /** An activity whose assets hold none of the SDK's configuration files. */
    public static class NoAssetsActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            // The system resources' assets stand in for the app's, so none of the SDK's
            // configuration files can be found.
            return Resources.getSystem().getAssets();
        }
    }

    private final SdkPlatform platform = PlatformHolder.platform;
    private Activity activity;

    @Before
    public void setUp() {
        StandInServer.start();
        LoginTestSupport.resetServer();
        // Zeroing lastRequestTime keeps the repeat guard from dropping this test's first check.
        BaseRequest.lastRequestTime = 0;
        SdkUtils.lastClickTime = 0;
        // Starting with initialized false lets tests wait for the SDK's init to set it.
        CrashSdk.reporter.initialized.set(false);
        platform.tipDialog = null;
        platform.policyDialog = null;
        LoginSdkHolder.instance.user = null;
    }

    static SharedPreferences prefs() {
        // The preferences file holding the login cache and the stored check answer; mode 0 is
        // MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("hykb_login_infoYOUR_GAME_ID", 0);
    }

    /** A login of user u1 cached ageSeconds ago. */
    static void cacheLogin(long ageSeconds) {
        // timestamp is in seconds, so ageSeconds 3600 puts the login one hour before now. state is
        // the Base64 of u1|1|t1 without line breaks.
        prefs().edit().putLong("timestamp", System.currentTimeMillis() / 1000 - ageSeconds)
                .putString("state", Base64.encodeToString("u1|1|t1".getBytes(), Base64.NO_WRAP))
                .putString("nick", "Nick")
                .putString("user_last_record", "{\"userId\":\"u1\",\"avatar\":\"a.png\",\"consumption\":2}")
                .commit();
    }

    private void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private Fragment shown(String tag) throws InterruptedException {
        // await pumps the main looper while polling, so posted fragment transactions are committed
        // before the final lookup.
        await(tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void firstStartShowsThePolicyWhoseButtonInitialisesTheSdk() throws Exception {
        start();
        LoginPolicyDialog policy = (LoginPolicyDialog) shown(POLICY);
        // The first logged request must be the check itself, with the game id in its body and the
        // package name as a header.
        StandInServer.Received check = StandInServer.requests().get(0);
        assertEquals(SWITCH, check.path);
        assertTrue(check.body.contains("gameId=YOUR_GAME_ID"));
        assertEquals(activity.getPackageName(), check.headers.get("packageName"));
        assertEquals("欢迎来到游戏！请阅读并同意《用户协议》和《隐私政策》后登录。", policy.contentView.getText().toString());
        // The check's answer is kept under offline_anti_init, the entry that
        // aNetworkFailureReplaysTheCachedAnswer fills by hand.
        assertTrue(prefs().getString("offline_anti_init", "").contains("contentNet"));

        // Clicking knowView starts the SDK init, which requests game/init once and sets the
        // reporter's game name.
        policy.knowView.performClick();
        await("init", () -> CrashSdk.reporter.initialized.get());
        assertEquals(1, received("game/init"));
        assertEquals("Game YOUR_GAME_ID", CrashSdk.reporter.gameName);
    }

    @Test
    public void aValidCachedLoginSkipsThePolicyAndIsRestored() throws Exception {
        // With a login cached one hour ago, the user u1 is restored, game/init and user/grant are
        // each sent once, and the policy never shows.
        cacheLogin(3600);
        start();
        await("restored user", () -> LoginSdkHolder.instance.user != null);
        assertEquals("u1", LoginSdkHolder.instance.user.a);
        assertEquals(1, received("game/init"));
        assertEquals(1, received("user/grant"));
        assertNull(activity.getFragmentManager().findFragmentByTag(POLICY));
    }

    @Test
    public void aCachedLoginWithStoredStatus3OrPastItsValidityShowsThePolicy() throws Exception {
        cacheLogin(3600);
        // An int 3 stored under the user id u1 makes the cached login unusable, so the policy
        // shows and game/init is not requested.
        prefs().edit().putInt("u1", 3).commit();
        start();
        shown(POLICY);
        assertEquals(0, received("game/init"));

        // 8 * 86400 s is eight days. The second init must clear timestamp to 0 and state to an
        // empty string, still without requesting game/init.
        cacheLogin(8 * 86400);
        // Reset so this direct init call is not taken for a repeat of the activity's own check.
        BaseRequest.lastRequestTime = 0;
        HWKBAntiAddic.init(activity);
        await("cache cleared", () -> prefs().getLong("timestamp", -1) == 0);
        assertEquals("", prefs().getString("state", null));
        assertEquals(0, received("game/init"));
    }

    @Test
    public void code1101ShowsTheConfigErrorWhoseButtonExits() throws Exception {
        // answerNext queues the reply for the next request to that path; code 1101 leads to the
        // config error dialog.
        StandInServer.answerNext(SWITCH, 200, "{\"code\":1101,\"msg\":\"not enabled\"}");
        start();
        ConfigErrorDialog error = (ConfigErrorDialog) shown("com.fcm.sdk:config.error");
        assertEquals("退出游戏", error.negativeButton.getText().toString());
        error.negativeButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failuresShowOneTipWhoseButtonRunsTheCheckAgain() throws Exception {
        // Two 500 answers, and received shows the check was sent twice before the tip appeared.
        StandInServer.answerNext(SWITCH, 500, "");
        StandInServer.answerNext(SWITCH, 500, "");
        start();
        TipDialog tip = (TipDialog) shown(activity.getString(R.string.tip_dialog_tag));
        assertSame(platform.tipDialog, tip);
        assertEquals(activity.getString(R.string.tip_server_error), tip.contentTxt.getText().toString());
        assertEquals(2, received(SWITCH));
        assertEquals("重试", tip.confirmButton.getText().toString());

        // A tap that the check would drop leaves the tip open.
        BaseRequest.lastRequestTime = System.currentTimeMillis();
        tip.confirmButton.performClick();
        // Idling lets any dismissal posted by the click run before isAdded is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tip.isAdded());
        // The retry gets code 1003. The tip shows again, and platform.tipDialog still holds the
        // same instance, so no second tip is created.
        StandInServer.answerNext(SWITCH, 200, "{\"code\":1003,\"msg\":\"closed\"}");
        BaseRequest.lastRequestTime = 0;
        tip.confirmButton.performClick();
        await("second check", () -> received(SWITCH) == 3);
        await("tip again", () -> tip.isAdded());
        assertSame(platform.tipDialog, tip);
    }

    @Test
    public void aNetworkFailureReplaysTheCachedAnswer() throws Exception {
        // A cached answer with code 1000 and a contentNet text; when both check attempts fail,
        // that text fills the policy dialog.
        prefs().edit().putString("offline_anti_init",
                "{\"code\":1000,\"data\":{\"validity\":7,\"contentNet\":\"cached policy\"}}").commit();
        StandInServer.answerNext(SWITCH, 500, "");
        StandInServer.answerNext(SWITCH, 500, "");
        start();
        LoginPolicyDialog policy = (LoginPolicyDialog) shown(POLICY);
        assertEquals("cached policy", policy.contentView.getText().toString());
    }

    @Test
    public void aRepeatWithin800msIsIgnored() throws Exception {
        start();
        shown(POLICY);
        // Clears the record of the start's own check, so the count below sees only the two init
        // calls.
        StandInServer.reset();
        // Both calls back to back: a slow activity start cannot stretch the gap past 800 ms.
        BaseRequest.lastRequestTime = 0;
        HWKBAntiAddic.init(activity);
        HWKBAntiAddic.init(activity);
        await("check", () -> received(SWITCH) == 1);
        // Waiting 300 ms more gives a second request time to arrive; a count still at 1 shows the
        // second call was dropped.
        Thread.sleep(300);
        assertEquals(1, received(SWITCH));
    }

    @Test
    public void withoutTheConfigAssetAToastShowsAndNothingIsSent() {
        activity = Robolectric.buildActivity(NoAssetsActivity.class).setup().get();
        HWKBAntiAddic.init(activity);
        // The toast uses its own layout, so its text is read from the toast_txt view. The request
        // count must be 0 since nothing is sent.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt);
        assertEquals("找不到该功能的配置文件，请查看SDK的接入文档", toast.getText().toString());
        assertEquals(0, StandInServer.requests().size());
    }
}
