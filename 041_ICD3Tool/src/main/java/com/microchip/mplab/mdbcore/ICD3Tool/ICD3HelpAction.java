/*
 * Starts a separate Java process that runs a helper jar when the action fires; any exception,
 * including a missing property or a failed launch, is only printed to standard error.
 */
package com.microchip.mplab.mdbcore.ICD3Tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ICD3HelpAction implements ActionListener {

    public void actionPerformed(ActionEvent e) {

        try {
            String java_path = System.getProperty("java.home");
            String nb_path = System.getProperty("netbeans.home");
            String sep = System.getProperty("file.separator");
            int i = nb_path.lastIndexOf(sep);
            // Keeps the trailing separator, so the jar path is built in the parent directory of
            // netbeans.home.
            nb_path = nb_path.substring(0, i + 1);
            String java_exe = java_path + "/bin/java";
            String java_opt = "-jar";
            String jar_build = nb_path + "mdbcore/modules/ext/ICD3X.jar";

            String[] cmd_build = {java_exe, java_opt, jar_build};
            Runtime.getRuntime().exec(cmd_build);
        } catch (Exception ex) {
            System.err.println("Error: " + ex.toString());
        }
    }

}
