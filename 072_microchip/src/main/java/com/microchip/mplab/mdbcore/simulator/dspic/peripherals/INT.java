package com.microchip.mplab.mdbcore.simulator.dspic.peripherals;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

import java.util.ArrayList;

/**
 * MPLAB X - MDB simulator EXT (External Interrupt) dsPIC peripheral model.
 * <p/>
 */
public class INT extends PeripheralDefault
{
    /**
     *  SFR and pin matching patterns 
     */
    private static final String[] KEY_FLAG =
    {
        "INT0IF", "INT1IF", "INT2IF", "INT3IF", "INT4IF"
    };
    /**
     * The optional digit lets the same pattern match IFS or IFS0..IFS9.
     */
    private static final String KEY_IFS = "IFS[0-9]?";
    private static final String[] KEY_INT =
    {
        "INT0", "INT1", "INT2", "INT3", "INT4"
    };
    private static final String KEY_INTCON = "INTCON[0-9]?";
    private static final String[] KEY_POLARITY =
    {
        "INT0EDG0|INT0EP", "INT1EP", "INT2EP", "INT3EP", "INT4EP"
    };
    /**
     * Every per-interrupt array below is indexed 0..MAX_INTS-1, one slot per INTx.
     */
    private static final int MAX_INTS = 5; // INT0-4
    /**
     *  external interrupt bit names 
     */
    private String[] fieldFLAG =
    {
        null, null, null, null, null
    };      // e.g. INT0IF
    private String[] fieldPOLARITY =
    {
        null, null, null, null, null
    }; 	// e.g. INT0EP
    private INTPinObserver[] intPinObserver =
    {
        null, null, null, null, null
    };
    private PeripheralSet periphSet = null;
    /**
     * external interrupt pins to observe
     */
    private Pin[] pinINT =
    {
        null, null, null, null, null
    };
    private PinSet pinSet = null;
    private Processor processor = null;
    /**
     * external interrupt flag and polarity SFRs
     */
    private SFR[] sfrFLAG =
    {
        null, null, null, null, null
    };	// e.g. INTxIF flag in IFSx
    private SFR[] sfrPOLARITY =
    {
        null, null, null, null, null
    };// e.g. INTxEP edge polarity bit in INTCONx
    private SFRSet sfrSet = null;

    public INT(String name)
    {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
    {
        super.init(DS, PD);

        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();

        ArrayList<SimulatorDataStore.SFRDesc> sfrDescs = null;
        ArrayList<SimulatorDataStore.SFRFieldDesc> fieldDescs = null;

        // 1. Map fields for each SFR we will access
        // Use regex pattern matching to find the bits we need
        for (int i = 0; i < MAX_INTS; ++i)
        {
            // ************** FLAG - get the SFR and field for the compare
            sfrDescs = dataStore.getSFRsMatchingPattern(KEY_IFS, KEY_FLAG[i]);
            if (!sfrDescs.isEmpty())
            {
                sfrFLAG[i] = sfrSet.getSFR(sfrDescs.get(0).getName());
                // Use the SFR that was found to get the flag field
                fieldDescs = dataStore.getSFRFieldsMatchingPattern(KEY_IFS, KEY_FLAG[i]);
                if (!fieldDescs.isEmpty())
                {
                    fieldFLAG[i] = fieldDescs.get(0).getName();
                }
            }

            // ************** INT polarity - falling / rising edge
            sfrDescs = dataStore.getSFRsMatchingPattern(KEY_INTCON, KEY_POLARITY[i]);
            if (!sfrDescs.isEmpty())
            {
                sfrPOLARITY[i] = sfrSet.getSFR(sfrDescs.get(0).getName());
                // Use the SFR that was found to get the polarity field
                fieldDescs = dataStore.getSFRFieldsMatchingPattern(KEY_INTCON, KEY_POLARITY[i]);
                if (!fieldDescs.isEmpty())
                {
                    fieldPOLARITY[i] = fieldDescs.get(0).getName();
                }
            }

            // Get INT pins that we need to observe
            pinINT[i] = pinSet.getPin(KEY_INT[i]);
        }

        // 2. Add pin observers
        for (int i = 0; i < MAX_INTS; ++i)
        {
            // An observer is created only for pins that exist. Its update dereferences the flag
            // and polarity SFRs of the same index, so these must also have been found.
            if (pinINT[i] != null && sfrFLAG[i] != null && fieldFLAG[i] != null
                    && sfrPOLARITY[i] != null && fieldPOLARITY[i] != null)
            {
                intPinObserver[i] = new INTPinObserver(i);
                pinINT[i].addObserver(intPinObserver[i]);
            }
        }
    }

    @Override
    public void deInit()
    {
        for (int i = 0; i < MAX_INTS; ++i)
        {
            if (pinINT[i] != null && intPinObserver[i] != null)
            {
                pinINT[i].removeObserver(intPinObserver[i]);
            }
        }
    }

    /**
     *  Inner class for INT pin change observer 
     *  Based on the polarity, evaluate the level change on the pin and trip
     * an interrupt on the occurrence of that event and wake from sleep
     * when running in it only.
     */
    private class INTPinObserver implements Pin.PinObserver
    {
        int pinNum = Integer.MAX_VALUE;     //Init to invalid pin value
        Pin.PinState pinState = Pin.PinState.LOW;       //Last seen pin state, used to detect edges

        public INTPinObserver(int pinNum)
        {
            this.pinNum = pinNum;
            // Starts from the current pin level so the first notification is not mistaken for an
            // edge.
            pinState = pinINT[pinNum].get();
        }

        public void update(Pin generator, PinEvent event)
        {
            if (event == PinEvent.PIN_CHANGED)
            {
                Pin.PinState newPinState = generator.get();
                if (newPinState != pinState)
                {
                    //State changed, process only the state being different from expected
                    int polarity = (int) sfrPOLARITY[pinNum].getFieldValue(fieldPOLARITY[pinNum]);

                    //if polarity is low (0) - expected state is high
                    if ((polarity == 1 && newPinState == Pin.PinState.LOW) || (polarity == 0 && newPinState == Pin.PinState.HIGH))
                    {
                        //got expected value set the flag
                        sfrFLAG[pinNum].setFieldValue(fieldFLAG[pinNum], 1);

                        // Only INT0 is recorded as a wake source, and only from either Deep Sleep
                        // mode.
                        if (pinNum==0 && (processor.getOperatingMode()==OperatingMode.DEEP_SLEEP || processor.getOperatingMode()==OperatingMode.RETENTION_DEEP_SLEEP))
                        {
                            processor.setWakeSource(ProcessorWakeSource.INT0_INTERRUPT);
                        }

                        // Trigger the interrupt if:
                        // Ideal world - SFR that has EIE bit that enables / disable the particular interrupt
                        // Actual world - this info not available - therefore trigger the interrupt blindly
                        notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
                    }
                    // Updated for every transition, matching or not, so the next edge is compared
                    // against the true last level.
                    pinState = newPinState;  //update observer's pin state
                }
            }
        }
    }
}
