/*
 * Builds the menu entry that opens the command-line readme page with the desktop's default
 * application. Each call to getMenuPresenter creates a new item. When clicked, the item finds
 * where IPEReadMeAction was loaded from, asks IPEReadMeAction.readMeDocPath for the docs page
 * under the install folder, and opens that file.
 */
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
 * Action which opens the programmer command-line readme.
 */
public class CmdLineReadMeAction implements Presenter.Menu {

    private JMenuItem menuItem;

    @Override
    public JMenuItem getMenuPresenter() {
        menuItem = new JMenuItem("Programmer Command-line Readme");
        menuItem.setName("ipecmdreadme");
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The path is resolved from IPEReadMeAction's code location, so both readme
                // actions look in the same docs folder.
                Class<?> referenceClass = IPEReadMeAction.class;
                ProtectionDomain protectionDomain = referenceClass.getProtectionDomain();
                CodeSource codeSource = protectionDomain.getCodeSource();
                URL url = codeSource.getLocation();
                try {
                    String docPath = IPEReadMeAction.readMeDocPath(url, "CommandLineReadmes.htm");

                    //Open the readme with the desktop's default application
                    if (Desktop.isDesktopSupported()) {
                        Desktop.getDesktop().open(new File(docPath));
                    } 
                } catch (Exception ex) {
                    // If the desktop API is unsupported, nothing opens and nothing is reported;
                    // any other failure is only printed to standard error.
                    System.err.println("Error: " + ex.toString());
                }
            }
        });

        return menuItem;

    }

}
