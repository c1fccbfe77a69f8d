/*
 * Wraps a ProgrammerToGo provider. setPTGDirectoryName and sendPTGFile are logged before and after
 * forwarding under one prefix and output flag. enabledPTG and getPTGFormatterInterface go straight
 * to the provider without logging.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceFacades;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.PTGFormatterInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;

import java.util.ArrayList;

public class PTGInterfaceFacade implements ProgrammerToGo {

	public PTGInterfaceFacade(ProgrammerToGo provider, LogAssist la, boolean output) {
		this.interfaceProvider = provider;
		this.logAssist = la;
		sendToOutput = output;
	}

	public void enabledPTG(boolean enable) throws RI4ControllerException {
		//passed through without logging
		interfaceProvider.enabledPTG(enable);
	}

	public void setPTGDirectoryName(String name) throws RI4ControllerException {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(name);
		logAssist.preMethodLog(logPrefix, "setPTGDirectoryName", params, sendToOutput);
		interfaceProvider.setPTGDirectoryName(name);
		logAssist.postMethodLog(logPrefix, "setPTGDirectoryName", "none", sendToOutput);
	}

	public void sendPTGFile(String name, byte[] buf)
			throws RI4ControllerException {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(name);
		// Only the file length is logged, not its bytes; a null buf throws NullPointerException
		// before anything is sent.
		params.add("Length = "+buf.length);
		logAssist.preMethodLog(logPrefix, "sendPTGFile", params, sendToOutput);
		interfaceProvider.sendPTGFile(name, buf);
		logAssist.postMethodLog(logPrefix, "sendPTGFile", "none", sendToOutput);
	}

	public PTGFormatterInterface getPTGFormatterInterface()
			throws RI4ControllerException {
		//passed through without logging
		return interfaceProvider.getPTGFormatterInterface();
	}

	ProgrammerToGo interfaceProvider;
	LogAssist logAssist;
	protected final String ptgLogPrefix = "GEN4_PTG_INT_LOG";
	/**
	 * Evaluates to "GEN4_TO_CONTROLLER_LOG:GEN4_PTG_INT_LOG", which separates these entries from
	 * the debug and init facades.
	 */
	protected final String logPrefix = "GEN4_TO_CONTROLLER_LOG:" + ptgLogPrefix;
	protected boolean sendToOutput = false;
}
