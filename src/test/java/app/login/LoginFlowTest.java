package app.login;

import static app.login.LoginTestSupport.await;
import static app.login.LoginTestSupport.install;
import static app.login.LoginTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.m3839.sdk.login.bean.HykbUser;
import com.newgame.NewCards.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.dialog.BaseTipDialog;
import app.util.BackgroundExecutor;
import app.util.LogUtils;
import app.util.SdkUtils;
import jsbridge.JsBridge;
import sdk.platform.BaseRequest;
import sdk.platform.InitConfig;
import sdk.platform.LoginResultHandler;
import sdk.platform.SdkPlatform;
import ui.dialog.LoginPolicyDialog;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    static final String STORE = "com.xmcy.hykb";
    static final String HOR = "com.xmcy.hykb.app.ui.mine.AuthorizeUserHorActivity";

    /** The quick-play host's provider: the signed-in user in the cursor's extras. */
    public static class HostGameProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Returns an empty cursor whose extras carry the user id, token, type and nick under the
         * same keys an authorize result intent uses.
         */
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            Bundle extras = new Bundle();
            extras.putString("user_info_sdk_id", "q1");
            extras.putString("user_info_sdk_token", "qt");
            extras.putString("user_info_sdk_type", "2");
            extras.putString("user_info_sdk_nick", "Quick");
            cursor.setExtras(extras);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private Activity activity;
    private final LoginManager manager = LoginSdkHolder.instance;

    @Before
    public void setUp() {
        activity = LoginTestSupport.start();
    }

    /**
     * Idles the main looper so the login's fragment transaction commits, then looks the fragment
     * up by its tag; null means login took another route.
     */
    private AuthorizeFragment authorize() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (AuthorizeFragment) activity.getFragmentManager().findFragmentByTag("com.hykb.sdk:login");
    }

    private static Intent result(String uid, String token, String type, String nick) {
        return new Intent().putExtra("user_info_sdk_id", uid).putExtra("user_info_sdk_token", token)
                .putExtra("user_info_sdk_type", type).putExtra("user_info_sdk_nick", nick);
    }

    /**
     * Login counts as complete once the manager holds a user and the server has seen at least one
     * heartbeat request.
     */
    private void awaitLoggedIn() throws InterruptedException {
        await("login", () -> manager.user != null);
        await("heartbeat", () -> received("hykb/heartbeat") > 0);
    }

    @Test
    public void storeAppResultGrantsSavesUserAndStartsHeartbeat() throws Exception {
        install(activity, STORE, 383, HOR);
        // Saves a last-login record with userId old; the assertions below expect that id to appear
        // as uid in the JSON sent to the store app.
        BaseRequest.putLoginPref(activity, "user_last_record", "{\"userId\":\"old\",\"nick\":\"Old\"}");
        // Stages the grant response, whose access_token becomes the user's e field.
        StandInServer.answerNext("kuaibao/android/devsdk.php", 200,
                "{\"code\":100,\"result\":{\"access_token\":\"acc-1\"}}");
        manager.login(activity);
        AuthorizeFragment fragment = authorize();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HOR, sent.getComponent().getClassName());
        assertEquals("1234", sent.getStringExtra("app_id"));
        assertTrue(sent.getStringExtra("user_info_sdk_json").contains("\"uid\":\"old\""));

        fragment.onActivityResult(1001, 100, result("u1", "t1", "1", "Nick"));
        awaitLoggedIn();
        StandInServer.Received grant = StandInServer.requests().get(0);
        assertEquals("user/grant", grant.path);
        // The KBU header is Base64 of uid, type and token joined by bars, in that order.
        assertEquals("u1|1|t1", new String(android.util.Base64.decode(grant.headers.get("KBU"), 0)));
        HykbUser user = SdkUtils.getCurrentUser();
        assertEquals("u1", user.a);
        assertEquals("Nick", user.b);
        assertEquals("t1", user.d);
        assertEquals("acc-1", user.e);
    }

    @Test
    public void storeAppFailuresReachTheListenerWithTheirCodes() throws Exception {
        // The store app is installed without an authorize activity name, and login then shows a
        // toast and reports code 2003.
        install(activity, STORE, 237);
        manager.login(activity);
        LoginTestSupport.Recorder recorder = new LoginTestSupport.Recorder();
        // The recorder still receives that 2003 although it is set after login returns, so the
        // failure must be delivered while authorize() idles the looper.
        manager.loginListener = recorder;
        AuthorizeFragment fragment = authorize();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt);
        assertEquals("无法唤起游戏盒app", toast.getText().toString());
        assertEquals(2003, recorder.error.code);

        // A result with an empty nick is rejected with 2004 and also sends a report under sdkLog/,
        // which the next line waits for.
        fragment.onActivityResult(1001, 100, result("u1", "t1", "1", ""));
        assertEquals(2004, recorder.error.code);
        await("auth failure report", () -> received("sdkLog/") > 0);
        // A non-100 result code is passed on as the error code, with the intent's failmsg as the
        // message. Result 0 with no intent gives 2003, and none of these failures sends a grant.
        fragment.onActivityResult(1001, 2002, new Intent().putExtra("user_info_sdk_failmsg", "banned"));
        assertEquals(2002, recorder.error.code);
        assertEquals("banned", recorder.error.message);
        fragment.onActivityResult(1001, 0, null);
        assertEquals(2003, recorder.error.code);
        assertEquals(0, received("user/grant"));
    }

    @Test
    public void webPageCallbackGrantsWithItsJson() throws Exception {
        manager.login(activity);
        WebView webView = webLogin();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.contains("orientaion=0") && url.contains("gid=1234"));
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("HykbJsInterface");
        // Code 100 with a full JSON record grants the user; avatar and consumption are not kept on
        // the user but are saved in the user_last_record preference.
        bridge.onLoginCallback(new JSONObject().put("userId", "w1").put("nick", "Web").put("token", "wt")
                .put("loginType", "3").put("avatar", "a.png").put("consumption", 5).toString(), 100, "");
        awaitLoggedIn();
        assertEquals("w1", SdkUtils.getCurrentUser().a);
        assertNotNull(SdkUtils.getCurrentUser().e);
        UserInfo record = UserInfo.fromJson(activity.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0)
                .getString("user_last_record", ""));
        assertEquals("a.png", record.avatar);
        assertEquals(5, record.consumption);
    }

    @Test
    public void webPageErrorCodeCloseAndBackFail() throws Exception {
        manager.login(activity);
        WebView webView = webLogin();
        LoginTestSupport.Recorder recorder = new LoginTestSupport.Recorder();
        manager.loginListener = recorder;
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("HykbJsInterface");
        // A page error code is passed through unchanged, while closing the page or pressing back
        // gives 2003; back is reported without a wait, whereas the bridge calls need one.
        bridge.onLoginCallback("", 2001, "cancel");
        await("page error code", () -> recorder.error != null);
        assertEquals(2001, recorder.error.code);
        recorder.error = null;
        bridge.onLoginClose();
        await("page closed", () -> recorder.error != null);
        assertEquals(2003, recorder.error.code);
        recorder.error = null;
        manager.guideDialog.onBackPressed();
        assertEquals(2003, recorder.error.code);
        // An empty JSON string and a record with only a userId are both rejected with 2004, and no
        // user is ever set.
        for (String json : new String[] {"", "{\"userId\":\"w1\"}"}) {
            recorder.error = null;
            bridge.onLoginCallback(json, 100, "");
            await("result " + json, () -> recorder.error != null);
            assertEquals(2004, recorder.error.code);
        }
        assertNull(manager.user);
    }

    @Test
    public void loginWithoutActivityOrBeforeInitFailsWithItsMessage() throws Exception {
        // A null activity, and then a crash reporter marked uninitialised, each fail with code -1;
        // the failures are checked in the day's log file, with the messages taken from string
        // resources.
        manager.login(null);
        app.crash.CrashSdk.reporter.initialized.set(false);
        manager.login(activity);
        File log = new File(activity.getExternalFilesDir("logs"), LogUtils.getLogFileName(activity, new Date()));
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("onLoginFailure code:-1,msg:" + activity.getString(R.string.activity_empty)));
        assertTrue(text.contains("onLoginFailure code:-1,msg:" + activity.getString(R.string.page_not_init)));
    }

    private WebView webLogin() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return manager.guideDialog.webView;
    }

    @Test
    @Config(shadows = LoginTestSupport.QuickPlayHost.class)
    public void startLoginInQuickPlayHostGrantsTheProvidersUser() throws Exception {
        // With the QuickPlayHost shadow from @Config in place and this provider registered,
        // startLogin grants the provider's user without an authorize fragment or a guide dialog.
        Robolectric.setupContentProvider(HostGameProvider.class, "com.hykb.hostgame");
        SdkPlatform platform = new SdkPlatform();
        platform.activity = activity;
        SdkPlatform.startLogin(platform);
        awaitLoggedIn();
        assertEquals("q1", SdkUtils.getCurrentUser().a);
        assertNotNull(SdkUtils.getCurrentUser().e);
        assertNull(authorize());
        assertNull(manager.guideDialog);
    }

    @Test
    @Config(shadows = LoginTestSupport.QuickPlayHost.class)
    public void loginInQuickPlayMapAppAsksForRestart() throws Exception {
        install(activity, STORE, 383, HOR);
        // With this second package installed, a successful login ends in a tip asking for a
        // restart instead of heartbeats, and confirming the tip finishes the activity.
        install(activity, "com.hykb.yuanshenmap", 70);
        manager.login(activity);
        authorize().onActivityResult(1001, 100, result("u1", "t1", "1", "Nick"));
        await("login", () -> manager.user != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        BaseTipDialog tip = (BaseTipDialog) activity.getFragmentManager().findFragmentByTag("BaseTipDialog");
        assertEquals("登录状态已失效，请重新启动以继续游戏", tip.htmlContent);
        assertEquals(0, received("hykb/heartbeat"));
        tip.confirmListener.onClick(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = LoginTestSupport.QuickPlayHost.class)
    public void quickPlayGrantRefusedShowsThePolicyDialogOnce() throws Exception {
        Robolectric.setupContentProvider(HostGameProvider.class, "com.hykb.hostgame");
        SdkPlatform platform = new SdkPlatform();
        platform.activity = activity;
        platform.initConfig = new InitConfig();
        platform.initConfig.gameId = "policy";
        for (int i = 0; i < 2; i++) {
            // Each round stages a refused grant for the next grant request.
            StandInServer.answerNext("user/grant", 200, "{\"code\":2003,\"msg\":\"refused\"}");
            // Reset before each attempt so the time of the previous click is not carried into the
            // next one.
            SdkUtils.lastLoginClickTime = 0;
            SdkPlatform.startLogin(platform);
            // Copied into an effectively final local for the lambda; the wait also needs the
            // background executor idle, so handling of the refused grant has finished before the
            // dialog is checked.
            int grants = i + 1;
            await("refused grant", () -> received("user/grant") == grants
                    && BackgroundExecutor.executor.getActiveCount() == 0);
            await("policy dialog", () -> platform.policyDialog != null && platform.policyDialog.isAdded());
        }
        // Two refusals still leave only one LoginPolicyDialog in the fragment manager.
        assertEquals(1, activity.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LoginPolicyDialog).count());
        assertNull(manager.user);
    }

    @Test
    public void modeOneFailureClearsTheLoginAndLogsInAgain() throws Exception {
        SdkPlatform platform = new SdkPlatform();
        platform.activity = activity;
        SdkUtils.loginStateStore = new LoginResultHandler(platform);
        BaseRequest.putLoginPref(activity, "state", SdkUtils.base64EncodeString("u1|1|t1"));
        // LoginResultListener in mode 1 with error 2003 clears the Base64 state saved above, so
        // the account id becomes empty, and it starts a fresh web login.
        new LoginResultListener(activity, 1).onError(new app.model.NetworkErrorResult(2003, ""));
        assertEquals("", SdkUtils.getAccountId());
        assertTrue(webLogin() != null);
    }
}
