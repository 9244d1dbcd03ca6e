/*
 * Checks the WebDialog that login shows as its guide dialog: its mixed-content setting, how its
 * WebViewClient reacts to load errors, how the reload button depends on connectivity, and the
 * JavaScript bridge's page-opening calls. setUp logs in through LoginTestSupport's activity and
 * idles the looper so that guideDialog exists before each test reads it.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.login.LoginSdkHolder;
import app.login.LoginTestSupport;
import jsbridge.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class WebDialogTest {
    private Activity activity;
    private WebDialog dialog;

    @Before
    public void setUp() {
        activity = LoginTestSupport.start();
        LoginSdkHolder.instance.login(activity);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = LoginSdkHolder.instance.guideDialog;
    }

    /**
     * Builds a fixed GET request whose only variable part is whether it is for the main frame,
     * which is what the error handling branches on.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://www.sdk-host.example/sdk/login.php"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * The error's code and text are fixed, since the tests only need an error to arrive.
     */
    private static final WebResourceError ERROR = new WebResourceError() {
        public int getErrorCode() { return -2; }
        public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
    };

    @Test
    public void failedPageShowsPlaceholderWhoseButtonReloadsWhenOnline() {
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, dialog.webView.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(dialog.webView).getWebViewClient();
        // A sub-resource error leaves the placeholder hidden; only a main-frame error shows it and
        // hides the progress bar.
        client.onReceivedError(dialog.webView, request(false), ERROR);
        assertEquals(View.GONE, dialog.placeholderView.getVisibility());
        client.onReceivedError(dialog.webView, request(true), ERROR);
        assertEquals(View.VISIBLE, dialog.placeholderView.getVisibility());
        assertEquals(View.GONE, dialog.progressBar.getVisibility());

        // The reload button is taken as the placeholder's third child.
        View reload = ((ViewGroup) dialog.placeholderView).getChildAt(2);
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the click shows a toast, keeps the placeholder and makes no
        // reload; the saved NetworkInfo is put back afterwards to bring the device online.
        shadowOf(cm).setActiveNetworkInfo(null);
        reload.performClick();
        assertEquals(View.VISIBLE, dialog.placeholderView.getVisibility());
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(0, shadowOf(dialog.webView).getReloadInvocations());

        shadowOf(cm).setActiveNetworkInfo(online);
        reload.performClick();
        // Once online, a single click hides the placeholder and calls reload exactly once.
        assertEquals(View.GONE, dialog.placeholderView.getVisibility());
        assertEquals(1, shadowOf(dialog.webView).getReloadInvocations());
    }

    @Test
    public void bridgeOpensPageAndDownloadUrls() {
        // Both target URLs get a browser ResolveInfo so that the ACTION_VIEW intents the bridge
        // sends can resolve and be recorded as started.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        for (String url : new String[] {"https://www.3839.com/help", "https://m.appmarket.example/qd-pay.html"}) {
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        }
        JsBridge bridge = (JsBridge) shadowOf(dialog.webView).getJavascriptInterface("HykbJsInterface");
        bridge.onJumpToWeb("https://www.3839.com/help");
        assertEquals("https://www.3839.com/help", shadowOf(activity).getNextStartedActivity().getDataString());
        // onJumpToDownloadApp takes no URL, so this assertion shows the fixed address it opens.
        bridge.onJumpToDownloadApp();
        assertEquals("https://m.appmarket.example/qd-pay.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
