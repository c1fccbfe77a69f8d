package com.microchip.mplab.mdbcore.TargetMemoryTransferMgr;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;

import java.util.ArrayList;
import java.util.Arrays;

public class TargetMemoryTransferMgr implements Party 
    {
    public TargetMemoryTransferMgr()
        {
        }
    public TargetMemoryTransferMgr(MemoryTransfer[] Transfers) throws IllegalArgumentException
        {
        AddTransfers(Transfers);
        }
    
    public TargetMemoryTransferMgr(ArrayList<MemoryTransfer> Transfers) throws IllegalArgumentException
        {
        AddTransfers(Transfers);
        }
    /** MemType is the type of memory to transfer */
    /** StartAddress is the address to start reading */
    /** NumBytes is the number of bytes to read from memory */
    /** Data is copied into the returned transfers. If this is null, nothing is copied. */
    public MemoryTransfer[] GetTransfers(
        Class MemType,
        long StartAddress,
        long NumBytes,
        byte[] Data)
        {
        MemoryTransfer[] Transfers = null;
        // This is 0 when no stored transfer has this memory type, and in that case null is
        // returned.
        int BytesPerAddr = GetBytesPerAddr(MemType);
        // EndAddress is later set to StartAddress + NumBytes / BytesPerAddr - 1. For example, 8
        // bytes at 2 bytes per address starting at 0x100 end at 0x103. Leftover bytes that don't
        // fill a whole address are dropped.
        long EndAddress = 0;
        ArrayList<MemoryTransfer> MTL = new ArrayList<MemoryTransfer>();
        MemoryTransfer Temp = null;
        int Size = 0;
    
        // Make sure transfer manager has transfers
        if (MgrTransfers.size() > 0)
        {
            // Make sure memory type is valid
            if (BytesPerAddr > 0)
            {
                // Determine the ending address
                EndAddress = StartAddress + (NumBytes / BytesPerAddr) - 1;

                // Get the transfers, if any, in range
                Transfers = GetContainedTransfers(MemType, StartAddress, EndAddress);
    
                // If there are any transfers in memory type and range...
                if (Transfers != null)
                    {
                    // Convert to list so we can alter entries
                    for (MemoryTransfer MT : Transfers)
                        {
                        // MTL holds clones, so trimming and inserting here never alters the master
                        // list.
                        MTL.add(MT);
                        }
    
                    // Check for FromStartAddr < range start address
                    if (MTL.get(0).FromStartAddr < StartAddress)
                        {
                        // Modify the transfer
                        MTL.get(0).SetNewRange(StartAddress, MTL.get(0).FromEndAddr);
                        }
                    // Check for FromEndAddr > RangeEndAddr
                    if (MTL.get(Transfers.length - 1).FromEndAddr > EndAddress)
                        {
                        // Trim the transfer down to the range end
                        MTL.get(Transfers.length - 1).SetNewRange(
                            MTL.get(Transfers.length - 1).FromStartAddr,
                            EndAddress);
                        }
                    // Check for temp transfer at beginning
                    if (StartAddress < MTL.get(0).FromStartAddr)
                        {
                        //  Create temp transfer and add to front of list
                        Temp = new MemoryTransfer(
                            MemType,
                            StartAddress,
                            MTL.get(0).FromStartAddr - 1,
                            StartAddress,
                            BytesPerAddr, 0);
    
                        // This fills the part of the range before the first stored transfer. Its
                        // from and to addresses are the same.
                        MTL.add(0, Temp);
                        }
                    // Check for temp transfer at end
                    if (EndAddress > MTL.get(MTL.size() - 1).FromEndAddr)
                        {
                        //  Create temp transfer and add to end of list
                        Temp = new MemoryTransfer(
                            MemType,
                            MTL.get(MTL.size() - 1).FromEndAddr + 1,
                            EndAddress,
                            MTL.get(MTL.size() - 1).FromEndAddr + 1,
                            BytesPerAddr, 0);
    
                        MTL.add(MTL.size(), Temp);
                        }
    
                    // Check for gaps and create temp transfers as needed
                    // List changes as we go along, so stored size doesn't change
                    Size = MTL.size() - 1;
                    // For example, entries 0x00..0x0F and 0x20..0x2F get a filler 0x10..0x1F
                    // inserted at i + 1. Then i++ skips the filler, and Size++ keeps the last pair
                    // reachable.
                    for (int i = 0; i < Size; i++)
                        {
                        // If first range end address + 1 !=
                        // second range start address
                        if (MTL.get(i).FromEndAddr != MTL.get(i + 1).FromStartAddr - 1)
                            // Then there's a gap between them
                            {
                            // Create temp transfer and insert into Transfers
                            // between ranges
                            Temp = new MemoryTransfer(
                                MemType,
                                MTL.get(i).FromEndAddr + 1,
                                MTL.get(i + 1).FromStartAddr - 1,
                                MTL.get(i).FromEndAddr + 1,
                                BytesPerAddr, 0);
                            MTL.add(i + 1, Temp);
    
                            // The list size changed so move forward
                            // so we don't pick up the same gap
                            i++;
    
                            // The list size changed so adjust limit appropriately
                            Size++;
                            }
                        }
    
                    // Convert list to array
                    Transfers = MTL.toArray(Transfers);
                    }
                }
            // Otherwise, memory type not found so just return null
            }
         
        // Otherwise, transfer list is empty so just return null
         
        // Check if we have a data buffer already or not
        if ((Transfers != null) && (Data != null))
        {
            int i = 0;
            // Data is consumed in transfer order: each transfer takes the next BytesToTransfer
            // bytes. Data must therefore hold at least the sum of those sizes.
            for (MemoryTransfer RetTransfers : Transfers)
                {
                System.arraycopy(Data, i, RetTransfers.Data, 0, (int)RetTransfers.BytesToTransfer);
                i += RetTransfers.BytesToTransfer;
                }
        }
    
        // Null is returned when the manager is empty, when the memory type is unknown, or when
        // nothing lies in range.
        return Transfers;
        }
    
    /** This finds and returns clones of transfers that
     are completely contained, start-within, and end-within
     (as long as there's at least one byte in the range),
     sorted by start address. Returns null if none match. */
    protected MemoryTransfer[] GetContainedTransfers(Class MemType, long StartAddr, long EndAddr)
        {
        // Collect the matching transfers in a list
        ArrayList<MemoryTransfer> Transfers = new ArrayList<MemoryTransfer>(MgrTransfers.size());
    
        MemoryTransfer[] TArray = null;
        
        // If transfers exist...
        if (MgrTransfers.size() != 0)
        {
            // Loop through all the transfers
            for (int i = 0; i < MgrTransfers.size(); i++)
            {
                // And memory type matches...
                if (MgrTransfers.get(i).MemType == MemType)
                {
                    // Check for from start within transfer range
                    if (((MgrTransfers.get(i).FromStartAddr >= StartAddr) &&
                        (MgrTransfers.get(i).FromStartAddr <= EndAddr)) ||
                            
                        // Check for from end within transfer range
                        ((MgrTransfers.get(i).FromEndAddr >= StartAddr) &&
                        (MgrTransfers.get(i).FromEndAddr <= EndAddr)))
                        {
                        // Add that range to the transfer to return
                        Transfers.add(MgrTransfers.get(i).Clone());
                        }
                    // Check for transfer start within from range
                        else if ((StartAddr >= MgrTransfers.get(i).FromStartAddr) &&
                        (StartAddr <= MgrTransfers.get(i).FromEndAddr) ||
                        // Check for transfer end within from range
                        (EndAddr >= MgrTransfers.get(i).FromStartAddr) &&
                        (EndAddr <= MgrTransfers.get(i).FromEndAddr))
                        {
                        // Add that range to the transfer to return
                        Transfers.add(MgrTransfers.get(i).Clone());
                        }
                }
            }
    
            // If matching transfers were found...
            if (Transfers.size() > 0)
            {
                // Convert list to array
                TArray = new MemoryTransfer[Transfers.size()];
                TArray = Transfers.toArray(TArray);
                TArray = Sort(TArray);
            }
        }      
        return TArray;
        }
    
    /**
     * This is a bubble sort by FromStartAddr on a copy. The input array is left as given, and
     * entries with equal starts keep their order.
     */
    protected MemoryTransfer[] Sort(MemoryTransfer[] Transfers)
        {
        MemoryTransfer[] NewArray = new MemoryTransfer[Transfers.length];
        System.arraycopy(Transfers, 0, NewArray, 0, Transfers.length);
        for (int i=0; i<NewArray.length; i++)
            {
            for (int x=0; x<NewArray.length-1; x++)
                {
                if (NewArray[x].FromStartAddr > NewArray[x+1].FromStartAddr)
                    {
                    MemoryTransfer Temp = NewArray[x];
                    NewArray[x] = NewArray[x+1];
                    NewArray[x+1] = Temp;
                    }
                }
            }
        return NewArray;
        }
    
    /** Bytes per address of the first transfer with the given memory type, or 0 if none */
    protected int GetBytesPerAddr(Class Type)
        {
        int RetVal = 0;
        for (MemoryTransfer MT : MgrTransfers)
            {
            if (MT.MemType == Type)
                {
                RetVal = MT.BytesPerAddr;
                break;
                }
            }
        return RetVal;
        }
    
    
    /** Get data for a read operation */
    public byte[] GetReadData(MemoryTransfer[] Transfers)
        {
        byte[] Buf = null;
        int i = 0;
        long BufSize = 0;
        // The buffer is laid out by ascending FromStartAddr, whatever order the caller's array is
        // in.
        MemoryTransfer[] NewTransfers = Sort(Transfers);
        // Set the data size
        for (MemoryTransfer MT : NewTransfers)
            {
            BufSize += MT.BytesToTransfer;
            }
    
        // Allocate the return buffer
        Buf = new byte[(int)BufSize];
    
        // Get all the data
        for (MemoryTransfer MT : NewTransfers)
            {
            System.arraycopy(MT.Data, 0, Buf, i, (int)MT.BytesToTransfer);
            i += MT.BytesToTransfer;
            }
        return Buf;
        }
    
    public void AddTransfers(MemoryTransfer[] Transfers) throws IllegalArgumentException
        {
        // Transfers are added one at a time. An exception stops the loop, and the transfers added
        // before it stay added.
        for (MemoryTransfer Transfer : Transfers)
        {
            InternalAddTransfer(Transfer);
        }
        }
    
    public void AddTransfers(ArrayList<MemoryTransfer> Transfers) throws IllegalArgumentException
        {
        MemoryTransfer[] MT = new MemoryTransfer[Transfers.size()];
        MT = Transfers.toArray(MT);
        AddTransfers(MT);
        }
    
    public void AddTransfer(MemoryTransfer Transfer) throws IllegalArgumentException
        {
        MemoryTransfer[] MT = new MemoryTransfer[1];
        MT[0] = Transfer;
        AddTransfers(MT);
        }
    
    public void RemoveTransfer(MemoryTransfer Transfer)
        {
        MemoryTransfer[] MT = new MemoryTransfer[1];
        MT[0] = Transfer;
        RemoveTransfers(MT);
        }
    
    public void RemoveTransfers(MemoryTransfer[] Transfers)
        {
        for (MemoryTransfer MT : Transfers)
        {
            InternalRemoveTransfer(MT);
        }
        // Recreate regardless whether something was removed or not
        RemoveAll();
        // A merged entry in MgrTransfers cannot be split back into its parts. Instead, the master
        // list is rebuilt by re-adding every remaining original. SaveOffOriginal finds each of
        // them already present, so OriginalTransfers does not grow.
        AddTransfers(OriginalTransfers);
        }
    
    public void RemoveTransfers(ArrayList<MemoryTransfer> Transfers)
        {
        MemoryTransfer[] MT = new MemoryTransfer[Transfers.size()];
        MT = Transfers.toArray(MT);
        RemoveTransfers(MT);
        }
    
    protected void InternalRemoveTransfer(MemoryTransfer Transfer)
        {
        // Have to remember the index and then take care of the removal outside
        // of the foreach loop as we can't modify the loop's state (or it won't work)
        int Index = 0;
        int RemoveIndex = 0;
        boolean Remove = false;
        // Look for transfer in the list
        for (MemoryTransfer MT : OriginalTransfers)
            {
            // Only the first transfer equal to the argument is removed.
            if (Transfer.equals(MT))
                {
                RemoveIndex = Index;
                Remove = true;
                break;
                }
            Index++;
            }
        // If we found it...
        if (Remove)
            {
            // Remove it
            OriginalTransfers.remove(RemoveIndex);
            }
        }
    
    public void RemoveAll()
        {
        // Only the merged list is cleared. OriginalTransfers is kept, and RemoveTransfers relies
        // on it to rebuild.
        MgrTransfers.clear();
        }

    protected void InternalAddTransfer(MemoryTransfer Transfer) throws IllegalArgumentException
        {
        int RemoveIndex = 0;
        ArrayList<Integer> RemoveIndecies = new ArrayList<Integer>(MgrTransfers.size());
        boolean Remove = false;
        // MT is the working copy that gets widened and merged. The Transfer argument is what gets
        // stored in OriginalTransfers, so a rebuild replays the inputs rather than the merged
        // result.
        MemoryTransfer MT = Transfer.Clone();
        long[] ToStartAddrs;
        int RemDecrement = 0;
        long[] AdjustedAddrs;
    
            // Check for null input
            if (Transfer == null)
            {
            throw new IllegalArgumentException("Transfer is null");
            }
    
            // Check for from start > end
            if (Transfer.FromStartAddr > Transfer.FromEndAddr)
            {
            throw new IllegalArgumentException("Start address > end address");
            }
    
            // Make sure the ToStartAddrs do not overlap themselves
            if (Transfer.ToStartAddrs.length > 1)
            {
                // This sorts the caller's own ToStartAddrs array in place.
                Arrays.sort(Transfer.ToStartAddrs);
                for (int i = 1; i < Transfer.ToStartAddrs.length; i++)
            {
                // Each destination copy occupies FromEndAddr - FromStartAddr + 1 addresses, so
                // neighbouring ToStartAddrs must be further apart than the span. For example, From
                // 0x10..0x1F with ToStartAddrs 0x100 and 0x110 differ by 16 and pass, while 0x100
                // and 0x10F differ by 15 and are rejected.
                if (Transfer.ToStartAddrs[i] - Transfer.ToStartAddrs[i - 1] <= Transfer.FromEndAddr - Transfer.FromStartAddr)
            {
                throw new IllegalArgumentException("ToStartAddrs" + " are too close together");
            }
            } 
            }
    
            // Loop through transfers
            for (MemoryTransfer T : MgrTransfers)
            {
            // Stop if the transfer is already in the list
            if (T.equals(MT) || MT == null)
            {
                return;
            }
    
            // Make sure the ToStartAddrs of transfer are sorted for later usage
            Arrays.sort(MT.ToStartAddrs);
    
            // If transfer is of same memory type and user type
                if ((MT.MemType == T.MemType) && (MT.UserType == T.UserType))
            {
            // Make sure bytes per addr is the same for this memory type,
            // as that should never change once set
            if (MT.BytesPerAddr != T.BytesPerAddr)
            {
                throw new IllegalArgumentException("Bytes per address not equal for same memory regions");
            }
    
                // Check if from start address in original range
                if ((MT.FromStartAddr >= T.FromStartAddr) && (MT.FromStartAddr <= T.FromEndAddr) &&
                        // Check if from end address in original range
                            (MT.FromEndAddr <= T.FromEndAddr) && (MT.FromEndAddr >= T.FromStartAddr))
            {
                if (MT.UserType != T.UserType)
                {
                throw new IllegalArgumentException("Same address range but different user type");
                }
    
                // The new range lies inside T, so T's ToStartAddrs are updated in place in the
                // master list and nothing new is added.
                if ((ToStartAddrs = AdjustToStartAddrs(T, MT)) != null)
                {
            // Already covered by an existing transfer, so merge the
            // ToStartAddrs into it and exit without adding a new entry
            T.ToStartAddrs = ToStartAddrs;
                    SaveOffOriginal(Transfer);
                    return;
                }
                else
                {
                // Set for exception
                throw new IllegalArgumentException("Overlapping ranges with conflicting ToStartAddrs");
                }
            }
    
            // Check if original range in range of new range
                    else if ((T.FromStartAddr >= MT.FromStartAddr) && (T.FromStartAddr <= MT.FromEndAddr) &&
                            // Check if original end in range of new range
                    (T.FromEndAddr <= MT.FromEndAddr) && (T.FromEndAddr >= MT.FromStartAddr))
            {
            if (MT.UserType != T.UserType)
            {
                throw new IllegalArgumentException("Same address range but different user type");
            }
    
            // T lies inside the new range, so T is marked for removal and MT takes the merged
            // destinations. The loop continues, so later checks see the updated MT.
            if ((ToStartAddrs = AdjustToStartAddrs(T, MT)) != null)
                {
            MT.ToStartAddrs = ToStartAddrs;
            if (!RemoveIndecies.contains(RemoveIndex))
            {
                    RemoveIndecies.add(RemoveIndex);
            }
                }
            else
                {
            throw new IllegalArgumentException("Overlapping ranges with conflicting ToStartAddrs");
            }
            }
    
            // Check if addresses abut and can be consolidated
            if ((MT.FromStartAddr == T.FromEndAddr + 1) && (MT.UserType == T.UserType))
            {
            // Make sure the ToStartAddrs are compatible
            if ((ToStartAddrs = AdjustToStartAddrs(T, MT)) != null)
            {
                // Consolidate
                MT.ToStartAddrs = ToStartAddrs;
                // The new range starts right after T, so T's range is absorbed. For example, T
                // 0x00..0x0F plus MT 0x10..0x1F gives 0x00..0x1F. If the destinations are
                // incompatible, both are kept without an exception.
                MT.FromStartAddr = T.FromStartAddr;
                if (!RemoveIndecies.contains(RemoveIndex))
                    {
                RemoveIndecies.add(RemoveIndex);
                }
            }
            }
    
            if ((MT.FromEndAddr == T.FromStartAddr - 1) && (MT.UserType == T.UserType))
                {
                // Make sure the ToStartAddrs are compatible
            if ((AdjustedAddrs = AdjustToStartAddrs(T, MT)) != null)
                {
            // Consolidate
            MT.ToStartAddrs = AdjustToStartAddrs(T, MT);
            // This is the mirror case: the new range ends right before T, so MT is extended up to
            // T's end.
            MT.FromEndAddr = T.FromEndAddr;
            if (!RemoveIndecies.contains(RemoveIndex))
                {
                RemoveIndecies.add(RemoveIndex);
                }
                }
            }
    
    
                if ((MT.FromStartAddr >= T.FromStartAddr) && (MT.FromStartAddr <= T.FromEndAddr))
            {
                if (MT.UserType != T.UserType)
            {
            throw new IllegalArgumentException("Same address range but different user type");
            }
    
                // MT may already have been widened by the checks above, so these overlap tests see
                // the widened range. Here the arguments are passed in the order MT, T.
                if ((AdjustedAddrs = AdjustToStartAddrs(MT, T)) != null)
            {
            MT.FromStartAddr = T.FromStartAddr;
    
            // Keep whichever end is higher, so the merged range covers the union of both.
            if (MT.FromEndAddr < T.FromEndAddr)
                {
            MT.FromEndAddr = T.FromEndAddr;
            }
    
            MT.ToStartAddrs = AdjustedAddrs;
    
            if (!RemoveIndecies.contains(RemoveIndex))
                {
            RemoveIndecies.add(RemoveIndex);
                }
            }
            else
            {
            throw new IllegalArgumentException("Overlapping ranges with conflicting ToStartAddrs");
            }
            }
    
            if ((MT.FromEndAddr <= T.FromEndAddr) && (MT.FromEndAddr >= T.FromStartAddr))
            {
            if (MT.UserType != T.UserType)
                {
                throw new IllegalArgumentException("Same address range but different user type");
            }
    
                if ((AdjustedAddrs = AdjustToStartAddrs(MT, T)) != null)
                {
            MT.FromEndAddr = T.FromEndAddr;
    
            // Keep whichever start is lower, so the merged range covers the union of both.
            if (MT.FromStartAddr > T.FromStartAddr)
                {
            MT.FromStartAddr = T.FromStartAddr;
            }
    
            MT.ToStartAddrs = AdjustedAddrs;
    
            if (!RemoveIndecies.contains(RemoveIndex))
                {
            RemoveIndecies.add(RemoveIndex);
                }
            }
            else
            {
            throw new IllegalArgumentException("Overlapping ranges with conflicting ToStartAddrs");
            }
            }
            }
    
            // RemoveIndex tracks T's position in MgrTransfers and advances once per entry.
            RemoveIndex++;
            }
            // We made it through the list without hitting anything identical
            // but we don't know if we updated a range or not yet
    
            // Sort the indices of the merged transfers
            Integer [] RemArray = new Integer[RemoveIndecies.size()];
            RemArray = RemoveIndecies.toArray(RemArray);
            Arrays.sort(RemArray);
            // Remove in ascending order, adjusting for entries already removed
    
            for (int Rem : RemArray)
            {
            // Rem is an unboxed int, so this calls remove(int index), not remove(Object). Indices
            // are removed in ascending order and each one is shifted down by the count already
            // removed: indices 1 and 3 become remove(1) then remove(2).
            MgrTransfers.remove(Rem - RemDecrement);
            RemDecrement++;
            }
    
            // Set all the sizes and data
            if ( MT != null)
            {
                // The size is recomputed from the final merged range. For example, 0x00..0x1F at 2
                // bytes per address gives 64 bytes. Data is reallocated to that length.
                MT.BytesToTransfer = (int)((MT.FromEndAddr - MT.FromStartAddr + 1) *  MT.BytesPerAddr);
                MT.Data = new byte[(int)  MT.BytesToTransfer];
            MgrTransfers.add(MT);
                // Skipped if an equal transfer is already recorded, so re-adding the originals
                // during a rebuild does not duplicate them.
                SaveOffOriginal(Transfer);
            }
    
    }
    
        protected void SaveOffOriginal(MemoryTransfer Transfer)
            {
            // Make sure transfer isn't already in list
            for (MemoryTransfer MT : OriginalTransfers)
            {
            if (MT.equals(Transfer))
            {
                    return;
                }
            }
    
            // Add the transfer to the list
            OriginalTransfers.add(Transfer.Clone());
        }
    
        /**
         * Merges the ToStartAddrs of two transfers of the same memory type. Returns null unless
         * both ranges shift addresses by the same amount, meaning the To[0] difference must equal
         * the FromStartAddr difference. For example, From 0x10 to {0x110} and From 0x20 to {0x120}
         * both shift by 0x100 and can merge. Both arrays must have at least one entry and be
         * sorted ascending, because entries are paired by index.
         */
        protected long[] AdjustToStartAddrs(MemoryTransfer Transfer1, MemoryTransfer Transfer2)
        {
            long[] BigNums = Transfer1.ToStartAddrs;
            long[] SmallNums = Transfer2.ToStartAddrs;
    
            long Offset = 0;
    
            // Set the offset between the first ToStartAddrs of both transfers
            if (Transfer1.ToStartAddrs[0] != Transfer2.ToStartAddrs[0])
            {
                // Check for higher ToStartAddr in transfer2
                if (Transfer1.ToStartAddrs[0] < Transfer2.ToStartAddrs[0])
                {
                    // Get difference and key on number
                    Offset = Transfer2.ToStartAddrs[0] - Transfer1.ToStartAddrs[0];
                }
                else
                {
                    // Get difference and key on smaller number
                    Offset = Transfer1.ToStartAddrs[0] - Transfer2.ToStartAddrs[0];
                }
            }
    
            // Use the one with the longer length as the key
            if (Transfer1.ToStartAddrs.length < Transfer2.ToStartAddrs.length)
                {
                    BigNums = Transfer2.ToStartAddrs;
                    SmallNums = Transfer1.ToStartAddrs;
                }
    
            // Check if starting addresses of from ranges are the same distance
            // from the starting addresses of the to ranges
            if ((Transfer1.ToStartAddrs[0] - Transfer2.ToStartAddrs[0]) != (Transfer1.FromStartAddr - Transfer2.FromStartAddr))
            {
                return null;
            }
    
            long[] NewNums = new long[BigNums.length];
            int i = 0;
            // Get the smallest numbers in common
            for (i = 0; i < SmallNums.length; i++)
            {
                // Over the shared length, keep the lower destination of each pair.
                if (SmallNums[i] <= BigNums[i])
                {
                    NewNums[i] = SmallNums[i];
                }
                else
                {
                    NewNums[i] = BigNums[i];
                }
            }
    
            // Get the remainder from the longer array
            for (; i < BigNums.length; i++)
            {
                // Tail entries come only from the longer array. When the longer array starts
                // higher, they are moved down by the gap between the first entries. For example,
                // Big {0x120, 0x220} and Small {0x110} give Offset 0x10 and the result {0x110,
                // 0x210}.
                NewNums[i] = BigNums[i];
                if (BigNums[0] > SmallNums[0])
                    {
                    NewNums[i] -= Offset;
                    }
            }
    
            return NewNums;
        }

        /**
         * The manager keeps all its state in its own lists, so there is nothing to set up when
         * engaged or release when dismissed.
         */
        public void Engage(Assembly assembly)
                throws PartyException {
        
    }
    public void Dismiss(){
        
    }
    
        class TransferPos
            {
            public TransferPos(MemoryTransfer MT, int Pos)
                {
                Transfer = MT;
                Position = Pos;
                }
            public MemoryTransfer Transfer;
            int Position;
            }

        // The master list that keeps the original address and to mapping
        ArrayList<MemoryTransfer> MgrTransfers = new ArrayList<MemoryTransfer>();
        
        // The transfers as originally added, used to rebuild the master list
        // after transfers are removed
        ArrayList<MemoryTransfer> OriginalTransfers = new ArrayList<MemoryTransfer>();
    }
