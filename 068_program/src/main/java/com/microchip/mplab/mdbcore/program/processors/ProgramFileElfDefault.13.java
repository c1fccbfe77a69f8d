package com.microchip.mplab.mdbcore.program.processors;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSectionHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSymbolTable;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.ElfScopeBlock;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import java.util.ListIterator;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.openide.util.TaskListener;

/**
 * Program file backed by an ELF object file; it reads symbols through m_ElfReader into
 * ElfDebugInfo.
 */
public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault> implements IProgramFile, IProgramFileProvider, TaskListener {

    private MDBObjFileReader m_ElfReader = null;

    /**
     * Machine code of the loaded file, checked through MDBMagic to apply the AVR8 address
     * handling.
     */
    private int m_nMachine;


    /**
     * Reads ELF symbols into elfDebugInfo under a bit mask: bit 0 collects special symbols and
     * stack limits, bit 1 fills m_SymbolTable; m_ElfReader must be set before bit 1 is used.
     */
    private void load8BitGlobalSymbols(int filter, ElfDebugInfo elfDebugInfo){
        // A null elfDebugInfo does nothing, and symbols are read only when both the ELF symbol
        // list and its string table are present.
        if (elfDebugInfo != null){
            // Initialize the symbol table
            if (elfDebugInfo.m_SymbolTable == null) {
                // The scope block is created once, using the frame pointer, stack pointer and
                // machine already stored in elfDebugInfo, and is reused when it already exists.
                elfDebugInfo.m_SymbolTable = new ElfScopeBlock(elfDebugInfo.m_nFramePtr, elfDebugInfo.m_nStackPtr, elfDebugInfo.m_nMachine);
            }

            // Extract global 8-bit symbols and place them into the symbol table
            if ((elfDebugInfo.m_ElfSymbolTable != null) && (elfDebugInfo.m_SymStrings != null)) {
                // p1 matches names starting with three underscores; p2 is compiled but never used
                // below.
                Pattern    p1 = Pattern.compile("^\\_{3}.*");
                Pattern    p2 = Pattern.compile("^\\_{2}.*");


                ListIterator<ElfSymbolTable> it = elfDebugInfo.m_ElfSymbolTable.listIterator();
                while (it.hasNext()) {
                    ElfSymbolTable elfSymbol = it.next();

                    // The name is read from the string table at the symbol's st_name offset; the
                    // later null assertion runs only after indexOf has already been called on it.
                    String symbolName = elfDebugInfo.m_SymStrings.getString(elfSymbol.st_name);
                    // Names containing "@" are skipped before any filter is applied, so neither
                    // special symbols nor the table receive them.
                    if(symbolName.indexOf("@") != -1){
                        continue;
                    }

                    assert symbolName != null;


                    // Bit 0 of the filter collects only the named toolchain and runtime symbols
                    // into m_SpecialSymbols; the branches are exclusive, so each name matches at
                    // most the first test that fits.
                    if ((filter & 1) != 0) {
                        if(ElfSymbolTable.ELF32_ST_TYPE(elfSymbol.st_info) == ElfSymbolTable.eSymType.STT_FUNC.value() && symbolName.equals("_main")){
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.compareTo("__accesstop") == 0){
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.compareTo("__smallconst") == 0 ||
                                symbolName.compareTo("__mediumconst") == 0){
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.compareTo("__ramtop") == 0){ // end of the ram
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.compareTo("fpbase") == 0){ // frame pointer
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.compareTo("__stringtab") == 0 ||
                                symbolName.compareTo("__stringbase") == 0){ // string table base
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.compareTo("___latbits") == 0){
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.compareTo("___extmem_base") == 0){
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.substring(0).compareTo("__SP_L__") == 0 ||
                                symbolName.substring(0).compareTo("__SP_H__") == 0){ // stack pointer registers
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.substring(0).compareTo("__SP_init") == 0 ||
                                symbolName.substring(0).compareTo("__SPLIM_init") == 0 ||
                                symbolName.substring(0).compareTo("_stack") == 0 ||
                                symbolName.substring(0).compareTo("__stack") == 0 ||
                                symbolName.substring(0).compareTo("__data_end") == 0){ // stack pointer initialization
                            // AVR sets an offset of 0x800000 for RAM symbols
                            String symbol = symbolName;
                            long address = elfSymbol.st_value;
                            // On AVR8, "__data_end" becomes the stack limit with the 0x800000 RAM
                            // offset masked off, e.g. 0x800100 becomes 0x100; "__stack" is renamed
                            // to "__SP_init" but keeps its address unchanged.
                            if(MDBMagic.get(m_nMachine) == MDBMagic.EM_AVR8){
                                if(symbolName.substring(0).compareTo("__data_end") == 0){
                                    symbol = "__SPLIM_init";
                                    // mask off address offset
                                    address = address & ~0x800000;
                                }
                                else if(symbolName.substring(0).compareTo("__stack") == 0){
                                    symbol = "__SP_init";
                                }
                            }
                            // Tests the possibly renamed symbol, so on AVR8 "__data_end" sets
                            // m_lStackLimit and "__stack" sets m_lStackBase; on other machines
                            // "__stack" and "__data_end" set neither field and are only recorded
                            // as special symbols.
                            if(symbol.substring(0).compareTo("__SPLIM_init") == 0){
                                elfDebugInfo.m_lStackLimit = address;
                            }
                            else if(symbol.substring(0).compareTo("_stack") == 0 ||
                                    symbol.substring(0).compareTo("__SP_init") == 0){
                                // this may not be the real stack base, but it is the default one
                                elfDebugInfo.m_lStackBase = address;
                            }
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(address, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbol));
                        }else if(symbolName.length() >= 7 && symbolName.substring(0,7).compareTo("__MPLAB") == 0 ||
                                symbolName.length() >= 9 && symbolName.substring(0, 9).compareTo("__ICD2RAM") == 0){ // MPLAB specific symbols
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  ISymbol.eSymbolMemory.FILE_REGISTER, symbolName));
                        }else if(symbolName.length() >= 6 && symbolName.contains("_LOG_") ||
                                symbolName.length() >= 8 && symbolName.contains("_TRACE_")) { // logging and trace symbols
                            // Unlike the fixed names above, these symbols take their memory type
                            // from the section index rather than always FILE_REGISTER.
                            Matcher m1 = p1.matcher(symbolName);
                            String sbsym = elfDebugInfo.m_SymStrings.getString(elfSymbol.st_name);
                            // A name with three or more leading underscores has one underscore
                            // stripped, e.g. "___LOG_x" is stored as "__LOG_x"; names with fewer
                            // keep their spelling.
                            if (m1.matches()) {
                                sbsym = sbsym.substring(1);
                            }
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  getMemType(elfSymbol.st_shndx), sbsym));

                        }else if(symbolName.contains("__DCByte") ||
                                symbolName.contains("__DCDelay")) { // buffer vs bank kernel resource

                            String sbsym = elfDebugInfo.m_SymStrings.getString(elfSymbol.st_name);
                            Matcher m1 = p1.matcher(symbolName);
                            if (m1.matches()) {
                                sbsym = sbsym.substring(1);
                            }

                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  getMemType(elfSymbol.st_shndx), sbsym));

                        }else if(symbolName.substring(0).compareTo("private_device_buffer") == 0 ||
                                symbolName.substring(0).compareTo("_text_end") == 0) { // device buffer, so it doesn't get resolved to LAB
                            elfDebugInfo.m_SpecialSymbols.add(new Symbol(elfSymbol.st_value, SymbolType.eSymbolClasses.SC_EXT.value(), SymbolType.eFundamentalType.ST_NULL.value(), elfSymbol.st_size,  getMemType(elfSymbol.st_shndx), symbolName));
                        }
                    }  // end 8bit global symbols

                    // Bit 1 of the filter loads the symbol table proper; it runs independently of
                    // bit 0, so one ELF symbol can be both a special symbol and a table entry.
                    if ((filter & 2) != 0) {

                        // Global data objects in a real section (index above SHN_UNDEF and below
                        // SHN_LORESERVE) are added once per name; the section alignment passed for
                        // address adjustment is at least 1, so an sh_addralign of 0 is treated as
                        // 1.
                        if((ElfSymbolTable.ELF32_ST_BIND(elfSymbol.st_info) == ElfSymbolTable.eSymBinding.STB_GLOBAL.value()) &&
                                (ElfSymbolTable.ELF32_ST_TYPE(elfSymbol.st_info) == ElfSymbolTable.eSymType.STT_OBJECT.value()) &&
                                (elfSymbol.st_shndx > ElfSection.eSectionSpecialIdx.SHN_UNDEF.value()) && (elfSymbol.st_shndx < ElfSection.eSectionSpecialIdx.SHN_LORESERVE.value())) {
                            // SymbolExists keeps the first entry for a name; later duplicates,
                            // such as a local with the same name, are skipped in each branch.
                            if (!elfDebugInfo.SymbolExists(symbolName)) {
                                ElfSectionHeader SecHdr = m_ElfReader.getELFSectionHeader(elfSymbol.st_shndx);
                                elfDebugInfo.m_SymbolTable.InsertSymbol(new Symbol(
                                        adjustAVRAddressOffsetOrAlignment(elfSymbol.st_value, Math.max(1, SecHdr.sh_addralign)),
                                                SymbolType.eSymbolClasses.SC_EXT.value(),
                                                SymbolType.eFundamentalType.ST_NULL.value(),
                                                elfSymbol.st_size,
                                                getMemType(SecHdr),
                                                symbolName));
                            }
                        }
                        else if (!isInvalid(symbolName) &&
                                ((ElfSymbolTable.ELF32_ST_BIND(elfSymbol.st_info) == ElfSymbolTable.eSymBinding.STB_LOCAL.value()  ||
                                        (ElfSymbolTable.ELF32_ST_BIND(elfSymbol.st_info) == ElfSymbolTable.eSymBinding.STB_GLOBAL.value()  )) &&
                                (ElfSymbolTable.ELF32_ST_TYPE(elfSymbol.st_info) == ElfSymbolTable.eSymType.STT_FUNC.value() || ElfSymbolTable.ELF32_ST_TYPE(elfSymbol.st_info) == ElfSymbolTable.eSymType.STT_NOTYPE.value())  &&
                                (elfSymbol.st_shndx > ElfSection.eSectionSpecialIdx.SHN_UNDEF.value()) &&
                                (elfSymbol.st_shndx < ElfSection.eSectionSpecialIdx.SHN_LORESERVE.value())))
                        {
                            if (!elfDebugInfo.SymbolExists(symbolName)) {
                                ElfSectionHeader SecHdr = m_ElfReader.getELFSectionHeader(elfSymbol.st_shndx);

                                // Names with exactly one leading underscore are kept as
                                // program-memory labels and also recorded as special symbols;
                                // names with none or with two or more go in only as external
                                // symbols with the section's memory type.
                                if (symbolName.startsWith("_") && !symbolName.startsWith("__")){
                                    Symbol symbol = new Symbol(
                                            adjustAVRAddressOffsetOrAlignment(elfSymbol.st_value, Math.max(1, SecHdr.sh_addralign)),
                                            SymbolType.eSymbolClasses.SC_LABEL.value(),
                                            SymbolType.eFundamentalType.ST_NULL.value(),
                                            elfSymbol.st_size,
                                            ISymbol.eSymbolMemory.PROGRAM,
                                            symbolName);
                                    elfDebugInfo.m_SymbolTable.InsertSymbol(symbol);
                                    elfDebugInfo.m_SpecialSymbols.add(symbol);
                                }else{
                                    Symbol symbol = new Symbol(
                                            adjustAVRAddressOffsetOrAlignment(elfSymbol.st_value, Math.max(1, SecHdr.sh_addralign)),
                                            SymbolType.eSymbolClasses.SC_EXT.value(),
                                            SymbolType.eFundamentalType.ST_NULL.value(),
                                            elfSymbol.st_size,
                                            getMemType(SecHdr),
                                            symbolName);
                                    elfDebugInfo.m_SymbolTable.InsertSymbol(symbol);
                                }
                            }
                        }
                        // Global untyped symbols with section index SHN_ABS, such as special
                        // function registers, are added with their absolute addresses.
                        else if(!isInvalid(symbolName) &&
                                (ElfSymbolTable.ELF32_ST_BIND(elfSymbol.st_info) == ElfSymbolTable.eSymBinding.STB_GLOBAL.value()  ) &&
                                (ElfSymbolTable.ELF32_ST_TYPE(elfSymbol.st_info) == ElfSymbolTable.eSymType.STT_NOTYPE.value() )  &&
                                (elfSymbol.st_shndx == ElfSection.eSectionSpecialIdx.SHN_ABS.value()))
                        {
                            if (!elfDebugInfo.SymbolExists(symbolName)) {
                                // For SHN_ABS symbols the section header is looked up with the
                                // SHN_ABS index itself; when getMemType gives null for it, the
                                // memory type falls back to PROGRAM, and a zero size becomes 1.
                                ElfSectionHeader SecHdr = m_ElfReader.getELFSectionHeader(elfSymbol.st_shndx);
                                // make zero-sized symbols byte-sized
                                Symbol symbol = new Symbol(
                                        adjustAVRAddressOffsetOrAlignment(elfSymbol.st_value, Math.max(1, SecHdr.sh_addralign)),
                                        SymbolType.eSymbolClasses.SC_LABEL.value(),
                                        SymbolType.eFundamentalType.ST_NULL.value(),
                                        Math.max(1, elfSymbol.st_size),
                                        Optional.ofNullable(getMemType(SecHdr)).orElse(ISymbol.eSymbolMemory.PROGRAM),
                                        symbolName);
                                // symbols with two leading underscores
                                // ie "__undefined_vector"
                                if(symbolName.startsWith("__")){
                                    // avoid symbols that share the same address
                                    if(!elfDebugInfo.m_SymbolTable.m_Symbols.stream().anyMatch( currentsym -> {
                                        // Only the first "__" absolute symbol at a given address
                                        // goes into the symbol table, so a later alias at the same
                                        // address is left out of it; it is still added to the
                                        // special symbols below.
                                        return currentsym.Address() == symbol.Address();
                                    })){
                                        elfDebugInfo.m_SymbolTable.InsertSymbol(symbol);
                                    }
                                }
                                else{
                                    elfDebugInfo.m_SymbolTable.InsertSymbol(symbol);
                                }
                                elfDebugInfo.m_SpecialSymbols.add(symbol);
                            }
                        }

                    } // load local symbols + global non 8bit
                }
            }
        }

    }

}
