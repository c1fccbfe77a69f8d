/*
 * Implements the info breakpoints command (alias info break), which prints a tab-separated table
 * of the breakpoints the debugger holds: either all of them or the one whose number is given. run
 * checks and drops the subcommand word, doBreakpoints reads the optional number and the breakpoint
 * map, and print formats one row.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;

import java.util.Map;

public class Info extends GDBMICommandBase{
	public Info(){
		cmdName = "info";
		cmdClass = GDBMICommand.ECommandClass.others;

		onlineHelp = "info breakpoints [n]\n";
		onlineHelp += "info break [n]\n";
		onlineHelp += "Print a table of all breakpoints set and not deleted. Optional\n";
		onlineHelp += "argument n means print information only about the specified\n";
		onlineHelp += "breakpoint. For each breakpoint, following columns are printed:\n";
		onlineHelp += "	Breakpoint Numbers\n";
		onlineHelp += "	Enabled or Disabled\n";
		onlineHelp += "		Enabled breakpoints are marked with \u2018y\u2019. \u2018n\u2019 marks breakpoints\n";
		onlineHelp += "		that are not enabled.\n";
		onlineHelp += "	Address\n";
		onlineHelp += "		Where the breakpoint is in your program, as a memory address.\n";
		onlineHelp += "	What\n";
		onlineHelp += "		Where the breakpoint is in the source for your program, as a file and\n";
		onlineHelp += "		line number.\n";
	}
	@Override
	public boolean run(){
		if(cmdArguments.size() < 1)
		{
			setInvalidParamterError();
			return false;
		}

		// Any other subcommand returns false without setting an error description.
		if(!cmdArguments.get(0).equalsIgnoreCase("breakpoints") &&
				!cmdArguments.get(0).equalsIgnoreCase("break"))
			return false;
		cmdArguments.remove(0);
		return doBreakpoints();
	}

	private boolean doBreakpoints(){
		int num = -1;
		if(cmdArguments.size() == 1)
		{
			try{
				num = Integer.parseInt(cmdArguments.get(0));
			}catch(NumberFormatException e){
				setInvalidParamterError();
				return false;
			}
		}

		Map<Integer, WritableControlPoint> bps = cmdDebugger.getBreakpoints();

		outputStream.println(" Num\tEnb\tAddress\tWhat");
		// Only a positive number selects a single breakpoint, and a number not in the map prints
		// the header alone. Without a number, every entry is listed in the map's key order.
		if(num > 0){
			WritableControlPoint bp = bps.get(num);
			if(bp != null)
				print(num, bp);
		}else{
			for(Integer i : bps.keySet()){
				print(i, bps.get(i));
			}
		}
		return true;
	}

	private void print(int n, WritableControlPoint bp){
		outputStream.print(String.format(" %d", n));
		outputStream.print(String.format("\t%s", bp.getEnabled() ? "y" : "n"));
		outputStream.print(String.format("\t0x%X", bp.getBreakAddress()));
		// A symbol name is preferred over file and line; with neither, the row ends after the
		// address.
		if(bp.getSymbolName() != null && !bp.getSymbolName().isEmpty())
			outputStream.print(String.format("\tat %s\n", bp.getSymbolName()));
		else if(bp.getFileName() != null && !bp.getFileName().isEmpty())
			outputStream.print(String.format("\tat %s:%d\n", bp.getFileName(), bp.getFileLine()));
		else
			outputStream.print("\n");

	}
}
