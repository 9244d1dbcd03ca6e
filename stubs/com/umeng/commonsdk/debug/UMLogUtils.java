// Stand-in for the ad SDK's log helper: there are no online log docs here, so the link is the text itself.
package com.umeng.commonsdk.debug;

public class UMLogUtils {

    public static String makeUrl(String text) {
        return text == null ? "" : text;
    }
}
