/*
 * Builds the body of a tip dialog that cannot be cancelled, with a title, a rich-text content area
 * and a secondary tip line. initContent reads contentView, so it runs after the layout is
 * inflated, and title and htmlContent must be assigned before that to take effect. When
 * htmlContent is present, it is parsed as HTML through SpanTagHandler. Each link gets a color
 * overlay, and taps on links go through LinkTouchMethod to a TaskDispatcher built around this
 * dialog.
 */
package app.dialog;

import sdk.callback.TaskDispatcher;

import app.html.LinkTouchMethod;
import app.html.SpanTagHandler;
import app.util.NoUnderlineColorSpan;
import sdk.platform.BaseRequest;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.m3839.sdk.common.view.richtext.LineSpaceExtraTextView;
import com.newgame.NewCards.R;

import java.util.Stack;

public class BaseTipDialog extends CommonDialog {

    /**
     * A null or empty title hides the title view in initContent; any other value is shown as the
     * title text.
     */
    public String title = "温馨提示";
    public TextView titleTxt;
    public LineSpaceExtraTextView contentTxt;
    public TextView tipTxt;
    /**
     * Null or empty skips the HTML parsing and link setup entirely, leaving contentTxt as the
     * layout defines it.
     */
    public String htmlContent;

    @Override
    public final int getBodyLayoutResId() {
        return R.layout.hykb_common_dialog_tip;
    }

    @Override
    public final int getScreenWidth() {
        // The width is 320 dp converted to pixels for the activity's screen density.
        return BaseRequest.dpToPx(activity, 320.0F);
    }

    @Override
    public void initContent() {
        titleTxt = contentView.findViewById(R.id.title_txt);
        contentTxt = contentView.findViewById(R.id.content_txt);
        tipTxt = contentView.findViewById(R.id.tip_txt);
        // With both calls, neither an outside touch nor a cancel request closes the dialog, so it
        // must be dismissed from code.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);

        if (TextUtils.isEmpty(title)) {
            titleTxt.setVisibility(View.GONE);
        } else {
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(title);
        }

        // A fully transparent highlight, so a tapped link shows no selection background.
        contentTxt.setHighlightColor(Color.parseColor("#00000000"));
        
        if (!TextUtils.isEmpty(htmlContent)) {
            TextView[] views = {contentTxt};
            LinkTouchMethod touchMethod = new LinkTouchMethod();
            views[0].setMovementMethod(touchMethod);
            // Link taps reported by touchMethod are forwarded to this dispatcher, which holds a
            // reference to the dialog.
            touchMethod.listener = new TaskDispatcher(this, 5);
            touchMethod.removeHighlight(contentTxt);
            
            SpanTagHandler tagHandler = new SpanTagHandler();
            tagHandler.tagStack = new Stack<>();
            
            // Html parses span tags itself since Android 7 and never hands them to tagHandler, so
            // they are renamed to reach it. The body tag keeps a renamed tag at the very start from
            // being closed only at the end of the text.
            CharSequence charSequence = Html.fromHtml("<body>" + htmlContent.replaceAll("(?i)<(/?)span\\b", "<$1hykbspan"), null, tagHandler);
            int color = Color.parseColor("#23c268");
            // give every link span the link color
            SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);
            for (URLSpan span : builder.getSpans(0, charSequence.length(), URLSpan.class)) {
                int spanStart = builder.getSpanStart(span);
                int spanEnd = builder.getSpanEnd(span);
                // The URLSpan is kept so clicks still work, and the color span is laid over
                // exactly its range. For example, in "tap here" with "here" linked, both spans
                // cover 4 to 8. With EXCLUSIVE_INCLUSIVE, text inserted at the end of the range
                // takes the color, but text inserted at the start does not.
                builder.setSpan(new NoUnderlineColorSpan(color), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            contentTxt.setCustomText(builder);
            
            contentTxt.setMovementMethod(touchMethod);
        }

        if (TextUtils.isEmpty(null)) {
            tipTxt.setVisibility(View.GONE);
        } else {
            tipTxt.setVisibility(View.VISIBLE);
            tipTxt.setText(null);
        }
    }

}
