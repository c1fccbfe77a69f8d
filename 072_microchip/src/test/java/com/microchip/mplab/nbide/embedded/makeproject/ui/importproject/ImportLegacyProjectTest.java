/*
 * Drives the new-project wizard's import iterators without showing them. The first panel reads the
 * legacy file and stores a device and a project folder; the test puts the later steps' properties
 * in by hand; the last panel reads settings; instantiate then writes the project. Each check
 * reopens the project through ProjectManager or reads its nbproject/configurations.xml. The
 * refused case stops at the first panel, whose validity and error message are read straight after
 * readSettings. The IAR case also switches the active configuration and watches a source node's
 * display name change.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.wizards.NewMakeProjectWizardIterator;
import com.microchip.mplab.nbide.embedded.makeproject.api.wizards.WizardProperty;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.spi.project.ProjectConfigurationProvider;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileUtil;
import org.openide.nodes.Node;
import org.openide.nodes.NodeAdapter;

/**
 * Import of a hand-written legacy project (demo.mcp: device PIC16F877A, the XC8 suite, main.c,
 * util.c, util.h and a listed lost.c that isn't there) through the import wizard's steps: the
 * project made beside it opens with the device and the files, the missing one left out.
 */
class ImportLegacyProjectTest {

    /**
     * With JUnit's default per-method lifecycle each test gets a fresh folder, so the copies below
     * never meet an earlier test's files.
     */
    @TempDir
    Path tmp;

    @BeforeAll
    static void packs() {
        // Set once before any test; the relative "packs" folder resolves against the working
        // directory.
        System.setProperty("packslib.packsfolder", "packs");
    }

    @Test
    void mcpBecomesAProjectWithItsDeviceAndFiles() throws Exception {
        for (String name : new String[]{"demo.mcp", "main.c", "util.c", "util.h"}) {
            // Files.copy with no options fails if the target exists, which the fresh folder rules
            // out.
            try (InputStream in = ImportLegacyProjectTest.class.getResourceAsStream("legacy/" + name)) {
                Files.copy(in, tmp.resolve(name));
            }
        }
        NewMakeProjectWizardIterator iterator = NewMakeProjectWizardIterator.newProjectFromMCP();
        WizardDescriptor wizard = new WizardDescriptor(iterator);
        WizardDescriptor.Panel<WizardDescriptor>[] panels = iterator.getPanels();
        // The legacy file must be in the wizard before the first panel reads its settings.
        wizard.putProperty(WizardProperty.PROJECT_FILENAME.key(), tmp.resolve("demo.mcp").toFile());
        // readSettings parses the .mcp; isValid and storeSettings then depend on what it found.
        panels[0].readSettings(wizard);
        assertTrue(panels[0].isValid());
        panels[0].storeSettings(wizard);
        assertEquals("PIC16F877A", wizard.getProperty(WizardProperty.DEVICE.key()));
        // The default project folder sits beside the file: tmp/demo.mcp gives tmp/demo.X.
        assertEquals(tmp.resolve("demo.X").toFile(), wizard.getProperty(WizardProperty.PROJECT_DIR.key()));

        // the device, tool and compiler steps' choices
        wizard.putProperty(WizardProperty.HEADER.key(), "");
        // An empty header and plugin board, and the toolchain folder as an absolute path, since
        // the project is created away from the working directory.
        wizard.putProperty(WizardProperty.PLUGINBOARD.key(), "");
        wizard.putProperty(WizardProperty.PLATFORM_TOOL_META_ID.key(), "Simulator");
        wizard.putProperty(WizardProperty.PLATFORM_TOOL_SERIAL.key(), "");
        wizard.putProperty(WizardProperty.LANGUAGE_TOOL_META_ID.key(), "XC8");
        wizard.putProperty(WizardProperty.LANGUAGE_TOOLCHAIN_DIR.key(), new File("stubs/toolchains/xc8/bin").getAbsolutePath());
        wizard.putProperty(WizardProperty.MAKE_FILENAME.key(), "Makefile");
        // The panels between the first and the last are not called; the properties above take
        // their place.
        panels[panels.length - 1].readSettings(wizard);
        // Writes the project folder and its nbproject files to disk.
        iterator.instantiate();

        // The project is looked up from the folder on disk, not taken from the wizard.
        Project project = ProjectManager.getDefault().findProject(FileUtil.toFileObject(tmp.resolve("demo.X").toFile()));
        MakeConfigurationBook book = project.getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        MakeConfiguration conf = book.getActiveConfiguration();
        assertEquals("PIC16F877A", conf.getDevice().getValue());
        // Item paths are relative to the project folder, so files one level above demo.X read
        // "../main.c"; only two entries, as the listed file absent from disk gives no item.
        assertEquals(List.of("../main.c", "../util.c"), paths(book, "SourceFiles"));
        assertEquals(List.of("../util.h"), paths(book, "HeaderFiles"));
        // the trace settings carried into the tool's options
        String xml = Files.readString(tmp.resolve("demo.X/nbproject/configurations.xml"));
        // Read from the written XML, not from the configuration object.
        assertTrue(xml.contains("<property key=\"tracecontrol.select\" value=\"0\"/>"));
    }

    @Test
    void mcpImportedIntoItsOwnFolderHoldsItsFilesByName() throws Exception {
        for (String name : new String[]{"demo.mcp", "main.c", "util.c", "util.h"}) {
            try (InputStream in = ImportLegacyProjectTest.class.getResourceAsStream("legacy/" + name)) {
                Files.copy(in, tmp.resolve(name));
            }
        }
        NewMakeProjectWizardIterator iterator = NewMakeProjectWizardIterator.newProjectFromMCP();
        WizardDescriptor wizard = new WizardDescriptor(iterator);
        WizardDescriptor.Panel<WizardDescriptor>[] panels = iterator.getPanels();
        wizard.putProperty(WizardProperty.PROJECT_FILENAME.key(), tmp.resolve("demo.mcp").toFile());
        // No isValid check here; storeSettings fills the default folder, replaced two lines down.
        panels[0].readSettings(wizard);
        panels[0].storeSettings(wizard);
        wizard.putProperty(WizardProperty.PROJECT_DIR.key(), tmp.toFile()); // the .mcp's own folder
        wizard.putProperty(WizardProperty.HEADER.key(), "");
        wizard.putProperty(WizardProperty.PLUGINBOARD.key(), "");
        wizard.putProperty(WizardProperty.PLATFORM_TOOL_META_ID.key(), "Simulator");
        wizard.putProperty(WizardProperty.PLATFORM_TOOL_SERIAL.key(), "");
        wizard.putProperty(WizardProperty.LANGUAGE_TOOL_META_ID.key(), "XC8");
        wizard.putProperty(WizardProperty.LANGUAGE_TOOLCHAIN_DIR.key(), new File("stubs/toolchains/xc8/bin").getAbsolutePath());
        wizard.putProperty(WizardProperty.MAKE_FILENAME.key(), "Makefile");
        panels[panels.length - 1].readSettings(wizard);
        iterator.instantiate();

        Project project = ProjectManager.getDefault().findProject(FileUtil.toFileObject(tmp.toFile()));
        MakeConfigurationBook book = project.getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        // Project folder and sources share one folder, so the paths are bare names rather than
        // "../main.c".
        assertEquals(List.of("main.c", "util.c"), paths(book, "SourceFiles"));
        // The only source root is the project folder itself.
        assertEquals(List.of("."), book.getSourceRoots());
    }

    @Test
    void anUnknownFileVersionIsRefusedWithTheWizardsMessage() throws Exception {
        try (InputStream in = ImportLegacyProjectTest.class.getResourceAsStream("legacy/demo.mcp")) {
            // Relies on the resource holding "file_version=1.0"; without it replace changes
            // nothing and the file stays valid.
            Files.writeString(tmp.resolve("old.mcp"), new String(in.readAllBytes()).replace("file_version=1.0", "file_version=0.8"));
        }
        NewMakeProjectWizardIterator iterator = NewMakeProjectWizardIterator.newProjectFromMCP();
        WizardDescriptor wizard = new WizardDescriptor(iterator);
        WizardDescriptor.Panel<WizardDescriptor> first = iterator.getPanels()[0];
        wizard.putProperty(WizardProperty.PROJECT_FILENAME.key(), tmp.resolve("old.mcp").toFile());
        // readSettings alone sets both the validity and the wizard's error message; storeSettings
        // is never reached.
        first.readSettings(wizard);
        assertFalse(first.isValid());
        assertEquals("The project file's version is not supported (only 0.9 and 1.0 are).", wizard.getProperty(WizardDescriptor.PROP_ERROR_MESSAGE));
    }

    /**
     * The IAR import (blink.ewp: configurations Debug and Release, src/main.c in a group,
     * src/trace.c excluded from Release, a C search path in Debug only) makes one configuration
     * of each, with the files, the exclusion, the device and the search path in the compiler's
     * options; the project view shows the files by name and, once Release is active, trace.c greyed.
     */
    @Test
    void ewpBecomesAProjectWithItsFilesConfigurationsAndSearchPath() throws Exception {
        Path iar = tmp.resolve("importproject/iar"); // beside the project made, as a user's
        // Files.copy creates no parent folders, so src and inc are made first.
        for (String name : new String[]{"blink.ewp", "src/main.c", "src/trace.c", "inc/board.h"}) {
            Files.createDirectories(iar.resolve(name).getParent());
            try (InputStream in = ImportLegacyProjectTest.class.getResourceAsStream("iar/" + name)) {
                Files.copy(in, iar.resolve(name));
            }
        }
        File ewp = iar.resolve("blink.ewp").toFile();
        File projectDir = tmp.resolve("blink.X").toFile();
        NewMakeProjectWizardIterator iterator = NewMakeProjectWizardIterator.newProjectFromIAR();
        WizardDescriptor wizard = new WizardDescriptor(iterator);
        // Every property, the .ewp included, is set before the panels are fetched and the summary
        // reads them.
        wizard.putProperty(WizardProperty.DEVICE.key(), "PIC16F877A");
        wizard.putProperty(WizardProperty.PLATFORM_TOOL_META_ID.key(), "Simulator");
        wizard.putProperty(WizardProperty.PLATFORM_TOOL_SERIAL.key(), "");
        wizard.putProperty(WizardProperty.LANGUAGE_TOOL_META_ID.key(), "XC8");
        wizard.putProperty(WizardProperty.LANGUAGE_TOOLCHAIN_DIR.key(), new File("stubs/toolchains/xc8/bin").getAbsolutePath());
        wizard.putProperty(WizardProperty.PROJECT_NAME.key(), "blink");
        wizard.putProperty(WizardProperty.PROJECT_DIR.key(), projectDir);
        wizard.putProperty(WizardProperty.MAKE_FILENAME.key(), "Makefile");
        wizard.putProperty(WizardProperty.PROJECT_FILENAME.key(), ewp);
        WizardDescriptor.Panel<WizardDescriptor>[] panels = iterator.getPanels();
        panels[panels.length - 1].readSettings(wizard); // the summary, with the .ewp's files
        iterator.instantiate();

        String xml = Files.readString(projectDir.toPath().resolve("nbproject/configurations.xml"));
        // Assumes the Debug conf is written before the Release one; the slice runs from one start
        // to the other.
        String debug = xml.substring(xml.indexOf("<conf name=\"Debug\""), xml.indexOf("<conf name=\"Release\""));
        // Release runs to the end of the document.
        String release = xml.substring(xml.indexOf("<conf name=\"Release\""));
        // The .ewp's group becomes a logical folder with this display name.
        assertTrue(xml.contains("displayName=\"App Sources\""));
        assertTrue(xml.contains("iar/src/main.c</itemPath>"));
        assertTrue(debug.contains("<targetDevice>PIC16F877A</targetDevice>"));
        // The Debug-only C search path ends in the iar folder's inc.
        assertTrue(debug.contains("importproject/iar/inc\"/>"));
        // No exclusion is written in Debug, so trace.c builds there.
        assertFalse(debug.contains("ex=\"true\""));
        // Release marks trace.c excluded with ex="true".
        assertTrue(release.contains("iar/src/trace.c\" ex=\"true\"/>"));

        Project project = ProjectManager.getDefault().findProject(FileUtil.toFileObject(projectDir));
        // getNodes(true) waits for the children to be computed: the App Sources folder first, then
        // trace.c.
        Node[] sources = project.getLookup().lookup(LogicalViewProvider.class).createLogicalView().getChildren().findChild("SourceFiles").getChildren().getNodes(true);
        assertEquals("main.c", sources[0].getChildren().getNodes(true)[0].getDisplayName()); // in App Sources
        // The second node is taken to be trace.c, outside any group.
        Node trace = sources[1];
        assertEquals("trace.c", trace.getDisplayName());
        AtomicBoolean renamed = new AtomicBoolean();
        trace.addNodeListener(new NodeAdapter() {
            @Override
            public void propertyChange(java.beans.PropertyChangeEvent e) {
                // The OR keeps the flag true once any display-name change has been heard, whatever
                // events follow.
                renamed.set(renamed.get() || Node.PROP_DISPLAY_NAME.equals(e.getPropertyName()));
            }
        });
        @SuppressWarnings("unchecked")
        ProjectConfigurationProvider<Configuration> confs = project.getLookup().lookup(ProjectConfigurationProvider.class);
        // Finds Release by name; get() throws if no configuration has that name.
        confs.setActiveConfiguration(confs.getConfigurations().stream().filter(c -> c.getName().equals("Release")).findFirst().get());
        // An empty task on the event thread returns only after the tasks queued before it, so a
        // repaint posted by the switch has run.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(renamed.get());
        // The excluded file's HTML name carries the grey #909090.
        assertTrue(trace.getHtmlDisplayName().contains("#909090"));
    }

    /**
     * Collects the item paths of the named logical folder, in the folder's own order.
     */
    private static List<String> paths(MakeConfigurationBook book, String folder) {
        List<String> paths = new ArrayList<>();
        for (Item item : book.getLogicalFolders().findFolderByName(folder).getItems()) {
            paths.add(item.getPath());
        }
        return paths;
    }
}
