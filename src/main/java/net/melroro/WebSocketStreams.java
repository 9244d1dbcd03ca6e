package net.melroro;

import java.io.Closeable;

import net.stream.StreamState;

import org.cocos2dx.okio.p_2;
import org.cocos2dx.okio.q_2;

public final class WebSocketStreams implements Closeable {
	
	public final q_2 source;
	public final p_2 sink;
	public final RealConnection connection;

	public WebSocketStreams(q_2 source, p_2 sink, RealConnection connection) {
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
