package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observable;

/**
 *
 * This is the base class for the debug tool implementation.
 * This class has all of the first level functionality required
 * to interact at the lowest level with the dbgTool.
 * <p>
 * The derived classes will add in functionality that is specific to the
 * overall interface.
 * <p>
 */
public class RIDbgToolBase extends Observable implements ControlPointObserver,
                                                          ControlPointStoreObserver,
                                                          DeviceTriggerObserver,
                                                          ME2TraceTestPatternProviderInterface
{
    // Command interface to the debug tool
    protected RIDbgToolCommandInterface Commands;

    //Device family building block is available to all derived objects 
    // We need this to be able to find out the size of memory objects
    protected RIDataInterface RIDataBase = null;
    // We also need a family base block so that we can interact with the device
    protected RIFamilyBaseInterface DeviceFamily = null;
        //For logger functionality: prefixes for entry and exit messages
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore."+
                                    "RealICETool.RIDbgToolBase.";
    /**
     * Every entry and exit log line in this class starts with these two prefixes, so changing them
     * changes all of those messages.
     */
    protected String ExitFunc  = "EXITING: com.microchip.mplab.mdbcore."+
                                    "RealICETool.RIDbgToolBase.";
    // Messages 
    protected RIMessagesInterface BaseMessages;

    /** Converter for endian flips */
    protected Converters Con;

    /** Physical Memory for the NMMR Registers.. */
    PhysicalMemory NMMRMemory = null;

    /**
     * ReadLowerBootAltCfgMem()
     * <p>
     * Called to read a block of Lower Boot Alternate Config Memory.
     * @param StartAddress Address to begin reading at
     * @param EndAddress Address to end reading at
     * @param Buf Buffer in which to place the data
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    protected boolean ReadLowerBootAltCfgMem(long StartAddress, long EndAddress,
                                               byte[] Buf) throws RIExceptions
    {
        boolean RetVal = false;
        BaseMessages.GetRILogger().fine(EnterFunc +
                                             "ReadLowerBootAltCfgMem(long, "+
                                             "long, byte[])");
        
        long StartAddr = StartAddress;
        // The range includes both ends, so the address count is End - Start + 1, scaled by the
        // bytes per address. Example: Start 0x100 and End 0x103 with 2 bytes per address gives 4
        // addresses and 8 bytes. An End below Start gives a zero or negative count, which is
        // passed on as is.
        long NumBytes = (EndAddress-StartAddress+1) * RIDataBase.
                            GetMemDataBytesPerAddr(RIDataInterface.
                                                   MemTypes.RI_LOWERBOOT_CFG_ALT);
        // Unlike the public accessors, the boot config reads do not catch RIExceptions. The
        // exception reaches the caller, and the exit message is then not logged.
        RetVal = Commands.ReadLowerBootAltCfgMem(StartAddr,NumBytes,Buf);


        BaseMessages.GetRILogger().fine(ExitFunc +
                                             "ReadLowerBootAltCfgMem(long, "+
                                             "long, byte[])");
        return RetVal;
    }

    /**
     * ReadBoot1CfgMem()
     * <p>
     * Called to read a block of Boot Flash 1 Config Memory.
     * @param StartAddress Address to begin reading at
     * @param EndAddress Address to end reading at
     * @param Buf Buffer in which to place the data
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    protected boolean ReadBoot1CfgMem(long StartAddress, long EndAddress,
                                        byte[] Buf)
                                        throws RIExceptions
    {
        boolean RetVal = false;
        BaseMessages.GetRILogger().fine(EnterFunc +
                                             "ReadBoot1CfgMem(long, "+
                                             "long, byte[])");
        
        long StartAddr = StartAddress;
        // This uses the same inclusive address-to-byte conversion as the lower boot read, with the
        // bytes per address of RI_BOOTFLASH1_CFG.
        long NumBytes = (EndAddress-StartAddress+1) * RIDataBase.
                             GetMemDataBytesPerAddr(RIDataInterface.MemTypes.
                                                    RI_BOOTFLASH1_CFG);
        RetVal = Commands.ReadBoot1CfgMem(StartAddr,NumBytes,Buf);


        BaseMessages.GetRILogger().fine(ExitFunc +
                                             "ReadBoot1CfgMem(long, "+
                                             "long, byte[])");
        return RetVal;
    }

    /**
     * ReadBoot1AltCfgMem()
     * <p>
     * Called to read a block of Boot Flash 1 Alternate Config Memory.
     * @param StartAddress Address to begin reading at
     * @param EndAddress Address to end reading at
     * @param Buf Buffer in which to place the data
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    protected boolean ReadBoot1AltCfgMem(long StartAddress, long EndAddress,
                                           byte[] Buf)
                                           throws RIExceptions
    {
        boolean RetVal = false;
        BaseMessages.GetRILogger().fine(EnterFunc +
                                             "ReadBoot1AltCfgMem(long, "+
                                             "long, byte[])");
        
        long StartAddr = StartAddress;
        // This uses the same inclusive conversion, with the bytes per address of
        // RI_BOOTFLASH1_CFG_ALT.
        long NumBytes = (EndAddress-StartAddress+1) * RIDataBase.
                              GetMemDataBytesPerAddr(RIDataInterface.MemTypes.
                                                     RI_BOOTFLASH1_CFG_ALT);
        RetVal = Commands.ReadBoot1AltCfgMem(StartAddr,NumBytes,Buf);


        BaseMessages.GetRILogger().fine(ExitFunc +
                                             "ReadBoot1AltCfgMem(long, "+
                                             "long, byte[])");
        return RetVal;
    }

    /**
     * ReadBoot2CfgMem()
     * <p>
     * Called to read a block of Boot Flash 2 Config Memory.
     * @param StartAddress Address to begin reading at
     * @param EndAddress Address to end reading at
     * @param Buf Buffer in which to place the data
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    protected boolean ReadBoot2CfgMem(long StartAddress, long EndAddress,
                                        byte[] Buf)
                                        throws RIExceptions
    {
        boolean RetVal = false;
        BaseMessages.GetRILogger().fine(EnterFunc +
                                             "ReadBoot2CfgMem(long, "+
                                             "long, byte[])");
        
        long StartAddr = StartAddress;
        // This uses the same inclusive conversion, with the bytes per address of
        // RI_BOOTFLASH2_CFG.
        long NumBytes = (EndAddress-StartAddress+1) * RIDataBase.
                            GetMemDataBytesPerAddr(RIDataInterface.MemTypes.
                                                   RI_BOOTFLASH2_CFG);
        RetVal = Commands.ReadBoot2CfgMem(StartAddr,NumBytes,Buf);

        BaseMessages.GetRILogger().fine(ExitFunc +
                                             "ReadBoot2CfgMem(long, "+
                                             "long, byte[])");
        return RetVal;
    }


    /**
     * ReadBoot2AltCfgMem()
     * <p>
     * Called to read a block of Boot Flash 2 Alternate Config Memory.
     * @param StartAddress Address to begin reading at
     * @param EndAddress Address to end reading at
     * @param Buf Buffer in which to place the data
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    protected boolean ReadBoot2AltCfgMem(long StartAddress, long EndAddress,
                                           byte[] Buf)
                                           throws RIExceptions
    {
        boolean RetVal = false;
        BaseMessages.GetRILogger().fine(EnterFunc +
                                           "ReadBoot2AltCfgMem(long, "+
                                           "long, byte[])");
        
        long StartAddr = StartAddress;
        // This uses the same inclusive conversion, with the bytes per address of
        // RI_BOOTFLASH2_CFG_ALT.
        long NumBytes = (EndAddress-StartAddress+1) * RIDataBase.
                            GetMemDataBytesPerAddr(RIDataInterface.MemTypes.
                                                   RI_BOOTFLASH2_CFG_ALT);
        RetVal = Commands.ReadBoot2AltCfgMem(StartAddr,NumBytes,Buf);

        BaseMessages.GetRILogger().fine(ExitFunc +
                                           "ReadBoot2AltCfgMem(long, "+
                                           "long, byte[])");
        return RetVal;
    }

    /**
     * WriteNMMRMem()
     * <p>
     * Address range variant of the NMMR write. Writes nothing and
     * always returns <I>false</I>.
     * @param StartAddress The address to start writing to
     * @param EndAddress The address to end writing on
     * @throws RIExceptions Declared for derived classes
     * @returns <I>false</I>
     */
    protected boolean WriteNMMRMem(long StartAddress, long EndAddress)
                                      throws RIExceptions
    {
        boolean RetVal=false;
        
        return RetVal;
    }

    /**
     * WriteNMMRMem()
     * <p>
     * Called to write to data to the NMMR Memory.
     * @param StartAddress The address to start writing to
     * @param NumBytes The number of bytes to write
     * @param Data Buffer containing the data to write
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    public boolean WriteNMMRMem(long StartAddress, long NumBytes, byte[] Data)
    {
        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "WriteNMMRMem(long, long, byte[])");
        boolean RetVal = false;

        // The same word size drives the family's special-location setup and the endian flip, so
        // both group the bytes of Data the same way.
        int BytesPerWord = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.
                                                             RI_NMMR);
        try
        {
            // Setup the special locations required
            DeviceFamily.SetSpecialNMMRData(StartAddress,NumBytes,Data,BytesPerWord);

            // Flip endian if the device family requires it for writes
            
            if (DeviceFamily.FlipNMMREndianForWrites())
            {
                // The flip comes after the family's special-location step and before the direct
                // write, so the device receives the buffer in the byte order the family requires
                // for writes.
                Con.ByteBufferFlipEndian(Data,BytesPerWord);
            }

            // The direct write picks the NMMR or file register command from the family's NMMR
            // type.
            RetVal = WriteNMMRMemDirect(StartAddress,NumBytes,Data);

            BaseMessages.GetRILogger().fine(ExitFunc +
                                            "WriteNMMRMem(long, long, byte[])");


           
        }
        catch (RIExceptions RIEx)
        {
            // Any RIExceptions from the family or the command layer is reported through
            // OutputMessage and turned into a false return, so callers of this public write never
            // see the exception.
            RetVal = false;
            OutputMessage(RIEx);
        }
        BaseMessages.GetRILogger().fine(ExitFunc +
                                        "WriteNMMRMem(long, long, byte[])");
        return RetVal;
    }


    /**
     * WriteFileMem()
     * <p>
     * Called to write to data to the File Registers.
     * @param StartAddress The starting address of the File Reg mem to write.
     * @param NumBytes Integer representing the number of bytes to write.
     * @param Data Buffer containing the data to write.
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    public boolean WriteFileMem(long StartAddress, long NumBytes, byte[] Data)
    {
        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "WriteFileMem(long, long, byte[]");
        boolean RetVal = false;
        MemoryWriteInfo MWI = new MemoryWriteInfo(Data,
                                                  RIDataInterface.MemTypes.RI_FILE,
                                                  StartAddress);
        MemoryWriteInfo TempMWI;
        try
        {
            // GetNextChunk splits Data by the RI_FILE memory type. The loop stops at the first
            // chunk that fails, and the chunks before it have already been written. If no chunk is
            // produced, RetVal stays false.
            while ((TempMWI = GetNextChunk(MWI)) != null)
            {
                // Each chunk is sent at its own start address with its own buffer, while the
                // NumBytes argument is passed unchanged for every chunk.
                RetVal = Commands.WriteFileMem(TempMWI.StartAddress,
                                               NumBytes,TempMWI.DataBuf);
                if (RetVal == false)
                {
                    break;
                }
            }
        }
        catch (RIExceptions RIEx)
        {
            RetVal = false;
            OutputMessage(RIEx);
        }

        BaseMessages.GetRILogger().fine(ExitFunc +
                                        "WriteFileMem(long, long, byte[])");
        return RetVal;
    }
    /**
     * WriteEmulMem()
     * <p>
     * Called to write to data to the Emulation Flash Memory
     * @param StartAddress The address to start writing to
     * @param NumBytes The number of bytes to write
     * @param Data Buffer containing the data to write
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    public boolean WriteEmulMem(long StartAddress, long NumBytes, byte[] Data)
    {
        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "WriteFileMem(long, long, byte[]");
        boolean RetVal = false;
        // Emulation memory is chunked by the RI_FILE memory type, as in the file register write.
        // The same stop-at-first-failure and false-on-no-chunk rules apply.
        MemoryWriteInfo MWI = new MemoryWriteInfo(Data,
                                                  RIDataInterface.MemTypes.RI_FILE,
                                                  StartAddress);
        MemoryWriteInfo TempMWI;
        try
        {
            while ((TempMWI = GetNextChunk(MWI)) != null)
            {
                RetVal = Commands.WriteEmulMem(TempMWI.StartAddress,
                                               NumBytes,TempMWI.DataBuf);
                if (RetVal == false)
                {
                    break;
                }
            }
        }
        catch (RIExceptions RIEx)
        {
            RetVal = false;
            OutputMessage(RIEx);
        }

        BaseMessages.GetRILogger().fine(ExitFunc +
                                        "WriteFileMem(long, long, byte[])");
        return RetVal;
    }


    /**
     * WritePeripheralMem()
     * <p>
     * Called to write to data to the Peripheral Registers
     * @param StartAddress The starting address of the Peripheral Reg mem to write.
     * @param NumBytes The number of bytes to write.
     * @param Data Buffer containing the data to write.
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    public boolean WritePeripheralMem(long StartAddress, long NumBytes, byte[] Data)
    {
        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "WritePeripheralMem(long, long, byte[])");
        boolean RetVal = false;
        MemoryWriteInfo TempMWI;
        MemoryWriteInfo MWI  = new MemoryWriteInfo(Data,
                                                   RIDataInterface.MemTypes.
                                                   RI_PERIPH,
                                                   StartAddress);

        try
        {
            // This uses the same chunking with RI_PERIPH. The loop stops at the first failed
            // chunk, and RetVal stays false when no chunk is produced.
            while ((TempMWI = GetNextChunk(MWI)) != null)
            {
                RetVal = Commands.WritePeripheralMem(TempMWI.StartAddress,
                                                     NumBytes,
                                                     TempMWI.DataBuf);
                if (RetVal == false)
                {
                    break;
                }
            }
        }
        catch (RIExceptions RIEx)
        {
            RetVal = false;
            OutputMessage(RIEx);
        }

        BaseMessages.GetRILogger().fine(ExitFunc +
                                        "WritePeripheralMem(long, long, byte[])");
        return RetVal;
    }

    /**
     * ReadFileMem()
     * <p>
     * Called to read a block of File Register Memory
     * @param StartAddress The starting address of the File mem to read.
     * @param NumBytes The integer number of bytes to read.
     * @param Data Buffer to contain the data that is read.
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    public boolean ReadFileMem(long StartAddress, long NumBytes, byte[] Data)
    {
        

        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "ReadFileMem(long, long, byte[])");

        boolean RetVal = false;
        // The chunk plan is built from a byte count rather than a buffer. The cast keeps the low
        // 32 bits of NumBytes, so counts past the int range wrap.
        MemoryWriteInfo MWI = new MemoryWriteInfo((int)(NumBytes & 0xffffffff),
                                                  RIDataInterface.MemTypes.RI_FILE,
                                                  StartAddress);
        MemoryWriteInfo TempMWI;
        int Index = 0;

        
        try
        {
            while ((TempMWI = GetNextChunk(MWI)) != null)
            {
                // Each command reads exactly one chunk's length into that chunk's own buffer.
                RetVal = Commands.ReadFileMem(TempMWI.StartAddress,
                                              TempMWI.DataBuf.length,
                                              TempMWI.DataBuf);
                if (RetVal == false)
                {
                    break;
                }
                else
                {
                    // Copy the data into the input buffer Data. Increment Index by
                    // the returned data size
                    System.arraycopy(TempMWI.DataBuf, 0, Data, Index, TempMWI.DataBuf.length);
                    // Chunks are copied back to back, so Data must hold at least the total of all
                    // chunk lengths. A shorter Data makes arraycopy throw
                    // IndexOutOfBoundsException, which is not caught here. If a chunk fails, the
                    // chunks read before it stay in Data.
                    Index += TempMWI.DataBuf.length;
                }
            }
        }
        catch (RIExceptions RIEx)
        {
            RetVal = false;
            OutputMessage(RIEx);
        }

        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "ReadFileMem(long, long, byte[])");
        return RetVal;
    }

    /**
     * ReadEmulMem()
     * <p>
     * Called to read a block of memory from Emulation Flash Memory
     * @param StartAddress The starting address of the Emulation mem to read.
     * @param NumBytes The number of bytes to read.
     * @param Data Buffer to contain the data that is read.
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    public boolean ReadEmulMem(long StartAddress, long NumBytes, byte[] Data)
    {


        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "ReadEmulMem(long, long, byte[])");

        boolean RetVal = false;
        // Emulation memory reads are chunked by the RI_FILE memory type, as in the file register
        // read. The same 32-bit cast applies to NumBytes.
        MemoryWriteInfo MWI = new MemoryWriteInfo((int)(NumBytes & 0xffffffff),
                                                  RIDataInterface.MemTypes.RI_FILE,
                                                  StartAddress);
        MemoryWriteInfo TempMWI;
        int Index = 0;


        try
        {
            while ((TempMWI = GetNextChunk(MWI)) != null)
            {
                RetVal = Commands.ReadEmulMem(TempMWI.StartAddress,
                                              TempMWI.DataBuf.length,
                                              TempMWI.DataBuf);
                if (RetVal == false)
                {
                    break;
                }
                else
                {
                    // Copy the data into the input buffer Data. Increment Index by
                    // the returned data size
                    System.arraycopy(TempMWI.DataBuf, 0, Data, Index, TempMWI.DataBuf.length);
                    // This is the same back-to-back copy as ReadFileMem, so Data must be large
                    // enough for every chunk.
                    Index += TempMWI.DataBuf.length;
                }
            }
        }
        catch (RIExceptions RIEx)
        {
            RetVal = false;
            OutputMessage(RIEx);
        }

        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "ReadEmulMem(long, long, byte[])");
        return RetVal;
    }



    /**
     *
     * ReadPeripheralMem()
     * <p>
     * Called to read a block of Peripheral Register Memory
     * @param StartAddress The starting address of the Peripheral mem to read.
     * @param NumBytes The number of bytes to read.
     * @param Data Buffer to contain the data that is read.
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    public boolean ReadPeripheralMem(long StartAddress, long NumBytes, byte[] Data)
    {
        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "ReadPeripheralMem(long, long, bytep[])");
        boolean RetVal = false;
        MemoryWriteInfo MWI = new MemoryWriteInfo((int)(NumBytes & 0xffffffff),
                                                  RIDataInterface.MemTypes.
                                                  RI_PERIPH,
                                                  StartAddress);
          MemoryWriteInfo TempMWI;
        int Index = 0;

        
        try
        {
            while ((TempMWI = GetNextChunk(MWI)) != null)
            {
                RetVal = Commands.ReadPeripheralMem(TempMWI.StartAddress,
                                                    TempMWI.DataBuf.length,
                                                    TempMWI.DataBuf);
                if (RetVal == false)
                {
                    break;
                }
                else
                {
                    // Copy the data into the input buffer Data. Increment Index by
                    // the returned data size
                    System.arraycopy(TempMWI.DataBuf, 0, Data, Index, TempMWI.DataBuf.length);
                    // This is the same back-to-back copy as ReadFileMem, so Data must be large
                    // enough for every chunk.
                    Index += TempMWI.DataBuf.length;
                }
            }
        }
        catch (RIExceptions RIEx)
        {
            RetVal = false;
            OutputMessage(RIEx);
        }
        BaseMessages.GetRILogger().fine(EnterFunc +
                                "ReadPeripheralMem(long, long, byte[])");
        return RetVal;
    }

    
    /**
     * ReadNMMRMem()
     * <p>Called to read a block of Non-Memory mapped Register Memory
     * @param StartAddress The starting address of the NMMR mem to read.
     * @param NumBytes The number of bytes to read.
     * @param Data Buffer to contain the data that is read.
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     */
    public boolean ReadNMMRMem(long StartAddress, long NumBytes, byte[] Data)
    {
        BaseMessages.GetRILogger().fine(EnterFunc +
                                        "ReadNMMRMem(long, long, byte[])");
        boolean RetVal = false;



        try
        {
            // Let the device family supply special NMMR data first;
            // if it does not, read the block directly
            if ((RetVal = DeviceFamily.GetSpecialNMMRData(StartAddress,
                                                          NumBytes,Data,
                                                          RIDataBase.
                                                          GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_NMMR)))
                == false)
            {
                // GetSpecialNMMRData returning true means the family filled Data itself and the
                // hardware is not read. False falls back to a direct read of the same range.
                RetVal = ReadNMMRMemDirect(StartAddress,NumBytes,Data);
            }
            BaseMessages.GetRILogger().fine(ExitFunc +
                                            "ReadNMMRMem(long, long, byte[])");
        }
        catch (RIExceptions RIEx)
        {
            RetVal = false;
            OutputMessage(RIEx);
        }

        // The exit message is logged only when no exception was thrown. A failure is reported
        // through OutputMessage and returned as false.
        return RetVal;
    }

    /**
     * ReadNMMRMemDirect()
     * <p>
     * Called to read a block of Non-Memory mapped Register Memory
     * @param StartAddress The starting address of the NMMR mem to read.
     * @param NumBytes The number of bytes to read.
     * @param Data Buffer to contain the data that is read.
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     * @throws RIExceptions on any errors
     */
    protected boolean ReadNMMRMemDirect(long StartAddress, 
                                        long NumBytes, 
                                        byte[] Data) throws RIExceptions
    {
        BaseMessages.GetRILogger().finer(EnterFunc +
                                        "ReadNMMRMemDirect(long, long, byte[])");
        boolean RetVal = false;

        // Find out the type of memory we should be reading
        RIDataInterface.MemTypes Type = DeviceFamily.GetNMMRReadType();

        // The family decides whether NMMR reads use the NMMR command or the file register command.
        // Any other type leaves RetVal false without reading.
        if (Type == RIDataInterface.MemTypes.RI_NMMR)
        {
            RetVal = Commands.ReadNMMRMem(StartAddress,NumBytes,Data);
        }
        else if (Type == RIDataInterface.MemTypes.RI_FILE)
        {
            RetVal = Commands.ReadFileMem(StartAddress,NumBytes,Data);
        }
        BaseMessages.GetRILogger().finer(ExitFunc +
                                        "ReadNMMRMemDirct(long, long, byte[])");
        return RetVal;
    }

    /**
     * WriteNMMRMemDirect()
     * <p>
     * Called to write a block of Non-Memory mapped Register Memory
     * @param StartAddress The starting address of the NMMR mem to write.
     * @param NumBytes The number of bytes to write.
     * @param Data Buffer containing the data to write.
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     * @throws RIExceptions on any errors
     */
    protected boolean WriteNMMRMemDirect(long StartAddress,
                                         long NumBytes,
                                         byte[] Data) throws RIExceptions
    {
        BaseMessages.GetRILogger().finer(EnterFunc +
                                        "WriteNMMRMemDirect(long, long, byte[])");
        boolean RetVal = false;

        // Find out the type of memory we should be accessing
        RIDataInterface.MemTypes Type = DeviceFamily.GetNMMRReadType();

        // Writes also follow GetNMMRReadType, so a family that maps NMMR reads to file registers
        // sends NMMR writes there too. Any other type returns false with nothing written.
        if (Type == RIDataInterface.MemTypes.RI_NMMR)
        {
            RetVal = Commands.WriteNMMRMem(StartAddress, NumBytes, Data);
        }
        else if (Type == RIDataInterface.MemTypes.RI_FILE)
        {
            RetVal = Commands.WriteFileMem(StartAddress, NumBytes, Data);
        }
        BaseMessages.GetRILogger().finer(ExitFunc +
                                        "WriteNMMRMemDirct(long, long, byte[])");
        return RetVal;
    }

    /**
     * GetNMMRMemAndWriteToMemObjects()
     * <p>
     * Called to read a block of Non-Memory mapped Register Memory
     * and then write the data to the internal NMMR memory object.
     * @returns <I>true</I> on success, <I>false</I> otherwise.
     * @throws RIExceptions on any errors
     */
    protected boolean GetNMMRMemAndWriteToMemObjects() throws RIExceptions
    {
        BaseMessages.GetRILogger().finer(EnterFunc +
                                         "GetNMMRMemAndWriteToMemObjects()");
        boolean RetVal = false;

        byte[] SendBuf = new byte[4];
        byte[] LSendBuf = new byte[8]; // long send buffer
        MemoryWriteInfo MWI;
        // Find out if we should be using a special buffer
        MWI  = DeviceFamily.HasSpecialNMMRReadInfo();
        // A null answer means the family needs no special layout. The default buffer covers the
        // whole NMMR byte size, cast to int, starting at address 0.
        if (MWI == null)
        {
            MWI = new MemoryWriteInfo((int)RIDataBase.
                                      GetMemDataByteSize(RIDataInterface.MemTypes.RI_NMMR),
                                      RIDataInterface.MemTypes.RI_NMMR,
                                      0);
        }
        
        // The read length comes from the buffer itself. That is either the family's special buffer
        // or one sized to the whole NMMR space from address 0. The data lands in MWI.DataBuf,
        // which the family then handles below.
        RetVal = ReadNMMRMemDirect(MWI.StartAddress,MWI.DataBuf.length,MWI.DataBuf);

        if (RetVal==true)
        {
            // Runs only after a successful read, so the family never handles data from a failed
            // transfer.
            DeviceFamily.HandleNMMRReadData(MWI.StartAddress,MWI.DataBuf.length,MWI.DataBuf);
        }

        // Update the memory objects. By now the memory values should have been read in
        MemoryWriteInfo[] MemWrites = DeviceFamily.GetNMMRMemObjectWrites((int)RIDataBase.
                                                        GetMemDataByteSize(RIDataInterface.MemTypes.RI_NMMR));

        // MemWrites is requested even when the read failed, but it is applied only when RetVal is
        // true, so a failed read leaves NMMRMemory untouched. A null array means there is nothing
        // to update.
        if (RetVal==true && MemWrites!=null)
        {
            // The -1 test below compares only the low 32 bits of StartAddress, so any entry whose
            // address has all ones in its low 32 bits is also skipped.
            for (MemoryWriteInfo M:MemWrites)
            {
                // Entries with an address of -1 are skipped
                if ((int)M.StartAddress != -1)
                {
                    // Only buffers of exactly 8 bytes take the long path; every other length is
                    // decoded as an int. Both paths reverse the byte order before storing into
                    // NMMRMemory.
                    if (M.DataBuf.length == 8) // Long!
                    {
                        long LVal = Con.BufToLong(M.DataBuf);
                        LVal = Con.LongFlipEndian(LVal);
                        LSendBuf = Con.LongToBuf(LVal);
                        NMMRMemory.Write(M.StartAddress,M.DataBuf.length,LSendBuf);
                    }
                    else 
                    {
                        int Val = Con.BufToInt(M.DataBuf);
                        Val = Con.IntFlipEndian(Val);
                        SendBuf = Con.IntToBuf(Val);

                        // Bit 0 of the register at 0xe0 is cleared
                        if (M.StartAddress==0xe0)
                        {
                            // Only the int path clears this bit, so an 8-byte entry at 0xe0 is
                            // stored unchanged. SendBuf[0] is the first byte after the flip.
                            SendBuf[0] &= 0xfe;
                        }
                        NMMRMemory.Write(M.StartAddress,M.DataBuf.length,SendBuf);
                    }
                }
            }
        }
        
        BaseMessages.GetRILogger().finer(ExitFunc +
                                         "GetNMMRMemAndWriteTomemObjects()");
        return RetVal;
    }
}
