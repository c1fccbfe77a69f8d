/*
 * Records one line-table entry: source file, function, line, code address, inline depth and view.
 * For inlined code it also keeps the call site, and a flag word marks statements, inlining and the
 * sort mode. Constructors build entries from raw values, DWARF line entries or other ISourceLine
 * objects, and each one passes the file path through ConvUtils.adjustFilePathForOSCompatibility.
 * The sort bits set through setBooleanFlags choose which of three orders compareTo uses. The
 * isLineEqual methods match the stored file path against a path given by the caller.
 */
package com.microchip.mplab.mdbcore.program;

import com.microchip.mplab.mdbcore.common.debug.CommonUtils;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfLineEntry;
import com.microchip.mplab.mdbcore.program.utils.ConvUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;

import org.openide.util.Exceptions;

@SuppressWarnings({"InstanceVariableMayNotBeInitializedByReadObject", "CloneableImplementsClone"})
public class SourceLine implements ISourceLine {

    long m_lLine;
    long m_lDepth;
    long m_lAddrInc;
    long m_lView = 0;

    long m_lAddress;
    // -1 means no inlined call site, and compareTo falls back to the entry's own line when the
    // call line is negative.
    long m_lcallLine = -1, m_lcallFile = -1;

    String m_strFile;
    String m_strFunction;
    // An empty call file path makes the inline-site sort fall back to m_strFile.
    String m_callFilePath = "";

    // flag bits: 0x01 inlined function, 0x04 address sort, 0x08 sort by inline,
    // 0x20 inlined call target, 0x40 is statement
    long m_boolFlags = 0;

    // File() and Function() turn the null file and function into empty strings, and address -1
    // marks an entry that has no code address.
    public SourceLine() {
        m_lAddress = -1;
        m_strFile = null;
        m_strFunction = null;
    }

    public SourceLine(String strfile, long line, long addr) {
        this.m_strFile = ConvUtils.adjustFilePathForOSCompatibility(strfile);
        this.m_strFunction = ""; // empty rather than null
        this.m_lAddress = addr;
        this.m_lLine = line;
        this.m_lAddrInc = 0;
        this.m_lDepth = 0;
        this.m_lView = 0;
    }

    public SourceLine(String strfile, String strfcn, long nline, long lAddr, long lAddrInc) {
        this.m_strFile = ConvUtils.adjustFilePathForOSCompatibility(strfile);
        this.m_strFunction = strfcn;
        this.m_lAddress = lAddr;
        this.m_lLine = nline;
        this.m_lAddrInc = lAddrInc;
        this.m_lDepth = 0;
        this.m_lView = 0;
    }

    // The statement bit 0x40 is set through setBooleanFlags, which accepts it. The DWARF entry's
    // own address is ignored in favour of addr.
    public SourceLine(DwarfLineEntry dle, String fcn, long addr, long addrInc) {
        this.m_strFile = ConvUtils.adjustFilePathForOSCompatibility(dle.file);
        this.m_strFunction = fcn;
        this.m_lAddress = addr;
        this.m_lLine = dle.line;
        this.m_lDepth = dle.depth;
        this.m_lAddrInc = addrInc;
        this.m_lView = dle.view;
        if (dle.isStatement) {
            this.setBooleanFlags(0x40);
        }
    }
    
    public SourceLine(DwarfLineEntry dle) {
        this.m_strFile = ConvUtils.adjustFilePathForOSCompatibility(dle.file);
        this.m_strFunction = "";
        this.m_lAddress = dle.addr;
        this.m_lLine = dle.line;
        this.m_lDepth = dle.depth;
        this.m_lAddrInc = 0;
        this.m_lView = dle.view;
        if (dle.isStatement) {
            this.setBooleanFlags(0x40);
        }
    }
    
    // The flags word is stored as given, without the range checks of setBooleanFlags.
    // dle.isStatement is not consulted, so the statement bit comes only from flags.
    public SourceLine(
            DwarfLineEntry dle,
            String strfcn, 
            long lAddr, 
            long lAddrInc, 
            long lcallFile, 
            long lcallLine, 
            String strCallFile,
            long flags) {
        this.m_strFile = ConvUtils.adjustFilePathForOSCompatibility(dle.file);
        this.m_strFunction = strfcn;
        this.m_lAddress = lAddr;
        this.m_lLine = dle.line;
        this.m_lDepth = dle.depth;
        this.m_lView = dle.view;
        this.m_lAddrInc = lAddrInc;
        this.m_boolFlags = flags;
        this.m_lcallLine = lcallLine;
        this.m_lcallFile = lcallFile;
        this.m_callFilePath = strCallFile;
    }

    // View and flags keep their defaults of 0, and the call-site fields stay at -1 and empty.
    public SourceLine(String strfile, String strfcn, long nline, long lAddr, long lAddrInc, long lDepth) {
        this.m_strFile = ConvUtils.adjustFilePathForOSCompatibility(strfile);
        this.m_strFunction = strfcn;
        this.m_lAddress = lAddr;
        this.m_lLine = nline;
        this.m_lDepth = lDepth;
        this.m_lAddrInc = lAddrInc;
    }

    public SourceLine(String strfile, String strfcn, long lline, long lAddr, long lAddrInc, long lDepth, long lcallFile, long lcallLine, String strCallFile, long flags) {
        m_strFile = ConvUtils.adjustFilePathForOSCompatibility(strfile);
        m_strFunction = strfcn;
        m_lAddress = lAddr;
        m_lLine = lline;
        m_lDepth = lDepth;
        m_lAddrInc = lAddrInc;
        this.m_boolFlags = flags;
        this.m_lcallLine = lcallLine;
        this.m_lcallFile = lcallFile;
        this.m_callFilePath = strCallFile;
    }

    // Copies every field, including view and the call-site data, and runs the file path through
    // the OS adjustment again.
    public SourceLine(SourceLine s) {
        m_strFile = ConvUtils.adjustFilePathForOSCompatibility(s.m_strFile);
        m_strFunction = s.m_strFunction;

        m_lAddress = s.m_lAddress;
        m_lLine = s.m_lLine;
        m_lDepth = s.m_lDepth;
        m_lAddrInc = s.m_lAddrInc;
        this.m_boolFlags = s.m_boolFlags;
        this.m_lcallLine = s.m_lcallLine;
        this.m_lcallFile = s.m_lcallFile;
        this.m_callFilePath = s.m_callFilePath;
        this.m_lView = s.m_lView;
    }
    
    // Builds an entry from any ISourceLine through its getters. For a SourceLine source,
    // AddressIncrement() already keeps only the low four bits, so an increment of 0x13 is copied
    // as 3.
    public SourceLine(ISourceLine s) {
        m_strFile = ConvUtils.adjustFilePathForOSCompatibility(s.File());
        m_strFunction = s.Function();

        m_lAddress = s.Address();
        m_lLine = s.Line();
        m_lDepth = s.Depth();
        m_lAddrInc = s.AddressIncrement();
        this.m_boolFlags = s.getBooleanFlags();
        this.m_lcallLine = s.inlinedCallLine();
        this.m_lcallFile = s.inlinedCallFile();
        this.m_callFilePath = s.inlinedCallFilePath();
        this.m_lView = s.view();
        
    }

    @Override
    public void SetAddress(long lAddress) {
        this.m_lAddress = lAddress;
    }

    @Override
    public final String File() {
        return (m_strFile == null) ? "" : m_strFile;
    }

    @Override
    public long Depth() {
        return this.m_lDepth;
    }

    @Override
    public final String Function() {
        return (m_strFunction == null) ? "" : m_strFunction;
    }

    @Override
    public long Line() {
        return this.m_lLine;
    }

    @Override
    public long Address() {
        return this.m_lAddress;
    }
    
    @Override
    public long view() {
        return this.m_lView;
    }
    
    // Negative views are clamped to 0, so -3 is stored as 0.
    public void setView(long view) {
        this.m_lView = Math.max(view,0);
    }

    // Any nonzero depth counts as out of line.
    @Override
    public boolean OutOfLine() {
        return (this.m_lDepth != 0);
    }

    @Override
    public boolean isStatement() {
        return ((this.m_boolFlags & 0x40) != 0);
    }

    // Only the low four bits are reported: an increment of 0x13 reads as 3, and 16 reads as 0.
    @Override
    public int AddressIncrement() {
        return (int) (this.m_lAddrInc & 0xf);
    }

    // Writes a CRLF-separated text block for the entry, with the address in decimal and hex. A
    // null file writes nothing. An IOException is printed rather than thrown, so the earlier lines
    // of the block may already be written. RandomAccessFile.writeBytes keeps only the low byte of
    // each character.
    public void dumpToFile(int nEntry, RandomAccessFile file) {
        String entryNum = String.format("\r\n\r\nEntry: #%d\r\n", nEntry);
        String fileName = String.format("File: %s\r\n", m_strFile == null ? new String("") : m_strFile);
        String func = String.format("Function: %s\r\n", m_strFunction == null ? new String("") : m_strFunction);
        String Line = String.format("Line: %d\r\n", m_lLine);
        String Address = String.format("Address: %d : 0x%X\r\n", m_lAddress, m_lAddress);
        String AddressInc = String.format("Address Increment: %d\r\n", this.m_lAddrInc);
        String OutOfLine = String.format("OutOfLine: %d\r\n", m_lDepth);

        if (file != null) {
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

    // Prints the same fields to standard output with LF endings. The address-only sort flag comes
    // first, and the hex address and the view are left out.
    public void dump() {
        String AddressOnly = String.format("\n\nAddress Only Sort Flag: %s\n", hasBooleanFlags(0x04) ? new String("true") : new String("false"));
        String file = String.format("\nFile: %s\n", m_strFile == null ? new String("") : m_strFile);
        String func = String.format("Function: %s\n", m_strFunction == null ? new String("") : m_strFunction);
        String Line = String.format("Line: %d\n", m_lLine);
        String Address = String.format("Address: %d\n", m_lAddress);
        String AddressInc = String.format("Address Increment: %d\n", this.m_lAddrInc);
        String OutOfLine = String.format("OutOfLine: %d\n", m_lDepth);

        System.out.print(AddressOnly);
        System.out.print(file);
        System.out.print(func);
        System.out.print(Line);
        System.out.print(Address);
        System.out.print(AddressInc);
        System.out.print(OutOfLine);
    }

    @Override
    public int compareTo(ISourceLine o) {
        // The mode comes from this entry's flags alone; the other entry's sort bits are not read.
        if (this.hasBooleanFlags(0x04)) { // address sort
            return Long.compare(this.Address(), o.Address());
        } else if (this.hasBooleanFlags(0x08)) { // sort by inline call site
            String compFile = "".equals(((SourceLine) o).m_callFilePath) ? ((SourceLine) o).m_strFile : ((SourceLine) o).m_callFilePath;
            long compLine = ((SourceLine) o).m_lcallLine < 0 ? ((SourceLine) o).m_lLine : ((SourceLine) o).m_lcallLine;
            String thisFile = "".equals(this.m_callFilePath) ? this.m_strFile : this.m_callFilePath;
            long thisLine = this.m_lcallLine < 0 ? this.m_lLine : this.m_lcallLine;
            int ret = thisFile.compareTo(compFile); 
            if (ret != 0) return ret;
            ret = Long.compare(thisLine, compLine); 
            if (ret != 0) return ret;
            ret = Long.compare(this.view(), o.view());
            if (ret != 0) return ret;
            return Long.compare(this.Address(), o.Address());
        }
        // Default order compares file, then line, view and address.
        int ret = this.File().compareTo(o.File());
        if (ret != 0) return ret;
        ret = Long.compare(this.Line(), o.Line());
        if (ret != 0) return ret;
        ret = Long.compare(this.view(), o.view());
        if (ret != 0) return ret;
        return Long.compare(this.Address(), o.Address());
    }

    /**
     * @deprecated use {@link #isLineEqual(java.lang.String, boolean)}
     */
    @Deprecated
    public boolean isLineEqual(String line) {
        
        // line must hold at least two characters or charAt(1) throws. A drive-letter colon, as in
        // C:/src/a.c, selects the case-insensitive comparison.
        if (line.charAt(1) == ':') {
            //if char[1] is ':' means we're in windows.
            // m_strFile always use char 0x2f '/' Line could be from user
            // on Windows case doesn't matter, so use a case insensitive
            // compare
            return this.m_strFile.compareToIgnoreCase(line) == 0 ? true:false;
        } else {
            // Other paths first need an exact, case-sensitive match.
            if (this.m_strFile.compareTo(line) == 0) {
                return true;
            }
            
            // XC32 compiler bug workaround may cause lowercase/uppercase extension
            // mismatch, check if the path differences are in the extension only
            if (CommonUtils.isExtensionOnlyMismatch(this.m_strFile, line)) {
                // A difference in the extension only is still accepted, but it is logged at INFO
                // level each time it matches.
                MDBCommonExceptionTrapLogger.LogException("SourceLine.isLineEqual: file extension case mismatch detected (XC32 compiler bug workaround). m_strFile='" 
                    + this.m_strFile + "' line='"+line+"'", Level.INFO);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Alternative implementation of isLineEqual that requires the caller to 
     * determine the OS in use before coming here.
     * 
     * @param isWinOS - if true, we're in windows. m_strFile always use char 0x2f '/' 
     *      Line could be from user on Windows case doesn't matter, so use a  
     *      case insensitive compare.
     */
    public boolean isLineEqual(String line, boolean isWinOS) {
        // The caller's OS flag replaces the drive-letter test, so a line string of any length is
        // accepted here.
        if (isWinOS) {
            // we're in windows. m_strFile always use char 0x2f '/' Line could
            // be from user on Windows case doesn't matter, so use a case insensitive compare
            return this.m_strFile.compareToIgnoreCase(line) == 0;
        } else {
            if (this.m_strFile.compareTo(line) == 0) {
                return true;
            }
            
            // XC32 compiler bug workaround may cause lowercase/uppercase extension
            // mismatch, check if the path differences are in the extension only
            if (CommonUtils.isExtensionOnlyMismatch(this.m_strFile, line)) {
                MDBCommonExceptionTrapLogger.LogException("SourceLine.isLineEqual: file extension case mismatch detected (XC32 compiler bug workaround). m_strFile='" 
                    + this.m_strFile + "' line='"+line+"'", Level.INFO);
                return true;
            }
        }
        
        return false;
    }

    @Override
    public long getBooleanFlags() {
        return this.m_boolFlags;
    }

    // True only if every bit of the mask is set: with flags 0x41, a mask of 0x41 gives true and
    // 0x05 gives false.
    public boolean hasBooleanFlags(long flags) {
        return ((this.m_boolFlags & flags) == flags);
    }

    // Accepts any bit except 0x200 and ORs it in, without the checks that keep the sort modes
    // apart. For example, 0x21 is set, while 0x201 throws UnsupportedOperationException. Returns
    // true whenever it does not throw.
    public boolean internalSetBooleanFlags(long flag) {
        if ((flag & ~0x200L) == flag) {
            this.m_boolFlags |= flag;
            return true;
        }
        throw new UnsupportedOperationException("Flag value out of range! Not supported");
    }

    public boolean setBooleanFlags(long flag) throws UnsupportedOperationException {
        long InvalidSort =  0x08 | 0x04; // sort by inline and address sort together

        // Only bits 0x04, 0x08 and 0x40 may be set here, and never both sort bits at once. So 0x48
        // is accepted, while 0x0c and 0x01 throw.
        if (((flag & ~0x4cL) == 0) && ((flag & InvalidSort) != InvalidSort)) {
            // Setting either sort bit first clears both, which keeps the two sort modes exclusive.
            // Flags 0x44 followed by setBooleanFlags(0x08) leave 0x48.
            if (((flag & 0x04) != 0) || ((flag & 0x08) != 0)) {
                this.m_boolFlags &= ~(0x04L | 0x08L);
            }
            this.m_boolFlags |= flag;
            return true;
        }
        throw new UnsupportedOperationException("Flag value out of range NOT allowed!");
    }

    @Override
    public boolean inlinedFunction() {
        return (this.m_boolFlags & 0x01) == 0x01;

    }
    // Requires the inlined-function bit 0x01 as well as 0x20, so 0x20 alone returns false.
    public boolean inlinedCallTarget() {
        return ((this.m_boolFlags & 0x01) == 0x01 &&
                (this.m_boolFlags & 0x20) ==  0x20);
    }

    @Override
    public long inlinedCallLine() {
        return this.m_lcallLine;
    }
    @Override
    public long inlinedCallFile() {
        return this.m_lcallFile;
    }
    @Override
    public String inlinedCallFilePath() {
        return m_callFilePath;
    }
}
