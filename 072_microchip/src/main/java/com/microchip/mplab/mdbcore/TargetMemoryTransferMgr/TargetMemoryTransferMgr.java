/*
 * Keeps a registry of memory transfers and answers address-range requests with transfers that
 * cover the requested addresses. Added transfers are validated and merged in MgrTransfers with
 * stored transfers of the same memory type and user type that they overlap or touch, while a clone
 * of each accepted transfer is kept in OriginalTransfers. Removal deletes from the originals and
 * rebuilds the merged list from them. GetTransfers clips stored transfers to a request and fills
 * gaps, and GetReadData joins transfer buffers back into one byte array. Each public operation
 * runs under one reentrant lock taken with a two-second timeout and does nothing if the lock is
 * not obtained.
 */
package com.microchip.mplab.mdbcore.TargetMemoryTransferMgr;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.openide.util.lookup.ServiceProvider;

//NOTE ABOUT ERROR CHECKING
/*
  Errors are handled by throwing IllegalArgumentException
 */
@ServiceProvider(service = TargetMemoryTransferMgr.class)
public class TargetMemoryTransferMgr implements Party
{
  /**
   * The lookup registration creates the service through this no-argument constructor, starting
   * with empty lists.
   */
  public TargetMemoryTransferMgr()
  {
    
  }

  /**
   * If the lock is not obtained within the timeout the manager starts empty; an invalid transfer
   * throws from here.
   */
  public TargetMemoryTransferMgr(MemoryTransfer Transfers[]) throws IllegalArgumentException
  {
        AddTransfers(Transfers);
  }

  public TargetMemoryTransferMgr(ArrayList<MemoryTransfer> Transfers) throws IllegalArgumentException
  {
        AddTransfers(Transfers);
  }

  /**
   * Returns null when the lock is not obtained, when the type has no stored transfer (zero bytes
   * per address) or when no stored transfer overlaps the request, so no filler-only result is
   * produced. Otherwise the result is clones and fillers ordered by start address.
   */
  public MemoryTransfer[] GetTransfers(Class MemType,long StartAddress, long NumBytes, byte Data[])
  {
    boolean LockObtained = false;
    MemoryTransfer Transfers[] = null;

    try
    {
      LockObtained = ObtainLock();
      
      if(LockObtained)
      {      
        int BytesPerAddr = GetBytesPerAddr(MemType);
        long EndAddress = 0;
        ArrayList<MemoryTransfer> MTL = new ArrayList<MemoryTransfer>();
        MemoryTransfer Temp = null;
        ArrayList<Integer> Poss = new ArrayList<Integer>();
        int Size = 0;

        if(MgrTransfers.size() > 0 && BytesPerAddr > 0)
        {
          // NumBytes becomes an inclusive end address: start 100, 8 bytes and 2 bytes per address
          // give end 103; a remainder smaller than one address is dropped.
          EndAddress = StartAddress + (NumBytes / BytesPerAddr) - 1;
          Transfers = GetContainedTransfers(MemType, StartAddress, EndAddress);

          if(Transfers != null)
          {
            for(MemoryTransfer MT : Transfers)
              MTL.add(MT);

            // The entries are clones, so clipping the first and last to the request with
            // SetNewRange shifts only the copies' destinations and leaves the stored transfers
            // unchanged.
            if (MTL.get(0).FromStartAddr < StartAddress)
              MTL.get(0).SetNewRange(StartAddress, MTL.get(0).FromEndAddr);

            if (MTL.get(Transfers.length - 1).FromEndAddr > EndAddress)
              MTL.get(Transfers.length - 1).SetNewRange(MTL.get(
                Transfers.length - 1).FromStartAddr, EndAddress);

            // Filler transfers for an uncovered head, tail or gap use their own source start as
            // destination and user type 0.
            if (StartAddress < MTL.get(0).FromStartAddr)
            {
              Temp = new MemoryTransfer(MemType, StartAddress, MTL.get(0).
                FromStartAddr - 1, StartAddress, BytesPerAddr, 0);
              MTL.add(0, Temp);
            }

            if (EndAddress > MTL.get(MTL.size() - 1).FromEndAddr)
            {
              Temp = new MemoryTransfer(MemType, MTL.get(MTL.size() - 1).
                FromEndAddr + 1, EndAddress, MTL.get(MTL.size() - 1).FromEndAddr + 1,
                BytesPerAddr, 0);
              MTL.add(MTL.size(), Temp);
            }

            Size = MTL.size() - 1;
            // With stored transfers 100..101 and 104..105 and a request for 100..105, a filler
            // 102..103 is inserted; i skips past it and Size grows because the list got longer.
            for (int i = 0; i < Size; i++)
            {
              if (MTL.get(i).FromEndAddr != MTL.get(i + 1).FromStartAddr - 1)
              {
                Temp = new MemoryTransfer(MemType, MTL.get(i).FromEndAddr + 1, 
                  MTL.get(i + 1).FromStartAddr - 1, MTL.get(i).FromEndAddr + 1,
                  BytesPerAddr, 0);
                MTL.add(i + 1, Temp);
                i++;
                Size++;
              }
            }

            // toArray reuses the old array only when no filler was added; otherwise it allocates a
            // larger one.
            Transfers = MTL.toArray(Transfers);
          }
        }

        
        //copy data in if provided
        if(Transfers != null && Data != null)
        {
          // Data is split into consecutive slices in transfer order, each BytesToTransfer long, so
          // it must hold at least the summed sizes.
          int i=0;

          for(MemoryTransfer RetTransfers : Transfers)
          {
            System.arraycopy(Data, i, RetTransfers.Data, 0, (int)RetTransfers.BytesToTransfer);
              i+=RetTransfers.BytesToTransfer;
          }
        }
      }
    }
    catch(Throwable e)
    {
      // Any failure, such as a Data array that is too short, is swallowed: the lock is released
      // and whatever Transfers holds at that moment is returned.
      if(LockObtained)
        TryLock.unlock();

      return Transfers;
    }

    if(LockObtained)
      TryLock.unlock();
    
    return Transfers;
  }

  /**
   * Returns clones of the stored transfers with the identical Class object that overlap
   * StartAddr..EndAddr, sorted by start address, or null if none do. The first test catches stored
   * ranges with a start or end inside the request; the second catches requests that lie inside or
   * cross a stored range.
   */
  protected MemoryTransfer[] GetContainedTransfers(Class MemType,
                       long StartAddr, long EndAddr)
  {
    ArrayList<MemoryTransfer> Transfers = new ArrayList<MemoryTransfer>(MgrTransfers.size());
    MemoryTransfer[] TArray = null;

    if(MgrTransfers.size() != 0)
    {
      for(int i=0; i < MgrTransfers.size(); i++)
      {
            //if mem type is the same and there's a range overlap
            if (MgrTransfers.get(i).MemType == MemType)
            {
              if((MgrTransfers.get(i).FromStartAddr >= StartAddr && MgrTransfers.
                get(i).FromStartAddr <= EndAddr) || (MgrTransfers.get(i).FromEndAddr >=
                StartAddr && MgrTransfers.get(i).FromEndAddr <= EndAddr))
              {
                Transfers.add(MgrTransfers.get(i).Clone());
              }
              else
              {
                if((StartAddr >= MgrTransfers.get(i).FromStartAddr &&
                   StartAddr <= MgrTransfers.get(i).FromEndAddr) || (EndAddr >=
                   MgrTransfers.get(i).FromStartAddr && EndAddr <= MgrTransfers.get(i).
                   FromEndAddr))
                {
                  Transfers.add(MgrTransfers.get(i).Clone());
                }
              }
            }
          }
      if(Transfers.size() > 0)
      {
        TArray = new MemoryTransfer[Transfers.size()];
        TArray = Transfers.toArray(TArray);
        TArray = Sort(TArray);
      }
    }
    return TArray;
  }

  /**
   * Bubble sort by FromStartAddr on a copy, leaving the argument's order untouched; equal starts
   * keep their relative order.
   */
  protected MemoryTransfer[] Sort(MemoryTransfer[] Transfers)
  {
    MemoryTransfer NewArray[] = new MemoryTransfer[Transfers.length];
    System.arraycopy(Transfers, 0, NewArray, 0, Transfers.length);

    for(int i=0; i<NewArray.length; i++)
      for(int x=0; x<(NewArray.length - 1); x++)
        if(NewArray[x].FromStartAddr > NewArray[x+1].FromStartAddr)
        {
          MemoryTransfer Temp = NewArray[x];
          NewArray[x] = NewArray[x+1];
          NewArray[x+1] = Temp;
        }

    return NewArray;
  }

  /**
   * Takes bytes per address from the first stored transfer of the type, or 0 when there is none,
   * which GetTransfers treats as no match.
   */
  protected int GetBytesPerAddr(Class Type)
  {
      int RetVal = 0;
    for(MemoryTransfer MT : MgrTransfers)
    {
      if(MT.MemType == Type)
      {
        RetVal = MT.BytesPerAddr;
        break;
      }
    }

    return RetVal;
  }

    /**
     * Concatenates buffers in ascending start order, so transfers passed in any order give the
     * same bytes. Returns null if the lock is not obtained; a failure after allocation returns the
     * partly filled buffer.
     */
    public byte[] GetReadData(MemoryTransfer[] Transfers)
    {
    boolean LockObtained = false;
    byte[] Buf = null;

    try
    {
      LockObtained = ObtainLock();

      if(LockObtained)
      {
        int i=0;
        long BufSize = 0;
        MemoryTransfer NewTransfers[] = Sort(Transfers);

        for(MemoryTransfer MT : NewTransfers)
          BufSize += MT.BytesToTransfer;

        Buf = new byte[(int)BufSize];

        for(MemoryTransfer MT : NewTransfers)
        {
          System.arraycopy(MT.Data, 0, Buf, i, (int)MT.BytesToTransfer);
          i+=MT.BytesToTransfer;
        }
      }
    }
    catch(Throwable e)
    {
      if(LockObtained)
        TryLock.unlock();

      return Buf;
    }

    if(LockObtained)
      TryLock.unlock();

    return Buf;
    }

  /**
   * Transfers are added one at a time, so if one is rejected with IllegalArgumentException the
   * ones before it stay added; the finally block releases the lock on both paths.
   */
  public void AddTransfers(MemoryTransfer Transfers[]) throws IllegalArgumentException
  {
    boolean LockObtained = false;

    try
    {
      LockObtained = ObtainLock();

      if(LockObtained)
      {
        for(MemoryTransfer Transfer : Transfers)
          InternalAddTransfer(Transfer);
      }
    }
    finally
    {
      if(LockObtained)
        TryLock.unlock();

    }
  }

  public void AddTransfers(ArrayList<MemoryTransfer> Transfers)
                                throws IllegalArgumentException
  {
    boolean LockObtained = false;

    try
    {
      LockObtained = ObtainLock();

      if(LockObtained)
      {
        MemoryTransfer[] MT = new MemoryTransfer[Transfers.size()];
        MT = Transfers.toArray(MT);
        // The lock is reentrant, so this thread takes it again in the nested call and the hold
        // count unwinds through both finally blocks.
        AddTransfers(MT);
      }
    }
    finally
    {
      if(LockObtained)
        TryLock.unlock();
    }
  }

  public void AddTransfer(MemoryTransfer Transfer) throws IllegalArgumentException
  {
    boolean LockObtained = false;

    try
    {
      LockObtained = ObtainLock();

      if(LockObtained)
      {
        MemoryTransfer MT[] = new MemoryTransfer[1];
        MT[0] = Transfer;
        AddTransfers(MT);
      }
    }
    finally
    {
      if(LockObtained)
        TryLock.unlock();
    }

  }

    public void RemoveTransfer(MemoryTransfer Transfer)
    {
    boolean LockObtained = false;

    try
    {
      LockObtained = ObtainLock();

      if(LockObtained)
      {
        MemoryTransfer MT[] = new MemoryTransfer[1];
        MT[0] = Transfer;
        RemoveTransfers(MT);
      }
    }
    finally
    {
      if(LockObtained)
        TryLock.unlock();
    }

    }

	public void RemoveTransfers(MemoryTransfer[] Transfers)
	{
		boolean LockObtained = false;

	    try
	    {
	      LockObtained = ObtainLock();

	      if(LockObtained)
	      {
	        for(MemoryTransfer MT : Transfers)
	          InternalRemoveTransfer(MT);
	        // Merges cannot be undone piece by piece, so after the matching originals are deleted
	        // the merged list is cleared and rebuilt by re-adding every remaining original, which
	        // runs the merging again.
	        RemoveAll();
	        AddTransfers(OriginalTransfers);
	      }
	    }
	    finally
	    {
	      if(LockObtained)
	        TryLock.unlock();

	    }
    }

    public void RemoveTransfers(ArrayList<MemoryTransfer> Transfers)
    {
    boolean LockObtained = false;

    try
    {
      LockObtained = ObtainLock();

      if(LockObtained)
      {
        MemoryTransfer[] MT = new MemoryTransfer[Transfers.size()];
        MT = Transfers.toArray(MT);
        RemoveTransfers(MT);
      }
    }
    finally
    {
      if(LockObtained)
        TryLock.unlock();
    }
    }

    /**
     * Removes at most the first original equal field by field to Transfer; nothing happens when
     * none matches.
     */
    protected void InternalRemoveTransfer(MemoryTransfer Transfer)
    {
      int Index = 0;
    int RemoveIndex = 0;
    boolean Remove = false;

    for(MemoryTransfer MT : OriginalTransfers)
    {
        if(Transfer.equals(MT))
        {
            RemoveIndex = Index;
            Remove = true;
        break;
        }
        else
            Index++;
    }

    if(Remove)
    	OriginalTransfers.remove(RemoveIndex);
    }	  
    /**
     * Clears only the merged list and keeps OriginalTransfers, so a later RemoveTransfers call
     * rebuilds the merged list from it.
     */
    public void RemoveAll()
    {
    boolean LockObtained = false;

    try
    {
      LockObtained = ObtainLock();

      if(LockObtained)
      {
        MgrTransfers.clear();
      }
    }
    finally
    {
      if(LockObtained)
        TryLock.unlock();
    }
    }

  /**
   * Works on a clone, so the caller's object is not put in the merged list, though its destination
   * array may be sorted in place.
   */
  protected void InternalAddTransfer(MemoryTransfer Transfer) throws IllegalArgumentException
  {
    int RemoveIndex=0;
    ArrayList<Integer> RemoveIndecies = new ArrayList<Integer>(MgrTransfers.
      size());
    boolean Remove = false;
    MemoryTransfer MT = Transfer.Clone();
    int RemDecrement = 0;

    if(Transfer == null)
      throw new IllegalArgumentException("Transfer is null");

    if(Transfer.FromStartAddr > Transfer.FromEndAddr)
      throw new IllegalArgumentException("Start address > end address");

    if(Transfer.ToStartAddrs.length > 1)
    {
      Arrays.sort(Transfer.ToStartAddrs);

      // Sorted destinations must lie more than End minus Start apart so the copies do not overlap:
      // range 0..3 with destinations 10 and 13 is rejected, while 10 and 14 is accepted.
      for(int i=1; i < Transfer.ToStartAddrs.length; i++)
      {
        if(Transfer.ToStartAddrs[i] - Transfer.ToStartAddrs[i-1] <=
           Transfer.FromEndAddr - Transfer.FromStartAddr)
        {
          throw new IllegalArgumentException("ToStartAddrs are too close together");
        }
      }
    }

    // MT grows as it is compared with each stored transfer, so one add can absorb several stored
    // entries. Absorbed entries are only marked by index here because removing from MgrTransfers
    // inside the for-each would throw ConcurrentModificationException.
    for (MemoryTransfer T : MgrTransfers)
    {
        // An exact duplicate of a stored transfer is ignored and not recorded as an original.
        if(T.equals(MT) || MT == null)
            return;
        else
          Arrays.sort(MT.ToStartAddrs);

        if (MT.MemType == T.MemType && MT.UserType == T.UserType)
        {
            if(MT.BytesPerAddr != T.BytesPerAddr)
                throw new IllegalArgumentException("Bytes per address not equal for same memory regions");
            
            //case: MT lies within T
            if (MT.FromStartAddr >= T.FromStartAddr && MT.FromStartAddr <= T.
                FromEndAddr && MT.FromEndAddr <= T.FromEndAddr && MT.FromEndAddr >=
                T.FromStartAddr)
            {
                if(MT.UserType != T.UserType)
                    throw new IllegalArgumentException("Same address range but different user type");
                
                long[] ToStartAddrs = null;

                if((ToStartAddrs = AdjustToStartAddrs(T, MT)) != null)
                    T.ToStartAddrs = ToStartAddrs;
                else
                    throw new IllegalArgumentException("Overlapping ranges with conflicting ToStartAddrs");

                // A transfer that lies inside an existing one only updates the stored
                // destinations and adds no new entry; it is kept as an original for rebuilds.
                SaveOffOriginal(Transfer);
                return;
            }
            else if (T.FromStartAddr >= MT.FromStartAddr && T.FromStartAddr <= MT.
                FromEndAddr && T.FromEndAddr <= MT.FromEndAddr && T.FromEndAddr >=
                MT.FromStartAddr)
            {
                if(MT.UserType != T.UserType)
                    throw new IllegalArgumentException("Same address range but different user type");

                long[] ToStartAddrs = null;

                if((ToStartAddrs = AdjustToStartAddrs(T, MT)) == null)
                    throw new IllegalArgumentException("Overlapping ranges with conflicting ToStartAddrs");

                // When T lies inside MT, MT takes the merged destinations and T is marked for
                // removal.
                MT.ToStartAddrs = ToStartAddrs;

                if(RemoveIndecies.contains(RemoveIndex) == false)
                    RemoveIndecies.add(RemoveIndex);
            }

            //case: MT starts right after T ends, both can be merged into one range
            if (MT.FromStartAddr == (T.FromEndAddr + 1) && MT.UserType == T.
                UserType)
            {
              // Adjacent ranges merge only when AdjustToStartAddrs finds their destinations
              // aligned; otherwise both stay stored side by side.
              long ToStartAddrs[] = null;

              if ((ToStartAddrs = AdjustToStartAddrs(T, MT)) != null)
              {
                MT.ToStartAddrs = ToStartAddrs;
                MT.FromStartAddr = T.FromStartAddr;

                if(RemoveIndecies.contains(RemoveIndex) == false)
                  RemoveIndecies.add(RemoveIndex);
              }
            }
            //case: MT ends right before T starts, both can be merged into one range
            if (MT.FromEndAddr == (T.FromStartAddr - 1) && MT.UserType == T.
                UserType)
            {
              long ToStartAddrs[] = null;

              if ((ToStartAddrs = AdjustToStartAddrs(T, MT)) != null)
              {
                MT.ToStartAddrs = AdjustToStartAddrs(T, MT);
                MT.FromEndAddr = T.FromEndAddr;

                if(RemoveIndecies.contains(RemoveIndex) == false)
                  RemoveIndecies.add(RemoveIndex);
              }
            }

            //case: Start of MT within T but end outside
            if (MT.FromStartAddr >= T.FromStartAddr && MT.FromStartAddr <= T.
                FromEndAddr)
            {
                if(MT.UserType != T.UserType)
                    throw new IllegalArgumentException("Same address range but different user type");

                long[] ToStartAddrs = null;

                if((ToStartAddrs = AdjustToStartAddrs(MT, T)) == null)
                    throw new IllegalArgumentException("Overlapping ranges with conflicting ToStartAddrs");

                MT.FromStartAddr = T.FromStartAddr;

                if(MT.FromEndAddr < T.FromEndAddr)
                  MT.FromEndAddr = T.FromEndAddr;

                MT.ToStartAddrs = ToStartAddrs;

                if(RemoveIndecies.contains(RemoveIndex) == false)
                    RemoveIndecies.add(RemoveIndex);
            }

            //case: End of MT within T but start outside
            if (MT.FromEndAddr <= T.FromEndAddr && MT.FromEndAddr >= T.FromStartAddr)
            {
                if(MT.UserType != T.UserType)
                    throw new IllegalArgumentException("Same address range but different user type");

                long ToStartAddrs[] =  null;

                if((ToStartAddrs = AdjustToStartAddrs(MT, T)) == null)
                    throw new IllegalArgumentException("Overlapping ranges with conflicting ToStartAddrs");

                MT.FromEndAddr = T.FromEndAddr;

                if(MT.FromStartAddr > T.FromStartAddr)
                  MT.FromStartAddr = T.FromStartAddr;

                MT.ToStartAddrs = ToStartAddrs;

                if(RemoveIndecies.contains(RemoveIndex) == false)
                    RemoveIndecies.add(RemoveIndex);
            }
        }

        RemoveIndex++;
    }

    Integer RemArray[] = new Integer[RemoveIndecies.size()];
    RemArray = RemoveIndecies.toArray(RemArray);
    Arrays.sort(RemArray);

    // Indices are removed in ascending order, each shifted down by the number already removed:
    // marks 1 and 3 remove index 1 and then index 2.
    for (int Rem : RemArray)
    {
      MgrTransfers.remove(Rem - RemDecrement);
      RemDecrement++;
    }

    if(MT != null)
    {
      // Merging may have widened the range, so size and buffer are recomputed before MT is stored.
      MT.BytesToTransfer = (int)((MT.FromEndAddr - MT.FromStartAddr + 1) *
        (long)MT.BytesPerAddr);
      MT.Data = new byte[(int)MT.BytesToTransfer];
      MgrTransfers.add(MT);
      
      SaveOffOriginal(Transfer);
    }
  }

  protected void SaveOffOriginal(MemoryTransfer Transfer)
  {
    for(MemoryTransfer Temp : OriginalTransfers)
      if(Temp.equals(Transfer))
        return;

    OriginalTransfers.add(Transfer.Clone());
  }

  /**
   * Returns null unless both transfers map source to destination with the same offset, that is,
   * their first destinations differ as much as their source starts. Otherwise the result has the
   * longer array's length: shared positions take the smaller value, and extra entries of the
   * longer array move down by the gap between first destinations when that array starts higher.
   * With destinations 200 and 204, 300, the result is 200, 296.
   */
  protected long[] AdjustToStartAddrs(MemoryTransfer Transfer1,
                                                 MemoryTransfer Transfer2)
  {
    long BigNums[] = Transfer1.ToStartAddrs;
    long SmallNums[] = Transfer2.ToStartAddrs;
    long Offset = 0;

    if(Transfer1.ToStartAddrs[0] != Transfer2.ToStartAddrs[0])
    {
      if(Transfer1.ToStartAddrs[0] < Transfer2.ToStartAddrs[0])
        Offset = Transfer2.ToStartAddrs[0] - Transfer1.ToStartAddrs[0];
      else
        Offset = Transfer1.ToStartAddrs[0] - Transfer2.ToStartAddrs[0];
    }

    if(Transfer1.ToStartAddrs.length < Transfer2.ToStartAddrs.length)
    {
        BigNums = Transfer2.ToStartAddrs;
        SmallNums = Transfer1.ToStartAddrs;
    }

    //find offset in arrays and if different, they're not for the same data
    if(Transfer1.ToStartAddrs[0] - Transfer2.ToStartAddrs[0] !=
       Transfer1.FromStartAddr - Transfer2.FromStartAddr)
        return null;
    
    int i;
    long NewNums[] = new long[BigNums.length];

    for(i=0; i<SmallNums.length; i++)
    {
      if(SmallNums[i] <= BigNums[i])
        NewNums[i] = SmallNums[i];
      else
        NewNums[i] = BigNums[i];
    }

    for(; i< BigNums.length; i++)
    {
        NewNums[i] = BigNums[i];

        if(BigNums[0] > SmallNums[0])
          NewNums[i] -= Offset;
    }

    return NewNums;
  }

  /**
   * Engage and Dismiss from Party have empty bodies, so joining or leaving an assembly changes no
   * state.
   */
  public void Engage(Assembly assembly) throws PartyException
  {

  }

  public void Dismiss()
  {

  }

  /**
   * Waits up to two seconds; a timeout or interruption prints a stack trace and returns false, and
   * each true result must be matched by one unlock.
   */
  protected boolean ObtainLock()
  {
    boolean RetVal = false;

    try
    {
      if(!TryLock.tryLock(2, TimeUnit.SECONDS))
        throw new Exception();

      RetVal = true;
    }
    catch(InterruptedException IEx)
    {
      IEx.printStackTrace();
    }
    catch(Exception Ex)
    {
      Ex.printStackTrace();
    }

    return RetVal;
  }
  
  class TransferPos
  {
    public MemoryTransfer Transfer;
    int Position;

    public TransferPos(MemoryTransfer MT, int Pos)
    {
      Transfer = MT;
      Position = Pos;
    }

  }

  /**
   * Merged transfers used to answer requests; entries of the same type and user type are combined
   * when they overlap or touch with aligned destinations.
   */
  ArrayList<MemoryTransfer> MgrTransfers = new ArrayList<MemoryTransfer>();
  /**
   * Clones of accepted transfers, deduplicated by equals, from which MgrTransfers is rebuilt on
   * removal.
   */
  ArrayList<MemoryTransfer> OriginalTransfers = new ArrayList<MemoryTransfer>();
  /**
   * Reentrant because public methods call each other while holding it.
   */
  Lock TryLock = new ReentrantLock();
}
