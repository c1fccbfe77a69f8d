package com.microchip.mplab.mdb.debugcommands;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdb.debugapi.CommandInterpreter;

import java.util.Scanner;
import java.util.logging.Level;

/**
 * <p>Title: Main.java</p>
 *
 * <p>Description: The entry point for console application</p>
 *
 */
public class Main {

    /**
     * Main method
     *
     * @param args one optional argument: path to script file
     */
    public static void main(String[] args) {

        Main main = new Main();
        String commandFile = "";
        // Any other count of arguments starts the console without a script.
        if (args.length == 1) {
            commandFile = args[0];
        }
        main.run(commandFile);
        // Exits explicitly once the command loop ends, rather than relying on other threads to
        // stop.
        System.exit(0);
    }

    void run(String commandFile) {
        String previousCmdline = "";
        Scanner scanner = new Scanner(System.in);
        CommandInterpreter cmdInterpreter = new CommandInterpreter();
        boolean quitAfterCommandFile = false;

        // output stream verbosity is 'quiet'
        System.setProperty("crownking.stream.verbosity", "quiet");

        if (commandFile.length() > 0) {
            // The return value decides whether to skip the interactive loop after the script runs.
            quitAfterCommandFile = cmdInterpreter.ProcessCommandFile(commandFile);
        }

        while (!quitAfterCommandFile) {

            System.out.print("\n>");

            if (!scanner.hasNextLine()) {
                // End of input (the end of piped input or an end-of-file key) quits like "quit".
                cmdInterpreter.runCommand("quit");
                break;
            }
            String cmdline = scanner.nextLine();

            // An empty line repeats the previous command and echoes it.
            if (cmdline.length() == 0) {
                cmdline = previousCmdline;
                System.out.println(cmdline);
            }

            cmdInterpreter.runCommand(cmdline);
            MPLABLogger.mplog.log(Level.INFO ,"Command executed:" + cmdline);

            // Only an exact "quit" or "q", ignoring case, ends the loop, and only after the
            // command has run.
            if ((cmdline.compareToIgnoreCase("quit") == 0) || (cmdline.compareToIgnoreCase("q") == 0)) {
                break;
            }
            previousCmdline = cmdline;
        }
    }
}
