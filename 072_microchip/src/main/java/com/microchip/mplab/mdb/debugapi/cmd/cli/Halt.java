/*
 * Implements the halt CLI command by asking the debugger to stop the target and always reporting
 * success.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;

public class Halt extends GDBMICommandBase{
	public Halt()
	{
		cmdName = "Halt";
		cmdClass = GDBMICommand.ECommandClass.running;

		onlineHelp =  "Halt\n";
		onlineHelp =  "Stop the debugged program.\n";
	}

	@Override
	public boolean run() {
		cmdDebugger.halt();
		return true;		
	}
}
