/*
 * Contract shared by the front end and its strategies: Instruction carries the printed text, the
 * mnemonic, an inc field, the selected bank and the decoded operand fields, and an OPTIONS value
 * is passed through to printing and symbol lookup.
 */
package com.microchip.mplab.mdbcore.disasm;

import java.util.HashMap;
import java.util.Map;

public interface DisAsm {
    class Instruction {
        public String instruction = "";
        public String opcode = "";
        public int inc;
        //Stores which bank is selected. Needs to be set by the current disassembler.
        public long bank;
        /**
         * Filled by a format's operand decoding, under keys such as d, f, b or k, with int values.
         */
        public Map<String,Integer> operands = new HashMap(10);
    }

    enum OPTIONS {
        NO_SYMBOLS,
        FULL_SYMBOLS,
        REGISTERS_ONLY,
        DECODE_ONLY
    };

    Instruction Disassemble(long word1, long word2, long pc, DisAsm.OPTIONS options, DisAsm.Instruction instr) throws InvalidInstructionException;
    Instruction Disassemble(long word1, long word2, long pc, long code_bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) throws InvalidInstructionException;
    Instruction Disassemble(long pc, DisAsm.OPTIONS options, DisAsm.Instruction instr) throws InvalidInstructionException;
    long[] Assemble(String mnemonic) throws InvalidInstructionException;
    boolean IsCall(long opcode, long pc, Instruction instr);
    boolean IsCall(long pc,Instruction instr);
    long GetTargetAddress(long pc, long opcode);
    long GetTargetAddress(long pc);

}
