// Stand-in for the ad SDK's ad API (UMUnionApi): an interstitial is a plain local dialog; nothing is fetched.
package com.umeng.union.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

public class UMUnionApi {

    private Context appContext;

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Hands a display for the slot to the listener on the main thread; fails before init or
     * without a slot id.
     */
    public void loadInterstitialAd(Activity activity, UMAdConfig config, final AdLoadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (appContext == null || config == null || TextUtils.isEmpty(config.slotId)) {
            final String reason = appContext == null ? "sdk not initialized" : "slot id is empty";
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(reason);
                }
            });
            return;
        }
        final AdDisplay display = new AdDisplay(config.slotId);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(display);
            }
        });
    }

    /** Told the outcome of a load. */
    public interface AdLoadListener {
        void onSuccess(AdDisplay display);

        void onFailure(String message);
    }

    /** A loaded interstitial: shown as a dialog, gone once destroyed. */
    public static class AdDisplay {
        private final String slotId;
        private Dialog dialog;
        private boolean destroyed;

        AdDisplay(String slotId) {
            this.slotId = slotId;
        }

        public void show(Activity activity) {
            if (destroyed || activity == null || activity.isFinishing()) {
                return;
            }
            if (dialog == null) {
                dialog = new Dialog(activity);
                TextView text = new TextView(activity);
                text.setPadding(48, 48, 48, 48);
                text.setText("插屏广告（" + slotId + "）");
                dialog.setContentView(text);
            }
            dialog.show();
        }

        public void destroy() {
            destroyed = true;
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
}
