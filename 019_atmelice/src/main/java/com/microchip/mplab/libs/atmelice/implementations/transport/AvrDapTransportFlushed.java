/*
 * Before the first command is sent, drains leftover response data by polling with 0x81 until a
 * reply's second byte is zero or the reply is shorter than two bytes. After that single drain,
 * flushed stays true for the life of the instance, and every later command goes straight to the
 * base avrCmd.
 */
package com.microchip.mplab.libs.atmelice.implementations.transport;

import com.microchip.mplab.libs.atmelice.interfaces.AIceNativeComInterface;

public class AvrDapTransportFlushed extends AvrDapTransport {
    private boolean flushed = false;

    public AvrDapTransportFlushed(AIceNativeComInterface com) {
        super(com);
    }

    @Override
    protected boolean avrCmd(byte[] data, int currFragment, int noOfFragments) throws AvrDapTransportException {
        if (!flushed) {
            flush();
        }
        return super.avrCmd(data, currFragment, noOfFragments);
    }

    private void flush() throws AvrDapTransportException {
        byte[] data = {(byte) 0x81};
        byte[] response;
        do {
            response = execDapCommand(data);
        } while (response.length >= 2 && response[1] != 0x00);
        flushed = true;
    }
}
