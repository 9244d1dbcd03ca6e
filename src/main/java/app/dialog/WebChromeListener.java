/*
 * Logs web page console output and load progress under the owning WebDialog's tag, then lets
 * WebChromeClient's default handling run. WebDialog.initContent installs one per dialog.
 */
package app.dialog;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.util.LogUtils;
import sdk.platform.BaseRequest;

public final class WebChromeListener extends WebChromeClient {

    public final WebDialog dialog;

    public WebChromeListener(WebDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceId) {
        // Line number and source id are passed on but not logged.
        LogUtils.logInfo(dialog.tag, "onConsoleMessage message = " + message );
        super.onConsoleMessage(message, lineNumber, sourceId);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        LogUtils.logInfo(dialog.tag, "onProgressChanged newProgress = " + newProgress);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        LogUtils.logInfo(dialog.tag, BaseRequest.newStringBuilder("onConsoleMessage consoleMessage = ").append(consoleMessage.message()).toString());
        // The default result is returned, so the message is not marked as handled here.
        return super.onConsoleMessage(consoleMessage);
    }

}
