/*
 * Branch-and-link variant: when the condition holds it saves the delay-slot PC, sets RA past the
 * delay slot, jumps by the scaled literal and counts the branch as taken; a not-taken
 * branch-likely skips the delay slot.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

public class InstructionTypeJLink extends InstructionTypeJ
{


    /**
     * The data store's processor cast to PIC32Processor, used by setModeBitInGPR.
     */
    protected PIC32Processor processor;


    int delayslot_instructionsize;


    public InstructionTypeJLink(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        processor = (PIC32Processor) instDesc.getDataStore().getProcessor();

        delayslot_instructionsize = 4;
    }

    @Override
    protected void Compute()
    {
        if (CheckCondition()) {
            m_processor.setBranchDelayslotPC( m_processor.getPC());
            // Example: PC 0x9D000010 with the 4-byte delay slot gives RA 0x9D000014.
            m_processor.SetRA(m_processor.getPC() + delayslot_instructionsize);

            if (m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32) {
                bitstoshift = 2;
            }
            else {
                bitstoshift = 1;
            }

            long newPC = m_processor.getPC() + (GetLiteral() << (bitstoshift));
            m_processor.setPC(newPC);

            IncBraTaken();

        }
        else if (isJumpLikelyInstruction) {
            long newPC = m_processor.getPC() + delayslot_instructionsize;
            m_processor.setPC(newPC);

        }
        IncState();
    }

    protected void setModeBitInGPR(PIC32Processor.ISAMode isaMode)
    {
        // Keep the ISA mode bit in GPR $31
        int modeBit = 1;
        switch (isaMode) {
            case MIPS16:
                modeBit = 1;
                break;
            case MIPS32:
                modeBit = 0;
                break;
            default:
                break;
        }
        // OR only sets bits: MIPS32 leaves $31 unchanged, while MIPS16 and any other mode set bit
        // 0.
        processor.writeCoreReg(31L, (processor.readCoreReg(31L) | modeBit));
    }
}
