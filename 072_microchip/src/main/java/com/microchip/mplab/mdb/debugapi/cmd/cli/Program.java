/*
 * Programs the target with one image file through the debugger's program call. It reports success
 * or failure in the result description and returns true only on success.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;

import java.util.logging.Level;

public class  Program extends GDBMICommandBase
{
	public Program() 
	{	
		cmdName = "Program";
		cmdClass = GDBMICommand.ECommandClass.programming;
		onlineHelp = "Program executableImageFile\n";
		onlineHelp += "Programs device memory with the image specified by the file";
	}
	
	public boolean run()
	{
		boolean bRet = false;
		if(cmdArguments.size() == 1)
		{
			String file = cmdArguments.get(0);
			// All double quotes are stripped, so a quoted path reaches program as a bare path.
			file = file.replace("\"", ""); // remove " 
			try{
				writeToOutputStream("Programming target...");
				if(cmdDebugger.program(file))
				{
					setResultDescription("Program succeeded.");
					bRet = true;
				}
				else
				{
					setResultDescription("Program failed.");
				}
			}catch (Exception e){
				// Any exception is logged at WARNING and reported like an ordinary failure.
				MPLABLogger.mplog.log(Level.WARNING, e.getMessage());
				setResultDescription("Program failed.");
			}			
		}
		else
		{
			setInvalidParamterError();
		}
		
		return bRet;
	}
}
