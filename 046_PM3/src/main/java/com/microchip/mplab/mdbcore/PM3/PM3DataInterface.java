/*
 * Declares the data contract for a programmer back end. It covers per-memory address and selection
 * settings keyed by the MemTypes enum, flags that track upgrade stages, firmware file names and
 * versions, device identity, and a numeric status code. Most state comes in getter and setter
 * pairs, so a value stored through one method is meant to be read back through its partner.
 */
package com.microchip.mplab.mdbcore.PM3;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;

public interface PM3DataInterface {

    //Memory types used in PM3
    enum MemTypes {
        /**
         * Every per-memory method below, GetMemData... and SetMemData..., takes one of these 23
         * constants as its key. Each constant therefore picks out one memory region's settings.
         */
        PM3_PGM, PM3_CFG, PM3_EE, PM3_FILE, PM3_USERID, PM3_BTCFG, PM3_TEST,
        PM3_CAL, PM3_EMUL, PM3_NMMR, PM3_PERIPH, PM3_AUX, PM3_PIC32_FREEZE_EMU,
        PM3_LOWERBOOT_ALIAS, PM3_UPPERBOOT_ALIAS, PM3_BOOTFLASH1, PM3_BOOTFLASH2,
        PM3_LOWERBOOT_CFG, PM3_LOWERBOOT_CFG_ALT, PM3_BOOTFLASH1_CFG, PM3_BOOTFLASH1_CFG_ALT,
        PM3_BOOTFLASH2_CFG, PM3_BOOTFLASH2_CFG_ALT
    };

    /**
     * Status values are short constants and are implicitly public static final. GetErrCode and
     * SetErrCode work with int, so a constant such as OPFAILURE (7) widens to int without a cast.
     * Numbers are not contiguous: 3, 5, 11, 12 and others have no name here.
     */
    static final short OPSUCCESS = 0,
        SERIAL_RECEIVE_ERROR = 1,
        SERIAL_SEND_ERROR = 2,
        SOCKET_ERROR2 = 4,
        COMMAND_ERROR = 6,
        OPFAILURE = 7,
        TRANSFER_CHECKSUM_ERROR = 8,
        INVALID_PROGRAMMER = 9,
        NO_PROGRAMMER = 10,

        RECEIVE_CHECKSUM_ERROR = 13,
        COM_OPEN_ERROR = 14,
        FILE_OPEN_ERROR = 15,
        ERASE_FAILURE = 16,
        TRANSFER_SQTP_ERROR = 18,
        DEVICE_CODE_PROTECTED = 19,
        VDDNOMICSP_ERROR = 21,
        SAFEMODEOFF_ERROR = 22,
        SENDVOLTAGES_ERROR = 23,

        DATABASE_CORRUPT_ERROR = 24,
        OS_ERROR = 25,
        BIOS_ERROR = 26,
        MISSINGDOWNLOADFILES_ERROR = 27,
        UPGRADE_ERROR = 28,

        PARITY_ERROR = 30,
        NOIMAGE_ERROR = 32,
        EXTERNAL_POWER_ERROR = 33,
        PGMVFY_ERROR = 34,

        INVALID_CMDLINE_ARG = 36,
        INVALID_HEXFILE = 37,

        LOAD_ENVIRONMENT_ERROR = 40;    // Error when loading an environment file

    /**
     * Implicitly public static final. Its value of 30 is larger than the 23 MemTypes constants, so
     * it is not simply the enum's size.
     */
    static final int MAX_MPLAB_MEMORIES = 30;
    
    
    /**
     * There are six upgrade stages: FPGA, DB, OS, BIOS, PM and DUG. Each IsUpgradeXDone query
     * pairs with the UpgradeXDone(boolean) setter of the same stage further down.
     */
    public boolean IsUpgradeFPGADone();
    public boolean IsUpgradeDBDone();
    public boolean IsUpgradeOSDone();
    public boolean IsUpgradeBIOSDone();
    public boolean IsUpgradePMDone();
    public boolean IsUpgradeDUGDone();
    public void UpgradeFPGADone(boolean upgradeFPGADone);
    public void UpgradeDBDone(boolean upgradeDBDone);
    public void UpgradeOSDone(boolean upgradeOSDone);
    public void UpgradeBIOSDone(boolean upgradeBIOSDone);
    public void UpgradePMDone(boolean upgradeUPDONE );
    public void UpgradeDUGDone(boolean upgradeDUGDone);
    public String GetDebugExecPrefix();
    public String GetDebugExecFileName();
    public String GetPM3Directory();
    public String GetFullDebugExecFilePath();
    public long GetDebugExecStartAddr();
    public String GetFullProgramExecFilePath();
    public long GetProgramExecStartAddr();
    /**
     * Only getters are declared for the start address, while the end address and the
     * program-selection range also have setters.
     */
    public long GetMemDataStartAddr(MemTypes index);

    public long GetMemDataEndAddr(MemTypes index);
    public void SetMemDataMemSel4Pgm(MemTypes index,boolean val);
    public void SetMemDataHasMem(MemTypes index, boolean hasMem);

    public void SetMemDataEndAddr(MemTypes index,long endAddr);
    public void SetMemDataSelPgmStartAddr(MemTypes index, long memSelStart);
    public void SetMemDataSelPgmEndAddr(MemTypes index, long memSelEnd);
    public long GetMemDataByteSize(MemTypes index);
    public byte GetMemDataBytesPerAddr(MemTypes index);
    public byte GetMemDataBytesPerWord(MemTypes index);
    public int GetMemDataAddrInc(MemTypes index);
    public boolean GetMemDataMemSel4Pgm(MemTypes index);
    public boolean GetMemDataHasMem(MemTypes index);
    public long GetMemDataSelPgmStartAddr(MemTypes index);
    public long GetMemDataSelPgmEndAddr(MemTypes index);
    /**
     * The read-selection flag and its range have getters only in this interface, unlike the
     * program-selection values above, which can also be set.
     */
    public boolean GetMemDataMemSel4Read(MemTypes index);
    public long GetMemDataSelReadStartAddr(MemTypes index);
    public long GetMemDataSelReadEndAddr(MemTypes index);
    public int GetMemDataPgmBoundary(MemTypes index);
    public int GetNumErrorBytes();
    public boolean GetEraseAllB4Pgming();
    public boolean GetDeviceIdCheck();
    public boolean HasDeviceId();
    public long GetDeviceId();
    public boolean GetHasRevisionId();
    public long GetDeviceIdMask();
    public long GetUserEnteredPgmStartAddr();
    public long GetUserEnteredPgmEndAddr();
    public long GetUserEnteredTestStartAddr();
    public long GetUserEnteredTestEndAddr();
    public boolean IsPIC32MXPart();
    public void SetProductionProgrammer(boolean isProduction);
    /**
     * Blank value per memory region, returned as a long like the address getters.
     */
    public long GetMemDataBlankVal(PM3DataInterface.MemTypes index);
    public boolean GetUseFRCInDebugMode();
    public void SetUseFRCInDebugMode(boolean val);
    public boolean GetReadInDebugMode();
    public void SetReadInDebugMode(boolean val);
    /**
     * Pairs with SetPgmExecIsDirty, so a dirty flag stored there is meant to be read back here.
     */
    public boolean IsPgmExecDirty();
    public void SetPgmExecIsDirty(boolean dirty);
    /**
     * Pairs with GetCurrentFirmwareVersions, and both use SysVersion.
     */
    public void SetCurrentFirmwareVersions(SysVersion curVer);
    /**
     * Each SetLatest...File stores a plain String. The matching GetLatest...File methods further
     * down take a fullpath flag instead.
     */
    public void SetLatestFWFile(String data);
    public void SetLatestOSFile(String data);
    public void SetLatestBIOSFile(String data);
    public void SetLatestDBFile(String data);
    public void SetLatestPMWFile(String data);
    public void SetLatestFPGAFile(String data);
    public void SetLatestDUGFile(String data);
    public void SetLatestUSBFile(String data);
    public void SetLatestCPLDFile(String data);
    public byte GetAlgType();
    public void SetAlgType(byte algType);
    /**
     * Voltage settings come back as raw byte arrays rather than typed values.
     */
    public byte[] GetVoltages();
    public byte[] GetVDDNom();
    public boolean GetAutoCalculateRange();
    public SysVersion GetCurrentFirmwareVersions();
    public PM3Ver GetLatestFirmwareVersion();
    public PM3DevDataBaseInfo GetDDS();
    /**
     * This getter and SetMemDataSettings exchange the whole set of PM3Data.MemData entries at
     * once. The other methods read or write one field of one entry.
     */
    public PM3Data.MemData[] GetMemDataSettings();
    public void SetMemDataSettings(PM3Data.MemData[] settings);
    public boolean GetIsPreservePgmMem();
    public boolean GetIsPreserveEEPROMMem();
    public boolean GetIsPreserveIDMem();
    public long GetPreservePgmMemStart();
    public long GetPreservePgmMemEnd();
    public boolean HasBigEEData();
    public boolean HasBigA();
    /**
     * The setters in these two pairs, MemoryChanged and NoImage, have no Set prefix.
     * IsMemoryChanged and IsNoImage read the stored flags back.
     */
    public void MemoryChanged(boolean val);
    public boolean IsMemoryChanged();
    public void NoImage(boolean val);
    public boolean IsNoImage();
    /**
     * Calibration memory is described by a value, an AND mask and an OR mask, each returned as a
     * long.
     */
    public boolean GetIsPgmCalMem();
    public long GetCalMemValue();
    public long GetCalMemMask();
    public long GetCalMemOrMask();
    public boolean IsCalMem();
    public String GetLatestOSFile(boolean fullpath);
    public String GetLatestBIOSFile(boolean fullpath);
    public String GetLatestDBFile(boolean fullpath);
    public String GetLatestPWMFile(boolean fullpath);
    public boolean isDownloadRequired();
    public boolean GetIsNewFirmwareSelected();
    public void SetIsNewFirmwareSelected(boolean val);
    public String GetLatestFPGAFile(boolean fullpath);
    public String GetLatestCPLDFile(boolean fullpath);
    public String GetLatestDUGFile(boolean fullpath);
    public String GetLatestUSBFile(boolean fullpath);
    public String GetPM3USBFile();
    public boolean IsAutoDownloadSelected();
    public boolean IsManualDownloadSelected();
    public String GetFirmwareDownloadFilePath();
    /**
     * Device identity is offered in several forms: int codes for family and device name,
     * FamilyDefinitions enums, and a String device name.
     */
    public int GetRequiredAgorithmType();
    public int GetFamilyName();
    public FamilyDefinitions.SubFamily GetPicSubFamily();
    public FamilyDefinitions.Family GetFamily();
    public int GetDeviceName();
    public String GetSDeviceName();
    /**
     * Holds a single int status. Callers can store the short constants declared above through
     * SetErrCode.
     */
    public int GetErrCode();
    public void SetErrCode(int code);
    public boolean IsCommandLineUtility();
    /**
     * Pairs with GetDoNotEraseAuxMem for the auxiliary-memory erase choice.
     */
    public void SetDoNotEraseAuxMem(boolean noErasePM_Aux);
    public boolean GetDoNotEraseAuxMem();
    public boolean GetHasFlash();

}
