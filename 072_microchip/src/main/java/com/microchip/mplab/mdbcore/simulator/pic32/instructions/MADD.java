/*
 * Signed multiply-add run through the processor's MDU. LoadAluOrMDU returns false while the MDU is
 * busy so the instruction waits; otherwise it loads itself into the MDU with flag true, and
 * Compute then starts the MDU in MULADDS mode.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.MDU;

public class MADD extends InstructionTypeMU {

    public MADD(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
    }


    @Override
    protected boolean LoadAluOrMDU() {
        boolean ret = true;
        if (m_processor.getMDU().IsBusy()) {
            ret = false;
        } else {
            m_processor.LoadDMU(this, true);
        }
        return ret;
    }

    @Override
    protected void Compute() {
        // compute multiply-add
        MDU mdu = m_processor.getMDU();
        mdu.Start(MDU.MDU_MODE.MULADDS);
    }

    @Override
    public void execute(long instWord1, long instWord2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
