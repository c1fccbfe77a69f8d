package com.microchip.mplab.nbide.embedded.makeproject.suite;

import org.netbeans.api.project.Project;
import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;

/**
 * A suite of embedded projects built and loaded together.
 */
public class SuiteProject implements Project {

    private final FileObject projectDirectory;
    private final Lookup lookup;

    public SuiteProject(FileObject projectDirectory, Lookup lookup) {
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
