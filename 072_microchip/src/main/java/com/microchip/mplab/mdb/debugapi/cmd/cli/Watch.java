/*
 * Sets a data breakpoint from the command line. run checks the argument count, then parses the
 * address, the breakon type with its optional match value, and an optional pass count into
 * instance fields. setBreakpoint then hands those fields to the debugger as
 * DataBreakpointProperties. The parsing must come first, because setBreakpoint reads accessType,
 * matchBP, dataWidth, matchValue and passCount without checking them.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;
import com.microchip.mplab.mdb.debugapi.Helper;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;

public class Watch extends GDBMICommandBase
{
	public Watch() 
	{
		cmdName = "Watch";		
		cmdClass = GDBMICommand.ECommandClass.breakpoints;		
		onlineHelp = "Watch address breakonType[:value] [passCount] \n";
		onlineHelp += "Set a data breakpoint at the specified memory address.\n";
		onlineHelp += "address\n";
		onlineHelp += "	The address of the data memory to be watched.\n";		
		onlineHelp += "	Use command 'print /a' to get a variable address.\n";
		onlineHelp += "BreakonType\n";
		onlineHelp += "	R -- Read.\n";
		onlineHelp += "	W -- Write.\n";
		onlineHelp += "	RW -- Read or Write.\n";	
		onlineHelp += "value\n";
		onlineHelp += "	This parameter is optional.  If it is specified, \n";
		onlineHelp += "	the program will break only when the value held \n";
		onlineHelp += "	in the data memory matches the specified value\n";
		onlineHelp += "";		
		onlineHelp += "passCount\n";		
		onlineHelp += "	The parameter is optional. The times of the breakon \n";
		onlineHelp += "	condition is met before the program breaks.\n\n";
		onlineHelp += "Example\n";
		onlineHelp += "	watch 0xa0007ff0 R:0xf 1\n";
		onlineHelp += "	watch 0xa0007ff0 R:10 1\n";				
		passCount = 0;
	}
	
	public boolean run() 
	{
		// A wrong argument count sets an invalid-parameter error, yet run returns true on every
		// path.
		if (cmdArguments.size() != 2 && cmdArguments.size() != 3)
		{
			setInvalidParamterError();			
		}
		else
		{			
			//Convert the address string to long;
			dataMemoryAddress = Helper.parseLong(cmdArguments.get(0));			
			
			// Parse the breakon:value argument to get the breakon type 
			// and match value.
			if (!parseBreakonArg(cmdArguments.get(1)))
			{
				setInvalidParamterError();
				return true;
			}
			
			// Parse the pass count argument to get the number of execution
			// pass, this is an optional argument.
			if (cmdArguments.size() == 3)
			{
				parsePassCount(cmdArguments.get(2));
			}
			
			// Set the data breakpoint.
			setBreakpoint();
		}	
		return true;
	} 
		
	/**
	 * Builds the properties with cmdDebugger.new because DataBreakpointProperties is an inner
	 * class of CmdDebugger. It reports the number that setBreakpoint returns, for example
	 * Watchpoint 3.
	 */
	private void setBreakpoint()
	{
		long breakpointNumber = -1;
		CmdDebugger.DataBreakpointProperties dbk = null;
		
		dbk = cmdDebugger.new DataBreakpointProperties(
				accessType, matchBP, dataWidth, matchValue);
		breakpointNumber = cmdDebugger.setBreakpoint(dataMemoryAddress, ControlPoint.BreakType.DATA, passCount, dbk);
		String exeResultDesc = String.format("Watchpoint %d.", breakpointNumber);
		setResultDescription(exeResultDesc);		
	}
	
	/**
	 * Splits breakon on colons. One field sets only the access type; two fields also turn on value
	 * matching and derive the data width; more fields are rejected. Exceptions, such as a bad
	 * number, also set the invalid-parameter error and give false.
	 */
	private boolean parseBreakonArg(String breakon)
	{
		boolean bRet = true;
		String []bkonFields = breakon.split(":");			
	
		try
		{	// breakon parameter does not have specific value to match as break criteria.
			if (bkonFields.length == 1)
			{
				bRet = updateBreakon(bkonFields[0], false);
			}
			else if (bkonFields.length == 2)
			{ // match value 
				bRet = updateBreakon(bkonFields[0], true);
				String strMatchValue  = bkonFields[1].toLowerCase();
				// The width follows the text length of a 0x value: 0xf and 0xff, at most four
				// characters, are BYTE, and 0x100 is WORD. Decimal values such as 10 are always
				// WORD.
				if(strMatchValue.length() > 2 
						&& strMatchValue.charAt(0) == '0' && strMatchValue.charAt(1) == 'x')
				{
					if (strMatchValue.length() <= 4)
					{
						dataWidth = ControlPoint.DataWidth.BYTE;
					}
					else
					{
						dataWidth = ControlPoint.DataWidth.WORD;
					}
				}
				else
				{
					dataWidth = ControlPoint.DataWidth.WORD;
				}
				// The match value is parsed only when the access type was recognised; otherwise
				// false is returned and the old matchValue stays.
				if(bRet)
				{
					matchValue = Helper.parseInt(strMatchValue);					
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
		return bRet;	
	}
	
	/**
	 * A pass count that Helper.parseInt rejects by throwing becomes 0 instead of failing the
	 * command.
	 */
	private void parsePassCount(String passCount)
	{
		try
		{
			this.passCount = Helper.parseInt(passCount);
		}
		catch(Exception e)
		{
			this.passCount = 0;
		}
	}

	/**
	 * Maps R, W, and RW or WR, in any case, to READ, WRITE and EITHER. Anything else stores
	 * NEITHER with matching off and returns false.
	 */
	private boolean updateBreakon(String breakon, boolean is_breakOnSpecficValue)
	{
		boolean ret = true;
		if (breakon.compareToIgnoreCase("R") == 0)
		{
			updateBreakon(ControlPoint.AccessType.READ, is_breakOnSpecficValue);
		}
		else if(breakon.compareToIgnoreCase("W") == 0)
		{
			updateBreakon(ControlPoint.AccessType.WRITE, is_breakOnSpecficValue);
		}
		else if(breakon.compareToIgnoreCase("RW") == 0
			|| breakon.compareToIgnoreCase("WR") == 0)
		{
			updateBreakon(ControlPoint.AccessType.EITHER, is_breakOnSpecficValue);
		}
		else
		{	// Unknown breakon type: the syntax is not correct.
			updateBreakon(ControlPoint.AccessType.NEITHER, false);
			ret = false;
		}
		return ret;
	}
	
	private void updateBreakon(ControlPoint.AccessType accessType, boolean match_bkpoint)
	{
		this.accessType = accessType;
		this.matchBP = match_bkpoint;		
	}

	ControlPoint.AccessType accessType;
	boolean matchBP;
	private long dataMemoryAddress;
	/**
	 * Starts as WORD and changes only when a match value is given, so without one it keeps
	 * whatever an earlier run set.
	 */
	ControlPoint.DataWidth dataWidth = ControlPoint.DataWidth.WORD;
	private long matchValue;
	private int passCount;
	
	//Watch related data 
	public final static String STR_BREAKS_ON_READ = "Read";
	public final static String STR_BREAKS_ON_READ_SPECIFIC_VALUE = "Read Specific Value";
	public final static String STR_BREAKS_ON_WRITE = "Write";
	public final static String STR_BREAKS_ON_WRITE_SPECIFIC_VALUE = "Write Specific Value";
	public final static String STR_BREAKS_ON_READ_WRITE = "Read or Write";
	public final static String STR_BREAKS_ON_READ_WRITE_SPECIFIC_VALUE = "Read or Write Specific Value";
		
}
