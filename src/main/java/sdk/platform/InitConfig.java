/*
 * Plain holder for the game id and channel id. The login policy dialog uses gameId as its content.
 */
package sdk.platform;

public final class InitConfig {
    public String gameId;
    public int channelId;
}
