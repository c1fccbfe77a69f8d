package com.microchip.mplab.ipecmd.commandline;

import com.microchip.mplab.ipecmd.common.SharedData;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.mdbcore.sqtpenv.SQTPEnvironment;
import java.io.File;
import java.util.ArrayList;

public class CmdApp
{
	private IPELibrary ipeLibrary;
	private long m_OperationFlags;
	private int m_EnvironmentSelectionFlags;
	private int m_MemorySelectionFlags;
	private int m_ReadMemorySelectionFlags;
	private int m_VerifyMemorySelectionFlags;
	private String m_DeviceString = "";
	private boolean isMCP;
	private String m_FormatedDeviceString = "";
	private ArrayList connectedToolList;
	private boolean displayToolList;
	private String activeToolSelection = "";
	private String m_HexFilePath = "";
	private String m_SQTPNumFilePath = "";



	private SharedData sharedData;

	/* Following data is common to all processes */

	private String parseErrorMsg = "";
// Memory selected for various operations.
	private int m_MemorySelection;



	// AVR Power Supply setting
	private int m_ICD4_or_PK4_Setting;

// PICOB+KEY - Flag setting (KitID & KitVersion)
// Atmel ICE - JTAG communication
// AVR - Application ID
	private int m_AVRSAMSupport;


	//ICD3/PM3 Specific flag
	private int m_SPLSettingSupport ;

	//Take care of Atmel Ice/J-32/PICOB Specific flag - JTAG communication
	private int m_JTAGComnSupport ;
	private int m_AVR_HighVoltageActivation ;
// If user needs to erase device
	private int m_ChipEraseSupport;

	private int m_DFPSettingSupport;
	private int m_ChecksumSupport;
	private int m_OTPPgmmingSupport;
	private int m_PTGImage;

	/**
	 * Returns false only for an empty name; every other name sets m_FormatedDeviceString to a
	 * family prefix plus the typed name, e.g. "16F877A" becomes "PIC16F877A" and "33FJ128GP706"
	 * becomes "dsPIC33FJ128GP706". The branch order matters, because each prefix test runs only if
	 * no earlier one matched.
	 */
	private boolean formatDeviceName()
	{
		boolean nextConversionStep = true;
		String DeviceString;
		DeviceString = "";

		if (m_DeviceString.length() == 0)
		{
			return false;
		}

		//Parse for DsPIC
		if ((((m_DeviceString.charAt(0) == '3') && (m_DeviceString.charAt(1) == '3')) || ((m_DeviceString.charAt(0) == '3') && (m_DeviceString.charAt(1) == '0'))))
		{
			DeviceString = "dsPIC";
		} //Serial EEPROM part numbers keep their name without a prefix
		else if ((m_DeviceString.substring(0, 4).compareToIgnoreCase("25LC") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("25C") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("25A") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("93A") == 0) ||
			(m_DeviceString.substring(0, 4).compareToIgnoreCase("93LC") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("93C") == 0) ||
			(m_DeviceString.substring(0, 4).compareToIgnoreCase("24FC") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("24A") == 0) ||
			(m_DeviceString.substring(0, 4).compareToIgnoreCase("24LC") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("24C") == 0) ||
			(m_DeviceString.substring(0, 4).compareToIgnoreCase("11AA") == 0) ||
			(m_DeviceString.substring(0, 4).compareToIgnoreCase("11LC") == 0))
		{
			//Do nothing
		} //Other 25xx and 19xx parts get the MCP prefix
		else if ((m_DeviceString.substring(0, 2).compareToIgnoreCase("25") == 0) ||
			(m_DeviceString.substring(0, 2).compareToIgnoreCase("19") == 0))
		{
			if (m_DeviceString.substring(0, 4).compareToIgnoreCase("25LC") == 0 && m_DeviceString.substring(0, 3).compareToIgnoreCase("25A") == 0)
			{
				//Do nothing
			}
			else
			{
				DeviceString = "MCP";
				// isMCP is only ever set here, never cleared.
				isMCP = true;
			}
		} //PS parts keep their name
		else if (m_DeviceString.substring(0, 2).compareToIgnoreCase("PS") == 0)
		{
			//Do nothing
		} //Take care of rfPIC12xxx
		else if ((m_DeviceString.substring(0, 5).compareToIgnoreCase("RFPIC") == 0))
		{
			DeviceString = "rfPIC";
			// The typed "RFPIC" letters are stripped so the prefix comes out in the "rfPIC" casing
			// whatever case the user typed.
			m_DeviceString = m_DeviceString.substring(5);
		} //Rename MCV and SST and others to avoid adding a PIC prefix.
		else if ((m_DeviceString.substring(0, 3).compareToIgnoreCase("MCV") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("SST") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("HCS") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("MCS") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("WBZ") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("WLR") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("CEC") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("MEC") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("EEC") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("DEC") == 0) ||
			(m_DeviceString.substring(0, 3).compareToIgnoreCase("LAN") == 0) ||
			(m_DeviceString.substring(0, 2).compareToIgnoreCase("34") == 0))
		{
			;//Do nothing
		} //Take care of the AT/AV prefixed Atmel devices
		else if (m_DeviceString.substring(0, 2).compareToIgnoreCase("AT") == 0 ||
			(m_DeviceString.substring(0, 2).compareToIgnoreCase("AV") == 0))
		{
			// AT/AV names get no prefix. They are replaced by the formatted form only when
			// formatATDeviceName returns non-null; otherwise they pass through unchanged.
			String s = formatATDeviceName(m_DeviceString);
			if (s != null)
			{
				m_DeviceString = new String(s);
			}
		}
		else if (m_DeviceString.substring(0, 3).compareToIgnoreCase("USB") == 0)
		{
			//Do Nothing
		} //Generic PIC prefix if name is generic
		else
		{
			DeviceString = "PIC";
		}

		if (nextConversionStep)
		{
			m_FormatedDeviceString = DeviceString + m_DeviceString;
		}

		return nextConversionStep;
	}

	/**
	 * The tool entry is split on ':'. The serial is the second field minus its first character.
	 * The name comes from the first field, trimmed, with its last five characters removed, then
	 * mapped to a short tool code. An unknown name gives "INVD", and null or empty input gives "".
	 */
	private String getSerialNoOrName(String indata, boolean getSerialNum)
	{
		String outname = "";
		String splitArr[] = null;

		// retrieve tool serial.
		// convert the indata into a string array using ":" as divider
		if (indata == null || indata.equals(""))
		{
			return outname;
		}

		splitArr = indata.split(":");
		if (splitArr != null)
		{
			if (getSerialNum)
			{
				outname = splitArr[1].substring(1);
			}
			else
			{
				String tool = splitArr[0].trim().substring(0, splitArr[0].trim().length() - 5);
				if (tool.contains("Real ICE"))
				{
					outname = "RICE";
				}
				else if (tool.contains("PICkit3"))
				{
					outname = "PK3";
				}
				else if (tool.contains("ICD 3"))
				{
					outname = "ICD3";
				}
				else if (tool.equalsIgnoreCase("PKOB nano"))
				{
					outname = "NEDBG";
				}
				else if (tool.contains("PM3"))
				{
					outname = "PM3";
				}
				else if (tool.contains("PKOB") && !tool.contains("PKOB4"))
				{
					outname = "PKOB";
				}
				else if (tool.contains("PKOB SKDE"))
				{
					outname = "PKOS";
				}
				else if (tool.contains("PICkit2"))
				{
					outname = "PK2";
				}
				else if (tool.contains("ICD 4"))
				{
					outname = "ICD4";
				}
				else if (tool.contains("ICD 5"))
				{
					outname = "ICD5";
				}
				else if (tool.contains("ICE 4"))
				{
					outname = "ICE4";
				}
				else if (tool.contains("PICkit 4"))
				{
					outname = "PK4";
				}
				else if (tool.contains("PICkit 5"))
				{
					outname = "PK5";
				}
				else if (tool.contains("Atmel-ICE"))
				{
					outname = "AICE";
				}
				else if (tool.contains("Snap"))
				{
					outname = "SNAP";
				}
				else if (tool.contains("PKOB4") || tool.contains("PKoB4"))
				{
					outname = "PKOB4";
				}
				else if (tool.equalsIgnoreCase("EDBG"))
				{
					outname = "EDBG";
				}
				else if (tool.equalsIgnoreCase("mEDBG"))
				{
					outname = "MEDBG";
				}
				else if (tool.equalsIgnoreCase("J-32"))
				{
					outname = "J32";
				}
				else if (tool.equalsIgnoreCase("PICkit Basic"))
				{
					outname = "PKBASIC";
				}
				else if (tool.equalsIgnoreCase("PM5 Program Adapter"))
				{
					outname = "PM5PA";
				}
				else if (tool.equalsIgnoreCase("PM5"))
				{
					outname = "PM5";
				}
				else
				{
					outname = "INVD";
				}
			}
		}
		return outname;
	}

	/**
	 * True when any bit of nMask is set in the flag word. The test is "> 0", so a match on the
	 * sign bit alone reads as not set. The same holds for the helpers below.
	 */
	private boolean isICD4_or_PK4_FlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_ICD4_or_PK4_Setting & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isChipErase_FlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_ChipEraseSupport & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isAVRSettingFlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_AVRSAMSupport & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isJTAGComnFlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_JTAGComnSupport & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isHighVoltageActivationSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_AVR_HighVoltageActivation & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isSPLMemorySettingFlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_SPLSettingSupport & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isCustomDFPPathSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_DFPSettingSupport & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isChecksumSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_ChecksumSupport & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean IsPTGImageFlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_PTGImage & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isOTPPgmmingSupport(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_OTPPgmmingSupport & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isEnvironmentFlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_EnvironmentSelectionFlags & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	/**
	 * Help and version switches count as a miscellaneous command only when the last error code is
	 * OP_MISC.
	 */
	public boolean isMiscelleneousCommand()
	{
		boolean bMisc = false;
		if ((isOperationFlagSet(CommandCodes.DISPLAY_PM3_HELP)
			|| isOperationFlagSet(CommandCodes.DISPLAY_TOOLS_HELP)
			|| isOperationFlagSet(CommandCodes.DISPLAY_IPECMD_HELP)
			|| isOperationFlagSet(CommandCodes.DFP_VERSION_SWITCH)
			|| isOperationFlagSet(CommandCodes.TOOL_PACK_VERSION_SWITCH))
			&& sharedData.getLastErrorCode() == CommandCodes.OP_MISC)
		{
			bMisc = true;
		}
		return bMisc;
	}

	private boolean isOperationFlagSet(long nMask)
	{
		boolean bFlagSet = false;
		if ((m_OperationFlags & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isMemoryRegionFlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_MemorySelectionFlags & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isReadMemoryRegionFlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_ReadMemorySelectionFlags & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isVerifyMemoryRegionFlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_VerifyMemorySelectionFlags & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	private boolean isUserSelectedMemoryRegionFlagSet(int nMask)
	{
		boolean bFlagSet = false;
		if ((m_MemorySelection & nMask) > 0)
		{
			bFlagSet = true;
		}
		return bFlagSet;
	}

	/**
	 * With the environment switch, the device comes from the environment file after a conflict
	 * check. Otherwise it comes from the command line. In both cases initApplication then starts
	 * the application for m_FormatedDeviceString.
	 */
	private boolean initializeTargetSystem()
	{
		boolean bContinue = true;

		if (isOperationFlagSet(CommandCodes.ENVIRONMENT_SET))
		{
			if (!checkEnvironmentConflict())
			{
				//some conflict error while using -l switch
				sharedData.quitAndSendErrorCode(parseErrorMsg, CommandCodes.INVALID_CMDLINE_ARG);
				return false;
			}

			if (setDeviceNameFromEnvironmentFile())
			{
				bContinue = true;
			}
		}
		else
		{
			//If command line does not contain a device name
			if (formatDeviceName() == false)
			{
				//If the -QT switch is selected, the device name is not needed.
				if (displayToolList)
				{
					// Listing tools needs no device, so the run quits with OP_MISC once the list
					// is shown.
					connectedToolList = ipeLibrary.queryToolList();

					displayToolList();

					sharedData.quitAndSendErrorCode("", CommandCodes.OP_MISC);

					return false;
				}
				else if (checkFakeAssemblyRequirement())
				{
					;//do nothing
				}
				else
				{
					sharedData.quitAndSendErrorCode("Device is not selected", CommandCodes.OPFAILURE);
					return false;
				}


			}
			else if ((activeToolSelection.equalsIgnoreCase("PM5PA") || activeToolSelection.equalsIgnoreCase("PM5")))
                {
                	// PM5 and PM5PA use a PTG folder under the user's home directory, which is
                	// created if missing. If it cannot be created, this method returns false
                	// without sending an error code.
                	String ptg_image_path = System.getProperty("user.home") + "/PTG";
                	File f =new File(ptg_image_path);
                	if(!f.exists())
                    {
                    	if(!f.mkdir())
                    	{
                    		return false;
                    	}
                    }
                	// The environment name is the formatted device name, so formatDeviceName must
                	// already have run.
                	sharedData.setCoreParameters("environment.location",ptg_image_path);
                    sharedData.setCoreParameters("environmentname",m_FormatedDeviceString);
                }
		} //end else

		/*
		 * This initializes the application again.
		 * need target device string
		 * Result is a running application and initialized device
		 */
		if (!initApplication(m_FormatedDeviceString))
		{
			sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.DEVICENOTFOUND") + m_FormatedDeviceString + "\n" + sharedData.getStringFromBundle("IPECMD.DFPWARNING"), CommandCodes.INVALID_CMDLINE_ARG);
			return false;
		}

		// ARM scripts are initialized only when a chip-erase key or type, or device actions, were
		// requested.
		if (ipeLibrary.isARMDeviceInAssembly())
		{
			if (isChipErase_FlagSet(CommandCodes.CHIPERASE_KEY) || isChipErase_FlagSet(CommandCodes.CHIPERASE_TYPE) || isOperationFlagSet(CommandCodes.DEVICE_ACTIONS))
			{
				ipeLibrary.initScript();
			}
		}

		return bContinue;
	}

	/*
     * This function will process commands from the command line
     * for SQTP
     *
     * @param - None
     * @return - status (Boolean - returns boolean indicating if SQTP processing was successful or not)
     */
	public boolean ProcessSQTP()
	{
		boolean loadSqtp = true;

		if (isOperationFlagSet(CommandCodes.SQTP_SELECTED) &&
			!isEnvironmentFlagSet(CommandCodes.M_ENV_SAVE) &&
			!m_SQTPNumFilePath.equals(""))
		{
			SQTPEnvironment.SQTPError sError = ipeLibrary.loadSQTPFile(m_SQTPNumFilePath);
			if (sError == SQTPEnvironment.SQTPError.FILE_EXHAUSTED)
			{
				sharedData.quitAndSendErrorCode("No more SQTP numbers are available in the selected file", CommandCodes.OPFAILURE);
				return false;
			}
			else if (sError == SQTPEnvironment.SQTPError.INVALID_FILE)
			{
				sharedData.quitAndSendErrorCode("Invalid SQTP File", CommandCodes.OPFAILURE);
				return false;
			}
			else if (sError == SQTPEnvironment.SQTPError.INVALID_USER_PARAMETER)
			{
				sharedData.quitAndSendErrorCode("Failed to load SQTP file", CommandCodes.OPFAILURE);
				return false;
			}
			else if (sError == SQTPEnvironment.SQTPError.OTHER_ERROR)
			{
				sharedData.quitAndSendErrorCode("Failed to load SQTP file", CommandCodes.OPFAILURE);
				return false;
			}
			else if (sError == SQTPEnvironment.SQTPError.SUCCESS)
			{
				sharedData.IPEPrint("SQTP file loaded successfully");
				return true;
			}
			else if (sError == SQTPEnvironment.SQTPError.NO_FILE_FOUND)
			{
				sharedData.quitAndSendErrorCode("No file found", CommandCodes.OPFAILURE);
				return false;
			}
		}
		return loadSqtp;
	}

	/*
     * This function loads the next SQTP sequence from the SQTP file
     *
     * @param - None
     * @return - status (Boolean - returns boolean indicating if SQTP file was  loaded successfully or not)
     */
	public boolean UpdateSQTPFileIfProgramSuccess()
	{
		boolean loadSqtp = true;

		if ((isOperationFlagSet(CommandCodes.SQTP_SELECTED) ||
			isEnvironmentFlagSet(CommandCodes.M_ENV_LOAD)) &&
			!m_SQTPNumFilePath.equals(""))
		{
			SQTPEnvironment.SQTPError sError = ipeLibrary.loadNextSQTPSequence(m_SQTPNumFilePath);
			if (sError == SQTPEnvironment.SQTPError.FILE_EXHAUSTED)
			{
				sharedData.quitAndSendErrorCode("No more SQTP numbers are available in the selected file", CommandCodes.OPFAILURE);
				return false;
			}
			else if (sError == SQTPEnvironment.SQTPError.INVALID_FILE)
			{
				sharedData.quitAndSendErrorCode("Invalid SQTP File", CommandCodes.OPFAILURE);
				return false;
			}
			else if (sError == SQTPEnvironment.SQTPError.INVALID_USER_PARAMETER)
			{
				sharedData.quitAndSendErrorCode("Failed to load SQTP file", CommandCodes.OPFAILURE);
				return false;
			}
			else if (sError == SQTPEnvironment.SQTPError.OTHER_ERROR)
			{
				sharedData.quitAndSendErrorCode("Failed to load SQTP file", CommandCodes.OPFAILURE);
				return false;
			}
			else if (sError == SQTPEnvironment.SQTPError.SUCCESS)
			{
				sharedData.IPEPrint("SQTP file loaded successfully");
				return true;
			}
			else if (sError == SQTPEnvironment.SQTPError.NO_FILE_FOUND)
			{
				sharedData.quitAndSendErrorCode("No file found", CommandCodes.OPFAILURE);
				return false;
			}
		}
		return loadSqtp;
	}

	/**
	 * Returns true when export and hex transfer are not both requested. Otherwise it loads the hex
	 * files, prints any requested checksums, loads SQTP, exports the golden file and quits the
	 * run.
	 */
	private boolean generateGoldenFiles()
	{
		
		boolean bLoadSuccess = true;
		if (isOperationFlagSet(CommandCodes.EXPORT_INTO_HEX) && isOperationFlagSet(CommandCodes.TRANSFER_HEX_FILE))
		{
			ArrayList<String> arrFileList = new ArrayList<>();
			// Several hex files may be joined with ';'. split returns an empty array only when the
			// path holds nothing but separators, e.g. ";;", and then the raw path is loaded as a
			// single entry.
			String[] s = m_HexFilePath.split(";");
			if (s.length > 0)
			{
				for (String s1 : s)
				{
					arrFileList.add(s1);
				}
			}
			else
			{
				arrFileList.add(m_HexFilePath);
			}

			int nLoadFileType = ipeLibrary.loadHexFile(arrFileList, false);
			// loadHexFile returns -1 for an invalid file and 1 when the debug bit is set in the
			// hex file.
			if (nLoadFileType == -1)
			{
				//invalid hex file
				sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.INV_HEXFILE"), CommandCodes.FILE_OPEN_ERROR);
				return false;
			}
			else if (nLoadFileType == 1)
			{
				//dbg bit set in hex file
				if (!isOperationFlagSet(CommandCodes.NOCLEAR_DEBUG_BIT))
				{
					//abort operation
					sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.DBG_WARNING"), CommandCodes.OPFAILURE);
					return false;
				}
				else
				{
					//dbg warning
					sharedData.printScreen("IPECMD.DBG_WARNING_CONT");
				}
			}

			//checksum display
			if (isOperationFlagSet(CommandCodes.DISPLAY_CHECKSUM))
			{
				String checksum = ipeLibrary.getChecksum();

				if (checksum.compareToIgnoreCase("N/A") == 0)
				{
					sharedData.printScreen("IPECMD.NOSUPPORT_CSM_DISP");
				}
				else
				{
					sharedData.IPEPrint("Checksum = " + checksum);
				}
			}


			//CRC32 FlASH
			if (isOperationFlagSet(CommandCodes.CRC32_CHECKSUM))
			{
				// The whole path string is used here, so with several ';'-joined files it names no
				// file and no CRC32 is printed.
				File flashFile = new File(m_HexFilePath);

				if (flashFile.exists())
				{
					String crcCheckSum = ipeLibrary.getcrc32FileChecksum(flashFile);
					if (crcCheckSum.compareToIgnoreCase("N/A") == 0)
					{
						sharedData.printScreen("IPECMD.NOSUPPORT_CSM");
					}
					else
					{
						sharedData.IPEPrint("CRC32 = " + crcCheckSum);
					}
				}

			}
			//Load SQTP File if SQTP option is selected
			if(!ProcessSQTP())
			{
				return false;
			}

			// Drops the last four characters (the ".hex" extension) and appends "testIO.hex", so
			// "app.hex" is exported as "apptestIO.hex".
			String generateGoldenfile_path = m_HexFilePath.substring(0,m_HexFilePath.length() - 4) + "testIO.hex";
			ipeLibrary.exportHexFile(generateGoldenfile_path);
			sharedData.IPEPrint("Exported to : " + generateGoldenfile_path);

			// The run ends here with OPSUCCESS. The false return tells the caller not to go on to
			// device operations.
			sharedData.quitAndSendErrorCode("", CommandCodes.OPSUCCESS);
			return false;
		}

		return bLoadSuccess;
	}


}
