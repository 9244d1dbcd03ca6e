/*
 * A ClickableSpan whose behaviour depends on its kind. Kind 0 draws the link green without an
 * underline and opens the link URL in a browser from the manager's activity. Other kinds keep the
 * default style and only log the jump tag's custom URL.
 */
package zenvario;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import app.html.JumpTagSpan;
import app.html.SpanTagHandler;
import sdk.platform.BaseRequest;

/**
 * The kind fixes the types of host and data. Kind 0 needs an ZenvaRioManager host and
 * LinkInfo data. Any other kind needs a SpanTagHandler host and JumpTagSpan data, or the casts
 * throw.
 */
public final class LinkClickSpan extends ClickableSpan {

    public final int kind;
    public final Object host;
    public final Object data;

    public LinkClickSpan(Object host, Object data, int kind) {
        super();
        this.kind = kind;
        this.host = host;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                LinkInfo linkInfo = (LinkInfo) this.data;
                // Unlike FloatClickListener, this path opens any non-empty URL without checking
                // its form against a pattern.
                if (linkInfo != null
                        && !TextUtils.isEmpty(linkInfo.url)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(linkInfo.url));
                    ((ZenvaRioManager) this.host).activity.startActivity(intent);
                }
                break;
            default:
                SpanTagHandler self = (SpanTagHandler) this.host;
                JumpTagSpan span = (JumpTagSpan) this.data;
                self.getClass();
                StringBuilder sb = BaseRequest.newStringBuilder("click custom url =");
                sb.append(span.url);
                Log.i("HtmlTagHandler", sb.toString());
                break;
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        switch (this.kind) {
            case 0:
                super.updateDrawState(textPaint);
                // Calling super first applies the default link colour and underline, and the next
                // two calls then replace them with no underline and a fixed green.
                textPaint.setUnderlineText(false);
                textPaint.setColor(Color.parseColor("#23c268"));
                break;
            default:
                // Other kinds keep the ClickableSpan defaults of underline and link colour.
                super.updateDrawState(textPaint);
                break;
        }
    }
}
