/*
 * Turns 24-bit instruction words into assembly text by walking a tree of Opcode tables.
 * GetOpcodeMask supplies the bits that index the 16-entry root OPCODE. Nested entries pair a
 * sub-table with a further mask until a leaf gives a name, an optional printed mnemonic and a
 * Format. Each Format is an anonymous object: its DecodeOperands slices bit fields of the word
 * into instr.operands, and its Print turns those fields, the fetch address and the display options
 * into instr.instruction. AddressMode, OffsetAddressMode and the prefetch helpers render operand
 * syntax shared by many formats. IsCall reuses the inherited Disassemble path to classify a word
 * by its resulting opcode text.
 */
package com.microchip.mplab.mdbcore.disasm;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.disasm.DisAsm.Instruction;

/**
 * Supplies the processor-specific tables and formats; the decoding walk itself belongs to
 * BaseStrategy, which this class reaches through GetRootTable, GetOpcodeMask and Disassemble.
 * Every Format and table here is an instance field, and each must be declared below every Format
 * and table it names, because Java rejects reading a field in an initializer before its
 * declaration.
 */
public class dsPICLStrategy extends BaseStrategy {
	
    /**
     * Instance fields such as OPCODE are assigned only after super(asm, 2) returns, so code in the
     * BaseStrategy constructor that reached GetRootTable would get null back.
     */
    public dsPICLStrategy(Assembly asm) {super(asm, 2);}    
	
    /**
     * Root of the decode tree; every other table is reachable only through OPCODE entries.
     */
    @Override
    protected Opcode[] GetRootTable() {return OPCODE;}
    
    /**
     * Selects bits 20 to 23 of the word, four bits whose 16 values match the 16 entries of OPCODE;
     * widening or narrowing this mask needs a root table of matching length.
     */
    @Override
    protected long GetOpcodeMask() {return 0xF00000L;}
    
    /**
     * Disassembles the word fully and tests the resulting opcode text. The prefixes CALL and RCALL
     * match both the table names and the printed mnemonics of every call entry here (CALL, CALLW,
     * CALLWL, CALL.L, RCALL, RCALLW), so the test holds whichever of the two strings Disassemble
     * places in opcode. A word that throws InvalidInstructionException yields false rather than an
     * exception.
     */
    @Override
    public boolean IsCall(long insn, long address, DisAsm.Instruction instr) {
		boolean ret = false;
        try {
            // Only i.opcode is read from the result, so the REGISTERS_ONLY option chosen here does
            // not change the answer as long as the opcode text is the same under every option.
            DisAsm.Instruction i = super.Disassemble(insn, 0, address, DisAsm.OPTIONS.REGISTERS_ONLY, instr);
            if (i.opcode.startsWith("CALL") || i.opcode.startsWith("RCALL")) ret = true;
        }
        catch(InvalidInstructionException e) {}
		return ret;
	}
    
    /**
     * File-register operation with a byte flag B at bit 14, a direction flag D at bit 13 and a
     * 13-bit register address f (0 to 0x1FFF). As in every Format here, DecodeOperands must run on
     * instr before Print, since Print reads back the keys it stored.
     */
    private Format Format1 = new Format() { 
        void DecodeOperands(long instruction, long fetch, Instruction instr) {	      	
            instr.operands.put("B", 	MaskNShift(instruction, 0x4000,  14));
            instr.operands.put("D", 	MaskNShift(instruction, 0x2000,  13));
            instr.operands.put("f", 	MaskNShift(instruction, 0x1FFF,  0));
        }
        // Appends .B when B is 1 and a trailing WREG operand only when D is 0; with B=1 and D=0
        // the text is opcode.B, the symbol for f, then WREG, while D=1 leaves just the opcode and
        // the symbol.
        void Print(String opcode, long intsn2, DisAsm.OPTIONS options,  Instruction instr) {
            instr.instruction = String.format("%s%s %s%s", 
                    opcode,
                    (instr.operands.get("B") == 1) ? ".B" : "",
                    GetSymbol(instr.operands.get("f"), options, ISymbol.eSymbolMemory.FILE_REGISTER),
                    (instr.operands.get("D") == 0) ? ", WREG" : ""
            );
        }
    };

    /**
     * Literal-to-register form: a 10-bit literal k from bits 4 to 13 (0 to 0x3FF) and a 4-bit
     * register s. For example k=0x123, s=3 and B=0 print as the opcode followed by #0x123, W3.
     */
    private Format Format2 = new Format() { 
        void DecodeOperands(long instruction, long f2,   Instruction instr) {
            instr.operands.put("B", 	MaskNShift(instruction, 0x4000,  14));
            instr.operands.put("k",  	MaskNShift(instruction, 0x3FF0,  4));
            instr.operands.put("s",  	MaskNShift(instruction, 0x000F,  0));
        }
        void Print(String opcode, long f1,  DisAsm.OPTIONS options,Instruction instr) {
            instr.instruction = String.format("%s%s #0x%X, W%d",
                    opcode,
                    (instr.operands.get("B") == 1) ? ".B" : "",
                    instr.operands.get("k"),
                    instr.operands.get("s")
            );
        }
   };

    /**
     * Short-literal three-operand form: base register w from bits 15 to 18, a 5-bit literal k (0
     * to 31), and destination d with mode q. Parent tables choose it at their last index, where
     * the two bits under mask 0x60 are both set; in Format4 those bits would make the source mode
     * p equal 6 or 7.
     */
    private Format Format3 = new Format() { 
        void DecodeOperands(long instruction, long f2,   Instruction instr) {
            instr.operands.put("w", 	MaskNShift(instruction, 0x78000, 15));
            instr.operands.put("B",     MaskNShift(instruction, 0x4000,  14));
            instr.operands.put("q", 	MaskNShift(instruction, 0x3800,  11));
            instr.operands.put("d",  	MaskNShift(instruction, 0x0780,  7));
            instr.operands.put("k",  	MaskNShift(instruction, 0x001F,  0));
        }
        // Only the destination goes through AddressMode; the literal is printed in hex with #0x.
        void Print(String opcode, long f1, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s%s W%d, #0x%X, %s", 
                    opcode,
                    (instr.operands.get("B") == 1) ? ".B" : "",
                    instr.operands.get("w"),            // W
                    instr.operands.get("k"),            // k
                    AddressMode(instr.operands.get("d"), instr.operands.get("q"))	
            );
        }
    };

    /**
     * Three-operand register form: base w from bits 15 to 18, source s with mode p, destination d
     * with mode q, each operand rendered by AddressMode. AddressMode has text only for modes 0 to
     * 5, and the parent tables send the encodings with p of 6 or 7 to Format3 by splitting on bits
     * 5 and 6.
     */
    private Format Format4 = new Format() { 
        void DecodeOperands(long instruction, long f2,   Instruction instr) {        
        instr.operands.put("w", 	MaskNShift(instruction, 0x78000, 15));
        instr.operands.put("B",     MaskNShift(instruction, 0x4000,  14));
        instr.operands.put("q", 	MaskNShift(instruction, 0x3800,  11));
        instr.operands.put("d",  	MaskNShift(instruction, 0x0780,  7));
        instr.operands.put("p", 	MaskNShift(instruction, 0x0070,  4));
        instr.operands.put("s",  	MaskNShift(instruction, 0x000F,  0));
        }
        void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s%s W%d, %s, %s", 
                    opcode,
                    (instr.operands.get("B") == 1) ? ".B" : "",
                    instr.operands.get("w"),            // Wn
                    AddressMode(instr.operands.get("s"), instr.operands.get("p")),	
                    AddressMode(instr.operands.get("d"), instr.operands.get("q"))				
            );
        }
    };

    /**
     * Accumulator-only form: bit 15 picks accumulator A when 0 and B when 1.
     */
    private Format Format5 = new Format() { 
        void DecodeOperands(long instruction, long f2,   Instruction instr) {
            instr.operands.put("A",     MaskNShift(instruction, 0x8000,  15));
        }
        void Print(String opcode, long f1, DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s %s", 
                opcode,
                (instr.operands.get("A") == 0) ? "A" : "B"
        );
        }
    };

    /**
     * Accumulator form with an optional shift: A from bit 15, offset register w, a 4-bit shift r,
     * and source s whose mode g goes to OffsetAddressMode, so g of 6 or 7 prints the
     * register-offset form [Ws+Ww].
     */
    private Format Format6 = new Format() { 
        void DecodeOperands(long instruction, long f2,   Instruction instr) {
            instr.operands.put("A",     MaskNShift(instruction, 0x8000,  15));
            instr.operands.put("w",     MaskNShift(instruction, 0x7800,  11));
            instr.operands.put("r",     MaskNShift(instruction, 0x0780,  7));
            instr.operands.put("g", 	MaskNShift(instruction, 0x0070,  4));
            instr.operands.put("s",     MaskNShift(instruction, 0x000F,  0));
        }
        void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        // A nonzero r is printed as a signed shift: (byte)(r<<4)>>4 sign-extends the 4 bits, so
        // r=7 prints #7, r=8 prints #-8 and r=15 prints #-1. When r is 0 the shift operand is left
        // out.
        if(instr.operands.get("r") > 0)
            instr.instruction = String.format("%s %s, #%d, %s", 
                opcode,
                OffsetAddressMode(instr.operands.get("s"), instr.operands.get("w"), instr.operands.get("g")),
                (byte)(instr.operands.get("r")<<4)>>4,
                (instr.operands.get("A") == 0) ? "A" : "B"
            );
        else
            instr.instruction = String.format("%s %s, %s", 
                opcode,
                OffsetAddressMode(instr.operands.get("s"), instr.operands.get("w"), instr.operands.get("g")),
                (instr.operands.get("A") == 0) ? "A" : "B"
            );
        }
    };

    /**
     * Same fields as Format1, but D selects a single operand: D=0 prints only WREG and D=1 prints
     * only the file register.
     */
    private Format Format7 = new Format() { 
        void DecodeOperands(long instruction, long f2,   Instruction instr) {
            instr.operands.put("B", 	MaskNShift(instruction, 0x4000,  14));
            instr.operands.put("D", 	MaskNShift(instruction, 0x2000,  13));
            instr.operands.put("f", 	MaskNShift(instruction, 0x1FFF,  0));
        }
        void Print(String opcode, long f1, DisAsm.OPTIONS options, Instruction instr) {
        if(instr.operands.get("D") == 0)
            instr.instruction = String.format("%s%s WREG", 
                opcode,
                (instr.operands.get("B") == 1) ? ".B" : ""
            );
        else
            instr.instruction = String.format("%s%s %s", 
                opcode,
                (instr.operands.get("B") == 1) ? ".B" : "",
                GetSymbol(instr.operands.get("f"), options, ISymbol.eSymbolMemory.FILE_REGISTER)
            );
        }
    };

    /**
     * Two-operand register form: source s with mode p and destination d with mode q, both rendered
     * by AddressMode, plus the .B flag from bit 14.
     */
    private Format Format8 = new Format() { 
        void DecodeOperands(long instruction, long f2,   Instruction instr) {
            instr.operands.put("B", 	MaskNShift(instruction, 0x4000,  14));
            instr.operands.put("q", 	MaskNShift(instruction, 0x3800,  11));
            instr.operands.put("d", 	MaskNShift(instruction, 0x0780,  7));
            instr.operands.put("p", 	MaskNShift(instruction, 0x0070,  4));
            instr.operands.put("s", 	MaskNShift(instruction, 0x000F,  0));
        }
        void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s%s %s, %s", 
            opcode,
            (instr.operands.get("B") == 1) ? ".B" : "",
            AddressMode(instr.operands.get("s"), instr.operands.get("p")),	
            AddressMode(instr.operands.get("d"), instr.operands.get("q"))				
        );
        }
    };

    /**
     * Single destination operand d with mode q; the low seven bits are not read.
     */
    private Format Format9 = new Format() { 
        void DecodeOperands(long instruction, long f2,   Instruction instr) {
            instr.operands.put("B", 	MaskNShift(instruction, 0x4000,  14));						
            instr.operands.put("q", 	MaskNShift(instruction, 0x3800,  11));
            instr.operands.put("d",  	MaskNShift(instruction, 0x0780,  7));
        }
        void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s%s %s", 
            opcode,
            (instr.operands.get("B") == 1) ? ".B" : "",
            AddressMode(instr.operands.get("d"), instr.operands.get("q"))				
        );
        }
    };

    /**
     * No operands; the text is the opcode alone.
     */
    private Format Format10	= new Format() { 
        void DecodeOperands(long instruction, long f2,   Instruction instr) {
        }
        void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s", opcode);
        }
    };

    /**
     * Single-word relative branch whose 16-bit field n is a signed word offset.
     */
    private Format Format11	= new Format() { 
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("n", 	MaskNShift(instruction, 0xFFFF,  0));
    }
    // The cast to short sign-extends n before the shift doubles it, and & 0xFFFFFF keeps the
    // target within 24 bits. At f1=0x100, n=0x0003 gives 0x108 and n=0xFFFF gives 0x100; at f1=0,
    // n=0xFFFE wraps to 0xFFFFFE.
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        // branch target: signed word offset relative to the next instruction
        instr.instruction = String.format("%s %s", 
            opcode,
            GetSymbol((f1 + 2 + ((short) instr.operands.get("n").intValue() << 1)) & 0xFFFFFFL, options, ISymbol.eSymbolMemory.PROGRAM));
        }
    };

    /**
     * Bit operation on a file register: a 3-bit bit number b from bits 13 to 15 (0 to 7) and a
     * 13-bit address f.
     */
    private Format Format12	= new Format() {
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("b", 	MaskNShift(instruction, 0xE000,  13));
        instr.operands.put("f", 	MaskNShift(instruction, 0x1FFF,  0));
    }
    void Print(String opcode, long f1, DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s %s, #%d", 
            opcode,
            GetSymbol(instr.operands.get("f"), options, ISymbol.eSymbolMemory.FILE_REGISTER),
            instr.operands.get("b")
        );
        }
    };

    /**
     * 14-bit literal k (0 to 0x3FFF), printed in hex.
     */
    private Format Format13	= new Format() { 
    void DecodeOperands(long instruction, long f2,   Instruction instr) {			
        instr.operands.put("k", 	MaskNShift(instruction, 0x3FFF,  0));
    }
    void Print(String opcode, long f1,DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s #0x%X", opcode, instr.operands.get("k"));
        }
    };

    /**
     * Full 16-bit file-register address f, passed to GetSymbol as FILE_REGISTER memory.
     */
    private Format Format14	= new Format() { 
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("f", 	MaskNShift(instruction, 0xFFFF,  0));
    }
    void Print(String opcode, long f1, DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s %s", 
            opcode,
            GetSymbol(instr.operands.get("f"), options, ISymbol.eSymbolMemory.FILE_REGISTER)
        );
        }
    };
    
    /**
     * One-bit literal from bit 0, printed as #0 or #1.
     */
    private Format Format15 = new Format() { 
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("k", 	MaskNShift(instruction, 0x0001,  0));
    }
    void Print(String opcode, long f1, DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s #%d", opcode, instr.operands.get("k"));
    }
    };

    /**
     * Fields as in Format1, but the polarity is reversed: D=1 puts WREG first as an extra operand,
     * and D=0 prints the file register alone.
     */
    private Format Format16	= new Format() { 
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("B", 	MaskNShift(instruction, 0x4000,  14));
        instr.operands.put("D", 	MaskNShift(instruction, 0x2000,  13));
        instr.operands.put("f", 	MaskNShift(instruction, 0x1FFF,  0));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        if(instr.operands.get("D") == 1)
            instr.instruction = String.format("%s%s WREG, %s", 
                opcode,
                (instr.operands.get("B") == 1) ? ".B" : "",
                GetSymbol(instr.operands.get("f"), options, ISymbol.eSymbolMemory.FILE_REGISTER)						
            );
        else
            instr.instruction = String.format("%s%s %s", 
                opcode,
                (instr.operands.get("B") == 1) ? ".B" : "",
                GetSymbol(instr.operands.get("f"), options, ISymbol.eSymbolMemory.FILE_REGISTER)						
            );
        }
    };

    /**
     * 16-bit literal k from bits 4 to 19 and destination register d; k=0x1234 with d=2 prints the
     * opcode followed by #0x1234, W2.
     */
    private Format Format17 = new Format() { 
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("k", 	MaskNShift(instruction, 0x0FFFF0,  4));
        instr.operands.put("d", 	MaskNShift(instruction, 0x00000F,  0));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s #0x%X, W%d", opcode, instr.operands.get("k"), instr.operands.get("d"));
        }
    };

    /**
     * Same layout as Format17, but k covers only bits 4 to 11, an 8-bit literal (0 to 0xFF).
     */
    private Format Format18 = new Format() { 
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("k", 	MaskNShift(instruction, 0x000FF0,  4));
        instr.operands.put("d", 	MaskNShift(instruction, 0x00000F,  0));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s #0x%X, W%d", opcode, instr.operands.get("k"), instr.operands.get("d"));
        }
    };

    /**
     * Load from a word-aligned file register: the 15 bits from 4 to 18 hold the address halved, so
     * Print shifts f left by one before GetSymbol, and f=0x0400 names address 0x800. d is the
     * destination register.
     */
    private Format Format19	= new Format() { 
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("f", 	MaskNShift(instruction, 0x7FFF0,  4));
        instr.operands.put("d", 	MaskNShift(instruction, 0x0000F,  0));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s %s, W%d", 
            opcode,
            GetSymbol((long)(instr.operands.get("f") << 1), options, ISymbol.eSymbolMemory.FILE_REGISTER),
            instr.operands.get("d")
        );
        }
    };

    /**
     * Store counterpart of Format19, with the same doubled address and the source register s
     * printed first.
     */
    private Format Format20	= new Format() {         
    void DecodeOperands(long instruction, long f2,   Instruction instr) {			
            instr.operands.put("f", 	MaskNShift(instruction, 0x7FFF0,  4));
            instr.operands.put("s", 	MaskNShift(instruction, 0x0000F,  0));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options,  Instruction instr) {
    instr.instruction = String.format("%s W%d, %s", opcode, instr.operands.get("s"), 
            GetSymbol((long)(instr.operands.get("f") << 1), options, ISymbol.eSymbolMemory.FILE_REGISTER)
    );
    }
    };

    /**
     * Load with a 10-bit displacement whose bits are scattered across the word. Bits 15 to 18
     * become k bits 6 to 9, bits 11 to 13 become bits 3 to 5, and bits 4 to 6 become bits 0 to 2.
     * Bit 14 is read as B, and bits 7 to 10 and 0 to 3 as the registers d and s.
     */
    private Format Format21	= new Format() { 
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        int lit = MaskNShift(instruction, 0x78000,  9);
        lit |= MaskNShift(instruction, 0x03800,  8);
        lit |= MaskNShift(instruction, 0x00070,  4);
        instr.operands.put("k", lit);
        instr.operands.put("B", 	MaskNShift(instruction, 0x4000,  14));
        instr.operands.put("d", 	MaskNShift(instruction, 0x0780,  7));
        instr.operands.put("s", 	MaskNShift(instruction, 0x000F,  0));
    }
    void Print(String opcode, long fetch, DisAsm.OPTIONS options, Instruction instr) {
      // sign-extend the 10-bit offset; word accesses scale it by 2
      int lit = ((short) (instr.operands.get("k") << 6)) >> (instr.operands.get("B") == 0 ? 5 : 6);
      // Worked numbers: k=0x3FF shifted left 6 is (short)0xFFC0 = -64, giving [Ws-2] for a word
      // access and [Ws-1] with B=1; k=0x005 gives [Ws+10] or [Ws+5]. %+d prints the sign in every
      // case.
      instr.instruction = String.format("%s%s [W%d%+d], W%d", 
              opcode,
              (instr.operands.get("B") == 1) ? ".B" : "",
              instr.operands.get("s"),
              lit,
              instr.operands.get("d")
      );
    }
    };

    /**
     * Store counterpart of Format21 with the same scattered displacement. Here s is the source
     * register and d the base register, printed as opcode, then Ws, then [Wd+offset].
     */
    private Format Format22	= new Format() { 
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        int lit = MaskNShift(instruction, 0x78000,  9);
        lit |= MaskNShift(instruction, 0x03800,  8);
        lit |= MaskNShift(instruction, 0x00070,  4);							
        instr.operands.put("k", lit);
        instr.operands.put("B", 	MaskNShift(instruction, 0x4000,  14));
        instr.operands.put("d", 	MaskNShift(instruction, 0x0780,  7));
        instr.operands.put("s", 	MaskNShift(instruction, 0x000F,  0));
    }
    void Print(String opcode, long fetch,  DisAsm.OPTIONS options,  Instruction instr) {
        // Same scaling as Format21: the displacement is doubled unless B is 1.
        int lit = ((short) (instr.operands.get("k") << 6)) >> (instr.operands.get("B") == 0 ? 5 : 6);
        instr.instruction = String.format("%s%s W%d, [W%d%+d]",
                opcode,
                (instr.operands.get("B") == 1) ? ".B" : "",
                instr.operands.get("s"),
                instr.operands.get("d"),
                lit
        );
        }
    };

    /**
     * Move where both operands may use register-offset addressing with one shared offset register
     * w. g is the source mode and h the destination mode, each passed with w to OffsetAddressMode,
     * so modes 6 and 7 print as [Ws+Ww] and [Wd+Ww].
     */
    private Format Format23	= new Format() {
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("w", 	MaskNShift(instruction, 0x78000, 15));
        instr.operands.put("h", 	MaskNShift(instruction, 0x03800, 11));
        instr.operands.put("g", 	MaskNShift(instruction, 0x00070, 4));
        instr.operands.put("B",     MaskNShift(instruction, 0x4000,  14));
        instr.operands.put("d", 	MaskNShift(instruction, 0x0780,  7));
        instr.operands.put("s",  	MaskNShift(instruction, 0x000F,  0));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s%s %s, %s", 
                opcode,
                (instr.operands.get("B") == 1) ? ".B" : "",
                OffsetAddressMode(instr.operands.get("s"), instr.operands.get("w"), instr.operands.get("g")),
                OffsetAddressMode(instr.operands.get("d"), instr.operands.get("w"), instr.operands.get("h"))							
        );
        }
    };

    /**
     * Register compared with a source operand s under mode p. Unlike most formats here, B is at
     * bit 10 (0x400) and w at bits 11 to 14.
     */
    private Format Format24	= new Format() { 
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("w", 	MaskNShift(instruction, 0x07800, 11));
        instr.operands.put("B",     MaskNShift(instruction, 0x00400,  10));
        instr.operands.put("p", 	MaskNShift(instruction, 0x00070, 4));
        instr.operands.put("s",  	MaskNShift(instruction, 0x000F,  0));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options,Instruction instr) {
        instr.instruction = String.format("%s%s W%d, %s", 
                opcode,
                (instr.operands.get("B") == 1) ? ".B" : "",
                instr.operands.get("w"),
                AddressMode(instr.operands.get("s"), instr.operands.get("p"))	
        );
        }
    };

    /**
     * Short-literal compare: w at bits 11 to 14, B at bit 10, and a 5-bit literal k (0 to 31)
     * printed in decimal. CP and CPB choose it where their mask 0x60 has both bits set, the case
     * in which Format24's p would be 6 or 7.
     */
    private Format Format25	= new Format() {
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("w", 	MaskNShift(instruction, 0x7800,  11));
        instr.operands.put("B",     MaskNShift(instruction, 0x0400,  10));
        instr.operands.put("k", 	MaskNShift(instruction, 0x001F,  0));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options,Instruction instr) {
        instr.instruction = String.format("%s%s W%d, #%d", 
                opcode,
                (instr.operands.get("B") == 1) ? ".B" : "",
                instr.operands.get("w"),
                instr.operands.get("k")			
        );
        }
    };

    /**
     * Single source operand s with mode p and the .B flag at bit 10.
     */
    private Format Format26	= new Format() { 
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("B",     MaskNShift(instruction, 0x0400,  10));
        instr.operands.put("p", 	MaskNShift(instruction, 0x0070,  4));
        instr.operands.put("s", 	MaskNShift(instruction, 0x000F,  0));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s%s %s", 
                opcode,
                (instr.operands.get("B") == 1) ? ".B" : "",
                AddressMode(instr.operands.get("s"), instr.operands.get("p"))						
        );
        }
    };

    /**
     * Three operands: base w, source s with mode p through AddressMode, and the destination d
     * printed as a plain register.
     */
    private Format Format27	= new Format() { 
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
            instr.operands.put("w", 	MaskNShift(instruction, 0x07800,  11));
            instr.operands.put("d", 	MaskNShift(instruction, 0x00780,  7));
            instr.operands.put("p", 	MaskNShift(instruction, 0x00070,  4));
            instr.operands.put("s", 	MaskNShift(instruction, 0x0000F,  0));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s W%d, %s, W%d", 
                opcode,
                instr.operands.get("w"),
                AddressMode(instr.operands.get("s"), instr.operands.get("p")),
                instr.operands.get("d")							
        );
        }
    };

    /**
     * Literal counterpart of Format27: a 5-bit literal k takes the place of the source operand.
     * The parent tables choose it where Format27's p would be 6 or 7.
     */
    private Format Format28	= new Format() { 
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("w", 	MaskNShift(instruction, 0x07800,  11));
        instr.operands.put("d", 	MaskNShift(instruction, 0x00780,  7));
        instr.operands.put("k", 	MaskNShift(instruction, 0x0001F,  0));
    }
    void Print(String opcode, long f1, DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s W%d, #%d, W%d", 
                opcode,
                instr.operands.get("w"),
                instr.operands.get("k"),
                instr.operands.get("d")							
        );
        }
    };

    /**
     * Bit operation on a memory operand: a 4-bit bit number b from bits 12 to 15 (0 to 15), B at
     * bit 10, and source s with mode p.
     */
    private Format Format29	= new Format() { 
        void DecodeOperands(long instruction, long f2,   Instruction instr) {
            instr.operands.put("b", 	MaskNShift(instruction, 0xF000,  12));
            instr.operands.put("B", 	MaskNShift(instruction, 0x0400,  10));
            instr.operands.put("p", 	MaskNShift(instruction, 0x0070,  4));
            instr.operands.put("s", 	MaskNShift(instruction, 0x000F,  0));
        }
    void Print(String opcode, long f1, DisAsm.OPTIONS options,Instruction instr) {
        instr.instruction = String.format("%s%s %s, #%d", 
                opcode,
                (instr.operands.get("B") == 1) ? ".B" : "",
                AddressMode(instr.operands.get("s"), instr.operands.get("p")),
                instr.operands.get("b")
        );
        }
    };

    /**
     * Bit test whose flag at bit 11 prints the suffix .Z when 1 and .C when 0, in the slot where
     * other formats put .B.
     */
    private Format Format30	= new Format() { 
        void DecodeOperands(long instruction, long f2,   Instruction instr) {
            instr.operands.put("b", 	MaskNShift(instruction, 0x0F000, 12));
            instr.operands.put("Z",     MaskNShift(instruction, 0x00800, 11));
            instr.operands.put("p", 	MaskNShift(instruction, 0x00070, 4));
            instr.operands.put("s", 	MaskNShift(instruction, 0x000F,  0));
        }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s%s %s, #%d", 
                opcode,
                (instr.operands.get("Z") == 1) ? ".Z" : ".C",
                AddressMode(instr.operands.get("s"), instr.operands.get("p")),
                instr.operands.get("b")
        );
        }
    };

    /**
     * Bit test with the bit number held in register w. Z comes from bit 15 here, not bit 11 as in
     * Format30.
     */
    private Format Format31	= new Format() {
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
      instr.operands.put("Z",     MaskNShift(instruction, 0x8000, 15));
      instr.operands.put("w", 	MaskNShift(instruction, 0x7800, 11));
      instr.operands.put("p", 	MaskNShift(instruction, 0x0070, 4));
      instr.operands.put("s", 	MaskNShift(instruction, 0x000F, 0));
    }
    void Print(String opcode, long f1, DisAsm.OPTIONS options,  Instruction instr) {
        instr.instruction = String.format("%s%s %s, W%d", 
                opcode,
                (instr.operands.get("Z") == 1) ? ".Z" : ".C",
                AddressMode(instr.operands.get("s"), instr.operands.get("p")),
                instr.operands.get("w")
        );
        }
    };

    /**
     * Two-register form printed as the opcode, then Wv, then Ws; v comes from bits 7 to 10 and s
     * from bits 0 to 3.
     */
    private Format Format32	= new Format() { 
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("t", 	MaskNShift(instruction, 0x7800, 11));
        instr.operands.put("v", 	MaskNShift(instruction, 0x0780, 7));
        instr.operands.put("s", 	MaskNShift(instruction, 0x000F, 0));
    }
    void Print(String opcode, long f1, DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s W%d, W%d", opcode, instr.operands.get("v"), instr.operands.get("s"));
        }
    };

    /**
     * Two-register form with t from bits 11 to 14 printed first and s second.
     */
    private Format Format33	= new Format() { 
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("t", 	MaskNShift(instruction, 0x7800, 11));
        instr.operands.put("s", 	MaskNShift(instruction, 0x000F, 0));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s W%d, W%d", opcode, instr.operands.get("t"), instr.operands.get("s"));
        }
    };

    /**
     * Single register operand s from the low 4 bits.
     */
    private Format Format34	= new Format() {
        void DecodeOperands(long instruction, long f2, Instruction instr) {
            instr.operands.put("s", 	MaskNShift(instruction, 0x000F, 0));
        }
        void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s W%d", opcode, instr.operands.get("s"));
        }
    };

    /**
     * Single register s with the .B flag at bit 14.
     */
    private Format Format35	= new Format() {
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("B",     MaskNShift(instruction, 0x4000, 14));
        instr.operands.put("s", 	MaskNShift(instruction, 0x000F, 0));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s%s W%d", 
                opcode,
                (instr.operands.get("B") == 1) ? ".B" : "",
                instr.operands.get("s")
        );
        }
    };

    /**
     * 10-bit literal k printed in hex, destination register d, and the .B flag at bit 14.
     */
    private Format Format36	= new Format() {
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("B",     MaskNShift(instruction, 0x4000, 14));
        instr.operands.put("k", 	MaskNShift(instruction, 0x3FF0, 4));
        instr.operands.put("d", 	MaskNShift(instruction, 0x000F, 0));
    }
    void Print(String opcode, long f1, DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s%s #0x%X, W%d", 
                opcode,
                (instr.operands.get("B") == 1) ? ".B" : "",
                instr.operands.get("k"),
                instr.operands.get("d")
        );
        }
    };

    /**
     * Store-accumulator form: the accumulator is printed first, then the optional signed shift,
     * then the destination d, whose mode h goes to OffsetAddressMode with w as the offset
     * register.
     */
    private Format Format37	= new Format() {
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("A",     MaskNShift(instruction, 0x8000, 15));
        instr.operands.put("w", 	MaskNShift(instruction, 0x7800, 11));
        instr.operands.put("r", 	MaskNShift(instruction, 0x0780, 7));
        instr.operands.put("h", 	MaskNShift(instruction, 0x0070, 4));
        instr.operands.put("d", 	MaskNShift(instruction, 0x000F, 0));
    }
    void Print(String opcode, long f1,DisAsm. OPTIONS options,  Instruction instr) {
        // Sign extension as in Format6: r=8 prints #-8, and r=0 drops the shift operand.
        if(instr.operands.get("r") > 0)
            instr.instruction = String.format("%s %s, #%d, %s", 
                    opcode,
                    (instr.operands.get("A") == 0) ? "A" : "B",
                    (byte)(instr.operands.get("r")<<4)>>4,
                    OffsetAddressMode(instr.operands.get("d"), instr.operands.get("w"), instr.operands.get("h"))
            );
        else
            instr.instruction = String.format("%s %s, %s", 
                    opcode,
                    (instr.operands.get("A") == 0) ? "A" : "B",
                    OffsetAddressMode(instr.operands.get("d"), instr.operands.get("w"), instr.operands.get("h"))
            );
        }
    };

    /**
     * Accumulator plus a register: A from bit 15, register s from the low 4 bits.
     */
    private Format Format38	= new Format() {
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("A",     MaskNShift(instruction, 0x8000, 15));
        instr.operands.put("s", 	MaskNShift(instruction, 0x000F, 0));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s %s, W%d", 
                opcode,
                (instr.operands.get("A") == 0) ? "A" : "B",
                instr.operands.get("s")
        );
        }
    };

    /**
     * Accumulator with a 6-bit signed literal k: (byte)(k<<2)>>2 maps k=0x1F to 31, k=0x20 to -32
     * and k=0x3F to -1, so the printed range is -32 to 31.
     */
    private Format Format39	= new Format() {
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("A",     MaskNShift(instruction, 0x8000, 15));
        instr.operands.put("k", 	MaskNShift(instruction, 0x003F, 0));
    }
    void Print(String opcode, long f1, DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s %s, #%d", 
                opcode,
                (instr.operands.get("A") == 0) ? "A" : "B",
                (byte)(instr.operands.get("k")<<2)>>2
        );
        }
    };

    /**
     * Multiply form with optional prefetches. m (bits 16 to 18) picks the register pair, A the
     * accumulator, i and j the X and Y prefetch codes, x and y their destinations, and a the
     * write-back. CLRMAC splits on the same 0x70000 bits and sends m=3 to CLRAC and m=7 to MOVSAC,
     * so for those entries the switch adds no product term.
     */
    private Format Format40	= new Format() {
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("m",     MaskNShift(instruction, 0x70000, 16));
        instr.operands.put("A",     MaskNShift(instruction, 0x8000, 15));
      
        instr.operands.put("x", 	MaskNShift(instruction, 0x3000, 12));
        instr.operands.put("y", 	MaskNShift(instruction, 0x0C00, 10));
        instr.operands.put("i", 	MaskNShift(instruction, 0x03C0, 6));
        instr.operands.put("j", 	MaskNShift(instruction, 0x003C, 2));
        instr.operands.put("a", 	MaskNShift(instruction, 0x0003, 0));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        // Built by concatenation because each later piece is optional and depends on a separate
        // field.
        instr.instruction = opcode+" ";
        switch(instr.operands.get("m")) {
            case 0 : instr.instruction += "W4*W5, "; break;
            case 1 : instr.instruction += "W4*W6, "; break;
            case 2 : instr.instruction += "W4*W7, "; break;
            case 4 : instr.instruction += "W5*W6, "; break;
            case 5 : instr.instruction += "W5*W7, "; break;
            case 6 : instr.instruction += "W6*W7, "; break;
        }
        instr.instruction += (instr.operands.get("A") == 0) ? "A" : "B";
        // An i or j equal to 4 means no prefetch on that bus, and then both the operation and its
        // destination register are left out.
        if(instr.operands.get("i") != 4) {
            instr.instruction += ", "+DataPreFetchOp(BUS.X, instr.operands.get("i"));
            instr.instruction += ", "+DataPreFetchDest(instr.operands.get("x"));
        }
        if(instr.operands.get("j") != 4) {
            instr.instruction += ", "+DataPreFetchOp(BUS.Y, instr.operands.get("j"));
            instr.instruction += ", "+DataPreFetchDest(instr.operands.get("y"));
        }
        // Only a=0 and a=1 add a write-back operand. The MPY and MPYN entries sit at index 3 of
        // tables split on these same two bits, so they print none.
        switch(instr.operands.get("a")) {
            case 0: instr.instruction += ", W13"; break;
            case 1: instr.instruction += ", [W13]+=2"; break;
        }
    }
    };

    /**
     * Square form: m takes only bits 16 and 17, each value squaring one of W4 to W7; no write-back
     * field is decoded.
     */
    private Format Format41	= new Format() {
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("m",     MaskNShift(instruction, 0x30000, 16));
        instr.operands.put("A",     MaskNShift(instruction, 0x8000, 15));
        instr.operands.put("x", 	MaskNShift(instruction, 0x3000, 12));
        instr.operands.put("y", 	MaskNShift(instruction, 0x0C00, 10));
        instr.operands.put("i", 	MaskNShift(instruction, 0x03C0, 6));
        instr.operands.put("j", 	MaskNShift(instruction, 0x003C, 2));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = opcode+" ";
        switch(instr.operands.get("m")) {
            case 0 : instr.instruction += "W4*W4, "; break;
            case 1 : instr.instruction += "W5*W5, "; break;
            case 2 : instr.instruction += "W6*W6, "; break;
            case 3 : instr.instruction += "W7*W7, "; break;
        }
        instr.instruction += (instr.operands.get("A") == 0) ? "A" : "B";
        if(instr.operands.get("i") != 4) {
            instr.instruction += ", "+DataPreFetchOp(BUS.X, instr.operands.get("i"));
            instr.instruction += ", "+DataPreFetchDest(instr.operands.get("x"));
        }
        if(instr.operands.get("j") != 4) {
            instr.instruction += ", "+DataPreFetchOp(BUS.Y, instr.operands.get("j"));
            instr.instruction += ", "+DataPreFetchDest(instr.operands.get("y"));
        }
    }
    };

    /**
     * Unlike Format41, both prefetch operations are printed without the check against 4, and a
     * single destination x follows both of them.
     */
    private Format Format42	= new Format() { 
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("m",     MaskNShift(instruction, 0x30000, 16));
        instr.operands.put("A",     MaskNShift(instruction, 0x8000, 15));
        instr.operands.put("x", 	MaskNShift(instruction, 0x3000, 12));
        instr.operands.put("i", 	MaskNShift(instruction, 0x03C0, 6));
        instr.operands.put("j", 	MaskNShift(instruction, 0x003C, 2));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = opcode+" ";
        switch(instr.operands.get("m")) {
            case 0 : instr.instruction += "W4*W4, "; break;
            case 1 : instr.instruction += "W5*W5, "; break;
            case 2 : instr.instruction += "W6*W6, "; break;
            case 3 : instr.instruction += "W7*W7, "; break;
        }
        instr.instruction += (instr.operands.get("A") == 0) ? "A" : "B";
        instr.instruction += ", "+DataPreFetchOp(BUS.X, instr.operands.get("i"));
        instr.instruction += ", "+DataPreFetchOp(BUS.Y, instr.operands.get("j"));
        instr.instruction += ", "+DataPreFetchDest(instr.operands.get("x"));				
    }
    };

    /**
     * Two-word absolute target: the low 16 bits of the first word supply address bits 0 to 15, and
     * the low 7 bits of the second word f2 supply bits 16 to 22. Low bits 0x1234 with f2=0x01 give
     * 0x011234. The opcodes using it are built with the extra argument 4.
     */
    private Format Format43	= new Format() {		
      void DecodeOperands(long instruction, long f2, Instruction instr) {
        // & binds tighter than | and << tighter than &, so this reads as (instruction & 0xFFFF) |
        // ((f2 & 0x7F) << 16).
        instr.operands.put("n", (int)(instruction & 0xFFFF | (f2 & 0x007F) << 16));
    }
    void Print(String opcode, long f1, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s %s", 
            opcode, 
            GetSymbol(instr.operands.get("n"), options, ISymbol.eSymbolMemory.PROGRAM));
        }
    };

    /**
     * Two-word form: a 15-bit literal k (0 to 0x7FFF) from the first word and a 16-bit signed word
     * offset n from the second word f2.
     */
    private Format Format44	= new Format() {
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("k",     MaskNShift(instruction, 0x7FFF, 0));       
        instr.operands.put("n",     MaskNShift(f2, 0xFFFF, 0));
    }
    // The offset is counted from f1+4, past both words. At f1=0x200, n=0x0005 gives 0x20E and
    // n=0xFFFE gives 0x200.
    void Print(String opcode, long f1, DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s #%d, %s", 
                opcode,
                instr.operands.get("k"),
                GetSymbol((f1 + 4 + ((short) instr.operands.get("n").intValue() << 1)) & 0xFFFFFFL, options, ISymbol.eSymbolMemory.PROGRAM)
        );
        }
    };

    /**
     * Like Format44, but the count comes from register s; the target uses the same f1+4 base and
     * the offset n from f2.
     */
    private Format Format45	= new Format() { 
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("s", 	MaskNShift(instruction, 0x000F,  0)); 
        instr.operands.put("n",     MaskNShift(f2, 0xFFFF, 0));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s W%d, %s", 
                opcode,
                instr.operands.get("s"),
                GetSymbol((f1 + 4 + ((short) instr.operands.get("n").intValue() << 1)) & 0xFFFFFFL, options, ISymbol.eSymbolMemory.PROGRAM));
        }
    };

    /**
     * Single-word relative target with the same arithmetic as Format11: base f1+2 plus twice the
     * signed 16-bit n, kept to 24 bits.
     */
    private Format Format46	= new Format() {
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("n",     MaskNShift(instruction, 0xFFFF, 0));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        instr.instruction = String.format("%s %s", opcode, GetSymbol((f1 + 2 + ((short) instr.operands.get("n").intValue() << 1)) & 0xFFFFFFL, options, ISymbol.eSymbolMemory.PROGRAM));
        }
    };

    /**
     * Prints the register s alone; it backs the CALL.L and GOTO.L entries.
     */
    private Format Format47	= new Format() {
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("w", 	MaskNShift(instruction, 0x07800, 11));
        instr.operands.put("s", 	MaskNShift(instruction, 0x0000F, 0));
    }
    void Print(String opcode, long f1, DisAsm.OPTIONS options, Instruction instr) {
            instr.instruction = String.format("%s W%d", opcode, instr.operands.get("s"));
        }
    };
	
    /**
     * 15-bit literal k (0 to 0x7FFF), printed in hex.
     */
    private Format Format48	= new Format() {
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("k", 	MaskNShift(instruction, 0x7FFF, 0));
    }
    void Print(String opcode, long f1, DisAsm.OPTIONS options,Instruction instr) {
        instr.instruction = String.format("%s #0x%X", opcode, instr.operands.get("k"));
        }
    };

    /**
     * Compare-and-branch: w and s are the compared registers, B is at bit 10, and n is a 6-bit
     * signed word offset from bits 4 to 9.
     */
    private Format Format49 = new Format() {
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("w", 	MaskNShift(instruction, 0x7800, 11));
        instr.operands.put("B",     MaskNShift(instruction, 0x0400,  10));
        instr.operands.put("n", 	MaskNShift(instruction, 0x03F0, 4));
        instr.operands.put("s", 	MaskNShift(instruction, 0x000F, 0));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        int slit = instr.operands.get("n");
        // n=1 selects the form without a target: the first CPB in the passed opcode becomes CPS,
        // so CPBEQ turns into CPSEQ, and only the two registers are printed.
        if(slit == 1) {
            opcode = opcode.replaceFirst("CPB", "CPS");
            instr.instruction = String.format("%s%s W%d, W%d", 
                    opcode,
                    (instr.operands.get("B") == 1) ? ".B" : "",
                    instr.operands.get("w"),
                    instr.operands.get("s")
            );			
        }
        else {
            // Otherwise the target is f1+2 plus n sign-extended and doubled: (byte)(n<<2)>>1
            // equals the 6-bit signed value times 2, so n=2 gives f1+6 and n=0x3F gives f1.
            instr.instruction = String.format("%s%s W%d, W%d, %s", 
                    opcode,
                    (instr.operands.get("B") == 1) ? ".B" : "",
                    instr.operands.get("w"),
                    instr.operands.get("s"),
                    GetSymbol((f1 + 2 + ((byte)((instr.operands.get("n")) << 2) >> 1)) & 0xFFFFFFL,  options, ISymbol.eSymbolMemory.PROGRAM)
            );
        }
        
    }
    };

    /**
     * Page-register load: a 10-bit literal k and a 2-bit p at bits 10 and 11 that indexes the four
     * register names, so the array index is always within 0 to 3.
     */
    private Format Format50	= new Format() {
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("k", 	MaskNShift(instruction, 0x03FF, 0));
        instr.operands.put("p",     MaskNShift(instruction, 0x0C00,  10));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        String[] dest = {"DSRPAG", "DSWPAG", "YPAG", "TBLPAG"};
        instr.instruction = String.format("%s #0x%X, %s", opcode, instr.operands.get("k"), dest[instr.operands.get("p")]);
    }
    };

    /**
     * Same page-register choice as Format50, with the value taken from register s.
     */
    private Format Format51	= new Format() {
    void DecodeOperands(long instruction, long f2,   Instruction instr) {
        instr.operands.put("s", 	MaskNShift(instruction, 0x000F, 0));
        instr.operands.put("p",     MaskNShift(instruction, 0x0C00,  10));
    }
    void Print(String opcode, long f1,  DisAsm.OPTIONS options, Instruction instr) {
        String[] dest = {"DSRPAG", "DSWPAG", "YPAG", "TBLPAG"};
        instr.instruction = String.format("%s W%d, %s", opcode, instr.operands.get("s"), dest[instr.operands.get("p")]);
    }
    };	
	
    /**
     * Maps a 3-bit mode m to register syntax: 0 direct, 1 indirect, 2 and 3 post-decrement and
     * post-increment, 4 and 5 pre-decrement and pre-increment. Any other m returns null.
     */
    private String AddressMode(int Rn, int m) {
            switch(m) {
                    case 0:
                            return String.format("W%d", Rn);
                    case 1:
                            return String.format("[W%d]", Rn);
                    case 2:
                            return String.format("[W%d--]", Rn);
                    case 3:
                            return String.format("[W%d++]", Rn);
                    case 4:
                            return String.format("[--W%d]", Rn);
                    case 5:
                            return String.format("[++W%d]", Rn);
            }
            return null;
    }
    
    /**
     * Same modes as AddressMode, plus 6 and 7, which both print the register-offset form [Rn+Ri];
     * Ri is used only for those two modes.
     */
    private String OffsetAddressMode(int Rn, int Ri, int m) {
            switch(m) {
                    case 0:
                    	return String.format("W%d", Rn);
                    case 1:
                    	return String.format("[W%d]", Rn);
                    case 2:
                    	return String.format("[W%d--]", Rn);
                    case 3:
                    	return String.format("[W%d++]", Rn);
                    case 4:
                    	return String.format("[--W%d]", Rn);
                    case 5:
                    	return String.format("[++W%d]", Rn);
                    case 6:
                    case 7:
                    	return String.format("[W%d+W%d]", Rn, Ri);
            }
            return null;
    }
    
    /**
     * Selects which register pair DataPreFetchOp uses: W8 and W9 for X, W10 and W11 for Y.
     */
    private enum BUS { X, Y }
    /**
     * Renders a 4-bit prefetch code. Codes below 8 use the lower register of the bus pair and 8 or
     * above the upper one; the low three bits set the post-modify: none for 0, +2, +4, +6 for 1 to
     * 3, and -6, -4, -2 for 5 to 7. Code 12 prints a W12-indexed form, and 4 returns an empty
     * string. For example, X with 10 gives [W9]+=4, and Y with 12 gives [W11+W12].
     */
    private String DataPreFetchOp(BUS bus, int operand) {
    	int reg = (bus==BUS.X) ? ((operand < 0x8) ? 8 : 9) : ((operand < 0x8) ? 10 : 11);
        switch(operand) {
            case 0 :
            case 8 : return String.format("[W%d]", reg);
            case 1 :
            case 9 : return String.format("[W%d]+=2", reg);
            case 2 :
            case 10: return String.format("[W%d]+=4", reg);
            case 3 :	
            case 11: return String.format("[W%d]+=6", reg);
            case 5 :	
            case 13: return String.format("[W%d]-=6", reg);
            case 6 :	
            case 14: return String.format("[W%d]-=4", reg);
            case 7 :
            case 15: return String.format("[W%d]-=2", reg);	
            case 12: return String.format("[W%d+W12]", reg);
        }
        return "";			
    }
    /**
     * The destination is a 2-bit offset from W4, so values 0 to 3 name W4 to W7.
     */
    private String DataPreFetchDest(int dest) {return String.format("W%d", 4+dest);}
	
    /**
     * Split by SHCTL on bit 12 into the literal page load (Format50) and the register-source form
     * (Format51).
     */
    private Opcode[] 
        MOVPAG	= { 	  new Opcode("MOVPAG",  "MOV",  Format50),
                          new Opcode("MOVPAGW", "MOV",  Format51)};

    /**
     * Eight entries selected by bits 13 to 15; index 6 hands off to MOVPAG, and indices 1 and 7
     * are empty Opcodes.
     */
    private Opcode[] 
        SHCTL	= { 	  new Opcode("RESET",           Format10), 	// 0	
                          new Opcode(), 		                // 1	
                          new Opcode("PWRSAV",          Format15), 	// 2	
                          new Opcode("CLRWDT",          Format10), 	// 3	
                          new Opcode("ITCH",   "POP.S", Format10), 	// 4	
                          new Opcode("SCRATCH","PUSH.S",Format10), 	// 5	
                          new Opcode(MOVPAG, 	0x1000L), 
                          new Opcode()};

    /**
     * Four entries selected by bits 14 and 15. Both SWAP entries share Format35, which reads bit
     * 14, the lower selecting bit, as B, so the pair covers the plain and .B forms.
     */
    private Opcode[] 
        ADJ	= {     	  new Opcode("EXCH",    Format8), 		// 0
                          new Opcode("DAW",     Format35), 		 // 1
                          new Opcode("SWAP",    Format35), 		 // 2
                          new Opcode("SWAP",    Format35)};		 // 3
    /**
     * Bit 15 picks SE or ZE, both two-operand Format8.
     */
    private Opcode[] 
        XTND	= { 	  new Opcode("SE",      Format8), 		   // 0
                          new Opcode("ZE",      Format8)};		 // 1
    /**
     * Bit 15 picks LNK with its 14-bit literal or ULNK with no operand.
     */
    private Opcode[]
        LNK	= {           new Opcode("LNK",     Format13), 
                          new Opcode("ULNK",    Format10)};

    /**
     * Reached from SQR indices 0 to 3 and split again on the low two bits; the first two entries
     * print squares through Format41, and the last two use Format42.
     */
    private Opcode[] 
        MAC2	= { 	  new Opcode("SQRAC", "MAC", Format41), 	// 0
                          new Opcode("SQR",   "MPY", Format41), 	// 1
                          new Opcode("EDAC",         Format42), 	// 2
                          new Opcode("ED",          Format42)}; 	// 3

    /**
     * Root index 15, split on bits 16 to 19. Indices 0 to 3 all lead to MAC2 because bits 16 and
     * 17 are the m field of Format41 and Format42, so only bits 18 and 19 choose the group.
     * Indices 4 to 6 are empty.
     */
    private Opcode[] 
        SQR	= { 	  new Opcode(MAC2, 0x03), 	/* 0 */		
                          new Opcode(MAC2, 0x03), 	/* 1 */		
                          new Opcode(MAC2, 0x03), 	/* 2 */		
                          new Opcode(MAC2, 0x03),   /* 3 */	
                          new Opcode(), 	         /* 4 */		
                          new Opcode(), 		     /* 5 */
                          new Opcode(), 		     /* 6 */
                          new Opcode("MREAD",   Format10), 	/* 7 */	
                          new Opcode("PUSH",    Format14),  /* 8 */
                          new Opcode("POP",     Format14), 	/* 9 */	
                          new Opcode(LNK,      0x8000L), 	/* 10 */
                          new Opcode(XTND, 	  0x8000L), 	/* 11 */
                          new Opcode("DISI",    Format13), 	/* 12 */
                          new Opcode(ADJ,      0xC000L), 	/* 13 */
                          new Opcode(SHCTL, 	  0xE000L), 	/* 14 */
                          new Opcode("NOPR",    Format10)};	/* 15 */

    /**
     * Bit 15 picks clear or set through Format7, whose D flag chooses WREG or the file register.
     */
    private Opcode[]
        SETF	= {       new Opcode("CLRF",   "CLR", Format7), 	/* 0 */	
                          new Opcode("SETF",   "SETM", Format7)}; 	/* 1 */

    /**
     * Bit 15 picks negate or complement of a file register through Format1.
     */
    private Opcode[]
        NEGF	= { 	  new Opcode("NEGF",   "NEG",  Format1), 	/* 0 */
                          new Opcode("COMF",   "COM",  Format1)}; 	/* 1 */

    /**
     * Bit 15 picks the DEC or DEC2 file-register form.
     */
    private Opcode[]
        DECF	= {       new Opcode("DECF",   "DEC", Format1),	/* 0 */
                          new Opcode("DECF2",  "DEC2", Format1)}; /* 1 */
		
    /**
     * Bit 15 picks the INC or INC2 file-register form.
     */
    private Opcode[]
        INCF	= {       new Opcode("INCF",   "INC", Format1), 	/* 0 */
                          new Opcode("INCF2",  "INC2", Format1)}; /* 1 */

    /**
     * Bit 15 picks CLR or SETM on a single destination operand (Format9).
     */
    private Opcode[]
        SET	= { 	  new Opcode("CLR",   Format9), 	/* 0 */
                          new Opcode("SETM",  Format9)}; 	/* 1 */

    /**
     * Bit 15 picks NEG or COM on two register operands (Format8).
     */
    private Opcode[] 
        NEG	= {       new Opcode("NEG",    Format8), 	/* 0*/
                          new Opcode("COM",    Format8)}; 	/* 1*/

    /**
     * Bit 15 picks DEC or DEC2 on two register operands.
     */
    private Opcode[] 
        DEC	= {       new Opcode("DEC",    Format8), 	/* 0*/
                          new Opcode("DEC2",   Format8)}; 	/* 1*/
		
    /**
     * Bit 15 picks INC or INC2 on two register operands.
     */
    private Opcode[] 				
        INC	= { 	  new Opcode("INC",    Format8), 	/* 0*/
                        new Opcode("INC2",   Format8)}; 	/* 1*/

    /**
     * Bit 15 picks the NE or EQ compare-and-branch; Format49 rewrites the CPB in the mnemonic to
     * CPS when n is 1.
     */
    private Opcode[] 
        CPWSEQNE	= { new Opcode("CPWBNE", "CPBNE", Format49), 	
                    new Opcode("CPWBEQ", "CPBEQ", Format49)};

    /**
     * Bit 15 picks the GT or LT compare-and-branch, with the same n=1 handling in Format49.
     */
    private Opcode[] 
        CPWSGLT	= {   new Opcode("CPWBGT", "CPBGT", Format49), 
                      new Opcode("CPWBLT", "CPBLT", Format49)};
		
    /**
     * Bit 15 picks the CP or CPB mnemonic for a file-register compare; Format16 adds WREG when D
     * is 1.
     */
    private Opcode[] 
        CPF		= {   new Opcode("CPF", "CP", Format16), 	/* 0 */
                      new Opcode("CPFB", "CPB", Format16)}; 	/* 1 */

    /**
     * Indexed by bits 5 and 6: the first three values leave Format24's mode p at 0 to 5, and the
     * fourth, where p would be 6 or 7, is decoded instead as a 5-bit literal by Format25.
     */
    private Opcode[] 
        CPB	= { 	  new Opcode("CPB",   Format24), 	/* 0 */				
                      new Opcode("CPB",   Format24), 	/* 1 */				
                      new Opcode("CPB",   Format24), 	/* 2 */				
                      new Opcode("CPBLS", "CPB",  Format25)}; /* 3 */

    /**
     * Same split as CPB, with CP mnemonics.
     */
    private Opcode[] 
        CP	= { 	  new Opcode("CP",   Format24), 	/* 0 */				
                      new Opcode("CP",   Format24), 	/* 1 */				
                      new Opcode("CP",   Format24), 	/* 2 */				
                      new Opcode("CPLS", "CP",  Format25)}; /* 3 */

    /**
     * Bit 15 chooses the CP group or the CPB group.
     */
    private Opcode[] 
        CPS	= { 	  new Opcode(CP, 0x60L), 	/* 0*/		
                      new Opcode(CPB, 0x60L)};	/* 1*/


    /**
     * Root index 14, split on bits 16 to 19: register compares through CPS, file-register compares
     * at 2 and 3, compare-and-branch at 6 and 7, and the increment, decrement, negate and set
     * families at 8 to 15, each split again on bit 15. Indices 4 and 5 are empty.
     */
    private Opcode[] 
        CMP	= { 	  new Opcode("CP0",  Format26),  	/* 0000 */
                      new Opcode(CPS, 0x8000L), 	/* 1SSi */
                      new Opcode("CPF0", "CP0", Format16), 	/* 2 */
                      new Opcode(CPF, 0x8000L), 	/* 3accb */
                      new Opcode(), 		/* 4 */
                      new Opcode(), 		/* 5 */
                      new Opcode(CPWSGLT, 0x8000L), 		/* 6SSi */
                      new Opcode(CPWSEQNE, 0x8000L),	/* 7SSi */
                      new Opcode(INC, 0x8000L),  	/* Ai */
                      new Opcode(DEC, 0x8000L),  	/* Ai */
                      new Opcode(NEG, 0x8000L), 	/* Ai */
                      new Opcode(SET, 0x8000L),  	/* Ai */
                      new Opcode(INCF, 0x8000L), 	/* accb */
                      new Opcode(DECF, 0x8000L), 	/* accb */
                      new Opcode(NEGF, 0x8000L), 	/* accb */
                      new Opcode(SETF, 0x8000L)};	/* accb */


    /**
     * Bit 6 chooses the register-source shift (Format27) or the short-literal shift (Format28).
     */
    private Opcode[] 
        ASR	= {       new Opcode("ASRW", "ASR", Format27), 	/* 0 */												
                      new Opcode("ASRK", "ASR", Format28)};  /* 1 */

    /**
     * Same bit 6 split as ASR, for LSR.
     */
    private Opcode[] 
        LSR	= {       new Opcode("LSRW", "LSR", Format27), 	/* 0 */												
                      new Opcode("LSRK", "LSR", Format28)}; 	/* 1 */

    /**
     * Reached from SHIFT index 14 and split on bit 15; each half then splits on bit 6.
     */
    private Opcode[] 
        ALSRWK	= {   new Opcode(LSR, 0x40L), 	/* 0 */												
                      new Opcode(ASR, 0x40L)};	/* 1 */

    /**
     * Bit 6 chooses the register or literal left shift, as in ASR and LSR.
     */
    private Opcode[] 
        SLWK	= {   new Opcode("SLW", "SL", Format27),		                    /* 0 */
                      new Opcode("SLK", "SL", Format28)}; 		                    /* 1 */

    /**
     * Operand-less entries selected by bits 13 to 15; values 1, 3 and 7 are empty.
     */
    private Opcode[] 
        CTRL	= {   new Opcode("FEX", Format10), 		    	/* 000 */												
                      new Opcode(),	 		    	                    /* 001 */												
                      new Opcode("BREAK",Format10), 		            /* 010 */												
                      new Opcode(), 		    	                    /* 011 */												
                      new Opcode("SSTEP",Format10),                   /* 100 */
                      new Opcode("UFEX", Format10), 		            /* 101 */												
                      new Opcode("URUN", Format10), 		            /* 110 */												
                      new Opcode()};                                  /* 111 */

    /**
     * Bit 6 picks the DIV.UW or DIV.UD mnemonic, both printed through Format32.
     */
    private Opcode[] 
        DIVU		= { new Opcode("DIVUW", "DIV.UW", Format32),		/* 0 */												
                        new Opcode("DIVUD", "DIV.UD", Format32)}; 	/* 1 */

    /**
     * Bit 6 picks the DIV.SW or DIV.SD mnemonic, both printed through Format32.
     */
    private Opcode[] 
        DIVS	= {   new Opcode("DIVSW", "DIV.SW", Format32),		/*0 */												
                      new Opcode("DIVSD", "DIV.SD", Format32)}; 		/* 1 */

    /**
     * SHIFT sends index 8 here, split on bit 15 into the DIVS and DIVU groups, each of which then
     * splits on bit 6.
     */
    private Opcode[] 
        DIV	= { 	  new Opcode(DIVS, 0x40L),		/*0 */												
                      new Opcode(DIVU, 0x40L)}; 		/* 1 */

    /**
     * Bit 15 picks between the two rotate-right file-register forms, both through Format1.
     */
    private Opcode[] 
        RRCF	= {   new Opcode("RRNCF", "RRNC", Format1), 	/* 0 */													
                      new Opcode("RRCF",  "RRC", Format1)}; 	/* 1 */
                      
    /**
     * Bit 15 picks between the two rotate-left file-register forms.
     */
    private Opcode[] 
        RLCF	= {   new Opcode("RLNCF","RLNC",Format1), 		/* 0 */											
                      new Opcode("RLCF","RLC",Format1)}; 		/* 1 */

    /**
     * Bit 15 picks the LSR or ASR file-register form.
     */
    private Opcode[] 
        ALSRF	= {   new Opcode("LSRF",   "LSR",  Format1), 	/* 0 */   											
                      new Opcode("ASRF",   "ASR",  Format1)};	/* 1 */

    /**
     * Bit 15 picks the RRNC or RRC register form (Format8).
     */
    private Opcode[]
        RRC	= { 	  new Opcode("RRNC",  Format8), 	/* 0 */
                      new Opcode("RRC",   Format8)}; 	/* 1 */

    /**
     * Bit 15 picks the RLNC or RLC register form.
     */
    private Opcode[]
        RLC	= {       new Opcode("RLNC",  Format8), 	/* 0 */
                      new Opcode("RLC",   Format8)};	/* 1 */

    /**
     * Bit 15 picks the LSR or ASR register form.
     */
    private Opcode[]
        ALSR	= { 	  new Opcode("LSR",   Format8), 	/* 0 */
                      new Opcode("ASR",   Format8)}; 	/* 1 */

    /**
     * Root index 13, split on bits 16 to 19: register shifts and rotates at 0 to 3, file-register
     * forms at 4 to 7, division at 8 and 9, CTRL at 10, multi-bit shifts at 13 and 14, and FBCL at
     * 15. Indices 11 and 12 are empty.
     */
    private Opcode[] 
        SHIFT	= { 	  new Opcode("SL",     Format8),  	/* 000Ba */
                          new Opcode(ALSR, 0x8000L), 	/* 001Ba */
                          new Opcode(RLC, 0x8000L), 	/* 010Ba */
                          new Opcode(RRC, 0x8000L), 		/* 011Ba */
                          new Opcode("SLF",  "SL", Format1), 		/* 100 */
                          new Opcode(ALSRF, 0x8000L), 	/* 101acc */
                          new Opcode(RLCF, 0x8000L),  	/* 110acc */
                          new Opcode(RRCF, 0x8000L), 	/* 111acc */
                          new Opcode(DIV, 0x8000L), 		/* D1iD2jw */
                          new Opcode("DIVF", Format33),	/* D1w D2w */
                          new Opcode(CTRL, 0xE000L), 	/* CON */
                          new Opcode(),
                          new Opcode(),
                          new Opcode(SLWK, 0x40L), 		/* SLWK */
                          new Opcode(ALSRWK, 0x8000L), /* ALSRWK */
                          new Opcode("FBCL",  Format8)};	/* FBCL */

    /**
     * Bit 15 picks FF1R or FF1L, both two-operand Format8.
     */
    private Opcode[]
        FF1	= { 	  new Opcode("FF1R",  Format8), 	/* 0 */
                      new Opcode("FF1L",  Format8)}; 	/* 1 */

    /**
     * Accumulator-pair entries selected by bits 12 and 13; index 2 is empty.
     */
    private Opcode[] 
        AB	= {       new Opcode("ADDAB",  "ADD", Format5), 	/* 0 */
                      new Opcode("NEGAB",  "NEG", Format5),                /* 1 */
                      new Opcode(), 		/* 2 */
                      new Opcode("SUBAB",  "SUB", Format5)}; 	/* 3 */

    /**
     * Bit 6 picks the register shift count (Format38) or the signed 6-bit literal (Format39).
     */
    private Opcode[] 
        SFTAC	= {   new Opcode("SFTAC",  Format38), 	/* 000 */
                      new Opcode("SFTACK",  "SFTAC", Format39)}; /* 001 */
	
    /**
     * Second half of DSP, selected by bits 16 to 18: shift, add, load, pair arithmetic, store and
     * FF1. Index 6 is empty.
     */
    private Opcode[] 
        ACC	= { 	  new Opcode(SFTAC, 0x40L), 	/* 0 */
                      new Opcode("ADDAC", "ADD",  Format6),
                      new Opcode("LAC",             Format6),
                      new Opcode(AB, 0x3000L),
                      new Opcode("SAC",             Format37),
                      new Opcode("SRAC",  "SAC.R", Format37),
                      new Opcode(),
                      new Opcode(FF1, 0x8000L)};

    /**
     * Indexed by Format40's a field (bits 0 and 1): values 0 to 2 print MAC, and 3 prints MPY,
     * which has no write-back operand.
     */
    private Opcode[] 
        MPY	= { 	  new Opcode("MAC",   Format40), 	/* 0 */ 	
                      new Opcode("MAC",   Format40), 	/* 1 */ 	
                      new Opcode("MAC",   Format40), 	/* 2 */ 	
                      new Opcode("MPY",   Format40)}; 	/* 3 */

    /**
     * Same a-field split as MPY, with MPYN at 3.
     */
    private Opcode[] 
        MSC	= { 	  new Opcode("MSC",   Format40), 	/* 0 */ 	
                      new Opcode("MSC",   Format40), 	/* 1 */
                      new Opcode("MSC",   Format40), 	/* 2 */ 	
                      new Opcode("MPYN",  Format40)};   /* 3 */

    /**
     * Split on bits 16 to 18, the same bits Format40 reads as m: the six register-pair codes lead
     * to MPY, while 3 and 7, which name no pair in Format40, are CLRAC and MOVSAC.
     */
    private Opcode[] 
        CLRMAC	= { new Opcode(MPY, 0x3L), 		          /* 0 */ 	
                      new Opcode(MPY, 0x3L), 		      /* 1 */
                      new Opcode(MPY, 0x3L), 		      /* 2 */
                      new Opcode("CLRAC", "CLR",Format40),	/* 3 */
                      new Opcode(MPY, 0x3L), 		      /* 4 */ 	
                      new Opcode(MPY, 0x3L), 		      /* 5 */
                      new Opcode(MPY, 0x3L), 		      /* 6 */
                      new Opcode("MOVSAC",  Format40)}; /* 7 */

		
    /**
     * Bit 14 picks CLRMAC or the MSC a-field split.
     */
    private Opcode[] 
        MAC	= { 	  new Opcode(CLRMAC, 0x70000L), 	  /* 0 */ 	
                      new Opcode(MSC, 0x3L)};             /* 1 */ 	

    /**
     * Root index 12, split on bit 19 into the multiply group MAC and the accumulator group ACC.
     */
    private Opcode[] 
        DSP	= { 	  new Opcode(MAC, 0x4000L), 	/* 0 */ 	
                      new Opcode(ACC, 0x70000L)}; 	/* 1 */ 	

    /**
     * Bit 15 picks load or store; both print as MOV.D through Format8.
     */
    private Opcode[] 
        LDDW 	= { new Opcode("LDDW",   "MOV.D",  Format8), 			/* 00 */     
                    new Opcode("STDW",   "MOV.D",  Format8)};          /* 01 */

    /**
     * Bit 15 picks SUBR or SUBBR on a file register.
     */
    private Opcode[] 
        SUBFW		= { new Opcode("SUBFW",   "SUBR",  Format1), 	/* 0 */
                        new Opcode("SUBBFW",  "SUBBR", Format1)}; 	/* 1 */

    /**
     * Bit 15 picks TBLRDL or TBLRDH, both two-operand Format8.
     */
    private Opcode[]
        TBLRD	= {       new Opcode("TBLRDL",  Format8), 	/* 0 */
                          new Opcode("TBLRDH",  Format8)}; 	/* 1 */

    /**
     * Bit 15 picks TBLWTL or TBLWTH, both two-operand Format8.
     */
    private Opcode[]
        TBLWT	= { 	  new Opcode("TBLWTL",  Format8), 	/* 0 */
                          new Opcode("TBLWTH",  Format8)}; 	/* 1 */

    /**
     * Same bits 5 and 6 split as CP: register sources for 0 to 2, and Format28's 5-bit literal for
     * 3.
     */
    private Opcode[]
        MULSU	= {       new Opcode("MULSU",  "MUL.SU",Format27),/* 0 */
                          new Opcode("MULSU",  "MUL.SU",Format27),/* 1 */
                          new Opcode("MULSU",  "MUL.SU",Format27),/* 2 */
                          new Opcode("MULSULS","MUL.SU", Format28)};	/* 3 */

    /**
     * Bit 15 picks the MULSU group or MUL.SS.
     */
    private Opcode[]
        MULS		= { new Opcode(MULSU,   0x60L),		/* 0 */
                        new Opcode("MULS",  "MUL.SS",Format27)};  /* 1 */

    /**
     * Same bits 5 and 6 split, with MUL.UU mnemonics.
     */
    private Opcode[] 
        MULU		= { new Opcode("MULU",  "MUL.UU",Format27),			/* 0000 */
                        new Opcode("MULU",  "MUL.UU",Format27),			/* 0001 */
                        new Opcode("MULU",  "MUL.UU",Format27),			/* 0010 */
                        new Opcode("MULULS","MUL.UU", Format28)};	      /* 0011 */

    /**
     * Bit 15 picks the MULU group or MUL.US.
     */
    private Opcode[] 
        MULUS		= {   new Opcode(MULU, 0x60L),			/* 0 */
                          new Opcode("MULUS", "MUL.US ",Format27)}; /* 1*/

    /**
     * Four file-register pairs, each split on bit 15 by MATH. MOVWF uses Format16, so its WREG
     * operand appears only when D is 1.
     */
    private Opcode[] 
        ORMOWF	= {       new Opcode("IORWF", "IOR", Format1), 	/* 0 */
                          new Opcode("MOVWF", Format16)},	/* 1 */    	
    ANORWF		= {       new Opcode("ANDWF", "AND", Format1), 	/* 0 */
                          new Opcode("XORWF", "XOR", Format1)},	/* 1 */    
    SUBWF			= { new Opcode("SUBWF", "SUB", Format1), 	/* 0 */
                        new Opcode("SUBBWF", "SUBB", Format1)},	/* 1 */     
    ADDWF			= { new Opcode("ADDWF", "ADD", Format1), 	/* 0 */
                        new Opcode("ADDCWF", "ADDC", Format1)};	/* 1 */     

    /**
     * Literal-to-register pairs split on bit 15; MOVLW uses Format18's 8-bit literal instead of
     * Format2's 10-bit one.
     */
    private Opcode[] 
        ORMOLW	= {       new Opcode("IORLW", "IOR", Format2),
            	new Opcode("MOVLW", "MOV", Format18)},
    ANORLW		= { new Opcode("ANDLW", "AND",  Format2),
                        new Opcode("XORLW", "XOR",  Format2)},
    SUBLW			= { new Opcode("SUBLW", "SUB",  Format2),
                        new Opcode("SUBBLW", "SUBB",  Format2)},
    ADDLW			= { new Opcode("ADDLW", "ADD",  Format2),
                        new Opcode("ADDCLW", "ADDC",  Format2)};

    /**
     * Root index 11, split on bits 16 to 19: literal forms at 0 to 3, file-register forms at 4 to
     * 7, multiplies at 8, 9 and 12, table access at 10 and 11, reverse subtraction at 13,
     * double-word moves at 14, and MOVF at 15.
     */
    private Opcode[] 
        MATH		= { new Opcode(ADDLW,   0x8000L),
                        new Opcode(SUBLW,   0x8000L),
                        new Opcode(ANORLW,  0x8000L),
                        new Opcode(ORMOLW,  0x8000L),
                        new Opcode(ADDWF, 0x8000L),
                        new Opcode(SUBWF, 0x8000L),
                        new Opcode(ANORWF, 0x8000L),
                        new Opcode(ORMOWF, 0x8000L),
                        new Opcode(MULUS, 0x8000L),
                        new Opcode(MULS, 0x8000L),
                        new Opcode(TBLRD, 0x8000L),
                        new Opcode(TBLWT, 0x8000L),
                        new Opcode("MULWF", "MUL", Format16),
                        new Opcode(SUBFW, 0x8000L),
                        new Opcode(LDDW, 0x8000L),
                        new Opcode("MOVF",  Format1)};

    /**
     * Root index 10, split on bits 16 to 19: memory-operand bit operations at 0 to 7, and
     * file-register ones through Format12 at 8 to 15, apart from BSW at 13.
     */
    private Opcode[] 
        BIT	= { 	  new Opcode("BSET",   Format29), 	/* 0 */				
                      new Opcode("BCLR",   Format29), 	/* 1 */			
                      new Opcode("BTG",   Format29), 	/* 2 */			
                      new Opcode("BTST",   Format30), 	/* 3 */							
                      new Opcode("BTSTS", Format30), 	/* 4 */			
                      new Opcode("BTSTW", "BTST",   Format31), 	/* 5 */							
                      new Opcode("BTSS",   Format29), 	/* 6 */				
                      new Opcode("BTSC",  Format29), 	/* 7 */							
                      new Opcode("BSETF", "BSET",   Format12),
                      new Opcode("BCLRF", "BCLR",   Format12),
                      new Opcode("BTGF",  "BTG",    Format12),
                      new Opcode("BTSTF", "BTST",    Format12),
                      new Opcode("BTSTSF", "BTSTS",  Format12),
                      new Opcode("BSW",   Format31),
                      new Opcode("BTSSF", "BTSS",   Format12),
                      new Opcode("BTSCF", "BTSC",   Format12)};

    /**
     * Root index 9, split on bit 19 into load and store with the scattered signed displacement;
     * both print as MOV.
     */
    private Opcode[] 
        LDWLO	= { 	  new Opcode("LDWLO", "MOV",   Format21), 	/* 0 */					
                          new Opcode("STWLO", "MOV",   Format22)};		/* 1 */				

    /**
     * Root index 8, split on bit 19 into load and store through the doubled 15-bit address of
     * Format19 and Format20.
     */
    private Opcode[] 
        LDW		= { 	  new Opcode("LDW",   "MOV",   Format19), 	/* 0 */					
                          new Opcode("STW",   "MOV",   Format20)}; 	/* 1 */					

    /**
     * Same bits 5 and 6 split: Format4 for register sources, and Format3 for the 5-bit literal.
     * IORMOV, root index 7 split on bit 19, pairs this group with the two-operand MOV of Format23.
     */
    private Opcode[] 
        IOR		= { 	  new Opcode("IOR", Format4), 	/* 0 */					
                        new Opcode("IOR", Format4), 	/* 1 */								
                        new Opcode("IOR", Format4), 	/* 2 */								
                        new Opcode("IORLS", "IOR", Format3)},	/* 3 */
		
    IORMOV		= { new Opcode(IOR, 0x60L),		/* 0 */
                        new Opcode("MOV",  Format23)}; 	/* 1 */

    /**
     * XOR and AND follow the IOR split; ANDXOR, root index 6, chooses between them on bit 19.
     */
    private Opcode[] 
        XOR		= { 	  new Opcode("XOR", Format4), 	/* 0 */					
                        new Opcode("XOR", Format4), 	/* 1 */								
                        new Opcode("XOR", Format4),	/* 2 */								
                        new Opcode("XORLS", "XOR", Format3)},	/* 3 */  
		
    AND			  =	{   new Opcode("AND", Format4), 	/* 0 */					
                          new Opcode("AND", Format4), 	/* 1 */								
                          new Opcode("AND", Format4),	/* 2 */								
                          new Opcode("ANDLS", "AND", Format3)},	/* 3 */          
		
    ANDXOR		= { new Opcode(AND, 0x60L), 		/* 0 */
                        new Opcode(XOR, 0x60L)};		/* 1 */

    /**
     * SUBB and SUB follow the same split; SUBS, root index 5, chooses between them on bit 19.
     */
    private Opcode[] 
        SUBB	    = {	  new Opcode("SUBB", Format4), 	/* 0 */					
                          new Opcode("SUBB", Format4),	/* 1 */								
                          new Opcode("SUBB",Format4),	/* 2 */								
                          new Opcode("SUBBLS", "SUBB", Format3)},	/* 3 */ 
		
    SUB			= {   new Opcode("SUB", Format4),	/* 0 */					
                          new Opcode("SUB", Format4), 	/* 1 */								
                          new Opcode("SUB", Format4), 	/* 2 */								
                          new Opcode("SUBLS", "SUB", Format3)},	/* 3 */        
		
    SUBS			= { new Opcode(SUB, 0x60L),	/* 0 */
                        new Opcode(SUBB, 0x60L)};	/* 1 */

    /**
     * ADDC and ADD follow the same split; ADDS, root index 4, chooses between them on bit 19.
     */
    private Opcode[] 
        ADDC		= { new Opcode("ADDC", Format4), 	/* 0 */					
                        new Opcode("ADDC", Format4), 	/* 1 */								
                        new Opcode("ADDC", Format4),	/* 2 */								
                        new Opcode("ADDCLS", "ADDC", Format3)},	/* 3 */ 
    ADD			  = {	new Opcode("ADD", Format4), 	/* 0 */					
                        new Opcode("ADD", Format4), 	/* 1 */								
                        new Opcode("ADD", Format4), 	/* 2 */								
                        new Opcode("ADDLS", "ADD", Format3)},	/* 3 */       
    ADDS			= { new Opcode(ADD, 0x60L),	/* 0 */
                        new Opcode(ADDC, 0x60L)};	/* 1 */

    /**
     * Root index 3: conditional branches chosen by bits 16 to 19. The condition sits in the
     * mnemonic with a trailing comma, so Format11's pattern yields text such as BRA Z, followed by
     * the target. Index 15 is empty.
     */
    private Opcode[] 
        B			= {   new Opcode("BOV", "BRA OV,",  Format11), 	/* 0 */				
                          new Opcode("BC", "BRA C,",   Format11), 	/* 1 */						
                          new Opcode("BZ", "BRA Z,",   Format11), 	/* 2 */				
                          new Opcode("BN", "BRA N,",   Format11), 	/* 3 */				
                          new Opcode("BLE", "BRA LE,",  Format11), 	/* 4 */				
                          new Opcode("BLT", "BRA LT,",  Format11),	/* 5 */				
                          new Opcode("BLEU", "BRA LEU,", Format11), 	/* 6 */				
                          new Opcode("BRA", Format11), 	/* 7 */ 
                        new Opcode("BNOV", "BRA NOV,",  Format11), 	/* 8 */				
                          new Opcode("BNC", "BRA NC,",   Format11), 	/* 9 */						
                          new Opcode("BNZ", "BRA NZ,",   Format11), 	/* 10 */				
                          new Opcode("BNN", "BRA NN,",   Format11), 	/* 11 */				
                          new Opcode("BGT", "BRA GT,",  Format11), 	/* 12 */				
                          new Opcode("BGE", "BRA GE,",  Format11),	/* 13 */				
                          new Opcode("BGTU", "BRA GTU,", Format11), 	/* 14 */				
                        new Opcode()};			

    /**
     * SUBBR and SUBR follow the bits 5 and 6 split; SUBRS, root index 1, chooses between them on
     * bit 19.
     */
    private Opcode[] 
        SUBBR		= { new Opcode("SUBBR", Format4), 	/* 0 */					
                        new Opcode("SUBBR", Format4), 	/* 1 */								
                        new Opcode("SUBBR", Format4), 	/* 2 */								
                        new Opcode("SUBBRLS", "SUBBR", Format3)},	/* 3 */ 	

    SUBR			= { new Opcode("SUBR", Format4), 	/* 0 */					
                        new Opcode("SUBR", Format4), 	/* 1 */								
                          new Opcode("SUBR", Format4), 	/* 2 */							
                        new Opcode("SUBRLS", "SUBR",Format3)},	/* 3 */         
    SUBRS			= { new Opcode(SUBR, 0x60L),		/* 0 */
            new Opcode(SUBBR, 0x60L)};	/* 1 */

    /**
     * Bit 15 picks a literal count (Format48) or a register count. DO and DOW carry the argument 4
     * and read their offset from the second word f2.
     */
    private Opcode[] 
        REPEAT	= { 	  new Opcode("REPEAT",  Format48), 	/* 0 0000 0*/				
                          new Opcode("REPEATW", "REPEAT",  Format34)},	/* 1 0000 0*/				

    DO		= { 	  new Opcode("DO",  4, Format44), 	/* 0 */					
                          new Opcode("DOW", "DO", 4, Format45)}; 	/* 1 */

    /**
     * Bits 14 and 15 pick RETURN or RETFIE; values 2 and 3 are empty.
     */
    private Opcode[] 
        RETURN	= {       new Opcode("RETURN",    Format10), 													
                          new Opcode("RETFIE",    Format10),
                        new Opcode(),  /* ILLGL */
                        new Opcode()}; /* ILLGL */

    /**
     * CALLW and GOTOW split on bit 15 into the plain and .L register forms; WLS, split on bits 9
     * and 10, groups them with RCALLW and BRAW.
     */
    private Opcode[] 
        GOTOW	= {       new Opcode("GOTOW", "GOTO",   Format34), 	/* 0 */				
                        new Opcode("GOTOWL", "GOTO.L", Format47)},	/* 1 */				

    CALLW	= { 	  new Opcode("CALLW", "CALL",   Format34), 	/* 0 */				
                      new Opcode("CALLWL", "CALL.L", Format47)},	/* 1 */				

    WLS		= {   new Opcode(CALLW,	0x8000L),  		/* 00 -- */				
                  new Opcode("RCALLW", "RCALL",   Format34),	/* 01 0000 0*/				
                  new Opcode(GOTOW, 0x8000L),  		/* 10 -- */				
                  new Opcode("BRAW",  "BRA",   Format34)};	/* 11 0000 0*/		

    /**
     * Root index 0, split on bits 16 to 19. CALL and GOTO carry the argument 4 and take their
     * absolute target from Format43, RCALL uses the relative Format46, and the branches at 12 to
     * 15 reuse Format11. Indices 3, 10 and 11 are empty.
     */
    private Opcode[] 
        CALLS	= {       new Opcode("NOP",    Format10),
                          new Opcode(WLS, 0x600L),
                          new Opcode("CALL",  4, Format43),
                          new Opcode(), 	
                          new Opcode("GOTO", 4, Format43),
                          new Opcode("RETLW",   Format36),
                          new Opcode(RETURN, 0xC000L),
                          new Opcode("RCALL",  Format46),						
                          new Opcode(DO, 0x8000L),
                          new Opcode(REPEAT, 0x8000L), 	
                          new Opcode(), 	

                        new Opcode(), 	
                          new Opcode("BOA",  "BRA OA,",   Format11), 			
                          new Opcode("BOB",  "BRA OB,",   Format11), 				
                          new Opcode("BSA",  "BRA SA,",   Format11), 				
                          new Opcode("BSB",  "BRA SB,",   Format11) };				

    /**
     * Indexed by bits 20 to 23 through GetOpcodeMask. Entries masked 0x80000 split on bit 19 alone
     * and those masked 0xF0000 on bits 16 to 19, while index 2 decodes directly as MOVL. Each
     * table's length equals the number of values its parent's mask bits can take, and an edited
     * table has to keep that match.
     */
    private Opcode[] 
        OPCODE	= {       new Opcode(CALLS, 0xF0000L), 	/* CALLS */				
                          new Opcode(SUBRS, 0x80000L),	/* SUBRS */				
                          new Opcode("MOVL", "MOV",   Format17),
                          new Opcode(B, 0xF0000L), 	/* Bcc */				
                          new Opcode(ADDS, 0x80000L), 	/* ADDS */				
                          new Opcode(SUBS, 0x80000L),	/* SUBS */				
                          new Opcode(ANDXOR, 0x80000L),	/* ANDXOR */
                          new Opcode(IORMOV, 0x80000L),		/* IORMOV */				
                          new Opcode(LDW, 0x80000L), 	/* LDW */				
                          new Opcode(LDWLO, 0x80000L), 	/* LDWLO */				
                          new Opcode(BIT, 0xF0000L),	/* BIT	*/			//10
                          new Opcode(MATH, 0xF0000L), /* MATH*/    
                          new Opcode(DSP, 0x80000L), 	/* DSP */				
                          new Opcode(SHIFT, 0xF0000L),	/* SHIFT */				
                          new Opcode(CMP, 0xF0000L),	/* CMP*/				
                          new Opcode(SQR, 0xF0000L)};//15                                       

}
