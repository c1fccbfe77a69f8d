/*
 * Drives the system clock and configuration-bit page for 8-bit devices. The constructor seeds
 * configuration-bit defaults, `enable()` builds the panel, and panel events then update the
 * selected initializer in the shared model. Each initializer holds a clock source, an internal
 * oscillator choice, a software PLL choice and an external clock string. `checkClock()` turns the
 * first initializer into the model's current clock and fires clockChanged, while
 * `getClockString()` formats the selected one for the panel. Save and reload carry the
 * initializers, every configuration bit's selected option and the generateConfigBits flag, and the
 * secondary oscillator pins stay locked while any initializer selects SOSC.
 */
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
import com.microchip.mplab.modules.pcg.mcu8.systemconfiguration.ui.MCU8SystemConfigurationPanel;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SystemModuleMCU8 extends SystemModule implements ViewerEventListener
{
    // Configuration bit constants
    public static final String CONFIG_BIT_OSCILLATOR = "FOSC";
    /**
     * Same text as SOFTWARE_PLLEN; this constant is used to look up the configuration bit, while
     * SOFTWARE_PLLEN is used as an initializer alias.
     */
    public static final String CONFIG_BIT_PLL = "PLLEN";
    public static final String CONFIG_BIT_PLLCFG = "PLLCFG";
    public static final String CONFIG_BIT_WDTEN = "WDTEN";
    /**
     * WDTE and WDTEN are alternative names for the watchdog bit; the constructor and
     * `checkConfigBit()` accept either, preferring WDTE when the device data has it.
     */
    public static final String CONFIG_BIT_WDT = "WDTE";
    public static final String CONFIG_BIT_EXTENDED_INSTR = "XINST";
    public static final String CONFIG_BIT_LVP = "LVP";
    public static final String CONFIG_BIT_MCLRE = "MCLRE";

    /**
     * Together with INTERNAL_OSC and INTERNAL_OSC_IO67, this is one of the three FOSC options that
     * every clock and PLL check treats as running from the internal oscillator.
     */
    public static final String INTERNAL_OSC_IO6 = "INTIO7";
    public static final String INTERNAL_OSC_IO67 = "INTIO67";


    // Internal oscillator block constants
    public static final String SYS_CLOCK_SELECT = "SCS";
    public static final String INTERNAL_OSCILLATOR_SELECTION = "IRCF";
    public static final String INTERNAL_OSC = "INTOSC";
    public static final String SOFTWARE_PLLEN = "PLLEN";
    /**
     * An initializer carries either SPLLEN or PLLEN; every lookup tries SPLLEN first and falls
     * back to PLLEN.
     */
    public static final String SOFTWARE_SPLLEN = "SPLLEN";
    public static final String SECONDARY_OSC = "SOSC";
    
    // Generic clock constants
    public static final String EXTERNAL_CLOCK = "extclk";
	/**
	 * Used whenever an initializer is created, reloaded with an empty value, or found without an
	 * external clock, so the clock parser always has a string to work on.
	 */
	protected static final String DEFAULT_EXTERNAL_CLOCK = "1.0 MHz";

    // Generic configuration bit options constants
    public static final String ON = "ON";
    public static final String OFF = "OFF";
    
    // Old 8-bit oscillator bit constants
    public static final String OSC_LP = "LP";
    public static final String OSC_XT = "XT";
    public static final String OSC_HS = "HS";
    public static final String OSC_EX = "EXTRC";
    
    /* 
     * The IRCF option with which the PLL multiplier can be applied.
     */
    String PLL_POSSIBLE = "8MHz_HF";
    
    /**
     * Set in `enable()`; until then it is false, so `isPLLEnabled()` reports no PLL and the
     * panel's PLL display is skipped.
     */
    boolean hasPll = false;
    /**
     * Decided once from the device name in the constructor; it picks between the two PLL rule sets
     * used in the clock calculations and `isPLLEnabled()`.
     */
    boolean isPIC18 = false;

    /**
     * Pins locked for the secondary oscillator by `handleSOSCPins()`; each is null whenever it is
     * not currently locked.
     */
    Pin sosco;
    Pin sosci;

    /**
     * Created in `enable()`, so `getViewer()` returns null before then, and the display code,
     * which writes to it unchecked, needs `enable()` to have run first.
     */
    MCU8SystemConfigurationPanel viewer;
    
	public SystemModuleMCU8(SystemData systemData)
    {
        super(systemData);
        
        // The same test sets PLL_POSSIBLE in `enable()`, so both stay consistent for one device.
        isPIC18 = PCGManager.getManager().getDeviceName().contains("PIC18");
        
        // Prefers INTOSC as the default oscillator and falls back to INTIO67; if the device has
        // neither, the FOSC selection keeps whatever the model already had.
        if (model.getConfigurationBit(CONFIG_BIT_OSCILLATOR).containsOption(INTERNAL_OSC))
            model.getConfigurationBit(CONFIG_BIT_OSCILLATOR).setSelectedOption(INTERNAL_OSC);
        else if (model.getConfigurationBit(CONFIG_BIT_OSCILLATOR).containsOption(INTERNAL_OSC_IO67))
            model.getConfigurationBit(CONFIG_BIT_OSCILLATOR).setSelectedOption(INTERNAL_OSC_IO67);

        ConfigurationBit wdte;
        // Devices name the watchdog bit either WDTE or WDTEN, so the one present in the manager
        // data is switched off.
        if (model.getManagerData().containsSetting(CONFIG_BIT_WDT))
            wdte = model.getConfigurationBit(CONFIG_BIT_WDT);
        else
            wdte = model.getConfigurationBit(CONFIG_BIT_WDTEN);
        wdte.setSelectedOption("off"); 
        model.getConfigurationBit(CONFIG_BIT_LVP).setSelectedOption("off");
        
        // XINST is only present on some devices, so it is switched off only when the setting
        // exists; the LVP bit just above is assumed present on every device.
        if (model.getManagerData().containsSetting(CONFIG_BIT_EXTENDED_INSTR))
        {
        	ConfigurationBit cb = model.getConfigurationBit(CONFIG_BIT_EXTENDED_INSTR);
            cb.setSelectedOption("off");
        }
    }

    
    @Override
    public SystemConfigurationPanel getViewer()
    {
        return viewer;
    }

    
    @Override
	public void enable()
    {
        // if no initializers, make a default one.
        if (model.getInitializers().isEmpty())
        {
            model.addNewInitializer(model.getModuleData("Internal Oscillator"), "InitializerDefault");
            model.getSelectedInitializer().setAdditionalSetting(EXTERNAL_CLOCK, DEFAULT_EXTERNAL_CLOCK);
        }
        else
        {
            model.setSelectedInitializer(0);
        }
        

        ManagerData managerData = model.getManagerData();
        // Computed before `checkClock()` runs, because `isPLLEnabled()` returns false while hasPll
        // is false and the PLL factor would then always be 1.
        hasPll = managerData.containsSetting("PLLEN") || managerData.containsSetting("PLLCFG");
            
        ModuleData osc = model.getModuleData("Internal Oscillator");

        requestNeedsGeneration();

        checkClock();

        // Walks every bit of every register so that pin reservations and the watchdog property
        // reflect the current selections before the panel is built.
        ConfigurationRegister[] configurationRegisters = model.getConfigurationRegisters();
        for (ConfigurationRegister register: configurationRegisters)
        {
            Iterator<ConfigurationBit> configurationBitIterator = register.getConfigurationBitIterator();
            while (configurationBitIterator.hasNext())
            {
                ConfigurationBit configurationBit = configurationBitIterator.next();
                handleConfigurationBitPin(configurationBit);
                checkConfigBit(configurationBit);
            }
        }

        // For PIC18 the PLL can only be applied with the 16MHz HFINTOSC/4 option; other devices
        // keep 8MHz_HF. The panel receives this value below.
        PLL_POSSIBLE = PCGManager.getManager().getDeviceName().contains("PIC18") ? "16MHz_HFINTOSC/4" : "8MHz_HF";
        
        viewer = new MCU8SystemConfigurationPanel(model.getInitializers(), osc.getSetting(INTERNAL_OSCILLATOR_SELECTION), osc.getSetting(SYS_CLOCK_SELECT),
                model.getConfigurationRegisters(), PLL_POSSIBLE);
        viewer.addViewerListener(this);
        // Devices with neither a PLLEN nor a PLLCFG setting get no software PLL control in the
        // panel.
        if (!hasPll)
        	viewer.hideSPLL();
        
        // If the global settings are missing, or lack the flag, config-bit generation defaults to
        // on in both the model and the panel; otherwise the stored value is cast to Boolean and
        // shown.
        Map<String, Object> globalSettings = model.getGlobalSettings();
        if (null != globalSettings)
        {
            if (!globalSettings.containsKey("generateConfigBits"))
            {
                model.setGlobalSetting("generateConfigBits", true);
                viewer.setGenerateConfigurationBits(true);
            }
            else
            {
                viewer.setGenerateConfigurationBits((Boolean) model.getGlobalSettings().get("generateConfigBits"));
            }
        }
        else
        {
            model.setGlobalSetting("generateConfigBits", true);
            viewer.setGenerateConfigurationBits(true);
        }
        
        // Must come after the panel exists and the initializers are in place, since it checks
        // every initializer for SOSC before locking pins.
        handleSOSCPins();
        
        displayCurrentInitializerSettings();
    }

    
    @Override
    public BasicData getData()
    {
        return model.getManagerData();
    }

    
    @Override
    public FunctionalityManagerModel getDataModel()
    {
        // Recomputes a per-initializer "pllMultiplier" flag before handing out the model. It is
        // "on" only when the internal oscillator option equals PLL_POSSIBLE and the PLL factor is
        // 4, e.g. a PIC18 with "16MHz_HFINTOSC/4" and SPLLEN "enabled" gives "on", any other IRCF
        // option gives "off".
        List<Initializer> initializers = model.getInitializers();
        for (Initializer i : initializers)
        {
        	boolean equals = i.getOptionByAlias(INTERNAL_OSCILLATOR_SELECTION).equals(PLL_POSSIBLE);
            String value = equals && getPllMultiplier(i) > 1 ? "on" : "off";
            i.setAdditionalSetting("pllMultiplier", value);
        }
        
        return model;
    }

    
    @Override
    public ManagerSaveConfigurationData getSaveConfiguration()
    {
        // Sets the derived "pllMultiplier" flag to null on every initializer before the save data
        // is built from those same initializers.
        List<Initializer> initializers = model.getInitializers();
        for (Initializer i : initializers)
        {
            i.setAdditionalSetting("pllMultiplier", null);
        }

        ManagerSaveConfigurationData saveConfigurationData = new ManagerSaveConfigurationData(model.getInitializers());
        ConfigurationRegister[] configurationRegisters = model.getConfigurationRegisters();
        // Stores each configuration bit as name → selected option name, the same keys
        // `reloadConfiguration()` reads back via `getOtherSettingOption()`.
        for (int i=0; i < configurationRegisters.length; i++)
        {
            ConfigurationRegister register = configurationRegisters[i];
            Iterator<ConfigurationBit> settingsIterator = register.getConfigurationBitIterator();
            while (settingsIterator.hasNext())
            {
                ConfigurationBit configurationBit = settingsIterator.next();
                saveConfigurationData.addSetting(configurationBit.getName(), configurationBit.getSelectedOptionName());
            }
        }

        // The flag is always stored by `enable()` or `reloadConfiguration()`, so it is expected to
        // be present here; it is saved as "true" or "false" text.
        saveConfigurationData.addSetting("generateConfigBits", model.getGlobalSettings().get("generateConfigBits").toString());

        return saveConfigurationData;
    }

    
    @Override
    public String reloadConfiguration(ManagerReloadData data)
    {
        
        // Bits with no saved entry keep their current option, so a project saved for a device with
        // fewer bits still reloads.
        ConfigurationRegister[] configurationRegisters = model.getConfigurationRegisters();
        for (int i=0; i < configurationRegisters.length; i++)
        {
            ConfigurationRegister register = configurationRegisters[i];
            Iterator<ConfigurationBit> settingsIterator = register.getConfigurationBitIterator();
            while (settingsIterator.hasNext())
            {
                ConfigurationBit bit = settingsIterator.next();
                String selectedValue = data.getOtherSettingOption(bit.getName());
                if (selectedValue != null) bit.setSelectedOption(selectedValue);
            }
        }

        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        while (initializers.hasNext())
        {
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            // Each reloaded initializer is added for the internal oscillator module; the code then
            // works on whatever the model reports as selected, giving it the default external
            // clock when the stored one is missing or empty.
            model.addReloadedInitializer(model.getModuleData("Internal Oscillator"), next);
            Initializer selectedInitializer = model.getSelectedInitializer();

            String clock = selectedInitializer.getAdditionalSettingOption(EXTERNAL_CLOCK);
            clock = (null == clock) || (clock.isEmpty()) ? DEFAULT_EXTERNAL_CLOCK : clock;
            selectedInitializer.setAdditionalSetting(EXTERNAL_CLOCK, clock);
        }
        
        // `Boolean.parseBoolean` returns false for a missing entry, so an old save without this
        // key reloads with config-bit generation off.
        model.setGlobalSetting("generateConfigBits", Boolean.parseBoolean(data.getOtherSettingOption("generateConfigBits")));

        // Reload never reports an error message; null is always returned.
        return null;
    }

    
	@Override
	public void reloadingFinished()
	{
		// Clears the pending generation request once reloading is done, the counterpart of the
		// `requestNeedsGeneration()` calls made elsewhere.
		removeNeedsGeneration();
	}

	
    @Override
    public void viewerChanged(ViewerEvent ve)
    {
        // Events typed "action" change the initializer list; every other type is treated as a
        // setting change.
        if (ve.getType().equals("action"))
        {
            viewerAction(ve);
        }
        else
        {
            viewerSetting(ve);
        }

        // After every event, whatever its type, the model's current clock is recomputed and the
        // panel refreshed, so both always reflect the latest selection.
        checkClock();
        displayCurrentInitializerSettings();
    }

    void viewerAction(ViewerEvent ve)
    {
        String property = ve.getProperty();
        if (property.equals("addInitializer"))
        {
            model.addNewInitializer(model.getModuleData("Internal Oscillator"), "InitializerNew");
            model.getSelectedInitializer().setAdditionalSetting(EXTERNAL_CLOCK, DEFAULT_EXTERNAL_CLOCK);
        }
        else if (property.equals("removeInit"))
        {
            model.removeSelectedInitializer();
        }
        else if (property.equals("initializerChanged"))
        {
            // The panel sends the new index as an Integer; this only moves the model's selection.
            int selectedInitializerIndex = (Integer) ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
        }
        else if (property.equals("initializerNameChanged"))
        {
            model.setSelectedInitializerName(ve.getValue().toString());
        }
        else if (property.equals("initializerComment"))
        {
            model.setSelectedInitializerComment(ve.getValue().toString());
        }

        // Only switching the selected initializer needs no regeneration.
        if (!property.equals("initializerChanged"))
        {
            requestNeedsGeneration();
        }
    }


    void viewerSetting(ViewerEvent ve)
    {
        String property = ve.getProperty();
        if (property.equals(SYS_CLOCK_SELECT))
        {
            String value = (String) ve.getValue();
            // A clock-source change may add or drop the last SOSC user, so the secondary
            // oscillator pins are re-evaluated right away.
            model.updateSelectedInitializerByAlias(SYS_CLOCK_SELECT, value);

            handleSOSCPins();
        }
        else if (property.equals(INTERNAL_OSCILLATOR_SELECTION))
        {
            String value = (String) ve.getValue();
            model.updateSelectedInitializerByAlias(INTERNAL_OSCILLATOR_SELECTION, value);
        }
        else if (property.equals(SOFTWARE_SPLLEN))
        {
            String selection;
            
            String value = (String) ve.getValue();
            Initializer init = model.getSelectedInitializer();
            // Writes to whichever PLL alias this initializer carries, SPLLEN before PLLEN,
            // matching the lookup order in `isPLLEnabled()` and the display code.
            if (init.containsSetting(SOFTWARE_SPLLEN))
                selection = SOFTWARE_SPLLEN;
            else
                selection = SOFTWARE_PLLEN;
           model.updateSelectedInitializerByAlias(selection, value);
        }
        else if (property.equals(EXTERNAL_CLOCK))
        {
            String value = (String) ve.getValue();
            model.getSelectedInitializer().setAdditionalSetting(EXTERNAL_CLOCK, value);
        }
        else if (property.equals("configBit"))
        {
            // Updates pin reservations and the watchdog property for the changed bit, then
            // announces it by bit name to other listeners.
            ConfigurationBit configBit = (ConfigurationBit) ve.getValue();
            checkConfigBit(configBit);
            firePCGEvent("cfgBitChanged", configBit.getName(), null);
        }
        else if (property.equals("genConfBits"))
        {
            // The panel's value is stored as-is; `getSaveConfiguration()` later turns it into text
            // with `toString()`.
            model.setGlobalSetting("generateConfigBits", ve.getValue());
        }

        // Every setting event, recognised or not, marks the output as needing regeneration.
        requestNeedsGeneration();
    }
    
    void checkClock()
    {
        // Use the first initializer to determine current clock
        Initializer defaultInit = model.getInitializers().get(0);
        String oldClockString = model.getCurrentClockString();
        long oldClock = model.getCurrentClock();

        String clock;
        String scs = defaultInit.getOptionByAlias(SYS_CLOCK_SELECT);
        String oscCfgBitSelection = model.getConfigurationBitOption(CONFIG_BIT_OSCILLATOR);

        // The internal oscillator frequency is used when the clock source is INTOSC, or when it is
        // FOSC and the FOSC bit picks one of the three internal options; otherwise the external
        // clock string is used.
        if (scs.equals(INTERNAL_OSC) || (scs.equals("FOSC") && (oscCfgBitSelection.equals(INTERNAL_OSC) || oscCfgBitSelection.equals(INTERNAL_OSC_IO6) || oscCfgBitSelection.equals(INTERNAL_OSC_IO67))))
        {
            clock = defaultInit.getOptionByAlias(INTERNAL_OSCILLATOR_SELECTION);
        }
        else
        {
            clock = defaultInit.getAdditionalSettingOption(EXTERNAL_CLOCK);

            // If there is no external clock, we add one.
            if (null == clock)
            {
                defaultInit.setAdditionalSetting(EXTERNAL_CLOCK, DEFAULT_EXTERNAL_CLOCK);
                clock = DEFAULT_EXTERNAL_CLOCK;
            }
        }

        // Options such as 16MHz_INTOSC/4 carry a suffix after the "_"; only the
        // frequency before it is used, so everything from the "_" on is removed.
        clock = clock.replaceAll("_.*", "");

        // Split the number from the unit (Hz, kHz, MHz in any case)
        String number = clock.replaceAll("[aA-zZ]", "").replaceAll("\\s+", "");
        String multiplierString = clock.replaceAll("[0-9]", "").replaceAll("\\.", "").replaceAll("\\s+", "");

        float freq = Float.parseFloat(number);
        long multiplier;
        // Matched case-insensitively; any unit other than hz or khz, including MHz, is treated as
        // 1000000.
        if (multiplierString.toLowerCase(Locale.ENGLISH).contentEquals("hz"))
        {
            multiplier = 1;
        }
        else if (multiplierString.toLowerCase(Locale.ENGLISH).contentEquals("khz"))
        {
            multiplier = 1000;
        }
        else
        {
            multiplier = 1000000;
        }

        int pllMultiplier = 1;
        // On PIC18 the PLL rules are handled entirely by `getPllMultiplier()`. On other devices
        // the PLL only counts when the clock source is FOSC: with an internal FOSC option it needs
        // the PLL_POSSIBLE frequency, and with an external oscillator it always applies.
        if (isPIC18)
        {
            pllMultiplier = getPllMultiplier(defaultInit);
        }
        else
        {
        	/*
        	 *  If code reaches this point, then the device is not a PIC18
        	 */
        	if (scs.equals("FOSC"))
            {
                // Some 8-bits -- the external oscillator mode
                if ( oscCfgBitSelection.equals(INTERNAL_OSC) || oscCfgBitSelection.equals(INTERNAL_OSC_IO6) || oscCfgBitSelection.equals(INTERNAL_OSC_IO67) )
                {
                    if (defaultInit.getOptionByAlias(INTERNAL_OSCILLATOR_SELECTION).equals(PLL_POSSIBLE))
                    {
                        pllMultiplier = getPllMultiplier(defaultInit);
                    }
                }
                else
                {
                    pllMultiplier = getPllMultiplier(defaultInit);
                }
            }
        }
       
        
        // Example on a PIC18 with the PLL enabled: "16MHz_HFINTOSC/4" becomes "16MHz", so freq is
        // 16 and the multiplier is 1000000. With a PLL factor of 4, freq is 64, giving 64000000
        // and "64.0 MHz".
        freq = freq * pllMultiplier;

        // Rescales large numbers into a bigger unit, e.g. "4000 kHz" gives freq 4000 > 1000, so
        // freq becomes 4.0 with multiplier 1000000, shown as MHz.
        if (freq > 1000000)
        {
            freq = freq / 1000000;
            multiplier = (long)(multiplier * 1000000.0);
        }
        else if (freq > 1000)
        {
            freq = freq / 1000;
            multiplier = (long)(multiplier * 1000.0);
        }

        if (multiplier == 1000000)
        {
            multiplierString = "MHz";
        }
        else if (multiplier == 1000)
        {
            multiplierString = "KHz";
        }
        else
        {
            multiplierString = "Hz";
        }

        // Returns to whole hertz for the model, e.g. 4.0 × 1000000 = 4000000.
        long currentClock = (long)(freq * multiplier);
        String currentClockString = Float.toString(freq) + " " + multiplierString;

        model.setCurrentClockString(currentClockString, currentClock, "", 0L);
        // Listeners are notified only when the numeric value changes, not when only the text
        // differs.
        if (currentClock != oldClock)
        {
            firePCGEvent("clockChanged", model.getCurrentClockString(), oldClockString);
        }
    }
    
    void handleSOSCPins() {
        // if any initializer uses SOSC -- reserve the pins for SOSC.
        if (model.anyInitializerUsesByAlias(SYS_CLOCK_SELECT, SECONDARY_OSC))
        {
            if (null == sosco)
            {
                sosco = lockPin("SOSCO");
            }

            if (null == sosci)
            {
                sosci = lockPin("SOSCI");
            }
        }
        else
        {
            // The fields are cleared after unlocking, so a later SOSC selection locks the pins
            // again.
            unlockPin(sosco);
            unlockPin(sosci);
            sosco = null;
            sosci = null;
        }
    }
    
    /**
     * Builds the clock string shown for the selected initializer.
     * 
     * @return "8.0 MHz", etc.
     */
    String getClockString()
    {
        Initializer selectedInitializer = model.getSelectedInitializer();

        String clock;
        String scs = selectedInitializer.getOptionByAlias(SYS_CLOCK_SELECT);
        String oscCfgBitSelection = model.getConfigurationBitOption(CONFIG_BIT_OSCILLATOR);

        if (scs.equals(INTERNAL_OSC) || (scs.equals("FOSC") && (oscCfgBitSelection.equals(INTERNAL_OSC) || oscCfgBitSelection.equals(INTERNAL_OSC_IO6) || oscCfgBitSelection.equals(INTERNAL_OSC_IO67))))
        {
            clock = selectedInitializer.getOptionByAlias(INTERNAL_OSCILLATOR_SELECTION);
        }
        else
        {
            clock = selectedInitializer.getAdditionalSettingOption(EXTERNAL_CLOCK);

            // If there is no external clock, we add one.
            if (null == clock)
            {
                selectedInitializer.setAdditionalSetting(EXTERNAL_CLOCK, DEFAULT_EXTERNAL_CLOCK);
                clock = DEFAULT_EXTERNAL_CLOCK;
            }
        }

        // Options such as 16MHz_INTOSC/4 carry a suffix after the "_"; only the
        // frequency before it is used, so everything from the "_" on is removed.
        clock = clock.replaceAll("_.*", "");

        // Split the number from the unit (Hz, kHz, MHz in any case)
        String number = clock.replaceAll("[aA-zZ]", "").replaceAll("\\s+", "");
        String multiplierString = clock.replaceAll("[0-9]", "").replaceAll("\\.", "").replaceAll("\\s+", "");

        float freq = Float.parseFloat(number);
        // Here an int is used where `checkClock()` uses a long; the largest multiplier reached is
        // 1000000.
        int multiplier;
        if (multiplierString.toLowerCase(Locale.ENGLISH).contentEquals("hz"))
        {
            multiplier = 1;
        }
        else if (multiplierString.toLowerCase(Locale.ENGLISH).contentEquals("khz"))
        {
            multiplier = 1000;
        }
        else
        {
            multiplier = 1000000;
        }

        int pllMultiplier = 1;
        
        if (isPIC18)
        {
            pllMultiplier = getPllMultiplier(selectedInitializer);
        }
        else
        {        
	        if (scs.equals("FOSC"))
	        {
	            // Some 8-bits -- the external oscillator mode
	            if ( oscCfgBitSelection.equals(INTERNAL_OSC) || oscCfgBitSelection.equals(INTERNAL_OSC_IO6) || oscCfgBitSelection.equals(INTERNAL_OSC_IO67) )
	            {
	                if (selectedInitializer.getOptionByAlias(INTERNAL_OSCILLATOR_SELECTION).equals(PLL_POSSIBLE))
	                {
	                    pllMultiplier = getPllMultiplier(selectedInitializer);
	                }
	            }
	            else
	            {
	                pllMultiplier = getPllMultiplier(selectedInitializer);
	            }
	        }
        }
        
        freq = freq * pllMultiplier;

        if (freq > 1000000)
        {
            freq = freq / 1000000;
            multiplier = (int)(multiplier * 1000000.0);
        }
        else if (freq > 1000)
        {
            freq = freq / 1000;
            multiplier = (int)(multiplier * 1000.0);
        }

        if (multiplier == 1000000)
        {
            multiplierString = "MHz";
        }
        else if (multiplier == 1000)
        {
            multiplierString = "KHz";
        }
        else
        {
            multiplierString = "Hz";
        }

        String toAdd = "";
        if (hasPll && (pllMultiplier == 4))
        	toAdd = " (4x PLL)";
        
        return Float.toString(freq) + " " + multiplierString + toAdd;
    }
    
    int getPllMultiplier(Initializer init)
    {
    	// The PLL is treated as a fixed 4x multiplier; when it is not enabled the factor is 1,
    	// leaving the frequency unchanged.
    	return isPLLEnabled(init) ? 4 : 1;
    }

    protected void checkConfigBit(ConfigurationBit configBit)
    {
        // Either watchdog bit name publishes "useWatchdog" to the manager; any selected option
        // other than "OFF" counts as watchdog on.
        if (configBit.getName().equals(CONFIG_BIT_WDT) || configBit.getName().equals(CONFIG_BIT_WDTEN))
        {
            String selectedSetting = configBit.getSelectedOptionName();
            if (selectedSetting.equals(OFF))
            {
                PCGManager.getManager().putProperty("useWatchdog", false, null);
            }
            else
            {
                PCGManager.getManager().putProperty("useWatchdog", true, null);
            }
        }

        // Runs for every bit, not just watchdog bits, so pin reservations follow each bit change.
        handleConfigurationBitPin(configBit);
    }
    
    protected boolean isPLLEnabled(Initializer init)
    {
    	boolean retVal = false;
    	
    	// Without a PLL setting on the device the result is always false.
    	if (hasPll)
    	{
	        ManagerData managerData = model.getManagerData();
	
	        String configBitSelection;
	        // Prefers the PLLEN configuration bit and falls back to PLLCFG, mirroring how hasPll
	        // was derived.
	        if (managerData.containsSetting(CONFIG_BIT_PLL))
	            configBitSelection = model.getConfigurationBitOption(CONFIG_BIT_PLL);
	        else
	            configBitSelection = model.getConfigurationBitOption(CONFIG_BIT_PLLCFG);
	        
	        String selection;
	        if (init.containsSetting(SOFTWARE_SPLLEN))
	            selection = init.getOptionByAlias(SOFTWARE_SPLLEN);
	        else
	            selection = init.getOptionByAlias(SOFTWARE_PLLEN);
	        
	        // On PIC18 the software choice "enabled" always turns the PLL on, while the hardware
	        // bit ON counts only when FOSC is not an internal option. E.g. FOSC INTIO67 with
	        // PLLCFG ON and SPLLEN disabled gives false.
	        if (isPIC18)
	        {
	            String conf = model.getConfigurationBitOption(CONFIG_BIT_OSCILLATOR);
	
	            boolean usingInternal = conf.equals(INTERNAL_OSC) || conf.equals(INTERNAL_OSC_IO6) || conf.equals(INTERNAL_OSC_IO67);
	
	            retVal |= (null != selection) && selection.equals("enabled");
	            
	            if (!usingInternal)
	            {
	                retVal |= (null != configBitSelection) && configBitSelection.equals(ON);
	            }
	        }
	        else
	        {
	            // On other devices either the hardware bit or the software choice enables the PLL,
	            // but the result is then forced false unless the clock source is FOSC.
	            retVal |= (null != configBitSelection) && configBitSelection.equals(ON);
	            retVal |= (null != selection) && selection.equals("enabled");
	            retVal &= init.getOptionByAlias(SYS_CLOCK_SELECT).equals("FOSC");
	        }
    	}
        
        return retVal;
    }
    
   
    private void displayCurrentInitializerSettings()
    {
        // Handles three clock sources: internal oscillator, secondary oscillator and FOSC, where
        // FOSC follows the configuration bit. Any other clock source leaves the clock fields of
        // the panel unchanged.
        viewer.setSelectedInitializer(model.getSelectedInitializerIndex());
        Initializer init = model.getSelectedInitializer();
        String selection;
        String scs = init.getOptionByAlias(SYS_CLOCK_SELECT);
        if (scs.equals(INTERNAL_OSC))
        {
            viewer.enableInternalClock(scs, init.getOptionByAlias(INTERNAL_OSCILLATOR_SELECTION));
        }
        else if (scs.equals(SECONDARY_OSC))
        {
            viewer.enableExternalClock(init.getAdditionalSettingOption(EXTERNAL_CLOCK));
        }
        else if (scs.equals("FOSC"))
        {
            String conf = model.getConfigurationBitOption(CONFIG_BIT_OSCILLATOR);
            if (conf.equals(INTERNAL_OSC) || conf.equals(INTERNAL_OSC_IO6) || conf.equals(INTERNAL_OSC_IO67))
            {
                viewer.enableInternalClock(scs, init.getOptionByAlias(INTERNAL_OSCILLATOR_SELECTION));
            }
            else
            {
                viewer.enableExternalClock(init.getAdditionalSettingOption(EXTERNAL_CLOCK));
            }
        }

        // Depending on system setting, we will either display the hardware status of the PLL, or
        // the user's software choice.
        if (hasPll)
        {
	        ManagerData managerData = model.getManagerData();
	        String pll;
	        if (managerData.containsSetting(CONFIG_BIT_PLL))
	            pll = model.getConfigurationBitOption(CONFIG_BIT_PLL);
	        else
	            pll = model.getConfigurationBitOption(CONFIG_BIT_PLLCFG);
	
	        if (init.containsSetting(SOFTWARE_SPLLEN))
	            selection = init.getOptionByAlias(SOFTWARE_SPLLEN);
	        else
	            selection = init.getOptionByAlias(SOFTWARE_PLLEN);
	
	        String conf = model.getConfigurationBitOption(CONFIG_BIT_OSCILLATOR);
	        boolean usingInternal = conf.equals(INTERNAL_OSC) || conf.equals(INTERNAL_OSC_IO6) || conf.equals(INTERNAL_OSC_IO67);
	        
	        // On PIC18 with an internal FOSC option the hardware bit is ignored, so the software
	        // PLL stays editable. Elsewhere a hardware PLL set ON disables the software control
	        // and shows it off; otherwise the software choice is shown and editable.
	        if (isPIC18 && usingInternal)
	        {
	            viewer.enableSoftPLL(true, selection.equals("enabled"));
	        }
	        else if (pll.equals(ON))
	        {
	            viewer.enableSoftPLL(false, false);
	        }
	        else
	        {
	            viewer.enableSoftPLL(true, selection.equals("enabled"));
	        }
        }

        // Shows the selected initializer's clock, which can differ from the model's current clock,
        // because that one always follows the first initializer.
        viewer.setCurrentClock(getClockString());
    }
}
