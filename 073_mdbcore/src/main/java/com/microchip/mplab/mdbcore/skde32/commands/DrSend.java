/*
 * Builds a six-byte command whose bytes 2 to 5 carry the data-register value written by setDr.
 */
package com.microchip.mplab.mdbcore.skde32.commands;

public class DrSend extends Command32{

    public DrSend() {

        setBuffer(new byte[]{0x29, 0x20, 0x00, 0x00, 0x00, 0x00
        }
        );


    }

    public void setDr (int dr) {
        AddToByteBuf(dr,2);
    }

}
