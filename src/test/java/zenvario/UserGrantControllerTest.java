/*
 * Tests the grant step that follows a login, called through manager.loginCallback.grantUser
 * against answers queued for user/grant. Code 2002 shows the limit dialog with the server's HTML;
 * its exit button finishes the activity, and its relogin button opens LoginWebDialog. Two HTTP 500
 * answers fail with 500, and code 1003 fails with 1003, is reported to sdkLog/ and leaves no user.
 * A network failure after a success replays the cached grant. LoginTestSupport supplies the
 * activity and a Recorder that listens for successes and errors.
 */
package zenvario;

import static app.login.LoginTestSupport.await;
import static app.login.LoginTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.login.LoginLimitDialog;
import app.login.LoginManager;
import app.login.LoginSdkHolder;
import app.login.LoginTestSupport;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserGrantControllerTest {
    private Activity activity;
    /**
     * The process-wide login manager; setUp gives it this test's activity and recorder on every
     * run, because it outlives each test.
     */
    private final LoginManager manager = LoginSdkHolder.instance;
    private final LoginTestSupport.Recorder recorder = new LoginTestSupport.Recorder();

    @Before
    public void setUp() {
        activity = LoginTestSupport.start();
        manager.activity = activity;
        manager.loginListener = recorder;
    }

    private void grant() {
        manager.loginCallback.grantUser("u1", "Nick", "1", "t1", "", 0);
    }

    @Test
    public void limitAnswerShowsTheServersContentAndItsExitButtonExits() throws Exception {
        StandInServer.answerNext("user/grant", 200, "{\"code\":2002,\"msg\":\"\",\"data\":{\"content\":\"<p>limited</p>\"}}");
        grant();
        await("limit dialog", () -> manager.limitDialog != null && manager.limitDialog.isAdded());
        LoginLimitDialog dialog = manager.limitDialog;
        // The content is kept as the server's HTML, tags included.
        assertEquals("<p>limited</p>", dialog.htmlContent);
        // A limit answer makes no call to devsdk.php, unlike the replayed login below, which makes
        // one.
        assertEquals(0, received("kuaibao/android/devsdk.php"));
        // The exit button's listener, called with a null view, finishes the activity.
        dialog.cancelListener.onClick(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void limitDialogsReloginButtonClosesItAndStartsTheLogin() throws Exception {
        StandInServer.answerNext("user/grant", 200, "{\"code\":2002,\"msg\":\"\",\"data\":{\"content\":\"<p>limited</p>\"}}");
        grant();
        await("limit dialog", () -> manager.limitDialog != null && manager.limitDialog.isAdded());
        LoginLimitDialog dialog = manager.limitDialog;
        // Relogin closes the limit dialog and opens the login page fragment tagged LoginWebDialog.
        dialog.confirmListener.onClick(null);
        await("login page", () -> activity.getFragmentManager().findFragmentByTag("LoginWebDialog") != null);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void serverErrorThenVerifyErrorFailWithTheirCodes() throws Exception {
        StandInServer.answerNext("user/grant", 500, "");
        StandInServer.answerNext("user/grant", 500, "");
        grant();
        await("server error", () -> recorder.error != null);
        assertEquals(500, recorder.error.code);
        // A 500 is tried twice, giving two grant requests, before the error with code 500 reaches
        // the recorder.
        assertEquals(2, received("user/grant"));

        recorder.error = null;
        StandInServer.answerNext("user/grant", 200, "{\"code\":1003,\"msg\":\"bad user\"}");
        grant();
        await("verify error", () -> recorder.error != null);
        assertEquals(1003, recorder.error.code);
        // The 1003 error is also reported to sdkLog/ with its code, and no user is set.
        await("verify error report", () -> received("sdkLog/") > 0);
        assertTrue(StandInServer.requests().toString().contains("1003"));
        assertNull(manager.user);
    }

    @Test
    public void networkFailureReplaysTheCachedGrant() throws Exception {
        grant();
        await("first login", () -> recorder.successes == 1);
        // The user and the recorded requests are cleared, and both grant attempts then fail with
        // 500.
        manager.user = null;
        StandInServer.reset();
        StandInServer.answerNext("user/grant", 500, "");
        StandInServer.answerNext("user/grant", 500, "");
        grant();
        await("replayed login", () -> recorder.successes == 2);
        // The grant cached by the first login is replayed: a second success, user u1 again, and
        // one devsdk.php call after the failures.
        assertEquals("u1", manager.user.a);
        assertEquals(2, received("user/grant"));
        assertEquals(1, received("kuaibao/android/devsdk.php"));
    }
}
