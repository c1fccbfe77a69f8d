/*
 * Loads Intel HEX and Motorola S-record program images into code blocks and program-memory usage
 * ranges for a device. It can also write the code blocks back out as 32-bit Intel HEX, S3
 * S-records, or a pair of split low/high byte HEX files. Loading first resolves the device to an
 * xPIC, and configureMemTraits derives the program word size, address increment and range, plus a
 * magic-offset region table for AVR devices. OpenAndReadHexFile then picks the format from the
 * first character, parses each line into a record object and hands the records to a loader. Every
 * data address passes through adjustAddressAndMemTraits, which points the shared mem* fields at
 * the traits of the region the address falls in before the address is scaled into a block address.
 */
package com.microchip.mplab.mdbcore.program.processors;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xPICFactory;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ICallFrames;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.program.DebugInfo;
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
import com.microchip.mplab.mdbcore.program.utils.MemWithMagicOffset;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.xml.sax.SAXException;
import org.openide.util.lookup.ServiceProvider;

/**
 * One instance serves both as the lookup-registered provider and as the loaded program. Load state
 * lives in the inherited m_CodeBlock and m_MemoryUsage plus the trait fields below. Load(String,
 * PIC), LoadHex and both Save overloads are synchronized on it.
 */
@ServiceProvider(service = IProgramFileProvider.class)
public final class ProgramFileHexDefault extends ProgramDefault<ProgramFileHexDefault> implements IProgramFile, IProgramFileProvider {

    /**
     * Mask tested against addresses; zero disables all AVR handling, and configureMemTraits sets
     * it non-zero only for the AVR family. While it is non-zero, an address with this bit clear is
     * treated as program memory, and one with it set is looked up in memsWithMagicOffset.
     */
    private long AVR_DATA_FLAG = 0;
    /**
     * ORed into each address read from a file whose name ends with ".eep"; configureMemTraits
     * resets it to zero for every device that is not AVR.
     */
    protected long AVR_EEDATA_MAGIC_OFFSET = -1;
    /**
     * Traits of the region the current record falls in. adjustAddressAndMemTraits rewrites them
     * per record, and the loaders and writers read them straight after to scale addresses; -1
     * means not yet configured.
     */
    protected long memStart = -1;
    protected long memEnd = -1;
    protected long memAddrInc = -1;
    protected long memWordSize = -1;
    /**
     * Program-memory traits, fixed by configureMemTraits or LoadHex. They restore the mem* fields
     * for program addresses and bound the memory-usage ranges; OpenAndReadHexFile asserts that
     * none of them is still -1.
     */
    private long programMemStart = -1;
    private long programMemEnd = -1;
    private long programMemAddrInc = -1;
    private long programMemWordSize = -1;
    /**
     * Properties keyed by HEX and S_RECORD, rebuilt by clean; the LinkedHashMap keeps
     * getPropertyKeys in insertion order.
     */
    private Map<String, IProgramFileProviderProperty> myProperties = new LinkedHashMap<>();
    /**
     * Property of the format last loaded; LoadIntel, optimizedIntelLoad and LoadMotorola set it,
     * and getFileProperty reports Unknown while it is null.
     */
    private IProgramFileProviderProperty myFileProperty = null;
    private final String PROGRAM_FILE_INTEL_HEX = "HEX";
    private final String PROGRAM_FILE_MOTOROLA_SREC = "S_RECORD";
    /**
     * Upper bound on the pieces mergeAVRCodeBlocks re-splits program data into, and the smallest
     * capacity optimizedIntelLoad gives a new coalescing block.
     */
    private final int MAX_MERGED_CODE_BLOCK_SIZE = 1024;
    /**
     * Chosen again on each Load(String, PIC) from the system property; when true, Intel files go
     * through optimizedIntelLoad instead of LoadIntel.
     */
    private boolean useOptimizedIntelHexLoad = false;
    private final String OptimizedHexLoadProperty = "programfilehex.optimizedloadenabled"; //NOI18N
    /**
     * Filled only with the entry-point special symbols built from a start linear address record
     * while omitProgram is set. The symbol and line table getters hand it out only when its tables
     * are non-null.
     */
    DebugInfo debugInfo = new DebugInfo(IObjectInfo.eObjectType.UNKNOWN_TYPE);
    /**
     * AVR regions, searched in insertion order (EEPROM, data flash, config fuses, user IDs) by
     * both magic-offset lookups; the first match wins.
     */
    private List<MemWithMagicOffset> memsWithMagicOffset = new ArrayList<>();

    /**
     * clean runs first so that the property map is filled and omitProgram is cleared before the
     * inherited code block and memory-usage containers are allocated; a fresh instance is then
     * usable both as a provider and as a loader.
     */
    public ProgramFileHexDefault() {
        clean();
        super.allocateCodeBlockObject();
        super.allocateMemUsageObject();

    }

    @Override
    public String getID() {
        return i18n("ProgramFileHex_ID");
    }

    public String getName() {
        return i18n("ProgramFileHex_Name");
    }

    @Override
    public String getDescription() {
        return i18n("ProgramFileHex_Description");
    }

    @Override
    public List<String> getPropertyKeys() {
        return new ArrayList<>(myProperties.keySet());
    }

    @Override
    public IProgramFileProviderProperty getProperty(String key) {
        return myProperties.get(key);
    }

    @Override
    public IProgramFileProviderProperty.eProgramFileType getFileProperty() {
        // Reports the kind of the format last loaded, or Unknown before any load has set
        // myFileProperty.
        return (myFileProperty != null) ? myFileProperty.getKind() : IProgramFileProviderProperty.eProgramFileType.Unknown;
    }

    @Override
    public boolean isSupported(IProgramFileProviderProperty.eProgramFileType Kind) {
        // Only the kinds of the two properties that clean installs, HexFile and SRecordFile,
        // match; the value set on a property plays no part.
        for (IProgramFileProviderProperty property : myProperties.values()) {
            if (property.getKind() == Kind) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void clean() {
        // Clears omitProgram and replaces both properties with new objects, so values set on the
        // old ones are dropped.
        omitProgram = false;
        myProperties.clear();
        myProperties.put(
                PROGRAM_FILE_INTEL_HEX,
                new IProgramFileProviderProperty() {

                    // setValue keeps a value only when it is a String; any other type is ignored,
                    // and getValue keeps returning the earlier value.
                    private String Val = null;

                    @Override
                    public String getName() {
                        return i18n("ProgramFileHex_Name");
                    }

                    @Override
                    public String getDescription() {
                        return i18n("ProgramFileHex_Description");
                    }

                    @Override
                    public Object getValue() {
                        return Val;
                    }

                    @Override
                    public void setValue(Object value) {
                        if (value instanceof String) {
                            Val = (String) value;
                        }
                    }

                    @Override
                    public IProgramFileProviderProperty.eProgramFileType getKind() {
                        return IProgramFileProviderProperty.eProgramFileType.HexFile;
                    }
                });
        myProperties.put(
                PROGRAM_FILE_MOTOROLA_SREC,
                new IProgramFileProviderProperty() {

                    private String Val = null;

                    @Override
                    public String getName() {
                        return i18n("ProgramFileHex_Name");
                    }

                    @Override
                    public String getDescription() {
                        return i18n("ProgramFileHex_Description");
                    }

                    @Override
                    public Object getValue() {
                        return Val;
                    }

                    @Override
                    public void setValue(Object value) {
                        if (value instanceof String) {
                            Val = (String) value;
                        }
                    }

                    @Override
                    public IProgramFileProviderProperty.eProgramFileType getKind() {
                        return IProgramFileProviderProperty.eProgramFileType.SRecordFile;
                    }
                });
        // the default property
        myProperties.get(PROGRAM_FILE_MOTOROLA_SREC).setValue(PROGRAM_FILE_MOTOROLA_SREC);

    }

    /**
     * Looks the key up in the resource bundle beside this class; NbBundle throws
     * MissingResourceException for an absent key.
     */
    private String i18n(String id) {
        return NbBundle.getMessage(ProgramFileHexDefault.class, id);
    }

    @Override
    public synchronized long getAttributeFlags() {
        return 0;
    }

    @Override
    public synchronized ISymbolTable getSymbolTable() {
        // Returns debugInfo itself as the table once its symbol table exists, and null before
        // that.
        if (debugInfo.m_SymbolTable != null) {
            return debugInfo;
        }
        return null;
    }

    @Override
    public synchronized ILineTable getLineTable() {
        // Same rule as the symbol table, keyed on the line table instead.
        if (debugInfo.m_LineTable != null) {
            return debugInfo;
        }
        return null;
    }

    @Override
    public synchronized ICallFrames getCallFrames() {
        return null;
    }

    @Override
    public synchronized boolean LoadCode() throws ProgramFileProcessingException {
        // Unlike Load(), a missing or empty file name is rejected here, before any device is
        // resolved.
        if (m_DebugFileName == null || m_DebugFileName.isEmpty()) {
            throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_CODE_LOAD_WITHOUT_FILE_REG"));
        }

        // A PIC object takes precedence over a device name; with neither set nothing is read and
        // false is returned.
        if (m_Device != null) {
            return Load(m_DebugFileName, m_Device);
        }

        if (m_strDevice != null) {
            return Load(m_DebugFileName, m_strDevice);
        }

        return false;
    }

    /**
     * Returns true whatever Load reports; only exceptions signal failure to the caller.
     */
    @Override
    public boolean LoadSymbols() throws ProgramFileProcessingException {
        // omitProgram makes the loaders skip every record but START_LINEAR_ADDRESS, so only the
        // entry symbols are built. The flag is cleared afterwards, also when Load throws.
        omitProgram = true;  // read only symbols
        try {
            Load();
        } finally {
            omitProgram = false; //clear flag
        }
        return true;
    }

    @Override
    public synchronized boolean Load() throws ProgramFileProcessingException {

        // Uses m_DebugFileName as it stands; the String overload only asserts that it is
        // non-empty.
        if (m_Device != null) {
            return Load(m_DebugFileName, m_Device);
        }

        if (m_strDevice != null) {
            return Load(m_DebugFileName, m_strDevice);
        }

        return false;
    }

    private boolean enableOptimizedIntelHexLoad() {
        // A missing property, or any value other than "false" in any letter case, keeps the
        // optimized loader on; for example "FALSE" turns it off, but "no" does not.
        String s = System.getProperty(OptimizedHexLoadProperty);
        if (s == null) {
            return true;
        }
        if (s.equalsIgnoreCase("false")) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public synchronized boolean Load(String strDebugFile, PIC PICDevice) throws ProgramFileProcessingException {
        assert PICDevice != null : "Device cannot be null!";
        // Preset to HEX before reading; LoadMotorola overwrites it for S-record files.
        myFileProperty = getProperty(PROGRAM_FILE_INTEL_HEX); //assume HEX(?)
        List<MemoryRange> lstMemUse = new LinkedList<>();
        boolean bRet = false;
        // for backward compatibility, we will convert the PICDevice to an xPIC instance
        xPIC PICx = null;
        xPICFactory picFactory = null;

        // An xPIC is used directly; a plain PIC is looked up by its name in the factory.
        if (PICDevice instanceof xPIC) {
            PICx = (xPIC) PICDevice;
        } else {
            try {
                PICx = (xPIC) xPICFactory.getInstance().get(PICDevice.getName());
            } catch (Exception ex) {
                try {
                    // attempt deprecated constructor for user in case PIC ID is not found
                    PICx = new xPIC(PICDevice.getName());
                    MPLABLogger.getLogger(ProgramFileHexDefault.class.getName())
                            .log(Level.FINEST, "ProgramFileHexDefault.Load("
                                    + "String strDebugFile, PIC PICDevice)."
                                    + " Warning created device using deprecated"
                                    + " xPIC constructor!\n.", Level.ALL);
                    MDBCommonExceptionTrapLogger.LogException(ex, Level.FINEST);
                } catch (Anomaly | SAXException | IOException | ParserConfigurationException ex1) {
                    MPLABLogger.getLogger(ProgramFileHexDefault.class.getName())
                            .log(Level.FINEST, "ProgramFileHexDefault.Load("
                                    + "String strDebugFile, PIC PICDevice)."
                                    + " Failed 2nd attempt to create device."
                                    + " Attemted creation using xPIC() constructor!\n.", Level.ALL);
                    MDBCommonExceptionTrapLogger.LogException("ProgramFileHexDefault.Load("
                            + "String strDebugFile, PIC PICDevice). Failed 2nd attempt to create device."
                            + " Attemted creation using xPIC() constructor!\n.", ex, Level.FINEST);
                }
                // return appropriate exception
                throw new ProgramFileProcessingException(ex);
            }
        }
        // Must run before reading, since it sets the program* fields that OpenAndReadHexFile
        // asserts and that the address adjustments read.
        configureMemTraits(PICx);
        useOptimizedIntelHexLoad = enableOptimizedIntelHexLoad();

        // Drop any existing content
        allocateMemUsageObject();
        allocateCodeBlockObject();

        bRet = OpenAndReadHexFile(strDebugFile, lstMemUse);
        if (bRet && !lstMemUse.isEmpty()) {
            // add the memory usage for program memory, always (even thought omit)
            m_MemoryUsage.put(IProgramFile.ePragmaTypes.PRG_MEM_TEXT.value(), lstMemUse);
        }
        if (picFactory != null && PICx != null) {
            // if using a factory, we need to release the internally cloned device
            picFactory.release(PICx);
        }
        return bRet;
    }

    @Override
    public boolean Load(String strDebugFile, String strDevice) throws ProgramFileProcessingException {
        PIC PICDevice = null;
        boolean ret = false;

        assert strDebugFile != null && strDebugFile.length() != 0 : "Debug File cannot be null or empty!";
        assert strDevice != null && strDevice.length() != 0 : "Device cannot be null or empty!";

        try {

            xPICFactory pf = xPICFactory.getInstance();
            PICDevice = pf.get(strDevice);

            ret = Load(strDebugFile, PICDevice);

            pf.release(PICDevice);

            return ret;

        } catch (Exception ex) {
            throw new ProgramFileProcessingException(ex.getMessage(), ex);
        }

    }

    @Override
    public synchronized boolean LoadHex(String strDebugFile, long lStartAddr, long lEndAddr, long lWordSize, long lAddrInc) throws ProgramFileProcessingException {
        boolean bRet = false;
        List<MemoryRange> lstMemUse = new LinkedList<>();
        memAddrInc = programMemAddrInc = lAddrInc;
        memWordSize = programMemWordSize = lWordSize;
        memStart = programMemStart = lStartAddr;
        memEnd = programMemEnd = lEndAddr;

        bRet = OpenAndReadHexFile(strDebugFile, lstMemUse);
        return bRet;
    }

    protected void configureMemTraits(xPIC pic) throws ProgramFileProcessingException {
        if (pic == null) {
            throw new ProgramFileProcessingException("Unable to initialize xPIC device object!");
        }
        FamilyDefinitions.Family family = pic.getFamily();
        Pair<Long, Long> progRange = null;
        xMemTraits memTraits = pic.getMemTraits();
        // Both AVR values are cleared on each call, so a device loaded earlier cannot leave its
        // flag or offset set.
        AVR_EEDATA_MAGIC_OFFSET = 0x0;
        AVR_DATA_FLAG = 0x0;

        if (memTraits != null) {
            xMemTraits.WordTraits codeWordTraits = memTraits.getCodeWordTraits();
            // Devices with code word traits take their program traits from them; the others fall
            // to the EEPROM-only branch below.
            if (codeWordTraits != null) {
                    // Load transfers the HEX file content into the program container.
                // Thus we load the program traits from the ProgramMemory configuration
                programMemAddrInc = memAddrInc = codeWordTraits.getAddrInc();
                programMemWordSize = memWordSize = codeWordTraits.getWordSize();
                    //AVR specific memory traits
                    // > if AVR has data/text, we must handle the magic offsets
                if (pic.getFamily() == FamilyDefinitions.Family.AVR) {
                    AVR_DATA_FLAG = 0x800000;
                    AVR_EEDATA_MAGIC_OFFSET = 0x810000;
                    // we need to reinitialize the map the defaults will change during LoadHex method
                    if (!memsWithMagicOffset.isEmpty()) {
                        memsWithMagicOffset.clear();
                    }

                    setDefaultsForMagicOffsetRegions(pic, memTraits);
                }

                // When both an "only" and a "second" partition exist, the program range runs from
                // the start of the first's instruction range to the end of the second's; otherwise
                // the main partition's instruction range is used.
                xMemoryPartition part1 = (xMemoryPartition) pic.getIDOntoPartition().get("only");
                xMemoryPartition part2 = (xMemoryPartition) pic.getIDOntoPartition().get("second");

                // the program range should be the COMBINED
                if (part1 != null && part2 != null) {
                    progRange = ((xMemoryPartition) pic.getIDOntoPartition().get("only")).getInstRange();
                    Pair<Long, Long> p2Range = ((xMemoryPartition) pic.getIDOntoPartition().get("second")).getInstRange();
                    progRange.second = p2Range.second;
                } else {
                    progRange = pic.getMainPartition().getInstRange();
                }
            } else {
                // Without code word traits, only the HCS and SEE families are handled, using
                // EEPROM word traits and the EEPROM range; any other family just logs a warning.
                switch (family) {
                    case HCS:
                    case SEE:
                        codeWordTraits = memTraits.getEEDataWordTraits();
                        if (codeWordTraits != null) {
                            // Load transfers the HEX file content into the program container.
                            // Thus we load the program traits from the ProgramMemory configuration
                            programMemAddrInc = memAddrInc = memTraits.getEEDataWordTraits().getAddrInc();
                            programMemWordSize = memWordSize = memTraits.getEEDataWordTraits().getWordSize();
                            progRange = pic.getMainPartition().getEEDataRange();
                            break;
                        } else {
                            m_Logger.logp(Level.WARNING, "ProgramFileHexDefault.class", "Load(String strDebugFile, PIC PICDevice)()", NbBundle.getMessage(getClass(), "ERR_HEX_BAD_EEPROM_DEVICE"));

                        }
                        break;
                    default:
                        m_Logger.logp(Level.WARNING, "ProgramFileHexDefault.class", "Load(String strDebugFile, PIC PICDevice)()", NbBundle.getMessage(getClass(), "ERR_HEX_BAD_EEPROM_DEVICE"));
                }
            }
        }
        assert progRange != null;
        // memStart and programMemStart take the range start. memEnd starts at the range end and
        // may grow below, and programMemEnd takes its final value.
        programMemStart = memStart = progRange.first;
        memEnd = progRange.second;

        // External code can only raise memEnd, never lower it; for example, a range ending at
        // 0x7FFF with external code ending at 0x18000 gives memEnd 0x18000.
        if (pic.getMainPartition().hasExternalCode()) {
            progRange = pic.getMainPartition().getExternalCodeRange();
            long endAddr = progRange.second;
            if (endAddr > memEnd) {
                memEnd = endAddr;
            }
        }
        // Both passes only raise memEnd to a region's begin plus its size, so splitting the
        // regions by executability does not change the result; a region at 0x20000 of size 0x1000
        // lifts memEnd to 0x21000.
        if (pic.getMainPartition().hasExternalInstRegions(true)) {
            // inline check for a region that is not executable or writeable (e.g., a data region in RAM)
            pic.getMainPartition().getExternalInstRegions().stream().filter((reg) -> (!(new xRegion(reg)).isExecutable())).forEach((reg) -> {
                xRegion region = new xRegion(reg);
                long endAddr = region.getRealBeginAddr() + region.getSize();
                if (endAddr > memEnd) {
                    memEnd = endAddr;
                }
            });
            // inline check for a region that is executable or writeable (e.g., a code region in RAM)
            pic.getMainPartition().getExternalInstRegions().stream().filter((reg) -> ((new xRegion(reg)).isExecutable())).forEach((reg) -> {
                xRegion region = new xRegion(reg);
                long endAddr = region.getRealBeginAddr() + region.getSize();
                if (endAddr > memEnd) {
                    memEnd = endAddr;
                }
            });
        }
        programMemEnd = memEnd;
    }

    private void setDefaultsForMagicOffsetRegions(xPIC pic, xMemTraits memTraits) {

        // AVR magic addres offsets init

        //EEPROM address range
        if (pic.getMainPartition().hasEEData()) {
            MemWithMagicOffset eeData = new MemWithMagicOffset.Builder()
                    .startAddr(pic.getMainPartition().getEEDataRange().first)
                    .endAddr(pic.getMainPartition().getEEDataRange().second)
                    .addrInc(memTraits.getEEDataWordTraits().getAddrInc()).wordSize(memTraits.getEEDataWordTraits().getWordSize())
                    .magicOffset(new Region(pic.getMainPartition().getEEDataRegions().get(0)).getMagicOffset())
                    .realBeginAddr(new Region(pic.getMainPartition().getEEDataRegions().get(0)).getRealBeginAddr())
                    .realEndAddr(new Region(pic.getMainPartition().getEEDataRegions().get(0)).getRealEndAddr())
                    .build();
            memsWithMagicOffset.add(eeData);
        }
        //Data Flash address range
        if (pic.getMainPartition().hasDataFlashSpace()) {
            MemWithMagicOffset eeData = new MemWithMagicOffset.Builder()
                    .startAddr(pic.getMainPartition().getDataFlashSpaceRange().first | pic.getMainPartition().getDataFlashSpaceMagicOffset())
                    .endAddr(pic.getMainPartition().getDataFlashSpaceRange().second | pic.getMainPartition().getDataFlashSpaceMagicOffset())
                    .addrInc(memTraits.getEEDataWordTraits().getAddrInc())
                    .wordSize(memTraits.getEEDataWordTraits().getWordSize())
                    .magicOffset(pic.getMainPartition().getDataFlashSpaceMagicOffset())
                    .realBeginAddr(pic.getMainPartition().getDataFlashSpaceRange().first)
                    .realEndAddr(pic.getMainPartition().getDataFlashSpaceRange().second)
                    .build();
            memsWithMagicOffset.add(eeData);
        }
        // Configuration Fuse Range
        if (pic.getMainPartition().hasDCR()) { // the partition has config fuses
            pic.getMainPartition().getDCRRegions().stream().map((node) -> new Region(node))
                    .map((region) -> getMemWithMagicOffsetForRegion(region, memTraits.getConfigFuseWordTraits()))
                    .forEachOrdered((config) -> {
                        memsWithMagicOffset.add(config);
                    });
        }

        //User-IDs
        if (pic.getMainPartition().hasUserID()) {
            pic.getMainPartition().getUserIDRegions().stream().map((node) -> new Region(node))
                    .map((region) -> getMemWithMagicOffsetForRegion(region, memTraits.getUserIDWordTraits()))
                    .forEachOrdered((userId) -> {
                        memsWithMagicOffset.add(userId);
                    });
        }
    }

    /**
     * Builds one table entry: the start and end are the region's magic addresses, the real begin
     * and end are kept apart for stripping, and the word size and address increment come from the
     * given traits.
     */
    public static MemWithMagicOffset getMemWithMagicOffsetForRegion(Region region, xMemTraits.WordTraits wordTraits) {
        return new MemWithMagicOffset.Builder().startAddr(region.getMagicBeginAddr())
                .endAddr(region.getMagicEndAddr())
                .addrInc(wordTraits.getAddrInc())
                .wordSize(wordTraits.getWordSize())
                .magicOffset(region.getMagicOffset())
                .realBeginAddr(region.getRealBeginAddr())
                .realEndAddr(region.getRealEndAddr())
                .build();
    }

    private boolean OpenAndReadHexFile(String strDebugFile, List<MemoryRange> lstMemUse) throws ProgramFileProcessingException {
        boolean bRet = false;
        File fin = null;
        FileInputStream fis = null;
        InputStream bis = null;
        BufferedReader bufferedReader = null;

        assert lstMemUse != null;
        assert this.programMemAddrInc != -1L && this.programMemWordSize != -1L && this.programMemStart != -1L && this.programMemEnd != -1L;
        assert m_CodeBlock != null;
        assert m_MemoryUsage != null;

        try {
            // Set first, because adjustAddressAndMemTraits tests this name for the ".eep" suffix
            // while records are loaded.
            setFileName(strDebugFile);
            fin = new File(strDebugFile);
            fis = new FileInputStream(fin);
            bis = new BufferedInputStream(fis);
            bufferedReader = new BufferedReader(new InputStreamReader(bis));
            int nLine = 1;
            String ln = null;
            boolean bNoEOFRecord = true;

            assert bufferedReader.markSupported() : "BufferedReader does not support mark calls!";
            // mark and reset peek at the first character without consuming it, so readLine still
            // returns the whole first line. An empty file reads -1, which matches neither ':' nor
            // 'S' and ends in the invalid-structure exception.
            bufferedReader.mark(16);
            byte firstChar = (byte) bufferedReader.read();
            bufferedReader.reset();

            fin.length();
            ArrayList<IntelHexRecord> HexFileRecords = new ArrayList<>();
            if (firstChar == ':') {
                // Comment and blank lines are dropped before they are stored. readLine runs before
                // the flag test, so after the EOF record one more line may be read but is never
                // parsed, and nothing after the EOF record reaches the loaders.
                while (((ln = bufferedReader.readLine()) != null) && bNoEOFRecord) {
                    IntelHexRecord hexRec = new IntelHexRecord(ln, nLine++);
                    if (hexRec.ommitableRecord() == true) {
                        continue;
                    }
                    HexFileRecords.add(hexRec);
                    if (HexFileRecords.get(HexFileRecords.size() - 1).Type() == eHexRecords.END_OF_FILE.value()) {
                        bNoEOFRecord = false;
                    }
                }
                if (bNoEOFRecord) { // File is missing EOF hex record
                    System.out.println(NbBundle.getMessage(ProgramFileHexDefault.class, "ERR_OUT_MSG_EOF"));
                }
                // Load Intel Hex Format
                if (useOptimizedIntelHexLoad) {
                    bRet = optimizedIntelLoad(HexFileRecords, lstMemUse);
                } else {
                    bRet = LoadIntel(HexFileRecords, lstMemUse);
                }

                // create merged CB for AVR
                Optional.ofNullable(mergeAVRCodeBlocks())
                        .ifPresent((mergedBlocks) -> {
                            this.m_CodeBlock.clear();
                            this.m_CodeBlock.addAll(mergedBlocks);
                        });

                HexFileRecords.clear();
            } else if (firstChar == 'S') {
                // Types 7, 8 and 9 end collection; any line that does not start with 'S' throws
                // from the record constructor.
                Vector<MotorolaSRecord> MotorolaSRecords = new Vector<>();
                while (((ln = bufferedReader.readLine()) != null) && bNoEOFRecord) {
                    MotorolaSRecords.add(new MotorolaSRecord(ln, nLine++));
                    if (MotorolaSRecords.lastElement().Type() == 7
                            || MotorolaSRecords.lastElement().Type() == 8
                            || MotorolaSRecords.lastElement().Type() == 9) {
                        bNoEOFRecord = false;
                    }
                }
                if (bNoEOFRecord) { // File is missing EOF S-Record
                    System.out.println(NbBundle.getMessage(ProgramFileHexDefault.class, "ERR_OUT_MSG_EOF"));
                }
                //Load Motorola S Rec Format
                bRet = LoadMotorola(MotorolaSRecords, lstMemUse);
                MotorolaSRecords.clear();
            } else { // Invalid format
                // The streams are closed here before throwing, because this exception is not an
                // IOException and skips the handler below.
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (fis != null) {
                    fis.close();
                }
                if (bis != null) {
                    bis.close();
                }
                throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_INVALID_HEX_FILE_STRUCTURE"), ProgramFileProcessingException.ePFPException.E_INVALID_STRUCTURE);
            }

            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (fis != null) {
                fis.close();
            }
            if (bis != null) {
                bis.close();
            }
        } catch (IOException ex) {
            // On an IOException the streams are closed, errors from closing are ignored, and the
            // exception is rethrown wrapped with its message.
            try { // Close anyway
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (fis != null) {
                    fis.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
            }
            throw new ProgramFileProcessingException(ex.getMessage(), ex);
        }

        return bRet;
    }

    private Collection<CODEBLOCK> mergeAVRCodeBlocks() {
        CODEBLOCK flattenedCB = new CODEBLOCK();
        List<CODEBLOCK> mergedCodeBlocks = new ArrayList<>();
        // Runs only for AVR devices on full loads. The first pass adds the size of each
        // program-memory block (flag bit clear) to flattenedCB, using memWordSize, so that its
        // buffer can be sized once.
        if (this.AVR_DATA_FLAG != 0L && !this.omitProgram /* Not just symbols */) {
            Optional.ofNullable(this.getCodeBlocks())
                    .ifPresent((blocks) -> {
                        blocks.stream()
                                .forEachOrdered((block) -> {
                                    if ((block.getAddress() & AVR_DATA_FLAG) == 0L) {
                                        flattenedCB.incrementFlattenedCodeSize(block, (int) memWordSize);
                                    }
                                });

                        // After allocation, the second pass copies the program blocks into the
                        // flat buffer and clones each flagged block into the result. The flat data
                        // is then cut into pieces of at most 1024 bytes. In the result, all
                        // flagged blocks come before the program pieces.
                        if (flattenedCB.allocateDataBuffer(Optional.empty())) {
                            blocks.stream()
                                    .forEachOrdered((block) -> {
                                        if ((block.getAddress() & AVR_DATA_FLAG) == 0L) {
                                            flattenedCB.mergeCodeBlock(block);
                                        } else {
                                            mergedCodeBlocks.add(block.clone());
                                        }
                                    });
                            // split the merged program memory into partitioned blocks
                            mergedCodeBlocks.addAll(
                                    flattenedCB.createPartitionedCodeBlocks(Math.min(flattenedCB.getBlockSize(), MAX_MERGED_CODE_BLOCK_SIZE),
                                            (int) programMemWordSize)
                            );
                        }
                    });
        }
        // An empty result, as when allocation fails or nothing qualified, becomes null, which
        // tells OpenAndReadHexFile to keep the blocks as loaded.
        return (mergedCodeBlocks.isEmpty()) ? null : mergedCodeBlocks;
    }

    @Override
    public synchronized boolean Save(String strDebugFile, PIC PICDevice, eFileFormat Format) throws ProgramFileProcessingException {
        assert PICDevice != null : "Device cannot be null!";
        // for backward compatibility, we will convert the PICDevice to an xPIC instance
        xPIC PICx = null;
        xPICFactory picFactory = null;

        if (PICDevice instanceof xPIC) {
            PICx = (xPIC) PICDevice;
        } else {
            try {
                picFactory = xPICFactory.getInstance();
                PICx = (xPIC) picFactory.get(PICDevice.getName());
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
                throw new ProgramFileProcessingException(ex);
            }
        }

        configureMemTraits(PICx);

        try {
            if (Format == eFileFormat.INHX32) {
                saveHex32(strDebugFile);
            } else if (Format == eFileFormat.MOTSREC) {
                saveMotorolla(strDebugFile);
            } else {
                saveSplitHex(strDebugFile);
            }

        } catch (Exception ex) {
            throw new ProgramFileProcessingException(ex.getMessage(), ex);
        } finally {
            if (picFactory != null && PICx != null) {
                // if using a factory, we need to release the internally cloned device
                picFactory.release(PICx);
            }
        }
        return true;
    }
    
    @Override
    public synchronized boolean Save(String strDebugFile, String strDevice, eFileFormat Format) throws ProgramFileProcessingException {
        xPIC PICDevice = null;
        boolean ret = false;

        assert strDebugFile != null && strDebugFile.length() != 0 : "Debug File cannot be null or empty!";
        assert strDevice != null && strDevice.length() != 0 : "Device cannot be null or empty!";
        try {
            xPICFactory pf = xPICFactory.getInstance();
            PICDevice = (xPIC) pf.get(strDevice);

            ret = Save(strDebugFile, PICDevice, Format);

            pf.release(PICDevice);

            return ret;
        } catch (Exception ex) {
            throw new ProgramFileProcessingException(ex.getMessage(), ex);
        }
    }

    private void saveHex32(String strDebugFile) throws FileNotFoundException, IOException {
        int blockAddress = 0;
        int hiAddr = -1;
        int checksum = 0;
        File fout = null;
        FileOutputStream fos = null;
        OutputStream bos = null;
        BufferedWriter bwr = null;

        // Examples: "image.bin" becomes "image.hex", and "image" becomes "image.hex"; a name
        // containing ".hex" anywhere, in any case, is kept unchanged.
        if (!strDebugFile.toLowerCase().contains(".hex")) { // Add .hex automatically
            if (strDebugFile.toLowerCase().contains(".")) { // If an extension present replace with hex
                strDebugFile = strDebugFile.substring(0, strDebugFile.lastIndexOf("."));
                strDebugFile += ".hex";
            } else {
                strDebugFile += ".hex";
            }
        }

        fout = new File(strDebugFile);
        fos = new FileOutputStream(fout);
        bos = new BufferedOutputStream(fos);
        //Create a new output writer on the stream
        bwr = new BufferedWriter(new OutputStreamWriter(bos));
        // Write code blocks to a file
        StringBuilder sbLine = new StringBuilder();

        for (CODEBLOCK cb : getCodeBlocks()) {
            blockAddress = (int) cb.getAddress();
            // The adjusted address is stored back into the block, so after saving the container
            // holds it. The call also selects the traits used for the scaling below.
            cb.setAddress(adjustAddressAndMemTraits(blockAddress, false));
            // for AVR designs, adjustAddressAndMemTraits will get rid of the addr flag bits in the CB's address
            // so for check on block address size we now have to take this into account:
            int addrFactor = (int) (this.memWordSize / this.memAddrInc);
            // Example: word size 4 and address increment 2 give a factor of 2, so a block at 0x800
            // is written at file byte address 0x1000.
            blockAddress = (int) (addrFactor * cb.getAddress());
            byte[] code = cb.getCode();
            // Largest multiple of the word size not above 255, so no record splits a word: word
            // size 4 gives 252, 2 gives 254, and 1 gives 255.
            int maxLen = (0xFF / (int) this.memWordSize) * (int) this.memWordSize;
            int offset = 0;
            do {
                int recAddress = blockAddress + offset;
                // The length is the smallest of the bytes left, maxLen, and the room left before
                // the 64 KB boundary. For example, at low word 0xFFF0 only 16 bytes fit, and the
                // next record opens a new window.
                int len = Math.min(Math.min(cb.getSize() - offset, maxLen), 0x10000 - ConvUtils.LOWORD(recAddress));
                // hiAddr starts at -1 so that the first record gets an extended linear address
                // record; later records get one only when the upper word changes.
                if (hiAddr != ConvUtils.HIWORD(recAddress)) { //Prepend with Extended line adress if hi address different
                    hiAddr = ConvUtils.HIWORD(recAddress);
                    sbLine.delete(0, sbLine.length());
                    // The 6 is length 2 plus type 4. For upper word 0x0001 the byte sum is 7, and
                    // its two's complement byte is 0xF9, giving ":020000040001F9".
                    sbLine.append(String.format(":02000004%04X%02X", hiAddr, (byte) (~(6 + ConvUtils.HIBYTE(hiAddr) + ConvUtils.LOBYTE(hiAddr)) + 1)));
                    bwr.write(sbLine.toString());
                    bwr.newLine();
                }

                sbLine.delete(0, sbLine.length());
                // A block is written as records of at most 255 bytes that stay within one
                // 64 KB window.
                sbLine.append(String.format(":%02X%04X00", len, ConvUtils.LOWORD(recAddress)));
                // The checksum is the two's complement of the byte sum of length, address, type 00
                // and data. The byte cast keeps only the low byte, so signed data bytes still give
                // the right value. Example: 0x01 0x02 at address 0 sum to 5 and end with 0xFB.
                checksum = ConvUtils.HIBYTE(len) + ConvUtils.LOBYTE(len) + ConvUtils.HIBYTE(recAddress) + ConvUtils.LOBYTE(recAddress);
                // Extract information from CodeBlock object
                for (int i = offset; i < offset + len; i++) {
                    sbLine.append(String.format("%02X", code[i]));
                    checksum += code[i];
                }
                sbLine.append(String.format("%02X", (byte) (~checksum + 1)));
                bwr.write(sbLine.toString());
                bwr.newLine();
                offset += len;
            } while (offset < cb.getSize());
        }
        sbLine.delete(0, sbLine.length());
        // Standard Intel HEX end-of-file record; it follows every block.
        sbLine.append(":00000001FF");
        bwr.write(sbLine.toString());
        bwr.newLine();
        bwr.flush();
        fos.close();
        bos.close();
        bwr.close();
    }

    private void saveMotorolla(String strDebugFile) throws FileNotFoundException, IOException {
        int codeblockAddress = 0;
        int hiAddr = -1;
        int loAddr = -1;
        int checksum = 0;
        File fout = null;
        FileOutputStream fos = null;
        OutputStream bos = null;
        BufferedWriter bwr = null;

        // "image.bin" becomes "image.s", and "image" becomes "image.s"; a name containing ".s"
        // anywhere, in any case, is kept unchanged.
        if (!strDebugFile.toLowerCase().contains(".s")) { // Add .s automatically
            if (strDebugFile.toLowerCase().contains(".")) { // If an extension present replace with .s
                strDebugFile = strDebugFile.substring(0, strDebugFile.lastIndexOf("."));
                strDebugFile += ".s";
            } else {
                strDebugFile += ".s";
            }
        }

        fout = new File(strDebugFile);
        fos = new FileOutputStream(fout);
        bos = new BufferedOutputStream(fos);
        //Create a new output writer on the stream
        bwr = new BufferedWriter(new OutputStreamWriter(bos));
        // Write code blocks to a file
        StringBuilder sbLine = new StringBuilder();
        // Header checksum: the count 03 plus a zero address sums to 3, whose ones' complement is
        // 0xFC.
        sbLine.append("S0030000FC"); //Void data record, 16bit address , specified field length = 3
        bwr.write(sbLine.toString());
        bwr.newLine();
        for (CODEBLOCK cb : getCodeBlocks()) {
            sbLine.delete(0, sbLine.length());
            codeblockAddress = (int) cb.getAddress();
            // As in saveHex32, the block keeps the adjusted address after saving.
            cb.setAddress(adjustAddressAndMemTraits(codeblockAddress, false));

            // for AVR designs, adjustAddressAndMemTraits will get rid of the addr flag bits in the CB's address
            // so for check on block address size we now have to take this into account:
            int addrFactor = (int) (this.memWordSize / this.memAddrInc);
            codeblockAddress = (int) (addrFactor * cb.getAddress());

            byte[] code = cb.getCode();
            int offset = 0;
            do {
                // A block is written as records of at most 250 data bytes, so the count fits.
                int len = Math.min(cb.getSize() - offset, 250);
                int recAddress = codeblockAddress + offset;
                sbLine.delete(0, sbLine.length());
                int size = len + 5; //32bit,Data record, specified field length = datalen + 4 address + 1 checksum
                sbLine.append(String.format("S3%02X%08X", size, recAddress));
                hiAddr = ConvUtils.HIWORD(recAddress);
                loAddr = ConvUtils.LOWORD(recAddress);
                // The S-record checksum is the ones' complement of the low byte of the sum of
                // count, address bytes and data, so unlike the Intel writer no 1 is added. With
                // 250 data bytes the count is 0xFF, the largest two hex digits hold.
                checksum = size + ConvUtils.HIBYTE(hiAddr) + ConvUtils.LOBYTE(hiAddr) + ConvUtils.HIBYTE(loAddr) + ConvUtils.LOBYTE(loAddr);
                // Extract information from CodeBlock object
                for (int i = offset; i < offset + len; i++) {
                    sbLine.append(String.format("%02X", code[i]));
                    checksum += code[i];
                }
                sbLine.append(String.format("%02X", (byte) ~(checksum)));
                bwr.write(sbLine.toString());
                bwr.newLine();
                offset += len;
            } while (offset < cb.getSize());
        }
        sbLine.delete(0, sbLine.length());
        // Termination record with start address 0: the count 05 sums to 5, and its ones'
        // complement is 0xFA.
        sbLine.append("S70500000000FA"); //Wrap-up for 32bit addressing
        bwr.write(sbLine.toString());
        bwr.newLine();
        bwr.flush();
        fos.close();
        bos.close();
        bwr.close();
    }

    private void saveSplitHex(String strDebugFile) throws FileNotFoundException, IOException {
        int codeblockAddress = 0;
        int loChecksum = 0;
        int hiChecksum = 0;
        int size = 0;
        File foutLo = null;
        FileOutputStream fosLo = null;
        OutputStream bosLo = null;
        BufferedWriter bwrLo = null;
        File foutHi = null;
        FileOutputStream fosHi = null;
        OutputStream bosHi = null;
        BufferedWriter bwrHi = null;

        // Without ".hex", the text after the last dot is removed; then ".hxh" and ".hxl" are
        // appended. So "image.bin" gives "image.hxh" and "image.hxl", while "image.hex" gives
        // "image.hex.hxh".
        if (!strDebugFile.toLowerCase().contains(".hex")) { // valid extension replace if present, else add
            if (strDebugFile.toLowerCase().contains(".")) {  // If an extension present remove 
                strDebugFile = strDebugFile.substring(0, strDebugFile.lastIndexOf("."));
            }
        }

        String strFileHi = new String(strDebugFile + ".hxh"); //Hi Byte
        String strFileLo = new String(strDebugFile + ".hxl"); //Low Byte

        foutLo = new File(strFileLo);
        fosLo = new FileOutputStream(foutLo);
        bosLo = new BufferedOutputStream(fosLo);
        //Create a new output writer on the stream
        bwrLo = new BufferedWriter(new OutputStreamWriter(bosLo));
        foutHi = new File(strFileHi);
        fosHi = new FileOutputStream(foutHi);
        bosHi = new BufferedOutputStream(fosHi);
        //Create a new output writer on the stream
        bwrHi = new BufferedWriter(new OutputStreamWriter(bosHi));

        // Write code blocks to a file
        StringBuilder sbLo = new StringBuilder(), sbHi = new StringBuilder();
        for (CODEBLOCK cb : getCodeBlocks()) {
            codeblockAddress = (int) cb.getAddress();
            // Unlike the other writers, the adjusted address stays local, and the blocks are left
            // unchanged.
            codeblockAddress = (int) adjustAddressAndMemTraits(codeblockAddress, false);
            // for AVR designs, adjustAddressAndMemTraits will get rid of the addr flag bits in the CB's address
            // so for check on block address size we now have to take this into account:
            int addrFactor = (int) (this.memWordSize / this.memAddrInc);
            codeblockAddress = (addrFactor * codeblockAddress);

            byte[] code = cb.getCode();
            int offset = 0;
            do {
                // A block is written as records of at most 255 bytes a file (510 bytes of the block).
                int len = Math.min(cb.getSize() - offset, 510);
                // Only the low 16 bits of the byte address are used, halved because each file
                // holds one byte per pair; for example, 0x1020 becomes 0x0810. No extended address
                // records are written.
                int recAddress = ConvUtils.LOWORD(codeblockAddress + offset) / 2;  //16bit addrss nee to pair up and correct the address acordingly
                size = len / 2;
                sbLo.append(String.format(":%02X%04X00", size, recAddress));
                // sbHi is empty at this point, because both builders are cleared at the end of
                // each pass, so it gets the same header text.
                sbHi.append(sbLo); // same header for both files as dual 16bit hex file is the target
                // Both checksums start from the shared header sum; the 00 type adds nothing.
                loChecksum = hiChecksum = (ConvUtils.HIBYTE(size) + ConvUtils.LOBYTE(size) + ConvUtils.HIBYTE(recAddress) + ConvUtils.LOBYTE(recAddress));
                // Extract information from CodeBlock object
                boolean bEven = true;
                for (int i = offset; i < offset + len; i++) {
                    byte b = code[i];
                    if (bEven) {
                        sbLo.append(String.format("%02X", b));
                        loChecksum += b;
                        bEven = false;
                    } else {
                        sbHi.append(String.format("%02X", b));
                        hiChecksum += b;
                        bEven = true;
                    }
                }
                sbLo.append(String.format("%02X", (byte) (~loChecksum + 1))); // append checksum low and write codeblock
                sbHi.append(String.format("%02X", (byte) (~hiChecksum + 1))); // append checksum Hi and write codeblock
                bwrLo.write(sbLo.toString());
                bwrLo.newLine();
                bwrHi.write(sbHi.toString());
                bwrHi.newLine();
                sbLo.delete(0, sbLo.length());
                sbHi.delete(0, sbHi.length());
                offset += len;
            } while (offset < cb.getSize());
        }

        // Both files end with the same end-of-file record.
        sbLo.delete(0, sbLo.length()); //Fill Trailer records same for both files
        sbLo.append(":00000001FF");
        bwrLo.write(sbLo.toString());
        bwrLo.newLine();
        bwrHi.write(sbLo.toString());
        bwrHi.newLine();
        bwrLo.flush();
        bwrHi.flush();

        fosLo.close();
        bosLo.close();
        bwrLo.close();  //Auto Flush 
        fosHi.close();
        bosHi.close();
        bwrHi.close(); //Auto Flush
    }

    private boolean LoadIntel(ArrayList<IntelHexRecord> vectHexRecs, List<MemoryRange> memuse) throws ProgramFileProcessingException {
        assert memuse != null;

        boolean done = false;
        long hiAddr = 0L;
        long addr = 0L;
        int nRecType = 0, nRecLen = 0, nChecksum = 0;
        // Data met before any address record is placed with hiAddr 0 under linear addressing.
        int Method = eHexRecords.EXTENDED_LINEAR_ADDRESS.value();  // Init to something valid
        myFileProperty = getProperty(PROGRAM_FILE_INTEL_HEX); //assume HEX(?)

        // Each data record becomes its own code block; unlike optimizedIntelLoad, nothing is
        // coalesced. The loop does not test done, but no record follows EOF because
        // OpenAndReadHexFile stops collecting there.
        ListIterator<IntelHexRecord> lit = vectHexRecs.listIterator();
        while (lit.hasNext()) {
            IntelHexRecord HexRec = lit.next();
            nRecLen = HexRec.Len();
            addr = HexRec.Address();
            nRecType = HexRec.Type();
            // The header bytes seed the checksum, and each case below adds its payload. The EOF
            // case skips the test through continue, and records skipped under omitProgram are
            // never checked.
            nChecksum = (nRecLen + ConvUtils.HIBYTE(addr) + ConvUtils.LOBYTE(addr) + nRecType);
            if (omitProgram && (nRecType != eHexRecords.START_LINEAR_ADDRESS.value())) {
                continue;   /* Omit data or unimplemented segment extensions */
            }
            switch (nRecType) {
                case 0://Data record
                    // Linear example: hiAddr 0x0001 and offset 0x2000 give 0x12000. Segmented
                    // example: hiAddr 0x1000 and offset 0x0010 give 0x10010.
                    if (Method == eHexRecords.EXTENDED_LINEAR_ADDRESS.value()) {
                        addr = (hiAddr << 16) + addr;
                    } else { //segmented addresing
                        addr = (hiAddr << 4) + addr;
                    }

                    // Must come before the block address is set, since it picks the traits the
                    // scaling uses.
                    addr = adjustAddressAndMemTraits(addr, true);

                    // Extract information from CodeBlock object
                    CODEBLOCK cb = new CODEBLOCK();
                    // for AVR designs, adjustAddressAndMemTraits will get rid of the addr flag bits in the CB's address
                    // so for check on block address size we now have to take this into account:
                    cb.setAddress(ConvUtils.MulDiv(addr, (int) memAddrInc, (int) memWordSize));
                    // store data record to memory code block
                    byte[] rec = new byte[nRecLen];

                    int i = 0;
                    // Copies at most nRecLen bytes, adding each one to the checksum.
                    for (byte b : HexRec.Buffer()) {
                        if (i < rec.length) {
                            rec[i] = b;
                            nChecksum += rec[i++];
                        }
                    }
                    cb.setCode(rec);
                    m_CodeBlock.add(cb);
                    // Added to memuse only when it lies inside program memory.
                    addToProgramMemoryUsage(cb, memuse);
                    break;
                case 1://End of file record, its checksum is not verified
                    done = true;
                    continue;
                // Types 2 and 4 differ only in Method; the last one seen decides how the following
                // data addresses are built.
                case 2: {//Extended segment address
                    hiAddr = HexRec.HiAddress();
                    nChecksum += ConvUtils.HIBYTE(hiAddr) + ConvUtils.LOBYTE(hiAddr);
                    Method = nRecType;
                }
                break;
                case 3: {//Start segment address record
                    for (byte b : HexRec.Buffer()) {
                        nChecksum += b;
                    }
                }
                //TBD Method
                break;
                case 4: {//extended linear address
                    hiAddr = HexRec.HiAddress();
                    nChecksum += ConvUtils.HIBYTE(hiAddr) + ConvUtils.LOBYTE(hiAddr);
                    Method = nRecType;
                }
                break;

                case 5: {//Start linear address record
                    for (byte b : HexRec.Buffer()) {
                        nChecksum += b;
                    }
                    // Only LoadSymbols builds these. The record bytes are read most significant
                    // first into one address, and two symbols at that address replace any earlier
                    // special symbols, so repeated symbol loads do not pile up.
                    if (omitProgram) { //TBD LOAD also on full DEBUG
                        // Save start linear address as entry-point symbol
                        Long LinearAddress = ConvUtils.BytesToNumber(HexRec.Buffer(), HexRec.Len(), FormatUtils.eByteOrder.MSB);
                        // Build symbols
                        debugInfo.m_SpecialSymbols.clear();
                        debugInfo.m_SpecialSymbols.add(new Symbol(LinearAddress.longValue(), SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), HexRec.Len(), ISymbol.eSymbolMemory.FILE_REGISTER, "__Reset_Handler"));
                        debugInfo.m_SpecialSymbols.add(new Symbol(LinearAddress.longValue(), SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), HexRec.Len(), ISymbol.eSymbolMemory.UNKNOWN, "__entry_address"));
                    }
                }
                break;
                default: {
                    for (byte b : HexRec.Buffer()) {
                        nChecksum += b;
                    }
                }
            }

            // Example: a header and data summing to 5 give (~5 + 1) & 0xFF = 0xFB. A mismatch
            // throws with the line number and the record text.
            nChecksum = (~nChecksum + 1) & 0xFF;
            if (nChecksum != HexRec.Checksum()) {
                String msg = String.format(NbBundle.getMessage(ProgramFileProcessingException.class, "FMT_BAD_HEX_CHECKSUM_LINE_MSG"), HexRec.Line(), HexRec.FileRecord());
                throw new ProgramFileProcessingException(msg, ProgramFileProcessingException.ePFPException.E_BAD_CHECKSUM);
            }
        }

        return true;
    }

    long adjustAddressAndMemTraits(long address, boolean loadFromHex) {

        // For AVR the order is fixed: the ".eep" offset is applied first, then a mapped region is
        // stripped, and only then is the address classified by the flag bit. Other devices get the
        // program traits whatever the address, and loadFromHex is ignored for them.
        if (AVR_DATA_FLAG != 0L) {
            // for AVR - check for eep file and OR with magic delta if needed
            // for HEX files with .HEX for extension we do NOT want the EEP delta
            // we need to give memory partition builder an EDS so it build the
            // necessary regions
            if (getFileName().endsWith(".eep")) {
                address = address | AVR_EEDATA_MAGIC_OFFSET;
            }
            address = adjustAVRMappedRegionAddressMagic(address);
            if ((address & AVR_DATA_FLAG) == 0L) // Quick check if addresses in 32bit format data
            {
                // program memory
                // see if we need to update the traits (hex file loaded twice and not saved)
                if (loadFromHex) {
                    // reinitialize the memory descriptors
                    memAddrInc = memWordSize = programMemWordSize;
                    memStart = programMemStart;
                    memEnd = programMemEnd;
                }

            } else {
                // The result is ignored, so an address matching no region keeps the traits of the
                // previous record.
                getDefaultsForMagicOffsetRegions(address);
            }

        } else { // use mem traits for program memory
            memAddrInc = programMemAddrInc;
            memWordSize = programMemWordSize;
            memStart = programMemStart;
            memEnd = programMemEnd;
        }

        return address;
    }

    /**
     * Only the bits above the low 16 are compared; for example, 0x00120040 matches an entry with
     * magic offset 0x00120000, since both shift to 0x12. The first match copies its traits and
     * returns true. No match logs and returns false with the traits unchanged, and an empty list
     * returns false without logging.
     */
    boolean getDefaultsForMagicOffsetRegions(long address) {
        if (!memsWithMagicOffset.isEmpty()) {
            long realAddressBitsSize = 0x10L;
            for (Iterator<MemWithMagicOffset> memIterator = memsWithMagicOffset.iterator(); memIterator.hasNext();) {
                MemWithMagicOffset mem = memIterator.next();
                if ((address >> (int) realAddressBitsSize) == (mem.getMagicOffset() >> (int) realAddressBitsSize)) {
                    // inferred memory type
                    // set default values of the memory range
                    memAddrInc = mem.getAddrInc();
                    memWordSize = mem.getWordSize();
                    memStart = mem.getStartAddr();
                    memEnd = mem.getEndAddr();
                    // exit
                    return true;
                }
            }
            MDBCommonExceptionTrapLogger.LogException(new ProgramFileProcessingException("Unrecognized magic offset address for the AVR device's memory!!!"), Level.ALL);
        }
        return false;
    }

    // strips the magic offset from addresses that fall inside a mapped AVR region
    long adjustAVRMappedRegionAddressMagic(long hexDataAddress) {

        if (!memsWithMagicOffset.isEmpty()) {
            long realAddressBitsSize = 16L;
            for (Iterator<MemWithMagicOffset> memIterator = memsWithMagicOffset.iterator(); memIterator.hasNext();) {
                MemWithMagicOffset mem = memIterator.next();
                if ((hexDataAddress >> (int) realAddressBitsSize) == (mem.getMagicOffset() >> (int) realAddressBitsSize) && (hexDataAddress >= mem.getStartAddr()) && (hexDataAddress < mem.getEndAddr())) {
                    return hexDataAddress - mem.getRealBeginAddr();
                }
            }
        }
        return hexDataAddress;
    }

    /**
     * Optimized Intel parser - optimize memory allocations and avoid excessive
     * copy operations through multiple layers.
     *
     * @param hexRecs
     * @param memuse
     * @return
     * @throws ProgramFileProcessingException
     */
    private boolean optimizedIntelLoad(ArrayList<IntelHexRecord> hexRecs, List<MemoryRange> memuse) throws ProgramFileProcessingException {
        assert memuse != null;

        boolean done = false;
        long hiAddr = 0L;
        long addr = 0L;
        int nRecType = 0, nRecLen = 0, nChecksum = 0;
        int Method = eHexRecords.EXTENDED_LINEAR_ADDRESS.value();  // Init to something valid
        myFileProperty = getProperty(PROGRAM_FILE_INTEL_HEX); //assume HEX(?)

        ListIterator<IntelHexRecord> lit = hexRecs.listIterator();
        // The open block: contiguous data records are appended to it, and it is committed when a
        // record does not continue it or when the loop ends.
        CODEBLOCK progMemCB = null;
        // Unlike LoadIntel, the loop stops at the EOF record.
        while (lit.hasNext() && !done) {
            IntelHexRecord HexRec = lit.next();
            nRecLen = HexRec.Len();
            addr = HexRec.Address();
            nRecType = HexRec.Type();
            nChecksum = (nRecLen + ConvUtils.HIBYTE(addr) + ConvUtils.LOBYTE(addr) + nRecType);
            // omit data or unimplemented segment extensions
            if (omitProgram && (nRecType != eHexRecords.START_LINEAR_ADDRESS.value())) {
                continue;
            }
            switch (nRecType) {
                case 0: // Data record
                    if (Method == eHexRecords.EXTENDED_LINEAR_ADDRESS.value()) {
                        addr = (hiAddr << 16) + addr;
                    } else { //segmented addresing
                        addr = (hiAddr << 4) + addr;
                    }

                    addr = adjustAddressAndMemTraits(addr, true);

                    // store data record to memory code block
                    byte[] rec = new byte[nRecLen];
                    int i = 0;
                    for (byte b : HexRec.Buffer()) {
                        if (i < rec.length) {
                            rec[i] = b;
                            nChecksum += rec[i++];
                        }
                    }

                    // A new block has room for at least 1024 bytes, or for the record if it is
                    // longer, and its address is scaled as in LoadIntel.
                    if (progMemCB == null) {
                        progMemCB = new CODEBLOCK(Math.max(rec.length, MAX_MERGED_CODE_BLOCK_SIZE),
                                ConvUtils.MulDiv(addr, (int) memAddrInc, (int) memWordSize), rec);
                    } else {
                        // When appendAsContiguousCode reports false, the open block goes to the
                        // container and to memory usage first, and then a new block starts with
                        // this record, so the blocks keep record order.
                        if (!progMemCB.appendAsContiguousCode(addr, (int) memAddrInc, (int) memWordSize, rec)) {
                            // terminate current
                            m_CodeBlock.add(progMemCB);
                            addToProgramMemoryUsage(progMemCB, memuse);

                            // start new
                            progMemCB = new CODEBLOCK(Math.max(rec.length, MAX_MERGED_CODE_BLOCK_SIZE),
                                    ConvUtils.MulDiv(addr, (int) memAddrInc, (int) memWordSize), rec);
                        }
                    }
                    break;
                case 1: // End of file record, its checksum is not verified
                    // The loop stops here; the open block is committed after the loop, as it is
                    // for a file with no EOF record.
                    done = true;
                    continue;
                case 2: //Extended segment address
                    hiAddr = HexRec.HiAddress();
                    nChecksum += ConvUtils.HIBYTE(hiAddr) + ConvUtils.LOBYTE(hiAddr);
                    Method = nRecType;
                    break;
                case 3: // Start segment address record
                    for (byte b : HexRec.Buffer()) {
                        nChecksum += b;
                    }
                    //TBD Method
                    break;
                case 4: // Extended linear address
                    hiAddr = HexRec.HiAddress();
                    nChecksum += ConvUtils.HIBYTE(hiAddr) + ConvUtils.LOBYTE(hiAddr);
                    Method = nRecType;
                    break;
                case 5: // Start linear address record
                    for (byte b : HexRec.Buffer()) {
                        nChecksum += b;
                    }
                    if (omitProgram) { //TBD LOAD also on full DEBUG
                        // Save start linear address as entry-point symbol
                        Long LinearAddress = ConvUtils.BytesToNumber(HexRec.Buffer(), HexRec.Len(),
                                FormatUtils.eByteOrder.MSB);
                        // Build symbols
                        debugInfo.m_SpecialSymbols.clear();
                        debugInfo.m_SpecialSymbols.add(new Symbol(LinearAddress.longValue(),
                                SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(),
                                HexRec.Len(), ISymbol.eSymbolMemory.FILE_REGISTER, "__Reset_Handler"));
                        debugInfo.m_SpecialSymbols.add(new Symbol(LinearAddress.longValue(),
                                SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(),
                                HexRec.Len(), ISymbol.eSymbolMemory.UNKNOWN, "__entry_address"));
                    }
                    break;
                default:
                    // Unlike LoadIntel, a record without a buffer is tolerated here.
                    if (HexRec.Buffer() != null) {
                        for (byte b : HexRec.Buffer()) {
                            nChecksum += b;
                        }
                    }
            }

            // Same two's complement test as LoadIntel; a mismatch throws with the line and text.
            nChecksum = (~nChecksum + 1) & 0xFF;
            if (nChecksum != HexRec.Checksum()) {
                String msg = String.format(NbBundle.getMessage(ProgramFileProcessingException.class, "FMT_BAD_HEX_CHECKSUM_LINE_MSG"), HexRec.Line(), HexRec.FileRecord());
                throw new ProgramFileProcessingException(msg, ProgramFileProcessingException.ePFPException.E_BAD_CHECKSUM);
            }
        }

        // The lastIndexOf check keeps the open block from being added twice.
        if (progMemCB != null && m_CodeBlock.lastIndexOf(progMemCB) == -1) {
            // terminate current
            m_CodeBlock.add(progMemCB);
            addToProgramMemoryUsage(progMemCB, memuse);
        }

        return true;
    }


    /**
     * Adds the code block to the memory usage list if it lies within the
     * program memory.
     *
     * @param cb
     * @param memuse
     * @return
     */
    private boolean addToProgramMemoryUsage(CODEBLOCK cb, List<MemoryRange> memuse) {
        // Example: word size 4 and address increment 2 give factor 2, so with programMemEnd 0x1000
        // a block must end by 0x2000. Word size 2 with increment 4 gives 2 / 2 = 1. The range is
        // recorded with the program traits, not the current ones.
        long offsetFactor = (programMemWordSize / Math.min(programMemWordSize, programMemAddrInc));
        if (cb.getAddress() >= programMemStart && (cb.getAddress() + cb.getSize()) <= (programMemEnd * offsetFactor)) {
            memuse.add(new MemoryRange((int) programMemWordSize, (int) programMemAddrInc,
                    cb.getAddress(), cb.getSize()));
            return true;
        }
        return false;
    }

    private boolean LoadMotorola(Vector<MotorolaSRecord> vectSRecords, List<MemoryRange> memuse) throws ProgramFileProcessingException {
        int nDataLen = 0, addr = 0;
        // Set before reading; the Intel loaders set HEX instead.
        myFileProperty = getProperty(PROGRAM_FILE_MOTOROLA_SREC);
        assert memuse != null;

        for (MotorolaSRecord SRec : vectSRecords) {
            nDataLen = SRec.DataLen();
            addr = SRec.Address();

            // Every record passes through here, including header and termination records. Those
            // carry no data, so they only update the traits and never become blocks.
            addr = (int) adjustAddressAndMemTraits(addr, true);

            // store data record to memory code block
            if (nDataLen > 0) {
                byte[] rec = new byte[nDataLen];
                System.arraycopy(SRec.Buffer(), 0, rec, 0, nDataLen);
                // The file checksum is the ones' complement of the sum, so the two low bytes add
                // to 0xFF, and adding 1 masks to 0; for example, 0x3A plus 0xC5 plus 1 gives
                // 0x100. Only records with data are checked.
                if ((SRec.DataChecksum() + SRec.FileChecksum() + 1 & 0xFF) != 0) { //Add check sum byte
                    String msg = String.format(NbBundle.getMessage(ProgramFileProcessingException.class, "FMT_BAD_HEX_CHECKSUM_LINE_MSG"), SRec.Line(), SRec.FileRecord());
                    throw new ProgramFileProcessingException(msg, ProgramFileProcessingException.ePFPException.E_BAD_CHECKSUM);
                }
                // Extract information from CodeBlock object
                CODEBLOCK cb = new CODEBLOCK();
                cb.setAddress(ConvUtils.MulDiv(addr, (int) memAddrInc, (int) memWordSize));
                cb.setCode(rec);
                m_CodeBlock.add(cb);
                // add memory segment for program memory
                if (cb.getAddress() >= memStart && cb.getAddress() <= memEnd) {
                    memuse.add(new MemoryRange((int) memWordSize, (int) memAddrInc, cb.getAddress(), cb.getSize()));
                }
            }
        }

        return true;
    }

    @Override
    public CommonEnumerations.eProgramMemoryPartition getFlashPartition() {
        return CommonEnumerations.eProgramMemoryPartition.eDefaultPartition;
    }

    @Override
    public long getSlaveCorePartitionImageId() {
        // This format carries no slave core image, so the call always throws.
        throw new UnsupportedOperationException("getSlaveCoreImageID is not applicable to this debug format.");
    }

    @Override
    public IObjectInfo.eObjectType getDebugFormat() {
        return IObjectInfo.eObjectType.HEX_TYPE;
    }

    @Override
    public IDebugOther getDebugOther() {
        return null;
    }

    /**
     * Codes 0 to 5 are the Intel HEX record types the loaders switch on; get returns null for any
     * code not listed.
     */
    public enum eHexRecords {

        DATA_RECORD(0),
        END_OF_FILE(1),
        EXTENDED_SEGMENT_ADDRESS(2),
        START_SEGMENT_ADDRESS(3),
        EXTENDED_LINEAR_ADDRESS(4),
        START_LINEAR_ADDRESS(5),
        IGNORED_RECORD(255);
        /**
         * Filled once in the static block, so get is a map lookup by the numeric code.
         */
        private static final HashMap<Integer, eHexRecords> hashmap = new HashMap<>();

        static {
            for (eHexRecords elem : eHexRecords.values()) {
                hashmap.put(elem.value(), elem);
            }
        }

        eHexRecords(int value) {
            this.m_value = value;
        }

        public static eHexRecords get(int val) {
            return hashmap.get(val);
        }

        public int value() {
            return this.m_value;
        }

        private final int m_value;
    }

    /**
     * Parses one line into its fields and keeps the text and line number for error messages; the
     * checksum is not verified here but by the loaders.
     */
    public class IntelHexRecord {

        private int nRecType = 0;
        private int nRecLen = 0;
        private long address = 0;
        private long hiAddress = 0;
        private int nFileRecChecksum = 0;
        private byte[] buffer = null;
        private int nLineNum = 0;
        private boolean isCommentLine = false;
        private boolean isEmptyLine = false;
        String strRecLine = null;

        /**
         * IntelHexRecord - Ctor, break down a line of hexadecimal data into a
         * HexFileRecords
         *
         * @param RecLine - Intel HexFileRecords Line
         * @param lineNum - line number in the file
         */
        public IntelHexRecord(String RecLine, int lineNum) throws ProgramFileProcessingException {
            // Record layout: ':' length(2) address(4) type(2) data(2 * length) checksum(2)
            strRecLine = new String(RecLine);
            nLineNum = lineNum;
            StringBuilder sb = new StringBuilder(RecLine);
            // Only a ':' in the first column starts a record. A line starting with ';' is a
            // comment and an empty line is blank; anything else, including a leading space,
            // throws.
            int rec = sb.indexOf(":");
            if (rec == 0) {
                sb.deleteCharAt(0);
                try {
                    nRecLen = Integer.parseInt(sb.substring(0, 2), 16);
                    sb.delete(0, 2);
                    address = Integer.parseInt(sb.substring(0, 4), 16);
                    sb.delete(0, 4);
                    nRecType = Integer.parseInt(sb.substring(0, 2), 16);
                    sb.delete(0, 2);
                    //Check if extended linear or segmented address type exist and initialize
                    if (nRecType == eHexRecords.EXTENDED_LINEAR_ADDRESS.value()
                            || nRecType == eHexRecords.EXTENDED_SEGMENT_ADDRESS.value()) { // HiAddress
                        hiAddress = Integer.parseInt(sb.substring(0, 4), 16);
                        sb.delete(0, 4);
                    } else { //Data record Store data in buffer
                        buffer = new byte[nRecLen];
                        for (int i = 0; i < nRecLen; i++) {
                            buffer[i] = (byte) (Integer.parseInt(sb.substring(0, 2), 16) & 0xFF);
                            sb.delete(0, 2);
                        }
                    }
                    // The last two digits are the file checksum; the assertion checks that nothing
                    // follows.
                    nFileRecChecksum = Integer.parseInt(sb.substring(0, 2), 16);
                    sb.delete(0, 2);
                    assert (sb.length() == 0);
                } catch (NumberFormatException ex) { //Handle general NumberFormat exception and return bad HEX Format  
                    // Any non-hex digit is reported as invalid structure, with the line number and
                    // text.
                    String msg = String.format(NbBundle.getMessage(ProgramFileProcessingException.class, "FMT_BAD_HEX_FORMAT_MSG"), nLineNum, strRecLine);
                    throw new ProgramFileProcessingException(msg, ProgramFileProcessingException.ePFPException.E_INVALID_FILE_STRUCTURE);
                }
            } else {
                if (sb.indexOf(";") == 0) { // This is a comment line - ignore
                    isCommentLine = true;
                } else if (sb.length() == 0) { // This is an empty line - ignore
                    isEmptyLine = true;
                } else { // Invalid Format throw exception 
                    throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_INVALID_HEX_FILE_STRUCTURE"),
                            ProgramFileProcessingException.ePFPException.E_INVALID_FILE_STRUCTURE);
                }
            }
        }

        public long HiAddress() {
            return hiAddress;
        }

        public byte[] Buffer() {
            return buffer;
        }

        public long Address() {
            return address;
        }

        public int Len() {
            return nRecLen;
        }

        public int Type() {
            return nRecType;
        }

        public int Checksum() {
            return nFileRecChecksum;
        }

        public String FileRecord() {
            return strRecLine;
        }

        public int Line() {
            return nLineNum;
        }

        /**
         * True for comment and blank lines, which OpenAndReadHexFile drops before loading.
         */
        public boolean ommitableRecord() {
            return isCommentLine == true || isEmptyLine == true;
        }

        public boolean isComment() {
            return isCommentLine;
        }

        public boolean isEmptyLine() {
            return isEmptyLine;
        }
    }

    public class MotorolaSRecord {

        private int nRecType = 0;
        private int nRecLen = 0;
        private int nAddress = 0;
        private int nDataCount = 0;
        /**
         * A char accumulator: sign-extended data bytes wrap it modulo 65536, but its low byte
         * stays right, and LoadMotorola tests only the low byte.
         */
        char RecDataChecksum = 0;
        char FileRecChecksum = 0;
        private byte[] buffer = null;
        private int nLineNum = 0;
        String strRecLine = null;

        /**
         * MotorolaSRecord - Ctor, break down one S-record line into its type,
         * address, data and checksum; the whole line is kept for messages.
         *
         * @param RecLine
         * @param lineNum
         */
        public MotorolaSRecord(String RecLine, int lineNum) throws ProgramFileProcessingException {
            strRecLine = new String(RecLine);
            nLineNum = lineNum;
            int rec = 0;
            StringBuilder sb = new StringBuilder(RecLine);
            rec = sb.indexOf("S");
            if (rec == 0) { // Check for valid record start sign overwise an exception will be thrown
                sb.deleteCharAt(0);
                try { //Handle general NumberFormat exception and return bad S Record Format
                    // The type is one decimal digit after 'S'. The count is two hex digits
                    // covering the address, data and checksum bytes, and it seeds the checksum.
                    nRecType = Integer.parseInt(sb.substring(0, 1), 10);
                    sb.delete(0, 1);
                    nRecLen = Integer.parseInt(sb.substring(0, 2), 16);
                    RecDataChecksum = (char) (nRecLen & 0xFF);
                    sb.delete(0, 2);
                    // The address width follows the type: two bytes for S1, three for S2 and four
                    // for S3, and nDataCount starts as the count minus those bytes. Types 0, 4 and
                    // 7 to 9 parse nothing further, so their buffer is null and DataLen is 0.
                    switch (nRecType) { //Init Address
                        case 0:
                            break;
                        case 1: //16 bit address
                            nAddress = Integer.parseInt(sb.substring(0, 4), 16);
                            RecDataChecksum += nAddress & 0xFF;
                            RecDataChecksum += (nAddress >> 8) & 0xFF;
                            nDataCount = nRecLen - 2;
                            sb.delete(0, 4);
                            break;
                        case 2: //24 bit address
                            nAddress = Integer.parseInt(sb.substring(0, 6), 16);
                            RecDataChecksum += nAddress & 0xFF;
                            RecDataChecksum += (nAddress >> 8) & 0xFF;
                            RecDataChecksum += (nAddress >> 16) & 0xFF;
                            nDataCount = nRecLen - 3;
                            sb.delete(0, 6);
                            break;
                        case 3: //32 bit address
                            nAddress = Integer.parseInt(sb.substring(0, 8), 16);
                            RecDataChecksum += nAddress & 0xFF;
                            RecDataChecksum += (nAddress >> 8) & 0xFF;
                            RecDataChecksum += (nAddress >> 16) & 0xFF;
                            RecDataChecksum += (nAddress >> 24) & 0xFF;
                            nDataCount = nRecLen - 4;
                            sb.delete(0, 8);
                            break;
                        case 4: // Reserved, ignore
                            break;
                        case 5: // Count S1,S2,S3 records
                            // S5 bytes are summed, but no data or file checksum is kept for it.
                            for (int i = 0; i < nRecLen; i++) {
                                RecDataChecksum += Integer.parseInt(sb.substring(0, 2), 16);
                                sb.delete(0, 2);
                            }
                            break;
                    }
                    if (nRecType >= 1 && nRecType <= 3) { //Populate the Buffer for data records
                        // Example: an S1 record with count 0x13 gives 19 - 2 = 17, and removing
                        // the checksum byte leaves 16 data bytes.
                        nDataCount--; // Strip the data byte checksum!
                        buffer = new byte[nDataCount];
                        for (int i = 0; i < nDataCount; i++) {
                            buffer[i] = (byte) (Integer.parseInt(sb.substring(0, 2), 16) & 0xFF);
                            RecDataChecksum += buffer[i];
                            sb.delete(0, 2);
                        }
                        assert sb.length() == 2; // only the checksum byte remains

                        // Read only for data records; for other types it stays 0.
                        FileRecChecksum = (char) (Integer.parseInt(sb.substring(0, 2), 16) & 0xFF);
                    }
                    sb.delete(0, sb.length());
                } catch (NumberFormatException ex) { //Handle general NumberFormat exception and return bad S Record Format
                    String msg = String.format(NbBundle.getMessage(ProgramFileProcessingException.class, "FMT_BAD_S_RECORD_FORMAT_MSG"), nLineNum, strRecLine);
                    throw new ProgramFileProcessingException(msg, ProgramFileProcessingException.ePFPException.E_INVALID_FILE_STRUCTURE);
                }
            } else {
                // Invalid Format throw exception 
                throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_INVALID_HEX_FILE_STRUCTURE"),
                        ProgramFileProcessingException.ePFPException.E_INVALID_FILE_STRUCTURE);
            }
        }

        public byte[] Buffer() {
            return buffer;
        }

        public int Address() {
            return nAddress;
        }

        public int DataLen() {
            return nDataCount;
        }

        public int Type() {
            return nRecType;
        }

        public int DataChecksum() {
            return RecDataChecksum;
        }

        public int FileChecksum() {
            return FileRecChecksum;
        }

        public String FileRecord() {
            return strRecLine;
        }

        public int Line() {
            return nLineNum;
        }
    } // MotorolaSRecord class
}
