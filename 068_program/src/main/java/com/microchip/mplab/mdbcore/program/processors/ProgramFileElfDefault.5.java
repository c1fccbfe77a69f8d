package com.microchip.mplab.mdbcore.program.processors;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.objectfileparsing.CompilationUnit;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATTR;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.TAG;
import com.microchip.mplab.mdbcore.objectfileparsing.section.RangeEntry;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.ElfScopeBlock;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.DebugParsingEvents;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;

import java.awt.Color;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import org.eclipse.collections.api.factory.Lists;
import org.eclipse.collections.api.list.MutableList;
import org.openide.util.TaskListener;

public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault> implements IProgramFile, IProgramFileProvider, TaskListener {

    /**
     * Read once per instance from a system property; any value other than "true" (ignoring case)
     * leaves trace logging off.
     */
    private boolean ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING = Boolean.parseBoolean(System.getProperty("display.on.demand.symbol.resolve.activity",  "false"));
    /**
     * Used to determine if we have a range overlap with the PC value we're
     * inspecting, and whether the entry's range is a less restrictive scope
     * for the PC address we're inspecting.
     *
     * @param entry - debugParser entry being inspected
     * @param pc - program counter address being inspected
     * @param elfDebugInfo - debug info of the ELF file
     * @param block - scope block collecting the ranges
     * @return true if the entry's scope fits the PC address
     */
    private boolean scopeFit(DwarfEntry entry, long pc, ElfDebugInfo elfDebugInfo,
            ElfScopeBlock block) throws ProgramFileProcessingException {

        /**
         * Only subprograms, inlined subroutines and lexical blocks carry
         * the PC ranges that are compared here.
         */
        if (entry.getTag().equals(TAG.DW_TAG_subprogram)
                || entry.getTag().equals(TAG.DW_TAG_inlined_subroutine)
                || entry.getTag().equals(TAG.DW_TAG_lexical_block)) {

            //the testing here is if we haven't even found a range fit
            getCompUnitRanges(entry, elfDebugInfo, block);
            RangeEntry range = block.hasEncapsulatingRange(pc);
            if (range == null) {
                // Repeats the lookup that just returned null, so this branch always yields false;
                // the ranges gathered above stay recorded in the block.
                return (block.hasEncapsulatingRange(pc)) != null;
            } //this scope contains our current pc value; check whether its
            //range offers a less restrictive scope than the one already held
            else if (block.hasLessRestrictiveScope(range.getBegin(),
                    range.getEnd())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Find abstract entries that have context to current compilation unit
     *
     * @param lPC - program counter address being evaluated
     * @param cu_list - compilation units to evaluate
     * @param unresolved_cuList - receives the compilation units to be resolved
     * @param elfDebugInfo - debug info of the ELF file
     * @throws java.io.IOException
     */
    private void evaluateCompilationUnitForm(long lPC, MutableList<CompilationUnit> cu_list, MutableList<CompilationUnit> unresolved_cuList, final ElfDebugInfo elfDebugInfo) throws java.io.IOException, ProgramFileProcessingException {
        // A null list queues nothing; unresolved_cuList is never touched.
        if (cu_list == null) {
            return;
        }
        for (CompilationUnit cu : cu_list) {
            // Artificial units are re-evaluated per PC, so the root from any earlier PC is cleared
            // before searching.
            if ((cu != null) && cu.isArtificialUnit()) {
                cu.artificialRootEntryUpdated = false;
                cu.artificialRoot = null;
                // The block starts with zeroed unit and scope bounds so the first fitting range is
                // taken as the held scope.
                ElfScopeBlock block = new ElfScopeBlock(elfDebugInfo.m_nFramePtr, elfDebugInfo.m_nStackPtr, elfDebugInfo.m_nMachine, cu);
                block.m_lCompUnitStartAddr = 0;
                block.m_lCompUnitEndAddr = 0;
                block.m_lStartAddr = 0;
                block.m_lEndAddr = 0;
                boolean artificialScopeResolved = false;
                DwarfEntry scope = null;
                MutableList<DwarfEntry> importedUnits = Lists.mutable.empty();
                /**
                 * Verify artificial scope has not already been evaluated
                 */
                if (!elfDebugInfo.m_dwarfAranges.isCompilationUnitRangeResolved(cu.unit_offset, lPC)) {
                    if(this.ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING){
                        String formattedMsg = "Evaluating abstract entries for PC address: 0x%X file: %s\n";
                        MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format(formattedMsg, lPC, cu.getSourceFileAbsolutePath()), Optional.of(Color.blue), Level.ALL, false, true);
                    }
                    int scopeFitCnt = 0;
                    for (DwarfEntry entry : cu.getEntries()) {
                        if (entry.getTag().equals(TAG.DW_TAG_imported_unit)) {
                            importedUnits.add(entry);
                        }
                        // Every fitting entry replaces the held scope, so the last fit in entry
                        // order wins; each fit must also narrow the block's held range, per
                        // scopeFit.
                        if (this.scopeFit(entry, lPC, elfDebugInfo, block)) {
                            scope = entry;
                            scopeFitCnt++;
                        }
                        // Once a scope is found, this block runs again for every later entry, so
                        // the range set is re-added and imported units may be collected more than
                        // once; duplicates in importedUnits are filtered only by the
                        // resolved-status check in the lookup.
                        if (scope != null) {
                            // Artificial Program Unit
                            cu.artificialRoot = scope;
                            cu.artificialRootEntryUpdated = true;
                            /**
                             * Record an artificial range set covering the
                             * outer scope extent for this PC address.
                             */
                            elfDebugInfo.m_dwarfAranges.addArtificialRangeSet(cu.unit_offset, cu.address_size, true, block.getOuterScopeExtent(), lPC);
                            //collect imported units from the sibling and the children of the scope
                            DwarfEntry sibling = scope.getSibling();
                            if (sibling != null) {
                                // The returned children are discarded; only the sibling's own tag
                                // is checked.
                                sibling.getChildren();
                                if (sibling.getTag().equals(TAG.DW_TAG_imported_unit)) {
                                    importedUnits.add(sibling);
                                }
                            }
                            for (final DwarfEntry de : scope.getChildren()) {
                                if (de.getTag().equals(TAG.DW_TAG_imported_unit)) {
                                    importedUnits.add(de);
                                }
                            }
                            for (final DwarfEntry de : scope.getExpandedChildren()) {
                                if (de.getTag().equals(TAG.DW_TAG_imported_unit)) {
                                    importedUnits.add(de);
                                }
                            }
                            artificialScopeResolved = true;
                        }
                    }
                }
                else{
                   if (this.ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                    String formattedMsg = "Abstract entries already processed for PC address: 0x%X file: %s\n";
                    MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format(formattedMsg, lPC, cu.getSourceFileAbsolutePath()), Optional.of(Color.blue), Level.ALL, false, true);
                }   
                }
                // Runs even when the unit's range was already resolved, but then importedUnits is
                // empty, so nothing is added.
                for (final DwarfEntry imported : importedUnits) {
                    Object offset = imported.getAttributeValue(ATTR.DW_AT_import);
                    // Only Integer import offsets are followed; any other attribute value type is
                    // skipped.
                    if (offset instanceof Integer) {
                        CompilationUnit unit = lookupCompilationUnitByImportOffset((Integer) offset, elfDebugInfo);
                        if ((unit != null)) {
                            // since we have scopes in this unit, we will process this unit
                            elfDebugInfo.m_dwarfAranges.addArtificialImportRangeSet(unit.unit_offset, true);
                            unresolved_cuList.add(unit);
                        }
                    }
                }
                // An artificial unit is queued only when a scope fitting the PC was found in this
                // pass; otherwise only its imported units are queued.
                if (artificialScopeResolved) {
                    unresolved_cuList.add(cu);
                }
            } else {
                // Null and non-artificial units are queued unchanged, so the list may receive
                // null.
                unresolved_cuList.add(cu);
            }
        }
    }

    /**
     * Returns null both when no unit lives at the offset and when the unit found is already
     * resolved, so callers queue only units not yet processed.
     */
    private CompilationUnit lookupCompilationUnitByImportOffset(long dw_at_import_offset, final ElfDebugInfo elfDebugInfo) throws IOException, ProgramFileProcessingException {
        // look up compilation unit
        CompilationUnit unresolved_cu = null;
        // The DWARF reader may not be set up yet; if it still is null afterwards, no unit is
        // found.
        _initDwarfDebugInfoReferenceSafely(elfDebugInfo);
        if (elfDebugInfo.m_dwarfDbg != null) {
            // imported units are looked up directly by their debug info offset
            CompilationUnit cudirect = elfDebugInfo.m_dwarfDbg.getCompilationUnitFromDebugInfoOffset(dw_at_import_offset);
            if (cudirect != null) {
                unresolved_cu = cudirect;
            }
        }
        if (unresolved_cu != null) {
            if (elfDebugInfo.m_dwarfAranges.getCompilationUnitOffsetResolvedStatus(unresolved_cu.unit_offset)) {
                // this compilation unit has already been processed
                if (this.ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                    MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format("on-demand artificial import compilation unit: %s, is already resolved.\n", unresolved_cu.getSourceFileAbsolutePath()), Optional.of(Color.darkGray), Level.ALL, false, false);
                }
                return null;
            } else {
                if (this.ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                    MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format("Processing on-demand artificial import compilation unit: %s.\n", unresolved_cu.getSourceFileAbsolutePath()), Optional.of(Color.blue), Level.ALL, false, true);
                }
            }
        }
        // return our compilation unit if it was found
        return unresolved_cu;
    }

    /**
     * Gathers the compilation units that own the entry address, the reset
     * handler and main, so they can be parsed before on-demand parsing.
     *
     * @param unresolved_cuList - receives the compilation units to be resolved
     * @param debugFile - path of the debug file
     * @param elfDebugInfo - debug info of the ELF file
     * @throws java.io.IOException
     */
    private void gatherOnDemandPreLoadCompilationUnits(MutableList<CompilationUnit> unresolved_cuList, String debugFile, final ElfDebugInfo elfDebugInfo) throws IOException, ProgramFileProcessingException {
        // load compilation units for initial breakpoints and entry points
        clearElfResolveTypesResources(elfDebugInfo);
        // load all global symbols
        loadGlobalSymbols(3, elfDebugInfo);
        ISymbol entry = elfDebugInfo.getSpecialSymbol("__entry_address");
        // An address of -1 marks a symbol with no usable address and is skipped.
        if (entry != null && entry.Address() != -1) {
            CompilationUnit cu = lookupCompilationUnitByAddressRange(entry.Address(), debugFile, elfDebugInfo);
            if (isValidUnresolvedCompUnit(unresolved_cuList, cu)) {
                unresolved_cuList.add(cu);
            }
        }
        ISymbol startup = elfDebugInfo.getSpecialSymbol("__Reset_Handler");
        if (startup != null && startup.Address() != -1) {
            boolean ignore = false;
            // check to see if this address is already used; if so, ignore it.
            if (entry != null && entry.Address() == startup.Address()) {
                ignore = true;
            }
            if (!ignore) {
                CompilationUnit cu = lookupCompilationUnitByAddressRange(startup.Address(), debugFile, elfDebugInfo);
                if (isValidUnresolvedCompUnit(unresolved_cuList, cu)) {
                    unresolved_cuList.add(cu);
                }
            }
        }
        ISymbol sym_main = elfDebugInfo.getSpecialSymbol("main");
        // Falls back to the underscore-prefixed name when no plain main symbol exists.
        if (sym_main == null) {
            sym_main = elfDebugInfo.getSpecialSymbol("_main");
        }
        if (sym_main != null && sym_main.Address() != -1) {
            CompilationUnit cu = lookupCompilationUnitByAddressRange(sym_main.Address(), debugFile, elfDebugInfo);
            if (isValidUnresolvedCompUnit(unresolved_cuList, cu)) {
                unresolved_cuList.add(cu);
            }
        }
    }
    
    /**
     * Returns false for a null unit or a null list.
     */
    private boolean isValidUnresolvedCompUnit(List<CompilationUnit> cu_list, CompilationUnit cu) {
        if (cu != null && cu_list != null) {
            long unitOffset = cu.unit_offset;
            // The unit qualifies only when no collected unit shares its offset: filtering out
            // equal offsets leaves the count equal to the list size only for a new offset.
            // Artificial units are always rejected here.
            return !cu.isArtificialUnit() && cu_list.stream()
                    .filter(collected_unit -> collected_unit.unit_offset != unitOffset)
                    .count() == cu_list.size();
        }
        return false;
    }

    @Override
    public boolean processOnDemandSymbolRequest(Object elfDebugInfoObject, String symbolName) throws ProgramFileProcessingException {
        // Symbol requests carry no debug file path and always use the exhaustive symbol search
        // mode.
        return processOnDemandDebugRequest(Optional.empty(), elfDebugInfoObject, symbolName, DebugParsingEvents.eDebugParsingEvents.eModeOnDemandExhaustiveSymbolSearch);
    }

    @Override
    public boolean processOnDemandDebugInfo(String debugFilePath, Object elfDebugInfoObject, long lPC, DebugParsingEvents.eDebugParsingEvents mode) throws ProgramFileProcessingException {
        // A null path becomes an empty Optional.
        return processOnDemandDebugRequest(Optional.ofNullable(debugFilePath), elfDebugInfoObject, lPC, mode);
    }
}
