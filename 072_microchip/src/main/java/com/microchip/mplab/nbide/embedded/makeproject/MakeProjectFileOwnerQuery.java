/*
 * Answers file-owner queries by scanning the open projects: for each MakeProject with a book, the
 * file is compared with every item's file object, so a file in a project's logical folders counts
 * as owned even when it lies outside the project folder. A URI is first mapped to a file object,
 * and a file found in no project gets null, leaving the answer to other query implementations.
 */
package com.microchip.mplab.nbide.embedded.makeproject;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.spi.project.FileOwnerQueryImplementation;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.URLMapper;
import org.openide.util.lookup.ServiceProvider;

/**
 * Finds the open embedded projects a file belongs to as an item of their logical folders, also
 * when it lies outside the project folder.
 */
@ServiceProvider(service = FileOwnerQueryImplementation.class, position = 100)
public class MakeProjectFileOwnerQuery implements FileOwnerQueryImplementation {

    @Override
    public Project getOwner(URI file) {
        try {
            FileObject fo = URLMapper.findFileObject(file.toURL());
            // A URI that names no existing file yields null without scanning the projects.
            return fo == null ? null : getOwner(fo);
        } catch (java.net.MalformedURLException ex) {
            // A URI with no URL handler is treated as owning nothing.
            return null;
        }
    }

    @Override
    public Project getOwner(FileObject file) {
        for (Project p : getOwners(file)) {
            // Returns the first owner in the order OpenProjects reports the projects, so when two
            // open projects list the same file the earlier one wins.
            return p;
        }
        return null;
    }

    /**
     * The open embedded projects with an item for the file.
     */
    public Iterable<Project> getOwners(FileObject file) {
        List<Project> owners = new ArrayList<>();
        for (Project p : OpenProjects.getDefault().getOpenProjects()) {
            // Projects of other types get a null provider and are skipped, as are make projects
            // without a book.
            ConfigurationBookProvider provider = p instanceof MakeProject ? p.getLookup().lookup(ConfigurationBookProvider.class) : null;
            MakeConfigurationBook book = provider == null ? null : provider.getConfigurationBook();
            if (book == null) {
                continue;
            }
            for (Item item : book.getProjectItems()) {
                if (file.equals(item.getFileObject())) {
                    owners.add(p);
                    // Stops at the first matching item so a project that lists the file twice is
                    // added only once.
                    break;
                }
            }
        }
        return owners;
    }
}
