// Stand-in for the ad SDK's entry point (UMUnionSdk): holds the one ad API; nothing is fetched.
package com.umeng.union;

import android.content.Context;

import com.umeng.union.api.UMUnionApi;

public class UMUnionSdk {

    private static final UMUnionApi api = new UMUnionApi();

    public static void init(Context context) {
        api.init(context);
    }

    public static UMUnionApi getApi() {
        return api;
    }
}
