/*
 * Entry point: reads the port option, takes the per-port lock, and hands all arguments to a Client
 * thread. Without a port it prints a hint and ends.
 */
package com.microchip.mplab.ipecmdboost;

import java.io.IOException;

public class IPECMDBoost {

    public static void main(String[] args) throws IOException {
        // Get the Port number
        int portNumber = BoostUtils.parseArgumentForPortNumber(args);
        //Create the command string
        if (portNumber != -1) {
            StringBuilder ipeArguments = new StringBuilder();
            for (String arg : args) {
                // Arguments are sent as one '#'-terminated string, e.g. "-OY2013#-TP#" for two
                // arguments.
                ipeArguments.append(arg).append("#");
            }

            BoostUtils.setNotifyLock(portNumber);

            // start the client
            Client clt = new Client(portNumber, ipeArguments);
            Thread c = new Thread(clt);
            // main returns here, and the non-daemon client thread keeps the JVM running until the
            // reader thread exits it.
            c.start();
        } else {
            System.out.println("Invalid port number, please refer readme for examples");
        }
    }
}
