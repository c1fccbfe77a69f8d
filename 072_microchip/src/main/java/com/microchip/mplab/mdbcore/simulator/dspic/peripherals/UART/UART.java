/*
 * Abstract base for the simulated UART peripherals. It holds the shared SFR handles, timing
 * counters and flags. computeCharRate derives the number of ticks per character from the baud
 * register and BRGH, storing it in charXRate for subclasses such as TxUART to pace update. It also
 * adds the peripheral to and removes it from the processor's active peripheral list, mirroring
 * membership in peripheralOnActiveList.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.UART;

import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import org.openide.util.Lookup;

import static com.microchip.mplab.mdbcore.simulator.dspic.peripherals.UART.UARTField.*;

public abstract class UART extends PeripheralDefault {

    //---------------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------------
    public UART(String name) {
        super(name);
    }
    //---------------------------------------------------------------------------
    // init
    //---------------------------------------------------------------------------

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        // The processor is cached because the active-list methods reach the peripheral set through
        // it.
        processor = DS.getProcessor();
        internalWrite = false;
        warningHandler = new MessageHandler(DS);
    }

    // =========================================================================
    //  notifyObservers
    //    
    // =========================================================================   
    protected void notifyObservers() {
        // Every registered observer receives a PERIPH_EVENT with no payload.
        for (Peripheral.PeripheralObserver po : observers) {
            po.notify(this, Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
        }
    }

    // =========================================================================
    //  computeCharRate
    //     Compute the overall character rate, which is the base
    //     BAUD clock times the number of bits in the character. 
    //     Returns the clocks-per-bit factor
    // =========================================================================
    protected int computeCharRate(int bits) {
        // Returns the clocks-per-bit factor and stores the per-character rate in charXRate.
        // Example: BRGH clear (or absent), UXBRG 25 and 10 bits give 16 * 26 * 10 = 4160; with
        // BRGH set it is 4 * 26 * 10 = 1040.
        int oscRateFactor = 0;
        // BRGH selects 4 clocks per bit instead of 16
        if (data.isFieldAvailable(UARTSFR.UXMODE, BRGH)) {
            long uxmodeVal = sfrUXMODE.read();
            if (data.getFieldValue(UARTSFR.UXMODE, BRGH, uxmodeVal) > 0) {
                oscRateFactor = 4;
            } else {
                oscRateFactor = 16;
            }
        } else {
            oscRateFactor = 16;
        }

        // getBaudReg is virtual, so TxUART's stored-value version is used for its own rate.
        charXRate = oscRateFactor * (getBaudReg() + 1) * bits;
        return (oscRateFactor);
    }

    /**
     * This should be overridden to handle different bit formats from this
     * register. 
     */
    protected long getBaudReg() {
        // The base version reads the mapped UXBRG SFR directly.
        return (data.getMappedSFR(UARTSFR.UXBRG).read());

    }

    protected static String peripheralObserverNotice(String name, String description, String eventName) {
        return "Peripheral " + name + " received " + eventName + " notice for " + description;
    }

    // =========================================================================
    //  removeFromActiveList
    //  addToActiveList
    //     Interface to the processor dependent active list    
    // =========================================================================    
    protected void removeFromActiveList() {
        // The flag is updated alongside the processor list so isActive answers without querying
        // the processor.
        processor.getPeripheralSet().removeFromActivePeripheralList(this);
        peripheralOnActiveList = false;
    }

    protected void addToActiveList() {
        processor.getPeripheralSet().addToActivePeripheralList(this);
        peripheralOnActiveList = true;
    }

    // =========================================================================
    //  isActive
    //     returns whether the peripheral is
    //     on the active list or not    
    // =========================================================================     
    public boolean isActive() {
        return peripheralOnActiveList;
    }

    // =========================================================================
    //  Member Variables
    // =========================================================================    
    protected long charXRate = 0;
    protected long bitXRate = 0;
    protected boolean alternateIO = false;
    /**
     * TxUART uses this as the shortened delay before the next character while a sync break is
     * active.
     */
    protected long breakCharTransmissionRate = 0;
    /**
     * Tick counter that TxUART's update compares against charXRate.
     */
    protected long txTime = 0;
    protected boolean runInPowerSave = false;
    /**
     * Resolved from the default Lookup when the instance is created; TxUART posts window output
     * through it.
     */
    MessageMediator simulatorOutputWindow = Lookup.getDefault().lookup(MessageMediator.class);
    protected boolean internalWrite = false;
    protected PeripheralSFRData<UARTSFR, UARTField> data = null;
    protected boolean peripheralOnActiveList = false;
    protected MessageHandler warningHandler;
    protected SFR sfrIFS;
    protected SFR sfrUXSTA;
    protected SFR sfrUXMODE;
    protected Processor processor;
}
