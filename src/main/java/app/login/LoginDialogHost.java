/*
 * Tip dialog that shows its tip normally, except when the running activity's package is
 * com.gamekipo.play.
 */
package app.login;

import android.app.Activity;

import app.dialog.TipDialog;

public final class LoginDialogHost extends TipDialog {
    public LoginDialogHost() {
        super(0);
    }

    @Override
    public final void showTip(Activity activity, int tipType) {
        // No tip when running in the com.gamekipo.play package.
        if ((new String[]{"com.gamekipo.play"})[0].equals(activity.getPackageName())) {
            return;
        }
        super.showTip(activity, tipType);
    }

    /**
     * Takes a kind argument but, like the no-argument constructor, passes 0 to the parent.
     */
    public LoginDialogHost(int kind) {
        super(0);
    }
}
