package com.microchip.mplab.mdbcore.program.processors;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.objectfileparsing.CompilationUnit;
import com.microchip.mplab.mdbcore.objectfileparsing.Dwarf;
import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATTR;
import com.microchip.mplab.mdbcore.program.CallFrameInfo;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.ElfType;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.collections.api.map.MutableMap;
import org.eclipse.collections.impl.list.mutable.FastList;
import org.openide.util.Exceptions;
import org.openide.util.TaskListener;

public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault>
                                                    implements IProgramFile, IProgramFileProvider, TaskListener {

    private final boolean ENABLE_DEBUG_SYMBOL_FILE_DUMP = System.getProperty("DumpElfCompUnitsLocation") != null;

    private int m_nMachine;

    private CallFrameInfo m_CallFrameInfo = null;

    long unresolvedBaseTypeError_1_Count = 0L ;
    long unresolvedBaseTypeError_2_Count = 0L ;

    
    private void addResolvedReference(ElfType elfType, ElfDebugInfo elfDebugInfo) {
        // Resolved references are kept in partitions of at most 50000 entries; a new partition
        // starts when the list is empty or the last one is full.
        if (elfDebugInfo.partitionedResolvedMemberReference.isEmpty() || elfDebugInfo.partitionedResolvedMemberReference.getLast().size() >= 50000) {
            // Copy-on-write lists let removeResolvedMemberReference remove entries while streaming
            // over the same list.
            List<ElfType> newList = new CopyOnWriteArrayList<>();
            newList.add(elfType);
            elfDebugInfo.partitionedResolvedMemberReference.add(newList);
        } else {
            elfDebugInfo.partitionedResolvedMemberReference.getLast().add(elfType);
        }
    }

    private void removeResolvedMemberReference(ElfType elfType, ElfDebugInfo elfDebugInfo) {
        elfDebugInfo.partitionedResolvedMemberReference.stream().forEach((set) -> {
            set.stream().forEach((type) -> {
                // Entries match on storage class, name, type, base type and size, so every equal
                // duplicate across all partitions is removed.
                if (type.sclass == elfType.sclass && type.name.equals(elfType.name)
                        && type.type == elfType.type
                        && type.bstype == elfType.bstype
                        && type.size == elfType.size) {
                    set.remove(type);
                }
            });
        });
    }

        
        private void _dumpElfCompilationUnits( Collection<CompilationUnit> compUnits, boolean flushContents) throws IOException {

            final RandomAccessFile rafCompUnitDmp = createDumpFile( ENABLE_DEBUG_SYMBOL_FILE_DUMP,
                                                                    "DumpElfCompUnitsLocation",
                                                                    "ELFCompUnit.txt",
                                                                    flushContents  );
            
            try {
                // The dump is written either to the file from createDumpFile or, when enabled but
                // no file was returned, to a file on the desktop under the home path.
                if (rafCompUnitDmp != null || ENABLE_DEBUG_SYMBOL_FILE_DUMP) {
                    try {
                        RandomAccessFile raf = rafCompUnitDmp;
                        if (raf == null) {
                            String homePath = getHOMEPath();
                            if (homePath != null) {
                                homePath = homePath.replace("\\", "/");
                                raf = new RandomAccessFile(homePath + "/Desktop/ELFCompUnit.txt", "rw");

                                //----- ELF Comp Dump File: Reset it at every file load only
                                raf.setLength(0);
                                //-----
                            }
                        }
                        
                        if (raf != null) {
                            // With flushContents false, new dumps are appended after the existing
                            // content.
                            if (!flushContents) {
                                raf.seek(raf.length()); // we want to append without truncating file
                            }
                            for (CompilationUnit cu : compUnits) {
                                String dump = cu.toString();
                                if (dump != null && !dump.isEmpty() && raf!= null) {
                                    raf.writeBytes(dump);
                                    raf.write('\n');
                                    raf.write('\n');
                                }
                            }
                            raf.close();
                        }
                    } catch (FileNotFoundException | NullPointerException ex) {
                        // the dump is optional; failures are ignored
                    }
                }
            } catch (NullPointerException ex)  {
                MDBCommonExceptionTrapLogger.LogException("ProgramFileElfDefault.dumpElfCompilationUnits() - Failed compilation unit dump", ex, Level.ALL);
            }
        }

        private void debug_print_sibling_chain(ElfType et, ElfDebugInfo elfDebugInfo) {
            if(et == null)
                return;
            ElfType ett = elfDebugInfo.getELFType(et.sibling); // get type via stored sibling info
            if(ett == null)
                return;
            String msg = String.format( "Name: %s, sibling: %d, bstype: %d, offset %d, members = %d", ett.name, ett.sibling, ett.bstype, ett.offset, ett.members.size() );
            System.out.println( "\n" +msg );
            ElfType etbs = elfDebugInfo.getELFType(ett.sibling);
            // Recursion stops when the sibling entry points back to the same sibling, or when the
            // chain has no entry.
            if(etbs != null && etbs.sibling != ett.sibling) {
                    debug_print_sibling_chain(etbs, elfDebugInfo);
            }
        }

        /**
         * Counters are reset here so the summary reports only this pass; maps are walked in order,
         * and types already marked resolved by an earlier recursive call are skipped.
         */
        void ResolveTypes(ElfDebugInfo elfDebugInfo) throws FileNotFoundException, IOException {

            assert(elfDebugInfo.partitionedELFTypeMaps != null);

            unresolvedBaseTypeError_1_Count = 0;
            unresolvedBaseTypeError_2_Count = 0;
            
            elfDebugInfo.partitionedELFTypeMaps.stream().forEachOrdered((map)-> {
                
                map.values().forEach(( unresolved_type) -> {
                    if(unresolved_type.resolved == false) {
                        ResolveType(unresolved_type, elfDebugInfo);
                    }
                });
            });

            reportCumulativeElfTypeCacheMisses();
            
        }

        private void _dumpSymbolInfo(ElfDebugInfo elfDebugInfo) {
            
            RandomAccessFile reader;
            try {
                reader = new RandomAccessFile(getHOMEPath() + "/DeskTop/MPLAB_XElfSymboldump.txt", "rws");
                if(reader != null) {
                    reader.setLength(0);
                    Integer nCnt = new Integer(0);
                    String sbsymstr = new String();
                    String typedef = new String();
                    for (ISymbol i : elfDebugInfo.m_SymbolTable.getSymbols()) {
                        if (i.Name().length() != 0) {
                            nCnt++;
                            typedef = i.typeDefName();
                            sbsymstr = nCnt.toString() + ": Symbol Name: " + i.Name() + "  Integral Type: " + i.Type() + "  TypeDef Name: " + ((typedef.isEmpty()) ? "n/a" : typedef) + "\n";
                            reader.writeBytes(sbsymstr);
                        }
                    }
                    reader.close();
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }


        void _dumpTypesLists(ElfDebugInfo elfDebugInfo) {
            RandomAccessFile reader;
            try {
                reader = new RandomAccessFile(getHOMEPath() + "/DeskTop/MPLAB_X_TypeDump.txt", "rws");
                reader.setLength(0);
                Integer ln = 1;
                for (MutableMap<Long, ElfType> map : elfDebugInfo.partitionedELFTypeMaps) {
                    for(Long l : map.keySet()) {
                        StringBuilder sb = new StringBuilder(ln.toString() + " - map key: " + l.toString() + " type: " + elfDebugInfo.getELFType(l).type + " type.bstype: " + elfDebugInfo.getELFType(l).bstype + " type.size: " + elfDebugInfo.getELFType(l).size + " type.dvtype: " + elfDebugInfo.getELFType(l).dvtype + " type.resolved: " + elfDebugInfo.getELFType(l).resolved + "\r\n");
                        reader.writeBytes(sb.toString());
                        ln++;
                    }
                }
                
                reader.close();
            } catch (FileNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        void ResolveType(ElfType type, ElfDebugInfo elfDebugInfo) {


            int nSC_TPDEF = SymbolType.eSymbolClasses.SC_TPDEF.value();

            boolean isPointerType = false;

            ElfType elfType = elfDebugInfo.getELFType(type.bstype);

            if (elfType != null) {
                isPointerType = (elfType.dvtype == SymbolType.eDerivedType.ST_PTR.value());
                // Const-ness only ever propagates from the base type to this one, never cleared.
                if (elfType.isConstType && !type.isConstType) {
                    type.isConstType = true;
                }
                ElfType elfTypeBase = elfDebugInfo.getELFType(elfType.bstype);
                if (elfTypeBase == null ) {
                    if( elfType.bstype != 0L)  {
                        // Misses are only counted here and reported once per pass by
                        // reportCumulativeElfTypeCacheMisses, so each missing type does not log a
                        // message of its own.
                        unresolvedBaseTypeError_1_Count++;    //accumulate missing base type reference error messages for "compression"
                    }
                } else {
                    elfType = elfTypeBase;  // continue to next deeper references...but only if something was found
                }
            }

            //-- embedded typedef references - continue to resolve from base up the chain until reaching a non-TPDEF
            while( elfType != null && elfType.dvtype == nSC_TPDEF ) {
                type.type = elfType.type;
                ElfType elfTypeNext = elfDebugInfo.getELFType(elfType.bstype);

                if( elfTypeNext != null ) {
                    elfType = elfTypeNext;  //keep moving upward
                } else {
                    if( elfType.bstype != 0L)  {
                        unresolvedBaseTypeError_2_Count++;   //accumulate missing derived type reference error messages for "compression"
                        elfType = null;
                        break;
                    }
                }
            }
            if (elfType == null) { return; }
            // Base types are resolved first, recursively, so their packed type and size are final
            // before being copied; a reference cycle that is never marked resolved would recurse
            // without end.
            if (!elfType.resolved) {
                ResolveType(elfType, elfDebugInfo);
            }
            type.type = elfType.type;
            if (elfType.dvtype != 0) {
                // The base's own derived code sits just above its 5 low base bits.
                type.type |= (elfType.dvtype << 5);
            }
        
            // A size already set on the type wins over the base's size; only zero is filled in.
            if( type.size == 0L ) {
                type.size = elfType.size;
            }

            if (type.dvtype != 0) {
                long dv = 0;
                int cnt = 1;
                // For an array, one derived level is encoded per non-zero dimension; every other
                // derived type encodes exactly one level.
                if ( type.dvtype == SymbolType.eDerivedType.ST_ARY.value() ) {
                    //-- count the non-zero array dimensions
                    cnt = 0;
                    for( long dim : type.dim) {
                        if(dim != 0L) {
                            cnt++;
                        }
                    }
                    // isPointerType comes from the immediate base type, before any typedef chain
                    // is followed, so a pointer to an array keeps its pointer level.
                    if ( isPointerType ) {
                        //-- save room to add ptr when array listed before pointer
                        dv |= (SymbolType.eDerivedType.ST_PTR.value() << 3);
                    }
                }
                // Packs each derived level into type.type above the low 5 base bits: the derived
                // code is ORed in, shifted left 5, then the bits of type.type above 0x1F are
                // shifted 3 more and merged. Example: dvtype 1, type 0x24 gives dv 0x20, then
                // 0x20<<3 = 0x100, and type.type becomes 0x04|0x120 = 0x124.
                for (; cnt != 0; cnt--) {
                    dv |= type.dvtype;
                    dv <<= 5;
                    dv |= (type.type & ~0x1F) << 3;
                    type.type &= 0x1F;
                    type.type |= dv;
                }
            }
            type.resolved = true;
        }

        /**
         * Add Module Message for However Many Type Cache Misses that have occurred
        */
        void reportCumulativeElfTypeCacheMisses() {
            // When both counters are non-zero, the first message ends in a space instead of a
            // newline, so the second message goes on the same line.
            final String LINEBRK_SEP = (unresolvedBaseTypeError_2_Count != 0 ? " " : "\n") ;

            if(unresolvedBaseTypeError_1_Count !=0) {
                String
                msg  = String.format("\nLocation #1 - Detected %d missing ELF base type reference(s) from global Type List%c",
                                     unresolvedBaseTypeError_1_Count,
                                     LINEBRK_SEP.charAt(0));
                MDBCommonExceptionTrapLogger.LogDebugTraceMessage(msg, Optional.of(Color.red), Level.FINER, true);
                       
            }
            
            if(unresolvedBaseTypeError_2_Count !=0) {
                String msg = "";
                if(unresolvedBaseTypeError_1_Count == 0) {
                    msg =
                    String.format("\nLocation #2 - Detected %d missing ELF base type reference(s) from global Type List\n",
                                   unresolvedBaseTypeError_2_Count);
                } else {
                    msg =
                    String.format("Location #2 - Detected %d missing ELF base type reference(s) from global Type List\n",
                                   unresolvedBaseTypeError_2_Count);
                }
                MDBCommonExceptionTrapLogger.LogDebugTraceMessage(msg, Optional.of(Color.red), Level.FINER, true);
             }

        }///reportCumulativeElfTypeCacheMisses


    /**
     * Verify the files used by the specific compiler is a compatible compiler
     * and version
     * @param dwarfDbg Computed Dwarf object
     * @param machine ELF type pulled from header
     * @param minVersion minimum compiler version acceptable
     * @return if compiler pattern from file is acceptable
     */
    boolean validateSpecificXCCompilerSupport( Dwarf dwarfDbg, MDBMagic machine, float minVersion ) {
        String compilerType = "";
        String pattern      = "";

        ///-- pick the producer pattern for each compiler type
        switch( machine ){
            case EM_DSPIC30F:
            case EM_DSPIC33A:
                compilerType= "(XC16|xc16|xc-dsc|XC-DSC|xcdsc|XCDSC)";
                pattern = String.format(".*\\s*%s\\s*,\\s+Microchip\\s+[v,V](\\d.\\d\\d).*", compilerType);
                break;
            case EM_MIPS:
                compilerType = "XC32";
                pattern = String.format(".*%s.*\\s+Microchip\\s+[v,V](\\d.\\d\\d).*", compilerType);
                break;
            case EM_ARM:
                compilerType = "GNU C11";
                pattern = String.format(".*%s.*\\s+(\\d.\\d.\\d).*", compilerType);
                break;

            case EM_MCHP_PIC:
                compilerType = "XC8";
                pattern = String.format(".*%s.*\\s+Compiler\\s+[v,V](\\d.\\d\\d).*", compilerType);
                break;
        }
        try {
            Object attr_val = null;
            for (CompilationUnit cu : dwarfDbg.getCompilationUnits()) {
                attr_val = cu.root.getAttributeValue(ATTR.DW_AT_producer);
                // With an unlisted machine the pattern stays empty; it only matches an empty
                // producer, whose missing group then throws and ends in the catch.
                Pattern p1 = Pattern.compile(pattern );
                if (attr_val instanceof String) {
                    String producer = attr_val.toString();
                    Matcher matcher1 = p1.matcher(producer);
                    if (matcher1.matches()) {
                        // the version is always the last group of the pattern
                        String ver = matcher1.group(matcher1.groupCount());
                        // Underscores are turned into dots before parsing, so "1_26" reads as
                        // 1.26.
                        if (ver.indexOf("_") != -1) {
                            ver = ver.replace("_", ".");
                        }
                        Float fver = Float.parseFloat(ver);
                        // One compilation unit whose producer matches with a high enough version
                        // is enough to accept the whole file.
                        if (fver >= minVersion) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            if( dwarfDbg != null ){
                String msg = String.format( "%s: Error encountered while verifying specific compiler producer and version in file:\n %s", this.getClass().getName() + "::validateSpecificXCCompilerSupport()", dwarfDbg.getFileName() );
                MDBCommonExceptionTrapLogger.LogException( msg, ex, Level.FINER );
            } else {
                MDBCommonExceptionTrapLogger.LogException( ex, Level.FINER );
            }
            return false;
        }
        // Returns false when no compilation unit carried a matching producer.
        return false; ///-- found nothing to verify it's acceptability
    }   ///-- eof validateSpecificXCCompilerSupport

    void buildCallFrameTable(Dwarf dwarfDbg, MDBMagic magic) {
        long len = 0;
        long refCIE = 0;
        assert(m_CallFrameInfo != null);
        byte[] frameInfo = this.LoadStringTableSection(".debug_frame");
        Boolean flg = false;
        switch (magic) {
            // dsPIC30F falls through to the other frame-capable machines, but only after the
            // producer check passes for version 1.26 or later and the disable_xc16_dwarf_cf system
            // property is not set.
            case EM_DSPIC30F:
                flg = flg | true;
                //---
                boolean ver126 = this.validateSpecificXCCompilerSupport(dwarfDbg, MDBMagic.get(m_nMachine), 1.26F);
                if(!ver126) {
                    return;
                }
                if(Boolean.getBoolean("disable_xc16_dwarf_cf")) {
                    return;
                }
                //----
            case EM_DSPIC33A:
            case EM_MIPS:
            case EM_ARM:
            case EM_AVR8:
                flg = flg | true;
                break;
            // EM_MCHP_PIC, and any machine not listed, leaves flg false, so no call frame table is
            // built.
            case EM_MCHP_PIC:
                break;
        }
        if(!flg){
            return; // no call frame table for this machine
        }
        if (frameInfo == null) {
            if(m_Logger != null) {
                m_Logger.logp(Level.FINER, "ProgramFileElfDefault.class", "BuildCallFrameTable()", "No debug frame section in object file...\n");
            }
            return;
        }
        List<Byte> list = FastList.newList(frameInfo.length);
        CallFrameInfo.CIE cie = CallFrameInfo.getCIE();
        CallFrameInfo.FDE fde = CallFrameInfo.getFDE();
        boolean debug = false;
        // The assignment inside assert only runs when assertions are enabled.
        assert (debug = true); // set only when assertions are enabled
        for (int i = 0; i < frameInfo.length; ++i) {
            list.add(Byte.valueOf(frameInfo[ i]));
        }
        ListIterator<Byte> itFrameLst = list.listIterator();
        int nLastRefIdx = 0;
        while (itFrameLst.hasNext()) {
            nLastRefIdx = itFrameLst.nextIndex();
            len = FormatUtils.BytesToNumberIter(itFrameLst, 4, FormatUtils.eByteOrder.LSB.value());
            refCIE = FormatUtils.BytesToNumberIter(itFrameLst, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
            // Only the low 16 bits are tested for zero, and a length running past the end of the
            // section stops parsing of all remaining records.
            if ((len & 0xffff) == 0 || len > frameInfo.length - nLastRefIdx - 1) {   // Zero Length or Invalid length!!!
                m_Logger.logp(Level.FINER, "ProgramFileElfDefault.class", "BuildCallFrameTable()", "ZERO Length or Invalid Length record encountered!");
                break;
            }
            // A CIE id of all ones marks a CIE record; any other value is the offset of the CIE
            // that an FDE refers to.
            if ((refCIE & 0xffffffff) == 0xffffffff) { // CIE record
                byte CFVer = FormatUtils.BytesToNumberIter(itFrameLst, 1, FormatUtils.eByteOrder.LSB.value()).byteValue();
                // The augmentation string is read up to its zero terminator; more than 1000 bytes
                // would overflow this buffer.
                byte[] augmentations = new byte[1000];
                int idx = 0;
                while (itFrameLst.hasNext()) {
                    byte b = itFrameLst.next().byteValue();
                    if(b == 0) {
                        break;
                    }
                    augmentations[idx++] = b;
                }
                cie.lcaf = FormatUtils.DecodeLEB128Iter(itFrameLst, false).longValue();
                cie.ldaf = FormatUtils.DecodeLEB128Iter(itFrameLst, true).longValue();
                // Before version 3 the return address register is one byte; from version 3 on it
                // is an unsigned LEB128 value.
                if (CFVer < 3) {
                    cie.retaddr = FormatUtils.BytesToNumberIter(itFrameLst, 1, FormatUtils.eByteOrder.LSB.value()).byteValue();
                    if(magic == MDBMagic.EM_DSPIC30F || magic == MDBMagic.EM_DSPIC33A) {
                        assert(cie.retaddr > 16);
                    }
                } else {
                    cie.retaddr = FormatUtils.DecodeLEB128Iter(itFrameLst, false).byteValue();
                    if(magic == MDBMagic.EM_DSPIC30F || magic == MDBMagic.EM_DSPIC33A) {
                        assert(cie.retaddr > 16);
                    }
                }
                // The 4 subtracted is the length field itself, which the length does not include;
                // what is left is the size of the instruction bytes.
                len -= (itFrameLst.nextIndex() - nLastRefIdx - 4);
                cie.lsize = len;
                cie.v_instrs.clear();
                cie.v_instrs.addAll(FormatUtils.getBytesIter(itFrameLst, len));
                // CIEs are stored under their byte offset so FDEs can find them by refCIE.
                m_CallFrameInfo.Add(nLastRefIdx, new CallFrameInfo.CIE(cie));
            } else {    // Create FDE
                fde.lcie = refCIE;
                CallFrameInfo.CIE ref = m_CallFrameInfo.getCIERef(refCIE);
                fde.lstartaddr = FormatUtils.BytesToNumberIter(itFrameLst, 4, FormatUtils.eByteOrder.LSB.value());
                fde.lendaddr = fde.lstartaddr + FormatUtils.BytesToNumberIter(itFrameLst, 4, FormatUtils.eByteOrder.LSB.value());
                // For AVR8, FDE addresses are divided by the code alignment factor of the CIE they
                // reference, when that CIE is known and the factor is non-zero.
                if(MDBMagic.get(m_nMachine) == MDBMagic.EM_AVR8 && ref != null && ref.lcaf != 0L) {
                    fde.lstartaddr /= ref.lcaf;
                    fde.lendaddr /= ref.lcaf;
                }
                len -= (itFrameLst.nextIndex() - nLastRefIdx - 4);
                // An FDE with no instruction bytes keeps lsize and v_instrs from the previous FDE,
                // because the same fde object is reused and then copied.
                if(len > 0) {
                    fde.lsize = len;
                    fde.v_instrs.clear();
                    fde.v_instrs.addAll(FormatUtils.getBytesIter(itFrameLst, len));
                    
                }
                m_CallFrameInfo.Add(new CallFrameInfo.FDE(fde));
            }
        }
    }
    
    private void addHeapSize(ElfDebugInfo elfDebugInfo ) {
        Symbol s;
        long heapBase = -1;
        // The heap base is the address of the first special symbol named exactly "_heap".
        if(!elfDebugInfo.m_SpecialSymbols.isEmpty()) {
            Iterator i = elfDebugInfo.m_SpecialSymbols.iterator();
            while(i.hasNext()) {
                s = (Symbol) i.next();
                if(s.m_Symbol.compareTo("_heap") == 0) {
                    heapBase = s.Address();
                    break;
                }
            }

        }
        // A heap range is recorded only when "_heap" was found and the limit is above the base;
        // its length is limit minus base, e.g. 0x1800 - 0x1000 = 0x800 bytes starting at the
        // "_heap" address.
        if(heapBase != -1 && elfDebugInfo.m_lHeapLimit > elfDebugInfo.m_lHeapBase) {
            List<MemoryRange> liMemUsage = null;
            // With no memory usage map, nothing is recorded.
            if(m_MemoryUsage == null)    {
                return;
            } else if((liMemUsage = m_MemoryUsage.get(IProgramFile.ePragmaTypes.PRG_MEM_HEAP.value())) == null ) {
                List<MemoryRange> liMemRange = new ArrayList<> ();
                liMemRange.add( new MemoryRange(0x01, 0x01, heapBase, elfDebugInfo.m_lHeapLimit-elfDebugInfo.m_lHeapBase) );
                m_MemoryUsage.put(IProgramFile.ePragmaTypes.PRG_MEM_HEAP.value(), liMemRange);
            } else {
                liMemUsage.add( new MemoryRange(0x01, 0x01, heapBase, elfDebugInfo.m_lHeapLimit-elfDebugInfo.m_lHeapBase) );
            }
        }
    }

}
