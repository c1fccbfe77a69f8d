package com.microchip.mplab.nbide.simdisplays.stimulus;

import java.util.prefs.Preferences;

import org.netbeans.api.project.Project;
import org.openide.filesystems.FileObject;
import org.openide.util.NbPreferences;

public class PersistenceManager {

    static Preferences preferences = NbPreferences.forModule(StimulusTopComponent.class);

    public static void setSetup(Project project, String s) {
        FileObject fo = project.getProjectDirectory();
        if (fo != null) {
            String projectUUID = StimulusTopComponent.class.getName() + fo.getPath();
            preferences.put(projectUUID, s);
        }
    }

    public static String getSetup(Project project) {
        FileObject fo = project.getProjectDirectory();
        if (fo != null) {
            String projectUUID = StimulusTopComponent.class.getName() + fo.getPath();
            String newSetup = preferences.get(projectUUID, "");
            if (newSetup.length() > 0) {
                return newSetup;
            } else {
                projectUUID = fo.getPath();
                String setup = preferences.get(projectUUID, "");
                if (setup.startsWith("## SCL Builder Setup File: Do not edit!!")) {
                    return setup;
                }
                else {
                    return "";
                }
            }
        }
        return "";
    }
}
