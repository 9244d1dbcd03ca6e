/*
 * SSL socket factory that delegates socket creation and cipher-suite queries to another factory,
 * then applies the websocket's _tcpNoDelay setting to each socket it creates. Each overridden
 * createSocket overload follows the same steps: build through the delegate, cast to SSLSocket, set
 * TCP_NODELAY, then return.
 */
package app.support;

import com.cocos.lib.websocket.CocosWebSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class NoDelaySslSocketFactory extends SSLSocketFactory {
    public final CocosWebSocket socket;
    public final SSLSocketFactory delegate;

    public NoDelaySslSocketFactory(CocosWebSocket socket, SSLSocketFactory delegate) {
        this.socket = socket;
        this.delegate = delegate;
    }

    @Override
    public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The cast assumes the delegate returns SSLSocket instances; any other Socket type makes
        // it throw ClassCastException.
        SSLSocket sock = (SSLSocket) this.delegate.createSocket(s, host, port, autoClose);
        // _tcpNoDelay is read when the socket is created, so changing it later does not affect
        // sockets already made.
        sock.setTcpNoDelay(socket._tcpNoDelay);
        return sock;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        // Cipher suites come from the delegate unchanged, so this wrapper changes only the Nagle
        // setting, not the TLS configuration.
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        SSLSocket sock = (SSLSocket)this.delegate.createSocket(host, port);
        sock.setTcpNoDelay(socket._tcpNoDelay);
        return sock;
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        SSLSocket sock = (SSLSocket)this.delegate.createSocket(host, port, localHost, localPort);
        sock.setTcpNoDelay(socket._tcpNoDelay);
        return sock;
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        SSLSocket sock = (SSLSocket)this.delegate.createSocket(host, port);
        sock.setTcpNoDelay(socket._tcpNoDelay);
        return sock;
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        SSLSocket sock = (SSLSocket)this.delegate.createSocket(address, port, localAddress, localPort);
        sock.setTcpNoDelay(socket._tcpNoDelay);
        return sock;
    }
}
