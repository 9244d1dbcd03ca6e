/*
 * Carries the href of an ajump tag as a zero-width marker span until the closing tag turns it into
 * a link.
 */
package app.html;

import android.graphics.Color;

public final class JumpTagSpan {
    public String url;

    static {
        Color.parseColor("#00ff00");
    }
}
