/*
 * Simulates WSBH. execute reads the rt and rd fields directly, runs the rt register value through
 * the ALU's ByteSwapHalf, and writes the ALU result to rd, all within one execute call.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class WSBH extends InstructionTypeR {
    public WSBH(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        decodeType = DecodeType.Register3;
    }

    @Override
    public void execute(long instWord) {
        int rt = getOperand(InstrutionField.rt);
        int rd = getOperand(InstrutionField.rd);
        long rtValue = m_processor.readCoreReg(rt);

        Alu alu = m_processor.getAlu();

        alu.SetAluU(rtValue);
        alu.ByteSwapHalf();
        m_processor.writeCoreReg(rd,alu.GetValue());  // write back the byte-swapped halfwords to rd

        setCompleted(true);
    }
}
