package com.microchip.mplab.nbide.embedded.makeproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.microchip.mplab.debugger.mdb.TestProject;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.StringConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.ui.customizer.MakeCustomizerProviderImpl;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.filesystems.FileUtil;

/**
 * The tool chosen in the project's Properties is the tool of the project's assembly once OK is
 * pressed (Debug, Make and Program Device and the Dashboard take the assembly), without a
 * restart. That test runs where a display is (e.g. under xvfb-run); it is skipped headless.
 */
class ToolChangeTest {

    @Test
    void okInPropertiesGivesTheAssemblyTheNewTool(@TempDir Path tmp) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        Path xml = Files.createDirectories(tmp.resolve("nbproject")).resolve("configurations.xml");
        Files.writeString(xml, Files.readString(new File(getClass().getResource("/com/microchip/makegenerator/mprj/nbproject/configurations.xml").toURI()).toPath())
                .replace("TOOLCHAINS", new File("stubs/toolchains").getAbsolutePath()).replace(">Simulator<", ">pk4hybrid<"));
        MakeProject project = (MakeProject) new MakeProjectFactory().loadProject(FileUtil.toFileObject(tmp.toFile()), MakeProjectFactoryTest.STATE);
        AssemblyProvider assemblies = project.getLookup().lookup(AssemblyProvider.class);
        assertEquals("pk4hybrid", assemblies.getAssembly().GetToolName());

        // the simulator chosen in the tool list, then OK
        MakeConfiguration conf = project.getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook().getActiveConfiguration();
        conf.getPlatformTool().setValue("Simulator");
        conf.getLanguageToolchain().getToolchain(); // the MPASM stand-in of its folder known, as once the project is built
        SwingUtilities.invokeLater(() -> project.getLookup().lookup(MakeCustomizerProviderImpl.class).showCustomizer());
        AbstractButton ok = null;
        for (int i = 0; i < 300 && (ok == null || !ok.isEnabled()); i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                AbstractButton b = w.isShowing() ? TestProject.find(w, "OK") : null;
                ok = b != null ? b : ok;
            }
        }
        assertNotNull(ok);
        SwingUtilities.invokeAndWait(ok::doClick);

        assertEquals("Simulator", assemblies.getAssembly().GetToolName());
    }

    /** A configuration whose compiler was not found (no version) does not stop the refresh at OK. */
    @Test
    void aConfigurationWithNoCompilerVersionDoesNotStopTheRefresh(@TempDir Path tmp) throws Exception {
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        MakeProject project = TestProject.open(tmp.toFile(), "prog.elf");
        AssemblyProviderImpl assemblies = (AssemblyProviderImpl) project.getLookup().lookup(AssemblyProvider.class);
        ConfigurationBookProvider books = project.getLookup().lookup(ConfigurationBookProvider.class);
        ((MakeConfiguration) books.getConfigurationBook().getConfs().getConf("pic24")).getLanguageToolchain().setVersion(new StringConfiguration(null, null));
        assemblies.getAssembly("pic24");
        assemblies.getAssembly();

        books.getConfigurationBook().getActiveConfiguration().getPlatformTool().setValue("pk4hybrid");
        assemblies.projectSaved(books);

        assertEquals("pk4hybrid", assemblies.getAssembly().GetToolName());
    }
}
