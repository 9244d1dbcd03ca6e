// Stand-in for the Android Game SDK's Swappy display manager: the activity whose window gets the refresh mode.
package com.google.androidgamesdk;

import android.app.Activity;

public class SwappyDisplayManager {
    public final Activity mActivity;

    public SwappyDisplayManager(Activity activity) {
        this.mActivity = activity;
    }
}
