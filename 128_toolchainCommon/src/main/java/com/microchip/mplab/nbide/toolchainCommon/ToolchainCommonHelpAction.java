/*
 * Registers a Help menu entry that, when chosen, starts a separate Java process running a help jar
 * found relative to the IDE's installation directory, using the same Java runtime the IDE runs on.
 */
package com.microchip.mplab.nbide.toolchainCommon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;

@ActionID(category = "Help", id = "com.microchip.mplab.nbide.toolchainCommon.ToolchainCommonHelpAction")
@ActionRegistration(displayName = "Language Tool Help")
@ActionReference(path = "Menu/Help", position = 300)
public final class ToolchainCommonHelpAction implements ActionListener {

    /**
     * The child process is launched and not waited on. Any failure, including a missing
     * netbeans.home property, is only printed to standard error.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            String java_path = System.getProperty("java.home");
            String nb_path = System.getProperty("netbeans.home");

            //automatically detect operating system and path
            String sep = System.getProperty("file.separator");
            // Cuts off the last path element but keeps its separator, so the jar is resolved from
            // the parent directory; for example, "/opt/x/platform" becomes "/opt/x/".
            int sepIndex = nb_path.lastIndexOf(sep);
            nb_path = nb_path.substring(0, sepIndex+1);

            // Forward slashes are used here regardless of the detected separator.
            String java_exe = java_path + "/bin/java";
            String java_opt = "-jar";
            String jar_build = nb_path + "mplab_ide/modules/ext/LTHelp_SA.jar";
            String[] cmd_build = {java_exe, java_opt, jar_build};
            Runtime.getRuntime().exec(cmd_build);
        } catch (Exception ex) {
            System.err.println("Error: " + ex.toString());
        }
    }
}
