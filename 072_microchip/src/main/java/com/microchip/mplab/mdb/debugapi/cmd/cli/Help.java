/*
 * Implements the help CLI command. With no argument it prints every command class with its
 * description. With one argument it lists the commands in that class if the word names a class,
 * and otherwise prints the full help of the command with that name. Class and command data come
 * from GDBMICommandDB. Each list is built as "name -- description" strings and sorted
 * alphabetically before printing.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.GDBCommandClassyMap;
import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;
import com.microchip.mplab.mdb.debugapi.GDBMICommandDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public class Help extends GDBMICommandBase{
	public Help() {
		cmdName = "Help";
		cmdClass = GDBMICommand.ECommandClass.others;
		onlineHelp =  "Help [command]\n";
		onlineHelp = "Print list of commands.";
	}

	@Override
	public boolean run() {		
		boolean bRet = true;
		this.outputStream.println("");
		if (this.cmdArguments.size() == 0)
		{
			printSupportedCliClasses();
		}
		else if (this.cmdArguments.size() == 1)
		{
			printCommand();
		}
		else{
			// More than one argument is rejected by returning false without printing any list.
			bRet = false;
		}
		// The result description is cleared because all output has already gone straight to the
		// output stream.
		this.exeResultDescription = "";
		return bRet;
	}
	private void printSupportedCliClasses()
	{
		ArrayList<String> arOnlineHelp = getOnlinehelp();
		GDBMICommand cmd = this;
		if (cmd != null)
		{
			this.outputStream.println("The list of classes of commands:");
			this.outputStream.println("");
		}
		for(int index = 0; index < arOnlineHelp.size(); index++)
		{
			this.outputStream.println(arOnlineHelp.get(index));
		}
		this.outputStream.println("");
		this.outputStream.println("Type \"help\" followed by a class name for a list of commands in that class.");
		this.outputStream.println("Type \"help\" followed by command name for full documentation.");
	}
	private void printCommand()
	{
		GDBMICommand.ECommandClass commandClass = GDBMICommandDB.findCommandClass(this.cmdArguments.get(0));
		// A word that names a class wins over a command of the same name.
		if(GDBMICommand.ECommandClass.unknown != commandClass){
			printCommandByClass(commandClass);
		}
		else {
			printCommandByName(this.cmdArguments.get(0));
		}
	}
	private ArrayList<String> getOnlinehelp()
	{
		GDBCommandClassyMap map = GDBMICommandDB.getGDBCommandClassMap();

		LinkedList<String> cliClassNameList = map.getClassNameList();
		ArrayList <String> arOnlineHelp = new ArrayList<String>();
		for(int index=0; index < cliClassNameList.size(); index++)
		{
			String cliClassName = cliClassNameList.get(index);
			String cliDescription = map.findCliClassDescription(cliClassName);
			String helpString = cliClassName +" -- ";
			helpString += cliDescription;
			arOnlineHelp.add(helpString);
		}
		// Sorting the whole strings orders the entries by class name, since each string starts
		// with it.
		Collections.sort (arOnlineHelp);
		return arOnlineHelp;
	}
	private ArrayList<String> getOnlinehelp(GDBMICommand.ECommandClass commandClass)
	{
		LinkedList<GDBMICommand> cmdList = GDBMICommandDB.getCliCommandList();
		ArrayList <String> arOnlineHelp = new ArrayList<String>();
		for(int index=0; index < cmdList.size(); index++)
		{
			GDBMICommand cmd = cmdList.get(index);
			// Only commands of the matching class are kept, so a class with no commands gives an
			// empty list and prints None.
			if(cmd.getCommandClass() == commandClass)
			{
				String helpString =cmd.getName() +" -- ";
				helpString +=cmd.getOnlineHelp();
				arOnlineHelp.add(helpString);
			}
		}
		Collections.sort (arOnlineHelp);
		return arOnlineHelp;
	}

	private void printCommandByName(String name)
	{
		GDBMICommand cmd = GDBMICommandDB.findCliCommand(name);
		if(cmd != null)
		{
			this.outputStream.println(cmd.getOnlineHelp());
		}
		else
		{
			// An unknown name prints a hint rather than failing the command, which still returns
			// true.
			String msg = String.format("Underfined command: \"%s\". Try \"help\".", name);
			this.outputStream.println(msg);
		}
	}

	private void printCommandByClass(GDBMICommand.ECommandClass commandClass)
	{
		ArrayList<String> arOnlineHelp = getOnlinehelp(commandClass);
		this.outputStream.println("List of commands:\n");
		if (arOnlineHelp.size() == 0)
		{
			this.outputStream.println("None.");
		}
		else {
			for(int index=0; index < arOnlineHelp.size(); index++)
			{
				this.outputStream.println(arOnlineHelp.get(index));
			}
		}
	}
	String arg1;
}
