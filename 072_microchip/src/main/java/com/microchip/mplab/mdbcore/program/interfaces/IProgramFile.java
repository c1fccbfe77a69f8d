package com.microchip.mplab.mdbcore.program.interfaces;

import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ICallFrames;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.common.debug.interfaces.MIPS16SubProgramInfo;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Defines IProgramFile interface that must be common between various implementations of MPLAB Program File objects.
 * 
 */


public interface IProgramFile {

    /**Defines Program file flags */
    public static enum eFlags  {
        /** egg is present in target */
        EGG                                 (1),
        /** virtual flag */
        VIRTUAL                             (EGG.value() + 1);

                /**
                 * Looks up a single flag by its exact value and returns null for any other value,
                 * e.g. get(3) for the combination EGG|VIRTUAL, so a combined flag word cannot be
                 * decoded with this method.
                 */
                public static eFlags get(int val) 
                {
                        return hashmap.get(val);
                }

                /**
                 * Declared before the static block on purpose: enum static initializers run in
                 * source order after the constants are built, so the block would otherwise see
                 * null here.
                 */
                private static final HashMap<Integer, eFlags> hashmap = new HashMap<Integer, eFlags>();

                static
                {
                        for (eFlags elem : eFlags.values())
                        {
                                // If two flags ever share a value, the later one overwrites the
                                // earlier in this map.
                                hashmap.put(elem.value(), elem);
                        }
                }


                /**
                 * Values are EGG 1 and VIRTUAL 2, each a separate bit. Continuing the +1 chain for
                 * a third flag would give 3, equal to EGG|VIRTUAL, so a new flag needs the next
                 * power of two if these values are combined bitwise.
                 */
                eFlags(int value) {m_value = value;}

                public int value() {return m_value;}

                private final int m_value;

        
    }
    
    /**Defines pragma types */
    public static enum ePragmaTypes  {
        /** memory pragma all */
        PRG_MEM_ALL                         (0),
        /** memory pragma text */
        PRG_MEM_TEXT                        (1),
        /** memory pragma data */
        PRG_MEM_DATA                        (2),
        /** memory pragma idata */
        PRG_MEM_IDATA                       (3),
        /** memory pragma rom_data */
        PRG_MEM_ROM_DATA                    (4),
        /** memory pragma stack */
        PRG_MEM_STACK                       (5),
        /** memory pragma abs */
        PRG_MEM_ABS                         (6),
        /** memory pragma shared */
        PRG_MEM_SHARED                      (7),
        /** memory pragma overlay */
        PRG_MEM_OVERLAY                     (8),
        /** memory pragma access */
        PRG_MEM_ACCESS                      (9),
        /** memory pragma data_exec */
        PRG_MEM_DATA_EXEC                   (10),
        /** memory pragma heap */
        PRG_MEM_HEAP                        (11);

        /**
         * Returns null for any value outside 0 to 11, e.g. get(12).
         */
        public static ePragmaTypes get(int val) 
        {
                return hashmap.get(val);
        }

        /**
         * Must stay above the static block that fills it, for the same initialization-order reason
         * as in eFlags.
         */
        private static final HashMap<Integer, ePragmaTypes> hashmap = new HashMap<Integer, ePragmaTypes>();

        static
        {
            for (ePragmaTypes ept : ePragmaTypes.values())
            {
                hashmap.put(ept.value(), ept);
            }
        }


        /**
         * Values run 0 to 11 without gaps, so each constant has its own key in the lookup map.
         */
        ePragmaTypes(int val) {value = val;}

        public int value() {return value;}

        /**
         * PRG_MEM_TEXT gives PROGRAM, PRG_MEM_ROM_DATA gives EEPROM, and every other type,
         * including PRG_MEM_ALL, stack, heap and data_exec, gives FILE_REGISTER. A null argument
         * throws NullPointerException at the switch.
         */
        public static ISymbol.eSymbolMemory TranslatePragmaType(ePragmaTypes mem)
        {
            // This starting value is always overwritten by the switch; the default case sets the
            // same value, so a new mapping only needs its own case.
            ISymbol.eSymbolMemory ret = ISymbol.eSymbolMemory.FILE_REGISTER;

            switch(mem)
            {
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
    
        
        private final int value;

        
    }
    
    /** Defines HEX file format types */
    public static enum eFileFormat  {
        /** Indicates INHX32 file format */
        INHX32         (0),
        /** Indicates INHX8S file format */
        INHX8S         (INHX32.value() + 1),
        /** Indicates MOTSREC file format */
        MOTSREC        (INHX8S.value() + 1);

                /**
                 * Any value other than 0, 1 or 2, such as 3, returns null.
                 */
                public static eFileFormat get(int val) 
                {
                        return hashmap.get(val);
                }

                /**
                 * Declared before the static block so the map exists when the block fills it.
                 */
                private static final HashMap<Integer, eFileFormat> hashmap = new HashMap<Integer, eFileFormat>();

                static
                {
                        for (eFileFormat elem : eFileFormat.values())
                        {
                                hashmap.put(elem.value(), elem);
                        }
                }


                /**
                 * Values chain from the previous constant's value: INHX32 0, INHX8S 1, MOTSREC 2.
                 * A constant inserted into the chain must also relink the one after it, or two
                 * formats would share a code and get would return only the later.
                 */
                eFileFormat(int val) {m_value = val;}

                public int value() {return m_value;}

                private final int m_value;
        
    }
    
    /**
     * Sets file name of the Program File.
     * @param fileName File name of associated Program File
     */
    public void setFileName(String fileName);
    
    /**
     * Sets Program File device using PIC object. 
     * 
     * @param device PIC object of device for Program File
     */
    public void setDevice(PIC device);

    /** Sets Program File device by name. 
     * 
     * @param str Device name to be associated with Program File.
     */
    public void setDevice(String str);

    /**
     * Loads symbol table information only (re-read)
     *
     * @return true on success, false if file doesn't exist
     * @throws ProgramFileProcessingException
     */
    public boolean LoadSymbols() throws ProgramFileProcessingException;

    /**
     * Loads and parses symbol table information only from the Program File
     *
     * @return true on success, false if file doesn't exist
     * @throws ProgramFileProcessingException
     * 
     */
    public boolean LoadSymbols(String str) throws ProgramFileProcessingException;
    
    /**
     * Loads and parses file using currently cached device information.
     * 
     * @return true on success, false if file doesn't exist
     * @throws ProgramFileProcessingException
     */
    public boolean Load() throws ProgramFileProcessingException;
    
    /** Loads and parses file using provided PIC device information.
     * 
     * @param fileName Absolute path to Program File to be loaded.
     * @param device PIC device.
     * @return true on success, false otherwise
     * @throws ProgramFileProcessingException
     */
    public boolean Load(String fileName, PIC device) throws ProgramFileProcessingException;
    
    /** Loads and parses file using provided device information.
     * 
     * @param fileName Absolute path to Program File to be loaded.
     * @param deviceName Name of the device, strictly following naming convention from .PDSC files of MPLAB X.
     * @return true on success, false otherwise.
     * @throws ProgramFileProcessingException
     */
    public boolean Load(String fileName, String deviceName) throws ProgramFileProcessingException;

    /** Returns optional proc ID value from program file
     * @param fileName line absolute path to Program File to be loaded.
     * @return Specific Procid value per device.
     * @throws UnsupportedOperationException if functionality is not supported by concrete implementation of Parser/file type
     * @throws ProgramFileProcessingException
     */
    public long getProcIDFromDebugFile(String fileName) throws UnsupportedOperationException, ProgramFileProcessingException;
    
    /** Saves Program File using specified device and file format.
     * 
     * Note: The file format must be matching to one, expected by programmer/debugger!
     * 
     * @param fileName Absolute path where to create output file.
     * @param device Name of PIC device with specified device name
     * @param format Type of file to be produced
     * @return true on success, false otherwise
     * @throws ProgramFileProcessingException
     */
    public boolean Save(String fileName, PIC device, eFileFormat format) throws ProgramFileProcessingException;
    
    /** Saves Program File using specified device and file format.
     * 
     * Note: The file format must be matching to one, expected by programmer/debugger!
     * 
     * @param fileName Absolute path where to create output file.
     * @param deviceName Name of PIC device with specified device name
     * @param format Type of file to be produced
     * @return true on success, false otherwise
     * @throws ProgramFileProcessingException 
     */
    public boolean Save(String fileName, String deviceName, eFileFormat format) throws ProgramFileProcessingException;

    /**
     * Loads a block of data from an Intel HEX32 file containing hex data, avoiding the parsing and loading
     * of the symbols and line tables and data outside of the specified range
     *
     * @param fileName              filename for load hex32 file
     * @param startingAddress       load only addresses >= startingAddress
     * @param endingAddress         do not load addresses >= endingAddress
     * @param baseAddress           offset from start of file (0 = beginning of file)
     * @param limitAddress          load only up to limitAddress (0xFFFFFFFF = no limit)
     * @return result of the operation
     * @throws ProgramFileProcessingException
     */
    public boolean LoadHex(String fileName, long startingAddress, long endingAddress, long baseAddress, long limitAddress) throws ProgramFileProcessingException;
    
    /**
     * Provides a means for adding new/modified code block into existing Program File. Doesn't provide any updates of NVM/PM contents!
     * 
     * Note: Code block must reference the same location as in original Program File!
     * @param codeBlock CODEBLOCK data that contains details about new contents
     */
    public void addCodeBlock(CODEBLOCK codeBlock);

    /**
     * Accesses code blocks (data) stored in program file. It is highly recommended to fetch code blocks via this function
     * rather than proprietary objects. Avoids problems with updating files images from user-supplied data. 
     * 
     * @return Collection of CODEBLOCK objects
     */
    public Collection<CODEBLOCK> getCodeBlocks();

    /**
     * Purges code blocks recently added but not committed.
     */
    public void clearCodeBlocks();
    
    /**
     * Returns Program File flags/attributes.
     * 
     * @return Returns bitwise flag combination of the Program File's properties. Returns 0 if
     * no specific properties are set.
     */
    public long getAttributeFlags();

    /**
     * Returns memory ranges taken by each specified type of 'pragma' attributes. Ranges only cover target device
     * from address of 0x00000000.
     * 
     * @param pragmaType Type of 'pragma' set being requested.
     * @return Collection of Memory Ranges that are associated with specified memory pragma type 
     */
    public Collection<MemoryRange> getMemoryUsage(ePragmaTypes pragmaType);
    
    /**
     * Property getter that provides absolute path of the associated Program File
     * 
     * @return File Name of associated Program File.
     */
    public String getFileName();
    
   	/**
     * Property getter that provides Symbol Table of a Program File
     * 
     * @return Symbol Table object
     */
    public ISymbolTable getSymbolTable();

    /**
     * Property getter that provides Call Frames object that exists inside Program File
     * 
     * @return  Call Frames object
     */
    public ICallFrames getCallFrames();
    
    /**
     * Property getter that provides Line Table object that exists inside Program File
     * 
     * @return  Line Table object
     */
    public ILineTable getLineTable();
    
    
	/**
	 * Gets PIC32MX frame pointer address
	 * @return valid address in case of PIC32MX , 0 otherwise
	 */
	public long getFPAddr();
		
	/**
	 * Gets PIC32MX stack pointer address
	 * @return valid address in case of PIC32MX , 0 otherwise
	 */
	public long getSPAddr();

    /**
     * @return Returns list of Mips16Compressed Sub-program Info or null, if not provided
     */
    public ArrayList<MIPS16SubProgramInfo> getMIPSCompressedSubProgramInfo();

    /**
     * Checks is provided Program file type is supported in terms of needed features.
     * 
     * @param fileType Type of file that should be checked. Expected values should be
     * according to eProgramFileType enumeration. Anything else will be treated as unsupported
     * and return 'false' as result.
     * 
     * @return true if file type is supported, 'false' otherwise.
     */
    public boolean isSupported(IProgramFileProviderProperty.eProgramFileType fileType);

    /**
     * Releases all resources that are associated with 
     * Program File. When called - the Program File is 
     * in nonworking state and requires Load() to be called again to work.
     */
    public void clearAllResources();
}
