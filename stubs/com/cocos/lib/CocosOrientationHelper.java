// Stand-in for the Cocos engine's orientation helper: the current orientation and the hook that passes it to native code.
package com.cocos.lib;

public class CocosOrientationHelper {
    /** The orientation the native side last received. */
    public static int nativeOrientation;

    public int mCurrentOrientation;

    public CocosOrientationHelper(int orientation) {
        this.mCurrentOrientation = orientation;
    }

    /**
     * The Cocos engine declares this as a native method; this stub only stores the value in
     * nativeOrientation.
     */
    public static void nativeOnOrientationChanged(int orientation) {
        nativeOrientation = orientation;
    }
}
