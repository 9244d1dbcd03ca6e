package sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.JsonPostTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.login.LoginManager;
import app.login.LoginSdkHolder;
import app.login.LoginTestSupport;
import app.util.BackgroundExecutor;
import net.jalvovia.DefaultHttpManager;
import server.StandInServer;
import zenvario.ZenvaRioApi;

/** The JSON POST (JsonPostTask): the access token's fallback base URL, and errors reaching a BaseRequest. */
@RunWith(RobolectricTestRunner.class)
public class JsonPostTest {

    static final String TOKEN_PATH = "kuaibao/android/devsdk.php";

    /** Records the outcome that BaseRequest hands to its subclass. */
    static final class Recorder extends BaseRequest {
        /**
         * Volatile so the values the task's callback writes are visible to the polling loop in
         * send. message is assigned before code, so once code is non-null the message is already
         * there.
         */
        volatile Integer code;
        volatile String message;

        @Override
        public void handleError(int errorCode, String errorMsg) {
            message = errorMsg;
            code = errorCode;
        }

        @Override
        public void handleResponse(String data) {
        }
    }

    private final LoginManager manager = LoginSdkHolder.instance;

    @Before
    public void setUp() {
        LoginTestSupport.start();
    }

    /**
     * Collects the host of every request to the token path in arrival order, and asserts along the
     * way that each body's a field is getAccessToken.
     */
    private List<String> tokenHosts() throws Exception {
        List<String> hosts = new ArrayList<>();
        for (StandInServer.Received r : StandInServer.requests()) {
            if (r.path.equals(TOKEN_PATH)) {
                assertEquals("getAccessToken", new JSONObject(r.body).getString("a"));
                hosts.add(r.host);
            }
        }
        return hosts;
    }

    private void grant() throws InterruptedException {
        manager.loginCallback.grantUser("u1", "Nick", "1", "t1", "", 0);
        LoginTestSupport.await("login", () -> manager.user != null);
    }

    @Test
    public void aTokenRequestFailingWith500IsRetriedOnTheFallbackBaseUrl() throws Exception {
        // Queued answers are used one per request on this path: the first attempt gets the 500 and
        // the retry gets the code 100 response.
        StandInServer.answerNext(TOKEN_PATH, 500, "");
        StandInServer.answerNext(TOKEN_PATH, 200, "{\"code\":100,\"result\":{\"access_token\":\"acc-2\"}}");
        grant();
        assertEquals("acc-2", manager.user.e);
        // The host order shows that the first attempt goes to the api host and only the retry goes
        // to the www host.
        assertEquals(Arrays.asList("api.platform.example", "www.platform.example"), tokenHosts());
    }

    @Test
    public void aTokenRequestFailingOnBothBaseUrlsEndsWithoutAToken() throws Exception {
        StandInServer.answerNext(TOKEN_PATH, 500, "");
        StandInServer.answerNext(TOKEN_PATH, 500, "");
        grant();
        // After the second 500 no third attempt is made (two hosts only); the user is still
        // created, with e left null.
        assertNull(manager.user.e);
        assertEquals(Arrays.asList("api.platform.example", "www.platform.example"), tokenHosts());
    }

    private Recorder send(String url) throws InterruptedException {
        Recorder recorder = new Recorder();
        BackgroundExecutor.executor.execute(new JsonPostTask(DefaultHttpManager.INSTANCE, url, new JSONObject(), recorder, 2));
        // Idles the main looper every 50 ms, up to 200 times, until recorder.code is set, so a
        // callback posted to the main thread is also delivered.
        for (int i = 0; i < 200 && recorder.code == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return recorder;
    }

    @Test
    public void errorsReachTheRequestWithTheirCodes() throws Exception {
        String path = "box/android/devsdk.php";
        StandInServer.answerNext(path, 500, "");
        Recorder failed = send(ZenvaRioApi.CHECK_ALIVE_URL);
        assertEquals(Integer.valueOf(500), failed.code);
        // An HTTP error is passed on with its status code and the standard reason phrase as the
        // message.
        assertEquals("Internal Server Error", failed.message);

        StandInServer.answerNext(path, 200, "");
        Recorder empty = send(ZenvaRioApi.CHECK_ALIVE_URL);
        // A 200 with an empty body is reported as a server fault with code -1 and a fixed message.
        assertEquals(Integer.valueOf(-1), empty.code);
        assertEquals("服务端异常", empty.message);

        Recorder refused = send("https://127.0.0.1:1/" + path);
        assertEquals(Integer.valueOf(-4001), refused.code);
        assertEquals("请检测网络", refused.message);
        assertEquals(2, StandInServer.requests().size());
    }
}
