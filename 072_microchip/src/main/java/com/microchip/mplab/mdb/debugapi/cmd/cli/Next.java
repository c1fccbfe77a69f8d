/*
 * Steps over one source step through the debugger's stepOver, so a subroutine call runs as one
 * step, and returns its result; the constructor only sets the name, command class and help text.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;

public class Next extends GDBMICommandBase
{
	public Next() 
	{	
		cmdName = "Next";		
		cmdClass = GDBMICommand.ECommandClass.running;		
		onlineHelp = "Next\n";			
		onlineHelp += "Step program, proceeding through subroutine calls.\n";			
		onlineHelp += "Like the \"step\" command as long as subroutine calls do not happen;\n";			
		onlineHelp += "when they do, the call is treated as one instruction.\n";
	}
	
	public boolean run() 
	{
		boolean bRet = true;
		bRet = cmdDebugger.stepOver();
		return bRet;		
	}	
	
}
