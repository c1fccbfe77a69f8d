/*
 * Builds a prebuilt project whose configuration names an extra loadable, fires Reload on the
 * image's node and checks the load request that follows. A listener on the project action support
 * captures the event. The action runs on the event thread, and the test polls until the event
 * arrives before comparing its file list.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.debugger.mdb.TestProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionSupport;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;

/**
 * Reload on a prebuilt project's image loads the configuration's loadables, then the image.
 */
class ReloadPrebuiltFileActionTest {

    @TempDir
    File dir;

    @Test
    void reloadLoadsTheLoadablesThenTheImage() throws Exception {
        File prj = new File(dir, "pre");
        Files.createDirectories(prj.toPath());
        // One Intel HEX end-of-file record: an image with no data, enough for a file the project
        // can list.
        Files.writeString(prj.toPath().resolve("image.hex"), ":00000001FF\n");
        // Each second string is the first with XML added: a LoadableFiles folder holding
        // image.hex, and a loading section naming extra.hex.
        MakeProject project = TestProject.open(prj, "image.hex",
                "<logicalFolder name=\"HeaderFiles\"", "<logicalFolder name=\"LoadableFiles\" displayName=\"Loadable Files\" projectFiles=\"true\"><itemPath>image.hex</itemPath></logicalFolder><logicalFolder name=\"HeaderFiles\"",
                "</HI-TECH-COMP>", "</HI-TECH-COMP><loading><loadableFileItem>extra.hex</loadableFileItem></loading>");
        AtomicReference<ProjectActionEvent> load = new AtomicReference<>();
        // Hears only actions named "pre (load)", the project folder's name followed by " (load)".
        ProjectActionSupport.getInstance().addProjectActionEventListener(what -> load.set((ProjectActionEvent) what), new String[]{"pre (load)"});
        Node image = project.getLookup().lookup(LogicalViewProvider.class).createLogicalView().getChildren().findChild("LoadableFiles").getChildren().getNodes(true)[0];
        SwingUtilities.invokeAndWait(() -> SystemAction.get(ReloadPrebuiltFileAction.class).createContextAwareInstance(Lookups.singleton(image))
                .actionPerformed(new ActionEvent(image, ActionEvent.ACTION_PERFORMED, "")));
        // The event arrives asynchronously, so the reference is polled rather than read right
        // after the action.
        TestProject.waitFor(() -> load.get() != null);
        // extra.hex, from the configuration, comes before image.hex, the file acted on; both
        // resolve against the project folder.
        assertEquals(Arrays.asList(new File(prj, "extra.hex").getPath(), new File(prj, "image.hex").getPath()), load.get().getLoadableFiles());
    }
}
