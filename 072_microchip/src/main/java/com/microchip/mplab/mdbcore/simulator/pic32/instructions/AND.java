/*
 * Simulates a bitwise AND of two registers into a destination. FetchInit picks the operand layout
 * by ISA mode. MIPS32 reads rd, rt and rs directly, while the other mode translates rx and ry
 * through Xlat and reuses rx as both the destination and the second source. Compute runs the ALU
 * And on the loaded operands, writes rd and traces the inputs and the result.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

public class AND extends InstructionTypeR
{

    public AND(SimulatorDataStore.InstDesc id)
    {
        super(id);
    }

    @Override
    protected void FetchInit(long instWord)
    {

        long rd, rt, rs;

        if(m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32)
        {

            rd =  getOperand(InstrutionField.rd);
            rt =  getOperand(InstrutionField.rt);
            rs =  getOperand(InstrutionField.rs);
        }
        else
        {
            // MIPS16: rx <= rx & ry

            long rx = getOperand(InstrutionField.rx);
            long ry = getOperand(InstrutionField.ry);
            rd = Xlat(rx);
            // Setting rt equal to rd makes the result overwrite the rx source, as the two-operand
            // form requires.
            rt = rd;
            rs = Xlat(ry);
        }

        SetDestRDIdx(rd);

        SetSrcRTIdx(rt);
        SetSrcRSIdx(rs);

    }

    @Override
    protected void Compute()
    {
        Alu alu=m_processor.getAlu();
        // Traced before And, so the record holds both operands instead of the result.
        setTraceData(0xffff0000L|GetSrcRSIdx(),alu.getAlu(),0xffff0000L|GetSrcRTIdx(),alu.getOp2());        

        alu.And();  
        
        m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());
        setTraceData(0xffff0000L|m_destRDIdx, alu.GetValue());
    }

}
