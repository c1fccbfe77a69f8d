package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * MIPS32 Zero Extend Half
 *
 * Zero extends the lower halfword of the register Rs and stores it in Rt
 *
 * t <- Rs.h0.zeroExtend()             0zh0
 *
 * Operands:
 *
 * 	Op1a is Reg(rs)
 *
 * 	Write result to Rt
 *
 */
public class ZEH extends InstructionMIPS32 {
    public ZEH(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
    }

    @Override
    protected boolean LoadAluOrMDU() {
        return true;
    }

    @Override
    public void execute(long instWord) {
        /// Decode
        // Op1a is Reg(rs)
        FetchInit_RS_RT_Rxx();

        // Execute accesses the register file, zero extends the lower halfword and stores the
        //	result back to the register file
        //
        long rsVal = m_processor.readCoreReg(m_srcRSIdx);
        // Keeps bits 15..0 only; for example 0x1234ABCD becomes 0x0000ABCD.
        long result = rsVal & 0xFFFF;
        // Write out to the result
        m_processor.writeCoreReg(m_srcRTIdx,result);

        // Save off trace
        setTraceData(0xffff0000L | m_srcRSIdx,rsVal,-1L,-1L);
        setTraceData(0xffff0000L | m_srcRTIdx,result);

        setCompleted(true);
    }

}
