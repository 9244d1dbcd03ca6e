// Stand-in for the HTTP client's stream codec: marks the one exchange a connection carries at a time.
package net.stream;

public final class StreamState {
}
