package com.microchip.mplab.mdbcore.program.processors;
import com.microchip.mplab.mdbcore.common.debug.PointerAddressClassSupport;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.objectfileparsing.CompilationUnit;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfLineEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSectionHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.SubProgramInfo;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;
import com.microchip.mplab.mdbcore.program.interfaces.DebugParsingEvents;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderProperty;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.logging.Level;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.Task;
import org.openide.util.TaskListener;

public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault>
        implements IProgramFile, IProgramFileProvider, TaskListener {

    private int dwarf3LocListWarningCnt = 0;

    private final boolean ENABLE_DEBUG_LOAD_PERF_DUMP
            = (System.getProperty("DumpElfTimeStampsLocation") != null);

    private boolean ENABLE_BACKGROUND_LINE_TABLE_PROCESSING
            = Boolean.parseBoolean(System.getProperty("BackgroundLineTableParsingEnabled", "false"));

    private int m_nWordSize = 0;
    private int m_nAddrInc = 0;
    private int m_nRegAddrInc = 0;
    private int m_nCodeAlignmentFactor = 1;
    private int wregNMMRbase = 0;
    private int m_nFramePtr = 0;
    private int m_nStackPtr = -1;
    private int m_nMachine;
    private int m_nElfFlags = 0;
    private long m_lPointerClassArchFlags = 0;
    private boolean m_bSymbol = false;
    private int m_nElfClass = 0;

    IProgramFileProviderProperty myFileProperty = null;

    private final RequestProcessor dwarfStatementsProcessor
            = new RequestProcessor("MPLAB X Program File Processing DWARF Statements List RP Thread", 1);

    final Object syncInitArch = new Object();

    final Object syncCodeBlocksFromSection = new Object();

    private void initArchitectureSpecificConstants(ElfHeader ElfHdr, MDBFileMagic fileMagic)
            throws ProgramFileProcessingException, MissingResourceException {
        synchronized (syncInitArch) {
            // The state is reset under syncInitArch so that a second file loaded into this
            // instance does not keep the flags or warning count from the previous one.
            dwarf3LocListWarningCnt = 0;

            // clear flags
            m_Flags = (long) 0;

            // Null inputs abort before any field is assigned, so the previous architecture
            // settings stay in place when this throws.
            if ((ElfHdr == null) || (fileMagic == null)) {
                throw new ProgramFileProcessingException(
                        "Error!  file magic object or ELF header object is null! Processing aborted.");
            }

            m_nMachine = ElfHdr.e_machine;
            m_nElfClass = ElfHdr.elfClass;
            m_nElfFlags = ElfHdr.e_flags;
            // The 32-bit dsPIC test must come first: it rewrites m_nMachine to EM_DSPIC33A, and
            // the 16-bit dsPIC branch below would otherwise be the one tested.
            if (MDBFileMagic.is32bitDSPIC(ElfHdr.e_machine, ElfHdr.e_flags)) {
                m_nMachine = MDBMagic.EM_DSPIC33A.value();
                m_nCodeAlignmentFactor = 1;
                m_nWordSize = 4;
                m_nAddrInc = 4;
                m_nRegAddrInc = 4;
                
                // These register numbers are used as given for this machine type; they are not
                // derived from the ELF header.
                m_nStackPtr = 3160;
                m_nFramePtr = 3156;
                wregNMMRbase = 3100;

                m_bSymbol = true;

                m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch32bit.value();
                myFileProperty = getProperty("XC16_33A_ELF");

            } else if (MDBFileMagic.is16bitDSPIC(ElfHdr.e_machine, ElfHdr.e_flags)) {
                m_nCodeAlignmentFactor = 1;
                m_nWordSize = 4;
                m_nAddrInc = 2;
                m_nRegAddrInc = 2;
                m_nStackPtr = 30;
                m_nFramePtr = 28;
                m_bSymbol = true;
                m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch16bit.value();

                myFileProperty = getProperty("C30_ELF");

            } else if (MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_MIPS) {
                m_nCodeAlignmentFactor = 1;
                m_nWordSize = 4;
                m_nAddrInc = 4;
                m_nRegAddrInc = 4;
                m_nStackPtr = 116;
                m_nFramePtr = 120;
                m_bSymbol = false;
                m_Flags |= IProgramFile.e32BitElfFlags.VIRTUAL.value();
                m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch32bit.value();
                myFileProperty = getProperty("C32_ELF");
                // The MIPS and ARM branches turn background line table parsing on by default. The
                // system property can still turn it off. Every other family keeps the field's
                // initial default of false.
                ENABLE_BACKGROUND_LINE_TABLE_PROCESSING
                        = Boolean.parseBoolean(System.getProperty("BackgroundLineTableParsingEnabled", "true"));

            } else if (MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_ARM) {
                m_nCodeAlignmentFactor = 1;
                m_nWordSize = 4;
                m_nAddrInc = 4;
                m_nRegAddrInc = 4;
                m_nStackPtr = 52;
                m_nFramePtr = -1;
                m_bSymbol = false;
                m_Flags |= IProgramFile.e32BitElfFlags.VIRTUAL.value();
                m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch32bit.value();
                myFileProperty = getProperty("ARM_ELF");
                ENABLE_BACKGROUND_LINE_TABLE_PROCESSING
                        = Boolean.parseBoolean(System.getProperty("BackgroundLineTableParsingEnabled", "true"));

            } else if (MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_MCHP_PIC) {
                m_bSymbol = true;
                m_nStackPtr = -1;
                m_nFramePtr = -1;
                m_nWordSize = 1;
                m_nAddrInc = 1;
                m_nRegAddrInc = 1;
                m_nCodeAlignmentFactor = 1;

                // For EM_MCHP_PIC the OSABI byte selects the family. The word, address and
                // register increments set above are the 8-bit defaults; only the PIC18 and
                // enhanced PIC14 cases widen them.
                switch (fileMagic.getOSABI()) {
                    case EI_OSABI_PIC18:
                    case EI_OSABI_PIC18XV:
                    case EI_OSABI_PIC18X:
                        m_nWordSize = 2;
                        m_nAddrInc = 2;
                        m_nRegAddrInc = 2;
                        m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch8bitPIC18.value();

                        // PIC18_XINST is copied into m_Flags only when every bit of that mask is
                        // set in e_flags.
                        if ((m_nElfFlags & IProgramFile.e8BitElfFlags.PIC18_XINST.value())
                                == IProgramFile.e8BitElfFlags.PIC18_XINST.value()) {
                            m_Flags |= IProgramFile.e8BitElfFlags.PIC18_XINST.value();
                        }
                        break;

                    case EI_OSABI_PIC12:
                        m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch8bitPIC12.value();
                        break;
                    case EI_OSABI_PIC12E:
                        m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch8bitPIC12E.value();
                        break;
                    case EI_OSABI_PIC12IE:
                        m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch8bitPIC12IE.value();
                        break;
                    case EI_OSABI_PIC14:
                        m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch8bitPIC14.value();
                        break;
                    case EI_OSABI_PIC14E: //fall-thru
                    case EI_OSABI_PIC14EX:
                        // The enhanced PIC14 keeps 1-byte word and address increments but uses a
                        // 2-byte register increment.
                        m_nRegAddrInc = 2;
                        m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch8bitPIC14E.value();
                        break;

                    // An OSABI value outside the known PIC families throws before myFileProperty
                    // is set.
                    default:
                        throw new ProgramFileProcessingException(
                                NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_UNRECOGNIZED_MACHINE_FAMILY_TYPE",
                                        (byte) fileMagic.getOSABIValue()));
                }

                myFileProperty = getProperty("MCHP_PIC_ELF");

            } else if (MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_AVR8) {
                // AVR8 uses a code alignment factor of 2 while stepping addresses by 1. All other
                // families use a factor of 1.
                m_nCodeAlignmentFactor = 2;
                m_nWordSize = 2;
                m_nAddrInc = 1;
                m_nRegAddrInc = 1;
                m_nStackPtr = 28;
                m_nFramePtr = -1;
                m_bSymbol = false;
                m_Flags |= IProgramFile.e8BitElfFlags.VIRTUAL.value();
                m_lPointerClassArchFlags = PointerAddressClassSupport.ePointerClassArchitectureFlags.e_arch8bitAVR.value();

                myFileProperty = getProperty("AVR8_ELF");

            } else {
                String msg = String.format("File: %s\n%s", fileMagic.getFileName(),
                        NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_UNRECOGNIZED_MACHINE_TYPE", fileMagic.getMagic().value()));
                throw new ProgramFileProcessingException(msg);
            }
        }
    }

    /**
     * Joins a compile directory and a file name taken from debug information, then removes "../"
     * segments from the joined path. Returns null if either argument is null.
     */
    static String fullPathFileName(String path, String file) {
        int idx1 = -1;
        if ((path == null) || (file == null)) {
            return null;
        }

        String full;
        // A drive letter in the second character, as in "C:/x.c", means the file is already
        // absolute, so the path is ignored.
        if (file.charAt(1) == ':') {
            full = file;
        } else if ((file.indexOf("../") == -1) && (file.indexOf("./") != -1)) {

            file = file.replace("./", "/");
            file = file.replace("//", "/");
            full = path + file;
        } else {
            full = path + '/' + file;
        }

        StringBuilder sb = new StringBuilder(full);
        // Each pass removes one "../" and rebuilds the prefix in front of it, so the loop ends
        // once no "../" remains.
        while ((idx1 = sb.indexOf("../")) != -1) {
            final int INDEX_ONE = 1;
            final int LAST_SEPARATOR = INDEX_ONE;

            // remove "/../" from fullpath
            if (sb.charAt(idx1 - INDEX_ONE) == '/') {
                sb = sb.delete(idx1, idx1 + LAST_SEPARATOR + 1);
            } else {
                sb = sb.delete(idx1, idx1 + LAST_SEPARATOR + 2);
            }

            // collapse a doubled separator left by the removal
            if ((sb.charAt(idx1) == '/') && (sb.charAt(idx1 - 1) == '/')) {
                sb = sb.delete(idx1 - 1, idx1);
            }

            StringBuilder sb2 = new StringBuilder(sb);
            sb = sb.delete(0, idx1 - LAST_SEPARATOR);

            // now find the beginning (backwards) of the prev dir
            sb2.delete(idx1, sb2.length());
            // reverse string, find next "/"
            sb2 = sb2.reverse();
            // If the prefix contains no "/", the loop only logs, and the text before the removed
            // segment is put back unchanged.
            idx1 = sb2.indexOf("/");
            if (idx1 > -1) {
                if (idx1 == 0) {
                    sb2.delete(0, 1); // reuse in the next search
                } else {
                    sb2.delete(0, idx1); // reuse in the next search
                }
            } else {
                m_Logger.logp(Level.FINER, "ProgramFileProcessing()", "FullPathFileName()",
                        "Error! Negative index result while searching for \"/\" subdirectory delimit characters.");
            }
            // fix the string and append to the beginning
            sb.insert(0, sb2.reverse());
        }
        return sb.toString();
    }

    /**
     * Rejects any symbol that contains '.', a path separator, ':' or '$', or any character that is
     * neither a letter, a digit nor a valid Java identifier start. An empty symbol is never
     * rejected.
     */
    static boolean isInvalid(String symbol) {
        for (char c : symbol.toCharArray()) {
            if ((c == '.') || ((c == '\\') | (c == '/')) || (c == ':') || (c == '$')) {
                return true;
            }

            if (!Character.isLetterOrDigit(c) && !Character.isJavaIdentifierStart(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as isInvalid, except that '.' is allowed.
     */
    static boolean isInvalidLabel(String symbol) {
        for (char c : symbol.toCharArray()) {
            if (((c == '\\') | (c == '/')) || (c == ':') || (c == '$')) {
                return true;
            }

            if (!Character.isLetterOrDigit(c) && !Character.isJavaIdentifierStart(c)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stricter in one way: apart from letters and digits, only '.' and '_' are allowed. Characters
     * such as '$' that could start a Java identifier are refused.
     */
    static boolean isInvalidExecutableLabel(String symbol) {
        for (char c : symbol.toCharArray()) {
            if (((c == '\\') | (c == '/')) || (c == ':') || (c == '$')) {
                return true;
            }

            if (!Character.isLetterOrDigit(c) && (c != '.') && (c != '_')) {
                return true;
            }
        }
        return false;
    }

    /**
     * Consumes the current entry, then scans the rest of the iterator. The entry is redundant
     * unless a later entry that is not an end of sequence has the same line and file and a depth
     * above zero. The iterator is left at the end.
     */
    private boolean isRedundant(ListIterator<DwarfLineEntry> n) {
        DwarfLineEntry dle = n.next();

        while (n.hasNext()) {
            DwarfLineEntry dle_next = n.next();
            if (!dle_next.end_seq
                    && (dle_next.line == dle.line)
                    && (dle_next.file.compareTo(dle.file) == 0)
                    && (dle_next.depth > 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds the inlined subprogram that most narrowly contains the given address.
     *
     * @param address - the target address
     * @param elfDebugInfo - the ElfDebugInfo parent object
     * @return {@link SubProgramInfo}
     */
    private SubProgramInfo locateInlinedSubProgramInfo(long address, ElfDebugInfo elfDebugInfo) {

        SubProgramInfo subprog = null;
        int misses = 0;

        for (SubProgramInfo s : elfDebugInfo.m_subProgramInfo) {
            try {
                // Skips entries that are not inlined, that have an empty name, or that span 0 to
                // 4294967295, the full 32-bit range, which would match every address.
                if (s.isInlined && !((s.loPCAddr == 0L) && (s.hiPCAddr == 4294967295L)) && (!s.isInlined || !s.name.isEmpty())) {
                    if (s.containsAddress(address, true)) {
                        if (subprog != null) {
                            // A later candidate replaces the current match when its ranges are not
                            // less restrictive than the current scope, or when its bounds lie
                            // inside that scope. The result is therefore the narrowest enclosing
                            // subprogram seen.
                            if ((s.m_ranges != null) && !s.m_ranges.HasLessRestrictiveScope(subprog.loPCAddress(address), subprog.hiPCAddress(address))) {
                                subprog = s;
                                misses = 0;
                            } else if ((subprog.loPCAddress(address) <= s.loPCAddr) && (subprog.hiPCAddress(address) >= s.hiPCAddr)) {
                                subprog = s;
                                misses = 0;
                            }
                        } else {
                            subprog = s;
                            misses = 0;
                        }
                    } else {
                        misses++;
                    }
                    // stop once a match was found and several following entries missed
                    if ((subprog != null) && (misses > 5)) {
                        break;
                    }
                }
            } catch (NullPointerException ex) {
                // skip entries with incomplete data
            }
        }
        return subprog;
    }

    /**
     * Opens the file separately from any loaded program, builds code blocks from every section
     * header, and always releases the reader and file magic in finally. Any failure is logged and
     * rethrown as ProgramFileProcessingException with the cause attached.
     */
    private List<CODEBLOCK> getCodeBlocksFromSectionInfo(String debugFileName)
            throws ProgramFileProcessingException {
        List<CODEBLOCK> codeBlocks;

        synchronized (syncCodeBlocksFromSection) {
            codeBlocks = new ArrayList<>();
            ElfSectionHeader SecHdr;
            MDBFileMagic fileMagic = null;
            MDBMagic magic = null;
            MDBObjFileReader elfReader = null;
            ElfHeader elfHdr = null;

            try {
                // initialize the file reader
                fileMagic = new MDBFileMagic(debugFileName, false);

                if (fileMagic != null) {
                    magic = fileMagic.getMagic();
                    elfReader = new MDBObjFileReader(fileMagic, 0L, fileMagic.getReader().length());
                    elfHdr = elfReader.getELFHeader();
                }

                // A missing ELF header is only logged here, and section processing continues after
                // it.
                if (elfHdr == null) {
                    ProgramFileProcessingException ex = new ProgramFileProcessingException(
                            String.format("File: %s,  %s", debugFileName,
                                    NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_UNRECOGNIZED_HEADER")));

                    ex.fillInStackTrace();
                    MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
                }

                // process the ELF Section Headers
                for (int i = 0; i < elfReader.getNumElfSections(); i++) {
                    SecHdr = elfReader.getELFSectionHeader(i);
                    processCodeBlock(SecHdr, i, codeBlocks, elfReader);
                }
            } catch (Exception ex) {
                MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
                throw new ProgramFileProcessingException(ex.getMessage(), ex);
            } finally {
                if (elfReader != null) {
                    elfReader.dispose();
                    elfReader.clear();
                }
                if (fileMagic != null) {
                    fileMagic.dispose();
                }
            }
        }
        return codeBlocks;
    }

    private RequestProcessor.Task buildLineTablesThread(final HashSet<CompilationUnit> compUnitList,
            final ElfDebugInfo elfDebugInst,
            final RandomAccessFile raf,
            final boolean disposeResources)
            throws IOException, ProgramFileProcessingException {

        // The line table lock is set before the task is created, so callers see the tables as busy
        // from the moment this returns. The task itself is not scheduled here.
        setLineTableLockState(true);

        RequestProcessor.Task task
                = dwarfStatementsProcessor.create(() -> {
                    try {
                        if (ENABLE_DEBUG_LOAD_PERF_DUMP) {
                            System.out.println(String.format("\nBegin line table processing (Backgound Thread)...\n"));
                        }
                        long t1 = System.currentTimeMillis();
                        buildLineTables(compUnitList,
                                elfDebugInst,
                                disposeResources,
                                DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad);
                        long t2 = System.currentTimeMillis();

                        // A backwards clock step skips the timing report instead of printing a
                        // negative time.
                        if (t2 >= t1) {
                            float timeSec = (float) ((t2 - t1) / 1000.0);
                            if (ENABLE_DEBUG_LOAD_PERF_DUMP) {
                                System.out.println(String.format("Line Table Processing Complete (Background Thread) - Total Background Processing Time (Sec): %f\n",
                                        timeSec));
                            }
                            // raf is closed after its single write, so the same file cannot be
                            // passed to a second run. Writing under its monitor keeps this line
                            // separate from other writers sharing it.
                            if (Optional.ofNullable(raf).isPresent()) {
                                synchronized (raf) {
                                    raf.writeBytes(String.format("Build Line Tables - Total Background Processing Time (Sec): %f\n",
                                            timeSec));
                                    raf.close();
                                }
                            }
                        }
                    } catch (IOException | ProgramFileProcessingException ex) {
                        MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
                    }
                }, false);

        // This object listens for task completion, presumably to release the line table lock.
        task.addTaskListener(this);
        task.setPriority(Thread.MAX_PRIORITY - 5);

        return task;
    }

}
