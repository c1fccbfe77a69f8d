/*
 * Holds one program file's debugging data so the translator can query it: symbol, line and
 * call-frame tables, code blocks, MIPS16 sub-program info, memory ranges per memory type, and
 * scalar attributes such as frame and stack pointer addresses. Same-package code fills it through
 * the protected synchronized setters, and readers use the IProgramFile getters. addMemoryUsage
 * builds the per-type range map from another IProgramFile, and getMemoryUsage hands out fresh
 * lists from that map. clearAllResources drops the tables and empties the held collections in
 * place, but leaves the scalar attributes as they are.
 */
package com.microchip.mplab.mdbcore.translator;

import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ICallFrames;
import com.microchip.mplab.mdbcore.common.debug.interfaces.MIPS16SubProgramInfo;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;
import com.microchip.mplab.mdbcore.program.interfaces.DebugParsingEvents;
import com.microchip.mplab.mdbcore.program.interfaces.IDebugOther;
import com.microchip.mplab.mdbcore.program.interfaces.ILineTable;
import com.microchip.mplab.mdbcore.program.interfaces.IObjectInfo;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.interfaces.ISymbolTable;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderProperty;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * ProgramFileInfo
 *
 * Provides methods for storing and using program file related information
 * as part of debugging operations.
 *
 */
public final class ProgramFileInfoImpl implements IProgramFile
{

    /**
     * The setters store the caller's objects by reference, so later changes the caller makes to
     * these tables or lists show through the getters.
     */
    private ISymbolTable                    m_SymbolTable=null;
    private ILineTable                      m_LineTable=null;
    private ICallFrames                     m_CallFrames=null;
    private List<CODEBLOCK>                 m_CodeBlocks=null;
    private ArrayList<MIPS16SubProgramInfo>	mips16Instructions=null;
    /**
     * Keyed by ITranslator.eMemUsageTypes.value(). It stays null until addMemoryUsage runs, and
     * until then getMemoryUsage returns empty lists.
     */
    private TreeMap<Integer, Collection<MemoryRange>> m_MemoryUsage=null;
    /**
     * Package-private, so same-package code can read or set the name without going through
     * setFileName.
     */
    String                                  m_ProgramFileName;
    private  long                           m_slaveImageId = 0;
    private  IObjectInfo.eObjectType        m_debugFormat = null;
    private  IDebugOther                    m_debugOther = null;
    private  long                           m_lastModified = 0;
    /**
     * Stays the default partition until setFlashPartitionReference is called.
     */
    private  CommonEnumerations.eProgramMemoryPartition                m_flashPartition=CommonEnumerations.eProgramMemoryPartition.eDefaultPartition;
    /**
     * FP, SP and attributeFlags are package-visible, and getFPAddr, getSPAddr and
     * getAttributeFlags return them unchanged.
     */
    long                                    FP=0;
    long                                    SP=0;
    long                                    attributeFlags=0;



    protected synchronized void setSymbolTableReference(ISymbolTable symTab)
    {
        m_SymbolTable=symTab;
    }

    protected synchronized void setLineTableReference(ILineTable Lines)
    {
        m_LineTable=Lines;
    }

    protected synchronized void setCallFramesTableReference(ICallFrames callFrames)
    {
        m_CallFrames=callFrames;
    }


    /**
     * A null or empty argument leaves any earlier code-block list in place, so this cannot be used
     * to clear it. A non-empty argument must be a List, or the cast throws ClassCastException.
     */
    protected synchronized void setCodeBlocksReference(Collection<CODEBLOCK> codeBlocks)
    {
        if (codeBlocks != null && !codeBlocks.isEmpty())
        {
            m_CodeBlocks = (List<CODEBLOCK>) codeBlocks;
        }
    }

    protected synchronized void setMIPS16SubProgramInfoReference(ArrayList<MIPS16SubProgramInfo> mips16Instr)
    {
        mips16Instructions=mips16Instr;
    }

    protected synchronized void setFlashPartitionReference(CommonEnumerations.eProgramMemoryPartition partition)
    {
        // Resolves the stored partition again through its numeric value. The argument must be
        // non-null, because value() is called on it.
        m_flashPartition = CommonEnumerations.eProgramMemoryPartition.get(partition.value());
    }

    protected synchronized void setLastModifiedFileStamp(long stamp)
    {
        m_lastModified = stamp;
    }

    protected synchronized void setDebugOtherReference(IDebugOther debugOther)
    {
        m_debugOther = debugOther;
    }

    protected synchronized void setDebugFormat(IObjectInfo.eObjectType format)
    {
        m_debugFormat = format;
    }

    /**
     * Returned unchanged by getSlaveCorePartitionImageId. It stays 0 until set.
     */
    protected synchronized void setSlaveCorePartitionImageId(long imageId)
    {
        m_slaveImageId = imageId;
    }

    protected synchronized void setFramePointer(long fp)
    {
        FP=fp;
    }
    protected synchronized void setStackPointer(long sp)
    {
        SP=sp;
    }

    protected synchronized void setAttributeFlags(long flags)
    {
        attributeFlags=flags;
    }

    /**
     * Each call starts a fresh map, so only the ranges of the last dbgFile passed are kept. For
     * every eMemUsageTypes constant, the ranges are requested from dbgFile under the matching
     * IProgramFile.ePragmaTypes found by getProxyEnum.
     */
    protected synchronized void addMemoryUsage(IProgramFile dbgFile)
    {
        m_MemoryUsage = new TreeMap<Integer, Collection<MemoryRange>>();
        Collection<MemoryRange> prevCol = null;
        for ( ITranslator.eMemUsageTypes memtype : ITranslator.eMemUsageTypes.values())
        {
            // Because the map is new, a collection exists here only when an earlier constant in
            // this same loop had the same numeric value. The new ranges are then appended to that
            // collection rather than replacing it.
            prevCol = m_MemoryUsage.get(memtype.value());
            if (prevCol!=null)
            {
                prevCol.addAll(dbgFile.getMemoryUsage(ITranslator.eMemUsageTypes.getProxyEnum(memtype)));
                m_MemoryUsage.put(memtype.value(),prevCol);
            }
            else
            {
                // Stores the collection returned by dbgFile as is, so clearAllResources later
                // empties that same object.
                m_MemoryUsage.put(memtype.value(), dbgFile.getMemoryUsage(ITranslator.eMemUsageTypes.getProxyEnum(memtype)));
            }
        }
    }


    @Override
    public void setFileName(String np)
    {
        m_ProgramFileName = np;
    }

    @Override
    public void setDevice(PIC Device)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setDevice(String Device)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean LoadCode() throws ProgramFileProcessingException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean LoadSymbols() throws ProgramFileProcessingException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // The on-demand loaders belong to the program file that was merged in, not to this view.
    @Override
    public boolean loadOnDemandSymbols() throws ProgramFileProcessingException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean processOnDemandDebugInfo(final String cuName, final Object sourceItem, final long tableOffset, final DebugParsingEvents.eDebugParsingEvents event) throws ProgramFileProcessingException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean processOnDemandSymbolRequest(final Object sourceItem, final String symbolName) throws ProgramFileProcessingException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean LoadSymbols(String strDebugFile) throws ProgramFileProcessingException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean Load() throws ProgramFileProcessingException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean Load(String strDbgFile, PIC PICDevice) throws ProgramFileProcessingException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean Load(String strDbgFile, String strDevice) throws ProgramFileProcessingException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public long getProcIDFromDebugFile(String strDebugFile) throws UnsupportedOperationException, ProgramFileProcessingException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean Save(String strDbgFile, PIC PICDevice, eFileFormat Format) throws ProgramFileProcessingException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean Save(String strDbgFile, String strDevice, eFileFormat Format) throws ProgramFileProcessingException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean LoadHex(String strDbgFile, long lStartAddr, long lEndAddr, long lWordSize, long lAddrInc) throws ProgramFileProcessingException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addCodeBlock(CODEBLOCK CodeBlock)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**
     * Copies into a new LinkedList, so callers can change the result without touching the stored
     * list. When no blocks were set, the result is empty rather than null.
     */
    @Override
    public final synchronized Collection<CODEBLOCK> getCodeBlocks()
    {
        List<CODEBLOCK> CB = new LinkedList<CODEBLOCK>();

        if (m_CodeBlocks!=null && !m_CodeBlocks.isEmpty())
        {
            CB.addAll(m_CodeBlocks);
        }

        return CB;
    }

    /**
     * Empties the stored list in place. Since setCodeBlocksReference kept the caller's list, that
     * caller sees it emptied too.
     */
    @Override
    public void  clearCodeBlocks()
    {
        if (m_CodeBlocks != null)
        {
            m_CodeBlocks.clear();
        }
    }

    @Override
    public long getAttributeFlags()
    {
       return this.attributeFlags;
    }
    
    /**
     * Each call builds a new list, so the caller owns the result. A null map, or a type with no
     * entry, yields an empty list, never null.
     */
    @Override
    public synchronized Collection<MemoryRange> getMemoryUsage(ePragmaTypes memType)
    {
        List<MemoryRange> memUsage= new LinkedList<MemoryRange>();
        Collection<MemoryRange> memRanges=null;
        if (m_MemoryUsage == null)
        {
            return memUsage;
        }
        switch(memType)
        {
            case PRG_MEM_ALL:
                // Collects the ranges of every recorded type into the one list.
                for (Collection<MemoryRange> lst : m_MemoryUsage.values())
                {
                    memUsage.addAll(lst);
                }
                break;
            default:
                // The map keys came from ePragmaTypes values via the eMemUsageTypes constructors,
                // so memType.value() finds the entry stored for the matching constant.
                memRanges = m_MemoryUsage.get(memType.value());
                if (memRanges!=null)
                {
                    memUsage.addAll(memRanges);
                }
                break;
        }

        return memUsage;
    }

    @Override
    public String getFileName()
    {
        return this.m_ProgramFileName;
    }

    /**
     * Returns null until setSymbolTableReference has been given a table. getCallFrames and
     * getLineTable behave the same way for their tables.
     */
    @Override
    public   ISymbolTable  getSymbolTable()
    {
        if(m_SymbolTable!=null)
            return m_SymbolTable;

        return null;
    }

    @Override
    public ICallFrames  getCallFrames()
    {
        if(m_CallFrames!=null)
            return m_CallFrames;

        return null;
    }

    @Override
    public ILineTable   getLineTable()
    {
        if (m_LineTable != null)
            return m_LineTable;

        return null;
    }

    @Override
    public long getFPAddr()
    {
        return FP;
    }

    @Override
    public long getSPAddr()
    {
        return SP;
    }

    /**
     * Returns the stored list itself, not a copy, so callers share it. It is null until
     * setMIPS16SubProgramInfoReference is called.
     */
    public ArrayList<MIPS16SubProgramInfo> getMIPSCompressedSubProgramInfo()
    {
        return mips16Instructions;
    }

    @Override
    public boolean isSupported(IProgramFileProviderProperty.eProgramFileType fileType) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Tables are dropped to null, while code blocks, memory usage and MIPS16 info are emptied in
     * place; whoever else holds those collections sees them empty. Afterwards getCodeBlocks and
     * getMemoryUsage return empty lists. The file name, flags, pointers, partition and debug
     * format keep their values.
     */
    @Override
    public void clearAllResources()
    {
        m_CallFrames=null;
        if (m_CodeBlocks != null)
            m_CodeBlocks.clear();
        m_LineTable =null;
        if (m_MemoryUsage != null)
            m_MemoryUsage.clear();
        m_SymbolTable=null;
        if (mips16Instructions != null)
            mips16Instructions.clear();
    }

    @Override
    public long getLastModifiedFileStamp() {
        return m_lastModified;
    }

    @Override
    public IDebugOther getDebugOther() {
        return m_debugOther;
    }

    @Override
    public IObjectInfo.eObjectType getDebugFormat() {
        return m_debugFormat;
    }

    @Override
    public long getSlaveCorePartitionImageId() {
        return m_slaveImageId;
    }

    @Override
    public CommonEnumerations.eProgramMemoryPartition getFlashPartition() {
        return m_flashPartition;
    }
}
