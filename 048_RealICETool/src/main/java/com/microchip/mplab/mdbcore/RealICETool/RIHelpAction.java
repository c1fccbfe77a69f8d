/*
 * Handles an action by starting a separate Java process that runs a jar under the parent of the
 * NetBeans home directory, using the running JVM's java binary; the process is not waited on, and
 * any failure is printed to standard error.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class RIHelpAction implements ActionListener {

   @Override
   public void actionPerformed(ActionEvent e) {

	  Runtime run = null;
	  String[] cmd_build = null;

	  try {

		  String java_path = System.getProperty("java.home");
		  String nb_path = System.getProperty("netbeans.home");
		  String sep = System.getProperty("file.separator");
		  int i = nb_path.lastIndexOf(sep);
		  // Keeps the trailing separator, so /opt/ide/platform becomes /opt/ide/ and the jar path
		  // can be appended directly.
		  nb_path = nb_path.substring(0, i+1);

		  String java_exe = java_path + "/bin/java";
		  String java_opt = "-jar";
		  String jar_build = nb_path + "mdbcore/modules/ext/RIX.jar";

		  cmd_build = new String[] {java_exe, java_opt, jar_build};

		  run = Runtime.getRuntime();
		  run.exec(cmd_build);

	  } catch (Exception ex) {
		  System.err.println("Error: " + ex.toString());
	  }
  }
}
