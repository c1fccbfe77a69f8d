package com.microchip.mplab.mdbcore.symbolview;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.eSymbolMemory;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.util.observers.Observer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * Builds symbol-view trees for debugger symbols and reads their bytes from the target's file
 * register, program and EEPROM memory models.
 */
public class SymbolViewDefault implements SymbolViewProvider, Observer {
    public static MPLABLogger m_Logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.symbolview");
    private ITranslator m_translator = null;
    private MemoryModel m_Program = null;
    private MemoryModel m_FileRegs = null;
    private MemoryModel m_EEDataMem = null;
    private xPIC m_Device = null;
    /**
     * Caps how many elements are built for the innermost array dimension only. The default places
     * no cap.
     */
    private int maxObjectResolveDepth = Integer.MAX_VALUE;

    /**
     * Adds children to an array symbol for each index of up to four dimensions, one tree level per
     * dimension, and returns the same symInfo. aryAddress is the target address of the first
     * element. Leaf elements get their struct members built at their own address.
     */
    private SymbolInfo buildStructArrayMembersList(SymbolInfoDefault symInfo, long lPC, long aryAddress)
    {          
      assert(symInfo.isArray());
      assert(symInfo instanceof SymbolDefault);
      List<SymbolInfo> childrenList = new LinkedList<SymbolInfo>();
      ISymbol.ArrayInfo aryInfo = null;

      try
      {
          aryInfo = symInfo.getAryInfo();
          // A missing array info or a zero first dimension counts as incomplete, so the translator
          // is asked at the current PC. If that call fails, the symbol's own info is kept, even if
          // it is null. A null info leaves symInfo without children.
          if((aryInfo == null) || (aryInfo.m_lDim[0] == 0))
          {
             aryInfo = m_translator.getArrayInfo(symInfo.qualifiedName, lPC);
          }
      }
      catch (TranslatorException ex)
      {
          m_Logger.logp(Level.FINEST, "SymbolViewDefault", "buildStructArrayMembersList(SymbolInfoDefault, long, long)",
                    "Error retrieving Array information.");
      }
      
      if(aryInfo != null) 
      {
        symInfo.isRootLevel = true;
        
        // An array info without an address takes the address the caller passed in.
        if(aryInfo.m_lAddress == 0) aryInfo.m_lAddress = aryAddress;
        
        // elemsize first collects the product of the positive dimensions, then becomes m_lSize
        // divided by that product. A 24-byte [3][4] array gives 12 elements of 2 bytes.
        int elemsize = 1;
        int DimCount = 0;
        for(long  elements : aryInfo.m_lDim)
        {
          if(elements > 0)
          {
            // Each positive dimension is appended to the type text, so "int" becomes "int[3][4]".
            symInfo.m_AbstractTypeInfo = symInfo.m_AbstractTypeInfo + String.format("[%d]", elements);
            elemsize *= elements;
            DimCount++;
          }
        }
        
        // Recalculate element size.
        elemsize = (int)(aryInfo.m_lSize / elemsize);
        String abstractTypeInfo1 = buildSupplementalArrayTypeInfo(aryInfo, 0);
        String abstractTypeInfo2 = buildSupplementalArrayTypeInfo(aryInfo, 1);
        String abstractTypeInfo3 = buildSupplementalArrayTypeInfo(aryInfo, 2);
        String abstractTypeInfo4 = buildSupplementalArrayTypeInfo(aryInfo, 3);
        SymbolInfoDefault subElemGrp = null;

        long addrOffset = aryAddress;
        // When sequencing through an array, we can obtain the array base address from the symbol's 
        // qualifiedName. In cases where we are resolving a pointer base array (qualifiedName missing
        // base array info), we need to keep track of the address we are advancing from.
        long rootOffset = symInfo.Address();
        
        SymbolInfoDefault dim0Elem;
        SymbolDefault elem;
        // Only the innermost dimension, the one at index DimCount-1, is capped by
        // maxObjectResolveDepth; outer dimensions are always walked in full. A dimension of zero
        // or less gives a limit whose loop runs no times, so unused levels add nothing.
        int dim0Limit = DimCount == 1 ? (int)Math.min(maxObjectResolveDepth, aryInfo.m_lDim[0]) : (int)aryInfo.m_lDim[0];
        int dim1Limit = DimCount == 2 ? (int)Math.min(maxObjectResolveDepth, aryInfo.m_lDim[1]) : (int)aryInfo.m_lDim[1];
        int dim2Limit = DimCount == 3 ? (int)Math.min(maxObjectResolveDepth, aryInfo.m_lDim[2]) : (int)aryInfo.m_lDim[2];
        int dim3Limit = DimCount == 4 ? (int)Math.min(maxObjectResolveDepth, aryInfo.m_lDim[3]) : (int)aryInfo.m_lDim[3];

        // If a dimension was cut at the resolve depth limit, account for the remaining skipped elements 
        // when computing intermediate addresses.
        int dim2Correction = (int)(dim1Limit == aryInfo.m_lDim[1] ? 0 : (aryInfo.m_lDim[1] - dim1Limit) * elemsize);
        int dim3Correction = (int)(dim2Limit == aryInfo.m_lDim[2] ? 0 : (aryInfo.m_lDim[2] - dim2Limit) * elemsize);
        int dim4Correction = (int)(dim3Limit == aryInfo.m_lDim[3] ? 0 : (aryInfo.m_lDim[3] - dim3Limit) * elemsize);

        for(int i = 0; i < dim0Limit; i++)
        {
          String dim0 = String.format("[%d]", i);
          elem = new SymbolDefault(symInfo.rootSymbol, rootOffset, symInfo.Name() + dim0);
          if(elem != null)
          {
            dim0Elem = new SymbolInfoDefault(elem, symInfo.qualifiedName + dim0, 0);
            if(dim0Elem != null)
            {
                if(DimCount == 1)
                {
                    if(symInfo.isPointer())
                    {
                        // For a pointer-based array the element address comes from dereferencing
                        // the element. rootOffset then advances by the size reported for symInfo
                        // instead of by elemsize.
                        addrOffset = checkPointerDereference(dim0Elem, false);
                        buildStructMembersList(dim0Elem, lPC, addrOffset);
                        rootOffset += getIntrinsicSizeInformation(symInfo);
                    }
                    else
                    {
                        buildStructMembersList(dim0Elem, lPC, addrOffset);
                        // addrOffset is the target address handed to buildStructMembersList, and
                        // rootOffset is the offset given to the next element's SymbolDefault. Both
                        // move by one element.
                        addrOffset += elemsize;
                        rootOffset += elemsize;
                    }
                    
                    dim0Elem.isFinalLevel = true;
                }
                else
                {
                    dim0Elem.m_AbstractTypeInfo = abstractTypeInfo1;
                }

                // Each element inherits how the parent shows its value as pointer contents.
                dim0Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                dim0Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;

                // Dimensions longer than 100 are shown through virtual sub-group nodes, flagged
                // 64, of up to 100 entries each; a limit of 250 gives [0..99], [100..199] and
                // [200..249]. A group is created on every index divisible by 100, starting at 0,
                // so subElemGrp is always set before an element is added to it.
                if(dim0Limit > 100)
                {
                    if((i % 100) == 0)
                    {
                        int from = i;
                        int to = i + Math.min(99, dim0Limit-i-1);
                        String dim = String.format("[%d..%d]", from, to);
                        subElemGrp = new SymbolInfoDefault(symInfo, elem.Address(), symInfo.Name() + dim);
                        subElemGrp.setBooleanFlag(64L);
                        subElemGrp.modifyName(symInfo.Name() + dim);
                        subElemGrp.isRootLevel = true;
                        // arraySubGroupInfo describes only the slice this group holds; its count
                        // and size grow with each element added below.
                        subElemGrp.arraySubGroupInfo = new ISymbol.ArrayInfo();
                        subElemGrp.arraySubGroupInfo.m_lAddress = subElemGrp.Address();
                        symInfo.addChild(subElemGrp);
                    }
                    subElemGrp.addChild(dim0Elem);
                    subElemGrp.arraySubGroupInfo.m_lDim[0] += 1;
                    subElemGrp.arraySubGroupInfo.m_lSize += elemsize;
                }
                else
                {
                    symInfo.addChild(dim0Elem);
                }

                SymbolInfoDefault dim1Elem = null;
                for(int j = 0; j < dim1Limit; j++)
                {
                    String dim1 = String.format("[%d]", j);
                    elem = new SymbolDefault(dim0Elem, rootOffset, dim0Elem.Name() + dim1);
                    if(elem != null)
                    {
                        elem.m_AbstractTypeInfo = "";
                        dim1Elem = new SymbolInfoDefault(elem, dim0Elem.qualifiedName + dim1, dim0Elem.memberLevel);
                        if(dim1Elem != null)
                        {
                            if(DimCount == 2)
                            {
                                if(symInfo.isPointer())
                                {
                                    addrOffset = checkPointerDereference(dim1Elem, false);
                                    buildStructMembersList(dim1Elem, lPC, addrOffset);
                                    rootOffset += getIntrinsicSizeInformation(symInfo);
                                }
                                else
                                {
                                    buildStructMembersList(dim1Elem, lPC, addrOffset);
                                    addrOffset += elemsize;
                                    rootOffset += elemsize;
                                }
                                dim1Elem.isFinalLevel = true;
                            }
                            else
                            {
                                dim1Elem.m_AbstractTypeInfo = abstractTypeInfo2;
                            }

                            dim1Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                            dim1Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;

                            if(dim1Limit > 100)
                            {
                                if((j % 100) == 0)
                                {
                                    int from = j;
                                    int to = j + Math.min(99, dim1Limit-j-1);
                                    String dim = String.format("[%d..%d]", from, to);
                                    subElemGrp = new SymbolInfoDefault(dim0Elem, elem.Address(), dim0Elem.Name() + dim);
                                    subElemGrp.setBooleanFlag(64L);
                                    subElemGrp.modifyName(dim0Elem.Name() + dim);
                                    subElemGrp.isRootLevel = true;
                                    subElemGrp.arraySubGroupInfo = new ISymbol.ArrayInfo();
                                    subElemGrp.arraySubGroupInfo.m_lAddress = subElemGrp.Address();
                                    // The outer index of a nested group is fixed at one, so its
                                    // info describes a single row of the slice.
                                    subElemGrp.arraySubGroupInfo.m_lDim[0] = 1;				
                                    dim0Elem.addChild(subElemGrp);
                                }
                                subElemGrp.addChild(dim1Elem);
                                subElemGrp.arraySubGroupInfo.m_lDim[1] += 1;
                                subElemGrp.arraySubGroupInfo.m_lSize += elemsize;
                            }
                            else
                            {
                                dim0Elem.addChild(dim1Elem);
                            }
                        }
                        SymbolInfoDefault dim2Elem = null;
                        for(int k = 0; k < dim2Limit; k++)
                        {
                            String dim2 = String.format("[%d]", k);
                            if(dim1Elem != null) elem =
                              new SymbolDefault(dim1Elem, rootOffset, dim1Elem.Name() + dim2);

                            if(elem != null)
                            {
                                elem.m_AbstractTypeInfo = "";
                                dim2Elem = new SymbolInfoDefault(elem, dim1Elem.qualifiedName + dim2, dim1Elem.memberLevel);
                                if(dim2Elem != null)
                                {
                                    if(DimCount == 3)
                                    {
                                        if(symInfo.isPointer())
                                        {
                                            addrOffset = checkPointerDereference(dim2Elem, false);
                                            buildStructMembersList(dim2Elem, lPC, addrOffset);
                                            rootOffset += getIntrinsicSizeInformation(symInfo);
                                        }
                                        else
                                        {
                                            buildStructMembersList(dim2Elem, lPC, addrOffset);
                                            addrOffset += elemsize;
                                            rootOffset += elemsize;
                                        }
                                        dim2Elem.isFinalLevel = true;
                                    }
                                    else
                                    {
                                        dim2Elem.m_AbstractTypeInfo = abstractTypeInfo3;
                                    }

                                    dim2Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                                    dim2Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;

                                    if(dim2Limit > 100)
                                    {
                                        if((k % 100) == 0)
                                        {
                                            int from = k;
                                            int to = k + Math.min(99, dim2Limit-k-1);
                                            String dim = String.format("[%d..%d]", from, to);
                                            subElemGrp = new SymbolInfoDefault(dim1Elem, elem.Address(), dim1Elem.Name() + dim);
                                            subElemGrp.setBooleanFlag(64L);
                                            subElemGrp.modifyName(dim1Elem.Name() + dim);
                                            subElemGrp.isRootLevel = true;
                                            subElemGrp.arraySubGroupInfo = new ISymbol.ArrayInfo();
                                            subElemGrp.arraySubGroupInfo.m_lAddress = subElemGrp.Address();
                                            subElemGrp.arraySubGroupInfo.m_lDim[0] = 1;	         
                                            subElemGrp.arraySubGroupInfo.m_lDim[1] = 1;            
                                            dim1Elem.addChild(subElemGrp);
                                         }
                                        subElemGrp.addChild(dim2Elem);
                                        subElemGrp.arraySubGroupInfo.m_lDim[2] += 1;
                                        subElemGrp.arraySubGroupInfo.m_lSize += elemsize;
                                    }
                                    else
                                    {
                                        dim1Elem.addChild(dim2Elem);
                                    }
                                }
                            }
                            SymbolInfoDefault dim3Elem = null;
                            for(int l = 0; l < dim3Limit; l++)
                            {
                                String dim3 = String.format("[%d]", l);
                                if(dim2Elem != null) elem = 
                                  new SymbolDefault(dim2Elem, rootOffset, dim2Elem.Name() + dim3);

                                if(elem != null)
                                {
                                    elem.m_AbstractTypeInfo = "";
                                    dim3Elem = new SymbolInfoDefault(elem, dim2Elem.qualifiedName + dim3, dim2Elem.memberLevel);
                                    if(dim3Elem != null)
                                    {
                                        if(DimCount == 4)
                                        {
                                            if(symInfo.isPointer())
                                            {
                                                addrOffset = checkPointerDereference(dim3Elem, false);
                                                buildStructMembersList(dim3Elem, lPC, addrOffset);
                                                rootOffset += getIntrinsicSizeInformation(symInfo);
                                            }
                                            else
                                            {
                                                buildStructMembersList(dim3Elem, lPC, addrOffset);
                                                addrOffset += elemsize;
                                                rootOffset += elemsize;
                                            }
                                            dim3Elem.m_AbstractTypeInfo = abstractTypeInfo4;
                                            dim3Elem.isFinalLevel = true;
                                        }
                                        else
                                        {
                                            elem.m_AbstractTypeInfo = abstractTypeInfo4;
                                        }

                                        dim3Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                                        dim3Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;

                                        if(dim3Limit > 100)
                                        {
                                            if((l % 100) == 0)
                                            {
                                                int from = l;
                                                int to = l + Math.min(99, dim3Limit-l-1);
                                                String dim = String.format("[%d..%d]", from, to);
                                                subElemGrp = new SymbolInfoDefault(dim2Elem, elem.Address(), dim2Elem.Name() + dim);
                                                subElemGrp.setBooleanFlag(64L);
                                                subElemGrp.modifyName(dim2Elem.Name() + dim);
                                                subElemGrp.isRootLevel = true;
                                                subElemGrp.arraySubGroupInfo = new ISymbol.ArrayInfo();
                                                subElemGrp.arraySubGroupInfo.m_lAddress = subElemGrp.Address();
                                                subElemGrp.arraySubGroupInfo.m_lDim[0] = 1;
                                                subElemGrp.arraySubGroupInfo.m_lDim[1] = 1;
                                                subElemGrp.arraySubGroupInfo.m_lDim[2] = 1;
                                                dim2Elem.addChild(subElemGrp);
                                            }
                                            subElemGrp.addChild(dim3Elem);
                                            subElemGrp.arraySubGroupInfo.m_lDim[3] += 1;
                                            subElemGrp.arraySubGroupInfo.m_lSize += elemsize;
                                        }
                                        else
                                        {
                                            dim2Elem.addChild(dim3Elem);
                                        }
                                    }
                                }
                            }
                            // If we are resolving a pointer based array and have hit the resolve depth limit, 
                            // need to increment our address offset by the remaining skipped elements
                            if(DimCount == 4)
                            {
                                if(dim4Correction != 0)
                                {
                                    rootOffset += dim4Correction;
                                    addrOffset += dim4Correction;
                                }
                            }
                        }
                        if(DimCount == 3)
                        {
                             if(dim3Correction != 0)
                             {
                                 rootOffset += dim3Correction;
                                 addrOffset += dim3Correction;
                             }
                        }
                    }
                }
                if(DimCount == 2)
                {
                    if(dim2Correction != 0)
                    {
                        rootOffset += dim2Correction;
                        addrOffset += dim2Correction;
                    }
                }
            }
          }
        }
      }
      return symInfo;
    }
    
    /**
     * Reads len bytes for a symbol or memory type from the target into a new buffer. Returns null
     * when the matching memory model is absent, when the memory type is not handled, or when a
     * program read returns fewer bytes than asked. A file register or EEPROM address outside the
     * valid range gives a zero-filled buffer of len bytes.
     */
    private byte[] readMemoryBlock(Object infoObject, long address, long len )
    {
        byte[] buf = null;
        byte[] initialBuf = null;
        int tmpLen = (int) len;
        boolean isProgAddress = false;
        boolean isPackedUpperByte = false;
        long virtualAddr = address;
        boolean isIntegral = true;
        eSymbolMemory memType = null;
        if(infoObject instanceof eSymbolMemory)
            memType = (eSymbolMemory)infoObject;
        else if(infoObject instanceof SymbolInfo)
        {
            memType = ((SymbolInfo)infoObject).Memory();
            // Flag 128 marks a symbol packed into the upper bytes of program words. When such a
            // symbol has more than one location, the second location's address is the virtual
            // address used for the packed read.
            if(((SymbolInfo)infoObject).hasBooleanFlags(128L))
            {
                isPackedUpperByte = true;
                if(((SymbolInfo)infoObject).isArray() || ((SymbolInfo)infoObject).isStruct())
                    isIntegral = false;
                if(((SymbolInfo)infoObject).getLocationList().size() > 1)
                {
                    virtualAddr = ((ISymbol.Location)((SymbolInfo)infoObject).getLocationList().get(1)).addr;
                }
            }
        }
        else
            assert(false);
        
        VirtualMemory vmemFileRegs = m_FileRegs != null ? m_FileRegs.GetVirtualMemory() : null;
        VirtualMemory vmemProgram = m_Program != null ? m_Program.GetVirtualMemory() : null;
        VirtualMemory vmemEEData = m_EEDataMem != null ? m_EEDataMem.GetVirtualMemory() : null;
        
        if(m_Device.getFamily() == FamilyDefinitions.Family.PIC32 && (vmemFileRegs != null) && (vmemProgram != null))
        {
            // need to check addresses on PIC32 file registers in case a program address was
            //  passed in with a file register type context.
            if(vmemFileRegs.IsValidAddress(address) == false && vmemProgram.IsValidAddress(address) == true)
            {
                isProgAddress = true;
            }
        }
        
        // IFILE_REGISTER always reads file registers, even after the PIC32 check marks the address
        // as program. Only FILE_REGISTER defers to that check.
        if((isProgAddress == false) && (memType == eSymbolMemory.FILE_REGISTER) || 
           (memType == eSymbolMemory.IFILE_REGISTER))
        {
            if(vmemFileRegs != null)
            {
                // The buffer is always len bytes and stays zeroed when the address is not valid.
                buf = new byte[(int)len];		     
                if(vmemFileRegs.IsValidAddress(address))
                {	
                    vmemFileRegs.RefreshFromTarget(address, len); 
                    vmemFileRegs.Read(address, len, buf); 
                }
            }
        }
        else if(memType == eSymbolMemory.EEPROM)
        {
            if(vmemEEData != null)
            {
                buf = new byte[(int)len];		     
                if(vmemEEData.IsValidAddress(address))
                {	
                    vmemEEData.RefreshFromTarget(address, len); 
                    vmemEEData.Read(address, len, buf); 
                }
            }
        }
        else if((isProgAddress == true) || (memType == eSymbolMemory.PROGRAM))
        {
            if(vmemProgram != null)
            {
                boolean isPackable = true;
                boolean hasPhantomByte = false;
                boolean skipFirstByte = false;
                int memWordSize = m_Program.WordSize();	
                int virtual_offset = 0;
                if(m_Device != null)
                {
                    long implmsk = 0;
                    implmsk = m_Device.getMemTraits().getCodeWordTraits().getImplMask();
                    // The count of implemented bits in a code word picks the layout. A count that
                    // is not a multiple of 8 means words are not whole bytes. A count that is a
                    // multiple of 8 and of 3, so of 24, means each word carries a phantom byte.
                    int instr_bits = Long.bitCount(implmsk);
                    if((instr_bits % 8) != 0)
                    {
                        // non byte trait; memWordSize can't be used in calcs.
                        tmpLen *= memWordSize;
                        isPackable = false;
                    }
                    else if((instr_bits % 3) == 0)
                    {
                        hasPhantomByte = true;
                        if(isPackedUpperByte)
                        {
                            tmpLen *= m_Program.WordSize();
                            // Three data bytes map to two program addresses. A virtual address of
                            // 7 starts reading at address (7/3)*2 = 4, with 7 % 3 = 1 byte dropped
                            // at the front.
                            virtual_offset = (int) (virtualAddr % 3);
                            try
                            {
                                address = (virtualAddr / 3) * 2;
                            }
                            catch (Exception ex)
                            {

                            }
                        }
                        else
                        {
                            tmpLen *= m_Program.WordIncrement();
                            // An address off a word boundary is rounded down to it, and the first
                            // kept byte is dropped once. With an increment of 2, address 0x101 is
                            // read from 0x100.
                            if((address % m_Program.WordIncrement()) != 0)
                            {
                                address = (address / m_Program.WordIncrement()) * m_Program.WordIncrement();
                                skipFirstByte = true;
                            }
                        }
                    }
                }
                
                initialBuf = new byte[tmpLen];	
                if(initialBuf != null)
                {
                    if(vmemProgram.IsValidAddress(address))
                    {
                        vmemProgram.RefreshFromTarget(address, tmpLen);
                        // A short read leaves buf null.
                        if(vmemProgram.Read(address, tmpLen, initialBuf) == tmpLen)
                        {
                            // Program data is repacked by layout: the low byte only, the words
                            // minus their phantom or upper bytes, or the raw read when words are
                            // whole bytes without a phantom byte.
                            if(isPackable == false)
                            {
                                buf = new byte[tmpLen];
                                if(buf != null)
                                {
                                    int cnt = 0;
                                    int idx = 0;
                                    // Only the first byte of each word is kept, so just the first
                                    // tmpLen / memWordSize entries are filled and the rest stay
                                    // zero. With a word size of 2 and len 4, bytes 0, 2, 4 and 6
                                    // of the 8 read are kept.
                                    for(byte b : initialBuf)
                                    {
                                        if((cnt % memWordSize) == 0)                                
                                            buf[idx++] = initialBuf[cnt];   
                                        cnt++;
                                    }
                                }
                            }
                            else if(hasPhantomByte)
                            {
                                buf = new byte[tmpLen];
                                if(isPackedUpperByte)
                                {
                                    if(buf != null)
                                    {
                                        int cnt = 0;
                                        int idx = 0;
                                        for(byte b : initialBuf)
                                        {
                                            // A nonzero offset copies every byte from that offset
                                            // on, phantom bytes included. At offset zero the last
                                            // byte of each word is dropped, so a word size of 4
                                            // keeps bytes 0, 1 and 2.
                                            if(virtual_offset != 0)
                                            {
                                                if(cnt >= virtual_offset)
                                                    buf[idx++] = initialBuf[cnt];
                                            }
                                            else
                                            {
                                                if( ((cnt+1) % memWordSize) != 0)                                
                                                    buf[idx++] = initialBuf[cnt];   
                                            }
                                            cnt++;
                                        }
                                    }
                                }
                                else
                                {
                                    if(buf != null)
                                    {
                                        int cnt = 0;
                                        int idx = 0;
                                        for(byte b : initialBuf)
                                        {
                                            // The first two bytes of each word are kept and the
                                            // rest dropped; with a word size of 4, bytes 0 and 1
                                            // are kept and bytes 2 and 3 skipped.
                                            if((cnt % memWordSize) == 0)
                                            {
                                                if(skipFirstByte)
                                                    skipFirstByte = false;
                                                else
                                                    buf[idx++] = initialBuf[cnt];   
                                                buf[idx++] = initialBuf[cnt+1]; 
                                            }
                                            cnt++;
                                        }
                                    } 
                                }
                            }
                            else
                                buf = initialBuf;
                        }
                    }
                }
            }
        }
        
        return buf;
    }
    
    /**
     * Returns the parent's members in order, with every non-empty virtual sub-group (flag 64)
     * replaced, recursively, by its own members. An empty sub-group stays in the list as itself.
     */
    private List<SymbolInfo> getFlattenedArrayMembers(SymbolInfo parent) {
      List<SymbolInfo> temp = new ArrayList<SymbolInfo>();
      
      assert parent.isArray();
      
      for(SymbolInfo s : parent.getMembers()) {
         // Virtual array sub-groups are replaced by their own members.
         if(s.hasBooleanFlags(64L) && (s.getMemberCount() > 0))
            temp.addAll(getFlattenedArrayMembers(s));
         else
            temp.add(s);
      }
            
      return temp;
        
   }
}
