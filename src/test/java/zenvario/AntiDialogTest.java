/*
 * Tests the anti-addiction dialog and related views on top of AntiTestBase, which supplies the
 * manager, the activity, the server answers and the idle helpers. showDialog answers with code 201
 * and one popup whose buttons carry the given function names, then waits for the dialog. Each test
 * therefore starts from a visible dialog whose button action is picked by name. exit_game finishes
 * the activity, exit_popup swaps in a second popup, and wssfxx opens a real-name check, either in
 * an installed store app or in an in-app web page. Each real-name outcome except a missing network
 * closes the dialog and sends a new heartbeat. The floating tip and a Parcel round trip of the
 * dialog config are covered too.
 */
package zenvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Parcel;
import android.text.Spanned;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.newgame.NewCards.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.crash.CrashSdk;
import app.overlay.FloatingWindow;
import app.login.LoginSdkHolder;
import jsbridge.JsBridge;
import server.StandInServer;

/** The anti-addiction dialog's buttons and links, the floating tip and the real-name check. */
@RunWith(RobolectricTestRunner.class)
public class AntiDialogTest extends AntiTestBase {

    void showDialog(String... funcs) throws Exception {
        // The grant code joins the function count and the first name, for example d1exit_game for
        // a single exit_game button.
        startAndAnswer(201, result(60, 600, "d" + funcs.length + funcs[0],
                new JSONArray().put(pop(1, 0, "c", funcs)), new JSONArray()));
        await(this::dialogShowing);
    }

    @Test
    public void exitGameButtonExitsTheGame() throws Exception {
        showDialog("exit_game");
        // Set only after the dialog is showing, so the assertion below proves that the exit button
        // cleared it.
        CrashSdk.reporter.initialized.set(true);
        manager.dialog.confirmButton.performClick();
        idle();
        assertFalse(dialogShowing());
        assertFalse(CrashSdk.reporter.initialized.get());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitPopupButtonClosesTheDialogAndShowsTheExitPopup() throws Exception {
        JSONObject exit = pop(2, 0, "退出弹窗：请明天再来", "exit_game");
        // The second popup's button gets its own label, which the test expects on the replacement
        // dialog.
        exit.getJSONArray("buttons").getJSONObject(0).put("name", "退出游戏");
        startAndAnswer(201, result(60, 600, "exitPopup",
                new JSONArray().put(pop(1, 0, "c", "exit_popup")).put(exit), new JSONArray()));
        await(this::dialogShowing);
        AntiDialog first = manager.dialog;
        first.confirmButton.performClick();
        await(this::dialogShowing);
        // The first dialog is removed and a new instance shows the exit popup, so dialogShowing
        // now refers to the replacement.
        assertFalse(first.isAdded());
        assertEquals("退出弹窗：请明天再来", dialogText(R.id.tv_public_policy));
        assertEquals("退出游戏", dialogText(R.id.confirm_txt));
        // A later popup answer shows as usual.
        StandInServer.answerNext("hykb/heartbeat", 200, new JSONObject().put("code", 202)
                .put("result", result(60, 500, "later", new JSONArray().put(pop(1, 0, "later", "exit_game")), new JSONArray()))
                .toString());
        // checkAntiToken sends a heartbeat that takes the queued 202 answer; its grant code later
        // is awaited before the dialog is checked.
        manager.checkAntiToken(5);
        await(() -> "later".equals(manager.session.grantCode));
        idle();
        assertTrue(dialogShowing());
        assertEquals("later", dialogText(R.id.tv_public_policy));
        manager.dialog.confirmButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailLinkAndSwitchAccountRow() throws Exception {
        showDialog("exit_game");
        // The detail link opens its URL in a separate activity rather than inside the dialog.
        manager.dialog.getDialog().findViewById(R.id.tv_detail).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://www.3839.com/detail"), opened.getData());
        // Cleared first, so the switch-account row is seen handing the activity back to the login
        // holder.
        LoginSdkHolder.instance.activity = null;
        manager.dialog.getDialog().findViewById(R.id.ll_switch_account).performClick();
        assertSame(activity, LoginSdkHolder.instance.activity);

        Parcel parcel = Parcel.obtain();
        manager.dialog.config.writeToParcel(parcel, 0);
        // The position must be rewound to 0, because after writing it sits at the end of the data.
        parcel.setDataPosition(0);
        AntiDialogConfig copy = AntiDialogConfig.CREATOR.createFromParcel(parcel);
        assertEquals("切换账号", copy.switchAccount.text);
        // Text, button list and remaining seconds all survive the round trip; buttons comes back
        // untyped, hence the cast.
        assertEquals("b-exit_game", ((ButtonInfo) copy.buttons.get(0)).name);
        assertEquals(125, copy.remainingSeconds);
    }

    @Test
    public void realNameWithTheStoreAppEndsInANewCheckOnSuccess() throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.xmcy.hykb";
        // With this package installed at version code 237, the confirm button hands the real-name
        // check to that app for a result, instead of opening the web page used in the next test.
        store.setLongVersionCode(237);
        shadowOf(app.getPackageManager()).installPackage(store);
        showDialog("wssfxx");
        manager.dialog.confirmButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.xmcy.hykb.app.ui.idcard.IdCardActivity", started.intent.getComponent().getClassName());
        assertEquals("u1", started.intent.getStringExtra("uid"));
        // Request code 1002 with status false keeps the dialog up and toasts the msg from the
        // result.
        manager.dialog.onActivityResult(1002, Activity.RESULT_OK,
                new Intent().putExtra("status", false).putExtra("msg", "证件有误"));
        idle();
        assertEquals("证件有误", toastText());
        assertTrue(dialogShowing());
        // status true closes the dialog and sends a new heartbeat, the second one counted.
        manager.dialog.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("status", true));
        idle();
        assertFalse(dialogShowing());
        await(() -> requests("hykb/heartbeat") == 2);
        // The follow-up heartbeat carries token=null in its query.
        assertTrue(last("hykb/heartbeat").query.contains("token=null"));
    }

    @Test
    public void realNamePageCallbacksEachEndInANewCheck() throws Exception {
        showDialog("wssfxx");
        manager.dialog.confirmButton.performClick();
        idle();
        // Without the store app, the button opens IdCardCallback, a dialog whose WebView loads the
        // real-name page with the user's uid, type 2 and token.
        IdCardCallback page = manager.popupView;
        assertTrue(page.getDialog().isShowing());
        WebView web = page.webView;
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.3839.com/sdk/idcard.php?"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&uid=u1&type=2&token=tok1"));
        // The bridge methods are called directly, in the same way the page's script would call
        // them.
        JsBridge bridge = new JsBridge(activity, page);
        bridge.onRealNameCallback(1, "ok");
        idle();
        assertFalse(page.isAdded());
        assertFalse(dialogShowing());
        await(() -> requests("hykb/heartbeat") == 2);
        // Closing the page and a failed load close it and check again too.
        page.show(activity);
        idle();
        bridge.onRealNameClose(0, "");
        idle();
        assertFalse(page.isAdded());
        await(() -> requests("hykb/heartbeat") == 3);
        // The same page object is shown again for each case, so each way of closing is checked on
        // one instance.
        page.show(activity);
        idle();
        // mainFrame reports isForMainFrame true, so the error counts as a failure of the page's
        // own load.
        shadowOf(page.webView).getWebViewClient().onReceivedError(page.webView, mainFrame(), new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "offline"; }
        });
        idle();
        assertFalse(page.isAdded());
        await(() -> requests("hykb/heartbeat") == 4);
    }

    @Test
    public void realNameWithoutNetworkOnlyToasts() throws Exception {
        showDialog("wssfxx");
        // The network is dropped after the dialog appears, so only the button's own check sees it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager.dialog.confirmButton.performClick();
        idle();
        // popupView stays null, so no web page was created.
        assertNull(manager.popupView);
        assertEquals("当前网络异常，请检查设备联网状态后重试。", toastText());
    }

    @Test
    public void floatingTipShowsHidesAndIsReused() throws Exception {
        JSONObject tip = pop(2, 0, "快到时间了", "exit_game");
        startAndAnswer(201, result(60, 600, "float", new JSONArray().put(tip), new JSONArray()));
        FloatingWindow window = manager.floatWindow;
        assertTrue(window.shown);
        TextView text = window.view.findViewById(R.id.tv_tip);
        // The manager adds a two-character link after the tip text; the link span starts at 5, the
        // length of the five-character tip.
        assertEquals("快到时间了详情", text.getText().toString());
        LinkClickSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), LinkClickSpan.class);
        assertEquals(5, ((Spanned) text.getText()).getSpanStart(spans[0]));
        spans[0].onClick(text);
        assertEquals(Uri.parse("https://www.3839.com/detail"), shadowOf(activity).getNextStartedActivity().getData());
        // After five simulated seconds the tip hides itself, but the window object stays on the
        // manager for reuse.
        advance(5000);
        assertFalse(window.shown);
        manager.showAntiFloat((AntiDialogConfig) manager.popConfig.popList.get(0));
        assertSame(window, manager.floatWindow);
        assertTrue(window.shown);
        // Unlike the timeout, the close button both hides the window and drops it from the
        // manager.
        window.view.findViewById(R.id.iv_close).performClick();
        assertFalse(window.shown);
        assertNull(manager.floatWindow);
        // Once the activity is finishing, showAntiFloat creates no window.
        activity.finish();
        manager.showAntiFloat((AntiDialogConfig) manager.popConfig.popList.get(0));
        assertNull(manager.floatWindow);
    }

    static String toastText() {
        // Toasts use a custom layout, so the text comes from its toast_txt view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString();
    }

    /**
     * A request for the real-name page marked as the main frame, passed with error code -2 to
     * onReceivedError.
     */
    static WebResourceRequest mainFrame() {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://www.3839.com/sdk/idcard.php"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
