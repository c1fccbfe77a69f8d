/*
 * Drives the code configurator core for PIC16F877A without its window. open builds the device
 * model, modules, pins and the three managers from the installed resource folder, enable switches
 * on a module mode, and set sends a setting change to a mode. generate writes each enabled
 * module's files into the temporary project and records their checksums in device_config.mcc.
 * Reload tests read that file with a new ConfigurationParser and call open and enable again with
 * the saved data, which replaces the shared fields. Most checks look for specific register
 * assignments in the generated C text.
 */
package com.microchip.mplab.modules.mcc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.modules.pcg.core.FunctionalityManager;
import com.microchip.mplab.modules.pcg.core.InterruptManager;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGObject;
import com.microchip.mplab.modules.pcg.core.PinManager;
import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ManagerReloadData;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.configuration.ConfigurationMigrator;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ConfigurationRegister;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ReloadModuleDataImpl;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.factories.InterruptManagerFactory;
import com.microchip.mplab.modules.pcg.core.factories.PinManagerFactory;
import com.microchip.mplab.modules.pcg.core.factories.SystemConfigurationFactory;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.models.DeviceConfigurationModel;
import com.microchip.mplab.modules.pcg.core.models.InterruptManagerModel;
import com.microchip.mplab.modules.pcg.core.parsers.ConfigurationParser;
import com.microchip.mplab.modules.pcg.core.parsers.SaxParser;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModule;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModuleModel;
import com.microchip.mplab.modules.pcg.core.test.PCGManagerTestImpl;
import com.microchip.mplab.modules.pcg.core.utils.FileGenerationExtendedUtils;
import com.microchip.mplab.modules.pcg.core.utils.FileGenerationUtils;
import com.microchip.mplab.modules.pcg.core.utils.ModuleKeywordSeachEngine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The code configurator's core for a project on PIC16F877A, loaded from the installed data the
 * build lays out (mcc/modules/cmresources beside the classes) the way the plugin manager loads it.
 */
public class CodeConfiguratorCoreTest {

    /**
     * Each test gets a fresh folder as its project; device_config.mcc and mcc_generated_files are
     * written into it.
     */
    @TempDir
    Path project;

    /**
     * These fields are filled by open and replaced by each later call to it; the other helpers
     * read them, so open must run first in every test.
     */
    PCGManagerTestImpl manager;
    DeviceConfigurationModel model;
    PinManager pinManager;
    SystemModule systemModule;
    InterruptManager interrupts;
    File base;

    /** As PluginManager's DataLoader and Load: device, modules, pins and managers. */
    void open(List<ManagerReloadData> savedManagers) throws Exception {
        // The resources are looked up beside the test classes: for classes in build/test-classes
        // the folder is build/mcc/modules/cmresources.
        base = new File(new File(CodeConfiguratorCoreTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .getParentFile(), "mcc/modules/cmresources");
        // addInterrupt reads the interrupts field at the moment it is called. open sets that field
        // before any module is loaded or enabled, and a call that came earlier would find it null.
        manager = new PCGManagerTestImpl() {
            @Override
            public void addInterrupt(PCGObject module, Interrupt interrupt) {
                // the interrupt manager's model, without its viewer (a table, which needs a display)
                InterruptManagerModel interruptModel = (InterruptManagerModel) interrupts.getDataModel();
                interruptModel.getHighTableModel();
                interruptModel.addInterruptSource(module, interrupt);
            }
        };
        // The device must be chosen before its model is taken on the next line.
        manager.update("PIC16F877A");
        model = manager.getDeviceModel();
        SaxParser parser = new SaxParser(new File(base, "xmlfiles"));
        // A false return stops the test here, before the module, pin and manager loads below read
        // from this parser.
        assertTrue(parser.loadDeviceXml("PIC16F877A"));
        Module[] modules = parser.loadModules(new File(base, "moduleJar").getPath());
        pinManager = PinManagerFactory.getPinManager(parser.loadPins(), parser.getManagerData("Pin Manager"));
        // copyOf adds one empty slot at the end, and the next line fills it with the pin manager's
        // GPIO module, so GPIO is listed with the parsed modules.
        modules = Arrays.copyOf(modules, modules.length + 1);
        modules[modules.length - 1] = pinManager.getGPIOModule();
        model.setDeviceModules(modules);
        systemModule = SystemConfigurationFactory.getSystemModule(parser.getManagerData("System Module"));
        interrupts = InterruptManagerFactory.getInterruptManager(parser.getManagerData("Interrupt Manager"));
        // This array, in this order, is loaded by the pin manager, stored in the model and
        // searched by name for saved data below.
        FunctionalityManager[] managers = {pinManager, interrupts, systemModule};
        // The parser is not used after this point.
        parser.cleanUp();
        pinManager.load(model.getDeviceModules(), managers);
        model.setManagers(managers);
        // Each saved entry reloads every manager whose name equals its own, and an entry naming no
        // manager is skipped; the empty list that most tests pass skips the loop.
        for (ManagerReloadData data : savedManagers) {
            for (FunctionalityManager m : managers) {
                if (m.getManagerName().equals(data.getName())) {
                    m.reloadConfiguration(data);
                }
            }
        }
        // The clock handed to the model is taken only after any saved manager settings have been
        // reloaded; a fresh open gives 1.0 MHz.
        systemModule.enable();
        model.setNewClock(systemModule.getClock());
    }

    /** As PluginManager.enableModule, and with the saved data first when reloading. */
    ModuleMode enable(String name, String mode, ReloadModuleData saved) {
        // mode may be null, as for CVR and the timers; from here on the helper works with the mode
        // that setActiveMode returns.
        Module module = model.getModule(name);
        ModuleMode used = manager.setActiveMode(module, mode);
        // Saved settings go in before enableMode, so the mode is enabled with them; when saved is
        // null nothing is reloaded.
        if (saved != null) {
            used.reloadConfiguration(saved);
        }
        used.enableMode();
        used.updateViewer();
        // The module joins the model's enabled list, which generate walks to decide which files to
        // write.
        model.addEnabledModule(module);
        used.additionalActions();
        return used;
    }

    /** A setting changed in the mode's viewer. */
    static void set(ModuleMode mode, String setting, String option) {
        ((ViewerEventListener) mode).viewerChanged(new ViewerEvent(mode.getViewer(), "setting", setting, option));
    }

    /** As PluginManager's CodeGeneratorTask for the modules: returns the files and whether one was edited by hand. */
    Map<File, Boolean> generate(ConfigurationParser parser) throws Exception {
        // mkdirs returns false without error when the folder already exists, as it does on the
        // second generate of a test.
        File generated = project.resolve("mcc_generated_files").toFile();
        generated.mkdirs();
        // The configuration is saved before any file is made, and saveConfig at the end writes the
        // file records that updateModuleFile adds in between.
        parser.saveConfiguration(model, true);
        Map<String, Object> generateMap = FileGenerationUtils.createDataModel(new File(base, "xmlfiles"));
        // rootMap wraps the data model as pcgConfiguration, and its configuration map is refilled
        // with each module's settings and data in turn.
        Map<String, Object> rootMap = new HashMap<String, Object>();
        rootMap.put("pcgConfiguration", generateMap);
        Map<String, Object> dataModel = new HashMap<String, Object>();
        generateMap.put("configuration", dataModel);
        Map<File, Boolean> files = new HashMap<File, Boolean>();
        for (Module module : model.getEnabledModules()) {
            ModuleMode mode = module.getUsedMode();
            dataModel.put("settings", mode.getDataModel());
            dataModel.put("data", mode.getModuleData());
            // Each module gets two files, so three enabled modules give six and six give twelve,
            // as the tests count.
            for (int fileType = 0; fileType < 2; fileType++) {
                // The flag is reset before each file because createFile may set it to true when it
                // finds a hand edit; without the reset, one edited file would mark the next one as
                // well.
                rootMap.put("userModified", false);
                File file = FileGenerationExtendedUtils.createFile(parser, mode, rootMap, generated, fileType);
                // The map is keyed by file, so a file written twice keeps only its last flag.
                files.put(file, (Boolean) rootMap.get("userModified"));
                // The name, project-relative path, checksum and flag are recorded for the mode,
                // and a later parser on the saved file compares against them.
                parser.updateModuleFile(mode, file.getName(), "mcc_generated_files/" + file.getName(),
                        FileGenerationUtils.computeCheckSum(file), (Boolean) rootMap.get("userModified"));
            }
            mode.codeGenerationSuccessful();
            // Cleared so that the next module starts without this module's settings and data.
            dataModel.clear();
        }
        // The interrupt manager file is written only when some module has added an interrupt
        // source; its flag is false and it gets no file record.
        if (interrupts.getNumberOfInterrupts() > 0) {
            // as PluginManager.generateManagerFiles
            dataModel.put("settings", interrupts.getDataModel());
            dataModel.put("data", interrupts.getData());
            File template = FileGenerationUtils.createTemporaryTemplate(interrupts.getClass(), interrupts.getCTemplate(), "interrupt_manager", 0);
            files.put(FileGenerationExtendedUtils.createFile(parser, template, rootMap, generated, "interrupt_manager", 0), false);
        }
        // Writes device_config.mcc, which the reload tests read back with a new parser.
        parser.saveConfig();
        return files;
    }

    static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    void opensTheModelOfAProjectOnPIC16F877A() throws Exception {
        open(new ArrayList<ManagerReloadData>());
        List<String> names = new ArrayList<String>();
        for (Module module : model.getDeviceModules()) {
            names.add(module.getModuleName());
        }
        // The names are passed as the message, so a failure lists the modules that were loaded.
        assertTrue(names.containsAll(Arrays.asList("CVR", "CCP1", "GPIO")), names.toString());
        assertEquals("Input Capture", model.getModule("CCP1").getModuleModes().get(0).getModeName());
        assertTrue(pinManager.pinExists("RA2"));
        assertTrue(pinManager.hasPins(model.getModule("CVR")));
        // The search engine keeps a model set on the class, so the model is set before searching.
        ModuleKeywordSeachEngine.setModel(model);
        assertEquals(Arrays.asList(model.getModule("CVR")), ModuleKeywordSeachEngine.search("voltage reference"));
        // Only the first configuration register is read, and its bits are gathered as a map from
        // name to selected option.
        ConfigurationRegister config = ((SystemModuleModel) systemModule.getDataModel()).getConfigurationRegisters()[0];
        Map<String, String> bits = new HashMap<String, String>();
        for (Iterator<ConfigurationBit> it = config.getConfigurationBitIterator(); it.hasNext();) {
            ConfigurationBit bit = it.next();
            bits.put(bit.getName(), bit.getSelectedOptionName());
        }
        assertEquals("HS", bits.get("FOSC"));
        assertEquals("off", bits.get("WDTE"));
        assertEquals("off", bits.get("LVP"));
        assertEquals("1.0 MHz", systemModule.getClock());
        assertNotNull(systemModule.getViewer());
    }

    @Test
    void generatesTwoModulesWithTheirSettingsAndSeesAHandEdit() throws Exception {
        open(new ArrayList<ManagerReloadData>());
        ModuleMode cvr = enable("CVR", null, null);
        ModuleMode ccp = enable("CCP1", "Input Capture", null);
        set(cvr, "CVROE", "enabled");
        set(cvr, "CVR", "7");
        set(ccp, "CCPM", "every rising edge");
        ConfigurationParser parser = new ConfigurationParser(project.resolve("device_config.mcc").toFile());
        parser.setSelectedDevice("PIC16F877A");
        Map<File, Boolean> files = generate(parser);
        assertEquals(6, files.size()); // CVR, CCP1 and the Timer1 capture requests
        assertTrue(files.containsKey(project.resolve("mcc_generated_files/tmr1.c").toFile()));
        // Nothing has been edited yet, so no file is flagged.
        assertFalse(files.containsValue(true));
        Path cvrC = project.resolve("mcc_generated_files/cvr.c");
        assertTrue(read(cvrC).contains("CVRCON = 0xE7;"), read(cvrC));
        assertTrue(read(project.resolve("mcc_generated_files/cvr.h")).contains("void CVR_Initialize(void);"));
        assertTrue(read(project.resolve("mcc_generated_files/ccp1.c")).contains("CCP1CON = 0x05;"));

        // Appending a line changes the file's checksum from the one that was recorded.
        Files.write(cvrC, (read(cvrC) + "\n// my own line\n").getBytes(StandardCharsets.UTF_8));
        // A new parser reads the recorded checksums back from device_config.mcc.
        parser = new ConfigurationParser(project.resolve("device_config.mcc").toFile());
        // what the plugin manager compares before it shows the merge window
        assertTrue(parser.hasSavedModuleFile(cvr, "cvr", ".c"));
        assertTrue(parser.getModuleSavedCheckSum(cvr, "cvr", ".c") != FileGenerationUtils.computeCheckSum(cvrC.toFile()));
        // Regenerating flags only the edited file: cvr.c is true and ccp1.c stays false.
        files = generate(parser);
        assertTrue(files.get(cvrC.toFile()));
        assertFalse(files.get(project.resolve("mcc_generated_files/ccp1.c").toFile()));
    }

    @Test
    void aCaptureInterruptIsEnabledAndDispatched() throws Exception {
        open(new ArrayList<ManagerReloadData>());
        ModuleMode ccp = enable("CCP1", "Input Capture", null);
        set(ccp, "interrupt", "enabled");
        ConfigurationParser parser = new ConfigurationParser(project.resolve("device_config.mcc").toFile());
        parser.setSelectedDevice("PIC16F877A");
        generate(parser);
        assertTrue(read(project.resolve("mcc_generated_files/ccp1.c")).contains("PIE1bits.CCP1IE = 1;"));
        assertTrue(read(project.resolve("mcc_generated_files/ccp1.c")).contains("void CCP1_ISR(void)"));
        // interrupt_manager.c exists only because enabling the capture interrupt added a source,
        // so generate passed its interrupt count check.
        String manager = read(project.resolve("mcc_generated_files/interrupt_manager.c"));
        assertTrue(manager.contains("if(PIE1bits.CCP1IE == 1 && PIR1bits.CCP1IF == 1)") && manager.contains("CCP1_ISR();"), manager);
    }

    @Test
    void theGeneralModulesAreSetAndGenerated() throws Exception {
        open(new ArrayList<ManagerReloadData>());
        ModuleMode tmr2 = enable("TMR2", null, null);
        set(tmr2, "T2CKPS", "1:16");
        set(tmr2, "PR2", "124");
        for (String name : Arrays.asList("TMR0", "TMR1", "ADC", "MSSP", "USART")) {
            enable(name, null, null);
        }
        ConfigurationParser parser = new ConfigurationParser(project.resolve("device_config.mcc").toFile());
        parser.setSelectedDevice("PIC16F877A");
        // Six enabled modules at two files each.
        assertEquals(12, generate(parser).size());
        String timer2 = read(project.resolve("mcc_generated_files/tmr2.c"));
        assertTrue(timer2.contains("T2CON = 0x06;") && timer2.contains("PR2 = 0x7C;"), timer2);
        assertTrue(read(project.resolve("mcc_generated_files/usart.c")).contains("TXSTA = 0x24;"));
    }

    @Test
    void aPwmDutyCycleOnTimer2GivesCCPR1LAndDC1B() throws Exception {
        open(new ArrayList<ManagerReloadData>());
        ModuleMode pwm = enable("CCP1", "PWM", null);
        // TMR2 is not enabled here, yet tmr2.c is checked below. generate writes files only for
        // enabled modules, so enabling PWM has also enabled TMR2.
        ModuleMode tmr2 = model.getModule("TMR2").getUsedMode();
        set(tmr2, "T2CKPS", "1:16");
        set(tmr2, "PR2", "124");
        // 30% of 4 * (124 + 1) counts is 149: CCPR1L 149 >> 2 = 0x25, DC1B 149 & 3 = 1
        set(pwm, "dutychanged", "30");
        ConfigurationParser parser = new ConfigurationParser(project.resolve("device_config.mcc").toFile());
        parser.setSelectedDevice("PIC16F877A");
        generate(parser);
        String c = read(project.resolve("mcc_generated_files/pwm1.c"));
        assertTrue(c.contains("CCP1CON = 0x1C;") && c.contains("CCPR1L = 0x25;") && c.contains("CCP1CONbits.DC1B = dutyValue & 0x3;"), c);
        assertTrue(read(project.resolve("mcc_generated_files/tmr2.c")).contains("T2CON = 0x06;"));
    }

    @Test
    void aSavedPwmComesBackAndGeneratesTheSameDriver() throws Exception {
        open(new ArrayList<ManagerReloadData>());
        ModuleMode pwm = enable("CCP1", "PWM", null);
        set(model.getModule("TMR2").getUsedMode(), "PR2", "250");
        // 25% of 4 * 251 counts is 250: CCPR1L 0x3E, DC1B 2
        set(pwm, "dutychanged", "25");
        ConfigurationParser parser = new ConfigurationParser(project.resolve("device_config.mcc").toFile());
        parser.setSelectedDevice("PIC16F877A");
        generate(parser);
        String generated = read(project.resolve("mcc_generated_files/pwm1.c"));
        assertTrue(generated.contains("CCP1CON = 0x2C;") && generated.contains("CCPR1L = 0x3E;"), generated);

        // A new parser on the saved file rebuilds the state in the order the reload takes:
        // managers through open, then each saved module with its mode and data.
        parser = new ConfigurationParser(project.resolve("device_config.mcc").toFile());
        open(parser.getManagerSavedConfigurations());
        for (ReloadModuleData data : parser.getSavedConfigurations()) {
            enable(data.getName(), data.getMode(), data);
        }
        generate(parser);
        // The regenerated driver must match the first text exactly.
        assertEquals(generated, read(project.resolve("mcc_generated_files/pwm1.c")));
    }

    @Test
    void aTypedVoltageSetsTheNearestLevel() throws Exception {
        open(new ArrayList<ManagerReloadData>());
        ModuleMode cvr = enable("CVR", null, null);
        // low range of Vdd-Vss 3.6 V: 1.5 V is level 24 * 1.5 / 3.6 = 10
        ((ViewerEventListener) cvr).viewerChanged(new ViewerEvent(cvr.getViewer(), "action", "cvrefchanged", "1.5"));
        // The typed voltage has been turned into the CVR option of the selected initializer.
        assertEquals("CVR-10", ((DefaultModuleModel) cvr.getDataModel()).getSelectedInitializer().getOptionByAlias("CVR"));
    }

    @Test
    void savedSettingsComeBackOnReload() throws Exception {
        open(new ArrayList<ManagerReloadData>());
        set(enable("CVR", null, null), "CVR", "12");
        set(enable("CCP1", "Input Capture", null), "CCPM", "every 4th rising edge");
        ConfigurationParser parser = new ConfigurationParser(project.resolve("device_config.mcc").toFile());
        parser.setSelectedDevice("PIC16F877A");
        generate(parser);

        parser = new ConfigurationParser(project.resolve("device_config.mcc").toFile());
        // The device chosen before generating is read back from the saved file.
        assertEquals("PIC16F877A", parser.getSelectedDevice());
        open(parser.getManagerSavedConfigurations());
        Map<String, ModuleMode> reloaded = new HashMap<String, ModuleMode>();
        for (ReloadModuleData data : parser.getSavedConfigurations()) {
            // Each reloaded mode is kept by module name for the checks below.
            reloaded.put(data.getName(), enable(data.getName(), data.getMode(), data));
        }
        assertEquals("CVR-12", ((DefaultModuleModel) reloaded.get("CVR").getDataModel()).getSelectedInitializer().getOptionByAlias("CVR"));
        assertEquals("Input Capture", reloaded.get("CCP1").getModeName());
        assertEquals("every 4th rising edge", ((DefaultModuleModel) reloaded.get("CCP1").getDataModel()).getSelectedInitializer().getOptionByAlias("CCPM"));
    }

    @Test
    void aSavedModuleTheDeviceRenamedIsMigratedOnce() throws Exception {
        open(new ArrayList<ManagerReloadData>());
        // The two saved entries carry the same old module name but different instance names and
        // modes.
        ReloadModuleDataImpl saved = new ReloadModuleDataImpl("CVREF", "CVREF1", "Default mode", "auto", true, "0");
        ReloadModuleDataImpl second = new ReloadModuleDataImpl("CVREF", "CVREF2", "Default", "auto", true, "1");
        // Migration rules are loaded into static state and cleared at the end, so other tests do
        // not see them.
        ConfigurationMigrator.load();
        // The first entry is renamed to CVR and the new name is returned; the second, with the
        // same old name, gets null.
        assertEquals("CVR", ConfigurationMigrator.migrateModuleNameChange(saved, model.getDeviceModules()));
        assertEquals("CVR", saved.getName());
        assertEquals(null, ConfigurationMigrator.migrateModuleNameChange(second, model.getDeviceModules()));
        // The mode works the same way: the first entry's mode becomes Default and the second gets
        // null.
        assertEquals("Default", ConfigurationMigrator.migrateModeChanged(saved, model.getModule("CVR")));
        assertEquals("Default", saved.getMode());
        assertEquals(null, ConfigurationMigrator.migrateModeChanged(second, model.getModule("CVR")));
        ReloadModuleData.ReloadedInitializer init = saved.addInitializer("Initialize", "");
        init.addSetting("CVRR", "CVoffset+0_to_0.667CVRsrc(lowrange)");
        init.addSetting("CVRON", "enabled");
        init.addSetting("CVR", "CVR-07");
        // migrate rewrites the CVRR option text, drops CVRON and leaves CVR unchanged.
        ConfigurationMigrator.migrate(saved, model.getModule("CVR"));
        assertEquals("CVoffset+0_to_0.667CVRsrc(low range)", init.getOption("CVRR"));
        assertFalse(init.containsKey("CVRON"));
        assertEquals("CVR-07", init.getOption("CVR"));
        ConfigurationMigrator.clear();
    }
}
