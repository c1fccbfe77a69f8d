/*
 * Declares the command set a host uses to drive a debug tool, with the numeric codes that go with
 * it. The methods form groups: link setup and status, setup descriptors, descriptor-driven
 * program, verify, blank-check, read and erase, per-region memory reads and writes, run control,
 * streaming and run-time capture, firmware image loading, programmer-to-go and secure JTAG. Most
 * methods return an int or boolean and declare RIExceptions, while some, mostly on the receive
 * side, declare none. The closing constant blocks hold command, region, flag, failure and
 * self-test codes that no method signature here refers to.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.util.observers.Observer;

public interface RIDbgToolCommandInterface {
	public void Unload();
	public boolean InitComm(short interfaceType) throws RIExceptions;
	/**
	 * GetStatus hands back its result object directly, while GetPC, GetFWInfo and GetVoltages take
	 * an object as an argument and return an int.
	 */
	public RIStatusData GetStatus() throws RIExceptions;
	public int RunSelfTest() throws RIExceptions;
    public int RunSelfTestBoard(byte[] bufSelfTestBoard) throws RIExceptions;
    public int SetDDS(RIDevDataBaseInfo devDataInfo) throws RIExceptions;
	public int SetProbes(ProbeSetupData probeSetup) throws RIExceptions;
	public int EnterICETestMode() throws RIExceptions;
    public int StartDMATest() throws RIExceptions;
    public int SetTraceDescriptor(TraceDescriptorData traceDescriptor) throws RIExceptions;
	public int SetPowerModDescriptor(PMonDescriptor pmonDescriptor) throws RIExceptions;
	public int SetDebugOptions(DebugOptions debugOptions) throws RIExceptions;
	/**
	 * The four calls after SetOpDescriptor, and EraseOpDescriptor further down, take no arguments,
	 * so what they act on must come from state the implementation already holds; among the shown
	 * methods, SetOpDescriptor is the setter for that state.
	 */
	public int SetOpDescriptor(OpDescriptor opDescriptor) throws RIExceptions;
	public int ProgramOpDescriptor() throws RIExceptions;
	public int VerifyOpDescriptor() throws RIExceptions;
	public int BlankCheckOpDescriptor() throws RIExceptions;
	public int ReadOpDescriptor() throws RIExceptions;
    /**
     * Every method from here to ReadEEPROM has the shape (long size, long adr, byte[] buf) and a
     * boolean result. A read has no output besides buf, so the caller supplies a buffer sized for
     * the request.
     */
    public boolean WriteEmulMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteBtCfgMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteBtFlash1Mem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteBtFlash2Mem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteUpperAliasBtMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadBootFlash1Mem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadBootFlash2Mem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadBtCfgMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadUpperAliasBtCfgMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadLowerBootAliasLastPage(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadUpperBootAliasLastPage(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadBootFlash1LastPage(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadBootFlash2LastPage(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WritePgmMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteAuxMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadPgmMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadAuxMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadTestMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteTestMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteCfgMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteFBootMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteLowerAliasAltCfgMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteBtFlash1CfgMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteBtFlash1AltCfgMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteBtFlash2CfgMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteBtFlash2AltCfgMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteLowerAliasLastPage(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteUpperAliasLastPage(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteBoot1LastPage(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteBoot2LastPage(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteNMMRMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadLowerBootAltCfgMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadBoot1CfgMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadBoot1AltCfgMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadBoot2CfgMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadBoot2AltCfgMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadCfgMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadFBootMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteDebugExec(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteProgramExec(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadEmulMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteFileMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WritePeripheralMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadFileMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadPeripheralMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadNMMRMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteUserIdMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadUserIdMem(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean WriteEEPROM(long size, long adr, byte[] buf) throws RIExceptions;
    public boolean ReadEEPROM(long size, long adr, byte[] buf) throws RIExceptions;


    enum  MemObjects {
	}
	/**
	 * WriteRS breaks the memory-method pattern: the address comes first, the count is an int, and
	 * the result is an int rather than a boolean.
	 */
	public int WriteRS(long adr, int nbytes, byte[] buf) throws RIExceptions;
    public int GetDMATestData(byte[] resultsData) throws RIExceptions;
    public int BracketChunkOp(boolean doBracketOp) throws RIExceptions;
    public void SetPlugNPlayObserver(Observer observer);
    public void RemovePlugNPlayObserver(Observer observer);
    /**
     * resultBufSize is passed separately from resultBuf, so it can differ from resultBuf.length.
     * The PSI_ constants below are single bits (0x1, 0x2, 0x4, 0x8) that can be ORed together.
     */
    public int ProgramSingleInstruction(long opcode, int resultBufSize, short plugin_address_valid, byte[] resultBuf) throws RIExceptions;
    public int SetPC(long plugin_pc) throws RIExceptions;

    public int RunTarget() throws RIExceptions;
    public int SingleStep() throws RIExceptions;
    /**
     * GetStreamingData and GetRunTimeData declare no RIExceptions, so a failure can only surface
     * through the int result or an unchecked exception. Each takes a two-dimensional byte array.
     */
    public int GetStreamingData(byte[][] streamingData);
    public int StartStreamingDataReception(boolean isSimulator) throws RIExceptions;
    public int GetRunTimeData(byte[][] runTimeData);
    /**
     * No modifier is written, but interface methods are implicitly public, so this one is as
     * public as the rest.
     */
    boolean WaitingOnReceive();
    public int StartRunTimeDataReception() throws RIExceptions;
    public void StopStreamingData();
    public int Halt() throws RIExceptions;

    public int Reset() throws RIExceptions;
    public int EraseOpDescriptor() throws RIExceptions;
    public int ConnectToDebug() throws RIExceptions;

    /**
     * The int is the only return value, so the counter value itself can only come back through the
     * LongVal argument.
     */
    public int GetPC(LongVal pc) throws RIExceptions;
    public int GetFWInfo(SysVersion version) throws RIExceptions;
	public int GetFWInfo2(SysVersion2 version) throws RIExceptions;
	public int WriteFPGA(int nBytes, byte[] buf) throws RIExceptions;
	public int WriteAP(long address, int nBytes, byte[] buf) throws RIExceptions;
	public int WritePowerMon(long address, int nBytes, byte[] buf) throws RIExceptions;
	public int SetFirmwareSuite(RIVer fwSuite) throws RIExceptions;

    /**
     * elementCount is passed apart from the array, so it can cover fewer entries than
     * dmaReadSetupArray.length.
     */
    public int SetDMAReadDescriptor(DMAReadSetup[] dmaReadSetupArray, int elementCount) throws RIExceptions;
    public int SendDMAReadRequest() throws RIExceptions;
    public int GetFailures(OpFailure opFailures) throws RIExceptions;

    public int ConnectToDevice(byte[] buffer) throws RIExceptions;

    public int SetEmulatorPower(EmulatorPowerSetup psetEPwr) throws RIExceptions;
    /**
     * MAX_PERIPHERALS_TO_FREEZE below is 85, but nothing in this interface checks count against
     * it.
     */
    public int WriteFreezePeripherals(int count, byte peripheralType, byte[] bar) throws RIExceptions;

	public int Abort() throws RIExceptions;
	public void TestReceiveFromFile();

	/**
	 * DebugReceive declares no exception. Its timeout is in milliseconds, and desiredBytes is
	 * passed apart from data, so the two can disagree unless the caller keeps them consistent.
	 */
	public int DebugReceive(byte[] data, int desiredBytes, int requestReceiptIndex, int timeoutInMilliSeconds);
	public void CancelStreamingData();
	public boolean IsStreamingDataDone();
	/**
	 * The argument order matches the memory methods, but the address is an int, so an address
	 * above 0x7FFFFFFF cannot be passed as a positive value.
	 */
	public int RunTimeDMAWrite(long byteCount, int address, byte[] data) throws RIExceptions;
    public int SendOneTimeDMARead(RIOneTimeDMARead dmaReadSetup) throws RIExceptions;

    /**
     * The four programmer-to-go methods line up by name with cmd_QUERY_PGM_2_GO,
     * cmd_SETUP_PGM_2_GO, cmd_FINAL_PGM_2_GO and cmd_CLEAR_PGM_2_GO (0xa1 to 0xa4). Query and
     * setup share the PgmToGoInfo type.
     */
    public int AreWeInProgrammerToGoMode(PgmToGoInfo pgmToGoInfo) throws RIExceptions;
    public int ClearProgrammerToGoMode() throws RIExceptions;
    public int SetupProgrammerToGoMode(PgmToGoInfo pgmToGoInfo) throws RIExceptions;
    public int EnterProgrammerToGoMode() throws RIExceptions;

    public int GetVoltages(SysVoltages sysVoltages) throws RIExceptions;
    public int SendAppInData(byte[] buf) throws RIExceptions;
    public int SendRunTimeBPData(short breakPointType, MemoryWriteInfo[] targetMemoryWriteInfoArray) throws RIExceptions;

    public String[] GetManufactureDisplayStrings();

    /**
     * Errors come back through the caller's int array. GLE_NO_ERROR (0) is the only error value
     * defined in this interface.
     */
    public int GetLastError(int[] errors) throws RIExceptions;

    public int GetStackSnapShot(MEStackSnapshotData stackSnapshotData) throws RIExceptions;

    public int SetCalMem(int size) throws RIExceptions;

	/**
	 * The SingleCFGWord_ constants below are named for this call. FirstWord 0x01 and LastWord 0x02
	 * are separate bits, so together they OR to 0x03.
	 */
	public int SendSingleCfgWord(int flags, int cfgAddress, int cfsValue, int cfgMask, int totalNumberCfgsToSend) throws RIExceptions;

	public boolean ReadCalMem(long nBytes, long addr, byte[] buf) throws RIExceptions;
    /**
     * RIDiagnostics declares variants of both custom-data calls that take an extra
     * retrieveRspnsData flag.
     */
    public int SendCustomData(byte[] buf) throws RIExceptions;
    public int ReceiveCustomData(byte[] rcvData, int resMsgLen) throws RIExceptions;

    // SJTAG support
    public boolean getSecureJTAGNonce() throws RIExceptions;
    /**
     * The nonce, UUID and host-response calls return boolean, while the status call returns an
     * int. By name they match cmd_READ_SJTAG_NONCE, cmd_READ_SJTAG_UID,
     * cmd_SJTAG_SEND_HOST_RESPONSE and cmd_CHECK_SJTAG_STATUS (0x76 to 0x79).
     */
    public boolean getSecureJTAGUUID() throws RIExceptions;
    public int getSecureJTAGStatus() throws RIExceptions;
    public boolean getSecureJTAGHostResponse() throws RIExceptions;

    // Security support
    public int RestartDevice(int securitySetting);

    /**
     * Command codes are grouped by high nibble: 0x2x is link setup, test and image loading; 0x3x
     * to 0x5x is status, setup, op descriptors and errors; 0x6x is memory and DMA; 0x7x is
     * connection and secure JTAG; 0x8x is run control; 0x9x to 0xAx is trace, options and
     * programmer-to-go. Every value is distinct. res_SUCCESS (0) and res_FAIL (255, since 0xFF
     * stays positive in a 16-bit short) sit outside the command range. These are compile-time
     * constants, copied into callers when compiled, so changing a value needs the callers rebuilt.
     */
    public static final short
			res_SUCCESS 			= 0,
			cmd_ME2_RUNTIMEWRITE    = 1,
			cmd_GETVOLTAGES			= 0x20,
			cmd_PRODTESTMODE		= 0x21,
			cmd_PROGRS				= 0x22,
			cmd_PROGAP				= 0x23,
			cmd_PROGFPGA			= 0x24,
			cmd_INITCOMM			= 0x25,
			cmd_BIST				= 0x26,
            cmd_SELF_TESTER         = 0x27,
            cmd_INITCOMMICD3        = 0x29,
            cmd_INITCOMMPK3_2K      = 0x2d,

			cmd_ABORT				= 0x3e,
			cmd_GET_STATUS			= 0x3f,			// Get status data
            cmd_SETDDS              = 0x40,         // Device Data = device setup
            cmd_GETVERSIONS			= 0x41,
            cmd_SETJAM              = 0x42,

            cmd_SETPROBES			= 0x45,
            cmd_SETPMON             = 0x48,
            cmd_GETVERSIONS2        = 0x49,

            cmd_SETOPDESC			= 0x50,
			cmd_PROGRAMOPDESC		= 0x51,
			cmd_VERIFYOPDESC		= 0x52,
			cmd_ERASEOPDESC			= 0x53,
			cmd_READOPDESC			= 0x54,
			cmd_BLANKOPDESC			= 0x55,
			cmd_SETOSCCALOVERRIDE   = 0x57,

			cmd_GET_LASTERROR		= 0x5e,
			cmd_GET_FAILURES		= 0x5f,			// gets op failures

			cmd_MEMOBJ_2_REALICE	= 0x60,
            cmd_MEMOBJ_2_PC         = 0x61,

            cmd_SETDMAREADDESC      = 0x62,
            cmd_SETEMULATORPWR      = 0x63,
            cmd_SENDDMAWRITE        = 0x64,
            cmd_REQDMAREADS         = 0x65,
            cmd_SENDAPPIN           = 0x66,
            cmd_ONE_TIME_DMA_READ   = 0x67,
            cmd_SETDYNAMICBPS   	= 0x68,

   		    cmd_CONNECT2DEVICE		= 0x70,
            cmd_CONNECT2DEBUG       = 0x71,

            cmd_CHECK_SJTAG_STATUS = 0x76,
            cmd_READ_SJTAG_NONCE = 0x77,
            cmd_READ_SJTAG_UID = 0x78,
            cmd_SJTAG_SEND_HOST_RESPONSE = 0x79,


   		    cmd_RUN					= 0x83,
			cmd_SINGLESTEP			= 0x84,
			cmd_RESET				= 0x85,
			cmd_GETPC				= 0x86,
			cmd_SETPC				= 0x87,
			cmd_PGM_SINGLE_INSTRUCTION = 0x89,

			cmd_PT_DMA_TEST			= 0x90,
			cmd_SET_TRACEDESCRIPT	= 0x91,
    		cmd_SET_PERIPHERAL_FREEZE = 0x92,
    		cmd_SET_DEBUG_OPTIONS	= 0x93,
			cmd_PROGPMON            = 0x95,
			cmd_STACK_SNAPSHOT_TAKE_HT = 0x99,
            cmd_SENDSINGLE_CFG      = 0x9e,
            cmd_SETBRACKET          = 0xa0,
            cmd_QUERY_PGM_2_GO		= 0xa1,
            cmd_SETUP_PGM_2_GO      = 0xa2,
            cmd_FINAL_PGM_2_GO      = 0xa3,
            cmd_CLEAR_PGM_2_GO      = 0xa4,
            res_FAIL				= (short)0xFF;

    /**
     * 0x5aa5 is 23205, below 0x7FFF, so it stays positive as a short.
     */
    public static final short
            PRODTESTMODEKEY = 0x5aa5;       // Enter production test mode

    /**
     * Region codes are not listed in numeric order (cregion_NMMR 0x1F comes before cregion_AUX
     * 0x14), so check the whole list for a clash before adding a code. Each value is currently
     * distinct.
     */
    public static final short               // memory region codes
            cregion_PgmMem					= 1,
            cregion_DataMem					= 2,
            cregion_Ids						= 3,
            cregion_Cfgs					= 4,
            cregion_Test					= 5,
            cregion_DebugExec				= 7,
            cregion_PgmExec					= 8,
            cregion_OscCal					= 9,
            cregion_RAM						= 0xC,
            cregion_REG						= 0xD,
            cregion_BtCfg           		= 0xF,
            cregion_FREEZE_RAM				= 0x10,
            cregion_FREEZE_EMU				= 0x11,
            cregion_NMMR            		= 0x1F,
            cregion_AUX             		= 0x14,
            cregion_AltBootMemory           = 0x15,
            cregion_Boot1Memory             = 0x16,
            cregion_Boot2Memory        		= 0x17,
            cregion_AltConfigMemory         = 0x18,
            cregion_Boot1ConfigMemory       = 0x19,
            cregion_Boot1AltConfigMemory  	= 0x1a,
            cregion_Boot2ConfigMemory       = 0x1b,
            cregion_Boot2AltConfigMemory  	= 0x1c,
            cregion_LowerBootAliasLastPage  = 0x1d,
            cregion_Boot1LastPage           = 0x1e,
            cregion_Boot2LastPage      		= 0x21,
            cregion_FBOOT                   = 0x30;

    /**
     * These are codes, not one-bit flags: 0x3, 0x5, 0x6, 0x0C and 0x0D each set more than one bit,
     * and ERASE_B4_PGM is zero, so ORing them would not give distinguishable values.
     */
    public static final short
            ERASE_B4_PGM			= 0x0,
            OVERWRITE_OSC			= 0x3,
            ERASE_PROGRAM_BOOT		= 0x4,
            ERASE_PROGRAM_SECURE	= 0x5,
            ERASE_PROGRAM_GENERAL	= 0x6,
            DO_NOT_ERASE_AUX		= 0x0C,
             LAST_PGM_MEM_CHUNK		= 0x0D;

    /**
     * Two sets share this block. NoFailure to DeviceConOperation count 0 to 5, while
     * DeviceCodeProtected to userOtpProgrammingIsDisallowed are single bits 0x01 to 0x10. The
     * values overlap (BlankOperation and DeviceCodeProtected are both 1), so one int cannot hold
     * both kinds.
     */
    public static final int
            NoFailure				= 0x00,
            BlankOperation			= 0x01,
            EraseOperation			= 0x02,
            ProgramOperation		= 0x03,
            VerifyOperation			= 0x04,
            DeviceConOperation		= 0x05,
            DeviceCodeProtected		= 0x01,
            DevFlshCntrlrFailure	= 0x02,
            BadOscCal				= 0x04,
            UnderVoltage		    = 0x08,
            userOtpProgrammingIsDisallowed = 0x10;

    public static final int
            MAX_IMAGE_NAME = 26,
            MAX_PERIPHERALS_TO_FREEZE = 85;

    // status types, SELF_TEST_???	valid during general tests
    public static final int
            ST_VDDDetect			= 0x0001,
            ST_VPPDetect			= 0x0002,
            ST_CLKFeedBack			= 0x0004,
            ST_DATAFeedBack			= 0x0008,
            ST_CLKWrite				= 0x0010,
            ST_DATWrite				= 0x0020,
            ST_CLKRead				= 0x0040,
            ST_DATRead				= 0x0080,
            ST_Setup				= 0x0100,
            ST_LVPTest				= 0x0200,
            ST_MCLRTest				= 0x0400;

    // status results, SELF_TEST_??? valid during general tests
    public static final int
            SELF_TEST_PASS				= 0x01,
            SELF_TEST_FAIL				= 0x02,
            SELF_TEST_NOT_TESTED		= 0x03;

// defines for Program Single Instruction
    public static final int
            PSI_SingleStep				= 0x0001,
            PSI_Send2Instructions		= 0x0002,
            PSI_Return2Instructions		= 0x0004,
            PSI_Running					= 0x0008;

// defines for SendSingleCfgWord
    public static final int
            SingleCFGWord_FirstWord = 0x01,
            SingleCFGWord_LastWord = 0x02;

    public static final int  // return values for GetLastError
            GLE_NO_ERROR = 0x0000;

}
