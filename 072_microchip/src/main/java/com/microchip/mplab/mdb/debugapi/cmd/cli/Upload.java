/*
 * Uploads the executable image through the debugger's MDB object, takes no arguments, and returns
 * true only when Upload does not throw DebugException.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;
import com.microchip.mplab.mdbcore.debugger.DebugException;

import java.util.logging.Level;

public class Upload extends GDBMICommandBase
{

	public Upload() 
	{
		cmdName = "Upload";
		cmdClass = GDBMICommand.ECommandClass.programming;
		onlineHelp = "Upload\n";
		onlineHelp += "Upload executable image to MDB memory.\n";
	}

	@Override
	public boolean run() 
	{
		boolean bRet = false;
		if(cmdArguments.size() == 0)
		{
		
			try{
				writeToOutputStream("Uploading...");
				cmdDebugger.getMDB().Upload();
				bRet = true;
				setResultDescription("Unload sucessed.");
			}catch (DebugException e){
				// A DebugException is logged at WARNING and reported as a failed upload in the
				// result description.
				MPLABLogger.mplog.log(Level.WARNING, e.getMessage());
				setResultDescription("Unload failed.");
			}			
		}
		else
		{
			setInvalidParamterError();
		}
		return bRet;
	}
	
}
