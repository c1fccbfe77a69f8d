/*
 * Declares the byte codes exchanged with the PM3 programmer and its firmware, together with the
 * operations a PM3 command layer offers over them. The constants fall into groups: status and
 * error replies, programmer commands, MiniSD commands, cmd_-prefixed commands, memory region
 * numbers, firmware download selectors and unlock keys, and diagnostic codes. The methods cover
 * opening the link (InitComm, USBOpen, StandardConnect), raw Send and Receive, and reading,
 * writing, blank-checking and verifying device memories. They also cover downloading firmware
 * images through a PM3FirmwareDownloader and registering plug-and-play observers. Several
 * constants share a numeric value, so a received byte cannot by itself tell those names apart.
 */
package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.util.observers.Observer;

import java.io.FileNotFoundException;

/**
 * Every field here is implicitly public, static and final with a constant initializer, so Java
 * inlines the values into the classes that use them; after changing a value, those classes must be
 * recompiled to see it.
 */
public interface PM3ToolCommandInterface {

    public enum MemObjects {
    }

    /*
     *        GLOBAL DEFINES
     */

    /**
     * ******************************************************************************
     * DEFINES AND TYPES SHARED WITH PC APPLICATION
     * ******************************************************************************
     */

    /**
     * Response returned from firmware or PC host indicating no error
     */
    short SUCCESS = 0x0;
    /**
     * PartSelt - no processor type selected
     */
    int NO_PART_SELT = 0xffff;
    /**
     * ERROR CODES
     */
    short NOTCONNECTED = 0x1;
    /**
     * NOTCONNECTED, IMAGEEDIT and TIMEOUT are 0x1, 0x2 and 0x4, each a single distinct bit, and
     * none of them equals SUCCESS (0).
     */
    short IMAGEEDIT = 0x2;
    short TIMEOUT = 0x4;

    /* General OnBoard PM3 communication interface */
    short STATUS2PC = 0x8d;
    /**
     * PC2MONITOR has the same value as MONITOR (0x58), and STATUS2PC above has the same value as
     * VERSION2PC (0x8d), so a switch over these codes can list only one name of each pair as a
     * case label.
     */
    short PC2MONITOR = 0x58;
    short JMP2OS = 0x6f;
    /**
     * PC2OSSUITE and CONNECT2DEV are both 0x80, so comparing a byte against either name matches
     * the same value.
     */
    short PC2OSSUITE = 0x80;

    short BLANKCFG = 0x59;
    short BLANKEEDATA = 0x5a;
    short BLANKID = 0x5b;
    /**
     * READEEDATA, EEDATA2PC and READCHECKSUM (0x5c to 0x5e) equal READDATAMEM, DATAMEM2PC and
     * CHECKSUM.
     */
    short READEEDATA = 0x5c;
    short EEDATA2PC = 0x5d;
    short READCHECKSUM = 0x5e;

    /* MiniSD messages */
    short MMCGETSTATUS = 0x20;
    /**
     * The MiniSD codes run without gaps from 0x20 to 0x31 and overlap the cmd_ group: 0x21 is both
     * MMCRESET and cmd_PRODTESTMODE, and 0x22 is both MMCGETENTRY and cmd_PROGRS, so a byte value
     * alone does not say which is meant.
     */
    short MMCRESET = 0x21;
    short MMCGETENTRY = 0x22;
    short MMCSETFILTER = 0x23;
    short MMCFINDFILE = 0x24;
    short MMCCHANGEDIR = 0x25;
    short MMCCREATEFILE = 0x26;
    short MMCAPPENDFILE = 0x27;
    short MMCGETFILE = 0x28;
    short MMCMAKEDIR = 0x29;
    short MMCERASE = 0x2a;
    short MMCGETDISKINFO = 0x2b;
    short MMCFORMATDISK = 0x2c;
    short MMCGOTOROOT = 0x2d;
    short MMCSETSQTPFILE = 0x2e;
    short MMCGETSQTPLINE = 0x2f;
    short MMCMARKSQTPLINE = 0x30;
    short MMCLOADENV = 0x31;

    /*
     *        Global Commands
     */

    short PC2ALL = 0x41;
    /**
     * PC2ALL (0x41) and BLANK (0x42) also equal cmd_GETVERSIONS and cmd_SETJAM.
     */
    short BLANK = 0x42;
    short DUMPINFO = 0x44;
    /**
     * PGM is 0x50, the same value as PM3BIOS and cmd_SETOPDESC, and ISOS below is 0x60, the same
     * as PM3OS and cmd_MEMOBJ_2_REALICE.
     */
    short PGM = 0x50;
    short READ = 0x52;
    short SETSERIALNUM = 0x53;
    short SET32SERNUM = 0x54;
    short ALL2PC = 0x55;
    short VERIFY = 0x56;
    short MONITOR = 0x58;

    short READDATAMEM = 0x5c;
    short DATAMEM2PC = 0x5d;
    short CHECKSUM = 0x5e;
    short ISOS = 0x60;

    short FUSE2PC = 0x66;
    short PC2FUSE = 0x67;

    short PC2IDLOCS = 0x68;
    short IDLOCS2PC = 0x69;

    short VSTEP2PC = 0x70;

    short PC2VDDNOM = 0x76;

    short CONNECT2DEV = 0x80;
    short OSCCALEN = 0x81;
    short POWER2PC = 0x83;
    short SOCKET2PC = 0x84;
    short DEVICE2PC = 0x85;
    short PC2DEVICE = 0x86;

    short PGMRANGE = 0x87;
    short PCCONNECT = 0x88;
    short VFYRANGE = 0x89;
    short PC2RANGE32 = 0x8a;

    short VFYFUSE = 0x8b;
    short PC2VOLTAGES = 0x8c;

    short VERSION2PC = 0x8d;
    short PC2RANGE = 0x8e;
    short DVSVER2PC = 0x8f;

    short PGMFUSE = 0x90;

    short SAFEMODEON = 0x91;
    short SAFEMODEOFF = 0x92;

    short PGMENROM = 0x93;

    short HANDLEROFF = 0x94;
    short HANDLERON = 0x95;

    short VFYDATAMEM = 0x9D;
    short PGMDATAMEM = 0x9E;

    short PGMFLASHDATA = 0x9F;

    short PC2TESTMEM = 0xA0;
    short TESTMEM2PC = 0xA1;
    short READTESTMEM = 0xA2;
    short PGMTESTMEM = 0xA3;
    short VFYTESTMEM = 0xA4;
    short PGMIDONLY = 0xA5;
    short VFYIDONLY = 0xA6;
    short SMARTPGMOFF = 0xA7;
    short SMARTPGMON = 0xA8;
    short PCCONACK = 0xAA;
    short PGMBOOT = 0xAB;
    short VFYBOOT = 0xAC;
    short BLANKBOOT = 0xAD;
    short VFYFLASHDATA = 0xAE;
    short BLANKFLASH = 0xAF;
    short VDDNOM_PGM = 0xB0;
    short VPP_PGM = 0xB1;
    short BULK_ERASE = 0xB2;
    short IS_ICSP = 0xB3;
    short IS_LVENTRY = 0xB4;

    short PC2TESTRANGE = 0xB6;

    short DBGDIAG = 0xD1;
    short DBGBURNIN = 0xD2;
    short OSERROR = 0xD3;
    short ERRDATABLANK = 0xD4;
    short ERRCFGBLANK = 0xD5;

    short ERRMEM = 0xE0;
    short ERRID = 0xE1;
    short ERRFUSE = 0xE2;
    short ERRDATA = 0xE3;
    short ERRPARITY = 0xE4;
    /**
     * INVALID_CAL and ERRCALMEM are both 0xEC, so an 0xEC reply matches both names.
     */
    short INVALID_CAL = 0xEC;

    short ERROR32 = 0xE5;

    short ERRBLANK = 0xE8;
    short ERRIDBLANK = 0xE9;
    short ERRCALMEM = 0xEC;

    short ERRNOSUPPORT = 0xEE;
    /**
     * WORKING equals COMM_WORKING (0xEF) and FAILURE equals res_FAIL (0xFF); SUCCESS, res_SUCCESS
     * and COMM_SUCCESS are all 0.
     */
    short WORKING = 0xEF;
    short FAILURE = 0xFF;

    /**
     * PM3OS, PM3BIOS and PM3BOOTLOADER are 0x60, 0x50 and 0x70, the same values as ISOS, PGM and
     * VSTEP2PC.
     */
    short PM3OS = 0x60;
    short PM3BIOS = 0x50;
    short PM3BOOTLOADER = 0x70;

    short res_SUCCESS = 0x0;

    short cmd_PROGRS = 0x22;
    short cmd_PROGAP = 0x23;
    short cmd_PROGFPGA = 0x24;
    short cmd_INITCOMM = 0x25;
    short cmd_BIST = 0x26;
    short cmd_INITCOMMICD3 = 0x29;
    short cmd_ABORT = 0x3E;
    short cmd_GET_STATUS = 0x3F;
    short cmd_SETDDS = 0x40;
    short cmd_GETVERSIONS = 0x41;
    short cmd_SETJAM = 0x42;

    short cmd_SETPROBES = 0x45;

    short cmd_SETOPDESC = 0x50;
    short cmd_PROGRAMOPDESC = 0x51;
    short cmd_ERASEOPDESC = 0x53;
    short cmd_READOPDESC = 0x54;

    short cmd_MEMOBJ_2_REALICE = 0x60;
    short cmd_MEMOBJ_2_PC = 0x61;

    short cmd_SETDMAREADDESC = 0x62;
    short cmd_REQDMAREADS = 0x65;

    short cmd_CONNECT2DEBUG = 0x71;
    short cmd_RUN = 0x83;
    short cmd_SINGLESTEP = 0x84;
    short cmd_RESET = 0x85;
    short cmd_GETPC = 0x86;

    short cmd_SET_TRACEDESCRIPT = 0x91;


    //			 responses...
    short res_FAIL = 0xFF;


    short cmd_PRODTESTMODE = 0x21;

    //testing cmds
    short cmd_PT_DMA_TEST = 0x90;

    short cmd_SET_DEBUG_OPTIONS = 0x93;

    short cmd_PCCONNECT = 0x88;
    /**
     * PRODTESTMODEKEY is 0x5aa5, which is 23205 and fits a signed short without a cast; its high
     * and low bytes equal UNLOCK_KEY1 and UNLOCK_KEY2.
     */
    short PRODTESTMODEKEY = 0x5aa5;
    short cmd_V = 0x56;

    /**
     * The cregion_ numbers are not contiguous (1, 4, 7, 8, 12, 13, 15, 31), so they cannot serve
     * as a dense array index.
     */
    short cregion_PgmMem = 1;
    /**
     * Configuration Word Region
     */
    short cregion_Cfgs = 4;

    short cregion_DebugExec = 7;


    short cregion_PgmExec = 8;

    short cregion_RAM = 12;
    short cregion_REG = 13;

    short cregion_BtCfg = 15;

    short cregion_NMMR = 31;

    /**
     * DOWNLOAD_BIOS (66) equals JUMP_TO_BOOTLOADER, and DOWNLOAD_BIOS_REV4 (72) equals
     * JUMP_TO_BOOTLOADER_REV4.
     */
    short DOWNLOAD_BIOS = 66;
    short DOWNLOAD_BIOS_REV4 = 72;


    short DOWNLOAD_FPGA = 70;
    /**
     * The _FLAG and _FAST selectors take the values 32 to 36 and the REV4 ones 37 to 39, separate
     * from the DOWNLOAD_ and PRGM_ values in the 66 to 80 range.
     */
    short DOWNLOAD_FPGA_FLAG = 32;
    short DOWNLOAD_CPLD = 67;
    short PRGM_DATABASE = 80;
    short PRGM_DATABASE_FLAG = 34;
    short PRGM_DATABASE_FAST = 36;
    short DOWNLOAD_OS = 79;
    short DOWNLOAD_OS_FLAG = 33;
    short DOWNLOAD_OS_FAST = 35;
    short DOWNLOAD_DB = 73;
    short PGM_POWERMON = 71;

    /**
     * Each key pair is a byte and its bitwise complement: 0x5a XOR 0xff is 0xa5, and 0x55 XOR 0xff
     * is 0xaa.
     */
    short UNLOCK_KEY1 = 0x5a;
    short UNLOCK_KEY2 = 0xa5;

    short OLD_UNLOCK_KEY1 = 0x55;
    short OLD_UNLOCK_KEY2 = 0xaa;

    //REV4 STUFF
    short PRGM_FPGA_REV4 = 37;
    short PGM_POWERMON_REV4 = 38;
    short DOWNLOAD_DGHTR_REV4 = 39;
    short JUMP_TO_BIOS_MODE = 88;
    short JUMP_TO_BOOTLOADER_REV4 = 72;

    short JUMP_TO_BOOTLOADER = 66;

    short ERASE_B4_PGM = 0x01;

    short COMM_PACKET_SIZE = 64;        // max. transfer size
    short COMM_SUCCESS = 0;
    short COMM_WORKING = 0xEF;

    // Diagnostic codes: -1 if not supported, 0 (DIAG_ALL_GOOD) if no error
    byte DIAG_ALL_GOOD = 0;
    byte DIAG_VDD_OVR_CURRENT_ICSP = 1;
    byte DIAG_VDD_RAMP_ICSP = 2;
    byte DIAG_VDD_NOT_SET = 3;
    byte DIAG_OVR_CURRENT_SOCKET = 4;
    byte DIAG_PRESENT_ICSP = 5;
    byte DIAG_VDD_NOT_FOUND_ICSP = 6;
    byte DIAG_VPP_OVR_CURRENT_ICSP = 7;
    byte DIAG_VPP_RAMP_ICSP = 8;
    byte DIAG_VPP_NOT_SET = 9;
    byte DIAG_VPP_OVR_CURRENT_SOCKET = 10;
    byte DIAG_CLK_HELD_LOW = 11;
    byte DIAG_CLK_HELD_HIGH = 12;
    byte DIAG_DATA_HELD_LOW = 13;
    byte DIAG_DATA_HELD_HIGH = 14;
    byte DIAG_PGM_HELD_LOW = 15;
    byte DIAG_PGM_HELD_HIGH = 16;
    byte DIAG_IMAGE_CORRUPT = 17;
    /**
     * DIAG_UNKNOWN is the only negative diagnostic code; read as an unsigned byte it is 0xFF, the
     * same bit pattern as FAILURE, so code that masks with 0xff sees 255 rather than -1.
     */
    byte DIAG_UNKNOWN = -1;


    short defDEVID_typNORMAL = 0;
    short defDEVID_typCFGFOUND = 1;
    short defDEVID_typCFGAVAILNOTFOUND = 2;
    short defDEVID_typFOUNDNADA = 3;

    public void Unload();

    boolean InitComm(short InterfaceType) throws PM3Exceptions;

    boolean USBOpen() throws FileNotFoundException, PM3Exceptions;

    boolean StandardConnect() throws PM3Exceptions;

    int SendAll2PC() throws PM3Exceptions;

    int SendPC2All() throws PM3Exceptions;

    int Receive(int Timeout) throws PM3Exceptions;

    int Send(byte[] dataBuffer, int bufferLen) throws PM3Exceptions;


    int SendEEDATA2PC() throws PM3Exceptions;

    boolean GetStatus() throws PM3Exceptions;

    boolean WritePgmMem(long startAddr, long length, byte[] buffer) throws PM3Exceptions;

    boolean ReadPgmMem(long startAddr, long length,
                       byte[] imageBuf) throws PM3Exceptions;

    boolean WriteCfgMem(long startAddr, long length, byte[] buffer) throws PM3Exceptions;

    boolean WriteVoltages(long Vddnom, byte[] Voltages) throws PM3Exceptions;

    boolean WriteChecksum() throws PM3Exceptions;

    boolean ReadVoltsAndChecksum() throws PM3Exceptions;

    boolean EraseFlash() throws PM3Exceptions;

    boolean ConnectToDevice() throws PM3Exceptions;

    public boolean SendProgram() throws PM3Exceptions;

    boolean ReadCfgMem(long startAddr, long length, byte[] imageBuf) throws PM3Exceptions;

    public boolean DoBlankCheckPgmMem() throws PM3Exceptions;

    public boolean DoBlankCheckBootMem() throws PM3Exceptions;

    public boolean DoBlankCheckUserIdMem() throws PM3Exceptions;

    public boolean DoBlankCheckCfgMem() throws PM3Exceptions;

    public boolean DoBlankCheckEEDataMem() throws PM3Exceptions;

    public boolean DoVerifyPgmMem() throws PM3Exceptions;

    public boolean DoVerifyBootMem() throws PM3Exceptions;

    public boolean DoVerifyUserIdMem() throws PM3Exceptions;

    public boolean DoVerifyCfgMem() throws PM3Exceptions;

    public boolean DoVerifyEEDataMem() throws PM3Exceptions;


    /**
     * Each firmware download method takes the PM3FirmwareDownloader doing the download and returns
     * an int; WriteOS, WritePM, WriteDUG and WriteDB share one shape of start address, byte count
     * and buffer.
     */
    int GetFWInfo(PM3FirmwareDownloader fw) throws PM3Exceptions;

    int WriteFPGA(PM3FirmwareDownloader fw, long checksum, int flag, byte data[]) throws PM3Exceptions;

    int WriteBIOS(PM3FirmwareDownloader fw, long bios_id, int active, byte data[]) throws PM3Exceptions;

    int WriteOS(PM3FirmwareDownloader FWDownloader, long StartAddress, int NumBytes, byte[] Buf) throws PM3Exceptions;

    int WritePM(PM3FirmwareDownloader FWDownloader, long StartAddress, int NumBytes, byte[] Buf) throws PM3Exceptions;

    int WriteDUG(PM3FirmwareDownloader FWDownloader, long StartAddress, int NumBytes, byte[] Buf) throws PM3Exceptions;

    int WriteDB(PM3FirmwareDownloader FWDownloader, long StartAddress, int NumBytes, byte[] Buf) throws PM3Exceptions;

    /**
     * SetFirmwareSuite takes a PM3Ver, whose bytes are laid out as Major, Minor, Rev by
     * PM3Ver.GetMemberByteData.
     */
    int SetFirmwareSuite(PM3Ver ver) throws PM3Exceptions;

    void DisplayPgmVfyErrors();

    void AddErrorReportHeader();

    /**
     * Observers
     */
    void SetPlugNPlayObserver(Observer observer);

    void RemovePlugNPlayObserver(Observer observer);


    void TestReceiveFromFile();



    // Single steps of the programming operations, run by PgmToolBase.
    boolean Pc2PassNum() throws PM3Exceptions;

    boolean PgmOscCal(byte bStatus) throws PM3Exceptions;

    boolean Pc2PassData() throws PM3Exceptions;

    /**
     * sendCommand takes one of the short codes above and, unlike Send and Receive, declares no
     * PM3Exceptions.
     */
    int sendCommand(short Command);

    boolean SendVerifyBigA() throws PM3Exceptions;

    boolean SendTestMemory2PC() throws PM3Exceptions;

    boolean SendProgramOtherMem() throws PM3Exceptions;

    boolean SendProgramBigPgmMem() throws PM3Exceptions;

    boolean SendProgramBigA() throws PM3Exceptions;

    boolean SendPgmEEDataBigAPass() throws PM3Exceptions;

    boolean SendFuse2PC() throws PM3Exceptions;

    int ReadDeviceIDRevision() throws PM3Exceptions;

    int ReadDeviceID() throws PM3Exceptions;

    boolean ReadData2PC() throws PM3Exceptions;

    int ReadChecksumfromDevice() throws PM3Exceptions;

    boolean PassData2PC() throws PM3Exceptions;

    boolean PC2TestRange32() throws PM3Exceptions;

    boolean PC2TestRange() throws PM3Exceptions;

    boolean PC2PreserveRange() throws PM3Exceptions;

    boolean GetCSum() throws PM3Exceptions;

}
