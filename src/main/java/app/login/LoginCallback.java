package app.login;

import app.model.NetworkErrorResult;

/**
 * Receives the login's success and errors. The login dialogs report closing as onError with
 * code 2003.
 */
public interface LoginCallback {
    void onSuccess();

    void onError(NetworkErrorResult error);
}
