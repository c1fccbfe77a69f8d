/*
 * Decodes one 20-byte C18 v2 COFF symbol-table record, reading every number little-endian. Up to
 * byte 13 it reads the same fields as the C18/C30 record. The type field here is 32 bits wide at
 * bytes 14-17, which moves the storage class to byte 18 and the auxiliary count to byte 19. The
 * constructor or initSymEntry first loads the name union, then fills the inherited auxiliary
 * fields and the primary fields from overlapping byte ranges. The getters expose the result.
 */
package com.microchip.mplab.mdbcore.objectfileparsing.coff;

import static com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils.BytesToNumber;
import static java.lang.System.arraycopy;

import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils.eByteOrder;

/* Description: Describes the structure of a single symbol entry
 *              from a Coff obj file (C18 v2 layout).
 *
*/
public final class CoffSymbolEntryC18v2 extends CoffSymbolEntry {
        
	/**
	 * Name width in bytes; the buffer gets one extra slot so that even a full eight-byte name ends
	 * in a zero for toString.
	 */
	private final int SYM_NAME_LEN = 8;
	/**
	 * Two bytes longer than CoffSymbolEntryC18_30.SYM_ENTRY_SIZE because n_type is read as four
	 * bytes.
	 */
	public static final int SYM_ENTRY_SIZE = 20;

	// 'union' definitions for n_name[8]
	private class Union {
		/**
		 * MakeUnion writes only the first eight slots, so index 8 keeps its initial zero.
		 */
		byte _n_name[] = new byte[SYM_NAME_LEN+1]; // zero-terminated string
		/**
		 * Decoded from bytes 0-3 and 4-7, the same bytes that are copied into _n_name.
		 */
		long _n_zeroes;
		long _n_offset;

		/**
		 * Stops at the first zero. A name of eight non-zero bytes ends at the zero in slot 8 and
		 * gives eight characters; a leading zero gives an empty string.
		 */
		public String toString() {
			String	name = new String();
			for (byte b: _n_name) {
				if (0 == b) break;
				name += (char) b;
			}
			return name;
		}

    		private void clearBuff() {
			for (byte b: _n_name)
				b = 0;
    		}
		
		void MakeUnion(byte[] data){
			clearBuff();
			arraycopy(data, 0, _n_name, 0, SYM_NAME_LEN);
			_n_zeroes = BytesToNumber(data, 4, eByteOrder.LSB.value());
			_n_offset = BytesToNumber(data, 4, 4, eByteOrder.LSB.value());
		}

		void MakeUnion(byte[] data, int offset){
			clearBuff();
			// Copies only the eight name bytes from offset; the later reads in initSymEntry reach
			// offset+19, so data must hold 20 bytes past offset.
			arraycopy(data, offset, _n_name, 0, SYM_NAME_LEN);
			_n_zeroes = BytesToNumber(data, offset, 4, eByteOrder.LSB.value());
			_n_offset = BytesToNumber(data, (offset+4), 4, eByteOrder.LSB.value());			
		}
	};

	// The symbol entry
	Union		n_name = null;
	int 		n_value = 0;
	short 		n_scnum;
	long 		n_type;
	byte 		n_sclass;
	char 		n_numaux;
		
	public CoffSymbolEntryC18v2() {
	}
	
	/**
	 * Decodes a record that starts at index 0 of data, using the same field mapping as
	 * initSymEntry.
	 */
	public CoffSymbolEntryC18v2(byte[] data) {
		n_name = new Union();
		n_name.MakeUnion(data);

		// The auxiliary views reuse the union words: bytes 0-3 become x_offset, x_scnlen and
		// x_tagndx, and bytes 4-7 become x_incline and aux_fcn_size.
		x_offset = n_name._n_zeroes;
		x_incline = n_name._n_offset;
		x_scnlen = n_name._n_zeroes;
		x_nreloc = BytesToNumber(data, 4, 2, eByteOrder.LSB.value()).intValue();
		x_nlinno = BytesToNumber(data, 6, 2, eByteOrder.LSB.value()).intValue();
		x_size = x_nlinno;
		x_endndx = BytesToNumber(data, 12, 4, eByteOrder.LSB.value());
		x_tagndx = n_name._n_zeroes;
		aux_fcn_size = n_name._n_offset;
		x_lnnoptr = BytesToNumber(data, 8, 4, eByteOrder.LSB.value());
		x_lnno = x_nreloc;
		// Four 16-bit dimensions from bytes 8-15, which overlap the value, section and type reads
		// below.
		x_dimen[0] = BytesToNumber(data, 8, 2, eByteOrder.LSB.value()).intValue();
		x_dimen[1] = BytesToNumber(data, 10, 2, eByteOrder.LSB.value()).intValue();
		x_dimen[2] = BytesToNumber(data, 12, 2, eByteOrder.LSB.value()).intValue();
		x_dimen[3] = BytesToNumber(data, 14, 2, eByteOrder.LSB.value()).intValue();
		aux_eobf_lnno = BytesToNumber(data, 4, 4, eByteOrder.LSB.value()).intValue();
		aux_bobf_endndx = BytesToNumber(data, 14, 4, eByteOrder.LSB.value());
		aux_var_size = BytesToNumber(data, 6, 4, eByteOrder.LSB.value()).intValue();


		n_value = BytesToNumber(data, 8, 4, eByteOrder.LSB.value()).intValue();
		n_scnum = BytesToNumber(data, 12, 2, eByteOrder.LSB.value()).shortValue();
		// Four-byte type, masked so that n_type stays within 0 to 4294967295.
		n_type = BytesToNumber(data, 14, 4, eByteOrder.LSB.value()) & 0xffffffffL;
		// Class and aux count sit at bytes 18 and 19, after the wider type field.
		n_sclass = BytesToNumber(data, 18, 1, eByteOrder.LSB.value()).byteValue();
		n_numaux = (char)BytesToNumber(data, 19, 1, eByteOrder.LSB.value()).shortValue();
	}
	

	/**
	 * n_name is still null here, so initSymEntry creates the Union before decoding the record at
	 * offset.
	 */
	public CoffSymbolEntryC18v2(byte[] data, int offset) {
		initSymEntry(data, offset);
	}

	/**
	 * Can be called again on the same object for successive records; the Union is created once and
	 * each MakeUnion call overwrites its first eight bytes.
	 */
	public void initSymEntry(byte[] coffSymEntryBuf, int recOffset) {

		if (n_name == null)
			n_name = new Union();

		// Copy data directly into union structure...
		n_name.MakeUnion(coffSymEntryBuf, recOffset);
		
		x_offset = n_name._n_zeroes;
		x_incline = n_name._n_offset;
		x_scnlen = n_name._n_zeroes;
		x_nreloc = BytesToNumber(coffSymEntryBuf, (recOffset + 4), 2, eByteOrder.LSB.value()).intValue();
		x_nlinno = BytesToNumber(coffSymEntryBuf, (recOffset + 6), 2, eByteOrder.LSB.value()).intValue();
		x_size = x_nlinno;
		x_endndx = BytesToNumber(coffSymEntryBuf, (recOffset + 12), 4, eByteOrder.LSB.value());  //(we need 32 bits, not 16)!!
		x_tagndx = n_name._n_zeroes;
		aux_fcn_size = n_name._n_offset;
		x_lnnoptr = BytesToNumber(coffSymEntryBuf, (recOffset + 8), 4, eByteOrder.LSB.value());  //(we need 32 bits, not 16)!!
		x_lnno = x_nreloc;
		x_dimen[0] = BytesToNumber(coffSymEntryBuf, (recOffset + 8), 2, eByteOrder.LSB.value()).intValue();
		x_dimen[1] = BytesToNumber(coffSymEntryBuf, (recOffset + 10), 2, eByteOrder.LSB.value()).intValue();
		x_dimen[2] = BytesToNumber(coffSymEntryBuf, (recOffset + 12), 2, eByteOrder.LSB.value()).intValue();
		x_dimen[3] = BytesToNumber(coffSymEntryBuf, (recOffset + 14), 2, eByteOrder.LSB.value()).intValue();
		aux_eobf_lnno = BytesToNumber(coffSymEntryBuf, (recOffset + 4), 4, eByteOrder.LSB.value()).intValue();
		aux_bobf_endndx = BytesToNumber(coffSymEntryBuf, (recOffset + 14), 4, eByteOrder.LSB.value());  //(we need 32 bits, not 16)!!
		aux_var_size = BytesToNumber(coffSymEntryBuf, (recOffset + 6), 4, eByteOrder.LSB.value()).intValue();
		
		n_value = BytesToNumber(coffSymEntryBuf, (recOffset + 8), 4, eByteOrder.LSB.value()).intValue();  //(we need 32 bits, not 16)!!
		n_scnum = BytesToNumber(coffSymEntryBuf, (recOffset + 12), 2, eByteOrder.LSB.value()).shortValue();
    		n_type = BytesToNumber(coffSymEntryBuf, (recOffset + 14), 4, eByteOrder.LSB.value()) & 0xffffffffL;
		n_sclass = BytesToNumber(coffSymEntryBuf, (recOffset + 18), 1, eByteOrder.LSB.value()).byteValue();
		n_numaux = (char)BytesToNumber(coffSymEntryBuf, (recOffset + 19), 1, eByteOrder.LSB.value()).shortValue();
	}

	// Getters...
	// getStringName() returns the name as ASCII
        @Override               public byte[] getNameBytes() { return n_name._n_name; }
        @Override               public String getStringName() { return n_name.toString(); }
	@Override		public long getN_zeroes() { return n_name._n_zeroes; }
	@Override		public long getN_offset() { return n_name._n_offset; }
	@Override		public int getN_value() { return n_value; }
	@Override		public int getN_scnum() { return n_scnum; }
	@Override               public long getN_type() { return n_type; }
	/**
	 * n_sclass is a signed byte, so widening it to int turns class values 128 to 255 negative.
	 */
	@Override		public int getN_sclass() { return n_sclass; }
	@Override		public char getN_numaux() { return n_numaux; }
}
