/*
 * Round-trip tests of a make project's configuration book. Most tests copy a fixture
 * configurations.xml into a JUnit temp folder, load it through MakeProjectFactory with a shared
 * do-nothing ProjectState, change the book and save it, either with saveProject or book.save().
 * They then load the same folder again and check the book that is read back. copyOfTestProject has
 * to run before any load, because the loader reads nbproject/configurations.xml from that folder.
 * The two PICkit 4 tests set packslib.packsfolder before loading, since the tool's values for the
 * configuration's device come from there.
 */
package com.microchip.mplab.nbide.embedded.makeproject.configurations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProjectFactory;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.api.MakeArtifact;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LibraryItem;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LoadableItem;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.OptionConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.spi.project.ProjectState;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * A device and a compiler option changed in a project's book are written to
 * nbproject/configurations.xml and read back when the project is opened again.
 */
class ConfigurationXMLWriterTest {

    /**
     * Both callbacks are empty, so every loadProject call here gets a state that ignores modified
     * and deleted notices; one instance serves all loads.
     */
    private static final ProjectState STATE = new ProjectState() {
        @Override
        public void markModified() {
        }

        @Override
        public void notifyDeleted() {
        }
    };

    private static FileObject copyOfTestProject(Path tmp) throws Exception {
        File xml = new File(ConfigurationXMLWriterTest.class.getResource("/com/microchip/makegenerator/prj/nbproject/configurations.xml").toURI());
        // Files.copy does not create missing parent folders, so nbproject must exist before the
        // copy.
        Files.createDirectories(tmp.resolve("nbproject"));
        Files.copy(xml.toPath(), tmp.resolve("nbproject/configurations.xml"));
        return FileUtil.toFileObject(FileUtil.normalizeFile(tmp.toFile()));
    }

    /**
     * Finds the configuration by name and its option set by id, then returns that set's
     * "optimization-level" property as a string; the cast assumes the set is an
     * OptionConfiguration.
     */
    private static String optimization(MakeConfigurationBook book, String conf, String optionSet) {
        return ((OptionConfiguration) book.getConfs().getConf(conf).getAuxObject(optionSet)).getProperties().getProperty("optimization-level");
    }

    @Test
    void savedChangesAreReadBack(@TempDir Path tmp) throws Exception {
        FileObject dir = copyOfTestProject(tmp);

        Project project = new MakeProjectFactory().loadProject(dir, STATE);
        MakeConfigurationBook book = project.getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        MakeConfiguration pic16 = (MakeConfiguration) book.getConfs().getConf("pic16");
        // Both edits are made on the live configuration objects of the loaded book, so saveProject
        // has something to write.
        pic16.getDevice().setValue("PIC18F4520");
        ((OptionConfiguration) pic16.getAuxObject("HI-TECH-COMP")).setProperty("optimization-level", "2");
        new MakeProjectFactory().saveProject(project);

        // A fresh factory loads the same folder, so the checks below read what saveProject wrote,
        // not the objects edited above.
        Project reopened = new MakeProjectFactory().loadProject(dir, STATE);
        MakeConfigurationBook read = reopened.getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        MakeConfiguration conf = (MakeConfiguration) read.getConfs().getConf("pic16");
        assertEquals("PIC18F4520", conf.getDevice().getValue());
        assertEquals("2", optimization(read, "pic16", "HI-TECH-COMP"));
        // pic24 was not edited, so its option value "1" and its XC16 toolchain, both from the
        // fixture, show that saving pic16 left the other configuration intact.
        assertEquals("1", optimization(read, "pic24", "C30"));
        assertEquals("XC16", ((MakeConfiguration) read.getConfs().getConf("pic24")).getLanguageToolchain().getMetaID().getValue());
        // The first logical folder still holds its two items, so saving did not drop project
        // files.
        assertEquals(2, read.getLogicalFolders().getFolders().get(0).getItems().size());
    }

    /**
     * The platform tool's properties (the simulator's trace selection) are read back, so the
     * tool's session gets them after a reopen.
     */
    @Test
    void toolPropertiesAreReadBack(@TempDir Path tmp) throws Exception {
        FileObject dir = copyOfTestProject(tmp);
        MakeConfigurationBook book = new MakeProjectFactory().loadProject(dir, STATE).getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        ((OptionConfiguration) book.getConfs().getConf("pic16").getAuxObject("Simulator")).setProperty("tracecontrol.select", "1");
        // Here the book saves itself rather than going through saveProject; the property is an
        // arbitrary value that the fixture does not have.
        book.save();

        MakeConfigurationBook read = new MakeProjectFactory().loadProject(dir, STATE).getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        assertEquals("1", ((OptionConfiguration) read.getConfs().getConf("pic16").getAuxObject("Simulator")).getProperties().getProperty("tracecontrol.select"));
    }

    /**
     * The platform tool's option set of a configuration read from configurations.xml starts from
     * the tool's defaults, as the toolchain's sets do: the simulator's oscillator frequency is set.
     */
    @Test
    void toolOptionsStartFromDefaults(@TempDir Path tmp) throws Exception {
        // Nothing is saved: the default must already be present in the set as it is read from the
        // file.
        MakeConfigurationBook book = new MakeProjectFactory().loadProject(copyOfTestProject(tmp), STATE).getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        assertEquals("1", ((OptionConfiguration) book.getConfs().getConf("pic16").getAuxObject("Simulator")).getProperties().getProperty("oscillator.frequency"));
    }

    /**
     * Two configurations with the same toolchain keep their own option values (each conf's
     * option sets read their own elements).
     */
    @Test
    void copiedConfigurationKeepsItsOwnOptions(@TempDir Path tmp) throws Exception {
        FileObject dir = copyOfTestProject(tmp);
        Project project = new MakeProjectFactory().loadProject(dir, STATE);
        MakeConfigurationBook book = project.getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        // The copy starts with pic16's options, so after the change below pic16 should still read
        // "1" from the fixture while pic16b reads "2"; if the two sets shared elements, both would
        // read the same.
        Configuration copy = book.getConfs().getConf("pic16").copy();
        copy.setName("pic16b");
        ((OptionConfiguration) copy.getAuxObject("HI-TECH-COMP")).setProperty("optimization-level", "2");
        // The copy joins the book only through init with the extended array, as the copied
        // configuration is not otherwise registered.
        List<Configuration> confs = book.getConfs().getConfigurtions();
        confs.add(copy);
        book.getConfs().init(confs.toArray(new Configuration[0]), 0);
        book.save();

        MakeConfigurationBook read = new MakeProjectFactory().loadProject(dir, STATE).getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        assertEquals("1", optimization(read, "pic16", "HI-TECH-COMP"));
        assertEquals("2", optimization(read, "pic16b", "HI-TECH-COMP"));
    }

    /**
     * A file excluded from one configuration's build stays excluded there after a reopen.
     */
    @Test
    void excludedFileIsReadBack(@TempDir Path tmp) throws Exception {
        FileObject dir = copyOfTestProject(tmp);
        MakeConfigurationBook book = new MakeProjectFactory().loadProject(dir, STATE).getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        // The exclusion is stored per item and configuration: only pic16's entry for util.c is
        // set, and the pic24 check below proves it stayed local.
        book.findProjectItemByPath("util.c").getItemConfiguration(book.getConfs().getConf("pic16")).getExcluded().setValue(true);
        book.save();

        MakeConfigurationBook read = new MakeProjectFactory().loadProject(dir, STATE).getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        assertEquals(true, read.findProjectItemByPath("util.c").getItemConfiguration(read.getConfs().getConf("pic16")).getExcluded().getValue());
        assertEquals(false, read.findProjectItemByPath("util.c").getItemConfiguration(read.getConfs().getConf("pic24")).getExcluded().getValue());
    }

    /**
     * A configuration's libraries and loadables (files and other projects' outputs) and the
     * active configuration are kept across a reopen.
     */
    @Test
    void librariesLoadablesAndActiveConfAreReadBack(@TempDir Path tmp) throws Exception {
        FileObject dir = copyOfTestProject(tmp);
        MakeConfigurationBook book = new MakeProjectFactory().loadProject(dir, STATE).getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        MakeConfiguration pic16 = (MakeConfiguration) book.getConfs().getConf("pic16");
        pic16.getLinkerConfiguration().getLibrariesConfiguration().add(new LibraryItem.FileItem("lib/libm.a"));
        // The artifact names a project folder relative to this one, a configuration name and the
        // production and debug outputs; the final loadable checked below is the folder plus the
        // production path, "../boot" + "/" + "dist/default/production/boot.production.hex".
        MakeArtifact boot = new MakeArtifact("../boot", "default", "dist/default/production/boot.production.hex", "dist/default/debug/boot.debug.elf");
        // false rather than the default, so the read-back check shows the flag is actually
        // written.
        boot.setBuild(false);
        pic16.getLoading().getExtraLoadables().add(new LoadableItem.ProjectItem(boot));
        pic16.getLoading().getExtraLoadables().add(new LoadableItem.FileItem("extra.hex"));
        // The fixture's active configuration is replaced by pic24, so the last check shows the
        // active choice is saved too.
        book.getConfs().setActive("pic24");
        book.save();

        MakeConfigurationBook read = new MakeProjectFactory().loadProject(dir, STATE).getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        MakeConfiguration conf = (MakeConfiguration) read.getConfs().getConf("pic16");
        assertEquals("lib/libm.a", conf.getLinkerConfiguration().getLibrariesConfiguration().getValue().get(0).getPath());
        List<LoadableItem> loadables = conf.getLoading().getExtraLoadables().getValue();
        assertEquals("../boot/dist/default/production/boot.production.hex", ((LoadableItem.ProjectItem) loadables.get(0)).getFinalLoadableFile());
        assertEquals(false, loadables.get(0).getMakeArtifact().getBuild());
        assertEquals("extra.hex", loadables.get(1).getPath());
        assertEquals("pic24", read.getConfs().getActive().getName());
    }

    /**
     * Cancel in the project's Properties puts back copies of the configurations as they were: a
     * library added under Libraries is still written and read back.
     */
    @Test
    void librariesSurviveCopiesPutBackByCancel(@TempDir Path tmp) throws Exception {
        FileObject dir = copyOfTestProject(tmp);
        MakeConfigurationBook book = new MakeProjectFactory().loadProject(dir, STATE).getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        // The library is added through the book, before the configurations are swapped for copies.
        book.addLibraryItem(new LibraryItem.FileItem("lib/libm.a"));
        Configuration[] copies = book.getConfs().getConfs();
        // Each configuration is replaced by a copy, as Cancel puts back copies, so the library
        // must travel with the copies for the save to keep it.
        for (int i = 0; i < copies.length; i++) {
            copies[i] = copies[i].copy();
        }
        book.getConfs().init(copies, 0);
        book.save();

        MakeConfigurationBook read = new MakeProjectFactory().loadProject(dir, STATE).getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        assertEquals("lib/libm.a", read.getLibraryItems().get(0).getPath());
    }

    /**
     * The copy that Cancel puts back keeps a user-makefile configuration's commands, folder,
     * images, include paths, macros and dependency checking.
     */
    @Test
    void userMakefileSettingsSurviveACopy() {
        // A purely in-memory check: the copy is compared field by field, and no file is written.
        MakeConfiguration conf = new MakeConfiguration(".", "um", MakeConfiguration.TYPE_MAKEFILE);
        conf.getBuildCommand().setValue("make all");
        conf.getDebugBuildCommand().setValue("make debug");
        conf.getCleanCommand().setValue("make distclean");
        conf.getWorkingDirectory().setValue("fw");
        conf.getImageName().setValue("fw.hex");
        conf.getDebugImageName().setValue("fw.elf");
        conf.getUserIncludedPaths().setValue("inc");
        conf.getUserMacros().setValue("BOARD=2");
        // Dependency checking is a boolean, so it is checked on its own after the list of string
        // values.
        conf.getDependencyChecking().setValue(false);
        MakeConfiguration copy = (MakeConfiguration) conf.copy();
        assertEquals(List.of("make all", "make debug", "make distclean", "fw", "fw.hex", "fw.elf", "inc", "BOARD=2"),
                List.of(copy.getBuildCommand().getValue(), copy.getDebugBuildCommand().getValue(), copy.getCleanCommand().getValue(),
                        copy.getWorkingDirectory().getValue(), copy.getImageName().getValue(), copy.getDebugImageName().getValue(),
                        copy.getUserIncludedPaths().getValue(), copy.getUserMacros().getValue()));
        assertEquals(false, copy.getDependencyChecking().getValue());
    }

    /**
     * A PICkit 4 configuration's option set, made as its Properties page makes it, starts from the
     * tool's defaults for the configuration's device: the voltage is written as a value.
     */
    @Test
    void toolDefaultsAreWrittenAsValues(@TempDir Path tmp) throws Exception {
        // Set before loading so the PICkit 4 meta used below can find its device data.
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        FileObject dir = copyOfTestProject(tmp);
        MakeConfigurationBook book = new MakeProjectFactory().loadProject(dir, STATE).getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        MakeConfiguration pic16 = (MakeConfiguration) book.getConfs().getConf("pic16");
        pic16.getPlatformTool().setValue("pk4hybrid");
        PlatformToolMeta meta = pic16.getPlatformTool().getPlatformTool();
        // Built as the Properties page builds it: the tool's configuration-object id plus its
        // signature, attached to the configuration, then filled from defaults for pic16's device.
        OptionConfiguration options = new OptionConfiguration(meta.getConfigurationObjectID(), meta.getSignature(meta.getConfigurationObjectID()));
        pic16.addAuxObject(options);
        pic16.initializeOptionConfigurationObject(options);
        book.save();

        // The raw XML is searched rather than reloaded, to show the default voltage is written out
        // as a property value and not left implicit.
        assertTrue(Files.readString(tmp.resolve("nbproject/configurations.xml")).contains("<property key=\"voltagevalue\" value=\"5.0\"/>"));
    }

    /**
     * A PICkit 4 configuration read as the IDE opens its project starts from the tool's values
     * for its device (its runtime properties read the configuration's assembly), not from the
     * grammar's placeholders.
     */
    @Test
    void readToolOptionsStartFromTheToolsValues(@TempDir Path tmp) throws Exception {
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        FileObject dir = copyOfTestProject(tmp);
        Path xml = tmp.resolve("nbproject/configurations.xml");
        // replaceFirst changes only the first "Simulator" in the fixture, which the test assumes
        // is pic16's platform tool.
        Files.writeString(xml, Files.readString(xml).replaceFirst("Simulator", "pk4hybrid"));
        // ProjectManager is used instead of MakeProjectFactory so the project opens as it would in
        // the IDE.
        MakeConfigurationBook book = ProjectManager.getDefault().findProject(dir).getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
        assertEquals("5.0", ((OptionConfiguration) book.getConfs().getConf("pic16").getAuxObject("pk4hybrid")).getProperties().getProperty("voltagevalue"));
    }
}
