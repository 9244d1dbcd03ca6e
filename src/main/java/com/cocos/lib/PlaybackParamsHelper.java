/*
 * Static helpers that create a PlaybackParams and set its speed; the object returned by setSpeed
 * is ignored.
 */
package com.cocos.lib;

import android.media.PlaybackParams;

public abstract class PlaybackParamsHelper {
    public static PlaybackParams createPlaybackParams() {
        return new PlaybackParams();
    }

    public static void setPlaybackSpeed(PlaybackParams playbackParams, float speed) {
        playbackParams.setSpeed(speed);
    }
}
