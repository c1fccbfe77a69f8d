/*
 * Exposes the shared PIC UART wrapper in the PIC32 package, passing the name straight to it.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.UART;

public class UARTWrapper extends com.microchip.mplab.mdbcore.simulator.pic.peripherals.UART.UARTWrapper{
    public UARTWrapper(String name)
    {
        super(name);
    }
}
