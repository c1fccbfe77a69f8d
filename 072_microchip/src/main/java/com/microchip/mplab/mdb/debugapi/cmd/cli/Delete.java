/*
 * Implements the delete CLI command. It clears one breakpoint by number or, with no argument,
 * passes -1, which the help text describes as deleting all breakpoints.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;

public class Delete extends GDBMICommandBase{
	public Delete(){
		cmdName = "Delete";
		cmdClass = GDBMICommand.ECommandClass.breakpoints;
		onlineHelp =  "delete [breakpoint number]\n\n";
		onlineHelp += "Delete a breakpoint. ";
		onlineHelp += "If no argument is specified, delete all ";
		onlineHelp += "breakpoints. You can abbreviate ";
		onlineHelp += "this command as d.";
	}
	@Override
	public boolean run()
	{
		int breakpointNumber = -1;
		if ((cmdArguments.size() != 0) && (cmdArguments.size() != 1))
		{
			setInvalidParamterError();
		}
		else
		{
			if(cmdArguments.size() == 1)
			{
				breakpointNumber = Integer.parseInt(cmdArguments.get(0));
			}
			cmdDebugger.ClearBreakpoint(breakpointNumber);
		}
		// Returns true even when the argument count is rejected; the error is carried by the
		// invalid-parameter state.
		return true;
	}

}
