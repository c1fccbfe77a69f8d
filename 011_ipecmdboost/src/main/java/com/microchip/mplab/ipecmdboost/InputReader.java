/*
 * Reads the server's replies line by line until the connection closes, printing ordinary lines and
 * keeping the code from any line that contains "ERRORCODE:". When the stream ends or fails, it
 * exits the whole JVM with that code, or with 7 if none arrived.
 */
package com.microchip.mplab.ipecmdboost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public class InputReader implements Runnable {

    private Socket socket;
    private BufferedReader in;
    /**
     * Stays 7 unless a reply line supplies a code, so a dropped connection exits as a failure.
     */
    private int errorCode = 0x07;

    public InputReader(Socket socket) {
        this.socket = socket;
        try {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        } catch (IOException ioE) {
            System.out.println("Something went wrong with server communication.");
        }
    }

    @Override
    public void run() {
        String message = "";
        try {
            while (message != null) {
                message = in.readLine();
                if (message != null) {
                    if (message.contains("ERRORCODE:")) {
                        errorCode = BoostUtils.getErrorCode(message);
                    } else {
                        System.out.println(message);
                    }
                }
            }
        } catch (IOException ioE) {
            System.out.println("IO Error " + message + " terminated abruptly.");
        } finally {
            System.gc();
            // Runs on a normal end and on an I/O error alike, so this thread is the one that ends
            // the client process.
            System.exit(errorCode);
        }
    }
}
