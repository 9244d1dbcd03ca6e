// Stand-in for the Cocos engine's GlobalObject: the game activity and application context the engine was started with.
package com.cocos.lib;

import android.app.Activity;
import android.content.Context;

public class GlobalObject {
    private static Context sContext;
    private static Activity sActivity;

    public static void init(Context context, Activity activity) {
        sContext = context;
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static Context getContext() {
        return sContext;
    }
}
