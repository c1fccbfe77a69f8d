/*
 * Reads UBROF8 debug object files into the debugger's program model. Code and EEPROM bytes become
 * code blocks and memory-usage ranges, line records expand into a per-address line table, and
 * nested scoped blocks become a symbol table with struct member lists. The class also registers
 * with the NetBeans lookup as a program-file provider that advertises one UBROF8 property. Load
 * creates or cleans the shared DebugInfo, runs the code pass unless omitProgram is set, then adds
 * files, lines, scopes and stack-segment symbols. LoadSymbols sets omitProgram so only the symbol
 * side runs, and LoadCode runs the code pass alone.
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
import com.microchip.mplab.mdbcore.objectfileparsing.interfaces.UBROF8;
import com.microchip.mplab.mdbcore.objectfileparsing.interfaces.UBROF8ScopedBlock;
import com.microchip.mplab.mdbcore.objectfileparsing.interfaces.UBROF8SymbolEntry;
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
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderProperty;
import com.microchip.mplab.mdbcore.program.utils.ConvUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.openide.util.NbBundle;
import org.openide.util.Pair;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = IProgramFileProvider.class)
public class ProgramFileUbrof8Default extends ProgramDefault<ProgramFileUbrof8Default> implements IProgramFile, IProgramFileProvider {

    /**
     * Static, so every instance and every load draws from one counter that is never reset; each
     * struct symbol takes the next value as its m_StructTable key.
     */
    private static long uniqueStructInfoIndex = 0L;
    private static final String GLOBAL_SCOPE = "global";
    private static final String PROGRAM_FILE_ID = "ProgramFileUBROF-8_ID";
    private static final String PROGRAM_FILE_NAME = "ProgramFileUBROF-8_Name";
    private static final String PROGRAM_FILE_DESCRIPTION = "ProgramFileUBROF-8_Description";
    /**
     * A LinkedHashMap, so getPropertyKeys returns keys in the order clean() inserted them.
     */
    private final Map<String, IProgramFileProviderProperty> programFileProperties = new LinkedHashMap<>();
    /**
     * Created on the first Load and reused afterwards; it stays null until then, so the table
     * getters return null before any load.
     */
    private DebugInfo debugInfo;
    private final int wordSize;
    private final int adressIncrement;
    private final int stackPointerAddress;
    private final int framePointerAddress;

    /**
     * Fixes the word size, address step and frame and stack pointer addresses for every instance.
     * clean() must run here, because the property map starts empty and isSupported would otherwise
     * answer false for every kind.
     */
    public ProgramFileUbrof8Default() {
        wordSize = 2;
        adressIncrement = 1;
        stackPointerAddress = 0x3D;
        framePointerAddress = 0x1C;
        clean();
    }

    @Override
    public boolean isSupported(IProgramFileProviderProperty.eProgramFileType kind) {
        // True only if some registered property has this kind; after clean() that means only
        // UBROF8.
        return programFileProperties.values().stream().anyMatch((property) -> (property.getKind() == kind));
    }

    @Override
    public String getID() {
        return i18n(PROGRAM_FILE_ID);
    }

    public String getName() {
        return i18n(PROGRAM_FILE_NAME);
    }

    @Override
    public String getDescription() {
        return i18n(PROGRAM_FILE_DESCRIPTION);
    }

    @Override
    public List<String> getPropertyKeys() {
        // Returns a fresh copy, so callers cannot change the provider's map through the list.
        return new ArrayList<>(programFileProperties.keySet());
    }

    @Override
    public IProgramFileProviderProperty getProperty(String key) {
        return programFileProperties.get(key);
    }

    @Override
    public IProgramFileProviderProperty.eProgramFileType getFileProperty() {
        return IProgramFileProviderProperty.eProgramFileType.UBROF8;
    }

    @Override
    public final void clean() {
        programFileProperties.clear();
        programFileProperties.put(IProgramFileProviderProperty.eProgramFileType.UBROF8.name(), new IProgramFileProviderProperty() {
            private String value;

            @Override
            public String getName() {
                return i18n(ProgramFileUbrof8Default.PROGRAM_FILE_NAME);
            }

            @Override
            public String getDescription() {
                return i18n(ProgramFileUbrof8Default.PROGRAM_FILE_DESCRIPTION);
            }

            @Override
            public Object getValue() {
                return value;
            }

            @Override
            public void setValue(Object value) {
                // Values that are not Strings are silently ignored, leaving the previous value in
                // place.
                if (value instanceof String) {
                    this.value = (String) value;
                }
            }

            @Override
            public IProgramFileProviderProperty.eProgramFileType getKind() {
                return IProgramFileProviderProperty.eProgramFileType.UBROF8;
            }
        });
        programFileProperties.get(IProgramFileProviderProperty.eProgramFileType.UBROF8.name()).setValue(IProgramFileProviderProperty.eProgramFileType.UBROF8.name());
    }

    private String i18n(String id) {
        // Looks the key up in this class's resource bundle; NbBundle throws
        // MissingResourceException when the key is absent.
        return NbBundle.getMessage(ProgramFileUbrof8Default.class, id);
    }

    @Override
    public synchronized long getAttributeFlags() {
        return m_Flags;
    }

    @Override
    public synchronized ISymbolTable getSymbolTable() {
        // debugInfo serves as both symbol table and line table, so it is returned only once its
        // symbol map exists; otherwise the result is null.
        return debugInfo != null && debugInfo.m_SymbolTable != null ? debugInfo : null;
    }

    @Override
    public synchronized ILineTable getLineTable() {
        return debugInfo != null && debugInfo.m_LineTable != null ? debugInfo : null;
    }

    @Override
    public long getFPAddr() {
        return framePointerAddress;
    }

    @Override
    public long getSPAddr() {
        return stackPointerAddress;
    }

    @Override
    public synchronized ICallFrames getCallFrames() {
        // Call frames are not built for this format, so this always returns null.
        return null;
    }

    @Override
    public synchronized boolean LoadSymbols() throws ProgramFileProcessingException {
        // omitProgram suppresses the code and memory-usage pass inside Load, so only symbols and
        // lines are read. It is reset afterwards, whether Load returns normally or throws.
        omitProgram = true;
        boolean ret;
        try {
            ret = Load(m_DebugFileName, "");
        } finally {
            omitProgram = false;
        }

        return ret;
    }

    @Override
    public synchronized boolean LoadCode() throws ProgramFileProcessingException {
        if (m_DebugFileName == null || m_DebugFileName.isEmpty()) {
            throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_CODE_LOAD_WITHOUT_FILE_REG"));
        }
        // The file is opened and parsed again here, independent of any earlier Load. When
        // omitProgram is set the pass does nothing and returns false.
        return retrieveCode();
    }

    private boolean retrieveCode() throws ProgramFileProcessingException {
        boolean codeRetrieved = false;
        MDBFileMagic fileMagic = null;
        try {
            if (!omitProgram) {
                // fileMagic is kept outside the try so the finally block can dispose it even when
                // reader creation or parsing fails.
                fileMagic = new MDBFileMagic(m_DebugFileName, false);
                MDBObjFileReader fileReader = new MDBObjFileReader(fileMagic, 0, 0);
                codeRetrieved = retrieveCode(fileReader);
            }
        } catch (ProgramFileProcessingException | IOException | MissingResourceException ex) {
            // Parser, I/O and missing-bundle errors are all logged and rethrown as
            // ProgramFileProcessingException, with the original exception as cause.
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
            throw new ProgramFileProcessingException(ex.getMessage(), ex);
        } finally {
            if (fileMagic != null) {
                fileMagic.dispose();
            }
        }
        return codeRetrieved;
    }

    private boolean retrieveCode(MDBObjFileReader fileReader) throws ProgramFileProcessingException {
        boolean codeRetrieved = false;
        if (!omitProgram) {
            if (fileReader == null) {
                throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_READER_CREATION"));
            }
            // The code-block and memory-usage holders are allocated before anything is added, so
            // addCodeBlock and addToMemoryUsage have targets.
            allocateCodeBlockObject();
            allocateMemUsageObject();
            UBROF8 reader = fileReader.getUBROF8DebugInfo();
            // A missing UBROF8 result is only logged. No blocks are added, but the method still
            // reports true.
            if (reader == null) {
                MDBCommonExceptionTrapLogger.LogException(NbBundle.getMessage(getClass(), "ERR_NULL_DEBUG_INFO"), Level.ALL); 
            }
            Optional.ofNullable(reader)
                .ifPresent((debug) -> {
                    // Program code is recorded as PRG_MEM_TEXT usage and EEPROM sections as
                    // PRG_MEM_ROM_DATA. Both kinds go into the same code-block collection, in the
                    // order the parser lists them.
                    debug.getCode().stream()
                            .map((code) -> new CODEBLOCK(code.getAddress(), code.getCode()))
                            .map((cb) -> cb)
                            .forEachOrdered((cb) -> {
                                addToMemoryUsage(ePragmaTypes.PRG_MEM_TEXT, cb.getAddress(), cb.getSize());
                                addCodeBlock(cb);
                            });

                    debug.getEepromSections().stream()
                            .map((code) -> new CODEBLOCK(code.getAddress(), code.getCode()))
                            .map((romBlock) -> romBlock)
                            .forEachOrdered((romBlock) -> {
                                addToMemoryUsage(ePragmaTypes.PRG_MEM_ROM_DATA, romBlock.getAddress(), romBlock.getSize());
                                addCodeBlock(romBlock);
                            });
                });

            codeRetrieved = true;
        }
        return codeRetrieved;
    }

    private void addToMemoryUsage(ePragmaTypes memType, long address, int size){
        // Ranges are grouped per memory type under the type's value key, and each range uses the
        // fixed word size 2 and address step 1.
        List<MemoryRange> ranges = m_MemoryUsage.get(memType.value());
        if(ranges != null){
            ranges.add(new MemoryRange(wordSize, adressIncrement, address, size));
        }else{
            // When no list exists yet for the type, a new mutable list holds the range. For ROM
            // data, that first range is marked with SetROM(true).
            MemoryRange newRange = new MemoryRange(wordSize, adressIncrement, address, size);
            if(memType == ePragmaTypes.PRG_MEM_ROM_DATA)
                newRange.SetROM(true);
            m_MemoryUsage.put(memType.value(), new ArrayList<>(Arrays.asList(newRange)));
        }
    }

    @Override
    public synchronized boolean Load() throws ProgramFileProcessingException {
        // Uses the stored file name and device string.
        return Load(m_DebugFileName, m_strDevice);
    }

    @Override
    public synchronized boolean Load(String strDebugFile, PIC PICDevice) throws ProgramFileProcessingException {
        // The PIC device argument is not used; the file is loaded with an empty device string.
        return Load(strDebugFile, "");
    }

    @Override
    public boolean Load(String strDebugFile, String strDevice) throws ProgramFileProcessingException {
        MDBFileMagic fileMagic = null;
        try {
            // The guard checks the field m_DebugFileName, while the file actually opened below is
            // strDebugFile. setProjectBaserDir also reads the field.
            if (m_DebugFileName == null || m_DebugFileName.isEmpty()) {
                throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "Error: Global debug file name has not been set!!!"));
            }
            // Reusing and cleaning the existing DebugInfo keeps references already handed out by
            // getSymbolTable and getLineTable valid across reloads.
            if (debugInfo == null) {
                debugInfo = new DebugInfo(IObjectInfo.eObjectType.UBROF8);
            } else {
                debugInfo.Clean();
            }
            fileMagic = new MDBFileMagic(strDebugFile, false);
            MDBObjFileReader fileReader = new MDBObjFileReader(fileMagic, 0, 0);
            UBROF8 debug = fileReader.getUBROF8DebugInfo();
            // The project base directory is set on the parsed object before file entries, line
            // entries and scoped blocks are taken from it.
            setProjectBaserDir(debug);
            // Runs the code pass on the same reader; under LoadSymbols, omitProgram makes this a
            // no-op.
            retrieveCode(fileReader);
            // If the parser returned null, this dereference throws NullPointerException, and the
            // catch below turns it into ProgramFileProcessingException.
            debug.getFileEntries().forEach((file) -> {
                debugInfo.addSourceFileEntry(file);
            });

            debug.buildLineEntries().forEach((lineEntry) -> {
                // Each line entry covers getAddressIncrement() addresses, and each address gets
                // its own one-unit SourceLine. For example, address 0x100 with increment 3 inserts
                // entries at 0x100, 0x101 and 0x102, all naming the same file, function and line.
                // An increment of 0 inserts nothing.
                for (long addressIncrement = 0; addressIncrement < lineEntry.getAddressIncrement(); addressIncrement++) {
                    long address = lineEntry.getAddress() + addressIncrement;
                    SourceLine newSourceLine = new SourceLine(lineEntry.getFile(), lineEntry.getFunctionName(), lineEntry.getLine(), address, 1);
                    debugInfo.m_LineTable.insert(address, newSourceLine);
                }
            });

            // Top-level blocks are passed a null parent, so each becomes a symbol-table root;
            // addScopedBlock recurses into their children.
            debug.getScopedBlocks().forEach((block) -> {
                addScopedBlock(block, null);
            });

            // Must run after the scoped blocks, because it only adds symbols when a "global" scope
            // is already present.
            addSpecialSegmentSymbols(debug);
            // Registers the literal 0x1C, the same value as framePointerAddress, as both key and
            // value.
            debugInfo.m_StackPointers.put(0x1C, 0x1C);
            debugInfo.setFlashPartition(CommonEnumerations.eProgramMemoryPartition.eDefaultPartition);
        } catch (IOException | NullPointerException ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.FINER);
            // Only the cause of the caught exception is passed on; the caught exception's own
            // message becomes the new message.
            throw new ProgramFileProcessingException(ex.getMessage(), ex.getCause());
        } finally {
            if (fileMagic != null) {
                fileMagic.dispose();
            }
        }
        return true;
    }

    /**
     * Builds one ScopeBlock from a parsed block and recurses depth-first into the block's
     * children. The new block is placed before its children are visited, so they can be inserted
     * into it.
     */
    private void addScopedBlock(UBROF8ScopedBlock block, ScopeBlock parent) {
        ScopeBlock newScopeBlock = new ScopeBlock(IObjectInfo.eObjectArchType.UBROF8_AVR8);
        newScopeBlock.m_StartLine = (int) block.getStartLine();
        newScopeBlock.m_EndLine = (int) block.getEndLine();
        newScopeBlock.m_SourceFile = ConvUtils.adjustFilePathForOSCompatibility(block.getFile());
        newScopeBlock.m_FramePtr = framePointerAddress;
        block.getSymbols().forEach(new Consumer<UBROF8SymbolEntry>() {

            @Override
            public void accept(UBROF8SymbolEntry ubrof8Symbol) {
                // Non-debuggable symbols are dropped entirely.
                if (ubrof8Symbol.isDebuggable()) {
                    Symbol newSymbol = translateFromUBROF8Symbol(ubrof8Symbol);
                    if (ubrof8Symbol.getSymbolClass() == SymbolType.eSymbolClasses.SC_REG.value()
                            || ubrof8Symbol.getSymbolClass() == SymbolType.eSymbolClasses.SC_REGPARM.value()) {
                        // Register-held symbols get one CPU-register location per byte. A 2-byte
                        // symbol at register 24 gets locations 24 and 25, both with the
                        // 0x800000000L flags value. A 1-byte symbol gets a single location with
                        // flags 0.
                        if (ubrof8Symbol.getByteLength() > 1) {
                            newSymbol.setCPURegisterLocation(ubrof8Symbol.getAddress(), 0L, 0L, 0x01, 0x800000000L);
                            for (int i = 1; i < ubrof8Symbol.getByteLength(); i++) {
                                newSymbol.setCPURegisterLocation(ubrof8Symbol.getAddress() + i, 0L, 0L, 0x01, 0x800000000L);
                            }
                        } else {
                            newSymbol.setCPURegisterLocation(ubrof8Symbol.getAddress(), 0L, 0L, 0x01, 0x0L);
                        }
                    }
                    newScopeBlock.m_Symbols.add(newSymbol);
                }
            }
        });
        // A block named "global" is stored under that key wherever it appears, even when nested.
        // Other blocks without a parent are keyed by their OS-adjusted file path, and the rest are
        // nested inside their parent.
        if (block.getName() != null && block.getName().equals(GLOBAL_SCOPE)) {
            debugInfo.m_SymbolTable.put(GLOBAL_SCOPE, newScopeBlock);
        } else if (parent == null) {
            debugInfo.m_SymbolTable.put(ConvUtils.adjustFilePathForOSCompatibility(block.getFile()), newScopeBlock);
        } else {
            parent.InsertBlock(newScopeBlock);
        }
        block.getChildren().forEach((child) -> {
            addScopedBlock(child, newScopeBlock);
        });
    }

    private void addSpecialSegmentSymbols(UBROF8 debug) {
        ScopeBlock globalScope = debugInfo.m_SymbolTable.get(GLOBAL_SCOPE);
        if (globalScope != null) {
            // The stack segments are read by the literal names "CSTACK" and "RSTACK".
            List<Pair<Long, Long>> cstackParts = debug.getSegmentParts("CSTACK");
            List<Pair<Long, Long>> rstackParts = debug.getSegmentParts("RSTACK");
            // Start and size symbols are added only when the segment has exactly one part; a
            // missing or split segment adds nothing. For example, a single CSTACK part (0x200,
            // 0x40) yields SEGMENT_CSTACK_START = 0x200 and SEGMENT_CSTACK_SIZE = 0x40.
            if (cstackParts != null && cstackParts.size() == 1) {
                globalScope.m_Symbols.add(new Symbol(cstackParts.get(0).first(), 0, 0, 0, ISymbol.eSymbolMemory.UNKNOWN, "SEGMENT_CSTACK_START"));
                globalScope.m_Symbols.add(new Symbol(cstackParts.get(0).second(), 0, 0, 0, ISymbol.eSymbolMemory.UNKNOWN, "SEGMENT_CSTACK_SIZE"));
            }
            if (rstackParts != null && rstackParts.size() == 1) {
                globalScope.m_Symbols.add(new Symbol(rstackParts.get(0).first(), 0, 0, 0, ISymbol.eSymbolMemory.UNKNOWN, "SEGMENT_RSTACK_START"));
                globalScope.m_Symbols.add(new Symbol(rstackParts.get(0).second(), 0, 0, 0, ISymbol.eSymbolMemory.UNKNOWN, "SEGMENT_RSTACK_SIZE"));
            }
        }

    }

    private Symbol translateFromUBROF8Symbol(UBROF8SymbolEntry ubrof8Symbol) {
        Symbol symbol;
        // A symbol without children becomes a plain symbol carrying its bitmask. A symbol with
        // children becomes a struct symbol whose members are translated recursively into
        // m_StructTable.
        if (ubrof8Symbol.getChildren().isEmpty()) {
            symbol = new Symbol(ubrof8Symbol.getAddress(),
                    ubrof8Symbol.getSymbolClass(),
                    ubrof8Symbol.getFundamentalType(),
                    ubrof8Symbol.getByteLength(),
                    ubrof8Symbol.getMemory(),
                    ubrof8Symbol.getName(),
                    ubrof8Symbol.getBitmask());
            // Symbols of the SC_MOE class have every location marked constant.
            if (ubrof8Symbol.getSymbolClass() == SymbolType.eSymbolClasses.SC_MOE.value()) {
                setSymbolAsConstant(symbol);
            }
        } else {
            // The struct index is drawn before the members are translated. A parent's index is
            // therefore lower than the indices of any nested structs among its members.
            ISymbol.StructInfo structInfo = generateStructInfo(ubrof8Symbol);
            symbol = new Symbol(ubrof8Symbol.getAddress(),
                    ubrof8Symbol.getSymbolClass(),
                    ubrof8Symbol.getFundamentalType(),
                    ubrof8Symbol.getByteLength(),
                    ubrof8Symbol.getMemory(),
                    ubrof8Symbol.getName(),
                    structInfo);
            registerSymbolChildren(ubrof8Symbol, structInfo.m_Index);
        }
        // Array information is copied onto the symbol whichever branch built it.
        if (ubrof8Symbol.getArrayInfo() != null) {
            symbol.m_aryInfo = ubrof8Symbol.getArrayInfo();
        }
        return symbol;
    }

    private void registerSymbolChildren(UBROF8SymbolEntry ubrof8Symbol, long index) {
        ArrayList<Symbol> items = new ArrayList<>();
        ubrof8Symbol.getChildren().forEach((ubrof8StructMember) -> {
            items.add(translateFromUBROF8Symbol(ubrof8StructMember));
        });
        // Members are stored in source order under the parent's struct index; m_StructTable is the
        // lookup from a struct symbol to its member list.
        debugInfo.m_StructTable.put(index, items);
    }

    private static ISymbol.StructInfo generateStructInfo(UBROF8SymbolEntry ubrof8Symbol) {
        ISymbol.StructInfo info = new ISymbol.StructInfo();
        // Post-increment: the first struct ever translated gets index 0, the next gets 1, and so
        // on across all loads.
        info.m_Index = uniqueStructInfoIndex++;
        info.m_parentMemory = ubrof8Symbol.getMemory();

        return info;
    }

    private void setSymbolAsConstant(Symbol symbol) {
        if (symbol != null) {
            symbol.getLocationList().forEach((location) -> {
                // ORs bit 0x100000000L into each location's flags, leaving other bits unchanged. A
                // symbol with no locations is unaffected.
                location.lBoolFlags |= 0x100000000L;
            });
        }
    }

    private void setProjectBaserDir(UBROF8 debug) {
        // This assumes '/' separators. A name without '/' gives an empty directory, so only the
        // missing "/dist" below is logged.
        String directory = m_DebugFileName.substring(0, Math.max(m_DebugFileName.lastIndexOf('/'), 0));
        // The base directory is everything before the last "/dist". For example,
        // /work/proj/dist/default/app.dbg gives the directory /work/proj/dist/default and the base
        // /work/proj.
        int distIdx = directory.lastIndexOf("/dist");
        if (distIdx == -1) {
            // Without "/dist" the failure is only logged, and loading continues with no base
            // directory set.
            MDBCommonExceptionTrapLogger.LogException(new ProgramFileProcessingException(NbBundle.getMessage(getClass(), "ProgramFileNordicMissingDbgPath")), Level.ALL);
        } else { 
            debug.setProjectBaseDirectory(directory.substring(0, distIdx));
        }
    }
    @Override
    public CommonEnumerations.eProgramMemoryPartition getFlashPartition(){
        // Falls back to the default partition before any Load has created debugInfo.
        return (debugInfo != null) ? debugInfo.getFlashPartition() : CommonEnumerations.eProgramMemoryPartition.eDefaultPartition;
    }

    @Override
    public long getSlaveCorePartitionImageId() {
        // The slave-core image id has no meaning for this format, so the call always throws.
        throw new UnsupportedOperationException("getSlaveCoreImageID is not applicable to this debug format.");
    }

    @Override
    public IObjectInfo.eObjectType getDebugFormat() {
        return IObjectInfo.eObjectType.UBROF8;
    }

    @Override
    public IDebugOther getDebugOther() {
        // Always throws UnsupportedOperationException with the bundle's unimplemented-feature
        // message.
        throw new UnsupportedOperationException(NbBundle.getMessage(ProgramFileProcessingException.class, "EXC_UNIMPLEMENTED_MSG"));
    }
}
