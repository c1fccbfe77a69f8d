/*
 * Saves and loads one analyzer setup text per project in this module's preferences, keyed by the
 * project directory path. Reading tries the class-name-prefixed key first, then falls back to a
 * key made of the path alone.
 */
package com.microchip.mplab.nbide.simdisplays.analyzer;

import java.util.prefs.Preferences;

import org.netbeans.api.project.Project;
import org.openide.filesystems.FileObject;
import org.openide.util.NbPreferences;

public class PersistenceManager {

    static Preferences preferences = NbPreferences.forModule(AnalyzerTopComponent.class);

    public static void setSetup(Project project, String channelsPersistence) {
        FileObject fo = project.getProjectDirectory();
        if (fo != null) {
            // The key is the class name plus the directory path, so each project directory gets
            // its own entry.
            String projectUUID = AnalyzerTopComponent.class.getName() + fo.getPath();
            preferences.put(projectUUID, channelsPersistence);
        }
    }

    public static String getSetup(Project project) {
        FileObject fo = project.getProjectDirectory();
        if (fo != null) {
            String projectUUIDx = AnalyzerTopComponent.class.getName() + fo.getPath();
            String newSetup = preferences.get(projectUUIDx, "");
            // An empty string means nothing is stored under the prefixed key.
            if (newSetup.length() > 0) {
                return newSetup;
            }

            String projectUUID = fo.getPath();
            String setup = preferences.get(projectUUID, "");
            // A fallback entry counts only if it starts with the version header that the setup
            // text begins with; anything else yields empty.
            if (setup.startsWith("VERSION = {")) {
                return setup;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }
}
