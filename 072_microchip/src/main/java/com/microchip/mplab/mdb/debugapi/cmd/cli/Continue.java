/*
 * Implements the continue CLI command by resuming the target through the debugger and returning
 * whatever that run call reports.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;

public class Continue extends GDBMICommandBase{
	public Continue()
	{
		cmdName = "Continue";
		cmdClass = GDBMICommand.ECommandClass.running;

		onlineHelp =  "Continue\n";
		onlineHelp +=  "Resume program being debugged, after breakpoint.";
	}

	@Override
	public boolean run()
	{
		boolean bRet = true;
		bRet = cmdDebugger.run();
		return bRet;
	}
}
