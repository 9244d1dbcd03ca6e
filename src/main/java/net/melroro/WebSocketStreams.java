/*
 * Bundles the buffered source and sink of a connection handed to a WebSocket; close reads the
 * connection's current stream under its lock, then finishes that stream.
 */
package net.melroro;

import java.io.Closeable;

import net.stream.StreamState;

import org.cocos2dx.okio.BufferedSink;
import org.cocos2dx.okio.BufferedSource;

public final class WebSocketStreams implements Closeable {
	
	public final BufferedSource source;
	public final BufferedSink sink;
	public final RealConnection connection;

	public WebSocketStreams(BufferedSource source, BufferedSink sink, RealConnection connection) {
		this.connection = connection;
		this.source = source;
		this.sink = sink;
	}

	@Override
	public final void close() {
		RealConnection conn = this.connection;
		StreamState state;
		synchronized (conn.lock) {
			state = conn.stream;
		}
		conn.finishStream(true, state, null);
	}
}
