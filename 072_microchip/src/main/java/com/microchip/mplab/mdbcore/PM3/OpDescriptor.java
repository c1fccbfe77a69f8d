/*
 * Describes which memory regions a device has. It does this through a Regions bit mask, an Options
 * bit set and a start and end address for each OpDescMemories kind. Callers fill it through the
 * setters, keyed by enum ordinal. GetMemberByteData then serializes the two ints followed by the
 * member address pairs into one buffer, using the inherited AddToByteBuf and threading Index
 * through each call. Parsing bytes back is not supported.
 */
package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.open.util.binaryconversion.MemberByteData;
import com.microchip.mplab.mdbcore.PM3.utils.PM3ByteDataClass;

/**
 * Operational Descriptor.
 * The operational descriptor is used to provide the PM3 and IDE with information
 * on the memory regions that are available for a specific device.
 *
 */
public class OpDescriptor extends PM3ByteDataClass implements MemberByteData, Cloneable
{
    /**
     * Region mask; SetRegionBit and ClearRegionBit take one of the Region* values below, not a bit
     * number.
     */
    int Regions;
    int Options;
    /**
     * One entry per OpDescMemories value, indexed by ordinal. The constructor fills all nine, so
     * the accessors never see null.
     */
    OpMember[] OpMembers=new OpMember[9];

    public enum OpDescMemories  {Pgm, Data, Id,Cfg,Test, BootCfg,OscCal, DbgExec, PgmExec};

    public final static int RegionProgramMemory=1;
    public final static int RegionDataMemory=2;
    public final static int RegionIDMemory=4;
    public final static int RegionCfgMemory= 8;
    public final static int RegionTestMemory=16;
    public final static int RegionCalMemory=32;
    public final static int RegionPgmExecutive=64;
    public final static int RegionDbgExecutive=128;
    public final static int RegionBootConfig=256;

     class OpMember implements MemberByteData
     {
        int StartAddress;
        int EndAddress;

         /**
          * Eight bytes are reserved, written as StartAddress then EndAddress.
          */
         public int ByteSize()
         {
             return 8;
         }
         public byte[] GetMemberByteData()
         {
             int Index = 0;
             byte[] Buf = new byte[this.ByteSize()];

             Index = AddToByteBuf(Buf, StartAddress,Index);
             Index = AddToByteBuf(Buf, EndAddress,Index);

            return Buf;
        }

        public void SetMemberByteData(byte[] Data)
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }

     }

     public OpDescriptor()
     {
         for(int i=0; i<9;i++)
         {
             OpMembers[i] = new OpMember();
         }
     }

    public void SetMemberStartAddr(OpDescMemories MemType, int Addr)
    {
        OpMembers[MemType.ordinal()].StartAddress = Addr;
    }
    public void SetMemberEndAddr(OpDescMemories MemType, int Addr)
    {
        OpMembers[MemType.ordinal()].EndAddress = Addr;
    }

    public void SetRegions(int Val)
    {
        Regions = Val;
    }
    public void SetOptions(int Val)
    {
        Options=Val;
    }
    public int GetMemberStartAddr(OpDescMemories MemType)
    {
        return OpMembers[MemType.ordinal()].StartAddress;
    }
    public int GetMemberEndAddr(OpDescMemories MemType)
    {
        return OpMembers[MemType.ordinal()].EndAddress;
    }

    public int GetRegions()
    {
        return Regions;
    }

    public int GetOptions()
    {
        return Options;
    }

    /**
     * A memory counts as present only if its end address is above zero, so a region from 0 to 0
     * reads as absent.
     */
    public boolean HasMemType(OpDescMemories MemType)
    {
        boolean RetVal=false;

        if(this.GetMemberEndAddr(MemType)>0)
            RetVal = true;

        return RetVal;
    }

    /**
     * BitNum is a bit position, so SetOptionBit(3) ORs in 0x8. Java uses only the low five bits of
     * the shift count, so 32 acts like 0.
     */
    public void SetOptionBit(int BitNum)
    {
        int Val=1;
        Val=Val<<BitNum;

        Options=Options | Val;
    }

    public void ClearOptionBit(int BitNum)
    {
        int Val=1;
        Val=Val<<BitNum;


        Options=Options & (~Val);
    }

    /**
     * Val is a mask, unlike SetOptionBit; e.g. RegionCfgMemory sets bit 3.
     */
    public void SetRegionBit(int Val )
    {
        Regions=Regions | Val;

    }
    
    public void ClearRegionBit(int Val )
    {
        Regions=Regions & (~Val);

    }

     public int ByteSize()
     {
         // An 8-byte header for Regions and Options plus six 8-byte members gives 56.
         return 8 + 6 * OpMembers[0].ByteSize();

     }

      public  byte[] GetMemberByteData()
      {
         int Index = 0;
         byte[] Buf = new byte[this.ByteSize()];

         Index = AddToByteBuf(Buf, Regions,Index);
         Index = AddToByteBuf(Buf, Options,Index);

         // Only the first six members by ordinal, Pgm through BootCfg, are written. The OscCal,
         // DbgExec and PgmExec addresses are kept but not serialized.
         for(int i = 0;i<6;i++)
         {
             Index = AddToByteBuf(Buf, OpMembers[i],Index);
         }
         return Buf;
      }

    /**
     * Object.clone is shallow, so the copy shares OpMembers, and setting an address on either
     * object changes both.
     */
    public OpDescriptor Clone()
    {
        OpDescriptor RetObj = null;

     try
        {
            RetObj = (OpDescriptor)this.clone();
        }
         catch(CloneNotSupportedException ex)
         {

         }

      return RetObj;
    }

    public void SetMemberByteData(byte[] Data)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
