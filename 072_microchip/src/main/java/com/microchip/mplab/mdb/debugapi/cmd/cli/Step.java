/*
 * Steps into the next source line by calling the debugger's stepIn and returning its result; the
 * constructor only fills in the name, class and help text.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;

public class Step extends GDBMICommandBase 
{

	public Step() 
	{
		cmdName = "Step";		
		cmdClass = GDBMICommand.ECommandClass.running;		
		onlineHelp = "Step\n";			
		onlineHelp += "Step program until it reaches a different source line.\n";		
		onlineHelp += "The step command only enters a function if there is line number information for the function.\n";		
	}

	@Override
	public boolean run() 
	{
		boolean bRet = true;
		bRet = cmdDebugger.stepIn();
		return bRet;
	}
	

}
