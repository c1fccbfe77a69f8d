/*
 * Stores one setup string per project in the module's NetBeans preferences, keyed by the top
 * component's class name followed by the project directory path, so each project keeps its own
 * setup. A project whose directory object is null is neither saved nor read, and reading gives an
 * empty string when nothing is stored.
 */
package com.microchip.mplab.nbide.simdisplays.iopin;

import java.util.prefs.Preferences;

import org.netbeans.api.project.Project;
import org.openide.filesystems.FileObject;
import org.openide.util.NbPreferences;

public class PersistenceManager {
    static Preferences preferences = NbPreferences.forModule(IOPinTopComponent.class);

    public static void setSetup(Project project, String stimulusSetup) {
        FileObject fo = project.getProjectDirectory();
        if(fo != null) {
            String projectUUID = IOPinTopComponent.class.getName() + fo.getPath();
            preferences.put(projectUUID, stimulusSetup);
        }
    }

    public static String getSetup(Project project) {
        FileObject fo = project.getProjectDirectory();
        if(fo != null) {
            String projectUUID = IOPinTopComponent.class.getName() + fo.getPath();
            return preferences.get(projectUUID, "");
        }
        return "";
    }
}
