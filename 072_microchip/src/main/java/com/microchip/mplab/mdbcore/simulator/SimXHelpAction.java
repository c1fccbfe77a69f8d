/*
 * Launches a separate JVM on SIMX.jar when the action fires, and reports any launch failure to the
 * user in a dialog.
 */
package com.microchip.mplab.mdbcore.simulator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public final class SimXHelpAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        try {

            // Uses the java executable of the running JVM's own installation.
            String java_path = System.getProperty("java.home");

            String java_exe = java_path + "/bin/java";
            String java_opt = "-jar";
		
            //for development
            String jar_debug = "../MDBCore/Simulator/release/modules/ext/SIMX.jar";
            // For Packaging in Release
            String jar_build = "mdbcore/modules/ext/SIMX.jar";
		

            String[] cmd_debug = { java_exe, java_opt, jar_debug };
            String[] cmd_build = { java_exe, java_opt, jar_build };
		
            // The jar path is relative, so it resolves against the working directory the child
            // inherits from this process; exec returns without waiting for the child.
            Runtime.getRuntime().exec(cmd_build);

        } catch (Exception ex) {
            System.err.println("Error: " + ex.toString());
            JOptionPane.showMessageDialog(null, ex.toString(), "Tool Help Error", JOptionPane.INFORMATION_MESSAGE);
            // Any launch failure shows a dialog and then ends only this
            // action.
            return;
        }
		
    }
}
