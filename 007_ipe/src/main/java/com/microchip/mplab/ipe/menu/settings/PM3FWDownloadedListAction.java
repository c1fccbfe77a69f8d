/*
 * Builds a submenu of three items that start OS, BIOS or database downloads through
 * SettingsActionHandler. The submenu is shown only if an ipeconfig.ini file exists in a
 * platform-dependent folder, or if the application version string equals "v1.xx" ignoring case.
 */
package com.microchip.mplab.ipe.menu.settings;

import com.microchip.mplab.ipe.BundleMessages;
import com.microchip.mplab.ipe.action.handlers.SettingsActionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.openide.util.actions.Presenter;

public class PM3FWDownloadedListAction implements Presenter.Menu {
    
    private JMenu subMenu;
    
    @Override
    public JMenuItem getMenuPresenter() {
        subMenu = new JMenu("PM3 Firmware downloaded");
        
        /* Add items to submenu */
        subMenu.add(os);        
        
        subMenu.add(bios);
        
        /* Add Database also to the submenu */
        subMenu.add(db);

        /* Add listeners to all items over here */
        os.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SettingsActionHandler.pm3OSDownload();
            }
        });

        bios.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SettingsActionHandler.pm3BIOSDownload();
            } 
        });
        
        db.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SettingsActionHandler.pm3DatabaseDownload();
            } 
        });
        
        /* Hide the submenu when ipeconfig.ini is missing, except for v1.XX builds */
        String wd = System.getProperty("user.home");
        // When the bundle has no "Application.version" the default "v1.XX" is used, which always
        // keeps the submenu visible.
        String version = BundleMessages.getBundleMessage("Application.version", "v1.XX");
         // Off Windows the folder is the user's home directory; on Windows it is a per-version
         // folder under APPDATA, with backslashes turned into forward slashes.
         if(System.getProperty("os.name").contains("Windows")) {
            wd = System.getenv("APPDATA").replace("\\","/") + "/mplab_ipe/dev/"+version;
        }
        File ipe_config = new File(wd+"/ipeconfig.ini");

        // Example: version "v2.0" with no ipeconfig.ini hides the submenu; the same version with
        // the file present shows it.
        if(!ipe_config.exists() && !(version.equalsIgnoreCase("v1.xx"))){
            subMenu.setVisible(false);
        }else{
            subMenu.setVisible(true);
        }
         
        return subMenu;
    }
    
    /**
     * Field initialisers run when the object is built, so these items exist before
     * getMenuPresenter adds them even though they are declared after it.
     */
    private final JMenuItem os = new JMenuItem("OS");
    private final JMenuItem bios = new JMenuItem("BIOS");
    private final JMenuItem db = new JMenuItem("Database");
}
