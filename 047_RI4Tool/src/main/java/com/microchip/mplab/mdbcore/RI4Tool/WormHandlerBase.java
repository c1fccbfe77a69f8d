/*
 * Rewrites program-memory operations for devices whose configuration data sits in the unused tail
 * of the last program row (the worm area, reported by GetHasWormMemory), so that this row is
 * handled as one whole-row program transfer. AdjustOperation is the entry point: it splits a
 * dual-panel request into per-partition operations, points the worm address fields at the matching
 * partition, and dispatches by operation type to the read, write/verify and blank-check adjusters.
 * Those adjusters send their results through the ProgramHandler. Init must run first, because it
 * derives the worm geometry fields that every adjuster shares. In dual-panel mode, write results
 * of the two partitions are held in combineOps and sent together.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes.Type;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.mdbcore.RI4Tool.Interfaces.MemoryModifierInterface;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.open.util.binaryconversion.Converters;

import java.util.ArrayList;
import java.util.Arrays;

public class WormHandlerBase implements MemoryModifierInterface
{    
    
    /**
     * Init reads all geometry from RData during construction, so RData must already describe the
     * device when this runs.
     */
    public WormHandlerBase(RI4DataInterface RData, ProgramHandler PHandler)
    {
        Data = RData;
        PgmHndlr = PHandler;
                
        Init();
        
    }

    /**
     * When the device has no worm memory, the address fields keep their Long.MAX_VALUE defaults
     * and Family and MemHandlr stay null.
     */
    protected void Init()
    {
        if(Data.GetHasWormMemory())
        {
            BytesPerAddr = Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_PGM);
            RowSize = Data.GetMemDataBoundary(RI4DataInterface.RI4MemTypes.RI_PGM);
            WormStart = Data.GetMemDataEndAddr(RI4DataInterface.RI4MemTypes.RI_PGM) + 1;
            // Example: RowSize 64, BytesPerAddr 2, WormStart 1000 gives 1000 % 64 = 40, so
            // WormSize = (64 - 40) * 2 = 48 bytes. If WormStart is row-aligned, the worm fills a
            // whole row.
            WormSize = (int)((RowSize * BytesPerAddr) - ((WormStart % RowSize) * BytesPerAddr)); // This is calculating the number of bytes in a row after a specific address
            // Continuing the example, WormEnd = 1000 + 48/2 - 1 = 1023, the last address of that
            // row.
            WormEnd = WormStart + (WormSize / BytesPerAddr) - 1;
            // Continuing the example, LastRowStartAddr = 1023 - 64 + 1 = 960, so program addresses
            // 960..999 share the row with the worm.
            LastRowStartAddr = WormEnd - RowSize + 1;

            Family = Data.GetFamily();
            MemHandlr = Data.GetMemoryHandler();
        }
    }
    
    /**
     * Each sub-operation is adjusted in turn against its own partition's worm addresses. Read
     * results are merged back into OpInfo, and a pending dual-panel write is flushed at the end.
     */
    @Override
    public void AdjustOperation(OperationInfo OpInfo) throws RI4ControllerException
    {   
        ArrayList<OperationInfo> ops = breakIntoIndividualPartitions(OpInfo);
        
        // Cleared per call so that combineDualPartitionOperations pairs only the sub-operations of
        // this request.
        combineOps = null;
        boolean firstTime = true;
        for(OperationInfo op :ops)
        {
            try 
            {
                OperationInfo.Operation OpType = op.GetOperationType();

                // check if we are in dual panel mode related to ending address
                if(Data.IsInDualPanelMode() && IsForPartition2(op))
                {
                    // Partition 2's worm starts right after PGM2's end, while WormSize, RowSize
                    // and BytesPerAddr keep the values Init derived from partition 1.
                    WormStart = Data.GetMemDataEndAddr(RI4DataInterface.RI4MemTypes.RI_PGM2) + 1;
                    WormEnd = WormStart + (WormSize / BytesPerAddr) - 1;
                    LastRowStartAddr = WormEnd - RowSize + 1;
                }

                if (Data.GetHasWormMemory()) 
                {
                    switch (OpType) {
                        case write:
                        case verify:
                            AdjustWriteOperations(op);
                            break;
                        case read:
                            // On the first sub-operation, the caller's transfer list is emptied so
                            // that the adjusted transfers of each partition can be appended back
                            // in partition order.
                            if(firstTime && Data.IsInDualPanelMode())
                            {
                                OpInfo.clearTranfers(); // clear transfers if dual panel here since we will re-add below
                            }

                            AdjustReadOperations(op);

                            if(Data.IsInDualPanelMode())
                            {
                                // The read adjuster stores its results in op, a clone, so they are
                                // copied back to the caller's OpInfo here.
                                OpInfo.appendTransfers(op.GetTransfers());
                            }
                            break;
                        case blankcheck:
                            AdjustBlankCheckOperation(op);
                            break;
                        default:
                            // Operation types other than write, verify, read and blankcheck go to
                            // the device unchanged.
                            PgmHndlr.SendOperationDirect(op);
                            break;
                    }
                }
            }
            finally
            {
                // Runs even when an adjuster throws, so the next sub-operation and later calls
                // start again from partition 1's worm addresses.
                WormStart = Data.GetMemDataEndAddr(RI4DataInterface.RI4MemTypes.RI_PGM) + 1;
                WormEnd = WormStart + (WormSize / BytesPerAddr) - 1;
                LastRowStartAddr = WormEnd - RowSize + 1;
            }
            firstTime = false;
        }

        // A non-null value here means only one partition produced a write or verify, so it is sent
        // on its own.
        if(combineOps != null)
        {
            PgmHndlr.SendOperationDirect(combineOps);
            combineOps = null;
        }

    }
    /**
     * Returns a single-element list holding OpInfo itself outside dual-panel mode and for the
     * reset and blank-check operations. Otherwise it returns up to two new operations, partition 1
     * first, each built from cloned transfers.
     */
    protected ArrayList<OperationInfo> breakIntoIndividualPartitions(OperationInfo OpInfo)
    {
        ArrayList<OperationInfo> ops = new ArrayList<OperationInfo>();
        if(!Data.IsInDualPanelMode() || (OpInfo.GetOperationType().equals(OperationInfo.Operation.holdinreset)) || OpInfo.GetOperationType().equals(OperationInfo.Operation.releasefromreset) 
         || OpInfo.GetOperationType().equals(OperationInfo.Operation.blankcheck))
        {
            ops.add(OpInfo);
            return ops;
        }

        ArrayList<TransferInfo> allTIs = (ArrayList<TransferInfo>) OpInfo.GetTransfers();
        ArrayList<TransferInfo> p1TIs = new ArrayList<TransferInfo>();
        ArrayList<TransferInfo> p2TIs = new ArrayList<TransferInfo>();
        ArrayList<TransferInfo> otherTIs = new ArrayList<TransferInfo>();
        for(TransferInfo tI : allTIs)
        {
            // A Pgm or Cfg transfer lying wholly inside neither partition's range enters neither
            // list.
            if(tI.Type.equals(Type.Pgm))
            {
                if(tI.StartAddr >= Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_PGM)
                && tI.EndAddr <= Data.GetMemDataEndAddr(RI4DataInterface.RI4MemTypes.RI_PGM))
                {
                    p1TIs.add(tI.Clone());
                }
                if(tI.StartAddr >= Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_PGM2)
                && tI.EndAddr <= Data.GetMemDataEndAddr(RI4DataInterface.RI4MemTypes.RI_PGM2))
                {
                    p2TIs.add(tI.Clone());
                }
            }
            else if(tI.Type.equals(Type.Cfg))
            {
                if(tI.StartAddr >= Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_CFG)
                && tI.EndAddr <= Data.GetMemDataEndAddr(RI4DataInterface.RI4MemTypes.RI_CFG))
                {
                    p1TIs.add(tI.Clone());
                }
                if(tI.StartAddr >= Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_CFG2)
                && tI.EndAddr <= Data.GetMemDataEndAddr(RI4DataInterface.RI4MemTypes.RI_CFG2))
                {
                    p2TIs.add(tI.Clone());
                }
            }
            else
            {
                otherTIs.add(tI.Clone());
            }

        }

        // add all other type of tI to valid panel
        if(!(p1TIs.isEmpty()) && !(otherTIs.isEmpty()))
        {
            p1TIs.addAll(otherTIs);
        }
        else if(!(p2TIs.isEmpty()) && !(otherTIs.isEmpty()))
        {
            p2TIs.addAll(otherTIs);
        }
        else if(!(otherTIs.isEmpty()))
        {
            p1TIs.addAll(otherTIs);
        }

        if (!(p1TIs.isEmpty())) 
        {
            // The flags and production-program mode of the original request are carried into each
            // partition operation.
            ops.add(new OperationInfo(p1TIs, OpInfo.GetOperationType(), OpInfo.GetFlags(), OpInfo.GetProductionProgramMode()));
        }
        if (!(p2TIs.isEmpty())) 
        {
            ops.add(new OperationInfo(p2TIs, OpInfo.GetOperationType(), OpInfo.GetFlags(), OpInfo.GetProductionProgramMode()));
        }
        return ops;
    }
    
    /**
     * Returns true as soon as any Pgm transfer lies wholly inside PGM2 or any Cfg transfer lies
     * wholly inside CFG2. A transfer that only overlaps partition 2 does not count.
     */
    protected boolean IsForPartition2(OperationInfo OpInfo)
    {
        boolean retVal = false;
        ArrayList<TransferInfo> tIs;
        long p2Start = Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_PGM2);
        long p2End = Data.GetMemDataEndAddr(RI4DataInterface.RI4MemTypes.RI_PGM2);
        
        // check Pgm types
        if (OpInfo.HasMemType(MemoryTypes.Type.Pgm)) 
        {
            p2Start = Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_PGM2);
            p2End = Data.GetMemDataEndAddr(RI4DataInterface.RI4MemTypes.RI_PGM2);

            tIs = (ArrayList<TransferInfo>) OpInfo.GetTransfers(MemoryTypes.Type.Pgm);
            for (TransferInfo tI : tIs) 
            {
                if((tI.StartAddr >= p2Start)
                && (tI.EndAddr <= p2End))
                {
                    retVal = true;
                    break;
                }
            }
        }
        
        // check Cfg types
        if (OpInfo.HasMemType(MemoryTypes.Type.Cfg))
        {
            p2Start = Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_CFG2);
            p2End = Data.GetMemDataEndAddr(RI4DataInterface.RI4MemTypes.RI_CFG2);

            tIs = (ArrayList<TransferInfo>) OpInfo.GetTransfers(MemoryTypes.Type.Cfg);
            for(TransferInfo tI : tIs)
            {
                if((tI.StartAddr >= p2Start)
                && (tI.EndAddr <= p2End))
                {
                    retVal = true;
                    break;
                }
            }
        }

        return retVal;
    }
    
    /**
     * Config transfers are turned into mask-0x1 program transfers padded with blank words, so the
     * blank check covers them as program data. The list is modified in place.
     */
    protected void AdjustBlankCheckOperation(OperationInfo OpInfo) throws RI4ControllerException
    {                       
        // Check for the config being blank checked
        if(OpInfo.HasMemType(Type.Cfg) == true)
        {            
            ArrayList<TransferInfo> Transfers = (ArrayList<TransferInfo>)OpInfo.GetTransfers();
            for(TransferInfo TI : Transfers)
            {
                if(TI.Type.equals(Type.Cfg) == true)
                {
                    TI.Type = Type.Pgm;
                    TI.Mask |= 0x1;                    
                    // Example: a config range of 4 addresses with 2 PGM bytes per address gives an
                    // 8-byte buffer. Any bytes beyond the config data are filled with blank words
                    // by CopyConfigData.
                    int Size = (int)((TI.EndAddr - TI.StartAddr + 1) * Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_PGM));
                    byte[] Temp = new byte[Size];
                    CopyConfigData(TI.Data, Temp, 0);                    
                    TI.Data = Temp;                    
                }
            }
            
            // The replacement operation carries only the transfers and the operation type, not the
            // flags of OpInfo.
            PgmHndlr.SendOperationDirect(new OperationInfo(Transfers, OpInfo.GetOperationType()));
        }
        else
        {
            PgmHndlr.SendOperationDirect(OpInfo);
        }
    }
    
    /**
     * Example with LastRowStartAddr 960: a Pgm transfer ending at 960 does not count, but one
     * ending at 961 does. Any Cfg transfer counts.
     */
    protected boolean ContainsWormTransfers(ArrayList<TransferInfo> TIs)
    {
        boolean RetVal = false;
        for(TransferInfo TI : TIs)
        {
            if(TI.Type == Type.Cfg)
            {
                RetVal = true;
                break;
            }            
            if((TI.EndAddr > LastRowStartAddr) 
                    && (TI.Type.equals(Type.Pgm) == true))
            {
                RetVal = true;
                break;
            }            
        }
        
        return RetVal;
    }
    
    /**
     * When worm data is involved, the whole last row is read once, and the caller's transfers are
     * then replaced by the untouched transfers, the program part of that row and, if asked for,
     * the config decoded from the row's tail.
     */
    protected void AdjustReadOperations(OperationInfo OpInfo) throws RI4ControllerException
    {
        // Worm transfers need to be handled one of three ways.
        //1. Previous does the last row and read config data cannot 
        //     be read directly.
        //2. The Operation is only for the last row
        //3. The operation is for the last row and the previous rows.
     
        ArrayList<TransferInfo> TIs = (ArrayList<TransferInfo>)OpInfo.GetTransfers();
        ArrayList<TransferInfo> NewTIs = new ArrayList<TransferInfo>();      
        TransferInfo LastRow = null;
        int CfgIndex = Integer.MAX_VALUE;
        boolean ReadLastRow = false;
        boolean ReadCfgsOffOfTarget = false;
        // Sized to the worm area, which is the tail of the last row read below.
        byte[] CfgData = new byte[WormSize];
        boolean forPartition2 = false;
        boolean writeLastRow = false;
        
        if(IsForPartition2(OpInfo))
        {
            forPartition2 = true;
        }
        
        if(ContainsWormTransfers(TIs) == true)
        {
            // writeLastRow records whether program data in the last row was requested. ReadLastRow
            // can later also become true because of a config request.
            writeLastRow = ReadLastRow = breakOffLastPageIfNecessary(TIs);                            
            for(int i = 0; i < TIs.size(); i++)
            {
                // Only the first Cfg transfer is found and removed, since the config is rebuilt
                // from the row read rather than read directly.
                if(TIs.get(i).Type == Type.Cfg)
                {
                    CfgIndex = i;
                    ReadCfgsOffOfTarget = true;
                    ReadLastRow = true;
                    break;
                }
            }                        
                        
            if(CfgIndex != Integer.MAX_VALUE)
            {                
                TIs.remove(CfgIndex);                                
            }
            
            if(ReadLastRow == true)
            {
                // Beg equals LastRowStartAddr, and the buffer covers RowSize addresses up to
                // WormEnd.
                long Beg = (WormEnd + 1) - RowSize;                
                byte[] Buf = new byte[RowSize * BytesPerAddr];
                LastRow = new TransferInfo(Beg, WormEnd, Type.Pgm, Buf);
                LastRow.Mask |= 0x1;
                TIs.add(LastRow);                
            }
            
            // read the tis
            OperationInfo OpInfo2 = new OperationInfo(TIs, OperationInfo.Operation.read);
            OpInfo2.SetProductionProgramMode(OpInfo.GetProductionProgramMode());
            
            // Sends the read, which fills the transfers' data, including the whole-row buffer of
            // LastRow.
            PgmHndlr.SendOperationDirect(OpInfo2);
            
            // Copy in the data that was not worm data or config data
            ArrayList<TransferInfo> ReadTransfers = (ArrayList<TransferInfo>)OpInfo2.GetTransfers();
            // Keeps transfers of other memory types and program transfers ending before the last
            // row. The trimmed transfers from breakOffLastPageIfNecessary end at LastRowStartAddr
            // - 1 and are kept.
            for(TransferInfo RTI : ReadTransfers)
            {
                if((RTI.Type.equals(Type.Pgm) == false) 
                        && (RTI.Type.equals(Type.Cfg) == false))
                {
                    NewTIs.add(RTI);
                }
                else if((RTI.EndAddr < LastRowStartAddr) 
                        && (RTI.Type.equals(Type.Pgm) == true))
                {
                    NewTIs.add(RTI);
                }
            }
                        
            // LastRow is never null here: ContainsWormTransfers being true means there was a Cfg
            // transfer or a Pgm transfer that breakOffLastPageIfNecessary flags. Example: 64 * 2 -
            // 48 = 80, so bytes 0..79 are program data and 80..127 are worm data.
            int Index = LastRow.Data.length - WormSize;
            if(ReadCfgsOffOfTarget == true)
            {
                long Start, End;
                if(forPartition2)
                {
                    Start = Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_CFG2);
                    End = Data.GetMemDataEndAddr(RI4DataInterface.RI4MemTypes.RI_CFG2);
                }
                else
                {
                    Start = Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_CFG);
                    End = Data.GetMemDataEndAddr(RI4DataInterface.RI4MemTypes.RI_CFG);
                }
                Index = LastRow.Data.length - WormSize;                
                System.arraycopy(LastRow.Data, Index, CfgData, 0, WormSize);
                // The family converts the raw worm bytes into config layout, using the config
                // bytes per address.
                CfgData = Family.ConvertWormConfigReads(CfgData, Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_CFG));
                // The returned config transfer spans the whole CFG or CFG2 range of the matching
                // partition, whatever range was requested.
                NewTIs.add(new TransferInfo(Start, End, Type.Cfg, CfgData));
            }
            
            if(ReadLastRow == true && writeLastRow == true)
            {
                // A clone is used so that the buffer just read stays untouched while this entry is
                // narrowed to the program part, LastRowStartAddr..WormStart-1.
                LastRow = LastRow.Clone();
                LastRow.EndAddr = WormStart - 1;  
                // Arrays.copyOfRange ends before its end index, so this keeps the Index bytes of
                // the plain program part.
                LastRow.Data = Arrays.copyOfRange(LastRow.Data, 0, Index);
                NewTIs.add(LastRow);
            }                        
            
            // The caller's operation now holds the rebuilt transfer list.
            OpInfo.SetTransfers(NewTIs);
        }    
        else
        {
            // Without worm transfers, the read goes to the device as requested and fills OpInfo
            // directly.
            PgmHndlr.SendOperationDirect(OpInfo);
        }
    }
    
    /**
     * Trims a program transfer that crosses into the last row to end just before it, and drops a
     * transfer that starts inside the last row, since the caller reads the whole row. The
     * return value tells whether any last row program data was asked for.
     */
    protected boolean breakOffLastPageIfNecessary(ArrayList<TransferInfo> TIs)
    {
        TransferInfo ti;
        int index = Integer.MAX_VALUE;
        boolean readLastRow = false;
        
        for(int i = 0; i < TIs.size(); i++)
        {                            
            ti = TIs.get(i);
            if(ti.Type.equals(Type.Pgm))
            {
                if((ti.StartAddr < LastRowStartAddr) && 
                        (ti.EndAddr > LastRowStartAddr))
                {
                    ti.EndAddr = LastRowStartAddr - 1;
                    readLastRow = true;
                } 
                
                if(ti.StartAddr >= LastRowStartAddr)
                {
                    index = i;
                    readLastRow = true;
                }
            }                                
        }

        // Remove the original last row info struct. it will be enlarged
        if(index != Integer.MAX_VALUE)
        {
            // Only the last index recorded in the loop is removed.
            TIs.remove(index);                          
        }
        
        return readLastRow;
    }
    
    /**
     * Merges the caller's last-row program data and config data with what the device already
     * holds, then writes or verifies the whole last row as one mask-0x1 program transfer. Any part
     * the caller left out is taken from the device.
     */
    protected void AdjustWriteOperations(OperationInfo OpInfo) throws RI4ControllerException
    {        
        if(Data.GetHasWormMemory() == true)
        {
            // The clone keeps the original operation type and erase flag, because OpInfo may be
            // replaced below.
            OperationInfo SaveOp = OpInfo.Clone();
            OperationInfo.Operation Op = SaveOp.GetOperationType();

            // Get the last row program data.
            ArrayList<TransferInfo> Transfers = (ArrayList<TransferInfo>)OpInfo.GetTransfers();
            // This also cuts any program transfer that crosses LastRowStartAddr, leaving its
            // earlier part in Transfers.
            TransferInfo LastRow = GetLastRowTransfer(Transfers);
            TransferInfo Cfg = null;
            boolean SavePgm = false;
            boolean SaveCfg = false;
            byte[] OriginalCfgData = null;
            byte[] OriginalLastRowData = null;

            boolean LastRowIsEntirelyConfig = false;
            // A row-aligned worm leaves no program addresses in the last row, so config transfers
            // are simply retyped as program transfers.
            if(LastRowStartAddr == WormStart)
            {
                LastRowIsEntirelyConfig = true;

                ArrayList<TransferInfo> Ts = (ArrayList<TransferInfo>)OpInfo.GetTransfers();
                if(Ts != null)
                {
                    for(TransferInfo T : Ts)
                    {
                        if(T.Type.equals(Type.Cfg))
                        {
                            T.Mask |= 0x1;
                            T.Type = Type.Pgm;
                        }
                    }
                }

                OpInfo = new OperationInfo(Ts, OpInfo.GetOperationType());
            }

            if(OpInfo.HasMemType(Type.Cfg) == true)
            {
                // Only the first config transfer is used, and its bytes are copied before the list
                // is changed.
                Cfg = OpInfo.GetTransfers(Type.Cfg).iterator().next();
                OriginalCfgData = Arrays.copyOf(Cfg.Data, Cfg.Data.length);
            }

            // If there is only config, it can be programed/verified/mask programed/mask verified
            if(LastRow == null && (Cfg == null || LastRowIsEntirelyConfig == true))
            {
                PgmHndlr.SendOperationDirect(OpInfo);
            }
            else
            {
                ArrayList<byte[]> Data = null;

                if(LastRow != null)
                {
                    OriginalLastRowData = Arrays.copyOf(LastRow.Data, LastRow.Data.length);
                    Transfers.remove(LastRow);
                }

                if(Cfg != null)
                {
                    Transfers.remove(Cfg);
                }

                // With no last-row program data, a write or verify keeps the program bytes the
                // device already has.
                if(LastRow == null)
                {
                    if(Op.equals(OperationInfo.Operation.write) || Op.equals(OperationInfo.Operation.verify))
                    {
                        SavePgm = true;
                    }
                }       

                // With no config, a write keeps the device's existing worm bytes.
                if(Cfg == null)
                {
                    if(Op.equals(OperationInfo.Operation.write))
                    {
                        SaveCfg = true;
                    }
                }

                if(LastRow == null)
                {
                    // The placeholder spans only the program part of the last row, and its length
                    // decides where ReadLastRow splits the data.
                    int Temp = (int)this.Data.ConvertAddrs2Bytes(RI4DataInterface.RI4MemTypes.RI_PGM, LastRowStartAddr, WormStart - 1);
                    LastRow = new TransferInfo(LastRowStartAddr, WormStart - 1, Type.Pgm, new byte[Temp]);
                }

                // Element 0 holds the program bytes and element 1 holds the WormSize worm bytes of
                // the device's current last row.
                Data = ReadLastRow(LastRow, SaveOp.GetEraseBeforeProgram());                

                byte[] CombinedData = new byte[Data.get(0).length + Data.get(1).length];

                // The merged transfer runs from the start of the last row to WormEnd.
                LastRow = new TransferInfo(LastRow.StartAddr, WormEnd, Type.Pgm, CombinedData);
                LastRow.Mask |= 0x1;

                if(OpInfo.GetOperationType().equals(OperationInfo.Operation.write) 
                        || OpInfo.GetOperationType().equals(OperationInfo.Operation.verify))
                {   
                    if(SavePgm == true)
                    {
                        System.arraycopy(Data.get(0), 0, CombinedData, 0, Data.get(0).length);
                    }
                    else
                    {
                        System.arraycopy(OriginalLastRowData, 0, CombinedData, 0, OriginalLastRowData.length);
                    }
                    // Requested config is copied after the program bytes, and any shortfall is
                    // padded with blank words. Otherwise the device's worm bytes are kept.
                    if(SaveCfg == false && OriginalCfgData != null)
                    {                                
                        CopyConfigData(OriginalCfgData, CombinedData, Data.get(0).length);
                    }
                    else
                    {
                        System.arraycopy(Data.get(1), 0, CombinedData, Data.get(0).length, Data.get(1).length);
                    }
                }            

                // The merged row is placed among the transfers in address order before sending.
                CombineTransfers(Transfers, LastRow);

                if(this.Data.IsInDualPanelMode())
                {
                    combineDualPartitionOperations(Transfers, Op);
                }
                else
                {
                    PgmHndlr.SendOperationDirect(new OperationInfo(Transfers, Op));
                }
            }
                
        }
    }    

    /**
     * The first partition's result is stored, and the second call appends its transfers and sends
     * both as one operation. AdjustOperation flushes a lone stored result.
     */
    protected void combineDualPartitionOperations(ArrayList<TransferInfo> transfers, OperationInfo.Operation op) throws RI4ControllerException {
        if(combineOps == null)
        {
            combineOps = new OperationInfo(transfers, op);
        }
        else
        {
            combineOps.appendTransfers(transfers);
            PgmHndlr.SendOperationDirect(combineOps.Clone());
            combineOps = null;
        }

    }

    /**
     * Copies CfgSource to DestIndex, then fills the remaining whole words with the PGM blank
     * value. Example: a 48-byte destination, DestIndex 0, a 40-byte source and 2 bytes per word
     * give 4 blank words at bytes 40..47.
     */
    protected void CopyConfigData(byte[] CfgSource, byte[] CfgDest, int DestIndex)
    {
        int LeftOverBytes = CfgDest.length - DestIndex - CfgSource.length;               
        int LeftOverIndex = DestIndex + CfgSource.length;
        int BytesPerWord = (int)Data.GetMemDataBytesPerWord(RI4DataInterface.RI4MemTypes.RI_PGM);
        // Trailing bytes that do not make a whole word are left as they were.
        int NumWords = LeftOverBytes/BytesPerWord;
        long BlankVal = Data.GetMemDataBlankVal(RI4DataInterface.RI4MemTypes.RI_PGM);
        byte[] Buf = null;
        
        System.arraycopy(CfgSource, 0, CfgDest, DestIndex, CfgSource.length);
        
        for(int i = 0; i < NumWords; i++)
        {
            switch(BytesPerWord)
            {
                case 1:
                    Buf = new byte[1];
                    Buf[0] = (byte)BlankVal;
                    break;
                case 2:
                    Buf = Con.ShortToBuf((short)BlankVal);
                    break;
                case 4:
                    Buf = Con.IntToBuf((int)BlankVal);
                    break;
                default:
                    break;
            }        
            
            System.arraycopy(Buf, 0, CfgDest, LeftOverIndex, Buf.length);
            LeftOverIndex += BytesPerWord;
        }
    }
    
    /**
     * Inserts TI before the first transfer of the same type with a larger EndAddr, or at the end
     * if there is none. Example: same-type ends 100 and 300 put a transfer ending at 200 between
     * them.
     */
    protected void CombineTransfers(ArrayList<TransferInfo> TIs, TransferInfo TI)
    {
        int i = 0;
        for(TransferInfo T : TIs)
        {
            if((T.Type == TI.Type))            
            {
                if(T.EndAddr > TI.EndAddr)
                {
                    break;
                }
            }
            i++;
        }
        
        TIs.add(i, TI);
    }        
    
    /**
     * Returns the last-row part of the first program transfer ending after LastRowStartAddr,
     * always starting at LastRowStartAddr, or null. That transfer is removed from TIs, and any
     * part before the row is put back in its place.
     */
    protected TransferInfo GetLastRowTransfer(ArrayList<TransferInfo> TIs)
    {
        TransferInfo RetVal = null;
        
        int i = 0;
        TransferInfo First = null;
        TransferInfo Second = null;
        Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_PGM);
        
        for(TransferInfo TI : TIs)
        {
            if((TI.EndAddr > LastRowStartAddr) 
                    && (TI.Type.equals(Type.Pgm) == true))
            {
                if(TI.StartAddr < LastRowStartAddr)
                {
                    ArrayList<TransferInfo> Split = HM.SplitTransferInfo(TI, LastRowStartAddr, BytesPerAddr);
                    First = Split.get(0);
                    Second = Split.get(1);
                }
                else
                {
                    // Example: LastRowStartAddr 960, a transfer 970..1000, 2 bytes per address:
                    // Size = 41 * 2 = 82 and Index = 20, so bytes 0..19 stay zero.
                    int Size = (int) ((TI.EndAddr - LastRowStartAddr + 1) * BytesPerAddr);
                    int Index = (int) ((TI.StartAddr - LastRowStartAddr) * BytesPerAddr);
                    byte[] Buf = new byte[Size];        
                    System.arraycopy(TI.Data, 0, Buf, Index, TI.Data.length);             
                    Second = new TransferInfo(LastRowStartAddr, TI.EndAddr, Type.Pgm, Buf);                   
                }     
                
                RetVal = Second;
                break;
            }            
            i++;
        }    
        
        // i equals the list size when no transfer matched, so nothing is removed.
        if(i < TIs.size())
        {
            TIs.remove(i);
        }
                            
        if(First != null)
        {
            TIs.add(i, First);
        }        
                            
        return RetVal;
    }
    
    /**
     * Reads LastRowStartAddr..WormEnd as one mask-0x1 program transfer and splits the bytes at
     * LastRow.Data.length into program and worm parts.
     */
    protected ArrayList<byte[]> ReadLastRow(TransferInfo LastRow, boolean Erase) throws RI4ControllerException
    {             
        int PgmSize = LastRow.Data.length;
        byte[] Buf = new byte[PgmSize + WormSize];
        Arrays.fill(Buf, (byte)0xff); // preset to 0xff so bytes not filled by the read stay blank
        ArrayList<byte[]> Data = new ArrayList<byte[]>();
        
        ArrayList<TransferInfo> T = new ArrayList<TransferInfo>();
        T.add(new TransferInfo(LastRow.StartAddr, WormEnd, Type.Pgm, Buf, 0x1));
        OperationInfo OI = new OperationInfo(T, OperationInfo.Operation.read);
        // The production-program mode is the opposite of the handler's debug mode.
        OI.SetProductionProgramMode(!PgmHndlr.DebugMode);
        if(Erase == true)
        {               
            OI.SetEraseBeforeProgram(true);
        }
        
        PgmHndlr.SendOperationDirect(OI);
        
        ArrayList<TransferInfo> TI = (ArrayList<TransferInfo>)OI.GetTransfers();
        // Bytes up to PgmSize are the program part, and the next WormSize bytes are the worm part.
        byte[] PgmData = Arrays.copyOfRange(TI.get(0).Data, 0, PgmSize);
        byte[] CfgData = Arrays.copyOfRange(TI.get(0).Data, PgmSize, PgmSize + WormSize);
        
        Data.add(PgmData);
        Data.add(CfgData);
        return Data;
    }
            
    /**
     * Address fields stay at Long.MAX_VALUE unless Init finds worm memory. AdjustOperation
     * temporarily moves them to partition 2.
     */
    protected long LastRowStartAddr = Long.MAX_VALUE;
    protected long WormStart = Long.MAX_VALUE;
    protected long WormEnd = Long.MAX_VALUE;    
    protected int BytesPerAddr;
    protected int RowSize;
    /**
     * The number of worm bytes from WormStart to the end of its row, counted in bytes rather than
     * addresses.
     */
    protected int WormSize;    
    protected Converters Con = new Converters();
    protected HelpfulMethods HM = new HelpfulMethods();
    RI4FamilyInterface Family;
    protected RI4DataInterface Data;
    protected MemoryHandler MemHandlr;
    protected ProgramHandler PgmHndlr;
    /**
     * A pending dual-panel write operation, held between the two partition calls of one
     * AdjustOperation.
     */
    OperationInfo combineOps = null;
}
