/*
 * Runs the target for a given number of cycles through the debugger's RunCycles and returns its
 * result.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;

public class RunCycles extends GDBMICommandBase 
{

	public RunCycles() 
	{
		cmdName = "RunCycles";
		cmdClass = GDBMICommand.ECommandClass.running;
		onlineHelp = "RunCycles count \n";
		onlineHelp += "Run the target for 'count' instruction cycles.";		
	}

	@Override
	public boolean run() 
	{
		boolean bRet = true;
		long cycleCount = 0;
		if(cmdArguments.size() == 1)
		{
			// A non-numeric count throws NumberFormatException here; with no arguments or extra
			// arguments, run returns true without running.
			cycleCount = Long.parseLong(cmdArguments.get(0));
			bRet = cmdDebugger.RunCycles(cycleCount);
		}
		return bRet;
	}

}
