/*
 * Blocks the script while getFlag stays true, polling every 500 ms, with an optional limit in
 * milliseconds.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;

public class Wait extends GDBMICommandBase 
{

	public Wait() 
	{
		cmdName = "Wait";
		cmdClass = GDBMICommand.ECommandClass.others;
		onlineHelp = "Wait [milliseconds] \n";
		onlineHelp += "Wait command makes the current script processor wait until the debugger halts before processing the next command. \n";
		onlineHelp += "Wait Milliseconds makes the processor process the next command if the debugger does not halt and milliseconds have elapsed.";		
	}

	@Override
	public boolean run() 
	{
		boolean bRet = true;
		boolean addCount=false;
		int milliseconds = 1000;
		int count = 0;
		
		if(cmdArguments.size() == 1)
		{
			milliseconds = Integer.parseInt(cmdArguments.get(0));
			addCount=true;
		}		
		if(cmdDebugger.getFlag()) 
		{
			do 
			{
				// count grows only when a limit is given, so without one the 1000 default is never
				// reached and polling goes on until getFlag is false. With a limit of 1200, the
				// checks see 500, 1000 and then 1500, so at most three sleeps happen.
				if(addCount) 
				{
					count++;
				}
				CmdDebugger.sleep(500);
			}
			while(cmdDebugger.getFlag() && count*500 < milliseconds);
		}
		return bRet;
	}

}
