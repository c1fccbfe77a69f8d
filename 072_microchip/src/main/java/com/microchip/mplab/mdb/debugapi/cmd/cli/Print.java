/*
 * Prints a variable's value or address. It parses the optional format and data-size switches, then
 * asks the debugger's symbol map to evaluate the symbol at the current program counter. run picks
 * its path by argument count; for two or three arguments it lets setParameters fill the
 * symbolName, format and dataSize fields before using them.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;
import com.microchip.mplab.mdb.debugapi.Helper;
import com.microchip.mplab.mdb.debugapi.SymbolMap;

public class Print extends GDBMICommandBase
{
	public Print() 
	{
		cmdName = "Print";
		cmdClass = GDBMICommand.ECommandClass.data;
		onlineHelp = "print [/f] [/datasize:value] variable.\n";
		onlineHelp += "/f Optional format letter. The format letters supported are:\n";
		onlineHelp += "\tx Print as integer in signed hexadecimal.\n";
		onlineHelp += "\td Print as integer in signed decimal.\n";			
		onlineHelp += "\ta Print the address of a symbol.\n";
		onlineHelp += "/datasize:value Optional data size. Variable in assembly code might not\n";
		onlineHelp += "have data size information. User can specify the data size if the .cof or .elf\n";
		onlineHelp += "file does not have the size information. The value supported are:\n";			
		onlineHelp += "\t1 The data size is 1 byte.\n";
		onlineHelp += "\t2 The data size is 2 bytes.\n";
		onlineHelp += "\t4 The data size is 4 byte.\n";
	}

	public boolean run() 
	{	
		// Evaluate display format and symbol ( variable name )
		// if the cmdArguments have only index 0, which mean the symbol only, else will have format and variable name
		// parse
		
		SymbolMap symbolMap = cmdDebugger.getSymbolMap();
		long pc = cmdDebugger.getPC();
	
		// A lone argument is the symbol. It is always shown in decimal, using the current dataSize
		// field, which is 0 unless an earlier run of this instance set it.
		if (cmdArguments.size() == 1)
		{
			symbolName = cmdArguments.get(0);
			String value = symbolMap.evaluate(cmdArguments.get(0), "d", dataSize, pc);
			outputStream.println(symbolName + "=" + value);
		}
		else if(cmdArguments.size() < 4)
		{
			setParameters();
			
			// Format a, in either case, asks for the symbol's address instead of its value, and
			// dataSize is not used on that path.
			if ( format.compareToIgnoreCase("a") == 0 )
			{
				String value = symbolMap.getAddress(symbolName, pc);
				outputStream.println("The Address of " + symbolName + ": " + value );	
			}
			else
			{				
				String value = symbolMap.evaluate(symbolName, format, dataSize, pc);
				outputStream.println(symbolName + "=" + value );
			}
			
		}
		else
		{
			setInvalidParamterError();	
		}

		return true;
	}
	
	/**
	 * Treats the last argument as the symbol and each earlier one as an option with every slash
	 * removed. A single piece becomes the format, and name:value with the name datasize sets
	 * dataSize; other pairs are ignored. For example, print /x /datasize:2 count gives format x,
	 * dataSize 2 and symbol count.
	 */
	private void setParameters()
	{
		int numberOfOptions = cmdArguments.size() - 1;
		// The last argument is the symbol name.
		symbolName = cmdArguments.get(numberOfOptions);			

		String option = "";
		for(int index = 0; index < numberOfOptions; index++) 
		{
			option = cmdArguments.get(index);
			option = option.replace("/", "");
			String []option_name_value = option.split(":");
			
			if(option_name_value.length == 1)
			{
				format = option;
			}
			else if(option_name_value.length == 2)
			{
				if(option_name_value[0].compareToIgnoreCase(optionName_datasize) == 0)
				{
					dataSize = Helper.parseInt(option_name_value[1]);
				}
			}
		}	
	}
	
	final String optionName_datasize = "datasize";
	private String symbolName = "";
	private String format = "d"; 
	private int dataSize = 0;	

}
