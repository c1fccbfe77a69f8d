/*
 * Wraps a connection-level tool controller interface so that each forwarded call can be traced.
 * Most methods build a parameter list and call LogAssist.preMethodLog, then delegate to the
 * wrapped provider. They then call LogAssist.postMethodLog with the result or "none" and return
 * the provider's result unchanged. The provider, log helper and output flag are set once by the
 * constructor and shared by every method. If the provider throws RI4ControllerException, the
 * exception propagates and the post-call log is never written, so a pre-call entry with no
 * matching post-call entry marks a failed call.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceFacades;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.UpdateFirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VoltagesInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;

public class ConnectInterfaceFacade implements  RI4ConnectInterface{
	/**
	 * Combined with the constant below, this gives the prefix
	 * "GEN4_TO_CONTROLLER_LOG:GEN4_CONNECT_INT_LOG", which is passed to every log call.
	 */
	protected final String connectLogPrefix = "GEN4_CONNECT_INT_LOG";
	protected final String logPrefix = "GEN4_TO_CONTROLLER_LOG:" + connectLogPrefix;
	/**
	 * Passed unchanged to every pre- and post-call log; the constructor always overwrites this
	 * false default.
	 */
	protected boolean sendToOutput = false;

	/**
	 * Real implementation that receives every call; it is used without a null check.
	 */
	RI4ConnectInterface interfaceProvider;
	LogAssist logAssist;

	/**
	 * Stores the collaborators as given; nothing is validated here.
	 */
	public ConnectInterfaceFacade(RI4ConnectInterface provider, LogAssist la, boolean output){
		interfaceProvider = provider;
    	logAssist = la;
    	sendToOutput = output;
	}

	@Override
	public boolean EstablishCommunincations(RI4ComInterface com) throws RI4ControllerException {
		//TODO: consider adding more info about the com interface to the output
		java.util.ArrayList<Object> params = new java.util.ArrayList<Object>();
		// The com argument is dereferenced before logging and delegation, so a null com throws
		// NullPointerException here and never reaches the provider, unlike in Disconnect.
		params.add(com.toString());
		logAssist.preMethodLog(logPrefix,"EstablishCommunincations",params, sendToOutput);

		// The primitive result is boxed so it can be logged as an Object, and it is unboxed again
		// on return.
		Boolean retVal = interfaceProvider.EstablishCommunincations(com);
		logAssist.postMethodLog(logPrefix,"EstablishCommunincations",retVal, sendToOutput);
		return retVal;
	}

	@Override
	public FirmwareInfo GetFirmwareInfo() throws RI4ControllerException {
		// Methods without arguments pass null as the parameter list rather than an empty list.
		logAssist.preMethodLog(logPrefix,"GetFirmwareInfo",null, sendToOutput);
		FirmwareInfo fi = interfaceProvider.GetFirmwareInfo();
		logAssist.postMethodLog(logPrefix,"GetFirmwareInfo",fi, sendToOutput);
		
		return fi;
	}

	@Override
	public VoltagesInfo GetVoltageInfo() throws RI4ControllerException {
		logAssist.preMethodLog(logPrefix,"GetVoltageInfo",null, sendToOutput);
		VoltagesInfo vi = interfaceProvider.GetVoltageInfo();
		logAssist.postMethodLog(logPrefix,"GetVoltageInfo",vi, sendToOutput);
		return vi;
	}

	@Override
	public TargetIDInfo GetTargetIDInfo() throws RI4ControllerException {
		logAssist.preMethodLog(logPrefix,"GetTargetIDInfo",null, sendToOutput);
		TargetIDInfo id = interfaceProvider.GetTargetIDInfo();
		logAssist.postMethodLog(logPrefix,"GetTargetIDInfo",id, sendToOutput);
		return id;
	}

	@Override
	public void SetPowerInfo(PowerInfo power) throws RI4ControllerException {
		java.util.ArrayList<Object> params = new java.util.ArrayList<Object>();
		params.add(power);
		logAssist.preMethodLog(logPrefix,"SetPowerInfo",params, sendToOutput);
		interfaceProvider.SetPowerInfo(power);
		// Void methods log the string "none" in place of a result.
		logAssist.postMethodLog(logPrefix,"SetPowerInfo","none", sendToOutput);
	}

	@Override
	public void SetToolInfo(ToolInfo toolinfo) throws RI4ControllerException {
		java.util.ArrayList<Object> params = new java.util.ArrayList<Object>();
		params.add(toolinfo);
		logAssist.preMethodLog(logPrefix,"SetToolInfo",params, sendToOutput);
		interfaceProvider.SetToolInfo(toolinfo);
		logAssist.postMethodLog(logPrefix,"SetToolInfo","none", sendToOutput);
	}

	@Override
	public void SetUpdateFirmwareInfo(UpdateFirmwareInfo fwinfo) throws RI4ControllerException {
		java.util.ArrayList<Object> params = new java.util.ArrayList<Object>();
		params.add(fwinfo);
		logAssist.preMethodLog(logPrefix,"SetUpdateFirmwareInfo",params, sendToOutput);
		interfaceProvider.SetUpdateFirmwareInfo(fwinfo);
		logAssist.postMethodLog(logPrefix,"SetUpdateFirmwareInfo","none", sendToOutput);
	}

	@Override
	public void SetLEDBrightness(int brightness) throws RI4ControllerException {
		java.util.ArrayList<Object> params = new java.util.ArrayList<Object>();
		// The int is autoboxed to Integer to fit the Object list.
		params.add(brightness);
		logAssist.preMethodLog(logPrefix,"SetLEDBrightness",params, sendToOutput);
		interfaceProvider.SetLEDBrightness(brightness);
		logAssist.postMethodLog(logPrefix,"SetLEDBrightness","none", sendToOutput);
	}

	@Override
	public void SendFirmareDownload(FWUpdateType type, long addr, byte[] modeHEX86)
			throws RI4ControllerException {
		java.util.ArrayList<Object> params = new java.util.ArrayList<Object>();
		params.add(type); 
		params.add(addr);
		// the firmware buffer itself is not logged
		logAssist.preMethodLog(logPrefix,"SendFirmareDownload",params, sendToOutput);
		// The full buffer is still forwarded to the provider unchanged.
		interfaceProvider.SendFirmareDownload(type, addr ,modeHEX86);
		logAssist.postMethodLog(logPrefix,"SendFirmareDownload","none", sendToOutput);
	}

	@Override
	public void EnterFirmwareUpgradeMode() throws RI4ControllerException {
		logAssist.preMethodLog(logPrefix,"EnterFirmwareUpgradeMode",null, sendToOutput);
		interfaceProvider.EnterFirmwareUpgradeMode();
		logAssist.postMethodLog(logPrefix,"EnterFirmwareUpgradeMode","none", sendToOutput);
	}

	@Override
	public byte[] HandleConfig() throws RI4ControllerException {
		// passed through without logging
		return interfaceProvider.HandleConfig();
	}

	@Override
	public int RunSelfTest() throws RI4ControllerException {
		logAssist.preMethodLog(logPrefix,"RunSelfTest",null, sendToOutput);
		// The self-test result is logged and returned as is; this wrapper attaches no meaning to
		// particular values.
		int retVal = interfaceProvider.RunSelfTest();
		logAssist.postMethodLog(logPrefix,"RunSelfTest",retVal, sendToOutput);
		return retVal;
	}

	@Override
	public void Disconnect(RI4ComInterface com) throws RI4ControllerException {
		java.util.ArrayList<Object> params = new java.util.ArrayList<Object>();
		// allow the disconnect to happen when null to ensure that the disconnect does
		// get to the controller
		if (com != null){
			//TODO: consider adding more info about the RI4ComInterface
			params.add(com.toString());
		}

		// When com is null the list is empty rather than null, so the log still records the call,
		// with no parameters.
		logAssist.preMethodLog(logPrefix,"Disconnect",params, sendToOutput);
		interfaceProvider.Disconnect(com);
		logAssist.postMethodLog(logPrefix,"Disconnect","none", sendToOutput);
	}

	@Override
	public long GetSecureJtagId() throws RI4ControllerException {
		// passed through without logging
		return interfaceProvider.GetSecureJtagId();
	}

	@Override
	public byte[] GetSecureJtagUuid() throws RI4ControllerException {
		// passed through without logging
		return interfaceProvider.GetSecureJtagUuid();
	}

	@Override
	public byte[] GetSecureJtagNounce() throws RI4ControllerException {
		// passed through without logging
		return interfaceProvider.GetSecureJtagNounce();
	}

	@Override
	public void SecuredJtagHostResponse(byte[] hostResponse) throws RI4ControllerException {
		// passed through without logging
		interfaceProvider.SecuredJtagHostResponse(hostResponse);
	}

}
