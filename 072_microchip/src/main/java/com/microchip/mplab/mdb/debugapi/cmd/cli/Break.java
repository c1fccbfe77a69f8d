/*
 * Implements the break CLI command, which sets a breakpoint at a source line, a function or an
 * absolute address, with an optional pass count. run checks the argument count, parsePassCount
 * fills passCount, and parseBreakpointArg sorts the location into absoluteAddr, function, or
 * sourceFile with lineNumber. setBreakpoint then picks the matching debugger call from those
 * fields and records the outcome as the result description.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;
import com.microchip.mplab.mdb.debugapi.Helper;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;

public class Break extends GDBMICommandBase{

	public Break()
	{
		cmdName = "Break";
		cmdClass = GDBMICommand.ECommandClass.breakpoints;

		onlineHelp =  "break filename:linenumber [passCount] \n";
		onlineHelp += "Set breakpoint at the specified source line number.";
		onlineHelp += "\nbreak *address [passCount] ";
		onlineHelp += "\nSet breakpoint at absolute address.";
		onlineHelp += "\nbreak function [passCount]";
		onlineHelp += "\nSet breakpoint at the beginning of the function.";
		this.passCount = 0;
	}

	// break  <filename>:<linenumber>
	// break <func>
	// break  *<addr>
	@Override
	public boolean run()
	{
		String breakpoint = "";
		if ((cmdArguments.size() != 1) && (cmdArguments.size() != 2))
		{
			setInvalidParamterError();
		}
		else
		{
			if (cmdArguments.size() == 2)
			{
				this.parsePassCount(cmdArguments.get(1));
			}
			// Quotes are stripped so that quoted paths parse the same as bare ones.
			breakpoint = cmdArguments.get(0).replace("\"", "");
			if(parseBreakpointArg(breakpoint))
			{
				setBreakpoint();
			}
		}
		// Always returns true; problems surface through the invalid-parameter error or the result
		// description instead.
		return true;
	}

	private void setBreakpoint()
	{
		long breakpointNumber = -1;
		String exeResultDesc;
		CmdDebugger.DataBreakpointProperties dbk = null;
		// Precedence is address, then function, then file and line; an address of -1 means none
		// was given. A returned breakpoint number of -1 means the location could not be resolved.
		if (this.absoluteAddr != -1)
		{
			breakpointNumber = cmdDebugger.setBreakpoint(this.absoluteAddr, ControlPoint.BreakType.PROGRAM, passCount, dbk);
			// %#x adds the 0x prefix, e.g. 4096 prints as 0x1000.
			exeResultDesc = String.format("Breakpoint %d at %#x.", breakpointNumber, this.absoluteAddr);
		}else if(function != null){
			breakpointNumber = cmdDebugger.setBreakpoint(sourceFile, function, passCount);
			if (breakpointNumber == -1)
			{
				exeResultDesc = String.format("%s:%s could not be found", sourceFile, function);
			}
			else
			{
				exeResultDesc = String.format("Breakpoint %d at function %s.",breakpointNumber, function);
			}
		
		}
		else
		{
			breakpointNumber = cmdDebugger.setBreakpoint(sourceFile, lineNumber, passCount);
			if (breakpointNumber == -1)
			{
				exeResultDesc = String.format("%s:%d could not be resolved to an address", sourceFile, lineNumber);
			}
			else
			{
				exeResultDesc = String.format("Breakpoint %d at file %s, line %d.",breakpointNumber, sourceFile, lineNumber);
			}
		}
		setResultDescription (exeResultDesc);
	}

	private boolean parseBreakpointArg(String breakpoint)
	{
		boolean bRet = true;
		if(breakpoint.startsWith("*") && !breakpoint.matches(":"))
		{
			// breakpoint absolute address
			try
			{
				String breakAddr = breakpoint.substring(1);
				// Example: *0x1000 becomes 1000 and parses as hex 4096; a bare *1000 gives the
				// same value.
				breakAddr = breakAddr.replace("0x", "");
				this.absoluteAddr = Long.parseLong(breakAddr,16);
			}
			catch(Exception e)
			{
				setInvalidParamterError();
				bRet = false;
			}
		}
		else
		{
			// The number of fields picks the form; a second or third field that is not an integer
			// is read as a function name within that file.
			String [] bkptFields = breakpoint.split(":");
			try
			{
				if(bkptFields.length == 1)	// break function;
					function = bkptFields[0];
				else if(bkptFields.length == 2) // file:line;
				{
					sourceFile = bkptFields[0];
					try
					{
						lineNumber = Integer.parseInt(bkptFields[1]);
					}catch(NumberFormatException nfe)
					{
						//filename:function;
						function = bkptFields[1];
					}
				}
				else if(bkptFields.length == 3) // drive:filename:line, the file name contains a drive letter;
				{
					sourceFile = bkptFields[0] +":" +bkptFields[1];
					try
					{
						lineNumber = Integer.parseInt(bkptFields[2]);
					}catch(NumberFormatException nfe)
					{
						//drive:filename:function;
						function = bkptFields[2];
					}
				}
				else
				{
					setInvalidParamterError();
					bRet = false;
				}
			}
			catch(Exception e)
			{
				setInvalidParamterError();
				bRet = false;
			}

		}
		return bRet;
	}

	private void parsePassCount(String passCountStr)
	{
		try
		{
			this.passCount = Helper.parseInt(passCountStr);
		}
		catch (Exception ex)
		{
			// An unparsable pass count falls back to 0 rather than rejecting the command.
			this.passCount = 0;
		}

	}
	private String sourceFile;
	private String function;
	private int lineNumber;
	private long absoluteAddr = -1;
	private int passCount;

}
