/*
 * Supplies the decoding tables and operand formats that let the shared strategy base disassemble
 * 14-bit instruction words. The root table is picked by bits 12-13, and each entry is either a
 * named opcode with a Format or a nested table picked by the bits under its own mask, narrowing
 * step by step. For example, word 0x0008 goes to BYTEOPS (bits 12-13 = 0), then MOV (bits 8-11 =
 * 0), then CTRL (bit 7 = 0), then RET (bits 5-6 = 0), then RETURN (low nibble = 8). Each Format
 * first fills the instruction's operand map and then prints the text from that map.
 */
package com.microchip.mplab.mdbcore.disasm;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.disasm.DisAsm.Instruction;
import com.microchip.mplab.mdbcore.disasm.DisAsm.OPTIONS;

public class MidrangeStrategy extends BaseStrategy {

	public MidrangeStrategy( Assembly assembly) {
		super(assembly, 1);
	}

	@Override
	protected Opcode[] GetRootTable() {
		return OPCODE;
	}

	@Override
	protected long GetOpcodeMask() {
		// Bits 12-13 give four root choices, which matches the four entries of OPCODE.
		return (0x3 << 12);
	}

	@Override
	public boolean IsCall(long word1, long word2, Instruction instr) {
		// Only the mnemonic matters here, so it decodes with REGISTERS_ONLY and zero addresses,
		// and a word that fails to decode counts as not a call.
		try {
			Instruction i = super.Disassemble(word1, 0, word2, 0, OPTIONS.REGISTERS_ONLY, instr);
			if (!i.opcode.startsWith("CALL"))
				return false;
		} catch (InvalidInstructionException e) {
			return false;
		}

		return true;
	}

	private Format NO_OPERANDS = new Format() {

		@Override
		void DecodeOperands(long p1, long p2, Instruction i) {
			// no operands
		}

		@Override
		void Print(String disasm, long p1, long p2, OPTIONS i, Instruction instr) {
			// Prints only the mnemonic, since DecodeOperands stores nothing.
			instr.instruction = String.format("%s", disasm);
		}
	};

	private Format FILE_DEST = new Format() {

		@Override
		void DecodeOperands(long opc, long param, Instruction i) {
			// Bit 7 picks the destination and bits 0-6 hold the file register. For example, 0x0790
			// gives ADDWF with d = 1 and f = 0x10, which prints as "ADDWF <symbol for 0x10>, F".
			i.operands.put("d", MaskNShift(opc, 0x80, 7));
			i.operands.put("f", MaskNShift(opc, 0x7f, 0));
		}

		@Override
		void Print(String disasm, long pc, long p2, OPTIONS i, Instruction instr) {
			// The register is printed through the symbol lookup in file-register memory, and d = 0
			// prints W while any other value prints F.
			instr.instruction = String.format("%s %s, %s", disasm, GetSymbol((int) instr.operands.get("f").longValue(), i, ISymbol.eSymbolMemory.FILE_REGISTER), instr.operands
					.get("d") == 0 ? "W" : "F");
		}
	};
	private Format FILE_BIT = new Format() {
		@Override
		void DecodeOperands(long opc, long param, Instruction i) {
			// Bits 7-9 give a bit number from 0 to 7. For example, 0x1683 decodes as BSF with b =
			// 5 and f = 3.
			i.operands.put("b", MaskNShift(opc, 0x380, 7));
			i.operands.put("f", MaskNShift(opc, 0x7f, 0));
		}

		@Override
		void Print(String disasm, long pc, long p2, OPTIONS i, Instruction instr) {
			instr.instruction = String
					.format("%s %s, 0x%X", disasm, GetSymbol((int) instr.operands.get("f").longValue(), i, ISymbol.eSymbolMemory.FILE_REGISTER), instr.operands.get("b"));
		}

	};

	private Format LITERAL8 = new Format() {
		@Override
		void DecodeOperands(long opc, long param, Instruction i) {
			i.operands.put("k", MaskNShift(opc, 0xff, 0));
		}

		@Override
		void Print(String disasm, long pc, long param, OPTIONS print_opts, Instruction instr) {
			instr.instruction = String.format("%s 0x%X", disasm, instr.operands.get("k"));
		}
	};

	private Format LITERAL11 = new Format() {

		@Override
		void DecodeOperands(long opc, long param, Instruction i) {
			// The 11-bit target is printed as a raw hex literal and is not looked up as a symbol.
			i.operands.put("k", MaskNShift(opc, 0x7ff, 0));
		}

		@Override
		void Print(String disasm, long pc, long param, OPTIONS print_opts, Instruction instr) {
			instr.instruction = String.format("%s 0x%X", disasm, instr.operands.get("k"));
		}
	};

	private Format FILE_ONLY = new Format() {
		@Override
		void DecodeOperands(long opc, long param, Instruction i) {
			i.operands.put("f", MaskNShift(opc, 0x7f, 0));
		}

		@Override
		void Print(String disasm, long pc, long param, OPTIONS print_opts, Instruction instr) {
			instr.instruction = String.format("%s %s", disasm, GetSymbol((int) instr.operands.get("f").longValue(), print_opts, ISymbol.eSymbolMemory.FILE_REGISTER));
		}
	};

	private Format TRIS_FORMAT = new Format() {
		@Override
		void DecodeOperands(long opc, long param, Instruction i) {
			// Only the low three bits form the operand, so TRIS can address registers 5-7 only.
			i.operands.put("f", MaskNShift(opc, 0x7, 0));
		}

		@Override
		void Print(String disasm, long pc, long addr, OPTIONS print_opts, Instruction instr) {
			instr.instruction = String.format("%s %s", disasm, GetSymbol((int) instr.operands.get("f").longValue(), print_opts, ISymbol.eSymbolMemory.FILE_REGISTER));
		}
	};

	private Opcode[] MATH = {
			new Opcode("SUBLW", LITERAL8),
			new Opcode("ADDLW", LITERAL8) };

	private Opcode[] LOGIC = {
			new Opcode("IORLW", LITERAL8),
			new Opcode("ANDLW", LITERAL8),
			new Opcode("XORLW", LITERAL8),
			new Opcode() };

	/**
	 * This table is picked by bits 10-11. Its last two entries pass down to LOGIC (bits 8-9) and
	 * to MATH, and MATH uses only bit 9.
	 */
	private Opcode[] LIT = {
			new Opcode("MOVLW", LITERAL8),
			new Opcode("RETLW", LITERAL8),
			new Opcode(LOGIC, 3 << 8),
			new Opcode(MATH, 2 << 8) };

	/**
	 * Bit 11 picks the entry, so CALL has bit 11 clear and GOTO has it set.
	 */
	private Opcode[] CALL = {
			new Opcode("CALL", LITERAL11),
			new Opcode("GOTO", LITERAL11) };

	private Opcode[] BITOPS = {
			new Opcode("BCF", FILE_BIT),
			new Opcode("BSF", FILE_BIT),
			new Opcode("BTFSC", FILE_BIT),
			new Opcode("BTFSS", FILE_BIT) };

	private Opcode[] CLR = {
			new Opcode("CLRW", NO_OPERANDS),
			new Opcode("CLRF", FILE_ONLY) };

	/**
	 * This table is picked by the low nibble, and slots 5, 6 and 7 all hold TRIS so that each of
	 * those encodings decodes.
	 */
	private Opcode[] UTL = {
			new Opcode("NOP", NO_OPERANDS),
			new Opcode(),
			new Opcode("OPTION", NO_OPERANDS),
			new Opcode("SLEEP", NO_OPERANDS),
			new Opcode("CLRWDT", NO_OPERANDS),
			new Opcode("TRIS", TRIS_FORMAT),
			new Opcode("TRIS", TRIS_FORMAT),
			new Opcode("TRIS", TRIS_FORMAT),
			new Opcode(),
			new Opcode(),
			new Opcode(),
			new Opcode(),
			new Opcode(),
			new Opcode(),
			new Opcode(),
			new Opcode() };

	/**
	 * Only a low nibble of zero decodes here, and it decodes as NOP.
	 */
	private Opcode[] NOP = {
			new Opcode("NOP", NO_OPERANDS),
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
			new Opcode() };

	/**
	 * This table is picked by the low nibble: 0 is NOP, 8 is RETURN and 9 is RETFIE.
	 */
	private Opcode[] RET = {
			new Opcode("NOP", NO_OPERANDS),
			new Opcode(),
			new Opcode(),
			new Opcode(),
			new Opcode(),
			new Opcode(),
			new Opcode(),
			new Opcode(),
			new Opcode("RETURN", NO_OPERANDS),
			new Opcode("RETFIE", NO_OPERANDS),
			new Opcode(),
			new Opcode(),
			new Opcode(),
			new Opcode(),
			new Opcode(),
			new Opcode() };

	/**
	 * Bits 5-6 pick the table, and each sub-table is then indexed by the low nibble.
	 */
	private Opcode[] CTRL = {
			new Opcode(RET, 0xf << 0),
			new Opcode(NOP, 0xf << 0),
			new Opcode(NOP, 0xf << 0),
			new Opcode(UTL, 0xf << 0) };

	/**
	 * Bit 7 separates MOVWF from the operand-less control group.
	 */
	private Opcode[] MOV = {
			new Opcode(CTRL, 0x3 << 5),
			new Opcode("MOVWF", FILE_ONLY) };

	/**
	 * This table is picked by bits 8-11. Slots 0 and 1 go down further by bit 7, and all the other
	 * slots are file operations with a destination bit.
	 */
	private Opcode[] BYTEOPS = {
			new Opcode(MOV, 1 << 7),
			new Opcode(CLR, 1 << 7),
			new Opcode("SUBWF", FILE_DEST),
			new Opcode("DECF", FILE_DEST),
			new Opcode("IORWF", FILE_DEST),
			new Opcode("ANDWF", FILE_DEST),
			new Opcode("XORWF", FILE_DEST),
			new Opcode("ADDWF", FILE_DEST),
			new Opcode("MOVF", FILE_DEST),
			new Opcode("COMF", FILE_DEST),
			new Opcode("INCF", FILE_DEST),
			new Opcode("DECFSZ", FILE_DEST),
			new Opcode("RRF", FILE_DEST),
			new Opcode("RLF", FILE_DEST),
			new Opcode("SWAPF", FILE_DEST),
			new Opcode("INCFSZ", FILE_DEST) };

	/**
	 * This is the root table returned by GetRootTable, and its order must match the values of bits
	 * 12-13.
	 */
	private Opcode[] OPCODE = {
			new Opcode(BYTEOPS, 0xf << 8),
			new Opcode(BITOPS, 0x3 << 10),
			new Opcode(CALL, 0x1 << 11),
			new Opcode(LIT, 0x3 << 10) };

}
