/*
 * Picks the simulated processor class from the device family reported by the data store and
 * creates a new instance on each call. Several families share one class, and any family not listed
 * falls back to ProcessorDefault.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.mdbcore.simulator.baseline.ProcessorBaseline;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;
import com.microchip.mplab.mdbcore.simulator.dspic.ProcessorLightning;
import com.microchip.mplab.mdbcore.simulator.pic16.ProcessorMidRange;
import com.microchip.mplab.mdbcore.simulator.pic18.ProcessorPIC18;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

public class ProcessorFactory {

    public ProcessorFactory() {
    }

    /**
     * Returns the appropriate family of processor object to instantiate
     * a simulator.
     *
     * @param DS data store object for device information
     * @return a model of the desired processor
     */
    public static Processor getProcessor(SimulatorDataStore DS) {
        // The data store is only read for its family here; init is not called on the returned
        // processor.
        SimulatorDataStore.FamilyType t = DS.getDeviceFamily();
        switch (t) {
            case BASELINE:
            case BASELINEENHANCED:
            case BASELINEENHANCEDPP:
                return new ProcessorBaseline();

            case MIDRANGE:
                return new ProcessorMidRange();

            // COOPER devices use the same mid-range model as MIDRANGE.
            case COOPER :
                return new ProcessorMidRange();

            case PIC18:
            case PIC18EGG:
                return new ProcessorPIC18();

            case DSPIC:
                return new Processor16Bits();

            case LIGHTNING:
                return new ProcessorLightning();

            case PIC32:
                return new PIC32Processor();

            // Families without a dedicated case get the generic model.
            default:
                return new ProcessorDefault();
        }
    }
}
