/*
 * Starts an unsigned divide of rs by rt on the shared MDU: the load stage declines while the MDU
 * is busy, otherwise loads the operands, and Compute only launches the unit in DIVU mode, leaving
 * the result to the MDU.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.MDU;

public class DIVU extends InstructionTypeMU
{

    public DIVU(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord)
    {
        FetchInit_RS_RT_Rxy();
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        boolean ret = true;

        if (m_processor.getMDU().IsBusy())
        {
            // Returning false reports that the operands could not be loaded yet because an earlier
            // MDU operation is still running.
            ret = false;
        }
        else
        {
            // Passes false here where DIV passes true, pairing with the DIVU mode started in
            // Compute.
            m_processor.LoadDMU(this, false);
        }

        return ret;
    }

    @Override
    protected void Compute()
    {
        MDU mdu = m_processor.getMDU();
        // Only starts the MDU; nothing is written to a register by this instruction.
        mdu.Start(MDU.MDU_MODE.DIVU);
    }

    @Override
    public void execute(long instWord1, long instWord2)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
