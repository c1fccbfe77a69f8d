/*
 * Carries a 4-byte emulator power request: a flag word built from the bit masks below, followed by
 * a voltage value. It is serialized to bytes and decoded back with the RIByteDataClass helpers.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.MemberByteData;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIByteDataClass;

public class EmulatorPowerSetup extends RIByteDataClass implements MemberByteData {

    public static enum MclrState {

        MclrUnInit,
        MclrHold,
        MclrRelease;
    }
    short EmulatorPower;
    short Voltage;
    /**
     * Unlike DebugOptions, these constants are masks, so they are combined with OR into the value
     * given to SetEmulatorPower.
     */
    public static final short bitEMULATOR_POWER = 0x0001;
    public static final short bitPOWER_STAY_ON = 0x0002;
    public static final short bitMCLRHOLD = 0x0004;
    public static final short bitP24FHVEntry = 0x0008;
    public static final short bitLVP_TMOD = 0x0010;

    @Override
    public byte[] GetMemberByteData() {
        int Index = 0;
        byte[] Buf = new byte[ByteSize()];
        Index = AddToByteBuf(Buf, EmulatorPower, Index);
        // The returned index is not needed because Voltage is the last field, at bytes 2 to 3.
        AddToByteBuf(Buf, Voltage, Index);
        return Buf;
    }

    @Override
    public void SetMemberByteData(byte[] Data) {
        int Index = 0;
        // Data is expected to hold at least four bytes. EmulatorPower comes from bytes 0 to 1 and
        // Voltage from bytes 2 to 3, in the same order GetMemberByteData writes them.
        EmulatorPower = ExtractShortFromBuffer(Data, Index, true);
        Index = Index + 2;
        Voltage = ExtractShortFromBuffer(Data, Index, true);
    }

    @Override
    public int ByteSize() {
        return 4;
    }

    public short GetEmulatorPower() {
        return EmulatorPower;
    }

    public short GetVoltage() {
        return Voltage;
    }

    public void SetEmulatorPower(short Power) {
        EmulatorPower = Power;
    }

    public void SetVoltage(short voltage) {
        Voltage = voltage;
    }
}
