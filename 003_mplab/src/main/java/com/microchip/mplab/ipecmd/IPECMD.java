package com.microchip.mplab.ipecmd;

import com.microchip.mplab.ipecmd.commandline.CmdApp;
import com.microchip.mplab.ipecmd.common.SharedData;
import com.microchip.mplab.progcli.PackPaths;

import java.io.IOException;

public class  IPECMD {

    private static CmdApp cmdapp;
    private static SharedData sharedData;

    /**
     * Output filters must be installed before any message is printed, or untagged text reaches the
     * console.
     */
    private static void initApplication() {
        sharedData = SharedData.getSingletonObject();
        sharedData.setSystemOutFilter();
        sharedData.setSystemErrorFilter();
        IPEEvents events = new IPEEvents();
        events.addObserver();
    }

    private static void performCommandLineOperation(String[] args) {
        cmdapp = new CmdApp();

        // Cleared first so a code left from earlier cannot become this run's exit status.
        sharedData.setLastErrorCode(0); //clear error code
        try {
            cmdapp.runApplication(args);
            int ret = sharedData.getLastErrorCode();
            if (ret == 0) {
                sharedData.IPEPrint("Operation Succeeded");
            }
            // The process exits here whenever runApplication returns normally; the IOException
            // branch instead falls through without exiting.
            System.exit(ret); // The last error code is the exit code of ipecmd.
        } catch (IOException ex) {
            // The "IPE:" prefix is needed for this text to pass the installed output filter.
            System.out.print("IPE:IOException: Something went wrong. \n");
        }
    }

    public static void execute(String[] args) {
        PackPaths.install();
        initApplication();
        // Exit code 2 for an empty argument list, before any command handling is attempted.
        if (args.length == 0) {
            System.err.println("no arguments given");
            System.exit(2);
        }
        performCommandLineOperation(args);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
          execute(args);
    }

}
