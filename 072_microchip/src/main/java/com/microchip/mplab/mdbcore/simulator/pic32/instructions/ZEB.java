package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * MIPS32 Zero Extend Byte
 *
 * Zero extends the LSB of the register Rs and stores it in Rt
 *
 * t <- Rs.b0.zeroExtend()             0zb0
 *
 * Operands:
 *
 * 	Op1a is Reg(rs)
 *
 * 	Write result to Rt
 *
 */
public class ZEB extends InstructionMIPS32 {
    public ZEB(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
    }

    @Override
    protected boolean LoadAluOrMDU() {
        return true;
    }

    /**
     * Decode and execute happen together in this one call.
     */
    @Override
    public void execute(long instWord) {
        /// Decode
        // Op1a is Reg(rs)
        FetchInit_RS_RT_Rxx();

        // Execute accesses the register file, zero extends the LSB and stores the
        //	result back to the register file
        //
        long rsVal = m_processor.readCoreReg(m_srcRSIdx);
        // Keeps bits 7..0 only; for example 0xFFFFFF80 becomes 0x00000080.
        long result = rsVal & 0xFF;

        // Write out to the result
        m_processor.writeCoreReg(m_srcRTIdx,result);

        // Save off trace
        setTraceData(0xffff0000L | m_srcRSIdx,rsVal,-1L,-1L);
        setTraceData(0xffff0000L | m_srcRTIdx,result);

        setCompleted(true);
    }



}
