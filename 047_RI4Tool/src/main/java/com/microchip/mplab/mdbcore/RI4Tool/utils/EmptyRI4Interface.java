/*
 * Implements RI4DataInterface so that every method throws UnsupportedOperationException with the
 * message "Not supported yet." No call on an instance returns a value or changes anything. The
 * class declares no fields and relies on the implicit constructor, so creating an instance cannot
 * fail and instances share no state. The exception is unchecked, so callers holding the object as
 * RI4DataInterface compile without handling it and meet it only at run time. Each setter throws
 * before storing its argument, so the matching getter throws instead of handing the value back.
 */
package com.microchip.mplab.mdbcore.RI4Tool.utils;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4InitInterface;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.mdbcore.RI4Tool.ConnectionHandler;
import com.microchip.mplab.mdbcore.RI4Tool.ControlPointHandler;
import com.microchip.mplab.mdbcore.RI4Tool.DebugHandler;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.ProgramHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4ControllerExceptionHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RunLoopHandler;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackManager;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.MemData;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.RangeOffset;
import com.microchip.mplab.mdbcore.RI4Tool.debuggermodules.DebuggerModuleInterface;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.toolxml.XmlInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIVer;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Implements the interface directly, with Object as the only superclass, so nothing inherited
 * answers these calls. Object methods such as toString, equals and hashCode are not overridden and
 * still work, because only the interface methods throw.
 */
public class EmptyRI4Interface implements RI4DataInterface
{

  /**
   * This and the seven GetMemData queries that follow accept any RI4MemTypes value, null included,
   * and throw before reading it. The type argument therefore never leads to a different outcome.
   */
  public int GetMemDataAddrInc(RI4MemTypes Type)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public byte GetMemDataBytesPerWord(RI4MemTypes Type)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The start address is not reported. A caller that works out a region size as end minus start
   * plus one fails on this call before any arithmetic happens.
   */
  public long GetMemDataStartAddr(RI4MemTypes Type)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public int GetMemDataBytesPerAddr(RI4MemTypes Type)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetMemDataMemSel4Pgm(RI4MemTypes Type)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The end address is never returned, whichever type is passed. Pairing it with
   * GetMemDataStartAddr above gives no usable range.
   */
  public long GetMemDataEndAddr(RI4MemTypes Type)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public long GetMemDataBlankVal(RI4MemTypes Type)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public int GetMemDataBoundary(RI4MemTypes Type)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * No false is returned as a default. A caller that branches on dual-panel mode takes neither
   * branch and gets the exception instead.
   */
  public boolean IsInDualPanelMode()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * No engine name is returned, not even an empty string. Code that compares the name against
   * known engines fails before the comparison.
   */
  public String GetEmulationEngineName()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The register name is never looked up. An unknown name, a known name and null all fail the same
   * way.
   */
  public long GetRegisterAddr(String RegName)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Breakpoint counts are not reported as zero. Code that sizes an array or loop from this count
   * throws here, before any allocation.
   */
  public int GetNumHWBreakpoints()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Like the hardware count above, the data breakpoint count is not available. Callers cannot use
   * it to decide how many data breakpoints to place.
   */
  public int GetNumDataBreakpoints()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public long GetDebugExecStartAddr()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Neither the address nor the Class argument is recorded. GetDebugExecStartAddr above still
   * throws after this call.
   */
  public void SetDebugExecStartAddr(long Address, Class MemType)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetAutoCalculateRanges()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Both this lookup and the HasMemType check below throw. A caller cannot probe for a memory type
   * before fetching its MemData.
   */
  public MemData GetMemData(RI4MemTypes Type)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean HasMemType(RI4MemTypes Type)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public String GetControllerBaseClass()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The class name is not kept. GetControllerBaseClass above throws whether or not this was called
   * first.
   */
  public void SetControllerBaseClass(String className)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * No device ID field is returned. The device ID queries that follow, for shadow bits and
   * messages, are equally unavailable.
   */
  public FieldVal GetDeviceIdInfo()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public Map<Long, BitInfo> GetShadowBits()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public RIMessagesInterface GetRIMessages()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Both ConvertBytes2EndAddr overloads and ConvertAddrs2Bytes throw, so no conversion between
   * addresses and byte counts is available in either direction. For example, turning a start
   * address plus 16 bytes into an end address cannot be done here.
   */
  public long ConvertBytes2EndAddr(RI4MemTypes Type, long address, long NumBytes)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The RI4MemoryWriteInfo argument is not read. A null argument fails with the same exception as
   * a fully populated one.
   */
  public long ConvertBytes2EndAddr(RI4MemoryWriteInfo MWI)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public long ConvertAddrs2Bytes(RI4MemTypes Type, long Start, long End)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The assembly, family, sub-family, architecture and debugger module queries from here on all
   * throw. None of them can be used to identify the target device.
   */
  public Assembly GetAssembly()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public RI4FamilyInterface GetFamily()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public RI4ControllerExceptionHandler GetRI4ExHandler()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public FamilyDefinitions.SubFamily GetSubFamily()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public FamilyDefinitions.Family GetXPICFamily()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public String GetAtdfArchitecture()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public DebuggerModuleInterface GetDebuggerModule()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public ProgramHandler GetProgramHandler()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The handler is discarded. GetProgramHandler keeps throwing instead of returning the handler
   * passed here.
   */
  public void SetProgramHandler(ProgramHandler PH)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public String GetDeviceName()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public String GetHeaderName()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Takes the revision number but stores nothing. GetIDRevisionName below throws for any number
   * passed, including zero.
   */
  public void SetIDRevsionName(long RevisionNum)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public String GetIDRevisionName()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean IsHeaderBeingUsed()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetUseFRCInDebugMode()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Shadow remaps, configuration masks and configuration blank values are not returned, not even
   * as empty arrays or empty maps. Callers cannot iterate over them.
   */
  public MemoryTransfer[] GetShadowRemaps()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public Map<Long, Long> GetConfigRequiredMasks()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public Map<Long, Long> GetConfigBlankVals()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The dynamic and software breakpoint queries in this group all throw, so callers cannot decide
   * which breakpoint style to use.
   */
  public boolean GetAreDynBPsSupported()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public RIVer GetDynamicBPVersion()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public RIVer GetCurrentFirmwareVersion()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetAreSoftwareBPsSelected()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The selection flag is dropped. GetAreSoftwareBPsSelected above keeps throwing for both true
   * and false.
   */
  public void SetSoftwareBPsSelected(boolean Selected)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * SetToolBusy, IsToolBusy and WaitForTool all throw, so no busy-state coordination can happen
   * through this object. A caller that marks the tool busy and then waits fails at the first step.
   */
  public void SetToolBusy(boolean Busy)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean IsToolBusy()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The timeout is never used. The call throws at once instead of blocking, for a timeout of zero,
   * a negative value or a large one.
   */
  public boolean WaitForTool(long Timeout)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public MemData[] GetMemDatas()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetUseLVP()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean IsHighVoltagePart()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetIsToolPower()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public ControlPointHandler GetControlPointHandler()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The control point handler passed in is discarded, so GetControlPointHandler above never
   * returns it.
   */
  public void SetControlPointHandler(ControlPointHandler CPH)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The PGC and PGD configuration and resistor queries through GetPGDResistorValue all throw.
   * Neither line's configuration nor its resistor value is available here.
   */
  public PGCPGDConfig GetPGCConfiguration()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public PGCPGDConfig GetPGDConfiguration()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public int GetPGCResistorValue()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public int GetPGDResistorValue()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public DeviceInfo GetControllerDeviceInfo()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The Properties object is not read or kept. None of the tool option getters that follow reflect
   * what it contains.
   */
  public void SetToolProperties(Properties Props)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetEraseBeforeProgram()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public float GetToolPowerLevel()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public int GetLEDBrightness()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The debug handler is dropped, so GetDebugHandler below throws even right after this call.
   */
  public void SetDebugHandler(DebugHandler DH)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public DebugHandler GetDebugHandler()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Debug bit and unused configuration values are not returned as empty lists. Code that loops
   * over them fails before the loop starts.
   */
  public ArrayList<FieldVal> GetDebugBitInfo()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public ArrayList<FieldVal> GetUnusedConfigVals()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public String GetDownloadFirmwareFile()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public String GetToolDataJarFileName()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The setter is named SetConnectHandler and the getter GetConnectionHandler. The setter stores
   * no handler and the getter returns none.
   */
  public void SetConnectHandler(ConnectionHandler CH)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public ConnectionHandler GetConnectionHandler()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Firmware manifest name, default-firmware choice and firmware prefix are all unavailable. A
   * firmware update flow cannot find its files through this object.
   */
  public String GetFWManifestFileName()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetUseDefaultFirmware()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public String GetFWFilePrefix()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetIsRuntimeReadSupported()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetReadInDebugMode()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The flag is ignored. GetReadInDebugMode above throws whatever value is passed.
   */
  public void SetReadInDebugMode(boolean Val)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetHasRevisionID()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The byte array is not copied or kept, and the caller's array is left untouched. GetMacAddr
   * below throws instead of returning it.
   */
  public void SetMacAddr(byte[] Addr)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public byte[] GetMacAddr()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The worm memory presence check and its start and end addresses all throw. A caller cannot even
   * find out that no such memory exists.
   */
  public boolean GetHasWormMemory()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public long GetWormStartAddr()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public long GetWormEndAddr()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The pin name is not compared with anything. Any name, null included, ends in the exception
   * rather than false.
   */
  public boolean HasPin(String PinName)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetCanUseLVP()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * No threshold voltage is reported, so a low-voltage programming decision based on GetCanUseLVP
   * and this value cannot be made.
   */
  public float GetLVPThresholdVoltage()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public int GetEraseLatches()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The flag is not stored. GetInDebugMode further down throws rather than reflecting it.
   */
  public void SetDebugMode(boolean InDebug)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public MemInfo[] GetSinglePartitionMemInfo()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The init provider is discarded, so GetControllerInitProvider below cannot return it.
   */
  public void SetControllerInitProvider(RI4InitInterface InitProvider)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public RI4InitInterface GetControllerInitProvider()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The single-partition memory data and configuration maps are unavailable, just like their
   * dual-partition counterparts above.
   */
  public MemData[] GetSinglePartitionMemDatas()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public Map<Long, Long> GetSinglePartitionConfigBlankVals()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public Map<Long, Long> GetSinglePartitionConfigRequiredMasks()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The Class argument is not inspected, so every memory class passed here gets the same
   * exception.
   */
  public ArrayList<MemoryRegion> GetMemRanges(Class MemType)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Declares RIExceptions, but what is actually thrown is the unchecked
   * UnsupportedOperationException. A catch block for RIExceptions alone does not stop it.
   */
  public InputStream GetScriptsStream() throws RIExceptions
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Behaves like GetScriptsStream above. No stream is opened, so the caller has nothing to close.
   */
  public InputStream GetToolScriptsStream() throws RIExceptions
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public BasicInfo GetControllerBasicInfo()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetUseVPPFirst()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public int GetPgmSpeed()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Neither the range string nor the preserve-range string is built, so no text form of memory
   * ranges is available for any type.
   */
  public String GetMemRangesString(RI4MemTypes MemType)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public String GetPreserveMemRangesString(RI4MemTypes type)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetPreserveMem(RI4MemTypes Type)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Neither the Pair nor its two Long values is read. A null pair and a pair whose start exceeds
   * its end fail the same way.
   */
  public Pair<Long, Long> instToByteAddrIfNeeded(Pair<Long, Long> ranges)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Mirrors instToByteAddrIfNeeded above, so converting a range one way and back again cannot be
   * done.
   */
  public Pair<Long, Long> byteToInstAddrIfNeeded(Pair<Long, Long> ranges)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetUserIDIsOTP()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetHasCfgAndUserIDInUserPage()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The user page bounds are not reported, and neither is the GetHasCfgAndUserIDInUserPage check
   * before them.
   */
  public long GetUserPageStartAddr()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public long GetUserPageEndAddr()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean hasDisjointedConfigs()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Returns void but still throws, so no invalid defaults are determined. Calling it before
   * hasInvalidCfgDefaults leaves that query throwing as well.
   */
  public void determineInvalidCfgDefaults()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean hasInvalidCfgDefaults()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean canAddCfgToEraseOp()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * No debug state is tracked, so this throws whether or not SetDebugMode was called earlier.
   */
  public boolean GetInDebugMode()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean SupportsDualParition()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public MemoryHandler GetMemoryHandler()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The memory handler is dropped. GetMemoryHandler above throws even right after this call.
   */
  public void SetMemoryHandler(MemoryHandler Mem)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean HasProgramSpeedSetting()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The getter is named GetTooInfo and the setter SetToolInfo. The Object passed to SetToolInfo is
   * discarded, so GetTooInfo cannot hand it back.
   */
  public Object GetTooInfo()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void SetToolInfo(Object Info)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public ToolInfo.ICSPSel GetICSPSelection()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The ICSP selection is not stored. GetICSPSelection above throws for every selection passed.
   */
  public void SetICSPSelection(ToolInfo.ICSPSel Sel)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public RunLoopHandler GetRunLoopHandler()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The run loop handler is discarded, just like the other handler setters in this class.
   */
  public void SetRunLoopHandler(RunLoopHandler RH)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public ArrayList<FieldVal> GetSlaveDebugBitsInfo()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The ID is not kept. GetTargetDeviceID below throws even after a call with any value, including
   * zero.
   */
  public void SetTargetDeviceID(long ID)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public long GetTargetDeviceID()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetMaintainPower()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The list of names is not kept, so GetEmulRegAddr below throws for every name, including one
   * that was in the list.
   */
  public void SetEmulRegsToRetrieve(ArrayList<String> RegNames)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public long GetEmulRegAddr(String Name)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetIsSlave()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The map of device names to flags is ignored, whether it is empty, null or populated.
   */
  public void SetSlaveDebugOptions(Map<String, Boolean> Devices)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetIsMasterDevice()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean GetIsMCLRHoldInReset()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The hold flag is not stored, so GetIsMCLRHoldInReset above keeps throwing.
   */
  public void SetMCLRHoldInReset(boolean Hold)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * No voltage bounds are returned. A caller checking a requested voltage against the minimum and
   * maximum fails on the first of these calls.
   */
  public float GetMinVdd()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public float GetMaxVdd()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public String GetToolPowerString()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public ArrayList<FieldVal> getWriteLockInfo()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The lock state is not recorded. getIsTargetWriteLocked below throws instead of returning what
   * was set.
   */
  public void setTargetIsWriteLocked(boolean locked)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean getIsTargetWriteLocked()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * setToolPID and setToolVID discard their ints, so getToolPID and getToolVID throw even
   * immediately after a set.
   */
  public void setToolPID(int pid)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public int getToolPID()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void setToolVID(int vid)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public int getToolVID()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void setToolEmuFileName(String Name)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The "don't update" flag has no effect, because both its getter and its setter throw.
   */
  public boolean getDontUpdateFW()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void setDontUpdateFW(boolean dontUpdate)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The USB flag is not stored, so getIsUsb below throws for both true and false.
   */
  public void setIsUsb(boolean isUsb)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean getIsUsb()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The RI4DataInterface argument is never consulted, even when it is a different, working
   * implementation. The call fails before delegating to it.
   */
  public ArrayList<MemRegionAndData> getMradsByType(RI4MemTypes type, RI4DataInterface data)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public ArrayList<MemData> getMemDatasByType(RI4MemTypes type)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public ArrayList<Long> getCfgRequiredAddrs()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void setToolJarFileName(String name)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void setFWFilePrefix(String prefix)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean getProgramCalibrationMemory()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The address is not range-checked. Any long value, including a negative one, produces the same
   * exception.
   */
  public RI4MemTypes getEncompassingInstructionMemType(long addr)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public String getProgrammerToGoPath()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean getSendPTGImageToTool()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean supportsProgrammerToGo()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The program-device choice is discarded, so getProgrammertoGoProgramDevice below cannot return
   * it.
   */
  public void setProgrammerToGoProgramDevice(boolean program)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean getProgrammertoGoProgramDevice()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The runtime breakpoint and stack snapshot capability queries all throw. None of them answers
   * false to mean "unsupported."
   */
  public boolean getSupportsRuntimeSWBPs()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean getSupportsStackSnapshot()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public int getStackSnapshotLevels()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public RIVer getStackSnapshotMinFWVersion()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public Collection<FieldVal> getDALReadWriteInfo()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean useAllExecutableRegions()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean usePythonScripting()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean hasAlternativesToPython()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Exists alongside GetControllerDeviceInfo above, whose name differs only in case. Both throw,
   * and setControllerDeviceinfo below stores nothing that either could return.
   */
  public DeviceInfo getControllerDeviceInfo()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void setControllerDeviceinfo(DeviceInfo deviceInfo)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The platform name and platform ID setters drop their strings, so the getters in this group
   * never return them.
   */
  public void setPlatformName(String platformName)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public String getPlatformName()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void setPlatformID(String platformID)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public String getPlatformID()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean useFWFromLatestToolPack()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean useFWFromSpecificToolPack()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * No tool pack release is returned, so the two tool pack firmware flags above cannot be used to
   * pick a release either.
   */
  public ToolPackRelease getToolPackRelease()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public ControllerStackManager getControllerStackManager()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The manager is discarded. getControllerStackManager above throws regardless of this call.
   */
  public void setControllerStackManager(ControllerStackManager manager)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean isVeryLargeDevice()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public RI4MemTypes getInstructionMemPhysicalType(long Addr)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The address is not compared with any RAM range. Every value gives the same exception instead
   * of true or false.
   */
  public boolean isAddressInRAM(long address)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean getDoNoEraseAuxMem()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean getDoingSimultaneousDebug()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean getCanDoSimultaneousDebug()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The XML file name and the tool type are both ignored, so later queries do not change after
   * these calls.
   */
  public void setToolXMLFileName(String name)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void setXmlToolType(XmlInfo.ToolType t)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public String getPluginBoardName()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public int getTargetInstructionSpeed()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public int getTraceType()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The trace type is not stored. getTraceType above throws whatever int was passed.
   */
  public void setTraceType(int type)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public int getTraceMethod()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean getUseTimeStampsWithTraceProfiling()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public String getEtmTraceIniFilePath()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean getStallCPUIfTraceFull()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean getFLPEnabled()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean getJumpTraceEnabled()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public int getItmBaudeRate()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public int getTargetClockFrequency()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public List<Path> getDfpPtgFiles()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Written on one line with its brace, but it behaves the same as every other method here.
   */
  public String getPhysicalActivation(){
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean getRunTimers()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Neither the communication interface name nor its speed is available, so no connection
   * parameters can be read from this object.
   */
  public String GetComInterface()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public long GetComSpeed()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Neither the requested type nor the start address affects the result. No mapping between
   * MemoryTypes.Type values is performed.
   */
  public MemoryTypes.Type resolveControllerMemType(MemoryTypes.Type type, long start)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public LogQueue getLogQueueProvider()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public List<RangeOffset> getProgrammingRangeOffsets()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean supportsTraceDataOverUsbEndpoint()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public long getFBootMask()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean getSupportsICSPDIS()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public SmartPgmOptions getSmartPgmOption()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The OperationInfo argument is not read or modified, so the caller's object is unchanged after
   * the exception.
   */
  public OperationInfo getConfigBackupInfo(OperationInfo opInfo)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public BLEOptions GetBTSelection()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * The BLE option is not stored, so GetBTSelection above keeps throwing after this call.
   */
  public void setBleSel(BLEOptions bleopt)
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Neither the memory type nor the operation is checked, so unsupported combinations are not
   * answered with false. Every pair, nulls included, ends in the exception.
   */
  public boolean supportsMemType(RI4MemTypes type, OperationInfo.Operation op){
    throw new UnsupportedOperationException("Not supported yet.");
  }

}
