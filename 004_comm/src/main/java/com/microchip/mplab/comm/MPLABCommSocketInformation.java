/*
 * Bundles one pipe's connected socket with the streams openClientSocket took from it.
 */
package com.microchip.mplab.comm;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class MPLABCommSocketInformation {
    public Socket cSocket;
    public InputStream cInputStream;
    public OutputStream cOutputStream;
}
