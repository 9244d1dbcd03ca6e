// Stand-in for the Cocos engine's edit box text field: an EditText that watches the keyboard through the project's listeners.
package com.cocos.lib;

import android.widget.EditText;

public class CocosEditText extends EditText {
    public boolean multiLine;
    public final CocosEditBoxActivity activity;
    public int screenHeight;
    public boolean keyboardVisible;
    /** Set when the keyboard was asked for. */
    public boolean keyboardExpected;

    public CocosEditText(CocosEditBoxActivity activity) {
        super(activity);
        this.activity = activity;
        this.screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        setOnEditorActionListener(new EditorActionListener(this));
        getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
    }
}
