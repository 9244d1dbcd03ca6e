/*
 * SocketHelper turns on TLS session tickets for a socket through the platform SSLSockets API.
 */
package net.selladex;

import android.net.ssl.SSLSockets;

import javax.net.ssl.SSLSocket;

public abstract class SocketHelper {
  public static void enableSessionTickets(SSLSocket socket) {
    SSLSockets.setUseSessionTickets(socket, true);
  }
}
