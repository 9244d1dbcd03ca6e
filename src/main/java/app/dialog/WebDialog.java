/*
 * Dialog that shows the page from getUrl in a WebView, with a progress bar and a placeholder
 * offering close and retry. initViews finds the views and wires the placeholder buttons through
 * WebDialogClickListener; initContent configures the WebView, installs WebChromeListener, a
 * WebDialogClient and a JsBridge, and then loads the URL. The JsCallback methods and onPageError
 * are empty hooks for subclasses. onStart lets BaseDialogFragment size and style the window and
 * then widens it to fill the screen.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.util.LogUtils;
import com.cocos.lib.WebDialogClient;
import com.m3839.sdk.common.view.WebPlaceholderView;
import com.newgame.NewCards.R;
import jsbridge.JsBridge;
import jsbridge.JsCallback;

import java.io.File;

public abstract class WebDialog extends BaseDialogFragment implements JsCallback {

    public WebView webView;
    public WebPlaceholderView placeholderView;
    public ProgressBar progressBar;

    @Override
    public final int getLayoutId() {
        return R.layout.hykb_common_dialog_abstract_web;
    }

    @Override
    public final int getBackgroundResId() {
        // 0 keeps BaseDialogFragment from setting any background.
        return 0;
    }

    public abstract String getUrl();

    @Override
    public final void initViews(Bundle savedInstanceState) {
        webView = (WebView) contentView.findViewById(R.id.common_dialog_web_webView);
        progressBar = (ProgressBar) contentView.findViewById(R.id.common_progressbar);
        placeholderView = (WebPlaceholderView) contentView.findViewById(R.id.placeholder_view);
        // Kind 0 on cancel dismisses; kind 1 on confirm retries the load.
        placeholderView.setCancelListener(new WebDialogClickListener(this, 0));
        placeholderView.setConfirmListener(new WebDialogClickListener(this, 1));
    }

    @Override
    public final void applyImmersiveMode() {
        Dialog dpl = getDialog();
        final Window window = dpl.getWindow();
        final View view = window.getDecorView();
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Override
    public final void initContent() {
        WebView webView = this.webView;
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollbarFadingEnabled(false);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setSavePassword(false);
        ws.setSupportMultipleWindows(true);
        ws.setTextZoom(100);
        ws.setMediaPlaybackRequiresUserGesture(false);
        // Third-party cookies are accepted for this WebView only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        // HTTPS pages may not load HTTP content.
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        ws.setJavaScriptCanOpenWindowsAutomatically(false);
        ws.setSupportMultipleWindows(false);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        // With these three off, the page cannot read local files through file access or file:
        // URLs.
        ws.setAllowFileAccess(false);
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.setDatabaseEnabled(true);
        Context ctx = webView.getContext();
        File fd = ctx.getFilesDir();
        String fp = fd.getAbsolutePath();
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        ws.setNeedInitialFocus(false);
        String enc = String.valueOf(Xml.Encoding.UTF_8);
        ws.setDefaultTextEncodingName(enc);
        // Both the color and the background drawable's alpha are zeroed so the dialog behind shows
        // through.
        this.webView.setBackgroundColor(0);
        Drawable background = this.webView.getBackground();
        background.setAlpha(0); // transparent
        this.webView.setWebChromeClient(new WebChromeListener(this));
        this.webView.setWebViewClient(new WebDialogClient(this, 1));
        JsBridge jb = new JsBridge(getActivity(), this);
        // Page scripts reach the bridge as the global object "HykbJsInterface"; it holds the
        // activity and this dialog as callback.
        this.webView.addJavascriptInterface(jb, "HykbJsInterface");
        String url = getUrl();
        String s = "url:" + url;
        LogUtils.logInfo(tag, s);
        // Loads only after every setting and client is in place, so the first page already uses
        // them.
        this.webView.loadUrl(url);
    }

    /**
     * Empty by default; subclasses override the callbacks they need.
     */
    @Override
    public void onLoginCallback(String json, int code, String extra) {
    }

    @Override
    public void onLoginClose() {
    }

    @Override
    public void onRealNameCallback() {
    }

    @Override
    public void onRealNameClose() {
    }

    /**
     * Called by the page client when the main page fails to load.
     */
    public void onPageError() {
    }

    @Override
    public final void onDestroy() {
        // webView is null if the view was never created; cache clearing includes disk files.
        WebView webView = this.webView;
        if (webView != null) {
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
        }
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Dialog dp = this.getDialog();
            Window w = dp.getWindow();
            // Replaces the screen-width layout set by the base onStart, so the window fills the
            // screen both ways.
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

}
