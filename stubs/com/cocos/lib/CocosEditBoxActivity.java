// Stand-in for the Cocos engine's edit box activity: the activity the edit box sits in, closed by hide().
package com.cocos.lib;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class CocosEditBoxActivity extends Activity {
    /** Bottom system inset when the edit box opened. */
    public int mInitialSystemWindowInsetBottom;

    /** Hides the soft keyboard and closes the activity. */
    public void hide() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        finish();
    }
}
