/*
 * All four fields must be set before the request runs: an error reads invoker, headers, params and
 * callback again to build the retry.
 */
package app.listener;

import java.util.HashMap;

import app.callback.ApiCallback;
import handler.ResponseHandler;
import net.selladex.MethodInvoker;

/**
 * The request task of MethodInvoker.sendHeartbeat, the target of its kind-6 dispatcher: the
 * answer's body goes on to callback, and an error is retried once on the fallback base URL
 * (MethodInvoker.useFallbackUrl) before it goes on.
 */
public final class HeartbeatTask implements ResponseHandler {

    /**
     * Only read for its first, second and third values, which seed the retry's own invoker.
     */
    public MethodInvoker invoker;
    public ApiCallback callback;
    /**
     * Kept so the retry resends the same headers and params.
     */
    public HashMap headers;
    public HashMap params;

    @Override
    public void handleResponse(String response) throws Exception {
        // The body goes on unchanged; an exception thrown by the callback propagates to this
        // method's caller.
        callback.onResponse(response);
    }

    @Override
    public void onError(int code, String message) {
        // The retry goes through a new invoker, so a shared one keeps its first base URL. It
        // starts from this request's base URL, so a failure on the fallback is passed on.
        MethodInvoker retry = new MethodInvoker(invoker.first, invoker.second, invoker.third);
        if (MethodInvoker.useFallbackUrl(retry)) {
            // The retry hands over this same callback, so the fallback's answer or its final error
            // reaches the original receiver.
            retry.sendHeartbeat(headers, params, callback);
        } else {
            callback.onError(code, message);
        }
    }
}
