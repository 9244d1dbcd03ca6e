/*
 * Interstitial ad controller built on the Umeng union SDK. init configures the SDK, loadAd
 * requests an ad with an AdLoadListener bound to this controller, showAd shows the current display
 * if one is set, and dispose destroys it.
 */
package com.cocos.game;

import android.app.Activity;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.union.UMUnionSdk;
import com.umeng.union.api.UMAdConfig;
import com.umeng.union.api.UMUnionApi;

public class UmAdController extends BaseAdController {
    UMUnionApi.AdDisplay display;
    private String channel;

    public UmAdController(Activity context, String channel) {
        super(context);
        TAG = "UMAd";
        this.channel = channel;
    }

    @Override
    public void dispose() {
        super.dispose();

        if (display != null) {
            display.destroy();
        }
    }

    @Override
    public void init() {
        super.init();

        UMConfigure.setLogEnabled(false);
        UMConfigure.preInit(context, "YOUR_UMENG_APPKEY", channel);
        UMUnionSdk.init(context);
        // preInit runs before the union SDK init and the full init, and all three use the same app
        // key and channel.
        UMConfigure.init(context, "YOUR_UMENG_APPKEY", channel, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    @Override
    public void loadAd() {
        super.loadAd();
        // Clearing display first keeps showAd from showing the previous ad while the new one
        // loads.
        display = null;

        UMAdConfig adConfig = new UMAdConfig.Builder().setSlotId("YOUR_SLOT_ID").build();
        UMUnionSdk.getApi().loadInterstitialAd(context, adConfig, new AdLoadListener(this));
    }

    @Override
    public void showAd() {
        super.showAd();

        if(display != null) {
            display.show(context);
        }
    }
}
