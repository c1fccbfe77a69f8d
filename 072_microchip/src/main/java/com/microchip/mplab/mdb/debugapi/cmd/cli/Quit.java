/*
 * Exits by halting the target and then disconnecting the debugger; run clears the result
 * description and always returns false.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;

public class Quit extends GDBMICommandBase
{
	public Quit()
	{
		cmdName = "Quit";
		cmdClass = GDBMICommand.ECommandClass.others;
		onlineHelp = "Quit\n";
		onlineHelp += "Exit debugger.";
	}

	@Override
	public boolean run() 
	{
		boolean bRet = false;
		cmdDebugger.halt();
		cmdDebugger.disconnect();
		exeResultDescription = "";
		return bRet;		
	}
	
}
