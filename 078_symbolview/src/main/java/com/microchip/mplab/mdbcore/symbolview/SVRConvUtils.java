package com.microchip.mplab.mdbcore.symbolview;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.logging.Level;

import org.openide.util.NbBundle;

public final class SVRConvUtils {

	/* -------------------------------------------------------------
	 * Enumerations
	 * -------------------------------------------------------------
	 */
	public enum eByteOrder {
		LSB ( 0x01 ),
		MSB ( 0x02 );
		private final int value;
		eByteOrder ( int value ) {
			this.value = value;
		}
		public int value () {
			return value;
		}
		static HashMap < Integer, eByteOrder > hashmap = new HashMap<Integer, eByteOrder>(); 
		static {
			for ( eByteOrder elem : eByteOrder.values() ) {
				hashmap.put( elem.value(), elem );
			}
		}
		/**
		 * Returns null for any value other than 0x01 or 0x02.
		 */
		public static eByteOrder get( int val ) {
			return hashmap.get( val );
		}
	} // enum

	/* ------------------------------------------------------------------
	 * Methods
	 * ------------------------------------------------------------------
	 */
		
	/**
	 * Converts <code>size</code> bytes of the <code>byte[]</code> parameter array, read in the given
	 * byte order, to a boxed Long (<code>Long</code>) object. Assumes the offset into the byte array is 0. 
	 * 
	 * @param b
	 * @param size
	 * @param dataEncoding
	 * @return
	 */
	static public final Long BytesToNumber ( byte[] b, int size, eByteOrder dataEncoding ) {
		// Only the LSB value reads b[Offset] as the lowest byte; every other encoding value is
		// read as MSB.
		assert ( b != null );
		return BytesToNumber ( b, 0, size, dataEncoding.value() );
	}

	
	static public final Long BytesToNumber ( byte[] b, int Offset, int Size, eByteOrder dataEncoding ) {
		assert ( b != null );
		return BytesToNumber ( b, Offset, Size, dataEncoding.value() );
	}

	
	static public final BigInteger BigBytesToNumber ( byte[] b, int Size, eByteOrder dataEncoding ) {
		assert ( b != null );
		return BigBytesToNumber ( b, 0, Size, dataEncoding.value() );
	}

	
	static public final BigInteger BigBytesToNumber ( byte[] b, int Offset, int Size, eByteOrder dataEncoding ) {
		assert ( b != null );
		return BigBytesToNumber ( b, Offset, Size, dataEncoding.value() );
	}


	/* ------------------------------------------------------------------
	 * Private methods
	 * ------------------------------------------------------------------
	 */
	
	/**
	 * Given a <code>byte</code> array it converts the number of bytes specified by the size parameter,
	 * starting at Offset and read in the given byte order, to a number. The result is returned as a
	 * <code>Long</code> object. If the array is too short, 0 is returned and the error is logged.
	 * 
	 * @param b
	 * @param Offset
	 * @param Size
	 * @param dataEncoding
	 * @return
	 */
	private static final Long BytesToNumber( byte[] b, int Offset, int Size, int dataEncoding ) {
		Long L = new Long( 0 );
		long l = 0;
		int  i;
		long u = 0;

		// Both checks are needed: the length test alone allows Offset + Size past the end. A null
		// array, a short array or an Offset that is too large returns 0 and logs at FINE; the
		// caller cannot tell this apart from a real zero.
		if ( b != null &&
			 b.length >= Size &&
			 (b.length - Offset) >= Size ) {
			// Size 0 or a negative Size skips the loop and yields 0 without any logging.
			for ( i = 0; i < Size; ++i ) {
				u = 0;
				if ( dataEncoding == eByteOrder.LSB.value() )
					u = (0xff & b[i + Offset]);
				else
					u = (0xff & b[Offset + Size - i - 1]);

				// Each byte is masked to 0..255 and shifted into position i, so with LSB order b =
				// {0x34, 0x12} gives 0x1234 and with MSB order it gives 0x3412. Past 8 bytes the
				// shift count wraps modulo 64 and earlier bytes get overwritten.
				l = l | (u << (i * 8));
			}
			L = new Long( l );
		} else {
			String msg = NbBundle.getMessage( SVRConvUtils.class, "ERR_BYTE_CONVERSION" );
			SymbolViewDefault.getDefaultLogger().logp( Level.FINE, "SVRConvUtils", "BytesToNumber(byte[], int, int, int)", msg );
		}


		return L;
	}


	/**
	 * Builds the value from a low and a high 32 bit half; supports values of up to 64 bits.
	 * 
	 * @param b
	 * @param Offset
	 * @param Size
	 * @param dataEncoding
	 * @return
	 */
	private static final BigInteger BigBytesToNumber( byte[] b, int Offset, int Size, int dataEncoding ) {
		assert( b != null );

		BigInteger Big=  BigInteger.ZERO;

		long lHi = 0, lLo = 0;
		int  i = 0, j = -4;
		long u = 0;

 		// Bounds are only checked by assertions, so with assertions off a short array throws
 		// ArrayIndexOutOfBoundsException.
 		assert( b != null && b.length >= Size && b.length - Offset >= Size );

 		for ( i = 0; i < Size; ++i, j++ ) {
 			u = 0;
 			if ( dataEncoding == eByteOrder.LSB.value() ) {
 				u = (0xff & b[i + Offset]);
 			}else {
 				u = (0xff & b[Offset + Size - i - 1]);
 			}

 			// The first four bytes fill the low half; j starts at -4 so byte 4 lands at shift 0 of
 			// the high half.
 			if ( i < 4 )
 				lLo = lLo | (u << (i * 8));
 			else
 				lHi = lHi | (u << (j * 8));
 		}

 		// The two halves are joined as hi << 32 | lo, so 8 LSB bytes 01..08 give
 		// 0x0807060504030201. The result is never negative.
 		Big = BigInteger.valueOf(lHi);

 		Big = Big.shiftLeft(32);
 		Big = Big.or(BigInteger.valueOf(lLo));

		return Big;
	}
	/**
	 * Tests for a displayable character: letters, digits and spaces plus some punctuation.
	 * @param c
	 * @return
	 */
	public static boolean isDisplayableChar( char c ) {
		// Character.isSpaceChar accepts Unicode space separators but not tabs or newlines.
		return (   Character.isLetter(c) 
				|| Character.isDigit(c)
				|| Character.isSpaceChar(c) 
				|| c == ',' 
				|| c == '.' 
				|| c == '!' 
				|| c == '?' 
				|| c == ':' 
				|| c == ';' 
				);
	}


}// end class
