/*
 * Models the PPS lock register: an interceptor on PPSLOCK swallows writes until the sequence 0x55
 * then 0xAA is seen. It then opens a short window, during which writes pass through. When the
 * window's cycles have elapsed, update() closes it and returns to waiting for the sequence. If the
 * PPS1WAY configuration bit is 1, it moves to a state that no code in this class leaves.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRInterceptorDefault;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class PPSLock extends PeripheralDefault {

    /**
     * ************************************************************************
     * Inner class to intercept writes to PPSLOCK (unlock sequence 0x55, 0xAA)
     *
     */
    private class PPSLOCKInterceptor extends SFRInterceptorDefault {

        /**
         * Returns true, marking the write as intercepted, in every state except UNLOCKED.
         */
        @Override
        public boolean write(long newValue) {
            boolean intercepted = true;
            switch (ppslockState) {
                // A value other than 0x55 leaves the state unchanged, so stray writes before the
                // sequence are ignored.
                case WAITING_FOR_55:
                    if (newValue == 0x55) {
                        ppslockState = PPSLOCKState.WAITING_FOR_AA;
                    }
                    break;
                // A wrong second value does not restart the sequence: the state stays waiting for
                // 0xAA. The unlock records its cycle and joins the active list so update() can
                // time the window.
                case WAITING_FOR_AA:
                    if (newValue == 0xaa) {
                        ppslockState = PPSLOCKState.UNLOCKED;
                        unlockStart = processor.getSimulationCycle();
                        periphSet.addToActivePeripheralList(thisPeripheral);
                    }
                    break;
                case UNLOCKED:
                    intercepted = false;
                    break;
                // PERMANENTLY_LOCKED lands here, so every write in that state keeps being
                // intercepted.
                default:
                    break;
            }
            return intercepted;
        }

        /**
         * Writes that skip notification go through the same unlock state machine.
         */
        @Override
        public boolean writeWithoutNotify(long newValue) {
            return write(newValue);
        }
    }

    /*
     * Constants
     */
    private static final long CYCLES_UNLOCKED = 2;
    private static final String PATTERN_CONFIG = "CONFIG[0-9]?";
    private static final String PATTERN_PPS1WAY = "PPS1WAY";
    private static final String PATTERN_PPSLOCK = "PPSLOCK";

    private enum PPSLOCKState {

        WAITING_FOR_55,
        WAITING_FOR_AA,
        UNLOCKED,
        PERMANENTLY_LOCKED
    };

    /*
     * Objects
     */
    private Config configPPS1WAY;
    private PPSLOCKInterceptor interceptorPPSLOCK;
    private PeripheralSet periphSet;
    private PinSet pinSet;
    /**
     * Moves from WAITING_FOR_55 through WAITING_FOR_AA to UNLOCKED, then back to WAITING_FOR_55 or
     * on to PERMANENTLY_LOCKED.
     */
    private PPSLOCKState ppslockState = PPSLOCKState.WAITING_FOR_55;
    private Processor processor;
    private SFR sfrPPSLOCK;
    private SFRSet sfrSet;
    private Peripheral thisPeripheral;
    /**
     * Simulation cycle at which 0xAA completed the unlock.
     */
    private long unlockStart;

    public PPSLock(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore ids, SimulatorDataStore.PeriphDesc id) {
        super.init(ids, id);
        processor = dataStore.getProcessor();
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();
        periphSet = processor.getPeripheralSet();
        thisPeripheral = this;
        sfrPPSLOCK = sfrSet.getSFR(PATTERN_PPSLOCK);
        if (sfrPPSLOCK == null) {
            missingSFR(PATTERN_PPSLOCK);
        }
        interceptorPPSLOCK = new PPSLOCKInterceptor();
        sfrPPSLOCK.addInterceptor(interceptorPPSLOCK);
        // A null result is treated as PPS1WAY off, so relocking always goes back to waiting for
        // the sequence.
        configPPS1WAY = retrieveConfig(PATTERN_CONFIG, PATTERN_PPS1WAY);
    }

    @Override
    public void deInit() {
        if (interceptorPPSLOCK != null) {
            sfrPPSLOCK.removeInterceptor(interceptorPPSLOCK);
            interceptorPPSLOCK = null;
        }
    }

    @Override
    public void update() {
        // The window lasts CYCLES_UNLOCKED cycles: unlocking at cycle 100 relocks on the first
        // update at cycle 102 or later, which also drops the peripheral from the active list.
        if (processor.getSimulationCycle() >= unlockStart + CYCLES_UNLOCKED) {
            periphSet.removeFromActivePeripheralList(this);
            ppslockState = PPSLOCKState.WAITING_FOR_55;
            // With PPS1WAY set to 1, one unlock is allowed and the register is then locked for
            // good.
            if (configPPS1WAY != null && configPPS1WAY.get() == 1) {
                ppslockState = PPSLOCKState.PERMANENTLY_LOCKED;
            }
        }
    }
}
