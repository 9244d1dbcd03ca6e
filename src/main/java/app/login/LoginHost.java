package app.login;

import app.common.TipClickListener;
import app.dialog.BaseTipDialog;
import sdk.callback.TaskDispatcher;

public final class LoginHost extends BaseTipDialog {
    public TaskDispatcher presenter;

    public LoginHost() {}

    @Override
    public final void initContent() {
        super.initContent();
        // Clicks go to a TipClickListener bound to this dialog with selector 3.
        this.listener = new TipClickListener(this, 3);
    }

    public LoginHost(int i) {}
}
