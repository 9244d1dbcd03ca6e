/*
 * Foreground color span that keeps the parent's color and turns underlining off on the paint
 * afterwards.
 */
package app.util;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

public final class NoUnderlineColorSpan extends ForegroundColorSpan {
    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
    }
    public NoUnderlineColorSpan(int foregroundColor){super(foregroundColor);}
}
