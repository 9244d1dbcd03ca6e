/*
 * Hides the owning edit box activity when an IME action arrives on a single-line CocosEditText, so
 * multi-line editors stay open.
 */
package com.cocos.lib;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final CocosEditText owner;

    public EditorActionListener(CocosEditText editText) {
        this.owner = editText;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        CocosEditText editor = this.owner;
        if (!editor.multiLine) {
            editor.activity.hide();
        }
        // Returning false marks the action as not consumed, so the view's default handling still
        // runs.
        return false;
    }

}
