// Stand-in for the Android Game SDK's Choreographer callback: a frame callback handing frame times to native code.
package com.google.androidgamesdk;

import android.view.Choreographer;

public class ChoreographerCallback implements Choreographer.FrameCallback {
    /** Time of the last frame passed on, in nanoseconds. */
    public long lastFrameTimeNanos;

    @Override
    public void doFrame(long frameTimeNanos) {
        // Only keeps the time, where the Game SDK's callback passes it to native code.
        lastFrameTimeNanos = frameTimeNanos;
    }
}
