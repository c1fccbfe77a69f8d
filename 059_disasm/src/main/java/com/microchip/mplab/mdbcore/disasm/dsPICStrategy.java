/*
 * Turns dsPIC program words into assembly text by supplying the instruction tables and operand
 * formats that the inherited decoder draws on through GetRootTable and GetOpcodeMask. The tables
 * form a tree rooted at OPCODE. A leaf entry pairs one or two mnemonic strings with a Format, a
 * nested entry pairs a further table with a bit mask, and empty Opcode() entries fill unused
 * slots. Each Format works in two steps that share state through instr.operands: DecodeOperands
 * cuts named bit fields out of the first word, and in a few formats a second word, and Print reads
 * those same keys back to build instr.instruction. Any key that Print reads must therefore be put
 * by the same Format's DecodeOperands. Private helpers render register and addressing-mode fields,
 * and IsCall reuses the decoder to classify a single word.
 */
package com.microchip.mplab.mdbcore.disasm;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;

/**
 * Every Format and every table is an instance field, so each dsPICStrategy object builds its own
 * copy of the whole tree when it is constructed.
 */
public class dsPICStrategy extends BaseStrategy {
	
	public dsPICStrategy(Assembly assembly) {
		super(assembly, 2);
	}
	
	/**
	 * OPCODE is the top of the tree and is declared last. Java rejects a field initializer that
	 * names, by simple name, a field declared below it, so every table must sit below the formats
	 * and tables it names.
	 */
	protected Opcode[] GetRootTable() { return OPCODE; }
	
	/**
	 * The mask covers bits 20 to 23: four bits with 16 possible values, matching the 16 entries of
	 * OPCODE. A word such as 0x212343 has 2 in those bits, and slot 2 of OPCODE is MOVL, whose
	 * format reads only bits 4 to 19.
	 */
	protected long GetOpcodeMask() { return 0xF00000; }
	
	/**
	 * Decodes the word with REGISTERS_ONLY options and answers true when the decoded mnemonic
	 * begins with CALL or RCALL. The prefix test also accepts longer names that start the same
	 * way, such as CALLW and RCALLW. Only the mnemonic is examined, so the operand values decoded
	 * along the way never change the answer.
	 */
	public boolean IsCall(long word, long pc, DisAsm.Instruction instr) {
		try {
			// Reassigning the parameter changes only this local reference; the caller's own
			// variable keeps referring to the object it passed in.
			instr = super.Disassemble(word, 0, pc, DisAsm.OPTIONS.REGISTERS_ONLY, instr);
			if(instr.opcode.startsWith("CALL") || instr.opcode.startsWith("RCALL")) {
				return true;
			}
		} catch (InvalidInstructionException iie) {}
		return false;
	}
	
	/**
	 * File-register form: bit 14 is the byte flag B, bit 13 the destination flag D, and bits 0 to
	 * 12 the 13-bit file address f. Printing appends .B when B is 1 and adds ", WREG" only when D
	 * is 0. For example, val1 = 0x4100 gives B = 1, D = 0 and f = 0x100, which prints as the
	 * mnemonic with .B, the symbol for 0x100, then ", WREG".
	 */
	private Format F1 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("B", MaskNShift(val1, 0x4000, 14));
			instr.operands.put("D", MaskNShift(val1, 0x2000, 13));
			instr.operands.put("f", MaskNShift(val1, 0x1FFF, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s%s %s%s", format,
				instr.operands.get("B").intValue() == 1 ? ".B" : "",
				GetSymbol(instr.operands.get("f").intValue(), options, ISymbol.eSymbolMemory.FILE_REGISTER),
				instr.operands.get("D").intValue() == 0 ? ", WREG" : "");
		}
	};
	
	/**
	 * Literal-to-register form with B at bit 14, a 10-bit literal k in bits 4 to 13 printed in
	 * hex, and register s in bits 0 to 3. For example, val1 = 0x3FF2 prints "#0x3FF, W2" after the
	 * mnemonic.
	 */
	private Format F2 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("B", MaskNShift(val1, 0x4000, 14));
			instr.operands.put("k", MaskNShift(val1, 0x3FF0, 4));
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s%s #0x%X, W%d", format,
				instr.operands.get("B").intValue() == 1 ? ".B" : "",
				instr.operands.get("k"),
				instr.operands.get("s"));
		}
	};
	
	/**
	 * Register-with-short-literal form: base register w in bits 15 to 18, B at 14, destination
	 * mode q in bits 11 to 13, destination register d in bits 7 to 10, and a 5-bit unsigned
	 * literal k in bits 0 to 4. The destination goes through AddressMode, which renders only q
	 * values 0 to 5.
	 */
	private Format F3 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("w", MaskNShift(val1, 0x78000, 15));
			instr.operands.put("B", MaskNShift(val1, 0x4000, 14));
			instr.operands.put("q", MaskNShift(val1, 0x3800, 11));
			instr.operands.put("d", MaskNShift(val1, 0x0780, 7));
			instr.operands.put("k", MaskNShift(val1, 0x001F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s%s W%d, #0x%X, %s", format,
				instr.operands.get("B").intValue() == 1 ? ".B" : "",
				instr.operands.get("w"),
				instr.operands.get("k"),
				AddressMode(instr.operands.get("d").intValue(), instr.operands.get("q").intValue()));
		}
	};
	
	/**
	 * Three-operand form: w is a plain register, the source is register s with mode p (bits 4 to
	 * 6), and the destination is register d with mode q. For example, val1 = 0x18292 gives w = 3,
	 * d = 5, p = 1 and s = 2, printing "W3, [W2], W5" after the mnemonic.
	 */
	private Format F4 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("w", MaskNShift(val1, 0x78000, 15));
			instr.operands.put("B", MaskNShift(val1, 0x4000, 14));
			instr.operands.put("q", MaskNShift(val1, 0x3800, 11));
			instr.operands.put("d", MaskNShift(val1, 0x0780, 7));
			instr.operands.put("p", MaskNShift(val1, 0x0070, 4));
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s%s W%d, %s, %s", format,
				instr.operands.get("B").intValue() == 1 ? ".B" : "",
				instr.operands.get("w"),
				AddressMode(instr.operands.get("s").intValue(), instr.operands.get("p").intValue()),
				AddressMode(instr.operands.get("d").intValue(), instr.operands.get("q").intValue()));
		}
	};
	
	/**
	 * Accumulator-only form: bit 15 names accumulator A when 0 and B when 1.
	 */
	private Format F5 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("A", MaskNShift(val1, 0x8000, 15));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s %s", format,
				instr.operands.get("A").intValue() == 0 ? "A" : "B");
		}
	};
	
	/**
	 * Accumulator form with an optional shift. A is at bit 15, the index register w at bits 11 to
	 * 14, the 4-bit shift r at bits 7 to 10, the mode g at bits 4 to 6 and the source register s
	 * at bits 0 to 3. The operand is rendered by OffsetAddressMode, so modes 6 and 7 print as
	 * [Ws+Ww].
	 */
	private Format F6 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("A", MaskNShift(val1, 0x8000, 15));
			instr.operands.put("w", MaskNShift(val1, 0x7800, 11));
			instr.operands.put("r", MaskNShift(val1, 0x0780, 7));
			instr.operands.put("g", MaskNShift(val1, 0x0070, 4));
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			// r is tested here as an unsigned 4-bit value, so any nonzero pattern prints a shift,
			// even one that signs to a negative count, and zero leaves the shift out.
			if(instr.operands.get("r").intValue() > 0) {
				// Moving r into the top of a byte and shifting back sign-extends its four bits. r
				// = 7 gives 7, r = 8 gives (byte)0x80 = -128 >> 4 = -8, and r = 15 gives -1.
				instr.instruction = String.format("%s %s, #%d, %s", format,
					OffsetAddressMode(instr.operands.get("s").intValue(), instr.operands.get("w").intValue(), instr.operands.get("g").intValue()),
					((byte)(instr.operands.get("r").intValue() << 4)) >> 4,
					instr.operands.get("A").intValue() == 0 ? "A" : "B");
			} else {
				instr.instruction = String.format("%s %s, %s", format,
					OffsetAddressMode(instr.operands.get("s").intValue(), instr.operands.get("w").intValue(), instr.operands.get("g").intValue()),
					instr.operands.get("A").intValue() == 0 ? "A" : "B");
			}
		}
	};
	
	/**
	 * Single-operand file form that reads the same bits as F1. With D = 0 only WREG is printed and
	 * f is not used; with D = 1 the symbol for f is printed. The meaning of D here is the reverse
	 * of its meaning in F16.
	 */
	private Format F7 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("B", MaskNShift(val1, 0x4000, 14));
			instr.operands.put("D", MaskNShift(val1, 0x2000, 13));
			instr.operands.put("f", MaskNShift(val1, 0x1FFF, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			if(instr.operands.get("D").intValue() == 0) {
				instr.instruction = String.format("%s%s WREG", format,
					instr.operands.get("B").intValue() == 1 ? ".B" : "");
			} else {
				instr.instruction = String.format("%s%s %s", format,
					instr.operands.get("B").intValue() == 1 ? ".B" : "",
					GetSymbol(instr.operands.get("f").intValue(), options, ISymbol.eSymbolMemory.FILE_REGISTER));
			}
		}
	};
	
	/**
	 * Two-operand register-indirect form: source register s with mode p and destination register d
	 * with mode q, each rendered by AddressMode, with .B taken from bit 14.
	 */
	private Format F8 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("B", MaskNShift(val1, 0x4000, 14));
			instr.operands.put("q", MaskNShift(val1, 0x3800, 11));
			instr.operands.put("d", MaskNShift(val1, 0x0780, 7));
			instr.operands.put("p", MaskNShift(val1, 0x0070, 4));
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s%s %s, %s", format,
				instr.operands.get("B").intValue() == 1 ? ".B" : "",
				AddressMode(instr.operands.get("s").intValue(), instr.operands.get("p").intValue()),
				AddressMode(instr.operands.get("d").intValue(), instr.operands.get("q").intValue()));
		}
	};
	
	/**
	 * Destination-only variant of F8, with the same bit positions for B, q and d.
	 */
	private Format F9 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("B", MaskNShift(val1, 0x4000, 14));
			instr.operands.put("q", MaskNShift(val1, 0x3800, 11));
			instr.operands.put("d", MaskNShift(val1, 0x0780, 7));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s%s %s", format,
				instr.operands.get("B").intValue() == 1 ? ".B" : "",
				AddressMode(instr.operands.get("d").intValue(), instr.operands.get("q").intValue()));
		}
	};
	
	/**
	 * No fields are decoded, and the printed text is the format string alone. RESET, NOP and
	 * RETURN use this form.
	 */
	private Format F10 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s", format);
		}
	};
	
	/**
	 * PC-relative form: the low 16 bits are a signed word offset from the next instruction.
	 */
	private Format F11 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("n", MaskNShift(val1, 0xFFFF, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			// The target is address + 2 + 2 × n, with n read as a signed short, masked to 24 bits.
			// At address 0x000100, n = 3 gives 0x000108 and n = 0xFFFF (-1) gives 0x000100. At
			// address 0, n = 0xFFFE gives -2, which the mask turns into 0xFFFFFE.
			instr.instruction = String.format("%s %s", format,
				GetSymbol((address + 2 + (((short)instr.operands.get("n").intValue()) << 1)) & 0xFFFFFF,
				 options, ISymbol.eSymbolMemory.PROGRAM));
		}
	};
	
	/**
	 * Bit-in-file form: a 3-bit bit number b in bits 13 to 15 and a 13-bit file address f in bits
	 * 0 to 12, printed as the symbol followed by "#b".
	 */
	private Format F12 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("b", MaskNShift(val1, 0xE000, 13));
			instr.operands.put("f", MaskNShift(val1, 0x1FFF, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s %s, #%d", format,
				GetSymbol(instr.operands.get("f").intValue(), options, ISymbol.eSymbolMemory.FILE_REGISTER),
				instr.operands.get("b"));
		}
	};
	
	/**
	 * 14-bit literal in bits 0 to 13, printed in hex. LNK, DISI and REPEAT use it.
	 */
	private Format F13 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("k", MaskNShift(val1, 0x3FFF, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s #0x%X", format,
				instr.operands.get("k"));
		}
	};
	
	/**
	 * Full 16-bit file address in bits 0 to 15, looked up as a file-register symbol. PUSH and POP
	 * use it.
	 */
	private Format F14 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("f", MaskNShift(val1, 0xFFFF, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s %s", format,
				GetSymbol(instr.operands.get("f").intValue(), options, ISymbol.eSymbolMemory.FILE_REGISTER));
		}
	};
	
	/**
	 * One-bit literal, so the text ends in "#0" or "#1".
	 */
	private Format F15 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("k", MaskNShift(val1, 0x1, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s #%d", format,
				instr.operands.get("k"));
		}
	};
	
	/**
	 * Same fields as F1. D = 1 prints "WREG, " before the file symbol, and D = 0 prints the symbol
	 * alone.
	 */
	private Format F16 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("B", MaskNShift(val1, 0x4000, 14));
			instr.operands.put("D", MaskNShift(val1, 0x2000, 13));
			instr.operands.put("f", MaskNShift(val1, 0x1FFF, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			if(instr.operands.get("D").intValue() == 1) {
				instr.instruction = String.format("%s%s WREG, %s", format,
					instr.operands.get("B").intValue() == 1 ? ".B" : "",
					GetSymbol(instr.operands.get("f").intValue(), options, ISymbol.eSymbolMemory.FILE_REGISTER));
			} else {
				instr.instruction = String.format("%s%s %s", format,
					instr.operands.get("B").intValue() == 1 ? ".B" : "",
					GetSymbol(instr.operands.get("f").intValue(), options, ISymbol.eSymbolMemory.FILE_REGISTER));
			}
		}
	};
	
	/**
	 * 16-bit literal from bits 4 to 19 with destination register d from bits 0 to 3. For example,
	 * val1 = 0x212343 gives k = 0x1234 and prints "#0x1234, W3".
	 */
	private Format F17 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("k", MaskNShift(val1, 0xFFFF0, 4));
			instr.operands.put("d", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s #0x%X, W%d", format,
				instr.operands.get("k"),
				instr.operands.get("d"));
		}
	};
	
	/**
	 * 8-bit literal from bits 4 to 11 with destination d in bits 0 to 3. It is narrower than F2's
	 * 10-bit literal.
	 */
	private Format F18 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("k", MaskNShift(val1, 0x0FF0, 4));
			instr.operands.put("d", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s #0x%X, W%d", format,
				instr.operands.get("k"),
				instr.operands.get("d"));
		}
	};
	
	/**
	 * f holds 15 bits from bits 4 to 18 and is doubled before the lookup. Only even file addresses
	 * up to 0xFFFE are named this way: f = 0x400 looks up 0x800. The value is loaded into W d.
	 */
	private Format F19 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("f", MaskNShift(val1, 0x7FFF0, 4));
			instr.operands.put("d", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s %s, W%d", format,
				GetSymbol(instr.operands.get("f").intValue() << 1, options, ISymbol.eSymbolMemory.FILE_REGISTER),
				instr.operands.get("d"));
		}
	};
	
	/**
	 * Mirror of F19 with the register first: "W s, " then the symbol for the doubled address.
	 */
	private Format F20 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("f", MaskNShift(val1, 0x7FFF0, 4));
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s W%d, %s", format,
				instr.operands.get("s"),
				GetSymbol(instr.operands.get("f").intValue() << 1, options, ISymbol.eSymbolMemory.FILE_REGISTER));
		}
	};
	
	/**
	 * Register-indirect form with a signed offset built from three scattered fields; B at bit 14
	 * decides whether the offset is scaled.
	 */
	private Format F21 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			// Bits 15 to 18 move to k bits 6 to 9, bits 11 to 13 move to bits 3 to 5, and bits 4
			// to 6 move to bits 0 to 2. Bits 7 to 10 and 0 to 3 stay registers d and s.
			int temp;
			/* k gathers the w, q and p fields into one 10-bit offset */
			temp = MaskNShift(val1, 0x78000, 9);
			temp |= MaskNShift(val1, 0x3800, 8);
			temp |= MaskNShift(val1, 0x0070, 4);
			instr.operands.put("k", temp);
			instr.operands.put("B", MaskNShift(val1, 0x4000, 14));
			instr.operands.put("d", MaskNShift(val1, 0x0780, 7));
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			// Shifting k left by 6 puts its bit 9 at the sign bit of a short, and shifting back
			// sign-extends it. Shifting back by 5 instead of 6 doubles the offset for word access.
			// For example, k = 1 gives +2 for words and +1 for bytes, and k = 0x3FF gives -2 and
			// -1. The word range is -1024 to 1022.
			int temp = ((short)(instr.operands.get("k").intValue() << 6) >> (instr.operands.get("B").intValue() == 0 ? 5 : 6));
			instr.instruction = String.format("%s%s [W%d%+d], W%d", format,
				instr.operands.get("B").intValue() == 1 ? ".B" : "",
				instr.operands.get("s"),
				temp,
				instr.operands.get("d"));
		}
	};
	
	/**
	 * Store counterpart of F21, decoding the same fields and scaling k the same way, but printing
	 * "W s, [W d±off]".
	 */
	private Format F22 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			int temp;
			/* k gathers the w, q and p fields into one 10-bit offset */
			temp = MaskNShift(val1, 0x78000, 9);
			temp |= MaskNShift(val1, 0x3800, 8);
			temp |= MaskNShift(val1, 0x0070, 4);
			instr.operands.put("k", temp);
			instr.operands.put("B", MaskNShift(val1, 0x4000, 14));
			instr.operands.put("d", MaskNShift(val1, 0x0780, 7));
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			int temp = ((short)(instr.operands.get("k").intValue() << 6) >> (instr.operands.get("B").intValue() == 0 ? 5 : 6));
			instr.instruction = String.format("%s%s W%d, [W%d%+d]", format,
				instr.operands.get("B").intValue() == 1 ? ".B" : "",
				instr.operands.get("s"),
				instr.operands.get("d"),
				temp);
		}
	};
	
	/**
	 * Both operands go through OffsetAddressMode with the same index register w. g (bits 4 to 6)
	 * is the source mode and h (bits 11 to 13) the destination mode, so modes 6 and 7 print
	 * [Ws+Ww] and [Wd+Ww].
	 */
	private Format F23 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("w", MaskNShift(val1, 0x78000, 15));
			instr.operands.put("h", MaskNShift(val1, 0x3800, 11));
			instr.operands.put("g", MaskNShift(val1, 0x0070, 4));
			instr.operands.put("B", MaskNShift(val1, 0x4000, 14));
			instr.operands.put("d", MaskNShift(val1, 0x0780, 7));
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s%s %s, %s", format,
				instr.operands.get("B").intValue() == 1 ? ".B" : "",
				OffsetAddressMode(instr.operands.get("s").intValue(), instr.operands.get("w").intValue(), instr.operands.get("g").intValue()),
				OffsetAddressMode(instr.operands.get("d").intValue(), instr.operands.get("w").intValue(), instr.operands.get("h").intValue()));
		}
	};
	
	/**
	 * Compare-style form with B at bit 10 instead of bit 14 and w at bits 11 to 14. It prints "W
	 * w, " and then the source from s and p.
	 */
	private Format F24 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("w", MaskNShift(val1, 0x7800, 11));
			instr.operands.put("B", MaskNShift(val1, 0x0400, 10));
			instr.operands.put("p", MaskNShift(val1, 0x0070, 4));
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s%s W%d, %s", format,
				instr.operands.get("B").intValue() == 1 ? ".B" : "",
				instr.operands.get("w"),
				AddressMode(instr.operands.get("s").intValue(), instr.operands.get("p").intValue()));
		}
	};
	
	/**
	 * Literal compare form: register w at bits 11 to 14, B at bit 10, and a 5-bit literal k in
	 * bits 0 to 4 printed in decimal.
	 */
	private Format F25 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("w", MaskNShift(val1, 0x7800, 11));
			instr.operands.put("B", MaskNShift(val1, 0x0400, 10));
			instr.operands.put("k", MaskNShift(val1, 0x001F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s%s W%d, #%d", format,
				instr.operands.get("B").intValue() == 1 ? ".B" : "",
				instr.operands.get("w"),
				instr.operands.get("k"));
		}
	};
	
	/**
	 * Single source operand with B at bit 10, rendered by AddressMode.
	 */
	private Format F26 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("B", MaskNShift(val1, 0x0400, 10));
			instr.operands.put("p", MaskNShift(val1, 0x0070, 4));
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s%s %s", format,
				instr.operands.get("B").intValue() == 1 ? ".B" : "",
				AddressMode(instr.operands.get("s").intValue(), instr.operands.get("p").intValue()));
		}
	};
	
	/**
	 * w is a plain register, the source is s with mode p, and the destination is plain register d
	 * at bits 7 to 10, with no mode field.
	 */
	private Format F27 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("w", MaskNShift(val1, 0x7800, 11));
			instr.operands.put("d", MaskNShift(val1, 0x0780, 7));
			instr.operands.put("p", MaskNShift(val1, 0x0070, 4));
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s W%d, %s, W%d", format,
				instr.operands.get("w"),
				AddressMode(instr.operands.get("s").intValue(), instr.operands.get("p").intValue()),
				instr.operands.get("d"));
		}
	};
	
	/**
	 * Literal variant of F27, with a 5-bit unsigned k in bits 0 to 4 between the two registers.
	 */
	private Format F28 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("w", MaskNShift(val1, 0x7800, 11));
			instr.operands.put("d", MaskNShift(val1, 0x0780, 7));
			instr.operands.put("k", MaskNShift(val1, 0x001F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s W%d, #%d, W%d", format,
				instr.operands.get("w"),
				instr.operands.get("k"),
				instr.operands.get("d"));
		}
	};
	
	/**
	 * Bit operation on an addressed operand: a 4-bit bit number b (0 to 15) from bits 12 to 15 and
	 * B at bit 10.
	 */
	private Format F29 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("b", MaskNShift(val1, 0xF000, 12));
			instr.operands.put("B", MaskNShift(val1, 0x0400, 10));
			instr.operands.put("p", MaskNShift(val1, 0x0070, 4));
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s%s %s, #%d", format,
				instr.operands.get("B").intValue() == 1 ? ".B" : "",
				AddressMode(instr.operands.get("s").intValue(), instr.operands.get("p").intValue()),
				instr.operands.get("b"));
		}
	};
	
	/**
	 * Bit test whose bit 11 picks the suffix: ".Z" when set, ".C" otherwise, so one of the two
	 * always follows the format text.
	 */
	private Format F30 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("b", MaskNShift(val1, 0xF000, 12));
			instr.operands.put("Z", MaskNShift(val1, 0x0800, 11));
			instr.operands.put("p", MaskNShift(val1, 0x0070, 4));
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s%s %s, #%d", format,
				instr.operands.get("Z").intValue() == 1 ? ".Z" : ".C",
				AddressMode(instr.operands.get("s").intValue(), instr.operands.get("p").intValue()),
				instr.operands.get("b"));
		}
	};
	
	/**
	 * Like F30, but Z sits at bit 15 and the bit number comes from register W w rather than a
	 * literal.
	 */
	private Format F31 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("Z", MaskNShift(val1, 0x8000, 15));
			instr.operands.put("w", MaskNShift(val1, 0x7800, 11));
			instr.operands.put("p", MaskNShift(val1, 0x0070, 4));
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s%s %s, W%d", format,
				instr.operands.get("Z").intValue() == 1 ? ".Z" : ".C",
				AddressMode(instr.operands.get("s").intValue(), instr.operands.get("p").intValue()),
				instr.operands.get("w"));
		}
	};
	
	/**
	 * Register pair form, printing v from bits 7 to 10 and s from bits 0 to 3. The DIV entries use
	 * it.
	 */
	private Format F32 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("t", MaskNShift(val1, 0x7800, 11));
			instr.operands.put("v", MaskNShift(val1, 0x0780, 7));
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s W%d, W%d", format,
				instr.operands.get("v"),
				instr.operands.get("s"));
		}
	};
	
	/**
	 * Register pair form, printing t from bits 11 to 14 and s from bits 0 to 3.
	 */
	private Format F33 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("t", MaskNShift(val1, 0x7800, 11));
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s W%d, W%d", format,
				instr.operands.get("t"),
				instr.operands.get("s"));
		}
	};
	
	/**
	 * Single register from bits 0 to 3. The register forms of REPEAT, CALL, RCALL, GOTO and BRA
	 * use it.
	 */
	private Format F34 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s W%d", format,
				instr.operands.get("s"));
		}
	};
	
	/**
	 * Single register with the byte flag at bit 14.
	 */
	private Format F35 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("B", MaskNShift(val1, 0x4000, 14));
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s%s W%d", format,
				instr.operands.get("B").intValue() == 1 ? ".B" : "",
				instr.operands.get("s"));
		}
	};
	
	/**
	 * Same bit layout as F2, with the register named d; RETLW uses it.
	 */
	private Format F36 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("B", MaskNShift(val1, 0x4000, 14));
			instr.operands.put("k", MaskNShift(val1, 0x3FF0, 4));
			instr.operands.put("d", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s%s #0x%X, W%d", format,
				instr.operands.get("B").intValue() == 1 ? ".B" : "",
				instr.operands.get("k"),
				instr.operands.get("d"));
		}
	};
	
	/**
	 * Accumulator store form, the mirror of F6: the accumulator is printed first and the
	 * destination comes from d, w and h through OffsetAddressMode.
	 */
	private Format F37 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("A", MaskNShift(val1, 0x8000, 15));
			instr.operands.put("w", MaskNShift(val1, 0x7800, 11));
			instr.operands.put("r", MaskNShift(val1, 0x0780, 7));
			instr.operands.put("h", MaskNShift(val1, 0x0070, 4));
			instr.operands.put("d", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			// As in F6, any nonzero r prints a sign-extended shift between the accumulator and the
			// destination.
			if(instr.operands.get("r").intValue() > 0) {
				instr.instruction = String.format("%s %s, #%d, %s", format,
					instr.operands.get("A").intValue() == 0 ? "A" : "B",
					((byte)(instr.operands.get("r").intValue() << 4)) >> 4,
					OffsetAddressMode(instr.operands.get("d").intValue(), instr.operands.get("w").intValue(), instr.operands.get("h").intValue()));
			} else {
				instr.instruction = String.format("%s %s, %s", format,
					instr.operands.get("A").intValue() == 0 ? "A" : "B",
					OffsetAddressMode(instr.operands.get("d").intValue(), instr.operands.get("w").intValue(), instr.operands.get("h").intValue()));
			}
		}
	};
	
	/**
	 * Accumulator plus shift register: bit 15 picks A or B and bits 0 to 3 name the register.
	 */
	private Format F38 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("A", MaskNShift(val1, 0x8000, 15));
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s %s, W%d", format,
				instr.operands.get("A").intValue() == 0 ? "A" : "B",
				instr.operands.get("s"));
		}
	};
	
	/**
	 * Accumulator plus a 6-bit signed shift literal.
	 */
	private Format F39 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("A", MaskNShift(val1, 0x8000, 15));
			instr.operands.put("k", MaskNShift(val1, 0x003F, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			// The shift pair sign-extends six bits to a range of -32 to 31: k = 0x3F gives -1, k =
			// 0x20 gives (byte)0x80 >> 2 = -32, and k = 0x1F gives 31.
			instr.instruction = String.format("%s %s, #%d", format,
				instr.operands.get("A").intValue() == 0 ? "A" : "B",
				((byte)(instr.operands.get("k").intValue() << 2)) >> 2);
		}
	};
	
	/**
	 * Multiply-accumulate form. m (bits 16 to 18) picks the product pair, A (bit 15) the
	 * accumulator, x and y (bits 12 to 13 and 10 to 11) the prefetch destinations, i and j (bits 6
	 * to 9 and 2 to 5) the X and Y prefetch operations, and a (bits 0 to 1) the write-back.
	 */
	private Format F40 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("m", MaskNShift(val1, 0x70000, 16));
			instr.operands.put("A", MaskNShift(val1, 0x8000, 15));
			instr.operands.put("x", MaskNShift(val1, 0x3000, 12));
			instr.operands.put("y", MaskNShift(val1, 0x0C00, 10));
			instr.operands.put("i", MaskNShift(val1, 0x03C0, 6));
			instr.operands.put("j", MaskNShift(val1, 0x003C, 2));
			instr.operands.put("a", MaskNShift(val1, 0x0003, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = format + " ";
			// m values 3 and 7 have no case and add no product text. CLRMAC is paired with a mask
			// over the same bits 16 to 18 and holds CLRAC and MOVSAC at slots 3 and 7; both print
			// through this format.
			switch(instr.operands.get("m").intValue()) {
				case 0: instr.instruction += "W4*W5, "; break;
				case 1: instr.instruction += "W4*W6, "; break;
				case 2: instr.instruction += "W4*W7, "; break;
				case 4: instr.instruction += "W5*W6, "; break;
				case 5: instr.instruction += "W5*W7, "; break;
				case 6: instr.instruction += "W6*W7, "; break;
			}
			instr.instruction += instr.operands.get("A").intValue() == 0 ? "A" : "B";
			// An i of 4 leaves out both the X operation and its destination. Otherwise, for
			// example, i = 9 with x = 2 appends ", [W9]+=2, W6".
			if(instr.operands.get("i").intValue() != 4) {
				instr.instruction += ", " + DataPreFetchOp(BUS.X, instr.operands.get("i").intValue());
				instr.instruction += ", " + DataPreFetchDest(instr.operands.get("x").intValue());
			}
			// The Y prefetch follows the same rule: j = 4 omits it, and j = 12 with y = 0 appends
			// ", [W11+W12], W4".
			if(instr.operands.get("j").intValue() != 4) {
				instr.instruction += ", " + DataPreFetchOp(BUS.Y, instr.operands.get("j").intValue());
				instr.instruction += ", " + DataPreFetchDest(instr.operands.get("y").intValue());
			}
			// a = 0 appends W13 and a = 1 appends [W13]+=2; values 2 and 3 append nothing.
			switch(instr.operands.get("a").intValue()) {
				case 0: instr.instruction += ", W13"; break;
				case 1: instr.instruction += ", [W13]+=2"; break;
			}
		}
	};
	
	/**
	 * Square form: a 2-bit m at bits 16 to 17, whose four values are all covered by the switch,
	 * with the same A, x, y, i and j fields as F40 and no write-back field.
	 */
	private Format F41 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("m", MaskNShift(val1, 0x30000, 16));
			instr.operands.put("A", MaskNShift(val1, 0x8000, 15));
			instr.operands.put("x", MaskNShift(val1, 0x3000, 12));
			instr.operands.put("y", MaskNShift(val1, 0x0C00, 10));
			instr.operands.put("i", MaskNShift(val1, 0x03C0, 6));
			instr.operands.put("j", MaskNShift(val1, 0x003C, 2));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = format + " ";
			switch(instr.operands.get("m").intValue()) {
				case 0: instr.instruction += "W4*W4, "; break;
				case 1: instr.instruction += "W5*W5, "; break;
				case 2: instr.instruction += "W6*W6, "; break;
				case 3: instr.instruction += "W7*W7, "; break;
			}
			instr.instruction += instr.operands.get("A").intValue() == 0 ? "A" : "B";
			if(instr.operands.get("i").intValue() != 4) {
				instr.instruction += ", " + DataPreFetchOp(BUS.X, instr.operands.get("i").intValue());
				instr.instruction += ", " + DataPreFetchDest(instr.operands.get("x").intValue());
			}
			if(instr.operands.get("j").intValue() != 4) {
				instr.instruction += ", " + DataPreFetchOp(BUS.Y, instr.operands.get("j").intValue());
				instr.instruction += ", " + DataPreFetchDest(instr.operands.get("y").intValue());
			}
		}
	};
	
	/**
	 * Unlike F41, both prefetch operations are printed whatever i and j hold, and a single
	 * destination, from x, follows them; y is not decoded.
	 */
	private Format F42 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("m", MaskNShift(val1, 0x30000, 16));
			instr.operands.put("A", MaskNShift(val1, 0x8000, 15));
			instr.operands.put("x", MaskNShift(val1, 0x3000, 12));
			instr.operands.put("i", MaskNShift(val1, 0x03C0, 6));
			instr.operands.put("j", MaskNShift(val1, 0x003C, 2));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = format + " ";
			switch(instr.operands.get("m").intValue()) {
				case 0: instr.instruction += "W4*W4, "; break;
				case 1: instr.instruction += "W5*W5, "; break;
				case 2: instr.instruction += "W6*W6, "; break;
				case 3: instr.instruction += "W7*W7, "; break;
			}
			instr.instruction += instr.operands.get("A").intValue() == 0 ? "A" : "B";
			instr.instruction += ", " + DataPreFetchOp(BUS.X, instr.operands.get("i").intValue());
			instr.instruction += ", " + DataPreFetchOp(BUS.Y, instr.operands.get("j").intValue());
			instr.instruction += ", " + DataPreFetchDest(instr.operands.get("x").intValue());
		}
	};
	
	/**
	 * Absolute program target spread over two words: the low 16 bits of val1 and bits 0 to 6 of
	 * val2.
	 */
	private Format F43 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			// The result has 23 bits. For example, val1 = 0x001234 and val2 = 0x000002 give 0x1234
			// | 0x02 << 16 = 0x021234; bits of val1 above 15 are dropped.
			instr.operands.put("n", (int)(val1 & 0xFFFF) | ((int)(val2 & 0x7F) << 16));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s %s", format,
				GetSymbol(instr.operands.get("n").intValue(), options, ISymbol.eSymbolMemory.PROGRAM));
		}
	};
	
	/**
	 * Two-word loop form: a 14-bit count k from the first word and a signed 16-bit word offset n
	 * from the second.
	 */
	private Format F44 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("k", MaskNShift(val1, 0x3FFF, 0));
			instr.operands.put("n", MaskNShift(val2, 0xFFFF, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			// The target counts from the end of both words. At address 0x000200, n = 5 gives 0x200
			// + 4 + 10 = 0x00020E, masked to 24 bits as in F11.
			instr.instruction = String.format("%s #%d, %s", format,
				instr.operands.get("k"),
				GetSymbol((address + 4 + (((short)instr.operands.get("n").intValue()) << 1)) & 0xFFFFFF,
				 options, ISymbol.eSymbolMemory.PROGRAM));
		}
	};
	
	/**
	 * Register variant of F44: the count comes from W s, and the target uses the same address + 4
	 * arithmetic.
	 */
	private Format F45 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("s", MaskNShift(val1, 0x000F, 0));
			instr.operands.put("n", MaskNShift(val2, 0xFFFF, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s W%d, %s", format,
				instr.operands.get("s"),
				GetSymbol((address + 4 + (((short)instr.operands.get("n").intValue()) << 1)) & 0xFFFFFF,
				 options, ISymbol.eSymbolMemory.PROGRAM));
		}
	};
	
	/**
	 * Same fields and target arithmetic as F11, kept as a separate instance for RCALL.
	 */
	private Format F46 = new Format() {
		void DecodeOperands(long val1, long val2, DisAsm.Instruction instr) {
			instr.operands.put("n", MaskNShift(val1, 0xFFFF, 0));
		}
	
		void Print(String format, long address, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction = String.format("%s %s", format,
				GetSymbol((address + 2 + (((short)instr.operands.get("n").intValue()) << 1)) & 0xFFFFFF,
				 options, ISymbol.eSymbolMemory.PROGRAM));
		}
	};
	
	/**
	 * Maps a 3-bit mode to indirect-addressing text: 0 is the bare register, 1 is [Wn], 2 and 3
	 * are post-decrement and post-increment, and 4 and 5 are pre-decrement and pre-increment. For
	 * example, reg 5 with mode 3 gives "[W5++]". Modes 6 and 7 have no case and return null.
	 */
	private String AddressMode(int reg, int mode) {
		switch (mode) {
			case 0b000: return String.format("W%d", reg);
			case 0b001: return String.format("[W%d]", reg);
			case 0b010: return String.format("[W%d--]", reg);
			case 0b011: return String.format("[W%d++]", reg);
			case 0b100: return String.format("[--W%d]", reg);
			case 0b101: return String.format("[++W%d]", reg);
		}
		return null;
	}
	
	/**
	 * Same as AddressMode for modes 0 to 5, but modes 6 and 7 add the base register: reg 2 and
	 * base 7 give "[W2+W7]". Any 3-bit mode therefore yields text, and null comes back only for
	 * values outside 0 to 7.
	 */
	private String OffsetAddressMode(int reg, int base, int mode) {
		switch (mode) {
			case 0b000: return String.format("W%d", reg);
			case 0b001: return String.format("[W%d]", reg);
			case 0b010: return String.format("[W%d--]", reg);
			case 0b011: return String.format("[W%d++]", reg);
			case 0b100: return String.format("[--W%d]", reg);
			case 0b101: return String.format("[++W%d]", reg);
			case 0b110:
			case 0b111: return String.format("[W%d+W%d]", reg, base);
		}
		return null;
	}
	
	/**
	 * Picks the register bank used by DataPreFetchOp: X uses W8 and W9, Y uses W10 and W11.
	 */
	private enum BUS { X, Y };
	
	/**
	 * Renders a 4-bit prefetch code. The top bit picks the second register of the bank, and the
	 * low bits pick the step: 0 is plain indirect, 1 to 3 add 2, 4 or 6, and 5 to 7 subtract 6, 4
	 * or 2.
	 */
	private String DataPreFetchOp(BUS rw, int op) {
		// Op values below 8 use the bank's first register and 8 to 15 the second. For example, X
		// with op 9 gives W9 and Y with op 12 gives W11.
		int reg = (rw == BUS.X) ? (op < 8) ? 8 : 9: (op < 8) ? 10: 11;
		switch(op) {
			case 0:
			case 8: return String.format("[W%d]", reg);
			case 1:
			case 9: return String.format("[W%d]+=2", reg);
			case 2:
			case 10: return String.format("[W%d]+=4", reg);
			case 3:
			case 11: return String.format("[W%d]+=6", reg);
			case 5:
			case 13: return String.format("[W%d]-=6", reg);
			case 6:
			case 14: return String.format("[W%d]-=4", reg);
			case 7:
			case 15: return String.format("[W%d]-=2", reg);
			// Code 12 is the only code that indexes by W12; its low-bit twin 4 has no case.
			case 12: return String.format("[W%d+W12]", reg);
			// Codes 4 and any value outside 0 to 15 give an empty string.
			default: return "";
		}
	}
	
	/**
	 * Prefetch destination codes 0 to 3 map to W4 to W7.
	 */
	private String DataPreFetchDest(int dest) {
		return String.format("W%d", dest + 4);
	}
	
	/**
	 * Every table in the tree has a power-of-two length, and each parent pairs it with a mask that
	 * has that many bits: for example, 0xE000 (three bits) for these eight entries and 0x60 (two
	 * bits) for four. Growing a table means widening its mask to match, and empty Opcode() entries
	 * pad the slots that have no instruction.
	 */
	private Opcode[] SHCTL = new Opcode[]{
		new Opcode("RESET", F10),
		new Opcode(),
		new Opcode("PWRSAV", F15),
		new Opcode("CLRWDT", F10),
		new Opcode("ITCH", "POP.S", F10),
		new Opcode("SCRATCH", "PUSH.S", F10),
		new Opcode(),
		new Opcode()
	};
	/**
	 * SWAP appears in two slots, so both bit patterns decode to the same text.
	 */
	private Opcode[] ADJ = new Opcode[]{
		new Opcode("EXCH", F8),
		new Opcode("DAW", F35),
		new Opcode("SWAP", F35),
		new Opcode("SWAP", F35)
	};
	private Opcode[] XTND = new Opcode[]{
		new Opcode("SE", F8),
		new Opcode("ZE", F8)
	};
	private Opcode[] LNK = new Opcode[]{
		new Opcode("LNK", F13),
		new Opcode("ULNK", F10)
	};
	/**
	 * Slots 0 and 1 use the square form F41 and slots 2 and 3 the F42 form, which prints both
	 * prefetches unconditionally.
	 */
	private Opcode[] MAC2 = new Opcode[]{
		new Opcode("SQRAC", "MAC", F41),
		new Opcode("SQR", "MPY", F41),
		new Opcode("EDAC", F42),
		new Opcode("ED", F42)
	};
	/**
	 * The first four slots all lead to MAC2 under mask bits 0 and 1, so those four values share
	 * one subtable. LNK, XTND, ADJ and SHCTL are chosen by bits 15 and up, above every field their
	 * formats read.
	 */
	private Opcode[] SQR = new Opcode[]{
		new Opcode(MAC2, 0b00000000000011L),
		new Opcode(MAC2, 0b00000000000011L),
		new Opcode(MAC2, 0b00000000000011L),
		new Opcode(MAC2, 0b00000000000011L),
		new Opcode(),
		new Opcode(),
		new Opcode(),
		new Opcode("MREAD", F10),
		new Opcode("PUSH", F14),
		new Opcode("POP", F14),
		new Opcode(LNK, 0b1000000000000000L),
		new Opcode(XTND, 0b1000000000000000L),
		new Opcode("DISI", F13),
		new Opcode(ADJ, 0b01100000000000000L),
		new Opcode(SHCTL, 0b01110000000000000L),
		new Opcode("NOPR", F10)
	};
	private Opcode[] SETF = new Opcode[]{
		new Opcode("CLRF", "CLR", F7),
		new Opcode("SETF", "SETM", F7)
	};
	private Opcode[] NEGF = new Opcode[]{
		new Opcode("NEGF", "NEG", F1),
		new Opcode("COMF", "COM", F1)
	};
	private Opcode[] DECF = new Opcode[]{
		new Opcode("DECF", "DEC", F1),
		new Opcode("DECF2", "DEC2", F1)
	};
	private Opcode[] INCF = new Opcode[]{
		new Opcode("INCF", "INC", F1),
		new Opcode("INCF2", "INC2", F1)
	};
	private Opcode[] SET = new Opcode[]{
		new Opcode("CLR", F9),
		new Opcode("SETM", F9)
	};
	private Opcode[] NEG = new Opcode[]{
		new Opcode("NEG", F8),
		new Opcode("COM", F8)
	};
	private Opcode[] DEC = new Opcode[]{
		new Opcode("DEC", F8),
		new Opcode("DEC2", F8)
	};
	private Opcode[] INC = new Opcode[]{
		new Opcode("INC", F8),
		new Opcode("INC2", F8)
	};
	private Opcode[] CPWSEQNE = new Opcode[]{
		new Opcode("CPWSNE", "CPSNE", F24),
		new Opcode("CPWSEQ", "CPSEQ", F24)
	};
	private Opcode[] CPWSGLT = new Opcode[]{
		new Opcode("CPWSGT", "CPSGT", F24),
		new Opcode("CPWSLT", "CPSLT", F24)
	};
	/**
	 * Both entries use F16, where D = 1 puts WREG before the file symbol.
	 */
	private Opcode[] CPF = new Opcode[]{
		new Opcode("CPF", "CP", F16),
		new Opcode("CPFB", "CPB", F16)
	};
	private Opcode[] CPB = new Opcode[]{
		new Opcode("CPB", F24),
		new Opcode("CPB", F24),
		new Opcode("CPB", F24),
		new Opcode("CPBLS", "CPB", F25)
	};
	/**
	 * The paired mask 0x60 covers bits 5 and 6, the upper two bits of the 3-bit p field that F24
	 * reads at bits 4 to 6. The p values 6 and 7, which AddressMode does not render, have both
	 * bits set. The fourth slot holds the F25 literal form, whose 5-bit k lies in bits 0 to 4.
	 */
	private Opcode[] CP = new Opcode[]{
		new Opcode("CP", F24),
		new Opcode("CP", F24),
		new Opcode("CP", F24),
		new Opcode("CPLS", "CP", F25)
	};
	private Opcode[] CPS = new Opcode[]{
		new Opcode(CP, 0b01100000L),
		new Opcode(CPB, 0b01100000L)
	};
	/**
	 * Slot 0 is the register form of CP0 and slot 2 its file form; slots 4 and 5 are empty. The
	 * remaining slots split once more on bit 15.
	 */
	private Opcode[] CMP = new Opcode[]{
		new Opcode("CP0", F26),
		new Opcode(CPS, 0b1000000000000000L),
		new Opcode("CPF0", "CP0", F16),
		new Opcode(CPF, 0b1000000000000000L),
		new Opcode(),
		new Opcode(),
		new Opcode(CPWSGLT, 0b1000000000000000L),
		new Opcode(CPWSEQNE, 0b1000000000000000L),
		new Opcode(INC, 0b1000000000000000L),
		new Opcode(DEC, 0b1000000000000000L),
		new Opcode(NEG, 0b1000000000000000L),
		new Opcode(SET, 0b1000000000000000L),
		new Opcode(INCF, 0b1000000000000000L),
		new Opcode(DECF, 0b1000000000000000L),
		new Opcode(NEGF, 0b1000000000000000L),
		new Opcode(SETF, 0b1000000000000000L)
	};
	private Opcode[] ASR = new Opcode[]{
		new Opcode("ASRW", "ASR", F27),
		new Opcode("ASRK", "ASR", F28)
	};
	private Opcode[] LSR = new Opcode[]{
		new Opcode("LSRW", "LSR", F27),
		new Opcode("LSRK", "LSR", F28)
	};
	/**
	 * Bit 6 picks between the register-count form F27 and the literal-count form F28 for each
	 * shift.
	 */
	private Opcode[] ALSRWK = new Opcode[]{
		new Opcode(LSR, 0b01000000L),
		new Opcode(ASR, 0b01000000L),
	};
	private Opcode[] SLWK = new Opcode[]{
		new Opcode("SLW", "SL", F27),
		new Opcode("SLK", "SL", F28)
	};
	/**
	 * Four no-operand control entries chosen by bits 14 and 15.
	 */
	private Opcode[] CTRL = new Opcode[]{
		new Opcode("FEX", F10),
		new Opcode("BREAK", F10),
		new Opcode("SSTEP", F10),
		new Opcode("URUN", F10)
	};
	private Opcode[] DIVU = new Opcode[]{
		new Opcode("DIVUW", "DIV.UW", F32),
		new Opcode("DIVUD", "DIV.UD", F32)
	};
	private Opcode[] DIVS = new Opcode[]{
		new Opcode("DIVSW", "DIV.SW", F32),
		new Opcode("DIVSD", "DIV.SD", F32)
	};
	private Opcode[] DIV = new Opcode[]{
		new Opcode(DIVS, 0b1000000L),
		new Opcode(DIVU, 0b1000000L),
	};
	private Opcode[] RRCF = new Opcode[]{
		new Opcode("RRNCF", "RRNC", F1),
		new Opcode("RRCF", "RRC", F1)
	};
	private Opcode[] RLCF = new Opcode[]{
		new Opcode("RLNCF", "RLNC", F1),
		new Opcode("RLCF", "RLC", F1)
	};
	private Opcode[] ALSRF = new Opcode[]{
		new Opcode("LSRF", "LSR", F1),
		new Opcode("ASRF", "ASR", F1)
	};
	private Opcode[] RRC = new Opcode[]{
		new Opcode("RRNC", F8),
		new Opcode("RRC", F8)
	};
	private Opcode[] RLC = new Opcode[]{
		new Opcode("RLNC", F8),
		new Opcode("RLC", F8)
	};
	private Opcode[] ALSR = new Opcode[]{
		new Opcode("LSR", F8),
		new Opcode("ASR", F8)
	};
	/**
	 * The register forms SL and FBCL and the file form SLF are leaves here; slots 11 and 12 are
	 * empty. The other slots split on bit 15, except CTRL on bits 14 and 15 and SLWK on bit 6.
	 */
	private Opcode[] SHIFT = new Opcode[]{
		new Opcode("SL", F8),
		new Opcode(ALSR, 0b1000000000000000L),
		new Opcode(RLC, 0b1000000000000000L),
		new Opcode(RRC, 0b1000000000000000L),
		new Opcode("SLF", "SL", F1),
		new Opcode(ALSRF, 0b1000000000000000L),
		new Opcode(RLCF, 0b1000000000000000L),
		new Opcode(RRCF, 0b1000000000000000L),
		new Opcode(DIV, 0b1000000000000000L),
		new Opcode("DIVF", F33),
		new Opcode(CTRL, 0b1100000000000000L),
		new Opcode(),
		new Opcode(),
		new Opcode(SLWK, 0b01000000L),
		new Opcode(ALSRWK, 0b1000000000000000L),
		new Opcode("FBCL", F8)
	};
	private Opcode[] FF1 = new Opcode[]{
		new Opcode("FF1R", F8),
		new Opcode("FF1L", F8)
	};
	/**
	 * Slot 2 is empty; the other three act on both accumulators through F5.
	 */
	private Opcode[] AB = new Opcode[]{
		new Opcode("ADDAB", "ADD", F5),
		new Opcode("NEGAB", "NEG", F5),
		new Opcode(),
		new Opcode("SUBAB", "SUB", F5),
	};
	private Opcode[] SFTAC = new Opcode[]{
		new Opcode("SFTAC", F38),
		new Opcode("SFTACK", "SFTAC", F39)
	};
	/**
	 * SFTAC splits on bit 6 into register and literal shift forms, AB uses bits 12 and 13, slot 6
	 * is empty, and the SAC and SRAC entries print through the store form F37.
	 */
	private Opcode[] ACC = new Opcode[]{
		new Opcode(SFTAC, 0b01000000L),
		new Opcode("ADDAC", "ADD", F6),
		new Opcode("LAC", F6),
		new Opcode(AB, 0b11000000000000L),
		new Opcode("SAC", F37),
		new Opcode("SRAC", "SAC.R", F37),
		new Opcode(),
		new Opcode(FF1, 0b1000000000000000L)
	};
	/**
	 * Slots 0 to 2 print as MAC and slot 3 as MPY. This table and MSC are paired with mask bits 0
	 * and 1, the same bits from which F40 reads the write-back field a.
	 */
	private Opcode[] MPY = new Opcode[]{
		new Opcode("MAC", F40),
		new Opcode("MAC", F40),
		new Opcode("MAC", F40),
		new Opcode("MPY", F40)
	};
	private Opcode[] MSC = new Opcode[]{
		new Opcode("MSC", F40),
		new Opcode("MSC", F40),
		new Opcode("MSC", F40),
		new Opcode("MPYN", F40)
	};
	/**
	 * Slots 0 to 2 and 4 to 6 all lead to MPY under bits 0 and 1, so only slots 3 and 7 are leaves
	 * of their own.
	 */
	private Opcode[] CLRMAC = new Opcode[]{
		new Opcode(MPY, 0b00000000000011L),
		new Opcode(MPY, 0b00000000000011L),
		new Opcode(MPY, 0b00000000000011L),
		new Opcode("CLRAC", "CLR", F40),
		new Opcode(MPY, 0b00000000000011L),
		new Opcode(MPY, 0b00000000000011L),
		new Opcode(MPY, 0b00000000000011L),
		new Opcode("MOVSAC", F40),
	};
	/**
	 * CLRMAC is split by bits 16 to 18, the same bits F40 reads as m; MSC is split by bits 0 and
	 * 1.
	 */
	private Opcode[] MAC = new Opcode[]{
		new Opcode(CLRMAC, 0b1110000000000000000L),
		new Opcode(MSC, 0b00000000000011L)
	};
	/**
	 * Bit 14 splits the multiply group from the accumulator group, which is split by bits 16 to
	 * 18.
	 */
	private Opcode[] DSP = new Opcode[]{
		new Opcode(MAC, 0b100000000000000L),
		new Opcode(ACC, 0b1110000000000000000L)
	};
	/**
	 * Both directions share the second name MOV.D and the F8 layout.
	 */
	private Opcode[] LDDW = new Opcode[]{
		new Opcode("LDDW", "MOV.D", F8),
		new Opcode("STDW", "MOV.D", F8)
	};
	private Opcode[] SUBFW = new Opcode[]{
		new Opcode("SUBFW", "SUBR", F1),
		new Opcode("SUBBFW", "SUBBR", F1)
	};
	private Opcode[] TBLRD = new Opcode[]{
		new Opcode("TBLRDL", F8),
		new Opcode("TBLRDH", F8)
	};
	private Opcode[] TBLWT = new Opcode[]{
		new Opcode("TBLWTL", F8),
		new Opcode("TBLWTH", F8)
	};
	/**
	 * As in CP, the three register slots use F27 and the fourth uses F28's 5-bit literal.
	 */
	private Opcode[] MULSU = new Opcode[]{
		new Opcode("MULSU", "MUL.SU", F27),
		new Opcode("MULSU", "MUL.SU", F27),
		new Opcode("MULSU", "MUL.SU", F27),
		new Opcode("MULSULS", "MUL.SU", F28)
	};
	private Opcode[] MULS = new Opcode[]{
		new Opcode(MULSU, 0b01100000L),
		new Opcode("MULS", "MUL.SS", F27)
	};
	private Opcode[] MULU = new Opcode[]{
		new Opcode("MULU", "MUL.UU", F27),
		new Opcode("MULU", "MUL.UU", F27),
		new Opcode("MULU", "MUL.UU", F27),
		new Opcode("MULULS", "MUL.UU", F28)
	};
	private Opcode[] MULUS = new Opcode[]{
		new Opcode(MULU, 0b01100000L),
		new Opcode("MULUS", "MUL.US ", F27)
	};
	/**
	 * IORWF prints with F1, where D = 0 adds WREG, while MOVWF uses F16, where D = 1 prints WREG
	 * first.
	 */
	private Opcode[] ORMOWF = new Opcode[]{
		new Opcode("IORWF", "IOR", F1),
		new Opcode("MOVWF", F16)
	};
	private Opcode[] ANORWF = new Opcode[]{
		new Opcode("ANDWF", "AND", F1),
		new Opcode("XORWF", "XOR", F1)
	};
	private Opcode[] SUBWF = new Opcode[]{
		new Opcode("SUBWF", "SUB", F1),
		new Opcode("SUBBWF", "SUBB", F1)
	};
	private Opcode[] ADDWF = new Opcode[]{
		new Opcode("ADDWF", "ADD", F1),
		new Opcode("ADDCWF", "ADDC", F1)
	};
	/**
	 * MOVLW uses F18's 8-bit literal, while IORLW uses F2's 10-bit literal and byte flag.
	 */
	private Opcode[] ORMOLW = new Opcode[]{
		new Opcode("IORLW", "IOR", F2),
		new Opcode("MOVLW", "MOV", F18)
	};
	private Opcode[] ANORLW = new Opcode[]{
		new Opcode("ANDLW", "AND", F2),
		new Opcode("XORLW", "XOR", F2)
	};
	private Opcode[] SUBLW = new Opcode[]{
		new Opcode("SUBLW", "SUB", F2),
		new Opcode("SUBBLW", "SUBB", F2)
	};
	private Opcode[] ADDLW = new Opcode[]{
		new Opcode("ADDLW", "ADD", F2),
		new Opcode("ADDCLW", "ADDC", F2)
	};
	/**
	 * Slots 0 to 3 hold the literal forms and 4 to 7 the file forms. MULWF and MOVF are leaves at
	 * slots 12 and 15, and every other slot splits on bit 15.
	 */
	private Opcode[] MATH = new Opcode[]{
		new Opcode(ADDLW, 0b1000000000000000L),
		new Opcode(SUBLW, 0b1000000000000000L),
		new Opcode(ANORLW, 0b1000000000000000L),
		new Opcode(ORMOLW, 0b1000000000000000L),
		new Opcode(ADDWF, 0b1000000000000000L),
		new Opcode(SUBWF, 0b1000000000000000L),
		new Opcode(ANORWF, 0b1000000000000000L),
		new Opcode(ORMOWF, 0b1000000000000000L),
		new Opcode(MULUS, 0b1000000000000000L),
		new Opcode(MULS, 0b1000000000000000L),
		new Opcode(TBLRD, 0b1000000000000000L),
		new Opcode(TBLWT, 0b1000000000000000L),
		new Opcode("MULWF", "MUL", F16),
		new Opcode(SUBFW, 0b1000000000000000L),
		new Opcode(LDDW, 0b1000000000000000L),
		new Opcode("MOVF", F1)
	};
	/**
	 * Slots 0 to 7 act on an addressed operand (F29, F30, F31) and slots 8 to 15 on a file
	 * register through F12, except BSW at slot 13, which uses F31.
	 */
	private Opcode[] BIT = new Opcode[]{
		new Opcode("BSET", F29),
		new Opcode("BCLR", F29),
		new Opcode("BTG", F29),
		new Opcode("BTST", F30),
		new Opcode("BTSTS", F30),
		new Opcode("BTSTW", "BTST", F31),
		new Opcode("BTSS", F29),
		new Opcode("BTSC", F29),
		new Opcode("BSETF", "BSET", F12),
		new Opcode("BCLRF", "BCLR", F12),
		new Opcode("BTGF", "BTG", F12),
		new Opcode("BTSTF", "BTST", F12),
		new Opcode("BTSTSF", "BTSTS", F12),
		new Opcode("BSW", F31),
		new Opcode("BTSSF", "BTSS", F12),
		new Opcode("BTSCF", "BTSC", F12)
	};
	/**
	 * F21 and F22 read every bit from 0 to 18, which leaves bit 19, the bit paired with this table
	 * in OPCODE, to choose load or store.
	 */
	private Opcode[] LDWLO = new Opcode[]{
		new Opcode("LDWLO", "MOV", F21),
		new Opcode("STWLO", "MOV", F22)
	};
	/**
	 * F19 and F20 read bits 0 to 18, so bit 19 alone picks load or store.
	 */
	private Opcode[] LDW = new Opcode[]{
		new Opcode("LDW", "MOV", F19),
		new Opcode("STW", "MOV", F20)
	};
	/**
	 * Follows the CP layout: three F4 register slots, then the literal form F3, where a 5-bit k
	 * occupies the bits that F4 reads as p and s.
	 */
	private Opcode[] IOR = new Opcode[]{
		new Opcode("IOR", F4),
		new Opcode("IOR", F4),
		new Opcode("IOR", F4),
		new Opcode("IORLS", "IOR", F3)
	};
	private Opcode[] IORMOV = new Opcode[]{
		new Opcode(IOR, 0b01100000L),
		new Opcode("MOV", F23)
	};
	private Opcode[] XOR = new Opcode[]{
		new Opcode("XOR", F4),
		new Opcode("XOR", F4),
		new Opcode("XOR", F4),
		new Opcode("XORLS", "XOR", F3)
	};
	private Opcode[] AND = new Opcode[]{
		new Opcode("AND", F4),
		new Opcode("AND", F4),
		new Opcode("AND", F4),
		new Opcode("ANDLS", "AND", F3)
	};
	private Opcode[] ANDXOR = new Opcode[]{
		new Opcode(AND, 0b01100000L),
		new Opcode(XOR, 0b01100000L)
	};
	private Opcode[] SUBB = new Opcode[]{
		new Opcode("SUBB", F4),
		new Opcode("SUBB", F4),
		new Opcode("SUBB", F4),
		new Opcode("SUBBLS", "SUBB", F3)
	};
	private Opcode[] SUB = new Opcode[]{
		new Opcode("SUB", F4),
		new Opcode("SUB", F4),
		new Opcode("SUB", F4),
		new Opcode("SUBLS", "SUB", F3)
	};
	private Opcode[] SUBS = new Opcode[]{
		new Opcode(SUB, 0b01100000L),
		new Opcode(SUBB, 0b01100000L),
	};
	private Opcode[] ADDC = new Opcode[]{
		new Opcode("ADDC", F4),
		new Opcode("ADDC", F4),
		new Opcode("ADDC", F4),
		new Opcode("ADDCLS", "ADDC", F3)
	};
	private Opcode[] ADD = new Opcode[]{
		new Opcode("ADD", F4),
		new Opcode("ADD", F4),
		new Opcode("ADD", F4),
		new Opcode("ADDLS", "ADD", F3)
	};
	private Opcode[] ADDS = new Opcode[]{
		new Opcode(ADD, 0b01100000L),
		new Opcode(ADDC, 0b01100000L),
	};
	/**
	 * Slot 7 is the unconditional BRA and slot 15 is empty. The second names end in a comma, so
	 * F11's "%s %s" turns, for example, "BRA OV," into "BRA OV, " followed by the target.
	 */
	private Opcode[] B = new Opcode[]{
		new Opcode("BOV", "BRA OV,", F11),
		new Opcode("BC", "BRA C,", F11),
		new Opcode("BZ", "BRA Z,", F11),
		new Opcode("BN", "BRA N,", F11),
		new Opcode("BLE", "BRA LE,", F11),
		new Opcode("BLT", "BRA LT,", F11),
		new Opcode("BLEU", "BRA LEU,", F11),
		new Opcode("BRA", F11),
		new Opcode("BNOV", "BRA NOV,", F11),
		new Opcode("BNC", "BRA NC,", F11),
		new Opcode("BNZ", "BRA NZ,", F11),
		new Opcode("BNN", "BRA NN,", F11),
		new Opcode("BGT", "BRA GT,", F11),
		new Opcode("BGE", "BRA GE,", F11),
		new Opcode("BGTU", "BRA GTU,", F11),
		new Opcode()
	};
	private Opcode[] SUBBR = new Opcode[]{
		new Opcode("SUBBR", F4),
		new Opcode("SUBBR", F4),
		new Opcode("SUBBR", F4),
		new Opcode("SUBBRLS", "SUBBR", F3)
	};
	private Opcode[] SUBR = new Opcode[]{
		new Opcode("SUBR", F4),
		new Opcode("SUBR", F4),
		new Opcode("SUBR", F4),
		new Opcode("SUBRLS", "SUBR", F3)
	};
	private Opcode[] SUBRS = new Opcode[]{
		new Opcode(SUBR, 0b01100000L),
		new Opcode(SUBBR, 0b01100000L),
	};
	/**
	 * Slot 0 takes a 14-bit literal count through F13 and slot 1 a count register through F34.
	 */
	private Opcode[] REPEAT = new Opcode[]{
		new Opcode("REPEAT", F13),
		new Opcode("REPEATW", "REPEAT", F34)
	};
	/**
	 * Both entries carry 4 and a format that reads val2, matching the address + 4 those formats
	 * use for their targets.
	 */
	private Opcode[] DO = new Opcode[]{
		new Opcode("DO", 4, F44),
		new Opcode("DOW", "DO", 4, F45)
	};
	/**
	 * Only slots 0 and 1 hold instructions; slots 2 and 3 are empty.
	 */
	private Opcode[] RETURN = new Opcode[]{
		new Opcode("RETURN", F10),
		new Opcode("RETFIE", F10),
		new Opcode(),
		new Opcode()
	};
	/**
	 * Chosen by bits 13 and 14 through CALLS; every entry prints a single register through F34.
	 */
	private Opcode[] CALLW = new Opcode[]{
		new Opcode("CALLW", "CALL", F34),
		new Opcode("RCALLW", "RCALL", F34),
		new Opcode("GOTOW", "GOTO", F34),
		new Opcode("BRAW", "BRA", F34)
	};
	/**
	 * CALL and GOTO carry 4 and F43, which reads the second word, while RCALL stays a one-word F46
	 * form. Slots 3, 10 and 11 are empty, and slots 12 to 15 are branches on accumulator flags.
	 */
	private Opcode[] CALLS = new Opcode[]{
		new Opcode("NOP", F10),
		new Opcode(CALLW, 0b00000110000000000000L),
		new Opcode("CALL", 4, F43),
		new Opcode(),
		new Opcode("GOTO", 4, F43),
		new Opcode("RETLW", F36),
		new Opcode(RETURN, 0b1100000000000000L),
		new Opcode("RCALL", F46),
		new Opcode(DO, 0b1000000000000000L),
		new Opcode(REPEAT, 0b1000000000000000L),
		new Opcode(),
		new Opcode(),
		new Opcode("BOA", "BRA OA,", F11),
		new Opcode("BOB", "BRA OB,", F11),
		new Opcode("BSA", "BRA SA,", F11),
		new Opcode("BSB", "BRA SB,", F11),
	};
	/**
	 * Sixteen entries, one for each value of the top four bits. Slots 0, 3, 10, 11, 13, 14 and 15
	 * split further on bits 16 to 19, the others on bit 19 alone, and MOVL is a leaf because F17
	 * uses every bit from 0 to 19.
	 */
	private Opcode[] OPCODE = new Opcode[]{
		new Opcode(CALLS, 0b11110000000000000000L),
		new Opcode(SUBRS, 0b10000000000000000000L),
		new Opcode("MOVL", "MOV", F17),
		new Opcode(B, 0b11110000000000000000L),
		new Opcode(ADDS, 0b10000000000000000000L),
		new Opcode(SUBS, 0b10000000000000000000L),
		new Opcode(ANDXOR, 0b10000000000000000000L),
		new Opcode(IORMOV, 0b10000000000000000000L),
		new Opcode(LDW, 0b10000000000000000000L),
		new Opcode(LDWLO, 0b10000000000000000000L),
		new Opcode(BIT, 0b11110000000000000000L),
		new Opcode(MATH, 0b11110000000000000000L),
		new Opcode(DSP, 0b10000000000000000000L),
		new Opcode(SHIFT, 0b11110000000000000000L),
		new Opcode(CMP, 0b11110000000000000000L),
		new Opcode(SQR, 0b11110000000000000000L)
	};
}
