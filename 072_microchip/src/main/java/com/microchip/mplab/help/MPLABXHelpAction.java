/*
 * Starts a separate Java process that runs a help jar located relative to the platform's home
 * folder, using the same Java runtime as the running application. Any failure while building the
 * command or launching it is printed to standard error and shown in a dialog.
 */
package com.microchip.mplab.help;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public final class MPLABXHelpAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
        try {
	    String[] cmd,cmd_build={},cmd_debug={};
            String java_exe,
    	    	   java_opt="-jar",
    	    	   jar_build=new String(),
    	    	   jar_debug=new String();
    	    String java_path = System.getProperty("java.home");
    	    // java.home is the running runtime's folder, so the child process uses the same Java
    	    // installation.
    	    java_exe = java_path+"/bin/java";
    	    // The jars lie beside the platform's home folder, like the tool help actions' jars.
    	    String nb_path = System.getProperty("netbeans.home", ".");
    	    // Absent netbeans.home falls back to "."; e.g. "/opt/ide/platform" becomes
    	    // "/opt/ide/", and the slash lets the relative jar paths append directly.
    	    nb_path = new java.io.File(nb_path).getAbsoluteFile().getParent() + "/";
    	    jar_debug=nb_path+"mplab.help/release/modules/ext/MPLABX.jar";
    	    jar_build=nb_path+"mplab_ide/modules/ext/MPLABX.jar";
    	    cmd_debug= new String[]{java_exe, java_opt, jar_debug};
    	    cmd_build= new String[]{java_exe, java_opt, jar_build};
            cmd=cmd_build;	/* TBD determine if build or debug and use its cmd */
            // The array form passes each path as one argument, so spaces aren't split; the
            // returned Process is discarded, so the action returns without waiting.
            Runtime.getRuntime().exec(cmd);
        } catch (Exception ex) {
            System.err.println("Error: " + ex.toString());
            // A null parent gives the dialog no owner window.
            JOptionPane.showMessageDialog(null, ex.toString(), "Tool Help Error",   JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
