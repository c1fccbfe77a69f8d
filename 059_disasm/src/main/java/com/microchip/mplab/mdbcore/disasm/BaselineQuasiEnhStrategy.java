/*
 * Decodes baseline instruction words for devices with banked file registers into mnemonic text,
 * using nested Opcode tables handed to the inherited BaseStrategy code. GetRootTable and
 * GetOpcodeMask give BaseStrategy the root table and the 0xC00 selector. Each table entry either
 * names a mnemonic with a Format or points to a subtable with its own selector mask. A Format
 * first stores operand fields in instr.operands, then Print builds the text, adding bank times
 * banksize to file register operands before symbol lookup. The MOVLB format records the chosen
 * bank in instr.bank, which callers can pass back as the bank for later words.
 */
package com.microchip.mplab.mdbcore.disasm;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.disasm.DisAsm.Instruction;
import com.microchip.mplab.mdbcore.disasm.DisAsm.OPTIONS;

public class BaselineQuasiEnhStrategy extends BaseStrategy{
    /**
     * Read from the device once, at construction; every file register operand printed here becomes
     * f plus bank times this value.
     */
    private long banksize;


    public BaselineQuasiEnhStrategy(Assembly assembly) {
        super(assembly,1);
        banksize = assembly.GetDevice().getBankSize();
    }

    @Override
    protected Opcode[] GetRootTable() {
        return OPCODE;
    }
    @Override
    protected long GetOpcodeMask() { return 0xC00; }

    @Override
    public boolean IsCall(long word,long pc, Instruction instr)
    {
        try {
            Instruction i = super.Disassemble(word, 0, pc, 0, OPTIONS.REGISTERS_ONLY, instr);
            if( i.opcode.startsWith("CALL") )
            {
                return true;
            }
            return false;
        }
        catch (InvalidInstructionException e)
        {
            return false;
        }
    }
    /**
     * Format for mnemonics without operands: nothing is decoded and the text is the mnemonic
     * alone.
     */
    private Format F1 = new Format()
    {
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr)
        {
        }
        @Override
        void Print(String instruction,long pc,long bank, OPTIONS options, Instruction instr)
        {
            instr.instruction = String.format("%s",instruction);
        }
    };
    private Format F2 = new Format()
    {
        // Bit 5 (mask 0x20, shift 5) is d and the low five bits (mask 0x1F) are f; d 0 prints as W
        // and any other value as F.
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr)
        {
            instr.operands.put("d",MaskNShift(word1,0x20,5));
            instr.operands.put("f",MaskNShift(word1,0x1F,0));
        }
        @Override
        void Print(String instruction,long pc, long bank, OPTIONS options, Instruction instr)
        {
            // Example: if the device reports a bank size of 32, f 0x05 printed with bank 2 is
            // looked up as file register 0x45, and with bank 0 it stays 0x05.
            instr.instruction = String.format("%s %s, %s",instruction,
                    GetSymbol(instr.operands.get("f") + (bank * banksize),options, ISymbol.eSymbolMemory.FILE_REGISTER),
                    instr.operands.get("d") == 0 ? "W" : "F");
        }
    };
    private Format F3 = new Format()
    {
        // b comes from the three bits under 0xE0 shifted down by 5, so it ranges 0..7 and is
        // printed in hex after the register.
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr)
        {
            instr.operands.put("b",MaskNShift(word1,0xE0,5));
            instr.operands.put("f",MaskNShift(word1,0x1F,0));
        }
        @Override
        void Print(String instruction,long pc, long bank, OPTIONS options, Instruction instr)
        {
            instr.instruction = String.format("%s %s, 0x%X",instruction,
                    GetSymbol(instr.operands.get("f") + (bank * banksize),options, ISymbol.eSymbolMemory.FILE_REGISTER),
                    instr.operands.get("b"));
        }
    };
    private Format F4 = new Format()
    {
        // Eight-bit literal under 0xFF, shared by the literal group, RETLW and CALL.
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr)
        {
            instr.operands.put("k",MaskNShift(word1,0xFF,0));
        }
        @Override
        void Print(String instruction,long pc, long bank, OPTIONS options, Instruction instr)
        {
            instr.instruction = String.format("%s 0x%X",instruction,instr.operands.get("k"));
        }
    };
    private Format F5 = new Format()
    {
        // Nine-bit literal under 0x1FF, used only for GOTO targets.
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr)
        {
            instr.operands.put("k",MaskNShift(word1,0x1FF,0));
        }
        @Override
        void Print(String instruction,long pc,long bank, OPTIONS options, Instruction instr)
        {
            instr.instruction = String.format("%s 0x%X",instruction,instr.operands.get("k"));
        }
    };

    private Format F6 = new Format()
    {
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr)
        {
            instr.operands.put("f",MaskNShift(word1,0x1F,0));
        }
        @Override
        void Print(String instruction,long pc,long bank, OPTIONS options, Instruction instr)
        {
            instr.instruction = String.format("%s %s",instruction
                    ,GetSymbol(instr.operands.get("f") + (bank * banksize),options, ISymbol.eSymbolMemory.FILE_REGISTER));
        }
    };

    private Format F7 = new Format()
    {
        // Only the low four bits are kept; they are also the bits that pick the CTRL slot, so each
        // TRIS slot prints its own index as the operand.
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr)
        {
            instr.operands.put("f",MaskNShift(word1,0x0F,0));
        }
        @Override
        void Print(String instruction,long pc,long bank, OPTIONS options, Instruction instr)
        {
            instr.instruction = String.format("%s %s",instruction
                    ,GetSymbol(instr.operands.get("f") + (bank * banksize),options, ISymbol.eSymbolMemory.FILE_REGISTER));
        }
    };

    private Format F8 = new Format()
    {
        // MOVLB: the low three bits give values 0..7, stored both as k for printing and in
        // instr.bank; no other format in this class writes instr.bank.
        @Override
        void DecodeOperands(long word1, long word2, Instruction instr)
        {
            int val = MaskNShift(word1,0x07,0);
            instr.operands.put("k",val);
            instr.bank = val;
        }
        @Override
        void Print(String instruction,long pc,long bank, OPTIONS options, Instruction instr)
        {
            instr.instruction = String.format("%s 0x%X",instruction,instr.operands.get("k"));
        }
    };
    private Opcode[] LIT = new Opcode[]
    {
        new Opcode("MOVLW",F4)
        ,new Opcode("IORLW",F4)
        ,new Opcode("ANDLW",F4)
        ,new Opcode("XORLW",F4)
    };
    /**
     * Selected by bits 9..8. GOTO fills two slots because its nine-bit target includes bit 8, so
     * both values of that bit must decode as GOTO.
     */
    private Opcode[] CALL = new Opcode[]
    {
        new Opcode("RETLW",F4)
        ,new Opcode("CALL",F4)
        ,new Opcode("GOTO",F5)
        ,new Opcode("GOTO",F5)
    };

    private Opcode[] BITOPS = new Opcode[]
    {
        new Opcode("BCF",F3)
        ,new Opcode("BSF",F3)
        ,new Opcode("BTFSC",F3)
        ,new Opcode("BTFSS",F3)
    };
    private Opcode[] CLR = new Opcode[]
    {
        new Opcode("CLRW",F1)
        ,new Opcode("CLRF",F6)
    };
    /**
     * Reached with selector 0x0F, so it needs 16 slots; slots with no mnemonic use the no-argument
     * Opcode constructor, and TRIS covers slots 5 through 9.
     */
    private Opcode[] CTRL = new Opcode[]
    {
        new Opcode("NOP",F1),
        new Opcode(),
        new Opcode("OPTION",F1),
        new Opcode("SLEEP",F1),
        new Opcode("CLRWDT",F1),
        new Opcode("TRIS",F7),
        new Opcode("TRIS",F7),
        new Opcode("TRIS",F7),
        new Opcode("TRIS",F7),
        new Opcode("TRIS",F7),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode(),
        new Opcode()
    };
    /**
     * Selected by bits 5..4 (0x30): 00 leads to CTRL, 01 is MOVLB, and 10 and 11 are both MOVWF
     * because bit 4 belongs to its five-bit f.
     */
    private Opcode[] MOV = new Opcode[]
    {
            new Opcode(CTRL,0x0F),
            new Opcode("MOVLB",F8),
        new Opcode("MOVWF",F6),
        new Opcode("MOVWF",F6)
    };
    /**
     * Selected by bits 9..6 (0x3C0), giving 16 slots. Slot 0 splits further through MOV, and slot
     * 1 splits through CLR on bit 5; the remaining slots share F2 because in them bit 5 is d.
     */
    private Opcode[] BYTEOPS = new Opcode[]
    {
          new Opcode(MOV,0x30),
          new Opcode(CLR,0x20),
          new Opcode("SUBWF",F2),
          new Opcode("DECF",F2),
          new Opcode("IORWF",F2),
          new Opcode("ANDWF",F2),
          new Opcode("XORWF",F2),
          new Opcode("ADDWF",F2),
          new Opcode("MOVF",F2),
          new Opcode("COMF",F2),
          new Opcode("INCF",F2),
          new Opcode("DECFSZ",F2),
          new Opcode("RRF",F2),
          new Opcode("RLF",F2),
          new Opcode("SWAPF",F2),
          new Opcode("INCFSZ",F2)
    };
    /**
     * Each group's size matches its selector: four bits and 16 entries for BYTEOPS, two bits and 4
     * entries for each of the other groups.
     */
    private Opcode[] OPCODE = new Opcode[]
    {
        new Opcode(BYTEOPS,0x3C0)
       ,new Opcode(BITOPS,0x300)
       ,new Opcode(CALL,0x300)
       ,new Opcode(LIT,0x300)
    };
}
