/*
 * Shows a policy message taken from the fragment arguments, with one button labelled to go verify.
 * Clicking that button starts the platform SDK initialisation. initArguments must run before
 * initData, which displays the stored message.
 */
package ui.dialog;

import android.view.View;
import android.widget.TextView;

import com.newgame.NewCards.R;

import app.dialog.ThemedDialogFragment;

public class LoginPolicyDialog extends ThemedDialogFragment {

    public TextView contentView;
    public TextView knowView;
    public String content;

    public LoginPolicyDialog() {}

    @Override
    public final String getLayoutName() {
        return "fcm_login_policy";
    }

    @Override
    public final void initListeners() {
        this.knowView.setOnClickListener(new PolicyKnowClickListener());
    }

    @Override
    public final void bindViews(View view) {
        this.contentView = view.findViewById(R.id.tv_content);
        this.knowView = view.findViewById(R.id.tv_know);
    }

    @Override
    public final void initArguments() {
        // The fragment must have been given arguments. If the "content" key is missing, getString
        // returns null and the text view is left empty.
        this.content = this.getArguments().getString("content");
    }

    @Override
    public final void initData() {
        this.contentView.setText(this.content);
        this.knowView.setText("去认证");
    }

    /**
     * The int argument is ignored; this matches the no-argument constructor.
     */
    public LoginPolicyDialog(int i) {}
}
