/*
 * Declares queries that a debug-information provider answers beyond line tables. These cover
 * subprogram lookup by code address, tail-call history around an address, compressed MIPS16
 * regions, the program memory partition, a core image ID, compiler producer strings, and the debug
 * file with its provider and parsing mode. Implementations compute every result; the only
 * behaviour fixed here is the default of clearDebugFileReferences.
 */
package com.microchip.mplab.mdbcore.program.interfaces;

import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoStore;
import com.microchip.mplab.mdbcore.common.debug.interfaces.GenericSubProgramInfo;
import com.microchip.mplab.mdbcore.common.debug.interfaces.MIPS16SubProgramInfo;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Optional;

import org.eclipse.collections.api.list.MutableList;

public interface IDebugOther {
    /**
     * Locate the compressed code section defined symbols scoped to enclosing
     * subprogram
     */
    public ArrayList<MIPS16SubProgramInfo> getMIPSCompressedSubProgramInfo();

    public ArrayList<GenericSubProgramInfo> getSubProgramInfo();

    public GenericSubProgramInfo locateSubProgramInfo(long lCodeAddr, boolean exactMatch);

    public MutableList<GenericSubProgramInfo> locateTailCallHistory(long codeAddr, GenericSubProgramInfo spi, boolean bIncludeCalls, boolean bIncludeReturns);

    public boolean isCompressedSubProgramLocation(long addr);

    /**
     * @return the flashPartition
     */
    @Deprecated
    public CommonEnumerations.eProgramMemoryPartition getFlashPartition();

    /**
     * @return the flashPartition
     */
    public CommonEnumerations.eProgramMemoryPartition getProgramMemoryPartition();

    public long getSlaveCoreImageID();

    /**
     * @return the CCInfoBag
     */
    public CCInfoStore getCCInfoBag(Optional<String> filePath);

    public String get_C_LanguageProducer();

    public String get_ASM_LanguageProducer();

    public String getDebugFile();

    /**
     * Obtaining the provider may fail with IOException or ProgramFileProcessingException, so
     * callers must handle both.
     */
    public IProgramFile getDebugFileProvider() throws IOException, ProgramFileProcessingException;

    public DebugParsingEvents.eDebugParsingModes getDebugParsingMode();

    /**
     * The default throws UnsupportedOperationException, so only implementations that override it
     * can be asked to drop their debug file references.
     */
    public default void clearDebugFileReferences() {
        throw new UnsupportedOperationException();
    }
}
