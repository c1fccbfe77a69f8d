/*
 * Starts a real-time watch of one file register symbol by building a MonitorFileRegister for the
 * debugger's current assembly and initialising it with that assembly.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.datacapture.MonitorFileRegister;
import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

public class RTWatch extends GDBMICommandBase
{
	public RTWatch() 
	{	
		cmdName = "RTWatch";
		cmdClass = GDBMICommand.ECommandClass.breakpoints;		
		onlineHelp = "RTWatch symbol\n";		
		onlineHelp += "Watch the value of a file register symbol while the program runs.\n";			
	}
	
	public boolean run() 
	{
		boolean ret = true;
		
		if(cmdArguments.size() == 1) 
		{
			Assembly assembly = cmdDebugger.getAssembly();
			if (assembly == null)
			{
				// Without an assembly, run returns false and sets no result description.
				return false;
			}
			String symbolToWatch = cmdArguments.get(0);
			assembly.GetToolClass();
			assembly.GetToolID();
			assembly.GetToolName();			
			
			monitorFileRegister = new MonitorFileRegister(assembly, symbolToWatch);
			monitorFileRegister.init(assembly);
			
		}
		else
		{
			setInvalidParamterError();
			ret = false;
		}
		return ret;
	} 
	
	/**
	 * Static, so one monitor is shared by all RTWatch instances, and each successful run replaces
	 * the previous reference.
	 */
	static MonitorFileRegister monitorFileRegister;
	
}
