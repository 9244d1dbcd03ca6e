package net.api;

/**
 * Marks the classes that send the SDK's HTTP requests. It declares no members.
 */
public interface HttpManager {
}
