/*
 * Starts a signed divide of rs by rt on the shared MDU: the load stage declines while the MDU is
 * busy, otherwise loads the operands, and Compute only launches the unit in DIVS mode, leaving the
 * result to the MDU.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.MDU;

public class DIV extends InstructionTypeMU
{

    public DIV(SimulatorDataStore.InstDesc instDesc)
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
            // Passes true here where DIVU passes false, pairing with the DIVS mode started in
            // Compute.
            m_processor.LoadDMU(this, true);
        }

        return ret;
    }

    @Override
    protected void Compute()
    {
        MDU mdu = m_processor.getMDU();
        // Only starts the MDU; nothing is written to a register by this instruction.
        mdu.Start(MDU.MDU_MODE.DIVS);
    }

    @Override
    public void execute(long instWord1, long instWord2)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
