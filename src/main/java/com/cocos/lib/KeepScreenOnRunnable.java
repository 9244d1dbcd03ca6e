package com.cocos.lib;

public final class KeepScreenOnRunnable implements Runnable {
    public final boolean keepScreenOn;

    public KeepScreenOnRunnable(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    @Override
    public final void run() {
        // The same window flag value is added when keepScreenOn is true and cleared when false, so
        // a false run undoes an earlier true one.
        if (!this.keepScreenOn) {
            GlobalObject.getActivity().getWindow().clearFlags(128);
        } else {
            GlobalObject.getActivity().getWindow().addFlags(128);
        }
    }
}
