/*
 * Console loop that reads commands from standard input, passes each to a DelphiWrapper and prints
 * the reply. An empty line repeats the previous command, and "quit" or "q" in any case exits after
 * being run.
 */
package com.microchip.mplab.mdb.debugcommands;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.Scanner;
import java.util.logging.Level;

public class Main {
    
    public static void main(String [] args) {
    String previousCmdline = ""; 
    Scanner scanner;
    DelphiWrapper dw;

    scanner = new Scanner(System.in);
    dw = new DelphiWrapper();
    System.setProperty("crownking.stream.verbosity", "quiet");
    while(true) {
          System.out.print("\n>");
          // End of input quits like "quit".
          String cmdline = scanner.hasNextLine() ? scanner.nextLine() : "quit";
          // Before any command has run, previousCmdline is empty, so an initial blank line is sent
          // as an empty command.
          if( cmdline.length()==0){
              cmdline = previousCmdline;
              System.out.println(cmdline);
          }
          String retVal = (String)dw.CallCommand(cmdline);
          System.out.println(retVal);
          MPLABLogger.mplog.log(Level.INFO,"Command executed:{0}", cmdline);
          // The quit command has already reached the wrapper and its reply is printed before the
          // process exits.
          if( cmdline.compareToIgnoreCase("quit")==0
          ||  cmdline.compareToIgnoreCase("q")==0){
                System.exit(0);
          }
          previousCmdline = cmdline;
    }
    }
}
