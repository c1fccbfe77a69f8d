/*
 * Add-immediate without an overflow trap, decoding several encodings into one source, destination
 * and literal setup. In MIPS32 mode, or when microMIPS is supported, FetchInit reads the rs, rt
 * and 16-bit immediate fields. Otherwise it translates rx and ry through Xlat and picks the
 * literal width from the instruction length. Compute then has the ALU add with no overflow check
 * and writes the sum to rt.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

public class ADDIU extends InstructionTypeI
{

    public ADDIU(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        this.SetWriteResultToReg(true);
        this.decodeType = DecodeType.bit16_LiteralSE32;
    }
    
    /**
     * ADDIU can be SIMM  (IMM4, IMM5, IMM16)
     * @param instWord
     */
    @Override
    protected void FetchInit(long instWord)
    {
        long rs,rt;
        if ((m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32) || m_processor.micromips_supported()) {
           rs = this.getOperand(InstrutionField.rs);
           rt = this.getOperand(InstrutionField.rt);
           long immediate = this.getOperand(InstrutionField.immediate);
           this.Set16bitLiteralSE(immediate);
        } else {
           long rx = this.getOperand(InstrutionField.rx);
           long ry = this.getOperand(InstrutionField.ry);
           long immediate = this.getOperand(InstrutionField.immediate);
           rs = this.Xlat(rx);
           rt = this.Xlat(ry);
           // A 2-byte instruction carries a 4-bit signed immediate, and the longer form carries 15
           // bits.
           if (getPCIncrement() == 2) {
                this.Set4bitLiteralSE(immediate);
            } else {
              this.Set15bitLiteralSE(immediate);
            }
        }
        SetDestRDIdx(rt);
        SetSrcRSIdx(rs);
    }
    @Override
    protected void Compute()
    {
        Alu alu = m_processor.getAlu();
        // The operands are traced before AddNoOV, so the trace holds both the inputs and the
        // result.
        setTraceData(0xFFFF0000L | GetSrcRSIdx(),alu.getAlu(), 0xFFFE0000L, alu.getOp2());
        alu.AddNoOV();
        m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());
        this.setTraceData(0xFFFF0000L | m_destRDIdx, alu.GetValue());
    }
}
