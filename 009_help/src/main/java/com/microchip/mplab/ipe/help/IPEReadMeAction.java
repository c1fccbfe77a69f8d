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

    @Override
    public JMenuItem getMenuPresenter() {
        menuItem = new JMenuItem("MPLAB IPE Readme");
        menuItem.setName("ipereadme");
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The module's own code location is the starting point for finding the install
                // directory.
                Class<?> referenceClass = IPEReadMeAction.class;
                ProtectionDomain protectionDomain = referenceClass.getProtectionDomain();
                CodeSource codeSource = protectionDomain.getCodeSource();
                URL url = codeSource.getLocation();
                try {
                    String docPath = IPEReadMeAction.readMeDocPath(url, "Readme for MPLAB IPE.htm");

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

    /**
     * The readme page's file in the install directory's docs folder: the install directory is the
     * folder above the one holding the module's jar (e.g. file:/x/target/a.jar gives
     * /x/docs/page). Only "%20" is decoded; other percent escapes stay in the path as written.
     */
    static String readMeDocPath(URL location, String page) {
        StringBuilder readMeDocPath = new StringBuilder("/");
        // A path starting with "/" splits into an empty first token, which is why the loop
        // starts at index 1.
        String[] pathTokens = location.getPath().split("/");
        for (int i = 1; i < pathTokens.length - 2; i++) {
            readMeDocPath.append(pathTokens[i]).append("/");
        }
        readMeDocPath.append("docs/").append(page);
        return readMeDocPath.toString().replace("%20", " ");
    }


}
