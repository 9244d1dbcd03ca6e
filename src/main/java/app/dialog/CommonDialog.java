/*
 * Dialog with a fixed outer layout into which a subclass's body layout and an optional button bar
 * are added. initViews fills the two containers and finds the confirm and cancel text views;
 * bindData then shows one or two buttons depending on whether cancelText is empty. Clicks go
 * through DialogClickListener to confirmListener or cancelListener, which are read at click time,
 * while confirmText and cancelText must be set before the view is built.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newgame.NewCards.R;

public abstract class CommonDialog extends BaseDialogFragment {

    public final String logTag = getClass().getSimpleName();
    public TextView confirmButton;
    public TextView cancelButton;
    public LinearLayout bottomLayout;

    public View.OnClickListener confirmListener;
    public View.OnClickListener cancelListener;

    /**
     * Read only by bindData, so changes after the view is built are not shown.
     */
    public String confirmText;
    public String cancelText;

    @Override
    public final int getLayoutId() {
        return R.layout.hykb_common_dialog_abstract_body;
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.hykb_bg_default_dialog;
    }

    public abstract int getBodyLayoutResId();

    /**
     * A value of 0 or less hides the bottom bar and leaves both buttons null.
     */
    public int getBottomLayoutResId() {
        return R.layout.hykb_common_dialog_abstract_bottom;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        LinearLayout contentLayout = (LinearLayout) contentView.findViewById(R.id.dialog_content_layout);
        bottomLayout = (LinearLayout) this.contentView.findViewById(R.id.dialog_bottom_layout);
        // Inflated with the stored activity, so the fragment must have been shown or created.
        View body = View.inflate(activity, getBodyLayoutResId(), null);
        contentLayout.addView(body);
        int bottomResId = getBottomLayoutResId();
        if (bottomResId > 0) {
            View contentInBottom = View.inflate(activity, bottomResId, null);
            bottomLayout.addView(contentInBottom);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        // Looked up after the bottom part is added, so ids inside it are found. Without the bar
        // both stay null.
        confirmButton = (TextView) this.contentView.findViewById(R.id.confirm_txt);
        cancelButton = (TextView) this.contentView.findViewById(R.id.cancel_txt);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new DialogClickListener(this, 0));
        }
    }

    @Override
    public final void bindData() {
        // Without a confirm button there is nothing to bind.
        if (confirmButton == null) {
            return;
        }
        // A null or empty cancelText gives a single confirm button with its own background and
        // text color; otherwise both buttons show and cancel gets its listener.
        if (TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.GONE);
            confirmButton.setBackgroundResource(R.drawable.hykb_bg_default_dialog_single_btn);
            confirmButton.setText(confirmText);
            int color = activity.getResources().getColor(R.color.hykb_common_color_dialog_left);
            confirmButton.setTextColor(color);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            confirmButton.setText(confirmText);
            cancelButton.setText(cancelText);
            // Cancel's listener is attached only in the two-button case; confirm's was set in
            // initViews.
            cancelButton.setOnClickListener(new DialogClickListener(this, 1));
        }
    }

}
