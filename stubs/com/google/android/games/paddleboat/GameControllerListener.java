// Stand-in for the Paddleboat per-controller listener: which manager and input device its sensor events belong to.
package com.google.android.games.paddleboat;

public class GameControllerListener {
    public final GameControllerManager gameControllerManager;
    public final int inputDeviceId;

    public GameControllerListener(GameControllerManager manager, int inputDeviceId) {
        this.gameControllerManager = manager;
        this.inputDeviceId = inputDeviceId;
    }
}
