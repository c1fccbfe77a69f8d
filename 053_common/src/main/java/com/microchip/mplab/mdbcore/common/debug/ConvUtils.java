/*
 * Static helpers that turn raw bytes into numbers and format numeric values for display. The
 * public overloads of BytesToNumber and BigBytesToNumber take an eByteOrder and pass its int code
 * to private workers, which pick bytes little- or big-endian from an offset. formatBinaryString,
 * byteToUnsigned and valueTo8bitUnsigned build on the little-endian Long conversion, while the
 * character, fixed-point and LEB128 helpers stand alone. The only shared state is the eByteOrder
 * lookup map, filled once when the enum class initializes.
 */
package com.microchip.mplab.mdbcore.common.debug;

import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.logging.Level;

/**
 * Functions related to number conversions and formatting.
 *
 */

public final class ConvUtils {

  ConvUtils() {
  }

  /**
   * For an even addrInc the mask clears bit 0 and also drops everything above bit 31, e.g. addr
   * 0x1_0000_0003 with addrInc 2 gives 0x2; an odd addrInc returns addr untouched.
   */
  public static synchronized long EVEN_ADDRESS(long addr, long addrInc) {
    return (((addrInc % 2) == 0) ? (addr & 0xFFFF_FFFEL) : addr);
  }

  public static Long BytesToNumber(byte[] b, int Size, eByteOrder dataEncoding) {
    assert b != null;
    return BytesToNumber(b, 0, Size, dataEncoding.value());
  }

  public static Long BytesToNumber(byte[] b, int Offset, int Size, eByteOrder dataEncoding) {
    assert b != null;
    return BytesToNumber(b, Offset, Size, dataEncoding.value());
  }

  public static BigInteger BigBytesToNumber(byte[] b, int Size, eByteOrder dataEncoding) {
    assert b != null;
    return BigBytesToNumber(b, 0, Size, dataEncoding.value());
  }

  public static BigInteger BigBytesToNumber(byte[] b, int Offset, int Size, eByteOrder dataEncoding) {
    assert b != null;
    return BigBytesToNumber(b, Offset, Size, dataEncoding.value());
  }

  /**
   * Result byte i comes from b[Offset+i] for the LSB code and from b[Offset+Size-1-i] for any
   * other code, so {0x12, 0x34} reads as 0x3412 LSB-first and 0x1234 MSB-first.
   */
  private static Long BytesToNumber(byte[] b, int Offset, int Size, int dataEncoding) {
    Long L = 0L;
    long l = 0;

    assert b != null;

    // The bounds check runs only with assertions enabled; otherwise an out-of-range Offset or Size
    // surfaces as an ArrayIndexOutOfBoundsException from the loop.
    assert ((b.length) >= Size && (b.length - Offset) >= Size);

    for (int i = 0; i < Size; i++) {
      long u = 0;
      if (dataEncoding == eByteOrder.LSB.value()) {
        u = (0x00FF & b[i + Offset]);
      } else {
        u = (0x00FF & b[Offset + Size - i - 1]);
      }
      l |= (u << (i * 8));
    }

    L = (l);
    return L;
  }

  /**
   * Bytes 0-3 are packed into lLo and bytes 4 onward into lHi, with j running four behind i; e.g.
   * LSB bytes 01..08 give lLo 0x04030201, lHi 0x08070605 and the result 0x0807060504030201.
   */
  private static BigInteger BigBytesToNumber(byte[] b, int Offset, int Size, int dataEncoding) {
    assert b != null;
    BigInteger Big = BigInteger.ZERO;
    long lHi = 0L;
    long lLo = 0L;
    int i, j;

    assert (b.length >= Size && (b.length - Offset) >= Size);

    i = 0;
    j = -4;

    while (i < Size) {
      long u = 0;
      if (dataEncoding == eByteOrder.LSB.value()) {
        u = (0x00FF & b[i + Offset]);
      } else {
        u = (0x00FF & b[Offset + Size - i - 1]);
      }
      if (i < 4) {
        lLo |= u << i * 8;
      } else {
        lHi |= u << j * 8;
      }
      i++;
      j++;
    }
    Big = BigInteger.valueOf(lHi);
    Big = Big.shiftLeft(32);
    Big = Big.or(BigInteger.valueOf(lLo));

    return Big;
  }

  /**
   * Maps each byte order to the int code used by the private converters; get returns null for a
   * code other than 1 or 2.
   */
  public enum eByteOrder {
    LSB(1), MSB(2);
    private final int value;
    static HashMap<Integer, eByteOrder> hashmap = new HashMap<Integer, eByteOrder>();

    static {
      for (eByteOrder elem : values()) {
        hashmap.put(elem.value, elem);
      }
    }

    private eByteOrder(int value) {
      this.value = value;
    }

    public static eByteOrder get(int val) {
      return hashmap.get(val);
    }

    public int value() {
      return value;
    }
  }

  /**
   * Bits are appended lowest first, with a space before each new byte, then the text is reversed
   * so the most significant bit leads, e.g. 0x1A5 with bytelen 2 gives "00000001 10100101".
   */
  public static String formatBinaryString(long value, int bytelen) {
    StringBuilder m_szCellText = new StringBuilder();

    long byteLength = Math.max(1, bytelen);
    byteLength = Math.min(8, byteLength);
    long bitLength = bytelen * 8;
    // bitLength is computed from the raw bytelen, so a bytelen of zero, below zero or above 8
    // yields an empty string.
    if (bitLength > 64 || bitLength < 1) {
      return "";
    }

    for (long i = 0; i < bitLength; i++) {
      if (0 == (i % 8) && i > 0) {
        m_szCellText.append(" ");
      }

      if (0 < (value & 1)) {
        m_szCellText.append('1');
      } else {
        m_szCellText.append('0');
      }

      value = value >> 1;
    }
    m_szCellText.reverse();
    return m_szCellText.toString();
  }

  public static String formatBinaryString(byte[] data, int offset, int bytelen) {
    // The bytes are always read least-significant first before formatting.
    long lsbit = ConvUtils.BytesToNumber(data, offset, bytelen, ConvUtils.eByteOrder.LSB);
    return ConvUtils.formatBinaryString(lsbit, bytelen);
  }

  /**
   * Convert a character value to a friendly display value, using the default
   * (hex) numeric format.
   *
   * @param
   * ch the character to generate the friendly display value for.
   * @return a friendly display value for the character: e.g. 97 produces
   * 'a'; 0x61; 1 produces SOH; 0x1
   */
  public static String convertASCIICharValueToFriendlyDisplayValue(char ch) {
    return convertASCIICharValueToFriendlyDisplayValue(ch, CommonEnumerations.eNumericFormat.eFmtNone);
  }

  /**
   * Convert a character value to a friendly display value: a mnemonic for
   * control characters, the quoted character for other ASCII characters
   * (0 - 127), followed by the numeric value.
   *
   * @param
   * ch the character to generate the friendly display value for.
   * @param
   * format the numeric format used to create the friendly display value
   * (decimal for eFmtDec, hex otherwise)
   * @return a friendly display value for the character: e.g. 97 (dec)
   * produces 'a'; 97; 1 (dec) produces SOH; 1
   */
  public static String convertASCIICharValueToFriendlyDisplayValue(char ch, CommonEnumerations.eNumericFormat format) {
    String displayValue = "";
    String number = "";
    String mnemonic = "";
    // Decimal is used only for eFmtDec; every other format falls to the lowercase "0x" hex form.
    switch (CommonEnumerations.eNumericFormat.get(format.value())) {
      case eFmtDec:
        try {
          number = String.format("%d", (int) ch);
        } catch (IllegalFormatException ex) {
          number = "0x" + Long.toHexString((int) ch);
        }
        break;
      default:  // treat hex as current default
        number = "0x" + Long.toHexString((int) ch);
        break;
    }

    // isISOControl is also true for 127 to 159, which the switch does not list, so those
    // characters get only the number, e.g. 127 gives "0x7f".
    if (java.lang.Character.isISOControl(ch)) {
      switch (ch) {
        case 0:
          mnemonic = "NUL; ";
          break;
        case 1:
          mnemonic = "SOH; ";
          break;
        case 2:
          mnemonic = "STX; ";
          break;
        case 3:
          mnemonic = "ETX; ";
          break;
        case 4:
          mnemonic = "EOT; ";
          break;
        case 5:
          mnemonic = "ENQ; ";
          break;
        case 6:
          mnemonic = "ACK; ";
          break;
        case 7:
          mnemonic = "BEL; ";
          break;
        case 8:
          mnemonic = "BS; ";
          break;
        case 9:
          mnemonic = "TAB; ";
          break;
        case 10:
          mnemonic = "\\n; ";
          break;
        case 11:
          mnemonic = "VT; ";
          break;
        case 12:
          mnemonic = "\\f; ";
          break;
        case 13:
          mnemonic = "\\r; ";
          break;
        case 14:
          mnemonic = "SO; ";
          break;
        case 15:
          mnemonic = "SI; ";
          break;
        case 16:
          mnemonic = "DLE; ";
          break;
        case 17:
          mnemonic = "DC1; ";
          break;
        case 18:
          mnemonic = "DC2; ";
          break;
        case 19:
          mnemonic = "DC3; ";
          break;
        case 20:
          mnemonic = "DC4; ";
          break;
        case 21:
          mnemonic = "NAK; ";
          break;
        case 22:
          mnemonic = "SYN; ";
          break;
        case 23:
          mnemonic = "ETB; ";
          break;
        case 24:
          mnemonic = "CAN; ";
          break;
        case 25:
          mnemonic = "EM; ";
          break;
        case 26:
          mnemonic = "SUB; ";
          break;
        case 27:
          mnemonic = "ESC; ";
          break;
        case 28:
          mnemonic = "FS; ";
          break;
        case 29:
          mnemonic = "GS; ";
          break;
        case 30:
          mnemonic = "RS; ";
          break;
        case 31:
          mnemonic = "US; ";
          break;
      }
      displayValue = displayValue.concat(mnemonic.concat(number));
    } else {
      // Printable characters up to 127 are shown quoted before the number; higher ones show only
      // the number, e.g. 233 gives "0xe9".
      if (ch <= 127) {
        displayValue = "\'" + Character.toString(ch) + "\'; " + number;
      } else {
        displayValue = displayValue.concat(number);
      }
    }
    return displayValue;
  }

  public static String calcFixedPointIntegerValue(long lval, int size, int fracMbits, int fracNbits, boolean signed) {

    Double f = (double) 0;
    boolean neg = false;

    // N is the sign-bit position: for size 2 it is 15, so signBit is 0x8000.
    int N = size * 8 - 1;
    long signBit = (1L << N);
    long lfracMask = signBit - 1L;

    if (fracMbits == -1) {
      fracMbits = 0;
    }

    // Missing fraction widths default to zero integer bits and N fraction bits, giving a pure
    // fraction format.
    if (fracNbits == -1) {
      fracNbits = N;
    }

    neg = (((signBit) & lval) == signBit);

    f = ((double) lval) / (1L << fracNbits);

    // When negative, an offset of 2^(N+1-fracNbits) (signed) or 2^(fracMbits-1) (unsigned) is
    // subtracted from the scaled value.
    if (!signed && neg) {
      // Worked signed case: size 2, fracNbits -1 and lval 0xC000 give f = 49152/32768 = 1.5; neg
      // is true, so the signed branch below yields -2 + 1.5 = -0.5.
      f = -(1 << (fracMbits - 1)) + f;
    } else if (neg) {
      f = -(1L << (N + 1 - fracNbits)) + f;
    }

    // Formats with 19 significant digits.
    String fmt = "%.19g";

    return (f != null) ? String.format(fmt, f) : " ";
  }

  public static int byteToUnsigned(byte value) {
    byte[] btemp = new byte[1];

    btemp[0] = value;
    // Yields 0 to 255, e.g. (byte) -1 becomes 255.
    return ConvUtils.BytesToNumber(btemp, 1, ConvUtils.eByteOrder.LSB).intValue();
  }

  public static int valueTo8bitUnsigned(long value) {
    byte[] btemp = new byte[1];

    // byteValue keeps only the low 8 bits, so 0x1FF becomes 255.
    btemp[0] = BigInteger.valueOf(value).byteValue();
    return ConvUtils.BytesToNumber(btemp, 1, ConvUtils.eByteOrder.LSB).intValue();
  }

  public static Long DecodeLEB128Buf(java.nio.ByteBuffer obj, boolean signed) {
    return DecodeLEB128Buf(obj, 0, signed);
  }

  /**
   * Each byte adds its low 7 bits at the current shift until a byte with bit 7 clear ends the
   * value, e.g. 0xE5 0x8E 0x26 gives 101 + 1792 + 622592 = 624485; bits accumulate in an int.
   */
  public static Long DecodeLEB128Buf(Object obj, int offset, boolean signed) {
    int shift, i;
    int accum = 0;
    shift = 0;
    int b = 0;
    Long Result = 0l;

    // An unsupported or null buffer is only logged; len stays 0, the loop is skipped and 0 is
    // returned.
    if (obj == null
      || !((obj instanceof byte[]) 
      || (obj instanceof java.nio.ByteBuffer))) {

      MDBCommonExceptionTrapLogger.LogException("\"DecodeLEB128Buf()\", \"Error - Buffer param has object type error (Null or Not byte[]!\"", Level.INFO);
    }

    int len = 0;
    byte[] buf = null;

    if (obj instanceof byte[]) {
      buf = (byte[]) obj;

      len = buf.length;

    } else if (obj instanceof java.nio.ByteBuffer) {

      // A ByteBuffer is read with relative get() from its current position and advances it; offset
      // only shortens the loop's range rather than moving the read start.
      len = ((java.nio.ByteBuffer) obj).remaining();
    }

    for (i = 0 + offset; i < len; ++i) {
      if (obj instanceof java.nio.ByteBuffer) {
        b = ((java.nio.ByteBuffer) obj).get();
      } else {
        b = buf[i];
      }
      accum |= (b & 0x7f) << shift;
      shift += 7;
      if ((b & 0x80) == 0) {
        break;
      }
    }
    // Sign extension: if the last byte has bit 6 set, every bit above shift is filled with ones,
    // so the single byte 0x7F decodes to -1.
    if (signed && shift < 32 && (b & 0x40) != 0) {
      accum |= -(1 << shift);
    }

    if (signed) {
      Result = (long) accum;
    } else {
      // Unsigned results are masked to the 0 to 2^32-1 range.
      Result = accum & 0xFFFFFFFFL;
    }
    return Result;
  }

}
