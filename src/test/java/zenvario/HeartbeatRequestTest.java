/*
 * Calls MethodInvoker.sendHeartbeat directly, with a base url on loopback port 1 where the
 * connection fails, and with the callback chain the check uses: a check callback over the session
 * model, wrapped with the query. The failure must be reported once to sdkLog/ with errorCode
 * -4001, the request path and query, and the network message. The heartbeat must still start in
 * mode 200, and no heartbeat may reach StandInServer.
 */
package zenvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.callback.ApiCallback;
import net.selladex.MethodInvoker;
import server.StandInServer;

/** The heartbeat GET of MethodInvoker.sendHeartbeat when the server cannot be reached. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatRequestTest extends AntiTestBase {

    @Test
    public void aRefusedHeartbeatReachesTheCheckAsMinus4001() throws Exception {
        sdk.core.LogReporter.lastReportTimes.clear();
        // The check of checkAntiToken, sent to a port where nothing listens.
        manager.activity = activity;
        UserGrantController session = manager.session;
        ApiCallback check = new ApiCallback(session.model, new sdk.callback.TaskDispatcher(session, 4), 5, false);
        ApiCallback config = new ApiCallback(7);
        // Nothing listens on port 1, so the request fails at connect; the report shows the url as
        // hykb/heartbeat?uid=u1, without this base.
        config.handler = "https://127.0.0.1:1/";
        HashMap query = new HashMap();
        query.put("uid", "u1");
        new MethodInvoker(config).sendHeartbeat(query, new HashMap(), new ApiCallback(check, query, 3));

        // The error is reported, and the heartbeat goes on in mode 200.
        await(() -> requests("sdkLog/") == 1 && HeartbeatHolder.timer.running);
        String report = URLDecoder.decode(last("sdkLog/").body, "UTF-8");
        assertTrue(report, report.contains("errorCode=-4001"));
        assertTrue(report, report.contains("requestUrl=hykb/heartbeat?uid=u1"));
        assertTrue(report, report.contains("errorMsg=请检测网络: "));
        assertEquals(200, HeartbeatHolder.timer.resultCode);
        assertEquals(0, requests("hykb/heartbeat"));
    }
}
