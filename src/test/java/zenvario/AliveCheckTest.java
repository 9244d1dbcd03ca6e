package zenvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.ApplicationHolder;
import app.crash.CrashSdk;
import app.dialog.BaseTipDialog;
import app.login.LoginSdkHolder;
import app.session.SessionMonitor;
import app.util.SdkUtils;
import sdk.platform.BaseRequest;
import server.StandInServer;

/** The alive check that runs every 60 s when the init's ejection value is not 0. */
@RunWith(RobolectricTestRunner.class)
public class AliveCheckTest extends AntiTestBase {

    static final String PATH = "box/android/devsdk.php";

    static String alive(int code, boolean alive) throws Exception {
        return new JSONObject().put("code", code).put("msg", "")
                .put("result", new JSONObject().put("alive", alive)).toString();
    }

    boolean kickShowing() {
        BaseTipDialog kick = ApplicationHolder.instance.kickDialog;
        // The fragment object lives on before and after it is shown, so visibility is read from
        // its Dialog, which may still be null.
        return kick != null && kick.getDialog() != null && kick.getDialog().isShowing();
    }

    @Test
    public void notAliveKicksAndTheButtonLogsInAgain() throws Exception {
        CrashSdk.reporter.ejection = 1;
        StandInServer.answerNext(PATH, 200, alive(100, false));
        SdkUtils.startAntiCheatTimer(activity);
        // The first check needs no clock advance; only later ones wait for the 60 s period.
        await(this::kickShowing);
        JSONObject sent = new JSONObject(last(PATH).body);
        assertEquals("checkAlive", sent.getString("a"));
        assertEquals("u1", sent.getString("uid"));
        assertEquals("tok1", sent.getString("user_token"));
        assertFalse(WindowHolder.state.isRunning);
        // The login state is overwritten with an empty string rather than removed, so the default
        // x is not returned.
        assertEquals("", app.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0).getString("state", "x"));
        // Cleared first, so the assertion below proves the kick button set the login activity
        // again.
        LoginSdkHolder.instance.activity = null;
        ApplicationHolder.instance.kickDialog.confirmButton.performClick();
        idle();
        assertFalse(kickShowing());
        assertSame(activity, LoginSdkHolder.instance.activity);
    }

    @Test
    public void aliveKeepsCheckingAnd5001KicksWithTheSameDialog() throws Exception {
        CrashSdk.reporter.ejection = 1;
        SdkUtils.startAntiCheatTimer(activity);
        // The default server reply answers the first check, which keeps the timer running and
        // shows no kick.
        await(() -> requests(PATH) == 1);
        idle();
        assertTrue(WindowHolder.state.isRunning);
        assertFalse(kickShowing());
        StandInServer.answerNext(PATH, 200, alive(5001, true));
        // Sixty simulated seconds bring the next check, which takes the queued 5001 answer and
        // kicks even though alive is true.
        advance(60000);
        await(this::kickShowing);
        SessionMonitor monitor = ApplicationHolder.instance;
        // Kept so that the later kick can be compared by identity.
        BaseTipDialog first = monitor.kickDialog;
        first.dismissAllowingStateLoss();
        idle();
        // A later kick shows the same dialog again.
        StandInServer.answerNext(PATH, 200, alive(100, false));
        SdkUtils.startAntiCheatTimer(activity);
        await(this::kickShowing);
        assertSame(first, monitor.kickDialog);
    }
}
