/*
 * Callback for received string chunks and for failures the client reports.
 */
package com.microchip.mplab.libs.socket.server.client;

public interface SocketServiceReceiveCallback {
	public void receiveString(String rcvString);
	public void receiveException(Exception ex);
}
