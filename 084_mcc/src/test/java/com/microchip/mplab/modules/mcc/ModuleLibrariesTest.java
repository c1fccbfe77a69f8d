package com.microchip.mplab.modules.mcc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.modules.pcg.core.FunctionalityManager;
import com.microchip.mplab.modules.pcg.core.InterruptManager;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGObject;
import com.microchip.mplab.modules.pcg.core.PinManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.factories.InterruptManagerFactory;
import com.microchip.mplab.modules.pcg.core.factories.PinManagerFactory;
import com.microchip.mplab.modules.pcg.core.factories.SystemConfigurationFactory;
import com.microchip.mplab.modules.pcg.core.models.DeviceConfigurationModel;
import com.microchip.mplab.modules.pcg.core.models.InitializerModel;
import com.microchip.mplab.modules.pcg.core.models.InterruptManagerModel;
import com.microchip.mplab.modules.pcg.core.parsers.ConfigurationParser;
import com.microchip.mplab.modules.pcg.core.parsers.SaxParser;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModule;
import com.microchip.mplab.modules.pcg.core.test.PCGManagerTestImpl;
import com.microchip.mplab.modules.pcg.core.utils.FileGenerationExtendedUtils;
import com.microchip.mplab.modules.pcg.core.utils.FileGenerationUtils;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.awt.Component;
import java.awt.Container;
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
import java.util.function.Predicate;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The module libraries beyond CVR and CCP, each on a device that has it, through the configurator's
 * core as the plugin manager runs it: load the device, add the module, change a setting the way its
 * viewer does, generate, and read the generated driver.
 */
public class ModuleLibrariesTest {

    /**
     * JUnit supplies a fresh temporary folder for each test. generate writes device_config.mcc and
     * mcc_generated_files into it.
     */
    @TempDir
    Path project;

    /**
     * These fields are set by open, and each call to open replaces them all. The anonymous manager
     * reads pinManager and interruptManager at call time, so it always uses the latest ones.
     */
    PCGManagerTestImpl manager;
    DeviceConfigurationModel model;
    PinManager pinManager;
    InterruptManager interruptManager;
    SystemModule systemModule;
    /**
     * Folder holding the xmlfiles and moduleJar resources, found from the location of the test
     * classes.
     */
    File base;
    /**
     * Device name. open's interrupt routing uses it, and generate saves it into the configuration.
     */
    String device;

    /**
     * As PluginManager's DataLoader and Load; interrupts reach the interrupt manager and pin requests the pin manager as in
     * PluginManager.addInterrupt, isPinAvailable and requestPin.
     */
    void open(String device) throws Exception {
        this.device = device;
        // The code source location is the test classes' folder; the resources lie under its
        // parent.
        base = new File(new File(ModuleLibrariesTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .getParentFile(), "mcc/modules/cmresources");
        // The overrides read pinManager and interruptManager only when they are called, so those
        // fields may be assigned later in this method, after update.
        manager = new PCGManagerTestImpl() {
            @Override
            public void addInterrupt(PCGObject module, Interrupt interrupt) {
                // PIC24 devices go through the interrupt manager's own addInterrupt. Other devices
                // add the source straight to its model.
                if (device.contains("PIC24")) {
                    interruptManager.addInterrupt(module, interrupt);
                    return;
                }
                // the 8-bit manager's model, without its viewer (a table, which needs a display)
                InterruptManagerModel interruptModel = (InterruptManagerModel) interruptManager.getDataModel();
                // Its return value is not used; only the call's effect on the model matters before
                // the source is added.
                interruptModel.getHighTableModel();
                interruptModel.addInterruptSource(module, interrupt);
            }

            @Override
            public boolean isPinAvailable(String alternateName, Module module) {
                return pinManager.isPinAvailable(alternateName, module);
            }

            @Override
            public Pin requestPin(String pinName, Module module) {
                return pinManager.selectPin(pinName, module);
            }
        };
        // update selects the device in the test manager before its model is read on the next line.
        manager.update(device);
        model = manager.getDeviceModel();
        SaxParser parser = new SaxParser(new File(base, "xmlfiles"));
        // Fails the test at once if the device's xml cannot be loaded from xmlfiles.
        assertTrue(parser.loadDeviceXml(device));
        Module[] modules = parser.loadModules(new File(base, "moduleJar").getPath());
        pinManager = PinManagerFactory.getPinManager(parser.loadPins(), parser.getManagerData("Pin Manager"));
        // The GPIO module comes from the pin manager, not from the module jars, so the array grows
        // by one slot and GPIO goes in last.
        modules = Arrays.copyOf(modules, modules.length + 1);
        modules[modules.length - 1] = pinManager.getGPIOModule();
        model.setDeviceModules(modules);
        interruptManager = InterruptManagerFactory.getInterruptManager(parser.getManagerData("Interrupt Manager"));
        systemModule = SystemConfigurationFactory.getSystemModule(parser.getManagerData("System Module"));
        FunctionalityManager[] managers = {pinManager, interruptManager, systemModule};
        // Cleanup comes after the last getManagerData read.
        parser.cleanUp();
        // Pins are loaded against the final module list, which by now includes GPIO.
        pinManager.load(model.getDeviceModules(), managers);
        model.setManagers(managers);
        if (device.contains("PIC24")) {
            interruptManager.getViewer(); // its added interrupts select themselves in it
        }
        // Enables the system module and hands its clock to the model. Both enable and generate run
        // only after this.
        systemModule.enable();
        model.setNewClock(systemModule.getClock());
    }

    /** As PluginManager.enableModule (a double-click under Device Resources). */
    ModuleMode enable(String name, String mode) {
        // With no saved data the module starts from its defaults.
        return enable(name, mode, null);
    }

    /** As PluginManager.enableModule, and with the saved data first when reloading. */
    ModuleMode enable(String name, String mode, ReloadModuleData saved) {
        // Follows the plugin manager's order: choose the mode, reload any saved data, enable the
        // mode, refresh its viewer, record the module as enabled, then run its extra actions.
        // Saved data is applied before enableMode runs.
        Module module = model.getModule(name);
        ModuleMode used = manager.setActiveMode(module, mode);
        if (saved != null) {
            used.reloadConfiguration(saved);
        }
        used.enableMode();
        used.updateViewer();
        // generate walks getEnabledModules, so a module not added here produces no driver.
        model.addEnabledModule(module);
        used.additionalActions();
        return used;
    }

    /** A change in a viewer, of the given type ("setting" or "action"). */
    static void fire(ViewerEventListener listener, Object source, String type, String property, Object value) {
        // The source is the viewer and the type is "setting" or "action". The property and value
        // are whatever the module's listener expects: a string, a Double or a Pair.
        listener.viewerChanged(new ViewerEvent(source, type, property, value));
    }

    /** A pin clicked in the pin manager's grid for a module's function, as PluginManager passes it on. */
    Pin assignPin(String pinName, String function, String module, ModuleMode mode) {
        PinImpl pin = (PinImpl) pinManager.getPin(pinName);
        // The pin is marked as used by the module for that function before the mode is told about
        // it, as a click in the grid would do.
        pin.setUsingModule(model.getModule(module), function);
        mode.pinAllocated(pin);
        return pin;
    }

    /** The first component of a viewer of the given type that matches. */
    static <T> T find(Container viewer, Class<T> type, Predicate<T> match) {
        // Searches depth first. A matching component wins over any match inside it, and earlier
        // siblings are searched fully before later ones. Returns null when nothing matches, so
        // callers fail with a NullPointerException as soon as they use the result.
        for (Component c : viewer.getComponents()) {
            if (type.isInstance(c) && match.test(type.cast(c))) {
                return type.cast(c);
            }
            // Only containers are searched further; any other component yields null here.
            T found = c instanceof Container ? find((Container) c, type, match) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The combo box of a viewer whose first item is the given one. */
    @SuppressWarnings("unchecked")
    static JComboBox<Object> combo(Container viewer, String firstItem) {
        // Matches on item 0 only. An empty combo box gives null there and never matches.
        return find(viewer, JComboBox.class, c -> firstItem.equals(c.getItemAt(0)));
    }

    /** As PluginManager's CodeGeneratorTask: the enabled modules, then the managers; returns the folder. */
    Path generate() throws Exception {
        // mkdirs does nothing if the folder already exists, so a second generate in the same test
        // writes into the same folder.
        File generated = project.resolve("mcc_generated_files").toFile();
        generated.mkdirs();
        // The configuration is saved as device_config.mcc in the project; the reload test reads it
        // back from there.
        ConfigurationParser parser = new ConfigurationParser(project.resolve("device_config.mcc").toFile());
        parser.setSelectedDevice(device);
        parser.saveConfiguration(model, true);
        // rootMap is the template root. pcgConfiguration holds the device data, and its
        // configuration map holds settings and data, which are swapped for each module and each
        // manager below.
        Map<String, Object> generateMap = FileGenerationUtils.createDataModel(new File(base, "xmlfiles"));
        Map<String, Object> rootMap = new HashMap<String, Object>();
        rootMap.put("pcgConfiguration", generateMap);
        Map<String, Object> dataModel = new HashMap<String, Object>();
        generateMap.put("configuration", dataModel);
        // as PluginManager's createGlobals
        Map<String, Object> globals = new HashMap<String, Object>();
        // True once any interrupt has been added; otherwise false.
        globals.put("useInterruptManager", interruptManager.getNumberOfInterrupts() > 0);
        generateMap.put("globalVariables", globals);
        List<String> initializers = new ArrayList<String>();
        for (Module module : model.getEnabledModules()) {
            ModuleMode mode = module.getUsedMode();
            // settings and data are overwritten for each module, so each createFile call sees only
            // the current module's values.
            dataModel.put("settings", mode.getDataModel());
            dataModel.put("data", mode.getModuleData());
            // fileType runs over 0 and 1; in the manager loop below, 0 selects the C template and
            // 1 the header.
            for (int fileType = 0; fileType < 2; fileType++) {
                // Reset before each file is written.
                rootMap.put("userModified", false);
                FileGenerationExtendedUtils.createFile(parser, mode, rootMap, generated, fileType);
            }
            // Only each module's first initializer goes into the list. Its name is built from the
            // prefix, the upper-cased API name, an underscore and the initializer's custom name.
            // For example, an empty prefix, API name ext_int and custom name Initialize give
            // EXT_INT_Initialize.
            Iterator<Initializer> first = mode.getSaveConfiguration().getInitializerIterator();
            if (first.hasNext()) {
                initializers.add(mode.getFunctionPrefix() + mode.getGeneratedAPIName().toUpperCase() + "_" + first.next().getCustomName());
            }
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("initializers", initializers);
        // The generated modules list is always empty here.
        data.put("modules", new ArrayList<String>());
        generateMap.put("generated", data);
        for (FunctionalityManager manager : model.getManagers()) {
            // A manager is skipped when it needs no generation, except the interrupt manager once
            // it holds at least one interrupt. Adding an interrupt is therefore enough to make
            // interrupt_manager.c appear.
            if (!manager.needsGeneration() && (manager != interruptManager || interruptManager.getNumberOfInterrupts() == 0)) {
                continue;
            }
            dataModel.put("settings", manager.getDataModel());
            dataModel.put("data", manager.getData());
            for (int fileType = 0; fileType < 2; fileType++) {
                // Each template is written to a temporary file, filled into the generated folder
                // under the manager's file name, then deleted.
                File template = FileGenerationUtils.createTemporaryTemplate(manager.getClass(),
                        fileType == 0 ? manager.getCTemplate() : manager.getHTemplate(), manager.getFileName(), fileType);
                FileGenerationExtendedUtils.createFile(parser, template, rootMap, generated, manager.getFileName(), fileType);
                template.delete();
            }
        }
        // Runs only after every module and manager file has been written.
        parser.saveConfig();
        return generated.toPath();
    }

    static String read(Path file) throws Exception {
        // Generated files are read as UTF-8.
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    void pic24SystemClockWritesTheOscillatorRegisters() throws Exception {
        // The clock settings live in the system module that open enabled, so no module needs
        // enabling before the combo box is changed.
        open("PIC24FJ64GA002");
        // the clock panel's FRC postscaler, as the user picks 1:8
        combo(systemModule.getViewer(), "1:1").setSelectedItem("1:8");
        String mcc = read(generate().resolve("mcc.c"));
        assertTrue(mcc.contains("CLKDIV = 0x0300;"), mcc);
        assertTrue(mcc.contains("#pragma config FNOSC = FRCDIV"), mcc);
        assertTrue(mcc.contains("OSCILLATOR_Initialize();"), mcc);
    }

    @Test
    void pic24ExternalInterruptWritesItsEdgeAndEnable() throws Exception {
        open("PIC24FJ64GA002");
        // A null mode is passed through; generateWith's documentation treats null as the module's
        // first mode.
        ModuleMode ext = enable("EXT_INT", null);
        // The pin is assigned before the interrupt is added, as the user would first pick RB7 for
        // INT0 in the grid.
        assignPin("RB7", "INT0", "EXT_INT", ext);
        // INT0 is added with a positive edge, then changed to negative; ext_int.c must reflect the
        // later change.
        fire((ViewerEventListener) ext, ext.getViewer(), "action", "add external interrupt pin", new Pair<String, String>("INT0", "Positive"));
        fire((ViewerEventListener) ext, ext.getViewer(), "setting", "change external interrupt pin", new Pair<String, String>("INT0", "Negative"));
        // interrupt_manager.c is read below, and generate skips that manager while it holds no
        // interrupts, so INT0 must have reached it.
        Path generated = generate();
        String c = read(generated.resolve("ext_int.c"));
        assertTrue(c.contains("INTCON2bits.INT0EP = 1;"), c);
        String interrupts = read(generated.resolve("interrupt_manager.c"));
        assertTrue(interrupts.contains("IEC0bits.INT0IE = 1;"), interrupts);
        String mcc = read(generated.resolve("mcc.c"));
        assertTrue(c.contains("void EXT_INT_Initialize(void)") && mcc.contains("EXT_INT_Initialize();"), mcc);
        // the system joins the interrupt manager: its header and its initialisation
        assertTrue(mcc.contains("INTERRUPT_Initialize();"), mcc);
        assertTrue(read(generated.resolve("mcc.h")).contains("#include \"interrupt_manager.h\""), read(generated.resolve("mcc.h")));
    }

    @Test
    void pic24ComparatorWritesItsOwnBitsOfCMCON() throws Exception {
        // Only C1INV changes. The expected line masks CMCON before setting bits, so bits outside
        // the mask keep their current values.
        String c = generateWith("PIC24FJ64GA002", "CMP1", null, "C1INV", "inverted");
        assertTrue(c.contains("CMCON = (CMCON & 0xEAAC) | 0x0411;"), c);
    }

    @Test
    void pic24I2cMasterWritesItsBaudRateAndControl() throws Exception {
        // The divider is passed as a hex string, which appears as I2C1BRG 0x0027.
        String c = generateWith("PIC24FJ64GA002", "I2C1", "I2C Master", "dividerChanged", "0x27", "DISSLW", "disabled");
        assertTrue(c.contains("I2C1BRG = 0x0027;") && c.contains("I2C1CON = 0x8200;"), c);
    }

    @Test
    void pic24I2cSlaveIn10bitModeWritesItsAddressAndA10M() throws Exception {
        open("PIC24FJ64GA002");
        // The mode is chosen by name here instead of taking the first.
        ModuleMode slave = enable("I2C1", "I2C Slave");
        // the address width as the user picks it in the slave's panel
        combo(slave.getViewer(), "7-bit").setSelectedItem("10-bit");
        // The address is entered after the width change, as the user would do it.
        fire((ViewerEventListener) slave, slave.getViewer(), "setting", "slaveAddressChanged", "0x2A");
        String c = read(generate().resolve("i2c1.c"));
        assertTrue(c.contains("I2C1ADD = 0x002A;") && c.contains("I2C1CON = 0x8400;"), c);
    }

    /**
     * Adds a module of the device in the given mode (null: its first), changes its settings the way its viewer
     * does (pairs of setting and value) and returns its generated driver.
     */
    String generateWith(String device, String module, String mode, Object... settings) throws Exception {
        // settings alternate setting name and value, so their count must be even; an odd count
        // throws ArrayIndexOutOfBoundsException at settings[i + 1].
        open(device);
        ModuleMode used = enable(module, mode);
        for (int i = 0; i < settings.length; i += 2) {
            fire((ViewerEventListener) used, used.getViewer(), "setting", (String) settings[i], settings[i + 1]);
        }
        // The driver file is the module name in lower case plus .c, so I2C1 gives i2c1.c.
        return read(generate().resolve(module.toLowerCase() + ".c"));
    }

    @Test
    void fvrBufferSourceReachesFVRCON() throws Exception {
        String c = generateWith("PIC16F753", "FVR", null, "FVRBUFSS", "FVRIN");
        assertTrue(c.contains("FVRCON = 0x82;"), c);
    }

    @Test
    void dac9bitFormatReachesDAC1CON0() throws Exception {
        String c = generateWith("PIC16F753", "DAC1", null, "DACFM", "left justified");
        assertTrue(c.contains("DAC1CON0 = 0x40;"), c);
    }

    @Test
    void dac9bitEnableCheckboxReachesDAC1CON0() throws Exception {
        open("PIC16F753");
        ModuleMode dac = enable("DAC1", null);
        // Clicking the real checkbox runs the viewer's own listener, whereas fire posts the event
        // to the module directly.
        find(dac.getViewer(), JCheckBox.class, c -> c.getText().equals("Enable DAC")).doClick();
        String c = read(generate().resolve("dac1.c"));
        assertTrue(c.contains("DAC1CON0 = 0x80;"), c);
    }

    @Test
    void opAmpUnityGainReachesOPA1CON() throws Exception {
        String c = generateWith("PIC16F753", "OPA1", null, "OPAUGM", "enabled");
        assertTrue(c.contains("OPA1CON = 0x90;"), c);
    }

    @Test
    void slopeCompensatorCurrentReachesSLPCCON1() throws Exception {
        // The slope compensator's current goes through reloadChanged as a hex string without the
        // 0x prefix.
        String c = generateWith("PIC16F753", "SC", null, "reloadChanged", "0A");
        assertTrue(c.contains("SLPCCON1 = 0x0A;"), c);
    }

    @Test
    void pic18HlvdTripPointReachesHLVDCON() throws Exception {
        // Two settings, in order: the trip-point bits, then the direction.
        String c = generateWith("PIC18F4520", "HLVD", null, "HLVDL", "1010", "VDIR", "Exceeds Trip Point");
        assertTrue(c.contains("HLVDCON = 0x8A;"), c);
    }

    @Test
    void pic18HlvdInterruptIsEnabledAndDispatchedToItsHandler() throws Exception {
        open("PIC18F4520");
        ModuleMode hlvd = enable("HLVD", null);
        // This one setting is all the test changes before checking both the module's enable and
        // the manager's dispatch to HLVD_ISR.
        fire((ViewerEventListener) hlvd, hlvd.getViewer(), "setting", "interrupt", "enabled");
        Path generated = generate();
        String manager = read(generated.resolve("interrupt_manager.c"));
        assertTrue(manager.contains("if (PIE2bits.HLVDIE == 1 && PIR2bits.HLVDIF == 1)") && manager.contains("HLVD_ISR();"), manager);
        String c = read(generated.resolve("hlvd.c"));
        assertTrue(c.contains("PIE2bits.HLVDIE = 1;") && c.contains("void HLVD_ISR(void)"), c);
    }

    @Test
    void pic18HlvdInterruptComesBackOnReload() throws Exception {
        open("PIC18F4520");
        ModuleMode hlvd = enable("HLVD", null);
        fire((ViewerEventListener) hlvd, hlvd.getViewer(), "setting", "interrupt", "enabled");
        // The first generate saves device_config.mcc, which the parser below reads back.
        generate();
        ConfigurationParser parser = new ConfigurationParser(project.resolve("device_config.mcc").toFile());
        // Opening again replaces the model and all managers, so the reload starts from a fresh
        // device.
        open("PIC18F4520");
        for (ReloadModuleData data : parser.getSavedConfigurations()) {
            // Each saved module is enabled again with its saved data; hlvd ends as the mode of the
            // last saved entry.
            hlvd = enable(data.getName(), data.getMode(), data);
        }
        // The checkbox state shows whether the reloaded interrupt setting reached the viewer.
        assertTrue(find(hlvd.getViewer(), JCheckBox.class, c -> c.getText().equals("Enable HLVD Interrupt")).isSelected());
        String manager = read(generate().resolve("interrupt_manager.c"));
        assertTrue(manager.contains("HLVD_ISR();"), manager);
    }

    @Test
    void pic18FlashMemoryDriverCarriesItsBlockSizes() throws Exception {
        open("PIC18F4520");
        // No setting is changed, so the defaults alone must give the expected sizes for this
        // device.
        enable("MEMORY", null);
        Path generated = generate();
        String h = read(generated.resolve("memory.h"));
        assertTrue(h.contains("#define WRITE_FLASH_BLOCKSIZE 32") && h.contains("#define END_FLASH 32768"), h);
        assertTrue(read(generated.resolve("memory.c")).contains("uint8_t FLASH_ReadByte(uint32_t flashAddr)"));
    }

    @Test
    void pic18ConfigurationPragmasNameTheDevicesSettings() throws Exception {
        open("PIC18F4520");
        String mcc = read(generate().resolve("mcc.c"));
        assertTrue(mcc.contains("#pragma config OSC = INTIO67") && mcc.contains("#pragma config WDT = off"), mcc);
    }

    @Test
    void hardwareLimitTimerPrescalerReachesHLT1CON0() throws Exception {
        String c = generateWith("PIC16F753", "HLT1", null, "HCKPS", "1:16");
        assertTrue(c.contains("HLTPR1 = 0xFF;") && c.contains("HLT1CON0 = 0x06;"), c);
    }

    @Test
    void hardwareLimitTimerPostscalerReachesHLT1CON0() throws Exception {
        open("PIC16F753");
        ModuleMode hlt = enable("HLT1", null);
        // the postscaler box (1:1 to 1:16), as the user picks 1:2
        find(hlt.getViewer(), JComboBox.class, c -> c.getItemCount() == 16).setSelectedItem("1:2");
        // The postscaler is set through the combo box, so the viewer's own handling, not fire,
        // carries the change to the register.
        String c = read(generate().resolve("hlt1.c"));
        assertTrue(c.contains("HLT1CON0 = 0x0C;"), c);
    }

    @Test
    void cogRisingSourceReachesCOG1RIS() throws Exception {
        String c = generateWith("PIC16F753", "COG", null, "GRS", "HLT1");
        assertTrue(c.contains("COG1RIS = 0x0C;") && c.contains("COG1CON0 = 0x80;"), c);
    }

    @Test
    void dsmCarrierReachesMDCARH() throws Exception {
        String c = generateWith("PIC16F1829", "DSM", null, "MDCH", "CCP1");
        assertTrue(c.contains("MDCARH = 0x04;"), c);
    }

    @Test
    void srLatchClockDividerReachesSRCON0() throws Exception {
        String c = generateWith("PIC16F1829", "SRLATCH", null, "SRCLK", "1:64");
        assertTrue(c.contains("SRCON0 = 0x40;"), c);
    }

    @Test
    void dacNegativeSourceReachesDAC1CON0() throws Exception {
        String c = generateWith("PIC16F1769", "DAC1", null, "DACNSS", "VREF-");
        assertTrue(c.contains("DAC1CON0 = 0x81;"), c);
    }

    @Test
    void rampGeneratorSlopeRateReachesPRG1CON2() throws Exception {
        // The slope rate is passed as a Double, not as a string.
        String c = generateWith("PIC16F1769", "PRG1", null, "slopeRateChange", 1.75);
        assertTrue(c.contains("PRG1CON2 = 0x18;"), c);
    }

    @Test
    void mathAcceleratorPidCoefficientsReachPID1K1() throws Exception {
        open("PIC16F1619");
        ModuleMode pid = enable("MATHACC", null);
        // The PID action comes before the coefficient. Kp 300 is 1 × 256 + 44, split into PID1K1H
        // 1 and PID1K1L 44.
        fire((ViewerEventListener) pid, pid.getViewer(), "action", "modeChanged", "PID Controller");
        fire((ViewerEventListener) pid, pid.getViewer(), "setting", "Kp_Value", "300");
        String c = read(generate().resolve("mathacc.c"));
        assertTrue(c.contains("PID1CON = 0x85;") && c.contains("PID1K1H = 1;") && c.contains("PID1K1L = 44;"), c);
    }

    @Test
    void mathAcceleratorMultiplyOnlyStoresAAsZeroAndKeepsB() throws Exception {
        open("PIC16F1619");
        ModuleMode mac = enable("MATHACC", null);
        fire((ViewerEventListener) mac, mac.getViewer(), "setting", "A_Value", "5");
        fire((ViewerEventListener) mac, mac.getViewer(), "setting", "B_Value", "3");
        // Multiply-only is chosen after A and B were set; A must then read back as 0 while B keeps
        // 3.
        fire((ViewerEventListener) mac, mac.getViewer(), "action", "operationChanged", "only Multiply");
        // Reads the initializer's stored values directly, without generating.
        Initializer init = ((InitializerModel) mac.getDataModel()).getSelectedInitializer();
        assertTrue("0".equals(init.getAdditionalSettingOption("A_Value")) && "3".equals(init.getAdditionalSettingOption("B_Value")),
                init.getAdditionalSettingOption("A_Value") + ", " + init.getAdditionalSettingOption("B_Value"));
    }

    @Test
    void smtCapturePeriodReachesSMT1PR() throws Exception {
        // A period of 1000 is 0x03E8, which splits into SMT1PRH 0x03 and SMT1PRL 0xE8.
        String c = generateWith("PIC16F1619", "SMT1", "Synchronous", "periodChanged", "1000");
        assertTrue(c.contains("SMT1PRH = 0x03;") && c.contains("SMT1PRL = 0xE8;"), c);
    }

    @Test
    void cwgModeReachesCWG1CON0() throws Exception {
        String c = generateWith("PIC16F1619", "CWG1", null, "CWGMODE", "push-pull");
        assertTrue(c.contains("CWG1CON0 = 0x85;"), c);
    }

    @Test
    void angularTimerPrescalerReachesAT1CON0() throws Exception {
        String c = generateWith("PIC16F1619", "AT1", null, "ATPS", "AT1CLK/4");
        assertTrue(c.contains("AT1CON0 = 0xA0;"), c);
    }

    @Test
    void sigmaDeltaAdcOversamplingReachesSD1CON3() throws Exception {
        String c = generateWith("PIC24FJ128GC010", "SDADC1", null, "SDOSR", "256", "SDDIV", "4");
        assertTrue(c.contains("SD1CON3 = 0x4200;"), c);
    }

    @Test
    void dmaChannelTriggerReachesDMAINT0() throws Exception {
        // CNT0 of 16 appears in hex as DMACNT0 0x0010.
        String c = generateWith("PIC24FJ128GC010", "DMA", null, "CHEN0", "true", "CHSEL0", "SD ADC 1", "CNT0", "16");
        assertTrue(c.contains("DMACON = 0x8000;") && c.contains("DMACH0 = 0x0001;") && c.contains("DMAINT0 = 0x1900;")
                && c.contains("DMACNT0 = 0x0010;"), c);
    }

    @Test
    void pwm16bitPeriodAndDutyCycleReachPWM5PRAndDC() throws Exception {
        // Settings go in this order: clock source, period, then duty cycle. The next test swaps
        // the last two and expects the same period and duty registers.
        String c = generateWith("PIC16F1769", "PWM5", null, "CLKSEL", "LFINTOSC", "pwmPeriodChanged", "1 ms", "pwmDutyCycleChanged", "50");
        assertTrue(c.contains("PWM5CLKCON = 0x02;") && c.contains("PWM5PRL = 0x1E;") && c.contains("PWM5DCL = 0x0F;"), c);
    }

    @Test
    void pwm16bitDutyCycleFollowsAChangedPeriod() throws Exception {
        String c = generateWith("PIC16F1769", "PWM5", null, "CLKSEL", "LFINTOSC", "pwmDutyCycleChanged", "50", "pwmPeriodChanged", "1 ms");
        assertTrue(c.contains("PWM5PRL = 0x1E;") && c.contains("PWM5DCL = 0x0F;"), c);
    }

    @Test
    void pwm16bitFractionalDutyCycleKeepsTheStoredOne() throws Exception {
        // A duty cycle of 12.5 fired after 50 must leave PWM5DCL at the value stored for 50.
        String c = generateWith("PIC16F1769", "PWM5", null, "CLKSEL", "LFINTOSC", "pwmPeriodChanged", "1 ms",
                "pwmDutyCycleChanged", "50", "pwmDutyCycleChanged", "12.5");
        assertTrue(c.contains("PWM5DCL = 0x0F;"), c);
    }

    @Test
    void cogV2FaultSourceAndDeadBandReachCOG1RISAndDBR() throws Exception {
        // GDBR 10 appears in hex as COG1DBR 0x0A.
        String c = generateWith("PIC12F752", "COG", null, "GRIFLT", "enabled", "GRMFLT", "after rising event phase delay", "GDBR", "10");
        assertTrue(c.contains("COG1RIS = 0x08;") && c.contains("COG1RSIM = 0x08;") && c.contains("COG1DBR = 0x0A;")
                && c.contains("COG1CON0 = 0x80;"), c);
    }

    @Test
    void pipelineAdcSampleListAndChannelReachADL0CONAndADTBL0() throws Exception {
        open("PIC24FJ128GC010");
        ModuleMode adc = enable("PADC1", null);
        // The settings are fired in this order: sample-list enable, list size, then ADCS.
        for (String[] setting : new String[][] {{"SLEN0", "enabled"}, {"SLSIZE0", "2"}, {"ADCS", "4"}}) {
            fire((ViewerEventListener) adc, adc.getViewer(), "setting", setting[0], setting[1]);
        }
        // the channel chosen in the first row of the viewer's channel table
        find(adc.getViewer(), JTable.class, t -> true).getModel().setValueAt("AN3", 0, 3);
        // The table edit above is made through the table model, not a fired event.
        String c = read(generate().resolve("padc1.c"));
        assertTrue(c.contains("ADCON1 = 0x8000;") && c.contains("ADCON3 = 0x0003;") && c.contains("ADL0CONL = 0x8000;")
                && c.contains("ADL0CONH = 0x0001;") && c.contains("ADTBL0 = 0x0003;"), c);
        // Choosing AN3 in the table must give RB3 to PADC1 in the pin manager.
        assertTrue(pinManager.getPin("RB3").getUsingModule() == model.getModule("PADC1"), "AN3's pin");
    }

    @Test
    void pipelineAdcSampleListEnabledAfterItsSizeGetsThatManyTableRows() throws Exception {
        open("PIC24FJ128GC010");
        ModuleMode adc = enable("PADC1", null);
        // Size first, then enable: the table must then hold as many rows as the size set earlier.
        fire((ViewerEventListener) adc, adc.getViewer(), "setting", "SLSIZE0", "2");
        fire((ViewerEventListener) adc, adc.getViewer(), "setting", "SLEN0", "enabled");
        assertEquals(2, find(adc.getViewer(), JTable.class, t -> true).getModel().getRowCount());
    }
}
