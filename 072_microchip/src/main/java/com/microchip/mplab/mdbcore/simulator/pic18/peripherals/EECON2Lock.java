package com.microchip.mplab.mdbcore.simulator.pic18.peripherals;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Tracks the EECON2 write sequence of 0x55 then 0xAA and tells observers when flash writes are
 * unlocked or locked again.
 */
public class EECON2Lock extends PeripheralDefault
{
    static public enum LockEvent
    {
        LOCKED,     // the peripheral is no longer ready to write flash
        UNLOCKED    // the peripheral is now ready to write flash
    }

    // states of the 0x55, 0xAA unlock sequence written to EECON2
    protected enum LockState
    {
        WAITING_FOR_55, // nothing has yet been received in EECON2
        WAITING_FOR_AA, // 0x55 has been received in EECON2
        UNLOCKED        // the sequence is complete (ready to write flash)
    }
    /**
     * After the 0xAA write, the unlock lasts until the simulation cycle reaches this many cycles
     * later.
     */
    protected final long CYCLES_UNLOCKED = 1; // the number of cycles we stay unlocked
    protected final String KEY_EECON2 = "EECON2";
    protected final long MAX_CYLES_TO_WAIT_FOR_AA = 2; // the most cycles allowed between the 0x55 and 0xAA writes

    protected LockState lockState = LockState.WAITING_FOR_55;
    protected PeripheralSet periphSet = null;
    protected Processor processor = null;
    protected SFR sfrEECON2 = null;
    /**
     * Holds this so the inner observer class can pass it to the peripheral set.
     */
    protected EECON2Lock thisPeripheral = null;
    protected long unlockStart = 0L;

    protected boolean updating = false;


    protected class EECON2Observer implements SFR.SFRObserver
    {
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent signalType, SFR.SFRObserver.SFREventSource source)
        {
            // The guard is needed because EECON2 is cleared inside this handler, which would
            // otherwise trigger it again.
            if (updating == false)
            {
                if (signalType == SFR.SFRObserver.SFREvent.SFR_CHANGED)
                {
                    updating = true;

                    switch (lockState)
                    {
                        case WAITING_FOR_55:
                            // Any value other than 0x55 leaves the state unchanged.
                            if (sfrEECON2.read() == 0x55L)
                            {
                                lockState = LockState.WAITING_FOR_AA;
                                unlockStart = processor.getSimulationCycle();
                            }
                            break;

                        case WAITING_FOR_AA:
                            // 0xAA must come within two cycles of the 0x55; a wrong value in time
                            // keeps waiting, while a late write resets the sequence.
                            if (processor.getSimulationCycle() <= unlockStart + MAX_CYLES_TO_WAIT_FOR_AA)
                            {
                                if (sfrEECON2.read() == 0xAAL)
                                {
                                    // notify the peripheral that we are now ready to write
                                    lockState = LockState.UNLOCKED;
                                    // unlockStart is reused to hold the unlock start cycle plus
                                    // CYCLES_UNLOCKED.
                                    unlockStart = processor.getSimulationCycle() + CYCLES_UNLOCKED;
                                    // The peripheral goes on the active list only after a full
                                    // unlock, so update runs only to time it out.
                                    periphSet.addToActivePeripheralList(thisPeripheral);
                                    notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, (Object) LockEvent.UNLOCKED);
                                }
                            }
                            else
                            {
                                // waited too long for 0xAA
                                lockState = LockState.WAITING_FOR_55;
                            }
                            break;

                        // Writes while unlocked are ignored but still clear EECON2.
                        case UNLOCKED:
                        default:
                            break;
                    }

                    // clear EECON2 after every write
                    sfrEECON2.write(0x00L);

                    updating = false;
                }
            }
        }
    }


    public EECON2Lock(String ID)
    {
        super(ID);
    }

    @Override
    public void init( SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc PD )
    {
        super.init(dataStore, PD);
        thisPeripheral = this;
        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        sfrEECON2 = getSFR(KEY_EECON2);
        if (sfrEECON2 != null)
        {
            sfrEECON2.addObserver(new EECON2Observer());
        }
    }

    /**
     * Runs only while on the active list; at or after the timeout it locks again, tells observers
     * and leaves the list.
     */
    @Override
    public void update()
    {
        // We timeout if the expected input operation hasn't occurred within CYCLES_UNLOCKED
        if (processor.getSimulationCycle() >= unlockStart + CYCLES_UNLOCKED)
        {
            lockState = LockState.WAITING_FOR_55;
            notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, (Object)LockEvent.LOCKED);

            periphSet.removeFromActivePeripheralList(this);
        }
    }
}
