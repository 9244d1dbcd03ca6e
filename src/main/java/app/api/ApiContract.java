package app.api;

/**
 * Marks the classes that call the server's account API. It declares no members.
 */
public interface ApiContract {
}
