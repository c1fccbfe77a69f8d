/*
 * Reads an xPIC device description and turns its configuration registers into ConfigCheck objects
 * that a caller then selects with a flag mask. The constructor calls Init, which first sizes a map
 * of configuration words from the DCR address range and word traits. It then walks every register
 * and bit field, matches field names against known groups, and stores checks in fields and lists,
 * each holding an address, a mask shifted into place, the value that triggers it, and a message.
 * GetConfigChecks filters the stored checks by flag bits, and ContainsField reports which field
 * IDs were seen. Some checks are linked through Dependent: LPBOR to LVP, and internal oscillator
 * to MCLR.
 */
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
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.w3c.dom.Node;

/**
 * All state is filled once during construction; fields left null and lists left empty mean the
 * device had no matching field, so no check is returned for it.
 */
public class Data
{
    public Data(xPIC PICData)
    {
        // PICData must not be null, because GetDeviceInfo calls getName on it at once.
        Pic = PICData;
        Init();
    }
    /**
     * This method will try to fill out all the structures and populate the collections.
     */
    protected void Init()
    {
        // Must run before GetConfigInfo, which reads AddrInc set here.
        GetDeviceInfo();
        // A failure while reading fields, including a missing resource bundle, is logged and
        // swallowed, so the object keeps whatever checks were recorded before the failure.
        try {
            GetConfigInfo();
        }
        catch (Exception ex) {
            //This may not be a fatal error
            MPLABLogger.mplog.fine("ConfigBitsChecker: Exception thrown while getting config bits info");
        }
    }
    /**
     * This method will get all the relevant information from the device and put it into the 
     * collections.
     */
    protected void GetDeviceInfo()
    {
        // DevName later decides which oscillator option values the FOSC handling looks for.
        DevName = Pic.getName();

        Pair<Long, Long> range = Pic.getDCRRange();
        xMemTraits MemT = Pic.getMemTraits();
        xMemTraits.WordTraits CFGTraits = MemT.getConfigFuseWordTraits();
        long StartAddr = range.first;
        long EndAddr = range.second;
        long ByteSize = 0;
        long Addr = 0;
        long Inc = 0;
        long Val = 0;

        WordSize = (int) CFGTraits.getWordSize();
        // Example: a word size of 2 with an address increment of 2 gives 1 byte per address; with
        // an increment of 1 it gives 2.
        BytesPerAddr = (int) (CFGTraits.getWordSize() / CFGTraits.getAddrInc());
        ByteSize = (EndAddr - StartAddr) * BytesPerAddr;
        // Integer division truncates; for example, a range of 0x10 addresses at 2 bytes per
        // address is 32 bytes, which with a word size of 2 gives 16 words.
        NumWords = ByteSize / WordSize;
        Addr = StartAddr;
        Inc = MemT.getConfigFuseWordTraits().getAddrInc();
        AddrInc = Inc;
        Val = 0;

        //Create a dictionary to store the current word values...
        for (int i = 0; i < NumWords; i++)
        {
            // Every word starts at 0, keyed by its address; with a start of 0x300000 and an
            // increment of 1, three words get keys 0x300000, 0x300001 and 0x300002.
            ConfigWords.put(Addr, Val);
            Addr += Inc;
        }
    }

    protected void GetConfigInfo() throws Exception
    {
        XMLHelpers xmh = new XMLHelpers();
        long Increment = AddrInc;
        long LastAddr = 0;
        boolean FirstTime = true;
        long NumEntries = 0;

        // Registers are visited in the map's iteration order; the order matters only for the
        // Dependent links, which are set from both sides below.
        for (Map.Entry<Long, org.w3c.dom.Node> entry : Pic.getAddrOntoDCR().entrySet())
        {
            org.w3c.dom.Node node = entry.getValue();

            node.getAttributes();

            xmh.GetNodeAttributeText(node, "edc:useinchecksum");
            DCR reg = new DCR(node);

            long nAddr = entry.getKey();
            if (FirstTime)
            {
                LastAddr = nAddr - Increment;
                FirstTime = false;
            }
            reg.getName();

            LastAddr = nAddr;

            for (Map.Entry<Long, org.w3c.dom.Node> bitField : reg.getPlaceOntoField().entrySet())//value/node
            {
                xField field = new xField(bitField.getValue());
                String fieldName = field.getName();
                //Field mask moved to the field's position in the register
                long Mask = field.getMask() << (int) (long) bitField.getKey();

                fieldName = field.getName();
                // The mask passed on is already shifted to the field's bit position; for example,
                // a field mask of 0x3 placed at bit 4 becomes 0x30. This lets each ConfigCheck
                // refer to bits in place within the register word.
                ExtractCfgFieldInfo(field, nAddr, Mask);
            }
        }
    }

    /// <summary>
    /// This method will add associated Configchecks to each valid field.
    /// </summary>
    protected void ExtractCfgFieldInfo(xField Field, long Address, long Mask)
    {
        // Each group test below is an independent if, so one field name can match several of them;
        // for example, "MCLRE" matches both the MCLRE test and the startsWith("MCLR") test, and so
        // yields two checks.
        String FieldName = Field.getName();
        String[] Descriptions = null;
        String OutputStr = null;
        String Temp = null;
        // Supplies the localized messages for the LPBOR, code-protect-permanent and internal-MCLR
        // checks; the bundle is looked up again on every call.
        ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/microchip/mplab/mdbcore/ConfigBitsChecker/Bundle");

        if (FieldName.equals("WDT") || FieldName.equals("FWDTEN") || FieldName.equals("WDTEN") || FieldName.equals("WDTE"))
        {//WaterDog Timer
            Fields.add(ConfigBitsCheckerInterface.WDT);//adds the id of the field to a list,
            ArrayList<String> descriptions = new ArrayList<String>();
            //the list contains the strings that match the value associated with the field.
            descriptions.add("Enabled");
            descriptions.add("On");
            descriptions.add("Enable");
            descriptions.add("WDT enabled");
            descriptions.add("Watchdog timer always enabled");

            // Err.Message is the matched string from the list, not the option's own description;
            // for example, an option named "ON" matched through "On" gives the message "<field
            // desc> = On", and the check fires on that option's raw value.
            StringAndLong Err = GetSettingValue(descriptions, Field);
            if (Err != null)
            {
                OutputStr = Field.getDesc();
                OutputStr = OutputStr + " = " + Err.Message;
                WatchdogEnabled = new ConfigCheck(Address, Mask, Err.Val, OutputStr);
            }
        }
        if (FieldName.equals("WDT") || FieldName.equals("FWDTEN") || FieldName.equals("WDTEN") || FieldName.equals("WDTE"))
        {//WaterDog Timer
            Fields.add(ConfigBitsCheckerInterface.WDT);//adds the id of the field to a list,
            ArrayList<String> descriptions = new ArrayList<String>();
            //the list contains the strings that match the value associated with the field.
            descriptions.add("Enabled");
            descriptions.add("On");
            descriptions.add("Enable");
            descriptions.add("WDT enabled");
            descriptions.add("Watchdog timer always enabled");

            // Uses a fresh list, so the search finds the same option as the block above and
            // WatchdogEnabled is reassigned to an equivalent check; Fields receives WDT again.
            StringAndLong Err = GetSettingValue(descriptions, Field);
            if (Err != null)
            {
                OutputStr = Field.getDesc();
                OutputStr = OutputStr + " = " + Err.Message;
                WatchdogEnabled = new ConfigCheck(Address, Mask, Err.Val, OutputStr);
            }
        }
        if (FieldName.equals("JTAGEN"))
        {//JTag
            // The strings describe the disabled state, so this check fires on the value that turns
            // JTAG off; it is selected by the JTAG_DIS flag.
            ArrayList<String> descriptions = new ArrayList<>();
            descriptions.add("JTAG Disabled");
            descriptions.add("OFF");

            StringAndLong Err = GetSettingValue(descriptions, Field);
            if (Err != null)
            {
                OutputStr = Field.getDesc();
                OutputStr = OutputStr + " = " + Err.Message;
                JTagEnabled = new ConfigCheck(Address, Mask, Err.Val, OutputStr);
            }
        }
        if (FieldName.equals("PWRTE"))
        {//Power Up Timer
            // No ID is added to Fields for this group, so ContainsField cannot report it.
            ArrayList<String> descriptions = new ArrayList<>();
            descriptions.add("PWRT enabled");
            descriptions.add("ON");
            StringAndLong Err = GetSettingValue(descriptions, Field);
            if (Err != null)
            {
                OutputStr = Field.getDesc();
                OutputStr = OutputStr + " = " + Err.Message;
                PowerUpTimerEnabled = new ConfigCheck(Address, Mask, Err.Val, OutputStr);
            }
        }
        if (FieldName.equals("LVP"))
        {//Low Voltage External in-circuit serial programmer (ICSP)
            Fields.add(ConfigBitsCheckerInterface.LVP);
            ArrayList<String> descriptions = new ArrayList<>();
            descriptions.add("Enabled");
            descriptions.add("RB3/PGM pin has PGM function, low voltage programming enabled");
            descriptions.add("Low Voltage ICSP enabled");
            descriptions.add("ON");

            StringAndLong Err = GetSettingValue(descriptions, Field);
            if (Err != null)
            {
                OutputStr = Field.getDesc();
                OutputStr = OutputStr + " = " + Err.Message;
                LVPEnabled = new ConfigCheck(Address, Mask, Err.Val, OutputStr);
                // The link is made by whichever of LVP and LPBOR is seen second, so it forms
                // whatever the order of the two fields.
                if (LPBOREnabled != null)
                    LPBOREnabled.Dependent = LVPEnabled;
            }
        }
        if (FieldName.equals("LPBOR"))
        {//Low Power Brown-Out Reset (LPBOR)
            Fields.add(ConfigBitsCheckerInterface.LBOR);
            ArrayList<String> descriptions = new ArrayList<>();
            descriptions.add("Low power brown-out is enabled");
            descriptions.add("ON");

            StringAndLong Err = GetSettingValue(descriptions, Field);
            if (Err != null)
            {
                // The message comes from the bundle rather than from the field's description and
                // the matched setting.
                OutputStr = bundle.getString("LVP_WITH_LPBOR");
                LPBOREnabled = new ConfigCheck(Address, Mask, Err.Val, OutputStr);
                if (LVPEnabled != null)
                    LPBOREnabled.Dependent = LVPEnabled;
            }
        }
        if (FieldName.equals("XINST"))
        {//CPU Extended Instruction Mode
            Fields.add(ConfigBitsCheckerInterface.XINST);
            ArrayList<String> descriptions = new ArrayList<>();
            descriptions.add("Enabled");
            descriptions.add("Instruction set extension and Indexed Addressing mode enabled");
            descriptions.add("ON");

            StringAndLong Err = GetSettingValue(descriptions, Field);
            if (Err != null)
            {
                OutputStr = Field.getDesc();
                OutputStr = OutputStr + " = " + Err.Message;
                ExInstEnabled = new ConfigCheck(Address, Mask, Err.Val, OutputStr);
            }
        }
        //The CPUDIV and CPDF are not related to CP
        if (((FieldName.startsWith("CP") && !FieldName.startsWith("CPUDIV") && !FieldName.startsWith("CPD"))
                || FieldName.startsWith("WRT") || FieldName.startsWith("EBT") || FieldName.startsWith("GCP")
                || FieldName.startsWith("GSS") || FieldName.startsWith("BWRP") || FieldName.startsWith("GWRP")
                || FieldName.startsWith("AWRP") || FieldName.startsWith("APL") || FieldName.startsWith("APLK"))
                //Not all devices use CP as part of name, If none is found try other options.
                && !FieldName.equals("WRT") && !FieldName.equals("WRT_ERR") && !FieldName.equals("WRTEN"))//Must be a code protection field, now get it's off value
        {
            // The raw, unshifted off value: it is taken from the last option whose upper-cased
            // name contains OFF or DISABLED, or is the shifted mask if no option does. Every other
            // option value counts as protection being on.
            long OffVal = GetCPOffValue(Field, Mask, false);
            for (org.w3c.dom.Node Settings : Field.getUniqueOptions())
            {
                Option Setting = new Option(Settings);
                if (Setting.getValue() != OffVal)
                {
                    OutputStr = Field.getDesc() + " = " + Setting.getDesc();
                    // Each non-off option yields two checks with the same address, mask and value.
                    // The second adds the permanent-protection text to its message, and the two
                    // lists are returned under different flags. The fifth argument is the off
                    // value normalized to the field's position.
                    CodeProtectEnabled.add(new ConfigCheck(Address, Mask, Setting.getValue(), OutputStr, GetCPOffValue(Field, Mask, true)));
                    OutputStr = OutputStr + " " + bundle.getString("CP_IS_PERMANENT");
                    CodeProtectIsPermanent.add(new ConfigCheck(Address, Mask, Setting.getValue(), OutputStr, GetCPOffValue(Field, Mask, true)));
                }
            }
        }
        if (FieldName.equals("FCKSM") || FieldName.equals("FCKSMEN"))
        {//Clock Monitor
            // Values 2 and 3 count as clock switching disabled, and 0 and 1 as enabled; each value
            // is recorded only if the field defines an option with it.
            Fields.add(ConfigBitsCheckerInterface.CSW);
            //First get if the Clock monitor can be disabled
            Temp = GetSettingDesc(2L, Field);
            if (Temp != null)
            {
                OutputStr = Field.getDesc() + " = " + Temp;
                ClockSwitchingDisabled.add(new ConfigCheck(Address, Mask, 2, OutputStr));
            }
            Temp = GetSettingDesc(3L, Field);
            if (Temp != null)
            {
                OutputStr = Field.getDesc() + " = " + Temp;
                ClockSwitchingDisabled.add(new ConfigCheck(Address, Mask, 3, OutputStr));
            }
            //Now let's get if clock monitoring can be enabled
            Temp = GetSettingDesc(0L, Field);
            if (Temp != null)
            {
                // Enabled-state checks carry no message and are returned only under the extra
                // clock-switching-enabled flag in GetConfigChecks.
                ClockSwitchingEnabled.add(new ConfigCheck(Address, Mask, 0, null));
            }
            Temp = GetSettingDesc(1L, Field);
            if (Temp != null)
            {
                ClockSwitchingEnabled.add(new ConfigCheck(Address, Mask, 1, null));
            }
        }
        //Need to warn user about enabling bitfields
        if (FieldName.equals("BACKBUG") || FieldName.equalsIgnoreCase("Debug") || FieldName.equals("BKBUG") || FieldName.equals("FDEBUG"))
        {
            ArrayList<String> descriptions = new ArrayList<>();
            descriptions.add("Enabled");
            descriptions.add("REAL ICE / ICD2 Debugger Enabled");
            StringAndLong Err = GetSettingValue(descriptions, Field);
            if (Err != null)
            {
                // Carries no message and is returned only under the debugger flag in
                // GetConfigChecks.
                BKBUGEnabled = new ConfigCheck(Address, Mask, Err.Val, null);
            }
        }
        if (FieldName.equals("MCLRE"))
        {//MCLR
            // Value 0 is taken as MCLR disabled, but only if the field defines an option with that
            // value.
            Temp = GetSettingDesc(0, Field);
            if (Temp != null)
            {
                OutputStr = Field.getDesc() + " = " + Temp;
                MCLRDisabled = new ConfigCheck(Address, Mask, 0, OutputStr);
            }
        }
        if (FieldName.startsWith("MCLR"))
        {//MCLR
            Temp = GetSettingDesc(0, Field);
            if (Temp != null)
            {
                OutputStr = bundle.getString("INT_MCL_WITH_INT_OSC");//internal MCLR with internal clock
                // MCLREnabled is not returned directly by GetConfigChecks; it is reached only as
                // the Dependent of internal-oscillator checks. Checks made before this point are
                // linked here, and later ones receive it in their constructor.
                MCLREnabled = new ConfigCheck(Address, Mask, 0, OutputStr, null, true, false, true);
                if (InternalOSCEnabled != null)
                {
                    for (ConfigCheck CC : InternalOSCEnabled)
                        CC.Dependent = MCLREnabled;
                }
            }
        }
        if (FieldName.equals("FOSC"))
        {
            // PIC12F devices and the four listed PIC16 parts look for values 5 and 4, and the
            // OscAltValues devices for 0x11 and 0x10. For any other device Temp stays null,
            // because no earlier block in this call matches "FOSC", so no check is added.
            boolean OscAltValues = DevName.equals("PIC16F62") || DevName.equals("PIC16F648A") || DevName.equals("PIC16F81")
                    || DevName.equals("PIC16F87") || DevName.equals("PIC16F88");
            //First try to get internal oscillator without external I/O options enabled (5)
            if (DevName.startsWith("PIC12F") || DevName.equals("PIC16F630") || DevName.equals("PIC16F636")
                    || DevName.equals("PIC16F639") || DevName.equals("PIC16F676"))
                Temp = GetSettingDesc(5, Field);
            else if (OscAltValues)
                Temp = GetSettingDesc(0x11, Field);
            //Only add it if we found it
            if (Temp != null)
                InternalOSCEnabled.add(new ConfigCheck(Address, Mask, OscAltValues ? 0x11 : 5, "", MCLREnabled, true, false, true));
            // The second internal-oscillator value is tested the same way, and its check is
            // appended after the first.
            if (DevName.startsWith("PIC12F") || DevName.equals("PIC16F630") || DevName.equals("PIC16F636")
                    || DevName.equals("PIC16F639") || DevName.equals("PIC16F676"))
                Temp = GetSettingDesc(4, Field);
            else if (OscAltValues)
                Temp = GetSettingDesc(0x10, Field);
            //Only add it if we found it
            if (Temp != null)
                InternalOSCEnabled.add(new ConfigCheck(Address, Mask, OscAltValues ? 0x10 : 4, "", MCLREnabled, true, false, true));
        }
        if (FieldName.equals("BTMODE"))
        {//Boot
            Fields.add(ConfigBitsCheckerInterface.BTMODE);
            //Need to extract boot mode stuff
            FBoot = new FieldSettingsInfo(Address, Mask, GetFieldSettings(Field));
        }
    }

    /// <summary>
    /// This method will get the value for code protection that means that it is off, therefore disabled.
    /// </summary>
    protected long GetCPOffValue(xField Field, long FieldMask, boolean Normalize)
    {
        // Starts as the mask, so a field with no option named OFF or DISABLED returns its shifted
        // mask.
        long OffVal = FieldMask;
        for (org.w3c.dom.Node Settings : Field.getUniqueOptions())
        {
            Option Setting = new Option(Settings);
            String CName = Setting.getName();
            CName = CName.toUpperCase();
            if (CName.contains("OFF") || CName.contains("DISABLED"))
            {
                OffVal = Setting.getValue();
                // Normalizing shifts the off value left once for each trailing zero bit of the
                // mask; for example, with mask 0x30 and off value 3, four shifts give 0x30.
                if (Normalize)
                {
                    //Normalize code protect value
                    while ((FieldMask & 0x01) != 0x01)
                    {
                        FieldMask = FieldMask >>> 1;//Shr 1
                        OffVal = OffVal << 1;
                    }
                }
            }
        }
        return OffVal;
    }

    protected int GetNumFieldSettings(long FieldMask)
    {
        int RetVal = 0;
        int NumBits = 0;

        // Counts consecutive set bits from bit 0 and stops at the first clear bit, returning 2 to
        // that power; mask 0x7 gives 8, while mask 0x30 gives 0 because bit 0 is clear.
        while ((FieldMask & 0x01) == 0x01)
        {
            FieldMask = FieldMask >>> 1;
            NumBits++;
        }

        if (NumBits != 0)
            RetVal = (int) Math.pow(2, NumBits);

        return RetVal;
    }

    protected Collection<FieldSetting> GetFieldSettings(xField Field)
    {
        // Holds one FieldSetting per unique option, in option order, with the option's value, name
        // and description.
        ArrayList<FieldSetting> FSettings = new ArrayList<FieldSetting>();

        for (org.w3c.dom.Node Settings : Field.getUniqueOptions())
        {
            Option Setting = new Option(Settings);
            String SettingDesc = Setting.getDesc();
            String CName = Setting.getName();
            long Val = Setting.getValue();
            FSettings.add(new FieldSetting(Val, CName, SettingDesc));
        }

        return FSettings;
    }

    protected StringAndLong GetSettingValue(ArrayList<String> Descriptions, xField Field)
    {
        StringAndLong RetVal = null;

        // Options form the outer loop, so the first option in option order that matches any string
        // wins, ignoring case, against either its description or its name. Returns null if none
        // matches.
        for (org.w3c.dom.Node Settings : Field.getUniqueOptions())
        {
            int Index = 0;
            Option Setting = new Option(Settings);
            String SettingDesc = Setting.getDesc();
            String CName = Setting.getName();

            for (String Str : Descriptions)
            {
                if (Str.equalsIgnoreCase(SettingDesc) || Str.equalsIgnoreCase(CName))
                {
                    RetVal = new StringAndLong(Str, Setting.getValue());
                    // The matched string is removed from the caller's list; removing it just
                    // before the return avoids changing the list while it is being iterated.
                    Descriptions.remove(Index);
                    return RetVal;
                }
                Index++;
            }
        }

        return RetVal;
    }

    protected String GetSettingDesc(long Value, xField Field)
    {
        String RetVal = null;

        // Returns the description of the first option whose value equals Value exactly, or null if
        // there is none; GetSettingName below does the same for the name.
        for (org.w3c.dom.Node Settings : Field.getUniqueOptions())
        {
            Option Setting = new Option(Settings);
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

        for (org.w3c.dom.Node Settings : Field.getUniqueOptions())
        {
            Option Setting = new Option(Settings);
            if (Setting.getValue() == Value)
            {
                RetVal = Setting.getName();
                break;
            }
        }

        return RetVal;
    }

    /// <summary>
    /// This method will return the number of configuration words we have to keep track of.
    /// </summary>
    public long GetNumWords()
    {
        return NumWords;
    }
    /// <summary>
    /// This method will return a dictionary of the current word values (all 0).
    /// </summary>
    public Map<Long, Long> GetConfigWords()
    {
        // Returns the internal map itself, so changes made by a caller show up in this object.
        return ConfigWords;
    }
    /// <summary>
    /// This method will return the word size.
    /// </summary>
    public int GetWordSize()
    {
        return WordSize;
    }
    /// <summary>
    /// This method will return a collection of ConfigCheck objects based off what the user
    /// requested.
    /// </summary>
    /// <param name="CheckFlags">
    /// The value in this formal parameter will determine what checks we have to include. 
    /// This value can be a combination of the following constant values:
    /// WDT_EN
    /// PUT_EN
    /// LVP_EN
    /// CP_EN
    /// CSW_DIS
    /// MCLR_EN_WITH_INT_OSC_EN
    /// MCLR_DIS
    /// XINST_EN
    /// LBOR_WITH_LVP
    /// JTAG_DIS
    /// CP_EN_IS_PERMANENT
    /// </param>
    public ArrayList<ConfigCheck> GetConfigChecks(long CheckFlags)
    {
        // Each stored check is added only if it exists and its flag bit is set, in a fixed order:
        // watchdog, JTAG, power-up timer, LVP, LPBOR, debugger, MCLR disabled, XINST, code
        // protect, permanent code protect, clock switching disabled and enabled, then internal
        // oscillator. For example, flags 0x09 give the watchdog check followed by every
        // code-protect check.
        ArrayList<ConfigCheck> Checks = new ArrayList<ConfigCheck>();

        if (WatchdogEnabled != null && (CheckFlags & ConfigBitsCheckerInterface.WDT_EN) != 0)
            Checks.add(WatchdogEnabled);
        if (JTagEnabled != null && (CheckFlags & ConfigBitsCheckerInterface.JTAG_DIS) != 0)
            Checks.add(JTagEnabled);
        if (PowerUpTimerEnabled != null && (CheckFlags & ConfigBitsCheckerInterface.PUT_EN) != 0)
            Checks.add(PowerUpTimerEnabled);
        if (LVPEnabled != null && (CheckFlags & ConfigBitsCheckerInterface.LVP_EN) != 0)
            Checks.add(LVPEnabled);
        if (LPBOREnabled != null && (CheckFlags & ConfigBitsCheckerInterface.LBOR_WITH_LVP) != 0)
            Checks.add(LPBOREnabled);
        //Hidden flag for the debugger bit
        if (BKBUGEnabled != null && (CheckFlags & 0x10000000000000L) != 0)
            Checks.add(BKBUGEnabled);
        if (MCLRDisabled != null && (CheckFlags & ConfigBitsCheckerInterface.MCLR_DIS) != 0)
            Checks.add(MCLRDisabled);
        if (ExInstEnabled != null && (CheckFlags & ConfigBitsCheckerInterface.XINST_EN) != 0)
            Checks.add(ExInstEnabled);
        // The list fields are created at declaration, so their null tests always pass and only the
        // flag decides.
        if (CodeProtectEnabled != null && (CheckFlags & ConfigBitsCheckerInterface.CP_EN) != 0)
        {
            for (ConfigCheck CC : CodeProtectEnabled)
                Checks.add(CC);
        }
        if (CodeProtectIsPermanent != null && (CheckFlags & ConfigBitsCheckerInterface.CP_EN_IS_PERMANENT) != 0)
        {
            for (ConfigCheck CC : CodeProtectIsPermanent)
                Checks.add(CC);
        }
        if (ClockSwitchingDisabled != null && (CheckFlags & ConfigBitsCheckerInterface.CSW_DIS) != 0)
        {
            for (ConfigCheck CC : ClockSwitchingDisabled)
                Checks.add(CC);
        }
        //Hidden flag for enabled clock switching
        if (ClockSwitchingEnabled != null && (CheckFlags & 0x20000000000000L) != 0)
        {
            for (ConfigCheck CC : ClockSwitchingEnabled)
                Checks.add(CC);
        }
        if (InternalOSCEnabled != null && (CheckFlags & ConfigBitsCheckerInterface.MCLR_EN_WITH_INT_OSC_EN) != 0)
        {
            for (ConfigCheck CC : InternalOSCEnabled)
                Checks.add(CC);
        }

        return Checks;
    }

    public boolean ContainsField(int Field)
    {
        boolean RetVal = false;

        // Fields can hold WDT, LVP, LBOR, XINST, CSW and BTMODE, possibly more than once; the int
        // is boxed, so contains compares by value.
        if (Fields.contains(Field))
            RetVal = true;

        return RetVal;
    }
    /// <summary>
    /// This class is used to store the string and long values from the PIC Data.
    /// </summary>
    class StringAndLong
    {
        public StringAndLong(String Msg, long Value)
        {
            Message = Msg;
            Val = Value;
        }

        public String Message;
        public long Val;
    }
    //Data members
    protected xPIC Pic;
    /**
     * The device name as given by the xPIC, used for the exact-match and prefix tests in the FOSC
     * handling.
     */
    protected String DevName;
    protected int BytesPerAddr = 0;
    protected long NumWords = 0;
    protected int WordSize = 0;
    protected long AddrInc = 0;//number of addresses that can be skipped between words
    /**
     * Keys are word addresses from GetDeviceInfo; every value is set to 0 there.
     */
    Map<Long, Long> ConfigWords = new HashMap<Long, Long>();//Contains all the config words that we will have to check
    ConfigCheck WatchdogEnabled = null;
    ConfigCheck PowerUpTimerEnabled = null;
    ConfigCheck LVPEnabled = null;
    ConfigCheck BKBUGEnabled = null;
    ConfigCheck MCLRWIntOscEn = null;
    ConfigCheck MCLREnabled = null;
    ConfigCheck MCLRDisabled = null;
    ConfigCheck LPBOREnabled = null;
    ConfigCheck ExInstEnabled = null;
    ConfigCheck JTagEnabled = null;
    /**
     * Set only when a BTMODE field is found.
     */
    FieldSettingsInfo FBoot = null;
    ArrayList<ConfigCheck> CodeProtectEnabled = new ArrayList<ConfigCheck>();
    ArrayList<ConfigCheck> CodeProtectIsPermanent = new ArrayList<ConfigCheck>();
    ArrayList<ConfigCheck> ClockSwitchingDisabled = new ArrayList<ConfigCheck>();
    ArrayList<ConfigCheck> ClockSwitchingEnabled = new ArrayList<ConfigCheck>();
    ArrayList<ConfigCheck> InternalOSCEnabled = new ArrayList<ConfigCheck>();

    /**
     * Field IDs seen during extraction; WDT is added twice for one matching field.
     */
    ArrayList<Integer> Fields = new ArrayList<Integer>();
}
