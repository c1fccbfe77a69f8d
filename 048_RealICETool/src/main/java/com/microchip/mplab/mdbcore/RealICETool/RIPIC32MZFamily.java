/*
 * Specializes the inherited family behaviour with fixed capability answers, a local NMMR register
 * image, trace setup words and config-field verification rules. The shared state is the NMMR image
 * in NewNMMRS. The read and write descriptors cover its full byte size at address 0, and
 * HandleNMMRReadData loads returned bytes into it. The special NMMR get and set methods move
 * endian-flipped word values between the image and caller buffers, and GetNMMRMemObjectWrites
 * turns its address map into one write per address.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfoAndName;
import com.microchip.mplab.mdbcore.RealICETool.utils.MaskAndValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RIPIC32MZFamily extends RIDaytonaFamily {

   /**
    * Local NMMR register image built from the inherited NMMRS; every NMMR method in this class
    * reads or updates this one object.
    */
   RIMichiganNMMRs NewNMMRS = new RIMichiganNMMRs(NMMRS);

   @Override
   public int GetProgramBoundary() {
      return 2048;
   }

   @Override
   public boolean HasCompetingConfigAreas() {
      return true;
   }

   @Override
   public boolean HasCompetingBootAreas() {
      return true;
   }

   @Override
   public boolean SetPCToStepOverNOOPSWBP(String DeviceName) {
      return true;
   }
   
   @Override
   public MemoryWriteInfo HasSpecialNMMRWriteInfo() {
      // One RI_NMMR write spans the whole image at address 0 and carries the image's current bytes
      // as payload. HasSpecialNMMRReadInfo and ReadNMMRMemAfterHalt build the same descriptor
      // without data.
      MemoryWriteInfo MemWI = new MemoryWriteInfo(NewNMMRS.ByteSize(), RIDataInterface.MemTypes.RI_NMMR, 0);
      MemWI.DataBuf = NewNMMRS.GetMemberByteData();
      return MemWI;
   }

   @Override
   public MemoryWriteInfo HasSpecialNMMRReadInfo() {
      return new MemoryWriteInfo(NewNMMRS.ByteSize(), RIDataInterface.MemTypes.RI_NMMR, 0);
   }

   @Override
   public boolean GetSpecialNMMRData(long StartAddress, long NumBytes, byte Buf[], int Bytes) {
      byte[] TempBuf = new byte[10];
      IntVal Val = null;
      int BPW = Bytes;
      for (int i = 0; i < NumBytes; i += BPW)
      {
         if ((Val = NewNMMRS.GetValueAtAddr((int)(StartAddress + i))) != null) {
            TempBuf = convert.IntToBuf(convert.IntFlipEndian(Val.Value));
            System.arraycopy(TempBuf, 0, Buf, i, BPW);
         }
      }
      return true;
   }

   @Override
   public boolean SetSpecialNMMRData(long StartAddress, long NumBytes, byte Buf[], int Bytes) {
      boolean RetVal = true;
      byte[] TempBuf = new byte[Bytes];
      // Values go through BufToInt and are then endian-flipped, as GetSpecialNMMRData does.
      // Returns true for every input.
      for(int i = 0; i < NumBytes; i += Bytes)
      {
         System.arraycopy(Buf, i, TempBuf, 0, Bytes);
         NewNMMRS.SetValueAtAddr((int)(StartAddress + i), convert.IntFlipEndian(convert.BufToInt(TempBuf)));
      }
      return RetVal;
   }

   @Override
   public MemoryWriteInfo ReadNMMRMemAfterHalt() {
      return new MemoryWriteInfo(NewNMMRS.ByteSize(), RIDataInterface.MemTypes.RI_NMMR, 0);
   }

   @Override
   public void HandleNMMRReadData(long StartAddress, long NumBytes, byte[] Buf) {
      // Replaces the whole image with Buf; StartAddress and NumBytes are not used.
      NewNMMRS.SetMemberByteData(Buf);
   }

   @Override
   public MemoryWriteInfo[] GetNMMRMemObjectWrites(int ByteSize) {
      Set s = NewNMMRS.GetMapSet();
      Iterator itr = s.iterator();
      int i = 0;
      // One write per map entry, filled in the set's iteration order.
      MemoryWriteInfo[] MWI = new MemoryWriteInfo[NewNMMRS.GetMapSize()];
      while ( itr.hasNext() ) {
         MWI[i] = new MemoryWriteInfo();
         Map.Entry Me = (Map.Entry) itr.next();
         int Addr = (Integer)Me.getKey();
         // Masking with 0xFFFFFFFFL keeps the int key unsigned, so -4 becomes 0xFFFFFFFC rather
         // than a sign-extended long.
         MWI[i].StartAddress = Addr & 0xFFFFFFFFL;
         IntVal Value = (IntVal) Me.getValue();
         // The stored value goes to bytes without the endian flip used by the special get and set
         // methods.
         MWI[i].DataBuf = convert.IntToBuf(Value.GetValue());
         MWI[i++].Type = RIDataInterface.MemTypes.RI_NMMR;
      }
      return MWI;
   }
   
   @Override
   public boolean ZeroOutBulkEraseSize() { return true; }
   
   @Override
   public boolean AllowChunkification() { return true; }
   
   @Override
   public boolean CPIsPermanent(String DeviceName, String RevID) {
      boolean RetVal = false;
      // Returns true only when the name lacks "DA" and the revision is null or A0 through A3;
      // RevID "B0", or any name containing "DA", gives false.
      if(!DeviceName.contains("DA")) {
         if(RevID == null || RevID.equals("A0") || RevID.equals("A1") || RevID.equals("A2") || RevID.equals("A3")) {
            RetVal = true;
         }
      }
      return RetVal;
   }
   
   @Override
   public MemoryWriteInfo GetTraceSetupInfo(TraceSetupInfo Info, boolean Stall, boolean Enabled, boolean DataCaptureEnabled) {
      MemoryWriteInfo MWI = null;
      int TraceSettings = 0;
      // With data capture the word is 0x23EF, or 0x23ED when a start trigger is set. Without it,
      // only FLP-enabled setups get a word here, and the rest fall back to the parent.
      if (!DataCaptureEnabled) {
         if (Info != null && Info.FLPEnabled) {
            TraceSettings = 0x4FEB;
            // A start trigger clears 0x0002, and stall plus enabled sets 0x0004. So 0x4FEB becomes
            // 0x4FE9 or 0x4FEF, or 0x4FED when both apply.
            if (Info != null && Info.IsStartTrigger) {
               TraceSettings &= ~0x0002;
            }
            if (Stall && Enabled) {
               TraceSettings |= 0x0004;
            }
            // The word is flipped, turned into bytes and written to emulation memory at a fixed
            // address.
            TraceSettings = convert.IntFlipEndian(TraceSettings);
            byte[] Buf = convert.IntToBuf(TraceSettings);
            MWI = new MemoryWriteInfo(Buf, RIDataInterface.MemTypes.RI_EMUL,
                  -13615168);
            return MWI;
         } else {
            return super.GetTraceSetupInfo(Info, Stall, Enabled, DataCaptureEnabled);
         }
      } else {
         TraceSettings = 0x23EF;
         if (Info != null && Info.IsStartTrigger) {
            TraceSettings = 0x23ED;
         }
         TraceSettings = convert.IntFlipEndian(TraceSettings);
         byte[] Buf = convert.IntToBuf(TraceSettings);
         MWI = new MemoryWriteInfo(Buf, RIDataInterface.MemTypes.RI_EMUL, -13615168);
         return MWI;
      }
   }
   
   @Override
   public boolean RunTimeWatchUsesDMA() { return false; }
   
   @Override
   public void AdjustTraceDescriptorData(TraceDescriptorData TD, boolean DataCaptureEnabled) {
      // The parent runs first, so the type 5 set next for data capture overrides any type the
      // parent chose.
      super.AdjustTraceDescriptorData(TD, DataCaptureEnabled);
      if(DataCaptureEnabled)
         TD.SetType((short)5);
   }

   @Override
   public boolean VerifyCFGsOnPCAfterProgram() { return true; }
   
   // outside production mode, the DEBUG and JTAGEN fields are verified against fixed values
   @Override
   public Map<Long, MaskAndValue> AdjustCfgFieldForVerify(Collection<BitInfoAndName> BIs, boolean ProductionMode, boolean UsingJTAGBoard) {
      HashMap<Long, MaskAndValue> HM = new HashMap<Long, MaskAndValue>();
      // Production mode skips every field, so the map stays empty.
      if(!ProductionMode) {
         for(BitInfoAndName BI : BIs) {
            if(ProductionMode) {
               if(BI.Name.equals("DEBUG")) {
                  long Value = ~BI.Info.SetVal & BI.Info.Mask;
                  MaskAndValue MandV;
                  if((MandV = HM.remove(BI.Info.Address)) != null) {
                     MandV.Value |= Value;
                     HM.put(BI.Info.Address, MandV);
                  }
                  else {
                     HM.put(BI.Info.Address, new MaskAndValue(BI.Info.Mask, BI.Info.SetVal));
                  }
               }
            }
            else {
               // DEBUG and JTAGEN fields that share an address merge into one entry. Their masks
               // are ORed, and the expected value is 0x0006 with a JTAG board, else 0. For
               // example, masks 0x0003 and 0x0004 at one address give mask 0x0007 and value
               // 0x0006.
               if(BI.Name.equals("DEBUG") || BI.Name.equals("JTAGEN")) {
                  MaskAndValue MandV;
                  if((MandV = HM.remove(BI.Info.Address)) != null) {
                     if(UsingJTAGBoard) {
                        MandV.Value |= (0x0002 | 0x0004);
                     }
                     else {
                        MandV.Value |= 0x0000;
                     }
                     MandV.Mask |= BI.Info.Mask;
                     HM.put(BI.Info.Address, MandV);
                  }
                  else { // not in already, add it to verify
                     if(UsingJTAGBoard) {
                        HM.put(BI.Info.Address, new MaskAndValue(BI.Info.Mask, (0x0002 | 0x0004)));
                     }
                     else {
                        HM.put(BI.Info.Address, new MaskAndValue(BI.Info.Mask, 0x0000));
                     }
                  }
               }
            }
         }
         
      }
      // An empty map comes back as null, both in production mode and when no DEBUG or JTAGEN field
      // is passed.
      return HM.isEmpty() ? null : HM;
   }
   
   @Override
   public BitInfo OverrideCfgFieldValForVerify(long Address, long Mask, String Name) {
      BitInfo BI = null;
      // Any other name returns null; Mask is narrowed to int.
      if(Name.equals("DEBUG")) {
         BI = new BitInfo(Address, (int)Mask, (0)); // verify the DEBUG field as 0
      }
      return BI;
   }
   
   @Override
   public boolean CheckToVerifyConfigs() { return true; }
   
   @Override
   public RIDataInterface.MemTypes GetLastBootMemoryType() {
      return RIDataInterface.MemTypes.RI_BOOTFLASH2_LP;
   }
}
