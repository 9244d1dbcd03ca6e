/*
 * Ties the page's load cycle to the dialog's views: a start shows progressBar, a finish hides it,
 * and a main-frame error hides it, reveals placeholderView and calls onPageError. The dialog's
 * progressBar, placeholderView and tag must be set before the first page loads, because every
 * callback reads them without a null check.
 */
package com.cocos.lib;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.dialog.WebDialog;
import app.util.LogUtils;

/**
 * The WebDialog's page client: the progress bar shows while a page loads, and a failed main page
 * shows the placeholder and calls the dialog's onPageError.
 */
public final class WebDialogClient extends WebViewClient {
    public final WebDialog dialog;

    /**
     * The int argument is ignored.
     */
    public WebDialogClient(WebDialog dialog, int i) {
        this.dialog = dialog;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Each override calls super first, so the base client's handling runs before the dialog's
        // views change.
        super.onPageStarted(view, url, favicon);
        dialog.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dialog.progressBar.setVisibility(View.GONE);
    }

    /**
     * Only a failed main page counts; failed sub-resources leave the page as it is.
     */
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (!request.isForMainFrame()) {
            return;
        }
        LogUtils.logError(dialog.tag, "onReceivedError:" + error.getErrorCode() + "," + error.getDescription());
        dialog.progressBar.setVisibility(View.GONE);
        dialog.placeholderView.setVisibility(View.VISIBLE);
        // Called after both visibility changes, so onPageError runs with the placeholder already
        // showing.
        dialog.onPageError();
    }
}
