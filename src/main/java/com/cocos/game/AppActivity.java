/*
 * onCreate starts the start-up check, then builds, initialises and loads the ad controller in that
 * order; onDestroy disposes it before the activity is torn down.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity: runs the start-up check and loads the interstitial ad.
 */
public class AppActivity extends Activity {

    private UmAdController adController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HWKBAntiAddic.init(this);
        adController = new UmAdController(this, "YOUR_CHANNEL");
        adController.init();
        adController.loadAd();
    }

    @Override
    protected void onDestroy() {
        // adController is set in onCreate, so it is not null here.
        adController.dispose();
        super.onDestroy();
    }
}
