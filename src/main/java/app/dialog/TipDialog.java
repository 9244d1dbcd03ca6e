package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.crash.CrashReporter;
import app.crash.CrashSdk;

public class TipDialog extends BaseTipDialog {

    public int mode;

    public TipDialog() {
    }

    @Override
    public final void initContent() {
        super.initContent();

        // the content text is loaded lazily from the string resources
        if (mode < 500) {
            CrashReporter reporter = CrashSdk.reporter;
            if (TextUtils.isEmpty(reporter.networkErrorTip)) {
                Context context = reporter.appContext;
                if (context != null) {
                    reporter.networkErrorTip = context.getResources().getString(2131230731);
                }
            }
            contentTxt.setText(reporter.networkErrorTip);
        } else {
            CrashReporter reporter = CrashSdk.reporter;
            if (TextUtils.isEmpty(reporter.serverErrorTip)) {
                Context context = reporter.appContext;
                if (context != null) {
                    reporter.serverErrorTip = context.getResources().getString(2131230747);
                }
            }
            contentTxt.setText(reporter.serverErrorTip);
        }
        String token = CrashSdk.reporter.closeTips;
        if (TextUtils.isEmpty(token)) {
            tipTxt.setVisibility(View.GONE);
        } else {
            tipTxt.setVisibility(View.VISIBLE);
            tipTxt.setText(token);
        }
    }

    public void showTip(Activity activity, int mode) {
        this.mode=mode;
        tag = CrashSdk.reporter.appContext.getString(2131230726);
        show(activity);
    }

    public TipDialog(int type) {
    }

}
