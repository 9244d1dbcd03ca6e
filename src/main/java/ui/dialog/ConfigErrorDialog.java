/*
 * Shows a fixed notice dialog saying the platform anti-addiction service was not enabled, with a
 * single negative button. initListeners and initData both dereference fields that only bindViews
 * sets, so bindViews must run before them.
 */
package ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.newgame.NewCards.R;

import app.session.ActionListener;
import app.dialog.ThemedDialogFragment;

/**
 * Tells the player that the anti-addiction service has not been enabled for the app.
 */
public class ConfigErrorDialog extends ThemedDialogFragment {

    public TextView title;
    public TextView content;
    public Button negativeButton;

    public ConfigErrorDialog() {}

    @Override
    public final String getLayoutName() {
        return "fcm_config_error_dialog";
    }

    @Override
    public final void initListeners() {
        // The click is handed to ActionListener with this dialog and the code 6; ActionListener
        // decides what that code does.
        this.negativeButton.setOnClickListener(new ActionListener(this, 6));
    }

    @Override
    public final void bindViews(View view) {
        this.title = view.findViewById(R.id.tv_tip_title);
        this.content = view.findViewById(R.id.tv_tip_content);
        this.negativeButton = view.findViewById(R.id.dlg_btn_negative);
    }

    @Override
    public final void initArguments() {}

    @Override
    public final void initData() {
        // All three texts are hard-coded Chinese: an integration notice title, a message that the
        // anti-addiction service was not applied for, and an exit-game label.
        this.title.setText("接入提示");
        this.content.setText("防沉迷sdk接入流程有异常（未在开发者平台申请开通平台防沉迷服务），请检查确认。");
        this.negativeButton.setText("退出游戏");
    }

    /**
     * The int argument is ignored, so this builds the same dialog as the no-argument constructor.
     */
    public ConfigErrorDialog(int i) {}
}
