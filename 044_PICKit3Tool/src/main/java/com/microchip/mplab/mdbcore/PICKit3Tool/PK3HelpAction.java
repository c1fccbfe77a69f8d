/*
 * Handles a UI action by starting a separate Java process that runs a jar found beside the parent
 * of the "netbeans.home" directory, reporting any failure only on standard error.
 */
package com.microchip.mplab.mdbcore.PICKit3Tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class PK3HelpAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
        try {
            
            String java_path = System.getProperty("java.home");
            String nb_path =  System.getProperty("netbeans.home");
            String sep = System.getProperty("file.separator");
            int i = nb_path.lastIndexOf(sep);
            // Keeps everything up to and including the last separator, so "/opt/ide/platform"
            // becomes "/opt/ide/".
            nb_path = nb_path.substring(0 , i + 1);
                     
            String java_exe = java_path  + "/bin/java";
            String java_opt = "-jar";
            String jar_build = nb_path + "mdbcore/modules/ext/PK3X.jar";
            String cmd_build[] = {java_exe, java_opt, jar_build};
            // Returns once the process starts, without waiting for it to finish.
            Runtime.getRuntime().exec(cmd_build);
            
           
        } catch (Exception ex) {
            System.err.println("Error: " + ex.toString());
        }                
    }
}
