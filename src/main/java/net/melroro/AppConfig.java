/*
 * Both fields start at their defaults, null and 0, and are filled after construction.
 */
package net.melroro;

/**
 * The game's start-up settings: its id on the platform (sent as "gameId") and the screen
 * orientation (1 is portrait).
 */
public final class AppConfig {
    public Object gameId;
    public int orientation;

    /**
     * The int argument is ignored.
     */
    public AppConfig(int i) {
    }
}
