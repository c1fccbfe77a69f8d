/*
 * Wraps an RI4InitInterface provider and logs each of its three calls around forwarding them
 * unchanged, all under one prefix and the output flag given at construction. GetInterfaceProvider
 * logs its result as text rather than as the object. If init throws, no post-log entry is written
 * because no try/finally surrounds the call.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceFacades;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4InitInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;

import java.util.ArrayList;

public class InitInterfaceFacade implements RI4InitInterface {

	public InitInterfaceFacade(RI4InitInterface provider, LogAssist la, boolean output) {
		this.interfaceProvider = provider;
		this.logAssist = la;
		sendToOutput = output;
	}

	public Object GetInterfaceProvider(String InterfaceName) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(InterfaceName);
		logAssist.preMethodLog(logPrefix, "GetInterfaceProvider", params, sendToOutput);
		// The returned provider is passed back as is; it is not wrapped in a logging facade here.
		Object retVal = interfaceProvider.GetInterfaceProvider(InterfaceName);

		// A null result is logged as the literal text "null", because calling toString on it would
		// throw.
		if(retVal != null) {
			logAssist.postMethodLog(logPrefix, "GetInterfaceProvider", retVal.toString(), sendToOutput);
		} else {
			logAssist.postMethodLog(logPrefix, "GetInterfaceProvider", "null", sendToOutput);
		}

		return retVal;
	}

	public void init(DeviceInfo DevInfo, BasicInfo BInfo)
			throws RI4ControllerException {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(DevInfo);
		params.add(BInfo);
		logAssist.preMethodLog(logPrefix, "init", params, sendToOutput);
		// DevInfo and BInfo are forwarded as given; the log entry only records them.
		interfaceProvider.init(DevInfo, BInfo);
		logAssist.postMethodLog(logPrefix, "init", "none", sendToOutput);
	}

	public void setDeviceInfo(DeviceInfo DevInfo) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(DevInfo);
		logAssist.preMethodLog(logPrefix, "setDeviceInfo", params, sendToOutput);
		interfaceProvider.setDeviceInfo(DevInfo);
		logAssist.postMethodLog(logPrefix, "setDeviceInfo", "none", sendToOutput);
	}

	RI4InitInterface interfaceProvider;
	LogAssist logAssist;
	protected final String initLogPrefix = "GEN4_INIT_INT_LOG";
	/**
	 * Evaluates to "GEN4_TO_CONTROLLER_LOG:GEN4_INIT_INT_LOG", which marks entries from the init
	 * facade.
	 */
	protected final String logPrefix = "GEN4_TO_CONTROLLER_LOG:" + initLogPrefix;
	protected boolean sendToOutput = false;
}
