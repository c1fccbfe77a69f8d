package com.microchip.mplab.mdbcore.program.processors;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSectionHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ProgramHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection;
import com.microchip.mplab.mdbcore.program.ElfScopeBlock;
import com.microchip.mplab.mdbcore.program.SubProgramInfo;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.collections.api.list.MutableList;
import org.openide.util.TaskListener;

public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault> implements IProgramFile, IProgramFileProvider, TaskListener {

    /**
     * On when the property is present with any value, while the next flag needs the property to be
     * "true".
     */
    private final boolean ENABLE_DEBUG_SYMBOL_FILE_DUMP = (System.getProperty("DumpElfCompUnitsLocation") != null);
    private final boolean ENABLE_DUMP_LOAD_SECTION_INFO = Boolean.getBoolean("DumpElfSectionInfo");
    /**
     * Reader for the ELF object file
     */
    private MDBObjFileReader m_ElfReader = null;
    /**
     * Basic Word Size
     */
    private int m_nWordSize = 0;
    /**
     * Address increment for program memory
     */
    private int m_nAddrInc = 0;
    /**
     * Address increment for register memory
     */
    private int m_nRegAddrInc = 0;
    private int m_nMachine;
    /**
     * Enables trace output of section to segment matching
     */
    private boolean isDebug = false;

    /**
     * A section is loadable if it is SHT_PROGBITS and either has ALLOC set
     * without a NOLOAD flag, or has the processor specific, ALLOC and WRITE
     * flags all set.
     * @param sec Pass ELF section header
     * @return True if the section is loadable
     */
    private boolean isLoadableELFSection(ElfSectionHeader sec) {

        // A section passes this mask only when ALLOC is set and both legacy NOLOAD flags are
        // clear, because the masked value must equal ALLOC alone.
        final long progbitsAllocOnlyMask
                = ElfSection.eSectionFlags.SHF_NOLOAD_XC32_LEGACY.value() |
                  ElfSection.eSectionFlags.SHF_NOLOAD_LEGACY.value() |
                  ElfSection.eSectionFlags.SHF_ALLOC.value();
        // All three of these flags must be set together. The NOLOAD bits are left out of this
        // mask, so a section carrying them still counts as loadable.
        final long processorSpecificAllocIgnoreNoLoadMask
                = ElfSection.eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value() |
                  ElfSection.eSectionFlags.SHF_ALLOC.value() |
                  ElfSection.eSectionFlags.SHF_WRITE.value();

        boolean loadableTypeProgbitsAndAlloc = (sec.sh_type == ElfSection.eSectionTypes.SHT_PROGBITS.value()) &&
                (sec.sh_flags & progbitsAllocOnlyMask) == (ElfSection.eSectionFlags.SHF_ALLOC.value());

        boolean loadableTypeProgbits_Proc_OS_Specific_NoLoad_Overridden = (sec.sh_type == ElfSection.eSectionTypes.SHT_PROGBITS.value()) &&
                (sec.sh_flags & processorSpecificAllocIgnoreNoLoadMask) == (processorSpecificAllocIgnoreNoLoadMask);

        return (loadableTypeProgbitsAndAlloc || loadableTypeProgbits_Proc_OS_Specific_NoLoad_Overridden);
    }

    /**
     * @param nSecIdx
     * @param includeNonLoadable
     * @param elfReader
     * @return index of the program header that holds the section, or e_phnum if none does
     */
    private int findProgramHeader(int nSecIdx, boolean includeNonLoadable, MDBObjFileReader elfReader) {
        int idx = 0;
        ProgramHeader ph;
        // Identify loadable executable sections (alloc flag has to be there)
        long eFlagFiltExec = ElfSection.eSectionFlags.SHF_EXECINSTR.value() | ElfSection.eSectionFlags.SHF_ALLOC.value();
        // identify no load sections
        long eFlagFiltNoLoad = ElfSection.eSectionFlags.SHF_NOLOAD_LEGACY.value() | ElfSection.eSectionFlags.SHF_ALLOC.value();

        ElfHeader elfh = elfReader.getELFHeader();
        ElfSectionHeader sh = elfReader.getELFSectionHeader(nSecIdx);

        // this method tries to find the right program header for the section using different criteria
        // depending on the architecture under which the program was compiled

        // Criteria:
        // p_offset <= sh_offset <= p_offset + p_filesize

        if (MDBFileMagic.is16bitDSPIC(elfh.e_machine, elfh.e_flags)){
            for (idx = 0; idx < elfh.e_phnum; ++idx) {
                ph = elfReader.getELFProgramHeader(idx);
                // Executable allocated sections must lie in memory inside a segment flagged PF_X.
                // They are compared by virtual address and p_memsz, not by file offset.
                if ((sh.sh_flags & eFlagFiltExec) == eFlagFiltExec) {
                    if ((ph.p_flags & ProgramHeader.eProgHdrFlags.PF_X.value()) == ProgramHeader.eProgHdrFlags.PF_X.value()
                            && (sh.sh_addr >= ph.p_vaddr
                            && (sh.sh_addr + sh.sh_size) <= (ph.p_vaddr + ph.p_memsz)))
                    {
                        // Stop with idx at the matching header, so the caller gets its index; if
                        // no header matches, the loop ends with idx equal to e_phnum.
                        break; // idx is pointer of program header matched for section header
                    }
                } else if (includeNonLoadable && ((sh.sh_flags & eFlagFiltNoLoad) == eFlagFiltNoLoad)) {
                    if (sh.sh_addr >= ph.p_vaddr && (sh.sh_addr + sh.sh_size) <= (ph.p_vaddr + ph.p_memsz)) {
                        break; // idx is pointer of program header matched for section header
                    }
                } else {
                    // All other sections are matched by file position against p_offset and
                    // p_filesz.
                    if (sh.sh_offset >= ph.p_offset && (sh.sh_offset + sh.sh_size) <= (ph.p_offset + ph.p_filesz)) {
                        break; // idx is pointer of program header matched for section header
                    }
                }
            }
        } else if (MDBFileMagic.is32bitDSPIC(elfh.e_machine, elfh.e_flags)){

            long section_start = sh.sh_offset;  // Start of the section
            long section_end = section_start + sh.sh_size; // End of the section

            // Since PT_GNU_STACK will be empty so we should ignore that program header.
            for (idx = 0; idx < elfh.e_phnum; ++idx) {
                ph = elfReader.getELFProgramHeader(idx);
                long segment_start = ph.p_offset; // Start of Segment
                long segment_end = segment_start + ph.p_filesz; // End of Segment

                // A segment with p_filesz of 0, such as PT_GNU_STACK, has equal start and end. It
                // can contain only a zero-sized section that sits exactly at its offset.
                if (section_start >= segment_start && section_end <= segment_end) {
                    if (isDebug) {
                        System.out.println(String.format("Section: %s,  Segment type: %s, Segment offset: 0x%X, at Segment index: %d, Segment fileSize/memSize: 0x%X/0x%X", sh.name, ph.p_type, ph.p_offset, idx, ph.p_filesz, ph.p_memsz));
                    }
                    break;

                }
            }
        } else if (MDBMagic.is32bitVonNeumannArch(elfh.e_machine)){

            long section_start = sh.sh_offset;  // Start of the section
            long section_end = section_start + sh.sh_size; // End of the section

            // Since PT_GNU_STACK will be empty so we should ignore that program header.
            // This criterion is the same as for 32-bit dsPIC.
            for (idx = 0; idx < elfh.e_phnum; ++idx) {
                ph = elfReader.getELFProgramHeader(idx);
                long segment_start = ph.p_offset; // Start of Segment
                long segment_end = segment_start + ph.p_filesz; // End of Segment

                if (section_start >= segment_start && section_end <= segment_end) {
                    if (isDebug) {
                        System.out.println(String.format("Section: %s,  Segment type: %s, Segment offset: 0x%X, at Segment index: %d, Segment fileSize/memSize: 0x%X/0x%X", sh.name, ph.p_type, ph.p_offset, idx, ph.p_filesz, ph.p_memsz));
                    }
                    break;

                }
            }
        } else if (MDBMagic.get(elfh.e_machine) == MDBMagic.EM_MCHP_PIC) {
            for (idx = 0; idx < elfh.e_phnum; ++idx) {
                ph = elfReader.getELFProgramHeader(idx);

                // Skip segments that have no file bytes. Containment is then checked by address
                // against p_memsz, which can be larger than p_filesz.
                if (ph.p_filesz != 0
                        && (sh.sh_addr >= ph.p_vaddr) && ((sh.sh_addr + sh.sh_size) <= (ph.p_vaddr + ph.p_memsz))) {
                    break; // idx is pointer of program header matched for section header
                }
            }
        } else if (MDBMagic.get(elfh.e_machine) == MDBMagic.EM_AVR8) {
            for (idx = 0; idx < elfh.e_phnum; ++idx) {
                ph = elfReader.getELFProgramHeader(idx);

                if (ph.p_filesz != 0
                        && (sh.sh_addr >= ph.p_vaddr) && ((sh.sh_addr + sh.sh_size) <= (ph.p_vaddr + ph.p_memsz))) {
                    break; // idx is pointer of program header matched for section header
                }
            }
        } else {
            assert false : String.format("FindProgramHeader() - Unhandled ELF e_machine architecture type: %d", elfh.e_machine);
        }
        return idx;
    }

    private ISymbol.eSymbolMemory getMemType(int index) {
        // Indices at or above SHN_LORESERVE are reserved special values with no section header, so
        // they give no memory type.
        if (index < ElfSection.eSectionSpecialIdx.SHN_LORESERVE.value()) {
            ElfSectionHeader SecHdr = m_ElfReader.getELFSectionHeader(index);
            return getMemType(SecHdr);
        }
        return null;
    }

    private ISymbol.eSymbolMemory getMemType(ElfSectionHeader hdr) {
        if (hdr != null) {
            // Only the low four flag bits are compared, and they must match WRITE|ALLOC exactly.
            // Higher, processor-specific bits do not affect this test.
            if ((hdr.sh_flags & 0x0F) == (ElfSection.eSectionFlags.SHF_WRITE.value() | ElfSection.eSectionFlags.SHF_ALLOC.value())) {
                if (ElfSection.eSectionFlagSpecific.isProgramConstData(hdr.sh_flags, hdr.sh_type, m_nMachine)) {
                    // constant data placed in program memory
                    return ISymbol.eSymbolMemory.PROGRAM;
                } else if (ElfSection.eSectionFlagSpecific.isEEPROMData(hdr, m_nMachine)) {
                    return ISymbol.eSymbolMemory.EEPROM;
                } else if (hdr.sh_type == ElfSection.eSectionTypes.SHT_NOBITS.value()) {
                    return ISymbol.eSymbolMemory.FILE_REGISTER;
                }  else if (m_nMachine == MDBMagic.EM_AVR8.value() && hdr.isAVRFusesOrLocks()) {
                    return null; // avr fuses and locks should not appear in datastore
                } else {
                    return ISymbol.eSymbolMemory.IFILE_REGISTER;
                }
            } else if ((hdr.sh_flags & 0x0F) == (ElfSection.eSectionFlags.SHF_ALLOC.value() | ElfSection.eSectionFlags.SHF_EXECINSTR.value())) {
                return ElfSection.eSectionFlagSpecific.isMIPSRamFunc(hdr.sh_flags, m_nMachine) ? ISymbol.eSymbolMemory.FILE_REGISTER : ISymbol.eSymbolMemory.PROGRAM;
            } else if ((hdr.sh_flags & 0x0f) == ElfSection.eSectionFlags.SHF_ALLOC.value()) {
                // TODO: the address threshold for auto PSV program data is hardcoded
                if ((hdr.sh_flags & ElfSection.eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value()) == ElfSection.eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value()
                        && hdr.sh_addr >= 0x8000L) {
                    return ISymbol.eSymbolMemory.PROGRAM;
                } else if ((hdr.sh_flags & ElfSection.eSectionFlags.SHF_EEDATA.value()) == ElfSection.eSectionFlags.SHF_EEDATA.value()) {
                    return ISymbol.eSymbolMemory.EEPROM;
                } else if (m_nMachine == MDBMagic.EM_AVR8.value() && hdr.isAVRROData()) {
                    return ISymbol.eSymbolMemory.PROGRAM; // this is a exception for avr, read only after linking for fuses and locks.
                }
            } else {
                if (ElfSection.eSectionFlagSpecific.isMIPSRamFunc(hdr.sh_flags, m_nMachine)) {
                    return ISymbol.eSymbolMemory.FILE_REGISTER;
                } else if (ElfSection.eSectionFlagSpecific.isDSPICXmem(hdr.sh_flags, m_nMachine)) {
                    // dsPIC X-memory sections get no memory type
                } else if ((hdr.sh_flags & 0x0f) == ElfSection.eSectionFlags.SHF_WRITE.value()) {
                    return ISymbol.eSymbolMemory.FILE_REGISTER;
                } else if (ENABLE_DEBUG_SYMBOL_FILE_DUMP) {
                }
            }
        }
        return null;
    }

    private void addToMemoryUsage(ElfSectionHeader hdr, ElfHeader elfHdr) {
        int addrInc;
        ISymbol.eSymbolMemory memType = null;  // null means we do not add it to the memory
        Integer type = 0;

        // Sections that are empty or have no memory type are never recorded. The assignment inside
        // the condition also sets memType for the switch below.
        if (hdr != null && hdr.sh_size != 0 && (memType = getMemType(hdr)) != null) {
            if (ENABLE_DUMP_LOAD_SECTION_INFO) {
                System.out.println("   *** Added To Memory Usage - Section Name: " + hdr.getSectionName() + ", Section Flags: 0x" + Long.toHexString(hdr.sh_flags) + ", Section Type: 0x" + Long.toHexString(hdr.sh_type) +
                        ", Section Address: 0x" + Long.toHexString(hdr.sh_addr) + ", Section size: " + Long.toString(hdr.sh_size));
            }

            // Data section sizes are halved on 16-bit dsPIC
            int padfactor = MDBFileMagic.is16bitDSPIC(elfHdr.e_machine, elfHdr.e_flags) && (memType == ISymbol.eSymbolMemory.IFILE_REGISTER || memType == ISymbol.eSymbolMemory.FILE_REGISTER) ? 2 : 1;
            switch (memType) {
                case FILE_REGISTER:
                    addrInc = m_nRegAddrInc; // Set Reg Width Increment
                    if (ElfSection.eSectionFlagSpecific.isMIPSRamFunc(hdr.sh_flags, m_nMachine)) {
                        type = IProgramFile.ePragmaTypes.PRG_MEM_DATA_EXEC.value(); // This is ramfuncs for mips
                    } else {
                        // All other data sections are counted as data.
                        type = IProgramFile.ePragmaTypes.PRG_MEM_DATA.value();
                    }
                    break;
                case IFILE_REGISTER:
                    addrInc = m_nRegAddrInc; // Set Reg Width Increment
                    type = IProgramFile.ePragmaTypes.PRG_MEM_IDATA.value();
                    break;
                case PROGRAM:
                    addrInc = m_nAddrInc; // Set Address Increment
                    type = IProgramFile.ePragmaTypes.PRG_MEM_TEXT.value();
                    break;
                case EEPROM:
                    addrInc = m_nRegAddrInc; // Set Reg Width Increment

                    type = IProgramFile.ePragmaTypes.PRG_MEM_ROM_DATA.value();
                    break;
                default:
                    addrInc = m_nAddrInc; // Set Address Increment
                    assert false;
                    break;
            }
            List<MemoryRange> Ranges = m_MemoryUsage.get(type);
            if (Ranges != null) {
                Ranges.add(new MemoryRange(m_nWordSize, addrInc, hdr.sh_addr, hdr.sh_size / padfactor));
            } else { // Need new List..
                List<MemoryRange> r = new ArrayList<>();
                r.add(new MemoryRange(m_nWordSize, addrInc, hdr.sh_addr, hdr.sh_size / padfactor));
                m_MemoryUsage.put(type, r);
            }
        } else if (ENABLE_DUMP_LOAD_SECTION_INFO && hdr != null) {
            System.out.println("   *** NOT Added To Memory Usage - Section Name: " + hdr.getSectionName() + ", Section Flags: 0x" + Long.toHexString(hdr.sh_flags) + ", Section Type: 0x" + Long.toHexString(hdr.sh_type) +
                    ", Section Address: 0x" + Long.toHexString(hdr.sh_addr) + ", Section size: " + Long.toString(hdr.sh_size));
        }

    }

    // Records a call site in the innermost tail call subprogram.
    private static void putCallSiteEntry(MutableList<SubProgramInfo> tailCallSubProgram, ElfScopeBlock callsite) {
        // The entry goes into the last, innermost subprogram, so the list must not be empty. A
        // later call site with the same begin address replaces the earlier one.
        tailCallSubProgram.getLast().gccCallSiteEntries.put(callsite.getBeginAddress(), callsite);
    }

    // Blocks with address bit 23 set are kept as separate copies; others are merged.
    private void mergeOrCloneBlock(CODEBLOCK flattenedCB, ArrayList<CODEBLOCK> mergedCodeBlocks, CODEBLOCK block) {
        // Bit 23 is mask 0x800000. When it is set, the block is cloned into the list instead of
        // being merged.
        if ((block.getAddress() & 0x800000) == 0) {
            flattenedCB.mergeCodeBlock(block);
        } else {
            mergedCodeBlocks.add((CODEBLOCK) block.clone());
        }
    }

    private final class RegSectionMap {

        /**
         * Keyed by section begin address. Each list keeps its entries in the order they were
         * added.
         */
        Map<Long, ArrayList<RegSectionEntry>> SectionMap = new HashMap<>();

        public ArrayList<RegSectionEntry> getRegSection(long key) {
            return SectionMap.get(key);
        }

        public int getNumSection() {
            return SectionMap.size();
        }

        public Set<Long> getKeys() {
            return SectionMap.keySet();
        }

        public void addSectionEntry(String name, long addr, long secBeginAddr, long secSize, Symbol symref) {

            // Create the list for a new section address on first use, then append to it.
            ArrayList<RegSectionEntry> mapList = SectionMap.get(secBeginAddr);

            if (mapList != null) {
                mapList.add(new RegSectionEntry(name, addr, secSize, symref));
            } else {
                SectionMap.put(secBeginAddr, new ArrayList<>());
                mapList = SectionMap.get(secBeginAddr);
                mapList.add(new RegSectionEntry(name, addr, secSize, symref));
            }
        }
    }

    private final class RegSectionEntry implements Comparable<Object> {

        /**
         * secSize is the size of the whole section and is shared by every entry that has the same
         * key.
         */
        public long secSize = 0; // calculated section size
        public String name;
        public long addr;
        public int derivedSize = 0;
        Symbol symref = null;

        public RegSectionEntry(String name, long addr, long secSize, Symbol symref) {
            this.name = name;
            this.addr = addr;
            this.symref = symref;
            this.secSize = secSize;
        }

        @Override
        public int compareTo(Object t) {
            if (t instanceof RegSectionEntry) {
                return (int) (addr - ((RegSectionEntry) t).addr);
            } else {
                return 0;
            }
        }
    }

// A variable name together with the file it is qualified with, if any.

    private static final class SymbolExpression {

        final String variableName;
        final String fileQualifier;

        SymbolExpression(String variableName, String fileQualifier) {
            this.variableName = variableName;
            this.fileQualifier = fileQualifier;
        }

        boolean isFileQualified() {
            return fileQualifier != null;
        }
    }
}
