/*
 * Resets the target through the debugger's Reset call, taking an optional argument that is passed
 * through as Reset's boolean flag.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;

public class Reset extends GDBMICommandBase
{

	public Reset() 
	{
		cmdName = "Reset";
		cmdClass = GDBMICommand.ECommandClass.deviceAndTool;
		onlineHelp = "Reset \n";
		onlineHelp += "Reset the target device. \n";
		onlineHelp += "Note:The target must be halted first.\n";
	}

	@Override
	public boolean run() 
	{
		boolean bRet = true;
		if(cmdArguments.size() == 0)
		{
			cmdDebugger.Reset(false);
		}
		else if(cmdArguments.size() == 1)
		{
			// Boolean.valueOf gives true only for "true" in any case; every other text, such as
			// "yes" or "1", gives false.
			boolean main = Boolean.valueOf(cmdArguments.get(0));
			cmdDebugger.Reset(main);
		}
		else
		{
			setInvalidParamterError();	
			bRet = false;
		}		
		return bRet;
	}
	
}
