/*
 * Creates a user-makefile project through the wizard iterator, with make commands and an image
 * path under a temporary src folder, then reopens it from disk and drives build and clean through
 * MakeActionProvider. The makefile writes out/app.hex on all and deletes out on clean, so the
 * image's existence shows whether each command ran in the working directory.
 */
package com.microchip.mplab.nbide.embedded.makeproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.nbide.embedded.makeproject.api.wizards.NewMakeProjectWizardIterator;
import com.microchip.mplab.nbide.embedded.makeproject.api.wizards.WizardProperty;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileUtil;

/**
 * A user-makefile project made by its wizard, opened again, builds and cleans with the user's own commands in
 * the user's folder, and its image is the one the project names.
 */
class MakeActionProviderTest {

    /**
     * Each test gets its own temporary folder for the sources and the project.
     */
    @TempDir
    Path tmp;

    /**
     * Set once for the class, before the wizard is given a device.
     */
    @BeforeAll
    static void packs() {
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
    }

    @Test
    void userMakefileProjectRunsTheUsersCommandsAndLoadsTheUsersImage() throws Exception {
        Path src = Files.createDirectories(tmp.resolve("src"));
        // The all rule writes only an Intel HEX end-of-file record, enough for an image file to
        // exist; the recipe lines need their leading tab for make.
        Files.writeString(src.resolve("user.mk"), "all:\n\tmkdir -p out && printf ':00000001FF\\n' > out/app.hex\n"
                + "clean:\n\trm -rf out\n");
        // The image path is absolute under src; it is given as both the release and the debug
        // image name.
        File image = src.resolve("out/app.hex").toFile();
        File projectDir = tmp.resolve("um.X").toFile();
        NewMakeProjectWizardIterator iterator = NewMakeProjectWizardIterator.newUserMakefileProject();
        WizardDescriptor wizard = new WizardDescriptor(iterator);
        wizard.putProperty(WizardProperty.DEVICE.key(), "PIC16F877A");
        // Header, plugin board and tool serial are passed as empty strings.
        wizard.putProperty(WizardProperty.HEADER.key(), "");
        wizard.putProperty(WizardProperty.PLUGINBOARD.key(), "");
        wizard.putProperty(WizardProperty.PLATFORM_TOOL_META_ID.key(), "Simulator");
        wizard.putProperty(WizardProperty.PLATFORM_TOOL_SERIAL.key(), "");
        wizard.putProperty(WizardProperty.PROJECT_NAME.key(), "um");
        wizard.putProperty(WizardProperty.PROJECT_DIR.key(), projectDir);
        wizard.putProperty(WizardProperty.MAKE_FILENAME.key(), "Makefile");
        wizard.putProperty(WizardProperty.USERMAKEFILE_BUILD_COMMAND.key(), "make -f user.mk all");
        wizard.putProperty(WizardProperty.USERMAKEFILE_DEBUG_BUILD_COMMAND.key(), "make -f user.mk all");
        wizard.putProperty(WizardProperty.USERMAKEFILE_CLEAN_COMMAND.key(), "make -f user.mk clean");
        wizard.putProperty(WizardProperty.USERMAKEFILE_IMAGE_NAME.key(), image.getPath());
        wizard.putProperty(WizardProperty.USERMAKEFILE_DEBUG_IMAGE_NAME.key(), image.getPath());
        // src holds user.mk, so make -f user.mk finds it only if the commands run there.
        wizard.putProperty(WizardProperty.USERMAKEFILE_WORKING_DIRECTORY.key(), src.toString());
        // instantiate writes the project into projectDir, which the next step loads back.
        iterator.instantiate();

        // opened from its folder, as after a restart
        MakeProject project = (MakeProject) new MakeProjectFactory().loadProject(FileUtil.toFileObject(projectDir), MakeProjectFactoryTest.STATE);
        MakeActionProvider provider = new MakeActionProvider(project);
        // Build returns 0, and out/app.hex now exists under src, so the user's command ran in the
        // user's folder.
        assertEquals(0, provider.runTargets(new String[]{"build"}, false));
        assertTrue(image.exists());
        // image(false) gives back exactly the configured image path.
        assertEquals(image.getPath(), provider.image(false));
        assertEquals(0, provider.runTargets(new String[]{"clean"}, false));
        // Clean also returns 0 and removes out, so the image is gone.
        assertFalse(image.exists());
    }
}
