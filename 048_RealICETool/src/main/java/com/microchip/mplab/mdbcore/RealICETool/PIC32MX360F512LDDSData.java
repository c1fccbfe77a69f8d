/*
 * Builds a device-data record by copying identity, voltage, memory-layout and algorithm fields out
 * of another RIDevDataBaseInfo.
 */
package com.microchip.mplab.mdbcore.RealICETool;

public class PIC32MX360F512LDDSData extends RIDevDataBaseInfo {

  /**
   * The source is only read from. Each field set here comes from one of its getters, except
   * LvThresh, which is taken straight from its voltages field, and HeaderOnly, which is fixed at
   * 0.
   */
  public PIC32MX360F512LDDSData(RIDevDataBaseInfo DDSData) {
    super();
    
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
    // The VDD default range limits are seeded from the same VDD minimum and maximum getters used
    // just above.
    voltages.VddMinDef = DDSData.GetVDDVoltageMin();
    voltages.VddMaxDef = DDSData.GetVDDVoltageMax();
    voltages.LvThresh = DDSData.voltages.LvThresh;
    
    // Memory descriptors are fetched by index: 0 program, 1 data, 2 ID, 3 config, 4 test, 5
    // test-app, and 6 config-boot further down. A wrong index gives that region another region's
    // address and size.
    memGeneric.ProgramMemory.StartAddress = DDSData.GetMemDescAddr((short) 0);
    memGeneric.ProgramMemory.Size = DDSData.GetMemDescSize((short) 0);
    memGeneric.DataMemory.StartAddress = DDSData.GetMemDescAddr((short) 1);
    memGeneric.DataMemory.Size = DDSData.GetMemDescSize((short) 1);
    memGeneric.IDMemory.StartAddress = DDSData.GetMemDescAddr((short) 2);
    memGeneric.IDMemory.Size = DDSData.GetMemDescSize((short) 2);
    memGeneric.ConfigMemory.StartAddress = DDSData.GetMemDescAddr((short) 3);
    memGeneric.ConfigMemory.Size = DDSData.GetMemDescSize((short) 3);
    memGeneric.TestMemory.StartAddress = DDSData.GetMemDescAddr((short) 4);
    memGeneric.TestMemory.Size = DDSData.GetMemDescSize((short) 4);
    memGeneric.TestAppMemory.StartAddress = DDSData.GetMemDescAddr((short) 5);
    memGeneric.TestAppMemory.Size = DDSData.GetMemDescSize((short) 5);
    
    memGeneric.PanelNumber = DDSData.GetPanelNumber();
    memGeneric.PanelSize = DDSData.GetPanelSize();
    memGeneric.RequiredBitsMask = DDSData.GetRequiredBitsMasks();
    memGeneric.BlankValue = DDSData.GetBlankValues();
    memGeneric.CalibrationAddress = DDSData.GetCalibrationAddr();
    memGeneric.BKBugBit.Address = DDSData.GetBKBugBitAddr();
    memGeneric.BKBugBit.BitMask = DDSData.GetBKBugMask();
    memGeneric.BKBugBit.BitTrueValue = DDSData.GetBKBugVal();
    memGeneric.MinorAlg = DDSData.GetMinorAlg();
    memGeneric.ConfigBootMemory.StartAddress = DDSData.GetMemDescAddr((short) 6);
    memGeneric.ConfigBootMemory.Size = DDSData.GetMemDescSize((short) 6);
    memGeneric.DebugAlg = DDSData.GetDebugAlg();
    // Always set to 0 here, whatever the source held.
    memGeneric.devHdr.HeaderOnly = 0;
    // The memory-level erase algorithm comes from its own getter, separate from the device-level
    // EraseAlg copied near the top.
    memGeneric.EraseAlg = DDSData.GetMemGenericEraseAlg();

  }

}
