/*
 * Base for register-form instructions. FetchInit picks a field decoder from decodeType,
 * LoadAluOrMDU picks the ALU load (operand order and signedness) from loadType, and Write stores
 * m_result to RD only when m_bWriteResultToReg is set. Defaults are three-register decoding and an
 * unsigned RS, RT load.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public abstract class InstructionTypeR extends InstructionMIPS32
{
    enum DecodeType
    {
        Register2, Register3, Shift32, Shift32_logicalVariable, CP0Reg
    };

    enum LoadType
    {
        aluSigned_2Reg_RS_RT, aluUnsigned_RegAndLit, aluUnsigned_2Reg_RS_RT, aluUnsigned_2Reg_RT_RS, aluUnsigned_2Reg_RT_SA
    };

    DecodeType decodeType = DecodeType.Register3;
    LoadType loadType = LoadType.aluUnsigned_2Reg_RS_RT;

    /**
     * Label string for instruction bits 0 to 5, like the if_bit11to15 label that EXT and INS set.
     */
    String if_bit0to5;


    public InstructionTypeR(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);



    }

    @Override
    protected void FetchInit(long instWord)
    {
        IncRefCount();
        InitState();
        if (decodeType == DecodeType.Register2) {
            Decode2RegLocs32(instWord);
        }
        else if (decodeType == DecodeType.Register3) {
            Decode3RegLocs32(instWord);
        }
        else if (decodeType == DecodeType.Shift32) {
            DecodeRT_RD_SA(instWord);
        }
        else if (decodeType == DecodeType.Shift32_logicalVariable) {
            DecodeRS_RT_RD (instWord);
        }
        else if (decodeType == DecodeType.CP0Reg) {
            Decode2CPRegLocs32(instWord);
        }

    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        boolean ret = true;
        if (loadType == LoadType.aluSigned_2Reg_RS_RT) {
            m_processor.LoadAlu_RS_RT_Signed(this);
        }
        else if (loadType == LoadType.aluUnsigned_2Reg_RS_RT) {
            m_processor.LoadAlu_RS_RT_Unsigned(this);
        }
        else if (loadType == LoadType.aluUnsigned_2Reg_RT_RS) {
            m_processor.LoadAlu_RT_RS_Unsigned(this);
        }
        else if (loadType == LoadType.aluUnsigned_2Reg_RT_SA) {
            m_processor.LoadAlu_RT_SA_Unsigned(this);
        }
        else if (loadType == LoadType.aluUnsigned_RegAndLit) {
            m_processor.LoadAlu_RS_SA_Signed(this);
        }
        // Always reports true, whichever branch ran, or none.
        return ret;
    }

    @Override
    protected void Write()
    {
        // With the flag clear the computed result is dropped and no register changes.
        if (m_bWriteResultToReg) {
            m_processor.writeCoreReg(m_destRDIdx, m_result);
        }
    }

}
