/*
 * Simulates a return from interrupt. It pops one stacked value that carries the return address,
 * the low STATUS byte and two CORCON bits, and restores STATUS and CORCON from it. It then
 * rebuilds the PC and fetches and looks up the opcode there. If CodeGuard does not block the
 * target, it restarts execution with that PC, opcode and instruction. Finally it clears RAW state,
 * requests six cycles and polls exceptions and IRQs.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CAluStatus;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class RETFIE_lightning extends Instruction30xxxx {
    public RETFIE_lightning(SimulatorDataStore DS) {
        super (DS);
    }
    
    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        
        pr.GetBRAPC();
        
        // STATUS and CORCON are read before the pop and written back together after it.
        long stat = pr.GetSTATUS();
        long con  = pr.GetCORCON();
        long pc;

        pc = pr.PopStack();

        // restore the low status byte from the stacked upper PC bits
        stat &= ~((long)0x0FF);
        // The top byte of the popped value replaces the low STATUS byte, e.g. 0x2A800100 gives a
        // low byte of 0x2A.
        stat |= (pc >> 24) & (long)0xFF;

        // The RA bit is cleared only when RCOUNT is zero; otherwise it keeps the restored value.
        if (pr.GetRCOUNT() == 0) {
            // clear RA bit;
            stat &= ~CAluStatus.RAmask;
        }

        // CORCON bit 0x08 follows bit 23 of the popped value.
        if ((pc & 0x800000L) != 0) {
            con |= 0x08;
        } else {
            con &= ~0x08;
        }

        // CORCON bit 0x04 follows bit 0 of the popped value.
        if ((pc & 1) != 0) {
            con |= 0x04;
        } else {
            con &= ~0x04;
        }

        pr.SetCORCON(con);
        pr.SetSTATUS(stat);
        
        // Keeps the even address bits 1 to 22 and takes bit 23 from the current location.
        // Continuing the example, 0x2A800100 becomes 0x000100 plus the current bit 23.
        pc &= 0x7FFFFE;
        pc |= (getPCLoc() & 0x800000L);
        
        // The opcode is fetched before the CodeGuard check, because RestartWith needs both the
        // opcode and its looked-up instruction.
        long ulOpcode = pr.GetProm(pc);
        DisAsm.Instruction pOp = pr.lookupInstruction(ulOpcode, (long)0);
        
        // check codeguard before branching
        if (pr.GetFlashCodeGuard().GetHIGHSecurity(pc) && pr.GetFlashCodeGuard().GetSection(pc) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()) ) {
            pr.IllegalCodeGuardPFCReset();
        } else {
            pr.RestartWith(pc, ulOpcode, pOp);
        }

        pr.ClearRAW();
        
        pr.requestExtraCycles(getInstructionType());

        // Polls only after STATUS, CORCON and the return target are in place.
        pr.GetInterrupt().PollExceptionsAndIRQs();
        
    }

    @Override
    public InstructionType getInstructionType() {
        return InstructionType.SIX_CYCLE;
    }
}
