package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.util.observers.Observable;

/**
 * Splits pending program, read and verify operations into transfers of no more than MaxChunkSize
 * bytes, one memory region at a time.
 */
public class RIDbgToolBase extends Observable implements ControlPointObserver, ControlPointStoreObserver, DeviceTriggerObserver, ME2TraceTestPatternProviderInterface
{    
    protected RIDataInterface RIDataBase = null;
    protected RIFamilyBaseInterface DeviceFamily = null;
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected RIMessagesInterface BaseMessages;
    /**
     * The chunk limit is in bytes: 614400 = 600*1024.
     */
    protected int MaxChunkSize = 614400;
    protected boolean AbortIssued = false;
    protected boolean InProgrammerToGo = false;
    protected boolean FirstChunk = true;

    /**
     * Builds the next descriptor to send from the pending op OpDes and updates OpDes to hold only
     * what is still left. It returns null once nothing remains.
     */
    protected OpDescriptor GetNextChunk(OpDescriptor OpDes, boolean Verifying) throws RIExceptions
    {
        BaseMessages.GetRILogger().finer(EnterFunc + "GetNextChunk(OpDescriptor)");

        OpDescriptor NewOpDes = null;
        int Regions = OpDes.GetRegions();
        long Bytes2Send = 0;
        RIDataInterface.MemTypes MemType = null;
        boolean Need2Chunk = true;
        long Overrun = 0;
        boolean OptionsOnly = false;
        // The options are read before any branch clears them, so the block at the end still sends
        // them when no region chunk was built.
        int Options = OpDes.GetOptions();

        // An abort is checked before anything is taken from the pending op, so no chunk is built
        // after it.
        if (AbortIssued)
            throw new RIExceptions(BaseMessages.GetString("OPERATION_ABORTED"), RIExceptions.Type.MINOR);
        
        // In programmer-to-go mode the device family gets no chance to replace the descriptor.
        // When it does return one, that descriptor is used unchanged and no chunking is done here.
        if (!InProgrammerToGo)
        {
            NewOpDes = DeviceFamily.AdjustOpDescriptor(OpDes);
        }
        if ((NewOpDes == null) && (Regions != 0x00000000))
        {
            NewOpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
            if (Verifying || NeedToChunkify(OpDes))
            {
                if (SendOptionsOnlyFirstChunk() && FirstChunk)
                {
                    OptionsOnly = true;
                    NewOpDes.SetOptions(OpDes.GetOptions()); // add it to the new op desc
                    OpDes.SetOptions(0); // clear it from the current op desc
                }
                else if ((Regions & 0x00040000) != 0x00000000) // Flash boot
                {
                    NewOpDes.SetRegions(0x00040000);
                    MemType = RIDataInterface.MemTypes.RI_FBOOT;
                }
                else
                {
                    if ((Regions & 0x00000100) != 0x00000000)  // BT_Cfg
                    {
                        NewOpDes.SetRegions(0x00000100);
                        MemType = RIDataInterface.MemTypes.RI_BTCFG;
                    }
                    else if ((Regions & 0x00000400) != 0x00000000)  // UpperBootAlias
                    {
                        NewOpDes.SetRegions(0x00000400);
                        MemType = RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS;
                    }
                    else if (((Regions & 0x00000800) != 0x00000000) && !Verifying)  // BootFlash1, skipped when verifying
                    {
                        NewOpDes.SetRegions(0x00000800);
                        MemType = RIDataInterface.MemTypes.RI_BOOTFLASH1;
                        if (Verifying)
                            NewOpDes.setIgnoreOperation(true);
                    }
                    else if (((Regions & 0x00001000) != 0x00000000) && !Verifying)  // BootFlash2, skipped when verifying
                    {
                        NewOpDes.SetRegions(0x00001000);
                        MemType = RIDataInterface.MemTypes.RI_BOOTFLASH2;
                        if (Verifying)
                            NewOpDes.setIgnoreOperation(true);
                    }
                    else if ((Regions & 0x00080000) != 0x00000000) //low boot alias LP configs
                    {
                        NewOpDes.SetRegions(0x00080000);
                        MemType = RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP;
                    }
                    else if ((Regions & 0x00400000) != 0x00000000)  // UpperBootAliasLP configs
                    {
                        NewOpDes.SetRegions(0x00400000);
                        MemType = RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP;
                    }

                    else if (((Regions & 0x00100000) != 0x00000000) && !Verifying)  // BootFlash1 LP, skipped when verifying
                    {
                        NewOpDes.SetRegions(0x00100000);
                        MemType = RIDataInterface.MemTypes.RI_BOOTFLASH1_LP;
                        if (Verifying)
                            NewOpDes.setIgnoreOperation(true);
                    }
                    else if (((Regions & 0x00200000) != 0x00000000) && !Verifying)  // BootFlash2 LP, skipped when verifying
                    {
                        NewOpDes.SetRegions(0x00200000);
                        MemType = RIDataInterface.MemTypes.RI_BOOTFLASH2_LP;
                        if (Verifying)
                            NewOpDes.setIgnoreOperation(true);
                    }
                    else if ((Regions & 0x00000001) != 0x00000000)  // Pgm
                    {
                        NewOpDes.SetRegions(0x00000001);
                        MemType = RIDataInterface.MemTypes.RI_PGM;
                    }
                    else if ((Regions & 0x01000000) != 0x00000000)  // Pgm2
                    {
                        NewOpDes.SetRegions(0x01000000);
                        MemType = RIDataInterface.MemTypes.RI_PGM2;
                    }
                    else if ((Regions & 0x00000200) != 0x00000000)  // Aux
                    {
                        NewOpDes.SetRegions(0x00000200);
                        MemType = RIDataInterface.MemTypes.RI_AUX;
                    }
                    else if ((Regions & 0x00000002) != 0x00000000)  // Data
                    {
                        NewOpDes.SetRegions(0x00000002);
                        MemType = RIDataInterface.MemTypes.RI_EE;
                    }
                    else if ((Regions & 0x00000004) != 0x00000000)  // Id
                    {
                        NewOpDes.SetRegions(0x00000004);
                        MemType = RIDataInterface.MemTypes.RI_USERID;
                    }
                    else if ((Regions & 0x00000008) != 0x00000000)  // Cfg
                    {
                        NewOpDes.SetRegions(0x00000008);
                        MemType = RIDataInterface.MemTypes.RI_CFG;
                    }
                    else if ((Regions & 0x00800000) != 0x00000000)  // Cfg2
                    {
                        NewOpDes.SetRegions(0x00800000);
                        MemType = RIDataInterface.MemTypes.RI_CFG2;
                    }
                    else if ((Regions & 0x00002000) != 0x00000000)  // BootCfg alternate location
                    {
                        NewOpDes.SetRegions(0x00002000);
                        MemType = RIDataInterface.MemTypes.RI_LOWERBOOT_CFG_ALT;
                    }
                    // dual panel memory types
                    else if (((Regions & 0x00004000) != 0x00000000) && !Verifying)  // BootConfig1, skipped when verifying
                    {
                        NewOpDes.SetRegions(0x00004000);
                        MemType = RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG;
                        if (Verifying)
                            NewOpDes.setIgnoreOperation(true);
                    }
                    else if (((Regions & 0x00008000) != 0x00000000) && !Verifying)  // BootConfig1 alternate location, skipped when verifying
                    {
                        NewOpDes.SetRegions(0x00008000);
                        MemType = RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG_ALT;
                        if (Verifying)
                            NewOpDes.setIgnoreOperation(true);
                    }
                    else if (((Regions & 0x00010000) != 0x00000000) && !Verifying)  // BootConfig2, skipped when verifying
                    {
                        NewOpDes.SetRegions(0x00010000);
                        MemType = RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG;
                        if (Verifying)
                            NewOpDes.setIgnoreOperation(true);
                    }
                    else if (((Regions & 0x00020000) != 0x00000000) && !Verifying)  // BootConfig2 alternate location, skipped when verifying
                    {
                        NewOpDes.SetRegions(0x00020000);
                        MemType = RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT;
                        if (Verifying)
                            NewOpDes.setIgnoreOperation(true);
                    }
                    else 
                    {
                        if ((Regions & 0x00000010) != 0x00000000)  // ICSP Test Pattern
                        {
                            NewOpDes.SetRegions(0x00000010);
                            MemType = RIDataInterface.MemTypes.RI_TEST;
                        }
                        else if ((Regions & 0x00000020) != 0x00000000)  // CalData
                        {
                            NewOpDes.SetRegions(0x00000020);
                            MemType = RIDataInterface.MemTypes.RI_CAL;
                        }
                    }
                }
            
                if (OptionsOnly || !Need2Chunk)
                {
                    OpDes.SetOptions(0); // clear the bit from pending op
                } 
                else if (MemType != null)
                {
                    // figure out the bytes we want to send
                    Bytes2Send = OpDes.GetMemberEndAddr(OpDescriptor.ConvertFromRIDataMemType(MemType));
                    Bytes2Send -= OpDes.GetMemberStartAddr(OpDescriptor.ConvertFromRIDataMemType(MemType));
                    Bytes2Send += 1;    // startaddr = endaddr = 0 -> 1 address.
                    // For example, start 0 and end 2047 with 3 bytes per address give 2048*3 =
                    // 6144 bytes.
                    Bytes2Send *= RIDataBase.GetMemDataBytesPerAddr(MemType);
                    // need to do different actions depending on whether we need to chunk or not                

                    OpDescriptor.OpDescMemories OpType = OpDescriptor.ConvertFromRIDataMemType(MemType);
                    long OffSet = 0;
                    OpDescriptor.OpDescMemories NewOpType = OpType;
                    // Every chunk carries all pending options. Only bit 0 is cleared from the
                    // pending op below, so other option bits repeat on each chunk.
                    NewOpDes.SetOptions(OpDes.GetOptions()); // add it to the new op desc
                    if (OpDes.IsOptionBitSet(0))  // only the first chunk keeps option bit 0
                        OpDes.ClearOptionBit(0);
                    if (OpType == OpDescriptor.OpDescMemories.UpperBootAliasLP) // for upper boot config VM reg, always send boot configs
                    {
                        NewOpType = OpDescriptor.OpDescMemories.BootCfg;
                        // An UpperBootAliasLP range is also sent as BootCfg, shifted by the gap
                        // between the LP and non-LP upper boot alias start addresses.
                        OffSet = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP) - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS);
                    }
                    if (Bytes2Send <= MaxChunkSize) // don't need to chunk, at least not yet...
                    {
                        // clear the region from the pending operation since it is now being added to the new op
                        OpDes.ClearRegionBit(NewOpDes.Regions);

                        NewOpDes.SetMemberStartAddr(OpType, OpDes.GetMemberStartAddr(OpType));
                        // For every region except UpperBootAliasLP, NewOpType equals OpType and
                        // OffSet is 0, so this rewrites the same value.
                        NewOpDes.SetMemberStartAddr(NewOpType, (int) (OpDes.GetMemberStartAddr(OpType) + OffSet));
                        if (OpType == OpDescriptor.OpDescMemories.UpperBootAliasLP) // for upper boot config VM reg, always send boot configs
                        {
                            NewOpDes.SetRegions(0x00000400);
                        }

                        NewOpDes.SetMemberEndAddr(OpType, OpDes.GetMemberEndAddr(OpType));
                        NewOpDes.SetMemberEndAddr(NewOpType, (int)(OpDes.GetMemberEndAddr(OpType) + OffSet));

                        // The whole region has been taken, so its range is zeroed in the pending
                        // op.
                        OpDes.SetMemberStartAddr(OpType, 0);
                        OpDes.SetMemberEndAddr(OpType, 0);
                    }
                    else    // gotta chunk it
                    {
                        Overrun = MaxChunkSize;
                        Overrun /= RIDataBase.GetMemDataBytesPerAddr(MemType);
                        long EndAddr = OpDes.GetMemberStartAddr(OpType);
                        EndAddr += (Overrun - 1); // last address that fits in one chunk
                        // get the chunk size : the smaller the remaining max or page size
                        int Boundary = RIDataBase.GetMemDataPgmBoundary(MemType);
                        // The boundary is capped at the chunk size so that a large page size can
                        // still be cut.
                        if (Boundary > MaxChunkSize)
                            Boundary = MaxChunkSize;
                        
                        // Overrun is reused here: it now holds how far EndAddr+1 sits past the
                        // last page boundary below it, so the chunk is cut back to end before a
                        // page boundary. GetMemDataPgmBoundary must not return 0, or the modulo
                        // throws ArithmeticException.
                        Overrun = (EndAddr+1) % Boundary;                          
                        if (Overrun > 0)
                            EndAddr = EndAddr - Overrun - 1;
                                
                        if (OpType == OpDescriptor.OpDescMemories.UpperBootAliasLP) // for upper boot config VM reg, always send boot configs
                        {
                            NewOpDes.SetRegions(0x00000400);
                        }
                        NewOpDes.SetMemberStartAddr(OpType, OpDes.GetMemberStartAddr(OpType));  
                        NewOpDes.SetMemberStartAddr(NewOpType, (int)(OpDes.GetMemberStartAddr(OpType) + OffSet));   

                        NewOpDes.SetMemberEndAddr(OpType, (int) EndAddr);
                        NewOpDes.SetMemberEndAddr(NewOpType, (int)((int)EndAddr + OffSet));
                                        
                        // Only the start moves. The pending end address stays, so the next call
                        // picks up the rest of this region.
                        OpDes.SetMemberStartAddr(OpType, (int) (EndAddr + 1)); 
                    }
                    // The UpperBootAliasLP chunk already holds its BootCfg copy set up above, so
                    // it skips this adjustment.
                    if(OpType != OpDescriptor.OpDescMemories.UpperBootAliasLP)
                        NewOpDes.AdjustBootAndConfigAreas();
                }
                else 
                    NewOpDes = null; // we need to chunk, but we don't have an area to chunk -> nothing for us to do.
            }
            else // chunking not needed, send the whole operation at once
            {
               // The whole op goes in one descriptor. Zeroing the pending regions and options
               // makes the next call return null.
               NewOpDes = OpDes.Clone();
               Need2Chunk = false;
               OpDes.SetRegions(0);
               NewOpDes.AdjustBootAndConfigAreas();
               OpDes.SetOptions(0); // clear the bit from pending op
            }    
            if (NewOpDes != null)
                NewOpDes.AdjustDualPanelAreas();

        }
        // This covers an op with no regions and an op whose chosen region had no range. In both
        // cases the options go out on their own, and the pending options are cleared so a later
        // call returns null.
        if ((NewOpDes == null) && (Options != 0))
        {
            NewOpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
            NewOpDes.SetOptions(Options); // add it to the new op desc
            OpDes.SetOptions(0); // clear it from the current op desc
        }
        BaseMessages.GetRILogger().finer(ExitFunc + "GetNextChunk(OpDescriptor)");
        
        return NewOpDes;
    }
    
    // whether the first chunk should carry only the options
    protected boolean SendOptionsOnlyFirstChunk()
    {
        return false; // subclasses may override this
    }


    protected boolean NeedToChunkify(OpDescriptor OpDes)
    {
        // A flash boot area or dual panel mode forces chunking. These checks come before the
        // family check, so they apply even when the family disallows chunking.
        if (RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_FBOOT) != 0x00000000) // device has a flash boot area
            return true;
        if (RIDataBase.IsInDualPanelMode())
            return true;            // always chunk in dual panel mode
        if (!DeviceFamily.AllowChunkification())
            return false;
        if ((RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_DEVSEL) != 0x00000000) 
                && ((OpDes.Regions & 0x00000100) != 0x00000000)) // device select area present and BT_Cfg selected
           return true;
            
        boolean RetVal = false;

        int NumRegions = 0;
        int ConfigMask = 0x3E008;
        int BootMask = 0x1D00;
        int LastPageMask = 0x00380000;
        BootMask |= LastPageMask;

        int PanelOneMask = 0x9;
        int PanelTwoMask = 0x01800000;

        int SetConfigs = OpDes.GetRegions() & ConfigMask;
        int SetBoots = OpDes.GetRegions() & BootMask;
        // the whole transfer doesn't fit in one chunk
        if (IsTransfer2Large(OpDes))
            RetVal = true;

        // if the operation has more than one type of config regions, we have to chunk
        if (!RetVal)
        {
            // This counts the set config bits and stops at the second one, because two kinds of
            // config region in one op must be split.
            for (int i = 0; i < 18; i++)
            {
                if ((SetConfigs & 0x1L) == 0x1L)
                    NumRegions++;
                if (NumRegions > 1)
                {
                    RetVal = true;
                    break;
                }
                SetConfigs >>= 1;
            }
        }
        // if the operation has more than one type of boot regions, we have to chunk
        if (!RetVal)
        {
            NumRegions = 0;
            for (int i = 0; i < 13; i++)
            {
                if ((SetBoots & 0x1L) == 0x1L)
                    NumRegions++;
                if (NumRegions > 1)
                {
                    RetVal = true;
                    break;
                }
                SetBoots >>= 1;
            }
        }   

        // if we are in dual panel mode, and have 2 pgm panel areas, we must chunk
        if (!RetVal)
        {
            // In dual panel mode, having regions from both panel masks in one op forces a split.
            if (RIDataBase.IsInDualPanelMode() && ((OpDes.GetRegions() & PanelOneMask) != 0) && ((OpDes.GetRegions() & PanelTwoMask) != 0))
                RetVal = true;
        }
        return RetVal;
    }
    /**
     * Only the BootCfg, Pgm, Data, Id and Cfg ranges are added up here. Other selected regions do
     * not count toward the size limit.
     */
    protected boolean IsTransfer2Large(OpDescriptor OpDes)
    {
        boolean RetVal = false;
        int NumTransferBytes = 0;
        int Regions = OpDes.GetRegions();

        if ((Regions & 0x00000100) != 0x00000000)  // BootConfig
        {
            int StartAddr = OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.BootCfg);
            int EndAddr = OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg);
            int BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_BTCFG);
            NumTransferBytes += (EndAddr - StartAddr + 1) * BytesPerAddr;
        }
        if ((Regions & 0x00000001) != 0x00000000)  // Pgm
        {
            int StartAddr = OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm);
            int EndAddr = OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm);
            int BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_PGM);
            NumTransferBytes += (EndAddr - StartAddr + 1) * BytesPerAddr;
        }

        if ((Regions & 0x00000002) != 0x00000000)  // Data
        {
            int StartAddr = OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Data);
            int EndAddr = OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Data);
            int BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_EE);
            NumTransferBytes += (EndAddr - StartAddr + 1) * BytesPerAddr;
        }

        if ((Regions & 0x00000004) != 0x00000000)  // Id
        {
            int StartAddr = OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Id);
            int EndAddr = OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Id);
            int BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_USERID);
            NumTransferBytes += (EndAddr - StartAddr + 1) * BytesPerAddr;
        }

        if ((Regions & 0x00000008) != 0x00000000)  // Cfg
        {
            int StartAddr = OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg);
            int EndAddr = OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg);
            int BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_CFG);
            NumTransferBytes += (EndAddr - StartAddr + 1) * BytesPerAddr;
        }

        if (NumTransferBytes > MaxChunkSize)
            RetVal = true;

        return RetVal;
    
    }


    /**
     * Hands out the next part of a raw memory write, at most MaxChunkSize bytes. It returns null
     * when WriteInfo has no buffer left.
     */
    protected MemoryWriteInfo GetNextChunk(MemoryWriteInfo WriteInfo)
    {
        MemoryWriteInfo MWI = null;
        BaseMessages.GetRILogger().finer(EnterFunc + "GetNextChunk(MemoryWriteInfo)");
        
        if (WriteInfo.DataBuf != null)
        {
            if (WriteInfo.DataBuf.length <= MaxChunkSize) // don't need to chunk, at least not yet...
            {
                MWI = WriteInfo.DeepClone();
                MWI.DataBuf = new byte[MWI.DataBuf.length];
                System.arraycopy(WriteInfo.DataBuf, 0, MWI.DataBuf, 0, WriteInfo.DataBuf.length);
                // Nulling the buffer marks the write as fully handed out, so the next call returns
                // null.
                WriteInfo.DataBuf = null;
            }
            else    // gotta chunk it.
            {
                long BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(WriteInfo.Type); 
                // GetMemDataBytesPerAddr must be nonzero for this type. For example, 614400 / 2
                // gives 307200 addresses.
                long AddressesToSend = MaxChunkSize / BytesPerAddr;
                long EndAddr = WriteInfo.StartAddress + AddressesToSend - 1; // last address that fits in one chunk
                
                int Boundary = RIDataBase.GetMemDataPgmBoundary(WriteInfo.Type);
                // The boundary is capped at the chunk size so that a large page size can still be
                // cut.
                if (Boundary > MaxChunkSize)
                    Boundary = MaxChunkSize;
                // only break on a page boundary
                EndAddr -= (EndAddr + 1) % Boundary;  
                // This continues the example above: (307199-100+1)*2 = 614200 bytes, which is
                // within MaxChunkSize.
                long BytesToSend = (EndAddr - WriteInfo.StartAddress + 1) * BytesPerAddr;
                MWI = new MemoryWriteInfo((int) BytesToSend, WriteInfo.Type, WriteInfo.StartAddress);
                System.arraycopy(WriteInfo.DataBuf, 0, MWI.DataBuf, 0, (int) BytesToSend);

                // The caller's WriteInfo is consumed in place. Its start moves past the chunk and
                // the sent bytes are dropped from its buffer, so repeated calls walk the whole
                // buffer.
                WriteInfo.StartAddress = EndAddr + 1;
                // This holds the bytes that come after the sent chunk. It is empty only if the cut
                // left nothing, which the size test above rules out.
                byte[] Temp = new byte[WriteInfo.DataBuf.length - (int) BytesToSend]; // remaining data after this chunk
                System.arraycopy(WriteInfo.DataBuf, (int) BytesToSend, Temp, 0, WriteInfo.DataBuf.length - (int) BytesToSend);
                WriteInfo.DataBuf = Temp;
            }
        }
        
        BaseMessages.GetRILogger().finer(ExitFunc + "GetNextChunk(MemoryWriteInfo)");
        return MWI;
    }

}
