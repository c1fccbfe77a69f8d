/*
 * Builds the fixed programming descriptor for one 16-bit device by setting constants in the base
 * DDS structures. Nothing is read from outside the class; every value is set once in the
 * constructor.
 */
package com.microchip.mplab.mdbcore.skde.other;

public class PIC24HJ128GP504DDS extends DDS {

    public PIC24HJ128GP504DDS() {
        super();
        ProcId = 181;
        OperationMode = 0;

        // Mask keeps the upper 16 bits, and the low 16 bits of Value are zero, so only the upper
        // half of Value falls inside the mask. All eight version ids are 0.
        deviceId.Address = 0xff0000;
        deviceId.Mask = 0xffff0000;
        deviceId.Value = 0x067f0000;
        deviceId.VersionIds[0] = 0x00;
        deviceId.VersionIds[1] = 0x00;
        deviceId.VersionIds[2] = 0x00;
        deviceId.VersionIds[3] = 0x00;
        deviceId.VersionIds[4] = 0x00;
        deviceId.VersionIds[5] = 0x00;
        deviceId.VersionIds[6] = 0x00;
        deviceId.VersionIds[7] = 0x00;

        // In decimal the non-zero waits are 1000, 10000 and 600, and both low-voltage waits are 0.
        waitTimes.PGMWAIT = 0x03e8;
        waitTimes.LVPGMWAIT = 0;
        waitTimes.EEDATAWAIT = 0x2710;
        waitTimes.CFGWAIT = 0x2710;
        waitTimes.IDWAIT = 0x2710;
        waitTimes.ERASEWAIT = 0x0258;
        waitTimes.LVERASEWAIT = 0;

        EraseAlg = 11;
        // The program memory latch count is 0x40 (64), and the data and config counts are 2 each.
        latches.PgmMem = 0x0040;
        latches.DataMem = 0x0002;
        latches.CfgMem = 0x0002;
        latches.Userid = 0x0000;
        latches.RowErase = 0x0000;
        // VDD and VPP use the same minimum, maximum and default, and VddMinDef and VddMaxDef
        // repeat the VDD limits.
        voltages.VDD.Min = 24;
        voltages.VDD.Max = 28;
        voltages.VDD.Def = 26;
        voltages.VPP.Min = 24;
        voltages.VPP.Max = 28;
        voltages.VPP.Def = 26;
        voltages.VddMinDef = 24;
        voltages.VddMaxDef = 28;
        voltages.LvThresh = 0;
        memGeneric.ProgramMemory.StartAddress =  0x000000;
        // 0x02b000 is 176128 bytes. Data memory and test-app memory are given zero size.
        memGeneric.ProgramMemory.Size =  0x02b000;
        memGeneric.DataMemory.StartAddress = 0x000000;
        memGeneric.DataMemory.Size = 0x000000;
        // The config region at 0xf80000 with size 0x10 ends at 0xf80010, exactly where the ID
        // region begins.
        memGeneric.IDMemory.StartAddress = 0xf80010;
        memGeneric.IDMemory.Size = 0x0008;
        memGeneric.ConfigMemory.StartAddress = 0xf80000;
        memGeneric.ConfigMemory.Size = 0x0010;
        memGeneric.TestMemory.StartAddress =  0x800000;
        memGeneric.TestMemory.Size =  0x002000;
        memGeneric.TestAppMemory.StartAddress = 0x000000;
        memGeneric.TestAppMemory.Size = 0x000000;
        memGeneric.PanelNumber = 0;
        memGeneric.PanelSize = 0;
        // Both ten-entry tables end in two zero bytes, while the first eight BlankValue entries
        // are 0xff.
        memGeneric.RequiredBitsMask[0] = 0xcf;
        memGeneric.RequiredBitsMask[1] = 0xcf;
        memGeneric.RequiredBitsMask[2] = 0x07;
        memGeneric.RequiredBitsMask[3] = 0x87;
        memGeneric.RequiredBitsMask[4] = 0xe7;
        memGeneric.RequiredBitsMask[5] = 0xdf;
        memGeneric.RequiredBitsMask[6] = 0xf7;
        memGeneric.RequiredBitsMask[7] = 0xe3;
        memGeneric.RequiredBitsMask[8] = 0x00;
        memGeneric.RequiredBitsMask[9] = 0x00;
        memGeneric.BlankValue[0] = (byte) 0xff;
        memGeneric.BlankValue[1] = (byte) 0xff;
        memGeneric.BlankValue[2] = (byte) 0xff;
        memGeneric.BlankValue[3] = (byte) 0xff;
        memGeneric.BlankValue[4] = (byte) 0xff;
        memGeneric.BlankValue[5] = (byte) 0xff;
        memGeneric.BlankValue[6] = (byte) 0xff;
        memGeneric.BlankValue[7] = (byte) 0xff;
        memGeneric.BlankValue[8] = (byte) 0x00;
        memGeneric.BlankValue[9] = (byte) 0x00;
        memGeneric.CalibrationAddress = 0x0000;
        // The flag is the top bit (0x80) of the byte at 0x000e, and it counts as set when that bit
        // is 0.
        memGeneric.BKBugBit.Address = 0x000e;
        memGeneric.BKBugBit.BitMask = 0x80;
        memGeneric.BKBugBit.BitTrueValue = 0;
        memGeneric.MinorAlg = 1;
        memGeneric.ConfigBootMemory.StartAddress = 0;
        memGeneric.ConfigBootMemory.Size = 0;
    }
}
