/*
 * Builds its three children in code, stacked vertically and centred: a message, a close button and
 * a reload button, in that order. Neither button does anything until setCancelListener or
 * setConfirmListener gives it a listener, so the owner decides what close and reload do.
 */
package com.m3839.sdk.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown over a web page that failed to load: a message, a close button and a reload button.
 * Hidden until the page client shows it.
 */
public final class WebPlaceholderView extends LinearLayout {
    private final Button cancelButton;
    private final Button confirmButton;

    public WebPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView message = new TextView(context);
        message.setText("网络异常，页面加载失败");
        addView(message);
        cancelButton = new Button(context);
        cancelButton.setText("关闭");
        addView(cancelButton);
        confirmButton = new Button(context);
        confirmButton.setText("重新加载");
        addView(confirmButton);
        // GONE takes no layout space, so the page area stays free until a failed load shows this
        // view.
        setVisibility(GONE);
    }

    public void setCancelListener(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setConfirmListener(OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
