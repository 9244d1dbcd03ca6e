/*
 * Back-reference to the LoginManager, handed to the authorize fragment and the web dialog.
 */
package app.login;

public final class LoginSessionHolder {
    public final LoginManager manager;

    public LoginSessionHolder(LoginManager manager) {
        this.manager = manager;
    }
}
