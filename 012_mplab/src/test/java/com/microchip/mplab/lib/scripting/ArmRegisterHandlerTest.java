/*
 * Backs ArmRegisterHandler with a map as its register file to check that writing CFBP leaves PSP
 * unchanged and that CONTROL and PRIMASK read back from the CFBP word.
 */
package com.microchip.mplab.lib.scripting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Named Cortex-M registers over a plain register file indexed as the debug interface numbers them.
 */
class ArmRegisterHandlerTest {

    @Test
    void cfbpIsTheControlContainerNotThePsp() {
        Map<Integer, Integer> regs = new HashMap<>();
        ArmRegisterHandler cortexM = new ArmRegisterHandler("CORTEX-M4") {
            @Override
            protected void setRegVal(int regIdx, byte[] buf) {
                // Buffers are decoded little-endian, so the stored int equals the value given to
                // setNamedReg.
                regs.put(regIdx, ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).getInt());
            }

            @Override
            protected int getRegVal(int regIdx) {
                return regs.getOrDefault(regIdx, 0);
            }
        };
        cortexM.setNamedReg("PSP", 0x20001000);
        cortexM.setNamedReg("CFBP", 0x02000001);     // CONTROL 2 (SPSEL), PRIMASK 1
        assertEquals(0x20001000, cortexM.getNamedReg("PSP"));
        // 0x02000001 has 2 in its top byte and 1 in its low byte, which are the expected CONTROL
        // and PRIMASK values.
        assertEquals(2, cortexM.getNamedReg("CONTROL"));
        assertEquals(1, cortexM.getNamedReg("PRIMASK"));
    }
}
