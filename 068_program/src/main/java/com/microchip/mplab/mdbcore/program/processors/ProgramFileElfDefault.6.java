package com.microchip.mplab.mdbcore.program.processors;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.objectfileparsing.CompilationUnit;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfArangesSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfLocationListSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfRangesSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ELFStringTableSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection;
import com.microchip.mplab.mdbcore.program.CallFrameInfo;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.DebugParsingEvents;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;

import java.awt.Color;
import java.io.IOException;
import java.util.Optional;
import java.util.logging.Level;
import org.eclipse.collections.api.factory.Lists;
import org.eclipse.collections.api.list.MutableList;
import org.openide.util.NbBundle;
import org.openide.util.TaskListener;

/**
 * ELF program file processor; on-demand debug parsing goes through processOnDemandDebugRequest,
 * which is serialized on onDemandLoadSync.
 */
public final class ProgramFileElfDefault
    extends ProgramDefault<ProgramFileElfDefault>
    implements IProgramFile, IProgramFileProvider, TaskListener {

  /**
   * Only the presence of the property matters here; its value is never read.
   */
  private final boolean ENABLE_DEBUG_LOAD_PERF_DUMP = System.getProperty("DumpElfTimeStampsLocation") != null;
  
  private boolean ENABLE_BACKGROUND_LINE_TABLE_PROCESSING = Boolean.parseBoolean(System.getProperty("BackgroundLineTableParsingEnabled", "false"));
  
  private boolean ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING = Boolean.parseBoolean(System.getProperty("display.on.demand.symbol.resolve.activity", "false"));
  
  private MDBObjFileReader            m_ElfReader = null;
  private MDBFileMagic                    m_FileMagic = null;
  
  private int m_nWordSize = 0;
  private int m_nAddrInc = 0;
  private int m_nRegAddrInc = 0;
  private int m_nCodeAlignmentFactor = 1;
  private int m_nFramePtr = 0;
  /**
   * The stack pointer register starts at -1, while the frame pointer starts at 0.
   */
  private int m_nStackPtr = -1;
  private int m_nMachine;
  private int m_nElfFlags = 0;
  private CallFrameInfo m_CallFrameInfo = null;
  
  private ElfDebugInfo m_ElfDebugInfo;
  
  final Object onDemandLoadSync = new Object();

  /**
   * Handles one on-demand request. Load mode opens debugFilePath and builds the debug info from
   * scratch. Debug event update mode resolves the unit covering the Long address in searchKey.
   * Exhaustive symbol search mode resolves the units that refer to the String name in searchKey.
   * Any failure surfaces as ProgramFileProcessingException, and file resources are always disposed
   * in the finally block.
   */
  private boolean processOnDemandDebugRequest(Optional<String> debugFilePath, Object elfDebugInfoObject, Object searchKey, DebugParsingEvents.eDebugParsingEvents mode) throws ProgramFileProcessingException {
    // The whole request holds one lock because it shares m_ElfReader, m_ElfDebugInfo and the
    // reader file pointer with other requests.
    synchronized(onDemandLoadSync) {
        long previousFP = 0;
        MutableList<CompilationUnit> unresolved_cuList = Lists.mutable.empty();
        ElfSection ElfSec = null;
        
        String debugFile = null;
        // A searchKey that is not a Long becomes address 0, so pcAddr is only meaningful in debug
        // event update mode.
        Optional<Long> pcAddr = (searchKey instanceof Long ? Optional.ofNullable( (Long)searchKey ) : Optional.of( (long)0 ));
           
        try {
            if (DebugParsingEvents.eDebugParsingEvents.get(mode).equals(DebugParsingEvents.eDebugParsingEvents.eModeOnDemandLoad)) {
              // Asserts only run when enabled. With them off, an empty debugFilePath makes get()
              // throw, and the catch below rethrows that as ProgramFileProcessingException.
              assert(debugFilePath.isPresent() && debugFilePath.get() != null);
              debugFile = debugFilePath.get();
            }
            else if (DebugParsingEvents.eDebugParsingEvents.get(mode).equals(DebugParsingEvents.eDebugParsingEvents.eModeOnDemandDebugEventUpdate)) {
                assert(ElfDebugInfo.class.isAssignableFrom(elfDebugInfoObject.getClass()));
                assert(Long.class.isAssignableFrom(searchKey.getClass()));
                
                // This replaces the instance's debug info with the caller's object, so later
                // builds in this call work on it.
                m_ElfDebugInfo = (ElfDebugInfo)elfDebugInfoObject;
                debugFile = m_ElfDebugInfo.getDebugFile();
                
                CompilationUnit unresolved_cu = lookupCompilationUnitByAddressRange(pcAddr.get(), debugFile, m_ElfDebugInfo);
                if (unresolved_cu == null) {
                    // No compilation unit covers the address, so there is nothing to parse.
                    // Reporting success keeps the caller going.
                    return true; //unresolved symbols are still unresolved; return true and pretend like everything is ok.
                }

                MutableList<CompilationUnit> unresolved_comp_units = Lists.mutable.empty();
                unresolved_comp_units.add(unresolved_cu);
                // The units found here are collected into unresolved_cuList, which the switch
                // below passes to the symbol and line table builders.
                evaluateCompilationUnitForm(pcAddr.get(), unresolved_comp_units, unresolved_cuList, m_ElfDebugInfo);
            }
            else if (DebugParsingEvents.eDebugParsingEvents.get(mode).equals(DebugParsingEvents.eDebugParsingEvents.eModeOnDemandExhaustiveSymbolSearch)) {
                assert(ElfDebugInfo.class.isAssignableFrom(elfDebugInfoObject.getClass()));
                assert(String.class.isAssignableFrom(searchKey.getClass()));
                
                m_ElfDebugInfo = (ElfDebugInfo)elfDebugInfoObject;
                debugFile = m_ElfDebugInfo.getDebugFile();
                // A null searchKey passes the asserts only when they are disabled; in that case
                // getClass() above throws first.
                String symbolName = String.valueOf((String)searchKey);
                
                // Fast path: if we already attempted resolution for this symbol,
                // return immediately without re-parsing.
                if (m_ElfDebugInfo.isResolvedOnDemandSymbol(symbolName) ||
                    m_ElfDebugInfo.isUnresolvableOnDemandSymbol(symbolName)) {
                    if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                        MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(
                            String.format("On-demand symbol '%s' — fast-path skip (already resolved or unresolvable).\n", symbolName),
                            Optional.of(Color.darkGray), Level.ALL, false, false);
                    }
                    return true;
                }
                
                // An empty result returns before the reader is opened, so an unknown name costs no
                // file access. The name is not recorded as resolved in that case.
                MutableList<CompilationUnit> unresolved_comp_units = collectCompUnitReferencesForSymbolByName(symbolName, m_ElfDebugInfo);
                if (unresolved_comp_units.isEmpty()) {
                    return true;
                }
                
                // The reader may already have been released by an earlier request's cleanup, so it
                // is reopened lazily here.
                if (m_ElfReader == null) { _initELFReaderObjectsSafely(debugFile); } //reopen/init
                
                buildSymbolTables(m_ElfDebugInfo, unresolved_comp_units, DebugParsingEvents.eDebugParsingEvents.eModeOnDemandExhaustiveSymbolSearch);
                // Line tables are built with the debug event update mode rather than the
                // exhaustive search mode that the symbol tables use.
                buildLineTables(unresolved_comp_units, m_ElfDebugInfo, false, DebugParsingEvents.eDebugParsingEvents.eModeOnDemandDebugEventUpdate);
                
                // Recorded only after both builds return; if either throws, the name stays
                // unrecorded and the next call retries.
                m_ElfDebugInfo.addResolvedOnDemandSymbol(symbolName);
                
                if (ENABLE_ON_DEMAND_DEBUG_EVENT_LOGGING) {
                    MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(
                        String.format("On-demand symbol '%s' resolved and cached for fast-path skip on subsequent calls.\n", symbolName),
                        Optional.of(Color.blue), Level.ALL, false, true);
                }
                
                return true;
            }
            
            // The two other modes need the reader open again after a previous request's disposal.
            _initELFReaderObjectsSafely(debugFile); //reopen
            
            ElfHeader                   ElfHdr = m_ElfReader.getELFHeader();
            ELFStringTableSection       symStrings = m_ElfReader.getELFStringTableSection(".strtab");
            
            // Symbol and line parsing move the shared reader, so its position is saved and
            // restored at the seek below. If an exception is thrown, the restore is skipped.
            previousFP = m_FileMagic.getReader().getFilePointer(); //save file pointer prior to symbol acquisition
            
            if (DebugParsingEvents.eDebugParsingEvents.get(mode).equals(DebugParsingEvents.eDebugParsingEvents.eModeOnDemandLoad)) {            
                m_ElfDebugInfo = initializeELFDebugInfoObject(m_nMachine, 
                        m_DebugFileName, 
                        m_nStackPtr, 
                        m_nFramePtr, 
                        (m_nRegAddrInc * Math.max(m_nCodeAlignmentFactor, 1)),
                        m_nAddrInc, 
                        m_nWordSize,
                        DebugParsingEvents.eDebugParsingModes.eModeOnDemand);
                
                // Without .strtab the load carries on with no ELF symbol table and only logs a
                // warning.
                if(symStrings != null) {
                    m_ElfDebugInfo.m_ElfSymbolTable = Lists.mutable.empty();
                    m_ElfDebugInfo.m_ElfSymbolTable.addAll(m_ElfReader.getELFSymbolTables());
                    m_ElfDebugInfo.m_SymStrings = symStrings;
                }
                else {
                    m_Logger.logp(Level.WARNING, "ProgramFileProcessing()", "Load()", "Error! String table section is missing. Possible cause: Linker configured to strip all symbols?");
                }

                m_CallFrameInfo = new CallFrameInfo();
                m_CallFrameInfo.setDebugOutput(false);
                
                _initDwarfDebugInfoReferenceSafely(m_ElfDebugInfo);
                
                // A missing header or DWARF reference aborts the load; nothing below can run
                // without them.
                if( (ElfHdr == null) || (m_ElfDebugInfo.m_dwarfDbg == null)) {
                    ProgramFileProcessingException ex = new ProgramFileProcessingException();
                    ex.fillInStackTrace();
                    throw ex;
                }

                try {
                    // On-demand processing is only supported for 32-bit targets
                    if( ((m_ElfDebugInfo.m_dwarfDbg == null) || !MDBMagic.is32bitArch(ElfHdr.e_machine)) && !MDBFileMagic.is32bitDSPIC(m_nMachine, m_nElfFlags)) {
                        ProgramFileProcessingException pfpex = new com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException( NbBundle.getMessage(ProgramFileProcessingException.class, "FORMATTED_ERR_ON_DEMAND_DEBUG_SYMBOL_PROCESSING_NOT_SUPPORTED", MDBMagic.get(m_ElfDebugInfo.m_nMachine).toString() ) );
                        pfpex.fillInStackTrace();
                        throw pfpex;
                    }

                    ElfSec = m_ElfReader.getELFSection(".debug_aranges");
                    // A section index of 0 is treated the same as a missing section.
                    if( (ElfSec != null) && (ElfSec.getSectionIdx() != 0) ) {
                        m_ElfDebugInfo.m_dwarfAranges = new DwarfArangesSection( m_ElfDebugInfo.m_dwarfDbg.getReader(), ElfSec.getSectionIdx() );
                        // Address ranges are parsed eagerly only when the new section has none
                        // yet. Address lookups in later update requests depend on them.
                        if( (m_ElfDebugInfo.m_dwarfAranges != null) && (m_ElfDebugInfo.m_dwarfAranges.isEmpty()) ) {
                            m_ElfDebugInfo.m_dwarfAranges.getAddressRangeSets(); //parses ranges
                        }
                    }
                    else if(m_ElfReader.getELFSection(".debug_info") != null && !Boolean.getBoolean("allow-missing-on-demand-debug-info")) {
                        ProgramFileProcessingException ex = new ProgramFileProcessingException( NbBundle.getBundle( ProgramFileProcessingException.class ).getString( "ERR_MISSING_ELF_DEBUG_ARANGES_SECTION" ),
                                                                                          ProgramFileProcessingException.ePFPException.E_ELF_FILE_MISSING_DEBUG_ARANGES_SECTION);
                        ex.fillInStackTrace();
                        throw ex;
                    }
                } 
                catch(Exception ex) {
                    // Logged here and logged again by the outer catch before being rethrown.
                    com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL); throw ex;
                }
                
                DwarfRangesSection ranges = null;
                // The older section name is tried first; the newer list form is used only when it
                // is absent.
                ElfSec = m_ElfReader.getELFSection(".debug_ranges");
                if( (ElfSec != null) && (ElfSec.getSectionIdx() != 0) ) {
                    m_ElfDebugInfo.m_dwarfRanges = new DwarfRangesSection( m_ElfDebugInfo.m_dwarfDbg.getReader(), ElfSec.getSectionIdx() );
                }
                else {
                    ElfSec = m_ElfReader.getELFSection(".debug_rnglists");
                    if( (ElfSec != null) && (ElfSec.getSectionIdx() != 0) ) {
                        m_ElfDebugInfo.m_dwarfRanges = new DwarfRangesSection( m_ElfDebugInfo.m_dwarfDbg.getReader(), ElfSec.getSectionIdx() );
                    }
                }
                
                ElfSec = m_ElfReader.getELFSection(".debug_loc");
                if( (ElfSec != null) && (ElfSec.getSectionIdx() != 0) ) {
                    m_ElfDebugInfo.m_dwarfLocations = new DwarfLocationListSection( m_ElfDebugInfo.m_dwarfDbg.getReader(), ElfSec.getSectionIdx() );
                }
                else {
                    ElfSec = m_ElfReader.getELFSection(".debug_loclists");
                    if( (ElfSec != null) && (ElfSec.getSectionIdx() != 0) ) {
                        m_ElfDebugInfo.m_dwarfLocations = new DwarfLocationListSection( m_ElfDebugInfo.m_dwarfDbg.getReader(), ElfSec.getSectionIdx() );
                    }
                }
                
                buildCallFrameTable(m_ElfDebugInfo.m_dwarfDbg, m_FileMagic.getMagic()); // create call frame table
                clearElfResolveTypesResources(m_ElfDebugInfo);
            
                // Collects the compilation units that should be parsed at load time into
                // unresolved_cuList for the switch below.
                gatherOnDemandPreLoadCompilationUnits(unresolved_cuList, debugFile, this.m_ElfDebugInfo);
            }
            
            switch (DebugParsingEvents.eDebugParsingEvents.get(mode)) {
                case eModeOnDemandLoad:
                case eModeOnDemandDebugEventUpdate:   
                    buildSymbolTables(m_ElfDebugInfo, unresolved_cuList, mode);
                    try {
                        // Line table failures are only logged, so symbols stay usable even when
                        // line info could not be built.
                        buildLineTables(unresolved_cuList, m_ElfDebugInfo, false, mode);
                    } catch(ProgramFileProcessingException | IOException ex) {
                        com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
                    }
                    break;
                default:
                    break;
            }
            
            m_FileMagic.getReader().seek(previousFP); //restore previous file pointer
            
            if (DebugParsingEvents.eDebugParsingEvents.get(mode).equals(DebugParsingEvents.eDebugParsingEvents.eModeOnDemandLoad)) {
                // Stack and heap sizes are added only on initial load, after the file pointer has
                // been restored.
                addStackSize(m_ElfDebugInfo);
                addHeapSize(m_ElfDebugInfo);
            }
            
            return true;
        }
        catch( Exception ex ) {
            com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
            ProgramFileProcessingException pex = null;
            // Exceptions that are already ProgramFileProcessingException keep their identity and
            // type code; anything else is wrapped with its message and cause.
            if( ProgramFileProcessingException.class.isAssignableFrom( ex.getClass() ) ) {
              pex = (ProgramFileProcessingException)ex;
            } 
            else {
              pex = new com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException( ex.getMessage(), ex.getCause() );
              pex.fillInStackTrace();
            }
            throw pex;
        }
        finally {
            // Runs on every exit, including the early returns in the update and search modes.
            deterministicCommonFileResourceDisposal(mode);
        }
    }
  }
  
  
  /**
   * Initializes runtime ELF debug information object.
   * @param machine
   * @param debugFileName
   * @param stackPtr
   * @param framePtr
   * @param frameRegSize
   * @param addrInc
   * @param wordSize
   * @param mode
   * @return Initialized ELF debug info object
   */
  private ElfDebugInfo initializeELFDebugInfoObject(int machine,
                                                    String debugFileName,
                                                    int stackPtr,
                                                    int framePtr,
                                                    int frameRegSize,
                                                    int addrInc,
                                                    int wordSize,
                                                    DebugParsingEvents.eDebugParsingModes mode) {
        ElfDebugInfo elfDebugInfo = new ElfDebugInfo (machine, debugFileName, stackPtr, framePtr, frameRegSize, addrInc, wordSize);

        // The performance dump and background line table flags come from this instance; printf
        // output and asserts are always off.
        elfDebugInfo.ENABLE_DEBUG_LOAD_PERF_DUMP = this.ENABLE_DEBUG_LOAD_PERF_DUMP;
        elfDebugInfo.ENABLE_DEBUG_PRINTF_OUTPUT = false;
        elfDebugInfo.ENABLE_DEBUG_ASSERT = false;
        elfDebugInfo.ENABLE_BACKGROUND_LINE_TABLE_PROCESSING = this.ENABLE_BACKGROUND_LINE_TABLE_PROCESSING;
        elfDebugInfo.debugParsingMode = mode;
        return elfDebugInfo;
    }
  
}
