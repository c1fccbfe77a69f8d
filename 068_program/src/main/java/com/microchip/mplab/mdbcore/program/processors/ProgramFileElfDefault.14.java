package com.microchip.mplab.mdbcore.program.processors;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations.eProgramMemoryPartition;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations.eProgramMemorySlavePartitionIDDefault;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eDerivedType;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eFundamentalType;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eSymbolClasses;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.ElfSectionInfo;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.eSymbolMemory;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSectionHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSymbolTable;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSymbolTable.eSymType;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection.eExtendedAttrSectionFlags;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection.eSectionFlags;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection.eSectionTypes;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.ElfScopeBlock;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.openide.util.TaskListener;

public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault> implements IProgramFile, IProgramFileProvider, TaskListener {

  private MDBObjFileReader m_ElfReader       	= null;					// Elf debug file reader  
  
  private	int m_nAddrInc = 0;				// Instruction word address increment
  private	int m_nRegAddrInc = 0;			// Data address increment
  private	int m_nMachine;					// File machine type
  private   int m_nElfFlags = 0;        // Elf header e_flags
  private   HashMap<String, Long> m_ExtendedSectionAttributes = null; // table of custom program section attributes
  
  
  // Utility class for tracking section map entries for register space symbols
  private final class RegSectionEntry implements Comparable<Object> {
    public long secSize = 0;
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
        // The long address difference is narrowed to int, so the sign of the result gives the
        // order only while two addresses in one section are within int range of each other.
        return (int) (this.addr - ((RegSectionEntry)t).addr);
      }
      return 0;
    }
  }

  // Groups register space symbol entries by the start address of their section
  private final class RegSectionMap {
    Map<Long, ArrayList<RegSectionEntry>> SectionMap = new HashMap();
    public ArrayList<RegSectionEntry> getRegSection(long key) {
      return SectionMap.get(key);
    }
    public int getNumSection() {
      return SectionMap.size();
    }
    public Set<Long> getKeys() {
      return SectionMap.keySet();
    }
    /**
     * The first symbol seen for a section start address creates that address's list. Later symbols
     * are appended in table order and sorted later.
     */
    public void addSectionEntry(String name, long addr, long secBeginAddr, long secSize, Symbol symref) {
      ArrayList<RegSectionEntry> mapList = SectionMap.get(secBeginAddr);
      if (mapList != null) {
        mapList.add(new RegSectionEntry(name, addr, secSize, symref));
      } else {
        SectionMap.put(secBeginAddr, new ArrayList<RegSectionEntry>());
        mapList = SectionMap.get(secBeginAddr);
        mapList.add(new RegSectionEntry(name, addr, secSize, symref));
      }
    }
  }

  /**
   * Walks the ELF symbol table once. Under bit 1 of Filter it collects the special symbols (entry,
   * main, reset, stack, heap, partition, tool markers, ARM mapping symbols). Under bit 2 it fills
   * the scope symbol table and the executable symbol map, then derives sizes for zero-size
   * register variables. It does nothing when elfDebugInfo is null or the symbol table or string
   * table is missing.
   */
  private void load16and32BitGlobalSymbols(int Filter, ElfDebugInfo elfDebugInfo)
  {
      Pattern ARM_GCC_DATA_SYMBOL_PATTERN = Pattern.compile("\\$[d]");
      Pattern ARM_GCC_INSTRUCTION_SYMBOL_PATTERN = Pattern.compile("\\$[at]");
      // Bit 1 of Filter loads the special symbols and bit 2 loads data and executable symbols. The
      // assert accepts only values whose two low bits select at least one of them.
      assert (((Filter & 3) == 1) || ((Filter & 3) == 2) || (Filter == 3)); // Masked off option flags to verify validity of input
      RegSectionMap regSecMap = new RegSectionMap();
      int SecUsedSize;								
      RegSectionEntry prevEntry;
      RegSectionEntry entry;
      if(elfDebugInfo != null) {
        if (elfDebugInfo.m_SymbolTable == null)
        {
            elfDebugInfo.m_SymbolTable = new ElfScopeBlock(elfDebugInfo.m_nFramePtr, elfDebugInfo.m_nStackPtr, elfDebugInfo.m_nMachine);						// Create blank scope table
        }
        // Extended attributes are collected again on every load, so entries from an earlier file
        // cannot leak into this one.
        if(m_ExtendedSectionAttributes != null) {
          m_ExtendedSectionAttributes.clear();
        }
        if(elfDebugInfo.m_ElfSymbolTable != null && elfDebugInfo.m_SymStrings != null) {
          ListIterator<ElfSymbolTable> it = elfDebugInfo.m_ElfSymbolTable.listIterator();
          Pattern p3 = Pattern.compile("^\\_{3}.*");

          Pattern.compile("^\\_{2}.*");
          String sbsymstr;
          if ((Filter & 1) != 0) {
            // The partition and slave image ID start at their defaults here. A __FLASH_PARTITION
            // or __DUAL_PARTITION symbol found later in the table overrides the partition.
            elfDebugInfo.setProgramMemoryPartition(eProgramMemoryPartition.eDefaultPartition);
            elfDebugInfo.setSlaveCoreImageId(eProgramMemorySlavePartitionIDDefault.eDefaultSlaveID.value());
            // set up the dsPIC33 slave core image information
            setDSPIC33SlaveImageInfo(elfDebugInfo);
            // The ARM mapping symbol map is cleared before the walk because it is keyed only by
            // address.
            elfDebugInfo.m_gcc_arm_exec_space_symbols_map.clear();

            // Insert the elf entry address into the special symbol table
            try {
              ElfHeader elfHdr = getElfHeaderFromDebugFile(elfDebugInfo.m_DebugFile);
              if(elfHdr != null) {
                // The entry address is recorded with a size of 4 for 32-bit files and 8 for 64-bit
                // files. If the header cannot be read, the error is logged and the rest of the
                // load goes on without it.
                elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfHdr.e_entry, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), elfHdr.is32Bit()? 4 : 8, eSymbolMemory.UNKNOWN, "__entry_address"));
              }
            } catch (ProgramFileProcessingException ex) {
              MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
            }            
          }
            while (it.hasNext()) {
              ElfSymbolTable esb = it.next();
              sbsymstr = elfDebugInfo.m_SymStrings.getString(esb.st_name);
              // Symbols with no name string are of no use in any lookup below, so they are skipped
              // before both filters.
              if (sbsymstr.isEmpty()) {
                continue;
              }
              if ((Filter & 1) != 0) {
                int type = ElfSymbolTable.ELF32_ST_TYPE(esb.st_info);

                // main or _main counts only as a function or untyped symbol at a non-zero address.
                // A function gets derived type 64. An untyped symbol gets ST_NON.
                if (((type == eSymType.STT_FUNC.value()) || (type == ElfSymbolTable.eSymType.STT_NOTYPE.value())) && (esb.st_value != 0)
                        && ((sbsymstr.equals("main")) || (sbsymstr.equals("_main")))) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), type == eSymType.STT_FUNC.value() ? 64L : eDerivedType.ST_NON.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, sbsymstr.toString()));
                }
                else if (sbsymstr.equals("_reset")) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, sbsymstr.toString()));
                }
                else if (((sbsymstr.equals("Reset_Handler")) && MDBMagic.get(m_nMachine) == MDBMagic.EM_ARM) || ((sbsymstr.equalsIgnoreCase("resethandler")) && MDBMagic.get(m_nMachine) == MDBMagic.EM_ARM)) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_LABEL.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, sbsymstr.toString()));
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_LABEL.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, "__Reset_Handler"));

                }
                else if (((type == eSymType.STT_FUNC.value()) || (type == ElfSymbolTable.eSymType.STT_NOTYPE.value())) && (esb.st_value != 0)
                        && ((sbsymstr.equals("ProgramPage")) || (sbsymstr.equalsIgnoreCase("ProgramPage")))) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), type == eSymType.STT_FUNC.value() ? 64L : eDerivedType.ST_NON.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, sbsymstr.toString()));
                }
                else if ((sbsymstr.equals("__isr_vector")) && MDBMagic.get(m_nMachine) == MDBMagic.EM_ARM) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, sbsymstr.toString()));
                }
                else if (sbsymstr.substring(0).compareTo("__FLASH_PARTITION") == 0) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, getMemType(esb.st_shndx), sbsymstr.toString()));
                  // The symbol's value, not its address meaning, selects the program memory
                  // partition.
                  elfDebugInfo.setProgramMemoryPartition(eProgramMemoryPartition.get((int)esb.st_value));
                }
                else if (sbsymstr.substring(0).compareTo("__DUAL_PARTITION") == 0) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, getMemType(esb.st_shndx), sbsymstr.toString()));
                  elfDebugInfo.setProgramMemoryPartition(eProgramMemoryPartition.get((int)esb.st_value));
                }
                else if ((sbsymstr.substring(0).compareTo("__SP_init") == 0) ||
                        (sbsymstr.substring(0).compareTo("__SPLIM_init") == 0) ||
                        (sbsymstr.substring(0).compareTo("_estack") == 0) ||
                        (sbsymstr.substring(0).compareTo("__StackTop") == 0) ||
                        (sbsymstr.substring(0).compareTo("_stack") == 0) ||
                        (sbsymstr.substring(0).compareTo("_sstack") == 0) ||
                        (sbsymstr.substring(0).compareTo("_cstack") == 0) ||
                        (sbsymstr.substring(0).compareTo("_sysstack") == 0)) {
                  // Stack limit aliases are normalised to __SPLIM_init and stack top aliases to
                  // __SP_init. The symbol is then also added under its own name, so both spellings
                  // resolve.
                  if ((sbsymstr.substring(0).compareTo("__SPLIM_init") == 0)
                          || (sbsymstr.substring(0).compareTo("_sstack") == 0)
                          || (sbsymstr.substring(0).compareTo("_sysstack") == 0)) {
                    elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, "__SPLIM_init"));
                    elfDebugInfo.m_lStackLimit = esb.st_value;
                  } else if ((sbsymstr.substring(0).compareTo("_cstack") == 0)
                          || (sbsymstr.substring(0).compareTo("_stack") == 0)
                          || (sbsymstr.substring(0).compareTo("_estack") == 0)
                          || (sbsymstr.substring(0).compareTo("__StackTop") == 0)
                          || (sbsymstr.substring(0).compareTo("__SP_init") == 0)) {
                    elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, "__SP_init"));
                    elfDebugInfo.m_lStackBase = esb.st_value;
                  }
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, sbsymstr.toString()));
                }
                else if ((sbsymstr.substring(0).contains("_heap"))
                        || (sbsymstr.substring(0).compareTo("_sheap") == 0)
                        || (sbsymstr.substring(0).compareTo("_eheap") == 0)) {
                  String commonName = sbsymstr.toString();
                  if (sbsymstr.substring(0).compareTo("_eheap") == 0
                          || sbsymstr.substring(0).compareTo("__eheap") == 0) {
                    commonName = "_eheap";
                    elfDebugInfo.m_lHeapLimit = esb.st_value;
                  } else if ((sbsymstr.substring(0).compareTo("_heap") == 0)
                          || (sbsymstr.substring(0).compareTo("_sheap") == 0)
                          || (sbsymstr.substring(0).compareTo("__heap") == 0)) {
                    commonName = "_heap";
                    elfDebugInfo.m_lHeapBase = esb.st_value;
                  }
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, commonName));
                }
                else if (sbsymstr.substring(0).contains("__ext_attr_")) {
                  // The map is created lazily, so it stays null for files that have no __ext_attr_
                  // symbols.
                  if(m_ExtendedSectionAttributes == null) {
                    m_ExtendedSectionAttributes = new HashMap<>();
                  }
                  m_ExtendedSectionAttributes.put(sbsymstr.toString(), esb.st_value);
                }
                else if (((sbsymstr.length() >= 7) && (sbsymstr.substring(0, 7).compareTo("__MPLAB") == 0))
                        || ((sbsymstr.length() >= 9) && (sbsymstr.substring(0, 9).compareTo("__ICD2RAM") == 0))) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, eSymbolMemory.FILE_REGISTER, sbsymstr.toString()));
                }
                else if ((sbsymstr.substring(0).compareTo("private_device_buffer") == 0)
                        || (sbsymstr.substring(0).compareTo("_text_end") == 0)) {
                  // Unlike the other special symbols, this one stores the section index in the
                  // size slot.
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_shndx, getMemType(esb.st_shndx), sbsymstr.toString()));
                }
                else if (sbsymstr.substring(0).compareTo("__ITMethod") == 0) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, getMemType(esb.st_shndx), sbsymstr.toString()));
                }
                else if (((sbsymstr.length() >= 6) && (sbsymstr.substring(0, 6).compareTo("__LOG_") == 0))
                        || ((sbsymstr.length() >= 8) && (sbsymstr.substring(0, 8).compareTo("__TRACE_") == 0))) {
                  String sbsym = elfDebugInfo.m_SymStrings.getString(esb.st_name);
                  // A name that starts with three underscores loses one of them, so it is recorded
                  // with two.
                  Matcher match3uscore = p3.matcher(sbsymstr);
                  if (match3uscore.matches()) {
                    sbsym = sbsym.substring(1);
                  }
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, getMemType(esb.st_shndx), sbsym.toString()));
                }
                else if (sbsymstr.contains("__DCWord") || sbsymstr.contains("__DCDelay")) {
                  String sbsym = elfDebugInfo.m_SymStrings.getString(esb.st_name);
                  Matcher match3uscore = p3.matcher(sbsymstr);
                  if (match3uscore.matches()) {
                    sbsym = sbsym.substring(1);
                  }
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, getMemType(esb.st_shndx), sbsym.toString()));
                }
                else if ((sbsymstr.substring(0).compareTo("__PCSAMPLING_") == 0)
                        || (sbsymstr.substring(0).compareTo("__FUNCLEVELPROF_") == 0)) {
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, getMemType(esb.st_shndx), sbsymstr.toString()));
                }
                else if (sbsymstr.substring(0).compareTo("__tls_base") == 0) {
                  elfDebugInfo.tls_base_address = esb.st_value;
                  elfDebugInfo.m_SpecialSymbols.add(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, getMemType(esb.st_shndx), sbsymstr.toString()));
                }
                else if (ARM_GCC_DATA_SYMBOL_PATTERN.matcher(sbsymstr).matches()) {
                  //looking for GCC_ARM symbols defined as $d (data symbols for instruction space)
                  if(m_ElfReader == null) {
                    continue;
                  }
                  ElfSectionHeader sec = m_ElfReader.getELFSectionHeader(esb.st_shndx);
                  // ARM $d, $a and $t mapping symbols count only inside executable sections. Each
                  // one is kept with its section's address, alignment and size, keyed by its
                  // value. A later symbol at the same address replaces an earlier one.
                  if (sec.isValidSection() && sec.isExecutableSection()) {
                    //we have a possible data symbol, as defined by ARM GCC compiler
                    ElfSectionInfo secInfo = new ElfSectionInfo(esb.st_shndx, sec.sh_addr, sec.sh_addralign, sec.sh_size);
                    Symbol s = new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, eSymbolMemory.PROGRAM, sbsymstr, secInfo);
                    elfDebugInfo.m_gcc_arm_exec_space_symbols_map.put(esb.st_value, s);
                  }
                }
                //looking for GCC_ARM symbols defined as $a or $t (instruction symbols for instruction space)
                else if (ARM_GCC_INSTRUCTION_SYMBOL_PATTERN.matcher(sbsymstr).matches()) {
                  ElfSectionHeader sec = m_ElfReader.getELFSectionHeader(esb.st_shndx);
                  if (sec.isValidSection() && sec.isExecutableSection()) {
                    //we have a possible instruction symbol, as defined by ARM GCC compiler
                    ElfSectionInfo secInfo = new ElfSectionInfo(esb.st_shndx, sec.sh_addr, sec.sh_addralign, sec.sh_size);
                    Symbol s = new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, eSymbolMemory.PROGRAM, sbsymstr, secInfo);
                    elfDebugInfo.m_gcc_arm_exec_space_symbols_map.put(esb.st_value, s);
                  }
                }
              }

              if ((Filter & 2) != 0) {
                // Global data objects that lie in a real section
                if ((ElfSymbolTable.ELF32_ST_BIND(esb.st_info) == ElfSymbolTable.eSymBinding.STB_GLOBAL.value())
                        && (ElfSymbolTable.ELF32_ST_TYPE(esb.st_info) == ElfSymbolTable.eSymType.STT_OBJECT.value())
                        && ((esb.st_shndx > ElfSection.eSectionSpecialIdx.SHN_UNDEF.value()) && (esb.st_shndx < ElfSection.eSectionSpecialIdx.SHN_LORESERVE.value()))) {

                  // Eliminate those symbols we already have
                  if (!elfDebugInfo.SymbolExists(sbsymstr.toString(), Optional.of(true))) 
                  {
                    ElfSectionHeader SecHdr = m_ElfReader.getELFSectionHeader(esb.st_shndx);
                    if ((SecHdr != null) && (SecHdr.isValidSection()))
                    {
                        // dsPIC symbols outside .text in no-load legacy sections lose their leading underscore
                        String secName = SecHdr.name;
                        if(secName != null) {
                          // On 16- or 32-bit dsPIC, a symbol outside any .text section whose
                          // section carries the legacy no-load flag loses one leading underscore.
                          // For example, _buf becomes buf.
                          if ((MDBFileMagic.is16or32bitDSPIC(m_nMachine, m_nElfFlags)) && (!secName.startsWith(".text"))
                                  && ((SecHdr.sh_flags & eSectionFlags.SHF_NOLOAD_LEGACY.value()) == eSectionFlags.SHF_NOLOAD_LEGACY.value())) {
                            if (sbsymstr.startsWith("_")) {
                              sbsymstr = sbsymstr.substring(1);
                            }
                          }
                        }
                        // The symbol is inserted before the PSV check, so it appears in the table
                        // even when it is not tracked as a register variable.
                        Symbol symref = elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, getMemType(SecHdr), sbsymstr));

                        // Only symbols in PSV sections or in packed flash go on as register variables
                        if (((SecHdr.sh_flags & eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value()) != eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value()))
                        {
                            long extAttrFlags = getExtendedAttributeSectionFlags(sbsymstr);
                            if (((extAttrFlags & eExtendedAttrSectionFlags.EXT_SEC_ATTR_PACKED_FLASH.value()) == 0))
                            {
                              continue;
                            }
                        }
                        if (symref.m_Memory == null || symref.m_Memory == eSymbolMemory.UNKNOWN) {
                          evaluateMemoryTypeSettings(symref, elfDebugInfo);
                        }
                        // Only symbols that have no size of their own are queued for size
                        // derivation from their neighbours.
                        if (symref.m_lSize == 0) {
                          regSecMap.addSectionEntry(sbsymstr.toString(), esb.st_value, SecHdr.sh_addr, SecHdr.sh_size, symref);
                        }
                      }
                    }
                  } else if(!isInvalidExecutableLabel(sbsymstr.toString()) && ((ElfSymbolTable.ELF32_ST_BIND(esb.st_info) == ElfSymbolTable.eSymBinding.STB_LOCAL.value())
                          || (ElfSymbolTable.ELF32_ST_BIND(esb.st_info) == ElfSymbolTable.eSymBinding.STB_GLOBAL.value())
                          || (ElfSymbolTable.ELF32_ST_BIND(esb.st_info) == ElfSymbolTable.eSymBinding.STB_WEAK.value()))
                        && ((ElfSymbolTable.ELF32_ST_TYPE(esb.st_info) == ElfSymbolTable.eSymType.STT_FUNC.value())
                        || (ElfSymbolTable.ELF32_ST_TYPE(esb.st_info) == ElfSymbolTable.eSymType.STT_NOTYPE.value()))
                        && ((esb.st_shndx > ElfSection.eSectionSpecialIdx.SHN_UNDEF.value()) && (esb.st_shndx < ElfSection.eSectionSpecialIdx.SHN_LORESERVE.value())) && !elfDebugInfo.SymbolExists(sbsymstr.toString(), Optional.of(true))) {
                      ElfSectionHeader SecHdr = m_ElfReader.getELFSectionHeader(esb.st_shndx);
                      // Labels in executable PROGBITS sections go into the executable map. All
                      // other labels fall through to the data handling below.
                      if ((SecHdr != null) && ((SecHdr.sh_type & eSectionTypes.SHT_PROGBITS.value()) == eSectionTypes.SHT_PROGBITS.value()) &&
                              ((SecHdr.sh_flags & eSectionFlags.SHF_EXECINSTR.value()) == (eSectionFlags.SHF_EXECINSTR.value())))
                      {
                          eSymbolMemory mem = null;
                          mem = getMemType(SecHdr);
                          String name = elfDebugInfo.m_SymStrings.getString(esb.st_name);
                          if( name.length() > 0 ) {
                            Symbol symbol = null;
                            // Several labels at one address share a single entry whose name is the
                            // labels joined by ", ". A name starting with __ goes first. For
                            // example, foo followed by __bar gives "__bar, foo".
                            if((symbol = elfDebugInfo.m_executableSymbolsMap.get(esb.st_value)) != null) {
                              if (name.startsWith("__")) {
                                symbol.m_Symbol = name + ", " + symbol.m_Symbol;
                              } else {
                                symbol.m_Symbol += ", " + name;
                              }
                            } else {
                              elfDebugInfo.m_executableSymbolsMap.put(esb.st_value, new Symbol(esb.st_value, eSymbolClasses.SC_EXT.value(), SymbolType.setFcnType(eFundamentalType.ST_NULL.value()), esb.st_size, mem, sbsymstr.toString()));
                            }
                          }
                      }
                      else
                      {    
                        if ((SecHdr != null) && (SecHdr.isValidSection()))
                        {
                            String secName = SecHdr.name;
                            if(secName != null) {
                              if ((MDBFileMagic.is16or32bitDSPIC(m_nMachine, m_nElfFlags)) && (!secName.startsWith(".text"))
                                      && ((SecHdr.sh_flags & eSectionFlags.SHF_NOLOAD_LEGACY.value()) == eSectionFlags.SHF_NOLOAD_LEGACY.value())) {
                                if (sbsymstr.startsWith("_")) {
                                  sbsymstr = sbsymstr.substring(1);
                                }
                              }
                            }
                            // Labels outside executable sections are entered as static symbols.
                            Symbol symref = elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(esb.st_value, eSymbolClasses.SC_STAT.value(), eFundamentalType.ST_NULL.value(), esb.st_size, getMemType(SecHdr), sbsymstr));

                            // Only symbols in PSV sections, in packed flash or in writable sections go on
                            if (((SecHdr.sh_flags & eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value()) != eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value()))
                            {
                              long extFlags = getExtendedAttributeSectionFlags(sbsymstr);
                              
                              if(((extFlags & eExtendedAttrSectionFlags.EXT_SEC_ATTR_PACKED_FLASH.value()) == 0)
                                      && ((SecHdr.sh_flags & eSectionFlags.SHF_WRITE.value()) != eSectionFlags.SHF_WRITE.value())) 
                              {   
                                continue;
                              } 
                            }
                            // Program memory is re-evaluated here as well, because a label can be
                            // typed by its section as program memory even though it lives in a
                            // register space section.
                            if (symref.m_Memory == null || symref.m_Memory == eSymbolMemory.UNKNOWN 
                                    || (symref.m_Memory == eSymbolMemory.PROGRAM)) {
                              evaluateMemoryTypeSettings(symref, elfDebugInfo);
                            } 
                            if (symref.m_lSize == 0)
                            {
                              regSecMap.addSectionEntry(sbsymstr.toString(), esb.st_value, SecHdr.sh_addr, SecHdr.sh_size, symref);
                            }  
                        }
                      }
                    }
                }
              }
            // Now assign sizes to the labeled variables
            if (regSecMap.getNumSection() != 0) {
              SecUsedSize = 0;
              prevEntry = null;
              entry = null;

              Iterator it2 = regSecMap.getKeys().iterator();
              while (it2.hasNext()) {
                long l1 = (Long) it2.next();
                // The size used so far restarts for each section, because sizes never carry across
                // sections.
                SecUsedSize = 0;
                prevEntry = null;
                entry = null;
                ArrayList<RegSectionEntry> sec = regSecMap.getRegSection(l1);
                if (sec.get(0) instanceof Comparable) {
                  Collections.sort(sec);
                } else {  // for debugging
                  m_Logger.logp(java.util.logging.Level.FINER, this.getClass().getName(),
                          "load16And32BitGlobalSymbols()",
                          "Error! The object registerSectionMap requires sorting by address. It does not appear to implement the [Comparable] interface. Has it been modified");
                }
                ListIterator<RegSectionEntry> lit = null;
                if (sec != null) {
                  lit = sec.listIterator();
                }
                // each entry gets the distance to the next one; the last gets the rest of the section
                while (lit != null && lit.hasNext()) {
                  // Calling previous() and then next() reads the previous entry without moving the
                  // cursor. The first pass only records the first entry.
                  if (lit.hasPrevious()) {
                    prevEntry = lit.previous();
                    entry = lit.next();
                  } else {
                    prevEntry = lit.next();
                    continue;
                  }
                  if (lit.hasNext()) {
                    entry = lit.next();
                    // Entries at equal addresses get no size from each other and add nothing to
                    // the space used.
                    if (entry.addr > prevEntry.addr) {
                      prevEntry.symref.m_lSize = (int) (entry.addr - prevEntry.addr);
                      SecUsedSize += prevEntry.symref.m_lSize;
                    }
                    if (!lit.hasNext() && SecUsedSize > 0) {
                      entry.symref.m_lSize = (int) (entry.secSize - SecUsedSize);
                    }
                  }
                }
              }
            }

            // Register aliases sit at register number times the address increment. ARM uses r13
            // and r14, MIPS uses $29 to $31, and dsPIC uses W15 and W14. For example, with an
            // increment of 4, the ARM __SP is at 52.
            if ((Filter & 2) != 0) {
              if (MDBMagic.get(m_nMachine) == MDBMagic.EM_ARM)
              {
                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(13 * m_nAddrInc, eSymbolClasses.SC_REG.value(), eFundamentalType.ST_INT.value(), m_nAddrInc, eSymbolMemory.FILE_REGISTER, "__SP"));
                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(14 * m_nAddrInc, eSymbolClasses.SC_REG.value(), eFundamentalType.ST_INT.value(), m_nAddrInc, eSymbolMemory.FILE_REGISTER, "__RA"));
              } else if (MDBMagic.get(m_nMachine) == MDBMagic.EM_MIPS) {
                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(29 * m_nAddrInc, eSymbolClasses.SC_REG.value(), eFundamentalType.ST_INT.value(), m_nAddrInc, eSymbolMemory.FILE_REGISTER, "__SP"));
                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(30 * m_nAddrInc, eSymbolClasses.SC_REG.value(), eFundamentalType.ST_INT.value(), m_nAddrInc, eSymbolMemory.FILE_REGISTER, "__FP"));
                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(31 * m_nAddrInc, eSymbolClasses.SC_REG.value(), eFundamentalType.ST_INT.value(), m_nAddrInc, eSymbolMemory.FILE_REGISTER, "__RA"));
              } else if (MDBMagic.is16bitDSPIC(m_nMachine)) {
                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(15 * m_nAddrInc, eSymbolClasses.SC_REG.value(), eFundamentalType.ST_INT.value(), m_nAddrInc, eSymbolMemory.FILE_REGISTER, "__SP"));
                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(14 * m_nAddrInc, eSymbolClasses.SC_REG.value(), eFundamentalType.ST_INT.value(), m_nAddrInc, eSymbolMemory.FILE_REGISTER, "__FP"));
              } else if (MDBFileMagic.is32bitDSPIC(m_nMachine, m_nElfFlags)) {
                // 32-bit dsPIC steps by the data address increment, while the other targets step
                // by the instruction word increment.
                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(15 * m_nRegAddrInc, eSymbolClasses.SC_REG.value(), eFundamentalType.ST_INT.value(), m_nRegAddrInc, eSymbolMemory.FILE_REGISTER, "__SP"));
                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(14 * m_nRegAddrInc, eSymbolClasses.SC_REG.value(), eFundamentalType.ST_INT.value(), m_nRegAddrInc, eSymbolMemory.FILE_REGISTER, "__FP"));
              }
            }
        }
      }
  }
}
