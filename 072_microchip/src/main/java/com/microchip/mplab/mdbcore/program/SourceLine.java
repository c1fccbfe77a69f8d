/*
 * Records one line-table entry: source file, function, line number, address, a small address
 * increment and an inline nesting depth. The constructors normalize the file path through
 * ConvUtils, and File and Function turn null into an empty string. compareTo orders entries either
 * by address alone or by file, line and address, depending on m_SortAddrOnly. Two dump methods
 * print the fields for inspection, one to a RandomAccessFile and one to standard output.
 */
package com.microchip.mplab.mdbcore.program;

import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.program.utils.ConvUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.openide.util.Exceptions;

public class SourceLine implements ISourceLine {
    long m_lAddress;
    long m_lLine;        //  Line Number
    long m_lDepth;       //  Nesting Level for Inline Functions
                    //      Zero Indicates No Nesting
                    //      Greater than zero => Nested Inline Function.
    long m_lAddrInc;
    String m_strFile;
    String m_strFunction;

    /**
     * used to indicate that two source lines (rhs, lhs) are being compared
     * based on the address only instead of the complete line
     */
    public boolean m_SortAddrOnly = false;

    public SourceLine()
    {
        // Address -1 with a null file and function are the defaults; File() and Function() report
        // the nulls as empty strings.
        m_lAddress = -1L;
        m_lAddrInc = 0L;
        m_lDepth = 0L;
        m_lLine = 0L;
        m_strFile = null;
        m_strFunction = null;
    }

    public SourceLine(String strfile, String strfcn, long nline, long lAddr, long lAddrInc)
    {
        m_strFile = ConvUtils.adjustFilePathForOSCompatibility(strfile);
        m_strFunction = strfcn;
        m_lAddress = lAddr;
        m_lLine = nline;
        m_lAddrInc = lAddrInc;
        m_lDepth = 0L;
    }

    public SourceLine(String strfile, String strfcn, long nline, long lAddr, long lAddrInc, long lDepth)
    {
        m_strFile = ConvUtils.adjustFilePathForOSCompatibility(strfile);
        m_strFunction = strfcn;
        m_lAddress = lAddr;
        m_lLine = nline;
        m_lDepth = lDepth;
        m_lAddrInc = lAddrInc;
    }

    public SourceLine( SourceLine s )
    {
        m_strFile = ConvUtils.adjustFilePathForOSCompatibility(s.m_strFile);
        m_strFunction = s.m_strFunction;
        m_lAddress = s.m_lAddress;
        m_lLine = s.m_lLine;
        m_lDepth = s.m_lDepth;
        m_lAddrInc = s.m_lAddrInc;
    }
    /**
     * Copies through the interface accessors, so the address increment is whatever
     * AddressIncrement returns; for a SourceLine source that is only the low four bits, not the
     * raw field.
     */
    public SourceLine( ISourceLine s )
    {
        m_strFile = ConvUtils.adjustFilePathForOSCompatibility(s.File());
        m_strFunction = s.Function();
        m_lAddress = s.Address();
        m_lLine = s.Line();
        m_lDepth = s.Depth();
        m_lAddrInc = s.AddressIncrement();
    }

    public void SetAddress( long lAddress )
    {
        m_lAddress = lAddress;
    }

    public final String File()
    {
        return m_strFile == null ? "" : m_strFile;
    }

    public long Depth()
    {
        return m_lDepth;
    }

    public final String Function()
    {
        return m_strFunction == null ? "" : m_strFunction;
    }

    public long Line()
    {
        return m_lLine;
    }

    public long Address()
    {
        return m_lAddress;
    }

    /**
     * True for any nonzero depth, including negative values.
     */
    public boolean OutOfLine()
    {
        return m_lDepth != 0;
    }

    public int AddressIncrement()
    {
        // Only the low four bits are kept, giving 0 to 15; for example, a stored 0x12 yields 2.
        return (int)(m_lAddrInc & 0x0F);
    }

    /**
     * This routine aids in the debugging of Source Lines by writing this
     * entry to the given file. I/O errors are reported and otherwise ignored.
     *
     * @param nEntry  -   The index of the m_SrcLinesList
     * @param file       -  The file to write to; nothing is written if null
     */
    public void dumpToFile(int nEntry, RandomAccessFile file)
    {
        // Lines end in CR LF, and RandomAccessFile.writeBytes writes only the low byte of each
        // character.
        String entryNum  = String.format("\r\n\r\nEntry: #" + "%d\r\n", nEntry);
        String fileName  = String.format("File: %s" + "\r\n", (m_strFile == null ? new String("") : m_strFile));
        String func      = String.format("Function: %s" + "\r\n", (m_strFunction == null ? new String("") : m_strFunction));
        String Line      = String.format("Line: " + "%d" + "\r\n", m_lLine);
        String Address   = String.format("Address: " + "%d : " + "0x%X" + "\r\n", m_lAddress, m_lAddress);
        String AddressInc= String.format("Address Increment: " + "%d" + "\r\n", m_lAddrInc);
        String OutOfLine = String.format("OutOfLine: " + "%d" + "\r\n", m_lDepth);

        if(file != null) {
            try {
                file.writeBytes(entryNum);
                file.writeBytes(fileName);
                file.writeBytes(func);
                file.writeBytes(Line);
                file.writeBytes(Address);
                file.writeBytes(AddressInc);
                file.writeBytes(OutOfLine);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    public void dump()
    {
        // Unlike dumpToFile, this prints the sort flag, ends lines with LF only and gives no hex
        // address.
        String addrOnly  = String.format("\n\nAddress Only Sort Flag: %s\n", (m_SortAddrOnly == false ? new String("false") : new String("true")));
        String file  = String.format("\nFile: %s\n", (m_strFile == null ? new String("") : m_strFile));
        String func      = String.format("Function: %s\n", (m_strFunction == null ? new String("") : m_strFunction));
        String Line      = String.format("Line: " + "%d\n", m_lLine);
        String Address   = String.format("Address: " + "%d\n", m_lAddress);
        String AddressInc= String.format("Address Increment: " + "%d\n", m_lAddrInc);
        String OutOfLine = String.format("OutOfLine: " + "%d\n", m_lDepth);

        System.out.print(addrOnly);
        System.out.print(file);
        System.out.print(func);
        System.out.print(Line);
        System.out.print(Address);
        System.out.print(AddressInc);
        System.out.print(OutOfLine);

    }

    @Override
    public int compareTo( ISourceLine o ) {
        int ret;
        // this source line is sorted by address only
        if(m_SortAddrOnly) {
            // Values are compared as longs, so the sign holds for any difference.
            ret = Long.compare(Address(), o.Address());
        }
        else {
            ret = (o.File().compareTo(File()));
            if( ret == 0 ) {
                ret = Long.compare(Line(), o.Line());
            }
            if( ret == 0 ) {
                ret = Long.compare(Address(), o.Address());
            }
        }
        return ret;
    }

    @Override
    public boolean isLineEqual(String line) {
        // A colon as the second character, as in a drive path like C:\x.c, selects a
        // case-insensitive match; other paths compare case-sensitively.
        if(line.charAt(1) == ':') {
            return (m_strFile.compareToIgnoreCase(line) == 0);
        }
        else {
            return (m_strFile.compareTo(line) == 0);
        }
    }

    public boolean isLineEqual(String line, boolean isWinOS) {
        // Same match as above, but the caller chooses case sensitivity instead of the path being
        // inspected.
        if(isWinOS) {
            return (m_strFile.compareToIgnoreCase(line) == 0);
        }
        else {
            return (m_strFile.compareTo(line) == 0);
        }
    }

}
