/*
 * Handles clicks in the anti-addiction dialog and picks the action from the kind fixed at
 * construction. Kind 0 opens the dialog's link in a browser. Kinds 1 and 3 run the first
 * configured button and kind 2 the second, through AntiDialog.handleAction. Any other kind starts
 * an account switch through the login SDK when the config enables it.
 */
package zenvario;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.util.regex.Pattern;

import app.login.LoginResultListener;
import app.login.LoginSdkHolder;

/**
 * Click listener for the anti-addiction dialog: opens the link, runs the button
 * actions and switches account.
 */
public final class FloatClickListener implements View.OnClickListener {

    /**
     * Chooses the branch in onClick and never changes after construction.
     */
    public final int kind;
    public final AntiDialog owner;

    public FloatClickListener(AntiDialog owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AntiDialog dialog = this.owner;
                AntiDialogConfig dialogConfig = dialog.config;
                if (dialogConfig != null) {
                    LinkInfo linkInfo = dialogConfig.link;
                    if (linkInfo != null) {
                        String url = linkInfo.url;
                        if (TextUtils.isEmpty(url) ? false : Pattern.compile("^((ht|f)tps?):\\/\\/([\\w\\-]+(\\.[\\w\\-]+)*\\/)*[\\w\\-]+(\\.[\\w\\-]+)*\\/?(\\?([\\w\\-\\.,@?^=%&:\\/~\\+#]*)+)?").matcher(url).matches()) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(dialog.config.link.url));
                            dialog.activity.startActivity(intent);
                        }
                    }
                }
                break;
            case 1:
                // Kinds 1 to 3 need a non-null config. Kind 2 also needs at least two buttons, or
                // get throws IndexOutOfBoundsException.
                AntiDialog.handleAction(this.owner, (ButtonInfo) this.owner.config.buttons.get(0));
                break;
            case 2:
                AntiDialog.handleAction(this.owner, (ButtonInfo) this.owner.config.buttons.get(1));
                break;
            case 3:
                AntiDialog.handleAction(this.owner, (ButtonInfo) this.owner.config.buttons.get(0));
                break;
            default:
                AntiDialog switchDialog = this.owner;
                // Login starts with the activity held by the manager's login listener, reached
                // through the dialog's session callback. A missing callback or listener makes the
                // click do nothing.
                SwitchAccountConfig switchAccountConfig = switchDialog.config.switchAccount;
                if (switchAccountConfig != null && switchAccountConfig.enabled) {
                    AntiPopupCallback popupCallback = switchDialog.session;
                    if (popupCallback != null) {
                        LoginResultListener presenter = popupCallback.owner.loginListener;
                        if (presenter != null) {
                            LoginSdkHolder.instance.login(presenter.activity);
                        }
                    }
                }
                break;
        }
    }
}
