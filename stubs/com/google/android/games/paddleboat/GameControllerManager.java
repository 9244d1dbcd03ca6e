// Stand-in for the Paddleboat game controller manager: the receiver of controller motion data (native on the device).
package com.google.android.games.paddleboat;

public class GameControllerManager {
    /** Motion data of a controller's sensor; motionType 0 is the first sensor, 1 the second. */
    public void onMotionData(int deviceId, int motionType, long timestamp, float x, float y, float z) {
    }
}
