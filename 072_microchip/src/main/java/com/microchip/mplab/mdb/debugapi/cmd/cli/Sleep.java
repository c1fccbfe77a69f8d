/*
 * Pauses the script processor for a given number of milliseconds by calling the static
 * CmdDebugger.sleep.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;

public class Sleep extends GDBMICommandBase 
{

	public Sleep() 
	{
		cmdName = "Sleep";
		cmdClass = GDBMICommand.ECommandClass.others;
		onlineHelp = "Sleep milliseconds \n";
		onlineHelp += "Makes the current script processor sleep until milliseconds have elapsed.";		
	}

	@Override
	public boolean run() 
	{
		boolean bRet = true;
		int milliseconds = 0;
		if(cmdArguments.size() == 1)
		{
			// Integer.parseInt throws NumberFormatException for non-numeric text; any argument
			// count other than one skips the sleep and still returns true.
			milliseconds = Integer.parseInt(cmdArguments.get(0));
			CmdDebugger.sleep(milliseconds);
		}
		return bRet;
	}

}
