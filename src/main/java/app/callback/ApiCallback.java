/*
 * Serves as one callback object for several requests, and the integer kind picks its behaviour: 3
 * is the anti-addiction heartbeat, 8 the access-token request, 9 init, and every other value
 * login. It also serves as a WebSocket upgrade callback whose handler is a RealWebSocket. The
 * untyped context and handler fields hold collaborators whose types depend on kind, and each
 * branch casts them. Successful init and login bodies are stored in the login shared preferences,
 * and onError replays those stored bodies so that init and login can finish offline.
 */
package app.callback;

import sdk.callback.Exchange;
import sdk.callback.LoginTask;
import sdk.callback.RequestWrapper;
import sdk.callback.Response;
import sdk.callback.ResponseCallback;
import sdk.callback.TaskDispatcher;

import net.melroro.Connection;
import net.melroro.RealConnection;
import net.melroro.SessionCallback;
import net.melroro.WebSocketStreams;
import net.selladex.MethodInvoker;
import net.websocket.RealWebSocket;

import zenvario.AccountPageTask;
import zenvario.AntiConfig;
import zenvario.DefaultPopupStyle;
import net.jalvovia.BaseHttpManager;
import listener.ErrorListener;
import app.login.LoginResponseHandler;
import app.login.LoginRequest;
import app.login.StringPair;
import app.crash.CrashSdk;
import sdk.platform.BaseRequest;
import app.model.ResultBase;
import app.util.LogUtils;
import sdk.util.Util;

import android.text.TextUtils;

import com.newgame.NewCards.R;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The kind set at construction chooses the branch in both onError and onResponse; each branch
 * casts context and handler, so wrong types for that kind throw ClassCastException.
 */
public final class ApiCallback implements ResponseCallback, ErrorListener {
	
	/**
	 * Kind 0 has no case of its own, so it takes the default login branch.
	 */
	public static final int MODE_DEFAULT = 0;

	public final int kind;
	public Object context;
	public Object handler;

	public ApiCallback(int kind) {
		this.kind = kind;
	}

	public ApiCallback(Object context, Object handler, int kind) {
		this.kind = kind;
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Same fields as the three-argument constructor, but the handler comes first here.
	 */
	public ApiCallback(Object handler, Object context, int kind, boolean flag) {
		this.kind = kind;
		this.handler = handler;
		this.context = context;
	}

	/**
	 * Kind 10 has no case, so this callback takes the default login branch: context is the
	 * LoginTask and handler is the MethodInvoker whose third holds the login parameter string.
	 */
	public ApiCallback(LoginTask loginTask, MethodInvoker methodInvoker, HashMap map) {
		this.kind = 10;
		this.context = loginTask;
		this.handler = methodInvoker;
	}

	@Override
	public final void onError(int code, String msg) {
		switch (this.kind) {
		// For a heartbeat, context is another ApiCallback whose handler is the AccountPageTask
		// used for logging and whose context is the dispatcher; handler holds the query
		// parameters.
		case 3: {
			// anti-addiction heartbeat check
			ApiCallback checkCallback = (ApiCallback) this.context;
			HashMap params = (HashMap) this.handler;
			LogUtils.logInfo(((AccountPageTask) checkCallback.handler).tag,
					"checkAnti onResponseError:" + code + ",errorMessage:" + msg);
			((TaskDispatcher) checkCallback.context).onLoadFailure(code, msg);
			// The reported URL is the heartbeat path with the same parameters appended, so the
			// report names the exact request that failed.
			BaseRequest.reportAntiRequestError(code, BaseRequest.appendQuery("hykb/heartbeat", params), msg);
			return;
		}

		case 8: {
			// access token request
			LogUtils.logInfo(((LoginResponseHandler) this.handler).tag,
					"accessToken onResponseError code:" + code + ",msg:" + msg);
			// The session flow still continues on error through onComplete with invoker.third, and
			// the token in invoker.first is left as it was.
			MethodInvoker invoker = (MethodInvoker) this.context;
			((SessionCallback) invoker.second).onComplete((ResultBase) invoker.third);
			return;
		}

		case 9: {
			// init request, falls back to the cached init response
			LoginRequest initService = (LoginRequest) this.handler;
			LogUtils.logInfo(initService.tag, "init onResponseError code:" + code + ",msg:" + msg);
			// Mode 0 is Context.MODE_PRIVATE; this reads the init body that onResponse stored on
			// the last success.
			String cached = CrashSdk.reporter.appContext.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0)
					.getString("offline_login_init", "");
			LogUtils.logInfo(initService.tag, "init onResponseError response:" + cached);
			boolean noCache = BaseRequest.isEmpty(cached);
			TaskDispatcher dispatcher = (TaskDispatcher) this.context;
			// With nothing stored, the original error code and message go to the dispatcher;
			// otherwise the stored body is parsed exactly as a live init response would be.
			if (noCache) {
				dispatcher.onLoadFailure(code, msg);
			} else {
				LoginRequest.parseResponse(initService, cached, dispatcher);
			}
			return;
		}

		default: {
			// login request, falls back to the cached login response
			LoginTask loginTask = (LoginTask) this.context;
			String loginParam = (String) ((MethodInvoker) this.handler).third;
			LogUtils.logInfo(loginTask.service.tag,
					"login onResponseError code:" + code + ",msg:" + msg);
			String cached = CrashSdk.reporter.appContext.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0)
					.getString("offline_login_user", "");
			boolean noCache = BaseRequest.isEmpty(cached);
			SessionCallback callback = loginTask.callback;
			if (noCache) {
				callback.onError(code, msg);
			} else {
				// Same call as in onResponse except the boolean, which is true here for a replayed
				// body and false there.
				LoginResponseHandler.parseLoginResponse(loginTask.service, loginParam, loginTask.uid,
						loginTask.type, loginTask.token, true, cached, callback);
			}
			return;
		}
		}
	}

	@Override
	public final void onResponse(String response) throws JSONException {
		switch (this.kind) {
		case 3: {
			// anti-addiction heartbeat check
			ApiCallback checkCallback = (ApiCallback) this.context;
			HashMap params = (HashMap) this.handler;
			BaseHttpManager checker = (AccountPageTask) checkCallback.handler;
			LogUtils.logInfo(checker.tag, "checkAnti onResponseSuccess:" + response);
			// An empty body fails with code -1 and a localized message, and is reported like any
			// other heartbeat error.
			boolean empty = TextUtils.isEmpty(response);
			TaskDispatcher dispatcher = (TaskDispatcher) checkCallback.context;
			if (empty) {
				dispatcher.onLoadFailure(-1, CrashSdk.reporter.appContext.getString(R.string.server_response_empty));
				BaseRequest.reportAntiRequestError(-1, BaseRequest.appendQuery("hykb/heartbeat", params), "response is empty");
			} else {
				try {
					JSONObject object = new JSONObject(response);
					ResultBase result = new DefaultPopupStyle();
					// optInt gives 0 and optString gives an empty string when the key is absent,
					// so a body without these keys still parses.
					result.code = object.optInt("code");
					result.message = object.optString("message");
					LogUtils.logInfo(checker.tag, "code:" + result.code + ":" + result.message);
					AntiConfig data = new AntiConfig();
					result.data = data;
					data.parseConfig(object.optJSONObject("result"));
					// Codes 401 to 403 are reported but still delivered through onLoadSuccess, so
					// the dispatcher sees the code; for example, code 402 is reported and then
					// passed on as a success.
					switch (result.code) {
					case 401:
					case 402:
					case 403: {
						String url = BaseRequest.appendQuery("hykb/heartbeat", params);
						BaseRequest.reportAntiRequestError(result.code, url, result.message);
						break;
					}
					default:
						break;
					}
					dispatcher.onLoadSuccess(result);
				} catch (Exception e) {
					dispatcher.onLoadFailure(-1, e.getMessage());
					BaseRequest.reportAntiRequestError(-1, BaseRequest.appendQuery("hykb/heartbeat", params), e.getMessage());
				}
			}
			return;
		}

		case 8: {
			// access token request, code 100 carries the token
			LogUtils.logInfo(((LoginResponseHandler) this.handler).tag, "accessToken onResponseSuccess");
			// There is no try here, so a body that is not JSON throws JSONException out of
			// onResponse.
			JSONObject object = new JSONObject(response);
			int code = object.optInt("code");
			String accessToken = null;
			// Only code 100 sets the token: {"code":100,"result":{"access_token":"abc"}} stores
			// "abc" in invoker.first, while code 100 without a result stores null and any other
			// code leaves invoker.first unchanged.
			if (code == 100) {
				JSONObject result = object.optJSONObject("result");
				if (result != null) {
					accessToken = result.optString("access_token");
				}
			}
			MethodInvoker invoker = (MethodInvoker) this.context;
			if (code == 100) {
				((StringPair) invoker.first).first = accessToken;
			}
			((SessionCallback) invoker.second).onComplete((ResultBase) invoker.third);
			return;
		}

		case 9: {
			// init request, the response is cached for offline use
			LoginRequest initService = (LoginRequest) this.handler;
			LogUtils.logInfo(initService.tag, "init onResponseSuccess response:" + response);
			// The body is stored before parsing, so it stays cached even if parsing fails.
			BaseRequest.putLoginPref(CrashSdk.reporter.appContext, "offline_login_init", response);
			LoginRequest.parseResponse(initService, response, (TaskDispatcher) this.context);
			return;
		}

		default: {
			// login request, the response is cached for offline use
			LoginTask loginTask = (LoginTask) this.context;
			String loginParam = (String) ((MethodInvoker) this.handler).third;
			LogUtils.logInfo(loginTask.service.tag, "login onResponseSuccess response:" + response);
			// Saved unconditionally, so the offline fallback in onError replays the latest
			// login body, even an error body.
			BaseRequest.putLoginPref(CrashSdk.reporter.appContext, "offline_login_user", response);
			SessionCallback callback = loginTask.callback;
			LoginResponseHandler.parseLoginResponse(loginTask.service, loginParam, loginTask.uid,
					loginTask.type, loginTask.token, false, response, callback);
			return;
		}
		}
	}

	/**
	 * The upgrade request failed before any response arrived, so the WebSocket fails with no
	 * response.
	 */
	@Override
	public final void onFailure(IOException e) {
		((RealWebSocket) this.handler).fail(e, null);
	}

	@Override
	public final void onResponse(Exchange exchange, Response response) {
		// checkResponse throws ProtocolException when the response is not a valid upgrade; the
		// WebSocket then fails and the response is closed.
		try {
			((RealWebSocket) this.handler).checkResponse(response);
		} catch (ProtocolException e) {
			((RealWebSocket) this.handler).fail(e, response);
			Util.closeQuietly(response);
			return;
		}
		RealConnection connection = exchange.connectionSource.connection;
		// No further streams are allowed on this connection, because its socket now belongs to the
		// WebSocket.
		connection.noNewStreams();
		Connection conn = connection.getConnection();
		WebSocketStreams streams = new WebSocketStreams(conn.source, conn.sink, connection);
		try {
			RealWebSocket webSocket = (RealWebSocket) this.handler;
			// The listener is told of the open before the streams are set up and before reading
			// starts.
			webSocket.listener.onOpen(webSocket, response);
			// The name uses the redacted URL, so the request URL does not appear in full in the
			// name.
			String name = "OkHttp WebSocket " + ((RequestWrapper) context).url.redact();
			((RealWebSocket) this.handler).initStreams(name, streams);
			// A read timeout of 0 lets loopReader block for as long as it takes for the next frame
			// to arrive.
			connection.getConnection().socket.setSoTimeout(0);
			((RealWebSocket) this.handler).loopReader();
			return;
		} catch (Exception e) {
			((RealWebSocket) this.handler).fail(e, null);
			return;
		}
	}

	/**
	 * True once a handler has been set.
	 */
	public final boolean hasCallback() {
		return handler != null;
	}
}
