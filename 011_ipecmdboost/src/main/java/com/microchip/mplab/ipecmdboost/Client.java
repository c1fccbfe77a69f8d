/*
 * Connects to a local server process on a given port, starting that process first when this client
 * is the first to claim the port, then sends the joined arguments as one line. run first tries to
 * create "<port>.ini" in the home folder. If that file is new, it launches ipecmd.jar with a JVM
 * path read from a jdkloc file beside this jar, and passes the port in the PORTNUMBER environment
 * variable. In either case it then retries a socket connection for up to about ten seconds, hands
 * the socket to an InputReader thread that prints replies and ends the JVM, and writes the
 * command. Failures remove the .ini and .lock markers so a later run can start over.
 */
package com.microchip.mplab.ipecmdboost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Client implements Runnable {

    private String hostName = "localhost";
    /**
     * Default only; the constructor always replaces it.
     */
    private int portNumber = 2012;
    private Socket clientSocket = null;
    private StringBuilder boostCmdString = null;
    private PrintWriter out = null;
    private boolean procStatus = false;


    private String systemAppLocation = null;
    private String systemIPELocation = null;
    private String currentWorkingDir = null;
    private static final int OPFAILURE = 0x07;
    /**
     * Together with DELAY_1S, this gives the server about ten seconds to start listening.
     */
    private final int MAX_CONNECT_ATTEMPT =10;
    private final int DELAY_1S=1000;

    public Client(int portNumber, StringBuilder boostCmdString) {
        this.portNumber = portNumber;
        this.boostCmdString = boostCmdString;
        systemAppLocation = getSystemAppData();
        currentWorkingDir = System.getProperty("user.dir");
        systemIPELocation = currentWorkingDir + "/ipecmd.jar";
    }

    private void delay_1Second()
    {
        try {
            Thread.sleep(DELAY_1S);
        } catch (InterruptedException ex) {
            System.out.println("Delay: Interrupt Exception");
        }
    }

    private boolean establishConnectionToServer() {
        boolean result = false;
        int iteration=0;
        for(iteration=0;iteration<MAX_CONNECT_ATTEMPT;iteration++)
        {
            try
            {
                // The Socket constructor either returns a connected socket or throws, so a failed
                // attempt falls through to the progress line and a one-second wait.
                clientSocket = new Socket(hostName, portNumber);
                if(clientSocket!=null)
                {
                    result=true;
                    break;
                }
            }
            catch (IOException e){}
            // "\r" rewrites the same console line, so the counter from 0 to 9 updates in place.
            System.out.printf("\rAttempting to connect IPE server: %d",iteration);
            delay_1Second();
        }
        return result;
    }

    private void processCommands() {
        if (establishConnectionToServer()) {
            try {
                // Auto-flush is on, so the println below is sent at once without an explicit
                // flush.
                out = new PrintWriter(clientSocket.getOutputStream(),
                        true);
                // The reader starts before the command is written, so no reply is missed. From
                // here on, that thread decides when the process ends.
                Thread listener = new Thread(new InputReader(clientSocket));
                listener.start();
                out.println(boostCmdString);
            } catch (IOException ex) {
                Logger.getLogger(Client.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            removePortFiles();
            System.out.println("\nFailed to communicate with IPE server, Please retry.");
            System.exit(OPFAILURE);
        }
    }

    private boolean startIPECMDProcess() throws URISyntaxException {

        String path = Client.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
        // Swaps this jar's file name for ipecmd.jar in the same folder; the separators are then
        // normalised for the platform just below.
        path = path.replace("mplab_platform/mplab_ipe/ipecmdboost.jar", "mplab_platform\\mplab_ipe\\ipecmd.jar");
         if (System.getProperty("os.name").contains("Windows")) {
            path = path.replace("/", "\\");
            // On Windows the URI path looks like "/C:/dir/x.jar", so the leading slash is dropped.
            path = path.substring(1, path.length());
        }
       else{
            path = path.replace("\\", "/");
            path = path.substring(0, path.length());
         }
        boolean retStatus = false;
        ProcessBuilder processBuilder = new ProcessBuilder();
        processBuilder.command(getJREPath(), "-jar", path);
        Map<String, String> env = processBuilder.environment();
        // The child learns its listening port only from this variable.
        env.put("PORTNUMBER", String.valueOf(portNumber));
        try {
            Process proc = processBuilder.start();
            // Reports only that the child was running right after start, not that it accepts
            // connections; the connection retry loop covers that gap.
            retStatus = proc.isAlive();
        } catch (IOException ex) {
            Logger.getLogger(Client.class.getName()).log(Level.SEVERE, null, ex);
        }
        return retStatus;
    }

    @Override
    public void run() {
        // True only for the first client on this port. False means a server was already launched,
        // so this client just connects.
        procStatus = setProcID(portNumber);
        if(procStatus)
        {
            try {
                if (!startIPECMDProcess()) {
                    removePortFiles();
                    System.out.println("Failed to start the process. Please try again.");
                    System.exit(OPFAILURE);
                }
            } catch (URISyntaxException ex) {
                Logger.getLogger(Client.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        processCommands();
    }
    private String getJREPath() throws URISyntaxException {
        String retVal=null;
        final String searchString = "jdkhome=";
        String path = Client.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
        path = path.replace("mplab_platform/mplab_ipe/ipecmdboost.jar", "mplab_platform/mplab_ipe/jdkloc");
         if (System.getProperty("os.name").contains("Windows")) {
            path = path.replace("/", "\\");
            path = path.substring(1, path.length());
        }
       else{
            path = path.replace("//", "/");
            path = path.substring(0, path.length());
         }
        FileReader fr;
        try {
            File file = new File(path);
            fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String line;
            StringBuilder strFileContents = new StringBuilder();
            while ((line = br.readLine()) != null) {
                        strFileContents.append(line);
                        strFileContents.append("\n");
                    }
            fr.close();
            int index = strFileContents.indexOf(searchString);
            // Takes everything from the key onward. A line jdkhome="C:\jdk" gives "C:\jdk" once
            // the key, the line breaks and the surrounding quotes are removed.
            String jdkPath = strFileContents.substring(index, strFileContents.length());
            jdkPath = jdkPath.replace(searchString, "");
            jdkPath = jdkPath.replaceAll("(\\r|\\n)", "");
            retVal = jdkPath.replaceAll("^\"|\"$", "");
            // "C:\jdk" becomes "C:\jdk\bin\java", and then "C:/jdk/bin/java" on the next line.
            retVal = retVal+ "\\bin\\java";
            retVal=retVal.replace("\\", "/");
        } catch (IOException e) {
            // A missing or unreadable jdkloc file aborts the run after clearing the port markers.
            removePortFiles();
            System.out.println("Operation Failed");
            System.exit(OPFAILURE);
        }
        return retVal;
    }
    /**
     * Same folder logic as BoostUtils.getSystemAppData: creates the folder if needed and returns
     * the path with forward slashes and a trailing slash.
     */
    public static String getSystemAppData() {
        String wd = System.getProperty("user.home");
        File dir = new File(wd + "/.mchp_ipe");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        wd = wd.replace("\\", "/");
        wd = wd.concat("/.mchp_ipe/");
        return wd;
    }
    // Removes this port's .ini and .lock markers, so that a later client can start a server.
    private void removePortFiles() {
        new File(systemAppLocation + portNumber + ".ini").delete();
        new File(systemAppLocation + portNumber + ".lock").delete();
    }
    public boolean setProcID(int portNumber)  {
        boolean retVal = false;
        try {
            String appLockFilePath = systemAppLocation + portNumber+".ini";
            File appLockFile = new File(appLockFilePath);
            // createNewFile checks and creates in one atomic step, so when two clients race for
            // one port only one gets true and starts the server.
            retVal = appLockFile.createNewFile();
            return retVal;
        } catch (IOException e) {
            System.out.print("IPE:Could not able to create set processs ID \n");
            System.exit(OPFAILURE);
            return retVal;
        }
    }
}
