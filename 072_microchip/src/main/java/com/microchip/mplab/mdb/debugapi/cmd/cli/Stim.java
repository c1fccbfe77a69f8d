/*
 * Loads or clears the simulator's SCL stimulus. run checks that an assembly exists, that its tool
 * flavor is simulator and that a Simulator can be looked up. At the first check that fails, it
 * sets a result description and returns false.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.simulator.Simulator;

import java.io.File;
import java.io.FileReader;

public class Stim extends GDBMICommandBase
{
	public Stim() 
	{
		cmdName = "Stim";
		cmdClass = GDBMICommand.ECommandClass.data;
		onlineHelp = "Stim\n";
		onlineHelp += "Specify a simulator SCL stimulus file to use.\n";
		onlineHelp += "Loads the specified SCL stimulus file into the simulator, or clears a loaded file if no file is given.\n";
	}

	public boolean run() 
	{
		Assembly asm = cmdDebugger.getAssembly();
		if(asm == null) 
		{
			setResultDescription("The debugger appears to be uninitialized");
			return false;
		}
		if (!asm.GetToolFlavor().equalsIgnoreCase("simulator")) 
		{
			setResultDescription("Stimulus can be used only with the simulator");
			return false;
		}
		Simulator sim = asm.lookup(Simulator.class);
		if(sim == null) 
		{
			setResultDescription("The simulator could not be accessed");
			return false;
		}
		// The SCL is reset before any file is read, so a new file replaces an earlier one rather
		// than adding to it. With no argument, or with more than one, the command only clears the
		// stimulus.
		sim.getSCL().reset();
		if(cmdArguments.size() == 1) 
		{
			File file = new File(cmdArguments.get(0));
			if(file.exists() && file.isFile() && file.canRead()) 
			{
				try 
				{
					sim.getSCL().append(new FileReader(file));
				} 
				catch (Exception ex) 
				{
					setResultDescription(ex.getLocalizedMessage());
					return false;
				}
			} 
			else 
			{
				setResultDescription("Invalid stimulus file");
				setInvalidParamterError();
				return false;
			}
		}
		return true;
	}
	
}
