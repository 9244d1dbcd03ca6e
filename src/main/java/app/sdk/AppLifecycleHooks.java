/*
 * Static hooks shaped like activity lifecycle callbacks, each taking an SDKWrapper.SDKInterface
 * plus that callback's own arguments. No body reads its arguments or touches shared state, so
 * calls may come in any order and any number of times without effect.
 */
package app.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cocos.service.SDKWrapper;

/**
 * Being abstract, it cannot be instantiated; every member is static.
 */
public abstract class AppLifecycleHooks {

    // Every handler below is intentionally empty.

    public static void onActivityResult(SDKWrapper.SDKInterface wrapper, int requestCode, int resultCode, Intent intent) {
    }

    public static void onNewIntent(SDKWrapper.SDKInterface wrapper, Intent intent) {
    }

    public static void onConfigurationChanged(SDKWrapper.SDKInterface wrapper, Configuration configuration) {
    }

    public static void onRestart(SDKWrapper.SDKInterface wrapper) {
    }

    public static void onStop(SDKWrapper.SDKInterface wrapper) {
    }

    /**
     * The Bundle passed here is not read or stored.
     */
    public static void onCreate(SDKWrapper.SDKInterface wrapper, Bundle bundle) {
    }

    public static void onAttachBaseContext(SDKWrapper.SDKInterface wrapper, Context context) {
    }

    public static void onDestroy(SDKWrapper.SDKInterface wrapper) {
    }

    public static void onSaveInstanceState(SDKWrapper.SDKInterface wrapper, Bundle bundle) {
    }

    public static void onPause(SDKWrapper.SDKInterface wrapper) {
    }

    public static void onStart(SDKWrapper.SDKInterface wrapper) {
    }

    public static void onResume(SDKWrapper.SDKInterface wrapper) {
    }

    public static void onLowMemory(SDKWrapper.SDKInterface wrapper) {
    }

    public static void onBackPressed(SDKWrapper.SDKInterface wrapper) {
    }
}
