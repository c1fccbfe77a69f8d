package com.microchip.mplab.mdbcore.program.spi;

import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;

import java.util.HashMap;

/**
 * A provider property carries one eProgramFileType, which the factory compares against the
 * detected type of a file.
 */
public interface IProgramFileProviderProperty 
{
	/**
	 * An enumeration of specific file types supported by the providers
	 *
	 */
	public enum eProgramFileType {
	
		/**
		 * Each constant wraps one MDBMagic value; get() maps back through that value, so two
		 * constants sharing a value would leave only the later one reachable.
		 */
		ElfFile_C30     (MDBMagic.EM_DSPIC30F),
		ElfFile_C33A    (MDBMagic.EM_DSPIC33A),
		ElfFile_C32     (MDBMagic.EM_MIPS),
		ElfFile_ARM     (MDBMagic.EM_ARM),
		ElfFile_AVR8    (MDBMagic.EM_AVR8),
		ElfFile_AVR32   (MDBMagic.EM_AVR32),
		ElfFile_MCHP_PIC(MDBMagic.EM_MCHP_PIC),
		CoffFile        (MDBMagic.Coff),
		CoffFileC18     (MDBMagic.Coff18),
		CoffFileC18_2   (MDBMagic.Coff18_2),
		CoffFileC30     (MDBMagic.Coff30),
		UBROF8		    (MDBMagic.UBROF8),
		Nordic          (MDBMagic.Nordic),
		Nordic_v2       (MDBMagic.Nordic_v2),
		HexFile         (MDBMagic.Hex),
		SRecordFile     (MDBMagic.SRecord),
		SVFFile         (MDBMagic.Svf),
		BinFile         (MDBMagic.Bin),
		Unknown(MDBMagic.Unitialized);
		/**
		 * Stored as int although value() returns long; the magic values are ints already
		 * (MDBMagic.value()).
		 */
		private final int value;
		private static final HashMap<Integer, eProgramFileType> hashmap;
		static {
			// Built once when the enum loads; values() order means a duplicated magic value
			// resolves to the last constant declared.
			hashmap = new HashMap<>();
			for( eProgramFileType ept : values() ) {
				hashmap.put(Integer.valueOf((int) ept.value()), ept);
			}
		}
		private eProgramFileType(MDBMagic val) { this.value = val.value(); }
		/**
		 * Returns null, not Unknown, for a magic value with no matching constant.
		 */
		public static eProgramFileType get(MDBMagic val) { return hashmap.get(val.value()); }
		public long value() { return this.value; }
		/**
		 * ElfFile_ARM, ElfFile_AVR8 and ElfFile_AVR32 are deliberately absent, so they report
		 * false here.
		 */
		public boolean isMDBElf() {
			switch( this ) {
				case ElfFile_C30:      /* drop through */
				case ElfFile_C33A:     /* drop through */
				case ElfFile_C32:      /* drop through */
				case ElfFile_MCHP_PIC:
					return true;
				default:
					return false;
			}
		}
		/**
		 * Plain CoffFile is not counted; only the three listed variants are.
		 */
		public boolean isMDBCoff() {
			switch( this ) {
				case CoffFileC18:      /* drop through */
				case CoffFileC18_2:    /* drop through */
				case CoffFileC30:
					return true;
				default:
					return false;
			}
		}
		public boolean isMDBNordic() {
			switch( this ) {
				case Nordic:           /* drop through */
				case Nordic_v2:
					return true;
				default:
					return false;
			}
		}
		public boolean isMDBUBROF8() {
			switch ( this ) {
				case UBROF8:
					return true;
				default:
					return (false);
			}
		}
	}
	
	/**
	 *  Returns the name of this property
	 */
	public abstract String getName();
	
	/**
	 *  Returns a short description of this property
	 */
	public abstract String getDescription();
	
	/**
	 *  Returns the value of this property
	 */
	public abstract Object getValue();
	
	/**
	 * Sets this provider property to an object
	 *  
	 * @param value value of this property.
	 */
	public abstract void setValue( Object value );

	/**
	 * Format of this property's value
	 */
	public abstract eProgramFileType getKind();
}
