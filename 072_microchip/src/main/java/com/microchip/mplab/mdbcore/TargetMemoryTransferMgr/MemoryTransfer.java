/*
 * Describes one block of target memory: an inclusive source address range for a memory type, one
 * or more destination start addresses, a byte count per address, a user-defined type tag and a
 * byte buffer sized to hold the whole range. SetNewRange moves every destination by the same
 * amount as the start and replaces the buffer. Clone gives a copy whose destination and data
 * arrays are independent of this one.
 */
package com.microchip.mplab.mdbcore.TargetMemoryTransferMgr;

public class MemoryTransfer implements Cloneable
{
  public MemoryTransfer(Class Type, long Start, long End, long ToStart, int Bytes, int UserDefType)
  {
    Init(Type, Start, End, Bytes,UserDefType);
    ToStartAddrs = new long[1];
    ToStartAddrs[0] = ToStart;
  }

  public MemoryTransfer(Class Type, long Start, long End, long ToStart[], int Bytes, int UserDefType)
  {
    Init(Type, Start, End, Bytes,UserDefType);
    // The caller's array is stored by reference, so later in-place sorting or shifting of
    // destinations is visible to whoever passed it.
    ToStartAddrs = ToStart;
  }

  protected void Init(Class Type, long Start, long End, int Bytes,int UserDefType)
  {
    MemType = Type;
    FromStartAddr = Start;
    FromEndAddr = End;
    BytesPerAddr = Bytes;
    this.UserType = UserDefType;
    // The range is inclusive: Start 16, End 31 and 2 bytes per address give 16 addresses and a
    // 32-byte buffer, and the cast limits the buffer to int range.
    BytesToTransfer = ((End - Start) + 1) * Bytes;
    Data = new byte[(int)BytesToTransfer];
  }

    public byte[] GetData()
    {
        return Data;
    }

    public int GetUserType()
    {
        return UserType;
    }

    public long GetNumTransferBytes()
    {
        return BytesToTransfer;
    }

    public long[] GetTransferAddrs()
    {
        return ToStartAddrs;
    }

    public void SetNewRange(long Start, long End)
    {
      // Moving the start moves every destination by the same amount, so source and destinations
      // stay aligned: FromStartAddr 100 with destination 200, moved to 104, gives destination 204.
      // The new buffer discards any bytes held before.
      long StartAdjust = Start - FromStartAddr;

      if(StartAdjust != 0)
      {
        FromStartAddr = Start;

        for(int i=0; i < ToStartAddrs.length; i++)
          ToStartAddrs[i] += StartAdjust;
      }

      if(End != FromEndAddr)
        FromEndAddr = End;

      BytesToTransfer = ((FromEndAddr - FromStartAddr) + 1) * BytesPerAddr;
      Data = new byte[(int)BytesToTransfer];
    }

    /**
     * Compares range, bytes per address, memory type by identity, user type and destinations in
     * order, but not Data. The parameter type makes this an overload of Object.equals, so it is
     * chosen only when the argument's static type is MemoryTransfer.
     */
    public boolean equals(MemoryTransfer Transfer)
    {
      if(FromStartAddr != Transfer.FromStartAddr)
        return false;

      if(FromEndAddr != Transfer.FromEndAddr)
        return false;

      if(BytesPerAddr != Transfer.BytesPerAddr)
        return false;

      if(MemType != Transfer.MemType)
        return false;

      if(UserType != Transfer.UserType)
        return false;

      if(ToStartAddrs.length != Transfer.ToStartAddrs.length)
        return false;

      for(int i=0; i< Transfer.ToStartAddrs.length; i++)
      {
        if(ToStartAddrs[i] != Transfer.ToStartAddrs[i])
          return false;
      }

      return true;
    }
    
    /**
     * Returns null only if Object.clone throws; the copied arrays let the clone be moved or filled
     * without touching this transfer.
     */
    public MemoryTransfer Clone()
    {
      MemoryTransfer RetObj = null;

        try
        {
          RetObj = (MemoryTransfer)clone();
          long ToStarts[] = new long[ToStartAddrs.length];
          System.arraycopy(ToStartAddrs, 0, ToStarts, 0, ToStarts.length);
          byte Datas[] = new byte[Data.length];
          System.arraycopy(Data, 0, Datas, 0, Datas.length);
          RetObj.ToStartAddrs = ToStarts;
          RetObj.Data = Datas;
        }
        catch(CloneNotSupportedException Ex)
        {
            //eat it
        }

      return RetObj;
    }

    public int getBytesPerAddr() {
        return BytesPerAddr;
    }

    public long getFromEndAddr() {
        return FromEndAddr;
    }

    public long getFromStartAddr() {
        return FromStartAddr;
    }

    public Class getMemType() {
        return MemType;
    }

    public int getUserType() {
        return UserType;
    }

    public long[] getToStartAddrs() {
        return ToStartAddrs;
    }

  protected Class MemType;
  protected long FromStartAddr;
  protected long FromEndAddr;
  protected long ToStartAddrs[];
  protected int BytesPerAddr;
  protected int UserType = 0;
  protected byte Data[];
  protected long BytesToTransfer;
  
  public static final int MaxUserDefVals = 100;
  
  public static final int ReadWriteSameRegion = 0;
  public static final int ReadOnlySameRegion = 1;
  public static final int WriteOnlySameRegion = 2;
  public static final int NoAccess = 3;
  public static final int Shadowed = 4;
  public static final int ShadowedReadOnly = 5;
  public static final int ShadowedWriteOnly = 6;
  public static final int MidrangePCL = 7;
  public static final int ReadWriteScratchRAM = 8;
}
