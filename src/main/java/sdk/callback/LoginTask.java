/*
 * The request role's fields, invoker, path, params, headers and errorListener, must all be set
 * before postRequest runs, because an error reads every one of them again to build the retry. The
 * grant role's fields are not read in this class.
 */
package sdk.callback;

import java.util.HashMap;

import app.login.LoginResponseHandler;
import listener.ErrorListener;
import net.melroro.SessionCallback;
import net.selladex.MethodInvoker;

/**
 * Two roles, like TaskDispatcher. As the request task of MethodInvoker.postRequest it is the
 * target of the kind-7 dispatcher: the answer's body goes on to errorListener, and an error is
 * retried once on the fallback base URL (MethodInvoker.useFallbackUrl) before it goes on.
 */
public final class LoginTask implements ErrorListener {

    // Request role.
    public MethodInvoker invoker;
    /**
     * Gets both the final answer and the final error, whether from this request or from the retry.
     */
    public ErrorListener errorListener;
    public String path;
    public HashMap params;
    public HashMap headers;

    // Grant role (UserGrantController.grantUser), read by ApiCallback's default kind: the user's
    // uid, type and token, and the grant's result.
    public LoginResponseHandler service;
    public String uid;
    public String type;
    public String token;
    /**
     * The object that fails or saves the login once the grant request ends.
     */
    public SessionCallback callback;

    @Override
    public void onResponse(String response) throws Exception {
        // The body goes on unchanged; an exception from errorListener propagates to this method's
        // caller.
        errorListener.onResponse(response);
    }

    @Override
    public void onError(int code, String message) {
        // The retry goes through a new invoker, so a shared one keeps its first base URL. It
        // starts from this request's base URL, so a failure on the fallback is passed on.
        MethodInvoker retry = new MethodInvoker(invoker.first, invoker.second, invoker.third);
        if (MethodInvoker.useFallbackUrl(retry)) {
            // The retry resends the same path, params, headers and errorListener, so that listener
            // gets the fallback's answer or its error.
            retry.postRequest(path, params, headers, errorListener);
        } else {
            errorListener.onError(code, message);
        }
    }
}
