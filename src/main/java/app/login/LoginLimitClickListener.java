/*
 * Click listener for the login limit dialog's two buttons: action 0 maps to dialog action 20003,
 * any other action to 20004.
 */
package app.login;

import android.view.View;

public final class LoginLimitClickListener implements View.OnClickListener {
    /**
     * LoginManager passes 0 for the cancel button and 1 for confirm.
     */
    public final int action;
    public final LoginLimitDialog dialog;

    public LoginLimitClickListener(LoginLimitDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                LoginLimitDialog.handleAction(dialog, 20003);
                return;
            default:
                LoginLimitDialog.handleAction(dialog, 20004);
                return;
        }
    }
}
