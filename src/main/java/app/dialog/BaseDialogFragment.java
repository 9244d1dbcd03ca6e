/*
 * Base for full-width, non-cancelable dialog fragments built from a subclass's layout. show stores
 * the activity, resets two private DialogFragment fields by reflection and adds the fragment under
 * its simple class name, or shows an already added fragment with that tag. When the view is
 * created, the subclass supplies layout and background, then initViews, initContent and bindData
 * run in that order. onStart sizes the window to the screen width, applies immersive flags and
 * installs a key listener that sends Back to onBackPressed.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.util.LogUtils;
import com.newgame.NewCards.R;
import sdk.platform.BaseRequest;

import java.lang.reflect.Field;

/**
 * getContext and getScreenWidth read the activity stored by show(Activity), or by onCreate when
 * the system recreates the fragment.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Serves as both fragment tag and log tag, so two dialogs of the same class share one tag.
     */
    public String tag = getClass().getSimpleName();
    public View contentView;
    public Activity activity;

    /**
     * activity must be non-null; its fragment manager is used directly.
     */
    public final void show(Activity activity) {
        this.activity = activity;
        LogUtils.logInfo(tag, BaseRequest.newStringBuilder("dialog show:").append(getClass().getName()).toString());
        try {
            Class<DialogFragment> c = DialogFragment.class;
            // mDismissed and mShownByMe are private to DialogFragment and are set to false before
            // the transaction; a failure, such as a missing field, is printed and show carries on.
            Field mDismissedField = c.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(this, false);
            Field mShownByMeField = c.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Fragment old = activity.getFragmentManager().findFragmentByTag(tag);
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (old != null) {
            LogUtils.logInfo(tag, BaseRequest.newStringBuilder("dialog show: != null isadded:").append(old.isAdded()).toString());
        } else {
            LogUtils.logInfo(tag, "dialog show: == null");
        }
        // If a fragment with this tag is already added, that one is shown and this instance is
        // never added.
        if (old != null && old.isAdded()) {
            ft.show(old);
        } else {
            ft.add(this, tag);
        }
        // Allows show to run after the activity has saved its state, at the cost that the change
        // can be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public final void dismiss() {
        // Every dismiss uses the state-loss-tolerant variant, so it also works after state has
        // been saved.
        dismissAllowingStateLoss();
    }

    /**
     * Width in pixels of the activity's default display, as Display.getSize reports it.
     */
    public int getScreenWidth() {
        WindowManager wndMgr = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display dp = wndMgr.getDefaultDisplay();
        Point pt = new Point();
        dp.getSize(pt);
        int width = pt.x;
        return width;
    }

    /**
     * Returns the activity passed to show, and null before show or onCreate.
     */
    @Override
    public final Context getContext() {
        return activity;
    }

    /**
     * Needs an existing dialog; onStart calls it only after checking getDialog.
     */
    public void applyImmersiveMode() {
        Dialog dpl = getDialog();
        final Window window = dpl.getWindow();
        final View view = window.getDecorView();
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                       View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                       View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                       View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                       View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                       View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    /**
     * Hook run last in onCreateView; empty here.
     */
    public void bindData() {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = R.style.CommonDlgTheme;
        setStyle(style, theme);
    }

    public abstract int getLayoutId();

    public abstract int getBackgroundResId();

    public abstract void initViews(Bundle savedInstanceState);

    public abstract void initContent();

    public void onBackPressed() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // inflate with a non-null container attaches the layout to it and returns the container
        // rather than the layout root.
        contentView = inflater.inflate(layoutId, container);
        int bgResId = getBackgroundResId();
        // Zero or negative ids mean no background; WebDialog returns 0.
        if (bgResId > 0) {
            contentView.setBackgroundResource(bgResId);
        }
        // Subclasses look up views in contentView here, so it must be assigned first.
        initViews(savedInstanceState);
        initContent();
        bindData();
        return contentView;
    }

    @Override
    public void onDestroy() {
        LogUtils.logInfo(tag, BaseRequest.newStringBuilder("onDestroy:").append(getClass().getName()).toString());
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        LogUtils.logInfo(tag, BaseRequest.newStringBuilder("onResume:").append(getClass().getName()).toString());
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Dialog dpl = getDialog();
            Window w = dpl.getWindow();
            int width = getScreenWidth();
            w.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            w.setFlags(1024, 1024);
            w.setSoftInputMode(20);
            applyImmersiveMode();
            // Outside taps and Back do not cancel the dialog; Back reaches onBackPressed through
            // the key listener instead.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
            getDialog().setOnKeyListener(new DialogKeyListener(this, 0));
        }
    }

    @Override
    public final void onStop() {
        LogUtils.logInfo(tag, BaseRequest.newStringBuilder("onStop:").append(getClass().getName()).toString());
        super.onStop();
    }

    @Override
    public final void setCancelable(boolean cancelable) {
        // Sets the flag on the Dialog, not the fragment, so the dialog must exist; onStart sets it
        // back to false each time, so a call made before onStart does not last.
        getDialog().setCancelable(cancelable);
    }

}
