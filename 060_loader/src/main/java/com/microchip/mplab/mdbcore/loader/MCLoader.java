/*
 * Loads program and debug files into the memory models of an engaged assembly, and saves those
 * memories back out as hex files. Load clears the loadable memories and reads symbol files through
 * the translator. On partitioned devices it decides whether flash is split, using either the
 * partition of each symbol file or a boot-mode field found in a hex image. configureForMultipart
 * then sets partition modes, and loadCodeBlocks copies each code block into the memories that
 * contain it. ValidateConfigBits then checks configuration fields and may turn the debug bit off.
 * Engage must run before any load or save, because those paths read the stored assembly and
 * device.
 */
package com.microchip.mplab.mdbcore.loader;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Option;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.common.db.TranslateEDC;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.CommonUtils;
import com.microchip.mplab.mdbcore.common.debug.ConvUtils;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.LoadHistory;
import com.microchip.mplab.mdbcore.loader.util.ExternalMemoryAllocator;
import com.microchip.mplab.mdbcore.loader.util.MemLoadSave;
import com.microchip.mplab.mdbcore.loader.util.MemoryLoadHistory;
import com.microchip.mplab.mdbcore.loader.util.ProgramMemoryAllocator;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memories.MCMemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.DataFlash;
import com.microchip.mplab.mdbcore.memory.memorytypes.DeviceID;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;
import com.microchip.mplab.mdbcore.program.interfaces.IDebugOther;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.interfaces.ISymbolTable;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderFactory;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderProperty;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;
import com.microchip.mplab.mdbcore.usedmemoryutil.UsedMemoryUtil;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;
import org.w3c.dom.Node;

/**
 * Registered under both the Loader interface and this class, so a Lookup can return the same
 * service for either type.
 */
@ServiceProviders({
    @ServiceProvider(service = Loader.class),
    @ServiceProvider(service = MCLoader.class)
})
public class MCLoader implements Party, Loader, Subject {

    // Partition whose debug programs were last merged into the translator. Only
    // UpdatePartitionDebugInfo sets it, and loadCodeBlocks reads it to decide whether to relocate
    // partition-two code blocks.
    private CommonEnumerations.eProgramMemoryPartition activePartition = CommonEnumerations.eProgramMemoryPartition.ePartitionOne;

    // Address of the first DCR that has a BTMODE bitfield. It is written from inside the stream
    // lambda in Load, because a lambda cannot assign locals. Being static, it is shared by every
    // instance of this class.
    static long fbootAddress = 0;

    // BTMODE field mask shifted into its bit place, for example mask 0x3 at place 4 gives 0x30.
    // Load resets it to 0 together with fbootAddress before each hex scan.
    static long fbootMode = 0;

    // Decides which memory model classes GetMemories wraps. Saveable and Loadable differ only in
    // the classes they accept.
    private interface Filter {

        public boolean Included(Class<? extends MemoryModel> memory);
    }

    // Set by Engage and nulled by Dismiss. Load, Save, validation and GetMemories all read it, so
    // they need an engaged loader.
    private Assembly assembly;

    private xPIC pic;

    // Debug-mode flag. Load overwrites it from its argument, and SetDebug sets it directly.
    private boolean debug = false;

    // Set true when a symbol file carries the EGG or PIC18_XINST attribute flag, and reset to
    // false at the start of each Load. Load rejects the device if the flag is set and the device
    // lacks extended mode; it is also passed to the XINST validation.
    private boolean extinst = true;

    // When true, ValidateConfigBits skips checking XINST fields. It is set from the
    // producer-version check on symbol files that have neither extended-instruction flag.
    private boolean overridePIC18ExtInstValidation = false;

    // Stays true only while every file seen is hex or S-record. XINST validation runs only when it
    // is false, and the debug-cleared warning is shown only when it is true.
    private boolean onlyHex = true;

    // Whether ValidateConfigBits writes the debug bit off. ResetInvalidConfigurationBits sets it,
    // and it starts as true.
    private boolean clearDebugBit = true;

    // Merged translator programs from symbol files whose flash partition is not the default. Load
    // clears it at its start; GetPartition and UpdatePartitionDebugInfo read it.
    private LinkedList<IProgramFile> debugPartitions = new LinkedList<>();

    // Last status passed to Notify, which getLoadStatus returns.
    private eLoadStatus loadStatus = eLoadStatus.eNotLoaded;

    // Each observer maps to the single status it wants, or to null to receive every status. All
    // access is synchronized on this map.
    private final HashMap<Observer, eLoadStatus> observers = new HashMap<>();

    public void MCLoader() {}

    @Override
    public int Load(String file)
    throws LoadException {
        // Wraps the single file in a list so that all Load overloads share the full path in the
        // four-argument version.
        LinkedList<String> l = new LinkedList<>();
        l.add(file);
        return Load(l);
    }

    @Override
    public void Save(String file)
    throws LoadException {
        // Saves only the used memory ranges, not full memories.
        Save(file, false);
    }

    @Override
    public void Save(String file, boolean fullmem)
    throws LoadException {
        try {
            // The hex provider collects code blocks from every saveable memory, then writes them
            // all in one INHX32 file.
            IProgramFileProviderFactory progfact = Lookup.getDefault().lookup(IProgramFileProviderFactory.class);
            IProgramFile program = progfact.getProvider(IProgramFileProviderProperty.eProgramFileType.HexFile);
            // Clears any blocks left from an earlier use of this provider instance, so they do not
            // leak into this file.
            program.clearCodeBlocks();
            // With clear set to true this writes the debug bit off in configuration memory, so the
            // saved image and the live model both carry the off value.
            IsDebugEnabled(true);
            LinkedList<MemLoadSave> mems = GetMemories(new Saveable());
            for (MemLoadSave mem : mems) {
                // With fullmem false, calculateRanges limits the saved data to the ranges that
                // UsedMemoryUtil reports as used.
                Collection<MemoryRange> ranges = calculateRanges(mem.getModel(), fullmem);
                for (CODEBLOCK cb : mem.Save(ranges))
                    program.addCodeBlock(cb);
            }
            // Wrappers are destroyed only after every memory has produced its blocks.
            for (MemLoadSave mls : mems)
                MemLoadSave.destroy(mls);
            program.Save(file, pic, IProgramFile.eFileFormat.INHX32);
        } catch (Exception ex) {
            // Every failure, including provider lookup or write errors, reaches the caller as a
            // LoadException.
            throw new LoadException(ex);
        }
    }

    @Override
    public void Save(String file, List<Class<? extends MemoryModel>> memories)
    throws LoadException {
        try {
            IProgramFileProviderFactory progfact = Lookup.getDefault().lookup(IProgramFileProviderFactory.class);
            IProgramFile program = progfact.getProvider(IProgramFileProviderProperty.eProgramFileType.HexFile);
            program.clearCodeBlocks();
            IsDebugEnabled(true);
            for (Class<? extends MemoryModel> cls : memories) {
                // Classes with no model in the assembly lookup are skipped, so an unknown memory
                // class adds nothing to the file.
                MemoryModel mem = assembly.getLookup().lookup(cls);
                if (mem != null) {
                    MemLoadSave mls = MemLoadSave.create(mem, pic);
                    // Each requested memory is saved over all of its component memories, not only
                    // the used ranges.
                    Collection<MemoryRange> ranges = calculateRanges(mls.getModel(), true);
                    for (CODEBLOCK cb : mls.Save(ranges))
                        program.addCodeBlock(cb);
                    MemLoadSave.destroy(mls);
                }
            }
            program.Save(file, pic, IProgramFile.eFileFormat.INHX32);
        } catch (Exception ex) {
            throw new LoadException(ex);
        }
    }

    @Override
    public int Load(List<String> files)
    throws LoadException {
        // No separate debug files, production mode, and no output sink.
        return Load(files, null, false, null);
    }

    @Override
    public int Load(List<String> files, Loader.Output out)
    throws LoadException {
        return Load(files, null, false, out);
    }

    @Override
    public int Load(List<String> codefiles, List<String> debugfiles, boolean debug, Loader.Output out)
    throws LoadException {
        // Holds the debug-bit state that ValidateConfigBits reports, 1 or 0, and is returned to
        // the caller.
        int ret = 0;
        // Each file may overwrite this flag; the last file that assigns it decides the partition
        // mode passed to configureForMultipart and loadCodeBlocks.
        boolean multipart = false;
        boolean debugFileModified = false;
        // Per-load flags are reset so that state from a previous load cannot affect validation of
        // this one.
        this.onlyHex = true;
        this.extinst = false;
        this.overridePIC18ExtInstValidation = false;
        this.debug = debug;
        debugPartitions.clear();
        // Files that provide symbols and debug information; the code files themselves stay in
        // codefiles.
        List<String> dbginfo = debugfiles;

        // In debug mode, or when no separate debug files are given, symbols come from the code
        // files themselves.
        if (debug || debugfiles == null || debugfiles.isEmpty()) {
            dbginfo = codefiles;
        }

        try {
            // GetMemories puts program memory first and configuration bits next, which later
            // lookups and block loading depend on.
            LinkedList<MemLoadSave> mems = GetMemories(new Loadable());
            for (MemLoadSave mem : mems) {
                MemoryModel model = mem.getModel();
                // Configuration bits are not cleared, so their values from before this load stay
                // until a loaded image overwrites them.
                if (model instanceof ConfigurationBits == false) {
                    mem.getMemory().Clear();
                }
                if (model instanceof MCMemoryModel) {
                    MCMemoryModel mcmm = (MCMemoryModel) mem.getModel();
                    mcmm.Notify(new MemoryEvent(MemoryEvent.EVENTS.CLEARED));
                }
            }
            // The virtual address translation table is emptied, since blocks are allocated again
            // from this load's files.
            VATT vatt = assembly.getLookup().lookup(VATT.class);
            if (vatt != null) {
                vatt.Clear();
            }
            ITranslator trans = assembly.getLookup().lookup(ITranslator.class);
            try {
                // Dual-partition devices are always treated as having modified debug files, so
                // their symbols are always reloaded. Otherwise, the first modified file found in
                // debug mode is enough.
                if (!assembly.GetDevice().hasDualPartitionFeature()) {
                    for (String file : dbginfo) {
                        if (debug && trans.isDebugObjectFileModified(file)) {
                            debugFileModified = true;
                            break;
                        }
                    }
                } else {
                    debugFileModified = true;
                }
            } catch (NullPointerException npe) {
                // An NPE in this check is only logged, and debugFileModified keeps whatever value
                // it had reached.
                MPLABLogger.mplog.log(Level.FINEST, String.format("NPE while checking for debug file modification"));
            }

            // The translator keeps its merged programs only in debug mode with unchanged debug
            // files; in every other case it starts empty and is rebuilt below.
            if (!debug || debugFileModified) {
                trans.ClearAllPrograms();
            }
            IProgramFileProviderFactory progfact = Lookup.getDefault().lookup(IProgramFileProviderFactory.class);
            // The overlap table is measured in program-memory word units when program memory
            // exists, otherwise with the table's defaults.
            MemoryModel progMem = MemLoadSave.findMemoryModel(mems, ProgramMemory.class);
            MemoryRangeTable mrt;
            if (progMem != null) {
                mrt = new MemoryRangeTable(progMem.WordSize(), progMem.WordIncrement());
            } else {
                mrt = new MemoryRangeTable();
            }
            for (String file : dbginfo) {
                IProgramFile program = progfact.getProvider(file, pic);
                if (program == null) { // no reader knows the file's content
                    throw new ProgramFileProcessingException(String.format(NbBundle.getMessage(MCLoader.class, "ERR_UnrecognizedFile"), file),
                                                             ProgramFileProcessingException.ePFPException.E_FILE_UNRECOGNIZED_FORMAT);
                }
                // Anything that is neither hex nor S-record is treated as a symbol file. The hex
                // and S-record case falls to the else branch.
                if (!program.isSupported(IProgramFileProviderProperty.eProgramFileType.HexFile) &&
                    !program.isSupported(IProgramFileProviderProperty.eProgramFileType.SRecordFile)) {
                    // Same condition that decided whether the translator was cleared above, so
                    // symbols are reloaded exactly when the translator was emptied.
                    boolean refreshDebugInfo = (!debug || debugFileModified);

                    MPLABLogger.mplog.log(Level.FINEST, String.format("Loading debugging and symbol information from %s", file));
                    if (out != null) {
                        // When every code file is hex, this symbol file only adds optional
                        // symbols, and the message says so.
                        if (refreshDebugInfo && containsOnlyHexFiles(codefiles)) {
                            out.PrintMessage(String.format(NbBundle.getMessage(MCLoader.class, "CTL_Optional_SymbolFile_Load"), file));
                        } else if (debug && debugFileModified) {
                            out.PrintMessage(String.format(NbBundle.getMessage(MCLoader.class, "CTL_LoadingSymbolsFile"), file));
                        } else if (debug) {
                            out.PrintMessage(String.format(NbBundle.getMessage(MCLoader.class, "CTL_NotLoadingSymbolsFile"), file));
                        }
                    }
                    onlyHex = false;
                    if (refreshDebugInfo) {
                        long t1 = System.currentTimeMillis();
                        // For families that support it, symbols load on demand. If that is
                        // unsupported or fails, the code falls back to a full LoadSymbols, and it
                        // reports a missing debug aranges section before falling back.
                        if (CommonUtils.canSupportOnDemandElfSymbolProcessing(assembly.GetDevice().getFamily())) {
                            try {
                                program.loadOnDemandSymbols();
                            } catch (UnsupportedOperationException | ProgramFileProcessingException ex) {
                                if (out != null &&
                                    ProgramFileProcessingException.class.isAssignableFrom(ex.getClass()) &&
                                    ((ProgramFileProcessingException) ex).getInternalErrValue() == ProgramFileProcessingException.ePFPException
                                                                                                       .E_ELF_FILE_MISSING_DEBUG_ARANGES_SECTION) {
                                    out.PrintError(NbBundle.getMessage(MCLoader.class,
                                                                       "ERR_MissingELFDebugArangesFILE"));
                                }
                                program.LoadSymbols();
                            }
                        } else {
                            program.LoadSymbols();
                        }
                        // The elapsed time is printed in seconds, for example 1500 ms gives
                        // 1.500000.
                        long t2 = System.currentTimeMillis();
                        if (CommonUtils.displaySymbolLoadTime() && out != null) {
                            out.PrintMessage(String.format("* Symbol Processing Time (Seconds) = %f\n",
                                                           (float) (t2 - t1) / (float) 1000));
                        }


                    }
                    // A symbol file built for a specific partition marks the load as multipart.
                    multipart = program.getFlashPartition() !=
                                CommonEnumerations.eProgramMemoryPartition.eDefaultPartition;
                    // For files with the VIRTUAL attribute, every range of program memory the file
                    // uses is reserved in the VATT.
                    if ((program.getAttributeFlags() & IProgramFile.e8BitElfFlags.VIRTUAL.value()) != 0 && vatt != null) {
                        for (MemoryRange m : program.getMemoryUsage(IProgramFile.ePragmaTypes.PRG_MEM_ALL)) {
                            vatt.AllocateBlock(m.Address(), m.Size());
                        }
                    }
                    if ((program.getAttributeFlags() & IProgramFile.e8BitElfFlags.EGG.value()) != 0) {
                        extinst = true;
                    } else if ((program.getAttributeFlags() & IProgramFile.e8BitElfFlags.PIC18_XINST.value()) != 0) {
                        extinst = true;
                    } else {
                        // With neither extended-instruction flag set, the producer version decides
                        // whether XINST validation is skipped.
                        overridePIC18ExtInstValidation = checkXC8ExtendedInstructionBitBroken(program);
                    }
                    if (refreshDebugInfo) {
                        // The merged program replaces the local one, so debugPartitions stores the
                        // translator's version.
                        program = trans.MergeProgram(program, false);
                    }
                    if (multipart) {
                        debugPartitions.add(program);
                    }
                    // Symbol files skip the hex-symbol merge at the end of the loop.
                    continue;
                } else {
                    // Only devices with named partitions read the boot-mode field from a hex
                    // image.
                    if (!pic.getIDOntoPartition().isEmpty()) {
                        program.LoadCode();
                        Collection<CODEBLOCK> codeBlocks = program.getCodeBlocks();
                        MemoryModel cfgMem = MemLoadSave.findMemoryModel(mems, ConfigurationBits.class);
                        // Both default to 1, so without configuration memory the address and byte
                        // offsets below are equal.
                        long cfgWordInc = 1L;
                        long cfgWordSize = 1L;
                        if (cfgMem != null) {
                            cfgWordSize = cfgMem.WordSize();
                            cfgWordInc = cfgMem.WordIncrement();
                        } else {
                            MPLABLogger.mplog.log(Level.FINEST, String.format(
                                "Configuration memory not present. Failed attempt to determine configuration register word attributes for file: %s",
                                file));
                        }
                        fbootMode = 0;
                        fbootAddress = 0;
                        // Finds the first DCR that has a BTMODE bitfield. The filter lambda
                        // records that DCR's address and shifted mask in the static fields as it
                        // matches, and findFirst stops the stream there.
                        Optional<Map.Entry<Long, DCR>> fbootResult = assembly.GetDevice().getRegisterMap()
                            .getDCRsByAddress().entrySet().stream().
                            filter(e -> e.getValue().getBitfields().stream().
                            anyMatch(field -> {
                                if (field.getName().equalsIgnoreCase("BTMODE")) {
                                    fbootAddress = e.getKey();
                                    fbootMode = field.getMask() << field.getPlace().intValue();
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                            )
                            ).findFirst();
                        if (fbootResult.isPresent()) {
                            for (CODEBLOCK codeBlock : codeBlocks) {
                                long startAddress = codeBlock.getAddress();
                                // Converts the block size in bytes to an address span. For
                                // example, with word size 3 and increment 2, a 6-byte block at
                                // 0x1000 spans up to 0x1004.
                                long endAddress = startAddress + codeBlock.getSize() * cfgWordInc / cfgWordSize;
                                if (startAddress <= fbootAddress && fbootAddress < endAddress) {
                                    byte[] buffer = codeBlock.getCode();
                                    // Converts the address offset back to a byte offset, so in the
                                    // example above an fbootAddress of 0x1002 gives index 3.
                                    int index = (int) ((fbootAddress - startAddress) * cfgWordSize / cfgWordInc);
                                    // Assembles four bytes least significant first into a 32-bit
                                    // value. The block must hold four bytes from that index
                                    // onward.
                                    long value = (((long) buffer[index + 3] & 0xffL) << 24) |
                                                 (((long) buffer[index + 2] & 0xffL) << 16) |
                                                 (((long) buffer[index + 1] & 0xffL) << 8) | ((long) buffer[index] &
                                                                                               0xffL);
                                    // Multipart when any BTMODE bit is clear. For example, mode
                                    // 0x3 and value 0x1 give (0x1 ^ 0x3) = 0x2, which is nonzero,
                                    // so the load is multipart.
                                    multipart = ((value & fbootMode) ^ fbootMode) != 0;
                                    break;

                                }
                            }
                        } else {
                            MPLABLogger.mplog
                                .log(Level.FINEST, String.format(
                                    "FBOOT information not resolved successfully from Configuration memory. Failed attempt to determine partition configuration while loading hex file: %s",
                                    file));
                        }
                    }
                }
                if (debug) {
                    // In debug mode, hex and S-record files are merged into the translator too,
                    // but only when they carry a reset-handler symbol.
                    translatorMergeOfHexDebuggableSymbol(program, trans);
                }
            }
            // Must run before loadCodeBlocks, because it sets activePartition, and that decides
            // whether partition-two blocks are relocated.
            configureForMultipart(multipart, mems, out);

            // The same overlap table is used for every code file, so overlaps between files are
            // reported as well as overlaps within one file.
            loadCodeBlocks(codefiles, out, progfact, mems, vatt, multipart, mrt);

            /*
             * allocate the SFR and RAM regions in the VATT for PIC32 (a HEX image names no RAM,
             * whose virtual addresses the Data Memory view shows)
             */
            if (pic.getFamily() == FamilyDefinitions.Family.PIC32 && vatt != null) {
                // SFR and GPR regions are allocated together in the VATT for PIC32.
                List<Node> regions = new ArrayList<>(pic.getMainPartition().getSFRRegions());
                regions.addAll(pic.getMainPartition().getGPRRegions());
                for (Node n : regions) {
                    Region r = new Region(n);
                    // The KSEG1 address is used so the block is allocated in the uncached
                    // segment.
                    long regionStart = vatt.GetVirtualAddress(r.getBeginAddr(), VATT.KSEG.KSEG1); // prevent getting into a cached region
                    // The allocated size is the region's end address minus its begin address.
                    vatt.AllocateBlock(regionStart, r.getEndAddr() - r.getBeginAddr());
                }
            }
            // Runs after all code is loaded, so configuration values from the image are the ones
            // validated.
            ret = ValidateConfigBits(out);

            // A LoadException thrown here is caught by the handler below and wrapped again in
            // another LoadException.
            if (extinst && !pic.has18ExtendedMode() && pic.getSubFamily() != FamilyDefinitions.SubFamily.MidrangeEnh)
                throw new LoadException(String.format(NbBundle.getMessage(MCLoader.class, "ERR_NotEGGPart"),
                                                      assembly.GetDeviceName()));
            for (MemLoadSave mem : mems) {
                // The change event is sent to each memory before its wrapper is destroyed.
                mem.getMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
                MemLoadSave.destroy(mem);
            }
            // The final status tells debug loads with reloaded symbols apart from debug code-only
            // loads and production loads.
            if (debugFileModified && debug) {
                this.Notify(eLoadStatus.eDebugLoad);
            } else if (debug) {
                this.Notify(eLoadStatus.eDebugLoadCode);
            } else {
                this.Notify(eLoadStatus.eProductionLoadCode);
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.FINER);
            // Observers hear eLoadFailed before the exception reaches the caller.
            this.Notify(eLoadStatus.eLoadFailed);
            throw new LoadException(ex);
        }
        return ret;
    }
    /*
     * XC8 compilers older than the fixed version set the XINST flag incorrectly; detect these
     * so that the XINST validation can be skipped.
     */

    static boolean checkXC8ExtendedInstructionBitBroken(IProgramFile program) {
        // Stays false whenever the producer is missing, does not match, or parsing throws.
        boolean xinstBitIsBroken = false;

        try {
            IDebugOther dbgOther = program.getDebugOther();
            if (dbgOther != null) {
                String producer = dbgOther.get_ASM_LanguageProducer();

                if (producer == null) {
                    producer = "unknown";
                } else {
                    producer = producer.toLowerCase();
                }

                // Lower-casing the producer first makes the match case-insensitive.
                Matcher m = Pattern.compile(".*xc8\\s+compiler\\s+v.*").matcher(producer);
                if (m.matches()) {
                    final int compilerpos = producer.indexOf("compiler") + "compiler".length();
                    // indexOf finds the first "v" and the first "." anywhere in the producer
                    // string, not just after "compiler".
                    final int verpos = producer.indexOf("v");
                    final int dotpos = producer.indexOf(".");
                    if (verpos != -1 && dotpos != -1 && compilerpos != -1 && verpos > compilerpos) {
                        final int major = verpos + 1;
                        final int minor = dotpos + 1;
                        // Takes the text from after "v" up to two characters past the dot. For
                        // example, "compiler v2.31" yields "2.31", which parses to 2.31.
                        String verstr = producer.substring(major, minor + 2); // major.minor

                        /*
                         * fixed version defaults to 2.35, overridable via the xc8_picassembler_XINST_fixed_version property
                         */
                        String xc8XINSTOverrideVer = System
                            .getProperty("xc8_picassembler_XINST_fixed_version", "2.35");
                        final float maxXC8_XINST_version_skip = Float.parseFloat(xc8XINSTOverrideVer);
                        Float langToolVer = Float.parseFloat(verstr);

                        // A version below the limit counts as broken. For example, 2.31 is below
                        // 2.35, so this returns true and XINST validation is skipped.
                        if (langToolVer < maxXC8_XINST_version_skip) {
                            xinstBitIsBroken = true;
                        }
                    }
                }
            }
        } catch (Exception e) {      }
        return xinstBitIsBroken;
    }
    /*
     * if the file's symbol table contains __Reset_Handler, the file is merged with the translator
     */

    private void translatorMergeOfHexDebuggableSymbol(final IProgramFile program, final ITranslator trans) {

        try {
            // Symbols are loaded first so the symbol table can be searched.
            program.LoadSymbols();
            // A null symbol table, or no __Reset_Handler symbol, leaves the translator unchanged.
            Optional.ofNullable(program.getSymbolTable()).ifPresent(
                new Consumer<ISymbolTable>() {
                @Override
                public void accept(final ISymbolTable symTab) {
                    if (Optional.ofNullable(symTab.FindFirstOccurenceOfSymbol("__Reset_Handler")).isPresent()) {
                        try {
                            trans.MergeProgram(program, false);

                        } catch (TranslatorException ex) {
                            MDBCommonExceptionTrapLogger.LogException(ex, Level.FINER);
                        }
                    }
                }
            }
            );
        } catch (NullPointerException | ProgramFileProcessingException ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.FINER);
        }

    }

    public void NotifyFileEvent(Loader.eLoadStatus s, String file) {
        // Because enum constants are singletons, the file name is stored on the shared constant
        // and stays there until the next call overwrites it.
        Loader.eLoadStatus evt = s;
        evt.file = file;
        this.Notify(evt);
    }

    private void loadCodeBlocks(List<String> codefiles, Loader.Output out, IProgramFileProviderFactory progfact,
                                LinkedList<MemLoadSave> mems, VATT vatt, boolean multipart, MemoryRangeTable mrt)
    throws ProgramFileProcessingException, MissingResourceException, IOException {
        int total;
        // Casts the LoadHistory service to MemoryLoadHistory, then clears every earlier record
        // before the blocks are loaded.
        MemoryLoadHistory memLoadHist = (MemoryLoadHistory) assembly.getLookup().lookup(LoadHistory.class);

        memLoadHist.clearAllHistory(); // prepare for code block loads

        for (String file : codefiles) {
            MPLABLogger.mplog.log(Level.FINEST, String.format("Loading program code from %s", file));
            if (out != null) {
                out.PrintMessage(String.format(NbBundle.getMessage(MCLoader.class, "CTL_LoadingFile"), file));
            }
            this.NotifyFileEvent(eLoadStatus.eLoadingCode, file);

            // A new provider reads the code of each file, separate from the one used for its
            // symbols.
            IProgramFile programFile = progfact.getProvider(file, pic);
            programFile.LoadCode();

            // Partition comes from a matching debug program, or the default partition if none
            // matches.
            CommonEnumerations.eProgramMemoryPartition codePartitionNumber = GetPartition(file);
            boolean ishex = programFile.isSupported(IProgramFileProviderProperty.eProgramFileType.HexFile) ||
                            programFile.isSupported(IProgramFileProviderProperty.eProgramFileType.SRecordFile);

            if (!ishex) {
                onlyHex = false;
            }
            // all memories share the same address mode
            for (MemLoadSave mem : mems) {
                // Hex and S-record addresses are physical, while other formats use virtual
                // addresses; every memory wrapper switches mode for each file.
                mem.SetAddressMode(ishex ? MemLoadSave.ADDRESS_MODE.PHYSICAL : MemLoadSave.ADDRESS_MODE.VIRTUAL);
            }
            ExternalMemoryAllocator eml = new ExternalMemoryAllocator(pic);
            MemoryModel progMem = MemLoadSave.findMemoryModel(mems, ProgramMemory.class);
            // Both allocators may resize the program memory model to fit the ranges the file uses,
            // before any block is loaded.
            eml.adjustModelToFitUsedRanges(programFile, progMem);
            ProgramMemoryAllocator pml = new ProgramMemoryAllocator();
            pml.adjustModelToFitUsedRanges(programFile, progMem);
            boolean warned_overlap = false, warned_extra = false;
            Collection<CODEBLOCK> cbs = programFile.getCodeBlocks();

            // Relocation applies only to non-hex partition-two files, and only when
            // activePartition differs from partition two. After a multipart configureForMultipart,
            // activePartition is eAllPartitions, so it applies.
            boolean offsetInactive = !ishex && multipart &&
                                     codePartitionNumber ==
                                     CommonEnumerations.eProgramMemoryPartition.ePartitionTwo &&
                                     activePartition != codePartitionNumber;

            long p1BeginAddr = 0;
            long p2BeginAddr = 0;
            long p1DCRBeginAddr = 0;
            long p2DCRBeginAddr = 0;

            Pair<Long, Long> p1DCRRange = null;
            Pair<Long, Long> p2DCRRange = null;
            Pair<Long, Long> p1Range = null;
            Pair<Long, Long> p2Range = null;

            // Reads the start addresses of the code and DCR ranges of both partitions. Slave cores
            // have no DCR ranges here, and WORM devices take partition one's range from "first"
            // rather than "only".
            if (multipart) {
                if (this.pic.isSlaveCore()) {
                    p1Range = ((xMemoryPartition) pic.getIDOntoPartition().get("first")).getInstRange();
                    p1BeginAddr = p1Range.first;
                    Pair<Long, Long> range = pic.getProgramSubSpaceRangeByID("second");
                    p2BeginAddr = range.first;
                } else {
                    if (pic.getIDOntoPartition().get("only").hasWORM()) {
                        p1Range = ((xMemoryPartition) pic.getIDOntoPartition().get("first")).getInstRange();
                        p1BeginAddr = p1Range.first;
                        p1DCRRange = ((xMemoryPartition) pic.getIDOntoPartition().get("first")).getDCRRange();
                        p1DCRBeginAddr = p1DCRRange.first;
                    } else {
                        p1Range = ((xMemoryPartition) pic.getIDOntoPartition().get("only")).getInstRange();
                        p1BeginAddr = p1Range.first;
                        p1DCRRange = ((xMemoryPartition) pic.getIDOntoPartition().get("only")).getDCRRange();
                        p1DCRBeginAddr = p1DCRRange.first;
                    }
                    p2Range = ((xMemoryPartition) pic.getIDOntoPartition().get("second")).getInstRange();
                    p2BeginAddr = p2Range.first;
                    p2DCRRange = ((xMemoryPartition) pic.getIDOntoPartition().get("second")).getDCRRange();
                    p2DCRBeginAddr = p2DCRRange.first;
                }
            }
            try {
                Set<MemoryModel> notifyLoad = new HashSet<>();
                for (CODEBLOCK cb : cbs) {
                    /*
                     * For non-hex files on multipart devices, code blocks of the inactive partition
                     * are moved into the range of the second partition
                     */

                    if (offsetInactive) {
                        long cbBeginAddr = cb.getAddress();
                        // On WORM devices the partition-two start is added as an absolute amount.
                        // For example, with p2BeginAddr 0x400000, a block at 0x1000 moves to
                        // 0x401000.
                        if (pic.getIDOntoPartition().get("only").hasWORM()) {
                            if (cbBeginAddr >= p1Range.first && cbBeginAddr <= p1Range.second) {
                                cb.setAddress(cbBeginAddr + p2BeginAddr);
                            } else if (cbBeginAddr >= p1DCRRange.first && cbBeginAddr <= p1DCRRange.second) {
                                cb.setAddress(cbBeginAddr + p2BeginAddr);
                            }
                        } else {
                            if (this.pic.isSlaveCore()) {
                                if (cbBeginAddr >= p1Range.first && cbBeginAddr <= p1Range.second) {
                                    cb.setAddress(cbBeginAddr + p2BeginAddr);
                                }
                            } else {
                                // Without all four ranges, an exception aborts this file's load,
                                // which the handler below reports.
                                if (p1Range == null || p2Range == null || p1DCRRange == null || p2DCRRange == null) {
                                    throw new MDBCommonDebugException(
                                        NbBundle.getMessage(MCLoader.class, "ERR_MultiPartitionLoadFailure", file));
                                }

                                if (cbBeginAddr >= p1DCRRange.first && cbBeginAddr <= p1DCRRange.second) {
                                    // DCR blocks of the inactive partition are shifted by the
                                    // difference of the two DCR start addresses.
                                    cb.setAddress(cbBeginAddr + (p2DCRBeginAddr - p1DCRBeginAddr));
                                } else if (cbBeginAddr >= p1Range.first && cbBeginAddr <= p1Range.second) {
                                    // Code blocks are shifted by the distance between the two
                                    // partition starts. For example, with starts 0x0 and 0x400000,
                                    // a block at 0x1000 moves to 0x401000.
                                    cb.setAddress(cbBeginAddr + (p2BeginAddr - p1BeginAddr));
                                }
                            }
                        }
                    }

                    boolean isDebug = false;
                    // The assignment inside assert runs only when assertions are enabled, so the
                    // overlap trace below prints only then.
                    assert (isDebug = true) == true;
                    if (isDebug && mrt.Intersects(cb.getAddress(), cb.getSize())) {

                        byte[] code = cb.getCode();
                        System.out.println(String.format("file: %s", file));
                        String value = IntStream.range(0, Math.min(8, code.length))
                            .mapToObj(i -> String.format("%02x", code[i]))
                            .reduce((acc, v) -> acc + v)
                            .get();
                        CommonUtils.safeSystemOutDebugMessage(String.format(
                            "Section Object Name: %s, Address: 0x%X,  Data: 0x%s...\n", cb.getSourceObjectName(),
                            cb.getAddress(), value));
                    }
                    // Warn about overlap once per file
                    if (out != null && !warned_overlap && mrt.Intersects(cb.getAddress(), cb.getSize())) {
                        byte[] code = cb.getCode();
                        // Shows up to the first eight bytes as hex. For example, bytes 0x12 and
                        // 0xAB give "12ab".
                        String data = IntStream.range(0, Math.min(8, code.length))
                            .mapToObj(i -> String.format("%02x", code[i]))
                            .reduce((acc, v) -> acc + v)
                            .get();
                        out.PrintMessage(String.format("%s Address: 0x%X, Data: 0x%s...",
                                                       NbBundle.getMessage(MCLoader.class, "Formatted_ERR_OverlappingCode",
                                                                           fileFromPath(file)), cb.getAddress(),
                                                       data));
                        warned_overlap = true;
                    }

                    // Load counts the bytes each memory accepts. A block that spans several
                    // memories is split across them in list order, and the loop stops once the
                    // whole block is placed.
                    total = 0;
                    for (MemLoadSave mem : mems) {
                        if (mem.Contains(cb)) {
                            total += mem.Load(cb);
                            notifyLoad.add(mem.getModel());
                            if (total == cb.getSize()) {
                                // The history is updated only in the memory whose load completes
                                // the block, and it records the block's full address and size
                                // there.
                                updateMemoryLoadHistory(memLoadHist, mem.getModel(), cb.getAddress(), cb.getSize());
                                break;
                            }
                        }
                    }
                    if (total > 0) {
                        // Even a partly loaded block is recorded, so later overlapping blocks are
                        // reported.
                        mrt.Add(cb.getAddress(), cb.getSize());
                    }

                    // A block not fully loaded means part of it fell outside every memory, which
                    // is reported once per file.
                    if (out != null && !warned_extra && total != cb.getSize()) {
                        out.PrintError(String.format(NbBundle.getMessage(MCLoader.class, "ERR_UnloadedCode"),
                                                     file, this.assembly.GetDeviceName(), cb.getAddress(),
                                                     cb.getSize()));
                        warned_extra = true;
                    }
                }
                // Each memory that received data gets one LOADED event per file, not one per
                // block.
                for (MemoryModel mm : notifyLoad) {
                    if (mm instanceof MCMemoryModel) {
                        MCMemoryModel mcmm = (MCMemoryModel) mm;
                        mcmm.Notify(new MemoryEvent(MemoryEvent.EVENTS.LOADED));
                    }
                }
                this.NotifyFileEvent(eLoadStatus.eLoadedCode, file);
            } catch (Exception ex) {
                // Failures are logged and reported per file, and loading continues with the next
                // code file.
                MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL,true);

                this.NotifyFileEvent(eLoadStatus.eLoadCodeFailed, file);
                if (out != null) {
                    out.PrintError(NbBundle.getMessage(MCLoader.class, "ERR_LoadFailure",
                                                       ex.getClass().getName(), file));
                }
            }
        }
    }

    private String fileFromPath(String fileName) {
        // Both separators are treated alike. For example, "C:\\a\\b.hex" gives "b.hex".
        int i = fileName.replaceAll("\\\\", "/").lastIndexOf("/");
        return i >= 0 ? fileName.substring(i + 1) : fileName;
    }

    private void configureForMultipart(boolean multipart, LinkedList<MemLoadSave> mems, Loader.Output out) {
        // Devices without named partitions keep their memory modes unchanged.
        if (pic.getIDOntoPartition().isEmpty()) {

            return;
        }

        CommonEnumerations.eProgramMemoryPartition activePart = CommonEnumerations.eProgramMemoryPartition.ePartitionOne;
        List<CommonEnumerations.eProgramMemoryPartition> partitionIDs = new ArrayList<>();

        debugPartitions.forEach((p) -> {
            partitionIDs.add(p.getFlashPartition());
        }
        );

        // Partition one stays active when any debug program targets it, or when there are no debug
        // programs. Otherwise the lowest partition in enum order is chosen.
        if (!partitionIDs.contains(activePart) && !partitionIDs.isEmpty()) {
            Collections.sort(partitionIDs);
            activePart = partitionIDs.get(0);
        }

        for (MemLoadSave mem : mems) {
            MemoryModel model = mem.getModel();
            if (model instanceof MultiPartition) {
                MultiPartition mp = (MultiPartition) model;
                // Multipart loads put each partitioned memory in MULTIPLE mode, and other loads
                // use UNIFIED mode, with the chosen active partition.
                mp.SetMode(multipart ? MultiPartition.MODE.MULTIPLE : MultiPartition.MODE.UNIFIED);
                mp.SetActivePartition(activePart.value());
            }
        }
        // Multipart loads merge every partition's debug program, while unified loads merge only
        // the active partition's program.
        if (multipart) { // multiple
            this.UpdatePartitionDebugInfo(CommonEnumerations.eProgramMemoryPartition.eAllPartitions);
        } else { // unified
            this.UpdatePartitionDebugInfo(activePart);
        }
        // Warns whenever debug programs left partition one unloaded and another partition became
        // active.
        if (activePart != CommonEnumerations.eProgramMemoryPartition.ePartitionOne) {
            String s = String.format(NbBundle.getMessage(MCLoader.class, "ERR_ActivePartitionNotLoaded"));
            MPLABLogger.mplog.log(Level.WARNING, s);
            if (out != null) {
                out.PrintError(s);
            }
        }
    }

    private CommonEnumerations.eProgramMemoryPartition GetPartition(String file) {
        // Matches file names exactly, and only multipart debug programs are stored here.
        for (IProgramFile program : debugPartitions) {
            if (program.getFileName().equals(file)) {
                return program.getFlashPartition();
            }
        }

        return CommonEnumerations.eProgramMemoryPartition.eDefaultPartition;
    }

    @Override
    @Deprecated
    public void SetActivePartition(int partnum) {
        // Converts the number to a partition value and rebuilds the translator's programs for it.
        this.UpdatePartitionDebugInfo(CommonEnumerations.eProgramMemoryPartition.get(partnum));
    }

    @Override
    public void UpdatePartitionDebugInfo(CommonEnumerations.eProgramMemoryPartition partNum) {
        // With no partitioned debug programs, neither the translator nor activePartition changes.
        if (!debugPartitions.isEmpty()) {
            this.activePartition = partNum;
            ITranslator trans = this.assembly.getLookup().lookup(ITranslator.class);

            try {
                // The translator is emptied and rebuilt from debugPartitions. An exception from
                // any merge stops the remaining merges.
                trans.ClearAllPrograms();
                for (IProgramFile program : debugPartitions) {
                    if (partNum == CommonEnumerations.eProgramMemoryPartition.eAllPartitions) {
                        trans.MergeProgram(program, false);
                    } else if (program.getFlashPartition() == partNum) {
                        trans.MergeProgram(program, false);
                    }
                }
            } catch (Exception e) {}

        }
    }

    @Override
    public void SetDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public boolean IsDebug() {
        return this.debug;
    }

    @Override
    public eLoadStatus getLoadStatus() {

        return this.loadStatus;
    }

    @Override
    public void ResetInvalidConfigurationBits(boolean auto) {
        // True makes ValidateConfigBits write the debug bit off in configuration memory, and false
        // leaves it as loaded.
        this.clearDebugBit = auto;
    }


    public void Engage(Assembly asm)
    throws PartyException {
        // Stores the assembly and its device, which the loading, saving and validation methods
        // use.
        this.assembly = asm;
        this.pic = asm.GetDevice();
    }

    public void Dismiss() {
        this.assembly = null;
        this.pic = null;
    }

    @SuppressWarnings("unchecked")
    public boolean Attach(Observer who, Object what) {
        synchronized (this.observers) {
            // Rejects a null observer, a filter that is not a load status, or an observer already
            // attached.
            if (who == null ||
                !(what == null || what instanceof eLoadStatus) || this.observers.containsKey(who)) {
                return false;
            }
            // The filter stored here may be null, which Notify treats as wanting every status.
            return (this.observers.put(who, (eLoadStatus) what) != null);
        }
    }

    @SuppressWarnings("unchecked")
    public boolean Detach(Observer who, Object what) {
        synchronized (this.observers) {
            // Removes the observer whatever filter it was attached with. The what argument is not
            // used.
            if (who == null || !this.observers.containsKey(who)) {
                return false;
            }
            return this.observers.remove(who) != null;
        }
    }

    @SuppressWarnings("unchecked")
    public void Notify(Object what) {
        assert (what instanceof eLoadStatus);
        // The status is recorded before observers are told, so getLoadStatus already returns it
        // during their callbacks.
        this.loadStatus = (eLoadStatus) what;
        synchronized (this.observers) {
            Iterator<Map.Entry<Observer, eLoadStatus>> it = this.observers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Observer, eLoadStatus> o = it.next();
                try {
                    // Observers get the status if they have no filter or their filter is the same
                    // constant.
                    if (o.getValue() == null || o.getValue() == what) {
                        o.getKey().Update(what);
                    }
                } catch (NullPointerException e) {}
            }
        }
    }

    // Builds one wrapper per filtered memory model in the assembly. Program memory always goes
    // first, and configuration bits go straight after it, or first when there is no program
    // memory, whatever order Lookup returns the classes in.
    private LinkedList<MemLoadSave> GetMemories(Filter f) {
        LinkedList<MemLoadSave> mls = new LinkedList<MemLoadSave>();
        Lookup.Result<MemoryModel> mems = this.assembly.getLookup().lookupResult(MemoryModel.class);
        for (Class<? extends MemoryModel> cls : mems.allClasses()) {
            if (f.Included(cls)) {
                MemoryModel mem = this.assembly.getLookup().lookup(cls);
                if (mem != null) {
                    if (cls == ProgramMemory.class) {
                        mls.addFirst(MemLoadSave.create(mem, this.pic));
                    } else if (!mls.isEmpty() && cls == ConfigurationBits.class) {
                        MemLoadSave m = mls.getFirst();
                        if (m.getModel().Type() ==
                            ProgramMemory.class) {
                            mls.add(1, MemLoadSave.create(mem, this.pic));
                        } else {
                            mls.addFirst(MemLoadSave.create(mem, this.pic));
                        }
                    } else {
                        mls.add(MemLoadSave.create(mem, this.pic));
                    }
                }
            }
        }
        return mls;
    }

    // convenience method
    protected static int MaskNShift(long word, long mask) {
        // The mask must have at least one set bit, or the loop never ends. For example, word 0x25
        // with mask 0x30 gives 0x20 shifted down 4 places, which is 2.
        long result = word & mask;
        while ((mask & 1) == 0) {
            mask = mask >> 1;
            result = result >> 1;
        }
        return (int) result;
    }

    private boolean containsOnlyHexFiles(List<String> files) {
        boolean result = false;
        if (files != null) {
            // Null gives false, while an empty list gives true because allMatch holds on no
            // elements. Only ".hex", in any letter case, counts.
            result = files.stream().allMatch(file -> file.toLowerCase().endsWith(".hex"));
        }
        return result;
    }

    private int ValidateConfigBits(Loader.Output out)
    throws LoadException {
        int ret = 0;
        // Ensures the reserved-bytes note prints at most once per call.
        boolean writeOnce = false;
        ConfigurationBits mem =
            this.assembly.getLookup().lookup(ConfigurationBits.class);

        if (mem != null) {
            // On these devices, DCR addresses may need a region's offset removed before
            // configuration memory accepts them.
            boolean isAVR8X = mem.isAVR8X(this.pic.getMainPartition().getDCRRegions());

            long cfgFuseWordSize = this.pic.getMemTraits().getConfigFuseWordTraits().getWordSize();
            long rCheck = 0;
            long rCheckD = 0;

            for (Map.Entry<Long, DCR> e : this.pic.getMainPartition().getRegisterMap().getDCRsByAddress().entrySet()) {
                DCR dcr = e.getValue();
                long dcrSize = dcr.getSize();
                long aval = 0;

                rCheck = e.getKey();
                // DCR size matches the fuse word size
                if (cfgFuseWordSize == dcrSize) {
                    aval = mem.GetVirtualMemory()
                        .ReadWord((isAVR8X ? adjustAVRMappedDCRAddress(e.getKey()) : e.getKey()));
                } else { // other DCR sizes are read as bytes
                    byte[] val = new byte[(int) dcrSize];
                    aval = mem.GetVirtualMemory().Read((isAVR8X ? adjustAVRMappedDCRAddress(e.getKey()) : e.getKey()), dcrSize, val);
                    // Bytes are assembled least significant first. For example, bytes 0x34 and
                    // 0x12 give 0x1234.
                    aval = ConvUtils.BytesToNumber(val, (int) dcrSize, ConvUtils.eByteOrder.LSB);
                }
                dcr.getBackwardCompatibleInit().longValue();
                for (Bitfield field : dcr.getBitfields()) {
                    String fname = field.getName().toUpperCase(Locale.ENGLISH);
                    long fmask = field.getMask() << field.getPlace();

                    // When a DCR holds several debug fields, ret keeps the state of the last one
                    // checked.
                    if (isFieldDebugBit(field)) {
                        long addr = e.getKey();
                        boolean dbgEnabled = readDebugBit(addr, field.getPlace(), field, clearDebugBit, assembly);

                        // The debug-cleared warning is shown only for all-hex loads, and only when
                        // the bit was on and clearing is enabled.
                        if (dbgEnabled && clearDebugBit && onlyHex) {
                            String msg = NbBundle.getMessage(MCLoader.class, "WARNING_DebugCleared");
                            MPLABLogger.mplog.log(Level.INFO, msg);
                            if (out != null) {
                                out.PrintError(msg);
                            }
                        }
                        ret = (dbgEnabled ? 1 : 0);
                    } else if (!onlyHex && fname.endsWith("XINST")) {
                        if (!overridePIC18ExtInstValidation) {
                            validateP18ExtInstSetting(fmask, field, aval, extinst);
                        }
                    } else {
                        if (!(field.getUniqueOptions().isEmpty())) {

                            boolean valid = false;

                            for (Option opt : field.getUniqueOptions()) {
                                opt.getName();

                                // A range option accepts any value. Otherwise the field is valid
                                // if one option's shifted mask and value match. For example, place
                                // 4, mask 0x3 and value 0x2 give 0x30 and 0x20, and aval 0x25
                                // matches.
                                if (opt.isRange()) {
                                    valid = true;
                                    break;
                                } else {
                                    Long omask = opt.getMask() << field.getPlace();
                                    Long oval = opt.getValue() << field.getPlace();
                                    if ((omask & aval) == oval) {
                                        valid = true;
                                        break;
                                    }
                                }
                            }
                            if (!valid) {
                                String s = String.format(
                                    NbBundle.getMessage(MCLoader.class, "ERR_InvalidField"),
                                    e.getKey(), field.getName(), MaskNShift(aval, fmask));
                                MPLABLogger.mplog.log(Level.INFO, s);
                                // Every invalid field is logged, but hidden fields are not printed
                                // to the output.
                                if (out != null && !field.isHidden()) {
                                    out.PrintMessage(s);
                                }
                            }
                        }
                    }
                }
                // Compares the previous DCR address with the current one before the previous
                // address is updated below.
                if (out != null && rCheckD != 0 && (rCheckD - rCheck) > 1 && !writeOnce) {
                    out.PrintMessage(String
                        .format("Reserved Bytes exist in Fuse memory, if you wish to preserve use Configuration "
                                + "Bits memory view or FW"));
                    writeOnce = true;
                }
                rCheckD = e.getKey();
            } // for
        }
        return ret;
    }

    /**
     * If the DCR address is not valid in configuration memory, strips the magic offset of the
     * first DCR region for which the stripped address is valid.
     *
     * @param dcrAddr DCR address
     * @return adjusted address, or dcrAddr unchanged
     */
    private long adjustAVRMappedDCRAddress(long dcrAddr) {

        // With no assembly or device, as after Dismiss, the address is returned unchanged.
        if (Optional.ofNullable(assembly).isPresent() && Optional.ofNullable(pic).isPresent()) {
            ConfigurationBits mem =
                this.assembly.getLookup().lookup(ConfigurationBits.class);
            if (Optional.ofNullable(mem).isPresent() && false == mem.GetVirtualMemory().IsValidAddress(dcrAddr)) {
                Optional<Node> node =
                    pic.getMainPartition().getDCRRegions().stream().filter(p -> mem.GetVirtualMemory()
                    .IsValidAddress((~(new xRegion(p)).getMagicOffset()) & dcrAddr)).findFirst();
                if (node.isPresent()) {
                    return dcrAddr & ~(new xRegion(node.get())).getMagicOffset();
                }
            }
        }

        return dcrAddr;
    }

    static void validateP18ExtInstSetting(long fmask, Bitfield field, long configVal, boolean builtWithXinst)
    throws MissingResourceException, LoadException {
        int onValue = TranslateEDC.getBitfieldOnValue(field);
        // For example, with fmask 0x40 and configVal 0xC0, the shifted value is 1, so XINST counts
        // as on if the field's on value is 1.
        int shiftedVal = MaskNShift(configVal, fmask);
        final boolean xinstConfigON = onValue == shiftedVal;

        // The two mismatches raise different messages, so the user sees which side, build or
        // setting, disagrees.
        if (builtWithXinst && !xinstConfigON) {  // built with extended instructions but XINST is off
            throw new LoadException(NbBundle.getMessage(MCLoader.class, "ERR_NoEGGBit"));
        }
        if (!builtWithXinst && xinstConfigON) { // built without extended instructions but XINST is on
            throw new LoadException(NbBundle.getMessage(MCLoader.class, "ERR_NoEGGFile"));
        }
    }

    private static boolean isFieldDebugBit(Bitfield field) {
        // Upper-casing with the English locale keeps the comparison independent of the default
        // locale's case rules.
        String fname = field.getName().toUpperCase(Locale.ENGLISH);
        Pattern p1 = Pattern.compile("^[S]\\d+DEBUG$"); // S0DEBUG, S1DEBUG etc
        Matcher matcher = p1.matcher(fname);

        return (fname.equals("BKBUG") ||
                fname.equals("BACKBUG") ||
                fname.equals("DEBUG") ||
                fname.equals("FDEBUG") ||
                matcher.matches());
    }

    @Override
    public boolean IsDebugEnabled(boolean clear) {
        boolean enabled = false;
        MemoryModel mem = assembly.getLookup().lookup(ConfigurationBits.class);
        if (mem != null) {
            for (Map.Entry<Long, DCR> e : this.pic.getMainPartition().getRegisterMap().getDCRsByAddress().entrySet()) {
                DCR dcr = e.getValue();
                for (Bitfield field : dcr.getBitfields()) {
                    if (isFieldDebugBit(field)) {
                        // Checks only the first debug field in each DCR, and the last DCR that has
                        // one decides the result. With clear true, each of those debug fields is
                        // written off.
                        enabled = readDebugBit(
                            e.getKey(), field.getPlace(), field, clear, this.assembly);
                        break;
                    }
                }
            }
        }
        return enabled;
    }

    static boolean lookupOptionMaskAndValue(TranslateEDC.FIELD_OPTION fieldOpt, Bitfield field,
                                            Pair<Integer, Long> valueMask) {
        // Fills the pair passed in with the option's value and mask, and leaves the pair untouched
        // when the field has no such option.
        Option opt = TranslateEDC.getBitfieldOption(fieldOpt, field);
        if (opt != null) {
            valueMask.second = opt.getMask();
            valueMask.first = opt.getValue().intValue();
            return true;
        }
        return false;
    }

    private boolean updateMemoryLoadHistory(MemoryLoadHistory memLoadHist, MemoryModel mem, long address,
                                            long size) {

        // Records the range only when a history exists and supports this memory type; in any other
        // case it returns false.
        if (Optional.ofNullable(memLoadHist).isPresent() && memLoadHist.isSupportedMemoryType(mem)) {

            return memLoadHist.addMemoryRange(mem,
                                              new MemoryRange(mem.WordSize(), mem.WordIncrement(), address, size));

        }
        return false;
    }

    /**
     * Reads the debug setting from the configuration bits and optionally turns it off.
     *
     * @return true if debug is enabled
     */
    static boolean readDebugBit(long addr, long bit, Bitfield field, boolean clearDebug, Assembly asm) {

        // Assumes the assembly provides a configuration memory model, whose virtual memory is both
        // read and written here.
        MemoryModel cfgMem = (MemoryModel) asm.lookup(ConfigurationBits.class);
        long cfgVal = cfgMem.GetVirtualMemory().ReadWord(addr);
        long fmask = field.getMask() << bit;
        long newVal;
        boolean enabled = false;
        xPIC pic = asm.GetDevice();

        if (pic.getFamily() == FamilyDefinitions.Family.PIC32) {
            // On PIC32 fmask becomes the unshifted field mask, and both defaults, on value 0 and
            // option mask equal to the field mask, hold if the field has no ON option.
            fmask >>= bit;
            long optionMask = fmask;
            int on = 0;

            Pair<Integer, Long> valueMask = new Pair<>(on, optionMask);
            if (lookupOptionMaskAndValue(TranslateEDC.FIELD_OPTION.ON, field, valueMask)) {
                optionMask = valueMask.second;
                on = valueMask.first;
            }
            // The field is read as a right-aligned value, which is compared against the on value
            // under the option mask.
            int debugVal = MaskNShift(cfgVal, fmask);

            enabled = (optionMask & debugVal) == on;

            if (clearDebug) { // turn debug off in the configuration value
                // Without an OFF option, off sets every field bit. For example, mask 0x3 at bit 2
                // gives 0xC.
                int off = (int) (fmask << bit);
                optionMask = fmask;

                if (lookupOptionMaskAndValue(TranslateEDC.FIELD_OPTION.OFF, field, valueMask)) {
                    optionMask = valueMask.second;
                    off = valueMask.first << bit;
                }

                // The option mask is shifted by bit to clear only the field before the OFF value
                // is ORed in.
                newVal = ((cfgVal & ~(optionMask << bit)) | off);
                cfgMem.GetVirtualMemory().WriteWord(addr, newVal);
            }
        } else {
            // Outside PIC32 the field counts as on when its masked bits equal 0 or 2.
            if ((cfgVal & fmask) == 0 || (cfgVal & fmask) == 2) { // On
                enabled = true;
            }
            if (clearDebug) { // turn debug off in the configuration value
                // Sets every bit of the field to write it off.
                newVal = (cfgVal | fmask);
                cfgMem.GetVirtualMemory().WriteWord(addr, newVal);
            }
        }
        return enabled;
    }



    Collection<MemoryRange> calculateRanges(MemoryModel memory, boolean fullmem) {
        // Ranges are kept in the memory's own word size and increment, so they match the memory's
        // addressing.
        MemoryRangeTable mrt = new MemoryRangeTable(memory.WordSize(), memory.WordIncrement());
        UsedMemoryUtil memutil = new UsedMemoryUtil(this.assembly);
        if (fullmem) {
            for (ComponentMemory mem : memory.GetComponentMemories()) {
                mrt.Add(mem.BaseAddress(), mem.Size());
            }
        } else {
            List<MemoryRegion> regions = memutil.getUsedMemoryRanges(memory.Type());
            for (MemoryRegion r : regions) {
                long address = r.getAddressStart();
                // Converts the used address span to bytes. For example, word size 3, increment 2
                // and span 0x100 give 0x180 bytes.
                long size = (memory.WordSize() * (r.getAddressEnd() - address)) / memory.WordIncrement();
                mrt.Add(address, size);
            }
        }
        return mrt.GetCanonicalMemoryRanges();
    }

    private class Saveable implements Filter {

        @Override
        public boolean Included(Class<? extends MemoryModel> memory) {
            // Configuration bits are saved only when the main partition has DCRs; device ID,
            // peripheral memory and file registers are never saved.
            return (memory == ProgramMemory.class ||
                    memory == EEData.class ||
                    (memory == ConfigurationBits.class && MCLoader.this.pic.getMainPartition().hasDCR()) ||
                    memory == UserID.class ||
                    memory == BootMemory.class ||
                    memory == DataFlash.class ||
                    memory == FlashData.class);
        }
    }

    private class Loadable implements Filter {

        @Override
        public boolean Included(Class<? extends MemoryModel> memory) {
            // Unlike Saveable, this also accepts device ID and peripheral memory, and file
            // registers on PIC32 only.
            return (memory == ProgramMemory.class ||
                    memory == EEData.class ||
                    (memory == ConfigurationBits.class && MCLoader.this.pic.getMainPartition().hasDCR()) ||
                    memory == UserID.class ||
                    memory == BootMemory.class ||
                    memory == DeviceID.class ||
                    memory == FlashData.class ||
                    memory == DataFlash.class ||
                    memory == PeripheralMemory.class ||
                    (memory == FileRegisters.class && MCLoader.this.pic.getFamily() == FamilyDefinitions.Family.PIC32));
        }
    }

}
