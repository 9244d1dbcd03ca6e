/*
 * Adds or clears the keep-screen-on flag on the window of the activity from GlobalObject, as
 * chosen at construction, when the task runs.
 */
package com.cocos.lib;

import android.view.WindowManager;

public final class KeepScreenOnRunnable implements Runnable {
    public final boolean keepScreenOn;

    public KeepScreenOnRunnable(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    @Override
    public final void run() {
        if (!this.keepScreenOn) {
            GlobalObject.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            GlobalObject.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
