/*
 * Describes a loaded program image and its debug data. A file name and a device (as a PIC object
 * or a device name) are supplied through the setters or the Load overloads. The loaders then read
 * code and symbols, eagerly or on demand, and report success as a boolean or fail with
 * ProgramFileProcessingException. Results come back through code blocks, memory ranges per
 * ePragmaTypes kind and the symbol, line, call-frame and other debug tables. The nested enums give
 * each flag or code an int value and a reverse lookup from int to constant.
 */
package com.microchip.mplab.mdbcore.program.interfaces;

import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ICallFrames;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderProperty;

import java.util.Collection;
import java.util.HashMap;

public interface IProgramFile {

    void setFileName(String fileName);
    /**
     * The device can be given as a PIC object or as a device name; Load and Save follow the same
     * pairing in their overloads.
     */
    void setDevice( PIC myPic );
    void setDevice( String deviceName);
    boolean LoadCode()  throws ProgramFileProcessingException;
    boolean LoadSymbols() throws ProgramFileProcessingException ;
    /**
     * These on-demand entry points parse debug data only for a requested item: a name, a source
     * object and a table offset with a parsing event, or a source object and a symbol name.
     */
    boolean loadOnDemandSymbols() throws ProgramFileProcessingException;
    boolean processOnDemandDebugInfo(final String cuName, final Object sourceItem, final long tableOffset, final DebugParsingEvents.eDebugParsingEvents event) throws ProgramFileProcessingException;
    boolean processOnDemandSymbolRequest(final Object sourceItem, final String symbolName) throws ProgramFileProcessingException;
    boolean LoadSymbols(String str) throws ProgramFileProcessingException ;
    boolean Load() throws ProgramFileProcessingException;

    boolean Load(String sFileName, PIC myPic) throws ProgramFileProcessingException;
    boolean Load(String sFileName, String devName) throws ProgramFileProcessingException;

    /**
     * UnsupportedOperationException is declared alongside the processing exception, so an
     * implementation may refuse this query outright.
     */
    long getProcIDFromDebugFile(String sFileName) throws UnsupportedOperationException, ProgramFileProcessingException;

    /**
     * The output encoding is picked by eFileFormat, and the device decides how the image is
     * written.
     */
    boolean Save(String sOutputFile, PIC myPic, eFileFormat fileFormat) throws ProgramFileProcessingException;
    boolean Save(String sOutputFile, String devName, eFileFormat fileFormat) throws ProgramFileProcessingException;

    /**
     * Four separate long masks are passed in beside the hex file name; their use lies entirely
     * with the implementation.
     */
    boolean LoadHex(String sHexFileName, long lWordLowerHexMask, long lWordUpperHexMask, long lWordLowerPlusStartWordMask, long lWordUpperPlusEndWordMask) throws ProgramFileProcessingException;


    // Code blocks
    void addCodeBlock(CODEBLOCK block);
    /**
     * Returns the blocks added through addCodeBlock until clearCodeBlocks or clearAllResources
     * runs.
     */
    Collection<CODEBLOCK> getCodeBlocks();
    void clearCodeBlocks();

    long getAttributeFlags();

    Collection<MemoryRange> getMemoryUsage(ePragmaTypes memType);
    String getFileName();
    long getLastModifiedFileStamp();

    IDebugOther getDebugOther() ;
    ISymbolTable getSymbolTable();
    ICallFrames getCallFrames();
    ILineTable getLineTable();

    long getFPAddr();
    long getSPAddr();
    boolean isSupported (IProgramFileProviderProperty.eProgramFileType type);
    

    /**
     * Clears all the loaded resources, i.e. the various blocks of code loaded.
     */
    void clearAllResources();

    IObjectInfo.eObjectType getDebugFormat();
    CommonEnumerations.eProgramMemoryPartition getFlashPartition();
    long getSlaveCorePartitionImageId();


    /**
     * Each constant is a single bit, and get matches only an exact value. A combined mask such as
     * 0x12 (PIC18_XINST plus VIRTUAL) returns null from get, so combined flags must be tested bit
     * by bit against value().
     */
    public enum e8BitElfFlags
    {
        EGG(0x01),
        VIRTUAL(0x02),
        UNUSED1(0x04),
        UNUSED2(0x08),
        PIC18_XINST(0x10),
        UNUSED3(0x20),
        UNUSED4(0x40),
        UNUSED5(0x80),
        ;

        /**
         * The static block fills this map after every constant has been constructed, so values()
         * is complete when it runs.
         */
        private static final HashMap<Integer, e8BitElfFlags> hashmap = new HashMap<Integer, e8BitElfFlags>();
        static {
            for (e8BitElfFlags elem : values()) {
                hashmap.put(elem.value(), elem);
            }
        }

        public static e8BitElfFlags get(int val) {
            return hashmap.get(val);
        }

        private e8BitElfFlags(int value) {
            m_value = value;
        }

        public int value() {
            return m_value;
        }

        private final int m_value;
    }

    /**
     * Has the same layout and lookup as e8BitElfFlags; 0x02 is VIRTUAL here as in every flags enum
     * of this interface.
     */
    public enum e16BitElfFlags
    {
        UNUSED1(0x01),
        VIRTUAL(0x02),
        UNUSED2(0x04),
        UNUSED3(0x08),
        UNUSED4(0x10),
        UNUSED5(0x20),
        UNUSED6(0x40),
        UNUSED7(0x80),
        ;

        private static final HashMap<Integer, e16BitElfFlags> hashmap = new HashMap<Integer, e16BitElfFlags>();
        static {
            for (e16BitElfFlags elem : values()) {
                hashmap.put(elem.value(), elem);
            }
        }

        public static e16BitElfFlags get(int val) {
            return hashmap.get(val);
        }

        private e16BitElfFlags(int value) {
            m_value = value;
        }

        public int value() {
            return m_value;
        }

        private final int m_value;
    }

    public enum e32BitElfFlags
    {
        UNUSED1(0x01),
        VIRTUAL(0x02),
        UNUSED2(0x04),
        UNUSED3(0x08),
        UNUSED4(0x10),
        UNUSED5(0x20),
        UNUSED6(0x40),
        UNUSED7(0x80),
        ;
        
        private static final HashMap<Integer, e32BitElfFlags> hashmap = new HashMap<Integer, e32BitElfFlags>();

        static {
            for (e32BitElfFlags elem : values()) {
                hashmap.put(elem.value(), elem);
            }
        }

        public static e32BitElfFlags get(int val) {
            return hashmap.get(val);
        }

        private e32BitElfFlags(int value) {
            m_value = value;
        }

        public int value() {
            return m_value;
        }

        private final int m_value;
    }

    /**
     * Shares EGG at 0x01 and VIRTUAL at 0x02 with e8BitElfFlags but has no PIC18_XINST, so
     * get(0x10) yields UNUSED4.
     */
    @Deprecated
    public enum eFlags
    {
        EGG(0x01),
        VIRTUAL(0x02),
        UNUSED2(0x04),
        UNUSED3(0x08),
        UNUSED4(0x10),
        UNUSED5(0x20),
        UNUSED6(0x40),
        UNUSED7(0x80),
        ;
        
        private static final HashMap<Integer, eFlags> hashmap = new HashMap<Integer, eFlags>();

        static {
            for (eFlags elem : values()) {
                hashmap.put(elem.value(), elem);
            }
        }

        public static eFlags get(int val) {
            return hashmap.get(val);
        }

        private eFlags(int value) {
            m_value = value;
        }

        public int value() {
            return m_value;
        }

        private final int m_value;
    }

    public enum eFileFormat {
        INHX32 (0),
        /**
         * Codes derive from INHX32, which is legal because that constant is already built: INHX8S
         * is 0 + 1 = 1 and MOTSREC is 0 + 2 = 2.
         */
        INHX8S (INHX32.value() + 1),
        MOTSREC (INHX32.value() + 2);
        
        private static final HashMap<Integer, eFileFormat> hashmap = new HashMap<Integer, eFileFormat>();

        static {
            for (eFileFormat elem : values()) {
                hashmap.put(elem.value(), elem);
            }
        }

        /**
         * Returns null for any value other than 0, 1 or 2.
         */
        public static eFileFormat get(int val) {
            return hashmap.get(val);
        }

        private eFileFormat(int value) {
            m_value = value;
        }


        public int value() {
            return m_value;
        }

        private final int m_value;
    }
    /**
     * Codes run consecutively from 0 to 11, and the map below lets get turn a stored int back into
     * its constant.
     */
    public enum ePragmaTypes {
        PRG_MEM_ALL (0),
        PRG_MEM_TEXT (1),
        PRG_MEM_DATA (2),
        PRG_MEM_IDATA (3),
        PRG_MEM_ROM_DATA (4),
        PRG_MEM_STACK (5),
        PRG_MEM_ABS (6),
        PRG_MEM_SHARED (7),
        PRG_MEM_OVERLAY (8),
        PRG_MEM_ACCESS (9),
        PRG_MEM_DATA_EXEC (10), 
        PRG_MEM_HEAP (11)
        ;

        private static final HashMap<Integer, ePragmaTypes> hashmap = new HashMap<Integer, ePragmaTypes>();
        static {
            for (ePragmaTypes ept : values()) {
                hashmap.put(ept.value(), ept);
            }
        }
        public static ePragmaTypes get(int val) {
            return hashmap.get(val);
        }
        
        private ePragmaTypes( int val ) {
            value = val;
        }

        public int value() {
            return value;
        }

        private final int value;

        /**
         * Only two kinds map specially: PRG_MEM_TEXT becomes PROGRAM and PRG_MEM_ROM_DATA becomes
         * EEPROM. All other kinds, PRG_MEM_ALL included, become FILE_REGISTER. A null argument
         * throws NullPointerException at the switch.
         */
        public static ISymbol.eSymbolMemory TranslatePragmaType(ePragmaTypes mem) {
            // Every branch of the switch reassigns this value, so the initial FILE_REGISTER only
            // matters as a definite assignment.
            ISymbol.eSymbolMemory ret = ISymbol.eSymbolMemory.FILE_REGISTER;
            switch(mem) {
                case PRG_MEM_TEXT:
                    ret = ISymbol.eSymbolMemory.PROGRAM;
                    break;
                case PRG_MEM_ROM_DATA:
                    ret = ISymbol.eSymbolMemory.EEPROM;
                    break;
                default:
                    ret = ISymbol.eSymbolMemory.FILE_REGISTER;
                    break;
            }
            return ret;
        }
    }
  
}
