/*
 * Disassembles instructions and classifies calls for a core that runs either 32-bit instructions
 * or compressed 16-bit ones, choosing the mode on each call from bit 0 of the address: even means
 * 32-bit, odd means 16-bit. Every public entry point first stores that choice in the shared mips32
 * flag. Entry points that take only an address then fetch words from the first memory model in
 * mems that holds the even address, pass them through Swap, and hand them to the base decoder,
 * which walks OPCODE32 or OPCODE16 using the mask from GetOpcodeMask. Each table entry either
 * names a mnemonic with a Format or points to a sub-table plus the bit mask that indexes it, and
 * every table's length is two to the number of bits in that mask. A Format copies its operand
 * fields from the word into instr.operands and then prints the text; branch and jump formats also
 * compute a target address, which GetTargetAddress reuses.
 */
package com.microchip.mplab.mdbcore.disasm;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.disasm.DisAsm.Instruction;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;

/**
 * Strategy plugged into BaseStrategy: it overrides the entry points so that the mode is fixed
 * before any decoding starts, and it supplies the per-mode root table and mask. The formats and
 * tables below are instance fields, so each strategy object builds its own copies at construction.
 * They are never changed afterwards.
 */
public class PIC32Strategy extends BaseStrategy {

    /**
     * Mode shared by Swap, GetRootTable and GetOpcodeMask. true selects the 32-bit tables and
     * leaves words as read, false selects the 16-bit tables and swaps halfwords. Every public
     * entry point rewrites it from bit 0 of pc before anything else runs, so one call's mode does
     * not carry over into the next. A caller asks for 16-bit decoding by passing an odd address,
     * for example 0x1001 for the instruction at 0x1000.
     */
    private boolean mips32 = true;

    public PIC32Strategy(Assembly assembly) {
        // The base receives 32 / 8, that is 4, as its size argument, written as bits over
        // bits-per-byte.
        super(assembly, 32 / 8);
        // The boot memory model found through the assembly's lookup joins mems. The address-based
        // entry points below therefore also search it when fetching words, after any models
        // already in the list.
        mems.add(assembly.getLookup().lookup(BootMemory.class));
    }

    /**
     * Entry point for callers that already hold the words; nothing is read from memory here. bank
     * is passed through unchanged, but none of the formats in this class reads it when printing.
     */
    @Override
    public DisAsm.Instruction Disassemble(long word1, long word2, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr)
            throws InvalidInstructionException
    {
        // Must come before Swap, GetRootTable and GetOpcodeMask run, because all three read the
        // flag. An even pc gives 32-bit mode and an odd one gives 16-bit mode.
        mips32 = (pc&1) == 0;
        // In 16-bit mode both words have their halfwords exchanged. pc reaches the base with bit 0
        // cleared, so target arithmetic in the formats starts from the real halfword address: pc
        // 0x1001 decodes in 16-bit mode from address 0x1000.
        return super.Disassemble(Swap(word1), Swap(word2), pc & 0xfffffffeL, bank, options, instr);
    }

    /**
     * Address-only entry point: it fetches the two words itself and disassembles them with bank
     * fixed at 0.
     */
    @Override
    public DisAsm.Instruction Disassemble(long pc, DisAsm.OPTIONS options, DisAsm.Instruction instr) throws InvalidInstructionException {
        mips32 = (pc&1) == 0;
        // Both words stay 0 when no model in mems holds the address, so decoding sees an all-zero
        // word rather than stopping here. In 32-bit mode that word runs through OPCODE32 slot 0
        // and SPECIAL slot 0 to SLL, which F10M32 prints as NOP.
        long word1 = 0;
        long word2 = 0;
        for (MemoryModel mem : mems){
            Memory vm = mem.GetVirtualMemory();
            // The even address is tested, and the loop stops at the first model whose virtual
            // memory accepts it. When two models cover the same address, the earlier entry in mems
            // wins.
            if (vm.IsValidAddress(pc&0xfffffffeL)){
                word1 = vm.ReadWord(pc&0xfffffffeL);
                // The second word starts 4 bytes further on in 32-bit mode and 2 bytes further on
                // in 16-bit mode. In 16-bit mode the two reads therefore share a halfword.
                word2 = vm.ReadWord((pc&0xfffffffeL)+(mips32?4:2));
                break;
            }
        }

        // Here pc goes to the base exactly as received, bit 0 included, and the bank is always 0.
        return super.Disassemble(Swap(word1), Swap(word2), pc, 0, options, instr);
    }

    /**
     * Decides whether one already-fetched word is a call. It disassembles the word with
     * REGISTERS_ONLY and tests the mnemonic prefix. word2 is given as 0, which no format here
     * reads, since every DecodeOperands in this class works from word1 alone.
     */
    @Override
    public boolean IsCall(long word, long pc, Instruction instr) {
        // The mode is set again even when the address-based IsCall has just set it, because this
        // overload can also be called directly.
        mips32 = (pc&1) == 0;
        try {
            // pc has bit 0 cleared, as in the word-based Disassemble. A word the decoder rejects
            // raises InvalidInstructionException, which is caught at the end and answered as not a
            // call.
            DisAsm.Instruction i = super.Disassemble(Swap(word), 0, pc & 0xfffffffeL, 0, DisAsm.OPTIONS.REGISTERS_ONLY, instr);
            if (mips32) {
                // Among the 32-bit tables this prefix matches JAL, JALX, JALR and JALR.HB.
                // Branch-and-link forms such as BGEZAL start with B and are not reported as calls.
                // A match adds 4 to instr.inc, and only when the caller supplied an instr.
                if (i.opcode.startsWith("JAL")) {
                    if (instr != null)
                        instr.inc += 4;
                    return true;
                } else {
                    return false;
                }
            }
            else{
                // Tested before the general JAL prefix because JALRC also starts with JAL. It
                // returns true without touching instr.inc, whereas the other 16-bit matches (JAL,
                // JALX, JALR) add 2.
                if (i.opcode.startsWith("JALRC"))
                    return true;
                if (i.opcode.startsWith("JAL")) {
                    if (instr != null)
                        instr.inc += 2;
                    return true;
                } else {
                    return false;
                }
            }
        } catch (InvalidInstructionException e) {
            return false;
        }
    }

    /**
     * Fetches the word at the even address from the first model in mems that holds it, then
     * delegates to the word-based IsCall. It passes the original pc, so the callee takes the same
     * mode from bit 0 again.
     */
    @Override
    public boolean IsCall(long pc, Instruction instr) {
        mips32 = (pc&1) == 0;
        // Stays 0 when no model holds the address. In 32-bit mode that word decodes as SLL, and in
        // 16-bit mode as ADDIUSP, so neither is reported as a call.
        long word = 0;
        for (MemoryModel mem : mems){
            Memory vm = mem.GetVirtualMemory();
            if (vm.IsValidAddress(pc&0xfffffffeL)){
                word = vm.ReadWord(pc&0xfffffffeL);
                break;
            }
        }
        return IsCall(word, pc, instr);
    }

    /**
     * Returns the branch or jump destination of the instruction at pc, or -1 when the decoded
     * opcode has no Format. It bypasses the base disassembly and uses the Decode step directly
     * against the root table and mask for the current mode. It then fills a throwaway Instruction
     * through the format's DecodeOperands and asks the same format for the target.
     */
    @Override
    public long GetTargetAddress(long pc) {
        mips32 = (pc&1) == 0;
        // Bit 0 is cleared only after the mode has been taken from it. Targets are therefore
        // computed from the halfword-aligned address: pc 0x1001 gives 16-bit mode and a
        // computation from 0x1000.
        pc &= 0xfffffffeL;
        long word1 = 0;
        long word2 = 0;
        // -1 is kept as the result whenever Decode yields an opcode whose format is null.
        long t = -1;
        for (MemoryModel mem : mems){
            Memory vm = mem.GetVirtualMemory();
            if (vm.IsValidAddress(pc)){
                word1 = vm.ReadWord(pc);
                // As in Disassemble, the second read starts 4 bytes on in 32-bit mode and 2 bytes
                // on in 16-bit mode.
                word2 = vm.ReadWord(pc+(mips32?4:2));
                break;
            }
        }
        // Only word1 picks the opcode, and every format here also takes its operands from word1.
        // In 16-bit mode Swap places both halfwords of that one read where the tables expect them,
        // which is how extended instructions get their second halfword.
        Opcode op = Decode(Swap(word1), GetOpcodeMask(), GetRootTable());
        if (op.format != null) {
            Instruction ins = new Instruction();
            op.format.DecodeOperands(Swap(word1), Swap(word2), ins);
            // Formats that do not override CalculateTargetAddress fall back to Format's own
            // version, so the result for a non-branch instruction is whatever that version
            // returns.
            t = op.format.CalculateTargetAddress(pc, ins);
        }
        return t;
    }

    /**
     * Gives the base decoder its starting table for the mode chosen by the current call. This is
     * why the mode has to be set before super.Disassemble or Decode runs.
     */
    @Override
    protected Opcode[] GetRootTable() {
        return mips32?OPCODE32:OPCODE16;
    }

    /**
     * 0xfc000000 picks bits 31..26, six bits for the 64-entry OPCODE32. 0xf8000000 picks bits
     * 31..27, five bits for the 32-entry OPCODE16. Each mask's width matches the length of its
     * table.
     */
    @Override
    protected long GetOpcodeMask() {
        return mips32? 0xfc000000L : 0xf8000000L;
    }

    /**
     * In 16-bit mode exchanges the two halfwords and drops anything above bit 31, so 0x1234ABCD
     * becomes 0xABCD1234. The low halfword of the read word moves to bits 31..16, where OPCODE16
     * reads its opcode. The high halfword moves to bits 15..0, where EXTEND and the extended
     * formats read. In 32-bit mode the value is returned untouched.
     */
    private long Swap(long val){
        return mips32?val:((val<<16)|((val>>16)&0xffff))&0xffffffffL;
    }

    /**
     * Operand-less format for TLBR, TLBWI, TLBWR, TLBP, ERET, DERET, WAIT and SYNC. Nothing is
     * decoded, and only the mnemonic is printed.
     */
    private Format F1M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {}

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s", instruction);
        }
    };

    /**
     * Three-register form: rd from bits 15..11, rs from bits 25..21 and rt from bits 20..16,
     * printed in that order. Each 5-bit value indexes the 32 names in REGS, so every possible
     * field value has a name. The plain arithmetic, logic, MOVZ and MOVN entries and many of the
     * packed-arithmetic groups share it.
     */
    private Format F2M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rd",MaskNShift(word1,0xF800,11));
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s, %s", instruction, REGS[instr.operands.get("rd")], REGS[instr.operands.get("rs")], REGS[instr.operands.get("rt")]);
        }
    };

    /**
     * Only the rt register from bits 20..16 is decoded and printed; DI and EI from MFMC0 use it.
     */
    private Format F3M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s", instruction, REGS[instr.operands.get("rt")]);
        }
    };

    /**
     * Register-immediate arithmetic printed as rt, rs, immediate, with the immediate taken from
     * the low 16 bits.
     */
    private Format F4M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
            instr.operands.put("immediate",MaskNShift(word1, 0xFFFF, 0));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            // The (int) unboxes the stored value before (short) reinterprets the 16 bits as
            // signed. A field of 0xFFFF therefore prints as -1, and 0x8000 prints as -32768.
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS[instr.operands.get("rt")], REGS[instr.operands.get("rs")], (short)(int)instr.operands.get("immediate"));
        }
    };

    private Format F5M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s", instruction, REGS[instr.operands.get("rs")], REGS[instr.operands.get("rt")]);
        }
    };

    /**
     * Coprocessor-2 condition branches BC2F, BC2T and their likely forms. The condition code comes
     * from bits 20..18, and a 16-bit word offset comes from the low half.
     */
    private Format F6M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("cc",MaskNShift(word1,0x1C0000,18));
            instr.operands.put("offset",MaskNShift(word1,0xFFFF,0));
        }

        // The target is the address after this instruction plus the sign-extended offset times 4.
        // Offset 0xFFFE at pc 0x100 gives 0x100 + 4 - 8 = 0xFC, and offset 3 gives 0x100 + 4 + 12
        // = 0x110.
        @Override
        long CalculateTargetAddress(long pc, Instruction instr) {
            return pc + 4 + ((short) (int) instr.operands.get("offset") << 2);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            // The computed target goes through GetSymbol for program memory together with the
            // caller's options, rather than being printed as a raw number.
            instr.instruction = String.format("%s %s, %s", instruction, instr.operands.get("cc"), GetSymbol(CalculateTargetAddress(pc, instr), options, ISymbol.eSymbolMemory.PROGRAM));
        }
    };

    /**
     * Compare-and-branch on two registers (BEQ, BNE, BEQL, BNEL). rs and rt are printed before the
     * target, which is computed exactly as in F6M32.
     */
    private Format F7M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("offset",MaskNShift(word1,0xFFFF,0));
        }

        // Same rule as F6M32: pc + 4 + sign-extended offset times 4. Offset 0x0001 at pc 0x200
        // gives 0x208.
        @Override
        long CalculateTargetAddress(long pc, Instruction instr) {
            return pc + 4 + ((short) (int) instr.operands.get("offset") << 2);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s, %s", instruction, REGS[instr.operands.get("rs")], REGS[instr.operands.get("rt")], GetSymbol(CalculateTargetAddress(pc, instr), options, ISymbol.eSymbolMemory.PROGRAM));
        }
    };

    /**
     * One-register branches against zero: BLEZ and BGTZ from OPCODE32, plus the REGIMM branch and
     * branch-and-link forms. rs is printed, then the target.
     */
    private Format F8M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
            instr.operands.put("offset",MaskNShift(word1,0xFFFF,0));
        }

        @Override
        long CalculateTargetAddress(long pc, Instruction instr) {
            return pc + 4 + ((short) (int) instr.operands.get("offset") << 2);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s", instruction, REGS[instr.operands.get("rs")], GetSymbol(CalculateTargetAddress(pc, instr), options, ISymbol.eSymbolMemory.PROGRAM));
        }
    };

    /**
     * SYSCALL and BREAK. The 20-bit code in bits 25..6 is stored in operands, but the printed text
     * is the mnemonic alone.
     */
    private Format F9M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("code",MaskNShift(word1,0x3FFFFC0,6));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s", instruction);
        }
    };

    /**
     * Shift-by-immediate for SLL: rd from bits 15..11, rt from bits 20..16 and the shift amount
     * from bits 10..6.
     */
    private Format F10M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rd",MaskNShift(word1,0xF800,11));
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("sa",MaskNShift(word1,0x7C0,6));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            // When rd and rt are both register 0, sa values 0, 1 and 3 print under their
            // no-operation names, so an all-zero word reads as NOP. Any other sa with those
            // registers, for example 2, falls through to the plain text SLL ZERO, ZERO, 2.
            if (instr.operands.get("rd") == 0 && instr.operands.get("rt") == 0){
                switch((int)instr.operands.get("sa")){
                    case 0:
                        instr.instruction = "NOP";
                        return;
                    case 1:
                        instr.instruction = "SSNOP";
                        return;
                    case 3:
                        instr.instruction = "EHB";
                        return;
                }
            }
            // The cast unboxes sa so that %d receives an int.
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS[instr.operands.get("rd")], REGS[instr.operands.get("rt")], (int)instr.operands.get("sa"));
        }
    };

    /**
     * CACHE and PREF. The operation field in bits 20..16 is printed in hex, followed by
     * offset(base) with base from bits 25..21.
     */
    private Format F11M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("op",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("offset",MaskNShift(word1,0xFFFF,0));
            instr.operands.put("base",MaskNShift(word1,0x3E00000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %x, %d(%s)", instruction, instr.operands.get("op"), instr.operands.get("offset"), REGS[instr.operands.get("base")]);
        }
    };

    /**
     * Coprocessor-2 moves (MFC2, CFC2, MTC2 and the others in COP2). The text is rt followed by
     * the low 16 bits in hex, e.g. 0x1F.
     */
    private Format F12M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("impl",MaskNShift(word1,0xFFFF,0));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, 0x%X", instruction, REGS[instr.operands.get("rt")], (long)instr.operands.get("impl"));
        }
    };

    /**
     * Used by CLZ, CLO and RADDU.W.QB. rt is decoded along with rd and rs, but only rd and rs
     * appear in the text.
     */
    private Format F13M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rd",MaskNShift(word1,0xF800,11));
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s", instruction, REGS[instr.operands.get("rd")], REGS[instr.operands.get("rs")]);
        }
    };

    /**
     * EXT. lsb comes from bits 10..6 and msbd from bits 15..11, and the last printed number is
     * msbd + 1. A field of msbd 7 with lsb 4 prints as ..., 4, 8, meaning an 8-bit field starting
     * at bit 4.
     */
    private Format F14M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
            instr.operands.put("lsb",MaskNShift(word1,0x7C0,6));
            instr.operands.put("msbd",MaskNShift(word1,0xF800,11));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s, %d, %d", instruction, REGS[instr.operands.get("rt")], REGS[instr.operands.get("rs")], instr.operands.get("lsb"), (int)instr.operands.get("msbd")+1);
        }
    };

    /**
     * INS. Here bits 15..11 hold the top bit of the field rather than a size, so the printed size
     * is msb - lsb + 1: msb 11 with lsb 4 gives 8.
     */
    private Format F15M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
            instr.operands.put("lsb",MaskNShift(word1,0x7C0,6));
            instr.operands.put("msb",MaskNShift(word1,0xF800,11));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s, %d, %d", instruction, REGS[instr.operands.get("rt")], REGS[instr.operands.get("rs")], instr.operands.get("lsb"), (int)instr.operands.get("msb") - (int)instr.operands.get("lsb") + 1);
        }
    };

    /**
     * Absolute jumps J, JAL and JALX, with a 26-bit instruction index in bits 25..0.
     */
    private Format F16M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("instr_index",MaskNShift(word1,0x3FFFFFF,0));
        }

        // The index is shifted left 2 and ORed with the top four bits of the address after this
        // instruction. Index 0x40 at pc 0x1000 gives 0x100 | (0x1004 & 0xF0000000) = 0x100.
        // Because & binds tighter than |, only the masked pc is ORed in. The shifted index is at
        // most 28 bits wide, so it stays positive in an int.
        @Override
        long CalculateTargetAddress(long pc, Instruction instr) {
            return ((int)instr.operands.get("instr_index") << 2) | (pc + 4) & 0xF0000000L;
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s", instruction, GetSymbol(CalculateTargetAddress(pc, instr), options, ISymbol.eSymbolMemory.PROGRAM));
        }
    };

    /**
     * JALR and JALR.HB. rd comes from bits 15..11 and rs from bits 25..21, and a hint field is
     * taken from bits 10..6. The JALR table chose the .HB name using bit 10, the top bit of that
     * same hint field, which is otherwise not printed.
     */
    private Format F17M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rd",MaskNShift(word1,0xF800,11));
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
            instr.operands.put("hint",MaskNShift(word1,0x7C0,6));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            // When rd is 31, which REGS names RA, only rs is printed; any other rd is written out
            // before rs.
            if ((int)instr.operands.get("rd") == 31) {
                instr.instruction = String.format("%s %s", instruction, REGS[instr.operands.get("rs")]);
            }
            else {
                instr.instruction = String.format("%s %s, %s", instruction, REGS[instr.operands.get("rd")], REGS[instr.operands.get("rs")]);
            }
        }
    };

    /**
     * JR and JR.HB. Only rs is printed. As with JALR, bit 10 inside the decoded hint field is what
     * the JR table used to choose between the two names.
     */
    private Format F18M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
            instr.operands.put("hint",MaskNShift(word1,0x7C0,6));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s", instruction, REGS[instr.operands.get("rs")]);
        }
    };

    /**
     * Load/store layout rt, offset(base) for the integer loads, stores, LL, SC and the
     * coprocessor-2 transfers. The 16-bit offset is printed signed, so 0xFFF0 reads as -16(SP)
     * when base is 29.
     */
    private Format F19M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("offset",MaskNShift(word1,0xFFFF,0));
            instr.operands.put("base",MaskNShift(word1,0x3E00000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %d(%s)", instruction, REGS[instr.operands.get("rt")], (short)(int)instr.operands.get("offset"), REGS[instr.operands.get("base")]);
        }
    };

    /**
     * Same field layout as F19M32, but the data register is named from FPREGS, for LWC1, LDC1,
     * SWC1 and SDC1.
     */
    private Format F20M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ft",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("offset",MaskNShift(word1,0xFFFF,0));
            instr.operands.put("base",MaskNShift(word1,0x3E00000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %d(%s)", instruction, FPREGS[instr.operands.get("ft")], (short)(int)instr.operands.get("offset"), REGS[instr.operands.get("base")]);
        }
    };

    /**
     * LUI: rt plus the low 16 bits, printed through a signed cast, so 0x8000 appears as -32768.
     */
    private Format F21M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("immediate",MaskNShift(word1,0xFFFF,0));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %d", instruction, REGS[instr.operands.get("rt")], (short)(int)instr.operands.get("immediate"));
        }
    };

    /**
     * MFC0 and MTC0. rd from bits 15..11 and the select value in bits 2..0 together pick a
     * coprocessor-0 name as CP0REGS[sel][rd], printed after rt. Both indexes stay inside the 8 by
     * 32 table, because the fields are 3 and 5 bits wide.
     */
    private Format F22M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("rd",MaskNShift(word1,0xF800,11));
            instr.operands.put("sel",MaskNShift(word1,0x7,0));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s", instruction, REGS[instr.operands.get("rt")], CP0REGS[instr.operands.get("sel")][instr.operands.get("rd")]);
        }
    };

    /**
     * MFHI and MFLO. The text is rd followed by the 2-bit accumulator number from bits 22..21 as a
     * decimal.
     */
    private Format F23M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ac",MaskNShift(word1,0x600000,21));
            instr.operands.put("rd",MaskNShift(word1,0xF800,11));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %d", instruction, REGS[instr.operands.get("rd")], instr.operands.get("ac"));
        }
    };

    /**
     * MOVF and MOVT: rd, rs and the 3-bit condition code from bits 20..18.
     */
    private Format F24M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rd",MaskNShift(word1,0xF800,11));
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
            instr.operands.put("cc",MaskNShift(word1,0x1C0000,18));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS[instr.operands.get("rd")], REGS[instr.operands.get("rs")], instr.operands.get("cc"));
        }
    };

    /**
     * MTHI, MTLO and MTHLIP: rs followed by the accumulator number from bits 12..11.
     */
    private Format F25M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ac",MaskNShift(word1,0x1800,11));
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %d", instruction, REGS[instr.operands.get("rs")], instr.operands.get("ac"));
        }
    };

    /**
     * RDHWR prints rt first and then rd, both as names from REGS.
     */
    private Format F26M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("rd",MaskNShift(word1,0xF800,11));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s", instruction, REGS[instr.operands.get("rt")], REGS[instr.operands.get("rd")]);
        }
    };

    /**
     * Two-register form printed as rd, rt, used for byte swaps, sign extensions, RDPGPR, WRPGPR
     * and single-operand packed operations; rs is not decoded.
     */
    private Format F27M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rd",MaskNShift(word1,0xF800,11));
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s", instruction, REGS[instr.operands.get("rd")], REGS[instr.operands.get("rt")]);
        }
    };

    /**
     * SRL, ROTR and SRA share F10M32's field layout but get none of its no-operation names.
     */
    private Format F28M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rd",MaskNShift(word1,0xF800,11));
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("sa",MaskNShift(word1,0x7C0,6));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
                instr.instruction = String.format("%s %s, %s, %d", instruction, REGS[instr.operands.get("rd")], REGS[instr.operands.get("rt")], instr.operands.get("sa"));
        }
    };

    /**
     * Variable shifts, printed as rd, rt, rs, so the register holding the shift amount comes last.
     */
    private Format F29M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rd",MaskNShift(word1,0xF800,11));
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s, %s", instruction, REGS[instr.operands.get("rd")], REGS[instr.operands.get("rt")], REGS[instr.operands.get("rs")]);
        }
    };

    /**
     * SDBBP prints the 20-bit code from bits 25..6 as a decimal.
     */
    private Format F30M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("code",MaskNShift(word1,0x3FFFFC0,6));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %d", instruction, instr.operands.get("code"));
        }
    };

    /**
     * SYNCI has no data register: offset(base) only, with the 16-bit offset printed signed.
     */
    private Format F31M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("offset",MaskNShift(word1,0xFFFF,0));
            instr.operands.put("base",MaskNShift(word1,0x3E00000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %d(%s)", instruction, (short)(int)instr.operands.get("offset"), REGS[instr.operands.get("base")]);
        }
    };

    /**
     * Register trap forms TGE through TNE. A 10-bit code from bits 15..6 is decoded, but only rs
     * and rt are printed.
     */
    private Format F32M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("code",MaskNShift(word1,0xFFC0,6));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s", instruction, REGS[instr.operands.get("rs")], REGS[instr.operands.get("rt")]);
        }
    };

    /**
     * Immediate trap forms in REGIMM: rs and a signed 16-bit immediate.
     */
    private Format F33M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
            instr.operands.put("immediate",MaskNShift(word1,0xFFFF,0));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %d", instruction, REGS[instr.operands.get("rs")], (short)(int)instr.operands.get("immediate"));
        }
    };

    /**
     * APPEND, PREPEND and the PRECR_SRA pair. The shift amount sits in bits 15..11, the position
     * that holds rd elsewhere, and is printed after rt and rs.
     */
    private Format F34M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("sa",MaskNShift(word1,0xF800,11));
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS[instr.operands.get("rt")], REGS[instr.operands.get("rs")], instr.operands.get("sa"));
        }
    };

    /**
     * BALIGN: rt, rs and a 2-bit byte position from bits 12..11.
     */
    private Format F35M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("bp",MaskNShift(word1,0x1800,11));
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS[instr.operands.get("rt")], REGS[instr.operands.get("rs")], instr.operands.get("bp"));
        }
    };

    /**
     * BPOSGE32, a branch whose only operand is the offset.
     */
    private Format F36M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("offset",MaskNShift(word1,0xFFFF,0));
        }

        @Override
        long CalculateTargetAddress(long pc, Instruction instr) {
            return pc + 4 + ((short) (int) instr.operands.get("offset") << 2);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s", instruction, GetSymbol(CalculateTargetAddress(pc, instr), options, ISymbol.eSymbolMemory.PROGRAM));
        }
    };

    /**
     * Accumulator forms. The accumulator number from bits 12..11 is printed first, then rs and rt.
     * Besides DPA, it also serves MULT, MULTU in SPECIAL and MADD, MADDU, MSUB, MSUBU in SPECIAL2.
     */
    private Format F37M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ac",MaskNShift(word1,0x1800,11));
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %d, %s, %s", instruction, instr.operands.get("ac"), REGS[instr.operands.get("rs")], REGS[instr.operands.get("rt")]);
        }
    };

    /**
     * EXTP and EXTPDP. Bits 25..21 hold a size rather than a register, and it is printed as a
     * number after rt and the accumulator.
     */
    private Format F38M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ac",MaskNShift(word1,0x1800,11));
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("size",MaskNShift(word1,0x3E00000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %d, %d", instruction, REGS[instr.operands.get("rt")], instr.operands.get("ac"), instr.operands.get("size"));
        }
    };

    /**
     * Extract forms whose amount is in a register: rt, accumulator, then the rs name.
     */
    private Format F39M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ac",MaskNShift(word1,0x1800,11));
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %d, %s", instruction, REGS[instr.operands.get("rt")], instr.operands.get("ac"), REGS[instr.operands.get("rs")]);
        }
    };

    /**
     * Extract forms with an immediate amount. Bits 25..21 hold a shift count, printed as a number
     * after rt and the accumulator.
     */
    private Format F40M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ac",MaskNShift(word1,0x1800,11));
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("shift",MaskNShift(word1,0x3E00000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %d, %d", instruction, REGS[instr.operands.get("rt")], instr.operands.get("ac"), instr.operands.get("shift"));
        }
    };

    /**
     * Indexed loads LWX, LHX and LBUX, printed as rd, index(base). index comes from bits 20..16
     * and base from bits 25..21.
     */
    private Format F41M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rd",MaskNShift(word1,0xF800,11));
            instr.operands.put("base",MaskNShift(word1,0x3E00000,21));
            instr.operands.put("index",MaskNShift(word1,0x1F0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s(%s)", instruction, REGS[instr.operands.get("rd")], REGS[instr.operands.get("index")], REGS[instr.operands.get("base")]);
        }
    };

    /**
     * RDDSP: rd followed by a 10-bit mask from bits 25..16 in hex.
     */
    private Format F42M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rd",MaskNShift(word1,0xF800,11));
            instr.operands.put("mask",MaskNShift(word1,0x3FF0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, 0x%X", instruction, REGS[instr.operands.get("rd")], (long)instr.operands.get("mask"));
        }
    };

    /**
     * REPL.PH: rd followed by the 10-bit immediate from bits 25..16.
     */
    private Format F43M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rd",MaskNShift(word1,0xF800,11));
            instr.operands.put("immediate",MaskNShift(word1,0x3FF0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %d", instruction, REGS[instr.operands.get("rd")], (short)(int)instr.operands.get("immediate"));
        }
    };

    /**
     * REPL.QB: rd followed by the 8-bit immediate from bits 23..16, printed unsigned, so 0xFF
     * prints 255.
     */
    private Format F44M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rd",MaskNShift(word1,0xF800,11));
            instr.operands.put("immediate",MaskNShift(word1,0xFF0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %d", instruction, REGS[instr.operands.get("rd")], instr.operands.get("immediate"));
        }
    };

    /**
     * SHILO. The accumulator comes from bits 12..11 and a 6-bit shift from bits 25..20.
     */
    private Format F45M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ac",MaskNShift(word1,0x1800,11));
            instr.operands.put("shift",MaskNShift(word1,0x3F00000,20));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %d, %d", instruction, instr.operands.get("ac"), (byte)(int)instr.operands.get("shift"));
        }
    };

    /**
     * SHILOV: the accumulator number, then the rs register that holds the shift.
     */
    private Format F46M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ac",MaskNShift(word1,0x1800,11));
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %d, %s", instruction, instr.operands.get("ac"), REGS[instr.operands.get("rs")]);
        }
    };

    /**
     * Immediate shifts in SHLL. The amount sits in bits 25..21, the position rs has elsewhere, so
     * it is decoded under the name sa and printed after rd and rt.
     */
    private Format F47M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rd",MaskNShift(word1,0xF800,11));
            instr.operands.put("sa",MaskNShift(word1,0x3E00000,21));
            instr.operands.put("rt",MaskNShift(word1,0x1F0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS[instr.operands.get("rd")], REGS[instr.operands.get("rt")], instr.operands.get("sa"));
        }
    };

    /**
     * WRDSP: rs followed by a 10-bit mask from bits 20..11 in hex.
     */
    private Format F48M32 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("mask",MaskNShift(word1,0x1FF800,11));
            instr.operands.put("rs",MaskNShift(word1,0x3E00000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, 0x%X", instruction, REGS[instr.operands.get("rs")], (long)instr.operands.get("mask"));
        }
    };

    /**
     * Selected from COP2 slot 8 by bits 17..16 (mask 0x30000), giving the four coprocessor-2
     * branch variants.
     */
    private Opcode[] BC2 = {
            new Opcode("BC2F", F6M32),
            new Opcode("BC2T", F6M32),
            new Opcode("BC2FL", F6M32),
            new Opcode("BC2TL", F6M32),
    };

    /**
     * Reached from OPCODE32 slot 18 and indexed by bits 25..21. Slots 0 to 7 are moves using
     * F12M32, slot 8 descends into BC2, and the remaining slots stay empty.
     */
    private Opcode[] COP2 = {
            new Opcode("MFC2", F12M32),
            new Opcode(),
            new Opcode("CFC2", F12M32),
            new Opcode("MFHC2", F12M32),
            new Opcode("MTC2", F12M32),
            new Opcode(),
            new Opcode("CTC2", F12M32),
            new Opcode("MTHC2", F12M32),
            new Opcode(BC2, 0x30000),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
    };

    /**
     * Coprocessor-0 operations indexed by the function bits 5..0. Only TLBR, TLBWI, TLBWR, TLBP,
     * ERET, DERET and WAIT are filled; every other slot is an empty Opcode.
     */
    private Opcode[] C0 = {
            new Opcode(),
            new Opcode("TLBR", F1M32),
            new Opcode("TLBWI", F1M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("TLBWR", F1M32),
            new Opcode(),
            new Opcode("TLBP", F1M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("ERET", F1M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("DERET", F1M32),
            new Opcode("WAIT", F1M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
    };

    /**
     * Selected from COP0 slot 11 by bit 5 alone: 0 gives DI and 1 gives EI.
     */
    private Opcode[] MFMC0 = {
            new Opcode("DI", F3M32),
            new Opcode("EI", F3M32),
    };

    /**
     * Reached from OPCODE32 slot 16 and indexed by bits 25..21. Every slot from 16 to 31 points to
     * C0, so any word with bit 25 set is decoded by its function bits, whatever bits 24..21 hold.
     */
    private Opcode[] COP0 = {
            new Opcode("MFC0", F22M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("MTC0", F22M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("RDPGPR", F27M32),
            new Opcode(MFMC0, 0x20),
            new Opcode(),
            new Opcode(),
            new Opcode("WRPGPR", F27M32),
            new Opcode(),
            new Opcode(C0, 0x3F),
            new Opcode(C0, 0x3F),
            new Opcode(C0, 0x3F),
            new Opcode(C0, 0x3F),
            new Opcode(C0, 0x3F),
            new Opcode(C0, 0x3F),
            new Opcode(C0, 0x3F),
            new Opcode(C0, 0x3F),
            new Opcode(C0, 0x3F),
            new Opcode(C0, 0x3F),
            new Opcode(C0, 0x3F),
            new Opcode(C0, 0x3F),
            new Opcode(C0, 0x3F),
            new Opcode(C0, 0x3F),
            new Opcode(C0, 0x3F),
            new Opcode(C0, 0x3F),
    };

    /**
     * Byte-shuffle group from SPECIAL3 slot 32, indexed by bits 10..6: WSBH at 2, SEB at 16, SEH
     * at 24.
     */
    private Opcode[] BSHFL = {
            new Opcode(),
            new Opcode(),
            new Opcode("WSBH", F27M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("SEB", F27M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("SEH", F27M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
    };

    /**
     * Group from SPECIAL3 slot 18, indexed by bits 10..6. Most entries print two registers with
     * F27M32. REPL.QB and REPL.PH instead carry an immediate in the rs/rt bits, so they use F44M32
     * and F43M32.
     */
    private Opcode[] ABSQ = {
            new Opcode(),
            new Opcode("ABSQ_S.QB", F27M32),
            new Opcode("REPL.QB", F44M32),
            new Opcode("REPLV.QB", F27M32),
            new Opcode("PRECEQU.PH.QBL", F27M32),
            new Opcode("PRECEQU.PH.QBR", F27M32),
            new Opcode("PRECEQU.PH.QBLA", F27M32),
            new Opcode("PRECEQU.PH.QBRA", F27M32),
            new Opcode(),
            new Opcode("ABSQ_S.PH", F27M32),
            new Opcode("REPL.PH", F43M32),
            new Opcode("REPLV.PH", F27M32),
            new Opcode("PRECEQ.W.PHL", F27M32),
            new Opcode("PRECEQ.W.PHR", F27M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("ABSQ_S.W", F27M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("BITREV", F27M32),
            new Opcode("PRECEU.PH.QBL", F27M32),
            new Opcode("PRECEU.PH.QBR", F27M32),
            new Opcode("PRECEU.PH.QBLA", F27M32),
            new Opcode("PRECEU.PH.QBRA", F27M32),
    };

    /**
     * Group from SPECIAL3 slot 16, indexed by bits 10..6. Nearly all entries are three-register
     * operations printed with F2M32; RADDU.W.QB has a single source and uses F13M32.
     */
    private Opcode[] ADDU = {
            new Opcode("ADDU.QB", F2M32),
            new Opcode("SUBU.QB", F2M32),
            new Opcode(),
            new Opcode(),
            new Opcode("ADDU_S.QB", F2M32),
            new Opcode("SUBU_S.QB", F2M32),
            new Opcode("MULEU_S.PH.QBL", F2M32),
            new Opcode("MULEU_S.PH.QBR", F2M32),
            new Opcode("ADDU.PH", F2M32),
            new Opcode("SUBU.PH", F2M32),
            new Opcode("ADDQ.PH", F2M32),
            new Opcode("SUBQ.PH", F2M32),
            new Opcode("ADDU_S.PH", F2M32),
            new Opcode("SUBU_S.PH", F2M32),
            new Opcode("ADDQ_S.PH", F2M32),
            new Opcode("SUBQ_S.PH", F2M32),
            new Opcode("ADDSC", F2M32),
            new Opcode("ADDWC", F2M32),
            new Opcode("MODSUB", F2M32),
            new Opcode(),
            new Opcode("RADDU.W.QB", F13M32),
            new Opcode(),
            new Opcode("ADDQ_S.W", F2M32),
            new Opcode("SUBQ_S.W", F2M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("MULEQ_S.W.PHL", F2M32),
            new Opcode("MULEQ_S.W.PHR", F2M32),
            new Opcode("MULQ_S.PH", F2M32),
            new Opcode("MULQ_RS.PH", F2M32),
    };

    /**
     * Group from SPECIAL3 slot 24, indexed by bits 10..6. Every filled slot is a three-register
     * operation printed with F2M32.
     */
    private Opcode[] ADDUH = {
            new Opcode("ADDUH.QB", F2M32),
            new Opcode("SUBUH.QB", F2M32),
            new Opcode("ADDUH_R.QB", F2M32),
            new Opcode("SUBUH_R.QB", F2M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("ADDQH.PH", F2M32),
            new Opcode("SUBQH.PH", F2M32),
            new Opcode("ADDQH_R.PH", F2M32),
            new Opcode("SUBQH_R.PH", F2M32),
            new Opcode("MUL.PH", F2M32),
            new Opcode(),
            new Opcode("MUL_S.PH", F2M32),
            new Opcode(),
            new Opcode("ADDQH.W", F2M32),
            new Opcode("SUBQH.W", F2M32),
            new Opcode("ADDQH_R.W", F2M32),
            new Opcode("SUBQH_R.W", F2M32),
            new Opcode(),
            new Opcode(),
            new Opcode("MULQ_S.W", F2M32),
            new Opcode("MULQ_RS.W", F2M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
    };

    /**
     * Group from SPECIAL3 slot 49, indexed by bits 10..6. APPEND and PREPEND use F34M32, and
     * BALIGN at slot 16 uses F35M32.
     */
    private Opcode[] APPEND = {
            new Opcode("APPEND", F34M32),
            new Opcode("PREPEND", F34M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("BALIGN", F35M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
    };

    /**
     * Compare and pack group from SPECIAL3 slot 17, indexed by bits 10..6. The plain compares
     * write no destination and print just rs, rt with F5M32. The CMPGU, CMPGDU, PICK and pack
     * entries print three registers, and the two PRECR_SRA entries at 30 and 31 take a shift
     * amount.
     */
    private Opcode[] CMPU = {
            new Opcode("CMPU.EQ.QB", F5M32),
            new Opcode("CMPU.LT.QB", F5M32),
            new Opcode("CMPU.LE.QB", F5M32),
            new Opcode("PICK.QB", F2M32),
            new Opcode("CMPGU.EQ.QB", F2M32),
            new Opcode("CMPGU.LT.QB", F2M32),
            new Opcode("CMPGU.LE.QB", F2M32),
            new Opcode(),
            new Opcode("CMP.EQ.PH", F5M32),
            new Opcode("CMP.LT.PH", F5M32),
            new Opcode("CMP.LE.PH", F5M32),
            new Opcode("PICK.PH", F2M32),
            new Opcode("PRECRQ.QB.PH", F2M32),
            new Opcode("PRECR.QB.PH", F2M32),
            new Opcode("PACKRL.PH", F2M32),
            new Opcode("PRECRQU_S.QB.PH", F2M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("PRECRQ.PH.W", F2M32),
            new Opcode("PRECRQ_RS.PH.W", F2M32),
            new Opcode(),
            new Opcode(),
            new Opcode("CMPGDU.EQ.QB", F2M32),
            new Opcode("CMPGDU.LT.QB", F2M32),
            new Opcode("CMPGDU.LE.QB", F2M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("PRECR_SRA.PH.W", F34M32),
            new Opcode("PRECR_SRA_R.PH.W", F34M32),
    };

    /**
     * Dot-product and multiply-accumulate group from SPECIAL3 slot 48, indexed by bits 10..6.
     * Every filled slot prints accumulator, rs, rt with F37M32.
     */
    private Opcode[] DPA = {
            new Opcode("DPA.W.PH", F37M32),
            new Opcode("DPS.W.PH", F37M32),
            new Opcode("MULSA.W.PH", F37M32),
            new Opcode("DPAU.H.QBL", F37M32),
            new Opcode("DPAQ_S.W.PH", F37M32),
            new Opcode("DPSQ_S.W.PH", F37M32),
            new Opcode("MULSAQ_S.W.PH", F37M32),
            new Opcode("DPAU.H.QBR", F37M32),
            new Opcode("DPAX.W.PH", F37M32),
            new Opcode("DPSX.W.PH", F37M32),
            new Opcode(),
            new Opcode("DPSU.H.QBL", F37M32),
            new Opcode("DPAQ_SA.L.W", F37M32),
            new Opcode("DPSQ_SA.L.W", F37M32),
            new Opcode(),
            new Opcode("DPSU.H.QBR", F37M32),
            new Opcode("MAQ_SA.W.PHL", F37M32),
            new Opcode(),
            new Opcode("MAQ_SA.W.PHR", F37M32),
            new Opcode(),
            new Opcode("MAQ_S.W.PHL", F37M32),
            new Opcode(),
            new Opcode("MAQ_S.W.PHR", F37M32),
            new Opcode(),
            new Opcode("DPAQX_S.W.PH", F37M32),
            new Opcode("DPSQX_S.W.PH", F37M32),
            new Opcode("DPAQX_SA.W.PH", F37M32),
            new Opcode("DPSQX_SA.W.PH", F37M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
    };

    /**
     * Extract and accumulator-control group from SPECIAL3 slot 56, indexed by bits 10..6. The
     * immediate and register extract variants alternate at even and odd slots, with F40M32 or
     * F38M32 for immediates and F39M32 for register amounts.
     */
    private Opcode[] EXTR = {
            new Opcode("EXTR.W", F40M32),
            new Opcode("EXTRV.W", F39M32),
            new Opcode("EXTP", F38M32),
            new Opcode("EXTPV", F39M32),
            new Opcode("EXTR_R.W", F40M32),
            new Opcode("EXTRV_R.W", F39M32),
            new Opcode("EXTR_RS.W", F40M32),
            new Opcode("EXTRV_RS.W", F39M32),
            new Opcode(),
            new Opcode(),
            new Opcode("EXTPDP", F38M32),
            new Opcode("EXTPDPV", F39M32),
            new Opcode(),
            new Opcode(),
            new Opcode("EXTR_S.H", F40M32),
            new Opcode("EXTRV_S.H", F39M32),
            new Opcode(),
            new Opcode(),
            new Opcode("RDDSP", F42M32),
            new Opcode("WRDSP", F48M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("SHILO", F45M32),
            new Opcode("SHILOV", F46M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("MTHLIP", F25M32),
    };

    /**
     * Indexed-load group from SPECIAL3 slot 10, indexed by bits 10..6. Only LWX, LHX and LBUX are
     * filled.
     */
    private Opcode[] LX = {
            new Opcode("LWX", F41M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("LHX", F41M32),
            new Opcode(),
            new Opcode("LBUX", F41M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
    };

    /**
     * Packed shift group from SPECIAL3 slot 19, indexed by bits 10..6. Immediate-amount shifts use
     * F47M32 and register-amount shifts use F29M32.
     */
    private Opcode[] SHLL = {
            new Opcode("SHLL.QB", F47M32),
            new Opcode("SHRL.QB", F47M32),
            new Opcode("SHLLV.QB", F29M32),
            new Opcode("SHRLV.QB", F29M32),
            new Opcode("SHRA.QB", F47M32),
            new Opcode("SHRA_R.QB", F47M32),
            new Opcode("SHRAV.QB", F29M32),
            new Opcode("SHRAV_R.QB", F29M32),
            new Opcode("SHLL.PH", F47M32),
            new Opcode("SHRA.PH", F47M32),
            new Opcode("SHLLV.PH", F29M32),
            new Opcode("SHRAV.PH", F29M32),
            new Opcode("SHLL_S.PH", F47M32),
            new Opcode("SHRA_R.PH", F47M32),
            new Opcode("SHLLV_S.PH", F29M32),
            new Opcode("SHRAV_R.PH", F29M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("SHLL_S.W", F47M32),
            new Opcode("SHRA_R.W", F47M32),
            new Opcode("SHLLV_S.W", F29M32),
            new Opcode("SHRAV_R.W", F29M32),
            new Opcode(),
            new Opcode("SHRL.PH", F47M32),
            new Opcode(),
            new Opcode("SHRLV.PH", F29M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
    };

    /**
     * Reached from OPCODE32 slot 31 and indexed by function bits 5..0. EXT, INS, INSV and RDHWR
     * decode directly. LX, ADDU, CMPU, ABSQ, SHLL, ADDUH, BSHFL, DPA, APPEND and EXTR each open a
     * 32-entry sub-table indexed by bits 10..6 (mask 0x7C0).
     */
    private Opcode[] SPECIAL3 = {
            new Opcode("EXT", F14M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("INS", F15M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(LX, 0x7C0),
            new Opcode(),
            new Opcode("INSV", F5M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(ADDU, 0x7C0),
            new Opcode(CMPU, 0x7C0),
            new Opcode(ABSQ, 0x7C0),
            new Opcode(SHLL, 0x7C0),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(ADDUH, 0x7C0),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(BSHFL, 0x7C0),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(DPA, 0x7C0),
            new Opcode(APPEND, 0x7C0),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(EXTR, 0x7C0),
            new Opcode(),
            new Opcode(),
            new Opcode("RDHWR", F26M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
    };

    /**
     * Reached from OPCODE32 slot 28 and indexed by bits 5..0. Slots 0 to 5 hold the
     * multiply-accumulate forms and MUL, slots 32 and 33 hold CLZ and CLO, and slot 63 holds
     * SDBBP.
     */
    private Opcode[] SPECIAL2 = {
            new Opcode("MADD", F37M32),
            new Opcode("MADDU", F37M32),
            new Opcode("MUL", F2M32),
            new Opcode(),
            new Opcode("MSUB", F37M32),
            new Opcode("MSUBU", F37M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("CLZ", F13M32),
            new Opcode("CLO", F13M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("SDBBP", F30M32),
    };

    /**
     * Reached from OPCODE32 slot 1 and indexed by the rt field, bits 20..16. Branches against zero
     * use F8M32 and immediate traps use F33M32. BPOSGE32 sits in slot 28 and SYNCI in slot 31.
     */
    private Opcode[] REGIMM = {
            new Opcode("BLTZ", F8M32),
            new Opcode("BGEZ", F8M32),
            new Opcode("BLTZL", F8M32),
            new Opcode("BGEZL", F8M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("TGEI", F33M32),
            new Opcode("TGEIU", F33M32),
            new Opcode("TLTI", F33M32),
            new Opcode("TLTIU", F33M32),
            new Opcode("TEQI", F33M32),
            new Opcode(),
            new Opcode("TNEI", F33M32),
            new Opcode(),
            new Opcode("BLTZAL", F8M32),
            new Opcode("BGEZAL", F8M32),
            new Opcode("BLTZALL", F8M32),
            new Opcode("BGEZALL", F8M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("BPOSGE32", F36M32),
            new Opcode(),
            new Opcode(),
            new Opcode("SYNCI", F31M32),
    };

    /**
     * Selected from SPECIAL slot 1 by bit 16: MOVF when it is clear, MOVT when it is set.
     */
    private  Opcode[] MOVCI = {
            new Opcode("MOVF", F24M32),
            new Opcode("MOVT", F24M32),
    };

    /**
     * Selected from SPECIAL slot 2 by bit 21, which separates SRL from ROTR while both keep the
     * same operand layout.
     */
    private Opcode[] SRL = {
            new Opcode("SRL", F28M32),
            new Opcode("ROTR", F28M32),
    };
    
    /**
     * Selected from SPECIAL slot 6 by bit 6, which separates SRLV from ROTRV.
     */
    private Opcode[] SRLV = {
            new Opcode("SRLV", F29M32),
            new Opcode("ROTRV", F29M32),
    };
    
    /**
     * Selected from SPECIAL slot 8 by bit 10; when it is set, the .HB name is chosen.
     */
    private Opcode[] JR = {
            new Opcode("JR", F18M32),
            new Opcode("JR.HB", F18M32),
    };
    
    /**
     * Selected from SPECIAL slot 9 by bit 10, as for JR. These names are what the 32-bit IsCall
     * matches with its JAL prefix.
     */
    private Opcode[] JALR = {
            new Opcode("JALR", F17M32),
            new Opcode("JALR.HB", F17M32),
    };

    /**
     * Reached from OPCODE32 slot 0 and indexed by function bits 5..0. Slots 1, 2, 6, 8 and 9 split
     * once more on a single bit through MOVCI, SRL, SRLV, JR and JALR. An all-zero word lands in
     * slot 0, SLL.
     */
    private Opcode[] SPECIAL = {
            new Opcode("SLL", F10M32),
            new Opcode(MOVCI, 0x10000),
            new Opcode(SRL, 0x200000),
            new Opcode("SRA", F28M32),
            new Opcode("SLLV", F29M32),
            new Opcode(),
            new Opcode(SRLV, 0x40),
            new Opcode("SRAV", F29M32),
            new Opcode(JR, 0x400),
            new Opcode(JALR, 0x400),
            new Opcode("MOVZ", F2M32),
            new Opcode("MOVN", F2M32),
            new Opcode("SYSCALL", F9M32),
            new Opcode("BREAK", F9M32),
            new Opcode(),
            new Opcode("SYNC", F1M32),
            new Opcode("MFHI", F23M32),
            new Opcode("MTHI", F25M32),
            new Opcode("MFLO", F23M32),
            new Opcode("MTLO", F25M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("MULT", F37M32),
            new Opcode("MULTU", F37M32),
            new Opcode("DIV", F5M32),
            new Opcode("DIVU", F5M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("ADD", F2M32),
            new Opcode("ADDU", F2M32),
            new Opcode("SUB", F2M32),
            new Opcode("SUBU", F2M32),
            new Opcode("AND", F2M32),
            new Opcode("OR", F2M32),
            new Opcode("XOR", F2M32),
            new Opcode("NOR", F2M32),
            new Opcode(),
            new Opcode(),
            new Opcode("SLT", F2M32),
            new Opcode("SLTU", F2M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("TGE", F32M32),
            new Opcode("TGEU", F32M32),
            new Opcode("TLT", F32M32),
            new Opcode("TLTU", F32M32),
            new Opcode("TEQ", F32M32),
            new Opcode(),
            new Opcode("TNE", F32M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
    };

    /**
     * Root of the 32-bit tables, indexed by bits 31..26. Slot 0 opens SPECIAL, 1 REGIMM, 16 COP0,
     * 18 COP2, 28 SPECIAL2 and 31 SPECIAL3. The other slots are direct mnemonics or empty entries.
     */
    private Opcode[] OPCODE32 = {              
            new Opcode(SPECIAL, 0x3F),
            new Opcode(REGIMM, 0x1F0000),
            new Opcode("J", F16M32),
            new Opcode("JAL", F16M32),
            new Opcode("BEQ", F7M32),
            new Opcode("BNE", F7M32),
            new Opcode("BLEZ", F8M32),
            new Opcode("BGTZ", F8M32),
            new Opcode("ADDI", F4M32),
            new Opcode("ADDIU", F4M32),
            new Opcode("SLTI", F4M32),
            new Opcode("SLTIU", F4M32),
            new Opcode("ANDI", F4M32),
            new Opcode("ORI", F4M32),
            new Opcode("XORI", F4M32),
            new Opcode("LUI", F21M32),
            new Opcode(COP0, 0x3E00000),
            new Opcode(),
            new Opcode(COP2, 0x3E00000),
            new Opcode(),
            new Opcode("BEQL", F7M32),
            new Opcode("BNEL", F7M32),
            new Opcode("BLEZL", F8M32),
            new Opcode("BGTZL", F8M32),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(SPECIAL2, 0x3F),
            new Opcode("JALX", F16M32),
            new Opcode(),
            new Opcode(SPECIAL3, 0x3F),
            new Opcode("LB", F19M32),
            new Opcode("LH", F19M32),
            new Opcode("LWL", F19M32),
            new Opcode("LW", F19M32),
            new Opcode("LBU", F19M32),
            new Opcode("LHU", F19M32),
            new Opcode("LWR", F19M32),
            new Opcode(),
            new Opcode("SB", F19M32),
            new Opcode("SH", F19M32),
            new Opcode("SWL", F19M32),
            new Opcode("SW", F19M32),
            new Opcode(),
            new Opcode(),
            new Opcode("SWR", F19M32),
            new Opcode("CACHE", F11M32),
            new Opcode("LL", F19M32),
            new Opcode("LWC1", F20M32),
            new Opcode("LWC2", F19M32),
            new Opcode("PREF", F11M32),
            new Opcode(),
            new Opcode("LDC1", F20M32),
            new Opcode("LDC2", F19M32),
            new Opcode(),
            new Opcode("SC", F19M32),
            new Opcode("SWC1", F20M32),
            new Opcode("SWC2", F19M32),
            new Opcode(),
            new Opcode(),
            new Opcode("SDC1", F20M32),
            new Opcode("SDC2", F19M32),
            new Opcode()
    };
    /**
     * Names for 5-bit register numbers, in index order. For example, 29 is SP and 31 is RA, which
     * is why F17M32 can drop rd when it equals 31. Every 5-bit field indexes inside its 32
     * entries.
     */
    private String[] REGS = {"ZERO", "AT", "V0", "V1", "A0", "A1", "A2", "A3", "T0", "T1", "T2", "T3", "T4", "T5", "T6", "T7", "S0", "S1", "S2", "S3", "S4", "S5", "S6", "S7", "T8", "T9", "K0", "K1", "GP", "SP", "S8", "RA"};
    /**
     * Coprocessor-0 names laid out as eight rows by select value and 32 columns by register
     * number. Where no name is given, the entry spells out the register number and select as "$n,
     * s". That text drops straight into the MFC0/MTC0 operand list printed by F22M32.
     */
    private String[][] CP0REGS = {
            {"Index", "Random", "EntryLo0", "EntryLo1", "Context", "PageMask", "Wired", "HWREna", "BadVAddr", "Count", "EntryHi", "Compare", "Status", "Cause", "EPC", "PRId", "Config", "LLAddr", "WatchLo", "WatchHi", "XContext", "$21, 0", "$22, 0", "Debug", "DEPC", "PerfCnt", "ErrCtl", "CacheErr", "TagLo", "TagHi", "ErrorEPC", "DESAVE"},
            {"$0, 1", "$1, 1", "$2, 1", "$3, 1", "ContextConfig", "PageGrain", "$6, 1", "$7, 1", "$8, 1", "$9, 1", "$10, 1", "$11, 1", "IntCtl", "$13, 1", "$14, 1", "EBase", "Config1", "$17, 1", "$18, 1", "$19, 1", "$20, 1", "$21, 1", "$22, 1", "TraceControl", "$24, 1", "$25, 1", "$26, 1", "$27, 1", "DataLo", "DataHi", "$30, 1", "$31, 1"},
            {"$0, 2", "$1, 2", "$2, 2", "$3, 2", "$4, 2", "$5, 2", "$6, 2", "$7, 2", "$8, 2", "$9, 2", "$10, 2", "$11, 2", "SRSCtl", "$13, 2", "$14, 2", "$15, 2", "Config2", "$17, 2", "$18, 2", "$19, 2", "$20, 2", "$21, 2", "$22, 2", "TraceControl2", "$24, 2", "$25, 2", "$26, 2", "$27, 2", "$28, 2", "$29, 2", "$30, 2", "$31, 2"},
            {"$0, 3", "$1, 3", "$2, 3", "$3, 3", "$4, 3", "$5, 3", "$6, 3", "$7, 3", "$8, 3", "$9, 3", "$10, 3", "$11, 3", "SRSMap", "$13, 3", "$14, 3", "$15, 3", "Config3", "$17, 3", "$18, 3", "$19, 3", "$20, 3", "$21, 3", "$22, 3", "UserTraceData", "$24, 3", "$25, 3", "$26, 3", "$27, 3", "$28, 3", "$29, 3", "$30, 3", "$31, 3"},
            {"$0, 4", "$1, 4", "$2, 4", "$3, 4", "$4, 4", "$5, 4", "$6, 4", "$7, 4", "$8, 4", "$9, 4", "$10, 4", "$11, 4", "$12, 4", "$13, 4", "$14, 4", "$15, 4", "$16, 4", "$17, 4", "$18, 4", "$19, 4", "$20, 4", "$21, 4", "$22, 4", "TraceBPC", "$24, 4", "$25, 4", "$26, 4", "$27, 4", "$28, 4", "$29, 4", "$30, 4", "$31, 4"},
            {"$0, 5", "$1, 5", "$2, 5", "$3, 5", "$4, 5", "$5, 5", "$6, 5", "$7, 5", "$8, 5", "$9, 5", "$10, 5", "$11, 5", "$12, 5", "$13, 5", "$14, 5", "$15, 5", "$16, 5", "$17, 5", "$18, 5", "$19, 5", "$20, 5", "$21, 5", "$22, 5", "$23, 5", "$24, 5", "$25, 5", "$26, 5", "$27, 5", "$28, 5", "$29, 5", "$30, 5", "$31, 5"},
            {"$0, 6", "$1, 6", "$2, 6", "$3, 6", "$4, 6", "$5, 6", "$6, 6", "$7, 6", "$8, 6", "$9, 6", "$10, 6", "$11, 6", "$12, 6", "$13, 6", "$14, 6", "$15, 6", "$16, 6", "$17, 6", "$18, 6", "$19, 6", "$20, 6", "$21, 6", "$22, 6", "$23, 6", "$24, 6", "$25, 6", "$26, 6", "$27, 6", "$28, 6", "$29, 6", "$30, 6", "$31, 6"},
            {"$0, 7", "$1, 7", "$2, 7", "$3, 7", "$4, 7", "$5, 7", "$6, 7", "$7, 7", "$8, 7", "$9, 7", "$10, 7", "$11, 7", "$12, 7", "$13, 7", "$14, 7", "$15, 7", "$16, 7", "$17, 7", "$18, 7", "$19, 7", "$20, 7", "$21, 7", "$22, 7", "$23, 7", "$24, 7", "$25, 7", "$26, 7", "$27, 7", "$28, 7", "$29, 7", "$30, 7", "$31, 7"}
    };
    /**
     * Floating-point register names by 5-bit number, used only by F20M32 for the coprocessor-1
     * loads and stores.
     */
    private String[] FPREGS = {"F0", "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9", "F10", "F11", "F12", "F13", "F14", "F15", "F16", "F17", "F18", "F19", "F20", "F21", "F22", "F23", "F24", "F25", "F26", "F27", "F28", "F29", "F30", "F31"};

    //16 bit subsection
    private Format F1M16 = new Format(){
        // Short ADDIU8. Swap put the halfword at pc into bits 31..16, so rx at bits 26..24 is
        // halfword bits 10..8 and the immediate at bits 23..16 is its low byte.
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x7000000,24));
            instr.operands.put("immediate",MaskNShift(word1,0xFF0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            // The mnemonic is written as ADDIU rather than the table's ADDIU8, and the immediate
            // prints as a signed byte: 0xFF gives ADDIU rx, -1.
            instr.instruction = String.format("ADDIU %s, %d", REGS16[instr.operands.get("rx")], (byte)(int)instr.operands.get("immediate"));
        }
    };
    
    /**
     * Extended ADDIU8. rx is in bits 10..8 of the second halfword, and the 16-bit immediate is
     * rebuilt from three pieces. Bits 20..16 go to 15..11, bits 26..21 go to 10..5, and bits 4..0
     * stay in place. For word1 0x00210003 this gives 0x800 | 0x20 | 3 = 0x823.
     */
    private Format F2M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x700,8));
            int imm = MaskNShift(word1,0x1F0000,5);
            imm |= MaskNShift(word1,0x7E00000,16);
            imm |= MaskNShift(word1,0x1F,0);
            instr.operands.put("immediate",imm);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            // The rebuilt immediate covers a full 16 bits, so the short cast sign-extends it:
            // 0xFFFF prints as -1.
            instr.instruction = String.format("ADDIU %s, %d", REGS16[instr.operands.get("rx")], (short)(int)instr.operands.get("immediate"));
        }
    };
    
    /**
     * Short RRIA ADDIU with three operands: ry from bits 23..21, rx from bits 26..24 and a 4-bit
     * immediate from bits 19..16.
     */
    private Format F3M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ry",MaskNShift(word1,0xE00000,21));
            instr.operands.put("rx",MaskNShift(word1,0x7000000,24));
            instr.operands.put("immediate",MaskNShift(word1,0xF0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            // (byte)(imm << 4) >> 4 sign-extends the 4-bit field, because the cast binds before
            // the shift. Field 0xF becomes (byte)0xF0 = -16 and then -1, while field 7 becomes 112
            // and then 7.
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS16[instr.operands.get("ry")], REGS16[instr.operands.get("rx")], (byte) ((int) instr.operands.get("immediate") << 4) >> 4);
        }
    };
    
    /**
     * Extended RRIA ADDIU. ry and rx come from second-halfword bits 7..5 and 10..8. The 15-bit
     * immediate is built from bits 19..16 (to 14..11), bits 26..20 (to 10..4) and bits 3..0.
     */
    private Format F4M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ry",MaskNShift(word1,0xE0,5));
            instr.operands.put("rx",MaskNShift(word1,0x700,8));
            int imm = MaskNShift(word1,0xF0000,5);
            imm |= MaskNShift(word1,0x7F00000,16);
            imm |= MaskNShift(word1,0xF,0);
            instr.operands.put("immediate",imm);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS16[instr.operands.get("ry")], REGS16[instr.operands.get("rx")], (short)(int)instr.operands.get("immediate"));
        }
    };
    
    /**
     * Short ADDIUPC: rx plus an 8-bit immediate, printed as ADDIU rx, PC, n with n taken as a
     * signed byte.
     */
    private Format F5M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x7000000,24));
            instr.operands.put("immediate",MaskNShift(word1,0xFF0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("ADDIU %s, PC, %d", REGS16[instr.operands.get("rx")], (byte)(int)instr.operands.get("immediate"));
        }
    };
    
    /**
     * Extended ADDIUPC. rx comes from second-halfword bits 10..8 and the immediate is rebuilt as
     * in F2M16, so it is printed as a signed 16-bit value.
     */
    private Format F6M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x700,8));
            int imm = MaskNShift(word1,0x1F0000,5);
            imm |= MaskNShift(word1,0x7E00000,16);
            imm |= MaskNShift(word1,0x1F,0);
            instr.operands.put("immediate",imm);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("ADDIU %s, PC, %d", REGS16[instr.operands.get("rx")], (short)(int)instr.operands.get("immediate"));
        }
    };
    
    /**
     * Short ADJSP, printed as ADDIU SP, n with the 8-bit field signed, so 0xF8 gives -8.
     */
    private Format F7M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("immediate",MaskNShift(word1,0xFF0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("ADDIU SP, %d", (byte)(int)instr.operands.get("immediate"));
        }
    };
    
    /**
     * Extended ADJSP. No register is decoded, and the 16-bit immediate is rebuilt from its three
     * pieces as in F2M16.
     */
    private Format F8M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            int imm = MaskNShift(word1,0x1F0000,5);
            imm |= MaskNShift(word1,0x7E00000,16);
            imm |= MaskNShift(word1,0x1F,0);
            instr.operands.put("immediate",imm);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("ADDIU SP, %d", (short)(int)instr.operands.get("immediate"));
        }
    };
    
    /**
     * Short ADDIUSP, printed as ADDIU rx, SP, n with the byte immediate signed.
     */
    private Format F9M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x7000000,24));
            instr.operands.put("immediate",MaskNShift(word1,0xFF0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("ADDIU %s, SP, %d", REGS16[instr.operands.get("rx")], (byte)(int)instr.operands.get("immediate"));
        }
    };
    
    /**
     * Extended ADDIUSP, with rx from the second halfword and the scattered 16-bit immediate
     * printed signed.
     */
    private Format F10M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x700,8));
            int imm = MaskNShift(word1,0x1F0000,5);
            imm |= MaskNShift(word1,0x7E00000,16);
            imm |= MaskNShift(word1,0x1F,0);
            instr.operands.put("immediate",imm);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("ADDIU %s, SP, %d", REGS16[instr.operands.get("rx")], (short)(int)instr.operands.get("immediate"));
        }
    };
    
    /**
     * Three-register ADDU and SUBU: rz from bits 20..18 is the destination and is printed first,
     * followed by rx (26..24) and ry (23..21).
     */
    private Format F11M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rz",MaskNShift(word1,0x1C0000,18));
            instr.operands.put("rx",MaskNShift(word1,0x7000000,24));
            instr.operands.put("ry",MaskNShift(word1,0xE00000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s, %s", instruction, REGS16[instr.operands.get("rz")], REGS16[instr.operands.get("rx")], REGS16[instr.operands.get("ry")]);
        }
    };
    
    /**
     * Two-register form printed as rx, ry, used by most RR entries: compares, logic, NEG, NOT,
     * multiplies and divides.
     */
    private Format F12M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x7000000,24));
            instr.operands.put("ry",MaskNShift(word1,0xE00000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s", instruction, REGS16[instr.operands.get("rx")], REGS16[instr.operands.get("ry")]);
        }
    };
    
    /**
     * Short unconditional branch with an 11-bit offset from bits 26..16.
     */
    private Format F13M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("offset",MaskNShift(word1,0x7FF0000,16));
        }

        @Override
        long CalculateTargetAddress(long pc, Instruction instr) {
            return pc + 2 + ((short) ((int) instr.operands.get("offset") << 5) >> 4);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s", instruction, GetSymbol(CalculateTargetAddress(pc, instr), options, ISymbol.eSymbolMemory.PROGRAM));
        }
    };
    
    /**
     * Extended branch, whose 16-bit offset is rebuilt from its three pieces as in F2M16.
     */
    private Format F14M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            int imm = MaskNShift(word1,0x1F0000,5);
            imm |= MaskNShift(word1,0x7E00000,16);
            imm |= MaskNShift(word1,0x1F,0);
            instr.operands.put("offset",imm);
        }

        @Override
        long CalculateTargetAddress(long pc, Instruction instr) {
            return pc + 4 + ((short) (int) instr.operands.get("offset") << 1);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s", instruction, GetSymbol(CalculateTargetAddress(pc, instr), options, ISymbol.eSymbolMemory.PROGRAM));
        }
    };
    
    /**
     * Short BEQZ and BNEZ: rx from bits 26..24 and an 8-bit offset from bits 23..16.
     */
    private Format F15M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x7000000,24));
            instr.operands.put("offset",MaskNShift(word1,0xFF0000,16));
        }

        @Override
        long CalculateTargetAddress(long pc, Instruction instr) {
            return pc + 2 + ((byte) (int) instr.operands.get("offset") << 1);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s", instruction, REGS16[instr.operands.get("rx")], GetSymbol(CalculateTargetAddress(pc, instr), options, ISymbol.eSymbolMemory.PROGRAM));
        }
    };
    
    /**
     * Extended BEQZ and BNEZ. rx comes from second-halfword bits 10..8, and the 16-bit offset uses
     * the same target rule as F14M16.
     */
    private Format F16M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x700,8));
            int imm = MaskNShift(word1,0x1F0000,5);
            imm |= MaskNShift(word1,0x7E00000,16);
            imm |= MaskNShift(word1,0x1F,0);
            instr.operands.put("offset",imm);
        }

        @Override
        long CalculateTargetAddress(long pc, Instruction instr) {
            return pc + 4 + ((short) (int) instr.operands.get("offset") << 1);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s", instruction, REGS16[instr.operands.get("rx")], GetSymbol(CalculateTargetAddress(pc, instr), options, ISymbol.eSymbolMemory.PROGRAM));
        }
    };
    
    /**
     * SDBBP and BREAK. A 6-bit code from bits 26..21 is decoded, but only the mnemonic is printed.
     */
    private Format F17M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("code",MaskNShift(word1,0x7E00000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s", instruction);
        }
    };
    
    /**
     * Short BTEQZ and BTNEZ. There is no register operand, and the byte offset follows the same
     * target rule as F15M16.
     */
    private Format F18M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("offset",MaskNShift(word1,0xFF0000,16));
        }

        @Override
        long CalculateTargetAddress(long pc, Instruction instr) {
            return pc + 2 + ((byte) (int) instr.operands.get("offset") << 1);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s", instruction, GetSymbol(CalculateTargetAddress(pc, instr), options, ISymbol.eSymbolMemory.PROGRAM));
        }
    };

    /**
     * Extended BTEQZ and BTNEZ, with the rebuilt 16-bit offset and target pc + 4 + offset times 2.
     */
    private Format F19M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            int imm = MaskNShift(word1,0x1F0000,5);
            imm |= MaskNShift(word1,0x7E00000,16);
            imm |= MaskNShift(word1,0x1F,0);
            instr.operands.put("offset",imm);
        }

        @Override
        long CalculateTargetAddress(long pc, Instruction instr) {
            return pc + 4 + ((short) (int) instr.operands.get("offset") << 1);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s", instruction, GetSymbol(CalculateTargetAddress(pc, instr), options, ISymbol.eSymbolMemory.PROGRAM));
        }
    };
    
    /**
     * Short SLTI, SLTIU, LI and CMPI. The 8-bit immediate is printed unsigned, so 0xFF appears as
     * 255.
     */
    private Format F20M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x7000000,24));
            instr.operands.put("immediate",MaskNShift(word1,0xFF0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %d", instruction, REGS16[instr.operands.get("rx")], instr.operands.get("immediate"));
        }
    };
    
    /**
     * Extended SLTI, SLTIU, LI and CMPI. rx comes from the second halfword, and the rebuilt 16-bit
     * immediate is printed unsigned, up to 65535.
     */
    private Format F21M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x700,8));
            int imm = MaskNShift(word1,0x1F0000,5);
            imm |= MaskNShift(word1,0x7E00000,16);
            imm |= MaskNShift(word1,0x1F,0);
            instr.operands.put("immediate",imm);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %d", instruction, REGS16[instr.operands.get("rx")], instr.operands.get("immediate"));
        }
    };
    
    /**
     * 16-bit JAL and JALX, which span two halfwords and take no size argument in their table
     * entries. The 26-bit index moves bits 20..16 up to 25..21 and bits 25..21 down to 20..16, and
     * keeps the second halfword as bits 15..0. For word1 0x00200010 this gives 0x10010.
     */
    private Format F22M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            int imm = (int)((word1 & 0x1f0000) << 5);
            imm |= (int)((word1 & 0x3e00000) >> 5);
            imm |= (int)(word1 & 0xffff);
            instr.operands.put("target",imm);
        }

        @Override
        long CalculateTargetAddress(long pc, Instruction instr) {
            return (((int)instr.operands.get("target")) << 2) | ((pc + 4) & 0xF0000000L);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s", instruction, GetSymbol(CalculateTargetAddress(pc, instr), options, ISymbol.eSymbolMemory.PROGRAM));
        }
    };
    
    /**
     * Register jumps from the JALRC table. rx comes from bits 26..24, and the three flag bits
     * 23..21 are stored as nd, l and ra. The JALRC table is indexed by those same three bits.
     */
    private Format F23M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x7000000,24));
            instr.operands.put("nd",MaskNShift(word1,0x800000,23));
            instr.operands.put("l",MaskNShift(word1,0x400000,22));
            instr.operands.put("ra",MaskNShift(word1,0x200000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            // In the JALRC table, l is set in slots 2, 3, 6 and 7, and only 2 (JALR) and 6 (JALRC)
            // are filled. Those two print an explicit RA destination before rx, and every other
            // slot using this format prints rx alone.
            if ((int)instr.operands.get("l") == 1)
                instr.instruction = String.format("%s RA, %s", instruction, REGS16[instr.operands.get("rx")]);
            else
                instr.instruction = String.format("%s %s", instruction, REGS16[instr.operands.get("rx")]);
        }
    };
    
    /**
     * Slots 1 and 5 of the JALRC table, where ra is set and l is clear. They jump through RA with
     * no rx operand, so the text is JR RA or JRC RA.
     */
    private Format F24M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("nd",MaskNShift(word1,0x800000,23));
            instr.operands.put("l",MaskNShift(word1,0x400000,22));
            instr.operands.put("ra",MaskNShift(word1,0x200000,21));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s RA", instruction);
        }
    };
    
    /**
     * Short LB, LBU and SB. The 5-bit offset from bits 20..16 is printed unscaled, so 31 prints as
     * 31(rx).
     */
    private Format F25M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ry",MaskNShift(word1,0xE00000,21));
            instr.operands.put("offset",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("rx",MaskNShift(word1,0x7000000,24));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %d(%s)", instruction, REGS16[instr.operands.get("ry")], instr.operands.get("offset"), REGS16[instr.operands.get("rx")]);
        }
    };
    
    /**
     * Extended loads and stores. ry and rx come from second-halfword bits 7..5 and 10..8, and the
     * rebuilt 16-bit offset is printed signed.
     */
    private Format F26M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ry",MaskNShift(word1,0xE0,5));
            int imm = MaskNShift(word1,0x1F0000,5);
            imm |= MaskNShift(word1,0x7E00000,16);
            imm |= MaskNShift(word1,0x1F,0);
            instr.operands.put("offset",imm);
            instr.operands.put("rx",MaskNShift(word1,0x700,8));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %d(%s)", instruction, REGS16[instr.operands.get("ry")], (short)(int)instr.operands.get("offset"), REGS16[instr.operands.get("rx")]);
        }
    };
    
    /**
     * Short LWPC. The printed mnemonic is fixed as LW, with the address written relative to PC.
     */
    private Format F27M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x7000000,24));
            instr.operands.put("offset",MaskNShift(word1,0xFF0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            // The byte offset is multiplied by 4 before printing, so 0xFF appears as 1020(PC).
            instr.instruction = String.format("LW %s, %d(PC)", REGS16[instr.operands.get("rx")], (int)instr.operands.get("offset") << 2);
        }
    };
    
    /**
     * Extended LWPC. The rebuilt 16-bit offset is printed signed and without scaling.
     */
    private Format F28M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x700,8));
            int imm = MaskNShift(word1,0x1F0000,5);
            imm |= MaskNShift(word1,0x7E00000,16);
            imm |= MaskNShift(word1,0x1F,0);
            instr.operands.put("offset",imm);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("LW %s, %d(PC)", REGS16[instr.operands.get("rx")], (short)(int)instr.operands.get("offset"));
        }
    };
    
    /**
     * Short LWSP and SWSP. rx comes from bits 26..24 and the offset from bits 23..16.
     */
    private Format F29M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x7000000,24));
            instr.operands.put("offset",MaskNShift(word1,0xFF0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            // substring(0,2) trims the table names to LW or SW, because SP is printed as the base.
            // The offset is printed as decoded.
            instr.instruction = String.format("%s %s, %d(SP)",instruction.substring(0,2), REGS16[instr.operands.get("rx")], instr.operands.get("offset"));
        }
    };
    
    /**
     * Extended LWSP and SWSP, with rx from the second halfword and the 16-bit offset signed. The
     * mnemonic is trimmed the same way.
     */
    private Format F30M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x700,8));
            int imm = MaskNShift(word1,0x1F0000,5);
            imm |= MaskNShift(word1,0x7E00000,16);
            imm |= MaskNShift(word1,0x1F,0);
            instr.operands.put("offset",imm);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %d(SP)",instruction.substring(0,2), REGS16[instr.operands.get("rx")], (short)(int)instr.operands.get("offset"));
        }
    };
    
    /**
     * Single-register form for MFHI, MFLO, ZEB, ZEH, SEB and SEH, using rx from bits 26..24.
     */
    private Format F31M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x7000000,24));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s", instruction, REGS16[instr.operands.get("rx")]);
        }
    };
    
    /**
     * MOVE32R. The 5-bit destination is assembled from bits 20..19 as its top two bits and bits
     * 23..21 as its low three. With bits 23..21 = 101 and bits 20..19 = 01 this gives 13, which
     * REGS names T5. rz comes from bits 18..16.
     */
    private Format F32M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            int r32 = MaskNShift(word1,0x180000,16);
            r32 |= MaskNShift(word1,0xE00000,21);
            instr.operands.put("r32",r32);
            instr.operands.put("rz",MaskNShift(word1,0x70000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            // With both fields 0 the move prints as NOP. Otherwise the 5-bit destination is named
            // from REGS and the 3-bit source from REGS16.
            if ((int)instr.operands.get("r32") == 0 && (int)instr.operands.get("rz") == 0)
                instr.instruction = String.format("NOP");
            else
                instr.instruction = String.format("MOVE %s, %s", REGS[instr.operands.get("r32")], REGS16[instr.operands.get("rz")]);
        }
    };
    
    /**
     * MOVER32 reads its 5-bit source directly from bits 20..16, with no reordering, and its 3-bit
     * destination from bits 23..21.
     */
    private Format F33M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ry",MaskNShift(word1,0xE00000,21));
            instr.operands.put("r32",MaskNShift(word1,0x1F0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("MOVE %s, %s", REGS16[instr.operands.get("ry")], REGS[instr.operands.get("r32")]);
        }
    };
    
    /**
     * Short SAVE and RESTORE. The flags for RA, S0 and S1 come from bits 22, 21 and 20, and a
     * 4-bit frame size from bits 19..16.
     */
    private Format F34M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ra",MaskNShift(word1,0x400000,22));
            instr.operands.put("s0",MaskNShift(word1,0x200000,21));
            instr.operands.put("s1",MaskNShift(word1,0x100000,20));
            instr.operands.put("framesize",MaskNShift(word1,0x0F0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            String regs = new String();
            if ((int)instr.operands.get("ra") == 1)
                regs = regs.concat("RA, ");
            if ((int)instr.operands.get("s0") == 1)
                regs = regs.concat("S0, ");
            if ((int)instr.operands.get("s1") == 1)
                regs = regs.concat("S1, ");
            // Each listed register adds its name and a trailing ", ", so the frame size follows
            // directly. A frame field of 0 stands for 128, and any other value is multiplied by 8:
            // RA and S0 with field 4 prints SAVE RA, S0, 32.
            instr.instruction = String.format("%s %s%d", instruction, regs, instr.operands.get("framesize") == 0 ? 128 : (int)instr.operands.get("framesize") << 3);
        }
    };
    
    /**
     * Extended SAVE and RESTORE. The RA, S0 and S1 flags are bits 6, 5 and 4 of the second
     * halfword. xsregs comes from bits 26..24 and aregs from bits 19..16.
     */
    private Format F35M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ra",MaskNShift(word1,0x40,6));
            instr.operands.put("xsregs",MaskNShift(word1,0x7000000,24));
            instr.operands.put("aregs",MaskNShift(word1,0xF0000,16));
            instr.operands.put("s0",MaskNShift(word1,0x20,5));
            instr.operands.put("s1",MaskNShift(word1,0x10,4));
            // The 8-bit frame size is rebuilt from bits 23..20 as its high nibble and bits 3..0 as
            // its low nibble, and is printed times 8, with no special case for 0.
            int framesize = MaskNShift(word1,0xF00000,16);
            framesize |= MaskNShift(word1,0xF,0);
            instr.operands.put("framesize",framesize);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            String regs = new String();
            if ((int)instr.operands.get("ra") == 1)
                regs = regs.concat("RA, ");
            // xsregs 1 names S2 alone, and larger values name a range ending at S(xsregs + 1): 3
            // prints S2..S4.
            if ((int)instr.operands.get("xsregs") == 1)
                regs = regs.concat("S2, ");
            else if ((int)instr.operands.get("xsregs") > 1)
                regs = regs.concat(String.format("S2..S%d, ",(int)instr.operands.get("xsregs") + 1));

            // Only some aregs codes add argument registers. 1, 5, 9 and 13 add A3; 2, 6 and 10 add
            // A2..A3; 3 and 7 add A1..A3; 11 adds A0..A3. Every other code adds nothing to the
            // list.
            switch((int)instr.operands.get("aregs")) {
                case 1:
                case 5:
                case 9:
                case 13:
                    regs = regs.concat("A3, ");
                    break;
                case 2:
                case 6:
                case 10:
                    regs = regs.concat("A2..A3, ");
                    break;
                case 3:
                case 7:
                    regs = regs.concat("A1..A3, ");
                    break;
                case 11:
                    regs = regs.concat("A0..A3, ");
                    break;
            }

            if ((int)instr.operands.get("s0") == 1)
                regs = regs.concat("S0, ");
            if ((int)instr.operands.get("s1") == 1)
                regs = regs.concat("S1, ");
            instr.instruction = String.format("%s %s%d", instruction, regs, (int)instr.operands.get("framesize") << 3);
        }
    };
    
    /**
     * Short SLL, SRL and SRA. rx comes from bits 26..24, ry from bits 23..21 and a 3-bit amount
     * from bits 20..18.
     */
    private Format F36M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x7000000,24));
            instr.operands.put("ry",MaskNShift(word1,0xE00000,21));
            instr.operands.put("sa",MaskNShift(word1,0x1C0000,18));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            // A 3-bit amount of 0 is printed as 8, so the shift range is 1 to 8.
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS16[instr.operands.get("rx")], REGS16[instr.operands.get("ry")], (int)instr.operands.get("sa") == 0 ? 8 : instr.operands.get("sa"));
        }
    };
    
    /**
     * Extended shifts. rx and ry come from second-halfword bits 10..8 and 7..5, and the full 5-bit
     * amount from bits 26..22 is printed as is.
     */
    private Format F37M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("rx",MaskNShift(word1,0x700,8));
            instr.operands.put("ry",MaskNShift(word1,0xE0,5));
            instr.operands.put("sa",MaskNShift(word1,0x7C00000,22));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS16[instr.operands.get("rx")], REGS16[instr.operands.get("ry")], instr.operands.get("sa"));
        }
    };
    
    /**
     * SLLV prints ry before rx, the reverse of F12M16, which the RR table uses for SRLV and SRAV.
     */
    private Format F38M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ry",MaskNShift(word1,0xE00000,21));
            instr.operands.put("rx",MaskNShift(word1,0x7000000,24));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %s", instruction, REGS16[instr.operands.get("ry")], REGS16[instr.operands.get("rx")]);
        }
    };
    
    /**
     * Short SWRASP, printed as SW RA, n(SP), with the byte offset multiplied by 4: field 3 gives
     * 12(SP).
     */
    private Format F39M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("offset",MaskNShift(word1,0xFF0000,16));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("SW RA, %d(SP)", (int)instr.operands.get("offset") << 2);
        }
    };
    
    /**
     * Extended SWRASP. The rebuilt 16-bit offset is printed signed and not scaled.
     */
    private Format F40M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            int imm = MaskNShift(word1,0x1F0000,5);
            imm |= MaskNShift(word1,0x7E00000,16);
            imm |= MaskNShift(word1,0x1F,0);
            instr.operands.put("offset",imm);
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("SW RA, %d(SP)", (short)(int)instr.operands.get("offset"));
        }
    };
    
    /**
     * Short LH and SH. The 5-bit offset is doubled before printing, so 31 becomes 62.
     */
    private Format F41M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ry",MaskNShift(word1,0xE00000,21));
            instr.operands.put("offset",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("rx",MaskNShift(word1,0x7000000,24));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %d(%s)", instruction, REGS16[instr.operands.get("ry")], (int)instr.operands.get("offset") << 1, REGS16[instr.operands.get("rx")]);
        }
    };
    
    /**
     * Short LW and SW. The 5-bit offset is multiplied by 4, so 31 becomes 124.
     */
    private Format F42M16 = new Format(){
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr) {
            instr.operands.put("ry",MaskNShift(word1,0xE00000,21));
            instr.operands.put("offset",MaskNShift(word1,0x1F0000,16));
            instr.operands.put("rx",MaskNShift(word1,0x7000000,24));
        }

        @Override
        void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s, %d(%s)", instruction, REGS16[instr.operands.get("ry")], (int)instr.operands.get("offset") << 2, REGS16[instr.operands.get("rx")]);
        }
    };

    /**
     * Selected from I8X slot 4 by bit 7 of the second halfword, which chooses RESTORE (0) or SAVE
     * (1) in the extended encoding.
     */
    private Opcode[] SRVSX = {
            new Opcode("RESTORE", F35M16),
            new Opcode("SAVE", F35M16),
    };

    /**
     * Reached from EXTEND slot 12 and indexed by bits 10..8 of the second halfword, mirroring I8.
     * Slots 5 to 7 are empty, because the move forms have no extended version here.
     */
    private Opcode[] I8X = {
            new Opcode("BTEQZ", F19M16),
            new Opcode("BTNEZ", F19M16),
            new Opcode("SWRASP", F40M16),
            new Opcode("ADJSP", F8M16),
            new Opcode(SRVSX, 0x80),
            new Opcode(),
            new Opcode(),
            new Opcode(),
    };

    /**
     * Selected from EXTEND slot 8 by bit 4. Only the ADDIU at 0 is filled.
     */
    private Opcode[] RRIAX = {
            new Opcode("ADDIU",F4M16),
            new Opcode(),
    };

    /**
     * Selected from EXTEND slot 6 by bits 1..0. Slot 1 is empty, and the others match SHIFT.
     */
    private Opcode[] SHIFTX = {
            new Opcode("SLL", F37M16),
            new Opcode(),
            new Opcode("SRL", F37M16),
            new Opcode("SRA", F37M16),
    };

    /**
     * Reached from OPCODE16 slot 30 and indexed by bits 15..11, the opcode of the second halfword.
     * Its layout therefore mirrors OPCODE16 slot for slot, except that slot 3, where OPCODE16 has
     * JAL, is empty. Its entries omit the 2 that one-halfword entries pass, and its formats take
     * operands from both halves.
     */
    private Opcode[] EXTEND = {
            new Opcode("ADDIUSP", F10M16),
            new Opcode("ADDIUPC", F6M16),
            new Opcode("B", F14M16),
            new Opcode(),
            new Opcode("BEQZ", F16M16),
            new Opcode("BNEZ", F16M16),
            new Opcode(SHIFTX, 0x3),
            new Opcode(),
            new Opcode(RRIAX, 0x10),
            new Opcode("ADDIU8", F2M16),
            new Opcode("SLTI", F21M16),
            new Opcode("SLTIU", F21M16),
            new Opcode(I8X, 0x700),
            new Opcode("LI", F21M16),
            new Opcode("CMPI", F21M16),
            new Opcode(),
            new Opcode("LB", F26M16),
            new Opcode("LH", F26M16),
            new Opcode("LWSP", F30M16),
            new Opcode("LW", F26M16),
            new Opcode("LBU", F26M16),
            new Opcode("LHU", F26M16),
            new Opcode("LWPC", F28M16),
            new Opcode(),
            new Opcode("SB", F26M16),
            new Opcode("SH", F26M16),
            new Opcode("SWSP", F30M16),
            new Opcode("SW", F26M16),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
    };

    /**
     * Selected from RR slot 17 by bits 23..21, giving the zero- and sign-extend forms at 0, 1, 4
     * and 5.
     */
    private Opcode[] CNVT = {
            new Opcode("ZEB", 2, F31M16),
            new Opcode("ZEH", 2, F31M16),
            new Opcode(),
            new Opcode(),
            new Opcode("SEB", 2, F31M16),
            new Opcode("SEH", 2, F31M16),
            new Opcode(),
            new Opcode(),
    };

    /**
     * Selected from RR slot 0 by bits 23..21, the same three bits that F23M16 and F24M16 store as
     * nd, l and ra. Slots 3 and 7 are empty.
     */
    private Opcode[] JALRC = {
            new Opcode("JR", 2, F23M16),
            new Opcode("JR", 2, F24M16),
            new Opcode("JALR", 2, F23M16),
            new Opcode(),
            new Opcode("JRC", 2, F23M16),
            new Opcode("JRC", 2, F24M16),
            new Opcode("JALRC", 2, F23M16),
            new Opcode(),
    };

    /**
     * Reached from OPCODE16 slot 29 and indexed by bits 20..16, the low five bits of the halfword.
     * Slot 0 leads to JALRC and slot 17 to CNVT.
     */
    private Opcode[] RR = {
            new Opcode(JALRC, 0xE00000),
            new Opcode("SDBBP", 2, F17M16),
            new Opcode("SLT", 2, F12M16),
            new Opcode("SLTU", 2, F12M16),
            new Opcode("SLLV", 2, F38M16),
            new Opcode("BREAK", 2, F17M16),
            new Opcode("SRLV", 2, F12M16),
            new Opcode("SRAV", 2, F12M16),
            new Opcode(),
            new Opcode(),
            new Opcode("CMP", 2, F12M16),
            new Opcode("NEG", 2, F12M16),
            new Opcode("AND", 2, F12M16),
            new Opcode("OR", 2, F12M16),
            new Opcode("XOR", 2, F12M16),
            new Opcode("NOT", 2, F12M16),
            new Opcode("MFHI", 2, F31M16),
            new Opcode(CNVT, 0xE00000),
            new Opcode("MFLO", 2, F31M16),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode("MULT", 2, F12M16),
            new Opcode("MULTU", 2, F12M16),
            new Opcode("DIV", 2, F12M16),
            new Opcode("DIVU", 2, F12M16),
            new Opcode(),
            new Opcode(),
            new Opcode(),
            new Opcode(),
    };

    /**
     * Selected from OPCODE16 slot 28 by bits 17..16. Only ADDU at 1 and SUBU at 3 are filled.
     */
    private Opcode[] RRR = {
            new Opcode(),
            new Opcode("ADDU", 2, F11M16),
            new Opcode(),
            new Opcode("SUBU", 2, F11M16),
    };

    /**
     * Selected from I8 slot 4 by bit 23: RESTORE when clear, SAVE when set.
     */
    private Opcode[] SRVS = {
            new Opcode("RESTORE", 2, F34M16),
            new Opcode("SAVE", 2, F34M16),
    };

    /**
     * Reached from OPCODE16 slot 12 and indexed by bits 26..24. Slot 4 leads to SRVS, slots 5 and
     * 7 are the two register moves, and slot 6 is empty.
     */
    private Opcode[] I8 = {
            new Opcode("BTEQZ", 2, F18M16),
            new Opcode("BTNEZ", 2, F18M16),
            new Opcode("SWRASP", 2, F39M16),
            new Opcode("ADJSP", 2, F7M16),
            new Opcode(SRVS, 0x800000),
            new Opcode("MOVE32R", 2, F32M16),
            new Opcode(),
            new Opcode("MOVER32", 2, F33M16),
    };

    /**
     * Selected from OPCODE16 slot 8 by bit 20. Only ADDIU at 0 is filled.
     */
    private Opcode[] RRIA = {
            new Opcode("ADDIU", 2, F3M16),
            new Opcode(),
    };

    /**
     * Selected from OPCODE16 slot 6 by bits 17..16. Slot 1 is empty.
     */
    private Opcode[] SHIFT = {
            new Opcode("SLL", 2, F36M16),
            new Opcode(),
            new Opcode("SRL", 2, F36M16),
            new Opcode("SRA", 2, F36M16),
    };

    /**
     * Selected from OPCODE16 slot 3 by bit 26, which separates JAL from JALX. Both use F22M16,
     * whose index fields do not include that bit.
     */
    private Opcode[] JAL = {
            new Opcode("JAL", F22M16),
            new Opcode("JALX", F22M16),
    };

    /**
     * Root of the 16-bit tables, indexed by bits 31..27, which after Swap are the top five bits of
     * the halfword at pc. Slot 3 leads to JAL, 28 to RRR, 29 to RR and 30 to EXTEND.
     */
    private Opcode[] OPCODE16 = {
            new Opcode("ADDIUSP", 2, F9M16),
            new Opcode("ADDIUPC", 2, F5M16),
            new Opcode("B", 2, F13M16),
            new Opcode(JAL, 0x4000000),
            new Opcode("BEQZ", 2, F15M16),
            new Opcode("BNEZ", 2, F15M16),
            new Opcode(SHIFT, 0x30000),
            new Opcode(),
            new Opcode(RRIA, 0x100000),
            new Opcode("ADDIU8", 2, F1M16),
            new Opcode("SLTI", 2, F20M16),
            new Opcode("SLTIU", 2, F20M16),
            new Opcode(I8, 0x7000000),
            new Opcode("LI", 2, F20M16),
            new Opcode("CMPI", 2, F20M16),
            new Opcode(),
            new Opcode("LB", 2, F25M16),
            new Opcode("LH", 2, F41M16),
            new Opcode("LWSP", 2, F29M16),
            new Opcode("LW", 2, F42M16),
            new Opcode("LBU", 2, F25M16),
            new Opcode("LHU", 2, F25M16),
            new Opcode("LWPC", 2, F27M16),
            new Opcode(),
            new Opcode("SB", 2, F25M16),
            new Opcode("SH", 2, F41M16),
            new Opcode("SWSP", 2, F29M16),
            new Opcode("SW", 2, F42M16),
            new Opcode(RRR, 0x30000),
            new Opcode(RR, 0x1F0000),
            new Opcode(EXTEND, 0xF800),
            new Opcode(),
    };

    /**
     * Names for 3-bit register fields. Index 0 is S0, not ZERO as in REGS, so rx 0 prints S0.
     * F32M16 and F33M16 use this array for their 3-bit side and REGS for their 5-bit side.
     */
    private String[] REGS16 = {"S0", "S1", "V0", "V1", "A0", "A1", "A2", "A3"};
}
