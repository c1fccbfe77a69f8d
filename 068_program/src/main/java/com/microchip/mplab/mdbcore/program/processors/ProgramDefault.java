/*
 * Supplies the shared base for program-file readers: it keeps the loaded code blocks, per-type
 * memory usage ranges, the debug file name with its timestamp, and the target device, while every
 * loading, saving and debug-table query throws UnsupportedOperationException until a subclass
 * overrides it. The code block list and memory usage map start null, so a subclass must call
 * allocateCodeBlockObject and allocateMemUsageObject before adding to them. Code blocks are added,
 * removed and copied out under one lock shared by all instances, and getCodeBlocks hands back a
 * snapshot rather than the live list. clearAllResources empties both containers but keeps them
 * allocated for reuse.
 */
package com.microchip.mplab.mdbcore.program.processors;

import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ICallFrames;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;
import com.microchip.mplab.mdbcore.program.interfaces.DebugParsingEvents;
import com.microchip.mplab.mdbcore.program.interfaces.ILineTable;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.interfaces.ISymbolTable;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.openide.util.NbBundle;

@SuppressWarnings("rawtypes")
public abstract class ProgramDefault<T> implements IProgramFile {
     
    /***
     * List of code segments and data segments
     */
    protected List<CODEBLOCK>                               m_CodeBlock     = null;
    
    /***
     * List of ram and programs memory ranges
     */
    protected Map<Integer, List<MemoryRange>>               m_MemoryUsage   = null;

    /***
     * Processor type/attribute flags
     */
    protected long                              m_Flags         = 0;

    /***
     * Message logger
     */
    protected static MPLABLogger m_Logger;

    /***
     * pseudo flag to denote that this program file is not to be
     * downloaded to the target - rather it is to be used for
     * other information
     */
    protected boolean omitProgram = false;

    /**
     * Debug file info
     */
    protected String 
            m_DebugFileName = "";
    
    /**
     * -1 marks that no debug file name has been set yet; setFileName replaces it with the file's
     * modification time.
     */
    protected long
            m_DebugFileModifiedStamp = -1L;


    /***
     * Device Information
     */
    protected String 
            m_strDevice = null;
    /**
     * Set through setDevice(PIC), while the name string above is set independently by
     * setDevice(String); each stays null until its setter receives a usable value.
     */
    protected PIC                    
            m_Device    = null;
    
    /***
     * Debug code block content 
     */
    private boolean DEBUG_CODE_BLOCK_CONTENT = false;

    /***
     * Output Code Block data to Output window
     * @param cb the code block
     */
    private void logCodeBlockContentToOutputWindowTab(CODEBLOCK cb) {
        // Returns at once unless the DEBUG_CODE_BLOCK_CONTENT flag is true, so the hex dump costs
        // nothing in normal use.
        if (!DEBUG_CODE_BLOCK_CONTENT) {
            return;
        }

        ByteBuffer bbuf = ByteBuffer.wrap(cb.getCode());
        int colIdx=0;
        int colSize = 16;
        StringBuffer line = new StringBuffer(); 
        
        // The format string here is only the line separator, so the address and size arguments are
        // ignored and just a blank line is logged, separating this block's dump from the previous
        // one.
        MDBCommonExceptionTrapLogger.LogDebugTraceMessage(String.format(System.lineSeparator(),
            cb.getAddress(), cb.getSize()),    Optional.empty(), Level.ALL, true);
        MDBCommonExceptionTrapLogger.LogDebugTraceMessage(String.format("Address 0x%X, Size: %d %s",
            cb.getAddress(), cb.getSize(), System.lineSeparator()),
            Optional.empty(), Level.ALL, true);
        
        // Computed before the loop drains the buffer. When the byte count is a multiple of 16,
        // every row is flushed inside the loop; otherwise a partial row is left for the check
        // below. For example, 40 bytes give two flushed rows of 16 and 8 bytes left over, while 0
        // bytes counts as a multiple and logs nothing after the header.
        boolean evenMultiple = (0 == (bbuf.remaining() % colSize));
        
        while (bbuf.remaining()> 0) {
            // Each byte becomes 0x plus two uppercase hex digits and a comma; ByteBuffer.get
            // advances the position, so remaining() counts down to zero and ends the loop.
            line.append(String.format("0x%02X, ", bbuf.get()));
            colIdx++;
            if (0 == (colIdx % colSize)) {
                line.append(System.lineSeparator());
                MDBCommonExceptionTrapLogger.LogDebugTraceMessage(line.toString(),
                Optional.empty(), Level.ALL, true);
                // Resets the buffer so the next row starts empty instead of repeating the bytes
                // already logged.
                line.setLength(0);
            }
        }

        // Logs the trailing partial row, which has no line separator appended.
        if (!evenMultiple) {
            MDBCommonExceptionTrapLogger.LogDebugTraceMessage(line.toString(),
            Optional.empty(), Level.ALL, true);
            line.setLength(0);
        }

        
    }

    /***
     * Initializes the message logger
     */
    public ProgramDefault() {
        // m_Logger is static, so every construction reassigns the one logger shared by all
        // instances and subclasses.
        m_Logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.program");
        assert m_Logger != null;
    }

    public void allocateMemUsageObject() {
        // LinkedHashMap keeps keys in insertion order, which is the order
        // getMemoryUsage(PRG_MEM_ALL) concatenates ranges in. Calling this again drops any ranges
        // already stored.
        m_MemoryUsage = new LinkedHashMap<>();
    }

    public void allocateCodeBlockObject() {
         // Must run before addCodeBlock, clearCodeBlocks or removeCodeBlock, which use the list
         // without a null check; calling it again discards existing blocks.
         m_CodeBlock = new LinkedList<>();
    }

    /****
     * Ensures code blocks are even byte aligned.
     */
    final long EVENSIZE(long addr, long addrInc){return(addrInc%2==0)?addr&0xfffffffeL:addr;}
    
    /* (non-Javadoc)
     * @see com.microchip.mplab.mdbcore.program.interfaces.IProgramFile#LoadCode()
     */
    @Override
    public boolean LoadCode() throws ProgramFileProcessingException {
        // Throws the unchecked UnsupportedOperationException, not the declared
        // ProgramFileProcessingException, with a message looked up from that exception's resource
        // bundle; subclasses that can load code override it, and every unimplemented method below
        // follows the same pattern.
        throw new UnsupportedOperationException(NbBundle.getMessage(ProgramFileProcessingException.class, "EXC_UNIMPLEMENTED_MSG"));
    }

    /* (non-Javadoc)
     * @see com.microchip.mplab.mdbcore.program.interfaces.IProgramFile#LoadSymbols()
     */
    @Override
    public boolean LoadSymbols() throws ProgramFileProcessingException {
        throw new UnsupportedOperationException(NbBundle.getMessage(ProgramFileProcessingException.class, "EXC_UNIMPLEMENTED_MSG"));
    }
    
    /* (non-Javadoc)
     * @see com.microchip.mplab.mdbcore.program.interfaces.IProgramFile#loadOnDemandSymbols()
     */
    @Override
    public boolean loadOnDemandSymbols() throws ProgramFileProcessingException {
        throw new UnsupportedOperationException(NbBundle.getMessage(ProgramFileProcessingException.class, "EXC_UNIMPLEMENTED_MSG"));
    }

    /* (non-Javadoc)
     * @see com.microchip.mplab.mdbcore.program.interfaces.IProgramFile#processOnDemandDebugInfo()
     */
    @Override
    public boolean processOnDemandDebugInfo(String debugFilePath,                                            
                                            Object elfDebugInfoObject,
                                            long lPC,
                                            DebugParsingEvents.eDebugParsingEvents mode) throws ProgramFileProcessingException {
        // All four arguments are ignored here; a subclass that reads on-demand debug information
        // supplies the real behaviour.
        throw new UnsupportedOperationException(NbBundle.getMessage(ProgramFileProcessingException.class, "EXC_UNIMPLEMENTED_MSG"));
    }
    
    /* (non-Javadoc)
    * @see com.microchip.mplab.mdbcore.program.interfaces.IProgramFile#processOnDemandSymbolRequest()
    */
    @Override
    public boolean processOnDemandSymbolRequest(Object elfDebugInfoObject, String symbolName) throws ProgramFileProcessingException {
       throw new UnsupportedOperationException(NbBundle.getMessage(ProgramFileProcessingException.class, "EXC_UNIMPLEMENTED_MSG"));
   }
    
    /* (non-Javadoc)
     * @see com.microchip.mplab.mdbcore.program.interfaces.IProgramFile#LoadSymbols(java.lang.String)
     */
    @Override
    public boolean LoadSymbols(String strDebugFile) throws ProgramFileProcessingException {
        throw new UnsupportedOperationException(NbBundle.getMessage(ProgramFileProcessingException.class, "EXC_UNIMPLEMENTED_MSG"));
    }

    /* (non-Javadoc)
     * @see com.microchip.mplab.mdbcore.program.interfaces.IProgramFile#Load()
     */
    @Override
    public boolean Load() throws ProgramFileProcessingException {
        throw new UnsupportedOperationException(NbBundle.getMessage(ProgramFileProcessingException.class, "EXC_UNIMPLEMENTED_MSG"));
    }

    /* (non-Javadoc)
     * @see com.microchip.mplab.mdbcore.program.interfaces.IProgramFile#Load(java.lang.String, com.microchip.crownking.edc.PIC)
     */
    @Override
    public boolean Load(String strDebugFile, PIC PICDevice) throws ProgramFileProcessingException {
        throw new UnsupportedOperationException(NbBundle.getMessage(ProgramFileProcessingException.class, "EXC_UNIMPLEMENTED_MSG"));
    }
    
    /* (non-Javadoc)
     * @see com.microchip.mplab.mdbcore.program.interfaces.IProgramFile#Load(java.lang.String, java.lang.String)
     */
    @Override
    public boolean Load(String strDbgFile, String strDevice) throws ProgramFileProcessingException {
        throw new UnsupportedOperationException(NbBundle.getMessage(ProgramFileProcessingException.class, "EXC_UNIMPLEMENTED_MSG"));
    }

    /* (non-Javadoc)
     * @see com.microchip.mplab.mdbcore.program.interfaces.IProgramFile#Save(java.lang.String, com.microchip.crownking.edc.PIC, eFileFormat)
     */
    @Override
    public boolean Save(String strDbgFile, PIC PICDevice, eFileFormat Format) throws ProgramFileProcessingException {
        throw new UnsupportedOperationException(NbBundle.getMessage(ProgramFileProcessingException.class, "EXC_UNIMPLEMENTED_MSG"));
    }    
    
    /* (non-Javadoc)
     * @see com.microchip.mplab.mdbcore.program.interfaces.IProgramFile#Save(java.lang.String, java.lang.String, eFileFormat)
     */
    @Override
    public boolean Save(String strDbgFile, String strDevice, eFileFormat Format) throws ProgramFileProcessingException {
        throw new UnsupportedOperationException(NbBundle.getMessage(ProgramFileProcessingException.class, "EXC_UNIMPLEMENTED_MSG"));
    }

    /* (non-Javadoc)
     * @see com.microchip.mplab.mdbcore.program.interfaces.IProgramFile#LoadHex()
     */
    @Override
    public boolean LoadHex(String strDbgFile, long lStartAddr, long lEndAddr, long lWordSize, long lAddrInc) throws ProgramFileProcessingException{
        throw new UnsupportedOperationException(NbBundle.getMessage(ProgramFileProcessingException.class, "EXC_UNIMPLEMENTED_MSG"));
    }
    
    /* (non-Javadoc)
     * @see com.microchip.mplab.mdbcore.program.interfaces.IProgramFile#getProcIDFromDebugFile()
     */
    @Override
    public long getProcIDFromDebugFile(String strDebugFile) throws UnsupportedOperationException, ProgramFileProcessingException {
        // The signature lists UnsupportedOperationException explicitly, so callers are told to
        // expect it when a reader cannot obtain a processor ID.
        throw new UnsupportedOperationException(NbBundle.getMessage(ProgramFileProcessingException.class, "EXC_UNIMPLEMENTED_MSG"));
    }

    /***
     * Assumption: It is assumed that a symbol table is available only if a debug
     * file has been loaded.
     * @return the symbol table
     * @throws UnsupportedOperationException if no debug file is loaded or if
     * the debug file file loaded does not have symbol information.
     */
    @Override
    public ISymbolTable getSymbolTable( ) {
        // Unlike the loading methods, this declares no checked exception, so the
        // UnsupportedOperationException reaches callers that do not catch it.
        throw new UnsupportedOperationException(NbBundle.getMessage(ProgramFileProcessingException.class, "EXC_UNIMPLEMENTED_MSG"));
    }

    /***
     * Assumption: It is assumed that a line table is available only if a debug
     * file has been loaded.
     * @return the line table
     * @throws UnsupportedOperationException if no debug file is loaded or if
     * the debug file file loaded does not have debug information from which
     * line numbers can be referenced. If this happens only symbol table is 
     * available and only assembler level debugging is supported.
     */
    @Override
    public ILineTable getLineTable() {
        throw new UnsupportedOperationException(NbBundle.getMessage(ProgramFileProcessingException.class, "EXC_UNIMPLEMENTED_MSG"));
    }
    
    /*
     ***************************************************************************
     ***************************************************************************
     * getMemoryUsage - get memory usage info
     ***************************************************************************
     **************************************************************************/   
    @Override
    public Collection<MemoryRange> getMemoryUsage(ePragmaTypes memType) {
        // A fresh list is built on every call, so callers may change the result without altering
        // m_MemoryUsage, though the MemoryRange objects inside are the stored ones.
        List<MemoryRange> memUsage = new LinkedList<>();
        List<MemoryRange> memRanges = null;

        // A null m_MemoryUsage and a null memType, which makes the switch throw, both end in the
        // catch below with an empty result.
        try {
            switch (memType) {
                case PRG_MEM_ALL: 
                    // Concatenates every memory type's list in map insertion order, keeping any
                    // duplicates.
                    for(List<MemoryRange> lst : m_MemoryUsage.values()) {
                        memUsage.addAll(lst);
                    }
                break;
                default:
                    // Other types are looked up by their integer value; a type with no entry gives
                    // an empty result.
                    memRanges = m_MemoryUsage.get(memType.value());
                    if (null != memRanges) {
                        memUsage.addAll(memRanges);
                    }
                break;
            } 
        } catch(NullPointerException e) {
            // no memory usage allocated; return empty list
        }
        return memUsage;
    }
    
   @Override
   public ICallFrames getCallFrames() {
       throw new UnsupportedOperationException(NbBundle.getMessage(
               ProgramFileProcessingException.class, 
               "EXC_UNIMPLEMENTED_MSG"));
   }

    /**
     * Static, so one lock guards code block access for every ProgramDefault instance; threads
     * working on different program files wait on each other.
     */
    final static Object syncCodeBlocks = new Object();
    /*
     *****************************************************************************
     *****************************************************************************
     * getCodeBlocks - get iteration of code blocks
     ******************************************************************************
     ****************************************************************************/
    @Override
    public Collection<CODEBLOCK> getCodeBlocks() {
        List<CODEBLOCK> CB = null;
        synchronized(syncCodeBlocks) {
            // A CopyOnWriteArrayList snapshot lets callers iterate while other threads add or
            // remove blocks, since later changes to m_CodeBlock do not reach it.
            CB = new CopyOnWriteArrayList<>();
            // A list that was never allocated, or an empty one, yields an empty snapshot rather
            // than null.
            if (null != m_CodeBlock && !m_CodeBlock.isEmpty()) {
                CB.addAll(m_CodeBlock);
            }
        }
        return(CB);
    }

    /*
     *****************************************************************************
     *****************************************************************************
     * addCodeBlock - add code block info to list
     ******************************************************************************
     ****************************************************************************/
    @Override
    public void addCodeBlock(CODEBLOCK CB) {
        synchronized(syncCodeBlocks) {
            // Throws NullPointerException if allocateCodeBlockObject has not run. Blocks keep
            // insertion order, and duplicates are kept.
            m_CodeBlock.add(CB);

            if (DEBUG_CODE_BLOCK_CONTENT) {
                // Runs while the lock is held, so dumps from concurrent addCodeBlock calls cannot
                // interleave.
                logCodeBlockContentToOutputWindowTab(CB);
            }
        }
    }

    /*
     *****************************************************************************
     *****************************************************************************
     * clearCodeBlocks - clear code block list
     ******************************************************************************
     ****************************************************************************/
    @Override
    public void clearCodeBlocks() {
        // Needs an allocated list; clearAllResources is the variant that tolerates a null one.
        m_CodeBlock.clear();
    }

    protected void removeCodeBlock(Optional<CODEBLOCK> block)
    {
         synchronized(syncCodeBlocks)
         {   
             // List.remove drops the first block equal to the given one and does nothing if none
             // matches; an empty Optional removes nothing and trips the assertion only when
             // assertions are enabled.
             if (block.isPresent()) m_CodeBlock.remove(block.get());
             else assert false: "Parameter [block] is null. No code block removed!";
         }
    }

    /*
     *****************************************************************************
     *****************************************************************************
     * getAttributeFlags - Retrieve attributes (flags)
     ******************************************************************************
     ****************************************************************************/
    @Override
    public long getAttributeFlags() {
        throw new UnsupportedOperationException(
                 NbBundle.getMessage(
                                   ProgramFileProcessingException.class, 
                                   "EXC_UNIMPLEMENTED_MSG")
        );
    }
 
    /**
     *****************************************************************************
     *****************************************************************************
     * getFileName - Retrieve Debug IProgramFile name.
     *****************************************************************************
     ****************************************************************************/
    @Override
    public String getFileName() {
        // m_DebugFileName starts as "" and setFileName rejects empty names, so "" comes back only
        // until a name has been set through setFileName.
        return m_DebugFileName.length() == 0 ? "" : m_DebugFileName;
    }

    /**
     *****************************************************************************
     *****************************************************************************
     * getLastModifiedFileStamp - Get the last modified timestamp of debug 
     *                            information file
     *****************************************************************************
     ****************************************************************************/
    @Override
    public long getLastModifiedFileStamp() 
    {
        // -1 until setFileName runs; File.lastModified returns 0 when the file does not exist or
        // cannot be read, so 0 means the file was missing when the name was set.
        return m_DebugFileModifiedStamp;
    }

    /**
     *****************************************************************************
     *****************************************************************************
     * setFileName  -  set associated debug file name
     *****************************************************************************
     ****************************************************************************/

    static Object lockSetFileName = new Object();
 
    @Override
    public void setFileName(String DebugFile) 
    {
       // A null name throws NullPointerException here, before the lock is taken; an empty name is
       // refused with IllegalArgumentException and leaves the old name and stamp unchanged.
       if (DebugFile.length()==0)
       {
         throw new IllegalArgumentException("Internal: File name is 0 length!");
       }
       
        // The name and its timestamp are assigned together under a static lock shared by all
        // instances, so two concurrent setFileName calls cannot pair one file's name with the
        // other's stamp.
        synchronized(lockSetFileName)
        {
            m_DebugFileName = DebugFile;
            try
            {
                File file = new File(m_DebugFileName);
                // The stamp is read only once, when the name is set; later edits to the file do
                // not update it.
                m_DebugFileModifiedStamp = file.lastModified();
            }
            catch(NullPointerException E)
            { }
        }
    }
 
    @Override
    public void setDevice(PIC Device) {
        // A null device is ignored, keeping any earlier one; the PIC and the string name are
        // stored separately, and neither overload touches the other.
        if (Device!=null) {
            m_Device = Device;
        }
    }
        
    /**
     *****************************************************************************
     *****************************************************************************
     * setDevice -  Helper function to set the device name
     *****************************************************************************
     ****************************************************************************/
    @Override
    public void setDevice(String Device) {
        // An empty name is ignored and keeps the previous one; a null name throws
        // NullPointerException.
        if (!Device.isEmpty()) {
            m_strDevice = Device;
        }
    }

    /**
     *****************************************************************************
     *****************************************************************************
     * getFPAddr -  Retrieve the address of the frame pointer.
     *****************************************************************************
     ****************************************************************************/
    @Override
    public long getFPAddr() {
         throw new UnsupportedOperationException(
                 NbBundle.getMessage(
                                   ProgramFileProcessingException.class, 
                                   "EXC_UNIMPLEMENTED_MSG")
        );
    }

    /**
     *****************************************************************************
     *****************************************************************************
     * getSPAddr -  Retrieve the address of the stack pointer.
     *****************************************************************************
     ****************************************************************************/
    @Override
    public long getSPAddr(){
         throw new UnsupportedOperationException(
                 NbBundle.getMessage(
                                   ProgramFileProcessingException.class, 
                                   "EXC_UNIMPLEMENTED_MSG")
        );
    }

    /*
     *****************************************************************************
     *****************************************************************************
     * clearAllResources - Clears memusage and codeblocks
     *****************************************************************************
     ***************************************************************************/
    @Override
    public void clearAllResources() {
        // Each container is cleared only if it was allocated, so calling this before the allocate
        // methods does nothing. The containers stay allocated, so addCodeBlock keeps working
        // afterwards.
        Optional.ofNullable(this.m_MemoryUsage)
                .ifPresent((memuse) -> {
                    memuse.clear();
                });
        
        Optional.ofNullable(this.m_CodeBlock)
                .ifPresent((blocks) -> {
                    blocks.clear();
                });
        
    }

}
