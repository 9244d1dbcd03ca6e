/*
 * Load callback of the interstitial request: success stores the display on the controller,
 * replacing any earlier one, and failure only logs under the controller's tag, leaving display
 * unchanged.
 */
package com.cocos.game;

import android.util.Log;

import com.umeng.union.api.UMUnionApi;

/**
 * Hands a loaded interstitial to its controller, so showAd can show it.
 */
public class AdLoadListener implements UMUnionApi.AdLoadListener {

    private final UmAdController controller;

    public AdLoadListener(UmAdController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(UMUnionApi.AdDisplay display) {
        controller.display = display;
    }

    @Override
    public void onFailure(String message) {
        Log.e(controller.TAG, "interstitial load failed: " + message);
    }
}
