/*
 * Infers soft keyboard visibility on each global layout of the edit box, taking the root height
 * minus the visible frame height as the covered part. Over a quarter of the screen height counts
 * as open: it marks the keyboard visible and scrolls the root up by that amount. Otherwise it
 * scrolls the root back, shows a tip if a keyboard was expected but never seen, and hides the
 * activity once a shown keyboard goes away.
 */
package com.cocos.lib;

import android.graphics.Rect;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.Toast;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CocosEditText owner;

    public KeyboardLayoutListener(CocosEditText editText) {
        this.owner = editText;
    }

    @Override
    public final void onGlobalLayout() {
        Rect rect = new Rect();
        CocosEditText editText = this.owner;
        editText.getWindowVisibleDisplayFrame(rect);
        int height = editText.getRootView().getHeight() - (rect.bottom - rect.top);
        int threshold = editText.screenHeight / 4;
        CocosEditBoxActivity cocosEditBoxActivity = editText.activity;
        if (height > threshold) {
            if (!editText.keyboardVisible) {
                editText.keyboardVisible = true;
            }
            int systemWindowInsetBottom = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? cocosEditBoxActivity.getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetBottom() : 0;
            // A bottom inset more than 100 away from the initial one leaves the scroll unchanged.
            if (Math.abs(cocosEditBoxActivity.mInitialSystemWindowInsetBottom - systemWindowInsetBottom) > 100) {
                return;
            }
            editText.getRootView().scrollTo(0, height);
            return;
        }
        editText.getRootView().scrollTo(0, 0);
        if (editText.keyboardExpected) {
            if (!editText.keyboardVisible) {
                Toast.makeText(cocosEditBoxActivity, R.string.tip_disable_safe_input_type, Toast.LENGTH_SHORT).show();
            }
        }
        if (editText.keyboardVisible) {
            this.owner.keyboardVisible = false;
            cocosEditBoxActivity.hide();
        }
    }
}
