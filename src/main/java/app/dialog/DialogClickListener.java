/*
 * Routes a click to the owning CommonDialog's listener: kind 0 to confirmListener, any other kind
 * to cancelListener. The listener is read at click time, so it may be set after the button is
 * bound, and a null listener makes the click do nothing.
 */
package app.dialog;

import android.view.View;

public final class DialogClickListener implements View.OnClickListener {

    public final int kind;
    public final CommonDialog dialog;

    public DialogClickListener(CommonDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0:
                if (this.dialog.confirmListener != null) {
                    this.dialog.confirmListener.onClick(v);
                }
                break;
            default:
                if (this.dialog.cancelListener != null) {
                    this.dialog.cancelListener.onClick(v);
                }
                break;
        }
    }

}
