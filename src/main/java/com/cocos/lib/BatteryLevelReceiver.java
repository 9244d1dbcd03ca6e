/*
 * Keeps the latest battery charge from each received battery broadcast as a fraction clamped
 * between 0 and 1.
 */
package com.cocos.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class BatteryLevelReceiver extends BroadcastReceiver {
    public float batteryLevel;

    public final void updateBatteryLevel(Intent intent) {
        if (intent != null) {
            float level = intent.getIntExtra("level", 0) * 1.0f;
            // Level divided by scale: level 45 with scale 100 gives 0.45; a missing level counts
            // as 0.
            this.batteryLevel = Math.min(Math.max(level / intent.getIntExtra("scale", 1), 0.0f), 1.0f);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        updateBatteryLevel(intent);
    }
}
