/*
 * Base for full-screen, non-cancelable dialog fragments whose theme and layout are looked up by
 * resource name at runtime. onCreate sets the style and then calls initArguments; onCreateView
 * inflates the layout named by getLayoutName and runs bindViews, initData and initListeners in
 * that order. show resets two private DialogFragment fields by reflection, then adds the fragment
 * under the given tag or shows an already added one. onStart fills the whole screen, applies
 * immersive flags and installs a key listener that swallows Back.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.util.SdkUtils;

import java.lang.reflect.Field;

public abstract class ThemedDialogFragment extends DialogFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE;
        // Theme id comes from SdkUtils.getResourceId with name "CommonDlgTheme" and type "style",
        // not from R.
        setStyle(style, SdkUtils.getResourceId(getActivity(), "CommonDlgTheme", "style"));
        // Runs after the style is set and before any view exists.
        initArguments();
    }

    public abstract void initArguments();

    @Override
    public final void show(FragmentManager manager, String tag) {
        // Failures here, such as a missing field, are printed and the transaction still runs.
        try {
            Class<DialogFragment> cls = DialogFragment.class;
            Field mDismissedField = cls.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(this, false);
            Field mShownByMeField = cls.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An added fragment with the same tag is shown instead, and this instance is then never
        // added.
        Fragment old = manager.findFragmentByTag(tag);
        FragmentTransaction ft = manager.beginTransaction();
        if (old == null || !old.isAdded()) {
            ft.add(this, tag);
        } else {
            ft.show(old);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout id is resolved from getLayoutName with type "layout".
        int layoutId = SdkUtils.getResourceId(getActivity(), getLayoutName(), "layout");
        View containerView = inflater.inflate(layoutId, container);
        // bindViews gets the inflated view before initData and initListeners use what it found.
        bindViews(containerView);
        initData();
        initListeners();
        return containerView;
    }

    public abstract String getLayoutName();

    public abstract void bindViews(View container);

    public abstract void initData();

    public abstract void initListeners();

    @Override
    public final void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Dialog dp = getDialog();
            Window w = dp.getWindow();
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            w.setFlags(0x00000400, 0x00000400);
            w.setSoftInputMode(20);
            Window window = dp.getWindow();
            final View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
            // Kind 1 consumes Back without any callback, so with cancel disabled the user cannot
            // close this dialog by key.
            getDialog().setOnKeyListener(new DialogKeyListener(this, 1));
            }
    }

    @Override
    public final void dismiss() {
        // Tolerates saved instance state, matching show's commitAllowingStateLoss.
        dismissAllowingStateLoss();
    }

}
