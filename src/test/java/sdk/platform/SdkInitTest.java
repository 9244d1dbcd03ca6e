/*
 * Tests SdkPlatform.initSdk for game 77: the game/init request, how each answer code is handled,
 * the offline cache, and the path taken without config assets. setUp resets the server and puts a
 * fresh activity and AppConfig on the shared platform. It also clears the crash reporter's
 * initialized flag, both click timestamps and any logged-in user, so no earlier test's state
 * carries over. Results are read from the crash reporter's fields, from the hykb_login_info77
 * preferences that cache the last init answer, and from fragments looked up by tag. shown blocks
 * until a tagged fragment exists.
 */
package sdk.platform;

import static app.login.LoginTestSupport.await;
import static app.login.LoginTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.cocos.game.StartupCheckTest.NoAssetsActivity;
import com.newgame.NewCards.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.crash.CrashReporter;
import app.crash.CrashSdk;
import app.dialog.TipDialog;
import app.login.LoginDialogHost;
import app.login.LoginHost;
import app.login.LoginSdkHolder;
import app.util.SdkUtils;
import net.melroro.AppConfig;
import app.login.LoginTestSupport;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    static final String INIT = "game/init";

    /**
     * The platform is a shared holder instance, so each test overwrites its activity and
     * initParams instead of building a new platform.
     */
    private final SdkPlatform platform = PlatformHolder.platform;
    private Activity activity;
    private String tipTag;

    @Before
    public void setUp() {
        StandInServer.start();
        LoginTestSupport.resetServer();
        start(Robolectric.buildActivity(Activity.class).setup().get());
        // Cleared because initSdk sends no request when the flag is already set, as
        // anInitialisedSdkStartsTheLoginWithoutAsking shows.
        CrashSdk.reporter.initialized.set(false);
        // Both timestamps are reset so that timing left by earlier tests cannot affect whether the
        // login starts.
        SdkUtils.lastClickTime = 0;
        SdkUtils.lastLoginClickTime = 0;
        LoginSdkHolder.instance.user = null;
        tipTag = activity.getString(R.string.tip_dialog_tag);
    }

    /** What HWKBAntiAddic puts on the platform before init: the activity and game 77 in portrait. */
    private void start(Activity activity) {
        this.activity = activity;
        AppConfig config = new AppConfig(0);
        config.gameId = "77";
        // Orientation 1 is expected back as CrashReporter.orientation after a successful init.
        config.orientation = 1;
        platform.activity = activity;
        platform.initParams = config;
    }

    static SharedPreferences prefs() {
        // The preferences name ends in the game id, so it matches the 77 that start configures.
        return RuntimeEnvironment.getApplication().getSharedPreferences("hykb_login_info77", 0);
    }

    private Fragment shown(String tag) throws InterruptedException {
        await(tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void initStoresTheGameAndWithoutACachedLoginStartsTheLogin() throws Exception {
        platform.initSdk();
        // initialized turns true only on a successful init; the failing-code tests check that it
        // stays false.
        await("init", () -> CrashSdk.reporter.initialized.get());
        StandInServer.Received init = StandInServer.requests().get(0);
        assertEquals(INIT, init.path);
        assertTrue(init.body.contains("gameId=77"));
        assertEquals("Game 77", CrashSdk.reporter.gameName);
        assertEquals(1, CrashSdk.reporter.ejection);
        assertEquals(1, CrashReporter.orientation);
        // The successful answer is cached under offline_login_init; the offline tests below seed
        // that same key.
        assertTrue(prefs().getString("offline_login_init", "").contains("Game 77"));
        // With no cached login, the login web dialog follows init straight away.
        shown("LoginWebDialog");
    }

    @Test
    public void maintenanceShowsTheNoticeWhoseButtonExits() throws Exception {
        // Code 1102 is a maintenance answer; its HTML content is rendered to plain text, so the
        // notice shows no tags.
        StandInServer.answerNext(INIT, 200,
                "{\"code\":1102,\"msg\":\"m\",\"data\":{\"maintenanceContent\":\"<b>Down</b> until 10:00\"}}");
        platform.initSdk();
        LoginHost notice = (LoginHost) shown("LoginHost");
        assertEquals("维护公告", notice.titleTxt.getText().toString());
        assertEquals("Down until 10:00", notice.contentTxt.getText().toString());
        assertEquals("退出游戏", notice.confirmButton.getText().toString());
        assertFalse(CrashSdk.reporter.initialized.get());
        // The notice's button finishes the activity instead of continuing the init.
        notice.confirmButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherCodesShowATipWhoseButtonExitsExcept1007() throws Exception {
        StandInServer.answerNext(INIT, 200, "{\"code\":1007,\"msg\":\"quiet\"}");
        platform.initSdk();
        // Even code 1007 writes the answer to the cache, which gives a condition to wait on before
        // checking that no tip appeared.
        await("1007 handled", () -> prefs().getString("offline_login_init", "").contains("1007"));
        // Draining the main looper gives any posted dialog the chance to be added, so the null
        // check below means something.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(tipTag));

        StandInServer.answerNext(INIT, 200, "{\"code\":1005,\"msg\":\"closed\"}");
        platform.initSdk();
        TipDialog tip = (TipDialog) shown(tipTag);
        assertTrue(tip instanceof LoginDialogHost);
        // The tip shows the generic server-error string, not the msg from the answer.
        assertEquals(activity.getString(R.string.tip_server_error), tip.contentTxt.getText().toString());
        assertFalse(CrashSdk.reporter.initialized.get());
        assertEquals("退出游戏", tip.confirmButton.getText().toString());
        tip.confirmButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineWithoutOfflineModeShowsATipAndSendsNothing() throws Exception {
        // With no active network, initSdk reads the cached answer; offlineMode 0 stops it at a
        // network-error tip before any request is sent.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        prefs().edit().putString("offline_login_init", "{\"code\":1000,\"data\":{\"offlineMode\":0}}").commit();
        platform.initSdk();
        TipDialog tip = (TipDialog) shown(tipTag);
        assertEquals(activity.getString(R.string.tip_network_error), tip.contentTxt.getText().toString());
        assertEquals("退出游戏", tip.confirmButton.getText().toString());
        assertEquals(0, StandInServer.requests().size());
    }

    @Test
    public void offlineModeGoesOnAndANetworkErrorReplaysTheCachedInit() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        prefs().edit().putString("offline_login_init",
                "{\"code\":1000,\"data\":{\"offlineMode\":1,\"gameName\":\"Cached\",\"validity\":7}}").commit();
        // Both init attempts fail with 500, and the cached answer then initialises the SDK with
        // its name Cached and offline mode 1; received confirms exactly two requests.
        StandInServer.answerNext(INIT, 500, "");
        StandInServer.answerNext(INIT, 500, "");
        platform.initSdk();
        await("init from cache", () -> CrashSdk.reporter.initialized.get());
        assertEquals("Cached", CrashSdk.reporter.gameName);
        assertEquals(1, CrashSdk.reporter.offlineMode);
        assertEquals(2, received(INIT));
    }

    @Test
    public void anInitialisedSdkStartsTheLoginWithoutAsking() throws Exception {
        CrashSdk.reporter.initialized.set(true);
        platform.initSdk();
        shown("LoginWebDialog");
        // When the flag is already set, not a single init request is sent.
        assertEquals(0, received(INIT));
    }

    @Test
    public void withoutAnyConfigAssetAToastShowsAndNothingIsSent() {
        // NoAssetsActivity lacks the config asset initSdk looks for, so the call toasts and
        // returns before any request.
        start(Robolectric.buildActivity(NoAssetsActivity.class).setup().get());
        platform.initSdk();
        // The toast uses a custom layout, so its text is read from the toast_txt view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt);
        assertEquals("找不到该功能的配置文件，请查看SDK的接入文档", toast.getText().toString());
        assertEquals(0, StandInServer.requests().size());
    }
}
