package com.microchip.mplab.mdbcore.program.processors;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffSectionHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffStringTableSection;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffSymbolEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.program.DebugInfo;
import com.microchip.mplab.mdbcore.program.SourceLine;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.utils.ConvUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import org.openide.util.NbBundle;

/**
 * Basic implementation for coff images.
 */
abstract class CoffCommon {

    String              m_RootDir       = null;
    CoffStringTableSection m_coffStrTable  = null;  // coff string table.
    ArrayList<CoffSymbolEntry> m_symbolEntries = null;
    ArrayList<CoffSectionHeader> m_coffSecHdrs = null;      // array of the coff file's section headers.
    CoffHeader            m_coffHdr        = null;      // coff file header
    aouthdr             m_optHdr = null;                // optional headers


    MPLABLogger m_Logger = null;

    MDBObjFileReader m_debugFileReader = null;

    public final int                       LINE_ENTRY_SIZE                          = 16;  // size of a line table entry.
    
    CoffCommon() {
        m_Logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.program");
        assert m_Logger != null;
    }

    /**
     * Called to build the symbol information associated with the loaded coff image.
     *
     * @param symTable Container for symbol & source file information - gets populated.
     * @throws ProgramFileProcessingException
     */
    public abstract void BuildSymbolTable (DebugInfo symTable)
            throws ProgramFileProcessingException;

    /**
     * Abstract helper method.
     *
     * @return Needs to return the symbol entry size for the different coff versions.
     */    
    public abstract int SymbolEntrySize();

    /**
     * Abstract helper method.
     *
     * @return Needs to return the line entry size for the different coff versions.
     */
    public abstract int LineEntrySize();

    /**
     * Helper method.
     *
     * @param symTable Container for symbol & source file information - gets populated.
     * @param numLines
     * @param lines
     * @throws ProgramFileProcessingException
     */
    public void UpdateLineTable(DebugInfo symTable, int numLines, byte[] lines) throws ProgramFileProcessingException {
        String func    = null;
        String file    = null;
        long addr    = 0;
        long lineno  = 0;
        long fcnndx  = -1;
        long srcndx  = -1;
        if (m_symbolEntries != null) {
            // Upper bound used only in the log message below; a function index past the table is
            // not caught and propagates out of the loop.
            long maxEntryIndex = m_symbolEntries.size();
            if (lines != null) {
                for (int i = 0; i < numLines; i++) {
                    // Each record is 16 bytes at offset i * 16; if the buffer is shorter than
                    // that, the record keeps its zero defaults instead of failing.
                    lineRecord line = new lineRecord(lines, i);
                    addr    = line.l_paddr;
                    lineno  = line.l_lnno;
                    // Function and file names are looked up only when the index changes from the
                    // previous line entry, so runs of lines in one function reuse the cached name.
                    if (line.l_fcnndx != fcnndx) {
                        fcnndx = line.l_fcnndx;
                        // This lookup sits outside the try block, so an out-of-range function
                        // index throws IndexOutOfBoundsException to the caller.
                        func = Name(m_symbolEntries.get((int)fcnndx));
                    }
                    try {
                        // The file name lives in the auxiliary entry that follows the file symbol,
                        // hence srcndx + 1.
                        if (line.l_srcndx != srcndx) {
                            srcndx = line.l_srcndx;
                            file = getFileName(m_symbolEntries.get((int)(srcndx+1)));
                        }
                        // With 8-bit ROM width each line covers 2 address units, otherwise 1.
                        // Requires m_optHdr to be set before this method runs.
                        symTable.m_LineTable.insert(addr, new SourceLine(file, func, lineno, addr, m_optHdr.rom_width_bits == 8? 2L : 1L));
                        symTable.addSourceFileEntry(ConvUtils.adjustFilePathForOSCompatibility(file));                        
                    } catch (IndexOutOfBoundsException ex) {
                        if (m_Logger != null) {
                            String msg = String.format("%s UpdateLineTable() - Line entry source index value of %d exceeds max symbol entry table size of %d",
                                this.getClass().getCanonicalName(), line.l_srcndx, maxEntryIndex);
                            m_Logger.log(Level.FINEST, msg);
                        }
                    }
                }
            }
        } else if (m_Logger != null) {
             m_Logger.log(Level.FINE, "{0} UpdateLineTable() Global symbol entries table has not been initialized!",
                     this.getClass().getName());
        }
    }

    /**
     * To set the root directory.
     *
     * @param dirName
     */
    public void setRootDir(String dirName) {
        m_RootDir = dirName;
    }

    /**
     * Abstract helper method.
     *
     * @return - Determines the width amount to step for locating an address in program memory, and also one of the components
     * for determining bits per address location when computing Harvard program counter address values.
     *          A value of 2 = Harvard
     *          A value of 1 = Von Neumann
     */
    public abstract int getAddrIncrement();

    /**
     * Abstract helper method.
     *
     * @return - determines how many bits there are in an address.
     */
    public abstract int getWordIncrement();

    /**
     * Accessor for private member.
     *
     * @return - the coff file's string table.
     */
    public CoffStringTableSection getStringTable() {
        return m_coffStrTable;
    }

    /**
     * Converts backward slashes to forward slashes.
     *
     * @param strFile
     * @return
     */
    public String convertSlash(String strFile) {
        return strFile.replace("\\", "/");
    }

    /**
     * Generates a bit mask given the start and size of the desired range.
     *
     * @param startBit
     * @param size
     * @return
     */
    public long generateMask(long startBit, int size) {
        // Example: startBit 4, size 3 gives (8 - 1) << 4 = 0x70. The shift is done on int, so size
        // must stay below 31 for a correct mask.
        return (1 << size) - 1 << (int) startBit;
    }

    /**
     * Get the name associated with a section header.
     *
     * @param SecHdr
     * @return
     */
    public String getSectionName(CoffSectionHeader SecHdr) {

        assert (m_coffStrTable != null) && (SecHdr != null);

        String name = new String();

        // A nonzero s_zeroes means the name is stored inline; zero means s_offset points into the
        // string table.
        if (SecHdr.getS_zeroes() != 0) {
            name = SecHdr.getName();
        } else {
            name = m_coffStrTable.getString(SecHdr.getS_offset());
        }
        return name;
    }

    void InitFramePtr(DebugInfo symTable) {

        if (m_optHdr == null ) {
            return;
        }

        // Magic 0 or 0x5678 selects the fixed frame and stack registers below, and only for 8-bit
        // ROM width; any other width leaves the stack pointer map unchanged.
        if ((m_optHdr.magic == 0) || (m_optHdr.magic == 0x5678)) {
            if (m_optHdr.rom_width_bits == 8) {
                symTable.m_StackPointers.put(2, 0xfd9); //fsr2
                symTable.m_StackPointers.put(15, 0xfe1); //fsr1
                symTable.m_DefFramePtrKey = 2;
            }
        }
        else if (m_optHdr.rom_width_bits == 16) {
            CoffSymbolEntry syment = null;
            boolean found = false;
            // Linear scan for the first symbol named "_stack"; if none is found, no stack pointers
            // are added.
            Iterator<CoffSymbolEntry> iter = m_symbolEntries.iterator();
            while (iter.hasNext()) {
                syment = iter.next();
                if (syment.getStringName().compareTo("_stack") == 0) {
                    found = true;
                    break;
                }
            }
            if (found) {
                // The FSR1 entry is one past the "_stack" value, and the SP entry is the value
                // itself.
                symTable.m_StackPointers.put(1, syment.getN_value() + 1);  //FSR1
                symTable.m_StackPointers.put(15, syment.getN_value()); //SP
                symTable.m_DefFramePtrKey = 1;
            }
        }
        else {
            // Something is wrong so default to invalid
            symTable.m_DefFramePtrKey = -1;
            symTable.m_DefStackPtrKey = -1;
            symTable.m_StackPointers.put(-1, -1);
        }
    }

    /**
     * Collapses each "../" with the directory before it, working left to right, then folds "//" to
     * "/".
     */
    private String MakeRelativeFilePathAbsolute(String filepath) {
        StringBuilder sb;
        StringBuilder sb2;
        int idx1      = -1;
        String full   = null;


        if (filepath == null) {
            return null;
        }
        assert filepath.length() != 0;
        full = filepath;
        sb = new StringBuilder(full);
        // A "../" at the very start has no parent to remove, so the loop stops there and leaves it
        // in place.
        while ((idx1 = sb.indexOf("../")) != -1) {
            if (idx1 != 0) {

                //get the part upto ../ and remove it from the main string
                sb = sb.delete(idx1, idx1 + 3);

                //remove the trailing /
                if (sb.charAt(idx1 - 1) == '/') {
                    sb = sb.delete(idx1 - 1, idx1);
                }

                // sb2 keeps the text before the removed "../"; reversing it lets the last slash be
                // found with indexOf and the parent name trimmed off.
                sb2 = new StringBuilder(sb);
                sb = sb.delete(0, idx1 - 1);
                sb2.delete(idx1, sb2.length());
                sb2 = sb2.reverse();
                idx1 = sb2.indexOf("/");
                sb2.delete(0, idx1);
                sb.insert(0, sb2.reverse());
            } else {
                break;
            }
        }
        idx1 = 0;
        full = sb.toString();
        full = full.replace("//", "/");
        return full;
    }

    /**
     * Adjusts the file path: If "name" argument already contains a full,
     * absolute path, it does nothing. Otherwise it adjusts the path relative to
     * the current project root directory.
     *
     * @param name
     * @return
     */
    public String adjustPathForProject(String name) {
        String temp;

        // A drive letter (second char ':') or a leading '/' counts as absolute. The name must have
        // at least two characters or charAt(1) throws.
        if ((name.charAt(1) == ':') || (name.charAt(0) == '/')) {
            if (name.charAt(1) == ':') {
                // The drive letter is upper-cased so the same file gives the same path whatever
                // case the drive was written in.
                if (Character.isLowerCase(name.charAt(0))) {
                    Character drive = name.charAt(0);
                    name = Character.toUpperCase(drive) + name.substring(1);
                }
                // Only drive-letter paths are normalised here; paths starting with '/' are
                // returned unchanged.
                name = MakeRelativeFilePathAbsolute(name);
            }
        } else {
            temp = new String(name);
            // m_RootDir is prefixed as is, so it must already end with a separator to form a valid
            // path.
            if (m_RootDir != null) {
                name = m_RootDir + temp;
            }
            name = MakeRelativeFilePathAbsolute(name);

        }
        return name;
    }

    String getFileName(CoffSymbolEntry entry) {

        assert entry != null;

        String                 name    = null;
        // getDefault returns a shared instance, so file must be read before any other aux_file
        // lookup.
        aux_file file    = aux_file.getDefault(entry);

        // x_offset indexes the string table; a null result is returned unchanged without path
        // adjustment.
        name = m_coffStrTable.getString(file.x_offset);

        if (name != null) {
            name = convertSlash(name);
            name = adjustPathForProject(name);
        }
        return name;
    }

    String Name(CoffSymbolEntry syment) {
        assert syment != null;
        String Name = null;

        // Same inline/string-table rule as section names: nonzero n_zeroes means the name is
        // stored in the entry.
        if (syment.getN_zeroes() != 0) {
            Name = syment.getStringName();
        } else {
            Name = m_coffStrTable.getString(syment.getN_offset());
        }
        return Name;
    }

    ISymbol.eSymbolMemory MemType(CoffSymbolEntry syment) throws ProgramFileProcessingException {
        ISymbol.eSymbolMemory type    = ISymbol.eSymbolMemory.FILE_REGISTER;
        int      scnum   = syment.getN_scnum();

        // Section numbers are 1-based, so f_nscns itself is valid; anything above it is rejected.
        if (scnum > m_coffHdr.f_nscns) {
            throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_COFF_INVALID_INDEX"));
        }

        // Zero or negative section numbers mean the symbol has no section and is treated as data.
        if (scnum <= 0) {
            // Symbol has no section 
            type = IProgramFile.ePragmaTypes.TranslatePragmaType(IProgramFile.ePragmaTypes.PRG_MEM_DATA);
        } else {
            // Converts the 1-based section number to an index into m_coffSecHdrs.
            scnum--;

            int Flags = m_coffSecHdrs.get(scnum).getFlags();

            // The flag checks are ordered, so a section with several flags gets the first matching
            // type. With none set, the FILE_REGISTER default stays.
            if ((Flags & CoffSectionHeader.eCoffSecHdrFlags.STYP_TEXT.value()) != 0) {
                type = IProgramFile.ePragmaTypes.TranslatePragmaType(IProgramFile.ePragmaTypes.PRG_MEM_TEXT);
            } else if ((Flags & CoffSectionHeader.eCoffSecHdrFlags.STYP_DATA.value()) != 0) {
                type = IProgramFile.ePragmaTypes.TranslatePragmaType(IProgramFile.ePragmaTypes.PRG_MEM_IDATA);
            } else if ((Flags & CoffSectionHeader.eCoffSecHdrFlags.STYP_DATA_ROM.value()) != 0) {
                type = IProgramFile.ePragmaTypes.TranslatePragmaType(IProgramFile.ePragmaTypes.PRG_MEM_ROM_DATA);
            } else if ((Flags & CoffSectionHeader.eCoffSecHdrFlags.STYP_ABS.value()) != 0) {
                type = IProgramFile.ePragmaTypes.TranslatePragmaType(IProgramFile.ePragmaTypes.PRG_MEM_ABS);
            } else if ((Flags & CoffSectionHeader.eCoffSecHdrFlags.STYP_BSS.value()) != 0) {
                type = IProgramFile.ePragmaTypes.TranslatePragmaType(IProgramFile.ePragmaTypes.PRG_MEM_DATA);
            }
        }
        return type;
    }

    public enum eSymbolTypesC18Common {

        T_NULL(0),
        T_VOID(1),
        T_CHAR(2),
        T_SHORT(3),
        T_INT(4),
        T_LONG(5),
        T_FLOAT(6),
        T_DOUBLE(7),
        T_STRUCT(8),
        T_UNION(9),
        T_ENUM(10),
        T_MOE(11),
        T_UCHAR(12),        // unsigned char
        T_USHORT(13),       // unsigned short
        T_UINT(14),         // unsigned int
        T_ULONG(15),        // unsigned long
        T_LNGDOUBLE(16),    // long double
        T_SLONG(17),        //signed 32-bit long
        T_USLONG(18);       //unsigned 32-bit long

        eSymbolTypesC18Common(int value) {
            this.value = value;
        }

        /**
         * Returns null for a value with no constant.
         */
        public static eSymbolTypesC18Common get(int val) {
            return hashmap.get(val);
        }

        public int value() {
            return value;
        }
        private final int value;
        private static final HashMap<Integer, eSymbolTypesC18Common> hashmap = new HashMap<>();

        static {
            for (eSymbolTypesC18Common elem : eSymbolTypesC18Common.values()) {
                hashmap.put(elem.value, elem);
            }
        }
    }

    public enum eStgClassCommon {

        C_EFCN(0xff),
        C_NULL(0),
        C_AUTO(1),
        C_EXT(2),
        C_STAT(3),
        C_REG(4),
        C_EXTDEF(5),
        C_LABEL(6),
        C_ULABEL(7),
        C_MOS(8),
        C_ARG(9),
        // struct tag 
        C_STRTAG(10),
        // untagged union member 
        C_MOU(11),
        // union tag 
        C_UNTAG(12),
        // type definition 
        C_TPDEF(13),
        C_USTATIC(14),
        // enumeration tag 
        C_ENTAG(15),
        C_MOE(16),
        C_REGPARM(17),
        C_FIELD(18),
        C_AUTOARG(19),
        C_LASTENT(20),

        // block open/close 
        C_BLOCK(100),
        //.bb() .eb() 
        // function open/close 
        C_FCN(101),
        //.bf() .ef() 
        // end of structure 
        C_EOS(102),

        // file name 
        C_FILE(103),
        C_LINE(104),
        C_ALIAS(105),
        C_HIDDEN(106),
        C_EOF(107),
        C_LIST(108),
        C_SECTION(109),

        // weak external 
        C_WEAKEXT(0x7f),

        C_UNRECOGNIZED(1024);

        eStgClassCommon(int value) {
            this.value = value;
        }

        /**
         * Unknown values map to C_UNRECOGNIZED instead of null. The lookup key must be a Long,
         * since the map keys are boxed longs.
         */
        public static eStgClassCommon get(long val) {
            eStgClassCommon stgclass = hashmap.get(val);
            if (stgclass == null) {
                return C_UNRECOGNIZED;
            }

            return stgclass;
        }

        public long value() {
            return value;
        }
        private final long value;
        private static final HashMap<Long, eStgClassCommon> hashmap = new HashMap<>();

        static {
            for (eStgClassCommon elem : eStgClassCommon.values()) {
                hashmap.put(elem.value, elem);
            }
        }
    }
    
/**
 * Auxillary entry structure for a symbol that represents a variable
 */
public static final class aux_var extends ConvUtils {


    public long x_tagndx;//  long     x_tagndx;		/* str, un, or enum tag indx */
    public int x_size;//  u_short x_size;			/* size of param list         */
    private static aux_var inst = null;

    // Constructor
    public aux_var(CoffSymbolEntry syment) {

        x_tagndx = syment.x_tagndx;
        x_size   = syment.aux_var_size;
    }

    /**
     * Returns one shared instance per class, refilled on each call, so a previously returned
     * object changes when getDefault is called again; not safe across threads.
     */
    public static aux_var getDefault(CoffSymbolEntry syment) {

        if (inst == null) {
            inst = new aux_var(syment);
        } else {
            inst.initFields(syment);

        }
        return inst;
    }

    private void initFields(CoffSymbolEntry syment) {

        x_tagndx = syment.x_tagndx;
        x_size   = syment.aux_var_size;
    }
}

/**
 * Auxillary entry structure for a symbol that represents a function beginning
 */
public static final class aux_bobf extends ConvUtils {

    public int x_lnno;    // int		x_lnno; 		* When returning from .bb  */
    public long x_endndx; // long		x_endndx;		* Subsequent to .bf, .ef   */

    private static aux_bobf inst = null;

    // Constructor
    public aux_bobf(CoffSymbolEntry syment) {

        // x_lnno is read from the aux_eobf_lnno field of the entry.
        x_lnno   = syment.aux_eobf_lnno;
        x_endndx = syment.aux_bobf_endndx;
    }

    public static aux_bobf getDefault(CoffSymbolEntry syment) {

        if (inst == null) {
            inst = new aux_bobf(syment);
        } else {
            inst.initFields(syment);

        }
        return inst;
    }

    private void initFields(CoffSymbolEntry syment) {

        x_lnno  = syment.aux_eobf_lnno;
        x_endndx  = syment.aux_bobf_endndx;

    }
}

/**
 * Auxillary entry structure for a symbol that represents a function end
 */
public static final class aux_eobf extends ConvUtils {

    public int x_lnno;// int		x_lnno; 		* When returning from .bb  */
    private static aux_eobf inst = null;
    // Constructor
    public aux_eobf(CoffSymbolEntry syment) {

        x_lnno = syment.aux_eobf_lnno;
    }

    public static aux_eobf getDefault(CoffSymbolEntry syment) {

        if (inst == null) {
            inst = new aux_eobf(syment);
        }
        else {
            inst.initFields(syment);
        }
        return inst;
    }

    private void initFields(CoffSymbolEntry syment) {

        x_lnno = syment.aux_eobf_lnno;
    }
}

/**
 * Auxillary entry structure for a symbol that represents an array
 */
public static final class aux_arr extends ConvUtils {

    public long x_tagndx;     // long    x_tagndx;   	str, un, or enum tag indx */
    public int x_lnno;// line number
    public int x_size;// size
    public int[]  x_dimen= new int[4]; // array dimensions

    private static aux_arr inst = null;

    // Constructor
    public aux_arr(CoffSymbolEntry syment) 
    {

        x_tagndx = syment.x_tagndx;
        x_lnno = syment.x_lnno; 		
        x_size = syment.x_size;
        x_dimen[0] = syment.x_dimen[0]; 
        x_dimen[1] = syment.x_dimen[1]; 
        x_dimen[2] = syment.x_dimen[2]; 
        x_dimen[3] = syment.x_dimen[3]; 
    }
    public static aux_arr getDefault(CoffSymbolEntry syment) {

        if (inst == null) {
            inst = new aux_arr(syment);
        }
        else {
            inst.initFields(syment);
        }
        return inst;
    }
    private void initFields(CoffSymbolEntry m_coffsym) {

        x_tagndx = m_coffsym.x_tagndx;
        x_lnno = m_coffsym.x_lnno;
        x_size = m_coffsym.x_size;
        x_dimen[0] = m_coffsym.x_dimen[0];
        x_dimen[1] = m_coffsym.x_dimen[1];
        x_dimen[2] = m_coffsym.x_dimen[2];
        x_dimen[3] = m_coffsym.x_dimen[3];
    }
}

/**
 * Auxillary entry structure for a symbol that represents a function
 */
public static final class aux_fcn extends ConvUtils {

    public long x_tagndx;     // long    x_tagndx;   	str, un, or enum tag indx */
    public long x_size;//long	x_size; 		size of function           */
    public long x_lnnoptr; //long	x_lnnoptr;		file ptr to line number    */
    public long x_endndx; //long	x_endndx;		entry ndx past end of block*/

    private static aux_fcn inst = null;

    // Constructor
    public aux_fcn(CoffSymbolEntry syment) {

        x_tagndx = syment.x_tagndx;
        x_size   = syment.x_size;
        x_lnnoptr = syment.x_lnnoptr;
        x_endndx = syment.x_endndx;
    }

    public static aux_fcn getDefault(CoffSymbolEntry syment) {

        if (inst == null) {
            inst = new aux_fcn(syment);
        } else {
            inst.initFields(syment);

        }
        return inst;
    }

    private void initFields(CoffSymbolEntry syment) {

        x_tagndx = syment.x_tagndx;
        x_size  = syment.x_size;
        x_lnnoptr = syment.x_lnnoptr;
        x_endndx  = syment.x_endndx;

    }
}

/**
 * Auxillary entry structure for a symbol that represents the end of a structure.
 */
public static final class aux_eos extends ConvUtils {

    public long x_tagndx; // long    x_tagndx;   	str, un, or enum tag indx */
    public int x_size; // int		x_size; 		size of structure	   */

    private static aux_eos inst = null;

    // Constructor
    public aux_eos(CoffSymbolEntry syment) {

        x_tagndx = syment.x_tagndx;
        x_size   = syment.x_size;
    }

    public static aux_eos getDefault(CoffSymbolEntry syment) {

        if (inst == null) {
            inst = new aux_eos(syment);
        } else {
            inst.initFields(syment);

        }
        return inst;
    }

    private void initFields(CoffSymbolEntry syment) {

        x_tagndx = syment.x_tagndx;
        x_size   = syment.x_size;
    }
}

/**
 * Auxillary entry structure for a symbol that represents a tag.
 */
public static final class aux_tag extends ConvUtils {

    public int x_size;  //int		x_size; 		size of structure	   */
    public long x_endndx; // long    x_endndx;   	entry ndx past block end   */   	

    private static aux_tag inst = null;

    // Constructor
    public aux_tag(CoffSymbolEntry syment) {
        x_size   = syment.x_size;
        x_endndx = syment.x_endndx;
    }

    public static aux_tag getDefault(CoffSymbolEntry syment) {

        if (inst == null) {
            inst = new aux_tag(syment);
        } else {
            inst.initFields(syment);

        }
        return inst;
    }

    private void initFields(CoffSymbolEntry syment) {
        x_size  = syment.x_size;
        x_endndx  = syment.x_endndx;

    }
}

/**
 * Auxillary entry structure for a symbol that represents a section.
 */
public static final class aux_scn extends ConvUtils {

    public long x_scnlen;//	long	x_scnlen;		section length 		   */
    public int x_nreloc; //int		x_nreloc;		# relocation entries	   */
    public int x_nlinno;   // int		x_nlinno;		line numbers                */   	

    private static aux_scn inst = null;

    // Constructor
    public aux_scn(CoffSymbolEntry syment) {
        x_scnlen = syment.x_scnlen;
        x_nreloc = syment.x_nreloc;
        x_nlinno = syment.x_nlinno;
    }

    public static aux_scn getDefault(CoffSymbolEntry syment) {

        if (inst == null) {
            inst = new aux_scn(syment);
        } else {
            inst.initFields(syment);

        }
        return inst;
    }

    private void initFields(CoffSymbolEntry syment) {
        x_scnlen  = syment.x_scnlen;
        x_nreloc  = syment.x_nreloc;
        x_nlinno  = syment.x_nlinno;
    }
}

/**
 * Auxillary entry structure for a symbol that represents a file.
 */
public static final class aux_file extends ConvUtils {

    public long x_offset; // long	x_offset;       char* into string table    */
    public long x_incline; // long    x_incline;		ANSI include line number   */

    private static aux_file inst = null;

    // Constructor
    public aux_file(CoffSymbolEntry syment) {
        x_offset = syment.x_offset;
        x_incline = syment.x_incline;
    }

    public static aux_file getDefault(CoffSymbolEntry syment) {

        if (inst == null) {
            inst = new aux_file(syment);
        } else {
            inst.initFields(syment);
        }
        return inst;
    }

    private void initFields(CoffSymbolEntry syment) {
        x_offset    = syment.x_offset;
        x_incline   = syment.x_incline;
    }
}

/**
 * Inner, non-static class so that it can use the enclosing LINE_ENTRY_SIZE.
 */
public class lineRecord extends ConvUtils {

    public long    l_srcndx   = 0x00000000;
    public int     l_lnno     = 0x0000;
    public long    l_paddr    = 0x00000000;
    public int     l_flags    = 0x0000;
    public long    l_fcnndx   = 0x00000000;
    
    public lineRecord(byte[] lines, int lineno) {
        // Example: record 3 starts at byte 48. Fields are little-endian: srcndx 4 bytes, line 2,
        // address 4, flags 2, function index 4.
        int offset = (lineno * LINE_ENTRY_SIZE);
        if (offset + LINE_ENTRY_SIZE <= lines.length) {
            l_srcndx   = BytesToNumber(lines, offset, 4, FormatUtils.eByteOrder.LSB.value());
            l_lnno     = BytesToNumber(lines, offset + 4, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
            l_paddr    = BytesToNumber(lines, offset + 6, 4, FormatUtils.eByteOrder.LSB.value());
            l_flags    = BytesToNumber(lines, offset + 10, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
            l_fcnndx   = BytesToNumber(lines, offset + 12, 4, FormatUtils.eByteOrder.LSB.value());
        }
    }

}
/**
 * Inner class to allow
 * similar handling of coff18 and coff18 ver2.
 */
 public class aouthdr {

    int   magic;          /* type of file                         */
    long vstamp;         /* version stamp                        */
    long proc_type;     //proc_type; 
    long rom_width_bits;  // rom_width_bits;

    long ram_width_bits; // ram_width_bits;
    short fp_format = 0;
    
    /**
     * The two supported versions lay out the header differently; for any other version all fields
     * stay zero.
     */
    public aouthdr(CoffHeader header) {
        assert header != null;
        byte[] optHdr = header.getOptHdrBuffer();
        assert optHdr != null && optHdr.length == header.f_opthdr;
        if (header.CoffVersion()  == MDBMagic.Coff18) {
            // Coff18 layout: magic 2 bytes, vstamp 2, proc_type 4, ROM width 4, RAM width 4, all
            // little-endian.
            magic = ConvUtils.BytesToNumber(optHdr, 0, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
            vstamp = (long)ConvUtils.BytesToNumber(optHdr, 2, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
            proc_type = (long)ConvUtils.BytesToNumber(optHdr, 4, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
            rom_width_bits = (long)ConvUtils.BytesToNumber(optHdr, 8,  4, FormatUtils.eByteOrder.LSB.value()).intValue();
            ram_width_bits = (long)ConvUtils.BytesToNumber(optHdr, 12,  4, FormatUtils.eByteOrder.LSB.value()).intValue();
        }
        else if (header.CoffVersion()  == MDBMagic.Coff18_2) {
            magic = ConvUtils.BytesToNumber(optHdr, 0, 2, FormatUtils.eByteOrder.LSB.value()).intValue();
            // In Coff18_2, vstamp grows to 4 bytes, shifting every later field by 2.
            vstamp = (long)ConvUtils.BytesToNumber(optHdr, 2, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
            proc_type = (long)ConvUtils.BytesToNumber(optHdr, 6, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
            rom_width_bits = (long)ConvUtils.BytesToNumber(optHdr, 10, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
            ram_width_bits = (long)ConvUtils.BytesToNumber(optHdr, 14,  4, FormatUtils.eByteOrder.LSB.value()).intValue();
            // fp_format is read only when the header is long enough to hold it; otherwise it stays
            // 0.
            if (optHdr.length >= 20) {
                fp_format = ConvUtils.BytesToNumber(optHdr, 18,  2, FormatUtils.eByteOrder.LSB.value()).shortValue();
            }
        }
    }
}

}
