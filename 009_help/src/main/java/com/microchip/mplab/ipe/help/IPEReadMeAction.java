package com.microchip.mplab.ipe.help;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;

import javax.swing.JMenuItem;

import org.openide.util.actions.Presenter;

/**
 * Action which opens the MPLAB IPE readme.
 */
public class IPEReadMeAction implements Presenter.Menu {

    private JMenuItem menuItem;
    private StringBuilder readMeDocPath;

    @Override
    public JMenuItem getMenuPresenter() {
        menuItem = new JMenuItem("MPLAB IPE Readme");
        menuItem.setName("ipereadme");
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Started afresh on each click so segments from an earlier click are not appended
                // twice.
                readMeDocPath = new StringBuilder();
                // The module's own code location is the starting point for finding the install
                // directory.
                Class<?> referenceClass = IPEReadMeAction.class;
                ProtectionDomain protectionDomain = referenceClass.getProtectionDomain();
                CodeSource codeSource = protectionDomain.getCodeSource();
                URL url = codeSource.getLocation();
                try {
                    String html_path = url.getPath();
                    // A path starting with "/" splits into an empty first token, which is why the
                    // loop starts at index 1.
                    String[] pathTokens = html_path.split("/");

                    //the install directory is made of the leading segments of the module's location
                    for (int i = 1; i < 6; i++) {
                        readMeDocPath.append(pathTokens[i]).append("/");
                    }
                    readMeDocPath.append("docs/Readme for MPLAB IPE.htm");

                    // Only "%20" is decoded; other percent escapes stay in the file path as
                    // written.
                    String docPath = readMeDocPath.toString().replace("%20", " ");

                    //Open the readme with the desktop's default application
                    if (Desktop.isDesktopSupported()) {
                        Desktop.getDesktop().open(new File(docPath));
                    } 
                } catch (Exception ex) {
                    System.err.println("Error: " + ex.toString());
                }
            }
        });

        return menuItem;

    }


}
