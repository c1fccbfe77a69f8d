/*
 * Describes one programming operation as a 32-bit region mask, a 32-bit option word and a table of
 * start/end address pairs indexed by memory kind, and converts it to and from a byte record.
 * Callers fill the table through the setters and choose regions with the region bits. They may
 * then call AdjustBootAndConfigAreas or AdjustDualPanelAreas to point general slots such as
 * BootCfg, Cfg, Pgm or DbgExec at a more specific region's entry. ByteSize, GetMemberByteData,
 * SetMemberByteData and GetContentsString all walk the same layout: Regions, Options, the first
 * six slots, Aux, then FBoot only when the stored firmware version passes the MinFBOOTVersion
 * check. The firmware version therefore has to be set before serializing or parsing, and the
 * constructor does this.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.ObjectContents;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

public class OpDescriptor
   extends RIByteDataClass implements MemberByteData, Cloneable, ObjectContents
{
   /**
    * Must equal the number of OpDescMemories constants, because OpMembers is sized by it and
    * indexed by ordinal(); with one more constant, that constant's getters and setters would throw
    * ArrayIndexOutOfBoundsException.
    */
   protected static final int NumMemories = 25;

   /**
    * The declaration order is part of the byte layout: ordinals 0 to 5 (Pgm through BootCfg) are
    * serialized in that order, followed by Aux and FBoot, so reordering or inserting constants
    * changes which slot each byte range fills.
    */
   public enum OpDescMemories
   {
      Pgm,
      Data,
      Id,
      Cfg,
      Test,
      BootCfg,
      OscCal,
      DbgExec,
      PgmExec,
      Aux,
      UpperBootAlias,
      Boot1,
      Boot2,
      LowerBootAliasCfgAlt,
      Boot1Cfg,
      Boot2Cfg,
      Boot1CfgAlt,
      Boot2CfgAlt,
      Pgm2,
      Cfg2,
      FBoot,
      LowerBootAliasLP,
      UpperBootAliasLP,
      Boot1LP,
      Boot2LP
   };

   /**
    * Non-static inner class, so its AddToByteBuf and ExtractIntFromBuffer calls resolve to the
    * enclosing OpDescriptor's inherited helpers; each entry is one start/end address pair.
    */
   class OpMember implements MemberByteData, ObjectContents
   {
      int StartAddress;
      int EndAddress;

      /**
       * Two 4-byte ints; the outer ByteSize, the 8-byte scratch buffer in the outer
       * SetMemberByteData and its index steps all rely on this value.
       */
      public int ByteSize()
      {
         return 8;
      }

      public byte[] GetMemberByteData()
      {
         int Index = 0;
         byte[] Buf = new byte[ByteSize()];

         // The returned index feeds the next write, so StartAddress occupies the first four bytes
         // and EndAddress the last four.
         Index = AddToByteBuf(Buf, StartAddress, Index);
         Index = AddToByteBuf(Buf, EndAddress, Index);

         return Buf;
      }

      /**
       * Reads only the first 8 bytes of Data, StartAddress from offset 0 and EndAddress from
       * offset 4, so the caller must supply at least 8 bytes.
       */
      public void SetMemberByteData(byte[] Data)
      {
         int Index = 0;

         this.StartAddress = ExtractIntFromBuffer(Data, Index, true);
         Index += 4;

         this.EndAddress = ExtractIntFromBuffer(Data, Index, true);
      }

      /**
       * For example StartAddress 0x1000 and EndAddress 0x1FFF give "StartAddress =
       * 0x00001000,EndAddress = 0x00001fff"; %08x prints a negative value as its 32-bit
       * two's-complement hex.
       */
      public String GetContentsString()
      {
         String ContentStr = "";

         ContentStr += "StartAddress = " + String.format("0x%08x",StartAddress) + ",";
         ContentStr += "EndAddress = " + String.format("0x%08x", EndAddress);

         return ContentStr;
      }
   }

   /**
    * Every slot gets its own OpMember with zero addresses before the version is copied.
    * FirmwareVersion already holds a fresh RIVer from its field initializer, which runs before
    * this body, so SetFirmwareVersion has an object to copy into; a null Ver throws
    * NullPointerException.
    */
   public OpDescriptor(RIVer Ver)
   {
      OpMembers = new OpMember[NumMemories];
      for(int i = 0; i < NumMemories; i++)
         OpMembers[i] = new OpMember();

      SetFirmwareVersion(Ver);
   }

   /**
    * Writes through the slot's current object; after AdjustBootAndConfigAreas or
    * AdjustDualPanelAreas two slots can share one OpMember, so setting one also changes the other.
    */
   public void SetMemberStartAddr(OpDescMemories MemType, int Addr)
   {
      OpMembers[MemType.ordinal()].StartAddress = Addr;
   }

   public void SetMemberEndAddr(OpDescMemories MemType, int Addr)
   {
      OpMembers[MemType.ordinal()].EndAddress = Addr;
   }

   /**
    * Replaces the whole mask; SetRegionBit and ClearRegionBit change individual regions and keep
    * the rest.
    */
   public void SetRegions(int Val)
   {
      Regions = Val;
   }

   public void SetOptions(int Val)
   {
      Options = Val;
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
    * Maps the memory kind to its single region bit and reports whether that bit is set in Regions.
    * All 25 constants have a flag, while a null MemType matches none, leaves Flag at 0 and returns
    * false. UpperBootAlias tests RegionAltBootMemory and LowerBootAliasCfgAlt tests
    * RegionAltConfigMemory. Example: with Regions 0x0009 this is true for Pgm and Cfg and false
    * for Data.
    */
   public boolean HasMemType(OpDescMemories MemType)
   {
      boolean RetVal = false;
      int Flag = 0;

      if (MemType == OpDescMemories.BootCfg)
         Flag = RegionBootConfig;
      else
         if (MemType == OpDescMemories.UpperBootAlias)
            Flag = RegionAltBootMemory;
         else
            if (MemType == OpDescMemories.Boot1)
               Flag = RegionBoot1Memory;
            else
               if (MemType == OpDescMemories.Boot2)
                  Flag = RegionBoot2Memory;
               else
                  if (MemType == OpDescMemories.Cfg)
                     Flag = RegionCfgMemory;
                  else
                     if (MemType == OpDescMemories.Cfg2)
                        Flag = RegionCfgMemory2;
                     else
                     if (MemType == OpDescMemories.LowerBootAliasCfgAlt)
                        Flag = RegionAltConfigMemory;
                     else
                        if (MemType == OpDescMemories.Boot1Cfg)
                           Flag = RegionBoot1ConfigMemory;
                        else
                           if (MemType == OpDescMemories.Boot1CfgAlt)
                              Flag = RegionBoot1AltConfigMemory;
                           else
                              if (MemType == OpDescMemories.Boot2Cfg)
                                 Flag = RegionBoot2ConfigMemory;
                              else
                                 if (MemType == OpDescMemories.Boot2CfgAlt)
                                    Flag = RegionBoot2AltConfigMemory;
                                 else
                                    if (MemType == OpDescMemories.Data)
                                       Flag = RegionDataMemory;
                                    else
                                       if (MemType == OpDescMemories.DbgExec)
                                          Flag = RegionDbgExecutive;
                                       else
                                          if (MemType == OpDescMemories.Id)
                                             Flag = RegionIDMemory;
                                          else
                                             if (MemType == OpDescMemories.OscCal)
                                                Flag = RegionCalMemory;
                                             else
                                                if (MemType == OpDescMemories.Pgm)
                                                   Flag = RegionProgramMemory;
                                                else
                                                   if (MemType == OpDescMemories.Pgm2)
                                                       Flag = RegionProgramMemory2;
                                                   else
                                                      if (MemType == OpDescMemories.PgmExec)
                                                         Flag = RegionPgmExecutive;
                                                      else
                                                         if (MemType == OpDescMemories.Test)
                                                            Flag = RegionTestMemory;
                                                         else
                                                            if (MemType == OpDescMemories.Aux)
                                                               Flag = RegionAuxMemory;
                                                            else
                                                               if (MemType == OpDescMemories.FBoot)
                                                                  Flag = RegionFBOOT;
                                                               else
                                                                  if (MemType == OpDescMemories.LowerBootAliasLP)
                                                                     Flag = RegionLowerBootAliasLastPage;
                                                                  else
                                                                     if (MemType == OpDescMemories.UpperBootAliasLP)
                                                                        Flag = RegionAltBootMemoryLastPage;
                                                                     else
                                                                        if (MemType == OpDescMemories.Boot1LP)
                                                                           Flag = RegionBoot1MemoryLastPage;
                                                                        else
                                                                           if (MemType == OpDescMemories.Boot2LP)
                                                                              Flag = RegionBoot2MemoryLastPage;

      if ((Regions & Flag) != 0)
         RetVal = true;

      return RetVal;
   }

   /**
    * Takes a bit position, not a mask, so SetOptionBit(3) ORs in 0x8. Java uses only the low five
    * bits of an int shift count, so 32 acts as 0 and 35 as 3.
    */
   public void SetOptionBit(int BitNum)
   {
      int Val = 1;
      Val <<= BitNum;
      Options |= Val;
   }

   /**
    * Clears the bit at position BitNum under the same shift rule as SetOptionBit and keeps every
    * other bit.
    */
   public void ClearOptionBit(int BitNum)
   {
      int Val = 1;
      Val <<= BitNum;
      Options &= ~Val;
   }

   /**
    * Unlike the option helpers this takes a mask, normally Region constants ORed together;
    * RegionProgramMemory | RegionDataMemory sets 0x0003.
    */
   public void SetRegionBit(int Val)
   {
      Regions |= Val;
   }

   public void ClearRegionBit(int Val)
   {
      Regions &= ~Val;
   }

   /**
    * Compares against the single-bit mask, so a negative or large BitNum is reduced to its low
    * five bits as in SetOptionBit.
    */
   public boolean IsOptionBitSet(int BitNum)
   {
      boolean RetVal = false;
      int Val = 1;
      Val <<= BitNum;
      if((Options & Val) == Val)
         RetVal = true;

      return RetVal;
   }

   /**
    * 8 bytes for Regions and Options plus seven 8-byte entries gives 64. The FBoot entry adds 8
    * more, for 72, when MinFBOOTVersion.IsNewer(FirmwareVersion) is false. The result must match
    * what GetMemberByteData writes and SetMemberByteData reads.
    */
   public int ByteSize()
   {
      final int SectionSize = 8;
      final int NumMemories2 = 7; //the first six memories plus Aux; FBOOT is added below for newer firmware.
      int Size = SectionSize + NumMemories2 * OpMembers[0].ByteSize(); //OpMembers[0] will always have valid size.
      if(!MinFBOOTVersion.IsNewer(FirmwareVersion))
          Size += OpMembers[0].ByteSize();
      return Size;
   }

   /**
    * Writes Regions and Options, then the entries for ordinals 0 to 5, then Aux, then FBoot if the
    * version check allows it, into a buffer sized by ByteSize.
    */
   public byte[] GetMemberByteData()
   {
      int Index = 0;
      byte[] Buf = new byte[ByteSize()];

      Index = AddToByteBuf(Buf, Regions, Index);
      Index = AddToByteBuf(Buf, Options, Index);

      // The first six ordinals are Pgm, Data, Id, Cfg, Test and BootCfg; after the Adjust methods
      // these slots may hold another region's entry, and those addresses are what get written.
      for(int i = 0; i < 6; i++)
         Index = AddToByteBuf(Buf, OpMembers[i], Index);

      Index = AddToByteBuf(Buf, OpMembers[OpDescMemories.Aux.ordinal()], Index);

      // Same condition as ByteSize; if the two differed, the FBoot write would run past the buffer
      // or leave 8 trailing zero bytes.
      if(!MinFBOOTVersion.IsNewer(FirmwareVersion))
      {
           Index = AddToByteBuf(Buf, OpMembers[OpDescMemories.FBoot.ordinal()], Index);
      }

      return Buf;
   }

   /**
    * Builds a fresh descriptor and copies address values slot by slot into its own OpMembers, so
    * slots that share one object here become independent copies in the result. Any exception
    * yields null instead of propagating.
    */
   public OpDescriptor Clone()
   {
      OpDescriptor RetObj = null;

      try
      {
         // The constructor copies the version into the new object's own RIVer, so the clone does
         // not share FirmwareVersion with this one.
         RetObj = new OpDescriptor(this.FirmwareVersion);
         RetObj.Options = this.Options;
         RetObj.Regions = this.Regions;
         for(int i = 0; i < NumMemories; i++)
         {
            RetObj.OpMembers[i].StartAddress = this.OpMembers[i].StartAddress;
            RetObj.OpMembers[i].EndAddress = this.OpMembers[i].EndAddress;
         }
      }
      catch(Exception ex)
      {
         RetObj = null;
      }

      return RetObj;
   }

   /**
    * Maps an RIDataInterface memory type to its slot. Any type not listed returns null, so callers
    * must check the result before passing it to the address getters or setters, which call
    * ordinal() on it; no branch produces DbgExec or PgmExec.
    */
   public static OpDescMemories ConvertFromRIDataMemType(RIDataInterface.MemTypes Type)
   {
      OpDescMemories OpType = null;

      if(Type == RIDataInterface.MemTypes.RI_PGM)
         OpType = OpDescMemories.Pgm;
      else
         if(Type == RIDataInterface.MemTypes.RI_PGM2)
               OpType = OpDescMemories.Pgm2;
         else
            if(Type == RIDataInterface.MemTypes.RI_EE)
               OpType = OpDescMemories.Data;
            else
               if(Type == RIDataInterface.MemTypes.RI_USERID)
                  OpType = OpDescMemories.Id;
               else
                  if(Type == RIDataInterface.MemTypes.RI_CFG)
                     OpType = OpDescMemories.Cfg;
                  else
                     if(Type == RIDataInterface.MemTypes.RI_CFG2)
                        OpType = OpDescMemories.Cfg2;
                     else
                        if(Type == RIDataInterface.MemTypes.RI_TEST)
                           OpType = OpDescMemories.Test;
                        else
                           if(Type == RIDataInterface.MemTypes.RI_BTCFG)
                              OpType = OpDescMemories.BootCfg;
                           else
                              if(Type == RIDataInterface.MemTypes.RI_AUX)
                                 OpType = OpDescMemories.Aux;
                              else
                                 if (Type == RIDataInterface.MemTypes.RI_TEST)
                                    OpType = OpDescMemories.Test;
                                 else
                                    if (Type == RIDataInterface.MemTypes.RI_FBOOT)
                                       OpType = OpDescMemories.FBoot;
                                    else
                                       if (Type == RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP)
                                          OpType = OpDescMemories.LowerBootAliasLP;
                                       else
                                          if (Type == RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS)
                                             OpType = OpDescMemories.UpperBootAlias;
                                          else
                                             if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH1)
                                                OpType = OpDescMemories.Boot1;
                                             else
                                                if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH1_LP)
                                                   OpType = OpDescMemories.Boot1LP;
                                                else
                                                   if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH2)
                                                      OpType = OpDescMemories.Boot2;
                                                   else
                                                      if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH2_LP)
                                                         OpType = OpDescMemories.Boot2LP;
                                                      else
                                                         if (Type == RIDataInterface.MemTypes.RI_LOWERBOOT_CFG_ALT)
                                                            OpType = OpDescMemories.LowerBootAliasCfgAlt;
                                                         else
                                                            if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG)
                                                               OpType = OpDescMemories.Boot1Cfg;
                                                            else
                                                               if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG_ALT)
                                                                  OpType = OpDescMemories.Boot1CfgAlt;
                                                               else
                                                                  if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG)
                                                                     OpType = OpDescMemories.Boot2Cfg;
                                                                  else
                                                                     if (Type == RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT)
                                                                        OpType = OpDescMemories.Boot2CfgAlt;
                                                                     else
                                                                        if (Type == RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP)
                                                                           OpType = OpDescMemories.UpperBootAliasLP;
                                                                        else
                                                                           if (Type == RIDataInterface.MemTypes.RI_CAL)
                                                                              OpType = OpDescMemories.OscCal;


      return OpType;
   }

   /**
    * Covers only Pgm, Data, Id, Cfg, Test, BootCfg and Aux; every other slot, including Pgm2, Cfg2
    * and the boot variants, returns null. The ifs are independent, but at most one can match.
    */
   public static RIDataInterface.MemTypes ConvertToRIDataMemTyp(OpDescMemories Type)
   {
      RIDataInterface.MemTypes RIDataType = null;

      if(Type == OpDescMemories.Pgm)
         RIDataType = RIDataInterface.MemTypes.RI_PGM;
      if(Type == OpDescMemories.Data)
         RIDataType = RIDataInterface.MemTypes.RI_EE;
      if(Type == OpDescMemories.Id)
         RIDataType = RIDataInterface.MemTypes.RI_USERID;
      if(Type == OpDescMemories.Cfg)
         RIDataType = RIDataInterface.MemTypes.RI_CFG;
      if(Type == OpDescMemories.Test)
         RIDataType = RIDataInterface.MemTypes.RI_TEST;
      if(Type == OpDescMemories.BootCfg)
         RIDataType = RIDataInterface.MemTypes.RI_BTCFG;
      if(Type == OpDescMemories.Aux)
         RIDataType = RIDataInterface.MemTypes.RI_AUX;

      return RIDataType;
   }

   /**
    * The speed is stored in bits 12 to 15 as Speed minus 1, and the 0xfff mask keeps only bits 0
    * to 11, so any option bits at 12 and above are cleared as well. Subtraction binds before the
    * shift, so Speed 3 stores 0x2000 and Speed 1 stores 0. Values outside 1 to 16 wrap: 17 stores
    * 0 and reads back as 1, while 0 stores 0xf000 and reads back as 16.
    */
   public void SetProgramSpeed(int Speed)
   {
      // clear current setting.
      Options &= 0xfff;
      // Value == 1 is the same as no bit set
      Options |= (Speed-1<<12) & 0xf000;
   }

   /**
    * Inverse of SetProgramSpeed: it takes bits 12 to 15 and adds one, so the result is always
    * between 1 and 16; Options 0x2000 gives 3, and Options with those bits clear gives 1.
    */
   public int GetProgramSpeed()
   {
      int speed = Options & 0xf000;
      speed = (speed>>12) & 0xf;

      return speed + 1;
   }

   /**
    * Picks the first present boot region in the fixed order UpperBootAlias, Boot1, Boot2,
    * LowerBootAliasLP, Boot1LP, Boot2LP, UpperBootAliasLP and makes the BootCfg slot refer to that
    * same OpMember object. It then does the same for Cfg, choosing from LowerBootAliasCfgAlt,
    * Boot1Cfg, Boot1CfgAlt, Boot2Cfg and Boot2CfgAlt. The serialized BootCfg and Cfg entries then
    * carry the chosen region's addresses, and later edits to either shared slot show in both. A
    * group with no bit set leaves its slot unchanged. Example: Regions with both 0x0800 and 0x1000
    * set selects Boot1.
    */
   public void AdjustBootAndConfigAreas()
   {
      long realval;

      //Point the boot config entry at the first boot region that is present
      realval = (long)(Regions & RegionAltBootMemory) & 0x00000000FFFFFFFFL;
      // The widening to long and the 0xFFFFFFFF mask give the same zero test as an int compare, so
      // a region counts as present exactly when its bit is set in Regions.
      if(realval != 0L)
         OpMembers[OpDescMemories.BootCfg.ordinal()] = OpMembers[OpDescMemories.UpperBootAlias.ordinal()];
      else
      {
         realval = (long)(Regions & RegionBoot1Memory) & 0x00000000FFFFFFFFL;
         if(realval != 0L)
            OpMembers[OpDescMemories.BootCfg.ordinal()] = OpMembers[OpDescMemories.Boot1.ordinal()];
         else
         {
            realval = (long)(Regions & RegionBoot2Memory) & 0x00000000FFFFFFFFL;
            if(realval != 0L)
               OpMembers[OpDescMemories.BootCfg.ordinal()] = OpMembers[OpDescMemories.Boot2.ordinal()];
            else
            {
               realval = (long)(Regions & RegionLowerBootAliasLastPage) & 0x00000000FFFFFFFFL;
               if(realval != 0L)
                  OpMembers[OpDescMemories.BootCfg.ordinal()] = OpMembers[OpDescMemories.LowerBootAliasLP.ordinal()];
               else
               {
                  realval = (long)(Regions & RegionBoot1MemoryLastPage) & 0x00000000FFFFFFFFL;
                  if(realval != 0L)
                     OpMembers[OpDescMemories.BootCfg.ordinal()] = OpMembers[OpDescMemories.Boot1LP.ordinal()];
                  else
                  {
                     realval = (long)(Regions & RegionBoot2MemoryLastPage) & 0x00000000FFFFFFFFL;
                     if(realval != 0L)
                        OpMembers[OpDescMemories.BootCfg.ordinal()] = OpMembers[OpDescMemories.Boot2LP.ordinal()];
                     else
                     {
                        realval = (long)(Regions & RegionAltBootMemoryLastPage) & 0x00000000FFFFFFFFL;
                        if(realval != 0L)
                           OpMembers[OpDescMemories.BootCfg.ordinal()] = OpMembers[OpDescMemories.UpperBootAliasLP.ordinal()];
                     }
                  }
               }
            }
         }
      }

      // Cfg selection does not depend on the boot choice above, so one call can redirect both
      // slots.
      realval = (long)(Regions & RegionAltConfigMemory) & 0x00000000FFFFFFFFL;
      if(realval != 0L)
         OpMembers[OpDescMemories.Cfg.ordinal()] = OpMembers[OpDescMemories.LowerBootAliasCfgAlt.ordinal()];
      else
      {
         realval = (long)(Regions & RegionBoot1ConfigMemory) & 0x00000000FFFFFFFFL;
         if(realval != 0L)
            OpMembers[OpDescMemories.Cfg.ordinal()] = OpMembers[OpDescMemories.Boot1Cfg.ordinal()];
         else
         {
            realval = (long)(Regions & RegionBoot1AltConfigMemory) & 0x00000000FFFFFFFFL;
            if(realval != 0L)
               OpMembers[OpDescMemories.Cfg.ordinal()] = OpMembers[OpDescMemories.Boot1CfgAlt.ordinal()];
            else
            {
               realval = (long)(Regions & RegionBoot2ConfigMemory) & 0x00000000FFFFFFFFL;
               if(realval != 0L)
                  OpMembers[OpDescMemories.Cfg.ordinal()] = OpMembers[OpDescMemories.Boot2Cfg.ordinal()];
               else
               {
                  realval = (long)(Regions & RegionBoot2AltConfigMemory) & 0x00000000FFFFFFFFL;
                  if(realval != 0L)
                     OpMembers[OpDescMemories.Cfg.ordinal()] = OpMembers[OpDescMemories.Boot2CfgAlt.ordinal()];
               }
            }
         }
      }
   }

   /**
    * Only the first present bit in the order RegionProgramMemory2, RegionCfgMemory2, RegionFBOOT
    * takes effect: with Pgm2 set, Cfg and DbgExec are left alone even when their bits are also
    * set. Each redirect makes the target slot share the source OpMember. DbgExec is not one of the
    * serialized slots, so its redirection shows only through the getters and setters.
    */
   public void AdjustDualPanelAreas()
   {
      long realval;

      realval = (long)(Regions & RegionProgramMemory2) & 0x00000000FFFFFFFFL;
      if (realval != 0L)
         OpMembers[OpDescMemories.Pgm.ordinal()] = OpMembers[OpDescMemories.Pgm2.ordinal()];
      else
      {
         realval = (long)(Regions & RegionCfgMemory2) & 0x00000000FFFFFFFFL;
         if (realval != 0L)
            OpMembers[OpDescMemories.Cfg.ordinal()] = OpMembers[OpDescMemories.Cfg2.ordinal()];
         else
         {
            realval = (long)(Regions & RegionFBOOT) & 0x00000000FFFFFFFFL;
            if(realval != 0L)
               OpMembers[OpDescMemories.DbgExec.ordinal()] = OpMembers[OpDescMemories.FBoot.ordinal()];
         }
      }
   }

   /**
    * True when any of eight boot-related bits is set; RemoveBootMemory clears the same eight bits,
    * so this returns false right after that call.
    */
   public boolean HasBootMemory()
   {
      boolean RetVal = false;
      int Reg = Regions;

      if (((Reg & RegionBootConfig) != 0) || ((Reg & RegionAltBootMemory) != 0) ||
         ((Reg & RegionBoot1Memory) != 0) || ((Reg & RegionBoot2Memory) != 0) ||
         ((Reg & RegionLowerBootAliasLastPage) != 0) || ((Reg & RegionAltBootMemoryLastPage) != 0) ||
         ((Reg & RegionBoot1MemoryLastPage) != 0) || ((Reg & RegionBoot2MemoryLastPage) != 0))
         RetVal = true;

      return RetVal;
   }

   /**
    * Changes only region bits: the boot address entries keep their values, any sharing set up by
    * AdjustBootAndConfigAreas stays, and the alternate config bits from RegionAltConfigMemory to
    * RegionBoot2AltConfigMemory are not in the mask.
    */
   public void RemoveBootMemory()
   {
      int Mask = RegionAltBootMemory | RegionBoot1Memory | RegionBoot2Memory |
                 RegionBootConfig | RegionLowerBootAliasLastPage | RegionAltBootMemoryLastPage |
                 RegionBoot1MemoryLastPage | RegionBoot2MemoryLastPage;
      Regions &= ~Mask;
   }

   /**
    * Checks the program bits of both panels; RemoveProgramMemory clears exactly these two bits.
    */
   public boolean HasProgramMemory()
   {
      boolean RetVal = false;

      if(((Regions & RegionProgramMemory) != 0) || ((Regions & RegionProgramMemory2) != 0))
          RetVal = true;

      return RetVal;
   }

   public void RemoveProgramMemory()
   {
      int Mask = RegionProgramMemory | RegionProgramMemory2;
      Regions &= ~Mask;
   }

   /**
    * Held with the descriptor but not part of its byte data, its contents string or Clone's copied
    * fields.
    */
   public boolean getIgnoreOperation()
   {
      return IgnoreOperation;
   }

   public void setIgnoreOperation(boolean Ignore)
   {
      IgnoreOperation = Ignore;
   }

   /**
    * Copies the four fields into this object's own RIVer rather than keeping Ver, so later changes
    * to the caller's object do not reach the descriptor. ByteSize and the byte conversions read
    * this version at call time, so changing it can change the record length.
    */
   public void SetFirmwareVersion(RIVer Ver)
   {
      FirmwareVersion.AlgType = Ver.AlgType;
      FirmwareVersion.Major = Ver.Major;
      FirmwareVersion.Minor = Ver.Minor;
      FirmwareVersion.Rev = Ver.Rev;
   }

   /**
    * Returns a new RIVer, so callers cannot alter the stored version through the result.
    */
   public RIVer GetFirmwareVersion()
   {
      return new RIVer(this.FirmwareVersion.AlgType,
                       this.FirmwareVersion.Major,
                       this.FirmwareVersion.Minor,
                       this.FirmwareVersion.Rev);
   }

   /**
    * Parses the layout written by GetMemberByteData, reading the FBoot entry only under the same
    * version check, so FirmwareVersion must match the sender's version before this call. Data too
    * short for the entries makes System.arraycopy throw IndexOutOfBoundsException, and slots
    * outside the layout keep their current values.
    */
   public void SetMemberByteData(byte[] Data)
   {
       int Index = 0;
       // One 8-byte scratch buffer is reused for every entry; this works because each OpMember
       // extracts its two ints before the next copy overwrites the buffer.
       byte[] Buf = new byte[8];

       this.Regions = ExtractIntFromBuffer(Data, Index, true);
       Index += 4;

       this.Options = ExtractIntFromBuffer(Data, Index, true);
       Index += 4;

       int i;
       // The six entries start at offsets 8, 16, 24, 32, 40 and 48, leaving Aux at offset 56.
       for(i = 0; i < 6; i++)
       {
          System.arraycopy(Data, Index, Buf, 0, OpMembers[i].ByteSize());
          OpMembers[i].SetMemberByteData(Buf);
          Index += OpMembers[i].ByteSize();
       }

      System.arraycopy(Data, Index, Buf, 0, OpMembers[OpDescMemories.Aux.ordinal()].ByteSize());
      OpMembers[OpDescMemories.Aux.ordinal()].SetMemberByteData(Buf);
      // i is 6 here after the loop, but every OpMember reports 8 bytes, so this still steps past
      // the Aux entry to offset 64, where FBoot starts.
      Index += OpMembers[i].ByteSize();

      if(!MinFBOOTVersion.IsNewer(FirmwareVersion))
      {
           System.arraycopy(Data, Index, Buf, 0, OpMembers[OpDescMemories.FBoot.ordinal()].ByteSize());
           OpMembers[OpDescMemories.FBoot.ordinal()].SetMemberByteData(Buf);
      }
   }

   /**
    * Lists Regions and Options, then the same entries in the same order as the byte layout, one
    * per line; slots outside the layout, such as Pgm2 or DbgExec, are not shown. Example: Regions
    * 0x0009 prints "Regions = 0x00000009".
    */
   public String GetContentsString()
   {
      String ContentStr = "";

      ContentStr += String.format("Regions = 0x%08x\n", Regions);
      ContentStr += String.format("Options = 0x%08x\n", Options);

      for(int i = 0; i<6; i++)
         ContentStr += OpMembers[i].GetContentsString() + "\n";

      ContentStr += OpMembers[OpDescMemories.Aux.ordinal()].GetContentsString() + "\n";

      if(!MinFBOOTVersion.IsNewer(FirmwareVersion))
      {
           ContentStr += OpMembers[OpDescMemories.FBoot.ordinal()].GetContentsString() + "\n";
      }

      return ContentStr;
   }

   protected boolean IgnoreOperation = false;
   /**
    * Created here so the constructor's SetFirmwareVersion has an object to copy the caller's
    * fields into.
    */
   protected RIVer FirmwareVersion = new RIVer();
   /**
    * Indexed by OpDescMemories.ordinal(); after the Adjust methods two indices may refer to the
    * same object.
    */
   OpMember[] OpMembers;
   int Regions;
   int Options;
   
   //Regions
   public static final int RegionProgramMemory      = 0x0001;
   public static final int RegionDataMemory         = 0x0002;
   public static final int RegionIDMemory           = 0x0004;
   public static final int RegionCfgMemory          = 0x0008;
   public static final int RegionTestMemory         = 0x0010;
   public static final int RegionCalMemory          = 0x0020;
   public static final int RegionPgmExecutive       = 0x0040;
   public static final int RegionDbgExecutive       = 0x0080;
   public static final int RegionBootConfig         = 0x0100;
   public static final int RegionAuxMemory          = 0x0200;
   public static final int RegionAltBootMemory      = 0x0400;
   public static final int RegionBoot1Memory        = 0x0800;
   public static final int RegionBoot2Memory        = 0x1000;

   /**
    * Alternate config region bits, read by HasMemType and by AdjustBootAndConfigAreas to redirect
    * the Cfg slot.
    */
   public static final int RegionAltConfigMemory       = 0x2000;
   public static final int RegionBoot1ConfigMemory     = 0x4000;
   public static final int RegionBoot1AltConfigMemory  = 0x8000;
   public static final int RegionBoot2ConfigMemory     = 0x10000;
   public static final int RegionBoot2AltConfigMemory  = 0x20000;

   public static final int RegionFBOOT              = 0x40000;     //replaces the Debug Exec area when set, see AdjustDualPanelAreas.
   /**
    * Each region constant is a distinct single bit, so they combine with OR into masks; they are
    * not declared in bit order, and RegionCfgMemory2 (bit 23) sits below RegionProgramMemory2 (bit
    * 24).
    */
   public static final int RegionProgramMemory2     = 0x1000000;
   public static final int RegionCfgMemory2     = 0x800000;
   
   //last page regions for lower, boot 1, boot 2 and alt.
   public static final int RegionLowerBootAliasLastPage= 0x80000;
   public static final int RegionAltBootMemoryLastPage = 0x400000;
   public static final int RegionBoot1MemoryLastPage   = 0x100000;
   public static final int RegionBoot2MemoryLastPage   = 0x200000;



   public static final int PgmExecNonSpecificAddr   = -1;

    /**
     * A separate copy per instance; its IsNewer(FirmwareVersion) result decides whether ByteSize,
     * both byte conversions and GetContentsString include the FBoot entry.
     */
    protected RIVer MinFBOOTVersion = new RIVer( (byte)1, (byte)1, (byte)51, (byte)25);       //firmware older than this has no FBOOT entry in the byte data
    public static final RIVer MinBootLastPageVersion = new RIVer( (byte)1, (byte)1, (byte)54, (byte)4);       //the last page of cfg aliases for boot memories.
}
