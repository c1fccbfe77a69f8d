/*
 * Builds a device description for this one part by copying the values of a generic
 * RIDevDataBaseInfo into its own inherited fields. It also supplies two fixed 60-byte debug info
 * blocks and the fixed address range they occupy. The constructor does all the copying once, and
 * the byte blocks and addresses are constants that do not depend on the copied data.
 */
package com.microchip.mplab.mdbcore.RealICETool;

public class dsPIC33FJ256GP710DDSData extends RIDevDataBaseInfo
{
	public dsPIC33FJ256GP710DDSData(RIDevDataBaseInfo DDSData)
	{
		// Each value is read from DDSData through its getters, except LvThresh, which is read
		// straight from DDSData's voltages field.
		ProcId = DDSData.GetProcId();
		OperationMode = DDSData.GetOperationMode();
		deviceId.Address = DDSData.GetDevIdAddress();
		deviceId.Mask = DDSData.GetDevIdMask();
		deviceId.Value = DDSData.GetDevIdValue();
		EraseAlg = DDSData.GetEraseAlg();

		voltages.VDD.Min = DDSData.GetVDDVoltageMin();
		voltages.VDD.Max = DDSData.GetVDDVoltageMax();
		voltages.VDD.Def = DDSData.GetVDDVoltageDef();

		voltages.VPP.Min = DDSData.GetVPPVoltageMin();
		voltages.VPP.Max = DDSData.GetVDDVoltageMax();
		voltages.VPP.Def = DDSData.GetVPPVoltageDef();

		// The default VDD bounds take the same minimum and maximum as the VDD range above.
		voltages.VddMinDef = DDSData.GetVDDVoltageMin();
		voltages.VddMaxDef = DDSData.GetVDDVoltageMax();

		voltages.LvThresh = DDSData.voltages.LvThresh;

		// Memory descriptors are read by index: 0 program, 1 data, 2 ID, 3 config, 4 test and 5
		// test app, and index 6 below fills the boot config region.
		memGeneric.ProgramMemory.StartAddress = DDSData.GetMemDescAddr(0);
		memGeneric.ProgramMemory.Size = DDSData.GetMemDescSize(0);

		memGeneric.DataMemory.StartAddress = DDSData.GetMemDescAddr(1);
		memGeneric.DataMemory.Size = DDSData.GetMemDescSize(1);

		memGeneric.IDMemory.StartAddress = DDSData.GetMemDescAddr(2);
		memGeneric.IDMemory.Size = DDSData.GetMemDescSize(2);

		memGeneric.ConfigMemory.StartAddress = DDSData.GetMemDescAddr(3);
		memGeneric.ConfigMemory.Size = DDSData.GetMemDescSize(3);

		memGeneric.TestMemory.StartAddress = DDSData.GetMemDescAddr(4);
		memGeneric.TestMemory.Size = DDSData.GetMemDescSize(4);

		memGeneric.TestAppMemory.StartAddress = DDSData.GetMemDescAddr(5);
		memGeneric.TestAppMemory.Size = DDSData.GetMemDescSize(5);

		memGeneric.PanelNumber = DDSData.GetPanelNumber();
		memGeneric.PanelSize = DDSData.GetPanelSize();

		memGeneric.RequiredBitsMask = DDSData.GetRequiredBitsMasks();
		memGeneric.BlankValue = DDSData.GetBlankValues();
		memGeneric.CalibrationAddress = DDSData.GetCalibrationAddr();
		memGeneric.BKBugBit.Address = DDSData.GetBKBugBitAddr();
		memGeneric.BKBugBit.BitMask = DDSData.GetBKBugMask();
		memGeneric.BKBugBit.BitTrueValue = DDSData.GetBKBugVal();
		memGeneric.MinorAlg = DDSData.GetMinorAlg();

		// Start of chip specific data
		memGeneric.ConfigBootMemory.StartAddress = DDSData.GetMemDescAddr(6);
		memGeneric.ConfigBootMemory.Size = DDSData.GetMemDescSize(6);

		memGeneric.DebugAlg = DDSData.GetDebugAlg();

		memGeneric.devHdr.HeaderOnly = 0;
		// memGeneric has its own erase algorithm, taken from GetMemGenericEraseAlg and kept apart
		// from the top-level EraseAlg set from GetEraseAlg above.
		memGeneric.EraseAlg = DDSData.GetMemGenericEraseAlg();
	}

	// Default debug info with no breakpoints set.
	public byte[] GetDebugInfoNoBPs()
	{
		// A new zero-filled array is built on every call, so a caller can modify the result
		// without affecting later calls; only the listed offsets are nonzero.
		byte[] DebugInfoData = new byte[60];
		DebugInfoData[6] = (byte)0x07;
		DebugInfoData[7] = (byte)0x07;
		DebugInfoData[8] = (byte)0x07;
		DebugInfoData[9] = (byte)0x07;
		DebugInfoData[12] = (byte)0xff;
		DebugInfoData[13] = (byte)0x0f;
		DebugInfoData[18] = (byte)0xff;
		DebugInfoData[19] = (byte)0x0f;
		DebugInfoData[24] = (byte)0xff;
		DebugInfoData[25] = (byte)0x0f;
		DebugInfoData[30] = (byte)0xff;
		DebugInfoData[31] = (byte)0x0f;
		DebugInfoData[52] = (byte)0x04;
		DebugInfoData[53] = (byte)0xa6;
		DebugInfoData[54] = (byte)0x82;
		DebugInfoData[57] = (byte)0x01;
		return DebugInfoData;
	}

	// Debug info variant with the 1DC setting applied.
	public byte[] GetDebugInfo1DC()
	{
		// Uses the same 60-byte layout as GetDebugInfoNoBPs, with different values at offsets 7,
		// 13, 16, 17 and 56.
		byte[] DebugInfoData = new byte[60];
		DebugInfoData[6] = (byte)0x07;
		DebugInfoData[7] = (byte)0x01;
		DebugInfoData[8] = (byte)0x07;
		DebugInfoData[9] = (byte)0x07;
		DebugInfoData[12] = (byte)0xff;
		DebugInfoData[13] = (byte)0xff;
		DebugInfoData[16] = (byte)0x60;
		DebugInfoData[17] = (byte)0x08;
		DebugInfoData[18] = (byte)0xff;
		DebugInfoData[19] = (byte)0x0f;
		DebugInfoData[24] = (byte)0xff;
		DebugInfoData[25] = (byte)0x0f;
		DebugInfoData[30] = (byte)0xff;
		DebugInfoData[31] = (byte)0x0f;
		DebugInfoData[52] = (byte)0x04;
		DebugInfoData[53] = (byte)0xa6;
		DebugInfoData[54] = (byte)0x82;
		DebugInfoData[56] = (byte)0x01;
		DebugInfoData[57] = (byte)0x01;
		return DebugInfoData;
	}

	/**
	 * The block spans 0xFD0000 through 0xFD003B, which is 60 bytes, the same length as the arrays
	 * returned above.
	 */
	public long GetDebugInfoStartAddr()
	{
		return 0xFD0000L;
	}

	public long GetDebugInfoEndAddr()
	{
		// Address of the last byte of the 60-byte debug info block
		return 0xFD0000L + 59;
	}
}
