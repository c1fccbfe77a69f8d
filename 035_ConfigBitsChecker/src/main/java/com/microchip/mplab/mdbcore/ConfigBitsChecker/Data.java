package com.microchip.mplab.mdbcore.ConfigBitsChecker;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Option;
import com.microchip.mplab.crownkingx.xField;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.Utils.XMLHelpers;
import com.microchip.mplab.logger.MPLABLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.w3c.dom.Node;

/**
 * This class extracts the ConfigBits information from PicInfo
 *
 * This class is responsible for parsing the pic info to determine a) what fields are present, and
 * b) what their settings could be.
 */
public class Data
{
  protected xPIC Pic;
  protected String DevName;
  

  public Data(xPIC PICData)
  {
    Pic = PICData;
    // GetDeviceInfo runs first because GetConfigInfo reads AddrInc, which GetDeviceInfo sets.
    Init();
  }

  protected void Init()
  {
    GetDeviceInfo();
    try
    {
      GetConfigInfo();
    }
    catch (Exception ex)
    {
      // A parse failure is only logged, so the object still builds with whatever checks were
      // collected before the exception.
      MPLABLogger.mplog.fine("ConfigBitsChecker: Exception thrown while getting config bits info");
    }
  }

  /**
   * Get and store the infromation we need about the device
   *
   * Use: Number and size of config words
   *
   * @pre Pic is initialized
   */
  protected void GetDeviceInfo()
  {
    DevName = Pic.getName();
    
    // Get the first and last addresses of the config bits section of memory
    Pair<Long, Long> range = Pic.getDCRRange();

    // Get the memory traits for the device
    xMemTraits MemT = Pic.getMemTraits();

    // Get the words(defined by fuse name - "config") traits for device
    xMemTraits.WordTraits CFGTraits = MemT.getConfigFuseWordTraits();
    // Get the start and end addresses of the range of memory allocated to the Config Fuses
    long StartAddr = range.first;
    // The range is used as end minus start, so EndAddr is treated as exclusive.
    long EndAddr = range.second;

    // How many bytes are in a "fuse" set the variables to that value
    WordSize = (int) CFGTraits.getWordSize();
    // Bytes per "address" (this is config fuse Word size / address increment)
    BytesPerAddr = (int) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
    // Total occupied area for config fuses
    long ByteSize = (EndAddr - StartAddr) * BytesPerAddr;
    // How many config words do we have in the range specified above
    NumWords = ByteSize / WordSize;

    // create the hash tables and zero the contents
    long Addr = StartAddr;
    long Inc = MemT.getConfigFuseWordTraits().getAddrInc();
    AddrInc = Inc;
    long Val = 0;
    for (int i = 0; i < NumWords; i++)
    {
      // Each word address starts with the value 0.
      ConfigWords.put(Addr, Val);
      // increment the address for the next location
      Addr += Inc;
    }
  }

  /**
   * Get and store the infromation we need about the fields on the device
   *
   * @pre Pic from DeviceFile is initialized
   *
   */
  protected void GetConfigInfo() throws Exception
  {
    XMLHelpers xmh = new XMLHelpers();
    long Increment = this.AddrInc;
    long LastAddr = 0;
    boolean FirstTime = true;
    long NumEntries = 0;

    // loop through all the memory areas specified for configbits/Fuse memory
    for (Map.Entry<Long, Node> entry : Pic.getAddrOntoDCR().entrySet())
    {
      Node node = entry.getValue();
      node.getAttributes();
      String UseInCheckSum = xmh.GetNodeAttributeText(node, "edc:useinchecksum");
      DCR reg = new DCR(node);
      long nAddr = entry.getKey();
      if (FirstTime)
      {
        // Only sets the starting value of LastAddr; nothing else reads LastAddr in this method.
        LastAddr = nAddr - Increment;
        FirstTime = false;
      }
      String RegName = reg.getName();
      LastAddr = nAddr;

      // Loop through all the fields for the current config fuse
      for (Map.Entry<Long, Node> bitField: reg.getPlaceOntoField().entrySet())
      {
        xField field = new xField(bitField.getValue());
        String fieldName = field.getName();
        // The field mask is shifted to the field's bit position, so a mask of 0x3 at position 4
        // becomes 0x30.
        long FieldMask = field.getMask() << (int) bitField.getKey().longValue();
        fieldName = field.getName();
        ExtractCfgFieldInfo(field, nAddr, FieldMask);
      }
    }
  }

  /**
   * ExtractCfgFieldInfo
   * Extracts the info for the ConfigBits Field specified
   * This is where the actual dirty work is done, this simply examines the fields
   * to see if they are one of the types that we are interested in, and if it is we record
   * some relevent informaton.  For Example, for the CP bits, we record the value of the field
   * which causes CP to OFF and we also record all the other values that the field can have to
   * enable protection.  For those bits that don't have an OFF value we specify an unprotected state
   * by using the all of the values' bits OR'd together.
   * @param Field xField obtained from and XML datafile
   * @param Address of the memory location that the field is located at
   * @param Mask the field's mask
   */
  protected void ExtractCfgFieldInfo(xField Field, long Address, long Mask)
  {
    String FieldName = Field.getName();
    String[] Descriptions = null;
    String OutputStr = null;
    String Temp = null;
    ResourceBundle bundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/ConfigBitsChecker/Bundle");
    // Several names for the same watchdog field across device families all map to the one WDT
    // check.
    if (FieldName.equals("WDT") || FieldName.equals("FWDTEN") || FieldName.equals("WDTEN") || FieldName.equals("WDTE"))
    {
      Fields.add(ConfigBitsCheckerInterface.WDT);
      ArrayList<String> descriptions = new ArrayList<String>();
      descriptions.add("Enabled");
      descriptions.add("On");
      descriptions.add("Enable");
      descriptions.add("WDT enabled");
      descriptions.add("Watchdog timer always enabled");

      // The first option whose description or name matches a listed phrase, ignoring case, gives
      // the value to flag.
      StringAndLong Err = this.GetSettingValue(descriptions, Field);
      if (Err != null)
      {
        OutputStr = Field.getDesc();
        OutputStr += " = " + Err.Message;
        WatchdogEnabled = new ConfigCheck(Address, Mask, Err.Val, OutputStr);
      }
    }
    if (FieldName.equals("PWRTEN") || FieldName.equals("PWRTE") || FieldName.equals("PUT") || FieldName.equals("nPWRTE"))
    {
      ArrayList<String> descriptions = new ArrayList<String>();
      descriptions.add("Enabled");
      descriptions.add("On");
      descriptions.add("PWRT enabled");
      StringAndLong Err = this.GetSettingValue(descriptions, Field);
      if (Err != null)
      {
        OutputStr = Field.getDesc();
        OutputStr += " = " + Err.Message;
        PowerUpTimerEnabled = new ConfigCheck(Address, Mask, Err.Val, OutputStr);
      }
    }
    if (FieldName.equals("LVP"))
    {
      Fields.add(ConfigBitsCheckerInterface.LVP);
      ArrayList<String> descriptions = new ArrayList<String>();
      descriptions.add("Enabled");
      descriptions.add("RB3/PGM pin has PGM function, low voltage programming enabled");
      descriptions.add("Low Voltage ICSP enabled");
      descriptions.add("ON");
      StringAndLong Err = this.GetSettingValue(descriptions, Field);
      if (Err != null)
      {
        OutputStr = Field.getDesc();
        OutputStr += " = " + Err.Message;
        LVPEnabled = new ConfigCheck(Address, Mask, Err.Val, OutputStr);
      }
    }
    if (FieldName.equals("XINST"))
    {
      Fields.add(ConfigBitsCheckerInterface.XINST);
      ArrayList<String> descriptions = new ArrayList<String>();
      descriptions.add("Enabled");
      descriptions.add("Instruction set extension and Indexed Addressing mode enabled");
      descriptions.add("ON");
      StringAndLong Err = this.GetSettingValue(descriptions, Field);
      if (Err != null)
      {
        OutputStr = Field.getDesc();
        OutputStr += " = " + Err.Message;
        ExInstEnabled = new ConfigCheck(Address, Mask, Err.Val, OutputStr);
      }
    }
    // A check is reported for every value of a protect field other than its OFF value
    if ((FieldName.startsWith("CP") && !FieldName.startsWith("CPUDIV") && !FieldName.startsWith("CPD"))
            || FieldName.startsWith("WRT") || FieldName.startsWith("EBT") || FieldName.startsWith("GCP")
            || FieldName.startsWith("GSS") || FieldName.startsWith("BWRP") || FieldName.startsWith("GWRP")
            || FieldName.startsWith("AWRP") || FieldName.startsWith("APL") || FieldName.startsWith("APLK"))
    {
      if (FieldName.equals("WRT") || FieldName.equals("WRT_ERR") || FieldName.equals("WRTEN"))
      {
        // These fields are not treated as protect fields
      }
      else
      {
        // If no option name contains OFF, the full mask is used as the off value.
        long OffVal = GetCPOffValue(Field, Mask, false);
        for (Node Settings : Field.getUniqueOptions())
        {
          com.microchip.crownking.edc.Option Setting = new com.microchip.crownking.edc.Option(Settings);
          if (Setting.getValue() != OffVal)
          {
            OutputStr = Field.getDesc() + " = " + Setting.getDesc();
            // Each check stores the field's OFF value, shifted left once for each trailing zero
            // bit in Mask, as its GoodValue.
            CodeProtectEnabled.add(new ConfigCheck(Address, Mask, Setting.getValue(), OutputStr, GetCPOffValue(Field, Mask, true)));
          }
        }
      }
    }
    if (FieldName.equals("FCKSM") || FieldName.equals("FCKSMEN"))
    {
      Fields.add(ConfigBitsCheckerInterface.CSW);
      // Clock switch values 0x2 and 0x3 count as disabled and 0x0 and 0x1 as enabled, but only if
      // the field lists that value.
      Temp = GetSettingDesc(0x2, Field);
      if (Temp != null)
      {
        OutputStr = Field.getDesc() + " = " + Temp;
        ClockSwitchingDisabled.add(new ConfigCheck(Address, Mask, 0x2, OutputStr));
      }
      Temp = GetSettingDesc(0x3, Field);
      if (Temp != null)
      {
        OutputStr = Field.getDesc() + " = " + Temp;
        ClockSwitchingDisabled.add(new ConfigCheck(Address, Mask, 0x3, OutputStr));
      }
      Temp = GetSettingDesc(0x0, Field);
      if (Temp != null)
      {
        // The enabled checks carry no message.
        ClockSwitchingEnabled.add(new ConfigCheck(Address, Mask, 0x0, null));
      }
      Temp = GetSettingDesc(0x1, Field);
      if (Temp != null)
      {
        ClockSwitchingEnabled.add(new ConfigCheck(Address, Mask, 0x1, null));
      }
    }
    if (FieldName.equals("BACKBUG") || FieldName.equalsIgnoreCase("Debug") || FieldName.equals("BKBUG") || FieldName.equals("FDEBUG"))
    {
      ArrayList<String> descriptions = new ArrayList<String>();
      descriptions.add("Enabled");
      descriptions.add("REAL ICE / ICD2 Debugger Enabled");
      StringAndLong Err = this.GetSettingValue(descriptions, Field);
      if (Err != null)
      {
        BKBUGEnabled = new ConfigCheck(Address, Mask, Err.Val, null);
      }
    }
    if (FieldName.equals("MCLRE"))
    {
      Temp = GetSettingDesc(0, Field);
      if (Temp != null)
      {
        OutputStr = Field.getDesc() + " = " + Temp;
        MCLRDisabled = new ConfigCheck(Address, Mask, 0, OutputStr);
      }
    }
    // This branch also matches MCLRE, so an MCLRE field builds both MCLRDisabled and MCLREnabled.
    if (FieldName.startsWith("MCLR"))
    {
      Temp = GetSettingDesc(0, Field);
      if (Temp != null)
      {
        OutputStr = bundle.getString("INT_MCL_WITH_INT_OSC");
        MCLREnabled = new ConfigCheck(Address, Mask, 0, OutputStr, null, true);
        // If FOSC was read before MCLR, the oscillator checks already exist, and here they are
        // linked to this MCLR check.
        if (InternalOSCEnabled != null)
        {
          for (ConfigCheck CC : InternalOSCEnabled)
          {
            CC.Dependent = MCLREnabled;
          }
        }
      }
    }
    // Temp is only set for the device names listed below; for other devices it stays null unless
    // an earlier branch already set it.
    if (FieldName.equals("FOSC"))
    {
      long IntOscVal = 0x5;
      if (DevName.startsWith("PIC12F") || DevName.equals("PIC16F630") || DevName.equals("PIC16F636") || DevName.equals("PIC16F639") || DevName.equals("PIC16F676"))
      {
        Temp = GetSettingDesc(0x5, Field);
      }
      else if (DevName.equals("PIC16F62") || DevName.equals("PIC16F648A") || DevName.equals("PIC16F81") || DevName.equals("PIC16F87") || DevName.equals("PIC16F88"))
      {
        Temp = GetSettingDesc(0x11, Field);
        IntOscVal = 0x11;
      }
      if (Temp != null)
      {
        // The stored value is the one the lookup used.
        InternalOSCEnabled.add(new ConfigCheck(Address, Mask, IntOscVal, null, MCLREnabled, true));
      }
      if (DevName.startsWith("PIC12F") || DevName.equals("PIC16F630") || DevName.equals("PIC16F636") || DevName.equals("PIC16F639") || DevName.equals("PIC16F676"))
      {
        Temp = GetSettingDesc(0x4, Field);
      }
      else if (DevName.equals("PIC16F62") || DevName.equals("PIC16F648A") || DevName.equals("PIC16F81") || DevName.equals("PIC16F87") || DevName.equals("PIC16F88"))
      {
        Temp = GetSettingDesc(0x10, Field);
      }
      if (Temp != null)
      {
        // MCLREnabled is still null if the MCLR field has not been read yet; the MCLR branch fills
        // the link in later.
        InternalOSCEnabled.add(new ConfigCheck(Address, Mask, IntOscVal == 0x11 ? 0x10 : 0x4, null, this.MCLREnabled, true));
      }
    }
  }

  /**
   * If Normalize is false, returns the option value of the last option whose name contains OFF,
   * otherwise the full mask. If Normalize is true, that value is shifted left once for each
   * trailing zero bit in FieldMask, e.g. mask 0x30 and value 0x3 give 0xC.
   */
  protected long GetCPOffValue(xField Field, long FieldMask, boolean Normalize)
  {
    long OffVal = FieldMask;

    for (Node Settings : Field.getUniqueOptions())
    {
      com.microchip.crownking.edc.Option Setting = new com.microchip.crownking.edc.Option(Settings);
      String CName = Setting.getName();
      CName = CName.toUpperCase();
      if (CName.contains("OFF"))
      {
        OffVal = Setting.getValue();
        if (Normalize)
        {
          // This loop never ends if FieldMask is 0.
          while ((FieldMask & 1) != 1)
          {
            FieldMask = FieldMask >>> 1;
            OffVal = OffVal << 1;
          }
        }
      }
    }
    return OffVal;
  }

  /**
   * GetNumFieldSettings
   * This function determines the number of settings that are possible based on the
   * field's size(# bits).
   * @param FieldMask the Mask that the field uses
   * @return the number of settings that can be held by the field
   */
  protected int GetNumFieldSettings(long FieldMask)
  {
    int RetVal = 0;
    int NumBits = 0;

    while ((FieldMask & 0x01) == 1)
    {
      FieldMask = FieldMask >>> 1;
      NumBits++;
    }
    if (NumBits != 0)
    {
      RetVal = (int) Math.pow(2, NumBits);
    }
    return RetVal;
  }

  /**
   * Removes the matched phrase from Descriptions, so the caller's list is changed; returns null if
   * nothing matches.
   */
  protected StringAndLong GetSettingValue(ArrayList<String> Descriptions, xField Field)
  {
    StringAndLong RetVal = null;
    for (Node Settings : Field.getUniqueOptions())
    {
      int Index = 0;
      com.microchip.crownking.edc.Option Setting = new com.microchip.crownking.edc.Option(Settings);
      String SettingDesc = Setting.getDesc();
      String CName = Setting.getName();
      for (String Str : Descriptions)
      {
        if (Str.equalsIgnoreCase(SettingDesc) || Str.equalsIgnoreCase(CName))
        {
          RetVal = new StringAndLong(Str, Setting.getValue());
          // Removing the entry while looping is allowed here only because the method returns right
          // after.
          Descriptions.remove(Index);
          return RetVal;
        }
        Index++;
      }
    }
    return RetVal;
  }

  /**
   * Returns the description of the first option with this value, or null if none has it.
   */
  protected String GetSettingDesc(long Value, xField Field)
  {
    String RetVal = null;
    for (Node Settings : Field.getUniqueOptions())
    {
      com.microchip.crownking.edc.Option Setting = new com.microchip.crownking.edc.Option(Settings);
      if (Setting.getValue() == Value)
      {
        RetVal = Setting.getDesc();
        break;
      }
    }
    return RetVal;
  }

  protected String GetSettingName(long Value, xField Field)
  {
    String RetVal = null;
    for (Node Settings : Field.getUniqueOptions())
    {
      com.microchip.crownking.edc.Option Setting = new com.microchip.crownking.edc.Option(Settings);
      if (Setting.getValue() == Value)
      {
        RetVal = Setting.getName();
        break;
      }
    }
    return RetVal;
  }

  public long GetNumWords()
  {
    return this.NumWords;
  }

  public Map<Long, Long> GetConfigWords()
  {
    // Returns the live map, not a copy.
    return this.ConfigWords;
  }

  public int GetWordSize()
  {
    return this.WordSize;
  }

  /**
   * Returns the checks whose flag is set in CheckFlags and that the device has, in a fixed order.
   */
  public ArrayList<ConfigCheck> GetConfigChecks(long CheckFlags)
  {
    ArrayList<ConfigCheck> Checks = new ArrayList<ConfigCheck>();
    if (WatchdogEnabled != null && (CheckFlags & ConfigBitsCheckerInterface.WDT_EN) != 0)
    {
      Checks.add(WatchdogEnabled);
    }
    if (PowerUpTimerEnabled != null && (CheckFlags & ConfigBitsCheckerInterface.PUT_EN) != 0)
    {
      Checks.add(PowerUpTimerEnabled);
    }
    if (LVPEnabled != null && (CheckFlags & ConfigBitsCheckerInterface.LVP_EN) != 0)
    {
      Checks.add(LVPEnabled);
    }
    // debugger enabled check flag
    if (BKBUGEnabled != null && (CheckFlags & 0x10000000000000L) != 0)
    {
      Checks.add(BKBUGEnabled);
    }
    if (MCLRDisabled != null && (CheckFlags & ConfigBitsCheckerInterface.MCLR_DIS) != 0)
    {
      Checks.add(MCLRDisabled);
    }
    if (ExInstEnabled != null && (CheckFlags & ConfigBitsCheckerInterface.XINST_EN) != 0)
    {
      Checks.add(ExInstEnabled);
    }
    if (CodeProtectEnabled != null && (CheckFlags & ConfigBitsCheckerInterface.CP_EN) != 0)
    {
      for (ConfigCheck CC : CodeProtectEnabled)
      {
        Checks.add(CC);
      }

    }
    if (ClockSwitchingDisabled != null && (CheckFlags & ConfigBitsCheckerInterface.CSW_DIS) != 0)
    {
      for (ConfigCheck CC : ClockSwitchingDisabled)
      {
        Checks.add(CC);
      }
    }
    // clock switching enabled check flag
    if (ClockSwitchingEnabled != null && (CheckFlags & 0x20000000000000L) != 0)
    {
      for (ConfigCheck CC : ClockSwitchingEnabled)
      {
        Checks.add(CC);
      }
    }
    if (InternalOSCEnabled != null && (CheckFlags & ConfigBitsCheckerInterface.MCLR_EN_WITH_INT_OSC_EN) != 0)
    {
      for (ConfigCheck CC : InternalOSCEnabled)
      {
        Checks.add(CC);
      }
    }
    return Checks;
  }

  /**
   * ContainsField
   * Returns true if the Device PIC has the field that is associated with value
   * @param Field the enumerated value of the field that we want to check for
   * @return if the device has the specified field
   */
  public boolean ContainsField(int Field)
  {
    boolean RetVal = false;
    if (Fields.contains(Field))
    {
      RetVal = true;
    }
    return RetVal;
  }

  class StringAndLong
  {
    public StringAndLong(String Msg, long Value)
    {
      this.Message = Msg;
      this.Val = Value;
    }
    public String Message;
    public long Val;
  };
  protected int BytesPerAddr = 0;
  protected long NumWords = 0;
  protected int WordSize = 0;
  protected long AddrInc = 0;
  Map<Long, Long> ConfigWords = new HashMap<Long, Long>();
  ConfigCheck WatchdogEnabled = null;
  ConfigCheck PowerUpTimerEnabled = null;
  ConfigCheck LVPEnabled = null;
  ConfigCheck BKBUGEnabled = null;
  ConfigCheck MCLRWIntOscEn = null;
  ConfigCheck MCLREnabled = null;
  ConfigCheck MCLRDisabled = null;
  ConfigCheck ExInstEnabled = null;
  ArrayList<ConfigCheck> CodeProtectEnabled = new ArrayList<ConfigCheck>();
  ArrayList<ConfigCheck> ClockSwitchingDisabled = new ArrayList<ConfigCheck>();
  ArrayList<ConfigCheck> ClockSwitchingEnabled = new ArrayList<ConfigCheck>();
  ArrayList<ConfigCheck> InternalOSCEnabled = new ArrayList<ConfigCheck>();
  ArrayList<Integer> Fields = new ArrayList<Integer>();
}
