/*
 * Supplies the mid-range device family's answers to the base family queries: word masking, config
 * value checks, which features a subfamily or device supports, and fixed opcodes. Most methods
 * return constants or decide on the subfamily or the device name alone.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.util.ResourceBundle;

/**
 * Mid-range family specific behaviour
 */
public class Midrange_Family extends RIFamilyBase {




    /**
     * Keeps the low 14 bits; for example, 0xC123 becomes 0x0123.
     */
    @Override
    public long MaskOffPgmMemWordBitSize(long Val) {return Val&0x3fff;}

    @Override
    public boolean NormalizeDebugRegsStartAddr() {return false;}

 /**
  * Only the listed devices are checked. Returns 2 and puts a warning in Message[0] when the low
  * three bits of Vals[0] are 4 or 5 and bit 0x20 is clear; for example, 0x04 warns but 0x24 does
  * not. Otherwise it returns 0 and leaves Message untouched.
  */
 @Override
 public short CheckConfigValues(byte[] Vals,
                                String[] Message,
                          String Device, ResourceBundle bundle  ) {
     short RetVal=0;
     if((Device.contains("PIC12F"))
      ||(Device.equals("PIC16F630"))
      ||(Device.equals("PIC16F636"))
      ||(Device.equals("PIC16F639"))
      ||(Device.equals("PIC16F676"))) {
         if((((Vals[0]&7)==4)||((Vals[0]&7)==5))&&((Vals[0] & 0x20) ==0)) {
             RetVal=2;
             Message[0]=bundle.getString("INTERNAL_MCLR_OSC_WARNING");
         }
     }
     return RetVal;
 }

    /**
     * True for the MIDV2 and MIDV4 types only.
     */
    @Override
    public boolean IsEmulMemInFileRegisterSpace(RIDataInterface.ICDTypes Type){

        boolean RetVal=false;
        if((Type==RIDataInterface.ICDTypes.RI_ICD_EN_MIDV2)
           ||(Type==RIDataInterface.ICDTypes.RI_ICD_EN_MIDV2)
           ||(Type==RIDataInterface.ICDTypes.RI_ICD_EN_MIDV4)) {
            RetVal=true;
        }
        return RetVal;
    }

    @Override
    public boolean SupportsSetPC(FamilyDefinitions.SubFamily SFamily) {
        boolean RetVal=false;
        if(SFamily==FamilyDefinitions.SubFamily.MidrangeEnh) {
            RetVal=true;
        }
        return RetVal;
    }

    @Override
    public boolean DisablePUTB4DbgPgm() {return true;}

    @Override
    public boolean DecrementLocalPCOnSWBPHalt() {return true;}

    /**
     * Returns 3 whatever the arguments are.
     */
    @Override
    public int GetSoftwareBPInstruction(ITranslator translator, long Address, VATT vatt) {return 0x0000 | 3;}

    /**
     * Only the subfamily decides; the device, debug mode and pin arguments are not read.
     */
    @Override
    public boolean SupportsLowVoltageProgramming(FamilyDefinitions.SubFamily SFamily,
                                                 String Device,
                                                 boolean InDebugMode,
                                                 boolean HasPGMPin) {
        boolean RetVal=false;
        if(SFamily==FamilyDefinitions.SubFamily.MidrangeEnh) {
            RetVal=true;
        }
        return RetVal;
    }

    @Override
    public RIDbgToolManager.CallBackType GetRunTimeWriteCallbackType(boolean WriteResult) {
        if(WriteResult) {return RIDbgToolManager.CallBackType.RTRSuccess;}
        return RIDbgToolManager.CallBackType.RTRFailure;
    }

    /**
     * False when the name contains any of the five listed part numbers, otherwise true.
     */
    @Override
    public boolean AllowLVPandBORV(String DeviceName) {
        boolean RetVal=true;
        if((DeviceName.contains("F1782"))
            ||(DeviceName.contains("F1783"))
            ||(DeviceName.contains("F1784"))
            ||(DeviceName.contains("F1786"))
            ||(DeviceName.contains("F1787"))) {RetVal=false;}
        return RetVal;
    }

    @Override
    public int GetCalMemOpCode() {
        return 0x3400;
    }
}
