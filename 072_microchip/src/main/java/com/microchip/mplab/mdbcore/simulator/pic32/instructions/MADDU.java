/*
 * Unsigned counterpart of MADD. LoadAluOrMDU returns false while the MDU is busy; otherwise it
 * hands itself to LoadDMU with flag false, and Compute starts the MDU in MULADDU mode to
 * accumulate the product.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.MDU;

public class MADDU extends InstructionTypeMU {

    public MADDU(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
    }

    @Override
    protected boolean LoadAluOrMDU() {
        boolean ret = true;
        if (m_processor.getMDU().IsBusy()) {
            ret = false;
        } else {
            m_processor.LoadDMU(this, false);
        }
        return ret;
    }

    @Override
    protected void Compute() {
        MDU mdu = m_processor.getMDU();
        mdu.Start(MDU.MDU_MODE.MULADDU);
    }

    @Override
    public void execute(long instWord1, long instWord2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
