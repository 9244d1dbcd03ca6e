/*
 * Base for presenters that hold an activity and need to know whether it is still usable.
 */
package app.presenter;

import android.app.Activity;

import app.util.LogUtils;

public abstract class ActivityPresenter {

    public final String tag = getClass().getSimpleName();
    public Activity activity;

    /**
     * A missing activity counts as finished and is logged under the class's simple name.
     */
    public final boolean isActivityFinished() {
        if (activity != null) {
            return activity.isFinishing();
        }
        LogUtils.logInfo(tag, "activity == null");
        return true;
    }

}
