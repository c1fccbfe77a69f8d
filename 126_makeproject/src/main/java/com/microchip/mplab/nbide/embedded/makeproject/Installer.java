/*
 * Module startup sets the projects folder property, disables the platform toolchain, enables a
 * project-menu preference, reloads the recently used device list and creates the hot project
 * singleton; module close writes the device list back. The device list is kept between runs as one
 * colon-joined string under a module preference key.
 */
package com.microchip.mplab.nbide.embedded.makeproject;

import com.microchip.mplab.libs.Utils.MRUList;
import com.microchip.mplab.logger.MPLABLogger;

import java.io.File;
import java.util.Iterator;
import java.util.logging.Level;

import org.openide.modules.ModuleInstall;
import org.openide.util.NbPreferences;

public class Installer extends ModuleInstall {
    
    /**
     * Capacity passed to the recently used device list.
     */
    private final static int numberOfItems = 3;
    /** Contains the most recently used devices */
    public static MRUList listOfRecentlyUsedDevices = new MRUList(numberOfItems);
   
    private final static String LIST_OF_RECENTLY_USED_DEVICES = "listofrecentlyuseddevices";
    private final static String DELIMITER = ":";

    @Override
    public void restored() {

        /**
         * MPLAB X time zero: re-arrange projects directory
         * property to suite MPLABX...
         */
        try {
            // The folder comes from a root preference, defaulting to MPLABXProjects under the user
            // home.
            String DEFAULT_PROJECTS_FOLDER = System.getProperty("user.home") + File.separatorChar + "MPLABXProjects";
            String ProjectsFolder = org.openide.util.NbPreferences.root().get("MPLAB_PROJECTS_FOLDER", DEFAULT_PROJECTS_FOLDER);

            File UserProjectsXDir = new File(ProjectsFolder);
            // If the configured folder is missing, it is the default folder under the user home
            // that gets created.
            if (!UserProjectsXDir.exists()) {
                File userHome = new File(System.getProperty("user.home"));
                File mplabXDir = new File(userHome, "MPLABXProjects");
                if (!mplabXDir.exists()) {
                    mplabXDir.mkdirs();
                }
            }

            // Set to the configured path whether or not it exists.
            System.setProperty("netbeans.projects.dir", ProjectsFolder);
            
            /**
             * Disabling NetBeans ToolChain
             */
            System.setProperty("cnd.toolchain.disabled", "true");
            
            java.util.prefs.Preferences prefs = org.openide.util.NbPreferences.root();
            if (prefs != null) {
                // the node Set as Main Project reads its switch from (the projectui module's, or in a
                // host without modules its package's)
                prefs = org.openide.util.NbPreferences.forModule(org.netbeans.modules.project.ui.actions.SetMainProject.class);
                if (prefs != null) {
                    prefs.putBoolean("setMainProjectContextEnabled", true);
                }
            }
        } catch (Exception ex) {
            // Any failure in this block is logged at INFO, and device list setup below still runs.
            MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
        }
        
        initMRUDevices();        
        // the hot project's monitors listen from the start, so a main project chosen later is heard
        HotProject.getProject();
    }
    
    @Override
    public void close () {
        // Each non-empty device name is followed by the delimiter, so devices A and B are stored
        // as "A:B:".
        StringBuilder buf = new StringBuilder();
        Iterator it = listOfRecentlyUsedDevices.getMostRecentlyUsedItems().iterator();
        while (it.hasNext()) {
            String dev = it.next().toString();
            if (dev != null && !"".equalsIgnoreCase(dev)) {
                buf.append(dev);
                buf.append(DELIMITER);
            }
        }
        NbPreferences.forModule(Installer.class).put(LIST_OF_RECENTLY_USED_DEVICES, buf.toString());
         
    }
    
    private void initMRUDevices() {
        // String.split drops trailing empty strings, and the loop skips any other empty pieces, so
        // an unset preference adds nothing.
        String[] recentlyStoredDevices = NbPreferences.forModule(Installer.class).get(LIST_OF_RECENTLY_USED_DEVICES, "").split(DELIMITER);
        for (String device : recentlyStoredDevices) {
            if (device != null && !"".equalsIgnoreCase(device)) {
                 listOfRecentlyUsedDevices.addItem(device);
            }
        }
    }
    
}
