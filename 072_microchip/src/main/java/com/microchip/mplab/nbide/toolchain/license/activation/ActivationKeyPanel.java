/*
 * Collects an activation key and passes it to the xclm executable, whose path comes from
 * LicenseUtil, as an external process. The Activate button is enabled only while the key field is
 * non-empty. Escape and Cancel share one listener that hides and disposes the owning dialog.
 * Activate first closes the dialog, then runs the command under a modal progress dialog. It then
 * reads the stored result and shows either an information notice or an HTML error notice with a
 * clickable manual-activation link.
 */
package com.microchip.mplab.nbide.toolchain.license.activation;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.toolchainCommon.ProcessUtil;
import com.microchip.mplab.nbide.toolchainCommon.Triple;
import com.microchip.mplab.nbide.toolchainCommon.icon.license.LicenseRoamingPanel;
import com.microchip.mplab.nbide.toolchainCommon.icon.license.LicenseUtil;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.netbeans.api.progress.ProgressUtils;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public class ActivationKeyPanel {
    private javax.swing.JTextField actKeyField;

    private javax.swing.JButton actButton;

    private javax.swing.JButton cancelButton;

    /**
     * This is the dialog that holds the panel; closeDialog hides and disposes it.
     */
    private final ActivationKeyDialog pDialog;
    
    /**
     * A single listener instance serves both the Escape key binding and the Cancel button, so both
     * close the dialog the same way.
     */
    private final ActionListener closeDialogActionListener;

    /**
     * Exit value returned by xclm when the activation succeeded.
     */
    private static final int XCLM_ACTIVATION_SUCCESS_EXIT_VALUE = 1;
    
    public ActivationKeyPanel(ActivationKeyDialog pDialog) {
        this.pDialog = pDialog;
        this.closeDialogActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeDialog();
            }
        };
        
        // The text field is created before the Activate button. Its key listener only reads
        // actButton when a key is released, and by then the button has been assigned.
        actKeyField = createTextField();
        cancelButton = createCancelButton();
        actButton = createActivateButton();
        // only enabled if act key field is not empty
        actButton.setEnabled(!this.actKeyField.getText().isEmpty());
    }

    private void closeDialog() {
        pDialog.setVisible(false);
        pDialog.dispose();
    }
    
    public JPanel createPanel() {
        JPanel panel = new JPanel();

        // Handle Escape key
        panel.registerKeyboardAction(closeDialogActionListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        // Panel containing text field
        JPanel tfPanel = new JPanel();
        tfPanel.setBorder(new TitledBorder(new EtchedBorder(Color.DARK_GRAY,Color.LIGHT_GRAY), "Enter activation key"));
        tfPanel.add(actKeyField);
                
        GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);
        
        panel.add(tfPanel);
        // A gridwidth of 2 lets the key field span both button columns in row 0. Activate sits at
        // the west of column 0 and Cancel at the east of column 1 in row 1.
        layout.setConstraints(tfPanel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, 
                GridBagConstraints.CENTER, 
                GridBagConstraints.BOTH, 
                new Insets(10, 10, 10, 10), 
                0, 0));
        
        panel.add(actButton);
        layout.setConstraints(actButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 
                GridBagConstraints.WEST, 
                GridBagConstraints.NONE, 
                new Insets(10, 10, 10, 10), 
                0, 0));        
        
        panel.add(cancelButton);
        layout.setConstraints(cancelButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, 
                GridBagConstraints.EAST, 
                GridBagConstraints.NONE, 
                new Insets(10, 10, 10, 10), 
                0, 0));
        
        return panel;
    }
    
    private JTextField createTextField() {
        JTextField ret = new JTextField(20);
        ret.setToolTipText("Enter activation key");
        ret.setHorizontalAlignment(JTextField.CENTER);;
        // The check runs on key release, after the typed character is in the document, so the
        // emptiness test sees the updated text. Text that arrives without a key event, such as a
        // mouse paste, does not trigger it.
        ret.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                actButton.setEnabled(!ret.getText().isEmpty());
            }
        });
        
        return ret;
    }
    
    private JButton createActivateButton() {
        JButton ret = new JButton("Activate");
        ret.addActionListener(new ActionListener() {
            
            private static final String ACT_MANUAL_MSG = "Activation could not complete. Please make sure internet access is available. \r\n"
                    + "If the problem persists, please visit the manual activation page here: "
                    + "<a href=\"http://www.toolchain-vendor.example/ManualActivation\">http://www.toolchain-vendor.example/ManualActivation</a>.";
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // The key dialog is closed before the command runs, so only the progress dialog
                // and then the result notice are shown.
                closeDialog();
                
                String xclmPath = LicenseUtil.getIDE_XCLMpath();
                final String[] cmd = { xclmPath, "-actkey", actKeyField.getText() };
                final String cmdStr = LicenseRoamingPanel.stringJoin(cmd, " ");
                MPLABLogger.mplog.log(Level.INFO, "ActivationKeyPanel::actionPerformed - {0}", cmdStr);
                // A one-element array acts as a mutable holder, because the anonymous Runnable can
                // only capture effectively final locals but still needs to store the result.
                final Triple<Integer,String,String> [] pa
                    = new Triple[1];
                
                // This placeholder remains the result if simpleExecute throws. Its first value,
                // -1993, is not the success value 1, so postActivation shows the failure notice
                // with "Error while processing the request."
                pa[0] = new Triple<Integer,String,String>(-1993, "Error while processing the request.", "Error while processing the request.");
                
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pa[0] =  ProcessUtil.simpleExecute(cmd, null);
                        } catch (Exception ex) {
                            MPLABLogger.mplog.log(Level.SEVERE, "", ex); 
                        }                                
                    }                    
                };
                // The call returns only after r has finished, so pa[0] already holds the process
                // result or the placeholder when postActivation reads it.
                ProgressUtils.showProgressDialogAndRun(r, "Activating the Workstation License...");
                
                postActivation(pa[0], cmdStr);

            }
            
            private void postActivation(Triple<Integer,String,String> p, String cmdStr) {
                // The banner that xclm prints at the start is stripped before the text is shown in
                // either notice.
                String stdout = postProcessSTDOUT(p.e2);
                NotifyDescriptor nd = null;
                // Any first value other than 1, including the -1993 placeholder, takes the failure
                // branch. That branch logs the command and all three values at WARNING level.
                if(XCLM_ACTIVATION_SUCCESS_EXIT_VALUE != p.e1) {
                    MPLABLogger.mplog.log(Level.WARNING,
                            "ActivationKeyPanel - {0}\r\nExit value: {1}\r\n{2}\r\n{3}",
                            new Object[] {cmdStr, p.e1, p.e2, p.e3});
                    String msg = stdout + "\r\n\r\n" + ACT_MANUAL_MSG;
                    // JEditorPane renders HTML, where raw line breaks collapse. The \r\n
                    // alternative is tried first, so a CRLF pair becomes one <br/> rather than
                    // two: "a\r\nb" becomes "a<br/>b".
                    msg = msg.replaceAll("(\\r\\n|\\r|\\n)", "<br/>");
                    JEditorPane jep = new JEditorPane("text/html", msg);
                    jep.setBackground(pDialog.getBackground());
                    jep.setFont(pDialog.getFont());
                    // An HTML JEditorPane fires hyperlink events only when it is not editable, so
                    // this setting is what makes the link clickable.
                    jep.setEditable(false);
                    
                    jep.addHyperlinkListener(new HyperlinkListener() {
                        public void hyperlinkUpdate(HyperlinkEvent e) {
                            // Only clicks open the browser; hover enter and exit events are
                            // ignored. A failure to browse is logged rather than shown to the
                            // user.
                            if (HyperlinkEvent.EventType.ACTIVATED == e.getEventType()) {
                                try {
                                    Desktop.getDesktop().browse(e.getURL().toURI());
                                } catch (Exception ex) {
                                    MPLABLogger.mplog.log(Level.WARNING, "Could not browse to the \"manual compiler activation\" page", ex);
                                }
                            }
                        }
                    });

                    nd = new NotifyDescriptor(jep, "Activation could not complete", 
                            NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.ERROR_MESSAGE, 
                            new String[0], "");

                } else {
                    // On success, the cleaned process text is shown as a plain-string information
                    // message.
                    nd = new NotifyDescriptor(stdout, 
                                "Activation success", NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.INFORMATION_MESSAGE, 
                                new String[0], "");
                }
                DialogDisplayer.getDefault().notify(nd);
            }
            
            
            private String postProcessSTDOUT(String stdout) {
                // The pattern accepts CRLF, lone CR or LF after each of the two banner lines. For
                // example, "Activating license... please stand by\n(authorization process may take
                // up to a minute to finish)\nLicense activated" becomes "License activated".
                // Output without the banner is returned unchanged.
                final String ACT_START_MSG = "Activating license\\.{3} please stand by(\\r\\n?|\\n)\\(authorization process may take up to a minute to finish\\)(\\r\\n?|\\n)";
                String ret = stdout.replaceAll(ACT_START_MSG, "");
                return ret;
            }

        });
        return ret;
    }
        
    private JButton createCancelButton() {
        JButton ret = new JButton("Cancel");
        ret.addActionListener(closeDialogActionListener);
        return ret;
    }
}
