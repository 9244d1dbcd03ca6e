package app.login;

import app.dialog.BaseTipDialog;
import app.session.ActionListener;
import sdk.callback.TaskDispatcher;

public final class LoginHost extends BaseTipDialog {
    public TaskDispatcher presenter;

    public LoginHost() {}

    @Override
    public final void initContent() {
        super.initContent();
        // Clicks go to an ActionListener bound to this dialog with kind 3.
        this.confirmListener = new ActionListener(this, 3);
    }

    public LoginHost(int i) {}
}
