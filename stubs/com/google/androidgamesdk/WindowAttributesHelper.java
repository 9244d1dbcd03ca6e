// Stand-in for the Android Game SDK's window-attribute helper.
package com.google.androidgamesdk;

import android.view.WindowManager;

public class WindowAttributesHelper {
    /** Puts the display mode id on the window attributes. */
    public static void setPreferredDisplayModeId(WindowManager.LayoutParams attributes, int modeId) {
        attributes.preferredDisplayModeId = modeId;
    }
}
