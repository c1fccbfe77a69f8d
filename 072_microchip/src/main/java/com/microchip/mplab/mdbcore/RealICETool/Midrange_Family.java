package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;

import java.util.ResourceBundle;

/*
 * This class used for typical Midrange derivative devices.
 * 
 * If derivative devices need special containers, add them at this position.
 * Otherwise add them to the appropriate parent class.
 *
 */
public class Midrange_Family extends RIFamilyBase {

    @Override
    public long MaskOffPgmMemWordBitSize(long Val) {
        // Program memory words here are 14 bits wide.
        return (Val & 0x3FFF);
    }

    /**
     * If this returns true, then the debug registers starting address gets
     * normalized.
     */
    @Override
    public boolean NormalizeDebugRegsStartAddr() {
        return false;
    }

    @Override
    public short CheckConfigValues(byte[] Vals, String[] Message, String Device, ResourceBundle bundle) {
        // The result is 0 when there is nothing to report.
        short RetVal = 0;
        // Check for PIC12F devices and a few PIC16F devices.
        if ((Device.contains("PIC12F")) || Device.equals("PIC16F630") || Device.equals("PIC16F636") || Device.equals("PIC16F639") || Device.equals("PIC16F676")) {  // Notify user that they will not get the internal oscillator option.
            {
                // The warning is shown only when the low three config bits are 4 or 5 and bit 5,
                // MCLRE, is clear. In that case RetVal is 2 and Message[0] is set, so Message
                // needs at least one slot.
                if (((Vals[0] & 0x07) == 0x04) || ((Vals[0] & 0x07) == 0x05)) {
                    if ((Vals[0] & (1 << 5)) == 0) {  //if MCLRE is not "on"
                        Message[0] = bundle.getString("INTERNAL_MCLR_OSC_WARNING");
                        RetVal = 2;
                    }
                }
            }
        }
        return RetVal;
    }

    @Override
    public boolean IsEmulMemInFileRegisterSpace(RIDataInterface.ICDTypes Type) {
        boolean RetVal = false;
        if ((Type == RIDataInterface.ICDTypes.RI_ICD_EN_MIDV2) ||
                (Type == RIDataInterface.ICDTypes.RI_ICD_EN_MIDV2) ||
                (Type == RIDataInterface.ICDTypes.RI_ICD_EN_MIDV4)) {
            RetVal = true;
        }
        return RetVal;
    }

    @Override
    public boolean SupportsSetPC(FamilyDefinitions.SubFamily SFamily) {
        boolean RetVal = false;
        // Only the enhanced Midrange sub-family gets true here, and the same holds for low-voltage
        // programming below.
        if (SFamily == FamilyDefinitions.SubFamily.MidrangeEnh) {
            RetVal = true;
        }
        return RetVal;
    }

    @Override
    public boolean DisablePUTB4DbgPgm() {
        return true;
    }

    @Override
    public boolean DecrementLocalPCOnSWBPHalt() {
        return true;
    }

    @Override
    public int GetSoftwareBPInstruction() {
        // A software breakpoint uses instruction word 0x3.
        return 0x3;
    }

    /**
     * Low voltage programming is supported for the enhanced Midrange sub
     * family.
     *
     * @param SFamily SubFamily
     * @param Device
     */
    @Override
    public boolean SupportsLowVoltageProgramming(FamilyDefinitions.SubFamily SFamily, String Device) {
        boolean RetVal = false;
        if (SFamily == FamilyDefinitions.SubFamily.MidrangeEnh) {
            RetVal = true;
        }
        return RetVal;
    }

    @Override
    public RIDbgToolManager.CallBackType GetRunTimeWriteCallbackType(boolean WriteResult) {
        if (WriteResult) {
            return RIDbgToolManager.CallBackType.RTRSuccess;
        } else {
            return RIDbgToolManager.CallBackType.RTRFailure;
        }
    }

    @Override
    public boolean AllowLVPandBORV(String DeviceName) {
        boolean RetVal = true;
        // These device names turn off the LVP and BORV combination. Any other name allows it.
        if (DeviceName.contains("F1782") || DeviceName.contains("F1783")
                || DeviceName.contains("F1784") || DeviceName.contains("F1786")
                || DeviceName.contains("F1787")) {
            RetVal = false;
        }
        return RetVal;
    }

}
