// Stand-in for the ad SDK's log (UMUnionLog): Android log lines, debug ones only while the log is on.
package com.umeng.union.common;

import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

public class UMUnionLog {

    public static boolean isEnable() {
        return UMConfigure.logEnabled;
    }

    public static void debug(String tag, Object... parts) {
        if (isEnable()) {
            Log.d(tag, join(parts));
        }
    }

    public static void error(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    private static String join(Object[] parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
