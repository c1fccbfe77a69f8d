package com.microchip.mplab.ipecmd;

import com.microchip.mplab.ipecmd.commandline.CmdApp;
import com.microchip.mplab.ipecmd.commandline.CommandCodes;
import com.microchip.mplab.ipecmd.common.SharedData;
import com.microchip.mplab.progcli.PackPaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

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
            System.exit(CommandCodes.OPFAILURE);
        }
    }

    /**
     * Server mode of IPECMDBoost: main started with the PORTNUMBER environment variable (the boost
     * client starts this program so), the engine stays loaded and serves one command a connection
     * on that port of this machine. A command is one line of arguments, each followed by '#'; the
     * engine's output goes back line by line, then "ERRORCODE:<exit code>", and the connection
     * closes. "-OQ" ends the server.
     */
    private static void runServer(int port) {
        sharedData.setPortNumber(port);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("localhost"))) {
            // The process-ID file tells the boost clients that a server already listens on this
            // port; -OQ deletes it.
            new File(sharedData.getSystemAppData() + port + ".ini").createNewFile();
            sharedData.IPEPrint("IPEBoost instance started at port number:" + port);
            while (true) {
                try (Socket socket = server.accept()) {
                    try {
                        serveCommand(socket);
                    } catch (IOException ex) {
                        sharedData.setOutputStreamObj(null);
                        sharedData.getNotifyLock(port);
                        System.out.print("IPE:IOException: Something went wrong. \n");
                    }
                }
            }
        } catch (IOException ex) {
            System.out.print("IPE:IOException: Something went wrong. \n");
        }
    }

    private static void serveCommand(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
        String line = in.readLine();
        sharedData.setOutputStreamObj(out);
        sharedData.setLastErrorCode(0);
        if (line != null) {
            cmdapp = new CmdApp(socket);
            try {
                cmdapp.runApplication(line.split("#"));
                if (sharedData.getLastErrorCode() == 0) {
                    sharedData.IPEPrint("Operation Succeeded");
                }
            } catch (IOException ex) {
                sharedData.quitAndSendErrorCode("IOException: Something went wrong.", CommandCodes.OPFAILURE);
            }
        }
        out.println("ERRORCODE:" + sharedData.getLastErrorCode());
        sharedData.setOutputStreamObj(null);
        // The client took this lock for the command; the next command may start.
        sharedData.getNotifyLock(sharedData.getPortNumber());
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
        String port = System.getenv("PORTNUMBER");
        if (port != null && !port.isEmpty()) {
            PackPaths.install();
            initApplication();
            runServer(Integer.parseInt(port.trim()));
            return;
        }
          execute(args);
    }

}
