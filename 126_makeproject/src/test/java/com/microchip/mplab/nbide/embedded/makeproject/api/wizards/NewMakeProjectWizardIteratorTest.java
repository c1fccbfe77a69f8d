/*
 * Drives the new-project wizard iterators without showing their panels. Each test puts into the
 * descriptor the properties the panels would set, calls instantiate(), then opens the folder
 * through the ProjectManager and reads the active configuration from the ConfigurationBookProvider
 * in the project's lookup. The first test checks the files written, the device, the platform tool,
 * the toolchain and the logical folders. The second checks that a project made from an image is a
 * prebuilt-image configuration naming that file.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Folder;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * The new standalone-project wizard, given the panels' choices (device PIC16F877A, the simulator,
 * the stand-in XC8), writes a project that the project type then opens with its configuration
 * and logical folders.
 */
class NewMakeProjectWizardIteratorTest {

    /**
     * JUnit supplies a fresh folder for each test and deletes it afterwards, so the two project
     * folders never meet.
     */
    @TempDir
    Path tmp;

    @Test
    void makesAProjectThatOpensWithItsDeviceCompilerAndFolders() throws Exception {
        File projectDir = tmp.resolve("blink.X").toFile();
        // The path is resolved against the working directory, so the test must run from the module
        // folder. The same absolute string is expected back at the toolchain check.
        String xc8 = new File("stubs/toolchains/xc8/bin").getAbsolutePath();
        NewMakeProjectWizardIterator iterator = NewMakeProjectWizardIterator.newApplicationProject();
        // instantiate() takes no arguments, so the choices reach the iterator only through this
        // descriptor.
        WizardDescriptor wizard = new WizardDescriptor(iterator);
        assertEquals(6, iterator.getPanels().length);
        wizard.putProperty(WizardProperty.DEVICE.key(), "PIC16F877A");
        // Header, plug-in board and tool serial are given as empty strings rather than left unset.
        wizard.putProperty(WizardProperty.HEADER.key(), "");
        wizard.putProperty(WizardProperty.PLUGINBOARD.key(), "");
        wizard.putProperty(WizardProperty.PLATFORM_TOOL_META_ID.key(), "Simulator");
        wizard.putProperty(WizardProperty.PLATFORM_TOOL_SERIAL.key(), "");
        wizard.putProperty(WizardProperty.LANGUAGE_TOOL_META_ID.key(), "XC8");
        wizard.putProperty(WizardProperty.LANGUAGE_TOOLCHAIN_DIR.key(), xc8);
        wizard.putProperty(WizardProperty.PROJECT_NAME.key(), "blink");
        // The project folder is passed as a File and does not exist yet; the iterator has to
        // create it.
        wizard.putProperty(WizardProperty.PROJECT_DIR.key(), projectDir);
        wizard.putProperty(WizardProperty.MAKE_FILENAME.key(), "Makefile");

        // The returned set must hold exactly one entry, the project folder itself.
        Set<FileObject> created = iterator.instantiate();

        // FileUtil.toFileObject gives null for a missing file, so this lookup is only valid after
        // instantiate() has made the folder.
        FileObject dir = FileUtil.toFileObject(projectDir);
        assertEquals(Set.of(dir), created);
        assertTrue(Files.readString(tmp.resolve("blink.X/nbproject/project.xml")).contains("<name>blink</name>"));
        assertTrue(Files.exists(tmp.resolve("blink.X/Makefile")));

        Project project = ProjectManager.getDefault().findProject(dir);
        assertTrue(project instanceof MakeProject);
        MakeConfigurationBook book = project.getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        MakeConfiguration conf = book.getActiveConfiguration();
        // The iterator makes a single configuration, named default, and makes it the active one.
        assertEquals("default", conf.getName());
        assertEquals("PIC16F877A", conf.getDevice().getValue());
        assertEquals("Simulator", conf.getPlatformTool().getValue());
        assertEquals("XC8", conf.getLanguageToolchain().getMetaID().getValue());
        assertEquals(xc8, conf.getLanguageToolchain().getDir().getValue());
        List<String> folders = new ArrayList<>();
        for (Folder f : book.getLogicalFolders().getFolders()) {
            folders.add(f.getDisplayName());
        }
        // The list is compared element by element, so a change in the order of the logical folders
        // fails here as well as a change in their names.
        assertEquals(List.of("Header Files", "Linker Files", "Source Files", "Important Files"), folders); // the project view adds its Libraries node
    }

    /**
     * The prebuilt-image wizard makes a project whose configuration loads the chosen HEX.
     */
    @Test
    void prebuiltProjectLoadsTheChosenImage() throws Exception {
        File hex = tmp.resolve("loop.hex").toFile();
        // Only the file's path is checked at the end; its contents are never read back by the
        // test.
        Files.writeString(hex.toPath(), ":080000000530A000A00A02284F\n:00000001FF\n");
        File projectDir = tmp.resolve("loop.X").toFile();
        // No language tool properties are put in this test, so the image project is made without a
        // toolchain.
        NewMakeProjectWizardIterator iterator = NewMakeProjectWizardIterator.newProjectFromImage();
        WizardDescriptor wizard = new WizardDescriptor(iterator);
        wizard.putProperty(WizardProperty.DEVICE.key(), "PIC16F877A");
        wizard.putProperty(WizardProperty.HEADER.key(), "");
        wizard.putProperty(WizardProperty.PLUGINBOARD.key(), "");
        wizard.putProperty(WizardProperty.PLATFORM_TOOL_META_ID.key(), "Simulator");
        wizard.putProperty(WizardProperty.PLATFORM_TOOL_SERIAL.key(), "");
        wizard.putProperty(WizardProperty.PROJECT_NAME.key(), "loop");
        wizard.putProperty(WizardProperty.PROJECT_DIR.key(), projectDir);
        wizard.putProperty(WizardProperty.MAKE_FILENAME.key(), "Makefile");
        // The image is passed as a File, and the configuration must return the same path as a
        // string.
        wizard.putProperty(WizardProperty.PROJECT_FILENAME.key(), hex);

        iterator.instantiate();

        Project project = ProjectManager.getDefault().findProject(FileUtil.toFileObject(projectDir));
        MakeConfiguration conf = project.getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook().getActiveConfiguration();
        assertTrue(conf.isPrebuiltImageConfiguration());
        assertEquals(hex.getPath(), conf.getPrebuiltImage().getValue());
    }
}
