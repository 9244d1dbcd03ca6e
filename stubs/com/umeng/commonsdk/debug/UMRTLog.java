// Stand-in for the ad SDK's runtime log: writes to the Android log.
package com.umeng.commonsdk.debug;

import android.util.Log;

public class UMRTLog {

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
