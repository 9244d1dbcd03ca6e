/*
 * Relays timer updates back to the manager. It either restarts the anti-token check from a cleared
 * state, or writes a new remaining time into the visible dialog and redraws its policy tip.
 */
package zenvario;

import app.util.LogUtils;

public final class AntiPopupCallback {

    public final ZenvaRioManager owner;

    public AntiPopupCallback(ZenvaRioManager owner) {
        this.owner = owner;
    }

    /**
     * With checkAnti true, resetState runs before checkAntiToken(0), so the check goes out with
     * the heartbeat count at zero and no grant code. Otherwise only a visible dialog that has a
     * config is changed.
     */
    public void onTimeUpdate(int timeRemaining, boolean checkAnti) {
        ZenvaRioManager presenter = this.owner;
        if (checkAnti) {
            presenter.resetState();
            presenter.checkAntiToken(0L);
            return;
        }

        AntiDialog antiDialog = presenter.dialog;
        LogUtils.logInfo(antiDialog.tag, "update");
        if (antiDialog.isVisible()) {
            AntiDialogConfig dialogConfig = antiDialog.config;
            if (dialogConfig != null) {
                dialogConfig.remainingSeconds = timeRemaining;
                antiDialog.bindPolicyTip();
            }
        }
    }
}
