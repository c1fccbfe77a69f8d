/*
 * Implements the debugger's "cd" command. It resolves a target directory from the command
 * arguments, starting from the assembly's current directory, or the JVM working directory when
 * that is null, and applies it through the assembly factory. The constructor sets up tab
 * completion of directories rooted at the same base. run() handles absolute paths directly and
 * otherwise walks the path segment by segment.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;
import com.microchip.mplab.mdb.debugapi.completers.ArgumentCompleter;
import com.microchip.mplab.mdb.debugapi.completers.WhenNeededCompleter;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;

import java.io.File;
import java.util.Iterator;

import org.jline.builtins.Completers;
import org.jline.reader.impl.completer.NullCompleter;
import org.openide.util.Lookup;

public class Cd extends GDBMICommandBase
{
	public Cd()
	{
		super();
		
		cmdName = "cd";
		cmdClass = GDBMICommand.ECommandClass.others;    
		onlineHelp =  "Set working directory to DIR for the program being debugged.\n";
               

        ArgumentCompleter argDir =
            new ArgumentCompleter(
                 new WhenNeededCompleter(() -> {
                     Assembly assembly = cmdDebugger.getAssembly();
                     if (assembly != null) {
                         String dir = assembly.GetDirectory();
                         if (dir == null)
							 dir = System.getProperty("user.dir");
                         return new Completers.DirectoriesCompleter(new File(dir));
                     }
                     return NullCompleter.INSTANCE;
                 })
        );       
        baseArgument.addSuccessors(argDir);
	}
	
	@Override
	public boolean run()
	{
		String sNewDir ="";
		String sArgs ="";
		
		boolean bRet = true;
		Assembly assembly = cmdDebugger.getAssembly();
		// Without an assembly there is no directory to change, so the command reports failure.
		if (assembly == null){
			setResultDescription("The device must be set with the Device command before 'cd' can be used.");
			bRet = false;
		}
		else{
			String sDir = assembly.GetDirectory();
			if (sDir == null)
                sDir = System.getProperty("user.dir");
        
			File dir = new File(sDir);
		
            switch(cmdArguments.size()){
                case 0:
                    // With no arguments the command goes to the user's home directory, as a shell
                    // cd does.
                    sNewDir = System.getProperty("user.home");
                    dir = new File(sNewDir);
                    break;
                default:
					sArgs = "";
					// The arguments are rejoined with single spaces, so a path split into several
					// arguments is restored. For example, "My" and "Dir" become " My Dir".
					for (Iterator<String> i = cmdArguments.iterator(); i.hasNext();) 
					{
						String  sArg = i.next();
						sArgs += " " + sArg;
					}
					// Drops the leading space added before the first argument.
					sArgs = sArgs.substring(1);

                    File argFile = new File(sArgs);
                    // An absolute path is used as given and skips the segment walk below.
                    if(argFile.isAbsolute()){ //if sArg is an absolute path
                        dir = new File(sArgs);
                        break;
                    }

					// Turns backslashes into slashes so the split below also handles Windows
					// separators. For example, "..\src" becomes "../src", which splits into ".."
					// and "src".
					sArgs = sArgs.replaceAll("\\\\", "/");   //needed for windows file names
                    
					String[] parts;
					if(sArgs.contains(("/")))
                        parts = sArgs.split("/");   //split directories
                    else
                        parts = new String[] {sArgs};   //if no directories to split
                    
                    for(String sdir: parts)
                    {
                        if(sdir.equals(".")){    //maintain current dir
                            continue;
                        }
                        else if(sdir.equals("~")){    //home dir
							sNewDir = System.getProperty("user.home");
                            dir = new File(sNewDir);
                            continue;
                        }
                        else
                        {
                            if(sdir.equals("..")){    //move up one dir
                                // At a filesystem root there is no parent, so ".." leaves dir
                                // unchanged.
                                if(dir.getParentFile() != null){
                                    dir = dir.getParentFile();
                                }                                    
                            }
                            else{
								// Any other segment is appended to the absolute path of the
								// directory resolved so far.
								sNewDir = dir.getAbsolutePath();
								sNewDir = sNewDir + File.separatorChar + sdir;
								dir = new File(sNewDir);
                            }
                        }
                    }
            }            
			
			 //apply the new working directory to the assembly
			if(!dir.exists()){
				// The directory is left unchanged, and run still returns true.
				String sError = sArgs + ": No such file or directory";
				outputStream.println(sError);
			}
			else{
				AssemblyFactory factory = Lookup.getDefault().lookup(AssemblyFactory.class);	        
				factory.ChangeDirectory(assembly, dir.getAbsolutePath());
				// The reported directory is read back from the assembly after the change.
				String sResult = "Working directory: " +  assembly.GetDirectory();
				setResultDescription(sResult);
			}
		}
	
		return bRet;
	}


}
