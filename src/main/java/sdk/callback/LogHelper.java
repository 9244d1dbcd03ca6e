/*
 * Static helpers that build message strings and write them with Android's Log.e or with UMRTLog.e.
 */
package sdk.callback;

import android.util.Log;

import com.umeng.commonsdk.debug.UMLogUtils;
import com.umeng.commonsdk.debug.UMRTLog;

public abstract class LogHelper {

    public static String concat(String str, String b) {
        return str + b;
    }

    /**
     * Returns the builder's entire contents, not just the text that makeUrl produced.
     */
    public static String appendUrl(String str, StringBuilder sb) {
        sb.append(UMLogUtils.makeUrl(str));
        return sb.toString();
    }

    public static String appendAll(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    public static void logException(String s, Exception e, String tag) {
        Log.e(tag, new StringBuilder(s).append(e).toString());
    }

    public static void logThrowable(String s, String tag, Throwable t) {
        Log.e(tag, new StringBuilder(s).append(t).toString());
    }

    /**
     * Appends the message after whatever sb already holds; a null message is appended as the text
     * "null".
     */
    public static void reportError(Throwable e, StringBuilder sb, String tag) {
        sb.append(e.getMessage());
        UMRTLog.e(tag, sb.toString());
    }
}
