/*
 * Handles the web placeholder's two buttons: kind 0 closes the dialog and any other kind retries.
 * A retry reloads the page and hides the placeholder only when SdkUtils reports a network
 * connection; otherwise a toast is shown and the placeholder stays.
 */
package app.dialog;

import android.view.View;

import app.util.SdkUtils;
import com.m3839.sdk.common.view.WebPlaceholderView;

public final class WebDialogClickListener implements View.OnClickListener {

    public final int kind;
    public final WebDialog dialog;

    public WebDialogClickListener(WebDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            default: {
                // Uses the activity stored by BaseDialogFragment, so the dialog must have been
                // shown or created.
                if (SdkUtils.isNetworkAvailable(dialog.activity)) {
                    dialog.webView.reload();
                    WebPlaceholderView pv = dialog.placeholderView;
                    pv.setVisibility(View.GONE);
                } else {
                    SdkUtils.showToastOnMainThread(dialog.activity, "当前网络异常，请检查设备联网状态后重试");
                }
                break;
            }
            case 0:{
                dialog.dismissAllowingStateLoss();
                break;
            }
        }
    }

}
