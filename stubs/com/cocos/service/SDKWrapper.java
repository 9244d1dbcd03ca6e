// Stand-in for the Cocos service SDK wrapper: holds the context the SDK services would be started with.
package com.cocos.service;

import android.content.Context;

public class SDKWrapper {
    public final Context context;

    public SDKWrapper(Context context) {
        this.context = context;
    }

    /** A service plugged into the wrapper; it takes the activity callbacks. */
    public interface SDKInterface {
    }
}
