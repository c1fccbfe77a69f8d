/*
 * Loads a Nordic-format debug object file into the debugger's program data: code blocks with
 * memory usage, a source line table and one global symbol scope. Load opens the file through
 * MDBFileMagic and MDBObjFileReader and sets the project base directory. It then calls
 * retrieveCode to turn the reader's opcodes into CODEBLOCKs and fills DebugInfo with source files,
 * line entries and symbols, disposing the file in its finally block. retrieveCode also merges an
 * optional sibling ".eep" hex file as ROM data. LoadSymbols sets omitProgram so that retrieveCode
 * returns at once and only debug information is loaded.
 */
package com.microchip.mplab.mdbcore.program.processors;

import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ICallFrames;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.interfaces.Nordic;
import com.microchip.mplab.mdbcore.objectfileparsing.interfaces.NordicFileEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.interfaces.NordicLineEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.interfaces.NordicSymbolType;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.program.DebugInfo;
import com.microchip.mplab.mdbcore.program.ScopeBlock;
import com.microchip.mplab.mdbcore.program.SourceLine;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;
import com.microchip.mplab.mdbcore.program.interfaces.IDebugOther;
import com.microchip.mplab.mdbcore.program.interfaces.ILineTable;
import com.microchip.mplab.mdbcore.program.interfaces.IObjectInfo;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.interfaces.ISymbolTable;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderFactory;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderProperty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.logging.Level;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

/**
 * Registered as an IProgramFileProvider service, so it can be found through the NetBeans Lookup.
 */
@ServiceProvider(service = IProgramFileProvider.class)
public final class ProgramFileNordicDefault extends  ProgramDefault<ProgramFileNordicDefault> 
        implements IProgramFile, IProgramFileProvider {
    // Whether the debug line table is built from the debug file
    private final int ENABLE_DEBUG_LINE_TABLE_INFO = 1;
    private final long AVR_EEDATA_ADDRESS_FLAG = 0x810000;
    
    /**
     * m_FileMagic and m_NordicReader are shared by Load and retrieveCode; retrieveCode opens its
     * own file only when m_FileMagic is null, and only in that case disposes it.
     */
    MDBFileMagic            m_FileMagic;
    MDBMagic                m_Magic;
    MDBObjFileReader        m_NordicReader;
    /**
     * True only while LoadSymbols runs; it makes retrieveCode return false without adding any code
     * blocks.
     */
    protected boolean       omitProgram;
    /**
     * Keyed by eProgramFileType name; the LinkedHashMap keeps the order in which clean() registers
     * the entries.
     */
    private final Map<String, IProgramFileProviderProperty>       myProperties;
    /**
     * Set to null in the constructor and final, so getFileProperty always answers Unknown.
     */
    private final IProgramFileProviderProperty                    myFileProperty;
    private final String PROGRAM_FILE_NORDIC = IProgramFileProviderProperty.eProgramFileType.Nordic.name();
    /**
     * Word size 2 and address increment 1 are passed into every MemoryRange and SourceLine built
     * here.
     */
    private final int m_nWordSize;
    private final int m_nAddrInc;
    private final int m_nRegAddrInc;
    /**
     * Fixed value returned by getSPAddr; the frame pointer below is -1 and is returned by
     * getFPAddr.
     */
    private final int m_nStackPtr;
    private final int m_nFramePtr;
    /**
     * Created by the first Load and cleaned on later ones; getSymbolTable and getLineTable
     * dereference it directly, so Load must have run before they are called.
     */
    private DebugInfo  m_debugInfo;

    public ProgramFileNordicDefault() {
        super();
        
        myProperties = new LinkedHashMap<>();
        myFileProperty = null;
        m_FileMagic = null;
        m_Magic = MDBMagic.Unitialized;
        m_NordicReader = null;
        omitProgram = false;
        // clean() must follow the map assignment, because it clears and refills myProperties.
        clean();
        m_nWordSize = 2;
        m_nRegAddrInc = m_nAddrInc = 1;
        m_nStackPtr = 93;
        m_nFramePtr = -1;
    }

    @Override
    public String getID() {
        return i18n("ProgramFileNordic_ID");                                                //NOI18N
    }

    public String getName() {
        return i18n("ProgramFileNordic_Name");                                              //NOI18N
    }

    @Override
    public String getDescription() {
        return i18n("ProgramFileNordic_Description");                                       //NOI18N
    }

    @Override
    public List<String> getPropertyKeys() {
        // Returns a new list, so callers that change it do not change the registered properties.
        return new ArrayList<>(myProperties.keySet());
    }

    @Override
    public IProgramFileProviderProperty getProperty(String key) {
        return myProperties.get(key);
    }

    @Override
    public IProgramFileProviderProperty.eProgramFileType getFileProperty() {
        return (myFileProperty != null) ? myFileProperty.getKind() : 
                IProgramFileProviderProperty.eProgramFileType.Unknown;
    }

    @Override
    public boolean isSupported(IProgramFileProviderProperty.eProgramFileType Kind) {
        // Linear scan over the registered properties; after clean() only Nordic and Nordic_v2
        // match.
        for (IProgramFileProviderProperty property : myProperties.values()) {
            if (property.getKind() == Kind)
                return true;
        }
        return false;
    }

    @Override
    public void clean() {
        // Rebuilds the two entries from scratch, so any values set on earlier property objects are
        // dropped.
        myProperties.clear();
        
        // Nordic
        myProperties.put(IProgramFileProviderProperty.eProgramFileType.Nordic.name(), new IProgramFileProviderProperty() {
                // Starts as null; setValue accepts only String values and ignores others, keeping
                // the previous value.
                private String Val = null;
                
                @Override
                public String getName() {
                    return i18n("ProgramFileNordic_Name");                              //NOI18N
                }

                @Override
                public String getDescription() {
                    return i18n("ProgramFileNordic_Description");                       //NOI18N
                }

                @Override
                public Object getValue() {
                    return Val;
                }

                @Override
                public void setValue(Object value) {
                    if (value instanceof String)
                        Val = (String) value;
                }

                @Override
                public IProgramFileProviderProperty.eProgramFileType getKind() {
                    return IProgramFileProviderProperty.eProgramFileType.Nordic;
                }
            });
        // Each new property starts with a null value, so its own enum name is stored as the value
        // right after it is registered.
        myProperties.get(IProgramFileProviderProperty.eProgramFileType.Nordic.name()).setValue(IProgramFileProviderProperty.eProgramFileType.Nordic.name());
        
        // Nordic v2
        myProperties.put(IProgramFileProviderProperty.eProgramFileType.Nordic_v2.name(), new IProgramFileProviderProperty() {
                private String Val = null;
                
                @Override
                public String getName() {
                    return i18n("ProgramFileNordic_v2_Name");                              //NOI18N
                }

                @Override
                public String getDescription() {
                    return i18n("ProgramFileNordic_v2_Description");                       //NOI18N
                }

                @Override
                public Object getValue() {
                    return Val;
                }

                @Override
                public void setValue(Object value) {
                    if (value instanceof String)
                        Val = (String) value;
                }

                @Override
                public IProgramFileProviderProperty.eProgramFileType getKind() {
                    return IProgramFileProviderProperty.eProgramFileType.Nordic_v2;
                }
            });
        myProperties.get(IProgramFileProviderProperty.eProgramFileType.Nordic_v2.name()).setValue(IProgramFileProviderProperty.eProgramFileType.Nordic_v2.name());
    }
    
    private String i18n(String id) {
        // Looks the key up in the resource bundle of this class's package; an unknown key makes
        // NbBundle throw MissingResourceException.
        return NbBundle.getMessage(ProgramFileNordicDefault.class, id);
    }

    @Override
    public synchronized long getAttributeFlags() {
        return m_Flags;
    }
    
    @Override
    public synchronized ISymbolTable getSymbolTable() {
        // The same DebugInfo object serves as the symbol table and the line table; null is
        // returned when its map has not been created.
        if(m_debugInfo.m_SymbolTable != null)
            return m_debugInfo;
        else
            return null;
    }
    
    @Override
    public synchronized ILineTable getLineTable() {
        if(m_debugInfo.m_LineTable != null)
            return m_debugInfo;
        else
            return null;
    }
    
    @Override
    public long getFPAddr() {
        return m_nFramePtr;
    }
    
    @Override
    public long getSPAddr() {
        return m_nStackPtr;
    }
    
    @Override
    public synchronized ICallFrames getCallFrames() {
        // This format supplies no call-frame information.
        return null;
    }
    
    @Override
    public synchronized boolean LoadSymbols() throws ProgramFileProcessingException {
        boolean ret = false;
        
        //Processing Symbol Table load
        omitProgram = true;
        try {
            // Passes an empty device name; Load still calls retrieveCode, which returns at once
            // because omitProgram is set.
            ret = Load(m_DebugFileName, "");
        } finally {
            omitProgram = false;
        }
        return ret;
    }
    
    @Override
    public synchronized boolean LoadCode() throws ProgramFileProcessingException {
        // Code can only be loaded after a debug file name has been set; otherwise a localized
        // error is thrown.
        if((m_DebugFileName == null) || (m_DebugFileName.isEmpty()))
            throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_CODE_LOAD_WITHOUT_FILE_REG")); //NOI18N
        
        return this.retrieveCode();
    }
    
    /**
     * Returns false when omitProgram is set and true after code is read; every other failure
     * leaves as ProgramFileProcessingException.
     */
    private boolean retrieveCode() throws ProgramFileProcessingException {
        boolean fileOpened = false;
        
        try {
            // The early return still runs the finally block, but fileOpened is false, so nothing
            // is disposed.
            if(omitProgram)
                return false;
            //load the debug file and its program
            if (m_FileMagic == null) {
                //load file
                m_FileMagic = new MDBFileMagic(m_DebugFileName, false);
                if (m_FileMagic != null) {
                    //get file version
                    m_Magic = m_FileMagic.getMagic();
                    
                    //get reader
                    m_NordicReader = new MDBObjFileReader(m_FileMagic, 0, 0);
                }
                fileOpened = true;
            }

            if(m_NordicReader == null)
                throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_READER_CREATION"));   //NOI18N
            
            // Setup the data structures before loading data into them
            this.allocateCodeBlockObject();
            this.allocateMemUsageObject();

            Nordic  debug = this.m_NordicReader.getNordicDebugInfo();
            // Each opcode becomes a CODEBLOCK with its address and code bytes; forEachOrdered
            // keeps opcode order while each block is recorded as PRG_MEM_TEXT usage and added to
            // the program.
            debug.getCode().stream().map((opcode) -> new CODEBLOCK(opcode.getAddress(), opcode.getCode())).map((cb) -> {
                return cb;
            }).forEachOrdered((cb) -> {
                this.addToMemoryUsage(IProgramFile.ePragmaTypes.PRG_MEM_TEXT, cb.getAddress(), cb.getSize());
                this.addCodeBlock(cb);
            });
            
            // The EEPROM file name replaces everything from the last dot, for example
            // "/proj/dist/app.obj" becomes "/proj/dist/app.eep"; a name with no dot skips this
            // step.
            int idx = m_DebugFileName.lastIndexOf(".");                         //NOI18N
            if (idx != -1) {
                IProgramFile program = null;
                
                try {
                    // try to open an EEPROM hex file
                    final File tmp = new File(m_DebugFileName.substring(0, idx) + ".eep");	//NOI18N
                    
                    // The factory is asked for a provider only when the sibling file exists and is
                    // a regular file.
                    if(tmp.exists() && tmp.isFile()) {
                        program = Lookup.getDefault().lookup(IProgramFileProviderFactory.class).
                            getProvider(m_DebugFileName.substring(0, idx) + ".eep", this.m_Device);

                        // Only a provider that supports hex files is loaded; its blocks are
                        // recorded as PRG_MEM_ROM_DATA rather than program text.
                        if(program.isSupported(IProgramFileProviderProperty.eProgramFileType.HexFile)) {
                            program.Load();

                            program.getCodeBlocks().stream().forEach((block) -> {
                                this.addToMemoryUsage(IProgramFile.ePragmaTypes.PRG_MEM_ROM_DATA, block.getAddress(), block.getSize());
                                this.addCodeBlock(block);
                            });
                        }
                    }
                }catch(Exception ex) {
                    MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
                }
                finally {
                    // The hex provider's resources are released whether or not its blocks were
                    // merged.
                    if (program != null) {
                        program.clearAllResources();
                    }
                }
            }
           
        } catch (ProgramFileProcessingException | IOException | MissingResourceException ex) {
            // Reader, I/O and bundle failures are logged and rethrown with the original as cause.
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
            throw new ProgramFileProcessingException(ex.getMessage(), ex);
        }
        finally {
            // Only the file opened by this call is disposed; one opened by Load is left to Load's
            // own cleanup.
            if(fileOpened) {
                if(m_FileMagic != null) {
                    m_FileMagic.dispose();
                    m_FileMagic = null;
                    m_NordicReader = null;
                }
            }
        }
        
        return true;
    }

    /**
     * Appends a range to the list stored under memType.value(), creating the list on first use;
     * for example, text blocks at 0x0 of size 4 and 0x10 of size 6 give one PRG_MEM_TEXT list
     * holding two ranges.
     */
    private void addToMemoryUsage(IProgramFile.ePragmaTypes memType, long address, int size) {
        List<MemoryRange> Ranges = m_MemoryUsage.get(memType.value());
                
        if (Ranges != null) {
            Ranges.add(new MemoryRange(m_nWordSize, m_nAddrInc, address, size));
        } else {
            List<MemoryRange> r = new ArrayList<>();
            r.add(new MemoryRange(m_nWordSize, m_nAddrInc, address, size));
            m_MemoryUsage.put(memType.value(), r);
        }
    }
    
    @Override
    public synchronized boolean Load() throws ProgramFileProcessingException {
        // Uses the stored debug file name and device name.
        return Load(m_DebugFileName, m_strDevice);
    }
    
    @Override
    public synchronized boolean Load(String strDebugFile, PIC PICDevice) throws ProgramFileProcessingException {
        // The PIC device argument is not used; an empty device name is passed on.
        return Load(strDebugFile, "");
    }
    
    @Override
    public boolean Load(String strDebugFile, String strDevice) throws ProgramFileProcessingException {
        try {
            // m_DebugFileName must be set even though the file opened is strDebugFile, since the
            // base directory is derived from m_DebugFileName.
            if((m_DebugFileName == null) || (m_DebugFileName.isEmpty()))
                throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "Error: Global debug file name has not been set!!!")); //NOI18N

            // Cleaning an existing DebugInfo keeps repeated loads from piling up old files, lines
            // and symbols.
            if (m_debugInfo == null) {
                m_debugInfo = new DebugInfo(IObjectInfo.eObjectType.NORDIC);
            } else {
                m_debugInfo.Clean();
            }
            
            //load file
            m_FileMagic = new MDBFileMagic(strDebugFile, false);
            
            if (m_FileMagic != null) {
                //get file version
                m_Magic = m_FileMagic.getMagic();
                
                //get reader
                m_NordicReader = new MDBObjFileReader(m_FileMagic, 0, 0);

                Nordic      debug = this.m_NordicReader.getNordicDebugInfo();
                // The base directory is taken from the debug file path up to its last "/dist"
                // segment; a path with no "/" at all gives an empty string, which is then
                // handled below as a path without "/dist".
                StringBuilder   sb = new StringBuilder(m_DebugFileName.substring(0, Math.max(0, m_DebugFileName.lastIndexOf("/"))));
                int             distIdx;

                // For "/home/u/proj/dist/default/app.elf" the builder holds
                // "/home/u/proj/dist/default" and the base directory becomes "/home/u/proj";
                // without "/dist" the problem is only logged and no base directory is set.
                if((distIdx = sb.lastIndexOf("/dist")) == -1)              //NOI18N
                   MDBCommonExceptionTrapLogger.LogException(new ProgramFileProcessingException(NbBundle.getMessage(this.getClass(), "ProgramFileNordicMissingDbgPath")), Level.ALL);
                else
                   debug.setProjectBaseDirectory(sb.substring(0, distIdx));
                
                // Runs with the reader opened above, so code blocks come from the same file; its
                // return value is not used.
                this.retrieveCode();
                
                // get all the file list
                for (NordicFileEntry    file : debug.getFileEntries())
                    this.m_debugInfo.addSourceFileEntry(file.fileName());

                if(ENABLE_DEBUG_LINE_TABLE_INFO != 0) {     
                    // Each entry's file index is resolved to a path through getFileName with true;
                    // macro entries use the longer SourceLine constructor with its extra values,
                    // other entries the basic one, and each line is keyed by its address.
                    for (NordicLineEntry     nle : debug.buildLineEntries()) {
                        String  filePath = debug.getFileName(nle.getFile(), true);
                        SourceLine sl = null;

                        if (nle.isMacro()) {
                            sl = new SourceLine(filePath, "", nle.getLine(), nle.getAddress(), m_nAddrInc, 0L, -1L, -1L, "", 16L);  //NOI18N
                        }
                        else
                            sl = new SourceLine(filePath, "", nle.getLine(), nle.getAddress(), m_nAddrInc); //NOI18N

                        if (sl != null) 
                            this.m_debugInfo.m_LineTable.insert(nle.getAddress(), sl);
                    }
                }
                
                // All symbols go into one scope, stored in the symbol table under the key
                // "global".
                ScopeBlock  scope = new ScopeBlock(IObjectInfo.eObjectArchType.NORDIC_AVR8);
                this.m_debugInfo.m_SymbolTable.put("global", scope);	//NOI18N

                // T_CSEG symbols become program-memory labels, T_ESEG symbols static EEPROM data
                // and T_DSEG symbols static file-register data; any other type, T_ASM_VER
                // included, leaves isDebug false and is not added.
                debug.getSymbols().forEachRemaining(symbol -> {
                    boolean                     isDebug = false;
                    ISymbol.eSymbolMemory       memory = ISymbol.eSymbolMemory.FILE_REGISTER;
                    SymbolType.eSymbolClasses   symClass = SymbolType.eSymbolClasses.SC_STAT;
                    NordicSymbolType            type;
                    int                         symType = SymbolType.eFundamentalType.ST_NULL.value();

                    if((type = symbol.getType()) == NordicSymbolType.T_CSEG) {
                        memory = ISymbol.eSymbolMemory.PROGRAM;
                        symClass = SymbolType.eSymbolClasses.SC_LABEL;
                        // Only code symbols get a type: the function derived type shifted left by
                        // five; data and EEPROM symbols keep ST_NULL.
                        symType = SymbolType.eDerivedType.ST_FCN.value() << 5;
                        isDebug = true;
                    }
                    if(type == NordicSymbolType.T_ESEG) {
                        memory = ISymbol.eSymbolMemory.EEPROM;  
                        symClass = SymbolType.eSymbolClasses.SC_STAT;
                        isDebug = true;
                    }
                    else if(type == NordicSymbolType.T_DSEG) {
                        memory = ISymbol.eSymbolMemory.FILE_REGISTER;
                        symClass = SymbolType.eSymbolClasses.SC_STAT;
                        isDebug = true;
                    }
                    else if(type == NordicSymbolType.T_ASM_VER) {
                        
                    }
                    
                    if(isDebug) {
                        Symbol      sym = new Symbol(symbol.getAddress(), symClass.value(), symType, 1, memory, symbol.getName());
                        scope.m_Symbols.add(sym);
                    }
                });
                
                // The default partition is always recorded for this format.
                this.m_debugInfo.setFlashPartition(CommonEnumerations.eProgramMemoryPartition.eDefaultPartition);
            }
            
        } catch (IOException | NullPointerException ex) {
            // I/O and null-pointer failures are logged at FINER and rethrown as
            // ProgramFileProcessingException with the same message.
            MDBCommonExceptionTrapLogger.LogException(ex, Level.FINER);
            throw new ProgramFileProcessingException(ex.getMessage(), ex.getCause());
        }
        finally {
            // Runs on success and on failure: the reader is cleared and the file disposed, and
            // m_FileMagic is set to null so a later retrieveCode opens the file again.
            if (m_NordicReader != null)
                m_NordicReader.clear();
            
            if (m_FileMagic != null) {
                m_FileMagic.dispose();
                m_FileMagic = null;
            }
        }
        
        return true;
    }
    
    @Override
    public CommonEnumerations.eProgramMemoryPartition getFlashPartition() {
        // Before any Load the default partition is reported.
        return (m_debugInfo != null) ? m_debugInfo.getFlashPartition() : CommonEnumerations.eProgramMemoryPartition.eDefaultPartition;
    }
    
    @Override
    public long getSlaveCorePartitionImageId() {
        // Slave-core images do not exist in this format, so callers must not ask for one.
        throw new UnsupportedOperationException("getSlaveCoreImageID is not applicable to this debug format."); //NOI18N
    }
    
    @Override
    public IObjectInfo.eObjectType getDebugFormat() {
        return IObjectInfo.eObjectType.NORDIC;
    }
    
    @Override
    public IDebugOther getDebugOther() {
        // Not implemented for this format; every call throws.
        throw new UnsupportedOperationException(NbBundle.getMessage(ProgramFileProcessingException.class, "EXC_UNIMPLEMENTED_MSG"));  //NOI18N
    }
}
