/*
 * A TextView that adds only setCustomText; everything else is inherited.
 */
package com.m3839.sdk.common.view.richtext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for rich text: setCustomText shows styled text and keeps its spans clickable.
 */
public class LineSpaceExtraTextView extends TextView {

    public LineSpaceExtraTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the text as a spannable, so a movement method can highlight and remove spans later.
     */
    public void setCustomText(CharSequence text) {
        // With BufferType.SPANNABLE, getText returns a Spannable that can be changed in place,
        // unlike the default NORMAL buffer.
        setText(text, BufferType.SPANNABLE);
    }
}
