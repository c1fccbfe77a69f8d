/*
 * Builds 16-bit MIPS16e opcodes from binary-string fields by shifting each field to its bit
 * position and adding.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

public class MIPS16_OperationCode {

    // builds an opcode from binary fields of 5, 3 and 8 bits
    public static long getITypeOP(String s_bit11_15, String s_bit8_10, String s_bit0_7) {
        // parseInt with radix 2 throws NumberFormatException on any non-binary character; field
        // widths are not checked, so an overlong field carries into the next one because the
        // fields are added rather than masked.
        long bit11_15 = Integer.parseInt(s_bit11_15, 2);
        long bit8_10 = Integer.parseInt(s_bit8_10, 2);
        long bit0_7 = Integer.parseInt(s_bit0_7, 2);

        return (bit11_15 << 11) + (bit8_10 << 8) + bit0_7;
    }

    public static long getOP_ADDIUSP() {
        // Traced: 0 << 11, plus 3 << 8 = 0x300, plus 0x81 gives 0x381.
        return getITypeOP("00000", "011", "10000001");
    }

    // builds an opcode from binary fields of 5, 3, 3, 1 and 4 bits
    public static long getADDIU_3Operand(String s_bit11_15, String s_bit8_10, String s_bit5_7, String s_bit4, String s_bit0_3) {
        long bit11_15 = Integer.parseInt(s_bit11_15, 2);
        long bit8_10 = Integer.parseInt(s_bit8_10, 2);
        long bit5_7  = Integer.parseInt(s_bit5_7,  2);
        long bit4    = Integer.parseInt(s_bit4,    2);
        long bit0_3  = Integer.parseInt(s_bit0_3,  2);

        // Fields sit at bits 11-15, 8-10, 5-7, 4 and 0-3, filling all 16 bits.
        return (bit11_15 << 11) + (bit8_10 << 8) + (bit5_7 << 5) + (bit4 << 4) + bit0_3;
    }

    public static long getOP_JRRA() {
        // Traced: 29 << 11 = 0xE800, plus 1 << 5 = 0x20, gives 0xE820; the other jump helpers
        // differ only in the middle fields.
        return getADDIU_3Operand("11101", "000", "001", "0", "0000");
    }

    public static long getOP_JRCRA() {
        return getADDIU_3Operand("11101", "000", "101", "0", "0000");
    }
    public static long getOP_JRRX() {
        return getADDIU_3Operand("11101", "001", "000", "0", "0000");
    }

    public static long getOP_JRCRX() {
        return getADDIU_3Operand("11101", "001", "100", "0", "0000");
    }

}
