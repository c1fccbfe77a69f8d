package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.MemData;
import com.microchip.mplab.mdbcore.RI4Tool.opt.ProgramSpeedSelections;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIUsefulFunctions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import java.util.Properties;

public class RI4Data implements RI4DataInterface {

    protected Assembly Asmbly;
    protected MemData[] MemoryData;
    protected xPIC ExPic;

    protected float DefaultVDDVoltage = 0f;
    // External Power
    protected float ToolPowerLevel = 0f;
    protected String ToolPowerString = "";

    protected boolean MaintainPower = false;
    boolean UseVPPFirst = false;
    protected boolean AutoCalculateRanges = true;

    protected boolean EraseAllB4Pgming = true;
    protected boolean DoNotEraseAuxMem = false;
    protected boolean PreserveEEPROM = false;
    protected boolean PreserveDataFlash = false;
    protected boolean PreserveUserIdMem = false;
    protected boolean PreservePgmMem = false;
    protected long PreservePgmStart = 0;
    protected long PreservePgmEnd = 0;

    protected boolean UseLVP = false;
    protected boolean ManualFWDownloadSelected = false;
    protected boolean PowerFromTool = false;
    protected int LEDBrightnesst = 5;

    protected PGCPGDConfig PGCCfg = PGCPGDConfig.PullDown;
    protected PGCPGDConfig PGDCfg = PGCPGDConfig.PullDown;

    int PGCResistorValue = 4700;
    int PGDResistorValue = 4700;


    protected String FWDownloadFilePath = "";

    protected int PgmSpeed = 1; // 0 = Low, 1 = Med, 2 = Hi
    protected String PgmMemRangeString = "";
    protected String InstRAMMemRangeString = "";
    protected String PrsrvPgmMemRangeString = "";
    protected String PrsrvEEDataMemRangeString = "";
    protected String PrsrvDataFlashMemRangeString = "";
    protected boolean programCalMem = false;

    protected String programmerToGoPath = "";
    protected boolean sendPTGImageTotool = true;
    protected boolean programDeviceWithPTG = true;
    protected boolean doingSimultaneousDebug = false;
    protected boolean traceProfilingTimeStamp = false;
    protected String etmTraceIniFilePath = "";

    protected int traceType = 0;
    protected int traceMethod = 0;
    protected int targetInstructionSpeed;
    protected int targetInstructionSpeedUnits;
    protected int traceBytes = 0;
    protected boolean traceFullCPUStall = false;
    protected boolean enableTrace = false;

    protected boolean flpEnabled = false;

    boolean jumpTraceEnabled = false;

    int itmBaudRate = 1000;
    int targetClockSpeed;

    boolean powerModuleEnabled = false;

    private String physicalActivation = "nohv";
    private boolean runTimers = false;

    private boolean toolPropertyMessagesDisplayed = false;

    protected SmartPgmOptions smartOptions = SmartPgmOptions.debug;
    protected BLEOptions bluetoothOptions = BLEOptions.DO_NOT_CHANGE;

    /**
     * Loads the tool options from a project property set into this object's fields and into the
     * per-memory-type MemoryData entries. Most keys fall back to a default when absent. Some
     * fields are only touched when a key or memory type is present, so they keep their value from
     * an earlier call.
     */
    @Override
    public void SetToolProperties(Properties Settings) {
        if (Settings == null) {
            return;
        }

        String Temp = null;

        ExPic.getMainPartition();


        // MemoryData is indexed by RI4MemTypes ordinals, so the array must have an entry for every
        // enum constant used here. Both program memory entries are always written, without a
        // HasMemType check.
        MemData MD = MemoryData[RI4MemTypes.RI_PGM.ordinal()];
        MD.SelectedPgmStartAddress = RIUsefulFunctions.GetLongPropertyVal(Settings, "memories.programmemory.start", MD.StartAddress, true);
        MD.SelectedPgmEndAddress = RIUsefulFunctions.GetLongPropertyVal(Settings, "memories.programmemory.end", MD.EndAddress, true);
        MD.MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.programmemory", true);
        MD.MemSelected4PgmSave = MD.MemSelected4Pgm;

        MD = MemoryData[RI4MemTypes.RI_PGM2.ordinal()];
        MD.SelectedPgmStartAddress = RIUsefulFunctions.GetLongPropertyVal(Settings, "memories.programmemory2.start", MD.StartAddress, true);
        MD.SelectedPgmEndAddress = RIUsefulFunctions.GetLongPropertyVal(Settings, "memories.programmemory2.end", MD.EndAddress, true);
        MD.MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.programmemory", true);
        MD.MemSelected4PgmSave = MD.MemSelected4Pgm;

        PgmMemRangeString = Settings.getProperty("memories.programmemory.ranges", "");
        InstRAMMemRangeString = Settings.getProperty("memories.instruction.ram.ranges", "");
        PrsrvPgmMemRangeString = Settings.getProperty("programoptions.preserveprogram.ranges", "");


        MD = MemoryData[RI4MemTypes.RI_CFG.ordinal()];
        MD.MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory", true);
        MD.MemSelected4PgmSave = MD.MemSelected4Pgm;

        MD = MemoryData[RI4MemTypes.RI_LOCK_BITS.ordinal()];
        // Lock bits are not read from a key. They follow the configuration memory selection just
        // made.
        MD.MemSelected4Pgm = MemoryData[RI4MemTypes.RI_CFG.ordinal()].MemSelected4Pgm;
        MD.MemSelected4PgmSave = MD.MemSelected4Pgm;

        MD = MemoryData[RI4MemTypes.RI_CFG2.ordinal()];
        MD.MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory2", true);
        MD.MemSelected4PgmSave = MD.MemSelected4Pgm;

        // All the boot and alternate configuration regions share the memories.configurationmemory
        // key. The boot flash and alias regions further down share memories.bootflash in the same
        // way.
        if (HasMemType(RI4MemTypes.RI_LOWERBOOT_CFG)) {
            MemoryData[RI4MemTypes.RI_LOWERBOOT_CFG.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory", true);;
            MemoryData[RI4MemTypes.RI_LOWERBOOT_CFG.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_LOWERBOOT_CFG.ordinal()].MemSelected4Pgm;
        }
        if (HasMemType(RI4MemTypes.RI_LOWERBOOT_CFG_ALT)) {
            MemoryData[RI4MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory", true);;
            MemoryData[RI4MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_LOWERBOOT_CFG_ALT.ordinal()].MemSelected4Pgm;
        }
        if (HasMemType(RI4MemTypes.RI_BOOTFLASH1_CFG)) {
            MemoryData[RI4MemTypes.RI_BOOTFLASH1_CFG.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory", true);;
            MemoryData[RI4MemTypes.RI_BOOTFLASH1_CFG.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_BOOTFLASH1_CFG.ordinal()].MemSelected4Pgm;
        }
        if (HasMemType(RI4MemTypes.RI_BOOTFLASH1_CFG_ALT)) {
            MemoryData[RI4MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory", true);;
            MemoryData[RI4MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_BOOTFLASH1_CFG_ALT.ordinal()].MemSelected4Pgm;
        }
        if (HasMemType(RI4MemTypes.RI_BOOTFLASH2_CFG)) {
            MemoryData[RI4MemTypes.RI_BOOTFLASH2_CFG.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory", true);;
            MemoryData[RI4MemTypes.RI_BOOTFLASH2_CFG.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_BOOTFLASH2_CFG.ordinal()].MemSelected4Pgm;
        }
        if (HasMemType(RI4MemTypes.RI_BOOTFLASH2_CFG_ALT)) {
            MemoryData[RI4MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory", true);;
            MemoryData[RI4MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_BOOTFLASH2_CFG_ALT.ordinal()].MemSelected4Pgm;
        }

        // Flash data shares the RI_EE slot. When a part reports both RI_FLASH_DATA and RI_EE, the
        // eeprom block below runs later and its memories.eeprom value wins.
        if ( HasMemType(RI4MemTypes.RI_FLASH_DATA)) {
            //  Flash Data property is placed in the eeprom memory array element
            MemoryData[RI4MemTypes.RI_EE.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.flashdata", true);;
            MemoryData[RI4MemTypes.RI_EE.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_EE.ordinal()].MemSelected4Pgm;
        }
        if ( HasMemType(RI4MemTypes.RI_DATA_FLASH)) {
            // Data flash property is placed in the data flash memory array element
            MemoryData[RI4MemTypes.RI_DATA_FLASH.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.dataflash", true);;
            MemoryData[RI4MemTypes.RI_DATA_FLASH.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_EE.ordinal()].MemSelected4Pgm;
            PrsrvDataFlashMemRangeString = Settings.getProperty("programoptions.preservedataflash.ranges", "");
        }
        if (HasMemType(RI4MemTypes.RI_EE)) {
            // EEData property is placed in the eeprom data memory array element
            MemoryData[RI4MemTypes.RI_EE.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.eeprom", true);;
            MemoryData[RI4MemTypes.RI_EE.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_EE.ordinal()].MemSelected4Pgm;
            PrsrvEEDataMemRangeString = Settings.getProperty("programoptions.preserveeeprom.ranges", "");
        }
        if (HasMemType(RI4MemTypes.RI_BTCFG)) {
            MemoryData[RI4MemTypes.RI_BTCFG.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);
            MemoryData[RI4MemTypes.RI_BTCFG.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_BTCFG.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_LOWERBOOT_ALIAS)) {
            MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);
            MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_UPPERBOOT_ALIAS)) {
            MemoryData[RI4MemTypes.RI_UPPERBOOT_ALIAS.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);;
            MemoryData[RI4MemTypes.RI_UPPERBOOT_ALIAS.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_UPPERBOOT_ALIAS.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_BOOTFLASH1)) {
            MemoryData[RI4MemTypes.RI_BOOTFLASH1.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);;
            MemoryData[RI4MemTypes.RI_BOOTFLASH1.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_BOOTFLASH1.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_BOOTFLASH2)) {
            MemoryData[RI4MemTypes.RI_BOOTFLASH2.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);
            MemoryData[RI4MemTypes.RI_BOOTFLASH2.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_BOOTFLASH2.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_LOWERBOOT_ALIAS_LP)) {
            MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);
            MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_UPPERBOOT_ALIAS_LP)) {
            MemoryData[RI4MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);;
            MemoryData[RI4MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_UPPERBOOT_ALIAS_LP.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_BOOTFLASH1_LP)) {
            MemoryData[RI4MemTypes.RI_BOOTFLASH1_LP.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);;
            MemoryData[RI4MemTypes.RI_BOOTFLASH1_LP.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_BOOTFLASH1_LP.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_BOOTFLASH2_LP)) {
            MemoryData[RI4MemTypes.RI_BOOTFLASH2_LP.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);
        }


        if (HasMemType(RI4MemTypes.RI_USERID)) {
            MemoryData[RI4MemTypes.RI_USERID.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.id", true);
            MemoryData[RI4MemTypes.RI_USERID.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_USERID.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_USEROTP)) {
            // User OTP and OTP configuration default to not selected, while every other region
            // defaults to selected.
            MemoryData[RI4MemTypes.RI_USEROTP.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.programuserotp", false);
            MemoryData[RI4MemTypes.RI_USEROTP.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_USEROTP.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_OTP_CONFIG)) {
            MemoryData[RI4MemTypes.RI_OTP_CONFIG.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.program.otpconfig", false);
            MemoryData[RI4MemTypes.RI_OTP_CONFIG.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_USEROTP.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_AUX)) {
            MemoryData[RI4MemTypes.RI_AUX.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.auxmem.selected", true);
            MemoryData[RI4MemTypes.RI_AUX.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_AUX.ordinal()].MemSelected4Pgm;
        }
        if (HasMemType(RI4MemTypes.RI_TEST)) {
            MemoryData[RI4MemTypes.RI_TEST.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.testmem.selected", true);
            MemoryData[RI4MemTypes.RI_TEST.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_TEST.ordinal()].MemSelected4Pgm;
        }

        if (HasMemType(RI4MemTypes.RI_RWW)) {
            MemoryData[RI4MemTypes.RI_RWW.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.rww", true);
            MemoryData[RI4MemTypes.RI_RWW.ordinal()].MemSelected4PgmSave = MemoryData[RI4MemTypes.RI_RWW.ordinal()].MemSelected4Pgm;
        }


        // A missing key leaves AutoCalculateRanges as it was. Any value other than "auto" turns it
        // off.
        if ( ( Temp = Settings.getProperty("AutoSelectMemRanges") ) != null ) {
            if ( Temp.equals("auto") )
                AutoCalculateRanges = true;
            else
                AutoCalculateRanges = false;
        }

        EraseAllB4Pgming = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.eraseb4program", true);

        // Without an auxiliary memory, DoNotEraseAuxMem is forced false so a stale value cannot
        // carry over.
        if ( HasMemType(RI4MemTypes.RI_AUX) ) {
            DoNotEraseAuxMem = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.donoteraseauxmem", false);
        } else {
            DoNotEraseAuxMem = false;
        }
        // The preserve flags are only updated for memory types the part has. Otherwise they keep
        // their previous value.
        if (HasMemType(RI4MemTypes.RI_EE))
            PreserveEEPROM = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.preserveeeprom", false);
        if (HasMemType(RI4MemTypes.RI_DATA_FLASH))
            PreserveDataFlash = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.preservedataflash", false);
        if (HasMemType(RI4MemTypes.RI_USERID))
            PreserveUserIdMem = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.preserveuserid", false);
        PreservePgmMem = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.preserveprogramrange", false);
        // Preserve range bounds default to 0 when their keys are absent.
        PreservePgmStart = RIUsefulFunctions.GetLongPropertyVal(Settings, "programoptions.preserveprogramrange.start", 0, true);
        PreservePgmEnd = RIUsefulFunctions.GetLongPropertyVal(Settings, "programoptions.preserveprogramrange.end", 0, true);

        String Vlt = Settings.getProperty("programoptions.pgmentry.voltage");
        // A missing or empty voltage key leaves UseLVP unchanged. Any value other than "high"
        // selects LVP.
        if (Vlt != null && !Vlt.isEmpty()) {

            if (Vlt.equals("high")) {
                UseLVP = false;
            } else
                UseLVP = true;
        }

        // When the part has no lvp2 support, LVP is turned off and the setting is written back as
        // "high", so the stored properties agree with what will be used.
        if (UseLVP)
            if (ExPic.getProgramming() != null) {
                if (!ExPic.getProgramming().haslvp2()) {
                    UseLVP = false;
                    Settings.setProperty("programoptions.pgmentry.voltage", "high");
                }
            }
        String TestModeEntry = Settings.getProperty("programoptions.testmodeentrymethod", "VDDFirst");
        // Any entry method other than "VPPFirst", including a missing key, means VDD first.
        if (TestModeEntry != null && TestModeEntry.equals("VPPFirst")) {
            UseVPPFirst = true;
        } else {
            UseVPPFirst = false;
        }


        // PgmSpeed is reset before parsing, so an unrecognised value yields Med (1).
        PgmSpeed = 1;
        String Num = Settings.getProperty("programoptions.pgmspeed", "Med");
        if (Num.equals("Max"))
            PgmSpeed = 2;
        else if (Num.equals("Min"))
            PgmSpeed = 0;

        // The PTG image creator gives the program speed as a frequency
        if ( System.getProperty("for.ptg.image.creator", "false").equals("true") ) {
            // For the PTG image creator, the speed is a frequency string and overrides the
            // Min/Med/Max mapping above.
            PgmSpeed = ProgramSpeedSelections.decipherProgramSpeedSetting(Settings.getProperty("programoptions.pgmspeed", "3.00 MHz"));
        }

        String pgmCalMem = Settings.getProperty("programoptions.programcalmem", "false");
        if (pgmCalMem.equals("true"))
            programCalMem = true;
        else
            programCalMem = false;


        String simultaneousDebug = Settings.getProperty("debugoptions.simultaneous.debug", "false");
        // This only ever sets the flag, so a later "false" does not clear it within this method.
        if (simultaneousDebug.equals("true"))
            doingSimultaneousDebug = true;


        traceBytes = RIUsefulFunctions.GetIntPropertyVal(Settings, "daytonatrace.numbytes", 10000, false);
        enableTrace = RIUsefulFunctions.GetBoolPropertyVal(Settings, "daytonatrace.enabletrace", false);
        traceFullCPUStall = RIUsefulFunctions.GetBoolPropertyVal(Settings, "tracecontrol.stallontracebufferfull", true);

        // The timestamp flag is cleared first and set only for "timestampenabled" or "true".
        traceProfilingTimeStamp = false;

        String traceTimeStamp = Settings.getProperty("tracecontrol.include.timestamp");
        if ( traceTimeStamp != null )
            if ( traceTimeStamp.equals("timestampenabled") || traceTimeStamp.equals("true") )
                traceProfilingTimeStamp = true;

        try {
            // The baud rate is read in thousands and scaled, so "1" gives 1000 and "2.5" gives
            // 2500. The cast truncates any fraction. A missing or unparsable value falls back to
            // 1000.
            itmBaudRate = (int) (Float.parseFloat(Settings.getProperty("tracecontrol.itm.baudrate2", "1")) * 1000);
        } catch ( Exception dEx ) {
            // Key was missing or invalid, assign default
            itmBaudRate = 1000;
        }

        try {
            float speed = Float.parseFloat(Settings.getProperty("hwtoolclock.clock.frequency", "0"));
            // The clock frequency is scaled by 1000 the same way, so "8" gives 8000. A value that
            // cannot be parsed gives 0.
            targetClockSpeed = (int) (speed * 1000);
        } catch ( Exception dEx ) {
            // Key was missing or invalid, assign default
            targetClockSpeed = 0;
        }

        etmTraceIniFilePath = Settings.getProperty("tracecontrol.etmtracesetupfile", "");

        // Both firmware flags are cleared before parsing, so a missing or unknown option means
        // automatic update.
        ManualFWDownloadSelected = false;
        setDontUpdateFW(false);

        String FirmwareOption = Settings.getProperty("ToolFirmwareOption.UpdateOptions");
        if ( FirmwareOption != null && !FirmwareOption.isEmpty() ) {
            if ( FirmwareOption.equals("ToolFirmwareOption.SelectFirmware") )
                ManualFWDownloadSelected = true;
            else if ( FirmwareOption.equals("ToolFirmwareOption.DontChange") ) {
                setDontUpdateFW(true);
            }
        }


        handleToolPacksOptProperties(Settings);

        // A null path is stored as "". The catch also blanks the stored property.
        try {
            FWDownloadFilePath = Settings.getProperty("ToolFirmwareFilePath");
            if (FWDownloadFilePath == null)
                FWDownloadFilePath = "";
        } catch (Exception Ex) {
            Settings.setProperty("ToolFirmwareFilePath", "");
            FWDownloadFilePath = "";
        }



        // The stored file path is only honoured when this system property is "true". Otherwise
        // programmerToGoPath keeps its earlier value, or is derived below when that value is
        // empty.
        if (System.getProperty("use.full.ptg.file.path", "false").equals("true"))
            programmerToGoPath = Settings.getProperty("programmerToGoFilePath");

        // Without an explicit path, the image goes inside the project directory and is named after
        // the project. For example, "C:\work\Blink.X" becomes "C:/work/Blink.X". Splitting on the
        // literal ".X" gives "C:/work/Blink", whose last segment "Blink" is the default name, so
        // the path is "C:/work/Blink.X/Blink". If the directory has no ".X", its own last segment
        // is used.
        if (programmerToGoPath == null || programmerToGoPath.isEmpty()) {
            String projectPath = Asmbly.GetDirectory();
            projectPath = projectPath.replace("\\", "/");
            String[] dirs = projectPath.split("\\.X");
            dirs = dirs[0].split("/");
            String projectName = dirs[dirs.length - 1];
            String imageName = Settings.getProperty("programmerToGoImageName", projectName);

            programmerToGoPath = projectPath + "/" + imageName;
        }

        sendPTGImageTotool = RIUsefulFunctions.GetBoolPropertyVal(Settings, "ptgSendImage", true);
        programDeviceWithPTG = RIUsefulFunctions.GetBoolPropertyVal(Settings, "ptgProgramImage", true);

        PowerFromTool = RIUsefulFunctions.GetBoolPropertyVal(Settings, "poweroptions.powerenable", false);
        // ToolPowerString is null when "voltagevalue" is absent, while the level falls back to
        // DefaultVDDVoltage.
        ToolPowerString = Settings.getProperty("voltagevalue");
        ToolPowerLevel = RIUsefulFunctions.GetFloatPropertyVal(Settings, "voltagevalue", DefaultVDDVoltage);
        // MaintainPower is always false after this method, whatever was set before.
        MaintainPower = false;
        LEDBrightnesst = RIUsefulFunctions.GetIntPropertyVal(Settings, "programoptions.ledbrightness", 5, false);

        // Text other than the three known values leaves PGCCfg unchanged. The same applies to
        // PGDCfg.
        if ( ( Temp = Settings.getProperty("programoptions.pgcconfig")) != null ) {
            if ( Temp.equals("none") )
                PGCCfg = PGCPGDConfig.None;
            else if ( Temp.equals("pull up") )
                PGCCfg = PGCPGDConfig.PullUp;
            else if ( Temp.equals("pull down") )
                PGCCfg = PGCPGDConfig.PullDown;
        }

        // The resistor value is read in thousands and scaled, so the default 4.7 gives 4700,
        // matching the field's initial value.
        PGCResistorValue = (int)(1000 * RIUsefulFunctions.GetFloatPropertyVal(Settings, "programoptions.pgcresistor.value", 4.7f));

        if (( Temp = Settings.getProperty("programoptions.pgdconfig") ) != null) {
            if ( Temp.equals("none") )
                PGDCfg = PGCPGDConfig.None;
            else if ( Temp.equals("pull up") )
                PGDCfg = PGCPGDConfig.PullUp;
            else if ( Temp.equals("pull down") )
                PGDCfg = PGCPGDConfig.PullDown;
        }
        PGDResistorValue = (int)(1000 * RIUsefulFunctions.GetFloatPropertyVal(Settings, "programoptions.pgdresistor.value", 4.7f));
        // The interface is reset to 2-wire on every call, so only an explicit "4wire" jtag value
        // selects 4-wire.
        SetICSPSelection(ToolInfo.ICSPSel.Wire2);
        if ( (Temp = Settings.getProperty("communication.interface.jtag")) != null )
            if ( Temp.equals("4wire") )
                SetICSPSelection(ToolInfo.ICSPSel.Wire4);

        // Tracing
        traceMethod = 0;
        traceType = 0;
        // Select 4 enables flp and select 6 enables jump trace. Both flags are recomputed on every
        // call.
        int traceSelect = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.select", 0, false);
        if ( traceSelect == 4 )
            flpEnabled = true;
        else
            flpEnabled = false;

        int traceSubSelect = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.subselect", 0, false);
        if ( traceSelect == 6 )
            jumpTraceEnabled = true;
        else
            jumpTraceEnabled = false;

        // Trace select 5 is handled on its own: it always gives method 2 and type 7 and turns the
        // power module on. No other branch here sets powerModuleEnabled back to false.
        if ( traceSelect != 5 ) {
            if ( traceSelect > 0 )
                traceMethod = 2;
            // The && binds tighter than ||, so this reads as select 1, or select 4 with subselect
            // 2. Either way the type is 5, or 8 on ARM32BIT parts. Any other nonzero select takes
            // its type from tracecontrol.medium.
            if ( traceSelect == 1 || traceSelect == 4 && traceSubSelect == 2) {
                traceType = 5;
                if ( ExPic.getFamily().equals(FamilyDefinitions.Family.ARM32BIT) )
                    traceType = 8;
            } else {
                // Medium 0 maps to type 1, 1 to type 4 and 2 to type 2. Any other medium leaves
                // traceType at the 0 set above.
                int traceMedium = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.medium", 0, false);
                if (traceMedium == 0)
                    traceType = 1;
                else if (traceMedium == 1)
                    traceType = 4;
                else if (traceMedium == 2)
                    traceType = 2;
            }
        } else {
            traceMethod = 2;
            traceType = 7;
            powerModuleEnabled = true;
        }

        targetInstructionSpeedUnits = 1000000;
        if ( Settings.getProperty("hwtoolclock.units", "mips" ).equals("kips") )
            targetInstructionSpeedUnits = 1000;

        // The instruction speed is scaled to instructions per second. The default of 4 with mips
        // gives 4000000, and 2.5 with kips gives 2500.
        targetInstructionSpeed = (int)(RIUsefulFunctions.GetFloatPropertyVal(Settings, "hwtoolclock.instructionspeed", 4) * targetInstructionSpeedUnits);

        handleCustomProperties(Settings);
        setCommunicationInterface(Settings);
        setCommunicationSpeed(Settings);
        
        this.physicalActivation = Settings.getProperty("communication.activationmode", "nohv");
        // runTimers is true only when freeze.timers is absent or exactly "false". Any other text
        // leaves it false.
        this.runTimers = "false".equals( Settings.getProperty("freeze.timers", "false") );
        // This flag is set after every load that gets past the null check.
        this.toolPropertyMessagesDisplayed = true;
        
        String smartPgmSetting = Settings.getProperty("programoptions.smart.program", "debug" );
        // Values other than these two leave smartOptions as it was, initially debug.
        if ( smartPgmSetting.equals("For debugging and programming") )
            smartOptions = SmartPgmOptions.both;
        else if ( smartPgmSetting.equals("Never") )
            smartOptions = SmartPgmOptions.never;
        
        // Update Bluetooth Setting 
        String sBTSetting = Settings.getProperty("bluetoothsetting", BLEOptions.DO_NOT_CHANGE.getValue() );
        
        // Any unknown or missing Bluetooth value maps to DO_NOT_CHANGE.
        if(sBTSetting.equals(BLEOptions.ON.getValue()))
            this.bluetoothOptions = BLEOptions.ON;
        else if(sBTSetting.equals(BLEOptions.OFF.getValue()))
            this.bluetoothOptions = BLEOptions.OFF;
        else
            this.bluetoothOptions = BLEOptions.DO_NOT_CHANGE;
        
    }

    
}
