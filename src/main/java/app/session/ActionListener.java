package app.session;

import android.view.View;

/**
 * The click listener of the tip dialogs' buttons. kind chooses what a click does, and target holds
 * what that kind acts on.
 */
public final class ActionListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ActionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0:
                // KIND 0: kick dialog (issue 6)
                return;
            case 1:
                // KIND 1: failed heartbeat tip (issue 6)
                return;
            case 2:
                // KIND 2: login expired dialog (issue 5)
                return;
            case 3:
                // KIND 3: (issue 4)
                return;
            case 4:
                // KIND 4: (issue 4)
                return;
            case 5:
                // KIND 5: (issue 4)
                return;
            default:
                // KIND 6: config error dialog (issue 4)
                return;
        }
    }
}
