package sdk.callback;

import java.util.HashMap;

import app.login.LoginResponseHandler;
import listener.ErrorListener;
import net.melroro.SessionCallback;
import net.selladex.MethodInvoker;

/**
 * Two roles, like TaskDispatcher. As the request task of MethodInvoker.postRequest it is the
 * target of the kind-7 dispatcher: the answer's body goes on to errorListener, and an error is
 * retried once on the fallback base URL (MethodInvoker.refreshValue) before it goes on.
 */
public final class LoginTask implements ErrorListener {

    // Request role.
    public MethodInvoker invoker;
    public ErrorListener errorListener;
    public String path;
    public HashMap params;
    public HashMap headers;

    // Grant role (UserGrantController.grantUser), read by ApiCallback's default kind: the user's
    // uid, type and token, and the grant's result.
    public LoginResponseHandler service;
    public String account;
    public String accountKey;
    public String extraInfo;
    public SessionCallback callback;

    @Override
    public void onResponse(String response) throws Exception {
        errorListener.onResponse(response);
    }

    @Override
    public void onError(int code, String message) {
        // refreshValue leaves both base URLs equal, so a second failure is passed on.
        if (MethodInvoker.refreshValue(invoker)) {
            invoker.postRequest(path, params, headers, errorListener);
        } else {
            errorListener.onError(code, message);
        }
    }
}
