/*
 * MethodInvoker is a three-slot holder whose untyped fields change meaning with the constructor
 * used and the methods called. In the reflection role, first is an optional required return type,
 * second a method name and third a Class array of parameter types, and findMethod and the invoke
 * methods use them on an SSLSocket. In the client role, first is the DefaultHttpManager, second an
 * ApiCallback and third the base URL, and buildUrl, postRequest and sendHeartbeat use them. In the
 * login role, first is a LoginResultHandler, second an Activity and third a LoginManager. In the
 * retry role, first is a callback, second a JSON body and third a client invoker. Each instance
 * must only be used with the methods that match how its slots were filled, since every access is
 * an unchecked cast.
 */
package net.selladex;

import android.app.Activity;
import android.app.DialogFragment;
import android.text.TextUtils;

import com.cocos.lib.JsonPostTask;
import com.m3839.sdk.login.bean.HykbUser;

import app.callback.ApiCallback;
import app.dialog.BaseTipDialog;
import app.session.ActionListener;
import app.listener.HeartbeatTask;
import app.login.LoginCallback;
import app.login.LoginManager;
import app.login.LoginSdkHolder;
import app.model.NetworkErrorResult;
import app.util.BackgroundExecutor;
import app.util.LogUtils;
import app.util.SdkUtils;
import listener.ErrorListener;
import net.jalvovia.DefaultHttpManager;
import net.jalvovia.HttpRequestTask;
import sdk.callback.LoginTask;
import sdk.callback.LogHelper;
import sdk.callback.TaskDispatcher;
import sdk.platform.LoginResultHandler;
import sdk.platform.PlatformHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import javax.net.ssl.SSLSocket;

import org.json.JSONException;
import org.json.JSONObject;

public final class MethodInvoker implements ErrorListener, LoginCallback {
    public final Object first;
    public final Object second;
    public Object third;

    public MethodInvoker(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /** Adopts the callback's alternate base URL if it differs from the current one. */
    public static boolean useFallbackUrl(MethodInvoker invoker) {
        // This expects the client layout: second is an ApiCallback whose context holds the
        // alternate URL, and third is the current base URL as a String.
        ApiCallback callback = (ApiCallback) invoker.second;
        // This returns false when the alternate is null or empty, or already equals the current
        // URL. For example, with third "A" and context "B" the call returns true and third becomes
        // "B". A repeat call then compares "B" with "B" and returns false.
        if (TextUtils.isEmpty((String) callback.context) || ((String) invoker.third).equals(callback.context)) {
            return false;
        }

        invoker.third = callback.context;
        return true;
    }

    @Override
    public void onSuccess() {
        // In the login role, first may be null, and then the dialog handling below is skipped.
        LoginResultHandler loginResultHandler = (LoginResultHandler) this.first;

        if (loginResultHandler != null) {
            HykbUser user = LoginSdkHolder.instance.user;
            DialogFragment dialogFragment = loginResultHandler.platform.policyDialog;
            if (dialogFragment != null) {
                // dismissAllowingStateLoss lets the dialog close even after the host activity has
                // saved its state.
                dialogFragment.dismissAllowingStateLoss();
            }

            if (loginResultHandler.platform.userCallback != null) {
                PlatformHolder.platform.getClass();
                user = LoginSdkHolder.instance.user;
            }

        }

        LoginManager loginManager = (LoginManager) this.third;

        // The early-exit path needs both conditions: the version code from SdkUtils for that
        // package must be at least 70, and the host check below must pass.
        boolean hasMapApp = SdkUtils.getVersionCode(loginManager.activity, "com.hykb.yuanshenmap") >= 70L;
        String str = loginManager.tag;
        // On this path the method shows a tip dialog whose confirm action is an ActionListener on
        // the manager, then releases the manager. It returns before the anti state is reset and
        // before the two start calls at the end.
        if (hasMapApp && SdkUtils.isQuickPlayHost(loginManager.activity)) {
            LogUtils.logInfo(str, "游戏环境 = 快玩");
            BaseTipDialog baseTipDialog = new BaseTipDialog();
            baseTipDialog.title = "温馨提示";
            baseTipDialog.htmlContent = "登录状态已失效，请重新启动以继续游戏";
            baseTipDialog.confirmText = "我知道了";
            baseTipDialog.confirmListener = new ActionListener(loginManager, 2);
            baseTipDialog.show(loginManager.activity);
            loginManager.release();
            return;
        }

        LogUtils.logInfo(str, "游戏环境 = 不是快玩");
        // antiManager may be null, so the reset happens only when it is present.
        if (loginManager.antiManager != null) {
            loginManager.antiManager.resetState();
        }

        // In this role second holds the Activity that both start calls receive.
        Activity activity = (Activity) this.second;
        SdkUtils.startZenvaRio(activity);
        SdkUtils.startAntiCheatTimer(activity);
    }

    @Override
    public void onError(NetworkErrorResult networkErrorResult) {
        LoginResultHandler loginResultHandler = (LoginResultHandler) this.first;
        if (loginResultHandler != null) {
            if (loginResultHandler.platform.userCallback != null) {
                PlatformHolder.platform.getClass();
                HykbUser user = LoginSdkHolder.instance.user;
            }
        }
    }

    @Override
    public void onResponse(String str) throws JSONException {
        // In the retry role, first is the callback that the response text is forwarded to
        // unchanged.
        ApiCallback callback = (ApiCallback) this.first;
        callback.onResponse(str);
    }


    public String buildUrl(String string) {
        // third is the base URL here. It comes from callback.handler at construction and may later
        // be replaced by useFallbackUrl.
        return LogHelper.appendAll(new StringBuilder(), (String) this.third, string);
    }

    /**
     * getMethod finds a method by the name in second and the parameter types in third, and it only
     * sees public methods, inherited ones included. The result is null when no such method exists.
     */
    public Method findMethod(Class<?> contextClass) {
        Method method = null;
        try {
            Method candidate = contextClass.getMethod((String) this.second, (Class<?>[]) this.third);
            // Only public methods are accepted.
            if ((candidate.getModifiers() & Modifier.PUBLIC) != 0) {
                method = candidate;
            }
        } catch (NoSuchMethodException e) {
            // Method signature not present on class
        }

        if (method == null) {
            return null;
        }

        // An optional required return type.
        if (this.first == null || ((Class) this.first).isAssignableFrom(method.getReturnType())) {
            return method;
        }

        return null;
    }

    /**
     * A missing method raises an AssertionError here, unlike in invokeVoidMethod. An
     * InvocationTargetException is rethrown unchecked as the wrapper itself, not as its cause.
     */
    public Object invokeMethod(SSLSocket sslSocket, Object... values) {
        Method method = this.findMethod((Class<?>) sslSocket.getClass());
        if (method == null) {
            throw new AssertionError("Method " + (String) this.second + " not supported for object " + sslSocket);
        }

        try {
            return method.invoke(sslSocket, values);
        } catch (IllegalAccessException exception) {

            // Method not accessible
            AssertionError assertionError = new AssertionError("Unexpectedly could not call: " + method);
            assertionError.initCause(exception);
            throw assertionError;

        } catch (InvocationTargetException exception) {
            throw sneakyThrow(exception);
        }
    }

    /**
     * This does nothing when the method is absent or inaccessible. An unchecked exception from the
     * target is rethrown directly, and a checked one is wrapped in an AssertionError.
     */
    public void invokeVoidMethod(SSLSocket sslSocket, Object... objects) {
        Method method = this.findMethod((Class<?>) sslSocket.getClass());
        if (method != null) {
            try {
                method.invoke(sslSocket, objects);
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException exception) {
                Throwable throwable = exception.getTargetException();
                if (throwable instanceof RuntimeException) {
                    throw (RuntimeException) throwable;
                }

                // Checked exception was thrown in the method we tried to call
                AssertionError assertionError = new AssertionError("Unexpected exception");
                assertionError.initCause(throwable);
                throw assertionError;
            }
        }
    }

    /**
     * The boolean only selects this overload and is not stored. The arguments fill third, first
     * and second in that order, which builds the retry layout.
     */
    public MethodInvoker(Object third, Object first, Object second, boolean reordered) {
        this.third = third;
        this.first = first;
        this.second = second;
    }

    /**
     * This builds the client layout. Third starts as callback.handler cast to String, and it is
     * the base URL that useFallbackUrl may later replace.
     */
    public MethodInvoker(ApiCallback callback) {
        this.second = callback;
        this.third = (String) callback.handler;
        this.first = DefaultHttpManager.INSTANCE;
    }

    @Override
    public void onError(int errorCode, String message) {
        // In the retry role, third is the client invoker whose base URL may be swapped before
        // retrying.
        MethodInvoker invoker = (MethodInvoker) this.third;

        boolean refreshed = useFallbackUrl(invoker);

        ApiCallback callback = (ApiCallback) this.first;

        // Retries once against the new base URL using the same layout. A second failure finds the
        // URLs equal in useFallbackUrl and goes to onError.
        if (refreshed) {
            JSONObject jsonParam = (JSONObject) this.second;
            String url = invoker.buildUrl("kuaibao/android/devsdk.php");
            // The same callback and JSON body are passed on, so the retry sends an identical
            // request and reports to the same callback.
            MethodInvoker nextInvoker = new MethodInvoker(invoker, callback, jsonParam, false);
            DefaultHttpManager httpManager = (DefaultHttpManager) invoker.first;
            httpManager.getClass();
            JsonPostTask task = new JsonPostTask(httpManager, url, jsonParam, nextInvoker, 2);
            // The retry is queued on the shared executor, so onError returns before the retried
            // request completes.
            BackgroundExecutor.executor.execute(task);
        } else {
            callback.onError(errorCode, message);
        }
    }

    /**
     * This resolves the path against the current base URL and packs the invoker, the listener and
     * the request data into a LoginTask. The request task receives that LoginTask wrapped in a
     * TaskDispatcher and is queued on the shared background executor.
     */
    public void postRequest(String path, HashMap params, HashMap headers, ErrorListener errorListener) {
        String url = this.buildUrl(path);
        DefaultHttpManager httpManager = (DefaultHttpManager) this.first;
        LoginTask task = new LoginTask();
        task.invoker = this;
        task.errorListener = errorListener;
        task.path = path;
        task.params = params;
        task.headers = headers;
        httpManager.getClass();
        TaskDispatcher dispatcher = new TaskDispatcher(task, 7);
        HttpRequestTask requestTask = new HttpRequestTask(httpManager, url, headers, params, dispatcher, 1);
        BackgroundExecutor.executor.execute(requestTask);
    }

    /**
     * This follows the same pattern as postRequest, with the fixed path hykb/heartbeat. A
     * HeartbeatTask keeps the caller's ApiCallback, and the headers and params go both into the
     * task and into the request.
     */
    public void sendHeartbeat(HashMap headers, HashMap params, ApiCallback callback) {
        String url = this.buildUrl("hykb/heartbeat");
        DefaultHttpManager httpManager = (DefaultHttpManager) this.first;
        HeartbeatTask task = new HeartbeatTask();
        task.invoker = this;
        task.callback = callback;
        task.headers = headers;
        task.params = params;
        httpManager.getClass();
        TaskDispatcher dispatcher = new TaskDispatcher(task, 6);
        HttpRequestTask requestTask = new HttpRequestTask(httpManager, url, headers, params, dispatcher, 0);
        BackgroundExecutor.executor.execute(requestTask);
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased, so the throwable propagates unchanged while the compiler sees
        // no checked exception. The RuntimeException return type only lets callers write throw.
        throw (T) throwable;
    }
}
