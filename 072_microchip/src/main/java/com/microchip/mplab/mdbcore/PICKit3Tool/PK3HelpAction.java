/*
 * Launches a separate Java process that runs a jar at a path relative to the current working
 * directory, using the running JVM's own java executable.
 */
package com.microchip.mplab.mdbcore.PICKit3Tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class PK3HelpAction implements ActionListener {

    public void actionPerformed(ActionEvent e) {

        try {
            // java.home points at the running JVM, so the child uses the same Java installation.
            String java_path = System.getProperty("java.home");
            String java_exe = java_path + "/bin/java";
            String java_opt = "-jar";
            String jar_debug = "../MDBCore/PICKIT~1/release/modules/ext/PK3X.jar";
            String jar_build = "mdbcore/modules/ext/PK3X.jar";

            String cmd_debug[] = {java_exe, java_opt, jar_debug};
            String cmd_build[] = {java_exe, java_opt, jar_build};

            //
            // Right now, just show build
            //

            Runtime.getRuntime().exec(cmd_build);


        } catch (Exception ex) {
            // This catches launch failures such as a missing executable. The child process is
            // never waited on, so errors inside the jar are not seen here.
            System.err.println("Error: " + ex.toString());
            // Any launch failure prints the error and ends only this action.
        }
    }
}
