package app.html;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Stack;

import org.xml.sax.XMLReader;

import zenvario.LinkClickSpan;
import sdk.platform.BaseRequest;

/**
 * Handles span color styles and ajump links; opening tags leave zero-width markers that closing
 * tags turn into real spans.
 */
public final class SpanTagHandler implements Html.TagHandler {
    public Stack tagStack;

    @Override
    public final void handleTag(boolean opening, String tag, Editable editable, XMLReader reader) {
        Stack stack = this.tagStack;
        Object marker = null;
        if (opening) {
            String name = tag.toLowerCase();
            name.getClass();
            if (!name.equals("hykbspan")) {
                if (name.equals("ajump")) {
                    String href = BaseRequest.getHtmlTagAttribute(reader, "href");
                    int length = editable.length();
                    JumpTagSpan jumpSpan = new JumpTagSpan();
                    jumpSpan.url = href;
                    // The empty marker only records where the tag opened.
                    editable.setSpan(jumpSpan, length, length, Spanned.SPAN_MARK_MARK);
                }
            } else {
                String style = BaseRequest.getHtmlTagAttribute(reader, "style");
                if (!TextUtils.isEmpty(style)) {
                    int length = editable.length();
                    for (String declaration : style.split(";")) {
                        if (TextUtils.isEmpty(declaration)) {
                            // An empty declaration, as in "a;;b", ends the loop and skips the
                            // rest.
                            break;
                        }
                        String[] parts = declaration.trim().split(":");
                        if ("color".equals(parts[0].trim())) {
                            String colorValue = parts[1].trim().replaceAll(" ", "").toLowerCase();
                            int color;
                            if (!colorValue.startsWith("rgb") && !colorValue.startsWith("rgba")) {
                                // Only the seven-character #rrggbb form is parsed; other lengths
                                // give 0, which adds no color.
                                color = colorValue.length() == 7 ? Color.parseColor(colorValue) : 0;
                            } else {
                                // E.g. "rgba(1,2,3,128)" yields [1,2,3,128], with the fourth value
                                // used as alpha; a fraction such as 0.5 is scaled to 0-255.
                                String[] rgbParts = colorValue.substring(colorValue.indexOf("("), colorValue.indexOf(")")).replaceAll(" ", "")
                                        .replaceAll("\\(", "").split(",");
                                color = rgbParts.length == 3
                                        ? Color.argb(255, Integer.parseInt(rgbParts[0]), Integer.parseInt(rgbParts[1]),
                                        Integer.parseInt(rgbParts[2]))
                                        : Color.argb(rgbParts[3].contains(".") ? Math.round(Float.parseFloat(rgbParts[3]) * 255)
                                        : Integer.parseInt(rgbParts[3]), Integer.parseInt(rgbParts[0]),
                                        Integer.parseInt(rgbParts[1]), Integer.parseInt(rgbParts[2]));
                            }
                            ColorTagSpan colorSpan = new ColorTagSpan();
                            colorSpan.color = color;
                            editable.setSpan(colorSpan, length, length, Spanned.SPAN_MARK_MARK);
                            marker = colorSpan;
                        }
                    }
                }
            }
            // Every opening tag, handled or not, pushes its color marker, or null when it set
            // none, keeping pushes and pops balanced: each closing tag pops its own.
            stack.push(marker);
            return;
        }
        if (!stack.isEmpty()) {
            marker = stack.pop();
        }
        int length = editable.length();
        String name = tag.toLowerCase();
        name.getClass();
        boolean equals = name.equals("hykbspan");
        Object none = null;
        // On the closing tag, replace the latest marker span with the real span over the enclosed text.
        if (!equals) {
            if (name.equals("ajump")) {
                // Takes the last JumpTagSpan returned as the one this tag closes.
                Object[] spans = editable.getSpans(0, editable.length(), JumpTagSpan.class);
                JumpTagSpan jumpSpan = (JumpTagSpan) (spans.length != 0 ? spans[spans.length - 1] : none);
                if (jumpSpan != null) {
                    int spanStart = editable.getSpanStart(jumpSpan);
                    editable.removeSpan(jumpSpan);
                    // The link covers the text from the marker to the current end.
                    editable.setSpan(new LinkClickSpan(this, jumpSpan, 1), spanStart, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return;
                }
            }
        } else {
            // The marker this tag's own opening set, so an inner span never takes an outer one's.
            ColorTagSpan colorSpan = (ColorTagSpan) (marker instanceof ColorTagSpan ? marker : none);
            if (colorSpan != null) {
                int argb = colorSpan.color;
                // Color 0 means no usable color was parsed, so the marker is left in place.
                if (argb != 0) {
                    int spanStart = editable.getSpanStart(colorSpan);
                    editable.removeSpan(colorSpan);
                    editable.setSpan(new ForegroundColorSpan(argb), spanStart, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
}
