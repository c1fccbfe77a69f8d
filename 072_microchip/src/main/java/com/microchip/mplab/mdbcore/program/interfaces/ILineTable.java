package com.microchip.mplab.mdbcore.program.interfaces;

import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.memory.MemoryModel;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

/**
 * Line table of an object: maps addresses to source lines and back.
 */
public interface ILineTable extends IObjectInfo {
    
    /**
     * The ProgLinesFromAddr class is used when obtaining source lines from an address.
     */
    public static class ProgLinesFromAddr
    {
        /**
         * The constructor always replaces this, so the field is never null after construction; an
         * empty list means no lines.
         */
        public LinkedList<ISourceLine> result=null;
        // for HLLs, there can be discontinuous chunks with the same src line
        // in order to implement run-to-here and next line, we need to keep the first
        // chunk associated with the line
        public boolean bFirstAddress=false;
        
        public ProgLinesFromAddr(Collection<? extends ISourceLine> lines, boolean bFirstAddr)
        {
            
            // Copies the given lines into a new list, so later changes to the caller's collection
            // do not show here; only the element references are copied.
            result = new LinkedList<ISourceLine>();
            // A null collection yields an empty result rather than a null one.
            if(lines != null)
            {
                result.addAll(lines);
            }
            bFirstAddress=bFirstAddr;
        }
        
        /**
         * Returns the bFirstAddr value given to the constructor, unless a caller has since set the
         * public field directly.
         */
        public boolean isFirstAddressForLine()
        {
            return bFirstAddress;
        }
    }

    /**
     * Returns Source Lines that are associated with given address.
     * 
     * @param address Input address for which source line should be found.
     * @param mem Memory model the address belongs to
     * @return the source lines the address belongs to
     */
    public ProgLinesFromAddr sourceLinesFromAddress(long address, MemoryModel mem) throws MDBCommonDebugException;

    /**
     * Returns assembly lines from given file name and source file line number
     * @param filePath input source file path
     * @param line_number input source line number
     * @return Assembly Lines for given file and line.
     */
    public Collection<ISourceLine> sourceLinesFromFileLine(String filePath, long line_number) throws MDBCommonDebugException;

    /**
     * Checks if a particular source file exists in the object file
     */
    public boolean hasSourceLineWithFilePath(String path);

    /**
     * Know the source file paths used during the build.
     * @return The returned map has source path (as reconstructed in the build machine) as its
     * key and IDE path (path to source in the host) as its value.
     */
    public Map<String, String> getSourceFileMap();

    /**
     * Returns complete list of Source lines
     */
    public Collection<ISourceLine> getSourceLines();

    /**
     * Returns stack of code scope blocks for address
     */
    public Collection<? extends IScopeBlock> getScopeStack(long address, MemoryModel memory) throws MDBCommonDebugException;

}
