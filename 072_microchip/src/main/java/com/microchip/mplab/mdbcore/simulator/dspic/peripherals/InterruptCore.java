package com.microchip.mplab.mdbcore.simulator.dspic.peripherals;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CInterrupt;

/**
 * MPLAB X - MDB:Simulator CPU core interrupts peripheral model.
 */
public class InterruptCore extends InterruptPeripheral
{

    public InterruptCore(String name)
    {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
    {
        super.init(DS, PD); // Call base init

        // Register for the flag to get notified of interrupt events.
        // Only one observer type is registered, chosen by the flag field name.
        if (fieldFLAG != null)
        {
            if (fieldFLAG.equals("STKERR"))
            {
                FLAG.addObserver(new STKERRObserver());
            }
            else if (fieldFLAG.equals("MATHERR"))
            {
                FLAG.addObserver(new MATHERRObserver());
            }
            else if (fieldFLAG.equals("DMAERR")||fieldFLAG.equals("DMACERR"))
            {
                FLAG.addObserver(new DMAERRObserver());
            }
            else
            {
                FLAG.addObserver(new TrapFlagObserver());
            }
        }
    }

    /**
     * Observer of critical error flags (Address errors, etc.)
     */
    protected class TrapFlagObserver implements SFR.SFRObserver
    {
        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            // We only care about software-initiated changes
            if (event == SFREvent.SFR_CHANGED && source == SFREventSource.INTERNAL)
            {
                long newFlag = FLAG.getFieldValue(fieldFLAG);
                if (newFlag != currentFlag)
                {
                    currentFlag =  newFlag;
                    if (currentFlag != 0)
                    {
                        // Get and trip the interrupt
                        CInterrupt interrupt = processor.GetInterrupt();
                        if (interrupt != null)
                        {
                            interrupt.SetHardException();
                        }
                    }
                }
            }
        }
    }

    /**
     * Implementation of an SFR observer to handle STKERR faults
     */
    protected class STKERRObserver implements SFR.SFRObserver
    {

        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            // We only care about software-initiated changes
            if (event == SFREvent.SFR_CHANGED && source == SFREventSource.INTERNAL)
            {
                long newFlag = FLAG.getFieldValue(fieldFLAG);
                if (newFlag != currentFlag)
                {
                    currentFlag =  newFlag;
                    if (currentFlag != 0)
                    {
                        // Get and trip the interrupt
                        CInterrupt interrupt = processor.GetInterrupt();
                        if (interrupt != null)
                        {
                            interrupt.SetStackTrap();
                        }
                    }
                }
            }
        }
    }

    /**
     * Implementation of an SFR observer to handle MATHERR faults
     */
    protected class MATHERRObserver implements SFR.SFRObserver
    {
        // Mask for math error event bits
        private static final long MATHERR_EVENT_MASK = 0b0111100011000000;
        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            // We only care about software-initiated changes
            if (event == SFREvent.SFR_CHANGED && source == SFREventSource.INTERNAL)
            {
                long newFlag = FLAG.getFieldValue(fieldFLAG);
                if (newFlag != currentFlag)
                {
                    currentFlag =  newFlag;
                    
                    // When software clears the MATHERR flag, also clear the math error event bits
                    if(currentFlag == 0)
                    {
                        long val = FLAG.read();
                        val = val & ~MATHERR_EVENT_MASK;
                        // The write skips notification, so clearing the event bits does not call
                        // this observer again.
                        FLAG.privilegedWriteWithoutNotify(val);
                    }
                    else
                    {
                        // Get and trip the interrupt
                        CInterrupt interrupt = processor.GetInterrupt();
                        if (interrupt != null)
                        {
                            interrupt.SetMathTrap();
                        }
                    }
                }
            }
        }
    }


    /**
     * Implementation of an SFR observer to handle DMAERR faults
     */
    protected class DMAERRObserver implements SFR.SFRObserver
    {
        /**
         * Resolved when the observer is created; it is null on devices without DMACS0, and
         * clearing is then skipped.
         */
        private SFR sfrDMACS0 = getSFR("DMACS0");

        private void ClearDMAFlags()
        {
            // Clear all of the DMA event flags in the DMACS0 register
            if(sfrDMACS0 != null)
            {
                // The whole register is written as 0 without notification, so no DMACS0 observers
                // run for this clear.
                sfrDMACS0.writeWithoutNotify(0);
            }
        }

        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            // We only care about software-initiated changes
            if (event == SFREvent.SFR_CHANGED && source == SFREventSource.INTERNAL)
            {
                long newFlag = FLAG.getFieldValue(fieldFLAG);
                if (newFlag != currentFlag)
                {
                    currentFlag =  newFlag;
                    
                    if(currentFlag == 0)
                    {
                        ClearDMAFlags();
                    }
                    else
                    {
                        // Get and trip the interrupt
                        CInterrupt interrupt = processor.GetInterrupt();
                        if (interrupt != null)
                        {
                            interrupt.SetDMATrap();
                        }
                    }
                }
            }
        }
    }
}
