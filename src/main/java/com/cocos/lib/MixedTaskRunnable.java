/*
 * Runs one of three window-related actions chosen by taskType, casting target to the type that
 * case needs and using value as its integer argument. Type 0 works on a CocosDownloader's task
 * map, type 1 applies value as the preferred display mode id to the window of a
 * SwappyDisplayManager's activity, and every other type shows a retry tip on a ZenvaRioManager. A
 * target of the wrong type throws ClassCastException.
 */
package com.cocos.lib;

import android.view.Window;
import android.view.WindowManager;

import com.google.androidgamesdk.SwappyDisplayManager;
import com.google.androidgamesdk.WindowAttributesHelper;

import zenvario.ZenvaRioManager;
import app.dialog.TipDialog;
import app.session.ActionListener;
import sdk.callback.Exchange;

import java.util.Iterator;
import java.util.Map;

public final class MixedTaskRunnable implements Runnable {
    public final int taskType;
    public final Object target;
    public final int value;

    public MixedTaskRunnable(Object target, int value, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (taskType) {
            // Cancels the task whose id equals value and starts the next queued one.
            case 0: {
                CocosDownloader cocosDownloader = (CocosDownloader) this.target;
                Iterator it = cocosDownloader._taskMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry next = (Map.Entry) it.next();
                    Exchange exchange = (Exchange) next.getValue();
                    if (exchange != null) {
                        // Keys are compared through their string form, and a null task is skipped
                        // even when its key matches. The method returns right after the first
                        // match, so removing from the map does not touch the iterator again.
                        if (Integer.parseInt(next.getKey().toString()) == this.value) {
                            exchange.cancel();
                            cocosDownloader._taskMap.remove(Integer.valueOf(this.value));
                            cocosDownloader.runNextTaskIfExists();
                            return;
                        }
                    }
                }
                return;
            }
            case 1: {
                Window window = ((SwappyDisplayManager) this.target).mActivity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                WindowAttributesHelper.setPreferredDisplayModeId(attributes, this.value);
                // Writing the attributes back with setAttributes is what makes the window apply
                // the new mode.
                window.setAttributes(attributes);
                return;
            }
            default: {
                ZenvaRioManager zenvaRioManager = (ZenvaRioManager) this.target;
                // The tip dialog is built once and reused; later runs only show it again with
                // value.
                if (zenvaRioManager.retryTipDialog == null) {
                    zenvaRioManager.retryTipDialog = new TipDialog(0);
                    zenvaRioManager.retryTipDialog.confirmText = "重试";
                    zenvaRioManager.retryTipDialog.confirmListener = new ActionListener(this, 1);
                }
                zenvaRioManager.retryTipDialog.showTip(zenvaRioManager.activity, this.value);
                return;
            }
        }
    }
}
