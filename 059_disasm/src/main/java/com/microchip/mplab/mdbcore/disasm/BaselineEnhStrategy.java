/*
 * Supplies BaseStrategy with the opcode tree and operand formats for a baseline instruction set in
 * which each instruction occupies one word. Decoding starts at OPCODE under mask 0xC00 and
 * descends through nested tables to a named opcode. That opcode's Format pulls register, bit,
 * destination or literal fields out of the word and prints them, adding bank times the device's
 * bank size to register addresses. The MOVLB format records the selected bank in the instruction,
 * and IsCall reuses the full decode to recognise CALL.
 */
package com.microchip.mplab.mdbcore.disasm;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.disasm.DisAsm.Instruction;
import com.microchip.mplab.mdbcore.disasm.DisAsm.OPTIONS;

public class BaselineEnhStrategy extends BaseStrategy {
    
    /**
     * Passing 1 as the default opcode size makes each instruction advance by one word; the bank
     * size read here is used only at print time by the register formats.
     */
    public BaselineEnhStrategy(Assembly assembly) {
        super(assembly, 1);
        this.banksize = assembly.GetDevice().getBankSize();
    }
    
    @Override
    protected Opcode[] GetRootTable() {
        return OPCODE;
    }

    @Override
    protected long GetOpcodeMask() {
        return 0xC00;
    }

    /**
     * Decodes the word in bank 0 with no second word and answers true only when the opcode name
     * starts with CALL; an undefined word counts as not a call. The text is printed too, since
     * REGISTERS_ONLY is not DECODE_ONLY.
     */
    @Override
    public boolean IsCall(long word, long pc, DisAsm.Instruction instr) {
        try {
            instr = super.Disassemble(word, 0, pc, 0, DisAsm.OPTIONS.REGISTERS_ONLY, instr);
            if(!instr.opcode.startsWith("CALL"))
                return false;
        } catch (InvalidInstructionException ex) {
            return false;
        }
        
        return true;
    }

    /**
     * Operand-less instructions print only the mnemonic.
     */
    private Format F1 = new Format() {
        @Override
        void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
            // No operands
        }

        @Override
        void Print(String i, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
            instr.instruction = String.format("%s", i);
        }
    };

    /*
     * BYTE-ORIENTED FILE REGISTER OPERATIONS
     */
    private Format F2 = new Format() {
        // d is bit 5 and f is bits 4 to 0: word 0x0A5 gives d 1 and f 5, printed as the register
        // then F, while d 0 prints W.
        @Override
        void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
            instr.operands.put("d", MaskNShift(word1, 0x20, 5));
            instr.operands.put("f", MaskNShift(word1, 0x1F, 0));
        }

        @Override
        void Print(String i, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
            // The register address adds the bank's base: with a bank size of 32, f 5 in bank 1
            // resolves to address 37 before the symbol lookup.
            instr.instruction = String.format("%s %s, %s", i, GetSymbol(instr.operands.get("f").intValue() + bank * banksize, options, ISymbol.eSymbolMemory.FILE_REGISTER), instr.operands.get("d").intValue() == 0 ? "W" : "F");
        }
    };

    /*
     * BIT-ORIENTED FILE REGISTER OPERATIONS
     */
    private Format F3 = new Format() {
        @Override
        void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
            // b is the three bits 7 to 5 and f the five bits 4 to 0, so word 0x4A5 gives b 5 and f
            // 5.
            instr.operands.put("b", MaskNShift(word1, 0xE0, 5));
            instr.operands.put("f", MaskNShift(word1, 0x1F, 0));
        }

        @Override
        void Print(String i, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
            instr.instruction = String.format("%s %s, 0x%X", i, GetSymbol(instr.operands.get("f").intValue() + bank * banksize, options, ISymbol.eSymbolMemory.FILE_REGISTER), instr.operands.get("b"));
        }
    };

    /*
     * LITERAL AND CONTROL OPERATIONS
     */
    private Format F4 = new Format() {
        @Override
        void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
            // k is the whole low byte.
            instr.operands.put("k", MaskNShift(word1, 0xFF, 0));
        }

        @Override
        void Print(String i, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
            instr.instruction = String.format("%s 0x%X", i, instr.operands.get("k"));
        }
    };

    /*
     * GOTO 9-bit k literal 
     */
    private Format F5 = new Format() {
        @Override
        void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
            // The GOTO literal takes nine bits, including bit 8, which is why both of the last two
            // CALL-table slots lead here.
            instr.operands.put("k", MaskNShift(word1, 0x1FF, 0));
        }

        @Override
        void Print(String i, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
            instr.instruction = String.format("%s 0x%X", i, instr.operands.get("k"));
        }
    };

    /*
     * CLRF & MOVWF OPERATIONS
     */
    private Format F6 = new Format() {
        @Override
        void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
            // f is bits 4 to 0.
            instr.operands.put("f", MaskNShift(word1, 0x1F, 0));
        }

        @Override
        void Print(String i, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
            instr.instruction = String.format("%s %s", i, GetSymbol(instr.operands.get("f").intValue() + bank * banksize, options, ISymbol.eSymbolMemory.FILE_REGISTER));
        }
    };

    /*
     * TRIS OPERATION
     */
    private Format F7 = new Format() {
        @Override
        void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
            // Only four bits form the TRIS register, so the five TRIS entries in CTRL, words 0x005
            // to 0x009, name registers 5 to 9.
            instr.operands.put("f", MaskNShift(word1, 0x0F, 0));
        }

        @Override
        void Print(String i, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
            instr.instruction = String.format("%s %s", i, GetSymbol(instr.operands.get("f").intValue() + bank * banksize, options, ISymbol.eSymbolMemory.FILE_REGISTER));
        }
    };

    /*
     * MOVLB OPERATION
     */
    private Format F8 = new Format() {
        @Override
        void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
            // k is bits 2 to 0; storing it in instr.bank as well lets the caller carry the
            // selected bank into later words, since Disassemble otherwise leaves bank at -1.
            int val = MaskNShift(word1, 0x07, 0);
            instr.operands.put("k", val);
            instr.bank = val;
        }

        @Override
        void Print(String i, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
            instr.instruction = String.format("%s 0x%X", i, instr.operands.get("k"));
        }
    };
    /**
     * Device bank size, multiplied by a bank number to form absolute register addresses.
     */
    private long banksize;
    private Opcode LIT[] = {new Opcode("MOVLW", F4), new Opcode("IORLW", F4), new Opcode("ANDLW", F4), new Opcode("XORLW", F4)};
    /**
     * Indexed by bits 9 to 8 under the third root entry: word 0x900 gives index 1, CALL.
     */
    private Opcode CALL[] = {new Opcode("RETLW", F4), new Opcode("CALL", F4), new Opcode("GOTO", F5), new Opcode("GOTO", F5)};
    private Opcode BITOPS[] = {new Opcode("BCF", F3), new Opcode("BSF", F3), new Opcode("BTFSC", F3), new Opcode("BTFSS", F3)};
    /**
     * Bit 5 picks CLRW or CLRF once bits 9 to 6 equal 1.
     */
    private Opcode CLR[] = {new Opcode("CLRW", F1), new Opcode("CLRF", F6)};
    /**
     * Indexed by bits 3 to 0 when bits 9 to 4 are zero: 0x000 is NOP and 0x004 CLRWDT, and empty
     * entries make the word invalid.
     */
    private Opcode CTRL[] = {
        new Opcode("NOP", F1),
        new Opcode(), //undefined
        new Opcode("OPTION", F1),
        new Opcode("SLEEP", F1),
        new Opcode("CLRWDT", F1),
        new Opcode("TRIS", F7),
        new Opcode("TRIS", F7),
        new Opcode("TRIS", F7),
        new Opcode("TRIS", F7),
        new Opcode("TRIS", F7),
        new Opcode(), //undefined
        new Opcode(), //undefined
        new Opcode(), //undefined
        new Opcode(), //undefined
        new Opcode(), //undefined
        new Opcode() //undefined
    };
    /**
     * Bits 2 to 0 when bit 3 is set: word 0x01E gives 6, RETURN, and only 6 and 7 are defined.
     */
    private Opcode RET[] = {
        new Opcode(), //undefined
        new Opcode(), //undefined
        new Opcode(), //undefined
        new Opcode(), //undefined
        new Opcode(), //undefined
        new Opcode(), //undefined
        new Opcode("RETURN", F1),
        new Opcode("RETFIE", F1)
    };
    /**
     * Bit 3 splits MOVLB from the return group, for words with bits 9 to 5 zero and bit 4 set.
     */
    private Opcode MOVRET[] = {
        new Opcode("MOVLB", F8),
        new Opcode(RET, 0x07)
    };
    /**
     * Bit 4 chooses between the control table and the MOVLB and return group.
     */
    private Opcode MOVCTRL[] = {
        new Opcode(CTRL, 0x0F),
        new Opcode(MOVRET, 0x08)
    };
    /**
     * Bit 5 separates MOVWF from the control groups when bits 9 to 6 are zero.
     */
    private Opcode MOV[] = {
        new Opcode(MOVCTRL, 0x10),
        new Opcode("MOVWF", F6)
    };
    /**
     * Indexed by bits 9 to 6: 0 and 1 descend further, and 2 through 15 are the byte-oriented
     * register operations using F2.
     */
    private Opcode BYTEOPS[] = {
        new Opcode(MOV, 0x20),
        new Opcode(CLR, 0x20),
        new Opcode("SUBWF", F2), new Opcode("DECF", F2), new Opcode("IORWF", F2), new Opcode("ANDWF", F2), new Opcode("XORWF", F2), new Opcode("ADDWF", F2), new Opcode("MOVF", F2), new Opcode("COMF", F2), new Opcode("INCF", F2), new Opcode("DECFSZ", F2), new Opcode("RRF", F2), new Opcode("RLF", F2), new Opcode("SWAPF", F2), new Opcode("INCFSZ", F2)
    };

    /**
     * Root indexed by bits 11 to 10: 0 byte operations, 1 bit operations, 2 RETLW, CALL and GOTO,
     * 3 literal operations.
     */
    private Opcode OPCODE[] = {
        new Opcode(BYTEOPS, 0x3C0),
        new Opcode(BITOPS, 0x300),
        new Opcode(CALL, 0x300),
        new Opcode(LIT, 0x300)
    };
}
