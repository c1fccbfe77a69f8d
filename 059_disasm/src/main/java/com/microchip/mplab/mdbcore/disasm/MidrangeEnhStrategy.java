/*
 * Turns enhanced mid-range instruction words into mnemonic text and branch or call targets. A word
 * is routed through nested Opcode tables, starting at OPCODE under the 0x3000 root mask, down to a
 * leaf that pairs a mnemonic with a Format. The Format's DecodeOperands fills instr.operands from
 * the word's bit fields. Print and CalculateTargetAddress then read those map entries back, so
 * decoding must come first. The bank size is read once from the device and is used by every format
 * that names a file register to turn a bank-relative offset into an absolute address.
 */
package com.microchip.mplab.mdbcore.disasm;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.disasm.DisAsm.Instruction;
import com.microchip.mplab.mdbcore.disasm.DisAsm.OPTIONS;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;

public class MidrangeEnhStrategy extends BaseStrategy {

    /**
     * Operand-less format: only the mnemonic is printed and no operand entries are written.
     */
    private Format F1 = new Format()
    {
        void DecodeOperands(long word1, long word2, Instruction instr) { }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s", instruction);
        }
    };

    private Format F2 = new Format()
    {
        // Byte-oriented file-register format: bit 7 is the destination flag d and the low seven
        // bits are the file offset f.
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("d", MaskNShift(word1, 0x80, 7));
            instr.operands.put("f", MaskNShift(word1, 0x7F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr) {
            // The symbol is looked up at the absolute address f + bank * banksize. For example, f
            // = 0x20 in bank 2 with a bank size of 0x80 gives 0x120. A d of 0 prints W and any
            // other value prints F.
            instr.instruction = String.format("%s %s, %s", instruction, GetSymbol(instr.operands.get("f").intValue() + bank * banksize, options, ISymbol.eSymbolMemory.FILE_REGISTER), (instr.operands.get("d").intValue() == 0) ? "W" : "F");
        }
    };

    private Format F3 = new Format()
    {
        void DecodeOperands(long word1, long word2, Instruction instr) {
            // Bits 9..7 give a bit number from 0 to 7, and f keeps the low seven bits. The bit
            // number is printed in hex after the register symbol.
            instr.operands.put("b", MaskNShift(word1, 0x380, 7));
            instr.operands.put("f", MaskNShift(word1, 0x7F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, 0x%X", instruction, GetSymbol(instr.operands.get("f").intValue() + bank * banksize, options, ISymbol.eSymbolMemory.FILE_REGISTER), instr.operands.get("b"));
        }
    };

    private Format F4 = new Format()
    {
        void DecodeOperands(long word1, long word2, Instruction instr) {
            // Eight-bit literal, printed raw in hex.
            instr.operands.put("k", MaskNShift(word1, 0xFF, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s 0x%X", instruction, instr.operands.get("k"));
        }
    };

    private Format F5 = new Format()
    {
        void DecodeOperands(long word1, long word2, Instruction instr) {
            // Eleven-bit absolute address field shared by the CALL and GOTO rows.
            instr.operands.put("k", MaskNShift(word1, 0x7FF, 0));
        }
        long CalculateTargetAddress(long pc, long spec, Instruction instr) {
            // spec supplies the bits above the 11-bit field and is OR-ed with k. For example, spec
            // 0x1800 with k 0x123 gives 0x1923. Only this three-argument overload is overridden
            // here.
            return (spec | (instr.operands.get("k")));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr) {
            // The printed operand is the raw 11-bit field, not the address combined with spec.
            instr.instruction = String.format("%s 0x%X", instruction, instr.operands.get("k"));
        }
    };

    private Format F6 = new Format()
    {
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("f", MaskNShift(word1, 0x7F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s", instruction, GetSymbol(instr.operands.get("f").intValue() + bank * banksize, options, ISymbol.eSymbolMemory.FILE_REGISTER));
        }
    };

    private Format F7 = new Format()
    {
        void DecodeOperands(long word1, long word2, Instruction instr) {
            // Five-bit bank number; it is stored both as the k operand and in instr.bank.
            int val = MaskNShift(word1, 0x1F, 0);
            instr.operands.put("k", val);
            instr.bank = val;
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s 0x%X", instruction, instr.operands.get("k"));
        }
    };

    private Format F8 = new Format()
    {
        void DecodeOperands(long word1, long word2, Instruction instr) {
            // Seven-bit literal used by MOVLP.
            instr.operands.put("k", MaskNShift(word1, 0x7F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s 0x%X", instruction, instr.operands.get("k"));
        }
    };

    private Format F9 = new Format()
    {
        void DecodeOperands(long word1, long word2, Instruction instr) {
            // Nine-bit signed branch offset; it spans bit 8, which is why BRA fills two rows of
            // LIT.
            instr.operands.put("k", MaskNShift(word1, 0x1FF, 0));
        }
        long CalculateTargetAddress(long pc, Instruction instr) {
            // Shifting left by 7 puts bit 8 at the short's sign bit, and the arithmetic shift back
            // sign-extends it. So k = 0x005 gives pc + 6, k = 0x1FF gives -1 and thus pc, and k =
            // 0x100 gives pc + 1 - 256.
            return (pc + 1 + ((short)(instr.operands.get("k") << 7) >> 7));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s", instruction, GetSymbol(CalculateTargetAddress(pc, instr), options, ISymbol.eSymbolMemory.PROGRAM));
        }
    };

    private Format F10 = new Format()
    {
        void DecodeOperands(long word1, long word2, Instruction instr) {
            // n (bit 6) picks the FSR, and k is a six-bit signed value.
            instr.operands.put("n", MaskNShift(word1, 0x40, 6));
            instr.operands.put("k", MaskNShift(word1, 0x3F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr) {
            // The byte cast plus the shift sign-extends k into the range -32..31. For example, k =
            // 0x3F becomes (byte)0xFC = -4, then -4 >> 2 = -1.
            instr.instruction = String.format("%s %d, %d", instruction, instr.operands.get("n"), (byte)(instr.operands.get("k") << 2) >> 2);
        } 
    };

    private Format F11 = new Format()
    {
        void DecodeOperands(long word1, long word2, Instruction instr) {
            // n (bit 2) picks the FSR, and m (bits 1..0) picks the pre or post, increment or
            // decrement mode.
            instr.operands.put("n", MaskNShift(word1, 0x4, 2));
            instr.operands.put("m", MaskNShift(word1, 0x3, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr) {
            // m is two bits wide, so the four cases cover every value and instr.instruction is
            // always set.
            switch (instr.operands.get("m"))
            {
                case 0:
                    instr.instruction = String.format("%s ++FSR%d", instruction, instr.operands.get("n"));
                    break;
                case 1:
                    instr.instruction = String.format("%s --FSR%d", instruction, instr.operands.get("n"));
                    break;
                case 2:
                    instr.instruction = String.format("%s FSR%d++", instruction, instr.operands.get("n"));
                    break;
                case 3:
                    instr.instruction = String.format("%s FSR%d--", instruction, instr.operands.get("n"));
                    break;
            }
        }
    };

    private Format F12 = new Format()
    {
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("n", MaskNShift(word1, 0x40, 6));
            instr.operands.put("k", MaskNShift(word1, 0x3F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr) {
            // The offset is sign-extended the same way as in F10 and printed as [k]FSRn, so k =
            // 0x3F prints [-1].
            instr.instruction = String.format("%s [%d]FSR%d", instruction, (byte)(instr.operands.get("k") << 2) >> 2, instr.operands.get("n"));
        }
    };

    private Format F13 = new Format()
    {
        void DecodeOperands(long word1, long word2, Instruction instr) {
            // Only the low four bits form the register, so the three TRIS rows of CTRL give f
            // values 5 to 7.
            instr.operands.put("f", MaskNShift(word1, 0xF, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s", instruction, GetSymbol(instr.operands.get("f").intValue() + bank * banksize, options, ISymbol.eSymbolMemory.FILE_REGISTER));
        }
    };

    /**
     * Device bank size, set in the constructor; file-register formats multiply it by the bank
     * passed to Print.
     */
    private long banksize;

    /**
     * Bit 7 under LIT row 0xF chooses between MOVIW and MOVWI with a signed FSR offset.
     */
    private Opcode[] MOVOPT2 =
        {
            new Opcode("MOVIW", F12), // 0
            new Opcode("MOVWI", F12), // 1
        };


    /**
     * Bit 7 under LIT row 0x1 chooses ADDFSR or MOVLP.
     */
    private Opcode[] MOVAD =
        {
            new Opcode("ADDFSR", F10), // 0
            new Opcode("MOVLP", F8)   // 1
        };

    /**
     * Indexed by bits 11..8 of words whose top two bits are 11, giving sixteen rows.
     */
    private Opcode[] LIT =
        {
            new Opcode("MOVLW", F4),       // 0x0
            new Opcode(MOVAD, 0x80),        // 0x1
            new Opcode("BRA", F9),         // 0x2
            new Opcode("BRA", F9),         // 0x3
            new Opcode("RETLW", F4),       // 0x4
            new Opcode("LSLF", F2),        // 0x5
            new Opcode("LSRF", F2),        // 0x6
            new Opcode("ASRF", F2),        // 0x7
            new Opcode("IORLW", F4),       // 0x8
            new Opcode("ANDLW", F4),       // 0x9
            new Opcode("XORLW", F4),       // 0xA
            new Opcode("SUBWFB", F2),      // 0xB
            new Opcode("SUBLW", F4),       // 0xC
            new Opcode("ADDWFC", F2),      // 0xD
            new Opcode("ADDLW", F4),       // 0xE
            new Opcode(MOVOPT2, 0x80),      // 0xF
        };

    /**
     * Bit 11 chooses CALL or GOTO, leaving eleven bits of address for F5.
     */
    private Opcode[] CALL =
        {
            new Opcode("CALL", F5), // 0
            new Opcode("GOTO", F5)  // 1
        };

    /**
     * Bits 11..10 select one of four bit operations; F3 then takes the bit number from bits 9..7.
     */
    private Opcode[] BITOPS =
        {
            new Opcode("BCF", F3),   // 00
            new Opcode("BSF", F3),   // 01
            new Opcode("BTFSC", F3), // 10
            new Opcode("BTFSS", F3)  // 11
        };

    /**
     * Bit 7 separates CLRW, which has no operand, from CLRF with its register.
     */
    private Opcode[] CLR =
        {
            new Opcode("CLRW", F1), // 0
            new Opcode("CLRF", F6)  // 1
        };

    /**
     * Indexed by the low four bits inside SPECIAL row 0x60; empty Opcode entries mark codes with
     * no instruction.
     */
    private Opcode[] CTRL =
        {
            new Opcode(),                   // 0x0 - illegal
            new Opcode(),                   // 0x1 - illegal
            new Opcode(),                   // 0x2 - illegal
            new Opcode("SLEEP", F1),        // 0x3
            new Opcode("CLRWDT", F1),       // 0x4
            new Opcode("TRIS", F13),        // 0x5
            new Opcode("TRIS", F13),        // 0x6
            new Opcode("TRIS", F13),        // 0x7
            new Opcode(),                   // 0x8 - illegal
            new Opcode(),                   // 0x9 - illegal
            new Opcode(),                   // 0xA - illegal
            new Opcode(),                   // 0xB - illegal
            new Opcode(),                   // 0xC - illegal
            new Opcode(),                   // 0xD - illegal
            new Opcode(),                   // 0xE - illegal
            new Opcode(),                   // 0xF - illegal
        };

    /**
     * Bit 3 chooses MOVIW or MOVWI in the FSR increment and decrement form.
     */
    private Opcode[] MOVOPT1 =
        {
            new Opcode("MOVIW", F11),  // 0
            new Opcode("MOVWI", F11)   // 1
        };



    /**
     * Indexed by the low four bits when bits 6..4 are all zero.
     */
    private Opcode[] CARET =
        {
            new Opcode("NOP", F1),          // 0x0
            new Opcode("RESET", F1),        // 0x1
            new Opcode(),                   // 0x2 - illegal
            new Opcode(),                   // 0x3 - illegal
            new Opcode(),                   // 0x4 - illegal
            new Opcode(),                   // 0x5 - illegal
            new Opcode(),                   // 0x6 - illegal
            new Opcode(),                   // 0x7 - illegal
            new Opcode("RETURN", F1),       // 0x8
            new Opcode("RETFIE", F1),       // 0x9
            new Opcode("CALLW", F1),        // 0xA
            new Opcode("BRW", F1),          // 0xB
            new Opcode(),                   // 0xC - illegal
            new Opcode(),                   // 0xD - illegal
            new Opcode(),                   // 0xE - illegal
            new Opcode(),                   // 0xF - illegal
        };

    /**
     * Bits 6..4 choose the row; MOVLB fills two rows because its five-bit bank field reaches bit
     * 4.
     */
    private Opcode[] SPECIAL =
        {
            new Opcode(CARET, 0xF),          // 0x00
            new Opcode(MOVOPT1, 0x8),        // 0x10
            new Opcode("MOVLB", F7),         // 0x20
            new Opcode("MOVLB", F7),         // 0x30
            new Opcode(),                    // 0x40 - illegal
            new Opcode(),                    // 0x50 - illegal
            new Opcode(CTRL, 0xF),           // 0x60
            new Opcode(),                    // 0x70 - illegal
        };

    /**
     * Bit 7 separates MOVWF from the control and special group.
     */
    private Opcode[] MOV =
        {
            new Opcode(SPECIAL, 0x70), // 0
            new Opcode("MOVWF", F6)    // 1
        };

    /**
     * Bits 11..8 select the byte-oriented operation for words whose top two bits are 00.
     */
    private Opcode[] BYTEOPS =
        {
            new Opcode(MOV, 0x80),     // 0
            new Opcode(CLR, 0x80),     // 1
            new Opcode("SUBWF", F2),   // 2
            new Opcode("DECF", F2),    // 3
            new Opcode("IORWF", F2),   // 4
            new Opcode("ANDWF", F2),   // 5
            new Opcode("XORWF", F2),   // 6
            new Opcode("ADDWF", F2),   // 7
            new Opcode("MOVF", F2),    // 8
            new Opcode("COMF", F2),    // 9
            new Opcode("INCF", F2),    // A
            new Opcode("DECFSZ", F2),  // B
            new Opcode("RRF", F2),     // C
            new Opcode("RLF", F2),     // D
            new Opcode("SWAPF", F2),   // E
            new Opcode("INCFSZ", F2),  // F
        };

    /**
     * The root mask 0x3000 covers two bits, matching these four rows.
     */
    private Opcode[] OPCODE =
        {
            new Opcode(BYTEOPS, 0xF00),  // 00
            new Opcode(BITOPS, 0xC00),   // 01
            new Opcode(CALL, 0x800),     // 10
            new Opcode(LIT, 0xF00)       // 11
        };

    public MidrangeEnhStrategy(Assembly assembly)
    {
        super(assembly, 1);
        // Read once here; every file-register address printed later depends on it.
        banksize = assembly.GetDevice().getBankSize();
    }

    @Override
    protected Opcode[] GetRootTable() {
        return OPCODE;
    }

    @Override
    protected long GetOpcodeMask() {
        // The two top bits of the instruction word select a row of the root table.
        return 0x3000;
    }

    @Override
    public boolean IsCall(long word, long pc, Instruction instr) {
        try {
            // The instruction is decoded with bank 0 and register-only options, since only its
            // mnemonic is needed here.
            instr = Disassemble(word, 0, pc, 0, OPTIONS.REGISTERS_ONLY, instr);
            // This is a prefix test, so any mnemonic beginning with CALL counts, which includes
            // both CALL and CALLW in these tables.
            if (!instr.opcode.startsWith("CALL")) {
                return false;
            }
        } catch (InvalidInstructionException e) {
            // A word that does not decode into a valid instruction is treated as not a call.
            return false;
        }
        return true;
    }

    @Override
    public long GetTargetAddress(long pc) {
        long word1 = 0;
        long word2 = 0;

        long t = -1;

        // The words are read from the first memory whose virtual memory accepts pc. If none
        // accepts it, both words stay 0 and that zero word is decoded anyway.
        for (MemoryModel mem : mems) {
            Memory vm = mem.GetVirtualMemory();
            if (vm.IsValidAddress( pc )) {
                word1 = vm.ReadWord( pc );
                // The following word is read as well, though every format in this class decodes
                // only word1.
                word2 = vm.ReadWord( pc + mem.WordIncrement() );
                break;
            }
        }

        Opcode op = Decode(word1, GetOpcodeMask(), GetRootTable());
        // An empty table entry has no format, so the result stays -1.
        if (op.format != null) {
            Instruction ins = new Instruction();
            op.format.DecodeOperands(word1, word2, ins);
            // Only F9 overrides this two-argument form, giving pc + 1 + the signed offset for BRA.
            t = op.format.CalculateTargetAddress(pc, ins);
        }

        return t;
    }

    @Override
    public long GetTargetAddress(long pc, long spec) {
        long word1 = 0;
        long word2 = 0;

        long t = -1;

        for (MemoryModel mem : mems) {
            Memory vm = mem.GetVirtualMemory();
            if (vm.IsValidAddress( pc )) {
                word1 = vm.ReadWord( pc );
                word2 = vm.ReadWord( pc + mem.WordIncrement() );
                break;
            }
        }

        Opcode op = Decode(word1, GetOpcodeMask(), GetRootTable());
        if (op.format != null) {
            Instruction ins = new Instruction();
            op.format.DecodeOperands(word1, word2, ins);
            // Only F5 overrides this overload, so CALL and GOTO targets are spec OR-ed with their
            // 11-bit field.
            t = op.format.CalculateTargetAddress(pc, spec, ins);
        }

        return t;
    }
}
