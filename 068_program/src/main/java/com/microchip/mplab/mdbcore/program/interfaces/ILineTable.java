/*
 * Declares the source-line queries of a debug-information provider. These map code addresses to
 * source lines and file/line pairs back to addresses, and also return scope stacks, the source
 * file name map and per-file line lists. Address lookups return ProgLinesFromAddr, a mutable
 * holder of the matched lines, a flag telling whether the address starts a line, and the memory
 * partition. Two methods have defaults that throw or return nothing, so implementations opt in by
 * overriding them.
 */
package com.microchip.mplab.mdbcore.program.interfaces;

import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;
import com.microchip.mplab.mdbcore.common.debug.interfaces.DebuggerUnifiedRegisterMemory;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;

public interface ILineTable  extends IObjectInfo {

    /**
     * Each constructor builds its own LinkedList, so later changes to result leave the source
     * collection untouched; the line objects themselves are shared, not copied.
     */
    public class ProgLinesFromAddr {

        public LinkedList<ISourceLine> result = null;
        public boolean bFirstAddress = false;
        /**
         * Stays eDefaultPartition unless the three-argument constructor or the copy constructor
         * sets it.
         */
        protected CommonEnumerations.eProgramMemoryPartition flashPartition = CommonEnumerations.eProgramMemoryPartition.eDefaultPartition;

        public ProgLinesFromAddr() {
            result = new LinkedList<ISourceLine>();
        }

        /**
         * A null lines collection yields an empty result rather than failing.
         */
        public ProgLinesFromAddr(Collection<? extends ISourceLine> lines, boolean bFirstAddr) {
            result = new LinkedList<ISourceLine>();
            if (lines != null) {
                result.addAll(lines);
            }
            bFirstAddress = bFirstAddr;
        }

        /**
         * A null progLines leaves an empty list, a false flag and the default partition; otherwise
         * the flag and partition are copied.
         */
        public ProgLinesFromAddr(ProgLinesFromAddr progLines, boolean removeArtificialLines) {
            result = new LinkedList<ISourceLine>();
            if (progLines != null) {
                // A line is kept only when the bit with value 2 is clear in its flags: flags 5
                // stays, flags 6 is dropped.
                if (removeArtificialLines) {
                    // skip lines flagged as artificial
                    progLines.result
                    		.stream()
                    		.filter(result -> (result.getBooleanFlags() & 2L) == 0)
                    		.forEach(line -> result.add(line));
                } else {
                    result.addAll(progLines.result);
                }
                bFirstAddress = progLines.bFirstAddress;
                flashPartition = progLines.flashPartition;
            }
        }

        /**
         * Stores flashPartition as given, with no null check.
         */
        public ProgLinesFromAddr(Collection<? extends ISourceLine> lines, boolean bFirstAddr,  CommonEnumerations.eProgramMemoryPartition flashPartition) {
            result = new LinkedList<ISourceLine>();
            if (lines != null) {
                result.addAll(lines);
            }
            bFirstAddress = bFirstAddr;
            this.flashPartition = flashPartition;
        }

        public boolean isFirstAddressForLine(){
            return bFirstAddress;
        }
        
        public CommonEnumerations.eProgramMemoryPartition getFlashPartition(){
        	return flashPartition;
        }
        
    }

    public ProgLinesFromAddr sourceLinesFromAddress(long address, DebuggerUnifiedRegisterMemory registers) throws MDBCommonDebugException;

    public ProgLinesFromAddr sourceLinesFromAddress(long address, DebuggerUnifiedRegisterMemory registers, boolean exactMatch) throws MDBCommonDebugException;

    public Collection<ISourceLine> sourceLinesFromFileLine(String file, long lineNumber) throws MDBCommonDebugException;

    public long addressFromFileLine(String File, long lLineNumber, boolean cacheCheckOnly) throws MDBCommonDebugException, UnsupportedOperationException;

    public Collection<Long> addressesFromFileLine(String File, long lLineNumber, boolean cacheCheckOnly) throws MDBCommonDebugException, UnsupportedOperationException;

    /**
     * The default throws UnsupportedOperationException; a partition-specific lookup works only
     * where an implementation overrides it.
     */
    public default Collection<Long> addressesFromFileLine(CommonEnumerations.eProgramMemoryPartition activePartition, String File, long lLineNumber, boolean cacheCheckOnly) throws MDBCommonDebugException, UnsupportedOperationException {
         throw new UnsupportedOperationException();
    }
    
    public Collection<ISourceLine> sourceLinesFromFile(String file) throws MDBCommonDebugException;

    public boolean hasSourceLineWithFilePath(String filePath);
    
    /**
     * Map is of form to resolve between sub-source line file path from file name encountered in Assembly information
     */
    public Map<String, String> getSourceFileMap();
    
    
    public Collection<ISourceLine> getSourceLines();
    public Collection<ISourceLine> getSourceLines(boolean includeArtificial);
    public Collection<ISourceLine> getSourceLines(boolean includeArtificial, boolean includeAlternate );
    
    public Collection<? extends IScopeBlock> getScopeStack(long lCodeAddress, DebuggerUnifiedRegisterMemory registers) throws MDBCommonDebugException;
    
    /**
     * Answers a collection of all non-artificial CodeView source lines within a
     * given file that indicate specified line number and address.
     *
     * @param filePath
     * @param addr
     * @param line
     * @param includeAlternateSourceLineViews
     * @return
     */
    public default Collection<ISourceLine> sourceLinesFromDwarfLineEntries(String filePath, long addr,  long line, boolean includeAlternateSourceLineViews){
    	// The default returns an immutable empty list, so callers get no lines, not null, from
    	// implementations that do not override it.
    	return Collections.emptyList();
    }

}
