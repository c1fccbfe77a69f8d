/*
 * Disassembles PIC18 program words by walking nested opcode tables. The top four bits pick an
 * entry in the root table, and each entry either names a mnemonic with an operand Format or points
 * to a deeper table together with the bits that choose within it. A Format first pulls operand
 * fields from one or two words into instr.operands, then prints the text, turning file register
 * and program addresses into symbols through GetSymbol. On devices where isEgg() holds, the
 * constructor finds the XINST configuration bit and registers for that word, so Update keeps IsEgg
 * current and GetFileRegister prints low access-bank addresses in bracket form while it is set.
 * IsCall reuses the same decoding to recognise call instructions.
 */
package com.microchip.mplab.mdbcore.disasm;

import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Field;
import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.util.observers.Observer;

import java.util.Map;

import org.w3c.dom.Node;

public class PIC18Strategy extends BaseStrategy implements Observer {
	/**
	 * Changed only by Update from the XINST bits. It stays false until the first Update, because
	 * the constructor never calls Update, and it is always false when isEgg() is false.
	 */
	private boolean IsEgg=false;
	/**
	 * Address of the configuration word that holds XINST, and the XINST field mask shifted into
	 * place within that word. Both stay 0 when isEgg() is false.
	 */
	private long eggaddr=0;
	private long eggmask=0;
	private MemoryModel cfgbits=null;
	/**
	 * Access-bank addresses at or above this offset map onto the top page of file registers (see
	 * GetFileRegister).
	 */
	private int AccessBankSplit;

	/**
	 * Instance field initializers, including every Format and opcode table below, run after
	 * super(assembly, 2) returns and before the statements that follow it.
	 */
	public PIC18Strategy(Assembly assembly) {
		super(assembly, 2);
		PIC device=assembly.GetDevice();
		AccessBankSplit=(int)device.getAccessBankSplitOffset();
		if(device.isEgg()) {
			// locate the XINST configuration bit
			for(Map.Entry<Long, Node> e : device.getAddrOntoDCR().entrySet()) {
				// Scans every field of every configuration register. The break ends only the field
				// scan of the current register, so the outer loop still goes through the remaining
				// registers.
				DCR dcr=new DCR(e.getValue());
				for(Map.Entry<Long, Node> f : dcr.getPlaceOntoField().entrySet()) {
					Field field=new Field(f.getValue());
					field.getName();
					if(field.getName().equalsIgnoreCase("XINST")) {
						eggaddr=e.getKey();
						// The map key is the field's bit position, so shifting the field mask by
						// it gives a mask within the whole word; a one-bit mask at position 6
						// gives 0x40.
						eggmask=field.getMask()<<(int)(f.getKey().longValue());
						break;
					}
				}
			}
			// These checks run only with assertions enabled. A mask left at 0 makes Update always
			// compute false.
			assert(eggaddr!=0 && eggmask!=0);
			cfgbits=(MemoryModel)assembly.getLookup().lookup(ConfigurationBits.class);
			assert (cfgbits!=null);
			// Registers this object with the configuration memory for a range of length 1 starting
			// at the XINST word.
			MemoryRangeTable mrt=new MemoryRangeTable();
			mrt.Add(eggaddr, 1);
			cfgbits.GetPhysicalMemory().Attach(this, mrt.GetMemoryRanges());
		}
	}

	@Override
	public void Update(Object arg) {
		// Ignores arg and rereads the configuration word, keeping only the XINST bits. Any set bit
		// under the mask turns on bracketed access-bank printing.
		IsEgg=((cfgbits.GetPhysicalMemory().ReadWord(eggaddr)&eggmask)!=0);
	}

	@Override
	protected Opcode[] GetRootTable() {
		return OPCODE;
	}

	@Override
	protected long GetOpcodeMask() {
		// Bits 15-12 choose among the sixteen entries of OPCODE.
		return 0xf000;
	}

	@Override
	public boolean IsCall(long word, long pc, DisAsm.Instruction instr) {
		try {
			// Only the decoded mnemonic is inspected. The prefix test also matches CALLW, so CALLW
			// counts as a call too.
			DisAsm.Instruction i=super.Disassemble(word, 0, pc, 0, DisAsm.OPTIONS.REGISTERS_ONLY, instr);
			if(i.opcode.startsWith("CALL") || i.opcode.startsWith("RCALL"))
				return true;
		} catch (InvalidInstructionException e) {}
		return false;
	}

	// maps an access-bank address to its full file register address
	private String GetFileRegister(long addr, long access, DisAsm.OPTIONS options) {
		// With a = 0 (ACCESS) and a split of 0x60, f = 0x80 becomes 0xF80. f = 0x20 stays 0x20, or
		// prints as [0x20] with no symbol lookup when IsEgg is set. The split test comes first, so
		// only addresses below the split reach the bracket form. With a = 1 the 8-bit address is
		// looked up as is.
		if(access==0) {
			if(addr>=AccessBankSplit)
				addr+=0xf00;
			else if(IsEgg && addr>=0 && addr<=95) {
				return String.format("[0x%X]", addr);
			}
		} 
		return GetSymbol(addr, options, ISymbol.eSymbolMemory.FILE_REGISTER);
	}

	/**
	 * Used for mnemonics without operands, so DecodeOperands leaves instr.operands untouched.
	 */
	private Format F1=new Format() {		// for <nop>
		@Override
		void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
		}

		@Override
		void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction=String.format("%s", instruction);
		}
	};

	private Format F2=new Format() {			// for <opc> f[, d[, a]]
		@Override
		void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
			// Bit 9 is d (0 prints W, 1 prints F), bit 8 is a, and bits 7-0 are the file address.
			instr.operands.put("d", MaskNShift(word1, 0x200, 9));
			instr.operands.put("a", MaskNShift(word1, 0x100, 8));
			instr.operands.put("f", MaskNShift(word1, 0xff, 0));
		}

		@Override
		void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			// Example: 0x2601 has root nibble 0x2 (ADDINC) and bits 11-10 equal to 01 (ADDWF).
			// That gives d = 1, a = 0 and f = 0x01, printed as ADDWF, then the name for 0x01, then
			// F, ACCESS.
			instr.instruction=String.format("%s %s, %s, %s", 
					instruction, 
					GetFileRegister((int)instr.operands.get("f"), instr.operands.get("a"), options),
					instr.operands.get("d")==0?"W":"F",
					instr.operands.get("a")==0?"ACCESS":"BANKED");
		}
	};

	/**
	 * Same layout as F2 without the destination bit.
	 */
	private Format F3=new Format() {			// for <opc> f[, a]
		@Override
		void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
			instr.operands.put("a", MaskNShift(word1, 0x100, 8));
			instr.operands.put("f", MaskNShift(word1, 0xff, 0));
		}

		@Override
		void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction=String.format("%s %s, %s", 
					instruction, 
					GetFileRegister((int)instr.operands.get("f"), instr.operands.get("a"), options),
					instr.operands.get("a")==0?"ACCESS":"BANKED");
		}
	};

	private Format F4=new Format() {			// for <opc> f, b[, a]
		@Override
		void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
			// Bits 11-9 hold the bit number, so these opcodes leave only bits 15-12 for the
			// mnemonic, and each one has its own root entry.
			instr.operands.put("b", MaskNShift(word1, 0xe00, 9));
			instr.operands.put("a", MaskNShift(word1, 0x100, 8));
			instr.operands.put("f", MaskNShift(word1, 0xff, 0));
		}

		@Override
		void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction=String.format("%s %s, %d, %s", 
					instruction, 
					GetFileRegister((int)instr.operands.get("f"), instr.operands.get("a"), options),
					instr.operands.get("b"),
					instr.operands.get("a")==0?"ACCESS":"BANKED");
		}
	};

	private Format F5=new Format() {			// for <opc> n
		@Override
		void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
			instr.operands.put("n", MaskNShift(word1, 0xff, 0));
		}

		@Override
		void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			// n is sign-extended as a byte and doubled into bytes. For pc 0x100 and n 0xFE: (byte)
			// gives -2, <<1 gives -4, and 0x100+2-4 = 0xFE. The sum is kept to 16 bits.
			instr.instruction=String.format("%s %s",
					instruction,
					GetSymbol(((pc+2+(((byte)(int)instr.operands.get("n")<<1)))&0xffff),options,ISymbol.eSymbolMemory.PROGRAM));
		}
	};

	private Format F6=new Format() {			// for <opc> n
		@Override
		void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
			instr.operands.put("n", MaskNShift(word1, 0x7ff, 0));
		}

		@Override
		void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			// Shifting left by 5 puts bit 10 of n at bit 15, the short cast sign-extends it, and
			// >>4 leaves n doubled. n = 0x7FF gives 0xFFE0, which is -32 and then -2, so the
			// target is pc. n = 3 gives +6, so the target is pc+8.
			instr.instruction=String.format("%s %s",
					instruction,
					GetSymbol(((pc+2+(((short)((int)instr.operands.get("n")<<5)>>4))&0xffff)),options,ISymbol.eSymbolMemory.PROGRAM));
		}
	};

	private Format F7=new Format() {			// for <ret...> [s]
		@Override
		void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
			instr.operands.put("s", MaskNShift(word1, 0x1, 0));
		}

		@Override
		void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			// Prints bit 0 as a plain number, e.g. RETURN 1.
			instr.instruction=String.format("%s %d", instruction, instr.operands.get("s")); 
		}
	};

	private Format F8=new Format() {			// for <lit>
		@Override
		void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
			// The literal is the low byte, printed in hex.
			instr.operands.put("k", MaskNShift(word1, 0xff, 0));
		}

		@Override
		void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction=String.format("%s 0x%X", instruction, instr.operands.get("k")); 
		}
	};

	private Format F9=new Format() {			// for <movff>
		@Override
		void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
			// Both operands are full 12-bit file addresses, so they go straight to GetSymbol
			// without the access-bank mapping.
			instr.operands.put("fs", MaskNShift(word1, 0xfff, 0));
			instr.operands.put("fd", MaskNShift(word2, 0xfff, 0));
		}

		@Override
		void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction=String.format("%s %s, %s",
					instruction, 
					GetSymbol(instr.operands.get("fs").intValue(),options, ISymbol.eSymbolMemory.FILE_REGISTER),
					GetSymbol(instr.operands.get("fd").intValue(),options, ISymbol.eSymbolMemory.FILE_REGISTER));
		}
	};

	private Format F10=new Format() {		// for <call>
		@Override
		void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
			instr.operands.put("s", MaskNShift(word1, 0x100, 8));
			// k joins 12 bits of word2 above 8 bits of word1. For 0xEC10 then 0xF001, s = 0 and k
			// = 0x110.
			int k=(int)(((word2&0xfff)<<8)|(word1&0xff));
			instr.operands.put("k", k); 
		}

		@Override
		void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			// k counts words, so shifting left by 1 prints the byte address: k = 0x110 prints CALL
			// 0x220, 0.
			instr.instruction=String.format("%s 0x%X, %d", instruction, instr.operands.get("k")<<1, instr.operands.get("s")); 
		}
	};

	private Format F11=new Format() {		// for <goto>
		@Override
		void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
			int k=(int)(((word2&0xfff)<<8)|(word1&0xff));
			instr.operands.put("k", k); 
		}

		@Override
		void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction=String.format("%s 0x%X", instruction, instr.operands.get("k")<<1); 
		}
	};

	private Format F12=new Format() {		// for <lfsr>
		@Override
		void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
			instr.operands.put("f", MaskNShift(word1, 0x30, 4));
			// For 0xEE12 then 0xF034, f = 1 and k = (0x2<<8)|0x34 = 0x234.
			int k=(int)(((word1&0xf)<<8)|(word2&0xff));
			instr.operands.put("k", k); 
		}

		@Override
		void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction=String.format("%s %d, 0x%X", instruction, instr.operands.get("f"), instr.operands.get("k")); 
		}
	};

	private Format F13=new Format() {			// for <movlb> k
		@Override
		void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
			// Only the low four bits are kept.
			instr.operands.put("k", MaskNShift(word1, 0xf, 0));
		}

		@Override
		void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction=String.format("%s 0x%X", instruction, instr.operands.get("k")); 
		}
	};

	private Format F14=new Format() {		// for <addfsr> f, k
		@Override
		void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
			// f uses bits 7-6, the same bits ADDSPEC and SUBSPEC index with 0xc0. Value 3 selects
			// the ULNK entry there, so this format prints f as 0, 1 or 2.
			instr.operands.put("f", MaskNShift(word1, 0xc0, 6));
			instr.operands.put("k", MaskNShift(word1, 0x3f, 0));
		}

		@Override
		void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction=String.format("%s %d, 0x%X", instruction, instr.operands.get("f"), instr.operands.get("k")); 
		}
	};

	private Format F15=new Format() {		// for <addulnk> k
		@Override
		void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
			instr.operands.put("k", MaskNShift(word1, 0x3f, 0));
		}

		@Override
		void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction=String.format("%s 0x%X", instruction, instr.operands.get("k")); 
		}
	};
	
	private Format F16=new Format() {		// for <movsf> zs, fd
		@Override
		void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
			instr.operands.put("z", MaskNShift(word1, 0x7f, 0));
			instr.operands.put("f", MaskNShift(word2, 0xfff, 0));
		}

		@Override
		void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			// Both operands print as raw hex, with no symbol lookup for the 12-bit destination.
			instr.instruction=String.format("%s 0x%X, 0x%X", instruction, instr.operands.get("z"), instr.operands.get("f")); 
		}
	};

	private Format F17=new Format() {		// for <movss> zs, zd
		@Override
		void DecodeOperands(long word1, long word2, DisAsm.Instruction instr) {
			instr.operands.put("zs", MaskNShift(word1, 0x7f, 0));
			instr.operands.put("zd", MaskNShift(word2, 0x7f, 0));
		}

		@Override
		void Print(String instruction, long pc, long bank, DisAsm.OPTIONS options, DisAsm.Instruction instr) {
			instr.instruction=String.format("%s 0x%X, 0x%X", instruction, instr.operands.get("zs"), instr.operands.get("zd")); 
		}
	};

	/**
	 * Indexed by bit 7. Both entries carry 4 and read a second word.
	 */
	private Opcode[] MOVSPEC= {
			new Opcode("MOVSF", 4, F16),
			new Opcode("MOVSS", 4, F17)
	};
	
	/**
	 * Indexed by bits 7-6. Values 0-2 repeat SUBFSR because those bits are also the FSR number F14
	 * decodes, and 3 is SUBULNK.
	 */
	private Opcode[] SUBSPEC= {
			new Opcode("SUBFSR", F14),
			new Opcode("SUBFSR", F14),
			new Opcode("SUBFSR", F14),
			new Opcode("SUBULNK", F15)
	};
	private Opcode[] ADDSPEC= {
			new Opcode("ADDFSR", F14),
			new Opcode("ADDFSR", F14),
			new Opcode("ADDFSR", F14),
			new Opcode("ADDULNK", F15)
	};

	/**
	 * Indexed by bits 11-8. Slots 0-7 are branches with an 8-bit offset. CALL fills two slots
	 * because bit 8 is also the s flag F10 decodes.
	 */
	private Opcode[] BGO = {
		new Opcode("BZ", 		F5),
		new Opcode("BNZ", 		F5),
		new Opcode("BC", 		F5),
		new Opcode("BNC", 		F5),
		new Opcode("BOV", 		F5),
		new Opcode("BNOV", 		F5),
		new Opcode("BN", 		F5),
		new Opcode("BNN", 		F5),
		new Opcode(ADDSPEC, 	0xc0),
		new Opcode(SUBSPEC, 	0xc0),
		new Opcode("PUSHL",		F8),			// 11101010
		new Opcode(MOVSPEC,		0x80),			// 11101011
		new Opcode("CALL",		4,	F10),
		new Opcode("CALL",		4,	F10),
		new Opcode("LFSR", 		4, 	F12),
		new Opcode("GOTO",		4,	F11)			// 11101111
	};

	/**
	 * Bit 11 alone chooses BRA or RCALL, and the other 11 bits are the offset F6 decodes.
	 */
	private Opcode[] BRACALL = {
		new Opcode("BRA",		F6),
		new Opcode("RCALL",		F6),
	};
	/**
	 * Indexed by bits 11-9, leaving bit 8 for the access flag.
	 */
	private Opcode[] ASSTD = {
		new Opcode("CPFSLT",	F3),			// 0110000 a
		new Opcode("CPFSEQ",	F3),			// 0110001 a
		new Opcode("CPFSGT",	F3),			// 0110010 a
		new Opcode("TSTFSZ",	F3),			// 0110011 a
		new Opcode("SETF",		F3),			// 0110100 a
		new Opcode("CLRF",		F3),			// 0110101 a
		new Opcode("NEGF",		F3),			// 0110110 a
		new Opcode("MOVWF",		F3)				// 0110111 a
};
	
	/**
	 * Each four-entry table here and below is indexed by bits 11-10, leaving bits 9-8 for d and a.
	 */
	private Opcode[] MOVSUB = {
			new Opcode("MOVF",		F2),		// 010100 d a
			new Opcode("SUBFWB",	F2),		// 010101 d a
			new Opcode("SUBWFB",	F2),		// 010110 d a
			new Opcode("SUBWF",		F2)			// 010111 d a
	};
	private Opcode[] RINCDEC = {
			new Opcode("RRNCF",		F2),		// 010000 d a
			new Opcode("RLNCF",		F2),		// 010001 d a
			new Opcode("INFSNZ",	F2),		// 010010 d a
			new Opcode("DCFSNZ",	F2)			// 010011 d a
	};
	private Opcode[] RINCSW = {
			new Opcode("RRCF",		F2),		// 001100 d a
			new Opcode("RLCF",		F2),		// 001101 d a
			new Opcode("SWAPF",		F2),		// 001110 d a
			new Opcode("INCFSZ",	F2)			// 001111 d a
	};
	private Opcode[] ADDINC = {
			new Opcode("ADDWFC",	F2),		// 001000 d a
			new Opcode("ADDWF",		F2),		// 001001 d a
			new Opcode("INCF",		F2),		// 001010 d a
			new Opcode("DECFSZ",	F2)			// 001011 d a
	};
	private Opcode[] LOGIC = {
			new Opcode("IORWF",		F2),		// 000100 d a
			new Opcode("ANDWF",		F2),		// 000101 d a
			new Opcode("XORWF",		F2),		// 000110 d a
			new Opcode("COMF",		F2)			// 000111 d a
	};

	/**
	 * Indexed by bits 3-0. RETFIE and RETURN each fill two slots because bit 0 is the operand F7
	 * prints. Empty entries have no mnemonic.
	 */
	private Opcode[] RETCALL = {
			new Opcode("RETFIE",	F7),
			new Opcode("RETFIE",	F7),
			new Opcode("RETURN",	F7),
			new Opcode("RETURN",	F7),
			new Opcode("CALLW",		F1),
			new Opcode("EMULEN",	F1),
			new Opcode("EMULDIS",	F1),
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
	 * Reached only by words 0x0000-0x000F and indexed by bits 3-0, so 0x000A is TBLRD*-.
	 */
	private Opcode[] CTRL ={
			new Opcode("NOP",		F1),
			new Opcode(),
			new Opcode(), 
			new Opcode("SLEEP",		F1),
			new Opcode("CLRWDT",	F1),
			new Opcode("PUSH",		F1),
			new Opcode("POP",		F1),
			new Opcode("DAW",		F1),
			new Opcode("TBLRD*",	F1),
			new Opcode("TBLRD*+",	F1),
			new Opcode("TBLRD*-",	F1),
			new Opcode("TBLRD+*",	F1),
			new Opcode("TBLWT*",	F1),
			new Opcode("TBLWT*+",	F1),
			new Opcode("TBLWT*-",	F1),
			new Opcode("TBLWT+*",	F1)
	};

	/**
	 * Reached through SPECIAL slot 2 and indexed by bits 9-8. The low byte is the literal F8
	 * prints.
	 */
	private Opcode[] LIT1 = {
			new Opcode("SUBLW",		F8),		// 0000 1000
			new Opcode("IORLW",		F8),		// 0000 1001
			new Opcode("XORLW",		F8),		// 0000 1010
			new Opcode("ANDLW",		F8)			// 0000 1011
	};

	private Opcode[] LIT2 = {
			new Opcode("RETLW",		F8),		// 0000 1100
			new Opcode("MULLW",		F8),		// 0000 1101
			new Opcode("MOVLW",		F8),		// 0000 1110
			new Opcode("ADDLW",		F8),		// 0000 1111
	};
	
	/**
	 * Indexed by bits 7-4, so every word from 0x00F0 to 0x00FF resolves to RESET.
	 */
	private Opcode[] SPEC3 = {
			new Opcode(CTRL,0x0f),
			new Opcode(RETCALL,0x0f),
			new Opcode(),					/** reserved */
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
			new Opcode("RESET",	F1)				/** 1111 1111 */
	};


 	/**
 	 * Indexed by bits 9-8. MULWF fills two slots because bit 8 is its access flag.
 	 */
 	private Opcode[] SPEC2 	= new Opcode[] {
			new Opcode(SPEC3, 0xf0),			// 00000000
			new Opcode("MOVLB",		F13),		// 00000001
			new Opcode("MULWF",		F3),		// 0000001 a
			new Opcode("MULWF",		F3)			// 0000001 a
	};

	/**
	 * Indexed by bits 11-10. DECF decodes directly because bits 9-8 are its d and a.
	 */
	private Opcode[] SPECIAL = {
			new Opcode( SPEC2, 0x300 ),			// 000000
			new Opcode("DECF", 	F2),			// 000001 d a
			new Opcode( LIT1,  0x300 ),			// 000010
			new Opcode( LIT2,  0x300 )			// 000011
	};

	/**
	 * One entry for each value of bits 15-12. Tables must be declared after the formats and
	 * subtables they use, because field initializers run in textual order. Entries built with 4
	 * (MOVFF here) read a second word as word2.
	 */
	private Opcode OPCODE[] = new Opcode[] {
			new Opcode( SPECIAL,	0xc00 ),	// 0000
			new Opcode( LOGIC, 		0xc00 ),	// 0001
			new Opcode( ADDINC, 	0xc00 ),	// 0010
			new Opcode( RINCSW, 	0xc00 ),	// 0011
			new Opcode( RINCDEC,	0xc00 ),	// 0100
			new Opcode( MOVSUB, 	0xc00 ),	// 0101
			new Opcode( ASSTD, 		0xe00 ),	// 0110
			new Opcode("BTG", 		F4 ),		// 0111
			new Opcode("BSF", 		F4 ),		// 1000
			new Opcode("BCF", 		F4),		// 1001
			new Opcode("BTFSS", 	F4 ),		// 1010
			new Opcode("BTFSC", 	F4 ),		// 1011
			new Opcode("MOVFF", 4, 	F9 ),		// 1100, uses 2 words!
			new Opcode( BRACALL, 	0x800),		// 1101
			new Opcode( BGO, 		0xf00),		// 1110
			new Opcode("NOP", 		F1)			// 1111

	};

}
