package com.microchip.mplab.ipecmd.commandline;

import com.microchip.mplab.ipecmd.common.SharedData;
import com.microchip.mplab.ipelib.IPELibrary;
import java.io.File;

public class CmdApp {
	private IPELibrary ipeLibrary;
	private String m_DeviceString = "";
	private String m_FormatedDeviceString = "";
	private String activeToolSelection = "";
	private String m_SQTPNumFilePath = "";

	private String m_EnvironmentString = "";

	private SharedData sharedData;
	private String parseErrorMsg = "";
	private String pm3Path4mCard = "";
	private boolean m_SafeMode = false;

	// save environment fields
	private String saveEnv_Desc = "None";
	private String saveEnv_MiscFile = "";
	private boolean exe_flag = false;
	private File envFile;

	private boolean BigA = false;

	private boolean performUpdateFirmware() {
		boolean success = true;

		// Returns true when firmware download is not requested.
		if (isOperationFlagSet(CommandCodes.DOWNLOAD_FIRMWARE)) {
			success = ipeLibrary.justConnect();
		}

		return success;
	}

	private boolean setDeviceNameFromEnvironmentFile() {
		boolean success = false;

		if (isOperationFlagSet(CommandCodes.ENVIRONMENT_SET)) {
			// formatDeviceName is tried first; the environment file is read only when it fails,
			// and the default device only when both fail, so this method returns true whenever
			// ENVIRONMENT_SET is on.
			if (!formatDeviceName() && !getDeviceNameForLoadEnv()) {
				// no device could be determined, a default device is chosen here
				m_FormatedDeviceString = "PIC18F4580";
			}
			success = true;
		}

		return success;

	}

	private boolean getDeviceNameForLoadEnv() {
		boolean success = false;
		int sepLoc = -1;

		if (isEnvironmentFlagSet(CommandCodes.M_ENV_LOAD)) {
			// An empty environment string throws StringIndexOutOfBoundsException here.
			char envCardIdentifier = m_EnvironmentString.charAt(0);
			if ((envCardIdentifier == 'C') || (envCardIdentifier == 'c')) {
				String ext = sharedData.getExtention(m_EnvironmentString.substring(1));
				if ((ext == null) || ((ext.compareToIgnoreCase("pm3") != 0) && (ext.compareToIgnoreCase("pen") != 0))) {
					// a directory was given: look for <dir>/<dirname>.pm3 or .pen
					sepLoc = m_EnvironmentString.substring(1).replace("\\", "/").lastIndexOf('/');
					String envFileName = m_EnvironmentString.substring(1).substring(sepLoc + 1);
					envFile = new File(m_EnvironmentString.substring(1) + "/" + envFileName + ".pm3");
					if (envFile.exists()) {
						m_FormatedDeviceString = ipeLibrary.getDeviceNameInEnv(m_EnvironmentString.substring(1) + "/" + envFileName
								+ ".pm3");
					} else if (!exe_flag) {
						envFile = new File(m_EnvironmentString.substring(1) + "/" + envFileName + ".pen");
						if (envFile.exists()) {
							m_FormatedDeviceString = ipeLibrary.getDeviceNameInEnv(m_EnvironmentString.substring(1) + "/" + envFileName
									+ ".pen");
						} else {
							sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
							return false;
						}
					}
				} else {
					m_FormatedDeviceString = ipeLibrary.getDeviceNameInEnv(m_EnvironmentString.substring(1));
				}

				// An empty device name ends the run with OPFAILURE.
				if (m_FormatedDeviceString.equals("")) {
					sharedData.quitAndSendErrorCode("", CommandCodes.OPFAILURE);
					return false;
				}
				success = true;
			}
		}
		return success;
	}

	private boolean checkLoadEnvironmentEnabled() {
		boolean success = false;

		if (isOperationFlagSet(CommandCodes.ENVIRONMENT_SET) && isEnvironmentFlagSet(CommandCodes.M_ENV_LOAD)) {
			success = true;
		}

		return success;
	}

	/**
	 * @return false if a conflict was found and parseErrorMsg holds the
	 *         message; otherwise true
	 */
	private boolean checkEnvironmentConflict() {
		boolean success = true;

		if (isOperationFlagSet(CommandCodes.ENVIRONMENT_SET)) {
			if (isEnvironmentFlagSet(CommandCodes.M_ENV_SAVE)) {
				if (m_DeviceString.length() == 0) {
					parseErrorMsg = "Could not find device.";
					success = false;
				}

				// Both checks run, so when both fail parseErrorMsg holds the hex-file message, not
				// the device one.
				if (!isOperationFlagSet(CommandCodes.TRANSFER_HEX_FILE)) {
					parseErrorMsg = "A hex file must be selected when saving an environment.";
					success = false;
				}
			} else if (isEnvironmentFlagSet(CommandCodes.M_ENV_COPY) || isEnvironmentFlagSet(CommandCodes.M_ENV_DELETE)
					|| isEnvironmentFlagSet(CommandCodes.M_ENV_LOAD)) {
				// no other options are checked for copy/delete/load
			} else if (isEnvironmentFlagSet(CommandCodes.M_ENV_VIEW)) {
				// no conflicts when doing a view
			}
		}
		return success;
	}

	private String setPlatformToolID() {
		String platformToolID = "";
		// Returns "" and changes nothing when there is no library or no tool selection.
		if ((ipeLibrary != null) && !activeToolSelection.isEmpty()) {
			// the platform meta now exists, we need to set the tool id.
			platformToolID = ipeLibrary.getPlatformToolIDFromActualTool(activeToolSelection);
			// The meta must be set before it is read back; the ID stored and returned is the one
			// the meta reports, which may differ from the one requested.
			ipeLibrary.setPlatformMeta(platformToolID);
			// now we need to pull back from the ipe library the settings for
			// the Platform Meta
			// and add ipe library information to SessionInfo
			platformToolID = ipeLibrary.GetPlatformMeta().getID();
			sharedData.setCoreParameters("tool.id", platformToolID);
			// Pushes the updated core parameters, including tool.id, into the session.
			ipeLibrary.setCorePropertiesInSession(sharedData.getCoreParameters());
		}
		return platformToolID;
	}

	private boolean performEnvironmentProcess() {
		int envCardIdentifier;
		int sepLoc = 0;
		String source = "none";
		String destination = "none";
		String sourceEnv = null;
		String destEnv = null;
		// success starts as the SQTP session result and is returned unchanged when no environment
		// action below runs.
		boolean success = ipeLibrary.createSQTPEnvironmentSession();

		// The environment actions are exclusive and tested in the order copy, load, save, delete,
		// view.
		if (isOperationFlagSet(CommandCodes.ENVIRONMENT_SET)) {
			if (isEnvironmentFlagSet(CommandCodes.M_ENV_COPY)) {
				// Copy here
				// 1. find the "*" in the environment string
				for (int i = 0; i < m_EnvironmentString.length(); i++) {
					if (m_EnvironmentString.charAt(i) == '*') {
						sepLoc = i;
						break;
					}
				}

				sourceEnv = m_EnvironmentString.substring(0, sepLoc);
				destEnv = m_EnvironmentString.substring(sepLoc + 1);

				// The first character picks the branch ('C'/'c' or 'P'/'p') and is dropped from
				// the path; any other letter matches no branch. An empty string throws
				// StringIndexOutOfBoundsException at charAt(0).
				envCardIdentifier = sourceEnv.charAt(0);
				if ((envCardIdentifier == 'C') || (envCardIdentifier == 'c')) {
					String ext = sharedData.getExtention(sourceEnv);
					if ((ext != null) && ((ext.compareToIgnoreCase("pm3") == 0) || (ext.compareToIgnoreCase("pen") == 0))) {
						envFile = new File(sourceEnv.substring(1));
						if (envFile.exists()) {
							source = sourceEnv.substring(1);
							sourceEnv = sourceEnv.substring(1);
						} else {
							sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
							return false;
						}
					} else {
						int sepLoc1 = sourceEnv.substring(1).replace("\\", "/").lastIndexOf('/');
						String envFileName1 = sourceEnv.substring(1).substring(sepLoc1 + 1);
						envFile = new File(sourceEnv.substring(1) + "/" + envFileName1 + ".pm3");
						if (envFile.exists()) {
							source = sourceEnv.substring(1) + "/" + envFileName1 + ".pm3";
							sourceEnv = sourceEnv.substring(1) + "/" + envFileName1 + ".pm3";
						} else if (!exe_flag) {
							envFile = new File(sourceEnv.substring(1) + "/" + envFileName1 + ".pen");
							if (envFile.exists()) {
								source = sourceEnv.substring(1) + "/" + envFileName1 + ".pen";
								sourceEnv = sourceEnv.substring(1) + "/" + envFileName1 + ".pen";
							} else {
								sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
								return false;
							}
						}
					}
				} else if ((envCardIdentifier == 'P') || (envCardIdentifier == 'p')) {
					// 'P' entries are accepted only with the PM3 tool selected.
					if (!activeToolSelection.equalsIgnoreCase("PM3")) {
						sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND"),
								CommandCodes.OPFAILURE);
						return false;
					}
					String ext = sharedData.getExtention(sourceEnv);
					if ((ext != null) && (ext.compareToIgnoreCase("pm3") == 0)) {
						source = sourceEnv.substring(1);
						// For the card, sourceEnv becomes the fixed "MPLAB PM3 Card" marker and
						// the path goes in source.
						sourceEnv = "MPLAB PM3 Card";
					} else if ((ext != null) && (ext.compareToIgnoreCase("pen") == 0)) {
						sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
						return false;
					} else {
						envFile = new File(sourceEnv);
						// Without an extension the card entry is taken as "<name>/<name>.pm3".
						source = sourceEnv.substring(1) + "/" + sourceEnv.substring(1) + ".pm3";
						sourceEnv = "MPLAB PM3 Card";
					}
				}

				envCardIdentifier = destEnv.charAt(0);
				if ((envCardIdentifier == 'C') || (envCardIdentifier == 'c')) {
					// A 'C' destination must be an existing path; destination stays "none" in this
					// case.
					envFile = new File(destEnv.substring(1));
					if (envFile.exists()) {
						destEnv = destEnv.substring(1);
					} else {
						sharedData.quitAndSendErrorCode("Destination directory does not exists", CommandCodes.OPFAILURE);
						return false;
					}
				} else if ((envCardIdentifier == 'P') || (envCardIdentifier == 'p')) {
					if (!activeToolSelection.equalsIgnoreCase("PM3")) {
						sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.ILLEGAL_COMMAND"), CommandCodes.OPFAILURE);
						return false;
					}
					destination = destEnv.substring(1);
					destEnv = "MPLAB PM3 Card";
				}
				success = ipeLibrary.copyEnvironment(sourceEnv, destEnv, source, destination);
			} else if (isEnvironmentFlagSet(CommandCodes.M_ENV_LOAD)) {
				envCardIdentifier = m_EnvironmentString.charAt(0);
				if ((envCardIdentifier == 'C') || (envCardIdentifier == 'c')) {
					String envStr = m_EnvironmentString.substring(1);

					String ext = sharedData.getExtention(envStr);
					if ((ext != null) && ((ext.compareToIgnoreCase("pm3") == 0) || (ext.compareToIgnoreCase("pen") == 0))) {
						envFile = new File(envStr);
						if (envFile.exists()) {
							success = ipeLibrary.loadEnvironment(envStr);
						} else {
							sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
							return false;
						}
					} else {
						int sepLoc1 = m_EnvironmentString.substring(1).replace("\\", "/").lastIndexOf('/');
						String envFileName1 = m_EnvironmentString.substring(1).substring(sepLoc1 + 1);
						envFile = new File(envStr + "/" + envFileName1 + ".pm3");
						if (envFile.exists()) {
							success = ipeLibrary.loadEnvironment(envStr + "/" + envFileName1 + ".pm3");
						} else if (!exe_flag) {
							envFile = new File(envStr + "/" + envFileName1 + ".pen");
							if (envFile.exists()) {
								success = ipeLibrary.loadEnvironment(envStr + "/" + envFileName1 + ".pen");
							} else {
								sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
								return false;
							}
						}
					}
				} else if ((envCardIdentifier == 'P') || (envCardIdentifier == 'p')) {
					source = "MPLAB PM3 Card/" + m_EnvironmentString.substring(1);
					success = ipeLibrary.loadEnvironment(pm3Path4mCard);
				}

				// Runs for both 'C' and 'P' loads; with the PM3 tool, and BigA clear, the loaded
				// image is sent to the programmer and a failed transfer ends the run.
				if (activeToolSelection.equalsIgnoreCase("PM3") && !BigA && !ipeLibrary.transferImageToPM3()) {
					sharedData.quitAndSendErrorCode("Unable to Transfer the Image", CommandCodes.OPFAILURE);
					return false;
				}
			} else if (isEnvironmentFlagSet(CommandCodes.M_ENV_SAVE)) {
				boolean isPM3 = false;
				String fileNameToSave = "";
				String sqtpFilePath = "";
				if (isOperationFlagSet(CommandCodes.SQTP_SELECTED)) {
					sqtpFilePath = m_SQTPNumFilePath;
				}

				String ext = sharedData.getExtention(m_EnvironmentString.substring(1));

				// isPM3 starts from the active tool, then an explicit .pm3 or .pen extension
				// overrides it.
				isPM3 = true;
				if (!activeToolSelection.equalsIgnoreCase("PM3")) {
					isPM3 = false;
				}
				if (ext != null) {
					if ((ext.compareToIgnoreCase("pm3") == 0)) {
						isPM3 = true;
					} else if ((ext.compareToIgnoreCase("pen") == 0)) {
						isPM3 = false;
					}
				}

				String envStr = m_EnvironmentString.substring(1);
				File saveEnvFile = new File(envStr);
				// getParent returns null for a bare name with no directory part.
				String path = saveEnvFile.getParent();
				if ((ext != null)
						&& ((ext.compareToIgnoreCase("pm3") == 0) || (ext.compareToIgnoreCase("pen") == 0))) {
					// Only names ending in .pm3 or .pen go through getFileNameOnly; any other name
					// is passed as given.
					fileNameToSave = sharedData.getFileNameOnly(saveEnvFile.getName());
				} else {
					fileNameToSave = saveEnvFile.getName();
				}

				envCardIdentifier = m_EnvironmentString.charAt(0);
				if ((envCardIdentifier == 'C') || (envCardIdentifier == 'c')) {
					success = ipeLibrary.saveEnvironment(path, fileNameToSave, isPM3, sqtpFilePath, saveEnv_MiscFile,
							saveEnv_Desc);
				} else if ((envCardIdentifier == 'P') || (envCardIdentifier == 'p')) {
					// .pen files cannot be saved to the card; only .pm3 is allowed there.
					if ((ext != null) && (ext.compareToIgnoreCase("pen") == 0)) {
						sharedData.quitAndSendErrorCode(sharedData.getStringFromBundle("IPECMD.NO_PENFILE"), CommandCodes.OPFAILURE);
						return false;
					}
					destination = "MPLAB PM3 Card/" + m_EnvironmentString.substring(1);
					success = ipeLibrary.saveEnvironment(destination, fileNameToSave, isPM3, sqtpFilePath, saveEnv_MiscFile,
							saveEnv_Desc);
				}
			} else if (isEnvironmentFlagSet(CommandCodes.M_ENV_DELETE)) {
				envCardIdentifier = m_EnvironmentString.charAt(0);
				if ((envCardIdentifier == 'C') || (envCardIdentifier == 'c')) {
					String envStr = m_EnvironmentString.substring(1);

					String ext = sharedData.getExtention(envStr);
					if ((ext != null) && ((ext.compareToIgnoreCase("pm3") == 0) || (ext.compareToIgnoreCase("pen") == 0))) {
						envFile = new File(envStr);
						if (envFile.exists()) {
							success = ipeLibrary.deleteEnvironment(envStr);
						} else {
							sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
							return false;
						}
					} else {
						int sepLoc1 = m_EnvironmentString.substring(1).replace("\\", "/").lastIndexOf('/');
						String envFileName1 = m_EnvironmentString.substring(1).substring(sepLoc1 + 1);
						envFile = new File(envStr + "/" + envFileName1 + ".pm3");
						if (envFile.exists()) {
							success = ipeLibrary.deleteEnvironment(envStr + "/" + envFileName1 + ".pm3");
						} else if (!exe_flag) {
							envFile = new File(envStr + "/" + envFileName1 + ".pen");
							if (envFile.exists()) {
								success = ipeLibrary.deleteEnvironment(envStr + "/" + envFileName1 + ".pen");
							} else {
								sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
								return false;
							}
						}
					}
				} else if ((envCardIdentifier == 'P') || (envCardIdentifier == 'p')) {
					source = "MPLAB PM3 Card/" + m_EnvironmentString.substring(1);

					String ext = sharedData.getExtention(source);
					// On the card only .pm3 is accepted; a .pen extension is reported as a missing
					// file.
					if ((ext != null) && (ext.compareToIgnoreCase("pm3") == 0)) {
						success = ipeLibrary.deleteEnvironment(source);
					} else if ((ext != null) && (ext.compareToIgnoreCase("pen") == 0)) {
						sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
						return false;
					} else {
						envFile = new File(source);
						success = ipeLibrary.deleteEnvironment(source + "/" + envFile.getName() + ".pm3");
					}
				}
			} else if (isEnvironmentFlagSet(CommandCodes.M_ENV_VIEW)) {
				envCardIdentifier = m_EnvironmentString.charAt(0);
				if ((envCardIdentifier == 'C') || (envCardIdentifier == 'c')) {
					String envStr = m_EnvironmentString.substring(1);
					String ext = sharedData.getExtention(envStr);
					if ((ext != null) && ((ext.compareToIgnoreCase("pm3") == 0) || (ext.compareToIgnoreCase("pen") == 0))) {
						envFile = new File(envStr);
						if (envFile.exists()) {
							success = ipeLibrary.viewEnvironment(envStr);
						} else {
							sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
							return false;
						}
					} else {
						int sepLoc1 = m_EnvironmentString.substring(1).replace("\\", "/").lastIndexOf('/');
						String envFileName1 = m_EnvironmentString.substring(1).substring(sepLoc1 + 1);
						envFile = new File(envStr + "/" + envFileName1 + ".pm3");
						if (envFile.exists()) {
							success = ipeLibrary.viewEnvironment(envStr + "/" + envFileName1 + ".pm3");
						} else if (!exe_flag) {
							envFile = new File(envStr + "/" + envFileName1 + ".pen");
							if (envFile.exists()) {
								success = ipeLibrary.viewEnvironment(envStr + "/" + envFileName1 + ".pen");
							} else {
								sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
								return false;
							}
						}
					}
				} else if ((envCardIdentifier == 'P') || (envCardIdentifier == 'p')) {
					source = "MPLAB PM3 Card/" + m_EnvironmentString.substring(1);

					String ext = sharedData.getExtention(source);
					if ((ext != null) && (ext.compareToIgnoreCase("pm3") == 0)) {
						success = ipeLibrary.viewEnvironment(source);
					} else if ((ext != null) && (ext.compareToIgnoreCase("pen") == 0)) {
						sharedData.quitAndSendErrorCode("Environment file does not exists", CommandCodes.OPFAILURE);
						return false;
					} else {
						envFile = new File(source);
						success = ipeLibrary.viewEnvironment(source + "/" + envFile.getName() + ".pm3");
					}
				}
			}

		}

		return success;
	}

	private void setSafeMode() {
		if (isOperationFlagSet(CommandCodes.SAFE_MODE)) {
			// Passes m_SafeMode only when SAFE_MODE is requested; otherwise the library keeps its
			// own setting.
			ipeLibrary.setSafeMode(m_SafeMode);
		}
	}

	private void setPTGMode() {
		if (isOperationFlagSet(CommandCodes.PTG_SUPPORT)) {
			// Power cycling is configured before any connection.
			setPowerCycleForTarget();
			// if Check/List/Set/Delete PTG images <option is used, then skip
			// the following part>
			if (!(IsPTGImageFlagSet(CommandCodes.LIST_PTGIMAGES) || IsPTGImageFlagSet(CommandCodes.SETACTIVE_PTGIMG)
					|| IsPTGImageFlagSet(CommandCodes.DELETE_PTGIMAGE) || IsPTGImageFlagSet(CommandCodes.RESET_PTGIMG)
					|| IsPTGImageFlagSet(CommandCodes.GETACTIVE_PTGIMG) || IsPTGImageFlagSet(CommandCodes.PRESS_PTG_GO))) {
				// A failed connection prints nothing here.
				if (ipeLibrary.connectAsPTG()) {
					sharedData.IPEPrint("Successfully saved the image to " + activeToolSelection + ".");
				}
			}
		}
	}

}
