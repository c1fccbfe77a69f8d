/*
 * Adapts two sockets to Communication, writing through one and reading through the other with a
 * fixed read timeout, and reports a fixed 64-byte packet size.
 */
package com.microchip.mplab.comm.avr;

import com.microchip.mplab.comm.SocketAccess;

public class AvrSocketAccess implements Communication {
    private final SocketAccess inSocketAccess;
    private final SocketAccess outSocketAccess;
    private final int timeout;

    public AvrSocketAccess(SocketAccess inSocketAccess, SocketAccess outSocketAccess, int timeout) {
        this.inSocketAccess = inSocketAccess;
        this.outSocketAccess = outSocketAccess;
        this.timeout = timeout;
    }

    public int packetSize() {
        // A 64-byte packet leaves 60 payload bytes per DAP fragment.
        return 64;
    }

    public int send(byte[] data, int count) {
        return this.outSocketAccess.writeSocket(data, count);
    }

    public int receive(byte[] data, int count) {
        // The same timeout applies to every read.
        return this.inSocketAccess.readSocket(data, count, this.timeout);
    }
}
