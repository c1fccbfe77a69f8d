/*
 * Counts the IPTMR register down by one on each update() and, once it reads zero, tells the
 * interrupt controller the timer expired and asks the processor to mark this peripheral inactive.
 * init() must run before update() or process(), because it takes the processor and interrupt
 * controller from the data store and looks up INTCON and IPTMR by name. As an IRQ handler,
 * process() passes the CPU priority straight to the controller's temporal-timer handling.
 * Observers are not supported: adding or removing one throws.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class InterruptProximityTimer implements Peripheral, IQRHandler {

    PIC32Processor processor;
    InterruptController interruptController;
    SFR INTCON;
    SFR IPTMR;

    @Override
    public void addObserver(PeripheralObserver peripheralObserver) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getName() {
       return "InterruptProximityTimer";
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
         processor = (PIC32Processor) DS.getProcessor();
         interruptController = processor.getInterruptController();
         init_SFRs();
    }

    @Override
    public void deInit() {
    }

    @Override
    public void removeObserver(PeripheralObserver peripheralObserver) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void reset() {
       
    }

    @Override
    public void systemEnable() {
    }

    @Override
    public void systemDisable() {
    }

    @Override
    public boolean isSystemEnabled() {
        // Reports enabled unconditionally; the systemEnable and systemDisable calls change no
        // state.
        return true;
    }

    @Override
    public void update() {
        Decrement();
    }

    @Override
    public SFR getSFR(String sfrKey) {
        // Returns null for every key; callers cannot reach IPTMR or INTCON through this
        // peripheral.
        return null;
    }

    // IQRHandler
    @Override
    public void process(long cpupri) {
        this.interruptController.handleTemporalTMRIRQs(cpupri);
    }

    private void init_SFRs() {
        SFRSet sfrSet = processor.getSFRSet();
        INTCON = sfrSet.getSFR("INTCON");
        IPTMR = sfrSet.getSFR("IPTMR");
    }

    /**
     * Reads IPTMR and decrements it only if above zero, so it never wraps below zero; returns true
     * when the value after the step is zero. For example, 1 becomes 0 and returns true, and a
     * register already at 0 stays 0 and returns true again.
     */
    boolean DecTMR() {
        boolean ret = false;
        long IPTMRValue = IPTMR.read();
        if (IPTMRValue > 0x000000) {
            IPTMRValue--;
            IPTMR.write(IPTMRValue);
        }
        ret =  ( IPTMRValue == 0x000000);
        return ret;
    }

    /**
     * Expiry is signalled to the interrupt controller before the processor marks this peripheral
     * inactive, so the interrupt is raised even though later updates stop.
     */
    void Decrement() {
        if ( DecTMR()) {
           // this handles interrupt on timer expire
           interruptController.temporalTimerExpire();
           processor.markDeactive(this);
        }
    }
}
