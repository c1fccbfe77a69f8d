/*
 * Adapts the PIC UART wrapper for dsPIC so that setting up reception always just enables the
 * receive UART, ignoring all three arguments.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.UART;

public class UARTWrapper extends com.microchip.mplab.mdbcore.simulator.pic.peripherals.UART.UARTWrapper {

    public UARTWrapper(String name) {
        super(name);
    }

    @Override
    public void setupReceive(long uxstaVal, long changed, boolean checkForChange) {
        getRxUART().enable();
    }
}
