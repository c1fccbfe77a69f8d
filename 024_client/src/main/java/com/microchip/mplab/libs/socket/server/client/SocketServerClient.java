/*
 * Opens a TCP connection and runs a background thread that passes each chunk of received bytes, as
 * a string, to a callback. startReception must come first: it opens the streams and sets the
 * listener that sendData and close report failures to.
 */
package com.microchip.mplab.libs.socket.server.client;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

public class SocketServerClient {

	private Socket socket = null;
	private OutputStream out = null;
	private DataInputStream in = null;
	private final String socketAddress;
	private final int socketPort;
	SocketServiceReceiveCallback listener;
	
	public SocketServerClient(String address, int port) {
		this.socketAddress = address;
		this.socketPort = port;
	}
	
	public void startReception(SocketServiceReceiveCallback _listener) throws IOException {
		socket = new Socket(socketAddress, socketPort);
		out = socket.getOutputStream();
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		listener = _listener;

		Thread readThread = new Thread(() -> {
			int cmdBytes;
			String command = "";
			byte[] inBytes = new byte[4096];

			try {
				while (true) {
					// Each read delivers whatever has arrived, up to 4096 bytes, not whole
					// messages; at end of stream it returns -1, so copyOf throws and the loop
					// exits via the catch.
					cmdBytes = in.read(inBytes);
					command = new String(Arrays.copyOf(inBytes,cmdBytes));
					listener.receiveString(command);
				}
			}
			catch(Exception iEx) { 
				listener.receiveException(iEx);
				System.out.println("");
			}
		});
		
		readThread.start();
	}
	
	public void sendData(String data) {
		try {
			// Encodes with the platform default charset, as the decoding on receive does.
			byte[] bytes = data.getBytes();
			out.write(bytes);
		}
		catch (Exception ex) {
			listener.receiveException(ex);
		}
	}
	
	public void close() {
		try {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (socket != null) {
				socket.close();
			}
		}
		catch (Exception ex) {
			listener.receiveException(ex);
		}
	}
}
