/*
 * Drives a PICkit 2 connection through shared singletons. connect holds MCLR, compares the tool's
 * firmware version with a firmware hex file found on disk, and reflashes through the bootloader
 * when needed. It then downloads the firmware scripts and settles how the target is powered. init
 * must run before connect, because it fills the collaborator fields and resets the script-slot
 * table that downloadScripts fills and determinePowerSettings reads. A busy counter brackets the
 * firmware download, and m_connected and m_PowerFromPK record the outcome of the last connect for
 * callers.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.pickit2.FWScript.ScriptID;
import com.microchip.mplab.mdbcore.pickit2.PKException.PKExceptionType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

//! CommonController <b> Design Pattern: </b> Facade, Singleton.
public class CommonController implements PK2Notify {
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static CommonController theOne = null;
	Api api = null;
	FWScript script = null;
	Displayer displayer = null;
	Settings settings = null;
	PK2HexLoader hexLoader = null;
	private DataBase dataBase = null;

	/**
	 * Indexed by ScriptID value; holds the tool slot each script was downloaded to, or SID_NONE's
	 * value when no script is loaded; reset by init, filled by downloadScripts.
	 */
	int[] m_ScriptLocations = new int[FWScript.ScriptID.SID_SIZE.getValue()];

	private boolean m_connected = false;

	private ResourceBundle bundle = null;
	private static Logger logger = null;

	private boolean m_PowerFromPK = false;

	private Debugger.CONNECTION_TYPE type = null;

	/**
	 * Nesting depth of Busy calls; GetBusy reports true while it is above zero.
	 */
	private int m_Busy;

	private static final String PK2_FW_STARTS_WITH = "PK2V";
	private static final String PK2_FW_ENDS_WITH = ".hex";
	/**
	 * Prefix, six version digits and suffix, e.g. PK2V021000.hex is 4 + 6 + 4 = 14 characters.
	 */
	private static final int SIZE_OF_PK2_FW_NAME = 14;
	private static final String PK2_FW_REG_EXPR = "PK2V.*.hex";

	MPLABCommTool osTool;

	private Mediator mediator;

	public static CommonController getInstance() {
		if (theOne == null) {
			theOne = new CommonController();
		}
		return theOne;
	}

	/**
	 * Must be called before connect: fetches the collaborator singletons and marks every script
	 * slot as empty.
	 */
	public void init() {
		logger = MPLABLogger.mplog;

		api = Api.getInstance();
		script = FWScript.getInstance();
		displayer = Displayer.getInstance();
		settings = Settings.getInstance();
		hexLoader = PK2HexLoader.getInstance();
		dataBase = DataBase.getInstance();
		mediator = Mediator.getInstance();
		m_connected = false;
		for (int i = 0; i < m_ScriptLocations.length; i++)
			m_ScriptLocations[i] = FWScript.ScriptID.SID_NONE.getValue();

		m_Busy = 0;
	}

	public void deInit() throws PKException {

		api = null;
		script = null;
		displayer = null;
		settings = null;
		m_connected = false;
		dataBase = null;
		mediator = null;
		m_Busy = 0;

	}

	/**
	 * m_connected stays false while validateFW runs, so getConnected reports false throughout any
	 * reflash; it turns true before scripts load and is cleared again if determinePowerSettings
	 * rejects the voltage.
	 */
	public void connect(Debugger.CONNECTION_TYPE type) throws PKException {
		this.type = type;
		if (api.connect()) {
			api.setMCLR(Enums.MCLRState.MS_VLL);
			m_connected = false;
			validateFW();
			m_connected = true;
			downloadScripts();
			determinePowerSettings();
		} else
			throw new PKException(PKExceptionType.IDS_STR_ERR0022_UNABLE_TO_CONNECT);
	}

	boolean GetPowerFromPK() {
		return m_PowerFromPK;
	}

	/**
	 * Finds firmware files matching PK2V.*.hex, sorts the names in reverse lexical order and
	 * returns the first, so with equal-length names PK2V021000.hex wins over PK2V020500.hex; any
	 * path part up to '!' is stripped.
	 */
	public static String getLatestFWFileName() throws PKException {
		MPLABDocumentLocator locator = new MPLABDocumentLocator(null, null, null, PK2_FW_REG_EXPR, "PICKIT2.jar", null);

		PKException ex = new PKException(PKExceptionType.IDS_STR_ERR0016_FAILED_TO_FIND_FW_FILES);
		String error = ex.getMessage();
		if (locator == null) {
			logger.log(Level.SEVERE, error);
			throw ex;
		}
		ArrayList<String> datFiles = locator.findDocs();
		if (datFiles == null) {
			logger.log(Level.SEVERE, error);
			throw ex;
		}
		Collections.sort(datFiles, Collections.reverseOrder());
		String jarName = datFiles.get(0);

		if (jarName.contains("!")) {
			jarName = jarName.substring(jarName.indexOf("!") + 1);
		}
		return jarName;
	}

	/**
	 * Opens the named firmware file through the locator; throws ERR0036 naming the file when no
	 * stream comes back.
	 */
	private InputStream getLatestFWFile(String jarName) throws PKException {
		MPLABDocumentLocator locator = new MPLABDocumentLocator(null, null, jarName, null, "PICKIT2.jar", null);

		PKException exNoName = new PKException(PKExceptionType.IDS_STR_ERR0036_FAILED_TO_OPEN_PK2_SCRIPT_FILE, "");
		PKException exName = new PKException(PKExceptionType.IDS_STR_ERR0036_FAILED_TO_OPEN_PK2_SCRIPT_FILE, jarName);
		String error = exNoName.getMessage();
		if (locator == null) {
			logger.log(Level.SEVERE, exNoName.getMessage());
			throw exNoName;
		}
		InputStream res = locator.locateDoc();
		error = exName.getMessage();
		if (res == null) {
			logger.log(Level.SEVERE, error);
			throw exName;
		}
		return res;

	}

	public void downloadFirmare(InputStream is, String FWFilename) throws PKException {

		final int PICKIT_SIZE = 32768; // size of program memory
		final int PICKIT_PAGE_SIZE = 32;// size of row accessed by
										// reset/write/erase execution units
		final int PICKIT_BOOT_OFFSET = 8192;

		int AddStart = 0, AddEnd = PICKIT_SIZE - 1; // limits of firmware
													// file
		byte[] FWBuf = null;
		byte[] IOBuf = new byte[64]; // longest message

		// The busy count is released in the finally block below, whether the download succeeds
		// or throws.
		Busy(true);
		try {

		// Bytes still at 0xFF count as blank when trimming the image below.
		FWBuf = hexLoader.readFileInRange(is, 0, PICKIT_SIZE);
		int I;

		// find start and end of data
		for (I = 0; I < FWBuf.length; I++) {
			if (FWBuf[I] != (byte) 0xFF) {
				AddStart = I;
				break;
			}
		}
		for (I = FWBuf.length - 1; I >= 0; I--) {
			if (FWBuf[I] != (byte) 0xFF) {
				AddEnd = I;
				break;
			}
		}
		// round up/down address limits according to PICKIT_PAGE_SIZE
		for (; AddStart % PICKIT_PAGE_SIZE != 0; AddStart--) // round down
			;
		// With the round-down above, data from 0x2010 to 0x2FE5 becomes AddStart 0x2000 and AddEnd
		// 0x2FFF, so only whole 32-byte rows are written.
		for (; AddEnd % PICKIT_PAGE_SIZE != PICKIT_PAGE_SIZE - 1; AddEnd++) // round
																			// up
			;
        
        // Clamping keeps the range within 8192..32767, so the region below the boot offset is
        // never written.
        if(AddStart < PICKIT_BOOT_OFFSET) AddStart = PICKIT_BOOT_OFFSET;
        if(AddStart >= PICKIT_SIZE)  AddStart = PICKIT_SIZE - 1;
        if(AddEnd < PICKIT_BOOT_OFFSET) AddEnd = PICKIT_BOOT_OFFSET;
        if(AddEnd >= PICKIT_SIZE)  AddEnd = PICKIT_SIZE - 1;
        // Reached when clamping collapses the range, e.g. data lying entirely below 8192 sets both
        // ends to 8192.
        if(AddStart >= AddEnd) {
            throw new PKException(PKExceptionType.IDS_STR_ERR0017_INVALID_HEX_FILE, FWFilename, String.format("0x%x", AddStart), String.format("0x%x", AddEnd));
        }
        
		// enter the bootloader
		api.getCom().setRetryParameters(10, 500);
		// An existing bootloader session is reused; otherwise the normal-mode tool is saved in
		// osTool, the tool is switched to its bootloader, and a fresh handle from findTool(true)
		// is acquired and connected.
		if (api.isInBootloader())
			api.setOriginallyTalkingToBoot(true);
		else {
            osTool = api.getCom().getTool(); // get identity of OS mode pickit
            
			api.enterBootLoader();
			api.releaseCom();
			api.setOriginallyTalkingToBoot(false);

			MPLABCommTool bootTool;
			bootTool = api.findTool(true);
			
			api.acquireCom(bootTool, this);
			if (!api.connect()){
				throw new PKException(PKExceptionType.IDS_STR_ERR0018_UNABLE_TO_ENTER_BOOTLOADER);
			}
		}
		if (!api.isInBootloader())
			throw new PKException(PKExceptionType.IDS_STR_ERR0018_UNABLE_TO_ENTER_BOOTLOADER);

		// erase the firmware
		api.EraseFWFlash(PICKIT_BOOT_OFFSET);
		api.EraseFWFlash(20480);

		// AddStart is a multiple of 32 and AddEnd ends a row, so each pass copies exactly one
		// 32-byte row.
		for (I = AddStart; I <= AddEnd; I+=PICKIT_PAGE_SIZE) {
		    byte[] aPage = new byte[PICKIT_PAGE_SIZE];
		    System.arraycopy(FWBuf, I, aPage, 0, PICKIT_PAGE_SIZE);
		    api.writeFWFlash(I, aPage);
		}
		
		//check what you have written
		for (I = AddStart; I <= AddEnd; I+=PICKIT_PAGE_SIZE) {
		    // Reads each written row back and throws ERR0020 with the first differing address and
		    // both byte values.
		    api.readFWFlash(I , IOBuf, PICKIT_PAGE_SIZE);
			for(int J = 0; J < PICKIT_PAGE_SIZE; J++)
				if(IOBuf[J] != FWBuf[I + J])
					throw new PKException(PKExceptionType.IDS_STR_ERR0020_FAILED_FW_VERIFY, String.format("0x%x",I + J), String.format("0x%x",IOBuf[J]), String.format("0x%x",FWBuf[I + J] ));
		}
		
		api.exitBootloader();
		api.releaseCom();
		
		// A session that began in bootloader mode has no saved normal-mode tool, so one is looked
		// up afresh.
		if (api.isOriginallyTalkingToBoot()) {
			osTool = api.findTool(false);
		} 
		
		api.acquireCom(osTool, this);
		if (!api.connect())
			throw new PKException(PKExceptionType.IDS_STR_ERR0021_UNABLE_TO_EXIT_BOOTLOADER);

		// poll until the tool has left the bootloader, at most 5 times
		for (I = 0; (api.isInBootloader()) && (I < 5); I++)
			;

		// The loop above polls isInBootloader up to five times with no delay; if the tool still
		// reports bootloader mode, the download fails.
		if (api.isInBootloader())
			throw new PKException(PKExceptionType.IDS_STR_ERR0021_UNABLE_TO_EXIT_BOOTLOADER);

		// Restores the default retry settings raised before entering the bootloader; this is
		// skipped if any step throws, while Busy is still released.
		api.getCom().setRetryParameters();
		} finally {
			Busy(false);
		}
	}

	/**
	 * Picks the newest firmware file, shows its version, then flashes it.
	 */
	public void downloadFirmware() throws PKException {
		String FWFilename = getLatestFWFileName();
		Version fileVersion = getVersion(FWFilename);
		displayer.display(Displayer.DisplayMessage.IDS_STR_LOADING_FIRMWARE, fileVersion.getStr());

		InputStream is = getLatestFWFile(FWFilename);
		downloadFirmare(is, FWFilename);
	}

	/**
	 * Sends each non-empty script once: a script whose script number matches one already sent
	 * reuses that slot. Slots are numbered from 0 in download order. Ids without a script keep
	 * their previous entry in m_ScriptLocations.
	 */
	public void downloadScripts() throws PKException {
		int nextScriptNum = 0;
		int[] scriptLocationNumbers = new int[FWScript.ScriptID.SID_SIZE.getValue()];
		byte[] dataScript;

		api.clearScriptBuffer();

		int i = 0;
		for (ScriptID id : ScriptID.values()) {
			if (id.getValue() < ScriptID.SID_SIZE.getValue()) {
				dataScript = script.getScript(id);
				if (dataScript != null && dataScript.length > 0) {

					int j;
					for (j = 0; j < nextScriptNum; j++) {
						if (scriptLocationNumbers[j] == script.getScriptNum(id)) {
							break;
						}
					}
					if (j < nextScriptNum) {
						m_ScriptLocations[i] = j;
					} else {
						api.downloadScript(nextScriptNum, dataScript);
						m_ScriptLocations[id.getValue()] = nextScriptNum;
						scriptLocationNumbers[nextScriptNum] = script.getScriptNum(id);
						nextScriptNum++;
					}
				}
				i++;
			}
		}
	}

	/**
	 * A version of 0 means the tool gave no usable reply and aborts the connect. The bootloader
	 * case always reflashes; otherwise a reflash happens only when Version.greaterThan reports the
	 * disk file newer.
	 */
	protected void validateFW() throws PKException {
		boolean downloadNeeded = false;
		String fwFileName;
		Version currentVersion = api.GetFWVersion();

		if (currentVersion.val() == 0x00000000) {
			throw new PKException(PKExceptionType.IDS_STR_ERR0022_UNABLE_TO_CONNECT);
		}

		if (currentVersion.getMajor() == 0x76) {
			// can't read pk version; in bootloader mode

			displayer.display(Displayer.DisplayMessage.IDS_STR_PK_FOUND, "<Bootloader>");
			downloadNeeded = true;
		} else {
			displayer.display(Displayer.DisplayMessage.IDS_STR_PK_FOUND, currentVersion.getStr());
			// The version compared here comes from getFWFileName's single findDoc result, while
			// downloadFirmware picks its file through getLatestFWFileName's reverse sort.
			fwFileName = getFWFileName();
			Version diskVersion = getVersion(fwFileName);
			if (diskVersion.greaterThan(currentVersion)) {

				downloadNeeded = true;
			}
		}
		if (downloadNeeded) {
			downloadFirmware();
		}
	}

	/**
	 * Returns one name matching PK2V.*.hex with any part up to '!' removed; throws ERR0016 when
	 * none is found.
	 */
	protected String getFWFileName() throws PKException {
		String res = null;
		MPLABDocumentLocator locator = new MPLABDocumentLocator(null, null, null, PK2_FW_REG_EXPR, "PICKIT2.jar", null);

		PKException ex = new PKException(PKExceptionType.IDS_STR_ERR0016_FAILED_TO_FIND_FW_FILES);
		String error = ex.getMessage();
		if (locator == null) {
			logger.log(Level.SEVERE, error);
			throw ex;
		}
		res = locator.findDoc();
		if (res == null) {
			throw ex;
		}
		if (res.contains("!")) {
			res = res.substring(res.indexOf('!') + 1);
		}
		return res;
	}

	/**
	 * Characters 4-5, 6-7 and 8-9 give major, minor and revision, each masked to 0..255, e.g.
	 * PK2V021000.hex yields 2.10.0. Any other shape or a non-numeric field throws ERR0100.
	 */
	protected Version getVersion(String fwFileName) throws PKException {
		Version res = null;
		if (fwFileName.startsWith(PK2_FW_STARTS_WITH)
				&& fwFileName.length() == SIZE_OF_PK2_FW_NAME
				&& fwFileName.endsWith(PK2_FW_ENDS_WITH)) {
			try {
				int major = Integer.valueOf(fwFileName.substring(4, 6));
				major &= 0x000000FF;
				int minor = Integer.valueOf(fwFileName.substring(6, 8));
				minor &= 0x000000FF;
				int rev = Integer.valueOf(fwFileName.substring(8, 10));
				rev &= 0x000000FF;
				res = new Version(major, minor, rev);
			} catch (NumberFormatException ex) {
				throw new PKException(PKExceptionType.IDS_STR_ERR0100_INVALID_FW_FILE_NAME, fwFileName);
			}
		} else {
			throw new PKException(PKExceptionType.IDS_STR_ERR0100_INVALID_FW_FILE_NAME, fwFileName);
		}

		return res;
	}

	/**
	 * Ids at or past SID_SIZE are rejected with ERR0004 instead of indexing past the table.
	 */
	protected int getScriptLocation(ScriptID SID) throws PKException {
		if (SID.getValue() < ScriptID.SID_SIZE.getValue())
			return m_ScriptLocations[SID.getValue()];
		else
			throw new PKException(PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "getScriptLocation", SID.getValue());
	}

	/**
	 * Builds voltages from the device database and user settings and programs them into the tool.
	 * It then reads Vdd with tool power off: below 2 V with VDD not disabled, the tool powers the
	 * target; otherwise the external supply is checked. Either way the measured Vdd must lie
	 * within VddErase-0.15 to VddMax+0.15, or m_connected is cleared and an exception is thrown.
	 */
	protected void determinePowerSettings() throws PKException {
		double Vdd = 0;
		double Vdd2 = 0;
		double VddMin = 0;
		double VddMax = 0;
		double VddNom = 0;
		double VppNom = 0;
		double VddErase = 0;
		double VddErr = 0;
		boolean VppIsVdd = false;

		m_PowerFromPK = false;
		VddMin = dataBase.GetVddMin();
		VddMax = dataBase.GetVddMax();
		VddNom = dataBase.GetVddNom();
		VppNom = dataBase.GetVppNom();
		VddErase = dataBase.GetVddErase();

		// Vpp within 0.1 V of Vdd marks Vpp as following Vdd, so a custom Vdd is copied to Vpp
		// below.
		if (((VppNom - VddNom) < 0.1) && ((VppNom - VddNom) > -0.1)) {
			VppIsVdd = true;
		}
		// With no erase voltage in the database, VddMin is the lower limit.
		if (VddErase == 0) {
			VddErase = VddMin;
		}
		api.readStatus();
		// A loaded row-erase script, or debugger mode on a part using an ICD header, lowers the
		// limit to 2.5 V.
		if (getScriptLocation(ScriptID.SID_ROW_ERASE) != ScriptID.SID_NONE
				.getValue()) {
			VddErase = 2.5;
		}
		if (type.equals(Debugger.CONNECTION_TYPE.DEBUGGER) && dataBase.UsesICDHeader()) {
			VddErase = 2.5;
		}

		// A custom setpoint is clamped to VddErase..VddMax, e.g. 5.5 with VddMax 5.0 becomes 5.0.
		if (settings.isUseCustomVDD()) {
			VddNom = settings.getVddSetPoint();
			if (VddNom > VddMax) {
				VddNom = VddMax;
			} else
				if (VddNom < VddErase) {
				VddNom = VddErase;
			}

			if (VppIsVdd) {
				VppNom = VddNom;
			}
		}

		// The error threshold is 85% of VddNom, capped at 4.12 V: 3.3 V gives 2.805, while 5.0 V
		// gives 4.25, which is capped to 4.12.
		VddErr = VddNom * 0.85;

		if (VddErr > 4.12) {
			VddErr = 4.12;
		}

		api.setVddVoltage(VddNom, VddErr);
		api.setVppVoltage(VppNom, VppNom * 0.7);

		api.setVdd(false);
		// Two readings more than 0.1 V apart trigger a third, which is the one kept.
		Vdd = api.getVdd();
		Vdd2 = api.getVdd();
		Vdd2 -= Vdd;
		if ((Vdd2 > 0.1) || (Vdd2 < -0.1)) {
			Vdd = api.getVdd();
		}
		if (settings.isVddDisabled()) {
			displayer.display(Displayer.DisplayMessage.IDS_STR_USE_TRGT_VDD_ALWAYS);
		}

		// no target power, power the target from the PICkit
		if ((Vdd < 2) && !settings.isVddDisabled()) {
			displayer.display(Displayer.DisplayMessage.IDS_STR_NO_TARGET_POWER,
					String.format("%6.2f", VddNom));
			m_PowerFromPK = true;
			api.setVdd(true);
			Vdd = api.getVdd();
			Vdd2 = api.getVdd();
			Vdd2 -= Vdd;
			if ((Vdd2 > 0.1) || (Vdd2 < -0.1)) {
				Vdd = api.getVdd();
			}
			// On failure, tool power is switched back off before throwing.
			if ((Vdd < (VddErase - 0.15)) || (Vdd > (VddMax + 0.15))) {
				m_connected = false;
				m_PowerFromPK = false;
				api.setVdd(false);
				throw new PKException(PKExceptionType.IDS_STR_ERR0024_FAILED_TO_SET_VDD, String.format("%6.2f", VddNom), String.format("%6.2f", Vdd));
			}
		} else {
			if ((Vdd < (VddErase - 0.15)) || (Vdd > (VddMax + 0.15))) {
				m_connected = false;
				throw new PKException(PKExceptionType.IDS_STR_ERR0023_INVALID_VDD, String.format("%6.2f", Vdd), String.format("%6.2f", VddErase), String.format("%6.2f", VddMax));
			}
			displayer.display(Displayer.DisplayMessage.IDS_STR_TARGET_POWER_OK, String.format("%5.2f", Vdd));
		}
	}

	/**
	 * Switches tool power and checks the reading: on needs at least the database VddMin, and off
	 * needs at most 0.5 V.
	 */
	public void setVdd(boolean powerOn) throws PKException {
		api.setVdd(powerOn);
		double vdd = api.getVdd();
		double vddMin = dataBase.GetVddMin();
		if (powerOn) {
			if (vdd < vddMin) { // fail to set < min Vdd
				throw new PKException(PKExceptionType.IDS_STR_ERR0024_FAILED_TO_SET_VDD, String.format("%6.2f", vddMin), String.format("%6.2f", vdd));
			}
		} else {
			// off: expect about 0 volts
			if (vdd > .5) { // failed to turn off
				throw new PKException(PKExceptionType.IDS_STR_ERR0024_FAILED_TO_SET_VDD, String.format("%6.2f", 0.0), String.format("%6.2f", vdd));
			}
		}
	}

	public boolean getConnected() {
		return m_connected;
	}

	private void breakHere() {
		return;
	}

	/**
	 * Calls nest, so each Busy(true) needs a matching Busy(false); an unmatched release throws
	 * ERR0029 and leaves the count at 0.
	 */
	public void Busy(boolean b) throws PKException {
		if (b) {
			m_Busy++;
		} else {
			if (m_Busy == 0) {
				throw new PKException(PKExceptionType.IDS_STR_ERR0029_FAILED_OPERATION, "Busy");
			}
			m_Busy--;
		}
	}

	public boolean GetBusy() {
		return m_Busy != 0;
	}

	/**
	 * Forwards tool notifications to the Mediator; this object is passed to acquireCom as the
	 * notify target.
	 */
	@Override
	public void Notify(Object what) {
		mediator.Notify(what);
	}
}
