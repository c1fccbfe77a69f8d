/*
 * Splits the project folder for the IDE's delete operation: the metadata are the nbproject folder
 * and the makefile whose name the configuration book gives, the data are all the remaining
 * top-level entries. Whatever is absent on disk is left out of the lists. After deletion the
 * ProjectState in the project's lookup is told, so the project manager drops the project.
 */
package com.microchip.mplab.nbide.embedded.makeproject;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.ArrayList;
import java.util.List;

import org.netbeans.spi.project.DeleteOperationImplementation;
import org.netbeans.spi.project.ProjectState;
import org.openide.filesystems.FileObject;

/**
 * Deleting an embedded project: its metadata are the nbproject folder and the project makefile,
 * its data every other file of the project folder.
 */
public class MakeProjectOperations implements DeleteOperationImplementation {

    private final MakeProject project;

    public MakeProjectOperations(MakeProject project) {
        this.project = project;
    }

    @Override
    public List<FileObject> getMetadataFiles() {
        List<FileObject> files = new ArrayList<FileObject>();
        FileObject dir = project.getProjectDirectory();
        // addFile drops a missing entry, so the list holds zero, one or two files.
        addFile(files, dir.getFileObject("nbproject")); // NOI18N
        addFile(files, dir.getFileObject(getMakefileName()));
        return files;
    }

    @Override
    public List<FileObject> getDataFiles() {
        List<FileObject> metadata = getMetadataFiles();
        List<FileObject> files = new ArrayList<FileObject>();
        // Only direct children are compared, so files inside nbproject never show up on their own:
        // a folder with nbproject, Makefile, src and main.c gives src and main.c as data.
        for (FileObject fo : project.getProjectDirectory().getChildren()) {
            if (!metadata.contains(fo)) {
                files.add(fo);
            }
        }
        return files;
    }

    private String getMakefileName() {
        MakeConfigurationBook book = MakeConfigurationBook.getMakeConfigurationDescriptor(project);
        // Without a book the default makefile name is used, so a project whose book cannot be
        // found still marks its makefile as metadata.
        return book != null ? book.getProjectMakefileName() : MakeConfigurationBook.DEFAULT_PROJECT_MAKFILE_NAME;
    }

    private static void addFile(List<FileObject> files, FileObject fo) {
        if (fo != null) {
            files.add(fo);
        }
    }

    @Override
    public void notifyDeleting() {
    }

    /**
     * Tells the project manager that the project is gone.
     */
    @Override
    public void notifyDeleted() {
        ProjectState state = project.getLookup().lookup(ProjectState.class);
        // loadProject puts the state into the lookup; a project built without one is deleted
        // without telling anyone.
        if (state != null) {
            state.notifyDeleted();
        }
    }
}
