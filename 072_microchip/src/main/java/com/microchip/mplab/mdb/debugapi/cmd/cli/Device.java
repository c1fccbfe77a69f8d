/*
 * Implements the device CLI command: exactly one argument is handed to the debugger as the target
 * device name, and the command returns whether the debugger accepted it.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;

public class Device extends GDBMICommandBase
{
	public Device()
	{
		cmdName = "Device";
		cmdClass = GDBMICommand.ECommandClass.deviceAndTool;
		onlineHelp = "Device devicename\n";
		onlineHelp += "Set the name of a target device.\n";
	}

	@Override
	public boolean run()
	{
		boolean bRet = false;
		if(cmdArguments.size() == 1)
		{
			bRet = cmdDebugger.setDevice(cmdArguments.get(0));
			this.exeResultDescription = "";
		}
		else
			setInvalidParamterError();
		return bRet;
	}
}
