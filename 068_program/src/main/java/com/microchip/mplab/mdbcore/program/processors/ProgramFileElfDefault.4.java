package com.microchip.mplab.mdbcore.program.processors;
import com.microchip.mplab.mdbcore.common.debug.CommonUtils;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.objectfileparsing.CompilationUnit;
import com.microchip.mplab.mdbcore.objectfileparsing.ResultData;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATTR;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.FORM;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.TAG;
import com.microchip.mplab.mdbcore.objectfileparsing.exception.ProgramFileParsingException;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.ElfType;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;

import java.awt.Color;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;
import org.eclipse.collections.api.factory.Lists;
import org.eclipse.collections.api.list.MutableList;
import org.openide.util.TaskListener;

/**
 * The default implementation of an elf file.
 */
public final
class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault> implements IProgramFile, IProgramFileProvider, TaskListener {

    /**
     * Read once per instance from a system property and false by default. It only gates trace
     * logging.
     */
    private boolean ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING = Boolean.parseBoolean(System.getProperty("display.on.demand.symbol.resolve.activity", "false"));

    /** Parsed representation of a symbol name, possibly file-qualified. */
    private static final class SymbolExpression {
        /** The bare symbol name (e.g. "MyVar"). */
        final String variableName;
        /** The file qualifier (e.g. "main.cpp"), or null if none. */
        final String fileQualifier;

        SymbolExpression(String variableName, String fileQualifier) {
            this.variableName = variableName;
            this.fileQualifier = fileQualifier;
        }

        boolean isFileQualified() {
            return fileQualifier != null;
        }
    }

    private long searchDwarfArangesForCompilationUnit(long pcAddr, ElfDebugInfo elfDebugInfo) throws ProgramFileProcessingException, ProgramFileParsingException, IOException {
        // Both the debug info and its aranges must exist. Otherwise a warning is logged and -1
        // returned as "not found".
        if( ( elfDebugInfo != null ) && ( elfDebugInfo.m_dwarfAranges!=null ) ){
            this._initDwarfDebugInfoReferenceSafely(elfDebugInfo);
            return elfDebugInfo.m_dwarfAranges.getCompilationUnitOffset(pcAddr, Optional.ofNullable(elfDebugInfo.m_dwarfDbg));
        } else {
            MDBCommonDebugException ex = new MDBCommonDebugException("Warning! dwarf ranges is un-initialized. Debug info missing? - Aborting attempt to search compilation unit by PC address.");
            MDBCommonExceptionTrapLogger.LogException(ex, Level.WARNING);
        }
        return -1;
    }

    /**
     * With a PC the resolved status is checked for the range holding that address, and without one
     * for the whole CU. Missing aranges read as unresolved.
     */
    private boolean getCompilationUnitResolvedStatus(long cuOffset, Optional<Long> pcAddr, ElfDebugInfo elfDebugInfo) {
        if(( elfDebugInfo != null ) && ( elfDebugInfo.m_dwarfAranges!=null )){
            if (pcAddr.isPresent()) {
                return elfDebugInfo.m_dwarfAranges.isCompilationUnitRangeResolved(cuOffset, pcAddr.get());
            } else {
                return elfDebugInfo.m_dwarfAranges.getCompilationUnitOffsetResolvedStatus(cuOffset);
            }
        }
        return false;
    }

    /**
     * Returns false without recording anything when the debug info or its aranges are absent.
     */
    private boolean setCompilationUnitResolvedStatus(long cuOffset, ElfDebugInfo elfDebugInfo, boolean status, boolean artificial) {
        return ((( elfDebugInfo != null ) && ( elfDebugInfo.m_dwarfAranges!=null ))) ? elfDebugInfo.m_dwarfAranges.setCompilationUnitResolvedStatus(cuOffset, status, artificial) : false;
    }

    /**
     * Looks up the unresolved compilation unit containing a program counter address.
     *
     * @param pcAddr The program counter address to search for
     * @param debugFile The debug file the compilation unit is read from
     * @param elfDebugInfo The ELF debug information
     * @return The compilation unit containing the address, or null if not found or already resolved
     * @throws ProgramFileProcessingException If an error occurs during processing
     */
    private CompilationUnit lookupCompilationUnitByAddressRange(long pcAddr, String debugFile, ElfDebugInfo elfDebugInfo)
            throws IOException, ProgramFileProcessingException {
        CompilationUnit unresolved_cu = null;

        this._initDwarfDebugInfoReferenceSafely(elfDebugInfo);
        long c_unit_offset = searchDwarfArangesForCompilationUnit(pcAddr, elfDebugInfo);
        // -1 means aranges had no entry or were missing, so the full CU range scan is tried next.
        if( c_unit_offset == -1 ) {
            c_unit_offset = searchAllCompilationUnitRanges(pcAddr, elfDebugInfo);
        }
        if( c_unit_offset != -1 ){
            // An already resolved range returns null, so callers treat "resolved" the same as "not
            // found".
            if (getCompilationUnitResolvedStatus(c_unit_offset, Optional.of(pcAddr), elfDebugInfo) ) {
                if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                    MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format("Symbols and lines already resolved for PC address: 0x%X\n", pcAddr), Optional.of(Color.darkGray), Level.ALL, false, false);
                }
            } else {
                unresolved_cu = getCompunitAtOffset(debugFile, c_unit_offset, false, elfDebugInfo);
                if (unresolved_cu != null) {
                    if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                        String formattedMsg;
                        if (unresolved_cu.isArtificialUnit()) {
                            formattedMsg = "Evaluating symbols and lines for PC address: 0x%X file: %s\n";
                        } else {
                            formattedMsg = "Processing symbols and lines for PC address: 0x%X file: %s\n";
                        }
                        MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format(formattedMsg, pcAddr, unresolved_cu.getSourceFileAbsolutePath()), Optional.of(Color.blue), Level.ALL, false, true);
                    }
                } else {
                    if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                        MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format("Warning! Failed to locate compilation unit for PC address: 0x%X\n", pcAddr), Optional.of(Color.red), Level.ALL, false, true);
                    }
                }
            }
        }
        return unresolved_cu;
    }

    private void collectTypeDefiningCompUnits(MutableList<CompilationUnit> resolvableCUs,
                                               ElfDebugInfo elfDebugInfo) throws IOException, ProgramFileProcessingException {

        // With no DWARF data there are no other CUs to search, and the list is left as it is.
        if (elfDebugInfo.m_dwarfDbg == null) {
            return;
        }

        Set<String> unresolvedTypeNames = new HashSet<>();
        if (elfDebugInfo.m_UnresolvedTypeStacks != null) {
            for (ElfType ut : elfDebugInfo.m_UnresolvedTypeStacks) {
                // An unresolved type stack entry with no members and a non-empty name counts as an
                // incomplete type still waiting for a definition.
                if (ut.members.isEmpty() && ut.name != null && !ut.name.isEmpty()) {
                    unresolvedTypeNames.add(ut.name);
                }
            }
        }

        for (CompilationUnit candidateCU : resolvableCUs) {
            if (candidateCU == null || candidateCU.isArtificialUnit()) {
                continue;
            }
            for (DwarfEntry entry : candidateCU.getChildEntriesWithGrandChildren()) {
                TAG tag = entry.getTag();
                // This gathers struct, union and class entries that are only declarations or have
                // no members. These are incomplete types whose full definition has to come from
                // another CU.
                if ((tag.equals(TAG.DW_TAG_structure_type)
                     || tag.equals(TAG.DW_TAG_union_type)
                     || tag.equals(TAG.DW_TAG_class_type))
                        && !(entry.hasChildren() && !entry.isDeclaration())) {
                    String typeName = entry.getName();
                    if (typeName != null && !typeName.isEmpty()) {
                        unresolvedTypeNames.add(typeName);
                    }
                }
            }
        }

        if (unresolvedTypeNames.isEmpty()) {
            return;
        }

        Set<Long> alreadyQueued = new HashSet<>();
        for (CompilationUnit cu : resolvableCUs) {
            if (cu != null) alreadyQueued.add(cu.unit_offset);
        }

        // Each remaining CU, skipping artificial units, ones already queued and ones already
        // resolved, is scanned for a concrete definition with members of one of those names. The
        // first such hit queues the CU.
        for (CompilationUnit cu : elfDebugInfo.m_dwarfDbg.getCompilationUnits()) {
            if (cu == null || cu.isArtificialUnit()
                    || alreadyQueued.contains(cu.unit_offset)
                    || getCompilationUnitResolvedStatus(cu.unit_offset, Optional.empty(), elfDebugInfo)) {
                continue;
            }

            boolean cuContainsConcreteTypeDef = false;

            for (DwarfEntry entry : cu.getChildEntriesWithGrandChildren()) {
                if (entry == null)
                    continue;
                TAG tag = entry.getTag();
                if ((tag.equals(TAG.DW_TAG_structure_type)
                     || tag.equals(TAG.DW_TAG_union_type)
                     || tag.equals(TAG.DW_TAG_class_type))
                        && entry.hasChildren()
                        && !entry.isDeclaration()) {
                    String entryName = entry.getName();
                    if (entryName != null && !entryName.isEmpty() && unresolvedTypeNames.contains(entryName)) {
                        cuContainsConcreteTypeDef = true;
                        if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                            MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(
                                    String.format("collectTypeDefiningCompUnits: Adding CU '%s' (offset 0x%X) — contains concrete definition of unresolved type '%s'.\n",
                                            cu.getSourceFileAbsolutePath(), cu.unit_offset, entryName),
                                    Optional.of(Color.blue), Level.ALL, false, true);
                        }
                        break;
                    }
                }
            }

            if (cuContainsConcreteTypeDef) {
                // The CU is put at the front so the type definition is resolved before the CUs
                // that use it. alreadyQueued keeps each CU from being added twice.
                resolvableCUs.add(0, cu);
                alreadyQueued.add(cu.unit_offset);
            }
        }
    }

    private static SymbolExpression parseSymbolExpression(String rawExpression) {
        int delimIdx = -1;
        int delimLen = 0;
        String delimPrimary = ";";
        String delimAlt = "::";
        int idxPrimary = rawExpression.indexOf(delimPrimary); 
        int idxAlt = rawExpression.indexOf(delimAlt);
        // A ';' that appears before any '::' wins; otherwise the first '::' splits. Example:
        // "a.c;ns::x" gives file "a.c" and symbol "ns::x", while "ns::x" alone gives file "ns" and
        // symbol "x".
        if ( (idxPrimary >= 0) && ( (idxAlt == -1) || (idxPrimary < idxAlt)) ) {
            delimIdx = idxPrimary;
            delimLen = delimPrimary.length();
        } else if (idxAlt >= 0) {
            delimIdx = idxAlt;
            delimLen = delimAlt.length();
        }

        // No delimiter means the whole input, untrimmed, is the symbol name and there is no file
        // qualifier.
        if (delimIdx == -1) {
            return new SymbolExpression(rawExpression, null);
        }

        String filePart = rawExpression.substring(0, delimIdx).trim();
        String symbolPart = rawExpression.substring(delimIdx + delimLen).trim();

        // An empty file part, as in ";MyVar" or "::MyVar", yields an unqualified expression rather
        // than a qualifier of "".
        String fileQualifier = filePart.isEmpty() ? null : filePart;

        return new SymbolExpression(symbolPart, fileQualifier);
    }

    /**
     * Checks whether a compilation unit's source file matches the given file qualifier.
     *
     * @param cu             The compilation unit to check.
     * @param fileQualifier  The user-specified file name or partial path (e.g. "main.cpp" or "src/main.cpp").
     * @return true if the CU's source file matches the qualifier.
     */
    private static boolean cuSourceFileMatchesQualifier(CompilationUnit cu, String fileQualifier) {
        String cuPath = cu.getSourceFileAbsolutePath();
        // Falls back to the root entry's qualified name when the CU has no absolute source path;
        // with neither, nothing can match.
        if (cuPath == null || cuPath.isEmpty()) {
            cuPath = (cu.getRoot() != null) ? cu.getRoot().getQualifiedName() : "";
        }
        if (cuPath.isEmpty()) {
            return false;
        }

        String qualifierFileName = fileQualifier;
        int lastSepQual = Math.max(fileQualifier.lastIndexOf('/'), fileQualifier.lastIndexOf('\\'));
        if (lastSepQual >= 0) {
            qualifierFileName = fileQualifier.substring(lastSepQual + 1);
        }

        String cuFileName = cuPath;
        int lastSepCU = Math.max(cuPath.lastIndexOf('/'), cuPath.lastIndexOf('\\'));
        if (lastSepCU >= 0) {
            cuFileName = cuPath.substring(lastSepCU + 1);
        }

        // The bare file names must match exactly first, so "main.cpp" never matches "xmain.cpp"
        // even though the full path ends with it.
        if (!cuFileName.equals(qualifierFileName)) {
            return false;
        }

        // Only a qualifier that contains a separator is also checked as a path suffix, after both
        // sides are normalised to '/'. Example: "src\main.cpp" matches "/p/src/main.cpp" but not
        // "/p/lib/main.cpp".
        if (lastSepQual >= 0) {
            String normCuPath = cuPath.replace('\\', '/');
            String normFileQualifier = fileQualifier.replace('\\', '/');
            if (!normCuPath.endsWith(normFileQualifier)) {
                return false;
            }
        }

        return true;
    }

    private MutableList<CompilationUnit> collectCompUnitReferencesForSymbolByName( String inputSymbolName, ElfDebugInfo elfDebugInfo ) throws IOException, ProgramFileProcessingException {
        SymbolExpression symbolExpr = parseSymbolExpression(inputSymbolName);
        String bareSymbol = symbolExpr.variableName;
        String fileQualifier = symbolExpr.fileQualifier;

        boolean isFilePath = CommonUtils.isFullyQualifiedFilePath(bareSymbol);

        MutableList<CompilationUnit> candidate_comp_units = Lists.mutable.empty();
        MutableList<CompilationUnit> resolvable_comp_units = Lists.mutable.empty();
        if (false == elfDebugInfo.isUnresolvableOnDemandSymbol(inputSymbolName)) {
            this._initDwarfDebugInfoReferenceSafely(elfDebugInfo);
            if (  (elfDebugInfo.m_dwarfDbg != null) ){  
            MutableList<CompilationUnit> artificialCompUnits = elfDebugInfo.m_dwarfDbg.getArtificialCompilationUnits();

            for(CompilationUnit cu : elfDebugInfo.m_dwarfDbg.getCompilationUnits()) {
                long file_pref1 = -1; //external declaration, first choice
                long file_pref2 = -1; //external definition
                long file_pref3 = -1; //non-external entry without a concrete location

                long file_pref4 = -1; //non-external definition with a concrete location, last choice
                long unresolved_file_ref = -1;

                // Artificial units are kept even under a file qualifier, because the
                // artificial-unit search further down walks them separately and needs them.
                if (fileQualifier != null && !cu.isArtificialUnit()) {
                    if (!cuSourceFileMatchesQualifier(cu, fileQualifier)) {
                        continue;
                    }
                }

                String compUnitFile = (cu.getRoot() != null) ? cu.getRoot().getQualifiedName() : "";
                // When the bare symbol is itself a full file path, the first CU whose root name
                // equals it is the only candidate, and the scan of all other CUs stops.
                if( isFilePath && (bareSymbol.compareTo(compUnitFile)==0)){
                    candidate_comp_units.add(cu);
                    break;
                } else {
                    for (DwarfEntry entry : cu.getChildEntriesWithGrandChildren()) {
                        if(!isResolveableTag(entry)){
                            continue;
                        }

                        String entryName = entry.getQualifiedName();
                        if (entryName==null) entryName = entry.getName();

                        if ((entryName!=null))
                        {
                            if (entryName.compareTo(bareSymbol)==0)
                            {
                                // An external declaration is the strongest match and ends the scan
                                // of this CU at once. The other preferences keep the last matching
                                // entry seen.
                                if (entry.isExternal() && entry.isDeclaration()) {
                                    file_pref1 = entry.getFileRefference();
                                    break;
                                }
                                if (entry.isExternal()) {
                                    file_pref2 = entry.getFileRefference();
                                }
                                else {
                                    if (!entry.isExternal() && !entry.isDeclaration() && hasConcreteDwarfLocationAttributes(entry)) {
                                        //This entry has a location so it can be resolved.
                                        file_pref4 = entry.getFileRefference();
                                    }
                                    else {
                                        //non-external entry without a concrete location
                                        file_pref3 = entry.getFileRefference();
                                    }
                                }
                            }
                        }
                    }
                    // Preference order is external declaration, then external definition, then
                    // non-external entry without a location, then non-external entry with a
                    // location. file_pref4 is -1 when nothing matched.
                    if (file_pref1 != -1) {
                        unresolved_file_ref = file_pref1;
                    } else if (file_pref2 != -1) {
                        //found an extern
                        unresolved_file_ref = file_pref2;
                    } else if (file_pref3 != -1) {
                        //only found a non extern declared type
                        unresolved_file_ref = file_pref3;
                    } else {
                        unresolved_file_ref = file_pref4;
                    }

                    if ( unresolved_file_ref > -1) {
                        DwarfEntry entry = cu.getEntry(unresolved_file_ref);
                        // If the chosen entry has its own location the CU alone is enough.
                        // Otherwise a concrete instance is looked for among the artificial units.
                        if ((entry != null) && hasConcreteDwarfLocationAttributes(entry)) {
                            candidate_comp_units.add(cu);
                        } else if (!artificialCompUnits.isEmpty()) {

                            for (CompilationUnit artificialCompUnit : artificialCompUnits) {
                                final long unresolved_ref = unresolved_file_ref;
                                /* Look for a variable in the artificial unit whose DW_AT_abstract_origin is the
                                   unresolved entry and which has a concrete location.
                                 */
                                List<DwarfEntry> var = artificialCompUnit.getChildEntriesWithGrandChildren().stream()
                                        .filter(de -> de.getKind().equals(TAG.DW_TAG_variable)
                                                && withNonNullIntegerDefault(de.getAttributeValue(ATTR.DW_AT_abstract_origin),-1) == unresolved_ref
                                                && hasConcreteDwarfLocationAttributes(de))
                                        .collect(Collectors.toList());
                                // When no artificial variable points straight at the entry, the
                                // entry that names it through DW_AT_specification is found, and
                                // artificial variables pointing at that entry are matched instead.
                                if ( var!=null && var.isEmpty() && unresolved_file_ref != -1){
                                    //No direct match: find the entry whose DW_AT_specification refers to the unresolved
                                    // entry and match the artificial variable against that entry instead.
                                    for (DwarfEntry cue : cu.getChildEntriesWithGrandChildren()) {
                                        if(isResolveableTag(cue)) {
                                            ResultData result = this.getReference(cue.getAttributeValue(ATTR.DW_AT_specification), cue.getUnitRefference(), FORM.DW_FORM_ref4);
                                            if (result != null && result.getLongCnt() == 1 && result.getLongResult(0) == unresolved_file_ref) {
                                                var = artificialCompUnit.getChildEntriesWithGrandChildren().stream()
                                                        .filter(ae -> ae.getKind().equals(TAG.DW_TAG_variable)
                                                                && withNonNullIntegerDefault(ae.getAttributeValue(ATTR.DW_AT_abstract_origin),-1) == cue.getFileRefference()
                                                                && hasConcreteDwarfLocationAttributes(ae))
                                                        .collect(Collectors.toList());
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The source CU is added together with the artificial unit. The
                                // matching variable becomes the artificial unit's root, and the
                                // flag records that the root has been changed.
                                if (var != null && !var.isEmpty()) {
                                    //Add the original dwarf entry CU and the artificial one.  Force the artificialRoot as the leaf.
                                    candidate_comp_units.add(cu);
                                    artificialCompUnit.artificialRoot = var.get(0);
                                    artificialCompUnit.artificialRootEntryUpdated = true;

                                    // Several source CUs can share one artificial unit, so it is
                                    // added only once.
                                    if (!candidate_comp_units.contains(artificialCompUnit)){
                                        candidate_comp_units.add(artificialCompUnit);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            }
            // candidate_comp_units is never null here, so the else branch that marks the symbol
            // unresolvable is not reached. An empty list is returned instead.
            if (candidate_comp_units != null) {
                for (CompilationUnit cu : candidate_comp_units) {
                    if (getCompilationUnitResolvedStatus(cu.unit_offset, Optional.empty(), elfDebugInfo)) {
                        if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                            MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format("Processing on-demand symbol: %s declared in file: %s, is already resolved.\n", inputSymbolName, cu.getSourceFileAbsolutePath()), Optional.of(Color.darkGray), Level.ALL, false, false);
                        }
                    } else {
                        // Real CUs are pushed to the front and artificial units appended, so every
                        // real CU comes before the artificial units that refer to it.
                        if (cu.isArtificialUnit()) {
                            resolvable_comp_units.add(cu);
                        } else {
                            resolvable_comp_units.add(0, cu);
                        }
                        if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                            MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format("Processing on-demand symbol: %s declared in file: %s.\n", inputSymbolName, cu.getSourceFileAbsolutePath()), Optional.of(Color.blue), Level.ALL, false, true);
                        }
                    }
                }
                // Type-defining CUs go in after the symbol's own CUs and are placed ahead of them.
                collectTypeDefiningCompUnits(resolvable_comp_units, elfDebugInfo);
                return resolvable_comp_units;
            } else {
                elfDebugInfo.addUnresolvableOnDemandSymbol(inputSymbolName);
                if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                    MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format("Processing on-demand symbol: Failed to locate compilation unit for symbol: \"%s\"\n", inputSymbolName), Optional.of(Color.red), Level.ALL, false, true);
                }
            }
            return candidate_comp_units;
        }
        // Returns null only when the symbol is already recorded as unresolvable on demand.
        return null;
    }

    private static boolean isResolveableTag( DwarfEntry entry ){
        switch (entry.getTag()) {
            case DW_TAG_variable: //Dwarf entry is a global or locals define within some function/method
            case DW_TAG_lexical_block: //Defines a scoping block inside a function that must be defined
            case DW_TAG_subprogram: //Dwarf entry is a defined function/method
            case DW_TAG_inlined_subroutine: //Dwarf entry is the use of an inlined function
                return true;
            default:
                return false;
        }
    }

    /**
     * Variables count as concrete with a location or a constant value. Code scopes count with any
     * of entry_pc, low_pc, high_pc or ranges.
     */
    private static boolean hasConcreteDwarfLocationAttributes( DwarfEntry entry ){
        switch (entry.getKind()) {
            case DW_TAG_variable:
                return (entry.hasAttribute(ATTR.DW_AT_location) || entry.hasAttribute(ATTR.DW_AT_const_value));
            case DW_TAG_lexical_block:
            case DW_TAG_subprogram:
            case DW_TAG_inlined_subroutine:
                return (entry.hasAttribute(ATTR.DW_AT_entry_pc) || entry.hasAttribute(ATTR.DW_AT_low_pc) || entry.hasAttribute(ATTR.DW_AT_high_pc) || entry.hasAttribute(ATTR.DW_AT_ranges));
            default:
                return false;
        }
    }

    /**
     * Only Integer values are widened. Any other type, including Long or null, gives the default,
     * so a reference held as a Long never equals the unresolved offset.
     */
    long withNonNullIntegerDefault(Object val, long defaultVal) {
        return (val instanceof Integer) ? (long)(int)val : defaultVal;
    }

    /**
     * Returns the entry from the first CU that has one at this offset, or null. dw_tag is not
     * consulted.
     */
    private DwarfEntry lookupDwarfEntryByAbstractReference(int abstractRefference, TAG dw_tag, ElfDebugInfo elfDebugInfo)
            throws IOException, ProgramFileProcessingException {
        DwarfEntry dwarfEntry = null;

        this._initDwarfDebugInfoReferenceSafely(elfDebugInfo);
        if ( (elfDebugInfo.m_dwarfDbg != null)) {
            for (CompilationUnit cu: elfDebugInfo.m_dwarfDbg.getCompilationUnits()) {
                dwarfEntry = cu.getEntry(abstractRefference);
                if (dwarfEntry != null)
                    break;
            }
        }
        return (dwarfEntry);
    }

    private CompilationUnit lookupCompilationUnitBySourceFile(String sourceFile, ElfDebugInfo elfDebugInfo)
            throws IOException, ProgramFileProcessingException {
        CompilationUnit unresolved_cu = null;

        this._initDwarfDebugInfoReferenceSafely(elfDebugInfo);
        // Find the CU whose source file name matches
        if ((elfDebugInfo.m_dwarfDbg != null)) {
            for(CompilationUnit cu : elfDebugInfo.m_dwarfDbg.getCompilationUnits()) {
                // Matches the bare source file name exactly and takes the first CU that fits.
                if (sourceFile.compareTo(cu.getSourceFileName()) == 0) {
                    unresolved_cu = cu;
                    break;
                }
            }
        }
        if (unresolved_cu != null) {
            // This reads m_dwarfAranges without a null check. A CU that is already resolved gives
            // null.
            if (elfDebugInfo.m_dwarfAranges.getCompilationUnitOffsetResolvedStatus(unresolved_cu.unit_offset) ) {
                if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                    MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format("Processing on-demand compilation unit declared in file: %s, is already resolved.\n", unresolved_cu.getSourceFileAbsolutePath()), Optional.of(Color.darkGray), Level.ALL, false, false);
                }
                return null;
            } else {
                if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                    MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(String.format("Processing on-demand compilation unit declared in file: %s.\n", unresolved_cu.getSourceFileAbsolutePath()), Optional.of(Color.blue), Level.ALL, false, true);
                }
            }
        }
        return unresolved_cu;
    }

}
