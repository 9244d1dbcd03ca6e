/*
 * Plain holder for three public fields; nothing in this class sets them, so each starts as null
 * until another class fills it.
 */
package app.session;

import android.app.Activity;

import app.dialog.BaseTipDialog;
import app.login.LoginResultListener;

/**
 * The alive check's session: the activity the kick dialog shows on, the login listener whose
 * activity holds the saved login, and the one kick dialog, created on the first kick.
 */
public final class SessionMonitor {

    public Activity activity;
    public LoginResultListener callback;
    public BaseTipDialog kickDialog;
}
