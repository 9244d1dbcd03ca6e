/*
 * Movement method for a TextView that finds the clickable span under a touch and highlights it
 * while the finger is down or moving over it. When the finger lifts over the same span, it either
 * opens that span's url or fires the span's own click. onTouchEvent drives the whole flow.
 * highlightSpan and removeHighlight share the highlighted flag and keep the background span in a
 * view tag, so at most one highlight exists at a time. pressedSpan ties ACTION_DOWN to ACTION_UP,
 * and ACTION_UP or ACTION_CANCEL clears all press state.
 */
package app.html;

import sdk.callback.TaskDispatcher;

import android.graphics.RectF;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.newgame.NewCards.R;

import app.dialog.BaseTipDialog;
import app.util.SdkUtils;

import java.util.regex.Pattern;

public final class LinkTouchMethod extends LinkMovementMethod {
    /**
     * When set, ACTION_UP opens matching urls itself instead of calling the span's onClick.
     */
    public TaskDispatcher listener;
    /**
     * Guards highlightSpan and removeHighlight, so a highlight is added at most once and removed
     * only when present.
     */
    public boolean highlighted;
    public ClickableSpan pressedSpan;
    /**
     * Hash of the last view touched; automatic linking is switched off each time a different view
     * shows up.
     */
    public int lastViewHash;
    /**
     * While true, ACTION_MOVE skips highlighting and ACTION_UP skips the click; UP and CANCEL
     * reset it to false.
     */
    public boolean linkHandled;
    /**
     * Reused for every event to hold the touched line's text area, so no rectangle is allocated
     * per touch.
     */
    public final RectF lineBounds = new RectF();

    /**
     * Adds a background span in the view's highlight color over the span and selects the same
     * range. While a highlight is already shown it does nothing, so moving onto a second span
     * keeps the first one highlighted.
     */
    public final void highlightSpan(TextView view, ClickableSpan span, Spannable spannable) {
        if (highlighted) {
            return;
        }
        highlighted = true;
        int spanStart = spannable.getSpanStart(span);
        int spanEnd = spannable.getSpanEnd(span);
        BackgroundColorSpan highlight = new BackgroundColorSpan(view.getHighlightColor());
        // The span is kept in a view tag so removeHighlight can find it.
        spannable.setSpan(highlight, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        view.setTag(R.id.bettermovementmethod_highlight_background_span, highlight);
        Selection.setSelection(spannable, spanStart, spanEnd);
    }

    /**
     * Reverses highlightSpan using the span saved in the view tag; the view's text must be a
     * Spannable for the cast.
     */
    public final void removeHighlight(TextView view) {
        if (!highlighted) {
            return;
        }
        highlighted = false;
        Spannable text = (Spannable) view.getText();
        text.removeSpan((BackgroundColorSpan) view.getTag(R.id.bettermovementmethod_highlight_background_span));
        Selection.removeSelection(text);
    }

    /**
     * Returns whether a span was pressed on ACTION_DOWN, so a gesture is consumed only when it
     * started on a link. ACTION_CANCEL and unknown actions return false.
     */
    @Override
    public final boolean onTouchEvent(TextView view, Spannable spannable, MotionEvent event) {
        if (lastViewHash != view.hashCode()) {
            lastViewHash = view.hashCode();
            view.setAutoLinkMask(0);
        }
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        // Converts the touch to content coordinates by removing padding and then adding scroll;
        // e.g. x 120 with left padding 20 and scrollX 30 gives 130.
        int localX = touchX - view.getTotalPaddingLeft();
        int localY = touchY - view.getTotalPaddingTop();
        int contentX = view.getScrollX() + localX;
        int contentY = view.getScrollY() + localY;
        Layout layout = view.getLayout();
        // Maps the vertical position to a line, then the horizontal position to the nearest
        // character offset on that line.
        int lineForVertical = layout.getLineForVertical(contentY);
        float horizontal = contentX;
        int offsetForHorizontal = layout.getOffsetForHorizontal(lineForVertical, horizontal);
        RectF bounds = this.lineBounds;
        bounds.left = layout.getLineLeft(lineForVertical);
        bounds.top = layout.getLineTop(lineForVertical);
        // getOffsetForHorizontal returns an offset even for taps past a line's end, so this box,
        // only as wide as the drawn text, rejects taps in the blank area right of short lines.
        bounds.right = layout.getLineWidth(lineForVertical) + bounds.left;
        bounds.bottom = layout.getLineBottom(lineForVertical);
        ClickableSpan span;
        // Only take a span when the touch lies inside the text of its line.
        search: {
            if (bounds.contains(horizontal, contentY)) {
                // When spans overlap at the offset, the first one returned wins.
                for (Object candidate : spannable.getSpans(offsetForHorizontal, offsetForHorizontal, ClickableSpan.class)) {
                    if (candidate instanceof ClickableSpan) {
                        span = (ClickableSpan) candidate;
                        break search;
                    }
                }
            }
            span = null;
        }
        // The span under ACTION_DOWN is the one ACTION_UP must match.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = span;
        }
        // Read before UP clears pressedSpan, so the UP that ends a link press still returns true.
        boolean hasPressedSpan;
        if (pressedSpan != null) {
            hasPressedSpan = true;
        } else {
            hasPressedSpan = false;
        }
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_MOVE) {
                    // ACTION_CANCEL clears all press state; other unknown actions are not
                    // consumed.
                    if (action == MotionEvent.ACTION_CANCEL) {
                        this.linkHandled = false;
                        pressedSpan = null;
                        removeHighlight(view);
                    }
                    return false;
                }
                // On ACTION_MOVE the highlight follows the finger: it is shown over a span (kept
                // if already shown) and removed off any span.
                if (!this.linkHandled) {
                    if (span != null) {
                        highlightSpan(view, span, spannable);
                        return hasPressedSpan;
                    }
                    removeHighlight(view);
                    return hasPressedSpan;
                }
            } else {
                // Clicks only if the finger lifts over the very span pressed at DOWN; lifting
                // anywhere else just clears state.
                if (!this.linkHandled && hasPressedSpan && span == pressedSpan) {
                    Spanned text = (Spanned) view.getText();
                    String url;
                    // A URLSpan gives its url; any other clickable span uses the text it covers as
                    // the url.
                    if (span instanceof URLSpan) {
                        url = ((URLSpan) span).getURL();
                    } else {
                        url = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
                    }
                    // With a listener, the url opens through SdkUtils only if it matches an http,
                    // https, ftp or ftps address pattern; without one, the span's own onClick
                    // runs.
                    TaskDispatcher dispatcher = listener;
                    if (dispatcher != null) {
                        ((BaseTipDialog) dispatcher.target).getClass();
                        // An empty url, one without a scheme, or one with another scheme such as
                        // mailto does not match, and nothing opens.
                        if (TextUtils.isEmpty(url) ? false
                                : Pattern.compile("^((ht|f)tps?):\\/\\/([\\w\\-]+(\\.[\\w\\-]+)*\\/)*[\\w\\-]+(\\.[\\w\\-]+)*\\/?(\\?([\\w\\-\\.,@?^=%&:\\/~\\+#]*)+)?")
                                .matcher(url).matches()) {
                            SdkUtils.openUrl(view.getContext(), url);
                        }
                    } else {
                        span.onClick(view);
                    }
                }
                // Every UP resets press state and the highlight, whether or not a click happened.
                this.linkHandled = false;
                pressedSpan = null;
                removeHighlight(view);
            }
        } else if (span != null) {
            // ACTION_DOWN on a span highlights it at once.
            highlightSpan(view, span, spannable);
        }
        return hasPressedSpan;
    }
}
