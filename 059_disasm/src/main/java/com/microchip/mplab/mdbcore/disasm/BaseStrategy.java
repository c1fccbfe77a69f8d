/*
 * Turns instruction words from program memory into mnemonic text and decoded operands, using a
 * tree of opcode tables that each subclass supplies through GetRootTable and GetOpcodeMask.
 * Disassemble walks the tree with Decode, which picks a table entry by the bits under a mask and
 * follows nested tables until it reaches a leaf. The leaf's Format then fills the operand map and,
 * unless only decoding is asked for, prints the text. The constructor fetches the translator, the
 * SFR set and program memory from the assembly's lookup, and GetSymbol and the pc-based overloads
 * use them to name registers and read words.
 */
package com.microchip.mplab.mdbcore.disasm;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegisters;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.util.LinkedList;

public abstract class BaseStrategy {

    /**
     * defopcodesize becomes the instruction increment of every Opcode built without an explicit
     * size; subclass table fields are initialised after this constructor returns, so they see this
     * value rather than the field's initial 2.
     */
    public BaseStrategy(Assembly assembly, int defopcodesize) {

        // Lookup translator service
        translator = assembly.getLookup().lookup(ITranslator.class);

        // Get instance of SFRs
        sfrs = assembly.getLookup().lookup(RegisterViewProvider.class).getInitializedRegisters(false);

        // Program Memory
        mems.add(assembly.getLookup().lookup(ProgramMemory.class));

        // Set default opcode size
        this.defopcodesize = defopcodesize;
    }

    /**
     * Decoding starts at the root table with the subclass's mask, and a leaf whose format is null
     * makes the word invalid. A passed-in instr is reused, with its operand map emptied so no
     * entry from an earlier word survives.
     */
    public DisAsm.Instruction Disassemble(long word1, long word2, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) throws InvalidInstructionException {
        Opcode op = Decode(word1, GetOpcodeMask(), GetRootTable());

        if (op.format != null) {

            if (instr == null) {
                instr = new DisAsm.Instruction();
            } else {
                instr.operands.clear();
            }
            
            // bank is reset to -1 before the format decodes operands, so afterwards it is
            // non-negative only if the format set it, as a bank-select instruction does.
            instr.bank = -1;
            instr.opcode = op.name;

            op.format.DecodeOperands(word1, word2, instr);
            // inc is the opcode's size, the step the caller takes to the next instruction.
            instr.inc = op.size;
            
            // DECODE_ONLY leaves instr.instruction untouched; every other option prints the text,
            // with the bank used to resolve register addresses.
            if (options != DisAsm.OPTIONS.DECODE_ONLY) {
                op.format.Print(op.mnemonic, pc, bank, options, instr);
            }

        } else {
            throw new InvalidInstructionException();
        }

        return instr;
    }

    /**
     * Decodes in bank 0, as DisAsm's overload without a bank does.
     */
    public DisAsm.Instruction Disassemble(long word1, long word2, long pc, DisAsm.OPTIONS options, DisAsm.Instruction instr) throws InvalidInstructionException {
        return Disassemble(word1, word2, pc, 0, options, instr);
    }

    /**
     * Reads the word at pc and the one a WordIncrement further on from the first memory model that
     * holds pc, so two-word instructions get their second word. If no model holds pc, both words
     * stay 0 and zero is decoded as is. Decoding is always in bank 0.
     */
    public DisAsm.Instruction Disassemble(long pc, DisAsm.OPTIONS options, DisAsm.Instruction instr) throws InvalidInstructionException {

        long word1 = 0, word2 = 0;
        Memory vm;
        for (MemoryModel mem : mems) {
            vm = mem.GetVirtualMemory();
            if (vm.IsValidAddress(pc)) {
                word1 = vm.ReadWord(pc);
                word2 = vm.ReadWord(pc+mem.WordIncrement());
                break;
            }
        }

        return Disassemble(word1, word2, pc, 0, options, instr);
    }

    public long[] Assemble(String instruction) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public abstract boolean IsCall(long word, long pc, DisAsm.Instruction instr);

    /**
     * Fetches the single word at pc the same way, with 0 when no memory model holds pc, and leaves
     * the test to the subclass's word-based IsCall.
     */
    public boolean IsCall(long pc, DisAsm.Instruction instr){
        long word = 0;
        Memory vm;
        for (MemoryModel mem : mems) {
            vm = mem.GetVirtualMemory();
            if (vm.IsValidAddress(pc)) {
                word = vm.ReadWord(pc);
                break;
            }
        }
        
        return IsCall(word, pc, instr);        
    }

    /**
     * Default for families that compute no branch target: -1.
     */
    public long GetTargetAddress(long pc) {
        return -1l;
    }

    public long GetTargetAddress(long pc, long spec) {
        return -1l;
    }

    protected abstract Opcode[] GetRootTable();

    protected abstract long GetOpcodeMask();

    /**
     * Each leaf opcode holds one Format: DecodeOperands extracts fields from the raw words into
     * instr.operands, and Print builds instr.instruction from them.
     */
    abstract protected class Format {

        abstract void DecodeOperands(long word1, long word2, DisAsm.Instruction instr);

        /**
         * Formats of families without bank-switched register operands override the form without a
         * bank; this one hands on to it and drops the bank.
         */
        void Print(String i, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
            Print(i, pc, options, instr);
        }

        /**
         * A format overriding neither Print prints the bare mnemonic.
         */
        void Print(String i, long pc, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
            instr.instruction = i;
        }

        /**
         * The default target address is -1, meaning none.
         */
        long CalculateTargetAddress(long pc, DisAsm.Instruction instr) {
            return -1l;
        }

        long CalculateTargetAddress(long pc, long spec, DisAsm.Instruction instr) {
            return -1l;
        }
    }

    /**
     * An entry is either a leaf carrying name, mnemonic, format and size, or an inner node holding
     * a nested table and the mask that indexes it; Decode tells them apart by next being non-null.
     * name goes to instr.opcode while mnemonic is what Print writes, and constructors without a
     * separate mnemonic use the name for both.
     */
    protected class Opcode {

        /**
         * Leaves format null, so Decode stops here and Disassemble rejects the word; tables use it
         * for undefined encodings.
         */
        public Opcode() {
        }

        public Opcode(String name, Format format) {
            this.mnemonic = name;
            this.name = name;
            this.format = format;
            this.size = defopcodesize;
        }

        public Opcode(String name, int size, Format format) {
            this.mnemonic = name;
            this.name = name;
            this.format = format;
            this.size = size;
        }

        public Opcode(String name, String mnemonic, Format format) {
            this.name = name;
            this.mnemonic = mnemonic;
            this.format = format;
            this.size = defopcodesize;
        }

        public Opcode(String name, String mnemonic, int size, Format format) {
            this.name = name;
            this.mnemonic = mnemonic;
            this.format = format;
            this.size = size;
        }

        public Opcode(Opcode[] table, long mask) {
            this.next = table;
            this.mask = mask;
        }
        public String name = "";
        public String mnemonic = "";
        public Format format = null;
        public int size;
        private Opcode[] next = null;
        private long mask = 0;
    }

    /**
     * Each mask yields the index into its table, so a table needs as many entries as the masked
     * bits can express. Example with the baseline tables: word 0x0A5 under root mask 0xC00 gives
     * 0, then the BYTEOPS mask 0x3C0 gives 2, the SUBWF leaf.
     */
    protected Opcode Decode(long word, long mask, Opcode[] table) {

        Opcode instr = table[MaskNShift(word, mask)];
        while (instr.next != null) {
            instr = instr.next[MaskNShift(word, instr.mask)];
        }

        return instr;
    }

    /**
     * Shifts the masked value right until the mask's lowest set bit reaches bit 0, turning high
     * bits into a small index: word 0x0A5 with mask 0x3C0 gives 0x080, shifted six times to 2.
     */
    protected int MaskNShift(long word, long mask) {
        long result = word & mask;

        while ((mask & 1) == 0) {
            mask = mask >> 1;
            result = result >> 1;
        }
        return (int) result;
    }

    /**
     * Same extraction, with the shift given by the caller instead of derived from the mask.
     */
    protected int MaskNShift(long word, long mask, int shift) {
        return (int) ((word & mask) >> shift);
    }

    /**
     * Register names come first: for FILE_REGISTER addresses under FULL_SYMBOLS or REGISTERS_ONLY,
     * the SFR at that address is used. Only FULL_SYMBOLS then asks the translator; a
     * TranslatorException, or any other option, falls through to hex such as 0x25.
     */
    protected String GetSymbol(long address, DisAsm.OPTIONS options, ISymbol.eSymbolMemory memtype) 
    {
        if(memtype == ISymbol.eSymbolMemory.FILE_REGISTER && (options == DisAsm.OPTIONS.FULL_SYMBOLS || options == DisAsm.OPTIONS.REGISTERS_ONLY))
        {
            SFRegister reg = sfrs.FindAddress(address);
            if(reg!=null)
            {
                return reg.getName();
            }
        }
        
        
        if (options == DisAsm.OPTIONS.FULL_SYMBOLS) {
            try {
                ISymbol sym = translator.symbolFromAddress(address, memtype);

                return sym.Name();
            } catch (TranslatorException ex) {
            }
        }

        return String.format("0x%X", address);
    }

    /**
     * Overwritten by the constructor before any Opcode is built.
     */
    private int defopcodesize = 2;
    private ITranslator translator;
    protected SFRegisters sfrs;
    /**
     * Memory models searched in order by the pc-based reads; the constructor adds program memory.
     */
    protected LinkedList<MemoryModel> mems = new LinkedList<MemoryModel>();
}
