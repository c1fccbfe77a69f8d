package com.microchip.mplab.mdbcore.symbolview;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.ConvUtils;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.util.observers.Observer;
import java.util.LinkedList;
import java.util.logging.Level;
import org.openide.util.NbBundle;

public class SymbolViewDefault implements SymbolViewProvider, Observer
{
    public static MPLABLogger m_Logger  =   MPLABLogger.getLogger("com.microchip.mplab.mdbcore.symbolview");
    private ITranslator     m_translator    =   null;
    /**
     * The program and file-register models are used only to find a fallback pointer width. Either
     * one may be null.
     */
    private MemoryModel     m_Program       =   null;
    private MemoryModel     m_FileRegs      =   null;
    
    /**
     * Formats the raw bytes at offset as text in viewFormat. A null data or null symbol logs a
     * warning and returns an empty string. Some float cases read memory again instead of using
     * data.
     */
    private String formatIntegralValue(byte[] data, int offset, SymbolInfoDefault symbol, CommonEnumerations.eNumericFormat viewFormat)
    {
        String          value       =   "";

        if ((data != null) && (symbol != null))
        {
            // Locks the caller's buffer so it can't change while size is chosen, bytes are copied,
            // and bytes are decoded.
            synchronized(data)
            {
                int             size        =   symbol.m_derivedSize;
                byte            databuf[]   =   data;
                
                if (symbol.getViewFormat() == CommonEnumerations.eNumericFormat.eFmtDsPicFrac)
                {
                    size        =   symbol.ByteLength();
                }
                else if (symbol.getViewFormat() == CommonEnumerations.eNumericFormat.eFmtIEEE24bit)
                {
                    size    =   3;
                }
                else if (symbol.isPointer() || symbol.isPointerLikeObject(false))
                {
                    // Only when the pointed-to value is shown, and its size is known, is the
                    // target size used. Otherwise the pointer's own width is used.
                    if((symbol.valueAsContentsOfPtr) && (symbol.m_derivedSize != 0))
                    {
                        size    =   symbol.m_derivedSize;
                    }
                    else
                    {
                        size    =   symbol.m_derivedPointerSize;
                    }
                }

                // A size of 0 means the symbol's sizes were never worked out. They are computed
                // now and the choice between pointer size and value size is made again.
                if (size == 0)
                {
                    updateSymbolIntrinsics(symbol);
                    assert( symbol.m_derivedSize != 0 );
                    size    =   ((symbol.isPointer() || symbol.isPointerLikeObject(false)) ? symbol.m_derivedPointerSize : symbol.m_derivedSize);
                }

                // Raw bytes are copied to memBytes only once per request. The flag is cleared only
                // when the buffer holds size bytes past offset, so a short buffer leaves the copy
                // pending for the next call. memBytes grows when needed but never shrinks.
                if(symbol.copyBufferOnFormatRequested == true)
                {
                    if((symbol.memBytes == null) || (symbol.memBytes.length < size))
                        symbol.memBytes =   new byte[size];
                    if(data.length - offset >= size)
                    {
                        System.arraycopy(data, offset, symbol.memBytes, 0, size);
                        symbol.copyBufferOnFormatRequested  =   false;
                    }
                }

                if((((symbol.valueAsContentsOfPtr == false) && symbol.isPointer()) || symbol.isPointerPointer()))
                {
                    switch(symbol.Memory())
                    {
                        case FILE_REGISTER:
                        case IFILE_REGISTER:
                            // A pointer shown as an address uses its declared pointer size. If
                            // that size is 0, the memory's word increment is used, but never less
                            // than 2 bytes. Any other memory space, or a null memory model, gives
                            // 0.
                            size    =   (symbol.m_derivedPointerSize != 0) ? symbol.m_derivedPointerSize : ((m_FileRegs != null)    ? Math.max(m_FileRegs.WordIncrement(), 2)   : 0);
                            break;
                        case PROGRAM:
                            size    =   (symbol.m_derivedPointerSize != 0) ? symbol.m_derivedPointerSize : ((m_Program != null)     ? Math.max(m_Program.WordIncrement(), 2)    : 0);
                            break;
                        default:
                            size    =   0;
                            break;
                    }
                    
                    // The pointer width is never allowed to exceed the buffer length, so the read
                    // below stays in bounds.
                    if(size > databuf.length)
                    {
                        size        =   databuf.length;
                    }
                    
                    assert(size != 0);
                }

                // Bit-field members are turned into bit-field bytes first. If nothing comes back,
                // the raw data is used instead. After this, size is the length of the resulting
                // buffer, not the declared size.
                if((symbol.Class() == SymbolType.eSymbolClasses.SC_FIELD.value()) && (symbol.BitMask() != 0))
                {
                    assert(offset == 0);
                    
                    databuf             =   convertMemDataToBitfieldData(data, offset, size, symbol);
                    
                    if(databuf == null || databuf.length == 0)
                        databuf         =   data;
                    
                    size                =   databuf.length;
                }

                long lval               =   0;
                // The value is read into a long, so at most 8 bytes are used, and at least 1 is
                // read even when no size could be found.
                size                    =   Math.max(1, size);
                size                    =   Math.min(8, size);
                
                // If the buffer is too small for size, this returns an error text and nothing is
                // read.
                if ((databuf.length < size) || (size > databuf.length))
                {
                    return(NbBundle.getMessage(SymbolViewDefault.class, "ERR_INVALID_DATA_SIZE"));
                }

                lval                        =   SVRConvUtils.BytesToNumber(   databuf,
                                                                    offset,
                                                                    size,
                                                                    SVRConvUtils.eByteOrder.LSB);

                // This builds the format string, not the value. The literal '%' is put in through
                // %c, and the digit count is twice the byte count. Example: size 2 gives "0x%04X",
                // so 0x1A prints as "0x001A".
                String szFormat             =   String.format(  "0x%c0%dX", 
                                                                '%', 
                                                                size<<1);

                // The hex form is stored on the symbol whatever viewFormat asks for, so the raw
                // value is there next to the formatted one.
                symbol.m_strSingleFormatResolvedValue  =   String.format(szFormat, 
                                                                lval);

                String monospaces   =   "";

                switch(viewFormat)
                {
                    case eFmtDsPicFrac:
                    {
                        lval                =   SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB);
                        // The integer and fraction bit counts come from symbol properties. The
                        // result is signed when the type is a signed fraction or when
                        // fixedpoint_forcesigned is positive.
                        symbol.m_fracMbits  =   symbol.getIntProperty("fixedpoint_mbits");
                        symbol.m_fracNbits  =   symbol.getIntProperty("fixedpoint_nbits");

                        boolean signed      =   SymbolType.IsFracSigned(SymbolType.eFundamentalType.get((int) symbol.Type()))
                                                    || (symbol.getIntProperty("fixedpoint_forcesigned") > 0);

                        value               =   ConvUtils.calcFixedPointIntegerValue(lval, size, symbol.m_fracMbits, symbol.m_fracNbits, signed);
                        break;
                    }

                    case eFmtDec:
                    {
                        value               =   formatDecimalType(SymbolType.eFundamentalType.get(symbol.baseType), databuf, offset, size);
                        break;
                    }

                    case eFmtHex:
                    {
                        lval                        =   SVRConvUtils.BytesToNumber(   databuf,
                                                                            offset,
                                                                            size,
                                                                            SVRConvUtils.eByteOrder.LSB);

                        szFormat                    =   String.format(  "0x%c0%dX", 
                                                                        '%', 
                                                                        size<<1);

                        value                       =   String.format(szFormat, 
                                                                        lval);

                        break;
                    }

                    case eFmtBin:
                    {
                        value               =   ConvUtils.formatBinaryString(databuf, offset, size);

                        break;
                    }

                    case eFmtOct:
                    {
                        value               =   "0" + Long.toOctalString(SVRConvUtils.BytesToNumber(  databuf, 
                                                                                            offset, 
                                                                                            size, 
                                                                                            SVRConvUtils.eByteOrder.LSB).longValue());

                        break;
                    }

                    case eFmtAscii:
                    {
                        // Char values and enums without flag 1 use the symbol's integral value,
                        // not databuf. Every other type shows its raw bytes as quoted characters.
                        Character   c   =   new Character((char)symbol.getIntegalValue());

                        if(symbol.isChar() == true)
                        {
                            value           =   ConvUtils.convertASCIICharValueToFriendlyDisplayValue(c);
                        }
                        else if((symbol.isEnum() == true) && (symbol.hasBooleanFlags(1L) == false))
                        {
                            value           =   ConvUtils.convertASCIICharValueToFriendlyDisplayValue(c);
                        }
                        else
                        {
                            short   sc;

                            value           =   "'";

                            // Bytes are read from the highest offset down, so with the LSB-first
                            // layout the most significant byte comes first. Example: bytes {0x42,
                            // 0x41} give 'AB'. Any byte that can't be shown becomes '.'.
                            for (int i = size-1; i >= 0; i--)
                            {
                                sc          =   (short)(databuf[offset + i] & 0xFF);

                                if (SVRConvUtils.isDisplayableChar((char)sc) == true)
                                {
                                    value   =   value + (new Character((char)sc)).toString();
                                }
                                else
                                {
                                    value   =   value + '.';
                                }
                            }

                            value           =   value + "'";
                        }

                        break;
                    }

                    case eFmtMCHP32bitFloat:
                    {
                        switch(SymbolType.eFundamentalType.get(symbol.baseType))
                        {
                            case ST_FLOATMLE:
                            {
                                // Microchip floats ignore offset and always decode from the start
                                // of databuf.
                                value       =   MicrochipFloatToDisplayString(databuf, true);
                                
                                break;
                            }

                            case ST_FLOATMBE:
                            {
                                value       =   MicrochipFloatToDisplayString(databuf, false);
                                
                                break;
                            }
                                
                            default:
                            {
                                /**
                                 *  Read the actual variable from memory to set the displayed value.
                                 */
                                databuf =   readMemoryBlock(symbol, symbol.Address(), 4);

                                if((databuf != null) && (databuf.length > 0))
                                {
                                    value   =   MicrochipFloatToDisplayString(databuf, false);
                                }
                                
                                break;
                            }
                        }

                        break;
                    }
                        
                    case eFmtIEEE:
                    case eFmtIEEE24bit:
                    {
                        switch(SymbolType.eFundamentalType.get(symbol.baseType))
                        {
                            case ST_FLOATMLE:
                            case ST_FLOATMBE:
                            case ST_FLOAT:
                            {
                                try
                                {
                                    Float   fval    =   Float.intBitsToFloat(SVRConvUtils.BytesToNumber(databuf, 
                                                                                                        offset, 
                                                                                                        size, 
                                                                                                        SVRConvUtils.eByteOrder.LSB).intValue());
                                    value           =   (fval != null) ? fval.toString() : " ";
                                }
                                catch(Exception ex)
                                {
                                    String msg  =   NbBundle.getMessage(this.getClass(), "ERR_UNABLE_TO_RESOLVE_FLOATING_POINT_NUMBER");
                                    m_Logger.logp(Level.WARNING, "SymbolViewDefault", "MicrochipFloatToDisplayString()", msg);
                                }
                                
                                break;
                            }
                                
                            case ST_FLOAT24:
                            {
                                try
                                {
                                    Float   fval    =   0.0f;
                                    
                                    if(size > 3)
                                    {
                                        fval            =   Float.intBitsToFloat(SVRConvUtils.BytesToNumber(databuf, 
                                                                                                            offset, 
                                                                                                            size, 
                                                                                                            SVRConvUtils.eByteOrder.LSB).intValue());
                                    }
                                    else
                                    {
                                        // A three-byte float is shifted left 8 bits so its 24 bits
                                        // fill the top of an IEEE single and the lowest mantissa
                                        // byte is zero. Example: 0x3F8000 becomes 0x3F800000,
                                        // which is 1.0f.
                                        fval            =   Float.intBitsToFloat(SVRConvUtils.BytesToNumber(databuf, 
                                                                                                            offset, 
                                                                                                            size, 
                                                                                                            SVRConvUtils.eByteOrder.LSB).intValue() << 8);
                                    }
                                    
                                    value               =   (fval != null) ? fval.toString() : " ";
                                }
                                catch(Exception ex)
                                {
                                    String msg  =   NbBundle.getMessage(this.getClass(), "ERR_UNABLE_TO_RESOLVE_FLOATING_POINT_NUMBER");
                                    m_Logger.logp(Level.WARNING, "SymbolViewDefault", "MicrochipFloatToDisplayString()", msg);
                                }
                                
                                break;
                            }
                                
                            default:
                            {
                                /**
                                 *  Read the actual variable from memory to set the displayed value.
                                 */
                                databuf               =   readMemoryBlock(symbol, symbol.Address(), 4);

                                if((databuf != null) && (databuf.length > 0))
                                {
                                    Float   fval        =   null;

                                    try
                                    {
                                        if(symbol.m_ViewFormat == CommonEnumerations.eNumericFormat.eFmtIEEE24bit)
                                        {
                                            // Same 24-bit widening as the ST_FLOAT24 case: the
                                            // bytes read from memory are shifted left 8 bits
                                            // before being taken as IEEE single bits.
                                            fval    =   Float.intBitsToFloat(ConvUtils.BytesToNumber(databuf,
                                                                                                    0, 
                                                                                                    databuf.length, 
                                                                                                    ConvUtils.eByteOrder.LSB).intValue() << 8);
                                        }
                                        else
                                        {
                                            fval    =   Float.intBitsToFloat(SVRConvUtils.BytesToNumber(databuf,
                                                                                                        0, 
                                                                                                        databuf.length, 
                                                                                                        SVRConvUtils.eByteOrder.LSB).intValue());
                                        }
                                    }
                                    catch(Exception ex)
                                    {
                                        String msg      =   NbBundle.getMessage(this.getClass(), "ERR_UNABLE_TO_RESOLVE_FLOATING_POINT_NUMBER");
                                        m_Logger.logp(Level.WARNING, "SymbolViewDefault", "MicrochipFloatToDisplayString()", msg);
                                    }
                                    value               =   (fval != null) ? fval.toString() : " ";
                                }
                                
                                break;
                            }
                        }

                        break;
                    }
                        
                    case eFmtDouble:
                    case eFmtDsPicDouble:
                    {
                        switch(SymbolType.eFundamentalType.get(symbol.baseType))
                        {
                            case ST_FLOAT:
                            case ST_DOUBLE:
                            case ST_LONGDOUBLE:
                            {
                                try
                                {
                                    Double  dval        =   null;
                                    Float   fval        =   null;

                                    // A 4-byte IEEE variable decodes as a single. Any other size
                                    // except 3 is taken as the bits of a double.
                                    if((size == 4) && (symbol.m_varFormat == SymbolDefault.eVarFormat.VarFmtIEEE))
                                    {
                                        fval            =   Float.intBitsToFloat(SVRConvUtils.BytesToNumber(    databuf, 
                                                                                                        offset, 
                                                                                                        size, 
                                                                                                        SVRConvUtils.eByteOrder.LSB).intValue());
                                        value           =   (fval != null) ? fval.toString() : " ";
                                    }
                                    else if(size == 3)
                                    {
                                        // A 3-byte value is widened to an IEEE single by the same
                                        // left shift of 8 bits that ST_FLOAT24 uses.
                                        fval            =   Float.intBitsToFloat(SVRConvUtils.BytesToNumber(    databuf, 
                                                                                                        offset, 
                                                                                                        size, 
                                                                                                        SVRConvUtils.eByteOrder.LSB).intValue() << 8);
                                        value           =   (fval != null) ? fval.toString() : " ";
                                    }
                                    else
                                    {
                                        dval            =   Double.longBitsToDouble(SVRConvUtils.BytesToNumber( databuf, 
                                                                                                        offset,
                                                                                                        size,
                                                                                                        SVRConvUtils.eByteOrder.LSB));
                                        value           =   (dval != null) ? dval.toString() : " ";
                                    }
                                }
                                catch(Exception ex)
                                {
                                    String msg  =   NbBundle.getMessage(this.getClass(), "ERR_UNABLE_TO_RESOLVE_FLOATING_POINT_NUMBER");
                                    m_Logger.logp(Level.WARNING, "SymbolViewDefault", "MicrochipFloatToDisplayString()", msg);
                                }
                                
                                break;
                            }
                                
                            default:
                            {
                                /**
                                 *  For an unknown type, read the actual variable from memory to set the displayed value.
                                 */
                                try
                                {
                                    Double  dval    =   null;

                                    // A symbol with no base type is read again as 8 bytes from
                                    // memory. Otherwise the whole current buffer is decoded as
                                    // double bits.
                                    if(SymbolType.eFundamentalType.get(symbol.baseType) == SymbolType.eFundamentalType.ST_NULL)
                                    {
                                        databuf               =   readMemoryBlock(symbol, symbol.Address(), 8);
                                        
                                        if((databuf != null) && (databuf.length > 0))
                                            dval              =   Double.longBitsToDouble(SVRConvUtils.BytesToNumber(databuf,
                                                                                                                    offset, 
                                                                                                                    databuf.length, 
                                                                                                                    SVRConvUtils.eByteOrder.LSB));
                                    }
                                    else
                                    {
                                        dval                  =   Double.longBitsToDouble(SVRConvUtils.BytesToNumber(databuf,
                                                                                                                    offset, 
                                                                                                                    databuf.length, 
                                                                                                                    SVRConvUtils.eByteOrder.LSB));
                                    }
                                    
                                    value               =   (dval != null) ? dval.toString() : " ";
                                }
                                catch(Exception ex)
                                {
                                    String msg  =   NbBundle.getMessage(this.getClass(), "ERR_UNABLE_TO_RESOLVE_FLOATING_POINT_NUMBER");
                                    m_Logger.logp(Level.WARNING, "SymbolViewDefault", "MicrochipFloatToDisplayString()", msg);
                                }
                                
                                break;
                            }
                        }

                        break;
                    }
                    
                    default:
                    {
                        // An unexpected view format falls back to the same zero-padded hex as
                        // eFmtHex and is logged only at FINEST.
                        lval                        =   SVRConvUtils.BytesToNumber(   databuf,
                                                                            offset,
                                                                            size,
                                                                            SVRConvUtils.eByteOrder.LSB);

                        szFormat                    =   String.format(  "0x%c0%dX", 
                                                                '%', 
                                                                size<<1);

                        value                       =   String.format(szFormat, 
                                                                lval);

                        m_Logger.logp(Level.FINEST, 
                                        "SymbolViewDefault",
                                        "formatIntegralValue()",
                                        "Unexpected format type: " + symbol.m_ViewFormat.toString() + ", defaulting to hexadecimal. \n");

                        break;
                    }
                }

                return(value);
            }
        }
        else
        {
            m_Logger.logp(Level.WARNING, 
                            "SymbolViewDefault",
                            "formatIntegralValue()",
                            NbBundle.getMessage(SymbolViewDefault.class, "ERR_UNABLE_TO_RESOLVE"));
        }

        return(value);
    }

    private byte[] SwapHighLowBytes(byte[] bytes)
    {
        int     len      =   bytes.length;
        byte    temp;
        len              =   Math.max(1, len);
        len              =   Math.min(8, len);
        int     i        =   0;
        int     j        =   len - 1;

        // Reverses the first len bytes in place (at most 8) and returns the same array. Example:
        // {1, 2, 3, 4} becomes {4, 3, 2, 1}. A one-byte array is left unchanged.
        while (i < len / 2)
        {
            temp         =   bytes[j];
            bytes[j]     =   bytes[i];
            bytes[i]     =   temp;
            i++;
            j--;
        }

        return(bytes);
    }

    private byte[] SwapBits(byte[] bytes)
    {
        int     len      =   bytes.length;
        int     i;
        int     bits;
        len              =   Math.max(1, len);
        len              =   Math.min(8, len);

        byte[]  buf      =   new byte[bytes.length];

        for(i = 0; i < len; i++)
        {
            // The byte is sign-extended to an int. Reversing the int puts its 8 bits in the top
            // byte, and >> 24 brings them back down. Example: 0x01 becomes 0x80 and 0x03 becomes
            // 0xC0. Bytes past the eighth stay zero.
            bits         =   Integer.reverse(bytes[i]);
            buf[i]       =   (byte)(bits >> 24);
        }

        return(buf);
    }

    private String MicrochipFloatToDisplayString(byte[] bytes, boolean highToLow)
    {

        int len  =   Math.max(1, bytes.length);
        len      =   Math.min(8, len);
        Float   fval;
        byte    sign;
        byte    bits;

        // Only 4 to 8 bytes are converted. Shorter input gives a single space, and longer input is
        // cut to its first 8 bytes.
        if ((len > 8) || (len < 4))
            return(" ");

        byte[] swap = new byte[len];
        System.arraycopy(bytes, 0, swap, 0, swap.length);

        // Little-endian Microchip floats are reversed so that byte 0 holds the most significant
        // byte before the bit moves below.
        if(highToLow == true)
            swap         =   SwapHighLowBytes(swap);

        // Move the sign bit from its Microchip position to the IEEE 754 position.
        sign         =   (byte)(swap[0] & 0x01);
        // Bit 0 of byte 0 becomes the top bit of byte 1, and the old top bit of byte 1 becomes the
        // top bit of byte 0, so the rest of byte 0 moves down one place. Example: {0x7F, 0x00,
        // 0x00, 0x00} becomes {0x3F, 0x80, 0x00, 0x00}, which is read most significant byte first
        // as 0x3F800000, or 1.0f.
        swap[0]      =   (byte)((swap[0] >> 1) & 0x7F);
        bits         =   (byte)(swap[1] & 0x80);

        if (bits == (byte)0x80)
            swap[0]  |=  0x80;

        if (sign == 1)
            swap[1]  |=  0x80;
        else
            swap[1]  &=  0x7F;

        fval         =   null;

        try
        {
            fval     =   Float.intBitsToFloat(ConvUtils.BytesToNumber(swap, swap.length, ConvUtils.eByteOrder.MSB).intValue());
        }
        catch(Exception ex)
        {
            String msg   =   NbBundle.getMessage(this.getClass(), "ERR_UNABLE_TO_RESOLVE_FLOATING_POINT_NUMBER");
            m_Logger.logp(Level.WARNING, "SymbolViewDefault", "MicrochipFloatToDisplayString()", msg);
        }

        // A failed conversion gives a single space. Otherwise the value always has exactly five
        // decimal places.
        return (fval != null) ? String.format("%1.5f", fval) : " ";
    }

    /**
     * Gives the spaces needed to pad the first field out to a fixed column that depends on the
     * value's byte length.
     */
    private String calcMonoSpaces(String firstField, int bytelen)
    {
        int fixedCol    =   20;
        String monoSpace =   "";

        fixedCol -= firstField.length();
        // Two pad columns are added for each byte below 8, so shorter values line up with 8-byte
        // ones. Example: "0x1234" with bytelen 2 gives 20 - 6 + 12 = 26 spaces. A negative count
        // gives an empty string.
        fixedCol += ( 8-bytelen) * 2;

        for(; fixedCol > 0; fixedCol--)
            monoSpace  += " ";

        return(monoSpace);

    }

    /**
     * Signed integer and float base types print only for sizes 2, 3, 4 or 8. Any other size gives
     * an empty string.
     */
    private String formatDecimalType(SymbolType.eFundamentalType baseType, byte[] databuf, int offset, int size)
    {
        String      value               =   "";

        switch(baseType)
        {
            case ST_FLOAT:
            case ST_FLOAT24:
            case ST_DOUBLE:
            case ST_LONGDOUBLE:

            case ST_INT:
            case ST_LONG:
            case ST_LONGLONG:
            case ST_ENUM:
            {
                switch(size)
                {
                    case 2:
                    {
                        value       =   Short.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).shortValue());
                        break;
                    }
                    case 3:
                    case 4:
                    {
                        value       =   Integer.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).intValue());
                        break;
                    }
                    case 8:
                    {
                        value       =   Long.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).longValue());
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                break;
            }

            case ST_CHAR:
            {
                if(size == 1)
                {
                    // A one-byte char is narrowed through byteValue, so values from 0x80 up print
                    // as negative.
                    value       =   Integer.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).byteValue());
                }
                else
                {
                    value       =   Integer.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).intValue());
                }

                break;
            }

            case ST_BOOLEAN:
            case ST_UCHAR:
            {
                value           =   Integer.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).shortValue());

                break;
            }

            case ST_SHORT:
            {
                value           =   Short.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).shortValue());

                break;
            }

            case ST_USHORT:
            {
                value           =   Integer.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).intValue());

                break;
            }

            case ST_SLONG:
            {
                boolean signed      =   false;
                long    val         =   SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB);

                if(size == 3)
                {
                    // Sign-extend a 24-bit value.
                    if((val & 0x800000L) == 0x800000L)
                    {
                        // Adding the upper ones sign-extends bit 23 into a 64-bit long. Example:
                        // 0x800000 prints as -8388608 and 0xFFFFFF prints as -1.
                        val         +=  0xFFFFFFFFFF000000L;
                    }
                    
                    value           =   String.format("%d", val);
                }
                else
                {
                    value           =   Integer.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).intValue());
                }

                break;
            }

            case ST_UINT:
            case ST_ULONG:
            case ST_USLONG:
            {
                value           =   Long.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).longValue());

                break;
            }

            case ST_ULONGLONG:
            {
                // Uses the big-number conversion so that a 64-bit value with the top bit set does
                // not print as negative.
                value           =   SVRConvUtils.BigBytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).toString(10);

                break;
            }

            default:
            {
                if(size != 0)
                {
                    value                       =   Long.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).longValue());
                }
                else
                {
                    m_Logger.logp(  Level.FINEST, 
                                    "SymbolViewDefault", 
                                    "formatIntegralValue()", 
                                    "Unexpected type");
                }

                break;
            }
        }

        return(value);
    }

    /**
     * Removes leading '*' or '&' marks and every bracketed index. Example: "**p[2][3]" becomes "p"
     * and "&s.a[1].b" becomes "s.a.b".
     */
    private String removeArtificialNotation(String fullAryPathName)
    {
        String  Name    =   new String(fullAryPathName);
        int     len     =   Name.length();
        int     lftpos  =   0;
        int     rtpos   =   0;

        if(Name != null)
        {
            // Only one kind of prefix is removed, whichever comes first. In "*&x" only the '*' is
            // dropped.
            if (Name.startsWith("*"))
            {
                while(!Name.isEmpty() && (Name.startsWith("*")))
                {
                    Name    =   Name.substring(1);
                }
            }
            else if (Name.startsWith("&"))
            {
                while(!Name.isEmpty() && (Name.startsWith("&")))
                {
                    Name    =   Name.substring(1);
                }
            }
        }

        while ((lftpos != -1) && (rtpos != -1))
        {
            lftpos  =   Name.indexOf("[");
            rtpos   =   Name.indexOf("]");

            if ((lftpos != -1) && (rtpos != -1))
            {
                // rtpos moves past ']' so the closing bracket is dropped too. If the bracket ends
                // the name, everything from '[' onward is cut off.
                if (++rtpos < len)
                {
                    Name    =   Name.substring(0, lftpos) + Name.substring(rtpos, Name.length());
                }
                else
                {
                    Name    =   Name.substring(0, lftpos);
                }
            }
        }

        return (Name);
    }
    
    /**
     * Fetches the struct's members from the translator for this PC and address, then copies the
     * struct's memory flag onto them. Translator errors reach the caller.
     */
    private LinkedList<ISymbol> getStructMemberList(String structName, SymbolInfoDefault structVar, long lPC, long structAddr)
        throws TranslatorException
    {
        LinkedList<ISymbol> members =   new LinkedList<>();
        
        // Checked only when assertions are on. A null translator otherwise fails on the next line.
        assert(m_translator != null);

        members.addAll(m_translator.getStructMemberInfo(structName, lPC, structAddr));

        // Only the first matching flag is applied, checked in the order 2, 128, 256. Members
        // inherit that flag. With 2 or 128 they are also moved to program memory.
        if(structVar.hasBooleanFlags(2L) == true)
        {
            /*
             *  Set the member memory space to program memory.
             */
            for(ISymbol sym : members)
            {
                sym.updateMemory(ISymbol.eSymbolMemory.PROGRAM);
                sym.setBooleanFlag(2L);
            }
        }
        else if(structVar.hasBooleanFlags(128L) == true)
        {
            ISymbol.Location    virtualLoc;
            long                packed_upper_byte_virtual;
            
            /**
             *  Retrieve the upper byte virtual address.
             */
            virtualLoc                      = (ISymbol.Location) structVar.getLocationList().get(1);
            packed_upper_byte_virtual       = virtualLoc.addr;
            
            for(ISymbol sym : members)
            {
                ISymbol.Location    loc;
                sym.updateMemory(ISymbol.eSymbolMemory.PROGRAM);
                sym.setBooleanFlag(128L);

                loc                         =   new ISymbol.Location(packed_upper_byte_virtual, 0, 0);
                packed_upper_byte_virtual   +=  sym.ByteLength();
                sym.getLocationList().add(loc);
            }
        }
        else if(structVar.hasBooleanFlags(256L) == true)
        {
            for(ISymbol sym : members)
            {
                sym.setBooleanFlag(256L);
            }
        }

        return(members);
    }
}
