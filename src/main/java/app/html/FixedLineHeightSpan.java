/*
 * Forces every line it covers to one fixed pixel height by rewriting the font metrics' ascent and
 * descent, keeping the descent's share of the height.
 */
package app.html;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public final class FixedLineHeightSpan implements LineHeightSpan {
    public final int lineHeight;

    public FixedLineHeightSpan(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    @Override
    public final void chooseHeight(CharSequence text, int start, int end, int top, int bottom, Paint.FontMetricsInt fontMetrics) {
        int descent = fontMetrics.descent;
        int height = descent - fontMetrics.ascent;
        // A zero or negative height leaves the metrics unchanged, which also avoids a division by
        // zero below.
        if (height <= 0) {
            return;
        }
        // E.g. ascent -40, descent 10, target 30: the height is 50, descent becomes
        // round(10*0.6)=6 and ascent 6-30=-24.
        int targetHeight = this.lineHeight;
        // Scale the descent proportionally and put the rest of the target height above the baseline.
        fontMetrics.ascent = (fontMetrics.descent = Math.round(descent * (targetHeight * 1.0F / height))) - targetHeight;
    }
}
