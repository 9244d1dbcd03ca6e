// Stand-in for the HTTP client's call: the connection it runs on once made, and cancelling it.
package sdk.callback;

import net.melroro.RealConnection;

public final class Exchange {
    public final ConnectionSource connectionSource = new ConnectionSource();
    public volatile boolean canceled;

    /** Where the exchange's connection is found once it is made. */
    public static final class ConnectionSource {
        public volatile RealConnection connection;
    }

    /** Stops the exchange: its socket is closed, so a read in progress fails. */
    public void cancel() {
        canceled = true;
        RealConnection connection = connectionSource.connection;
        if (connection != null) {
            internal.Util.closeQuietly(connection.getConnection().socket);
        }
    }
}
