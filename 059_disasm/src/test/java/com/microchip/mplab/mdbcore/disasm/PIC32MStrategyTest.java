package com.microchip.mplab.mdbcore.disasm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

public class PIC32MStrategyTest {

    /** jr16 $ra at an odd (16-bit mode) pc with no memory behind it: the step covers the jump and the 32-bit word 0 after it. */
    @Test
    void jumpStepAddsTheFollowingInstructionAndKeepsTheJump() throws Exception {
        System.setProperty("packslib.packsfolder", "packs");
        Assembly assembly = Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC32MX250F128B");
        DisAsm.Instruction instr = new DisAsm.Instruction();
        assertTrue(new PIC32MStrategy(assembly).IsCall(0x459F, 1, instr));
        assertEquals("JR16", instr.opcode);
        assertEquals(6, instr.inc);
    }
}
