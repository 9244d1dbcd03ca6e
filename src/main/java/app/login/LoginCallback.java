package app.login;

import app.model.NetworkErrorResult;

/**
 * Receives login cancellation and errors. The login dialogs report closing as onError with code
 * 2003.
 */
public interface LoginCallback {
    void onCancel();

    void onError(NetworkErrorResult error);
}
