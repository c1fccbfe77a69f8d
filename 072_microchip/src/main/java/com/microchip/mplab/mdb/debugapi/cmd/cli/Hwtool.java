/*
 * Implements the hwtool CLI command, which lists the hardware tools found on the system or selects
 * one and connects to it as a debugger or programmer. run parses the tool name, an optional -p
 * flag and an optional index. It resolves them through ToolFinder to a tool id and a
 * PlatformToolMeta, then hands these to the debugger and connects.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;
import com.microchip.mplab.mdb.debugapi.ToolFinder;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;

import java.util.Properties;

public class Hwtool extends GDBMICommandBase{
	public Hwtool()
	{
		this.cmdName = "Hwtool";
		this.cmdClass = GDBMICommand.ECommandClass.deviceAndTool;
		onlineHelp =  "Hwtool [toolType] [-p] [index]\n";
		onlineHelp += "Set the debug tool, or list all available hardware tool on the system. "
				+ "Following are the supported tool types.\n";
		onlineHelp += "	ICD3.\n";
		onlineHelp += "	RealICE.\n";
		onlineHelp += "	PICkit3.\n";
		onlineHelp += "	SIM.\n";
		onlineHelp += "	PM3.\n";
		onlineHelp +="	LicensedDebugger.\n";
		onlineHelp +="	LicensedProgrammer.\n";
		onlineHelp +="\nUse the -p option to connect to the tool for programming only.\n";
		onlineHelp +="\nUse the index option to select the tool if there is more than one instance of a tool type.\n";
		onlineHelp +="Use command hwtool to find the index number of the tool.\n";
	}
	@Override
	public boolean run(){
		boolean bRet = false;
		Debugger.CONNECTION_TYPE ctype = Debugger.CONNECTION_TYPE.DEBUGGER;
		PlatformToolMeta meta = null;
		String configurationObjectID = "";
		String toolclass = "";
		String toolid = "";
		ToolFinder toolFinder = new ToolFinder();
		int toolIndex = 0;

		// Selecting a tool needs the assembly created by the device command, but listing tools
		// with no arguments does not.
		if(this.cmdDebugger.getAssembly() == null && this.cmdArguments.size() != 0){
			this.setResultDescription("The device must be set with the Device command before a tool can be used.");
			return bRet;
		}

		toolFinder.initialize();
		// The current tool properties are read before setTool and written back after it, so they
		// carry over to the new tool.
		Properties properties = cmdDebugger.getToolProperties();

		if (this.cmdArguments.size() == 0){
			toolFinder.showToolIndex();
			return true;
		}

		// The flag is recognised only as the second argument; e.g. ICD3 -p 1 becomes ICD3 1 in
		// programmer mode, and the index step then reads 1.
		if(this.cmdArguments.size() == 2 || this.cmdArguments.size() == 3){
			String opt = this.cmdArguments.get(1);
			if(opt.equals("-p") || opt.equals("-P")){
				ctype = Debugger.CONNECTION_TYPE.PROGRAMMER;
				this.cmdArguments.remove(1);
			}
		}

		if(this.cmdArguments.size() == 1 || this.cmdArguments.size() == 2){
			String hardwareToolName = this.cmdArguments.get(0);

			if(this.cmdArguments.size() == 2){
				try{
					// A second argument that is not a number leaves the index at 0.
					toolIndex = Integer.valueOf(this.cmdArguments.get(1));
					this.cmdArguments.remove(1);
				}catch(Exception e){}
			}

			// These tool types always connect as programmers, with or without -p.
			if(hardwareToolName.compareToIgnoreCase("PM3") == 0 ||
					hardwareToolName.compareToIgnoreCase("LicensedProgrammer") == 0){
				ctype = Debugger.CONNECTION_TYPE.PROGRAMMER;
			}

			toolid = toolFinder.getToolIdByCmdToolName(hardwareToolName, toolIndex);
			meta =  toolFinder.getPlatformToolMetaByCmdToolName(hardwareToolName);
			// A null meta means the name is unknown; an empty id means no attached tool of that
			// type was found at that index.
			if(meta == null){
				this.exeResultDescription = "system did not find the tool [ " + hardwareToolName + "].";
			}else if(toolid.length() == 0){
				this.exeResultDescription = "system did not find the hardware tool. please use command hwtool to find the avialable tools on the system.";
			}
			else {
				toolclass = meta.getClassName();
				configurationObjectID = meta.getConfigurationObjectID();
				String platformToolFlavor = meta.getFlavor();
				this.cmdDebugger.setTool(configurationObjectID, toolclass, platformToolFlavor,  toolid);
				this.cmdDebugger.SetToolProperties(properties);
				bRet = this.cmdDebugger.connect(ctype);				
			}
		}
		else{
			// Reached with three arguments when the second is not -p, or with more than three.
			setInvalidParamterError();
		}
		return bRet;
	}
}
