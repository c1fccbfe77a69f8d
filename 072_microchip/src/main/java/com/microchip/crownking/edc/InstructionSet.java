/*
 * Maps an architecture name to a calibration-memory instruction mnemonic and opcode, and to a
 * software-breakpoint instruction word, by exact, case-sensitive match on the name given to the
 * constructor.
 */
package com.microchip.crownking.edc;

public class InstructionSet extends edcDendron {
    protected String strArch;

    public InstructionSet(String strArch) {
        this.strArch = strArch;
    }

    /**
     * Names not listed fall through to an empty mnemonic here and to 0 in the two opcode methods,
     * so an empty string or 0 marks an architecture with no listed value.
     */
    public String getCalMemInstMnemonic() {
        if (strArch.contentEquals("16c5x"))
            return "MOVLW";
        else if (strArch.contentEquals("16xxxx") || strArch.contentEquals("16Exxx"))
            return "RETLW";
        else
            return "";
    }

    public long getCalMemInstOpcode() {
        if (strArch.contentEquals("16c5x"))
            return 0xC00L;
        else if (strArch.contentEquals("16xxxx") || strArch.contentEquals("16Exxx"))
            return 0x3400L;
        else
            return 0x0000L;
    }

    public long getSoftwareBreakpointInstWord() {
        if (strArch.contentEquals("18xxxx"))
            return 0x00E0L;
        else if (strArch.contentEquals("30xxxx") || strArch.contentEquals("24xxxx"))
            return 0xDA4000L;
        else if (strArch.contentEquals("32xxxx"))
            return 0x7000003FL;
        else
            return 0x0000L;
    }
}
