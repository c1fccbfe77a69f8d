package com.microchip.mplab.mdbcore.program.processors;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSectionHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSymbolTable;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection;
import com.microchip.mplab.mdbcore.program.CallFrameInfo;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.interfaces.IObjectInfo;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import org.openide.util.TaskListener;

public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault> implements IProgramFile, IProgramFileProvider, TaskListener {

    private TreeMap<Long, Set<ElfSymbolTable>> sectionNameAddressMap = null;
    private MDBObjFileReader m_ElfReader = null;
    private MDBMagic m_Magic = null;
    private int m_nFramePtr = 0;
    private int m_nStackPtr = -1;
    private int m_nMachine;
    private int m_nElfFlags = 0;
    private CallFrameInfo m_CallFrameInfo = null;
    private HashMap<String, Long> m_ExtendedSectionAttributes = null;
    private ElfDebugInfo m_ElfDebugInfo;


    /**
     * Adds the stack memory range to the memory usage if the stack info is available
     *
     * @param elfDebugInfo
     */
    private void addStackSize(ElfDebugInfo elfDebugInfo) {

        assert (null != elfDebugInfo.m_SpecialSymbols);

        long stackBase = -1;

        // An explicit stack base wins; only when it is zero or negative are the special symbols
        // searched, ARM looking for "_estack" and all others for "_stack".
        if (elfDebugInfo.m_lStackBase > 0) {
            stackBase = elfDebugInfo.m_lStackBase;
        } else if (!elfDebugInfo.m_SpecialSymbols.isEmpty()){
            if (MDBMagic.get(m_nMachine) == MDBMagic.EM_ARM) {
                for(Symbol s : elfDebugInfo.m_SpecialSymbols) {
                    if (s.m_Symbol.compareTo("_estack")==0) {
                        stackBase = s.Address();
                        break;
                    }
                }
            } else {
                for (Symbol s : elfDebugInfo.m_SpecialSymbols) {
                    if (s.m_Symbol.compareTo("_stack")==0) {
                        stackBase = s.Address();
                        break;
                    }
                }    
            }
        }
        
        // A stackBase of zero or below means no base was found, so no stack range is recorded at
        // all.
        if (stackBase > 0) {

            ElfSectionHeader SecHdr = null;
            ElfSection elfSec = m_ElfReader.getELFSection(".stack");

            if (elfSec != null) {
                SecHdr = m_ElfReader.getELFSectionHeader(elfSec.getSectionIdx());
                assert (null != SecHdr);
                List<MemoryRange> liMemUsage = null;

                if (m_MemoryUsage != null) {
                    // The assignment inside the condition keeps any existing stack list so the new
                    // range is appended to it rather than replacing it.
                    if((liMemUsage = m_MemoryUsage.get(IProgramFile.ePragmaTypes.PRG_MEM_STACK.value())) == null) {

                        // Range from the start of the .stack section up to the stack base
                        List<MemoryRange> liMemRange = new ArrayList();

                        // A null header only reaches here with assertions off; skipping the add
                        // avoids dereferencing it, while the append branch below still relies on
                        // it being present.
                        if (SecHdr != null) {
                            // Length is the stack base minus the .stack start, e.g. sh_addr 0x1000
                            // and base 0x1800 give 0x800 bytes; a base below sh_addr yields a
                            // negative length.
                            liMemRange.add(new MemoryRange(1, 1, SecHdr.sh_addr, stackBase - SecHdr.sh_addr));
                            m_MemoryUsage.put(IProgramFile.ePragmaTypes.PRG_MEM_STACK.value(), liMemRange);
                        }
                    } else { // stack memory ranges already present. Appending the stack information.
                        liMemUsage.add(new MemoryRange(1, 1, SecHdr.sh_addr, stackBase - SecHdr.sh_addr));
                    }
                }
            }
        }
    }

    /**
     * Returns the address of the Frame Pointer.
     * -1 if frame pointer address is not available.
     *
     * @return frame pointer address, or -1
     */
    @Override
    public long getFPAddr() {

        // The 16-bit dsPIC check comes before the 32-bit one and both before the plain machine
        // tests, so the first matching family decides the address.
        if (MDBMagic.is16bitDSPIC(m_nMachine)) {
            // A frame pointer of -1 means none was read from the file, and the family default is
            // returned instead; m_nFramePtr starts at 0, so the default applies only once it is
            // set to -1.
            return ((m_nFramePtr != -1) ? m_nFramePtr : 0x1c);
        } else if (MDBFileMagic.is32bitDSPIC(m_nMachine, m_nElfFlags)) {
            return ((m_nFramePtr != -1) ? m_nFramePtr : 0xC54);
        } else if (MDBMagic.get(m_nMachine) == MDBMagic.EM_MIPS) {
            // MIPS and ARM always return fixed addresses and ignore m_nFramePtr.
            return (0x0078L);
        } else if (MDBMagic.get(m_nMachine) == MDBMagic.EM_ARM) {
            return (0x0034L);
        } else if (MDBMagic.get(m_nMachine) == MDBMagic.EM_AVR8) {
            return ((m_nFramePtr != -1) ? m_nFramePtr : 0x1c);
        }

        // -1 tells callers no frame pointer address is known for this machine.
        return -1;
    }

    /**
     * Returns the address of the Stack Pointer.
     * -1 if stack pointer address is not available.
     *
     * @return stack pointer address, or -1
     */
    @Override
    public long getSPAddr() {
        if (MDBMagic.is16bitDSPIC(m_nMachine)) {
            // m_nStackPtr starts at -1, so until a value is stored the family default is returned.
            return ((m_nStackPtr != -1) ? m_nStackPtr : 0x001e);
        } else if (MDBFileMagic.is32bitDSPIC(m_nMachine, m_nElfFlags)) {
            return ((m_nStackPtr != -1) ? m_nStackPtr : 0xC58);
        } else if (MDBMagic.get(m_nMachine) == MDBMagic.EM_MIPS) {
            return (0x0074L);
        } else if (MDBMagic.get(m_nMachine) == MDBMagic.EM_ARM) {
            return (0x0034L);
        } else if (MDBMagic.get(m_nMachine) == MDBMagic.EM_AVR8) {
            return ((m_nStackPtr != -1) ? m_nStackPtr : 0x001C);
        }

        // -1 tells callers no stack pointer address is known for this machine.
        return -1;
    }

    /**
     * Returns the debug format, which is always ELF here.
     *
     * @return IObjectInfo.eObjectType enum value
     */
    @Override
    public IObjectInfo.eObjectType getDebugFormat() {
        return IObjectInfo.eObjectType.ELF_TYPE;
    }

    /**
     * Releases the debug info, call frame info, reader and memory usage resources
     */
    @Override
    public void clearAllResources() {
        // Every NullPointerException raised while releasing is swallowed, so a failure part way
        // leaves the later resources uncleared.
        try {
            super.clearAllResources();
            if (null != m_ElfDebugInfo) {
                m_ElfDebugInfo.clean();
            }
            if (null != m_CallFrameInfo) {
                m_CallFrameInfo.Clean();
            }
            if (null != m_ElfReader) {
                m_ElfReader.clear();
            }
            if (null != m_MemoryUsage) {
                m_MemoryUsage.clear();
            }
        } catch (NullPointerException ex) {
        };

    }

    /**
     * Drops lookup tables and symbol strings used only while parsing; the debug info object itself
     * stays, so flash partition and image ID remain readable.
     */
    private void cleanAllParsingRelatedResources() {
        if (null != m_ExtendedSectionAttributes) {
            m_ExtendedSectionAttributes.clear();
        }
        if (null != sectionNameAddressMap) {
            sectionNameAddressMap.clear();
        }

        if (null != m_ElfDebugInfo) {
            // m_ElfSymbolTable is cleared, not nulled, so it must be non-null whenever
            // m_ElfDebugInfo is.
            m_ElfDebugInfo.m_ElfSymbolTable.clear();
            m_ElfDebugInfo.m_SymStrings = null;
            m_ElfDebugInfo.m_dwarfLocations = null;
            m_ElfDebugInfo.m_dwarfRanges = null;
        }
    }


    /**
     *Returns flashParition partition ID for current core
     *
     * @return flashParition; returns eProgramMemoryPartition.eDefaultPartition if not applicable
     */
    @Override
    public CommonEnumerations.eProgramMemoryPartition getFlashPartition() {
        return m_ElfDebugInfo != null ? m_ElfDebugInfo.getFlashPartition() : CommonEnumerations.eProgramMemoryPartition.eDefaultPartition;
    }

    /**
     * Returns -1 when no debug info has been loaded.
     */
    @Override
    public long getSlaveCorePartitionImageId() {
        return m_ElfDebugInfo != null ? m_ElfDebugInfo.getSlaveCoreImageID() : -1;
    }

    /**
     * Bit 0 of Filter resets the flash partition and slave core image ID to their defaults before
     * any symbols are loaded.
     */
    private void loadGlobalSymbols(int Filter, ElfDebugInfo elfDebugInfo) {

        if ((Filter & 1) != 0) {
            elfDebugInfo.setProgramMemoryPartition(CommonEnumerations.eProgramMemoryPartition.eDefaultPartition);
            elfDebugInfo.setSlaveCoreImageId(CommonEnumerations.eProgramMemorySlavePartitionIDDefault.eDefaultSlaveID.value());
        }

        // m_Magic must be set before this call; a null value throws from the switch.
        switch (m_Magic) {
            case EM_DSPIC30F:
            case EM_DSPIC33A:
            case EM_MIPS:
            case EM_ARM:
            case EM_AVR32:
                load16and32BitGlobalSymbols(Filter, elfDebugInfo);
                break;
            case EM_MCHP_PIC:
            case EM_AVR8:
                load8BitGlobalSymbols(Filter, elfDebugInfo);
                break;
            // Any other machine loads no global symbols; the assertion flags it only when
            // assertions are on.
            default:
                assert (false) : "Error! unexpected arcbitecture!!!";
                break;
        }
    }

}
