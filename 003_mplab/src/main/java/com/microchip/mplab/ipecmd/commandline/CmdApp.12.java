package com.microchip.mplab.ipecmd.commandline;
import com.microchip.mplab.ipecmd.common.SharedData;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the state parsed from the ipecmd command line. Requested operations and options are kept
 * as OR-ed CommandCodes bits, and the values that go with them as strings or longs.
 */
public class CmdApp {
    private long m_OperationFlags = 0;
    private int m_EnvironmentSelectionFlags = 0;
    private int m_MemorySelectionFlags = 0;
    private int m_ReadMemorySelectionFlags = 0;
    private int m_VerifyMemorySelectionFlags = 0;
    private String m_DeviceString = "";
    private boolean displayToolList = false;
    private String activeToolSelection = "";
    private String activeToolSerialNo = "";
    private boolean activeToolSelected = false;
    private String m_HexFilePath = "";
    private String m_ReadHexFilePath = "";
    private char m_LogLevel = '0';
    private String m_LogFilePath = "";
    private String m_SQTPNumFilePath = "";
    private String m_EnvironmentString = "";
    private Socket serverSocket;

    private boolean m_SnoSelected = false;
    private SharedData sharedData;
    private boolean m_isToolMustFlag = false;
    private String m_vddMinVoltage = "0.0";
    private String m_vddMaxVoltage = "0.0";
    private String m_vddAppVoltage = "0.0";
    private String m_vppVoltage = "0.0";
    private String m_voltageValue = "0.0";

    /**
     * These range fields are filled only by -GP, -GE, -GB and -GA with exactly two hex parts.
     * Otherwise they stay 0 and setDefaultValue is set instead.
     */
    private long m_PgmMemRangeStartAddress = 0;
    private long m_PgmMemRangeEndAddress = 0;
    private long m_EEMemRangeStartAddress = 0;
    private long m_EEMemRangeEndAddress = 0;
    private long m_bootMemRangeStartAddress = 0;
    private long m_bootMemRangeEndAddress = 0;
    private long m_AuxMemRangeStartAddress = 0;
    private long m_AuxMemRangeEndAddress = 0;

    private String parseErrorMsg = "";
    private boolean setDefaultValue = false;
    private String manualFirmwarePath = "";
    private boolean m_SafeMode = false;
    private String saveEnv_Desc = "None";
    private String saveEnv_MiscFile = "";

    private String m_PreservePgmStartAddress = "";
    private String m_PreservePgmEndAddress = "";
    private String m_PreservePgmAddrRange = "";

    private String m_PgmMemSpecificRangeStartAddress = "";
    private String m_PgmMemSpecificRangeEndAddress = "";

    private String m_PreserveEEPROMAddrRange = "";

    private String ptgImage = "";
    private String packInfo = "";
    private String toolPackVersion = "";
    private int m_MemorySelection = 0;
    private long calibration_data = 0;
    private boolean displayProgMemRange = false;

    private String sCustomDFPDirPath = "";
    private String m_PTGImageName = "";

    private int m_ICD4_or_PK4_Setting = 0;
    private int m_AVRSAMSupport = 0;
    private int m_SPLSettingSupport = 0;
    private int m_JTAGComnSupport = 0;
    private int m_AVR_HighVoltageActivation = 0;
    private String m_AVRHighVoltageActivationValue = "";
    private String m_CommSpeedValue = "0.100";
    private int m_ChipEraseSupport = 0;
    /**
     * Default chip erase key, used when -ORK has no value.
     */
    private String m_ChipEraseDefaultKey = "0xffffffff,0xffffffff,0xffffffff,0xffffffff";
    /**
     * Default erase type, validated instead when -ORE has no value.
     */
    private String m_ChipEraseType = "ChipEraseAll";
    private String m_DeviceActions = "";

    private int m_DFPSettingSupport = 0;

    private int m_ChecksumSupport = 0;

    private int m_PTGImage = 0;

    private boolean isPM5orPACommand = false;
    private List<String> paramsAdaptersList = new ArrayList<String>();
    private String pm5orPaEnvironment = "";

    private boolean isLaCmdActive = false;

    private boolean isLeCmdActive = false;

    private boolean isSaeCmdActive = false;

    private boolean isGaeCmdActive = false;

    private boolean isTeCmdActive = false;

    private boolean isDeCmdActive = false;

    private boolean isGfiCmdActive = false;

    private boolean isLpm5CmdActive = false;
        
    private boolean isPrgStatsCmdActive = false;

    private boolean isGetLogCmdActive = false;

    /**
     * Parses ipecmd switches into the bitmask and value fields. Only arguments starting with '-'
     * or '/' are read; anything else is skipped. The second character picks the switch in either
     * case, and the rest becomes strChr. The first rejected switch returns false at once, so later
     * arguments are never parsed. Most rejections leave the reason in parseErrorMsg; some report
     * through sharedData instead.
     */
    private boolean parseCommandLine_ipecmdjar(String[] args) {
		int count = 0;
		boolean result = true;
		int i = 0;
		String cmdStr = "";
		for (i = 0; i < args.length; i++) {
			cmdStr = CmdSupport.getCharercterSeq(args[i], 0, 1);

			if (cmdStr.equalsIgnoreCase("-") || cmdStr.equalsIgnoreCase("/")) {
				String strCmdDPV = CmdSupport.getCharercterSeq(args[i], 1, 2);
				String strChr = CmdSupport.getCharercterSeq(args[i], 2, -1);

				char ch = strCmdDPV.charAt(0);
				// Every switch, even help or tool listing, ORs in HOLD_IN_RESET, so any switch on
				// the line leaves this bit set.
				m_OperationFlags |= CommandCodes.HOLD_IN_RESET;

				switch (ch) {

				case '?':
					if (strChr.length() == 0) {
						m_OperationFlags |= CommandCodes.DISPLAY_IPECMD_HELP;
						if (!(displayHelp())) {
							return false;
						}
						break;
					} else if (strChr.length() > 0) {
						char HChar = strChr.charAt(0);
						switch (HChar) {
						case 'd':
						case 'D': {
							m_OperationFlags |= CommandCodes.EXPORT_INTO_HEX;
							break;
						}
						case 'l':
						case 'L': {
							// The folder is whatever follows "L". It is rejected when empty or
							// when it parses as a number. CUSTOM_DFPPACK_PATH is set before that
							// check.
							sCustomDFPDirPath = strChr.substring(1);
							m_DFPSettingSupport |= CommandCodes.CUSTOM_DFPPACK_PATH;
							if (!sCustomDFPDirPath.isEmpty()
									&& !sharedData.isDouble(sCustomDFPDirPath)) {
								// The custom pack folder is passed on through a JVM system
								// property, not a field of this class.
								System.getProperties().setProperty("packslib.packsfolder", sCustomDFPDirPath);
							} else {
								sharedData.IPEPrint(sharedData.getStringFromBundle("IPECMD.INV_INPUT"));
								return(false);
							}
							break;
						}
						case 'm':
						case 'M': {
							m_OperationFlags |= CommandCodes.DISPLAY_DEVICE_SIZE;
							break;
						}
						case 'x':
						case 'X': {
							m_OperationFlags |= CommandCodes.NOCLEAR_DEBUG_BIT;
							break;
						}
						}
					}
					break;

				case 'a':
				case 'A': {
					// The meaning of -A depends on activeToolSelection, which only an earlier -TP
					// sets. Put -A after -TP. With no tool, or one not listed here (such as J32),
					// -A is silently ignored.
					if (activeToolSelection.equalsIgnoreCase("PM3")) {
						m_OperationFlags |= CommandCodes.VDD_APP;
						if (strChr.length() <= 0) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_VOLTAGE");
							return (false);
						}
						if (!sharedData.isDouble(strChr)) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_VOLTAGE");
							return (false);
						}
						m_vddAppVoltage = strChr;
					} else if (activeToolSelection.equalsIgnoreCase("PM5PA")
							|| activeToolSelection.equalsIgnoreCase("PM5")) {
						String adaptersId = "";
						adaptersId = strChr.trim();

						if (adaptersId.isEmpty()) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NO_ADAPTER_SERIAL");
							sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
							return false;
						}

						// The comma list becomes a fixed-size Arrays.asList view, so adding to or
						// removing from paramsAdaptersList throws. split drops trailing empty
						// parts, so "1,2," gives two adapters.
						paramsAdaptersList = Arrays.asList(adaptersId.trim().split(","));
						// PM5PA takes exactly one adapter; PM5 accepts several.
						if (paramsAdaptersList.size() > 1 && activeToolSelection.equalsIgnoreCase("PM5PA")) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.MULTIPLE_ADAPTER");
							sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
							return false;
						}

					} else if (activeToolSelection.equalsIgnoreCase("RICE")
							|| activeToolSelection.equalsIgnoreCase("PK3")
							|| activeToolSelection.equalsIgnoreCase("ICD3")
							|| activeToolSelection.equalsIgnoreCase("ICD4")
							|| activeToolSelection.equalsIgnoreCase("ICD5")
							|| activeToolSelection.equalsIgnoreCase("ICE4")
							|| activeToolSelection.equalsIgnoreCase("PK4")
							|| activeToolSelection.equalsIgnoreCase("PK5")
							|| activeToolSelection.equalsIgnoreCase("AICE")
							|| activeToolSelection.equalsIgnoreCase("SNAP")
							|| activeToolSelection.equalsIgnoreCase("PKBASIC")) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch; 	  
						return false;
					}
					break;
				}
				case 'b':
				case 'B': {
					// At least two characters must follow "B": the action letter, then the
					// environment string. The first character of that string is checked against
					// the tool below.
					if (strChr.length() <= 1) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ENTER_ENV_PATH");
						return (false);
					}
					char EChar1 = 45;
					char EChar2 = strChr.charAt(0);
					m_EnvironmentString = strChr.substring(1);
					char EChar3 = m_EnvironmentString.charAt(0);

					// For the listed debugger tools an environment string starting with 'p' or 'P'
					// is refused. The message shows the switch, the action letter and that
					// character.
					if (((activeToolSelection.equalsIgnoreCase("RICE")
							|| activeToolSelection.equalsIgnoreCase("PK3")
							|| activeToolSelection.equalsIgnoreCase("ICD3")
							|| activeToolSelection.equalsIgnoreCase("ICD4")
							|| activeToolSelection.equalsIgnoreCase("ICD5")
							|| activeToolSelection.equalsIgnoreCase("ICE4")
							|| activeToolSelection.equalsIgnoreCase("PK4")
							|| activeToolSelection.equalsIgnoreCase("PK5")
							|| activeToolSelection.equalsIgnoreCase("AICE")
							|| activeToolSelection.equalsIgnoreCase("SNAP")
							|| activeToolSelection.equalsIgnoreCase("PKBASIC")) && (EChar3 == 'p' || EChar3 == 'P'))) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch + EChar2 + EChar3; 	
						return false;
					} else {
						switch (EChar2) {
						case 's':
						case 'S': {
							m_OperationFlags |= CommandCodes.ENVIRONMENT_SET;
							m_EnvironmentSelectionFlags |= CommandCodes.M_ENV_SAVE;
							break;
						}
						case 'd':
						case 'D': {
							m_OperationFlags |= CommandCodes.ENVIRONMENT_SET;
							m_EnvironmentSelectionFlags |= CommandCodes.M_ENV_DELETE;
							break;
						}
						case 'c':
						case 'C': {
							m_OperationFlags |= CommandCodes.ENVIRONMENT_SET;
							m_EnvironmentSelectionFlags |= CommandCodes.M_ENV_COPY;
							break;
						}

						case 'l':
						case 'L': {
							m_OperationFlags |= CommandCodes.ENVIRONMENT_SET;
							m_EnvironmentSelectionFlags |= CommandCodes.M_ENV_LOAD;
							break;
						}
						case 'v':
						case 'V': {
							m_OperationFlags |= CommandCodes.ENVIRONMENT_SET;
							m_EnvironmentSelectionFlags |= CommandCodes.M_ENV_VIEW;
							break;
						}
						default: {
							parseErrorMsg = "Unrecognized environment command";
							return(false);
						}
						}
					}
					break;
				}

				case 'c':
				case 'C':
					m_isToolMustFlag = true;
					m_OperationFlags |= CommandCodes.BLANK_CHECK_DEVICE;
					break;
				case 'd':
				case 'D': {
					m_isToolMustFlag = true;
					m_OperationFlags |= CommandCodes.DOWNLOAD_FIRMWARE;
					manualFirmwarePath = strChr;
					break;
				}
				case 'I':
				case 'i':
					m_isToolMustFlag = true;
					m_OperationFlags |= CommandCodes.DEVICE_ID_READ;
					break;
				

				case 'J':
				case 'j': {
					m_OperationFlags |= CommandCodes.HIGH_VOLTAGE_MCLR;
					break;
				}

				case 'K':
				case 'k': {

					// Bare -K displays the checksum. Otherwise the text must start with "BC" in
					// any case, and anything after it is ignored.
					if (strChr.length() == 0) {
						m_OperationFlags |= CommandCodes.DISPLAY_CHECKSUM;
					} else if (strChr.length() < 2) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
						return(false);
					} else if (!strChr.substring(0, 2).toUpperCase().equals("BC")) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
						return(false);
					} else {
						m_ChecksumSupport |= CommandCodes.BUFFER_CHECKSUM;
						m_isToolMustFlag = true;
					}
					break;
				}

				case 'L':
				case 'l': {
					m_OperationFlags |= CommandCodes.LOW_VOLTAGE_PROGRAM;
					break;
				}
			
			case 'm':
			case 'M': {
				m_isToolMustFlag = true;
				m_OperationFlags |= CommandCodes.PROGRAM_DEVICE;
				// Bare -M programs with no region bits set. An unrecognised region letter is
				// ignored without error.
				if (strChr.length() != 0) {
					if (strChr.length() <= 0) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
						return(false);
					}
					char MChar = strChr.charAt(0);
					switch (MChar) {
					case 'p':
					case 'P': {
						// Rejected if -ON already selected the program region. -MP<start>-<end>
						// replaces that combination.
						if (isUserSelectedMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION)) {
							parseErrorMsg = "-ON<range> and -MP are redundant, instead use -MP<range>.";
							return(false);
						}
						m_MemorySelectionFlags |= CommandCodes.M_PROGRAM_REGION;
						// For "P100-1FF", substring(1) gives "100-1FF", which splits into
						// {"100","1FF"}. Any other part count keeps the whole program region and
						// adds no range. The two strings are stored as typed, unlike the
						// hex-checked -G ranges.
						String[] splittedRange = strChr.substring(1).split("-");
						if (splittedRange.length == 2) {
							m_OperationFlags |= CommandCodes.PROGRAM_MEMORY_RANGE;
							m_PgmMemSpecificRangeStartAddress = splittedRange[0];
							m_PgmMemSpecificRangeEndAddress = splittedRange[1];
						}
						break;
					}
					case 'i':
					case 'I': {
						m_MemorySelectionFlags |= CommandCodes.M_ID_REGION;
						break;
					}
					case 'c':
					case 'C': {
						m_MemorySelectionFlags |= CommandCodes.M_CFG_REGION;
						break;
					}
					case 'e':
					case 'E': {
						m_MemorySelectionFlags |= CommandCodes.M_EEDATA_REGION;
						break;
					}
					case 'b':
					case 'B': {
						m_MemorySelectionFlags |= CommandCodes.M_BOOTFLASH_REGION;
						break;
					}
					case 'a':
					case 'A': {
						m_MemorySelectionFlags |= CommandCodes.M_AUXILIARY_REGION;
						break;
					}
					}
				}
				break;
			}

			case 'E':
			case 'e': {
				// isPM5orPACommand is not set by this parser. Only when it is already true and the
				// tool is PM5 or PM5PA does -E carry an environment name; in every other case -E
				// means erase.
				if (isPM5orPACommand
						&& (activeToolSelection.equalsIgnoreCase("PM5PA") || activeToolSelection.equalsIgnoreCase("PM5"))) {
					String envStr = "";
					if (!strChr.isEmpty()) {
						envStr = strChr.trim();
						pm5orPaEnvironment = envStr;
					} else {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ENV_MISSING");
						sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
						return false;
					}
				}
				else {
					m_isToolMustFlag = true;
					m_OperationFlags |= CommandCodes.ERASE_FLASH;
				}
				break;
			}
			case 'F':
			case 'f': {
				m_OperationFlags |= CommandCodes.TRANSFER_HEX_FILE;
				if (strChr.length() <= 0) {
					parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NO_HEXFILE");
					return (false);
				}
				// Only a ".hex" extension is accepted, in any case. A path that getExtention
				// cannot split (null) is also rejected.
				String ext = sharedData.getExtention(strChr);
				if (ext != null) {
					if (ext.compareToIgnoreCase("hex") != 0) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NO_HEXFILE");
						return (false);
					} else {
						m_HexFilePath = strChr;
					}
				} else {
					parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NO_HEXFILE");
					return (false);
				}
				break;
			}

			case 'Y':
			case 'y':
				m_isToolMustFlag = true;
				m_OperationFlags |= CommandCodes.VERIFY_DEVICE;
				if (strChr.length() != 0) {
					if (strChr.length() <= 0) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
						return(false);
					}
					char YChar = strChr.charAt(0);
					switch (YChar) {
					case 'p':
					case 'P': {
						m_VerifyMemorySelectionFlags |= CommandCodes.M_PROGRAM_REGION;
						// -YP writes the same range fields as -MP, so whichever of the two comes
						// later sets the range used.
						String[] splittedRange = strChr.substring(1).split("-");
						if (splittedRange.length == 2) {
							m_OperationFlags |= CommandCodes.PROGRAM_MEMORY_RANGE;
							m_PgmMemSpecificRangeStartAddress = splittedRange[0];
							m_PgmMemSpecificRangeEndAddress = splittedRange[1];
						}
						break;
					}
					case 'i':
					case 'I': {
						m_VerifyMemorySelectionFlags |= CommandCodes.M_ID_REGION;
						break;
					}
					case 'c':
					case 'C': {
						m_VerifyMemorySelectionFlags |= CommandCodes.M_CFG_REGION;
						break;
					}
					case 'e':
					case 'E': {
						m_VerifyMemorySelectionFlags |= CommandCodes.M_EEDATA_REGION;
						break;
					}
					case 'b':
					case 'B': {
						m_VerifyMemorySelectionFlags |= CommandCodes.M_BOOTFLASH_REGION;
						break;
					}
					case 'a':
					case 'A': {
						m_VerifyMemorySelectionFlags |= CommandCodes.M_AUXILIARY_REGION;
						break;
					}
					}
				}
				break;

			case 'Z':
			case 'z': {
				m_OperationFlags |= CommandCodes.PRESERVE_EPROM_PROG;
				m_PreserveEEPROMAddrRange = strChr;
				break;
			}

			case 'g':
			case 'G': {
				m_isToolMustFlag = true;
				if (strChr.length() == 0) {
					m_OperationFlags |= CommandCodes.READ_TARGET;
				} else {
					if (strChr.length() <= 0) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
						return(false);
					}
					char GChar = strChr.charAt(0);
					String[] memRange;
					switch (GChar) {
					case 'p':
					case 'P': {
						if (isReadMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION)) {
							parseErrorMsg = "-ON<range> and -GP are redundant, instead use -GP<range>.";
							return(false);
						}
						if (strChr.charAt(0) == 'f' || strChr.charAt(0) == 'F') {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND");
							break;
						}
						// -GP<start>-<end>, e.g. -GP0-1FF. hexToDecimal returns -1 for text it
						// cannot read, and either end being -1 rejects the switch. Without exactly
						// two parts, setDefaultValue is set and the whole region is read.
						memRange = strChr.substring(1).split("-");

						if (memRange.length == 2) {
							m_PgmMemRangeStartAddress = sharedData.hexToDecimal(memRange[0]);
							m_PgmMemRangeEndAddress = sharedData.hexToDecimal(memRange[1]);
							if ((m_PgmMemRangeStartAddress != -1) && (m_PgmMemRangeEndAddress != -1)) {
								m_ReadMemorySelectionFlags |= CommandCodes.M_PROGRAM_REGION;
								displayProgMemRange = true;
							} else {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
								return(false);
							}
						} else {
							// setDefaultValue is one flag shared by the P, E, B and A reads. One
							// region read without a range sets it for every region read on the
							// same line.
							setDefaultValue = true;
							m_ReadMemorySelectionFlags |= CommandCodes.M_PROGRAM_REGION;
							displayProgMemRange = true;
						}
						break;
					}
					case 'i':
					case 'I': {
						m_ReadMemorySelectionFlags |= CommandCodes.M_ID_REGION;
						break;
					}
					case 'c':
					case 'C': {
						m_ReadMemorySelectionFlags |= CommandCodes.M_CFG_REGION;
						 // Reading configuration also sets READ_PARTITION_CONFIG; the other
						 // regions only touch the read selection mask.
						 m_OperationFlags |= CommandCodes.READ_PARTITION_CONFIG;
						break;
					}
					case 'D':
					case 'd': {
						m_ReadMemorySelectionFlags |= CommandCodes.M_DIA;
						break;
					}

					case 'e':
					case 'E': {
						memRange = strChr.substring(1).split("-");

						if (memRange.length == 2) {
							m_EEMemRangeStartAddress = sharedData.hexToDecimal(memRange[0]);
							m_EEMemRangeEndAddress = sharedData.hexToDecimal(memRange[1]);
							if ((m_EEMemRangeStartAddress != -1) && (m_EEMemRangeEndAddress != -1)) {
								m_ReadMemorySelectionFlags |= CommandCodes.M_EEDATA_REGION;
							} else {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
								return(false);
							}
						} else {
							setDefaultValue = true;
							m_ReadMemorySelectionFlags |= CommandCodes.M_EEDATA_REGION;
						}
						break;
					}

					case 'b':
					case 'B': {
						memRange = strChr.substring(1).split("-");

						if (memRange.length == 2) {
							m_bootMemRangeStartAddress = sharedData.hexToDecimal(memRange[0]);
							m_bootMemRangeEndAddress = sharedData.hexToDecimal(memRange[1]);
							if ((m_bootMemRangeStartAddress != -1) && (m_bootMemRangeEndAddress != -1)) {
								m_ReadMemorySelectionFlags |= CommandCodes.M_BOOTFLASH_REGION;
							} else {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
								return(false);
							}
						} else {
							setDefaultValue = true;
							m_ReadMemorySelectionFlags |= CommandCodes.M_BOOTFLASH_REGION;
						}
						break;
					}
					case 'a':
					case 'A': {
						memRange = strChr.substring(1).split("-");

						if (memRange.length == 2) {
							m_AuxMemRangeStartAddress = sharedData.hexToDecimal(memRange[0]);
							m_AuxMemRangeEndAddress = sharedData.hexToDecimal(memRange[1]);
							if ((m_AuxMemRangeStartAddress != -1) && (m_AuxMemRangeEndAddress != -1)) {
								m_ReadMemorySelectionFlags |= CommandCodes.M_AUXILIARY_REGION;
							} else {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
								return(false);
							}
						} else {
							setDefaultValue = true;
							m_ReadMemorySelectionFlags |= CommandCodes.M_AUXILIARY_REGION;
						}
						break;
					}

					case 'f':
					case 'F': {
						m_OperationFlags |= CommandCodes.READ_INTO_HEX;
						// The output path is whatever follows "F"; an empty path is not rejected
						// here.
						m_ReadHexFilePath = strChr.substring(1);
						break;
					}
					}
				}
				break;
			}

			case 'H':
			case 'h':
				m_isToolMustFlag = true;
				if (activeToolSelection.equalsIgnoreCase("PM3")) {
					m_OperationFlags |= CommandCodes.DISPLAY_PM3_CHECKSUM;
				} else if (activeToolSelection.equalsIgnoreCase("RICE") || activeToolSelection.equalsIgnoreCase("PK3")
						|| activeToolSelection.equalsIgnoreCase("ICD3") || activeToolSelection.equalsIgnoreCase("ICD4")
						|| activeToolSelection.equalsIgnoreCase("ICD5") || activeToolSelection.equalsIgnoreCase("ICE4")
						|| activeToolSelection.equalsIgnoreCase("PK4") || activeToolSelection.equalsIgnoreCase("PK5")
						|| activeToolSelection.equalsIgnoreCase("AICE") || activeToolSelection.equalsIgnoreCase("SNAP")
						|| activeToolSelection.equalsIgnoreCase("PKBASIC")) {
					parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch;
					return(false);
				}
				break;

			case 'N':
			case 'n':
				if (activeToolSelection.equalsIgnoreCase("PM3")) {
					m_OperationFlags |= CommandCodes.VDD_MIN;
					if (strChr.length() < 0) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_VOLTAGE");
						return(false);
					}
					if (!sharedData.isDouble(strChr)) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_VOLTAGE");
						return(false);
					}
					m_vddMinVoltage = strChr;
				} else if (activeToolSelection.equalsIgnoreCase("RICE") || activeToolSelection.equalsIgnoreCase("PK3")
						|| activeToolSelection.equalsIgnoreCase("ICD3") || activeToolSelection.equalsIgnoreCase("ICD4")
						|| activeToolSelection.equalsIgnoreCase("ICD5") || activeToolSelection.equalsIgnoreCase("ICE4")
						|| activeToolSelection.equalsIgnoreCase("PK4") || activeToolSelection.equalsIgnoreCase("PK5")
						|| activeToolSelection.equalsIgnoreCase("AICE") || activeToolSelection.equalsIgnoreCase("SNAP")
						|| activeToolSelection.equalsIgnoreCase("PKBASIC")) {
					parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch;
					return(false);
				}
				break;

			case 'O':
			case 'o': {
				// A bare "-O" is ignored. Every -O sub-switch below sets m_isToolMustFlag,
				// including ones that only store file names.
				if (strChr.length() <= 0) {
					break;
				}
				char OChar = strChr.charAt(0);
				int strChrOLen = strChr.length();
				char OChar1 = 32;
				if (strChrOLen > 2){
					 OChar1 = strChr.charAt(1);
				}				
				m_isToolMustFlag = true;
				switch (OChar) {
				case 'b':
				case 'B': {
					m_OperationFlags |= CommandCodes.BATCH_PROCESSING;
					break;
				}
				case 'd':
				case 'D': {
					if (activeToolSelection.equalsIgnoreCase("PK3")
							|| activeToolSelection.equalsIgnoreCase("ICD3")
							|| activeToolSelection.equalsIgnoreCase("ICD4")
							|| activeToolSelection.equalsIgnoreCase("ICD5")
							|| activeToolSelection.equalsIgnoreCase("PK4")
							|| activeToolSelection.equalsIgnoreCase("PK5")
							|| activeToolSelection.equalsIgnoreCase("SNAP")
							|| activeToolSelection.equalsIgnoreCase("ICE4")
							|| activeToolSelection.equalsIgnoreCase("PKBASIC")) {
						m_OperationFlags |= CommandCodes.VDD_FIRST;
					} else if (activeToolSelection.equalsIgnoreCase("RICE")
							|| activeToolSelection.equalsIgnoreCase("PM3") || activeToolSelection.equalsIgnoreCase("AICE")) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch + OChar;
						return(false);
					}
					break;
				}
				case 'Q':
				case 'q': {
					// -OQ applies only when a server socket is present (the boost instance). The
					// notify lock and the process-ID entry are released before the socket closes,
					// and on success the JVM exits with ALL_SUCCESS without returning.
					if (serverSocket != null) {
						try {
							sharedData.getNotifyLock(sharedData.getPortNumber());
							sharedData.deleteProcessID(serverSocket.getLocalPort());
							sharedData.IPEPrint("IPEBoost instance closed at port number:" + sharedData.getPortNumber());
							serverSocket.getOutputStream().close();
							serverSocket.close();
							System.exit(CommandCodes.ALL_SUCCESS);
						} catch (IOException e) {
							sharedData.quitAndSendErrorCode("IOException: Something went wrong.", CommandCodes.OPFAILURE);
						}
						break;
					}
					sharedData.quitAndSendErrorCode("This switch is meant only for IPECMDBoost.",
							CommandCodes.INVALID_CMDLINE_ARG);
					return false;
				}
					
				case 'E':
				case 'e': {
					if (strChr.length() == 1) {
						parseErrorMsg = "\n\nEnter Description File Name";
						return(false);
					}
					saveEnv_Desc = strChr.substring(1);
					break;
				}
				case 'M':
				case 'm': {
					if (strChr.length() == 1) {
						parseErrorMsg = "\n\nEnter Miscellaneous File Name";
						return(false);

					}
					saveEnv_MiscFile = strChr.substring(1);
					break;
				}
				// -ON takes its range with a comma, not a dash (e.g. -ON0,1FF). It must not be
				// combined with -MP or -GP in either order. Here it is rejected if -M or -G
				// already picked the program region; the -MP/-GP cases reject it if -ON came
				// first.
				case 'N':
				case 'n': {
					if(isMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION) || isReadMemoryRegionFlagSet(CommandCodes.M_PROGRAM_REGION)){
						// Which message is shown depends on whether -M was seen earlier: with
						// PROGRAM_DEVICE set it points to -MP<range>, otherwise to -GP<range>.
						if(isOperationFlagSet(CommandCodes.PROGRAM_DEVICE)){
							parseErrorMsg = "-ON<range> and -MP are redundant, instead use -MP<range>."; 
							return(false);
						} else {
							parseErrorMsg = "-ON<range> and -GP are redundant, instead use -GP<range>.";
							return(false);
						}
					} else {
						m_MemorySelectionFlags |= CommandCodes.M_PROGRAM_REGION;
						m_OperationFlags |= CommandCodes.PROGRAM_MEMORY_RANGE;
						// The program region is added to the read selection only if -GF was parsed
						// before this switch. Writing -GF after -ON does not do this.
						if (isOperationFlagSet(CommandCodes.READ_INTO_HEX)) {
							m_ReadMemorySelectionFlags |= CommandCodes.M_PROGRAM_REGION;
						}
						if (strChr.length() <= 0) {							
							parseErrorMsg = "Enter Program Memory Range in HEX";
							return(false);
						}
						String pcmdStr = strChr.substring(1);
						String[] PmProgList = pcmdStr.split(",");
						int ProgmemRangeToStringLength = PmProgList.length;
						// Exactly two comma parts are needed. One part is reported as an invalid
						// address, three or more as an invalid range. The flags above are already
						// set by then, but parsing stops anyway.
						if (ProgmemRangeToStringLength > 1) {
							if (ProgmemRangeToStringLength == 2) {
								m_PgmMemSpecificRangeStartAddress = PmProgList[0];
								m_PgmMemSpecificRangeEndAddress = PmProgList[1];
							} else {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
								return false;
							}
						} else {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INVALID_ADDRESS");
							return false;
						}
					}
					break;

				}
				case 'K':
				case 'k': {
					m_OperationFlags |= CommandCodes.JUST_CONNECT;
					break;
				}
				case 'G':
				case 'g': {
					if (activeToolSelection.equalsIgnoreCase("PK3")) {
						if (strChr.length()==1) { 
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.PROVIDE_PTGIMAGE");
								return (false);
						} 
							m_OperationFlags |= CommandCodes.PTG_SUPPORT;
							ptgImage=strChr.substring(1);						
					}
					else if (activeToolSelection.equalsIgnoreCase("PK4") || activeToolSelection.equalsIgnoreCase("PK5")|| activeToolSelection.equalsIgnoreCase("PM5PA")) {
							// For PK4, PK5 and PM5PA the letter after G picks a PTG action. Any
							// other letter makes the rest of the argument the image name, with
							// only PTG_SUPPORT set. For PK3 the whole remainder is the image.
							if(strChr.length()>1){
								m_OperationFlags |= CommandCodes.PTG_SUPPORT;
								char varChar=strChr.charAt(1);
								if(varChar=='s'||varChar=='m'||varChar=='l'||varChar=='a'||varChar=='d'||varChar=='r'||varChar=='g'||varChar=='S'||varChar=='M'||varChar=='L'||varChar=='A'||varChar=='D'||varChar=='R'||varChar=='G'){
									// handled by the switch below
								} else {
									ptgImage=strChr.substring(1);
								}
								switch (varChar){
								case 's': case 'S':  m_OperationFlags |= CommandCodes.SENDIMAGEPTG;
				                          ptgImage=strChr.substring(2);
										  break;

								case 'm': case 'M':	    m_OperationFlags |= CommandCodes.PROGRAMDEVICEPTG;
                                          ptgImage=strChr.substring(2);
		                                  break;

								case 'l': case 'L':	    m_PTGImage |= CommandCodes.LIST_PTGIMAGES;break;
								case 'a': case 'A':	    m_PTGImageName=strChr.substring(2);
													    m_PTGImage |= CommandCodes.SETACTIVE_PTGIMG;
													    break;
								case 'd': case 'D':	    m_PTGImageName=strChr.substring(2);
													    m_PTGImage |= CommandCodes.DELETE_PTGIMAGE;
													    break;
								case 'r': case 'R':	    m_PTGImageName=strChr.substring(2);
													    m_PTGImage |= CommandCodes.RESET_PTGIMG;
													    break;
								case 'g': case 'G':	    m_PTGImage |= CommandCodes.GETACTIVE_PTGIMG;
													    break;
								case 'p': case 'P':	m_PTGImage |= CommandCodes.PRESS_PTG_GO;break;

								}
						    }
							else{
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.PROVIDE_PTGIMAGE");
								return (false);
						    }
						}	
					else{					
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch + OChar;
						return false;
					}
					break;
				}
				case 'I':
				case 'i': {
					m_isToolMustFlag = true;
					if(strChr.length() == 1){
					if (activeToolSelection.equalsIgnoreCase("PM3")) {
						m_OperationFlags |= CommandCodes.DEVICE_IDREVISION_READ;
					} else if (activeToolSelection.equalsIgnoreCase("RICE")
							|| activeToolSelection.equalsIgnoreCase("PK3") || activeToolSelection.equalsIgnoreCase("ICD3")
							|| activeToolSelection.equalsIgnoreCase("ICD4") || activeToolSelection.equalsIgnoreCase("ICD5")
							|| activeToolSelection.equalsIgnoreCase("ICE4") || activeToolSelection.equalsIgnoreCase("PK4")
							|| activeToolSelection.equalsIgnoreCase("PK5") || activeToolSelection.equalsIgnoreCase("AICE")
							|| activeToolSelection.equalsIgnoreCase("SNAP") || activeToolSelection.equalsIgnoreCase("PKBASIC")) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch;
						return false;
					}
					} else if (strChr.length()>=2) {
						switch (strChr.charAt(1)) {
                             case 'd' : case 'D' : {m_OperationFlags |= CommandCodes.PRESERVE_USER_ID_PROG;
                             break;}    
						}
					}
					break;
				}

				case 'L':
				case 'l': {
					if (activeToolSelection.equalsIgnoreCase("PM3") || activeToolSelection.equalsIgnoreCase("AICE"))
					{
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch + OChar;
						return false;
					}
					else
					m_OperationFlags |= CommandCodes.RELEASE_FROM_RESET;
					break;
				}
					case 'J':
					case 'j':{
						if(!activeToolSelection.equalsIgnoreCase("RICE")) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.TOOL_NO_SUPPORT_FOR_JTAG") + " -" + ch + OChar;				
							return false;
						}  
					// Needs the device from an earlier -P, because m_DeviceString is still empty
					// until then. Only names starting with 32MZ, 32MX or 32WK get JTAG, and only
					// on the RICE tool.
					if(m_DeviceString.startsWith("32MZ") || m_DeviceString.startsWith("32MX") || m_DeviceString.startsWith("32WK")){
						m_OperationFlags |= CommandCodes.JTAG_SUPPORT;
			         }
					else {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NOJTAG_SUPPORT_FOR_DEVICE") + " -" + ch + OChar;	
						return false;
					}
					 break;
					}
					case 'T' : case 't' :{
						m_OperationFlags |= CommandCodes.SWITCH_TO_DUAL_PARTITION;
						break;
					}
					case 'H' : case 'h' :
					{
						// -OH requires a tool already chosen with -TP; otherwise a no-tool message
						// is printed and parsing stops.
						if(!(activeToolSelection.isEmpty())){		 
							m_OperationFlags |= CommandCodes.ERASE_BEFORE_PROGRAM;	
						}
						else{
							sharedData.printScreen("IPECMD.NOTOOLS_CONNECTED");
							return false;
						}
						break;  
					}
					case 'v':
					case 'V': {
						m_OperationFlags |= CommandCodes.VERIFY_DEVICEID_B4_PROGRAM;
						break;
					}
					case 'A':
					case 'a': {
						m_OperationFlags |= CommandCodes.ICD4_PK4_SETTIING;
						// "-OA" alone is rejected. "-OA<x>" with no value (length 2) is accepted
						// and only sets ICD4_PK4_SETTIING. Three or more characters pick the
						// setting letter, and the value that follows is checked by
						// validateAndAssignICD4Settings.
						if (strChrOLen == 1) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NOTVALID");
							return(false);
						} else if (strChrOLen > 2) {
							char AChar = strChr.charAt(1);
							String PVal = strChr.substring(2);

							switch (AChar) {
							case 'a':
							case 'A': {
								m_ICD4_or_PK4_Setting |= CommandCodes.ICD4_PK4_PGCV;
								if (!validateAndAssignICD4Settings(CommandCodes.ICD4_PK4_PGCV, PVal))
									return(false);
								break;
							}
							case 'b':
							case 'B': {
								m_ICD4_or_PK4_Setting |= CommandCodes.ICD4_PK4_PGDV;
								if (!validateAndAssignICD4Settings(CommandCodes.ICD4_PK4_PGDV, PVal))
									return(false);
								break;
							}
							case 'c':
							case 'C': {
								m_ICD4_or_PK4_Setting |= CommandCodes.ICD4_PK4_PGC;
								if (!validateAndAssignICD4Settings(CommandCodes.ICD4_PK4_PGC, PVal))
									return(false);
								break;
							}
							case 'd':
							case 'D': {
								m_ICD4_or_PK4_Setting |= CommandCodes.ICD4_PK4_PGD;
								if (!validateAndAssignICD4Settings(CommandCodes.ICD4_PK4_PGD, PVal))
									return(false);
								break;
							}
							case 'l':
							case 'L': {
								m_ICD4_or_PK4_Setting |= CommandCodes.ICD4_PK4_LED;
								if (!validateAndAssignICD4Settings(CommandCodes.ICD4_PK4_LED, PVal))
									return(false);
								break;
							}
							case 's':
							case 'S': {
								m_ICD4_or_PK4_Setting |= CommandCodes.ICD4_PK4_SPEED;
								if (!validateAndAssignICD4Settings(CommandCodes.ICD4_PK4_SPEED, PVal))
									return(false);
								break;
							}
							default: {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
								return(false);
							}
							} // switch AChar

						}
					}
						break;

					case 'P':
					case 'p': {
						String addrRange = strChr.substring(1);
						String[] splittedRange = addrRange.split("-");
						if (splittedRange.length == 2) {
							m_PreservePgmStartAddress = splittedRange[0];
							m_PreservePgmEndAddress = splittedRange[1];
							m_PreservePgmAddrRange = addrRange;
							m_OperationFlags |= CommandCodes.PRESERVE_PROG_MEMORY;
						} else {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_MEMRANGE_ENTER");
							return(false);
						}
						break;

					}

					case 'R':
					case 'r': {
						m_OperationFlags |= CommandCodes.COMMUNICATION_SUPPORT;
						if (strChrOLen == 1) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NOTVALID");
							return(false);
						} else if (strChrOLen >= 2) {
							char RChar = strChr.charAt(1);
							// RVal is empty for a bare "-OR<x>". The K and E sub-switches treat
							// empty as "keep the default key or type". For S the speed string is
							// taken as typed and then validated.
							String RVal = strChr.substring(2);
							switch (RChar) {
							case 'a':
							case 'A': {
								m_OperationFlags |= CommandCodes.DEVICE_ACTIONS;
								m_DeviceActions = strChr.substring(2);
								break;
							}

							case 'h':
							case 'H': {
								m_AVR_HighVoltageActivation |= CommandCodes.AT_SimpleHV;
								m_AVRHighVoltageActivationValue = "simplepulse";
								break;
							}

							case 'i':
							case 'I': {
								m_AVRSAMSupport |= CommandCodes.AT_INTERFACE;
								if (!validateAndAssignInterfaceSettings(CommandCodes.AT_INTERFACE, RVal)) {
									parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INVALID_INTERFACE");
									return(false);
								}

								break;
							}
							case 'j':
							case 'J': {
								m_JTAGComnSupport |= CommandCodes.JTAG_INTERFACE;
								if (!validateAndAssignInterfaceSettings(CommandCodes.JTAG_INTERFACE, RVal)) {
									parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INVALID_INTERFACE");
									return(false);
								}

								break;
							}
							case 'k':
							case 'K': {
								m_ChipEraseSupport |= CommandCodes.CHIPERASE_KEY;
								if (RVal.isEmpty()) {
									sharedData.IPEPrint("Default Chip Erase Key is being set");
								} else {
									m_ChipEraseDefaultKey = RVal;
								}
								break;
							}
							case 'n':
							case 'N': {
								m_AVR_HighVoltageActivation |= CommandCodes.AT_NOHV;
								m_AVRHighVoltageActivationValue = "nohv";
								break;
							}
							case 'R':
							case 'r': {
								// Reset before and after programming is allowed only with J32
								// selected; any other tool ends the run through
								// quitAndSendErrorCode.
								if (!activeToolSelection.equalsIgnoreCase("J32")) {
									sharedData.quitAndSendErrorCode("Tool not supported", CommandCodes.OPFAILURE);
									return false;
                                }
								m_OperationFlags |= CommandCodes.RESET_BEFORE_AFTER_PROGRAM;
								break;
							}
							case 's':
							case 'S': {
								m_CommSpeedValue = strChr.substring(2);
								m_AVRSAMSupport |= CommandCodes.AT_SPEED;
								if (!validateAndAssignInterfaceSettings(CommandCodes.AT_SPEED, m_CommSpeedValue))
									return(false);
								break;
							}
							case 'u':
							case 'U': {
								m_AVR_HighVoltageActivation |= CommandCodes.AT_UserPowerToggle;
								m_AVRHighVoltageActivationValue = "userpowertoggle";
								break;
							}
							case 'e':
							case 'E': {
								m_ChipEraseSupport |= CommandCodes.CHIPERASE_TYPE;
								if (RVal.isEmpty()) {
									RVal = m_ChipEraseType;
									sharedData.IPEPrint("Default Chip Erase Type is selected");
								}
								if (!validateChipEraseSettings(RVal)) {
									parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INVALID_CHIPERASETYPE");
									return(false);
								}
								break;
							}

							default: {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
								return(false);
							}

							}

						}
					}
						break;
					
					case 'S':
					case 's': {
						m_OperationFlags |= CommandCodes.SPECIAL_SETTING;
						
						if (strChrOLen == 1) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NOTVALID");
							return(false);
						} else if (strChrOLen >= 2) {
							char SChar = strChr.charAt(1);
							switch (SChar) {
							case 'c':
							case 'C': {
								m_SPLSettingSupport |= CommandCodes.SPL_CP_OFF_CSM;
								break;
							}
							case 'l':
							case 'L': {
								m_SPLSettingSupport |= CommandCodes.SPL_LOGFILE;
								int strChrLen = strChr.length();
								// -OSL needs a level character and at least one path character,
								// e.g. -OSL3log.txt gives level '3' and path "log.txt". The level
								// is validated before the path.
								if (strChrLen > 3) {
									m_LogLevel = strChr.charAt(2);
									if (!validateLogLevel(m_LogLevel)) {
										parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INVALID_LOGLEVEL");
										return(false);
									}

									m_LogFilePath = strChr.substring(3);
									if (!validateLogPath(m_LogFilePath)) {
										parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INVALID_LOGPATH");
										return(false);
									}
								} else if (strChrLen <= 3) {
									parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INVALID_LOGFILE");
									return(false);
								}

								break;
							}
							case 'f':
							case 'F': {
								m_SPLSettingSupport |= CommandCodes.SPL_OTP_FUSE_CONFIG;
								break;
							}
							case 'o':
							case 'O': {
								m_SPLSettingSupport |= CommandCodes.SPL_MEM_USER_OTP;
								break;
							}

							case 'b' : case 'B' : {
								// Bluetooth disable applies only to a PK5 selected earlier with
								// -TP.
								if(!activeToolSelection.equalsIgnoreCase("pk5")){
								    sharedData.printScreen("IPECMD.TOOL_PK5_BLE_DISABLE");
								    return(false);
								}
								m_SPLSettingSupport |= CommandCodes.PK5_DISBLE_BT;
								break;
							}
							
							default: {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
								return(false);
							}

							}

						}
					}
						break;

					case 'U':
					case 'u': {
						if (strChr.length() <= 0) {
							parseErrorMsg = "\n\nPlease enter calibration data";
							return(false);
						}
						String calibData = strChr.substring(1);
						// The calibration value follows "U" in hex. -1 from hexToDecimal marks
						// input it could not convert.
						calibration_data = sharedData.hexToDecimal(calibData);
						if (calibration_data == -1) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INVALID_CALIB");
							return(false);
						}
						m_OperationFlags |= CommandCodes.CALIBRATION_MEMORY;
						break;

					}

					case 'C':
					case 'c': {
						m_OperationFlags |= CommandCodes.MEMORY_REGIONS;
						if (strChr.length() == 1) {
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NOTVALID");
							return(false);
						} else {
							// Exactly one region letter is allowed, as in -OCP. Extra characters
							// are rejected rather than ignored.
							if (strChr.length() != 2) {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
								return(false);
							}
							char CChar = strChr.charAt(1);

							switch (CChar) {
							case 'P':
							case 'p': {
								m_MemorySelection |= CommandCodes.M_PROGRAM_REGION;

								break;
							}

							case 'C':
							case 'c': {
								m_MemorySelection |= CommandCodes.M_CFG_REGION;
								break;
							}
							case 'E':
							case 'e': {
								m_MemorySelection |= CommandCodes.M_EEDATA_REGION;
								break;
							}
							case 'I':
							case 'i': {
								m_MemorySelection |= CommandCodes.M_ID_REGION;
								break;
							}
							default: {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
								return(false);
							}

							}

						}

						break;
					} 

					case 'W':
					case 'w': {
						if (strChr.length() >= 2) {
							char WChar = strChr.charAt(1);
							// formatDeviceName runs for any -OW sub-letter before it is checked,
							// including unknown ones.
							formatDeviceName();

							switch (WChar) {
							case 'd': case 'D': {
								packInfo = strChr.substring(2);
								m_OperationFlags |= CommandCodes.DFP_VERSION_SWITCH;
								// A bare -OWD lists the available DFP versions and then ends
								// parsing with false. The OP_MISC code marks this as a listing,
								// not a parse error.
								if (packInfo.isEmpty()) {
									listDFPVersion();
									sharedData.setLastErrorCode(CommandCodes.OP_MISC);
									return false;

								} else {
									if (!checkForValidDFP(packInfo)) {
										sharedData.quitAndSendErrorCode("Invalid DFP. Provide Pack Name,Version and Vendor separated by commas and use -OWD to list DFP version e.g. -OWD\"PIC12-16F1xxx_DFP,1.2.63,Microchip\".",
												CommandCodes.INVALID_CMDLINE_ARG);
										return false;
									}
								}
								break;

							}

								case 'T':
								case 't':
									// -OWT does nothing unless a tool was selected by an earlier
									// -TP or -TS. With a selected tool outside the list it is
									// rejected. A bare -OWT lists versions and stops parsing with
									// OP_MISC, just as -OWD does.
									if(activeToolSelected){
										if(activeToolSelection.equalsIgnoreCase("ICD4")||activeToolSelection.equalsIgnoreCase("PM5PA")||activeToolSelection.equalsIgnoreCase("ICD5")|| 
										activeToolSelection.equalsIgnoreCase("ICE4")|| activeToolSelection.equalsIgnoreCase("PK4")||activeToolSelection.equalsIgnoreCase("PK5")||
										activeToolSelection.equalsIgnoreCase("PKOB4")||activeToolSelection.equalsIgnoreCase("SNAP")||activeToolSelection.equalsIgnoreCase("AICE")||activeToolSelection.equalsIgnoreCase("EDBG")||activeToolSelection.equalsIgnoreCase("MEDBG")||activeToolSelection.equalsIgnoreCase("NEDBG")||
										activeToolSelection.equalsIgnoreCase("PKBASIC")||activeToolSelection.equalsIgnoreCase("J32")){
										toolPackVersion = strChr.substring(2);
										m_OperationFlags |= CommandCodes.TOOL_PACK_VERSION_SWITCH;
										if (toolPackVersion.isEmpty()) {
										listToolPackVersion();
										sharedData.setLastErrorCode(CommandCodes.OP_MISC);
										return false;
										} 
										else{
										if (!checkForValidToolPack(toolPackVersion)) {
											sharedData.quitAndSendErrorCode("Invalid Tool Pack Version, use -OWT to list tool pack version e.g. -OWT1.x.xxx.",
												CommandCodes.INVALID_CMDLINE_ARG);
											return false;
										} 
									} 
							}
									else { 
										parseErrorMsg = sharedData.getStringFromBundle("IPECMD.TOOLPACK_SUPPORT");


										return(false);
									}
								}
								break;

							default: {
								parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_INPUT");
								return(false);
							}

							}

						}

						break;
					}

					case 'Z':
					case 'z': {
						m_OperationFlags |= CommandCodes.CRC32_CHECKSUM;
						break;
					}

					case 'X':
					case 'x': 
						if (m_OperationFlags > 0 && m_ChecksumSupport > 0) {
							m_ChecksumSupport |= CommandCodes.LEGACY_CHECKSUM;
							break;
						} else {
							m_ChecksumSupport |= CommandCodes.LEGACY_CHECKSUM;;
							break;
						}

					default: {

						break;
					}

					}// switch char
				break;
			}

			case 'p':
			case 'P': {
				// Part names are upper-cased unless they start with "AT" in any case. For example
				// "16f1829" becomes "16F1829", while "ATtiny817" keeps its case. An empty name is
				// rejected.
				if (strChr.length() < 2 || strChr.substring(0, 2).compareToIgnoreCase("AT") != 0) {
					strChr = strChr.toUpperCase();
				}

				if (strChr.length() <= 0) {
					parseErrorMsg = "\n\nEnter Part name";
					return(false);
				}
				m_DeviceString = strChr;
				break;
			}
			case 'q':
			case 'Q': {
				if (activeToolSelection.equalsIgnoreCase("PM3")) {
					sharedData.setQuitMode(true);
				} else if (activeToolSelection.equalsIgnoreCase("RICE") || activeToolSelection.equalsIgnoreCase("PK3")
						|| activeToolSelection.equalsIgnoreCase("ICD3") || activeToolSelection.equalsIgnoreCase("ICD4")
						|| activeToolSelection.equalsIgnoreCase("ICD5") || activeToolSelection.equalsIgnoreCase("ICE4")
						|| activeToolSelection.equalsIgnoreCase("PK4") || activeToolSelection.equalsIgnoreCase("PK5")
						|| activeToolSelection.equalsIgnoreCase("AICE") || activeToolSelection.equalsIgnoreCase("SNAP")
						|| activeToolSelection.equalsIgnoreCase("PKBASIC")) {
					parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch;
					return(false);
				}

				break;
			}
			case 'R':
			case 'r': {
				if (activeToolSelection.equalsIgnoreCase("PM3")) {
					m_OperationFlags |= CommandCodes.SAFE_MODE;
					// Only the exact words ON and OFF are accepted, in any case.
					if (strChr.equalsIgnoreCase("ON")) {
						m_SafeMode = true;
					} else if (strChr.equalsIgnoreCase("OFF")) {
						m_SafeMode = false;
					} else {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.VALID_SAFEMODE");
						return(false);
					}
				} else if (activeToolSelection.equalsIgnoreCase("RICE") || activeToolSelection.equalsIgnoreCase("PK3")
						|| activeToolSelection.equalsIgnoreCase("ICD3") || activeToolSelection.equalsIgnoreCase("ICD4")
						|| activeToolSelection.equalsIgnoreCase("ICD5") || activeToolSelection.equalsIgnoreCase("ICE4")
						|| activeToolSelection.equalsIgnoreCase("PK4") || activeToolSelection.equalsIgnoreCase("PK5")
						|| activeToolSelection.equalsIgnoreCase("SNAP") || activeToolSelection.equalsIgnoreCase("PKBASIC")) {
					parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch;
				}
				break;
			}
			case 's':
			case 'S': {
				m_OperationFlags |= CommandCodes.SQTP_SELECTED;
				m_SQTPNumFilePath = strChr;
				break;
			}
			case 't':
			case 'T': {
				// "-T" alone asks for the tool list. -TP<name> must pass validateToolName. -TS
				// needs a non-empty serial. Any other letter still marks a tool as required.
				if (strChr.length() == 0) {
					displayToolList = true;
				} else if (strChr.length() > 0) {
					char TChar = strChr.charAt(0);
					m_isToolMustFlag = true;
					switch (TChar) {
					case 'p':
					case 'P': {
						String progName = strChr.substring(1);
						if (validateToolName(progName)) {
							// This value drives every tool-specific check in later switches, so
							// tool-dependent switches placed before -TP see an empty selection.
							activeToolSelection = progName;
							activeToolSelected = true;
						} else {
							activeToolSelected = false;
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_PROG_NAME");
							return false;
						}

						break;
					}

					case 's':
					case 'S': {
						m_SnoSelected = true;
						String sno = strChr.substring(1);
						if (sno.length() <= 0) {
							activeToolSerialNo = "";
							activeToolSelected = false;
							parseErrorMsg = sharedData.getStringFromBundle("IPECMD.NO_SNO_EXIST");
							return false;
						}
						activeToolSerialNo = sno;
						activeToolSelected = true;

						break;
					}

					}

				}

				break;
			}
			case 'u':
            case 'U': {
                // Matching is case-sensitive and exact, so only the listed spellings work (for
                // example "la" or "LA", not "La"). Unmatched text is ignored without error.
                switch (strChr) {
                    case "la":
                    case "LA":
					isLaCmdActive = true;
					break;
                    case "le":
                    case "LE":
					isLeCmdActive = true;
					break;
                    case "sae":
                    case "SAE":
					isSaeCmdActive = true;
					break;
                    case "gae":
                    case "GAE":
					isGaeCmdActive = true;
					break;
					case "te":
					case "TE":
					isTeCmdActive = true;
					break;
                    case "de":
                    case "DE":			
					isDeCmdActive = true;
					break;
                    case "gfi":
                    case "GFI":
					isGfiCmdActive = true;
					break;              
					case "lp":
					case "Lp":
					isLpm5CmdActive = true;
					break;
					case "ps":
					case "PS":
					isPrgStatsCmdActive = true;
					break;
				         
					case "gl":
					case "GL":
                    isGetLogCmdActive = true;
					break;
                }
                break;
            }

			case 'V':
			case 'v': {
				if (activeToolSelection.equalsIgnoreCase("PM3")) {
					m_OperationFlags |= CommandCodes.VPP;
					// Like the other PM3 voltages, the value must be non-empty and parse as a
					// number before it is stored as text.
					if (strChr.length() <= 0) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_VOLTAGE");
						return(false);
					}
					if (!sharedData.isDouble(strChr)) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_VOLTAGE");
						return(false);
					}
					m_vppVoltage = strChr;
				} else if (activeToolSelection.equalsIgnoreCase("RICE") || activeToolSelection.equalsIgnoreCase("PK3")
						|| activeToolSelection.equalsIgnoreCase("ICD3") || activeToolSelection.equalsIgnoreCase("ICD4")
						|| activeToolSelection.equalsIgnoreCase("ICD5") || activeToolSelection.equalsIgnoreCase("ICE4")
						|| activeToolSelection.equalsIgnoreCase("PK4") || activeToolSelection.equalsIgnoreCase("PK5")
						|| activeToolSelection.equalsIgnoreCase("SNAP") || activeToolSelection.equalsIgnoreCase("PKBASIC")) {
					parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch;
					return(false);
				}
				break;
			}
			case 'w':
			case 'W': {
				if (activeToolSelection.equalsIgnoreCase("RICE") || activeToolSelection.equalsIgnoreCase("AICE")) {
					parseErrorMsg = sharedData.getStringFromBundle("IPECMD.POWER_NOTSUPPORTED_RI");
					return(false);
				}
				// RICE and AICE are refused above. Powering the target is also allowed with only a
				// serial number selected (-TS without -TP). The voltage text is stored without a
				// numeric check, and an empty value keeps the current one.
				if (activeToolSelection.equalsIgnoreCase("PM3") || activeToolSelection.equalsIgnoreCase("PK3")
						|| activeToolSelection.equalsIgnoreCase("ICD3") || activeToolSelection.equalsIgnoreCase("ICD4")
						|| activeToolSelection.equalsIgnoreCase("ICD5") || activeToolSelection.equalsIgnoreCase("ICE4")
						|| activeToolSelection.equalsIgnoreCase("PK4") || activeToolSelection.equalsIgnoreCase("PK5")
						|| activeToolSelection.equalsIgnoreCase("SNAP")
						|| (activeToolSelection.isEmpty() && !activeToolSerialNo.isEmpty())) {
					m_OperationFlags |= CommandCodes.POWERUP_TARGET;
					if (strChr.length() > 0)
						m_voltageValue = strChr;
				}
				break;
			}

			case 'x':
			case 'X': {
				if (activeToolSelection.equalsIgnoreCase("PM3")) {
					m_OperationFlags |= CommandCodes.VDD_MAX;
					if (strChr.length() <= 0) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_VOLTAGE");
						return(false);
					}
					if (!sharedData.isDouble(strChr)) {
						parseErrorMsg = sharedData.getStringFromBundle("IPECMD.INV_VOLTAGE");
						return(false);
					}
					m_vddMaxVoltage = strChr;
				} else if (activeToolSelection.equalsIgnoreCase("RICE") || activeToolSelection.equalsIgnoreCase("PK3")
						|| activeToolSelection.equalsIgnoreCase("ICD3") || activeToolSelection.equalsIgnoreCase("ICD4")
						|| activeToolSelection.equalsIgnoreCase("ICD5") || activeToolSelection.equalsIgnoreCase("ICE4")
						|| activeToolSelection.equalsIgnoreCase("PK4") || activeToolSelection.equalsIgnoreCase("PK5")
						|| activeToolSelection.equalsIgnoreCase("AICE") || activeToolSelection.equalsIgnoreCase("SNAP")
						|| activeToolSelection.equalsIgnoreCase("PKBASIC")) {
					parseErrorMsg = sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND") + " " + ch;
					return(false);
				}
				break;
			}

			} // switch ch
			} // if 0='-' or '/'
			} // for loop count

			return(result);

		} // parse_command_Line
}
