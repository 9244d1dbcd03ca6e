package jsbridge;

/**
 * Callbacks for the login and real-name pages: one login result carrying data, code and message,
 * plus three argument-free signals.
 */
public interface JsCallback {
    /**
     * 登录回调
     */
    void onLoginCallback(String jsonData,int code,String msg);

    /**
     * 登录页关闭
     */
    void onLoginClose();

    /**
     * 实名认证页面回调
     */
    void onRealNameCallback();

    /**
     * 实名认证页关闭
     */
    void onRealNameClose();
}
