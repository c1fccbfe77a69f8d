/*
 * Declares one source-line record of debug information: its file, function, line number, depth,
 * address and view, plus a long of bit flags that marks inlined, gap-fill, macro and statement
 * lines and that also steers ordering through compareTo. Flags are read with getBooleanFlags and
 * written with setBooleanFlags, which is declared to be able to throw
 * UnsupportedOperationException.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

import java.io.RandomAccessFile;

public interface ISourceLine extends Comparable<ISourceLine>
{
    /**
     * Each flag is a distinct single bit, so several combine with OR inside the one long that
     * getBooleanFlags returns.
     */
    static final long INLINED_FUNCTION_LINE = 0x01; 
    static final long AUGMENTED_GAP_FILL_LINE = 0x02;    
    static final long USE_ADDRESS_SORT = 0x04;        
    static final long FAVOR_INLINED_INFO_ON_SORT = 0x08;    
    static final long ASSEMBLY_MACRO_LINE = 0x10;
    static final long INLINED_CALL_FRAME_ENTRY = 0x20;
    static final long IS_DWARF_STATEMENT_LINE = 0x40;
    static final long FUTURE_USE_LINE_FLAG_1 = 0x80;
    static final long FUTURE_USE_LINE_FLAG_2 = 0x100;
    
    /**
     * One bit above the highest defined flag (0x100), so every flag defined here is below this
     * value.
     */
    static final long MAX_LINE_FLAG = 0x200;

    /**
     * Groups three bits, the two sort-control bits and the statement bit; the other flags are left
     * out of this mask.
     */
    static final long ALLOWABLE_FLAG_WRITE_MASK = (USE_ADDRESS_SORT | 
                                                   FAVOR_INLINED_INFO_ON_SORT | 
                                                   IS_DWARF_STATEMENT_LINE);
    
    
    public String File();
    public String Function();
    public long Line();
    public long Depth();
    public long Address();
    public boolean OutOfLine();
    public boolean isStatement();
    public int AddressIncrement();
    
    @Override
    public int compareTo(ISourceLine o);

    public void SetAddress(long address);
    /**
    * Add the specifics of this source line to a save session.
    * 
    * @param tabs
    * @param file 
    */
    public void dumpToFile(int tabs, RandomAccessFile file);    
    public boolean isLineEqual(String filename);    
    public void dump();
    public long view();
    public void setView(long view);
    
    public long getBooleanFlags();
    public boolean setBooleanFlags(long lBoolFlagTypeMask) throws UnsupportedOperationException;    
    public boolean inlinedFunction();
    
    /**
     * Returns false for every implementation that does not override it.
     */
    public default boolean inlinedCallTarget()
    {
        return (false);
    }
    
    public long inlinedCallLine();
    public long inlinedCallFile();
    public String inlinedCallFilePath();
    
}
