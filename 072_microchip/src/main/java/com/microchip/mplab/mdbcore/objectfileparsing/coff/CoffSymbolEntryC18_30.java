/*
 * Decodes one 18-byte C18/C30 COFF symbol-table record into a symbol entry, reading every number
 * little-endian. The array constructor and initSymEntry work the same way. Each first loads the
 * name union from the start of the record. Each then fills the inherited auxiliary-entry fields
 * and the primary symbol fields from overlapping byte ranges of that same record, so one object
 * can be read as a symbol or as an auxiliary entry. The getters expose the primary fields and the
 * name union.
 */
package com.microchip.mplab.mdbcore.objectfileparsing.coff;

import static com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils.BytesToNumber;
import static java.lang.System.arraycopy;

import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils.eByteOrder;

/* 
 * Description:	Describes the structure of a single symbol entry
 *              from a Coff obj file (C18 / C30 layout)
 *
*/

public final class CoffSymbolEntryC18_30 extends CoffSymbolEntry {	
	/**
	 * Longest name toString returns: a name that fills all eight bytes has no terminating zero, so
	 * this count ends it.
	 */
	private final int C18_OR_C30_SYMBOL_NAME = 8;
        /**
         * Width of the name buffer: MakeUnion copies this many record bytes, not just the eight
         * name bytes, so the buffer holds bytes 0 to 13 of the record.
         */
        private final int C30_FILE_NAME = 14;
        
        /**
         * Record layout: name in bytes 0-7 (read also as the words at 0-3 and 4-7), value 8-11,
         * section 12-13, type 14-15, class 16, aux count 17.
         */
        public  final static int SYM_ENTRY_SIZE = 18;
	
	// 'union' definitions for n_name[8]       
	   private class Union {		
	   	/**
	   	 * Like a C union, the first eight record bytes are held twice: as raw name bytes and as
	   	 * the two 32-bit words _n_zeroes and _n_offset.
	   	 */
	   	byte _n_name[] = new byte[C30_FILE_NAME];	
		long _n_zeroes;
		long _n_offset;
		
		/**
		 * Zeroes the whole buffer before each load, so a Union reused through initSymEntry keeps
		 * no bytes from an earlier record.
		 */
		private void clearBuff() {
			for (int i=0; i<_n_name.length; i++)
				_n_name[i] = 0;			
		}
		
		@Override
		public String toString() {
			String	name = new String();
			int	idx = 0;

			for (byte b: _n_name) {
				// idx counts the bytes already taken. For "main" followed by a zero, the loop
				// stops at the zero and returns "main". With eight non-zero bytes, the ninth test
				// sees idx 8 and stops. A leading zero gives an empty string: in COFF, a zero
				// first word means the name is in the string table at _n_offset.
				if (0 == b || idx++ >= C18_OR_C30_SYMBOL_NAME) break;
				name += (char) b;
			}
			return name;
		}
		
		void MakeUnion(byte[] data){
			clearBuff();
			arraycopy(data, 0, _n_name, 0, C30_FILE_NAME);
			_n_zeroes = BytesToNumber(data, 4, eByteOrder.LSB.value());
			_n_offset = BytesToNumber(data, 4, 4, eByteOrder.LSB.value());			
		}
		
		void MakeUnion(byte[] data, int offset){
			clearBuff();
			// Reads from offset onward, so offset must be the start of a record and data must hold
			// at least 14 bytes past it.
			arraycopy(data, offset, _n_name, 0, C30_FILE_NAME);
			_n_zeroes = BytesToNumber(data, offset, 4, eByteOrder.LSB.value());
			_n_offset = BytesToNumber(data, (offset+4), 4, eByteOrder.LSB.value());			
		}
	   };

	// The symbol entry
	Union	        n_name = null;
	int 		n_value = 0;	
	short 		n_scnum;
	int             n_type;
	byte 		n_sclass;
	char 		n_numaux;
		
	public CoffSymbolEntryC18_30() {
	}
	
	/**
	 * Decodes a record that starts at index 0 of data, always building a new Union.
	 */
	public CoffSymbolEntryC18_30(byte[] data) {
		n_name = new Union();
		n_name.MakeUnion(data);

		// The auxiliary views reuse the union words: bytes 0-3 serve as x_offset, x_scnlen and
		// x_tagndx, and bytes 4-7 as x_incline and aux_fcn_size.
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
		// Four 16-bit array dimensions from bytes 8-15, which overlap the 32-bit value and
		// line-pointer reads.
		x_dimen[0] = BytesToNumber(data, 8, 2, eByteOrder.LSB.value()).intValue();
		x_dimen[1] = BytesToNumber(data, 10, 2, eByteOrder.LSB.value()).intValue();
		x_dimen[2] = BytesToNumber(data, 12, 2, eByteOrder.LSB.value()).intValue();
		x_dimen[3] = BytesToNumber(data, 14, 2, eByteOrder.LSB.value()).intValue();
		aux_eobf_lnno = BytesToNumber(data, 4, 4, eByteOrder.LSB.value()).intValue();
		aux_bobf_endndx = BytesToNumber(data, 14, 4, eByteOrder.LSB.value());
		aux_var_size = BytesToNumber(data, 6, 4, eByteOrder.LSB.value()).intValue();


		n_value = BytesToNumber(data, 8, 4, eByteOrder.LSB.value()).intValue();
		n_scnum = BytesToNumber(data, 12, 2, eByteOrder.LSB.value()).shortValue();
		n_type = BytesToNumber(data, 14, 2, eByteOrder.LSB.value()).intValue();
		n_sclass = BytesToNumber(data, 16, 1, eByteOrder.LSB.value()).byteValue();
		n_numaux = (char)BytesToNumber(data, 17, 1, eByteOrder.LSB.value()).shortValue();
	}	

        
	/**
	 * n_name is still null at this point, so initSymEntry creates the Union and the object ends
	 * fully decoded, unlike the no-argument constructor.
	 */
	public CoffSymbolEntryC18_30(byte[] data, int offset) {
		initSymEntry(data, offset);
	}


	/**
	 * Can be called again on the same object to decode record after record from a buffer; the
	 * Union is created once and MakeUnion clears it on each call.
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
		// The mask keeps the low 16 bits, so n_type always lies in 0 to 65535.
		n_type = BytesToNumber(coffSymEntryBuf, (recOffset + 14), 2, eByteOrder.LSB.value()).intValue() & 0xffff; 
		// Stored as a signed byte; getN_sclass widens it to int, so class values 128 to 255 come
		// back negative.
		n_sclass = BytesToNumber(coffSymEntryBuf, (recOffset + 16), 1, eByteOrder.LSB.value()).byteValue();
		n_numaux = (char)BytesToNumber(coffSymEntryBuf, (recOffset + 17), 1, eByteOrder.LSB.value()).shortValue();
	}

	// Getters...
	// getStringName() returns the name as ASCII
	@Override		public byte[] getNameBytes() { return n_name._n_name; }
        /**
         * Returns at most eight characters, or an empty string when the first name byte is zero;
         * getNameBytes hands out the live 14-byte buffer, which the next initSymEntry overwrites.
         */
        @Override               public String getStringName() { return n_name.toString(); }
	@Override
        public long getN_zeroes() { return n_name._n_zeroes; }  
	@Override		public long getN_offset() { return n_name._n_offset; }  
	@Override		public int getN_value() { return n_value; }  
	@Override		public int getN_scnum() { return n_scnum; }
	@Override               public long getN_type() { return n_type; }  
	@Override               public int getN_sclass(){ return n_sclass; }   
	@Override               public char getN_numaux() { return n_numaux; } 
}
