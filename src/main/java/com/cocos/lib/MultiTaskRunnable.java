/*
 * Dispatches one of several deferred callbacks by taskType, casting target and argument to what
 * each case expects. Case 0 reports a finished download through the downloader, and case 1 shows
 * or refreshes an AntiDialog on a ZenvaRioManager. Cases 2, 4 and 6 turn a request exception into
 * an error code and message, cases 3, 5 and 7 pass a response string to a handler or listener, and
 * any other type shows a toast. Exceptions thrown by the receivers in cases 3, 5 and 7 are caught,
 * so they end the task instead of propagating; 3 and 5 log them, 7 drops them.
 */
package com.cocos.lib;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;

import zenvario.ZenvaRioManager;
import zenvario.AntiDialog;
import zenvario.AntiDialogConfig;
import app.util.LogUtils;
import app.util.SdkUtils;
import handler.ResponseHandler;
import listener.ErrorListener;
import net.jalvovia.HttpRequestTask;
import sdk.callback.TaskDispatcher;
import sdk.platform.BaseRequest;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

public final class MultiTaskRunnable implements Runnable {
    public final int taskType;
    public final Object target;
    public final Object argument;

    public MultiTaskRunnable(Object target, Object argument, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0: {
                DownloadTaskCallback callback = (DownloadTaskCallback) this.target;
                CocosDownloader cocosDownloader = callback.downloader;
                // Argument must be a String; the report uses the downloader's own _id, the
                // callback's taskId and a code of 0.
                cocosDownloader.nativeOnFinish(cocosDownloader._id, callback.taskId, 0, (String) this.argument, null);
                return;
            }
            case 1: {
                ZenvaRioManager zenvaRioManager = (ZenvaRioManager) this.target;
                List<AntiDialogConfig> list = (List<AntiDialogConfig>) this.argument;
                // A new dialog is built when there is none or the current one is not visible; a
                // visible one is updated in place further down.
                if (zenvaRioManager.dialog == null || !zenvaRioManager.dialog.isVisible()) {
                    LogUtils.logInfo(zenvaRioManager.tag, "showAntiDialog show");
                    DialogFragment dialogFragment = zenvaRioManager.dialog;
                    if (dialogFragment != null) {
                        // The old hidden dialog is dismissed with state loss allowed, so this
                        // still works after the activity has saved its state.
                        dialogFragment.dismissAllowingStateLoss();
                    }
                    AntiDialog antiDialog = new AntiDialog();
                    zenvaRioManager.dialog = antiDialog;
                    antiDialog.session = zenvaRioManager.dismissCallback;
                    // A freshly created fragment is not yet visible, so this branch runs for a
                    // newly built dialog.
                    if (!zenvaRioManager.dialog.isVisible()) {
                        Activity activity = zenvaRioManager.activity;
                        antiDialog.items.clear();
                        antiDialog.items.addAll(list);
                        int size = antiDialog.items.size();
                        // Scans every item: a status 1 entry becomes the main config and a status
                        // 2 entry the popup config, nulls and other statuses are skipped, and with
                        // several matches the last wins. E.g. statuses [2, 1, 1] leave config at
                        // the third item and popupConfig at the first.
                        for (int i = 0; i < size; i++) {
                            AntiDialogConfig antiDialogConfig = (AntiDialogConfig) antiDialog.items.get(i);
                            if (antiDialogConfig != null) {
                                if (antiDialogConfig.status == 1) {
                                    antiDialog.config = antiDialogConfig;
                                } else if (antiDialogConfig.status == 2) {
                                    antiDialog.popupConfig = antiDialogConfig;
                                }
                            }
                        }
                        // Without a status 1 entry nothing is shown, yet the new dialog stays
                        // stored on the manager.
                        if (antiDialog.config != null) {
                            antiDialog.show(activity);
                            return;
                        }
                        return;
                    }
                    return;
                }
                LogUtils.logInfo(zenvaRioManager.tag, "showAntiDialog update");
                AntiDialog dialog = zenvaRioManager.dialog;
                LogUtils.logInfo(dialog.tag, "update 22");
                // Checked again so the list is only applied while the dialog is still visible.
                if (dialog.isVisible()) {
                    dialog.items.clear();
                    dialog.items.addAll(list);
                    // The texts and values are cleared before rebinding so nothing from the
                    // previous list survives. config and popupConfig are not reset,
                    // so a list without a status-1 entry keeps the old main config.
                    dialog.confirmText = "";
                    dialog.cancelText = "";
                    dialog.cancelListener = null;
                    dialog.confirmListener = null;
                    int size = dialog.items.size();
                    for (int i = 0; i < size; i++) {
                        AntiDialogConfig antiDialogConfig = (AntiDialogConfig) dialog.items.get(i);
                        if (antiDialogConfig != null) {
                            if (antiDialogConfig.status == 1) {
                                dialog.config = antiDialogConfig;
                            } else if (antiDialogConfig.status == 2) {
                                dialog.popupConfig = antiDialogConfig;
                            }
                        }
                    }
                    if (dialog.config != null) {
                        // bindConfig runs before bindData.
                        dialog.bindConfig();
                        dialog.bindData();
                        return;
                    }
                    return;
                }
                return;
            }
            case 2: {
                HttpRequestTask httpRequestTask = (HttpRequestTask) this.target;
                // Cast to Exception, so a Throwable that is not an Exception throws here.
                Throwable th = (Exception) this.argument;
                TaskDispatcher taskDispatcher = httpRequestTask.callback;
                // UnknownHostException, ConnectException, ProtocolException, EOFException,
                // SSLException and SSLHandshakeException all extend IOException, so any
                // IOException or TimeoutException counts as a network failure and gets -4001 with
                // a prefixed message. Everything else gets -4000 with the raw message.
                if ((th instanceof UnknownHostException) || (th instanceof ConnectException) || (th instanceof TimeoutException) || (th instanceof ProtocolException) || (th instanceof IOException) || (th instanceof EOFException) || (th instanceof SSLException) || (th instanceof SSLHandshakeException)) {
                    LogUtils.logInfo("HttpDefaultManager", BaseRequest.newStringBuilder("请检测网络:").append(th.getMessage()).toString());
                    taskDispatcher.onHttpError(-4001, BaseRequest.newStringBuilder("请检测网络: ").append(th.getMessage()).toString());
                    return;
                }
                taskDispatcher.onHttpError(-4000, th.getMessage());
                return;
            }
            case 3: {
                // The dispatcher's target must be a ResponseHandler; an exception it throws is
                // logged and goes no further.
                ResponseHandler responseHandler = (ResponseHandler) ((TaskDispatcher) this.target).target;
                try {
                    responseHandler.handleResponse((String) this.argument);
                    return;
                } catch (Exception e) {
                    LogUtils.logError("HttpDefaultManager", BaseRequest.newStringBuilder("e = ").append(e.getMessage()).toString());
                    return;
                }
            }
            case 4: {
                HttpRequestTask httpRequestTask = (HttpRequestTask) this.target;
                Throwable th = (Exception) this.argument;
                TaskDispatcher taskDispatcher = httpRequestTask.callback;
                // Same classification and codes as case 2; only the logged text differs.
                if ((th instanceof UnknownHostException) || (th instanceof ConnectException) || (th instanceof TimeoutException) || (th instanceof ProtocolException) || (th instanceof IOException) || (th instanceof EOFException) || (th instanceof SSLException) || (th instanceof SSLHandshakeException)) {
                    LogUtils.logInfo("HttpDefaultManager", BaseRequest.newStringBuilder("网络连接异常:").append(th.getMessage()).toString());
                    taskDispatcher.onHttpError(-4001, BaseRequest.newStringBuilder("请检测网络: ").append(th.getMessage()).toString());
                    return;
                }
                taskDispatcher.onHttpError(-4000, th.getMessage());
                return;
            }
            case 5: {
                ErrorListener errorListener = (ErrorListener) ((TaskDispatcher) this.target).target;
                // A null listener makes the response a no-op.
                if (errorListener != null) {
                    try {
                        errorListener.onResponse((String) this.argument);
                        return;
                    } catch (Exception e) {
                        LogUtils.logError("HttpDefaultManager", BaseRequest.newStringBuilder("e = ").append(e.getMessage()).toString());
                        return;
                    }
                }
                return;
            }
            case 6: {
                JsonPostTask postTask = (JsonPostTask) this.target;
                // Nothing is reported when the task has no listener, and the listener must be an
                // ErrorListener.
                if (postTask.listener != null) {
                    Throwable th = (Exception) this.argument;
                    // Same network classification as case 2, but the -4001 message carries no
                    // exception text.
                    if ((th instanceof UnknownHostException) || (th instanceof ConnectException) || (th instanceof TimeoutException) || (th instanceof ProtocolException) || (th instanceof IOException) || (th instanceof EOFException) || (th instanceof SSLException) || (th instanceof SSLHandshakeException)) {
                        LogUtils.logInfo("HttpDefaultManager", BaseRequest.newStringBuilder("请检测网络:").append(th.getMessage()).toString());
                        ((ErrorListener) postTask.listener).onError(-4001, "请检测网络");
                        return;
                    }
                    ((ErrorListener) postTask.listener).onError(-4000, th.getMessage());
                    return;
                }
                return;
            }
            case 7: {
                ErrorListener errorListener = (ErrorListener) this.target;
                try {
                    // Unlike case 5, there is no null check; a null listener throws
                    // NullPointerException, which the catch also swallows.
                    errorListener.onResponse((String) this.argument);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            default:
                // Every unlisted type, negatives included, lands here: target must be a Context
                // and argument the toast text.
                Context context = (Context) this.target;
                String message = (String) this.argument;
                SdkUtils.showToast(context, message);
                return;
        }
    }
}
