/*
 * Copies the test project prj into a temporary folder, adds a library and a loadable to its
 * configuration book and saves. The project is reopened each time a node is needed, so the nodes
 * show what was read back from configurations.xml. Last, the library node's second action runs on
 * the event thread, and the test checks the node list and the saved file.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProjectFactory;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LibraryItem;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LoadableItem;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectState;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.openide.filesystems.FileUtil;
import org.openide.nodes.Node;
import org.openide.util.ContextAwareAction;
import org.openide.util.lookup.Lookups;

/**
 * The project view's Libraries and Loadables nodes show what the book holds, kept in
 * configurations.xml across a reopening; a library's Remove takes it out of the file.
 */
class LibrariesLoadablesNodesTest {

    /**
     * A project state whose callbacks do nothing.
     */
    private static final ProjectState STATE = new ProjectState() {
        @Override
        public void markModified() {
        }

        @Override
        public void notifyDeleted() {
        }
    };

    @TempDir
    Path tmp;

    /**
     * Each call loads the project afresh from dir and picks a child of the logical view's root by
     * name.
     */
    private Node open(Path dir, String name) throws Exception {
        Project project = new MakeProjectFactory().loadProject(FileUtil.toFileObject(dir.toFile()), STATE);
        return project.getLookup().lookup(LogicalViewProvider.class).createLogicalView().getChildren().findChild(name);
    }

    @Test
    void librariesAndLoadablesAreKeptAndRemoved() throws Exception {
        Path src = Paths.get(getClass().getResource("/com/microchip/makegenerator/prj/nbproject/configurations.xml").toURI()).getParent().getParent();
        // tmp becomes a prj subfolder, so the copy keeps the source folder's name.
        tmp = tmp.resolve("prj");
        // Files.walk yields src first, mapped to tmp/prj, and each folder before its contents, so
        // every directory exists before files are copied into it; try-with-resources closes the
        // stream.
        try (Stream<Path> files = Files.walk(src)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, tmp.resolve(src.relativize(p).toString()));
            }
        }
        // The book is taken from the project behind a freshly opened Libraries node.
        MakeConfigurationBook book = MakeConfigurationBook.getMakeConfigurationDescriptor(open(tmp, "Libraries").getLookup().lookup(Project.class));
        book.addLibraryItem(new LibraryItem.FileItem("lib/libm.a"));
        book.addLoadableItem(new LoadableItem.FileItem("boot.hex"));
        // Saved so that the reopenings below read both items from configurations.xml.
        book.save("");

        Node[] loadables = open(tmp, "Loadables").getChildren().getNodes(true);
        assertEquals("boot.hex", loadables[0].getDisplayName());
        Node libraries = open(tmp, "Libraries");
        Node lib = libraries.getChildren().getNodes(true)[0];
        assertEquals("lib/libm.a", lib.getDisplayName());
        // Remove, on the event queue as the popup runs it
        SwingUtilities.invokeAndWait(() -> ((ContextAwareAction) lib.getActions(false)[1]).createContextAwareInstance(Lookups.singleton(lib)).actionPerformed(null));
        // The same libraries node, not a reopened one, must now have no children.
        assertEquals(0, libraries.getChildren().getNodes(true).length);
        // The saved file no longer mentions libm, so Remove also wrote configurations.xml.
        assertFalse(new String(Files.readAllBytes(tmp.resolve("nbproject/configurations.xml"))).contains("libm"));
    }
}
