/*
 * Simulates a register-to-register move. It decodes the source and destination W registers, their
 * addressing modes and the byte/word flag from the encoding, then loads the ALU and writes the
 * result back.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MOV extends Instruction30xxxx{

  public MOV(SimulatorDataStore DS) {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction) {
    final long op = encoding[0];
    // Bits 7-10 give the destination W number, e.g. op 0x0380 gives 7.
    long dst = (op >> 7) & 0xf;
    
    SetDestRegLoc(GetWLoc(dst));
    // Bit 14 selects byte mode, which controls the step size chosen below.
    if((op & 0x4000) != 0) SetBFlag();
    else ClearBFlag();
 
    // Src Address Mode decode
    SetWRegLoc(GetWLoc(op & 0xf));

    AMODE mode = AMODE.fromId((op >> 4) & 0x7);
    switch(mode){
      // Any mode not listed becomes base-plus-displacement, with the displacement register taken
      // from bits 15-18.
      default:
        SetSrcModify((short)GetWLoc((op>>15) & 0xf));
        mode=AMODE.AM_BASEDISP;
        break;
      case AM_DIRECT:
      case AM_INDIRECT:
        SetSrcModify((short)0);
        break;
      case AM_PREDEC:
      case AM_POSTDEC:
      case AM_PREINC:
      case AM_POSTINC:
        // The pre/post step is 1 in byte mode and 2 in word mode.
        SetSrcModify((short)(IsBSet() ? 1 : 2));
        break;
    }
    SetSrcMode(mode);

    // Dest Address Mode decode
    mode = AMODE.fromId((op >> 11) & 0x7);
    switch(mode){
      default:
        SetDestModify((short)GetWLoc((op>>15) & 0xf));
        mode=AMODE.AM_BASEDISP;
        break;
      case AM_DIRECT:
      case AM_INDIRECT:
        SetDestModify((short)0);
        break;
      case AM_PREDEC:
      case AM_POSTDEC:
      case AM_PREINC:
      case AM_POSTINC:
        SetDestModify((short)(IsBSet() ? 1 : 2));
        break;
    }
    SetDestMode(mode);
 
    requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());

    // The load runs with the move flag set. The flag is cleared before the result is written back
    // and registers are post-modified.
    pr.SetMoveInstruction(true);
    pr.LoadAluW1Gen(this);
    pr.SetMoveInstruction(false);
    pr.UnLoadAlu(this); 
    pr.ProcessPostDecInc(this);
  }
}
