package com.microchip.mplab.mdbcore.program.processors;

import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.objectfileparsing.CompilationUnit;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATTR;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.INL;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.TAG;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSymbolTable;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.ElfScopeBlock;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.DebugParsingEvents;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import org.eclipse.collections.api.list.MutableList;
import org.openide.util.TaskListener;
import org.openide.util.Utilities;

public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault> implements IProgramFile, IProgramFileProvider, TaskListener {

    private final boolean ENABLE_DEBUG_SYMBOL_FILE_DUMP       = System.getProperty("DumpElfCompUnitsLocation") != null;
    private final boolean ENABLE_DEBUG_LOAD_PERF_DUMP        = System.getProperty("DumpElfTimeStampsLocation") != null;
    private final boolean ENABLE_DEBUG_DLE_LINE_TABLE_INFO = System.getProperty("DumpElfLineTableLocation") != null;
    
    
    private TreeMap<Long, Set<ElfSymbolTable>> sectionNameAddressMap = null;

    private MDBObjFileReader m_ElfReader = null;
    private MDBFileMagic     m_FileMagic = null;
    private ElfDebugInfo     m_ElfDebugInfo;
    
    /*
     *  Check if any of the currently defined file dump options is set. 
     *      Return a valid RandomAccessFile pointer if it is or null if not
     */
    private RandomAccessFile createDumpFile(Object key, String sysPropertyForPath, String FileName, boolean flushContents) throws IOException{
        
        // The property name doubles as the default value, so the result is never null and equals
        // the name exactly when the property is unset; the branch below uses that to choose
        // between the configured folder and the desktop fallback.
        String dump_elf_location = System.getProperty(sysPropertyForPath, sysPropertyForPath);
        RandomAccessFile raf = null;
        if(dump_elf_location != null){
           try{
                    // Enter this branch only when the property holds a real path, not the default
                    // that echoes its own name.
                    if (!((String)Optional.ofNullable(dump_elf_location)
                                          .orElse(sysPropertyForPath))
                                          .equals(sysPropertyForPath))
                    {
                        String home = getHOMEPath();
                        // Every "~" in the configured path is replaced by the home path, and only
                        // when a non-empty home path is known.
                        if(home != null && !home.isEmpty() && dump_elf_location.indexOf("~") != -1){
                            final String HOME = home;
                            dump_elf_location = dump_elf_location.replace("~",(HOME));
                        }
                        // Backslashes become forward slashes and one trailing slash is ensured, so
                        // "C:\dumps" becomes "C:/dumps/" before the file name is appended.
                        dump_elf_location = dump_elf_location.replace("\\", "/");
                        dump_elf_location = dump_elf_location + (dump_elf_location.endsWith("/") ? "" : "/");
                        raf = new RandomAccessFile(dump_elf_location + FileName, "rw");
                        // The timestamp dump keeps earlier runs and appends after a newline; other
                        // dumps are truncated to zero length.
                        if(!key.equals(ENABLE_DEBUG_LOAD_PERF_DUMP)){
                            raf.setLength(0);
                        } else if (raf.length() != 0){
                            raf.seek(raf.length());
                            raf.write('\n');
                        }
                    }    
                    else { 
                        //fall back onto a user desktop path
                           if(  (  ENABLE_DEBUG_DLE_LINE_TABLE_INFO && key.equals(ENABLE_DEBUG_DLE_LINE_TABLE_INFO))
                                || (ENABLE_DEBUG_SYMBOL_FILE_DUMP && key.equals(ENABLE_DEBUG_SYMBOL_FILE_DUMP))
                                || (ENABLE_DEBUG_LOAD_PERF_DUMP && key.equals(ENABLE_DEBUG_LOAD_PERF_DUMP))){
                           String homePath = getHOMEPath(); 
                           try{
                           if (homePath != null) {
                                homePath = homePath.replace("\\", "/");
                                // The fallback file is written to the Desktop folder under the
                                // home path, for example "/home/u/Desktop/" plus the file name.
                                raf = new RandomAccessFile(homePath + "/Desktop/" + FileName, "rw");
                                // Here the timestamp dump, or any caller passing flushContents
                                // false, appends; all others start from an empty file.
                                if(key.equals(ENABLE_DEBUG_LOAD_PERF_DUMP) || !flushContents){
                                    if (raf.length() != 0){
                                        raf.seek(raf.length());
                                        raf.write('\n');
                                    }
                                }else {
                                    raf.setLength(0);
                                }
                           }    
                           }
                           catch (FileNotFoundException | NullPointerException noHomeDir){
                               //do nothing
                           }    
                        } else {
                            // When the key's dump flag is off, no file is opened and null is
                            // returned.
                            raf = null;
                        }
                    }
           }
            catch (FileNotFoundException noHomeDir){
                               //do nothing
           }
           catch (NullPointerException noHomeDir){
                               //do nothing
           }


        }
        // Null means no dump file is available, either because the option is off or because the
        // file could not be opened.
        return raf;
    }

    
    private void initLanguageProducer(ElfDebugInfo elfDebugInfo, CompilationUnit cu){
            // Only the first C or C++ producer string is kept; once it is set, later units leave
            // it unchanged.
            if (elfDebugInfo.get_C_LanguageProducer().isEmpty()) // first language
            {
                //read only the first C producer
                try{
                    switch (cu.getLanguage()) {
                        case DW_LANG_C:
                        case DW_LANG_C89:
                        case DW_LANG_C99:
                        case DW_LANG_C11:
                        case DW_LANG_C_plus_plus:
                        case DW_LANG_C_plus_plus_03:
                        case DW_LANG_C_plus_plus_11:
                        case DW_LANG_C_plus_plus_14:
                            elfDebugInfo.set_C_LanguageProducer(cu.getProducer());
                            break;

                        default:
                            break;
                    }   
                } catch (NullPointerException constructFailed) {}
            }  //end C_LanguageProducer
            // The assembler producer is recorded separately, again from the first matching unit
            // only.
            if (elfDebugInfo.get_ASM_LanguageProducer().isEmpty()) // first language
            {
               //read only the first ASM producer
                try{
                    switch (cu.getLanguage()) {
                        case DW_LANG_User_XCxx_ASM:
                            elfDebugInfo.set_ASM_LanguageProducer(cu.getProducer());
                            break;
                        default:
                            break;
                    }//end switch    
                } catch (NullPointerException constructFailed) {}
            }  //end ASM_LanguageProducer
        }

    private boolean ommitableDwarfDeclaration(DwarfEntry entry, MutableList<TAG> optionalIncludefilter){
        // Entries whose declaration flag is not set are never omitted.
        boolean declaration = getFlag(entry.getAttributeValue(ATTR.DW_AT_declaration, false));
        // A declaration is kept when its tag appears in the include filter; an empty filter omits
        // every declaration.
        if(declaration && //keep declarations whose tag is in the include filter
            optionalIncludefilter.stream().
                                       anyMatch(tag -> tag == entry.getTag())){
                declaration = false;
        }
        return declaration; 
    }    
    
    /**
     * Call this only after type resolution ends, because it empties the lookup maps that
     * resolution depends on.
     */
    private void clearElfResolveTypesResources(ElfDebugInfo elfDebugInfo){
        //resolution finished - clear the maps
            if (elfDebugInfo.m_AbstractEntries != null){
                elfDebugInfo.m_AbstractEntries.clear();
            }
            if (elfDebugInfo.partitionedELFTypeMaps != null){
                elfDebugInfo.partitionedELFTypeMaps.clear();
            }
            // The section address map belongs to this object, not to the debug info, but is
            // cleared together with the other resolution maps.
            if(sectionNameAddressMap != null){
              sectionNameAddressMap.clear();  
            }
            if (elfDebugInfo.m_UnresolvedTypeStacks != null){
                elfDebugInfo.m_UnresolvedTypeStacks.clear();
            }
    }
    
    
    private void deterministicCommonFileResourceDisposal(DebugParsingEvents.eDebugParsingEvents mode) {
        if(m_ElfReader != null){
            m_ElfReader.dispose();
            // The reader is cleared after disposal and then dropped, so a later call skips it and
            // a double dispose cannot happen.
            m_ElfReader.clear(); // enforced clearing
            m_ElfReader = null; //clear the field
        }
        if(m_FileMagic != null){
          m_FileMagic.dispose();
          m_FileMagic = null;
        }
    // On Windows the DWARF reader is always released so the file can be reopened or replaced; the
    // readerDisposed check avoids disposing it twice.
    if(Utilities.isWindows()){
        if (   m_ElfDebugInfo.m_dwarfDbg != null
            && !m_ElfDebugInfo.m_dwarfDbg.readerDisposed()) {
            m_ElfDebugInfo.m_dwarfDbg.dispose();
        }
    } else {
        //elsewhere the DWARF reader is disposed only for the load modes
        switch (mode) {
            case eModeOnDemandLoad:
            case eModePreProcLoad:
                if (   m_ElfDebugInfo.m_dwarfDbg != null
                    && !m_ElfDebugInfo.m_dwarfDbg.readerDisposed()) {
                    m_ElfDebugInfo.m_dwarfDbg.dispose();
                }
                break;
            default:
                  break;
          }
    }
   }

    private void updateResolvedCompilationUnitStatus(DebugParsingEvents.eDebugParsingEvents mode, CompilationUnit cu, ElfDebugInfo elfDebugInfo) throws ProgramFileProcessingException {
        try {
          // Only the on-demand debug event update changes the resolved status; every other mode
          // leaves it as it is.
          switch(mode){       
          case eModeOnDemandDebugEventUpdate: 
                assert(elfDebugInfo.m_dwarfAranges != null);
                //artificial compile units are not marked as resolved
                if (!cu.isArtificialUnit()){
                    setCompilationUnitResolvedStatus(cu.unit_offset, elfDebugInfo, true,  false);
                } else{
                    setCompilationUnitResolvedStatus(cu.unit_offset, elfDebugInfo, false, true);
                }
                 //intentionally no break
            default:
                break;
        }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
            // Any failure is logged and then rethrown wrapped, so callers see a single exception
            // type.
            throw new ProgramFileProcessingException(ex);
        }
   }
    
   private void evaluateImplicitInlinedType(DwarfEntry de, ElfScopeBlock Block){
       if (de.getKind().equals(TAG.DW_TAG_inlined_subroutine)) {
            // The DW_AT_inline attribute is read only while the block still holds the not-inlined
            // value, so a value set earlier is kept.
            if (Block.m_nInlineType == INL.DW_INL_not_inlined.value()) {
                // read the inline attribute of the entry
                final Object obj = de.getAttributeValue(ATTR.DW_AT_inline, true);
                // Only a Byte attribute value is accepted; anything else leaves the default.
                if (obj != null && Byte.class.isAssignableFrom(obj.getClass())) {
                    Block.m_nInlineType = ((Byte)obj).byteValue();
                } //else use the default not inlined value 
            }
            // Both inlined and declared-inlined values mark the block as an inlined subroutine;
            // declared-but-not-inlined does not.
            if (   Block.m_nInlineType == INL.DW_INL_inlined.value()
                || Block.m_nInlineType == INL.DW_INL_declared_inlined.value()) {
               Block.m_bInlinedSubroutine = true; //mark for further inlined processing
            }
        }
   }
   
    

   /**
    * The symbol goes into the scope block at index nEnd of the stack, which must be a valid index.
    */
   private void insertSymbolToStack(MutableList<ElfScopeBlock> sstack, int nEnd, Symbol symbol){
       // A symbol spread over several pieces becomes one copy per piece, each placed at that
       // piece's address.
       if (symbol.getLocationList().size() > 1) { //evaluate multiple piece locations
          for (ISymbol.Location loc : symbol.getLocationList()) {
              //skip pieces without an address
              if (loc.addr != 0) {
                  final Symbol sym = new Symbol(symbol);
                  sym.SetAddress(loc.addr);
                  (sstack.get(nEnd)).InsertSymbol(sym);
              }
          }
       } else {//insert the single location as it is
          (sstack.get(nEnd)).InsertSymbol( new Symbol(symbol) ); 
       }
    }    
}
