/*
 * When an action fires, starts the standalone help jar in a new JVM taken from java.home.
 */
package com.microchip.mplab.nbide.toolchainCommon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public final class ToolchainCommonHelpAction implements ActionListener {
  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      String java_path  = System.getProperty("java.home");
      String java_exe  = java_path + "/bin/java";
      String java_opt  = "-jar";
      String jar_debug = "toolchainCommon/release/modules/ext/LTHelp_SA.jar";
      String jar_build = "mplab_ide/modules/ext/LTHelp_SA.jar";
      String cmd_debug[] = {java_exe, java_opt, jar_debug};
      String cmd_build[] = {java_exe, java_opt, jar_build};
      // The jar path is relative, so it resolves against this process's working directory. exec
      // returns without waiting for the help program.
      Runtime.getRuntime().exec(cmd_build);
    } catch (Exception ex) {
      // Any launch failure is reported both to standard error and in an information dialog.
      System.err.println("Error: " + ex.toString());
      JOptionPane.showMessageDialog(null, ex.toString(),
                                          "Tool Help Error",
                                          JOptionPane.INFORMATION_MESSAGE);
    }
  }
}
