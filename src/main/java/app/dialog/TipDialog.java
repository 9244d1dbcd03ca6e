/*
 * Shows the tip dialog for a failed request, picking the message by whether the error code is
 * below 500. showTip stores the code and the tag and then shows the dialog, so errorCode is set
 * before initContent picks the message. The base class lays out the views first, and this class
 * then overwrites the content text and the tip line with values cached on CrashSdk.reporter.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.newgame.NewCards.R;

import app.crash.CrashReporter;
import app.crash.CrashSdk;

public class TipDialog extends BaseTipDialog {

    public int errorCode;

    public TipDialog() {
    }

    @Override
    public final void initContent() {
        super.initContent();

        // the content text falls back to the string resource when the server gave none
        if (errorCode < 500) {
            CrashReporter reporter = CrashSdk.reporter;
            if (TextUtils.isEmpty(reporter.networkErrorTip)) {
                Context context = reporter.appContext;
                // Without appContext the cached tip stays empty, and the content text is set to
                // that empty value.
                if (context != null) {
                    reporter.networkErrorTip = context.getResources().getString(R.string.tip_network_error);
                }
            }
            contentTxt.setText(reporter.networkErrorTip);
        } else {
            CrashReporter reporter = CrashSdk.reporter;
            if (TextUtils.isEmpty(reporter.serverErrorTip)) {
                Context context = reporter.appContext;
                if (context != null) {
                    reporter.serverErrorTip = context.getResources().getString(R.string.tip_server_error);
                }
            }
            contentTxt.setText(reporter.serverErrorTip);
        }
        // This runs after super.initContent, so this visibility decision is the one that stays.
        String token = CrashSdk.reporter.closeTips;
        if (TextUtils.isEmpty(token)) {
            tipTxt.setVisibility(View.GONE);
        } else {
            tipTxt.setVisibility(View.VISIBLE);
            tipTxt.setText(token);
        }
    }

    public void showTip(Activity activity, int errorCode) {
        this.errorCode=errorCode;
        // The tag is read through reporter.appContext, so the reporter must already have a context
        // when showTip is called.
        tag = CrashSdk.reporter.appContext.getString(R.string.tip_dialog_tag);
        show(activity);
    }

    public TipDialog(int type) {
    }

}
