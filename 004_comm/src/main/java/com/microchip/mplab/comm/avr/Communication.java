/*
 * Declares packet size, send and receive with explicit lengths, returning ints.
 */
package com.microchip.mplab.comm.avr;

public interface Communication {

    int packetSize();
    int send(byte[] data, int length);
    int receive(byte[] buffer, int length);
    
}
