package com.microchip.mplab.mdbcore.debugger.codecov;

import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.common.debug.DebuggerUnifiedMemoryStack;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonCodeCoverageException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoEntry;
import com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoHdr;
import com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoRange;
import com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoStore;
import com.microchip.mplab.mdbcore.common.debug.interfaces.CodeCoverageEntry;
import com.microchip.mplab.mdbcore.common.debug.interfaces.CodeCoverageResults;
import com.microchip.mplab.mdbcore.common.debug.interfaces.DebuggerUnifiedRegisterMemory;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.debugger.MDBDebugger;
import com.microchip.mplab.mdbcore.debugger.internal.Debugger2;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.openide.util.Exceptions;
import org.openide.util.Pair;
import org.openide.util.lookup.ServiceProvider;

/**
 * Provides code coverage results based on specified code coverage addressing
 * window and separated out by handling based on byte space, program space, and
 * CPU restricted license enablement.
 *
 * Objective is to provide concise code coverage information/results to the
 * client consumer (e.g. Simulator, Emulator, Debugger, DLTs, etc.).
 */
@ServiceProvider(service = CodeCoverageResults.class)
public class CodeCoverageResultsDefault implements CodeCoverageResults, Party {

    Assembly assembly;
    RandomAccessFile ccresultsdump_raf = null;

    public List<CodeCoverageEntry> calculateCodeCoverageResults() throws MDBCommonCodeCoverageException {

        try {

            // validate the assembly has been engaged
            if (!Optional.ofNullable(assembly).isPresent()) {
                throw new MDBCommonCodeCoverageException("Error! Assembly assembly is not initialized. Possible Party Engage issue.",
                        MDBCommonCodeCoverageException.eCodeCoverageException.E_FAILED);
            }

            //get a reference to the debugger engine and translator interface
            MDBDebugger dbg = assembly.getLookup().lookup(MDBDebugger.class);
            ITranslator translator = assembly.getLookup().lookup(ITranslator.class);
            List<CCInfoStore> ccInfoStoreList = translator.retrieveCodeCoverageSectionInfo(); //Get the ELF file section info

            // validate we have code coverage information.
            if (ccInfoStoreList.isEmpty() || !ccInfoStoreList.get(0).hasCodeCoverageInfo()) {
                throw new MDBCommonCodeCoverageException("Code Coverage Not Available from ELF file.",
                        MDBCommonCodeCoverageException.eCodeCoverageException.E_CODE_COVERAGE_NOT_AVAILABLE);
            }

            // #1 refresh target memory that contains bit stream data (code coverage data from target in byte form)
            //    If not connected, .... can't do much if anything here. Return empty list.
            if (refreshCodeCoverageDataFromTarget(ccInfoStoreList)) {

                //#2 - get the code coverage header
                CCInfoHdr hdr = ccInfoStoreList.get(0).getCCHeader();

                // #3 - based on the version, determine if supported by client or not
                int version = hdr.getVersion();
                // Only header version 1 is decoded. Any other version throws before memory is
                // read.
                if (version != 1) {
                    throw new MDBCommonCodeCoverageException(String.format("Error! Compiler Code Coverage version: %d is not supported yet!", version),
                            MDBCommonCodeCoverageException.eCodeCoverageException.E_UNRECOGNIZED_CCINFO_HEADER_VERSION);
                }

                // #4 - Calculating results, will also retrieve refreshed target ranges for target values (code coverage data from target in byte form)
                DebuggerUnifiedMemoryStack unifiedMem = assembly.getLookup().lookup(DebuggerUnifiedMemoryStack.class);
                List<CodeCoverageEntry> ccEntries = this._calcVersion_1_CoverageResults(ccInfoStoreList, hdr, unifiedMem);

                // #5 - Convert compiler reported partial coverage entries to the covered entry memory space
                this.executePartialCoverageConversion(ccEntries);

                // The dump runs only when there is at least one entry. It also needs the system
                // property set.
                if (!ccEntries.isEmpty()) {
                    // #6
                    //  Dump raw code coverage summary output to file
                    dumpRawCodeCoverageResults(ccEntries, dbg);
                }
                return ccEntries;

            }
        } catch (TranslatorException ex) {
            throw new MDBCommonCodeCoverageException(ex);
        }
        // Reached only when the target refresh returned false.
        return Collections.emptyList();
    }

    /**
     * Determine if code coverage is possible for this project. If a project has
     * enabled CCINFO to be added to the elf file, then returns true.
     *
     * @return true if the ELF file provides code coverage information
     */
    @Override
    public boolean hasCodeCoverageInfo() {

        // Without an assembly, or if the translator throws, this reports no coverage rather than
        // failing.
        if (Optional.ofNullable(assembly).isPresent()) {

            MDBDebugger dbg = assembly.getLookup().lookup(MDBDebugger.class);
            ITranslator translator = assembly.getLookup().lookup(ITranslator.class);
            try {
                List<CCInfoStore> ccInfoStoreList = translator.retrieveCodeCoverageSectionInfo(); //Get the ELF file section info

                // validate we have code coverage information.
                if (ccInfoStoreList.isEmpty() || !ccInfoStoreList.get(0).hasCodeCoverageInfo()) {
                    return false;
                } else {
                    return true;
                }
            } catch (TranslatorException e) {
                return false;
            }
        }
        return false; //Default is not to report
    }

    /**
     * Invokes a refresh from target and updates the unified memory for use
     * later in result processing.
     *
     * @param ccInfoStoreList
     * @return true if target memory was refreshed
     * @throws MDBCommonCodeCoverageException
     */
    private boolean refreshCodeCoverageDataFromTarget(List<CCInfoStore> ccInfoStoreList) throws MDBCommonCodeCoverageException {

        boolean result = false;
        if (Optional.ofNullable(assembly).isPresent()) {

            xMemTraits.WordTraits memTraits = assembly.GetDevice().getMemTraits().getFileRegsWordTraits();
            // The table is built with file-register word traits, because coverage counters live in
            // data memory.
            MemoryRangeTable ramMem = new MemoryRangeTable((int) memTraits.getWordSize(), (int) memTraits.getAddrInc());

            MDBDebugger dbg = assembly.getLookup().lookup(MDBDebugger.class);

            // When no tool is connected, nothing is refreshed and false is returned, so the caller
            // returns an empty list.
            if (((Debugger2) dbg).DebugToolIsConnectedAndReady()) {

                CCInfoHdr hdr = ccInfoStoreList.get(0).getCCHeader();
                // get header data width and in-use bits (e.g. in bits)
                //   based on this, we know how many points we have
                byte unitSize = hdr.getUnitSize();

                ccInfoStoreList.stream().forEach(ccInfoSecs -> {
                    ccInfoSecs.getCCInfoSections().stream().forEach(ccInfoSec -> {
                        ccInfoSec.getCCInfoEntries().stream().forEach(ccInfoEntry -> {
                            long ccAddr = ccInfoEntry.getCCAddress();                               // address where data is for handling
                            long points = ccInfoEntry.getNumpoints();                               // num coverage points
                            long offset = ccInfoEntry.getOffset();                                  // bit offset
                            if (ccInfoEntry.isAddressSpaceData()) {
                                // Reserves points * (unitSize / 8) + 1 bytes at the data address.
                                // unitSize / 8 is integer division, so a unit of 8 bits with 10
                                // points gives 11 bytes, and a unit under 8 bits gives 1 byte.
                                // Only data-space entries are refreshed from the target.
                                ramMem.Add(ccAddr, ((points * (unitSize / 8)) + 1));
                            }
                        });

                    });
                });

                // If no entry is in data space, the table is empty and the result stays false.
                if (!ramMem.IsEmpty()) {
                    DebuggerUnifiedMemoryStack unifiedMem = assembly.getLookup().lookup(DebuggerUnifiedMemoryStack.class);
                    // This loads the coverage bytes into unified memory.
                    // _calcVersion_1_CoverageResults reads that memory later, so it must run
                    // first.
                    unifiedMem.refreshFromTarget(ramMem.GetCanonicalMemoryRanges(), DebuggerUnifiedRegisterMemory.eAddressMapping.VIRTUAL_EXCLUDE_NMMR);
                    result = true;
                }
            }
            return result;
        } else {
            throw new MDBCommonCodeCoverageException("Error! Assembly assembly is not initialized. Possible Party Engage issue.");
        }
    }

    /**
     * Builds one CodeCoverageEntry per coverage point, in the order of stores, then sections, then
     * entries, then points. Each point's covered flag is read from the target bytes that
     * refreshCodeCoverageDataFromTarget loaded into unified memory beforehand.
     */
    private List<CodeCoverageEntry> _calcVersion_1_CoverageResults(final List<CCInfoStore> ccInfoStoreList,
            final CCInfoHdr hdr,
            final DebuggerUnifiedMemoryStack unifiedMem) {

        List<CodeCoverageEntry> ccEntries = new ArrayList<>();

        final xMemTraits.WordTraits codeWordTraits = assembly.GetDevice().getMemTraits().getCodeWordTraits();
        final xMemTraits.WordTraits dataWordTraits = assembly.GetDevice().getMemTraits().getFileRegsWordTraits();
        // Word size and address increment are clamped to at least 1, so a device reporting 0 still
        // gives a usable step.
        final long codeWordSize = Math.max(codeWordTraits.getWordSize(), 1);
        final long codeAddrInc = Math.max(codeWordTraits.getAddrInc(), 1);
        final long dataWordSize = Math.max(dataWordTraits.getWordSize(), 1);
        final long dataAddrInc = Math.max(dataWordTraits.getAddrInc(), 1);

        final byte bitsPerPoint = hdr.getCoverageBitsUsed(); // how many bits to use in the respective width unit for each coverage point
        final long set = hdr.getCoverageBitSetValue();
        // The unit is clamped to at least 8 bits so that unitSize / 8 and the modulo and division
        // below never use zero.
        final byte unitSize = (byte) Math.max(hdr.getUnitSize(), 8);    // this is in bits!

        // lambda function to walk the captured ccinfo details and integrate into a CodeCoverageResults ranged data list
        ccInfoStoreList.stream().forEachOrdered(ccInfoSecs -> {

            // lambda function to walk each ccinfo section - take the section; CCInfoSection
            ccInfoSecs.getCCInfoSections().stream().forEachOrdered(ccInfoSec -> {

                // lambda function to walk each set of coverage ranges collected for the section; CCInfoEntry
                ccInfoSec.getCCInfoEntries().stream().forEachOrdered(new Consumer<CCInfoEntry>() {
                    @Override
                    public void accept(CCInfoEntry ccInfoEntry) {

                        long ccAddr = ccInfoEntry.getCCAddress();                               // address where data is for handling
                        long points = ccInfoEntry.getNumpoints();                               // num coverage points
                        long offset = ccInfoEntry.getOffset();                                  // bit offset
                        //todo: address made of several bytes, will need to byte swap accordingly!

                        // Get Bit Data for Address range Points!!!
                        byte rangeBits[] = new byte[(int) Math.ceil((points / (double) (unitSize)) * (unitSize / 8))];
                        unifiedMem.readMemory(ccAddr, rangeBits.length, rangeBits, DebuggerUnifiedRegisterMemory.eAddressMapping.VIRTUAL_EXCLUDE_NMMR);

                        // setup incrementing and sizes for either program or data memory.
                        final int wsize = (int) ((ccInfoEntry.isAddressSpaceData()) ? dataWordSize : (ccInfoEntry.isAddressSpaceProgram()) ? codeWordSize : 1);
                        final int winc = (int) ((ccInfoEntry.isAddressSpaceData()) ? dataAddrInc : (ccInfoEntry.isAddressSpaceProgram()) ? codeAddrInc : 1);

                        // get the ranges, in a sequential order, they are transferred from compiler delivered values in APS to local CodeCoverageEntry
                        // holder, which holds the range data and makes it extremely easy to handle - consumable here.
                        List<CCInfoRange> covRanges = ccInfoEntry.getCoverageRanges();

                        // iterate each address point for this CC Entry ... capturing and adding range data accordingly
                        for (long pointIdx = 0; pointIdx < points; pointIdx++) {

                            CodeCoverageEntryDefault entry = new CodeCoverageEntryDefault(ccAddr, points, (pointIdx + offset), wsize, winc);

                            // The coverage range list is indexed by point number, so it must hold
                            // at least numpoints elements.
                            CCInfoRange cov = covRanges.get((int) pointIdx);
                            List<Pair<Long, Long>> ranges = cov.getAddressRanges();

                            // process range!
                            boolean covered = (((rangeBits[(int) pointIdx / (unitSize)] & (bitsPerPoint << (int) ((pointIdx % unitSize) + offset))) != 0) == (set == 1));

                            // add range!
                            for (long rangeIdx = 0; rangeIdx < cov.getNumRanges(); rangeIdx++) {
                                // covRange positional design is as follows: [0]: begin, [1]: end and is represented by p with...
                                //   begin: p.first()
                                //   end:   p.second()
                                //  Range:  p.second() - p.first()
                                long begin = ranges.get((int) rangeIdx).first();
                                long end = ranges.get((int) rangeIdx).second();
                                Pair<Long, Long> range = Pair.of(begin, end);
                                if (covered) {
                                    if (cov.isRangeSpaceRestricted()) {
                                        entry.addMemoryRange(range, CodeCoverageEntry.eCoverageStatus.COVERED);
                                    } else {
                                        entry.addRange(range, CodeCoverageEntry.eCoverageStatus.COVERED);
                                    }
                                } else {
                                    if (cov.isRangeSpaceRestricted()) {
                                        entry.addMemoryRange(range, CodeCoverageEntry.eCoverageStatus.NOT_COVERED);
                                    } else {
                                        entry.addRange(range, CodeCoverageEntry.eCoverageStatus.NOT_COVERED);
                                    }
                                }
                                // Counts every compiler-supplied range for the point, whether it
                                // is covered or not.
                                entry.numCompilerGeneratedCodeCoverageRanges++;
                            }
                            // The range space is taken from the compiler data after the ranges are
                            // added. executePartialCoverageConversion uses it to choose between
                            // address pairs and memory ranges.
                            entry.rangeSpace = CodeCoverageEntry.eRangeSpace.get(cov.getRangeSpace());
                            ccEntries.add(entry);
                        }
                    }
                });
            });
        });
        return (ccEntries);
    }

    /**
     * Converts compiler reported partial coverage entries (ranges that are
     * covered that also are entry list range objects of same point/var address)
     * to the covered entry.
     * <p>
     * If a not covered entry's found ranges are within a fully
     * covered entry's ranges..., then remove the not covered range of the
     * not-covered entry object.
     *
     * @param ccEntries CodeCoverageEntry raw list
     */
    private void executePartialCoverageConversion(final List<CodeCoverageEntry> ccEntries) {

        // first, we need to find any partial coverage ranges and adjust,
        // so what you see is what you get... if covered info exists on range,
        // then we'll remove any not covered ranges that might live in separate ranges -
        // which is also covered info
        ccEntries.stream().forEachOrdered(cc_covered_entry -> {
            try {

                // Restricted-license entries keep their data as MemoryRangeTable ranges instead of
                // address pairs, so they are matched through getMemRanges.
                if (!cc_covered_entry.getRangeSpace().equals(CodeCoverageEntry.eRangeSpace.RANGE_SPACE_RESTRICTED)) {

                    cc_covered_entry.getAddressRanges(CodeCoverageEntry.eCoverageStatus.COVERED).stream().forEachOrdered(coveredRange -> {
                        long sourcePointIdx = cc_covered_entry.getCodeCoveragePointIndex();
                        long sourceCCVarAddress = cc_covered_entry.getCodeCoverageVariableAddress();

                        ccEntries.stream().forEachOrdered(cc_not_covered_entry -> {

                            try {
                                //RANGE_SPACE_STANDARD_LICENSE
                                boolean found = cc_not_covered_entry.getAddressRanges(CodeCoverageEntry.eCoverageStatus.NOT_COVERED).contains(coveredRange);
                                if (found) {
                                    ((CodeCoverageEntryDefault)cc_not_covered_entry).removeRange(sourcePointIdx, sourceCCVarAddress, coveredRange, CodeCoverageEntry.eCoverageStatus.NOT_COVERED, true);
                                }
                            } catch (NullPointerException | MDBCommonCodeCoverageException ex) {
                                MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
                            }
                        });
                    });
                } else {

                    cc_covered_entry.getMemRanges(CodeCoverageEntry.eCoverageStatus.COVERED).GetMemoryRanges().forEach(coveredMemRange -> {
                        long sourcePointIdx = cc_covered_entry.getCodeCoveragePointIndex();
                        long sourceCCVarAddress = cc_covered_entry.getCodeCoverageVariableAddress();

                        ccEntries.stream().forEachOrdered(cc_not_covered_entry -> {

                            try {
                                //RANGE_SPACE_RESTRICTED
                                boolean found = cc_not_covered_entry.getMemRanges(CodeCoverageEntry.eCoverageStatus.NOT_COVERED).GetMemoryRanges().contains(coveredMemRange);
                                if (found) {
                                    ((CodeCoverageEntryDefault)cc_not_covered_entry).removeMemRange(sourcePointIdx, sourceCCVarAddress, coveredMemRange, CodeCoverageEntry.eCoverageStatus.NOT_COVERED, true);
                                }
                            } catch (NullPointerException ex) {
                                MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
                            }
                        });
                    });

                }

            } catch (NullPointerException | MDBCommonCodeCoverageException ex) {
                MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
            }

        });
    }

    /**
     * Dumps raw code coverage results to file.
     *
     * @param ccList - raw results to work from
     * @param debugger - to inform client of current target pc
     */
    private void dumpRawCodeCoverageResults(List<CodeCoverageEntry> ccList, MDBDebugger debugger) {

        // No dump is written unless this property is set to a non-empty path.
        String ccovFilePath = System.getProperty("dump.raw.code.coverage.location", "");
        long wordInc = 1; //bytes

        if (!ccovFilePath.isEmpty()) {
            try {
                // #1 If defined, create necessary cc file
                try {
                    // createDumpFile can return null. The writes that follow would then throw a
                    // NullPointerException, which is caught and logged below.
                    ccresultsdump_raf = createDumpFile("dump.raw.code.coverage.location", "RawCodeCoverage.txt", true);

                    //Ensure code coverage is available!
                    CodeCoverageResults ccr = assembly.getLookup().lookup(CodeCoverageResults.class);
                    // Coverage availability is checked again through the registered
                    // CodeCoverageResults, not through this instance directly.
                    if (Optional.ofNullable(ccr).isPresent() && ccr.hasCodeCoverageInfo()) {

                        try {
                            if (assembly != null) {
                                xMemTraits traits = assembly.GetDevice().getMemTraits();
                                // Source lines are looked up at each step of the code address
                                // increment, at least 1, through every range.
                                wordInc = Math.max(traits.getCodeWordTraits().getAddrInc(), 1);
                            }

                            ITranslator translator = assembly.getLookup().lookup(ITranslator.class);
                            if (Optional.ofNullable(translator).isPresent()) {

                                //Use to find individual lines where application code is located (skip lines with flag bit 0x2 set)
                                Collection<ISourceLine> absoluteLines = translator.getSourceLines().stream()
                                        .filter(p -> (p.getBooleanFlags() & 2L) == 0)
                                        .collect(Collectors.toList());

                                //Dump a summary at the top of file
                                ccresultsdump_raf.writeBytes(String.format("\n\n[ Current Results @ PC: 0x%X ]\n[ Total Coverage Entries: %d ]\n", debugger.GetPC(), ccList.size()));

                                ccresultsdump_raf.writeBytes(String.format("\n[ ---> Evaluating COVERED ranges <--- ]\n\n"));

                                // walk each entry and dump its covered ranges with the matching source lines
                                final long increment = wordInc;
                                ccList.stream().forEachOrdered(entry -> {
                                    try {

                                        // indexOf returns the first equal element, so the number
                                        // shown assumes entries are distinct. Each lookup is a
                                        // linear scan.
                                        long entryIndex = ccList.indexOf(entry) + 1;
                                        long coveragePointIndex = entry.getCodeCoveragePointIndex();
                                        long numPoints = entry.getNumCoveragePoints();
                                        CodeCoverageEntry.eRangeSpace space = entry.getRangeSpace();

                                        ccresultsdump_raf.writeBytes(String.format("[ Evaluating Entry #: %d ]\n", entryIndex));
                                        ccresultsdump_raf.writeBytes(String.format("Code Coverage Variable Address: 0x%X, Coverage Ranges: %d, Coverage Point: %d\n\n",
                                                entry.getCodeCoverageVariableAddress(), entry.getNumCompilerGeneratedCoverageRanges(), coveragePointIndex));

                                        // getAddressRanges may throw for restricted entries. In
                                        // that case, emptiness is checked through the memory
                                        // ranges instead.
                                        try {
                                            if (entry.getAddressRanges(CodeCoverageEntry.eCoverageStatus.COVERED).size() == 0) {
                                                ccresultsdump_raf.writeBytes(String.format("* Coverage point [%d] is NOT set as covered. See [Not covered entry #: %d]\n\n", coveragePointIndex, entryIndex));
                                            }
                                        } catch (MDBCommonCodeCoverageException ex) {
                                            if (entry.getMemRanges(CodeCoverageEntry.eCoverageStatus.COVERED).IsEmpty()) {
                                                ccresultsdump_raf.writeBytes(String.format("* Coverage point [%d] is NOT set as covered. See [Not covered entry #: %d]\n\n", coveragePointIndex, entryIndex));
                                            }
                                        }

                                        if (space != CodeCoverageEntry.eRangeSpace.RANGE_SPACE_RESTRICTED) {
                                            List<Pair<Long, Long>> entries = entry.getAddressRanges(CodeCoverageEntry.eCoverageStatus.COVERED);
                                            entries.stream().forEachOrdered(range -> {

                                                try {
                                                    long idx = entries.indexOf(range) + 1;
                                                    String msg = String.format("Covered Address Range[ent: %d, cov_pnt: %d, range: %d]: Begin: 0x%X, End: 0x%X\n",
                                                            entryIndex, coveragePointIndex, idx, range.first(), range.second());
                                                    ccresultsdump_raf.writeBytes(msg);

                                                    // Begin is inclusive and end is exclusive. Only
                                                    // source lines whose address exactly equals a step
                                                    // are printed.
                                                    for (long i = range.first(); i < range.second(); i += increment) {
                                                        for (ISourceLine ln : absoluteLines) {
                                                            if (ln.Address() == i) {
                                                                String line = String.format(" Source line, Address: 0x%X, Function: %s, File: %s, Line: %d\n",
                                                                        ln.Address(), ln.Function(), abbreviateFileName(ln.File()), ln.Line());
                                                                ccresultsdump_raf.writeBytes(line);
                                                            }
                                                        }
                                                    }
                                                    ccresultsdump_raf.writeBytes(String.format("END: %s\n", msg));
                                                } catch (IOException ex) {
                                                    MDBCommonExceptionTrapLogger.LogException(ex, Level.FINER, true);
                                                }
                                            });
                                        } else {
                                            if (entry.getRangeSpace() == CodeCoverageEntry.eRangeSpace.RANGE_SPACE_RESTRICTED) {

                                                entry.getMemRanges(CodeCoverageEntry.eCoverageStatus.COVERED).GetMemoryRanges().forEach(range -> {

                                                    try {
                                                        String msg = String.format("\nCovered Byte Range Length (Restricted License): %d bytes\n", range.Size());
                                                        ccresultsdump_raf.writeBytes(msg);
                                                    } catch (IOException ex) {
                                                        MDBCommonExceptionTrapLogger.LogException(ex, Level.FINER, true);
                                                    }
                                                });

                                            }
                                        }

                                    } catch (MDBCommonCodeCoverageException | IOException ex) {
                                        MDBCommonExceptionTrapLogger.LogException(ex, Level.FINER, true);
                                    }
                                });

                                // The second pass lists the remaining NOT_COVERED ranges and any
                                // partial-coverage candidates recorded during the conversion.
                                ccresultsdump_raf.writeBytes(String.format("[ ---> Evaluating NOT COVERED and PARTIAL COVERAGE ranges <--- ]\n\n"));
                                ccList.stream().forEachOrdered(entry -> {
                                    try {

                                        long entryIndex = ccList.indexOf(entry) + 1;
                                        long coveragePointIndex = entry.getCodeCoveragePointIndex();
                                        long numPoints = entry.getCodeCoveragePointIndex();
                                        CodeCoverageEntry.eRangeSpace space = entry.getRangeSpace();

                                        ccresultsdump_raf.writeBytes(String.format("[ Evaluating Entry #: %d ]\n", entryIndex));
                                        ccresultsdump_raf.writeBytes(String.format("Code Coverage Variable Address: 0x%X, Coverage Ranges: %d, Coverage Point: %d\n\n",
                                                entry.getCodeCoverageVariableAddress(), entry.getNumCompilerGeneratedCoverageRanges(), coveragePointIndex));

                                        try {
                                            if (entry.getAddressRanges(CodeCoverageEntry.eCoverageStatus.NOT_COVERED).size() == 0) {
                                                ccresultsdump_raf.writeBytes(String.format("* Coverage point [%d] is set as covered. See [Covered entry #: %d]\n\n", coveragePointIndex, entryIndex));
                                            }
                                        } catch (MDBCommonCodeCoverageException ex) {
                                            if (entry.getMemRanges(CodeCoverageEntry.eCoverageStatus.NOT_COVERED).IsEmpty()) {
                                                ccresultsdump_raf.writeBytes(String.format("* Coverage point [%d] is set as covered. See [Covered entry #: %d]\n\n", coveragePointIndex, entryIndex));
                                            }
                                        }

                                        if (space != CodeCoverageEntry.eRangeSpace.RANGE_SPACE_RESTRICTED) {
                                            List<Pair<Long, Long>> entries = entry.getAddressRanges(CodeCoverageEntry.eCoverageStatus.NOT_COVERED);
                                            entries.stream().forEachOrdered(range -> {

                                                try {
                                                    long idx = entries.indexOf(range) + 1;
                                                    String msg = String.format("-NOT- Covered Address Range[ent: %d, cov_pnt: %d, range: %d]: Begin: 0x%X, End: 0x%X\n",
                                                            entryIndex, coveragePointIndex, idx, range.first(), range.second());
                                                    ccresultsdump_raf.writeBytes(msg);

                                                    for (long i = range.first(); i < range.second(); i += increment) {
                                                        for (ISourceLine ln : absoluteLines) {
                                                            if (ln.Address() == i) {
                                                                ccresultsdump_raf.writeBytes(String.format(" * Source line, Address: 0x%X, Function: %s, File: %s, Line: %d\n",
                                                                        ln.Address(), ln.Function(), abbreviateFileName(ln.File()), ln.Line()));
                                                            }
                                                        }
                                                    }

                                                    ccresultsdump_raf.writeBytes(String.format("END: %s\n\n", msg));
                                                } catch (IOException ex) {
                                                    MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL, true);
                                                }
                                            });

                                            // Partial candidates are the ranges removed from this
                                            // entry because a COVERED range elsewhere matched
                                            // them.
                                            if (entry.getPartialCoverageAddressRangeEntries().size() != 0) {
                                                String title = "Partial Coverage Range Candidates:\n";
                                                ccresultsdump_raf.writeBytes(title);
                                                entry.getPartialCoverageAddressRangeEntries().stream().forEachOrdered(partial -> {
                                                    try {
                                                        String msg = String.format("-NOT COVERED- Address Range Union with COVERED Address: Begin: 0x%X, End: 0x%X CCVarAddr: 0x%X, CCPoint: %d\n",
                                                                partial.getRange().first(),
                                                                partial.getRange().second(),
                                                                partial.getCCVariableAddressSource(),
                                                                partial.getCCPointIndexSource());
                                                        ccresultsdump_raf.writeBytes(msg);

                                                        for (long i = partial.getRange().first(); i < partial.getRange().second(); i += increment) {
                                                            for (ISourceLine ln : absoluteLines) {
                                                                if (ln.Address() == i) {
                                                                    ccresultsdump_raf.writeBytes(String.format(" * Candidate source line, address: 0x%X, Function: %s, File: %s, Line: %d\n",
                                                                            ln.Address(), ln.Function(), abbreviateFileName(ln.File()), ln.Line()));
                                                                }
                                                            }
                                                        }
                                                    } catch (IOException ex) {
                                                        Exceptions.printStackTrace(ex);
                                                    }
                                                });
                                                ccresultsdump_raf.writeBytes(String.format("END: %s\n\n", title));
                                            }

                                        } else {
                                            if (entry.getRangeSpace() == CodeCoverageEntry.eRangeSpace.RANGE_SPACE_RESTRICTED) {
                                                entry.getMemRanges(CodeCoverageEntry.eCoverageStatus.NOT_COVERED).GetMemoryRanges().forEach(range -> {
                                                    try {
                                                        ccresultsdump_raf.writeBytes(String.format("\n-NOT- Covered Byte Range Length (Restricted License): %d bytes\n", range.Size()));
                                                    } catch (IOException ex) {
                                                        MDBCommonExceptionTrapLogger.LogException(ex, Level.FINER, true);
                                                    }
                                                });
                                            }
                                        }

                                    } catch (MDBCommonCodeCoverageException | IOException ex) {
                                        MDBCommonExceptionTrapLogger.LogException(ex, Level.FINER, true);
                                    }
                                });
                            }

                        } catch (IOException | TranslatorException ex) {
                            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL, true);
                        }
                    } else {
                        // This is reached when coverage info is missing. A note is written to the
                        // already opened file.
                        Optional.ofNullable(ccr).ifPresent(cov -> {
                            if (!cov.hasCodeCoverageInfo()) {
                                try {
                                    ccresultsdump_raf.writeBytes("Raw Code Coverage Dump Enabled, but Coverage Info is NOT available from ELF file.\n");
                                } catch (IOException ex) {
                                    MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL, true);
                                }
                            }
                        });
                    }

                } catch (NullPointerException | IOException ex) {
                    MDBCommonExceptionTrapLogger.LogException(ex, Level.FINER);
                }

            } finally {
                // The file is opened and closed on every dump call. The field holds only the
                // handle for the current call.
                if (ccresultsdump_raf != null) {
                    try {
                        ccresultsdump_raf.close();
                    } catch (IOException ex) {
                        MDBCommonExceptionTrapLogger.LogException(ex, Level.FINER);
                    }
                }
            }

        }
    }

    /**
     * Shortens a path to its last two slash-separated parts, so "a/b/c.c" becomes ".../b/c.c".
     * Paths without '/' and null input are returned unchanged.
     */
    private String abbreviateFileName(String fileName) {
        String[] parts;
        String temp = fileName;
        try {
            parts = fileName.split("/");
            if (parts.length > 1) {
                temp = String.format(".../%s/%s", parts[parts.length - 2], parts[parts.length - 1]);
            }
        } catch (NullPointerException e) {
            //Nothing required
        }
        return temp;
    }

    /**
     * Utility method that will create the file and return the reference based on
     * whether custom or default naming requested. Use of sysPropertyForPath
     * variable allows for key/value driven input for locating path from a
     * system property. If sysPropertyForPath is found and has a value
     * (e.g. path), then this path + FileName is used for creating file. If it's
     * not available, then the file is created in the Desktop folder of 'HOME or
     * HOMEPATH', or if that fails, then returns null. Existing contents are
     * always truncated.
     *
     * @param sysPropertyForPath
     * @param FileName
     * @return
     * @throws IOException
     */
    private RandomAccessFile createDumpFile(String sysPropertyForPath, String FileName, boolean flushContents) throws IOException {
        String dump_cc_location = System.getProperty(sysPropertyForPath, "");
        RandomAccessFile raf = null;
        try {
            if (!dump_cc_location.isEmpty()) {
                String home = this.getHOMEPath();
                // Every '~' in the path is replaced with the home directory, but only when a home
                // directory is known.
                if (((home != null) && (!home.isEmpty())) && (dump_cc_location.indexOf("~") != -1)) {
                    dump_cc_location = dump_cc_location.replace("~", home);
                }
                // Backslashes are normalised to '/' and a trailing '/' is ensured before the file
                // name is appended.
                dump_cc_location = dump_cc_location.replace("\\", "/");
                dump_cc_location += (dump_cc_location.endsWith("/") ? "" : "/");
                raf = new RandomAccessFile(dump_cc_location + FileName, "rw");
                // Setting the length to 0 truncates earlier contents, so each dump starts fresh.
                raf.setLength(0);

            } else { //defaults to HOME/Desktop/FileName
                try {
                    String homePath = this.getHOMEPath();
                    if (homePath != null) {
                        homePath = homePath.replace("\\", "/");
                        raf = new RandomAccessFile(homePath + "/Desktop/" + FileName, "rw");
                        raf.setLength(0);
                    }
                } catch (FileNotFoundException | NullPointerException e) {
                    //nothing for us to do here
                }
            }
        } catch (FileNotFoundException | NullPointerException e) {
            //nothing to do here.
        }
        return raf;
    }

    private String getHOMEPath() {
        // HOME is preferred. Otherwise HOMEDRIVE and HOMEPATH are joined, and if only HOMEPATH is
        // set, it is returned alone.
        String home = System.getenv("HOME");
        if (home == null) {
            String drive = System.getenv("HOMEDRIVE");
            home = System.getenv("HOMEPATH");
            if ((home != null) && (drive != null)) {
                home = drive + home;
            }
        }
        return home;
    }

    @Override
    public void Engage(Assembly assembly) throws PartyException {
        // Stores the assembly that every lookup in this class relies on.
        this.assembly = assembly;
    }

    @Override
    public void Dismiss() {
    }

}
