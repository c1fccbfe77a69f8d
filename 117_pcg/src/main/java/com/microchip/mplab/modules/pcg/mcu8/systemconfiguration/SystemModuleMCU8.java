package com.microchip.mplab.modules.pcg.mcu8.systemconfiguration;

import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.BasicData;
import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elements.ManagerReloadData;
import com.microchip.mplab.modules.pcg.core.elements.ManagerSaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ConfigurationRegister;
import com.microchip.mplab.modules.pcg.core.elementsimpl.SystemData;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.FunctionalityManagerModel;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModule;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.ui.SystemConfigurationPanel;
import com.microchip.mplab.modules.pcg.core.utils.ArraysUtils;
import com.microchip.mplab.modules.pcg.mcu8.systemconfiguration.ui.MCU8SystemConfigurationPanel;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * System Configuration module for mcu8 PIC devices.
 *
 */
public class SystemModuleMCU8 extends SystemModule implements ViewerEventListener {

    // String identifiers for devices oscillator options.
    private static final String CONFIG_BIT_EXTENDED_INSTR = "XINST";
    private static final String CONFIG_BIT_LVP = "LVP";
    // Osc config bits
    private static final String CONFIG_BIT_FOSC = "FOSC";
    private static final String CONFIG_BIT_FOSC0 = "FOSC0";
    // pll config bits
    private static final String CONFIG_BIT_PLL = "PLLEN";
    private static final String CONFIG_BIT_PLLCFG = "PLLCFG";
    private static final String CONFIG_BIT_CFGPLLEN = "CFGPLLEN";
    // watchdog config bits
    private static final String CONFIG_BIT_WDT = "WDTE";
    private static final String CONFIG_BIT_WDTEN = "WDTEN";
    // oscillator options.
    private static final String INTERNAL_OSC_INTOSC = "INTOSC";
    private static final String INTERNAL_OSC_INT = "INT";
    private static final String INTERNAL_OSC_INTOSCIO = "INTOSCIO";
    private static final String INTERNAL_RC_OSC = "IRC";
    private static final String INTERNAL_RC_OSC_CLKOUT = "IRCCLKOUT";
    private static final String INTERNAL_OSC_IO6 = "INTIO7";
    private static final String INTERNAL_OSC_IO67 = "INTIO67";
    private static final String OSC_EX = "EXTRC";
    private static final String OSC_HS = "HS";
    private static final String OSC_LP = "LP";
    private static final String OSC_XT = "XT";
    private static final String SCS_FOSC = "FOSC";
    private static final String SCS_SECONDARY_OSC = "SOSC";
    private static final String SCS_INTERNAL_OSC = "INTOSC";
    // pll multiplier and postscaler config bits.
    private static final String CONFIG_BIT_PLLSEL = "PLLSEL";
    private static final String CONFIG_BIT_PLLMULT = "PLLMULT";
    private static final String CONFIG_BIT_CPUDIV = "CPUDIV";
    // Register names.
    public static final String INTERNAL_OSCILLATOR_SELECTION = "IRCF";
    private static final String OFF = "OFF";
    public static final String EXTERNAL_CLOCK = "extclk";
    private static final String ON = "ON";
    public static final String SOFTWARE_SPLLEN = "SPLLEN";
    private static final String SOFTWARE_PLLEN = "PLLEN";
    private static final String SOFTWARE_PLLMULT = "SPLLMULT";
    public static final String SYS_CLOCK_SELECT = "SCS";

    protected static final String DEFAULT_EXTERNAL_CLOCK = "1.0 MHz";

    String[] PLL_POSSIBLE = new String[]{"", "", "", "", ""};

    // boolean that says if it is possible to use the PLL
    // (the device has PLL hardware).
    boolean hasPll = false;
    // pins that are reserved to the secondary oscillator.
    Pin sosco;
    Pin sosci;

    // Viewer.
    MCU8SystemConfigurationPanel viewer;

    public SystemModuleMCU8(SystemData systemData) {
        super(systemData);

        // Selects the internal oscillator by default.
        if (model.getManagerData().containsSetting(CONFIG_BIT_FOSC)) {
            if (model.getConfigurationBit(CONFIG_BIT_FOSC).containsOption(INTERNAL_OSC_INTOSC)) {
                model.getConfigurationBit(CONFIG_BIT_FOSC).setSelectedOption(INTERNAL_OSC_INTOSC);
            } else if (model.getConfigurationBit(CONFIG_BIT_FOSC).containsOption(INTERNAL_OSC_INT)) {
                model.getConfigurationBit(CONFIG_BIT_FOSC).setSelectedOption(INTERNAL_OSC_INT);
            } else if (model.getConfigurationBit(CONFIG_BIT_FOSC).containsOption(INTERNAL_OSC_INTOSCIO)) {
                model.getConfigurationBit(CONFIG_BIT_FOSC).setSelectedOption(INTERNAL_OSC_INTOSCIO);
            } else if (model.getConfigurationBit(CONFIG_BIT_FOSC).containsOption(INTERNAL_RC_OSC)) {
                model.getConfigurationBit(CONFIG_BIT_FOSC).setSelectedOption(INTERNAL_RC_OSC);
            } else if (model.getConfigurationBit(CONFIG_BIT_FOSC).containsOption(INTERNAL_OSC_IO67)) {
                model.getConfigurationBit(CONFIG_BIT_FOSC).setSelectedOption(INTERNAL_OSC_IO67);
            }
        } else {
            if (model.getConfigurationBit(CONFIG_BIT_FOSC0).containsOption(INTERNAL_OSC_INTOSC)) {
                model.getConfigurationBit(CONFIG_BIT_FOSC0).setSelectedOption(INTERNAL_OSC_INTOSC);
            } else if (model.getConfigurationBit(CONFIG_BIT_FOSC0).containsOption(INTERNAL_OSC_INT)) {
                model.getConfigurationBit(CONFIG_BIT_FOSC0).setSelectedOption(INTERNAL_OSC_INT);
            } else if (model.getConfigurationBit(CONFIG_BIT_FOSC0).containsOption(INTERNAL_OSC_INTOSCIO)) {
                model.getConfigurationBit(CONFIG_BIT_FOSC0).setSelectedOption(INTERNAL_OSC_INTOSCIO);
            } else if (model.getConfigurationBit(CONFIG_BIT_FOSC0).containsOption(INTERNAL_RC_OSC)) {
                model.getConfigurationBit(CONFIG_BIT_FOSC0).setSelectedOption(INTERNAL_RC_OSC);
            } else if (model.getConfigurationBit(CONFIG_BIT_FOSC0).containsOption(INTERNAL_OSC_IO67)) {
                model.getConfigurationBit(CONFIG_BIT_FOSC0).setSelectedOption(INTERNAL_OSC_IO67);
            }
        }
        // Turns off the Watchdog timer, LVP and extended instructions.
        ConfigurationBit wdte;
        // Devices are assumed to have either WDTE or WDTEN. LVP and XINST are optional and are
        // turned off only when present.
        if (model.getManagerData().containsSetting(CONFIG_BIT_WDT)) {
            wdte = model.getConfigurationBit(CONFIG_BIT_WDT);
        } else {
            wdte = model.getConfigurationBit(CONFIG_BIT_WDTEN);
        }
        wdte.setSelectedOption("off");
        if (model.getManagerData().containsSetting(CONFIG_BIT_LVP)) {
            model.getConfigurationBit(CONFIG_BIT_LVP).setSelectedOption("off");
        }
        if (model.getManagerData().containsSetting(CONFIG_BIT_EXTENDED_INSTR)) {
            ConfigurationBit cb = model.getConfigurationBit(CONFIG_BIT_EXTENDED_INSTR);
            cb.setSelectedOption("off");
        }

    }

    @Override
    public SystemConfigurationPanel getViewer() {
        return viewer;
    }

    @Override
    public void enable() {
        // if there are no initializers, then make one
        // by default.
        if (model.getInitializers().isEmpty()) {
            model.addNewInitializer(model.getModuleData("Internal Oscillator"), "InitializerDefault");
            model.getSelectedInitializer().setAdditionalSetting(EXTERNAL_CLOCK, DEFAULT_EXTERNAL_CLOCK);
        } else { // if there are some initializers already.
            model.setSelectedInitializer(0);
        }

        // check if the device has a PLL.
        ManagerData managerData = model.getManagerData();

        // PLL support is detected from any of the configuration bits or from the initializer's
        // software PLL settings. It must be set before checkClock runs, since getPllMultiplier
        // depends on it.
        hasPll = managerData.containsSetting(CONFIG_BIT_PLL) || managerData.containsSetting(CONFIG_BIT_PLLCFG)
                || managerData.containsSetting(CONFIG_BIT_CFGPLLEN) || managerData.containsSetting(CONFIG_BIT_PLLMULT);
        hasPll |= model.getSelectedInitializer().containsSetting(SOFTWARE_PLLMULT);
        hasPll |= model.getSelectedInitializer().containsSetting(SOFTWARE_SPLLEN);
        hasPll |= model.getSelectedInitializer().containsSetting(SOFTWARE_PLLEN);

        ModuleData osc = model.getModuleData("Internal Oscillator");

        // requests for generation.
        requestNeedsGeneration();

        // gets the clock string
        checkClock();

        // checks every register and his config bits
        // in order to know if the watchdog is being used
        // and to configure pins accordingly.
        ConfigurationRegister[] configurationRegisters = model.getConfigurationRegisters();

        for (ConfigurationRegister register : configurationRegisters) {
            Iterator<ConfigurationBit> configurationBitIterator = register.getConfigurationBitIterator();
            while (configurationBitIterator.hasNext()) {
                ConfigurationBit configurationBit = configurationBitIterator.next();
                checkConfigBit(configurationBit);
            }
        }

        // pick the clocks that can be used with the PLL.
        if (hasPll) {
            if (PCGManager.getManager().getDeviceName().contains("PIC18")) {
                // collects the internal clock options that can feed the PLL.
                int index = 0;
                if (osc.getSettingByAlias(INTERNAL_OSCILLATOR_SELECTION).containsOption("16MHz_HFINTOSC/4")) {
                    PLL_POSSIBLE[index++] = new String("16MHz_HFINTOSC/4");
                }
                if (osc.getSettingByAlias(INTERNAL_OSCILLATOR_SELECTION).containsOption("8MHz_HFINTOSC/2")) {
                    PLL_POSSIBLE[index++] = new String("8MHz_HFINTOSC/2");
                }
                if (osc.getSettingByAlias(INTERNAL_OSCILLATOR_SELECTION).containsOption("16MHz")) {
                    PLL_POSSIBLE[index++] = new String("16MHz");
                }
                if (osc.getSettingByAlias(INTERNAL_OSCILLATOR_SELECTION).containsOption("8MHz")) {
                    PLL_POSSIBLE[index++] = new String("8MHz");
                }

                if (PCGManager.getManager().getDeviceName().equals("PIC18F13K22") || PCGManager.getManager().getDeviceName().equals("PIC18LF13K22") || PCGManager.getManager().getDeviceName().equals("PIC18F14K22") || PCGManager.getManager().getDeviceName().equals("PIC18LF14K22")) {
                    // nothing to add for these devices.
                } else {
                    // This overwrites slot 2 no matter how many options were collected above, so a
                    // third option found there is replaced.
                    PLL_POSSIBLE[2] = new String("4MHz_HFINTOSC/4");
                }
            } else {
                // PIC16F1XXX. simpler.
                // According to device, the options change.
                PLL_POSSIBLE[0] = new String("8MHz_HF");
                if (PCGManager.getManager().getDeviceName().contains("F182")
                        || PCGManager.getManager().getDeviceName().contains("F184")
                        || PCGManager.getManager().getDeviceName().contains("F170")
                        || PCGManager.getManager().getDeviceName().contains("F171")
                        || PCGManager.getManager().getDeviceName().contains("F178")
                        || PCGManager.getManager().getDeviceName().contains("F182")
                        || PCGManager.getManager().getDeviceName().contains("F193")
                        || PCGManager.getManager().getDeviceName().contains("F1947")) {
                    PLL_POSSIBLE[1] = new String("4MHz_HF");
                } else if (PCGManager.getManager().getDeviceName().contains("F145")) {
                    PLL_POSSIBLE[1] = new String("16MHz_HF");
                }
            }

        }

        // Without SCS the panel receives null for that setting and hides the SCS control.
        if (model.getModuleData("Internal Oscillator").containsSettingByAlias(SYS_CLOCK_SELECT)) {
            viewer = new MCU8SystemConfigurationPanel(model.getInitializers(), osc.getSetting(INTERNAL_OSCILLATOR_SELECTION),
                    osc.getSetting(SYS_CLOCK_SELECT), model.getConfigurationRegisters(), PLL_POSSIBLE);
        } else {
            viewer = new MCU8SystemConfigurationPanel(model.getInitializers(), osc.getSetting(INTERNAL_OSCILLATOR_SELECTION),
                    null, model.getConfigurationRegisters(), PLL_POSSIBLE);
            viewer.hideSCS();
        }

        // add listener to get initializer and module
        // events.
        viewer.addViewerListener(this);

        if (!hasPll) {
            // hides the SPLL option if the device
            // doesn't have a PLL.
            viewer.hideSPLL();
        }

        // tells viewer to add the generate config
        // bits option if the last time it was activated.
        Map<String, Object> globalSettings = model.getGlobalSettings();
        // The default is on when the global setting is missing. The cast assumes that a stored
        // value is a Boolean.
        if (globalSettings != null) {
            if (!globalSettings.containsKey("generateConfigBits")) {
                model.setGlobalSetting("generateConfigBits", true);
                viewer.setGenerateConfigurationBits(true);
            } else {
                viewer.setGenerateConfigurationBits((Boolean) model.getGlobalSettings().get("generateConfigBits"));
            }
        } else {
            model.setGlobalSetting("generateConfigBits", true);
            viewer.setGenerateConfigurationBits(true);
        }

        // locks the SOSC pins if they are being used.
        handleSOSCPins();

        displayCurrentInitializerSettings();
    }

    @Override
    public BasicData getData() {
        return model.getManagerData();
    }

    @Override
    public FunctionalityManagerModel getDataModel() {
        /**
         * Before returning the data we check if we need to save the information
         * of the pll multiplier in the initializers.
         */
        List<Initializer> initializers = model.getInitializers();
        for (Initializer i : initializers) {
            // The temporary "pllMultiplier" flag is "on" only when the IRCF option can feed the
            // PLL and the factor is above 1. getSaveConfiguration clears it again with null so
            // that it is not persisted.
            boolean equals = ArraysUtils.arrayContains(PLL_POSSIBLE, i.getOptionByAlias(INTERNAL_OSCILLATOR_SELECTION));
            String value = equals && getPllMultiplier(i) > 1 ? "on" : "off";
            i.setAdditionalSetting("pllMultiplier", value);
        }
        return model;
    }

    @Override
    public ManagerSaveConfigurationData getSaveConfiguration() {
        /**
         * I have to delete the setting "pllMultiplier" from the initializers
         * since it is only being used here.
         */
        List<Initializer> initializers = model.getInitializers();
        for (Initializer i : initializers) {
            i.setAdditionalSetting("pllMultiplier", null);
        }

        // saves the project initializers.
        ManagerSaveConfigurationData saveConfigurationData = new ManagerSaveConfigurationData(model.getInitializers());

        // retrieves every configuration register
        ConfigurationRegister[] configurationRegisters = model.getConfigurationRegisters();

        // adds every config bit of every register
        // to be later used if this module is reloaded.
        for (int i = 0; i < configurationRegisters.length; i++) {
            ConfigurationRegister register = configurationRegisters[i];
            Iterator<ConfigurationBit> settingsIterator = register.getConfigurationBitIterator();
            while (settingsIterator.hasNext()) {
                ConfigurationBit configurationBit = settingsIterator.next();
                saveConfigurationData.addSetting(configurationBit.getName(), configurationBit.getSelectedOptionName());
            }
        }

        // global settings (like if the config bits will be generated).
        saveConfigurationData.addSetting("generateConfigBits", model.getGlobalSettings().get("generateConfigBits").toString());

        return saveConfigurationData;
    }

    @Override
    public String reloadConfiguration(ManagerReloadData data) {
        // first of all reload the configuration bits

        // retrieves every configuration register
        ConfigurationRegister[] configurationRegisters = model.getConfigurationRegisters();

        // load every configuration bit.
        for (int i = 0; i < configurationRegisters.length; i++) {
            ConfigurationRegister register = configurationRegisters[i];
            Iterator<ConfigurationBit> settingsIterator = register.getConfigurationBitIterator();
            while (settingsIterator.hasNext()) {
                ConfigurationBit bit = settingsIterator.next();
                // Bits missing from the saved data keep their current selection.
                String selectedValue = data.getOtherSettingOption(bit.getName());
                if (selectedValue != null) {
                    bit.setSelectedOption(selectedValue);
                }
            }
        }

        // load initializers
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        while (initializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            model.addReloadedInitializer(model.getModuleData("Internal Oscillator"), next);
            Initializer selectedInitializer = model.getSelectedInitializer();
            String clock = selectedInitializer.getAdditionalSettingOption(EXTERNAL_CLOCK);
            // An empty or missing saved external clock falls back to 1.0 MHz, so checkClock can
            // always parse a value.
            clock = (clock != null && !clock.isEmpty()) ? clock : DEFAULT_EXTERNAL_CLOCK;
            selectedInitializer.setAdditionalSetting(EXTERNAL_CLOCK, clock);
        }

        // loads global configurations.
        model.setGlobalSetting("generateConfigBits", Boolean.parseBoolean(data.getOtherSettingOption("generateConfigBits")));

        return null;
    }

    @Override
    public void reloadingFinished() {
        removeNeedsGeneration();
    }

    @Override
    public void viewerChanged(ViewerEvent ve) {
        if (ve.getType().equals("action")) {
            viewerAction(ve);
        } else {
            viewerSetting(ve);
        }
        // after every action we must verify the clock.
        checkClock();
        displayCurrentInitializerSettings();
    }

    /**
     * An action is performed by the viewer.
     */
    void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty();

        // adds a new initializer.
        if (property.equals("addInitializer")) {
            model.addNewInitializer(model.getModuleData("Internal Oscillator"), "InitializerNew");
            model.getSelectedInitializer().setAdditionalSetting(EXTERNAL_CLOCK, DEFAULT_EXTERNAL_CLOCK);
        } else if (property.equals("removeInit")) {
            model.removeSelectedInitializer();
        } else if (property.equals("initializerChanged")) {
            int selectedInitializerIndex = (Integer) ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
        } else if (property.equals("initializerNameChanged")) {
            model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            model.setSelectedInitializerComment(ve.getValue().toString());
        }

        // Switching initializers only changes which one is shown, so it does not mark the code as
        // needing generation.
        if (!property.equals("initializerChanged")) {
            requestNeedsGeneration();
        }
    }

    /**
     * The viewer has changed a setting in the configuration.
     */
    void viewerSetting(ViewerEvent ve) {
        String property = ve.getProperty();

        if (property.equals(SYS_CLOCK_SELECT)) {
            // the user changed the Internal Clock / External Clock
            // at this point he can also cause a change in the
            // config bits (if he changed a bit before).
            String value = (String) ve.getValue();
            model.updateSelectedInitializerByAlias(SYS_CLOCK_SELECT, value);

            // the Crystal pins needs to be handled if the project has changed 
            // from SOSC to another clock source.
            handleSOSCPins();

        } else if (property.equals(INTERNAL_OSCILLATOR_SELECTION)) {
            String value = (String) ve.getValue();
            model.updateSelectedInitializerByAlias(INTERNAL_OSCILLATOR_SELECTION, value);
        } else if (property.equals(SOFTWARE_SPLLEN)) {
            // changes the corresponding pll setting to on or off
            // (if the device supports it).

            // the setting is SPLLEN or PLLEN depending on the device.
            String value = (String) ve.getValue();

            String selection;
            Initializer init = model.getSelectedInitializer();
            if (init.containsSetting(SOFTWARE_SPLLEN)) {
                selection = SOFTWARE_SPLLEN;
            } else {
                selection = SOFTWARE_PLLEN;
            }

            model.updateSelectedInitializerByAlias(selection, value);
        } else if (property.equals(EXTERNAL_CLOCK)) {
            // user changed the external clock.
            String value = (String) ve.getValue();
            model.getSelectedInitializer().setAdditionalSetting(EXTERNAL_CLOCK, value);

        } else if (property.equals("configBit")) {
            // a configuration bit changed.
            ConfigurationBit configBit = (ConfigurationBit) ve.getValue();
            checkConfigBit(configBit);
            firePCGEvent("cfgBitChanged", configBit.getName(), null);
        } else if (property.equals("genConfBits")) {
            model.setGlobalSetting("generateConfigBits", ve.getValue());
        }
        // every change requires a generation.
        requestNeedsGeneration();
    }

    /**
     * This method checks how the changes in the model have impacted on the
     * clock and stores the resulting clock in the model.
     */
    void checkClock() {
        // retrieves the first initializer (default).
        Initializer defaultInit = model.getInitializers().get(0);

        // retrieves the current clock string. 
        String oldClockString = model.getCurrentClockString();
        long oldClock = model.getCurrentClock();

        // retrieves the current SCS setting.
        String scs = "";
        if (model.getModuleData("Internal Oscillator").containsSettingByAlias(SYS_CLOCK_SELECT)) {
            scs = defaultInit.getOptionByAlias(SYS_CLOCK_SELECT);
        }

        // this variable contains the osc configuration bit chosen.
        // in case that is internal.
        String oscCfgBitSelection = "";
        if (model.getManagerData().containsSetting(CONFIG_BIT_FOSC)) {
            oscCfgBitSelection = model.getConfigurationBitOption(CONFIG_BIT_FOSC);
        } else {
            oscCfgBitSelection = model.getConfigurationBitOption(CONFIG_BIT_FOSC0);
        }

        // the clock string itself is retrieved by different ways.
        // if the FOSC is IRC, then the clock is retrieved from
        // IRCF in SCS. however if it is external (depends
        // on oscCfgBitSelection) then the clock is retrieved from
        // the system clock used.
        String clock;

        // cases in which the clock used is IRCF.
        if (scs.equals(SCS_INTERNAL_OSC) || ((scs.equals(SCS_FOSC) || scs.equals(""))
                && (oscCfgBitSelection.equals(INTERNAL_OSC_INTOSC) || oscCfgBitSelection.equals(INTERNAL_OSC_INT)
                || oscCfgBitSelection.equals(INTERNAL_OSC_INTOSCIO) || oscCfgBitSelection.equals(INTERNAL_RC_OSC)
                || oscCfgBitSelection.equals(INTERNAL_RC_OSC_CLKOUT) || oscCfgBitSelection.equals(INTERNAL_OSC_IO6)
                || oscCfgBitSelection.equals(INTERNAL_OSC_IO67)))) {

            clock = defaultInit.getOptionByAlias(INTERNAL_OSCILLATOR_SELECTION);
        } else {
            // take the external clock of the initialization module
            // (FOSC)
            clock = defaultInit.getAdditionalSettingOption(EXTERNAL_CLOCK);
            if (clock == null) {
                defaultInit.setAdditionalSetting(EXTERNAL_CLOCK, DEFAULT_EXTERNAL_CLOCK);
                clock = DEFAULT_EXTERNAL_CLOCK;
            }
        }

        // it splits the frequency option usually needed for the 8bit 
        // devices where they put "_HFINTOSC/2" or something like that.
        clock = clock.replaceAll("_.*", "");
        // Number part. takes away the letters from the string.
        String number = clock.replaceAll("[aA-zZ]", "").replaceAll("\\s+", "");
        // letter part. takes away the numbers from the string.
        String multiplierString = clock.replaceAll("[0-9]", "").replaceAll("\\.", "").replaceAll("\\s+", "");

        // Fails with NumberFormatException when the clock option has no digits left after the unit
        // letters and spaces are stripped; nothing here catches it.
        float freq = Float.parseFloat(number);
        long multiplier;

        // Any unit other than "hz" or "khz", including an empty one, is read as MHz. So a bare "8"
        // means 8,000,000 Hz.
        if (multiplierString.toLowerCase(Locale.ENGLISH).contentEquals("hz")) {
            multiplier = 1;
        } else if (multiplierString.toLowerCase(Locale.ENGLISH).contentEquals("khz")) {
            multiplier = 1000;
        } else {
            multiplier = 1000000;
        }

        // in case the project is using a PLL.
        // the multiplication depends if the initializer
        // selected uses a PLL and if the specific device
        // has PLLs at all.
        int pllMultiplier = 1;
        // The PLL only multiplies when SCS is explicitly FOSC; devices without an SCS setting (scs
        // "") always get a factor of 1 here.
        if (scs.equals(SCS_FOSC)) {
            // the clock source is the one selected in FOSC
            if (oscCfgBitSelection.equals(INTERNAL_OSC_INTOSC) || oscCfgBitSelection.equals(INTERNAL_OSC_INT)
                    || oscCfgBitSelection.equals(INTERNAL_OSC_INTOSCIO) || oscCfgBitSelection.equals(INTERNAL_RC_OSC)
                    || oscCfgBitSelection.equals(INTERNAL_RC_OSC_CLKOUT) || oscCfgBitSelection.equals(INTERNAL_OSC_IO6)
                    || oscCfgBitSelection.equals(INTERNAL_OSC_IO67)) {

                // the osc config bit is the internal oscillator. (which is usual for 8bit)
                // it checks the clock selected.
                if (ArraysUtils.arrayContains(PLL_POSSIBLE, defaultInit.getOptionByAlias(INTERNAL_OSCILLATOR_SELECTION))) {
                    // it checks the value of the pllmultiplier.
                    pllMultiplier = getPllMultiplier(defaultInit);
                } // else nothing to do, 
                // multiplier = 1.
            } else {
                // external clock: the PLL setting applies.
                pllMultiplier = getPllMultiplier(defaultInit);
            }
        }

        // multiply
        freq *= (float) pllMultiplier;

        // clock divide (if you divide).
        int postscaler = 1;
        // A device with no CPUDIV bit, or an option with no digits, leaves the divider at 1.
        // Example: "CLKDIV3" gives 3, so a 48 MHz clock shows as 16 MHz.
        try {
            String cpudiv = model.getConfigurationBitOption(CONFIG_BIT_CPUDIV);
            cpudiv = cpudiv.replaceAll("[^\\d.]", "");
            // This compares references, not contents, so an emptied string can still reach
            // parseInt. The NumberFormatException that follows is caught below, and the postscaler
            // stays 1.
            if (cpudiv != "") {
                postscaler = Integer.parseInt(cpudiv);
            } else {
                postscaler = 1;
            }
        } catch (Exception ex) {
            postscaler = 1;
        }

        freq /= (float) postscaler;

        // establishes the correct string.
        // if it is over 1000 we keep dividing to maximum
        // MHz
        if (freq > 1000000) {
            freq /= 1000000;
            multiplier *= 1000000;
        } else if (freq > 1000) {
            freq /= 1000;
            multiplier *= 1000;
        }

        // The unit label is chosen by exact equality, so a multiplier past 1,000,000 (for example
        // MHz times 1,000) falls through to "Hz". The numeric clock stays correct.
        if (multiplier == 1000000) {
            multiplierString = "MHz";
        } else if (multiplier == 1000) {
            multiplierString = "KHz";
        } else {
            multiplierString = "Hz";
        }

        // This is the value in Hz used for change detection below. The float product can round,
        // for example 32.0 MHz gives 32000000.
        long currentClock = (long) (freq * multiplier);
        String currentClockString = Float.toString(freq) + " " + multiplierString;

        model.setCurrentClockString(currentClockString, currentClock, "", 0);

        // in case the clock string has changed 
        // (usually it has).
        if (currentClock != oldClock) {
            firePCGEvent("clockChanged", model.getCurrentClockString(), oldClockString);
        }
    }

    /**
     * Locks the SOSC pins when any initializer uses the secondary oscillator.
     */
    void handleSOSCPins() {

        if (model.getModuleData("Internal Oscillator").containsSettingByAlias(SYS_CLOCK_SELECT)) {
            // if any of the initializers uses the secondary oscillator...
            if (model.anyInitializerUsesByAlias(SYS_CLOCK_SELECT, SCS_SECONDARY_OSC)) {
                if (sosco == null) {
                    sosco = lockPin("SOSCO");
                }
                if (sosci == null) {
                    sosci = lockPin("SOSCI");
                }
            } else // if not, then unlocks the pins if they were locked.
            {
                unlockPin(sosco);
                unlockPin(sosci);
                sosco = null;
                sosci = null;
            }
        }

    }

    /**
     * Same derivation as checkClock but for the selected initializer rather than initializer 0. It
     * only builds the display string and stores nothing in the model, except for filling in a
     * missing external clock.
     */
    String getClockString() {
        Initializer selectedInitializer = model.getSelectedInitializer();
        // retrieves the current SCS setting.
        String scs = "";
        if (model.getModuleData("Internal Oscillator").containsSettingByAlias(SYS_CLOCK_SELECT)) {
            scs = selectedInitializer.getOptionByAlias(SYS_CLOCK_SELECT);
        }

        // this variable contains the osc configuration bit chosen.
        // in case that is internal.
        String oscCfgBitSelection = "";
        if (model.getManagerData().containsSetting(CONFIG_BIT_FOSC)) {
            oscCfgBitSelection = model.getConfigurationBitOption(CONFIG_BIT_FOSC);
        } else {
            oscCfgBitSelection = model.getConfigurationBitOption(CONFIG_BIT_FOSC0);
        }

        // the clock string itself is retrieved by different ways.
        // if the FOSC is IRC, then the clock is retrieved from
        // IRCF in SCS. however if it is external (depends
        // on oscCfgBitSelection) then the clock is retrieved from
        // the system clock used.
        String clock;

        // cases in which the clock used is IRCF.
        if (scs.equals(SCS_INTERNAL_OSC) || ((scs.equals(SCS_FOSC) || scs.equals(""))
                && (oscCfgBitSelection.equals(INTERNAL_OSC_INTOSC) || oscCfgBitSelection.equals(INTERNAL_OSC_INT)
                || oscCfgBitSelection.equals(INTERNAL_OSC_INTOSCIO) || oscCfgBitSelection.equals(INTERNAL_RC_OSC)
                || oscCfgBitSelection.equals(INTERNAL_RC_OSC_CLKOUT) || oscCfgBitSelection.equals(INTERNAL_OSC_IO6)
                || oscCfgBitSelection.equals(INTERNAL_OSC_IO67)))) {

            clock = selectedInitializer.getOptionByAlias(INTERNAL_OSCILLATOR_SELECTION);
        } else {
            // take the external clock of the initialization module
            // (FOSC)
            clock = selectedInitializer.getAdditionalSettingOption(EXTERNAL_CLOCK);
            if (clock == null) {
                selectedInitializer.setAdditionalSetting(EXTERNAL_CLOCK, DEFAULT_EXTERNAL_CLOCK);
                clock = DEFAULT_EXTERNAL_CLOCK;
            }
        }

        // it splits the frequency option usually needed for the 8bit 
        // devices where they put "_HFINTOSC/2" or something like that.
        clock = clock.replaceAll("_.*", "");
        // Number part. takes away the letters from the string.
        String number = clock.replaceAll("[aA-zZ]", "").replaceAll("\\s+", "");
        // letter part. takes away the numbers from the string.
        String multiplierString = clock.replaceAll("[0-9]", "").replaceAll("\\.", "").replaceAll("\\s+", "");

        float freq = Float.parseFloat(number);
        int multiplier;

        if (multiplierString.toLowerCase(Locale.ENGLISH).contentEquals("hz")) {
            multiplier = 1;
        } else if (multiplierString.toLowerCase(Locale.ENGLISH).contentEquals("khz")) {
            multiplier = 1000;
        } else {
            multiplier = 1000000;
        }

        // in case the project is using a PLL.
        // the multiplication depends if the initializer
        // selected uses a PLL and if the specific device
        // has PLLs at all.
        int pllMultiplier = 1;
        if (scs.equals(SCS_FOSC)) {
            // the clock source is the one selected in FOSC
            if (oscCfgBitSelection.equals(INTERNAL_OSC_INTOSC) || oscCfgBitSelection.equals(INTERNAL_OSC_INT)
                    || oscCfgBitSelection.equals(INTERNAL_OSC_INTOSCIO) || oscCfgBitSelection.equals(INTERNAL_RC_OSC)
                    || oscCfgBitSelection.equals(INTERNAL_RC_OSC_CLKOUT) || oscCfgBitSelection.equals(INTERNAL_OSC_IO6)
                    || oscCfgBitSelection.equals(INTERNAL_OSC_IO67)) {

                // the osc config bit is the internal oscillator. (which is usual for 8bit)
                // it checks the clock selected.
                if (ArraysUtils.arrayContains(PLL_POSSIBLE, selectedInitializer.getOptionByAlias(INTERNAL_OSCILLATOR_SELECTION))) {
                    // it checks the value of the pllmultiplier.
                    pllMultiplier = getPllMultiplier(selectedInitializer);
                } // else nothing to do, 
                // multiplier = 1.
            } else {
                // external clock: the PLL setting applies.
                pllMultiplier = getPllMultiplier(selectedInitializer);
            }
        }

        // multiply
        freq *= (float) pllMultiplier;

        // clock divide (if you divide).
        int postscaler = 1;
        try {
            String cpudiv = model.getConfigurationBitOption(CONFIG_BIT_CPUDIV);
            cpudiv = cpudiv.replaceAll("[^\\d.]", "");
            if (cpudiv != "") {
                postscaler = Integer.parseInt(cpudiv);
            } else {
                postscaler = 1;
            }
        } catch (Exception ex) {
            postscaler = 1;
        }

        freq /= (float) postscaler;

        // establishes the correct string.
        // if it is over 1000 we keep dividing to maximum
        // MHz
        if (freq > 1000000) {
            freq /= 1000000;
            // The multiplier is an int here, unlike the long in checkClock, so MHz times 1,000,000
            // overflows when cast, and the label then falls to "Hz".
            multiplier = (int) (multiplier * 1000000.0);
        } else if (freq > 1000) {
            freq /= 1000;
            multiplier = (int) (multiplier * 1000.0);
        }

        if (multiplier == 1000000) {
            multiplierString = "MHz";
        } else if (multiplier == 1000) {
            multiplierString = "KHz";
        } else {
            multiplierString = "Hz";
        }

        String toAdd = "";
        // The " (3x PLL)" or " (4x PLL)" suffix is shown only for those two factors. Other PLLMULT
        // values are applied to the frequency but not named.
        if (hasPll) {
            if (pllMultiplier == 3) {
                toAdd = " (3x PLL)";
            } else if (pllMultiplier == 4) {
                toAdd = " (4x PLL)";
            }
        }
        return Float.toString(freq) + " " + multiplierString + toAdd;
    }

    /**
     * Returns the PLL multiplier for the given initializer, read from the
     * PLLSEL or PLLMULT configuration bit when the device has one.
     */
    int getPllMultiplier(Initializer init) {
        int returnPLL = 1;
        String pllSel = "";
        ConfigurationBit cfg = null;
        try {
            cfg = model.getConfigurationBit(CONFIG_BIT_PLLSEL);
            pllSel = CONFIG_BIT_PLLSEL;
        } catch (Exception ex1) {
            try {
                cfg = model.getConfigurationBit(CONFIG_BIT_PLLMULT);
                pllSel = CONFIG_BIT_PLLMULT;
            } catch (Exception ex2) {
                // normal case.
                return isPLLEnabled(init) ? 4 : 1;
            }
        }

        String option = cfg.getSelectedOption().getName();
        // The digits of the option name become the factor, so "3xPLL" gives 3. A name with no
        // digits throws NumberFormatException, which is not caught.
        returnPLL = Integer.parseInt(option.replaceAll("[^\\d.]", ""));

        // in the case we are not dealing with a device
        // which has variable PLL multipliers,
        // the PLL can only be 1 or 4 times the source
        // internal oscillator.
        if (!pllSel.equals(CONFIG_BIT_PLLSEL) && !pllSel.equals(CONFIG_BIT_PLLMULT)) {
            returnPLL = 4;
        }

        return isPLLEnabled(init) ? returnPLL : 1;
    }

    /**
     * Checks some config bits in order to determine the module behaviour. For
     * example, if the WDT is on, it creates a property that says it's on and
     * can be used later by timer.
     */
    protected void checkConfigBit(ConfigurationBit configBit) {
        // Any option other than exactly "OFF" counts as the watchdog being in use. The timer reads
        // this through the "useWatchdog" property.
        if (configBit.getName().equals(CONFIG_BIT_WDT) || configBit.getName().equals(CONFIG_BIT_WDTEN)) {
            String selectedSetting = configBit.getSelectedOptionName();
            if (selectedSetting.equals(OFF)) {
                PCGManager.getManager().putProperty("useWatchdog", false, null);
            } else {
                PCGManager.getManager().putProperty("useWatchdog", true, null);
            }
        }
        handleConfigurationBitPin(configBit);
    }

    /**
     * This method checks if the initializer given as a input has the PLL
     * enabled or not.
     */
    protected boolean isPLLEnabled(Initializer init) {
        boolean retVal = false;

        if (hasPll) {
            ManagerData managerData = model.getManagerData();

            String configBitSelection = "";
            if (managerData.containsSetting(CONFIG_BIT_PLL)) {
                configBitSelection = model.getConfigurationBitOption(CONFIG_BIT_PLL);
            } else if (managerData.containsSetting(CONFIG_BIT_PLLCFG)) {
                configBitSelection = model.getConfigurationBitOption(CONFIG_BIT_PLLCFG);
            } else if (managerData.containsSetting(CONFIG_BIT_CFGPLLEN)) {
                configBitSelection = model.getConfigurationBitOption(CONFIG_BIT_CFGPLLEN);
            }

            String selection = "";
            if (init.containsSetting(SOFTWARE_SPLLEN)) {
                selection = init.getOptionByAlias(SOFTWARE_SPLLEN);
            } else if (init.containsSetting(SOFTWARE_PLLEN)) {
                selection = init.getOptionByAlias(SOFTWARE_PLLEN);
            }

            // it is enabled if you turn on pll in config bit or 
            // if you set SPLLEN or PLLEN and if the clock is
            // FOSC
            retVal |= (configBitSelection != null) && (configBitSelection.equals(ON) || configBitSelection.equals("ENABLED"));
            retVal |= (selection != null) && (selection.equals("enabled"));

            // Even with the PLL enabled, a source other than FOSC gives no multiplication. A
            // device without an SCS setting gives no multiplication either.
            retVal &= model.getModuleData("Internal Oscillator").containsSettingByAlias(SYS_CLOCK_SELECT)
                    && (init.getOptionByAlias(SYS_CLOCK_SELECT).equals(SCS_FOSC));
        }
        return retVal;
    }

    private void displayCurrentInitializerSettings() {
        // selects the initializer.
        viewer.setSelectedInitializer(model.getSelectedInitializerIndex());

        // tells the viewer which initializer has to display
        // and what is the current clock string.
        Initializer init = model.getSelectedInitializer();

        // Displays the oscillator settings for the current
        // initializer showing if the internal/external clk
        // should be selected.
        String scs = "";
        if (model.getModuleData("Internal Oscillator").containsSettingByAlias(SYS_CLOCK_SELECT)) {
            scs = init.getOptionByAlias(SYS_CLOCK_SELECT);
        }

        if (scs.equals(SCS_INTERNAL_OSC)) {
            viewer.enableInternalClock(scs, init.getOptionByAlias(INTERNAL_OSCILLATOR_SELECTION));
        } else if (scs.equals(SCS_SECONDARY_OSC)) {
            viewer.enableExternalClock(init.getAdditionalSettingOption(EXTERNAL_CLOCK));
        } else if (scs.equals(SCS_FOSC)) {
            // FOSC is read here, with FOSC0 as a fallback when the device has no FOSC bit.
            String conf;
            if (model.getManagerData().containsSetting(CONFIG_BIT_FOSC)) {
                conf = model.getConfigurationBitOption(CONFIG_BIT_FOSC);
            } else {
                conf = model.getConfigurationBitOption(CONFIG_BIT_FOSC0);
            }
            if (conf.equals(INTERNAL_OSC_INTOSC) || conf.equals(INTERNAL_OSC_INT) || conf.equals(INTERNAL_OSC_INTOSCIO)
                    || conf.equals(INTERNAL_RC_OSC) || conf.equals(INTERNAL_RC_OSC_CLKOUT) || conf.equals(INTERNAL_OSC_IO6)
                    || conf.equals(INTERNAL_OSC_IO67)) {
                viewer.enableInternalClock(scs, init.getOptionByAlias(INTERNAL_OSCILLATOR_SELECTION));
            } else {
                // it is enabled but as external clock.
                viewer.enableExternalClock(init.getAdditionalSettingOption(EXTERNAL_CLOCK));
            }
        } else if (scs.equals("")) {
            String fosc = "";
            try {
                fosc = model.getConfigurationBitOption(CONFIG_BIT_FOSC);
            } catch (Exception e) {
                fosc = model.getConfigurationBitOption(CONFIG_BIT_FOSC0);
            }

            if (fosc.equals(INTERNAL_OSC_INTOSC) || fosc.equals(INTERNAL_OSC_INT) || fosc.equals(INTERNAL_OSC_INTOSCIO)
                    || fosc.equals(INTERNAL_RC_OSC) || fosc.equals(INTERNAL_RC_OSC_CLKOUT) || fosc.equals(INTERNAL_OSC_IO6)
                    || fosc.equals(INTERNAL_OSC_IO67)) {
                viewer.enableInternalClock(scs, init.getOptionByAlias(INTERNAL_OSCILLATOR_SELECTION));
            } else {
                // it is enabled but as external clock.
                viewer.enableExternalClock(init.getAdditionalSettingOption(EXTERNAL_CLOCK));
            }
        }

        // Displays the SPLL configuration for each initializer.
        // If the PLL config bit is on, users cannot change
        // the SPLL bit; otherwise they can decide if it is
        // enabled or disabled.
        if (hasPll) {
            String pll = "";
            ManagerData managerData = model.getManagerData();
            if (managerData.containsSetting(CONFIG_BIT_PLL)) {
                pll = model.getConfigurationBitOption(CONFIG_BIT_PLL);
            } else if (managerData.containsSetting(CONFIG_BIT_PLLCFG)) {
                pll = model.getConfigurationBitOption(CONFIG_BIT_PLLCFG);
            } else if (managerData.containsSetting(CONFIG_BIT_CFGPLLEN)) {
                pll = model.getConfigurationBitOption(CONFIG_BIT_CFGPLLEN);
            }

            String selection = "";
            if (init.containsSetting(SOFTWARE_SPLLEN)) {
                selection = init.getOptionByAlias(SOFTWARE_SPLLEN);
            } else if (init.containsSetting(SOFTWARE_PLLEN)) {
                selection = init.getOptionByAlias(SOFTWARE_PLLEN);
            }

            // this variable contains the osc configuration bit chosen.
            // in case that is internal.
            String conf = "";
            try {
                conf = model.getConfigurationBitOption(CONFIG_BIT_FOSC);
            } catch (Exception e) {
                conf = model.getConfigurationBitOption(CONFIG_BIT_FOSC0);
            }
            boolean usingInternal = (conf.equals(INTERNAL_OSC_INTOSC) || conf.equals(INTERNAL_OSC_INT)
                    || conf.equals(INTERNAL_OSC_INTOSCIO) || conf.equals(INTERNAL_RC_OSC) || conf.equals(INTERNAL_RC_OSC_CLKOUT)
                    || conf.equals(INTERNAL_OSC_IO6) || conf.equals(INTERNAL_OSC_IO67));

            // A PLL bit that is on in the configuration locks the software PLL control, which is
            // shown disabled and unchecked.
            if (pll.equals(ON)) {
                viewer.enableSoftPLL(false, false);
            } else {
                viewer.enableSoftPLL(true, selection.equals("enabled"));
            }
        }
        // displays the clock.
        viewer.setCurrentClock(getClockString());
    }

}
