/*
 * Drives the anti-addiction flow for the current activity. It applies a parsed config to the
 * shared countdown and heartbeat timers, sends the heartbeat check, and shows either a dialog or a
 * floating tip depending on each entry's status. The heartbeat timer is paused when the app goes
 * to the background and resumed when an activity starts again, tracked through
 * stoppedInBackground. The session's grant code and the heartbeat count are shared state, and
 * resetState clears both before a fresh check. The floating window is cached in floatWindow and
 * reused while it belongs to the current activity.
 */
package zenvario;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.callback.ApiCallback;
import app.crash.CrashSdk;
import app.crash.ReportConfig;
import app.dialog.TipDialog;
import app.login.LoginResultListener;
import app.overlay.CloseClickListener;
import app.overlay.FloatingWindow;
import app.overlay.WeakDismissTask;
import app.presenter.ActivityPresenter;
import app.util.LogUtils;
import app.util.SdkUtils;
import app.util.ThreadHelper;
import net.jalvovia.BaseHttpManager;
import net.selladex.MethodInvoker;
import sdk.callback.LogHelper;
import sdk.callback.TaskDispatcher;
import sdk.core.ServerConfig;
import sdk.platform.BaseRequest;

public final class ZenvaRioManager extends ActivityPresenter implements Application.ActivityLifecycleCallbacks {

    public IdCardCallback popupView;

    public String gameId;
    public LoginResultListener loginListener;
    public AntiConfig popConfig;
    public AntiPopupCallback clickCallback;
    public AntiPopupCallback dismissCallback;
    public UserGrantController session;
    /**
     * The dialog whose config AntiPopupCallback updates with the remaining seconds. dismissDialog
     * accepts it being null.
     */
    public AntiDialog dialog;

    public int retryCount;
    /**
     * Set only when onActivityStopped sees the app in the background, so onActivityStarted resumes
     * only a pause that this manager caused.
     */
    public boolean stoppedInBackground;
    public int platformId;
    /**
     * The cached tip window. showAntiFloat replaces it when the activity changes, and
     * showAntiDialog dismisses it before a dialog is shown.
     */
    public FloatingWindow floatWindow;
    public TipDialog retryTipDialog;

    /**
     * Both timers are stopped before being reconfigured, and the heartbeat restarts last, so the
     * old heartbeat never runs with the new settings. Countdown entries are appended; this method
     * does not clear earlier pendingList entries.
     */
    public static void applyConfig(AntiConfig config) {
        ZenvaRioHolder.INSTANCE.stopTimer();
        HeartbeatTimer heartbeatTimer = HeartbeatHolder.timer;
        heartbeatTimer.stop();
        int timeRemaining = config.timeRemaining;
        ArrayList countdownList = config.countdownList;
        heartbeatTimer.remainingSeconds = timeRemaining;
        if (countdownList != null) {
            heartbeatTimer.pendingList.addAll(countdownList);
        }
        heartbeatTimer.startHeart(config.interval);
    }

    /**
     * Sends the heartbeat with uid, token, duration, ptid and gid, plus packageName, sdkVersion and
     * the base64 saved state as headers. A null grant code or gameId goes out as the text "null",
     * because the values are built by string concatenation.
     */
    public final void checkAntiToken(long duration) {
        UserGrantController fcmManager = this.session;
        String str = this.gameId;
        int i = this.platformId;
        // The session's model is cast to AccountPageTask and used as the HTTP manager, both for
        // the log tag and for building the response callback.
        BaseHttpManager httpManager = (AccountPageTask) fcmManager.model;
        String anti_token = fcmManager.grantCode;
        TaskDispatcher taskDispatcher = new TaskDispatcher(fcmManager, 4);
        httpManager.getClass();
        StringBuilder sb = new StringBuilder();
        sb.append("check anti_token:");
        sb.append(anti_token);
        sb.append("time:");
        sb.append(duration);
        String message = sb.toString();
        LogUtils.logInfo(httpManager.tag, message);
        ApiCallback responseCallback = new ApiCallback(httpManager, taskDispatcher, 5, false);
        HashMap hashMap = new HashMap();
        hashMap.put("uid", "" + SdkUtils.getAccountId());
        hashMap.put("token", "" + anti_token);
        hashMap.put("duration", "" + duration);
        // ptid is the only parameter stored as an Integer rather than as text.
        hashMap.put("ptid", Integer.valueOf(i));
        ((ServerConfig) ReportConfig.config.handler).getClass();
        ApiCallback anti_addiction_server = new ApiCallback(7);
        // The heartbeat goes to the host set directly on this callback, not to CHECK_ALIVE_URL.
        anti_addiction_server.handler = "https://fcm.gamebox.example/";
        new Pair("ptid", "1020");
        MethodInvoker invoker = new MethodInvoker(anti_addiction_server);
        hashMap.put("gid", "" + str);
        HashMap hashMap2 = new HashMap();
        hashMap2.put("packageName", CrashSdk.reporter.appContext.getPackageName());
        hashMap2.put("sdkVersion", "1.1.4.0");
        // The saved state, the same '|'-separated value that checkAlive splits for its user token,
        // is sent base64-encoded in the KBU header.
        hashMap2.put("KBU", SdkUtils.base64EncodeString(SdkUtils.getSavedState()));
        invoker.sendHeartbeat(hashMap, hashMap2, new ApiCallback(responseCallback, hashMap, 3));
    }

    /**
     * dismissAllowingStateLoss means dismissing after the activity has saved its state does not
     * throw.
     */
    public final void dismissDialog() {
        AntiDialog antiDialog = this.dialog;
        if (antiDialog != null) {
            antiDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Does nothing without a session. Otherwise it zeroes the shared heartbeat count and drops the
     * grant code, so the next checkAntiToken sends the token as "null" and the count starts over.
     */
    public final void resetState() {
        UserGrantController fcmManager = this.session;
        if (fcmManager == null) {
            return;
        }
        HeartbeatHolder.timer.heartCount = 0;
        fcmManager.grantCode = null;
    }

    /**
     * The floating tip is dismissed first so that it and the dialog never show together. A null or
     * empty list is never handed to the task posted through ThreadHelper.
     */
    public final void showAntiDialog(final List list) {
        LogUtils.logInfo(this.tag, "showAntiDialog ");
        Activity activity = this.activity;
        if (activity != null && !activity.isFinishing()) {
            FloatingWindow floatingWindow = this.floatWindow;
            if (floatingWindow != null) {
                floatingWindow.dismiss();
            }
            if (list != null && list.size() > 0) {
                ThreadHelper.post(new com.cocos.lib.MultiTaskRunnable(this, list, 1));
            }
        }
    }

    /**
     * Picks the UI from the entry statuses. A single entry with status 1 shows the dialog, status
     * 2 shows the floating tip, and any other status shows nothing. With two entries, the dialog
     * is shown with both if either has status 1. Three or more entries show nothing. For example,
     * statuses [2, 1] show the dialog with both entries, while [2, 2] show nothing.
     */
    public final void onCountDown(final List list) {
        final String str = this.tag;
        LogUtils.logInfo(str, "onAntiPlayGameByHeartAndRemoteCountDown");
        if (list != null && list.size() > 0) {
            LogUtils.logInfo(str, "onAntiPlayGameByHeartAndRemoteCountDown size:" + list.size());
            if (list.size() == 1) {
                final AntiDialogConfig dialogConfig = (AntiDialogConfig) list.get(0);
                LogUtils.logInfo(str, "onAntiPlayGameByHeartAndRemoteCountDown type:" + dialogConfig.status);
                int i = dialogConfig.status;
                if (i == 1) {
                    showAntiDialog(list);
                } else if (i == 2) {
                    showAntiFloat(dialogConfig);
                }
            } else if (list.size() == 2) {
                AntiDialogConfig first = (AntiDialogConfig) list.get(0);
                AntiDialogConfig second = (AntiDialogConfig) list.get(1);
                if (first.status == 1 || second.status == 1) {
                    showAntiDialog(list);
                }
            }
        }
    }

    /**
     * A window built for the current activity is reused. Otherwise a new one is built for this
     * activity. A null config, or no activity or a finishing one as for the dialog, does nothing.
     */
    public final void showAntiFloat(final AntiDialogConfig dialogConfig) {
        LogUtils.logInfo(this.tag, "showAntiFloat ");
        if (dialogConfig != null && this.activity != null && !this.activity.isFinishing()) {
            String content = dialogConfig.content;
            LinkInfo linkInfo = dialogConfig.link;
            FloatingWindow floatingWindow = this.floatWindow;
            // Reuse requires the very same activity object, because the window's context is the
            // activity it was built for. After an activity change, a new window is built and
            // replaces the cached one.
            if (floatingWindow != null && floatingWindow.context == this.activity) {
                LogUtils.logInfo(this.tag, "showAntiFloat 22222");
                showTip(content, linkInfo);
                this.floatWindow.show();
                return;
            }
            LogUtils.logInfo(this.tag, "showAntiFloat 3333");
            Activity activity = this.activity;
            final FloatingWindow newWindow = new FloatingWindow();
            newWindow.context = activity;
            newWindow.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            newWindow.layoutParams = layoutParams;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            // Uses the system toast animation for showing and hiding the tip.
            layoutParams.windowAnimations = android.R.style.Animation_Toast;
            // By default the tip neither takes focus nor blocks touches to the game.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            layoutParams.packageName = activity.getPackageName();
            // Copies FLAG_FULLSCREEN from the activity so the overlay does not bring back the
            // status bar.
            if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                if (newWindow.shown) {
                    newWindow.updateLayout();
                }
            }
            // The tip times out after 5000 ms. A negative timeout would be clamped to 0 when the
            // dismiss task is scheduled.
            newWindow.timeoutMillis = 5000;
            if (newWindow.shown) {
                Handler handler = FloatingWindow.handler;
                // Earlier dismiss tasks tagged with this window are removed first, so at most one
                // timeout is pending for it.
                handler.removeCallbacksAndMessages(newWindow);
                WeakDismissTask dismissTask = new WeakDismissTask(newWindow);
                long timeout = newWindow.timeoutMillis;
                handler.postAtTime(dismissTask, newWindow, SystemClock.uptimeMillis() + (timeout < 0 ? 0 : timeout));
            }
            // Inflating against a throwaway FrameLayout without attaching gives the root its own
            // layout params, which the sizing and gravity code below reads.
            View view = LayoutInflater.from(activity).inflate(SdkUtils.getResourceId(activity, "hykb_anti_float_pop", "layout"), new FrameLayout(activity), false);
            newWindow.view = view;
            ViewGroup.LayoutParams viewParams = view.getLayoutParams();
            if (viewParams != null) {
                WindowManager.LayoutParams currentParams = newWindow.layoutParams;
                // Only WRAP_CONTENT sizes are replaced by the inflated layout's own width and
                // height.
                if (currentParams.width == WindowManager.LayoutParams.WRAP_CONTENT && currentParams.height == WindowManager.LayoutParams.WRAP_CONTENT) {
                    currentParams.width = viewParams.width;
                    if (newWindow.shown) {
                        newWindow.updateLayout();
                    }
                    currentParams.height = viewParams.height;
                    if (newWindow.shown) {
                        newWindow.updateLayout();
                    }
                }
            }
            WindowManager.LayoutParams windowParams = newWindow.layoutParams;
            // Gravity is taken from the inflated root only when the window has none yet.
            // FrameLayout and LinearLayout params are the two types checked for a gravity field.
            if (windowParams.gravity == Gravity.NO_GRAVITY) {
                if (viewParams instanceof FrameLayout.LayoutParams) {
                    newWindow.setGravity(((FrameLayout.LayoutParams) viewParams).gravity);
                } else if (viewParams instanceof LinearLayout.LayoutParams) {
                    newWindow.setGravity(((LinearLayout.LayoutParams) viewParams).gravity);
                } else {
                    // CENTER is the fallback when the layout params carry no gravity.
                    newWindow.setGravity(Gravity.CENTER);
                }
            }
            if (newWindow.shown) {
                newWindow.updateLayout();
            }
            // This overrides any gravity chosen above and places the tip 30dp from the top.
            newWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // Converts the 30dp offset to pixels for this activity's screen density.
            windowParams.y = BaseRequest.dpToPx(activity, 30.0F);
            if (newWindow.shown) {
                newWindow.updateLayout();
            }
            int resourceId = SdkUtils.getResourceId(activity, "iv_close", "id");
            final AntiPopupCallback closeCallback = new AntiPopupCallback(this);
            View windowView = newWindow.view;
            if (windowView != null) {
                View closeView = windowView.findViewById(resourceId);
                // Wires the close view to this window, together with a fresh AntiPopupCallback for
                // this manager.
                new CloseClickListener(newWindow, closeView, closeCallback);
                int flags = windowParams.flags;
                // Clears NOT_TOUCHABLE so the close button receives taps. Since the flags start
                // with it, this branch always runs here.
                if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
                    windowParams.flags = flags & ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                    if (newWindow.shown) {
                        newWindow.updateLayout();
                    }
                    if (newWindow.shown) {
                        newWindow.updateLayout();
                    }
                }
                // The window is cached only after it is fully configured, and is then filled and
                // shown the same way as a reused one.
                this.floatWindow = newWindow;
                showTip(content, linkInfo);
                this.floatWindow.show();
                return;
            }
            throw new IllegalStateException("Please setup view");
        }
    }

    /**
     * Puts the content and the link name into tv_tip and turns the link name into a tappable span
     * that opens the link through LinkClickSpan kind 0. The span covers the first place the name
     * appears in the built text. For example, in "Rest now, details" with the name "details",
     * indexOf gives 10 and the span runs from 10 to 17.
     */
    public final void showTip(String content, LinkInfo linkInfo) {
        FloatingWindow floatingWindow = this.floatWindow;
        // Requires floatWindow to be set. Both callers in showAntiFloat call this only after it is
        // assigned.
        int resourceId = SdkUtils.getResourceId(this.activity, "tv_tip", "id");
        View view = floatingWindow.view;
        if (view != null) {
            TextView textView = (TextView) view.findViewById(resourceId);
            String linkText = "";
            if (linkInfo != null) {
                // A null link, or a link with an empty name, gives plain text with no span.
                linkText = linkInfo.name;
            }
            SpannableString spannableString = new SpannableString(LogHelper.concat(content, linkText));
            if (!TextUtils.isEmpty(linkText)) {
                LinkClickSpan linkClickSpan = new LinkClickSpan(this, linkInfo, 0);
                int indexOf = spannableString.toString().indexOf(linkText);
                // Text typed at either edge is not made part of the link.
                spannableString.setSpan(linkClickSpan, indexOf, linkText.length() + indexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spannableString);
            // LinkMovementMethod is what lets the ClickableSpan receive taps. A transparent
            // highlight leaves no highlight box after a tap.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);
            return;
        }
        throw new IllegalStateException("Please setup view");
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Activity current = this.activity;
        if (current != null) {
            current.equals(activity);
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        // Resumes the heartbeat only if this manager paused it when the app stopped, and clears
        // the flag straight away so the next start does not resume it again.
        if (this.stoppedInBackground) {
            HeartbeatHolder.timer.setPause(false);
            this.stoppedInBackground = false;
        }
    }

    /**
     * The app counts as backgrounded when no process with importance IMPORTANCE_FOREGROUND lists
     * this package. A null process list counts as foreground, so the heartbeat keeps
     * running.
     */
    @Override
    public final void onActivityStopped(Activity activity) {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        boolean inBackground = false;
        if (runningAppProcesses != null) {
            inBackground = true;
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                // Any foreground process that lists this package clears the flag, and nothing sets
                // it back. If the list holds only background processes, the app counts as
                // backgrounded.
                if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String packageName : runningAppProcessInfo.pkgList) {
                        if (packageName.equals(activity.getPackageName())) {
                            inBackground = false;
                        }
                    }
                }
            }
        }
        if (inBackground) {
            this.stoppedInBackground = true;
            HeartbeatHolder.timer.setPause(true);
        }
    }
}
