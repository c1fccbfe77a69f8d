/*
 * Disassembles code for a debugger in which bit 0 of an address picks the decoder. An odd address
 * is decoded here, through a tree of Opcode tables rooted at MAJOR. An even address goes whole to
 * a PIC32Strategy. Every public override tests bit 0 of pc and clears it before reading memory or
 * decoding. Words are read from the first model in mems whose virtual memory accepts the address.
 * Each leaf Opcode carries a Format: DecodeOperands fills instr.operands, Print builds the text,
 * and branch formats also supply CalculateTargetAddress for GetTargetAddress and symbol lookup.
 * IsCall sorts decoded jumps and grows instr.inc.
 */
package com.microchip.mplab.mdbcore.disasm;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.eSymbolMemory;
import com.microchip.mplab.mdbcore.disasm.DisAsm.Instruction;
import com.microchip.mplab.mdbcore.disasm.DisAsm.OPTIONS;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;

/**
 * Strategy for the odd-address path. It appends boot memory to the models searched on reads and
 * keeps a PIC32Strategy for even addresses. Formats for 32-bit encodings pass word1 through Swap
 * before taking fields out. Formats for 16-bit encodings use word1 as given, and their masks stay
 * below 0x0400. The Format classes here never read word2, though DecodeOperands receives it.
 */
public class PIC32MStrategy extends BaseStrategy{
    
    /**
     * Decoder for the even-address path. Every override hands it a pc whose bit 0 is already
     * clear. It is set once in the constructor and never reassigned, so it is never null once
     * construction ends.
     */
    private BaseStrategy mips32 = null;
    
    /**
     * The order matters. mems is used just after super returns, so the base constructor must leave
     * it ready for add. The PIC32Strategy is built from the same assembly as this object, so both
     * paths work on one project's memory.
     */
    public PIC32MStrategy(Assembly assembly)
    {
        super( assembly, 4);
        // Boot memory goes after the models already in mems. Each read loop in this class stops at
        // the first model that accepts the address, so those earlier models win wherever ranges
        // overlap.
        mems.add(assembly.getLookup().lookup(BootMemory.class));
        mips32 = new PIC32Strategy(assembly);
    }
    
    
    /**
     * Bit 0 of pc picks the decoder. With pc 0x9D000101, bit 0 is set, so the inherited decoder
     * runs at 0x9D000100. With pc 0x9D000100, the PIC32Strategy gets the same value. The
     * 0xFFFFFFFEL mask also drops any bits above 31, so both paths receive an even address of 32
     * bits.
     */
    @Override
    public Instruction Disassemble(long word1, long word2, long pc, long bank, DisAsm.OPTIONS options, Instruction instr) throws InvalidInstructionException{
        if((pc & 0x1) == 1){
            // The cleared pc is what the branch formats later use for their PC-relative targets,
            // so an odd pc never leaks into address math.
            return super.Disassemble(word1, word2, pc & 0xFFFFFFFEL, bank, options, instr);
        }
        // The even path passes both words, the bank, the options and instr through unchanged.
        return mips32.Disassemble(word1, word2, pc & 0xFFFFFFFEL, bank, options, instr);
        
    }
    
    /**
     * Reads the word itself, then decodes it. For an odd pc it walks mems in order and keeps the
     * first word found. It then calls the five-argument overload with pc still odd, so that
     * overload takes the inherited path and clears bit 0 on its own. An even pc goes to the
     * PIC32Strategy with no read here.
     */
    @Override
    public DisAsm.Instruction Disassemble(long pc, DisAsm.OPTIONS options, DisAsm.Instruction instr) throws InvalidInstructionException {
        if((pc & 0x1) == 1){
            // Stays 0 when no model in mems accepts the address, and that 0 is then decoded like
            // any other word rather than reported as unreadable.
            long word = 0;
            for(MemoryModel mem: mems){
                Memory vm = mem.GetVirtualMemory();
                // Only the address with bit 0 cleared is checked and read. pc itself keeps the bit
                // for the overload call below.
                if(vm.IsValidAddress(pc & 0xFFFFFFFEL)){
                    word = vm.ReadWord(pc & 0xFFFFFFFEL); 
                    break;
                }
            }
            // word2 and bank are both 0 here. No Format in this class reads word2, so only word1
            // affects the text produced on this path.
            return Disassemble(word, 0, pc, 0, options, instr);
        }
        // The even path skips the memory walk above entirely.
        return mips32.Disassemble(pc, options, instr); 
    }

    /**
     * Sorts the instruction at an odd pc by its decoded mnemonic. When instr is not null, it grows
     * instr.inc by 2, by 4, or by the size of the next instruction. An even pc goes to the
     * PIC32Strategy. A word that fails to decode gives false instead of an exception.
     */
    @Override
    public boolean IsCall(long word, long pc, DisAsm.Instruction instr) {
        if((pc & 0x1) == 1){
            DisAsm.Instruction decoded;
            try {
                // Bank 0 and REGISTERS_ONLY are fixed here because only decoded.opcode is looked
                // at. The cleared address keeps any PC-relative target math in this decode on an
                // even value.
                decoded = super.Disassemble(word, 0, pc & 0xFFFFFFFEL, 0, DisAsm.OPTIONS.REGISTERS_ONLY, instr);
                // Prefix order matters. JALRS16, JALRS.HB and JALS32 also start with "JAL", so
                // this test must come first for them to add 2 and not 4.
                if(decoded.opcode.startsWith("JALRS") || decoded.opcode.startsWith("JALS")){
                    if(instr != null){
                        instr.inc += 2;
                    }
                    return true;
                }else if(decoded.opcode.startsWith("JAL") || decoded.opcode.equals("JR") || decoded.opcode.equals("JR.HB")){
                    if(instr != null){
                        instr.inc += 4;
                    }
                    return true;
                }else if(decoded.opcode.equals("JR16") || decoded.opcode.equals("J32")){
                    if(instr != null){
                        // The instruction right after this one (pc + its own size) is decoded, and
                        // its size is added to inc, so the step covers both instructions. pc still
                        // has bit 0 set, so the follow-on decode also takes the table path.
                        // It goes to a new object, so the jump decoded into instr is kept.
                        DisAsm.Instruction ins = Disassemble(pc + decoded.inc, DisAsm.OPTIONS.REGISTERS_ONLY, null);
                        instr.inc += ins.inc;
                    }
                    return true;
                }else if(decoded.opcode.startsWith("J")){
                    return true;
                }else{
                    return false;
                }
            } catch (InvalidInstructionException e) {
                return false;
            }
        }
        // Even-path classification, with the caller's word and instr passed through.
        return mips32.IsCall(word, pc, instr); 
    }

    /**
     * Uses the same memory walk as the pc-only Disassemble: the first model that accepts the
     * address, or 0 if none does. pc stays odd, so the overload that takes a word picks the odd
     * path again.
     */
    @Override
    public boolean IsCall(long pc, DisAsm.Instruction instr) {
        if((pc & 0x1) == 1){
            long word = 0;
            for(MemoryModel mem: mems){
                Memory vm = mem.GetVirtualMemory();
                if(vm.IsValidAddress(pc & 0xFFFFFFFEL)){
                    word = vm.ReadWord(pc & 0xFFFFFFFEL); 
                    break;
                }
            }
            // instr is handed on as is, so the inc changes made by the word overload reach the
            // caller's object.
            return IsCall(word, pc, instr);
        }
        // Even addresses skip the memory walk here.
        return mips32.IsCall(pc, instr); 
    }

    /**
     * Returns the destination of the branch or jump at pc. On the odd path it returns -1 when the
     * root decode gives an opcode without a format. It decodes directly with Decode, GetOpcodeMask
     * and GetRootTable, then lets the chosen Format compute the target. For example, a BEQ32 at
     * 0x9D000100 with offset 0x0010 gives 0x9D000100 + 4 + 0x20 = 0x9D000124.
     */
    @Override
    public long GetTargetAddress(long pc) {
        if((pc & 0x1) == 1){
            // pc is overwritten with the even address, so the reads and the PC-relative math below
            // all use the cleared value.
            pc = pc & 0xFFFFFFFEL;
            long word1 = 0;
            long word2 = 0;
            // Returned as -1 when decode finds no format.
            long target = -1;
            Memory vm = null;
            // The loop leaves vm on the model where it stopped, and that same model supplies word2
            // below. vm stays null only when mems has no entries, and then word1 and word2 both
            // stay 0.
            for(MemoryModel mem: mems){
                vm= mem.GetVirtualMemory();
                if(vm.IsValidAddress(pc)){
                    word1 = vm.ReadWord(pc); 
                    break;
                }
            }
            // The root mask and table come from the overrides below. The Opcode returned carries
            // the Format and the size that the next steps use.
            Opcode op = Decode(word1, GetOpcodeMask(), GetRootTable());
            // A null format means there is nothing to decode, so target keeps -1.
            if (op.format!=null) {
                Instruction ins = new Instruction();
                // Guards the second read for the case where mems was empty and vm was never set.
                if(vm != null){
                    // The second word is read right after the decoded instruction, at pc plus
                    // op.size. For a 2-byte opcode at 0x9D000100, that is 0x9D000102.
                    word2 = vm.ReadWord(pc+op.size);
                }
                // The operands go into a fresh Instruction, so nothing the caller holds is touched
                // while the target is worked out.
                op.format.DecodeOperands(word1, word2, ins);
                // Target formats measure from the even pc set above. A format without its own
                // CalculateTargetAddress uses the Format base behaviour.
                target = op.format.CalculateTargetAddress(pc, ins);
            }
            return target;
        }
        // The even path gives back whatever the PIC32Strategy computes, with no bit handling here.
        return mips32.GetTargetAddress(pc); 
    }
    
    /**
     * MAJOR has 64 entries, one for each value of the six bits under GetOpcodeMask's 0xFC00. A
     * slot holds a leaf with a Format, a pointer to a sub-table with its own mask, or an empty
     * Opcode. For example, slot 0 leads to POOL32A under (long)63 << 16 = 0x3F0000, six bits for
     * its 64 entries. Slot 1 leads to POOL16A under mask 1, one bit for its two entries.
     */
    @Override
    protected Opcode[] GetRootTable() {
        return MAJOR;
    }

    /**
     * 0xFC00 covers bits 10 to 15, six bits in all, which matches the 64 entries of MAJOR. A wider
     * or narrower mask would need MAJOR resized to match.
     */
    @Override
    protected long GetOpcodeMask() {
        return 0xFC00;
    }
    
    /**
     * Swaps the two 16-bit halves of the low 32 bits. For 0x12345678: val << 16 is 0x123456780000,
     * the shifted-down half is 0x1234, and ORing them and masking to 32 bits leaves 0x56781234.
     * Bits of val above 31 are dropped. Every 32-bit format calls this first, so its field masks
     * apply to the swapped word.
     */
    private long Swap(long val){
        return ((val << 16)|((val >> 16) &0x0000FFFF))& 0xFFFFFFFFL;
    }
    
    /**
     * Two-register FPU form, printed as ft, fs. The fmt bits under 0x6000 are kept in the map but
     * not printed, because mnemonics such as ABS.S or CVT.D.W already name the width. Both
     * register fields are five bits wide, so they always fall inside the 32 entries of FPREGS.
     */
    private Format F1 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("fmt", MaskNShift(word1, 0x6000, 13));
            instr.operands.put("ft", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("fs", MaskNShift(word1, 0x1F0000, 16));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s", instruction, FPREGS[instr.operands.get("ft").intValue()], FPREGS[instr.operands.get("fs").intValue()]);
        }
    };
    
    /**
     * Three-GPR form used by MATH, MOV32 and most of the DSP tables. Decode stores rd, rt and rs,
     * but the text order is rd, rs, rt. For example, rd 2, rs 4 and rt 5 print "ADD V0, A0, A1".
     */
    private Format F2 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("rd", MaskNShift(word1, 0xF800, 11));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s, %s", instruction, REGS[instr.operands.get("rd").intValue()], REGS[instr.operands.get("rs").intValue()], REGS[instr.operands.get("rt").intValue()]);
        }
    };
    
    /**
     * FPU three-operand form, printed as fd, fs, ft. The two fmt bits under 0x300 are kept only in
     * the map. MATHF, MOVNZF and PLU share this format.
     */
    private Format F3 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("fd", MaskNShift(word1, 0xF800, 11));
            instr.operands.put("fs", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("ft", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("fmt", MaskNShift(word1, 0x300, 8));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s, %s", instruction, FPREGS[instr.operands.get("fd").intValue()], FPREGS[instr.operands.get("fs").intValue()], FPREGS[instr.operands.get("ft").intValue()]);
        }
    };
    
    /**
     * Register-plus-immediate form for ADDI32, ADDIU32, ORI32, XORI32, SLTI32, SLTIU32 and ANDI32,
     * printed as rt, rs, imm. The short cast makes the 16-bit immediate signed in the text: 0xFFFF
     * prints -1 and 0x7FFF prints 32767.
     */
    private Format F4 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("immediate", MaskNShift(word1, 0xFFFF, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS[instr.operands.get("rt").intValue()], REGS[instr.operands.get("rs").intValue()], (short)instr.operands.get("immediate").intValue());
        }
    };
    /**
     * ALNV.PS form: three FPU registers, then a GPR taken from the five bits under 0x07C0 and
     * named through REGS.
     */
    private Format F5 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("fd", MaskNShift(word1, 0xF800, 11));
            instr.operands.put("fs", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("ft", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("rs", MaskNShift(word1, 0x07C0, 6));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s, %s, %s", instruction, FPREGS[instr.operands.get("fd").intValue()], FPREGS[instr.operands.get("fs").intValue()], FPREGS[instr.operands.get("ft").intValue()], REGS[instr.operands.get("rs").intValue()]);
        }
    };
    /**
     * Compare-and-branch with two registers, used by BEQ32 and BNE32. The cast comes before the
     * shift, so the offset is signed before it is doubled. For example, offset 0xFFFE is -2, which
     * becomes -4, so the target is pc + 4 - 4, which is pc itself.
     */
    private Format F6 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("offset", MaskNShift(word1, 0xFFFF, 0));
        }
        long CalculateTargetAddress(long pc, Instruction instr){
            return  pc + 4 + ((short)instr.operands.get("offset").intValue() << 1);
        }  
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            // The text lists rs before rt. The target goes through GetSymbol on the enclosing
            // strategy with PROGRAM memory, so the branch operand is the text GetSymbol gives for
            // that address.
            instr.instruction = String.format("%s %s, %s, %s", instruction, REGS[instr.operands.get("rs").intValue()], REGS[instr.operands.get("rt").intValue()], PIC32MStrategy.this.GetSymbol(CalculateTargetAddress(pc, instr), options, eSymbolMemory.PROGRAM));
        }
    };
    /**
     * One-register branches from POOL32I, such as BLTZ, BGEZAL or BEQZC. The target uses the same
     * rule as the two-register form. For example, pc 0x9D000200 with offset 0x0008 gives 0x200 + 4
     * + 0x10, which is 0x9D000214.
     */
    private Format F7 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("offset", MaskNShift(word1, 0xFFFF, 0));
        }
        long CalculateTargetAddress(long pc, Instruction instr){
            return  pc + 4 + ((short)instr.operands.get("offset").intValue() << 1);
        }      
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s", instruction, REGS[instr.operands.get("rs").intValue()], PIC32MStrategy.this.GetSymbol(CalculateTargetAddress(pc, instr), options, eSymbolMemory.PROGRAM));
        }
    };
    /**
     * Condition branches such as BC1F, BC1T, BC2F, BC2T and BPOSGE32. The three cc bits under
     * 0x1C0000 appear in the text only when they are not zero: cc 0 gives "BC1F target" and cc 2
     * gives "BC1F 2, target".
     */
    private Format F8 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("cc", MaskNShift(word1, 0x1C0000, 18));
            instr.operands.put("offset", MaskNShift(word1, 0xFFFF,0));
        }
        long CalculateTargetAddress(long pc, Instruction instr){
            return  pc + 4 + ((short)instr.operands.get("offset").intValue() << 1);
        }     
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            if(instr.operands.get("cc").intValue() == 0){
                instr.instruction = String.format("%s %s", instruction,  PIC32MStrategy.this.GetSymbol(CalculateTargetAddress(pc, instr), options, eSymbolMemory.PROGRAM));
            }else{
                instr.instruction = String.format("%s %d, %s", instruction, instr.operands.get("cc"),  PIC32MStrategy.this.GetSymbol(CalculateTargetAddress(pc, instr), options, eSymbolMemory.PROGRAM));
            }
        }
    };
    /**
     * BREAK32 form. The code field under 0x03FFFFC0 is stored in the map, but Print shows only the
     * mnemonic.
     */
    private Format F9 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("code", MaskNShift(word1, 0x03FFFFC0, 6));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s", instruction);
        }
    };
    /**
     * FPU compare form for the CONDF entries, printed as fs, ft. The cc field is printed only when
     * it is not zero, as in "C.EQ.S F2, F4" against "C.EQ.S 1, F2, F4". fmt and cond stay in the
     * map.
     */
    private Format F10 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("ft", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("fs", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("cc", MaskNShift(word1, 0xE000, 13));
            instr.operands.put("fmt", MaskNShift(word1, 0xC00, 10));
            instr.operands.put("cond", MaskNShift(word1, 0x3C0, 6));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            if(instr.operands.get("cc").intValue() == 0){
                instr.instruction = String.format("%s %s, %s", instruction, FPREGS[instr.operands.get("fs").intValue()], FPREGS[instr.operands.get("ft").intValue()]);
            }else{
                instr.instruction = String.format("%s %d, %s, %s", instruction, instr.operands.get("cc"),  FPREGS[instr.operands.get("fs").intValue()], FPREGS[instr.operands.get("ft").intValue()]);
            }
        }
    };
    /**
     * CACHE form. The op field is printed in hex, followed by offset(base). The offset is taken
     * under mask 0xFFF.
     */
    private Format F11 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("op", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("offset", MaskNShift(word1, 0xFFF, 0));
            instr.operands.put("base", MaskNShift(word1, 0x1F0000, 16));
        }   
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s 0x%X, %d(%s)", instruction, instr.operands.get("op"), (short)instr.operands.get("offset").intValue(), REGS[instr.operands.get("base").intValue()]);
        }
    };
    /**
     * FPU rounding, SQRT and conversion form, printed as ft, fs. One fmt bit under 0x4000 is kept
     * in the map only.
     */
    private Format F12 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("ft", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("fs", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("fmt", MaskNShift(word1, 0x4000, 14));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s", instruction, FPREGS[instr.operands.get("ft").intValue()], FPREGS[instr.operands.get("fs").intValue()]);
        }
    };
    /**
     * Moves between a GPR and an FPU register, such as CFC1, MTC1 or MFHC1. rt is named from REGS
     * and fs from FPREGS, and the text keeps that order whichever way the move goes.
     */
    private Format F13 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("fs", MaskNShift(word1, 0x1F0000, 16));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s", instruction, REGS[instr.operands.get("rt").intValue()], FPREGS[instr.operands.get("fs").intValue()]);
        }
    };
    /**
     * Two-GPR form printed as rt, rs. MATHX, PGPR, JALR, PREC1 and part of DSPCMP use it.
     */
    private Format F14 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s", instruction, REGS[instr.operands.get("rt").intValue()], REGS[instr.operands.get("rs").intValue()]);
        }
    };
    /**
     * Coprocessor-2 moves from CMFC2. Impl is indexed into REGS, the same as rt, so both fields
     * print as GPR names.
     */
    private Format F15 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("Impl", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s", instruction, REGS[instr.operands.get("rt").intValue()], REGS[instr.operands.get("Impl").intValue()]);
        }
    };
    /**
     * Form with no operands. The mnemonic itself is used as the format string, so it must not
     * contain a percent sign; TLBP, TLBWI, DERET and ERET do not.
     */
    private Format F16 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format(instruction);
        }
    };
    /**
     * Form with a single rs, used by MFT and DIEI (MFHI32, MTLO, DI, EI).
     */
    private Format F17 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s", instruction, REGS[instr.operands.get("rs").intValue()] );
        }
    };
    /**
     * EXT form. The size is printed as msbd + 1, so msbd 7 with lsb 4 prints "EXT rt, rs, 4, 8".
     */
    private Format F18 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("lsb", MaskNShift(word1, 0x07C0, 6));
            instr.operands.put("msbd", MaskNShift(word1, 0xF800, 11));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s, %d, %d", instruction, REGS[instr.operands.get("rt").intValue()], REGS[instr.operands.get("rs").intValue()], instr.operands.get("lsb"), instr.operands.get("msbd").intValue()+1);
        }
    };
    /**
     * INS form. The size is msb - lsb + 1, worked out on the unboxed map values: msb 15 with lsb 8
     * prints 8, while msb below lsb would print zero or a negative size.
     */
    private Format F19 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("lsb", MaskNShift(word1, 0x07C0, 6));
            instr.operands.put("msb", MaskNShift(word1, 0xF800, 11));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s, %d, %d", instruction, REGS[instr.operands.get("rt").intValue()], REGS[instr.operands.get("rs").intValue()], instr.operands.get("lsb"), instr.operands.get("msb")-instr.operands.get("lsb")+1);
        }
    };
    /**
     * Absolute jump form for JALS32, J32 and JAL32. The 26-bit index is doubled and ORed with bits
     * 27 to 31 of pc + 4. For example, pc 0x9D000100 with index 0x80 gives 0x100 | 0x98000000 =
     * 0x98000100. The largest doubled index is 0x07FFFFFE, which stays a positive int.
     */
    private Format F20 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("instr_index", MaskNShift(word1, 0x03FFFFFF, 0));
        }
        long CalculateTargetAddress(long pc, Instruction instr){
            return  instr.operands.get("instr_index").intValue() << 1 |  ((pc + 4) & 0xF8000000L);
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s", instruction,PIC32MStrategy.this.GetSymbol(CalculateTargetAddress(pc, instr),options, eSymbolMemory.PROGRAM));
        }
    };
    /**
     * GPR loads and stores with a 16-bit displacement, such as LW32, SB32 and LHU32. The short
     * cast makes the offset signed, so 0xFFF0 prints as -16, as in "LW32 V0, -16(SP)".
     */
    private Format F21 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("base", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("offset", MaskNShift(word1, 0xFFFF, 0));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %d(%s)", instruction, REGS[instr.operands.get("rt").intValue()], (short)instr.operands.get("offset").intValue(), REGS[instr.operands.get("base").intValue()]);
        }
    };
    /**
     * FPU loads and stores (SWC132, LWC132, SDC132, LDC132). The register is named from FPREGS and
     * the base from REGS.
     */
    private Format F22 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("base", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("offset", MaskNShift(word1, 0xFFFF, 0));
            instr.operands.put("ft", MaskNShift(word1, 0x3E00000, 21));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %d(%s)", instruction, FPREGS[instr.operands.get("ft").intValue()], (short)instr.operands.get("offset").intValue(), REGS[instr.operands.get("base").intValue()]);
        }
    };
    /**
     * Loads and stores from POOL32B and POOL32C whose offset is taken under 0xFFF, printed as rt,
     * offset(base).
     */
    private Format F23 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("base", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("offset", MaskNShift(word1, 0xFFF, 0));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %d(%s)", instruction, REGS[instr.operands.get("rt").intValue()], (short)instr.operands.get("offset").intValue(), REGS[instr.operands.get("base").intValue()]);
        }
    };
    /**
     * Trap-immediate, LUI and similar POOL32I form. The immediate goes to String.format as a
     * short. Java's %X prints a negative Short as its 16-bit pattern, so 0xFFFF still shows as
     * FFFF.
     */
    private Format F24 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("immediate", MaskNShift(word1, 0xFFFF, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, 0x%X", instruction, REGS[instr.operands.get("rs").intValue()], (short)instr.operands.get("immediate").intValue());
        }
    };
    /**
     * Indexed FPU loads and stores (LWXC1, SWXC1, LUXC1, SUXC1). The index register field is
     * printed as a number in the offset position before (base).
     */
    private Format F25 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("base", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("index", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("fd", MaskNShift(word1, 0x0F800, 11));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %d(%s)", instruction, FPREGS[instr.operands.get("fd").intValue()], (short)instr.operands.get("index").intValue(), REGS[instr.operands.get("base").intValue()]);
        }
    };
    /**
     * Four-register FPU multiply-add form (MADD.S, NMSUB.PS and so on). fr comes from the five
     * bits under 0x07C0, and the text order is fd, fr, fs, ft.
     */
    private Format F26 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("fd", MaskNShift(word1, 0x0F800, 11));
            instr.operands.put("fs", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("ft", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("fr", MaskNShift(word1, 0x07C0, 6));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s, %s, %s", instruction, FPREGS[instr.operands.get("fd").intValue()], FPREGS[instr.operands.get("fr").intValue()], FPREGS[instr.operands.get("fs").intValue()], FPREGS[instr.operands.get("ft").intValue()]);
        }
    };
    /**
     * CP0 moves (MFC0, MTC0). The three sel bits under 0x3800 pick one of the eight rows of
     * CP0REGS, and the five rs bits pick the column. For example, sel 0 with rs 12 prints Status,
     * and sel 1 with rs 12 prints IntCtl.
     */
    private Format F27 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("sel", MaskNShift(word1, 0x3800, 11));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s", instruction, REGS[instr.operands.get("rt").intValue()], CP0REGS[instr.operands.get("sel").intValue()][instr.operands.get("rs").intValue()]);
        }
    };
    /**
     * GPR conditional moves MOVF and MOVT, printed as rt, rs and the cc bits under 0xE000 in
     * decimal.
     */
    private Format F28 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("cc", MaskNShift(word1, 0xE000, 13));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS[instr.operands.get("rt").intValue()], REGS[instr.operands.get("rs").intValue()], instr.operands.get("cc"));
        }
    };
    /**
     * FPU conditional moves from MOVFF and MOVTF, printed as ft, fs, cc. The fmt bits under 0x600
     * stay in the map.
     */
    private Format F29 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("ft", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("fs", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("cc", MaskNShift(word1, 0xE000, 13));
            instr.operands.put("fmt", MaskNShift(word1, 0x600, 9));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s, %d", instruction, FPREGS[instr.operands.get("ft").intValue()], FPREGS[instr.operands.get("fs").intValue()], instr.operands.get("cc"));
        }
    };
    /**
     * PREF form. The hint is printed as a decimal before offset(base), and the offset is taken
     * under 0xFFF.
     */
    private Format F30 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("base", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("offset", MaskNShift(word1, 0xFFF, 0));
            instr.operands.put("hint", MaskNShift(word1, 0x3E00000, 21));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %d, %d(%s)", instruction, instr.operands.get("hint"), (short)instr.operands.get("offset").intValue(), REGS[instr.operands.get("base").intValue()]);
        }
    };
    /**
     * PREFX form. The hint comes from 0xF800 and the index register from 0x3E00000, and the index
     * is printed as a number in the offset position.
     */
    private Format F31 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("base", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("hint", MaskNShift(word1, 0xF800, 11));
            instr.operands.put("index", MaskNShift(word1, 0x3E00000, 21));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %d, %d(%s)", instruction, instr.operands.get("hint"), (short)instr.operands.get("index").intValue(), REGS[instr.operands.get("base").intValue()]);
        }
    };
    /**
     * Shift-by-constant form for the SHIFT table, DSPAPP's APPEND and PREPEND, and the PRECR_SRA
     * and SHRA_R.W / SHLL_S.W entries, printed as rt, rs, sa.
     */
    private Format F32 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("sa", MaskNShift(word1, 0xF800, 11));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            // Only SLL32 with both registers ZERO is rewritten: sa 0 prints NOP, 1 prints SSNOP
            // and 5 prints PAUSE. Any other sa value, or any other mnemonic that shares this
            // format, falls through to the general line below.
            if(instr.opcode.equals("SLL32") && instr.operands.get("rt").intValue() == 0 && instr.operands.get("rs").intValue() == 0){
                int sa = instr.operands.get("sa").intValue();
                switch(sa){
                case 0:
                    instr.instruction = String.format("NOP");
                    return;
                case 1:
                    instr.instruction = String.format("SSNOP");
                    return;
                case 5:
                    instr.instruction = String.format("PAUSE");
                    return;
                }
            }
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS[instr.operands.get("rt").intValue()], REGS[instr.operands.get("rs").intValue()], instr.operands.get("sa"));
        }
    };
    /**
     * Code form for SYSCALL, SDBBP and WAIT. The ten bits under 0x03FF0000 are printed in hex
     * after the mnemonic.
     */
    private Format F33 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("code", MaskNShift(word1, 0x03FF0000, 16));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s 0x%X", instruction, instr.operands.get("code"));
        }
    };
    /**
     * SYNC form. The stype bits under 0x1F0000 are printed as a decimal.
     */
    private Format F34 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("stype", MaskNShift(word1, 0x1F0000, 16));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %d", instruction, instr.operands.get("stype"));
        }
    };
    /**
     * SYNCI form: a signed 16-bit offset, then the base register in parentheses, with no other
     * register.
     */
    private Format F35 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("base", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("offset", MaskNShift(word1, 0xFFFF, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %d(%s)", instruction, (short)instr.operands.get("offset").intValue(), REGS[instr.operands.get("base").intValue()]);
        }
    };
    /**
     * Register trap form (TEQ, TGE, TLTU and others), printed as rs, rt. The code bits under
     * 0xF000 are stored in the map only.
     */
    private Format F36 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("code", MaskNShift(word1, 0xF000, 12));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s", instruction, REGS[instr.operands.get("rs").intValue()], REGS[instr.operands.get("rt").intValue()]);
        }
    };
    /**
     * ADDIUPC form. rs comes from three bits under 0x03800000 and indexes REGS. The 23-bit
     * immediate is printed as a decimal, just as it was stored.
     */
    private Format F37 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("rs", MaskNShift(word1, 0x03800000, 23));
            instr.operands.put("immediate", MaskNShift(word1, 0x7FFFFF, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %d", instruction, REGS[instr.operands.get("rs").intValue()], instr.operands.get("immediate"));
        }
    };
    /**
     * ADDIUR1SP form, a 16-bit encoding read without Swap. rd picks one of the eight REGS16 names,
     * and the six bits under 0x007E are printed as stored.
     */
    private Format F38 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("rd", MaskNShift(word1, 0x0380, 7));
            instr.operands.put("immediate", MaskNShift(word1, 0x007E, 1));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %d", instruction, REGS16[instr.operands.get("rd").intValue()], instr.operands.get("immediate"));
        }
    };
    private Format F39 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("rd", MaskNShift(word1, 0x0380, 7));
            instr.operands.put("rs", MaskNShift(word1, 0x0070, 4));
            instr.operands.put("immediate", MaskNShift(word1, 14, 1));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            // The three bits under mask 14 (0xE), shifted by one, pick one of these eight entries.
            // Encoded 0 prints 1, encoded 2 prints 8, and encoded 7 prints -1.
            int[] vals = {1, 4, 8, 12, 16, 20, 24, -1};
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS16[instr.operands.get("rd").intValue()], REGS16[instr.operands.get("rs").intValue()], vals[instr.operands.get("immediate").intValue()]);
        }
    };
    /**
     * ADDIUSP form. Nine bits under 0x03FE are remapped and then multiplied by four to give the SP
     * adjustment.
     */
    private Format F40 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("immediate", MaskNShift(word1, 0x03FE, 1));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            int val = instr.operands.get("immediate").intValue();
            // Values 0 and 1 become 256 and 257. Values 256 to 509 become -256 to -3, and 510 and
            // 511 become -258 and -257. Values 2 to 255 stay as they are. After the shift by 2,
            // encoded 4 prints 16, encoded 0 prints 1024, and encoded 509 prints -12.
            if(val < 2){
                val += 256;
            }else if(val > 255 && val < 510){
                val -= 512;
            }
            else if(val > 509){
                val -= 768;
            }
            instr.instruction = String.format("%s SP, SP, %d", instruction, (val<<2));
        }
    };
    /**
     * ADDIUS5 form. rd is a full five-bit GPR printed twice, as destination and source, and the
     * four immediate bits under 0x001E become a signed value.
     */
    private Format F41 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("rd", MaskNShift(word1, 0x03E0, 5));
            instr.operands.put("immediate", MaskNShift(word1, 0x001E, 1));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            int val = instr.operands.get("immediate").intValue();
            // Turns the four bits into the range -8 to 7: 15 becomes -1, 8 becomes -8, and 7 stays
            // 7.
            if(val > 7){ val -= 16; }
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS[instr.operands.get("rd").intValue()], REGS[instr.operands.get("rd").intValue()], val);
        }
    };
    /**
     * ADDU16 and SUBU16 form. Three three-bit REGS16 codes are printed as rd, rs, rt, although
     * decode stores rt from 0x0070 and rs from 0x000E.
     */
    private Format F42 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("rd", MaskNShift(word1, 0x0380, 7));
            instr.operands.put("rt", MaskNShift(word1, 0x0070, 4));
            instr.operands.put("rs", MaskNShift(word1, 0x000E, 1));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s, %s", instruction, REGS16[instr.operands.get("rd").intValue()], REGS16[instr.operands.get("rs").intValue()], REGS16[instr.operands.get("rt").intValue()]);
        }
    };
    /**
     * ANDI16 form. The four immediate bits choose a value from a fixed list instead of being used
     * directly.
     */
    private Format F43 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("rd", MaskNShift(word1, 0x0380, 7));
            instr.operands.put("rs", MaskNShift(word1, 0x0070, 4));
            instr.operands.put("immediate", MaskNShift(word1, 0x000F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            // Sixteen entries, one for each value of the four bits under 0x000F. Encoded 0 prints
            // 0x80, 5 prints 0x7, and 15 prints 0xFFFF.
            int[] vals = {128, 1, 2, 3, 4, 7, 8, 15, 16, 31, 32, 63, 64, 255, 32768, 65535};
            instr.instruction = String.format("%s %s, %s, 0x%X", instruction, REGS16[instr.operands.get("rd").intValue()], REGS16[instr.operands.get("rs").intValue()], vals[instr.operands.get("immediate").intValue()]);
        }
    };
    /**
     * NOT16, XOR16, AND16 and OR16 form, printed as rt, rs, each a three-bit REGS16 code. POOL16C
     * repeats each of these names over four slots, so the two lowest selector bits under its 63 <<
     * 4 mask do not change which one is chosen.
     */
    private Format F44 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("rt", MaskNShift(word1, 0x0038, 3));
            instr.operands.put("rs", MaskNShift(word1, 0x0007, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s", instruction, REGS16[instr.operands.get("rt").intValue()], REGS16[instr.operands.get("rs").intValue()]);
        }
    };
    /**
     * B16 form, with a ten-bit offset and the target measured from pc + 2. For example, pc
     * 0x9D000100 with offset 0x010 gives 0x9D000100 + 2 + 0x20 = 0x9D000122.
     */
    private Format F45 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("offset", MaskNShift(word1, 0x03FF, 0));
        }
        long CalculateTargetAddress(long pc, Instruction instr){
            return  pc + 2 + ((short)instr.operands.get("offset").intValue() << 1);
        }      
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s", instruction, PIC32MStrategy.this.GetSymbol(CalculateTargetAddress(pc, instr), options, eSymbolMemory.PROGRAM));
        }
    };
    /**
     * BEQZ16 and BNEZ16 form. rs is a three-bit REGS16 code and the offset has seven bits. For
     * example, offset 3 gives pc + 2 + 6, which is pc + 8.
     */
    private Format F46 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("rs", MaskNShift(word1, 0x0380, 7));
            instr.operands.put("offset", MaskNShift(word1, 0x007F, 0));
        }
        long CalculateTargetAddress(long pc, Instruction instr){
            return  pc + 2 + ((short)instr.operands.get("offset").intValue() << 1);
        }      
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s", instruction, REGS16[instr.operands.get("rs").intValue()], PIC32MStrategy.this.GetSymbol(CalculateTargetAddress(pc, instr), options, eSymbolMemory.PROGRAM));
        }
    };
    /**
     * BREAK16 and SDBBP16 form. The four code bits are stored in the map, and the mnemonic alone
     * is used as the format string.
     */
    private Format F47 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("code", MaskNShift(word1, 0x000F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format(instruction);
        }
    };
    /**
     * One full GPR taken from the five low bits. JR16, JRC, JALR16, JALRS16, MFHI16 and MFLO16 use
     * it.
     */
    private Format F48 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("rs", MaskNShift(word1, 0x001F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s", instruction, REGS[instr.operands.get("rs").intValue()]);
        }
    };
    /**
     * JALX32 form. The 26-bit target is multiplied by four, not doubled, before ORing with bits 27
     * to 31 of pc + 4. For example, pc 0x9D000100 with target 0x40 gives 0x100 | 0x98000000 =
     * 0x98000100. The largest shifted value, 0x0FFFFFFC, is still a positive int.
     */
    private Format F49 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("target", MaskNShift(word1, 0x03FFFFFF, 0));
        }
        long CalculateTargetAddress(long pc, Instruction instr){
            return instr.operands.get("target").intValue() << 2 |  ((pc + 4) & 0xF8000000L);
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s", instruction, PIC32MStrategy.this.GetSymbol(CalculateTargetAddress(pc, instr), options, eSymbolMemory.PROGRAM));
        }
    };
    /**
     * JRADDIUSP form. The five-bit immediate is printed as stored, with no scaling.
     */
    private Format F50 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("immediate", MaskNShift(word1, 0x001F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %d", instruction, instr.operands.get("immediate"));
        }
    };
    /**
     * LBU16 form, printed as rt, offset(base) with REGS16 names.
     */
    private Format F51 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("rt", MaskNShift(word1, 0x0380, 7));
            instr.operands.put("base", MaskNShift(word1, 0x0070, 4));
            instr.operands.put("offset", MaskNShift(word1, 0x000F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            int offset = instr.operands.get("offset").intValue();
            // Only the all-ones code is special: 15 prints -1, while 0 to 14 print as they are.
            if(offset == 15){ offset = -1; }
            instr.instruction = String.format("%s %s, %d(%s)", instruction, REGS16[instr.operands.get("rt").intValue()], offset, REGS16[instr.operands.get("base").intValue()]);
        }
    };
    /**
     * LHU16 and SH16 form. The four-bit offset is printed doubled, so 5 shows as 10.
     */
    private Format F52 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("rt", MaskNShift(word1, 0x0380, 7));
            instr.operands.put("base", MaskNShift(word1, 0x0070, 4));
            instr.operands.put("offset", MaskNShift(word1, 0x000F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %d(%s)", instruction, REGS16[instr.operands.get("rt").intValue()], instr.operands.get("offset").intValue() << 1, REGS16[instr.operands.get("base").intValue()]);
        }
    };
    /**
     * LI16 form. rd is a REGS16 code and the seven-bit immediate is printed as a decimal.
     */
    private Format F53 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("rd", MaskNShift(word1, 0x0380, 7));
            instr.operands.put("immediate", MaskNShift(word1, 0x007F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            int imm = instr.operands.get("immediate").intValue();
            // Only 127 changes, to -1; 0 to 126 print as stored.
            if(imm == 126){
                imm = 126;
            } else if(imm == 127){
                imm = -1;
            }
            instr.instruction = String.format("%s %s, %d", instruction, REGS16[instr.operands.get("rd").intValue()], imm);
        }
    };
    /**
     * LW16 and SW16 form. The four-bit offset is printed multiplied by four, so 3 shows as 12.
     */
    private Format F54 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("rt", MaskNShift(word1, 0x0380, 7));
            instr.operands.put("base", MaskNShift(word1, 0x0070, 4));
            instr.operands.put("offset", MaskNShift(word1, 0x000F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %d(%s)", instruction, REGS16[instr.operands.get("rt").intValue()], instr.operands.get("offset").intValue() << 2, REGS16[instr.operands.get("base").intValue()]);
        }
    };
    /**
     * LWM32 and SWM32 form. The five reglist bits are printed in hex, before a 12-bit
     * offset(base).
     */
    private Format F55 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("base", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("offset", MaskNShift(word1, 0xFFF, 0));
            instr.operands.put("reglist", MaskNShift(word1, 0x3E00000, 21));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s 0x%X, %d(%s)", instruction, instr.operands.get("reglist"), (short)instr.operands.get("offset").intValue(), REGS[instr.operands.get("base").intValue()]);
        }
    };
    /**
     * LWM16 and SWM16 form. Two reglist bits are printed in hex, and the offset is multiplied by
     * four with SP written in as the base.
     */
    private Format F56 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("reglist", MaskNShift(word1, 0x0030, 4));
            instr.operands.put("offset", MaskNShift(word1, 0x000F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s 0x%X, %d(SP)", instruction, instr.operands.get("reglist"),  instr.operands.get("offset").intValue() << 2);
        }
    };
    /**
     * LWGP16 form, with GP written in as the base. The seven-bit offset is multiplied by four, so
     * 0x7F prints 508.
     */
    private Format F57 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("rt", MaskNShift(word1, 0x0380, 7));
            instr.operands.put("offset", MaskNShift(word1, 0x007F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %d(GP)", instruction, REGS16[instr.operands.get("rt").intValue()], instr.operands.get("offset").intValue() << 2);
        }
    };
    /**
     * LWSP16 and SWSP16 form. rt is a full five-bit GPR and the five offset bits are multiplied by
     * four with SP as the base, so 31 prints 124.
     */
    private Format F58 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("rt", MaskNShift(word1, 0x03E0, 5));
            instr.operands.put("offset", MaskNShift(word1, 0x001F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %d(SP)", instruction, REGS[instr.operands.get("rt").intValue()], instr.operands.get("offset").intValue() << 2);
        }
    };

    /**
     * MOVE16 form, with two full five-bit registers.
     */
    private Format F59 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("rd", MaskNShift(word1, 0x03E0, 5));
            instr.operands.put("rs", MaskNShift(word1, 0x001F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            // A move from ZERO to ZERO is printed as NOP, and any other pair prints as the
            // mnemonic with rd, rs.
            if(instr.operands.get("rd").intValue() == 0 && instr.operands.get("rs").intValue() == 0){
                instr.instruction = String.format("NOP");
            }else{
                instr.instruction = String.format("%s %s, %s", instruction, REGS[instr.operands.get("rd").intValue()], REGS[instr.operands.get("rs").intValue()]);
            }
        }
    };
    /**
     * MOVEP form. Three three-bit codes are turned into four REGS indices: one code picks a
     * destination pair, and one code each picks the two sources. The text order is rd, re, rs, rt.
     */
    private Format F60 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("enc_dest", MaskNShift(word1, 0x0380, 7));
            instr.operands.put("enc_rt", MaskNShift(word1, 0x0070, 4));
            instr.operands.put("enc_rs", MaskNShift(word1, 0x000E, 1));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            int rd = 5, re = 6, rs = 0, rt = 0;
            // The destination code picks a pair of REGS indices: 0 gives A1,A2; 1 gives A1,A3; 2
            // gives A2,A3; 3 gives A0,S5; 4 gives A0,S6; 5 gives A0,A1; 6 gives A0,A2; 7 gives
            // A0,A3. Three bits can only give 0 to 7, so some case always overwrites the starting
            // values.
            switch(instr.operands.get("enc_dest").intValue()){
            case 0:
                rd = 5;
                re = 6;
                break;
            case 1:
                rd = 5;
                re = 7;
                break;
            case 2:
                rd = 6;
                re = 7;
                break;
            case 3:
                rd = 4;
                re = 21;
                break;
            case 4:
                rd = 4;
                re = 22;
                break;
            case 5:
                rd = 4;
                re = 5;
                break;
            case 6:
                rd = 4;
                re = 6;
                break;
            case 7:
                rd = 4;
                re = 7;
                break;
            }
            
            // Source codes map to REGS indices: 0 gives ZERO, 1 gives S1 (17), 2 gives V0, 3 gives
            // V1, 4 gives S0 (16), 5 gives S2 (18), 6 gives S3 (19), and 7 gives S4 (20).
            switch(instr.operands.get("enc_rs").intValue()){
            case 0:
                rs = 0;
                break;
            case 1:
                rs = 17;
                break;
            case 2:
                rs = 2;
                break;
            case 3:
                rs = 3;
                break;
            case 4:
                rs = 16;
                break;
            case 5:
                rs = 18;
                break;
            case 6:
                rs = 19;
                break;
            case 7:
                rs = 20;
                break;
            }
            
            // rt uses the same mapping as rs. For example, destination 3, rs code 1 and rt code 4
            // print "MOVEP A0, S5, S1, S0".
            switch(instr.operands.get("enc_rt").intValue()){
            case 0:
                rt = 0;
                break;
            case 1:
                rt = 17;
                break;
            case 2:
                rt = 2;
                break;
            case 3:
                rt = 3;
                break;
            case 4:
                rt = 16;
                break;
            case 5:
                rt = 18;
                break;
            case 6:
                rt = 19;
                break;
            case 7:
                rt = 20;
                break;
            }
            instr.instruction = String.format("%s %s, %s, %s, %s", instruction, REGS[rd], REGS[re], REGS[rs], REGS[rt]);
        }
    };
    /**
     * SB16 form. The four-bit offset is printed as stored, with no scaling and no special value.
     */
    private Format F61 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("rt", MaskNShift(word1, 0x0380, 7));
            instr.operands.put("base", MaskNShift(word1, 0x0070, 4));
            instr.operands.put("offset", MaskNShift(word1, 0x000F, 0));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %d(%s)", instruction, REGS16[instr.operands.get("rt").intValue()], instr.operands.get("offset"), REGS16[instr.operands.get("base").intValue()]);
        }
    };
    /**
     * SLL16 and SRL16 form. rd and rt are REGS16 codes, and the three encoded shift bits are
     * printed as the amount.
     */
    private Format F62 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            instr.operands.put("rd", MaskNShift(word1, 0x0380, 7));
            instr.operands.put("rt", MaskNShift(word1, 0x0070, 4));
            instr.operands.put("encoded_sa", MaskNShift(word1, 0x000E, 1));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            // An encoded shift of 0 means 8, so the printed amount is always between 1 and 8.
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS16[instr.operands.get("rd").intValue()], REGS16[instr.operands.get("rt").intValue()], (instr.operands.get("encoded_sa").intValue() == 0? 8: instr.operands.get("encoded_sa").intValue()));
        }
    };
    /**
     * BALIGN form, printed as rt, rs, then the two bp bits under 0xC000 as a decimal.
     */
    private Format F63 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("bp", MaskNShift(word1, 0xC000, 14));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS[instr.operands.get("rt").intValue()], REGS[instr.operands.get("rs").intValue()], instr.operands.get("bp"));
        }
    };
    /**
     * DSP accumulator form. The two ac bits come first, then rs and rt. For example, ac 2, rs 4
     * and rt 5 print "DPA.W.PH 2, A0, A1".
     */
    private Format F64 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("ac", MaskNShift(word1, 0xC000, 14));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %d, %s, %s", instruction, instr.operands.get("ac"), REGS[instr.operands.get("rs").intValue()], REGS[instr.operands.get("rt").intValue()]);
        }
    };
    /**
     * EXTP and EXTPDP form, printed as rt, ac, size. The size is the five bits under 0x1F0000.
     */
    private Format F65 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("ac", MaskNShift(word1, 0xC000, 14));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("size", MaskNShift(word1, 0x1F0000, 16));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %d, %d", instruction, REGS[instr.operands.get("rt").intValue()], instr.operands.get("ac"), instr.operands.get("size"));
        }
    };
    /**
     * Variable-operand DSP form (EXTPV, EXTRV.W and others), printed as rt, ac, then rs as a GPR
     * name.
     */
    private Format F66 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("ac", MaskNShift(word1, 0xC000, 14));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %d, %s", instruction, REGS[instr.operands.get("rt").intValue()], instr.operands.get("ac"), REGS[instr.operands.get("rs").intValue()]);
        }
    };
    /**
     * EXTR form with a constant shift, printed as rt, ac, shift. The shift is the five bits under
     * 0x1F0000.
     */
    private Format F67 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("ac", MaskNShift(word1, 0xC000, 14));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("shift", MaskNShift(word1, 0x1F0000, 16));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %d, %d", instruction, REGS[instr.operands.get("rt").intValue()], instr.operands.get("ac"), instr.operands.get("shift"));
        }
    };
    /**
     * Indexed GPR loads (LWXS, LHX, LWX, LBUX). rd comes first, and the index register field is
     * printed as a number before (base).
     */
    private Format F68 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("base", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("index", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("rd", MaskNShift(word1, 0x0F800, 11));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %d(%s)", instruction, REGS[instr.operands.get("rd").intValue()], (short)instr.operands.get("index").intValue(), REGS[instr.operands.get("base").intValue()]);
        }
    };
    /**
     * Accumulator moves and copies (MFHI, MTLO, MTHLIP, SHILOV), printed as rs, ac.
     */
    private Format F69 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("ac", MaskNShift(word1, 0xC000, 14));
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %d", instruction, REGS[instr.operands.get("rs").intValue()], instr.operands.get("ac"));
        }
    };
    /**
     * Two-GPR form printed as rt, rs, used by the DSP precision and replicate entries.
     */
    private Format F70 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s", instruction, REGS[instr.operands.get("rt").intValue()], REGS[instr.operands.get("rs").intValue()]);
        }
    };
    /**
     * RDDSP and WRDSP form. The seven mask bits under 0x1FC000 are printed in hex after rt.
     */
    private Format F71 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("mask", MaskNShift(word1, 0x1FC000, 14));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, 0x%X", instruction, REGS[instr.operands.get("rt").intValue()], instr.operands.get("mask"));
        }
    };
    /**
     * REPL.PH form. The ten immediate bits under 0x03FF0000 are printed in hex after rd.
     */
    private Format F72 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("rd", MaskNShift(word1, 0x0F800, 11));
            instr.operands.put("immediate", MaskNShift(word1, 0x03FF0000, 16));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, 0x%X", instruction, REGS[instr.operands.get("rd").intValue()], instr.operands.get("immediate"));
        }
    };
    /**
     * REPL.QB form. The eight immediate bits under 0x1FE000 are printed in hex after rt.
     */
    private Format F73 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("immediate", MaskNShift(word1, 0x1FE000, 13));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, 0x%X", instruction, REGS[instr.operands.get("rt").intValue()], instr.operands.get("immediate"));
        }
    };
    /**
     * SHILO form. ac is printed with %s, and the six shift bits under 0x3F0000 are printed as a
     * decimal from 0 to 63.
     */
    private Format F74 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("shift", MaskNShift(word1, 0x3F0000, 16));
            instr.operands.put("ac", MaskNShift(word1, 0xC000, 14));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %d", instruction, instr.operands.get("ac"), (short)instr.operands.get("shift").intValue());
        }
    };
    /**
     * DSP shifts with four sa bits under 0xF000, printed as rt, rs, sa. SHLL.PH, SHRA.PH and
     * SHRL.PH use it.
     */
    private Format F75 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
            instr.operands.put("sa", MaskNShift(word1, 0xF000, 12));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS[instr.operands.get("rt").intValue()], REGS[instr.operands.get("rs").intValue()], instr.operands.get("sa"));
        }
    };
    /**
     * DSP byte shifts with three sa bits under 0xE000, printed as rt, rs, sa. SHRA.QB and SHLL.QB
     * use it.
     */
    private Format F76 = new Format(){
        void DecodeOperands(long word1, long word2, Instruction instr){
            word1 = Swap(word1);
            instr.operands.put("sa", MaskNShift(word1, 0xE000, 13));
            instr.operands.put("rt", MaskNShift(word1, 0x3E00000, 21));
            instr.operands.put("rs", MaskNShift(word1, 0x1F0000, 16));
        }
        void Print(String instruction, long pc, long bank, OPTIONS options, Instruction instr){
            instr.instruction = String.format("%s %s, %s, %d", instruction, REGS[instr.operands.get("rt").intValue()], REGS[instr.operands.get("rs").intValue()], instr.operands.get("sa"));
        }
    };

    // POOL16F
    private Opcode[] POOL16F = 
    {
        new Opcode("MOVEP", (short)2, F60),
        new Opcode()
    };
    
    // POOL16E
    private Opcode[] POOL16E =
    {
        new Opcode("ADDIUR2", "ADDIU", (short)2, F39),
        new Opcode("ADDIUR1SP", (short)2, F38),
    };
    
    // POOL16D
    private Opcode[] POOL16D =
    {
        new Opcode("ADDIUS5", "ADDIU", (short)2, F41),
        new Opcode("ADDIUSP", "ADDIU", (short)2, F40),
    };
    
    // POOL16C
    private Opcode[] POOL16C =
    {
        // 000
        new Opcode("NOT16", (short)2, F44),
        new Opcode("NOT16", (short)2, F44),
        new Opcode("NOT16", (short)2, F44),
        new Opcode("NOT16", (short)2, F44),
        // 001
        new Opcode("XOR16", (short)2, F44),
        new Opcode("XOR16", (short)2, F44),
        new Opcode("XOR16", (short)2, F44),
        new Opcode("XOR16", (short)2, F44),
        // 010
        new Opcode("AND16", (short)2, F44),
        new Opcode("AND16", (short)2, F44),
        new Opcode("AND16", (short)2, F44),
        new Opcode("AND16", (short)2, F44),
        // 011
        new Opcode("OR16", (short)2, F44),
        new Opcode("OR16", (short)2, F44),
        new Opcode("OR16", (short)2, F44),
        new Opcode("OR16", (short)2, F44),
        // 100
        new Opcode("LWM16", (short)2, F56),
        new Opcode("LWM16", (short)2, F56),
        new Opcode("LWM16", (short)2, F56),
        new Opcode("LWM16", (short)2, F56),
        // 101
        new Opcode("SWM16", (short)2, F56),
        new Opcode("SWM16", (short)2, F56),
        new Opcode("SWM16", (short)2, F56),
        new Opcode("SWM16", (short)2, F56),
        // 110
        new Opcode("JR16", (short)2, F48),
        new Opcode("JR16", (short)2, F48),
        new Opcode("JRC", (short)2, F48),
        new Opcode("JRC", (short)2, F48),
        // 111
        new Opcode("JALR16", (short)2, F48),
        new Opcode("JALR16", (short)2, F48),
        new Opcode("JALRS16", (short)2, F48),
        new Opcode("JALRS16", (short)2, F48),
        // 000
        new Opcode("MFHI16", "MFHI", (short)2, F48),
        new Opcode("MFHI16", "MFHI", (short)2, F48),
        new Opcode(),
        new Opcode(),
        // 001
        new Opcode("MFLO16", "MFLO", (short)2, F48),
        new Opcode("MFLO16", "MFLO", (short)2, F48),
        new Opcode(),
        new Opcode(),
        // 010
        new Opcode("BREAK16", (short)2, F47),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 011
        new Opcode("SDBBP16", (short)2, F47),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 100
        new Opcode("JRADDIUSP", (short)2, F50),
        new Opcode("JRADDIUSP", (short)2, F50),
        new Opcode(),
        new Opcode(),
        // 101
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 110
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 111
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
    };
    
    
    // POOL16B
    private Opcode[] POOL16B = 
    {
        new Opcode("SLL16", "SLL", (short)2, F62),
        new Opcode("SRL16", "SRL", (short)2, F62),
    };
    
    // POOL16A
    private Opcode[] POOL16A =
    {
        new Opcode("ADDU16", "ADDU", (short)2, F42),
        new Opcode("SUBU16", "SUBU", (short)2, F42),
    };
    
    // POOL32I
    private Opcode[] POOL32I =
    {
        // 00000
        new Opcode("BLTZ", F7),
        new Opcode("BLTZAL", F7),
        new Opcode("BGEZ", F7),
        new Opcode("BGEZAL", F7),
        // 00001
        new Opcode("BLEZ", F7),
        new Opcode("BNEZC", F7),
        new Opcode("BGTZ", F7),
        new Opcode("BEQZC", F7),
        // 00010
        new Opcode("TLTI", F24),
        new Opcode("TGEI", F24),
        new Opcode("TLTIU", F24),
        new Opcode("TGEIU", F24),
        // 00011
        new Opcode("TNEI", F24),
        new Opcode("LUI", F24),
        new Opcode("TEQI", F24),
        new Opcode(),
        // 00100
        new Opcode("SYNCI", F35),
        new Opcode("BLTZALS", F7),
        new Opcode(),
        new Opcode("BGEZALS", F7),
        // 00101
        new Opcode("BC2F", F8),
        new Opcode("BC2T", F8),
        new Opcode(),
        new Opcode(),
        // 00110
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode("BPOSGE32", F8),
        // 00111
        new Opcode("BC1F", F8),
        new Opcode("BC1T", F8),
        new Opcode(),
        new Opcode(),
    };
    
    
    // POOL32C
    private Opcode[] POOL32C =
    {
        // 0000
        new Opcode("LWL", F23),
        new Opcode("LWR", F23),
        new Opcode("PREF", F30),
        new Opcode("LL", F23),
        // 0001
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 0010
        new Opcode("SWL", F23),
        new Opcode("SWR", F23),
        new Opcode(),
        new Opcode("SC", F23),
        // 0011
        new Opcode(),
        new Opcode(),
        new Opcode("LWU", F23),
        new Opcode(),
    };
    
    
    // POOL32B
    private Opcode[] POOL32B =
    {
        // 0000
        new Opcode("LWC2", F23),
        new Opcode("LWP", F23),
        new Opcode("LDC2", F23),
        new Opcode(),
        // 0001
        new Opcode(),
        new Opcode("LWM32", F55),
        new Opcode("CACHE", F11),
        new Opcode(),
        // 0010
        new Opcode("SWC2", F23),
        new Opcode("SWP", F23),
        new Opcode("SDC2", F23),
        new Opcode(),
        // 0011
        new Opcode(),
        new Opcode("SWM32", F55),
        new Opcode(),
        new Opcode(),
    };
    
    // CVTDSF
    private Opcode[] CVTDSF =
    {
        new Opcode(),
        new Opcode(),
        new Opcode("CVT.D.S", F1),
        new Opcode("CVT.S.D", F1),
        new Opcode(),
        new Opcode(),
        new Opcode("CVT.D.W", F1),
        new Opcode("CVT.S.W", F1),
        new Opcode(),
        new Opcode(),
        new Opcode("CVT.D.L", F1),
        new Opcode("CVT.S.L", F1),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode()
    };
    
    /**
     * Reached from slot 13 of POOL32Fxf through ABSNEG. The 1 << 11 bit there picks ABSNEG entry 0
     * (this table) or entry 1 (NEG). ABSNEG then applies (long)6 << 28 = 0x60000000, two bits for
     * these four slots, and the last slot is empty.
     */
    private Opcode[] ABS =
    {
        // 00
        new Opcode("ABS.S", F1),
        new Opcode("ABS.D", F1),
        // 01
        new Opcode("ABS.PS", F1),
        new Opcode(),
    };
    
    /**
     * Same shape as ABS: index 0 is .S, 1 is .D, 2 is .PS, and 3 is empty. It is selected by
     * ABSNEG entry 1.
     */
    private Opcode[] NEG =
    {
        // 00
        new Opcode("NEG.S", F1),
        new Opcode("NEG.D", F1),
        // 01
        new Opcode("NEG.PS", F1),
        new Opcode(),
    };
    
    // ABSNEG
    private Opcode[] ABSNEG =
    {
        // 00
        new Opcode(ABS, (long)6 << 28),
        new Opcode(NEG, (long)6 << 28),
    };
    
    // MOVFT
    private Opcode[] MOVFT =
    {
        new Opcode("MOVF", F28),
        new Opcode("MOVT", F28)
    };
    
    // RNDF
    private Opcode[] RNDF = 
    {
        // 000
        new Opcode("FLOOR.L.S", F12),
        new Opcode("FLOOR.W.S", F12),
        // 001
        new Opcode("CEIL.L.S", F12),
        new Opcode("CEIL.W.S", F12),
        // 010
        new Opcode("TRUNC.L.S", F12),
        new Opcode("TRUNC.W.S", F12),
        // 011
        new Opcode("ROUND.L.S", F12),
        new Opcode("ROUND.W.S", F12),
        // 000
        new Opcode("FLOOR.L.D", F12),
        new Opcode("FLOOR.W.D", F12),
        // 001
        new Opcode("CEIL.L.D", F12),
        new Opcode("CEIL.W.D", F12),
        // 010
        new Opcode("TRUNC.L.D", F12),
        new Opcode("TRUNC.W.D", F12),
        // 011
        new Opcode("ROUND.L.D", F12),
        new Opcode("ROUND.W.D", F12)
    };
    
    // MOVF
    private Opcode[] MOVF =
    {
        // 00
        new Opcode("MOV.S", F1),
        new Opcode("MOV.D", F1),
        // 01
        new Opcode("MOV.PS", F1),
        new Opcode()
    };
    
    // SQRT
    private Opcode[] SQRT = 
    {
        new Opcode("RSQRT.S", F12),
        new Opcode("SQRT.S", F12),
        new Opcode("RECIP.S", F12),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode("RSQRT.D", F12),
        new Opcode("SQRT.D", F12),
        new Opcode("RECIP.D", F12),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
    };
    
    // CVTLWS
    private Opcode[] CVTLWS =
    {
        // 0000 - 0011
        new Opcode("CVT.L.S", F12),
        new Opcode("CVT.W.S", F12),
        new Opcode(),
        new Opcode(),
        // 0100 - 0111
        new Opcode("CVT.S.PL", F12),
        new Opcode("CVT.S.PU", F12),
        new Opcode(),
        new Opcode(),
        // 1000 - 1011
        new Opcode("CVT.L.D", F12),
        new Opcode("CVT.W.D", F12),
        new Opcode(),
        new Opcode(),
        // 1100 - 1111
        new Opcode("CVT.S.PL", F12),
        new Opcode("CVT.S.PU", F12),
        new Opcode(),
        new Opcode(),
        
    };
    
    // CMFC1
    private Opcode[] CMFC1 =
    {
        // 000 - 011
        new Opcode(),
        new Opcode(),
        new Opcode("CFC1", F13),
        new Opcode("CTC1", F13),
        // 100 - 111
        new Opcode("MFC1", F13),
        new Opcode("MTC1", F13),
        new Opcode("MFHC1", F13),
        new Opcode("MTHC1", F13)
    };
    
    // POOL32Fxf
    private Opcode[] POOL32Fxf =
    {
        // 00000 - 00011
        new Opcode(CMFC1, (long)0x70 << 23),
        new Opcode(MOVF, (long)6 << 28),
        new Opcode(),
        new Opcode(),
        // 00100 - 00111
        new Opcode(CVTLWS, (long)0x78 << 24),
        new Opcode(MOVFT, (long)1 << 11),
        new Opcode(),
        new Opcode(),
        // 01000 - 01011
        new Opcode(SQRT, (long)0x78 << 24),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 01100 - 01111
        new Opcode(RNDF, (long)0x78 << 24),
        new Opcode(ABSNEG, (long)1 << 11),
        new Opcode(),
        new Opcode(),
        // 10000 - 10011
        new Opcode(),
        new Opcode(CVTDSF, (long)0x78 << 24),
        new Opcode(),
        new Opcode(),
        // 10100 - 10111
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 11000 - 11011
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 11100 - 11111
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
    };
    
    // CONDF
    private Opcode[] CONDF =
    {
        // 000
        new Opcode("C.F.S", F10),
        new Opcode("C.UN.S", F10),
        new Opcode("C.EQ.S", F10),
        new Opcode("C.UEQ.S", F10),
        // 001
        new Opcode("C.OLT.S", F10),
        new Opcode("C.ULT.S", F10),
        new Opcode("C.OLE.S", F10),
        new Opcode("C.ULE.S", F10),
        // 010
        new Opcode("C.SF.S", F10),
        new Opcode("C.NGLE.S", F10),
        new Opcode("C.SEQ.S", F10),
        new Opcode("C.NGL.S", F10),
        // 011
        new Opcode("C.LT.S", F10),
        new Opcode("C.NGE.S", F10),
        new Opcode("C.LE.S", F10),
        new Opcode("C.NGT.S", F10),
        
        // 000
        new Opcode("C.F.D", F10),
        new Opcode("C.UN.D", F10),
        new Opcode("C.EQ.D", F10),
        new Opcode("C.UEQ.D", F10),
        // 001
        new Opcode("C.OLT.D", F10),
        new Opcode("C.ULT.D", F10),
        new Opcode("C.OLE.D", F10),
        new Opcode("C.ULE.D", F10),
        // 010
        new Opcode("C.SF.D", F10),
        new Opcode("C.NGLE.D", F10),
        new Opcode("C.SEQ.D", F10),
        new Opcode("C.NGL.D", F10),
        // 011
        new Opcode("C.LT.D", F10),
        new Opcode("C.NGE.D", F10),
        new Opcode("C.LE.D", F10),
        new Opcode("C.NGT.D", F10),
        
        // 000
        new Opcode("C.F.PS", F10),
        new Opcode("C.UN.PS", F10),
        new Opcode("C.EQ.PS", F10),
        new Opcode("C.UEQ.PS", F10),
        // 001
        new Opcode("C.OLT.PS", F10),
        new Opcode("C.ULT.PS", F10),
        new Opcode("C.OLE.PS", F10),
        new Opcode("C.ULE.PS", F10),
        // 010
        new Opcode("C.SF.PS", F10),
        new Opcode("C.NGLE.PS", F10),
        new Opcode("C.SEQ.PS", F10),
        new Opcode("C.NGL.PS", F10),
        // 011
        new Opcode("C.LT.PS", F10),
        new Opcode("C.NGE.PS", F10),
        new Opcode("C.LE.PS", F10),
        new Opcode("C.NGT.PS", F10),
        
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
        new Opcode()
    };
    
    // MOVNZF
    private Opcode[] MOVNZF =
    {
        // 00000
        new Opcode("MOVN.S", F3),
        new Opcode("MOVZ.S", F3),
        new Opcode(),
        new Opcode(),
        // 00001
        new Opcode("MOVN.D", F3),
        new Opcode("MOVZ.D", F3),
        new Opcode(),
        new Opcode(),
        // 00010
        new Opcode("MOVN.PS", F3),
        new Opcode("MOVZ.PS", F3),
        new Opcode(),
        new Opcode(),
        // 00011
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode()
    };
    
    // MATHF
    private Opcode[] MATHF =
    {
        // 00000
        new Opcode("ADD.S", F3),
        new Opcode("SUB.S", F3),
        new Opcode("MUL.S", F3),
        new Opcode("DIV.S", F3),
        // 00001
        new Opcode("ADD.D", F3),
        new Opcode("SUB.D", F3),
        new Opcode("MUL.D", F3),
        new Opcode("DIV.D", F3),
        // 00010
        new Opcode("ADD.PS", F3),
        new Opcode("SUB.PS", F3),
        new Opcode("MUL.PS", F3),
        new Opcode(),
        // 00011
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode()
    };
    
    // MOVFF
    private Opcode[] MOVFF =
    {
        new Opcode("MOVF.S", F29),
        new Opcode("MOVF.D", F29),
        new Opcode("MOVF.PS", F29),
        new Opcode()
    };
    
    // MOVTF
    private Opcode[] MOVTF =
    {
        new Opcode("MOVT.S", F29),
        new Opcode("MOVT.D", F29),
        new Opcode("MOVT.PS", F29),
        new Opcode()
    };
    
    // MOVFTF
    private Opcode[] MOVFTF =
    {
        new Opcode(MOVFF, (long)6 << 24),
        new Opcode(MOVTF, (long)6 << 24),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode("PREFX", F31),
        new Opcode()  
    };
    
    // LSX
    private Opcode[] LSX =
    {
        // 000
        new Opcode(),
        new Opcode("LWXC1", F25),
        new Opcode("SWXC1", F25),
        new Opcode(),
        // 001
        new Opcode(),
        new Opcode("LUXC1", F25),
        new Opcode("SUXC1", F25),
        new Opcode()
    };
    
    // PLU
    private Opcode[] PLU =
    {
        // 000
        new Opcode(),
        new Opcode(),
        new Opcode("PLL.PS", F3),
        new Opcode("PLU.PS", F3),
        // 001
        new Opcode("PUL.PS", F3),
        new Opcode("PUU.PS", F3),
        new Opcode("CVT.PS.S", F3),
        new Opcode()
    };
    
    // POOL32F
    private Opcode[] POOL32F = 
    {
        // 000000 - 000111
        new Opcode(PLU, (long)7 << 22),
        new Opcode("MADD.S", F26),
        new Opcode("NMADD.S", F26),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 001000 - 001111
        new Opcode(LSX, (long)7 << 22),
        new Opcode("MADD.D", F26),
        new Opcode("NMADD.D", F26),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 010000 - 010111
        new Opcode(),
        new Opcode("MADD.PS", F26),
        new Opcode("NMADD.PS", F26),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 011000 - 011111
        new Opcode(),
        new Opcode("ALNV.PS", F5),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 100000 - 100111
        new Opcode(MOVFTF, (long)7 << 22),
        new Opcode("MSUB.S", F26),
        new Opcode("NMSUB.S", F26),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 101000 - 101111
        new Opcode(),
        new Opcode("MSUB.D", F26),
        new Opcode("NMSUB.D", F26),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 110000 - 110111
        new Opcode(MATHF, (long)0x3C << 20),
        new Opcode("MSUB.PS", F26),
        new Opcode("NMSUB.PS", F26),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 111000 - 111111
        new Opcode(MOVNZF, (long)0x3C << 20),
        new Opcode(),
        new Opcode(),
        new Opcode(POOL32Fxf, (long)0x7C << 20),
        new Opcode(CONDF, (long)0x7E << 21),
        new Opcode(),
        new Opcode(),
        new Opcode()
    };
    
    // MFT
    private Opcode[] MFT =
    {
        // 00
        new Opcode("MFHI32", "MFHI", F17),
        new Opcode("MFLO32", "MFLO", F17),
        // 01
        new Opcode("MTHI", F17),
        new Opcode("MTLO", F17)
    };
    
    // SYS
    private Opcode[] SYS =
    {
        // 0000 - 0011
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 0100 - 0111
        new Opcode(),
        new Opcode(),
        new Opcode("SYNC", F34),
        new Opcode(),
        // 1000 - 1011
        new Opcode("SYSCALL", F33),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 1100 - 1111
        new Opcode(),
        new Opcode("SDBBP", F33),
        new Opcode(),
        new Opcode(),
    };
    
    // DIEI
    private Opcode[] DIEI =
    {
        // 0000 - 0011
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 0100 - 0111
        new Opcode("DI", F17),
        new Opcode("EI", F17),
        new Opcode(),
        new Opcode(),
    };
    
    // TLB
    private Opcode[] TLB =
    {
        // 0000 - 0001
        new Opcode("TLBP", F16),
        new Opcode("TLBR", F16),
        // 0010 - 0011
        new Opcode("TLBWI", F16),
        new Opcode("TLBWR", F16),
        // 0100 - 0101
        new Opcode(),
        new Opcode(),
        // 0110 - 0111
        new Opcode(),
        new Opcode(),
        // 1000 - 1011
        new Opcode(),
        new Opcode("WAIT", F33),
        new Opcode(),
        new Opcode(),
        // 1100 - 1111
        new Opcode(),
        new Opcode(),
        new Opcode("DERET", F16),
        new Opcode("ERET", F16),
        
    };
    
    // PGPR
    private Opcode[] PGPR =
    {
        // 00-01
        new Opcode("RDPGPR", F14),
        new Opcode("WRPGPR", F14),
    };
    
    // JALR
    private Opcode[] JALR =
    {
        // 00 - 01
        new Opcode("JALR", F14),
        new Opcode("JALR.HB", F14),
        // 10 - 11
        new Opcode(),
        new Opcode(),
        // 100 - 101
        new Opcode("JALRS", F14),
        new Opcode("JALRS.HB", F14),
        // 110 - 111
        new Opcode(),
        new Opcode(),
    };
    
    // CMFC2
    private Opcode[] CMFC2 = 
    {
        // 00000 - 00011
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 00100 - 00111
        new Opcode("MFC2", F15),
        new Opcode("MTC2", F15),
        new Opcode(),
        new Opcode(),
        // 01000 - 01011
        new Opcode("MFHC2", F15),
        new Opcode("MTHC2", F15),
        new Opcode(),
        new Opcode(),
        // 01100 - 01111
        new Opcode("CFC2", F15),
        new Opcode("CTC2", F15),
        new Opcode(),
        new Opcode()
    };
    
    // MATHX
    private Opcode[] MATHX = 
    {
        // 00000 - 00011
        new Opcode(),
        new Opcode(),
        new Opcode("SEB", F14),
        new Opcode("SEH", F14),
        // 00100 - 00111
        new Opcode("CLO", F14),
        new Opcode("CLZ", F14),
        new Opcode("RDHWR", F14),
        new Opcode("WSBH", F14),
        // 01000 - 01011
        new Opcode("MULT", F14),
        new Opcode("MULTU", F14),
        new Opcode("DIV", F14),
        new Opcode("DIVU", F14),
         // 01100 - 01111
        new Opcode("MADD", F14),
        new Opcode("MADDU", F14),
        new Opcode("MSUB", F14),
        new Opcode("MSUBU", F14)
    };
    
    // PREC1
    private Opcode[] PREC1 =
    {
        // 00000 - 00011
        new Opcode("ABSQ_S.QB", F14),
        new Opcode("ABSQ_S.PH", F14),
        new Opcode("ABSQ_S.W", F14),
        new Opcode("BITREV", F14),
        // 00100 - 00111
        new Opcode("INSV", F14),
        new Opcode("PRECEQ.W.PHL", F70),
        new Opcode("PRECEQ.W.PHR", F70),
        new Opcode("PRECEQU.PH.QBL", F70),
        // 01000 - 01011
        new Opcode(),
        new Opcode("PRECEQU.PH.QBR", F70),
        new Opcode(),
        new Opcode("PRECEU.PH.QBL", F70),
        // 01100 - 01111
        new Opcode(),
        new Opcode("PRECEU.PH.QBR", F70),
        new Opcode(),
        new Opcode("RADDU.W.QB", F70)
    };
    
    // PREC2
    private Opcode[] PREC2 =
    {
        // 00000 - 00011
        new Opcode("REPLV.PH", F70),
        new Opcode("REPLV.QB", F70),
        new Opcode(),
        new Opcode(),
        // 00100 - 00111
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode("PRECEQU.PH.QBLA", F70),
        // 01000 - 01011
        new Opcode(),
        new Opcode("PRECEQU.PH.QBRA", F70),
        new Opcode(),
        new Opcode("PRECEU.PH.QBLA", F70),
        // 01100 - 01111
        new Opcode(),
        new Opcode("PRECEU.PH.QBRA", F70),
        new Opcode(),
        new Opcode(),
    };
    
    // DPA
    private Opcode[] DPA =
    {
        // 00000 - 00011
        new Opcode("DPA.W.PH", F64),
        new Opcode("DPAX.W.PH", F64),
        new Opcode("DPAU.H.QBL", F64),
        new Opcode("DPAU.H.QBR", F64),
   
    };
    
    // DPAQ
    private Opcode[] DPAQ =
    {
        // 00000 - 00011
        new Opcode("DPAQ_S.W.PH", F64),
        new Opcode("DPAQ_SA.L.W", F64),
        new Opcode("DPAQX_S.W.PH", F64),
        new Opcode("DPAQX_SA.W.PH", F64),
        
    };
    
    // DPS
    private Opcode[] DPS =
    {
        // 00000 - 00011
        new Opcode("DPS.W.PH", F64),
        new Opcode("DPSX.W.PH", F64),
        new Opcode("DPSU.H.QBL", F64),
        new Opcode("DPSU.H.QBR", F64),
    };
    
    // DPSQ
    private Opcode[] DPSQ =
    {
        // 00000 - 00011
        new Opcode("DPSQ_S.W.PH", F64),
        new Opcode("DPSQ_SA.L.W", F64),
        new Opcode("DPSQX_S.W.PH", F64),
        new Opcode("DPSQX_SA.W.PH", F64),
        
    };
    
    // EXTP1
    private Opcode[] EXTP1 =
    {
        // 00000 - 00011
        new Opcode("RDDSP", F71),
        new Opcode("WRDSP", F71),
        new Opcode("EXTP", F65),
        new Opcode("EXTPDP", F65),    
    };
    
    // EXTP2
    private Opcode[] EXTP2 =
    {
        // 00000 - 00011
        new Opcode("BALIGN", F63),
        new Opcode(),
        new Opcode("EXTPV", F66),
        new Opcode("EXTPDPV", F66),
        
    };
    
    // EXTR1
    private Opcode[] EXTR1 =
    {
        // 00000 - 00011
        new Opcode("EXTR.W", F67),
        new Opcode("EXTR_R.W", F67),
        new Opcode("EXTR_RS.W", F67),
        new Opcode("EXTR_S.H", F67),
        
    };
    
    // EXTR2
    private Opcode[] EXTR2 =
    {
        // 00000 - 00011
        new Opcode("EXTRV.W", F66),
        new Opcode("EXTRV_R.W", F66),
        new Opcode("EXTRV_RS.W", F66),
        new Opcode("EXTRV_S.H", F66),
        
    };
    
    // MADD
    private Opcode[] MADD =
    {
        // 00 - 01
        new Opcode("MADD", F64),
        new Opcode("MADDU", F64),
        // 10 - 11
        new Opcode("MSUB", F64),
        new Opcode("MSUBU", F64),
    };
    
    // MAQ
    private Opcode[] MAQ =
    {
        // 00000 - 00011
        new Opcode("MAQ_S.W.PHR", F64),
        new Opcode("MAQ_S.W.PHL", F64),
        new Opcode("MAQ_SA.W.PHR", F64),
        new Opcode("MAQ_SA.W.PHL", F64),
    };
    
    // DSPMTF
    private Opcode[] DSPMTF =
    {
        // 00 - 01
        new Opcode("MFHI", F69),
        new Opcode("MFLO", F69),
        // 10 - 11
        new Opcode("MTHI", F69),
        new Opcode("MTLO", F69),
    };
    
    // DSPCPY
    private Opcode[] DSPCPY = 
    {
        // 00 - 01
        new Opcode("MTHLIP", F69),
        new Opcode("SHILOV", F69),
        // 10 - 11
        new Opcode(),
        new Opcode(),
    };
    
    // MULS
    private Opcode[] MULS =
    {
        // 00 - 01
        new Opcode("MULT", F64),
        new Opcode("MULTU", F64),
        // 10 - 11
        new Opcode("MULSA.W.PH", F64),
        new Opcode("MULSAQ_S.W.PH", F64),
    };

    // SHRA2
    private Opcode[] SHRA2 =
    {
        // 00 - 01
        new Opcode("SHRA.QB", F76),
        new Opcode("SHRA_R.QB", F76),
    };
    
    // SHLRL
    private Opcode[] SHLRL =
    {
        // 00 - 01
        new Opcode("SHLL.QB", F76),
        new Opcode("SHRL.QB", F76),
    };
    
    
    // POOL32Axf : 0b111100
    private Opcode[] POOL32Axf =
    {
        // 00000 - 00011
        new Opcode("TEQ", F36),
        new Opcode(DSPMTF, (long)3 << 28),
        new Opcode(DPA, (long)3 << 28),
        new Opcode("MFC0", F27),
        // 00100 - 00111
        new Opcode(PREC1, 15 << 28),
        new Opcode(PGPR, (long)1 << 28),
        new Opcode(),
        new Opcode(SHRA2, (long)1 << 28),
        // 01000 - 01011
        new Opcode("TGE", F36),
        new Opcode(DSPCPY, (long)3 << 28),
        new Opcode(DPAQ, (long)3 << 28),
        new Opcode("MTC0", F27),
        // 01100 - 01111
        new Opcode(PREC2, 15 << 28),
        new Opcode(TLB, 15 << 28),
        new Opcode(),
        new Opcode("SHRL.PH", F75),
        // 10000 - 10011
        new Opcode("TGEU", F36),
        new Opcode(),
        new Opcode(DPS, (long)3 << 28),
        new Opcode(),
        // 10100 - 10111
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode("REPL.QB", F73),
        // 11000 - 11011
        new Opcode(),
        new Opcode(EXTP1, (long)3 << 28),
        new Opcode(DPSQ, (long)3 << 28),
        new Opcode(),
        // 11100 - 11111
        new Opcode(),
        new Opcode(DIEI, (long)7 << 28),
        new Opcode(),
        new Opcode(),
        // 100000 - 100011
        new Opcode("TLT", F36),
        new Opcode(SHLRL, (long)1 << 28),
        new Opcode(EXTP2, (long)3 << 28),
        new Opcode("MFC0", F27),
        // 100100 - 100111
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 101000 - 101011
        new Opcode("TLTU", F36),
        new Opcode(MAQ, (long)3 << 28),
        new Opcode(MADD, (long)3 << 28),
        new Opcode("MTC0", F27),
        // 101100 - 101111
        new Opcode(MATHX, 15 << 28),
        new Opcode(SYS, 15 << 28),
        new Opcode(),
        new Opcode(),
        // 110000 - 110011
        new Opcode("TNE", F36),
        new Opcode(),
        new Opcode(MULS, (long)3 << 28),
        new Opcode(),
        // 110100 - 110111
        new Opcode(CMFC2, 15 << 28),
        new Opcode(MFT, (long)3 << 28),
        new Opcode(),
        new Opcode(),
        // 111000 - 111011
        new Opcode(),
        new Opcode(EXTR1, (long)3 << 28),
        new Opcode(EXTR2, (long)3 << 28),
        new Opcode(),
        // 111100 - 111111
        new Opcode(JALR, (long)7 << 28),
        new Opcode(),
        new Opcode(),
        new Opcode()
    };
    
    // MOV32
    private Opcode[] MOV32 = 
    {
        // 000 - 001
        new Opcode("MOVN", F2),
        new Opcode("MOVZ", F2),
        // 010 - 011
        new Opcode(),
        new Opcode(),
        // 100 - 101
        new Opcode("LWXS", F68),
        new Opcode(),
        // 110 - 111
        new Opcode(),
        new Opcode(),
    };
    
    // MATH
    private Opcode[] MATH =
    {
        // 0000 - 0001
        new Opcode("SLLV", F2),
        new Opcode("SRLV", F2),
        // 0010 - 0011
        new Opcode("SRAV", F2),
        new Opcode("ROTRV", F2),
        // 0100 - 0101
        new Opcode("ADD", F2),
        new Opcode("ADDU32", F2),
        // 0110 - 0111
        new Opcode("SUB", F2),
        new Opcode("SUBU32", "SUBU", F2),   
        // 1000 - 1001
        new Opcode("MUL", F2),
        new Opcode("AND", F2),
        // 1010 - 1011
        new Opcode("OR32", "OR", F2),
        new Opcode("NOR", F2),   
        // 1100 - 1101
        new Opcode("XOR32", "XOR", F2),
        new Opcode("SLT", F2),   
        // 1110 - 1111
        new Opcode("SLTU", F2),
        new Opcode()   
    };
    
    // SHIFT
    private Opcode[] SHIFT =
    {
        // 00 - 01
        new Opcode("SLL32", "SLL", F32),
        new Opcode("SRL32", "SRL", F32),
        // 10 - 11
        new Opcode("SRA", F32),
        new Opcode("ROTR", F32),
    };
    
    // DSPAPP
    private Opcode[] DSPAPP = 
    {
        // 00000 - 00011
        new Opcode(),
        new Opcode(),
        new Opcode("MULEU_S.PH.QBL", F2),
        new Opcode("MULEU_S.PH.QBR", F2),
        // 00100 - 00111
        new Opcode("MULQ_RS.PH", F2),
        new Opcode("MULQ_S.PH", F2),
        new Opcode("MULQ_RS.W", F2),
        new Opcode("MULQ_S.W", F2),
        // 01000 - 01011
        new Opcode("APPEND", F32),
        new Opcode("PREPEND", F32),
        new Opcode("MODSUB", F2),
        new Opcode("SHRAV_R.W", F2),
        // 01100 - 01111
        new Opcode("SHRLV.PH", F2),
        new Opcode("SHRLV.QB", F2),
        new Opcode("SHLLV.QB", F2),
        new Opcode("SHLLV_S.W", F2)
    };
    
    // DSPCMP
    private Opcode[] DSPCMP =
    {
        // 00000 - 00011
        new Opcode("CMP.EQ.PH", F14),
        new Opcode("CMP.LT.PH", F14),
        new Opcode("CMP.LE.PH", F14),
        new Opcode("CMPGU.EQ.QB", F2),
        // 00100 - 00111
        new Opcode("CMPGU.LT.QB", F2),
        new Opcode("CMPGU.LE.QB", F2),
        new Opcode("CMPGDU.EQ.QB", F2),
        new Opcode("CMPGDU.LT.QB", F2),
        // 01000 - 01011
        new Opcode("CMPGDU.LE.QB", F2),
        new Opcode("CMPU.EQ.QB", F14),
        new Opcode("CMPU.LT.QB", F14),
        new Opcode("CMPU.LE.QB", F14),
        // 01100 - 01111
        new Opcode("ADDQ_S.W", F2),
        new Opcode("SUBQ_S.W", F2),
        new Opcode("ADDSC", F2),
        new Opcode("ADDWC", F2)
    };
    
    // DSPADD
    private Opcode[] DSPADD =
    {
        // 00000 - 00011
        new Opcode("ADDQ.PH", F2),
        new Opcode("ADDQH.PH", F2),
        new Opcode("ADDQH.W", F2),
        new Opcode("ADDU.QB", F2),
        // 00100 - 00111
        new Opcode("ADDU.PH", F2),
        new Opcode("ADDUH.QB", F2),
        new Opcode("SHRAV.PH", F2),
        new Opcode("SHRAV.QB", F2),
        // 01000 - 01011
        new Opcode("SUBQ.PH", F2),
        new Opcode("SUBQH.PH", F2),
        new Opcode("SUBQH.W", F2),
        new Opcode("SUBU.QB", F2),
        // 01100 - 01111
        new Opcode("SUBU.PH", F2),
        new Opcode("SUBUH.QB", F2),
        new Opcode("SHLLV.PH", F2),
        new Opcode("PRECR_SRA.PH.W", F32),
        // 10000 - 10011
        new Opcode("ADDQ_S.PH", F2),
        new Opcode("ADDQH_R.PH", F2),
        new Opcode("ADDQH_R.W", F2),
        new Opcode("ADDU_S.QB", F2),
        // 10100 - 10111
        new Opcode("ADDU_S.PH", F2),
        new Opcode("ADDUH_R.QB", F2),
        new Opcode("SHRAV_R.PH", F2),
        new Opcode("SHRAV_R.QB", F2),
        // 11000 - 11011
        new Opcode("SUBQ_S.PH", F2),
        new Opcode("SUBQH_R.PH", F2),
        new Opcode("SUBQH_R.W", F2),
        new Opcode("SUBU_S.QB", F2),
        // 11100 - 11111
        new Opcode("SUBU_S.PH", F2),
        new Opcode("SUBUH_R.QB", F2),
        new Opcode("SHLLV_S.PH", F2),
        new Opcode("PRECR_SRA_R.PH.W", F32)  
    };
    
    // DSPLD
    private Opcode[] DSPLD =
    {
        // 00000 - 00011
        new Opcode("MULEQ_S.W.PHL", F2),
        new Opcode("MULEQ_S.W.PHR", F2),
        new Opcode(),
        new Opcode(),
        // 00100 - 00111
        new Opcode(),
        new Opcode("LHX", F68),
        new Opcode("LWX", F68),
        new Opcode(),
        // 01000 - 01011
        new Opcode("LBUX", F68),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 01100 - 01111
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
    };
    
    // DSPMUL
    private Opcode[] DSPMUL =
    {
        // 00000 - 00011
        new Opcode("MUL.PH", F2),
        new Opcode("PRECR.QB.PH", F2),
        new Opcode("PRECRQ.QB.PH", F2),
        new Opcode("PRECRQ.PH.W", F2),
        // 00100 - 00111
        new Opcode("PRECRQ_RS.PH.W", F2),
        new Opcode("PRECRQU_S.QB.PH", F2),
        new Opcode("PACKRL.PH", F2),
        new Opcode("PICK.QB", F2),
        // 01000 - 01011
        new Opcode("PICK.PH", F2),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 01100 - 01111
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 10000 - 10011
        new Opcode("MUL_S.PH", F2),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 10100 - 10111
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 11000 - 11011
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 11100 - 11111
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        
    };
    
    // REPL
    private Opcode[] REPL =
    {
        // 00000 - 00011
        new Opcode("REPL.PH", F72),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 00100 - 00111
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 01000 - 01011
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 01100 - 01111
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        
    };
    
    
    // DSPSH
    private Opcode[] DSPSH =
    {
        // 00000 - 00011
        new Opcode("SHILO", F74),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 00100 - 00111
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 01000 - 01011
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 01100 - 01111
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode()
    };
    
    // SHLL
    private Opcode[] SHLL =
    {
        // 00 - 01
        new Opcode("SHLL.PH", F75),
        new Opcode(),
        // 10 - 11
        new Opcode("SHLL_S.PH", F75),
        new Opcode()
    };
    
    // SHRA1
    private Opcode[] SHRA1 =
    {
        // 00 - 01
        new Opcode("SHRA.PH", F75),
        new Opcode("SHRA_R.PH", F75),
        // 10 - 11
        new Opcode(),
        new Opcode()
    };
    
    // DSPSHL
    private Opcode[] DSPSHL =
    {
        // 00000 - 00011
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 00100 - 00111
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 01000 - 01011
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode("SHRA_R.W", F32),
        // 01100 - 01111
        new Opcode(SHRA1, (long)3 << 26),
        new Opcode(),
        new Opcode(SHLL, (long) 3 << 26),
        new Opcode("SHLL_S.W", F32)
    };
    
    // POOL32A
    private Opcode[] POOL32A = {
        // 000000 - 000011
        new Opcode(SHIFT, (long)3 << 22),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 000100 - 000111
        new Opcode(),
        new Opcode(DSPCMP, (long)15 << 22),
        new Opcode(),
        new Opcode("BREAK32", "BREAK", F9),
        // 001000 - 001011
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 001100 - 001111
        new Opcode("INS", F19),
        new Opcode(DSPADD, (long)31 << 22),
        new Opcode(),
        new Opcode(),
        // 010000 - 010011
        new Opcode(MATH, (long)15 << 22),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 010100 - 010111
        new Opcode(),
        new Opcode(DSPAPP, (long)15 << 22),
        new Opcode(),
        new Opcode(),
        // 011000 - 011011
        new Opcode(MOV32, (long)7 << 22),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 011100 - 011111
        new Opcode(),
        new Opcode(DSPSH, (long)15 << 22),
        new Opcode(),
        new Opcode(),
        // 100000 - 100011
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 100100 - 100111
        new Opcode(),
        new Opcode(DSPLD, (long)15 << 22),
        new Opcode(),
        new Opcode(),
        // 101000 - 101011
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 101100 - 101111
        new Opcode("EXT", F18),
        new Opcode(DSPMUL, (long)31 << 22),
        new Opcode(),
        new Opcode(),
        // 110000 - 110011
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 110100 - 110111
        new Opcode(),
        new Opcode(DSPSHL, (long)15 << 22),
        new Opcode(),
        new Opcode(),
        // 111000 - 111011
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        // 111100 - 111111
        new Opcode(POOL32Axf, (long)63 << 22),
        new Opcode(REPL, (long)15 << 22),
        new Opcode(),
        new Opcode()
        
    };
    
    // Opcodes
    private Opcode[] MAJOR = 
    {
        // 000000
        new Opcode(POOL32A, (long)63 << 16),
        new Opcode(POOL16A, (long)1),
        new Opcode("LBU16", "LBU", (short)2, F51),
        new Opcode("MOVE16", "MOVE", (short)2, F59),
        // 000100
        new Opcode("ADDI32", "ADDI", F4),
        new Opcode("LBU32", "LBU", F21),
        new Opcode("SB32", "SB", F21),
        new Opcode("LB32", "LB", F21),
        // 001000
        new Opcode(POOL32B, 15 << 28),
        new Opcode(POOL16B, (long)1),
        new Opcode("LHU16", "LHU", (short)2, F52),
        new Opcode("ANDI16", "ANDI", (short)2, F43),
        // 001100
        new Opcode("ADDIU32", "ADDIU", F4),
        new Opcode("LHU32", "LHU", F21),
        new Opcode("SH32", "SH", F21),
        new Opcode("LH32", "LH", F21),
        // 010000
        new Opcode(POOL32I, (long)31 << 5),
        new Opcode(POOL16C, (long)63 << 4),
        new Opcode("LWSP16", "LW", (short)2, F58),
        new Opcode(POOL16D, (long)1),
        // 010100
        new Opcode("ORI32", "ORI", F4),
        new Opcode(POOL32F, (long)63 << 16),
        new Opcode(),
        new Opcode(),
        // 011000
        new Opcode(POOL32C, 15 << 28),
        new Opcode("LWGP16", "LWGP", (short)2, F57),
        new Opcode("LW16", "LW", (short)2, F54),
        new Opcode(POOL16E, (long)1),
        // 011100
        new Opcode("XORI32", "XORI", F4),
        new Opcode("JALS32", "JALS", F20),
        new Opcode("ADDIUPC", F37),
        new Opcode(),
        // 100000
        new Opcode(),
        new Opcode(POOL16F, (long)1),
        new Opcode("SB16", "SB", (short)2, F61),
        new Opcode("BEQZ16", "BEQZ", (short)2, F46),
        // 100100
        new Opcode("SLTI32", "SLTI", F4),
        new Opcode("BEQ32", "BEQ", F6),
        new Opcode("SWC132", "SWC1", F22),
        new Opcode("LWC132", "LWC1", F22),
        // 101000
        new Opcode(),
        new Opcode(),
        new Opcode("SH16", "SH", (short)2, F52),
        new Opcode("BNEZ16", "BNEZ", (short)2, F46),
        // 101100
        new Opcode("SLTIU32", "SLTIU", F4),
        new Opcode("BNE32", "BNE", F6),
        new Opcode("SDC132", "SDC1", F22),
        new Opcode("LDC132", "LDC1", F22),
        // 110000
        new Opcode(),
        new Opcode(),
        new Opcode("SWSP16", "SW", (short)2, F58),
        new Opcode("B16", "B", (short)2, F45),   
        // 110100
        new Opcode("ANDI32", "ANDI", F4),
        new Opcode("J32", "J", F20),
        new Opcode(),
        new Opcode(),
        // 111000
        new Opcode(),
        new Opcode(),
        new Opcode("SW16", "SW", (short)2, F54),
        new Opcode("LI16", "LI", (short)2, F53),
        // 111100
        new Opcode("JALX32", "JALX", F49),
        new Opcode("JAL32", "JAL", F20),
        new Opcode("SW32", "SW", F21),
        new Opcode("LW32", "LW", F21)
    };
    
    /**
     * GPR names for five-bit fields, 32 entries. Index 28 is GP, 29 is SP and 31 is RA. MOVEP's
     * mapping and the full-register formats index this array directly.
     */
    private String REGS[] = {"ZERO","AT","V0","V1","A0","A1","A2","A3","T0","T1","T2","T3","T4","T5","T6","T7","S0","S1","S2","S3","S4","S5","S6","S7","T8","T9","K0","K1","GP","SP","S8","RA"};
    /**
     * Eight rows chosen by the three sel bits, each with 32 columns chosen by the register number.
     * Registers without a name are printed literally as "$reg, sel", so every sel and register
     * pair has text.
     */
    private String CP0REGS[][] = {
            {"Index","Random","EntryLo0","EntryLo1","Context","PageMask","Wired","HWREna","BadVAddr","Count","EntryHi","Compare","Status","Cause","EPC","PRId","Config","LLAddr","WatchLo","WatchHi","XContext","$21, 0","$22, 0","Debug","DEPC","PerfCnt","ErrCtl","CacheErr","TagLo","TagHi","ErrorEPC","DESAVE"},
            {"$0, 1","$1, 1","$2, 1","$3, 1","ContextConfig","PageGrain","$6, 1","$7, 1","$8, 1","$9, 1","$10, 1","$11, 1","IntCtl","$13, 1","$14, 1","EBase","Config1","$17, 1","$18, 1","$19, 1","$20, 1","$21, 1","$22, 1","TraceControl","$24, 1","$25, 1","$26, 1","$27, 1","DataLo","DataHi","$30, 1","$31, 1"},
            {"$0, 2","$1, 2","$2, 2","$3, 2","$4, 2","$5, 2","$6, 2","$7, 2","$8, 2","$9, 2","$10, 2","$11, 2","SRSCtl","$13, 2","$14, 2","$15, 2" ,"Config2","$17, 2","$18, 2","$19, 2","$20, 2","$21, 2","$22, 2","TraceControl2","$24, 2","$25, 2","$26, 2","$27, 2","$28, 2","$29, 2","$30, 2","$31, 2"},
            {"$0, 3","$1, 3","$2, 3","$3, 3","$4, 3","$5, 3","$6, 3","$7, 3","$8, 3","$9, 3","$10, 3","$11, 3","SRSMap","$13, 3","$14, 3","$15, 3","Config3","$17, 3","$18, 3","$19, 3","$20, 3","$21, 3","$22, 3","UserTraceData","$24, 3","$25, 3","$26, 3","$27, 3","$28, 3","$29, 3","$30, 3","$31, 3"},
            {"$0, 4","$1, 4","$2, 4","$3, 4","$4, 4","$5, 4","$6, 4","$7, 4","$8, 4","$9, 4","$10, 4","$11, 4","$12, 4","$13, 4","$14, 4","$15, 4","$16, 4","$17, 4","$18, 4","$19, 4","$20, 4","$21, 4","$22, 4","TraceBPC","$24, 4","$25, 4","$26, 4","$27, 4","$28, 4","$29, 4","$30, 4","$31, 4"},
            {"$0, 5","$1, 5","$2, 5","$3, 5","$4, 5","$5, 5","$6, 5","$7, 5","$8, 5","$9, 5","$10, 5","$11, 5","$12, 5","$13, 5","$14, 5","$15, 5","$16, 5","$17, 5","$18, 5","$19, 5","$20, 5","$21, 5","$22, 5","$23, 5","$24, 5","$25, 5","$26, 5","$27, 5","$28, 5","$29, 5","$30, 5","$31, 5"},
            {"$0, 6","$1, 6","$2, 6","$3, 6","$4, 6","$5, 6","$6, 6","$7, 6","$8, 6","$9, 6","$10, 6","$11, 6","$12, 6","$13, 6","$14, 6","$15, 6","$16, 6","$17, 6","$18, 6","$19, 6","$20, 6","$21, 6","$22, 6","$23, 6","$24, 6","$25, 6","$26, 6","$27, 6","$28, 6","$29, 6","$30, 6","$31, 6"},
            {"$0, 7","$1, 7","$2, 7","$3, 7","$4, 7","$5, 7","$6, 7","$7, 7","$8, 7","$9, 7","$10, 7","$11, 7","$12, 7","$13, 7","$14, 7","$15, 7","$16, 7","$17, 7","$18, 7","$19, 7","$20, 7","$21, 7","$22, 7","$23, 7","$24, 7","$25, 7","$26, 7","$27, 7","$28, 7","$29, 7","$30, 7","$31, 7"}
    };
    /**
     * FPU register names for five-bit fields, F0 to F31 in order.
     */
    private String FPREGS[] = {"F0","F1","F2","F3","F4","F5","F6","F7","F8","F9","F10","F11","F12","F13","F14","F15","F16","F17","F18","F19","F20","F21","F22","F23","F24","F25","F26","F27","F28","F29","F30","F31"};
    /**
     * Names for the three-bit register codes of the 16-bit formats. Codes 0 and 1 give S0 and S1,
     * and 2 to 7 give V0 to A3. These are REGS entries 16, 17 and 2 to 7.
     */
    private String REGS16[] = {"S0", "S1", "V0", "V1", "A0", "A1", "A2", "A3"};
    private String REGSSBHW16[] = {"ZERO", "S1", "V0", "V1", "A0", "A1", "A2", "A3"};


}
