package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.UART;

import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import java.util.Map;

import org.openide.util.Lookup;

/**
 * Superclass for the RxUART and TxUART functionality variant - PIC32 simulator.
 */
public abstract class UART extends PeripheralDefault {

    public UART(String name) {
        super(name);
    }
    
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        
        processor = DS.getProcessor();

        internalWrite = false;
        warningHandler = new MessageHandler ( DS );

    }
    
    /**
     * Notifies the observers about peripheral-related event.
     */
    protected void notifyObservers() {
        for (Peripheral.PeripheralObserver po : observers) {
            po.notify(this, Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
        }
    }

    /**
     * Returns the oscillator factor, which is 16x or 4x depending
     * on the BRGH setting, and computes the character rate.
     *
     * @param bits How many bits in a character
     * @return oscillator factor determined by the BRGH field
     */
    protected int computeCharRate(int bits) {

        int oscRateFactor;
        // BRGH set gives a factor of 4, clear gives 16.
        if ( data.getFieldValue(UARTField.UARTSFR.UXMODE, UARTField.BRGH, data.getStoredValue(UARTField.UARTSFR.UXMODE) )
             > 0 ) {
            oscRateFactor =  0x1 << 2 ;
        } else {
            oscRateFactor =  0x1 << 4 ;
        }
        
        // Cycles per character: with BRGH clear, UXBRG 9 and 10 bits, charXRate is 16 * 10 * 10 =
        // 1600.
        charXRate = oscRateFactor * (getBaudReg() + 1) * bits; 
        
        return oscRateFactor;
    }

    protected long getBaudReg() {
        return data.getMappedSFR(UARTField.UARTSFR.UXBRG).read();
    }

    protected static String peripheralObserverNotice (String name, String description, String eventName) {
        return "Peripheral " + name
                + " received "
                + eventName
                + " notice for " + description;
    }
    
    protected void removeFromActiveList() {
        processor.getPeripheralSet().removeFromActivePeripheralList(this);
        peripheralOnActiveList = false;
    }
    
    protected void addToActiveList() {
        processor.getPeripheralSet().addToActivePeripheralList(this);
        peripheralOnActiveList = true;
    }
    
    public boolean isActive() {
        return peripheralOnActiveList;
    }
    
    // UXSTA
    /**
     * Writes the UXSTA content with a privileged write, flagging it as an
     * internal write while it happens.
     * @param val value to store in UXSTA
     */
    protected void writeUXSTA( long val ) {
        // internalWrite is true only during the privileged write, letting observers tell
        // peripheral updates from program writes.
        internalWrite = true;
        sfrUXSTA.privilegedWrite(val);
        internalWrite = false;
    }

    /**
     * Returns the value as stored in data store (DS).
     * @return a snapshot of the value stored in UXSTA
     */
    protected long readUXSTA() {
        // Reads the stored value directly, so it reflects the latest writeUXSTA.
        return data.getStoredValue(UARTField.UARTSFR.UXSTA);
    }
    
    protected MessageHandler warningHandler = null;
    protected Map<String, Pin> pins;
    protected Processor processor;
    protected boolean enhancedMode;
    protected boolean enable16BitBaud;
    protected SFR sfrIFS;
    protected SFR sfrUXSTA;
    protected SFR sfrUXMODE;
    protected SFR sfrUXBRG;
    protected boolean highBaudRateSelect;

    protected long charXRate = 0;
    protected long bitXRate = 0;

    protected long breakCharTransmissionRate = 0;
    protected long txTime = 0;
    protected boolean runInPowerSave = false;
    MessageMediator simulatorOutputWindow =
        Lookup.getDefault().lookup(MessageMediator.class);
    
    protected boolean internalWrite = false;
    protected boolean peripheralActive = false;
    
    protected PeripheralSFRData<UARTField.UARTSFR, UARTField> data;
    protected boolean peripheralOnActiveList = false;

} // class
