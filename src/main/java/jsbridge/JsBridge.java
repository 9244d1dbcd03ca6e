/*
 * Object exposed to a WebView's JavaScript; page script calls its @JavascriptInterface methods,
 * which run on a WebView background thread rather than the UI thread. Each method logs the call.
 * onJumpToWeb and onJumpToDownloadApp open URLs directly. The login and real-name events are
 * posted through ThreadHelper as tasks that call the WebDialog: LoginCallbackTask for login
 * results, and CallbackTask modes 0, 1 and 2 for login close, real-name result and real-name
 * close.
 */
package jsbridge;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.cocos.lib.LoginCallbackTask;

import app.dialog.WebDialog;

import app.util.LogUtils;
import app.util.SdkUtils;
import app.util.ThreadHelper;

import sdk.core.ServerConfig;

public final class JsBridge {
    public final String tag = JsBridge.class.getSimpleName();

    public final Activity activity;
    public final WebDialog callback;
    public JsBridge(Activity activity, WebDialog jsCallback){
        this.activity = activity;
        this.callback = jsCallback;
    }

    /**
     * 跳转对应的web页面
     */
    @JavascriptInterface
    public void onJumpToWeb(String url){
        String p = "onJumpToWeb= "+url;
        LogUtils.logError(this.tag, p);
        // Opens the URL from the bridge thread; if no app can handle it, openUrl only logs.
        SdkUtils.openUrl(activity,url);
    }

    /**
     *回调登录结果
     */
    @JavascriptInterface
    public void onLoginCallback(String data, int code, String msg) {
        String p = "code= " + code+ "json=" + data +"====msg=="+msg;
        LogUtils.logError(this.tag, p);
        // The raw JSON, code and message are handed on unchanged; parsing is left to
        // LoginCallbackTask.
        ThreadHelper.post(new LoginCallbackTask(this, data, code, msg));
    }

    /**
     * 关闭登录页面
     */
    @JavascriptInterface
    public  void onLoginClose(){
        Log.e(this.tag,"onLoginClose");
        // The one-argument constructor sets mode 0, which calls onLoginClose.
        ThreadHelper.post(new CallbackTask(this));
    }

    /**
     * 实名认证结果回调
     */
    @JavascriptInterface
    public  void onRealNameCallback(int code,String msg){
        String p = "onRealNameCallback= "+code+"===msg="+ msg;
        LogUtils.logError(this.tag, p);
        // Mode 1 reaches onRealNameCallback, which takes no arguments, so code and msg are only
        // logged here.
        ThreadHelper.post(new CallbackTask(this,code,msg,1));
    }

    /**
     * 关闭实名认证页面
     */
    @JavascriptInterface
    public  void onRealNameClose(int code,String msg){
        String p = "onRealNameClose code:"+code+",msg:"+msg;
        LogUtils.logError(this.tag, p);
        // Any mode other than 0 or 1 calls onRealNameClose; 2 is used here.
        ThreadHelper.post(new CallbackTask(this,code, msg,2));
    }

    /**
     * 下载应用
     */
    @JavascriptInterface
    public void onJumpToDownloadApp(){
        String p = "onJumpToDownloadApp= ";
        LogUtils.logError(this.tag, p);
        ServerConfig.getInstance();
        // The download page URL is fixed and does not depend on the ServerConfig instance fetched
        // above.
        String url = "https://m.appmarket.example/qd-pay.html";
        SdkUtils.openUrl(activity,url);
    }
}
