package com.microchip.mplab.nbide.embedded.makeproject;

import org.netbeans.api.project.Project;
import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;

/**
 * An embedded make project: its folder and its lookup (which holds the ConfigurationBookProvider).
 */
public class MakeProject implements Project {

    private final FileObject projectDirectory;
    private final Lookup lookup;

    public MakeProject(FileObject projectDirectory, Lookup lookup) {
        this.projectDirectory = projectDirectory;
        this.lookup = lookup;
    }

    @Override
    public FileObject getProjectDirectory() {
        return projectDirectory;
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }
}
