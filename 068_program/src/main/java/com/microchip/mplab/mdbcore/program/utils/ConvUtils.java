package com.microchip.mplab.mdbcore.program.utils;

import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;

import java.util.ArrayList;
import java.util.ListIterator;

import org.openide.util.Utilities;

/**
 * Some often used conversion functions.
 *
 */
public class ConvUtils extends FormatUtils {
	
	/*
	 *
	 * 32-bit conversion/extraction functions
	 *
	 */

	/**
	 * extract high byte 
	 * @param w 4 byte quantity 
	 * @return most significant byte
	 */
	public static final byte HIBYTE(long w) { return (byte)((w >> 8) & 0xff); }
	
	/** Extract low byte
	 * @param w 4 byte quantity 
	 * @return least significant byte
	 */
	public static final byte LOBYTE(long w) { return (byte)w; }	

	/*
	 *
	 * 16-bit conversion/extraction functions
	 *
	 */

	/**
	 * Extract high byte
	 * @param w 2 byte quantity 
	 * @return most significant byte
	 */
	public static final byte HIBYTE(int w) { return (byte)((w >> 8) & 0xff); }
	
	/**
	 * Extract Low Byte
	 * @param w 2 byte quantity 
	 * @return least significant byte
	 */
	public static final byte LOBYTE(int w) { return (byte)w; }
	

	/*
	 *
	 * 32-bit conversion/extraction functions
	 *
	 */
	/**
	 * extact high word 
	 * @param n 4 byte quantity 
	 * @return 2 most significant byte
	 */
	public static final int HIWORD(int n) { return ((n >> 16) & 0xffff); }

	/**
	 * extract lower word
	 * @param n 4 byte quantity 
	 * @return 2 lease significant byte
	 */
	public static final int LOWORD(int n) { return ((n) & 0xffff); }

	/**
	 * simplified MulDiv 
	 * @param nNumber Current value
	 * @param nNumerator Numerator
	 * @param nDenominator Denominator 
	 * @return product of division : (nNumber * nNumerator) /nDenominator
	 * @throws ArithmeticException 
	 */
	public static final long MulDiv(long nNumber, long nNumerator, long nDenominator) throws ArithmeticException {

		// The product is formed first in 64 bits and can overflow before dividing; a zero
		// denominator throws ArithmeticException.
		return (nNumber * nNumerator) / nDenominator;
	}
	/**
	 * simplified MulDiv 
	 * @param nNumber Current value
	 * @param nNumerator Current value
	 * @param nDenominator Denominator 
	 * @return product of division : (nNumber * nNumerator) /nDenominator
	 * @throws ArithmeticException 
	 */
	public static final long MulDiv(int nNumber, int nNumerator, int nDenominator) throws ArithmeticException {

		// Widening before multiplying keeps int inputs from overflowing, e.g. 100000 * 100000 / 10
		// = 1000000000.
		return ((long) nNumber * nNumerator) / nDenominator;
	}

	/**
	 * Extract a null terminated string from a byte array
	 * @param b
	 * @param srcidx index of staring offset
	 * @return Extracted string
	 */
	public static String zbytesToString(byte[] b, int srcidx) {

		// A negative start asserts when assertions are on and otherwise yields an empty string.
		if( srcidx < 0 ) {
			assert false;
			return new String("");
		}
		// count the number of characters
		int len = 0;
		int i;
		// Stops at the first zero byte or the array end, so an unterminated string runs to the
		// end; a start past the end gives an empty string.
		for (i = srcidx; (i < b.length) && (b[i] != 0); i++, len++);
		// copy the characters
		char[] c = new char[len];
		i = srcidx;
		int j = 0;
		while( i < srcidx + len ) {
			// Each byte is widened with sign extension, so bytes 0x80 to 0xFF become chars U+FF80
			// to U+FFFF, not Latin-1.
			c[j++] = (char)b[i++];
		}
		return new String(c);
	}
	
	/**
	 * Extract a null terminated string from a byte list
	 * @param blst
	 * @param srcidx index of staring offset
	 * @return Extracted string
	 */
	public static String zbytesToString(ArrayList<Byte> blst, int srcidx) {

		if( srcidx < 0 ) {
			assert false;
			return new String("");
		}
		final StringBuilder sb = new StringBuilder();
		ListIterator<Byte> it;
		// Throws IndexOutOfBoundsException when srcidx exceeds the list size; a null element would
		// throw when unboxed.
		it = blst.listIterator(srcidx);
		Byte b = (byte)0;
		while( (it != null) && (it.hasNext()) && ((b = it.next()) != 0) ) {
			sb.append( (char)b.byteValue()	);
		}
		return sb.toString();
	}
	
	/**
	 * Convert a word quantity of a desired byte size into a little endian
	 * byte array
	 * @param word larger datum.
	 * @param wsize bytes required
	 * @return wsize least significant bytes of word in little endian format
	 */
	public static byte[] WordToBytes(long word, int wsize) {
		// Despite the javadoc, the most significant byte goes to index 0: WordToBytes(0x1234, 2)
		// gives {0x12, 0x34}.
		final byte[] bytes = new byte[wsize];
		int shift = 8 * (wsize - 1);
		while (wsize > 0) {
			bytes[--wsize] = (byte) (word >> shift);
			shift -= 8;
		}
		return bytes;
	}

	/**
	 * Adjust path for OS compatibility
	 * @param file -real path
	 * @return path with the driver letter removed from the windows path
	 *         the real path will be used for osx/linux
	 */
	public static String adjustFilePathForOSCompatibility( String file) {
		// Only a path with a colon at index 1, such as C:\dir\a.c, is changed, and only on Linux
		// or Mac, giving /dir/a.c.
		if (( Utilities.getOperatingSystem() == Utilities.OS_LINUX 
				|| Utilities.getOperatingSystem() == Utilities.OS_MAC
			) && ( file != null) && file.contains(":") && ( file.indexOf(":") == 1)) {
			return file.substring(2).replace("\\", "/");
		}else {
			return file;
		}
	}

}
