/*
 * Base for immediate-form MIPS32 instructions. FetchInit decodes the 16-bit literal sign-extended
 * or zero-extended by decodeType, LoadAluOrMDU loads RS and the literal with matching signedness,
 * and Write does nothing.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public abstract class InstructionTypeI extends InstructionMIPS32
{

    enum DecodeType
    {
        bit16_LiteralSE32, bit16_LiteralZE32
    };
     /**
      * Field layout: the opcode starts at bit 26, RS is the 5 bits at 21 to 25, and RT the 5 bits
      * at 16 to 20.
      */
     final long OPCODE_INDEX_SHIFT = 26L;
    final long REG_DECODE_RS_MASK = (0x0000001FL);
    final long REG_DECODE_RS_SHIFT = (21L);
    final long REG_DECODE_RT_MASK = (0x0000001FL);
    final long REG_DECODE_RT_SHIFT = (16L);
    final long REG_DECODE_IMMEDIATE_MASK = (0x000000FFL);

    /**
     * Sign-extended unless changed; the same field drives FetchInit and LoadAluOrMDU, so decoding
     * and loading stay in step.
     */
    DecodeType decodeType = DecodeType.bit16_LiteralSE32;

    public InstructionTypeI()
    {
        super(null);
    }

    public InstructionTypeI(SimulatorDataStore.InstDesc instDesc)
    {

        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord)
    {
        IncRefCount();
        InitState();
        if (decodeType == DecodeType.bit16_LiteralSE32) {
            Decode16bitLiteralSE32(instWord);
        }
        else if (decodeType == DecodeType.bit16_LiteralZE32) {
            Decode16bitLiteral32(instWord);
        }
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        boolean ret = true;
        if (decodeType == DecodeType.bit16_LiteralSE32) {
            m_processor.LoadAlu_RS_Unsigned_SA_Signed(this);
        }
        else if (decodeType == DecodeType.bit16_LiteralZE32) {
            m_processor.LoadAlu_RS_SA_Unsigned(this);
        }
        return ret;
    }

    @Override
    protected void Write()
    {
    }

}
