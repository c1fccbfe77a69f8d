/*
 * Simulates the WAIT instruction by putting the simulated processor into a power-saving mode in a
 * single execute call. execute asks CoProcessor0 whether sleep mode is enabled, picks sleep or
 * idle from the answer, and then marks the instruction completed. LoadAluOrMDU simply returns
 * true.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.CoProcessor0;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;
import com.microchip.mplab.mdbcore.simulator.pic32.Resets;

/**
 * MIPS32 WAIT instruction
 *
 */
public class WAIT extends InstructionMIPS32 {
    public WAIT(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
    }

    @Override
    protected boolean LoadAluOrMDU() {
        return true;
    }

    @Override
    public void execute(long instWord) {
        CoProcessor0 coProcessor0 = m_processor.getCoProcessor0();
        m_processor.getInterruptController();
        Resets resets = coProcessor0.getResets();

        // Implementation not 100% cycle accurate
        if(coProcessor0.sleepModeEnabled()) {
            m_processor.setPowerMode(PIC32Processor.PowerMode.PowerSave_Sleep);
            // Sleep also requests the DEEP_SLEEP operating mode from the processor, while idle
            // changes only the power mode.
            m_processor.requestOperatingMode(OperatingMode.DEEP_SLEEP,null);
        }
        else {
            m_processor.setPowerMode(PIC32Processor.PowerMode.PowerSave_Idle);
        }
        resets.getRCON();
        setCompleted(true);
    }

    @Override
    public void execute(long instWord1, long instWord2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
