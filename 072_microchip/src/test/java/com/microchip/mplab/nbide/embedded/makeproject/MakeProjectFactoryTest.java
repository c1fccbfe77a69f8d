/*
 * Loads the packaged test project prj straight from its resource folder and checks what the
 * factory puts in the project's lookup: the configuration book with its two configurations and
 * logical folders, a logical view, and an AssemblyProviderImpl. STATE is package-visible so other
 * tests here load projects with it.
 */
package com.microchip.mplab.nbide.embedded.makeproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectState;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.nodes.Node;

/**
 * The factory recognises a folder with nbproject/configurations.xml as an embedded project and
 * opens it with its configuration book and logical view in the project's lookup.
 */
class MakeProjectFactoryTest {

    /**
     * A project state whose callbacks do nothing when the project reports a change or a deletion.
     */
    static final ProjectState STATE = new ProjectState() {
        @Override
        public void markModified() {
        }

        @Override
        public void notifyDeleted() {
        }
    };

    @Test
    void opensAProjectFolderWithItsBookAndLogicalFolders() throws Exception {
        // The project folder is two levels above configurations.xml, which is found on the test
        // class path.
        File xml = new File(getClass().getResource("/com/microchip/makegenerator/prj/nbproject/configurations.xml").toURI());
        FileObject dir = FileUtil.toFileObject(xml.getParentFile().getParentFile());
        MakeProjectFactory factory = new MakeProjectFactory();

        assertTrue(factory.isProject(dir));
        // nbproject itself has no nbproject/configurations.xml beneath it, so it is not
        // recognised.
        assertFalse(factory.isProject(dir.getFileObject("nbproject")));

        Project project = factory.loadProject(dir, STATE);
        MakeConfigurationBook book = project.getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        assertEquals(2, book.getConfs().getConfs().length);
        // The book points back to the very project the factory returned.
        assertEquals(project, book.getProject());

        assertEquals("Source Files", book.getLogicalFolders().getFolders().get(0).getDisplayName());
        // In the test project, the first logical folder, Source Files, holds two items.
        assertEquals(2, book.getLogicalFolders().getFolders().get(0).getItems().size());
        Node root = project.getLookup().lookup(LogicalViewProvider.class).createLogicalView();
        // The root node of the logical view shows the folder name prj.
        assertEquals("prj", root.getDisplayName());
        assertNotNull(project.getLookup().lookup(AssemblyProviderImpl.class));
    }
}
