/*
 * Shows a prompt that cannot be cancelled, built from an AntiDialogConfig, with a portrait or
 * landscape layout and width taken from the activity orientation. initViews looks up the views and
 * initContent calls bindConfig, which fills the texts from config and wires the buttons to
 * FloatClickListener tags. handleAction runs a button's func. "exit_game" reports offline and
 * exits the app. "exit_popup" replaces this dialog with one built from popupConfig. "wssfxx" opens
 * identity verification, either in an external activity or in an IdCardCallback web dialog.
 * onActivityResult takes that activity's answer and, on success, works through the ZenvaRioManager
 * held in session.owner.
 */
package zenvario;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.NetworkErrorResult;
import app.model.ResultBase;
import app.device.CompatUtils;
import app.crash.CrashSdk;
import app.dialog.CommonDialog;
import sdk.platform.BaseRequest;
import app.login.LoginSdkHolder;
import app.util.LogUtils;
import app.util.SdkUtils;
import app.util.ThreadHelper;

import com.newgame.NewCards.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 防沉迷弹窗
 */
public final class AntiDialog extends CommonDialog {

    /**
     * Views are looked up once in initViews and filled by bindConfig; config must be set before the
     * dialog shows.
     */
    public LinearLayout switchAccountLayout;
    public TextView switchAccountText;
    public TextView publicPolicyText;
    public TextView publicPolicyTipText;
    public TextView warmTipText;
    public TextView detailText;

    /**
     * bindConfig and bindPolicyTip read this without a null check, so it must be set before
     * initContent runs.
     */
    public AntiDialogConfig config;
    /**
     * Config for the replacement dialog that "exit_popup" shows. handleAction copies it into the
     * new dialog's config, so it should be non-null whenever that button can be pressed.
     */
    public AntiDialogConfig popupConfig;
    /**
     * Link to the owning manager through owner. While it is null, handleAction skips all manager
     * work and onActivityResult ignores a successful result.
     */
    public AntiPopupCallback session;

    public final ArrayList items = new ArrayList<>();

    /**
     * Static dispatcher on the button's func string. A null func makes the String switch throw
     * NullPointerException, and any unknown value does nothing.
     */
    public static void handleAction(AntiDialog dialog, ButtonInfo button) {
        String action = button.func;
        switch (action) {
            case "exit_game":
                dialog.dismissAllowingStateLoss();
                if (dialog.session != null) {
                    // Clearing the shared login listener before reporting means the same login
                    // cannot be reported offline a second time through this path.
                    if (dialog.session.owner.loginListener != null) {
                        // Offline is reported only while the manager still holds a login listener,
                        // using the network error code and message.
                        LoginSdkHolder.instance.loginListener = null;
                        //退出游戏，直接走掉线
                        if (SdkUtils.loginStateStore != null) {
                            ResultBase error = NetworkErrorResult.createNetworkError();
                            SdkUtils.loginStateStore.onLoginError(error.code, error.message);
                        }
                    }
                }
                // 退出游戏
                CrashSdk.reporter.initialized.set(false);
                SdkUtils.exitApp(dialog.getActivity());
                break;
            case "exit_popup":
                dialog.dismissAllowingStateLoss();
                if (dialog.session != null) {
                    final ZenvaRioManager manager = dialog.session.owner;
                    // The follow-up popupConfig is then shown as the dialog, once this one is gone.
                    // Then, only while the manager has a login listener, offline is reported with
                    // code 2008 and the network error string.
                    final AntiDialog exitDialog = new AntiDialog();
                    exitDialog.session = dialog.session;
                    exitDialog.config = dialog.popupConfig;
                    // The replacement is only stored as manager.dialog inside the posted runnable,
                    // together with its show call.
                    ThreadHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            manager.dialog = exitDialog;
                            exitDialog.show(manager.activity);
                        }
                    });
                    // Unlike "exit_game", the login listener is left in place here.
                    if (manager.loginListener != null && SdkUtils.loginStateStore != null) {
                        String errorMsg = CrashSdk.reporter.appContext.getResources().getString(R.string.str_net_error);
                        SdkUtils.loginStateStore.onLoginError(2008, errorMsg);
                    }
                }
                break;
            case "wssfxx":
                // Repeated taps are dropped, so only one verification screen is opened per burst
                // of clicks.
                if (!SdkUtils.isDoubleClick()) {
                    // When this holds, verification goes to an external activity named by explicit
                    // component. Its answer comes back to onActivityResult under request code
                    // 1002, which must match the check there.
                    if (SdkUtils.isAppVersionAtLeast(237L, dialog.getActivity())) {
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.putExtra("uid", SdkUtils.getAccountId());
                        intent1.putExtra("nick", SdkUtils.getNickname());
                        intent1.putExtra("platform", SdkUtils.getSessionToken());
                        intent1.putExtra("app_id", CrashSdk.reporter.gameId);
                        intent1.putExtra("key", "loginsdk");
                        intent1.setComponent(new ComponentName("com.xmcy.hykb", "com.xmcy.hykb.app.ui.idcard.IdCardActivity"));
                        dialog.startActivityForResult(intent1, 1002);
                    } else {
                        if (dialog.session != null) {
                            ZenvaRioManager manager = dialog.session.owner;
                            // Without a network, only a toast is shown and nothing opens. If
                            // appContext is null, the method returns without any message.
                            if (!SdkUtils.isNetworkAvailable(manager.activity)) {
                                Context context = CrashSdk.reporter.appContext;
                                if (context == null) return;
                                SdkUtils.showToastOnMainThread(context, "当前网络异常，请检查设备联网状态后重试。");
                                return;
                            }
                            // The web dialog is created once, with its session, and is reused on
                            // later taps. Its session is set only when it is created.
                            if (manager.popupView == null) {
                                manager.popupView = new IdCardCallback(0);
                                manager.popupView.session = new AntiPopupCallback(manager);
                            }
                            manager.popupView.show(manager.activity);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void initContent() {
        bindConfig();
    }

    @Override
    public final void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        switchAccountLayout = (LinearLayout) contentView.findViewById(R.id.ll_switch_account);
        switchAccountText = (TextView) contentView.findViewById(R.id.tv_switch_account);
        publicPolicyText = (TextView) contentView.findViewById(R.id.tv_public_policy);
        publicPolicyTipText = (TextView) contentView.findViewById(R.id.tv_public_policy_tip);
        warmTipText = (TextView) contentView.findViewById(R.id.tv_warm_tip);
        detailText = (TextView) contentView.findViewById(R.id.tv_detail);
        TextView warmText = (TextView) contentView.findViewById(R.id.tv_anti_warn);
        warmText.getPaint().setFakeBoldText(false);
        // Both outside touches and cancelling are turned off, so the prompt closes only through
        // its buttons or through code.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Click tags: 0 is the detail link and 1 to 4 are set in bindConfig; each tag must match
        // what FloatClickListener expects.
        detailText.setOnClickListener(new FloatClickListener(this, 0));
    }

    /**
     * Any orientation other than portrait, including undefined, takes the wider 460dp width.
     */
    @Override
    public final int getScreenWidth() {
        int screenWidth;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = BaseRequest.dpToPx(activity, 320.0F);
        } else {
            screenWidth = BaseRequest.dpToPx(activity, 460.0F);
        }
        return screenWidth;
    }

    @Override
    public final int getBodyLayoutResId() {
        // Same orientation test as getScreenWidth, so the width and the layout always agree: the
        // portrait layout gets 320dp and every other case gets the landscape layout.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return R.layout.hykb_anti_dialog_anti;
        } else {
            return R.layout.hykb_anti_dialog_anti_landscape;
        }
    }

    @Override
    public final int getBottomLayoutResId() {
        return R.layout.hykb_anti_dilaog_anti_bottom;
    }

    @Override
    public final int getBackgroundResId() {
        return 0;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002 && data != null) {
            boolean status = data.getBooleanExtra("status", false);
            String msg = data.getStringExtra("msg");
            LogUtils.logInfo("m3839", "status = " + status + ", msg = " + msg);
            // On failure the dialog stays open, and the returned message is shown only when it is
            // non-empty.
            if (!status) {
                if (!TextUtils.isEmpty(msg)) {
                    SdkUtils.showToastOnMainThread(getActivity(), msg);
                }
                return;
            }
            if (session != null) {
                ZenvaRioManager manager = session.owner;
                // On success the dialog closes, grantCode is cleared and the token is checked
                // again with the current heartbeat count.
                manager.dismissDialog();
                manager.session.grantCode = null;
                manager.checkAntiToken(HeartbeatHolder.timer.heartCount);
            }
        }
    }

    /**
     * Fills every view from config. Each HTML text goes through CompatUtils.fromHtml on API 24 and
     * up and Html.fromHtml below that. The button set-up here changes only the confirm and cancel
     * fields, so it must run before the base class builds the bottom bar.
     */
    public final void bindConfig() {
        LogUtils.logInfo(tag, "initData");
        // Empty content leaves whatever text the layout already gives publicPolicyText.
        if (!TextUtils.isEmpty(config.content)) {
            String text = config.content;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                publicPolicyText.setText(CompatUtils.fromHtml(text));
            } else {
                publicPolicyText.setText(Html.fromHtml(text));
            }
        }
        bindPolicyTip();

        // Tips are joined with no separator, so ["a", "b<br>"] becomes "ab<br>". Any line breaks
        // must come from the HTML in the tips themselves.
        if (config.tips != null && config.tips.size() != 0) {
            List tips = config.tips;
            String msg;
            if (tips == null) {
                msg = "";
            } else {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < tips.size(); i++) {
                    builder.append((String) tips.get(i));
                }
                msg = builder.toString();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                warmTipText.setText(CompatUtils.fromHtml(msg));
            } else {
                warmTipText.setText(Html.fromHtml(msg));
            }
            warmTipText.setVisibility(View.VISIBLE);
        } else {
            warmTipText.setVisibility(View.GONE);
        }
        // The detail link shows only when the link's name and url are both non-empty.
        if (config.link == null || TextUtils.isEmpty(config.link.name) || TextUtils.isEmpty(config.link.url)) {
            detailText.setVisibility(View.GONE);
        } else {
            detailText.setText(config.link.name);
            detailText.setVisibility(View.VISIBLE);
        }
        // One button gives confirm = buttons[0] with tag 1 and an empty cancel. Two or more give
        // confirm = buttons[1] with tag 2 and cancel = buttons[0] with tag 3, and any third button
        // is ignored. A null or empty list leaves the base class's texts and listeners untouched.
        if (config.buttons != null && config.buttons.size() > 0) {
            confirmText = ((ButtonInfo) config.buttons.get(0)).name;
            cancelText = "";
            confirmListener = new FloatClickListener(this, 1);

            // 只要是两个按钮
            if (config.buttons.size() > 1) {
                confirmText = ((ButtonInfo) config.buttons.get(1)).name;
                cancelText = ((ButtonInfo) config.buttons.get(0)).name;
                confirmListener = new FloatClickListener(this, 2);
                cancelListener = new FloatClickListener(this, 3);
            }
        }

        // The switch-account row is clickable only when enabled, with tag 4.
        if (config.switchAccount != null && config.switchAccount.enabled) {
            switchAccountLayout.setVisibility(View.VISIBLE);
            switchAccountText.setText(config.switchAccount.text);
            switchAccountLayout.setEnabled(true);
            switchAccountLayout.setClickable(true);
            switchAccountLayout.setOnClickListener(new FloatClickListener(this, 4));
        } else {
            switchAccountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the countdown line. A minSecTemplate, when present, is filled with minutes and
     * seconds and then placed into beforeStartTemplate. Otherwise beforeStartTemplate is used as
     * it is, and with neither the line is hidden.
     */
    public final void bindPolicyTip() {
        // The view can be missing from the inflated layout, and then nothing is shown.
        if (publicPolicyTipText == null)
            return;
        if (!TextUtils.isEmpty(config.minSecTemplate)) {
            publicPolicyTipText.setVisibility(View.VISIBLE);

            // remainingSeconds is split into whole minutes and leftover seconds: 125 gives min 2
            // and sec 5, 45 gives min 0 and sec 45. A negative value such as -1 stays in sec as
            // -1.
            int min = config.remainingSeconds >= 60 ? config.remainingSeconds / 60 : 0;
            int sec = config.remainingSeconds >= 60 ? config.remainingSeconds % 60 : config.remainingSeconds;

            String minSec = config.minSecTemplate.replace("%min%", String.valueOf(min)).replace("%sec%", String.valueOf(sec));

            // beforeStartTemplate must be non-null whenever minSecTemplate is set, because it is
            // dereferenced here.
            String text = config.beforeStartTemplate.replace("%before_start%", minSec);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                publicPolicyTipText.setText(CompatUtils.fromHtml(text));
            } else {
                publicPolicyTipText.setText(Html.fromHtml(text));
            }
        } else if (!TextUtils.isEmpty(config.beforeStartTemplate)) {
            publicPolicyTipText.setVisibility(View.VISIBLE);
            String text = config.beforeStartTemplate;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                publicPolicyTipText.setText(CompatUtils.fromHtml(text));
            } else {
                publicPolicyTipText.setText(Html.fromHtml(text));
            }
        } else {
            publicPolicyTipText.setVisibility(View.GONE);
        }
    }
}
