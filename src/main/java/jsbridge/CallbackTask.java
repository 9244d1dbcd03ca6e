/*
 * Runnable that JsBridge posts to forward one page event to its WebDialog: mode 0 means login
 * closed, 1 means real-name result, and any other value means real-name closed. Only the mode is
 * stored; the code and message are not passed on.
 */
package jsbridge;

public final class CallbackTask implements Runnable {
    public final JsBridge owner;

    public final int mode;
    public CallbackTask(JsBridge owner){this.mode=0; this.owner=owner;}
    public CallbackTask(JsBridge owner,int code, String message, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                this.owner.callback.onLoginClose();
                break;
            case 1:
                this.owner.callback.onRealNameCallback();
                break;
            default:
                this.owner.callback.onRealNameClose();
                break;
                          }

    }
}
