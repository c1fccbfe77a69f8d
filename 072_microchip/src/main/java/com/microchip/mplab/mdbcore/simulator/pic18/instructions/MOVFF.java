/*
 * Copies one data-memory byte from address fs to address fd. Both operands are first resolved with
 * handleIndirectAddresses, and the source is read once and recorded as the trace source. The byte
 * is then written to fd unless fd matches PCL or a top-of-stack register. Afterwards the program
 * counter is stepped with incPC, one extra cycle is requested and numberOfWords is set to 2 for
 * this two-word instruction.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class MOVFF extends PIC18Instruction{

  protected MemoryEvent memoryEvent = null;
  public MOVFF(SimulatorDataStore DS){
   super(DS);
   memoryEvent = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED, this);
  }
  public void execute(DisAsm.Instruction instruction){
    // Both operands are resolved before any access, so the read below and the PCL/TOS comparison
    // both use resolved addresses rather than the raw operand values.
    long fs = handleIndirectAddresses(instruction.operands.get("fs").intValue());
    long fd = handleIndirectAddresses(instruction.operands.get("fd").intValue());
    long fsData = readFileMemWord(fs);

    dmSrcAddress    = fs;
    dmSrcData       = fsData;
    setTraceSource_Status(fs);

    // Writes to PCL or the top-of-stack registers are ignored
    if ((dataStore.getProcessor().getSFRSet().getSFR("PCL") == null
            || dataStore.getProcessor().getSFRSet().getSFR("PCL").getAddress() != fd)
        && (dataStore.getProcessor().getSFRSet().getSFR("TOSU") == null
            || dataStore.getProcessor().getSFRSet().getSFR("TOSU").getAddress() != fd)
        && (dataStore.getProcessor().getSFRSet().getSFR("TOSH") == null
            || dataStore.getProcessor().getSFRSet().getSFR("TOSH").getAddress() != fd)
        && (dataStore.getProcessor().getSFRSet().getSFR("TOSL") == null
            || dataStore.getProcessor().getSFRSet().getSFR("TOSL").getAddress() != fd)
        && (dataStore.getProcessor().getNMMRSet().getNMMR("PCL") == null
            || dataStore.getProcessor().getNMMRSet().getNMMR("PCL").getAddress() != fd)
        && (dataStore.getProcessor().getNMMRSet().getNMMR("TOSU") == null
            || dataStore.getProcessor().getNMMRSet().getNMMR("TOSU").getAddress() != fd)
        && (dataStore.getProcessor().getNMMRSet().getNMMR("TOSH") == null
            || dataStore.getProcessor().getNMMRSet().getNMMR("TOSH").getAddress() != fd)
        && (dataStore.getProcessor().getNMMRSet().getNMMR("TOSL") == null
            || dataStore.getProcessor().getNMMRSet().getNMMR("TOSL").getAddress() != fd))
    {
      // A register missing from the SFR set or the NMMR set counts as no match. The write
      // therefore happens unless fd equals the address of a register that is defined.
      writeFileMemWord(fd, fsData);
    }
    progCounter.incPC();
    processor.requestExtraCycles(1);
    numberOfWords = 2;
  }
}
