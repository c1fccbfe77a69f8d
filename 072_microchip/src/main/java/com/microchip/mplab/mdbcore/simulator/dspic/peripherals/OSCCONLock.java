package com.microchip.mplab.mdbcore.simulator.dspic.peripherals;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRInterceptorDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * This class observes writes to the OSCCON SFR and responds according to the dspic oscillator unlock sequence.
 * Additionally it notifies its observers of the LockEvent events.
 */

public class OSCCONLock extends PeripheralDefault {
    
    public enum LockEvent {
        HI_LOCKED, HI_UNLOCKED, LO_LOCKED, LO_UNLOCKED;        
    }
    
    /**
     * States of the unlock sequence.
     *  */
    protected enum LockState {
        /**
         * Lower-byte sequence is 0x46 then 0x57; upper-byte sequence is 0x78 then 0x9A.
         */
        WAITING_FOR_46_OR_78, WAITING_FOR_57, WAITING_FOR_9A, HI_UNLOCKED, LO_UNLOCKED;
    }
    
    protected static final long CYCLES_UNLOCKED = 2;                    //Amount of cycles the OSCCON is unlocked
    protected static final long MAX_CYLES_TO_WAIT_FOR_57_OR_98 = 1;    //Maximum amount of cycles between 46 or 78 and 57 or 9a.
    protected static final String KEY_OSCCON = "OSCCON";                //The key for the OSCCON SFR in the peripheral descriptor    
    
    protected LockState lockState = LockState.WAITING_FOR_46_OR_78;
    
    protected OSCCONLock thisPeripheral = null;
    protected PeripheralSet periphSet = null;
    protected Processor processor = null;
    protected SFR sfrOSCCON = null; //< The Oscillator control register    
    protected long unlockStart = 0; //< The Processor cycles on which the register gets unlocked (set in HI/LOUnlock and used in update)
    protected boolean updating = false;
    
    /**
     * Main constructor
     */
    public OSCCONLock(String checkedName) {
        super(checkedName);
    }
    
    /**
     * Intercepts writes to the OSCCON SFR and advances the unlock state machine.
     */
    protected class OSCCONInterceptor extends SFRInterceptorDefault {
       
        @Override
        public boolean write(long newValue) {
            boolean intercept = false;
            // The updating flag blocks reentrant writes during the state change, which would
            // otherwise re-run the state machine.
            if(!updating) {
                updating = true;
                switch (lockState) {
                    case WAITING_FOR_46_OR_78:           //We haven't unlocked
                        // A first key write is intercepted, so the key value never reaches OSCCON
                        // itself.
                        if ((newValue & 0xFF) == 0x46) {            // writing lower byte first?
                            lockState = OSCCONLock.LockState.WAITING_FOR_57;    // go directly for 57
                            unlockStart = processor.getSimulationCycle();                                
                            // Joining the active list makes update run each cycle, so a stalled
                            // sequence is relocked and reset.
                            periphSet.addToActivePeripheralList(thisPeripheral); //set the waiting status
                            intercept = true;
                        }
                        else if ((newValue & 0xFF00) == 0x7800) {   // writing upper byte first?
                            lockState = OSCCONLock.LockState.WAITING_FOR_9A;    // go directly for 9A
                            unlockStart = processor.getSimulationCycle();                                
                            periphSet.addToActivePeripheralList(thisPeripheral); //set the waiting status
                            intercept = true;
                        }
                        break;
                    case WAITING_FOR_9A:             //We first wrote high byte
                        //First thing that has to be checked is whether the unlockStart isn't removed for more than 1 cycles
                        if (processor.getSimulationCycle() <= (unlockStart + MAX_CYLES_TO_WAIT_FOR_57_OR_98)) {     // within max cycles
                            if ((newValue & 0xFF00) == 0x9A00) {     // writing 9A upper byte?
                                lockState = LockState.HI_UNLOCKED;    // unlocked
                                // The unlock window counts from the second key, not the first.
                                unlockStart = processor.getSimulationCycle();                                                                
                                intercept = true;
                                notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT,LockEvent.HI_UNLOCKED);
                            }
                        }
                        else {          // been here too long, restart
                            // A late write only resets the state and is not intercepted, even if
                            // it carries a first key, so that key has to be written again.
                            lockState = OSCCONLock.LockState.WAITING_FOR_46_OR_78;                            // reset
                        }
                        break;
                    case WAITING_FOR_57:             // waiting for 57 lower byte
                        //First thing that has to be checked is whether the unlockStart isn't removed for more than 1 cycles
                        if (processor.getSimulationCycle() <= (unlockStart + MAX_CYLES_TO_WAIT_FOR_57_OR_98)) {     // within max cycles
                            if ((newValue & 0xFF) == 0x57) {     // writing 57 lower byte?
                                lockState = LockState.LO_UNLOCKED;    // unlocked
                                unlockStart = processor.getSimulationCycle();                                
                                intercept = true;
                                notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT,OSCCONLock.LockEvent.LO_UNLOCKED);
                            }
                        }
                        else {          // been here too long, restart
                            lockState = OSCCONLock.LockState.WAITING_FOR_46_OR_78;                            // reset
                        }
                        break;
                }
                // Any state not listed in the switch, including both unlocked states, lets the
                // write pass through unchanged.
                updating = false;
            }
            return(intercept);
        }

        @Override
        public boolean writeWithoutNotify(long newValue) {
            // Routed through write so a silent write still advances the state machine.
            return write(newValue);
        }
        
    }

    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd){
        super.init(ds, pd);

        // Kept so the inner interceptor can hand this peripheral to the active list.
        thisPeripheral = this;
        processor =dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        sfrOSCCON = getSFR(KEY_OSCCON);
        // Without an OSCCON in the descriptor no interceptor is added and the lock sequence never
        // runs.
        if (sfrOSCCON != null) {
            sfrOSCCON.addInterceptor(new OSCCONInterceptor());
        }
    }
    
    /**
     * Is called every time the peripheral is scheduled by the processor. Once the unlock window
     * has passed, it relocks the OSCCON and resets the lockState.
     */
    @Override
    public void update(){
        // With CYCLES_UNLOCKED at 2, an unlock at cycle 101 relocks on the first update at or
        // after cycle 103.
        if (processor.getSimulationCycle() >= (unlockStart+CYCLES_UNLOCKED)) {  // time to lockout
            if (lockState == LockState.HI_UNLOCKED) {
                notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, LockEvent.HI_LOCKED);
            }
            else if (lockState == LockState.LO_UNLOCKED) {
                notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, LockEvent.LO_LOCKED);
            }            
            // Leaving the active list also ends the waiting states, which return to the start
            // after their time runs out.
            periphSet.removeFromActivePeripheralList(this);
            lockState = LockState.WAITING_FOR_46_OR_78;   // restart the sequence
        }
    }
}
