/*
 * Shows BaseTipDialog in Robolectric activities and checks the Spannable its HTML content becomes:
 * the foreground colour on each word, the link and jump spans, and LinkTouchMethod's touch
 * handling. The helpers read the dialog's contentTxt, so each test must show the dialog and idle
 * the main looper before calling them. Native graphics mode lets the text layout give the measured
 * positions that tap turns into touch coordinates.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.html.LinkTouchMethod;
import app.util.NoUnderlineColorSpan;
import zenvario.LinkClickSpan;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HtmlTipDialogTest {
    static final String URL = "https://www.example.com/news";

    private Activity activity;
    private BaseTipDialog dialog;

    private Spannable text() {
        return (Spannable) dialog.contentTxt.getText();
    }

    /**
     * Returns the colour of the last ForegroundColorSpan covering the word's first character, or 0
     * when none does, so an uncoloured word reads as 0.
     */
    private int colourOf(String word) {
        int at = text().toString().indexOf(word);
        int colour = 0;
        for (ForegroundColorSpan span : text().getSpans(at, at + 1, ForegroundColorSpan.class)) {
            colour = span.getForegroundColor();
        }
        return colour;
    }

    /** A touch down on one word and up on another, through the dialog's movement method. */
    private void tap(String downOn, String upOn) {
        LinkTouchMethod method = (LinkTouchMethod) dialog.contentTxt.getMovementMethod();
        long now = SystemClock.uptimeMillis();
        int i = 0;
        for (String word : new String[] {downOn, upOn}) {
            Layout layout = dialog.contentTxt.getLayout();
            // One past the word's start lands inside its second character, and y sits 2 px below
            // the line top so the point falls within that line; the view's padding is added
            // because the layout works in text coordinates.
            int offset = text().toString().indexOf(word) + 1;
            float x = layout.getPrimaryHorizontal(offset) + dialog.contentTxt.getTotalPaddingLeft();
            float y = layout.getLineTop(layout.getLineForOffset(offset)) + 2 + dialog.contentTxt.getTotalPaddingTop();
            // Both events share one timestamp; the first pass of the loop sends ACTION_DOWN and
            // the second sends ACTION_UP.
            MotionEvent event = MotionEvent.obtain(now, now, i++ == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, 0);
            method.onTouchEvent(dialog.contentTxt, text(), event);
        }
    }

    /** A tip without a bottom bar. */
    public static class BarlessTipDialog extends BaseTipDialog {
        @Override
        public int getBottomLayoutResId() {
            // Zero as the layout id means no bottom bar, which the test expects to leave
            // bottomLayout GONE.
            return 0;
        }
    }

    @Test
    public void aTipWithoutBottomBarShowsAndARecreatedTipShowsAgain() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        dialog = new BarlessTipDialog();
        dialog.htmlContent = "no bar";
        dialog.show(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dialog.bottomLayout.getVisibility());
        assertEquals("no bar", text().toString());

        BaseTipDialog tip = new BaseTipDialog();
        tip.show(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate, the fragment manager holds a new instance under the same tag, and that
        // instance's dialog is showing again.
        Fragment restored = controller.get().getFragmentManager().findFragmentByTag("BaseTipDialog");
        assertNotSame(tip, restored);
        assertTrue(((BaseTipDialog) restored).getDialog().isShowing());
    }

    @Test
    public void htmlGetsColoursAndLinksAndATapOnALinkOpensIt() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new BaseTipDialog();
        dialog.htmlContent = "<span style=\"color:#ff0000\">red</span> <span style=\"color: rgb(0, 0, 255)\">blue</span>"
                + " <span style=\"color:rgba(0,255,0,128)\">half</span> <ajump href=\"game://x\">jump</ajump>"
                + " <span style=\"color:rgba(255,0,0,0.5)\">soft</span>"
                + " <span style=\"color:#0000ff\">outer <span>inner</span> <span style=\"color:bad\">odd</span> tail</span>"
                + " <a href=\"" + URL + "\">news</a> <a href=\"mailto:a@b.example\">mail</a>";
        dialog.confirmText = "OK";
        dialog.show(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Color.RED, colourOf("red"));
        assertEquals(Color.BLUE, colourOf("blue"));
        // An rgba alpha is read both as a 0 to 255 integer and as a fraction: 128 stays 128, and
        // 0.5 scaled by 255 also gives 128.
        assertEquals(Color.argb(128, 0, 255, 0), colourOf("half"));
        assertEquals(Color.argb(128, 255, 0, 0), colourOf("soft"));
        // The word tail keeps the outer blue, so neither the plain inner span nor the one with an
        // unparsable colour ends the outer colour.
        assertEquals(Color.BLUE, colourOf("tail"));
        int jump = text().toString().indexOf("jump");
        assertEquals(1, text().getSpans(jump, jump + 1, LinkClickSpan.class).length);
        int news = text().toString().indexOf("news");
        assertEquals(1, text().getSpans(news, news + 1, URLSpan.class).length);
        NoUnderlineColorSpan green = text().getSpans(news, news + 1, NoUnderlineColorSpan.class)[0];
        // Ordinary links get a NoUnderlineColorSpan in #23c268, and its draw state turns the
        // underline off.
        assertEquals(Color.parseColor("#23c268"), green.getForegroundColor());
        TextPaint paint = new TextPaint();
        paint.setUnderlineText(true);
        green.updateDrawState(paint);
        assertFalse(paint.isUnderlineText());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        // Only the https URL has a resolver registered. A touch down on a link and up on another
        // word starts no activity, and neither does a tap on the mailto link; a down and up on the
        // same link opens the URL.
        tap("news", "red");
        tap("mail", "mail");
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap("news", "news");
        assertEquals(URL, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
