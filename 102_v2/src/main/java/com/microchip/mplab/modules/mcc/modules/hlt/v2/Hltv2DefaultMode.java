/*
 * Backs the configuration screen of a hardware limit timer in timer mode. It keeps a list of
 * initializers, each a full set of register options plus extra text settings, shows the selected
 * one in the viewer, and recomputes derived values whenever an input changes. Viewer events arrive
 * through viewerChanged, which sends actions to viewerAction and setting edits to viewerSetting;
 * clock changes arrive through pcgSettingChanged. Each path converts between the HLTPR reload
 * count and a period string with a unit, using computeTimerPeriod, computeTickerPeriod and
 * computeTimerReloadValue, and fires module events carrying the new reload, prescaler or
 * frequency. The handlers dereference the viewer that enableMode creates, so they rely on
 * enableMode having run, and cleanUp drops that viewer again.
 */
package com.microchip.mplab.modules.mcc.modules.hlt.v2;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.List;

/**
 * As a ViewerEventListener it receives edits from the viewer it builds. As a ModuleEventListener
 * it receives moduleChanged, which does nothing. PCG clock events reach pcgSettingChanged once
 * additionalActions registers the mode with the manager.
 */
public class Hltv2DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {

    /**
     * Created by enableMode and set back to null by cleanUp.
     */
    private Hltv2DefaultViewer viewer;
    /**
     * Holds the initializers, the selection index, interrupt use and the ticker factor; it is
     * created once in the constructor and never replaced.
     */
    private Hltv2DefaultConfigurationModel model;
    /**
     * Set by codeGenerationSuccessful; a later viewer change clears it and puts the module back on
     * the generate list.
     */
    private boolean codeGenerated;
    /**
     * The scaler aliases hold ratio text such as "1:8", and every reader strips the "1:" to get
     * the divisor, here 8.
     */
    public static final String TIMER_PRESCALER = "HCKPS";
    public static final String TIMER_POSTSCALER = "HOUTPS";
    public static final String TIMER_ON = "HON";
    /**
     * Upper bound for the HLTPR reload count. Reload values are clamped to it, and the longest
     * period is computed from it, while the shortest period uses 0.
     */
    public static final int MAX_RELOAD_VALUE = 255;
    public static final int MIN_RELOAD_VALUE = 0;
    
    public static final String RELOAD_CHANGED = "reloadChanged";
    public static final String PERIOD_CHANGED = "periodChanged";
    public static final String TICKER_CHANGED = "tickerChanged";
    /**
     * HLTMR is seeded with hexadecimal text, whereas HLTPR holds plain decimal text that
     * Integer.parseInt reads throughout.
     */
    public static final String TIMER_RELOAD_VALUE = "HLTMR";
    public static final String TIMER_RELOAD_VALUE_PR = "HLTPR";
    /**
     * These keys name additional settings stored beside the register options in an initializer:
     * the displayed period and ticker factor here, the limits and timer start further down.
     */
    public static final String TIMER_PERIOD_VALUE = "period";
    public static final String TIMER_TICKER_VALUE = "ticker";
    public static final String TIMER_INTERRUPT_ENABLE = "HLTMRIE";
    public static final String TIMER_INTERRUPT_FLAG = "HLTMRIF";
    /**
     * Set true after a typed period is turned into a reload value, and false after a direct reload
     * or ticker edit.
     */
    public boolean periodChanged = false;
    public static final String PR_CHANGED =  "prchanged";
    public static final String PRESCALER_CHANGED = "prescalerchanged";
    public static final String POSTSCALER_CHANGED = "postscalerchanged";
    public static final String FREQUENCY_CHANGED = "frequencychanged";
    public static final String MIN_PERIOD = "minPeriodChanged";
    public static final String MAX_PERIOD = "maxPeriodChanged";
    public static final String INTERRUPT_NAME = "HLTMRI";
    public static final String INTERRUPT_DISPLAY = "Hardware Limit Timer Overflow Interrupt";
    /**
     * Last frequency string computed by addNewInitializer or enableMode.
     */
    public String timerFrequency;
    public static final String TIMER_START = "timerstart";
    
    //external reset
    public static final String HLT_RESET_SRC = "HERS";
    public static final String HLT_RISING_SENSITIVITY = "HRES";
    public static final String HLT_FALLING_SENSITIVITY = "HFES";
    public static final String HLT_RISING_RESET = "HREREN";
    public static final String HLT_FALLING_RESET = "HFEREN";
    public static final int ALERT_ID_HERS = 0;
    public static final String ALERT_MESSAGE_HERS =
            "Please enable and configure the module selected as External Reset Source.";
    
    /**
     * Record whether the module data has the rising and falling sensitivity settings; when a
     * setting is absent, null is handed to the viewer in its place.
     */
    private boolean hasRisingSense;
    private boolean hasFallingSense;

    public Hltv2DefaultMode(Module moduleBase) {
        super(moduleBase, "Timer Mode");

        // The regex removes every character it lists, letters among them, so a module name such as
        // "HLT2" leaves "2" as the model's second argument.
        this.model = new Hltv2DefaultConfigurationModel("Default", this.getModuleName().replaceAll("[aA-zZ]",""));
        hasRisingSense = moduleBase.getModuleData().containsSettingByAlias(HLT_RISING_SENSITIVITY);
        hasFallingSense = moduleBase.getModuleData().containsSettingByAlias(HLT_FALLING_SENSITIVITY);
    }

    @Override
    public String pinAllocated(Pin p) {
        return null;
    }

    @Override
    public void pinDeallocated(Pin p) {
    }

    /**
     * Builds an initializer that holds every register's interface, appends it to the model,
     * selects it, and writes defaults: 1:1 scalers, reload 255, TIMER_START "enabled", and the
     * period, minimum and maximum strings. It also fires PR_CHANGED, FREQUENCY_CHANGED and
     * PRESCALER_CHANGED, and reports or clears the external-reset alert. reloadConfiguration
     * overwrites these defaults afterwards.
     */
    private Initializer addNewInitializer(String name) {
        final Initializer init = new Initializer(name);
        ModuleData moduleData = super.getModuleData();

        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
        while (registersIterator.hasNext()) {
            init.add((registersIterator.next()).getRegisterInterface());
        }
        model.addInitializer(init);
        // The new initializer is the last in the list, so index size−1 selects it.
        model.setSelectedInitializer(this.model.getInitializers().size() - 1);
        init.setOptionByAlias(Hltv2DefaultMode.TIMER_PRESCALER, "1:1");
        init.setOptionByAlias(Hltv2DefaultMode.TIMER_POSTSCALER, "1:1");

        // Computed only after both scalers are set, because computeTimerPeriod parses them from
        // this initializer. With a 16 MHz system clock (4 MHz timer clock) and 1:1 scalers, reload
        // 255 gives 256 steps of 0.25 us, shown as "64.0 us".
        final String initialTimerPeriod =                          
                this.computeTimerPeriod(init, Hltv2DefaultMode.MAX_RELOAD_VALUE); 

        init.setOptionByAlias(Hltv2DefaultMode.TIMER_RELOAD_VALUE, "0x0");
        init.setOptionByAlias(Hltv2DefaultMode.TIMER_RELOAD_VALUE_PR, "255");
        this.fireModuleEvent(Hltv2DefaultMode.PR_CHANGED, "255",null);
        init.setAdditionalSetting(Hltv2DefaultMode.TIMER_PERIOD_VALUE,initialTimerPeriod);
        init.setAdditionalSetting(Hltv2DefaultMode.TIMER_START, "enabled");
        
        // The minimum uses reload 0 and the maximum reload 255; at the 4 MHz timer clock above
        // they read "250.0 ns" and "64.0 us".
        final String minTimerPeriod = this.computeTimerPeriod(init, 0);
        init.setAdditionalSetting(Hltv2DefaultMode.MIN_PERIOD,minTimerPeriod);
        final String maxTimerPeriod = this.computeTimerPeriod(init, MAX_RELOAD_VALUE);
        init.setAdditionalSetting(Hltv2DefaultMode.MAX_PERIOD ,maxTimerPeriod);
        
        // Prescale 1, postscale 1 and reload 255 give clock/4 ÷ 512, which matches the defaults
        // just written.
        this.timerFrequency = this.computeTimerFrequencyDiv2(1, 1, 255);
        this.fireModuleEvent(Hltv2DefaultMode.FREQUENCY_CHANGED,this.timerFrequency, null);
        this.fireModuleEvent(Hltv2DefaultMode.PRESCALER_CHANGED,"1:1", null);
        
        //external reset
        if (!init.getOptionByAlias(HLT_RESET_SRC).contains("disabled")) {
            this.reportAlert(ALERT_ID_HERS, ALERT_MESSAGE_HERS);
        } else {
            this.removeAlert(ALERT_ID_HERS);
        }
        
        return init;
    }

    /**
     * Pushes the selected initializer's values to the viewer under its index. The sensitivity
     * arguments are null on devices whose module data lacks those settings.
     */
    private void displayCurrentInitializerSettings() {
        final int selectedInitializerIndex = this.model.getSelectedInitializerIndex();
        final Initializer initializer = this.model.getSelectedInitializer();

        this.viewer.displayCurrentInitializerSettings(selectedInitializerIndex,
                initializer.getOptionByAlias(Hltv2DefaultMode.TIMER_PRESCALER),
                initializer.getOptionByAlias(Hltv2DefaultMode.TIMER_POSTSCALER),
                initializer.getOptionByAlias(Hltv2DefaultMode.TIMER_RELOAD_VALUE_PR),
                initializer.getAdditionalSettingOption(Hltv2DefaultMode.TIMER_PERIOD_VALUE),
                initializer.getAdditionalSettingOption(Hltv2DefaultMode.MIN_PERIOD),
                initializer.getAdditionalSettingOption(Hltv2DefaultMode.MAX_PERIOD),
                initializer.getAdditionalSettingOption(TIMER_START),
                
                //external reset
                initializer.getOptionByAlias(HLT_RESET_SRC),
                this.hasRisingSense ? initializer.getOptionByAlias(HLT_RISING_SENSITIVITY) : null,
                this.hasFallingSense ? initializer.getOptionByAlias(HLT_FALLING_SENSITIVITY) : null,
                initializer.getOptionByAlias(HLT_RISING_RESET),
                initializer.getOptionByAlias(HLT_FALLING_RESET)
                );
    }

    
    /*
     * Module Configurator methods
     */
    @Override
    public ModeContainer getViewer() {
        return this.viewer;
    }

    /**
     * Guarantees that one initializer exists, selects index 0, and builds the viewer from the
     * module's setting lists and that initializer. It then recomputes the period, limits, ticker
     * period and frequency from the stored options, so they follow the current clock rather than
     * the saved text.
     */
    @Override
    public void enableMode() {
        final ModuleData data = super.getModuleData();

        // When the model already holds initializers, such as ones added by reloadConfiguration, no
        // default initializer is added.
        if (this.model.getInitializers().isEmpty()) {
            addNewInitializer("InitializerDefault");
        }

        final Initializer initializer = this.model.setSelectedInitializer(0);

        this.viewer = new Hltv2DefaultViewer(this.model.getInitializers(),
                data.getSettingByAlias(Hltv2DefaultMode.TIMER_PRESCALER),
                data.getSettingByAlias(Hltv2DefaultMode.TIMER_POSTSCALER),
                this.model.getUseInterrupt(),
                initializer.getOptionByAlias(Hltv2DefaultMode.TIMER_RELOAD_VALUE_PR),
                initializer.getAdditionalSettingOption(Hltv2DefaultMode.TIMER_PERIOD_VALUE),
                
                //external reset
                data.getSettingByAlias(HLT_RESET_SRC),
                this.hasRisingSense ? data.getSettingByAlias(HLT_RISING_SENSITIVITY) : null,
                this.hasFallingSense ? data.getSettingByAlias(HLT_FALLING_SENSITIVITY) : null
                );
        
        //external reset
        if (!initializer.getOptionByAlias(HLT_RESET_SRC).contains("disabled")) {
            this.reportAlert(ALERT_ID_HERS, ALERT_MESSAGE_HERS);
        } else {
           this.removeAlert(ALERT_ID_HERS);
        }
        

        // HLTPR must hold decimal text; a non-numeric value throws NumberFormatException here.
        int reload = Integer.parseInt(initializer.getOptionByAlias(Hltv2DefaultMode.TIMER_RELOAD_VALUE_PR));

        this.viewer.setReloadValue(initializer.getOptionByAlias(Hltv2DefaultMode.TIMER_RELOAD_VALUE_PR));
        this.fireModuleEvent(Hltv2DefaultMode.PRESCALER_CHANGED,
               initializer.getOptionByAlias(Hltv2DefaultMode.TIMER_PRESCALER),null);
        // Recomputed from the current clock instead of reusing the stored period string.
        String callback = this.computeTimerPeriod(initializer, reload);
            
        initializer.setAdditionalSetting(Hltv2DefaultMode.TIMER_PERIOD_VALUE,callback);
        this.viewer.setTimerPeriod(callback);
        String minTimerPeriod = this.computeTimerPeriod(initializer, 0);
        initializer.setAdditionalSetting(Hltv2DefaultMode.MIN_PERIOD,minTimerPeriod);
        this.viewer.setMinTimerPeriod(minTimerPeriod);
        String maxTimerPeriod = this.computeTimerPeriod(initializer, MAX_RELOAD_VALUE);
        initializer.setAdditionalSetting(Hltv2DefaultMode.MAX_PERIOD,maxTimerPeriod);
        this.viewer.setMaxTimerPeriod(maxTimerPeriod);
        // lastPeriod receives the period in seconds as Double.toString text, and viewerAction
        // compares edited period text against it.
        this.viewer.lastPeriod = Double.toString(this.checkNewTimerPeriod(callback));
        
        this.viewer.lastReloadValue = reload;
        
         // The ticker display is refreshed only when interrupts are in use and a ticker factor is
         // stored, because an empty factor cannot be parsed.
         if (this.model.getUseInterrupt() && !model.getTickerFactor().isEmpty()){
            this.viewer.setTickerFactor(this.model.getTickerFactor());
            callback = this.computeTickerPeriod(initializer, Integer.parseInt(this.model.getTickerFactor()));
            this.viewer.setTickerPeriod(callback);
        }
         
        // Stripping "1:" turns ratio text such as "1:4" into the divisor 4 that
        // computeTimerFrequencyDiv2 expects.
        this.timerFrequency = this.computeTimerFrequencyDiv2(Integer.parseInt(
            initializer.getOptionByAlias(Hltv2DefaultMode.TIMER_PRESCALER).replaceAll("1:", "")),
            Integer.parseInt(initializer.getOptionByAlias(Hltv2DefaultMode.TIMER_POSTSCALER).replaceAll("1:","")), 
            reload);
            this.fireModuleEvent(Hltv2DefaultMode.FREQUENCY_CHANGED,this.timerFrequency,null);
                
        this.viewer.setName(this.getModuleName());
        // The mode starts listening only after the viewer has been filled in.
        this.viewer.addViewerListener(this);

        this.displayCurrentInitializerSettings();
    }

    @Override
    public void additionalActions() {
        // Registering with the PCG manager routes clock changes to pcgSettingChanged. The mode is
        // also queued for generation and asks for focus.
        final PCGManager manager = PCGManager.getManager();
        manager.addPCGListener(this);
        this.addToGenerateList();
        this.needsFocus();
    }

    @Override
    public void cleanUp() {
        // The null checks let cleanUp run even when enableMode never created a viewer. Interrupt
        // sources are removed only when the model says interrupts are in use.
        if (model != null) {
            if (model.getUseInterrupt()) {
                this.removeAllInterrupts();
            }
            this.model.cleanUp();
        }
        if (viewer != null) {
            this.viewer.removeViewerListener(this);
            this.viewer.cleanUp();
            this.viewer = null;
        }

        final PCGManager manager = PCGManager.getManager();
        manager.removePCGListener(this);
    }

    @Override
    public SaveConfigurationData getSaveConfiguration() {
        // Two extra settings are saved beside the initializers: the interrupt flag as "true" or
        // "false", and the ticker factor text. reloadConfiguration reads the same two keys back.
        final SaveConfigurationData retVal = new SaveConfigurationData(this.model.getInitializers());
        retVal.addSetting(Hltv2DefaultMode.INTERRUPT_NAME, Boolean.toString(this.model.usesInterrupt(Hltv2DefaultMode.INTERRUPT_NAME)));
        retVal.addSetting(Hltv2DefaultMode.TIMER_TICKER_VALUE, this.model.getTickerFactor());
        return retVal;
    }

    @Override
    public String getConfigurationDescription() {
        return this.getModeName();
    }

    @Override
    public void codeGenerationSuccessful() {
        // Leaving the generate list and setting the flag lets the next viewer change re-queue the
        // module.
        this.removeFromGenerateList();
        this.codeGenerated = true;
    }

    /**
     * A failed generation leaves the flag and the generate list as they were.
     */
    @Override
    public void codeGenerationFailed() {
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    /**
     * Rebuilds each saved initializer by adding a default one and overwriting its options and
     * additional settings with the saved values. It then restores interrupt use and the ticker
     * factor and claims the saved pins. Always returns null.
     */
    @Override
    public String reloadConfiguration(ReloadModuleData newConfiguration) {
        final Iterator<ReloadModuleData.ReloadedInitializer> initializers = newConfiguration.getInitializersIterator();

        while (initializers.hasNext()) {
            final ReloadModuleData.ReloadedInitializer clone = initializers.next();

            // add a new initializer in the model...
            String initName = clone.getName();
            // A missing or empty saved name falls back to "InitializeNew".
            initName = (initName != null && !initName.isEmpty()) ? initName : ("InitializeNew");
            final Initializer init = this.addNewInitializer(initName);

            init.setComment(clone.getComment());

            // fix all the settings to match the saved config...
            final Iterator<String> settings = clone.getSettings();
            while (settings.hasNext()) {
                final String settingName = settings.next();
                // Copying overwrites the defaults that addNewInitializer has just written.
                init.setOption(settingName, clone.getOption(settingName));

                // contains rather than equals matches any setting name that includes the alias. A
                // matching prescaler or HLTPR value is announced again, so listeners see the
                // reloaded value instead of the default.
                if (settingName.contains(Hltv2DefaultMode.TIMER_PRESCALER)) {
                    this.fireModuleEvent(Hltv2DefaultMode.PRESCALER_CHANGED,init.getOption(settingName),null);
                } else if (settingName.contains(Hltv2DefaultMode.TIMER_RELOAD_VALUE_PR)) {
                    String value = init.getOption(settingName);
                    this.fireModuleEvent(Hltv2DefaultMode.PR_CHANGED, value,null);
                }
            }

            // Additional settings such as the period text, limits, ticker and timer start are
            // copied verbatim; enableMode later recomputes the period and the limits.
            final Iterator<String> additionalSettings = clone.getAdditionalSettings();
            while (additionalSettings.hasNext()) {
                final String settingName = additionalSettings.next();
                final String settingValue = clone.getAdditionalSetting(settingName);
                init.setAdditionalSetting(settingName, settingValue);
            }

        }
        final String otherSettingOption = newConfiguration.getOtherSettingOption(Hltv2DefaultMode.INTERRUPT_NAME);
        final String ticker = newConfiguration.getOtherSettingOption(Hltv2DefaultMode.TIMER_TICKER_VALUE);
        int tickerFactor = 0;
        // A null or empty ticker leaves the factor at 0; non-numeric text throws
        // NumberFormatException.
        if (ticker != null && !ticker.isEmpty()){
            tickerFactor =Integer.parseInt(ticker);
        }

        // The ticker factor is kept only when the interrupt was saved as "true"; otherwise it is
        // forced to 0.
        if (otherSettingOption != null && otherSettingOption.equals("true")) {
            this.addToIntSrcList(Hltv2DefaultMode.INTERRUPT_NAME, Hltv2DefaultMode.INTERRUPT_DISPLAY, null);
        } else {
            tickerFactor = 0;
        }
        model.setTickerFactor(tickerFactor);

        final Iterator<ReloadModuleData.ReloadedPin> resources = newConfiguration.getReloadedPinsIterator();
        while (resources.hasNext()) {
            // Each saved pin is requested again for this module and set up as an analog input with
            // starting value false, with the weak pull-up switched off where the pin has one.
            final ReloadModuleData.Resource pinName = (ReloadModuleData.Resource) resources.next();
            final Pin pin = PCGManager.getManager().requestPin(pinName.getName(), this.moduleBase);

            pin.setDigital(false);
            pin.setDirection(Pin.INPUT);
            pin.setStartingValue(false);
            if (pin.hasWpu()) {
                pin.enableWpu(false);
            }
        }
        return null;
    }

    @Override
    public String getCTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/hlt/v2/templates/template_c.c";
    }

    @Override
    public String getHTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/hlt/v2/templates/template_h.h";
    }

    /**
     * Handles only "clockChanged"; any other event type is ignored.
     */
    @Override
    public void pcgSettingChanged(PCGEvent pe) {
        if (pe.getEventType().equals("clockChanged")) {
            final List<Initializer> initializers = this.model.getInitializers();

            // Each initializer's period is recomputed from its own HLTPR and scalers and stored.
            // The viewer's limits are overwritten on every pass, so after the loop they show the
            // last initializer's values, and each pass redisplays its initializer by index.
            for (int i = 0; i < initializers.size(); i++) {
                Initializer init = initializers.get(i);
                int reload = Integer.parseInt(init.getOptionByAlias(Hltv2DefaultMode.TIMER_RELOAD_VALUE_PR));
                String callback = this.computeTimerPeriod(init, reload);
                init.setAdditionalSetting(Hltv2DefaultMode.TIMER_PERIOD_VALUE, callback);
                
                String minTimerPeriod = this.computeTimerPeriod(init, 0);
                this.viewer.setMinTimerPeriod(minTimerPeriod);
                String maxTimerPeriod = this.computeTimerPeriod(init, MAX_RELOAD_VALUE);
                this.viewer.setMaxTimerPeriod(maxTimerPeriod);
                
                String prescaler = init.getOptionByAlias(Hltv2DefaultMode.TIMER_PRESCALER);
                String postscaler = init.getOptionByAlias(Hltv2DefaultMode.TIMER_POSTSCALER);
                
                this.fireModuleEvent(Hltv2DefaultMode.PR_CHANGED, Integer.toString(reload),null);
        
                this.viewer.displayCurrentInitializerSettings(i, prescaler,postscaler, 
                    Integer.toString(reload),                     
                    init.getAdditionalSettingOption(Hltv2DefaultMode.TIMER_PERIOD_VALUE), 
                    minTimerPeriod, maxTimerPeriod,
                    init.getAdditionalSettingOption(TIMER_START), 
                    //external reset
                    init.getOptionByAlias(HLT_RESET_SRC), 
                    init.getOptionByAlias(HLT_RISING_SENSITIVITY),
                    init.getOptionByAlias(HLT_FALLING_SENSITIVITY),
                    init.getOptionByAlias(HLT_RISING_RESET),
                    init.getOptionByAlias(HLT_FALLING_RESET));
                
                // Frequency events fire only when the model's instance number is "2"; viewerAction
                // and viewerSetting apply the same test.
                if (this.model.getInstanceNumber().equals("2")){
                    
                    String freq = computeTimerFrequencyDiv2(Integer.parseInt(prescaler.replaceAll("1:", "")),
                            Integer.parseInt(postscaler.replaceAll("1:","")), reload);
                    this.fireModuleEvent(FREQUENCY_CHANGED, freq, null);
                }

            }
            // Derived values have changed, so the module is queued for regeneration.
            this.addToGenerateList();
            this.needsFocus();
        }
    }

    /**
     * Action events go to viewerAction. Setting events go to viewerSetting, except "interrupt",
     * which is handled here by adding or removing the overflow interrupt source.
     */
    @Override
    public void viewerChanged(ViewerEvent ve) {
        final String property = ve.getProperty().toString();
        final String type = ve.getType();
        if (type.equals("action")) {
            viewerAction(ve);
        } else if (type.equals("setting")) {
            if (property.equals("interrupt")){
                if (ve.getValue().equals("enabled")){
                    this.addToIntSrcList(Hltv2DefaultMode.INTERRUPT_NAME, Hltv2DefaultMode.INTERRUPT_DISPLAY, null);
                } else {
                    this.removeFromIntSrcList(Hltv2DefaultMode.INTERRUPT_NAME);
                }
            } else {
                viewerSetting(ve);
            }
        }

        // Switching initializers changes no configuration, so only other changes mark generated
        // code as stale and queue regeneration.
        if (this.codeGenerated && !property.equals("initializerChanged")) {
            this.codeGenerated = false;
            this.addToGenerateList();
        }
    }

    /**
     * Handles list actions (add, remove, select, rename, comment) and the two edits that change
     * HLTPR: a typed reload count and a typed period.
     */
    private void viewerAction(ViewerEvent ve) {

        final String property = ve.getProperty().toString();

        if (property.equals("addInitializer")) {
            // getInitializerUniqueName derives a name from "InitializerNew" that the existing list
            // does not already use. addNewInitializer already selects the new entry, and the next
            // lines select it again.
            this.addNewInitializer(Initializer.getInitializerUniqueName("InitializerNew",this.model.getInitializers()));
            final int selectedInitializer = this.model.getInitializers().size() - 1;
            this.model.setSelectedInitializer(selectedInitializer);
            this.displayCurrentInitializerSettings();
            // computeTickerPeriod reads HLTPR from the selected initializer, so the selection must
            // already point at the new one.
            if (this.model.getUseInterrupt()) {
                String callback = this.computeTickerPeriod(this.model.getSelectedInitializer(), this.model.tickerFactor);
                viewer.setTickerPeriod(callback);
            }
        } else if (property.equals("removeInit")) {
            this.model.removeSelectedInitializer();
            this.displayCurrentInitializerSettings();
        } else if (property.equals("initializerChanged")) {
            // The event value must be an Integer index; a value of another type throws
            // ClassCastException.
            int selectedInitializerIndex = (Integer) ve.getValue();
            this.model.setSelectedInitializer(selectedInitializerIndex);

            this.displayCurrentInitializerSettings();
            if (this.model.getUseInterrupt()) {
                // getTickerFactor must hold integer text here. The factor is written back to the
                // model and stored in the newly selected initializer.
                Integer factor = Integer.parseInt(this.model.getTickerFactor());
                this.model.setTickerFactor(factor);
                this.model.getSelectedInitializer().setAdditionalSetting(Hltv2DefaultMode.TIMER_TICKER_VALUE, factor.toString());
                String callback = this.computeTickerPeriod(this.model.getSelectedInitializer(), factor);
                viewer.setTickerPeriod(callback);
            }

        } else if (property.equals("initializerNameChanged")) {
            this.model.setSelectedInitializerName(ve.getValue().toString());
            
            
        } else if (property.equals("initializerComment")) {
            this.model.setSelectedInitializerComment(ve.getValue().toString());
        } else if (property.equals("reloadChanged")) { // use for Reload Value
            // The value must be decimal integer text. It is stored in HLTPR before the ticker
            // update below, because computeTickerPeriod reads the reload from the selected
            // initializer.
            final String newVal = (String)ve.getValue();
            int reload = Integer.parseInt(newVal);
            
            this.model.getSelectedInitializer().setOptionByAlias(Hltv2DefaultMode.TIMER_RELOAD_VALUE_PR, newVal);
            String callback = this.computeTimerPeriod(this.model.getSelectedInitializer(), reload);
            this.viewer.setTimerPeriod(callback);
            this.periodChanged = false;
            PCGManager.getManager().getClockFrequency();
            final String instanceNumber = this.model.getInstanceNumber();
            if (instanceNumber.equals("2")) {                
                int prescaler = Integer.parseInt(this.model.getSelectedInitializer().getOptionByAlias(Hltv2DefaultMode.TIMER_PRESCALER).replaceAll("1:", ""));
                int postscaler = Integer.parseInt(this.model.getSelectedInitializer().getOptionByAlias(Hltv2DefaultMode.TIMER_POSTSCALER).replaceAll("1:", ""));
                    String frequency = computeTimerFrequencyDiv2(prescaler, postscaler, reload);
                    this.fireModuleEvent(Hltv2DefaultMode.FREQUENCY_CHANGED, frequency, null);
               
            }
            
            // This branch asks the viewer for the interrupt state, whereas enableMode and the list
            // actions ask the model.
            if (this.viewer.getInterruptState()){
                Integer factor = Integer.parseInt(this.model.getTickerFactor());
                this.model.setTickerFactor(factor);
                this.model.getSelectedInitializer().setAdditionalSetting(Hltv2DefaultMode.TIMER_TICKER_VALUE, factor.toString());
                String tickerCallback = this.computeTickerPeriod(this.model.getSelectedInitializer(), factor);
                viewer.setTickerPeriod(tickerCallback);
            }
            String value = Integer.toString(reload);
            this.fireModuleEvent(PR_CHANGED, value,null);
            this.model.getSelectedInitializer().setAdditionalSetting(Hltv2DefaultMode.TIMER_PERIOD_VALUE, callback);
            
        } else if (property.equals(PERIOD_CHANGED)) {   // use for Period Value
            // Spaces are stripped from both texts, so "64.0 us" and "64.0us" count as unchanged
            // and nothing is recomputed.
            String oldVal = viewer.lastPeriod.replaceAll(" ", "");
            String newVal = ((String)ve.getValue()).replaceAll(" ", "");
            if (!newVal.equals(oldVal)) {
                
                // checkNewTimerPeriod returns seconds, or -1 when the text has no recognized unit
                // or number. When the minimum is valid, such text falls below it and is replaced
                // by the viewer's minimum string.
                double desiredPeriod  = checkNewTimerPeriod(newVal);
                double min = checkNewTimerPeriod(viewer.getMinPeriod());
                double max = checkNewTimerPeriod(viewer.getMaxPeriod());
                // Out-of-range entries are clamped to the viewer's limit texts, and newVal takes
                // that text so the conversion works on it.
                if (desiredPeriod < min) {
                    desiredPeriod = min;
                    viewer.setPeriodValue(viewer.getMinPeriod());
                    newVal = viewer.getMinPeriod();
                } else if (desiredPeriod > max) {
                    desiredPeriod = max;
                    viewer.setPeriodValue(viewer.getMaxPeriod());
                    newVal = viewer.getMaxPeriod();
                }
                
                    // convert the period to seconds
                    if (newVal.contains("ns")) {
                        double value = Double.parseDouble(newVal.replaceAll("ns", "").replaceAll(" ", ""));
                        value = value/1e9;
                        newVal = Double.toString(value);
                    } else if (newVal.contains("us")) {
                        double value = Double.parseDouble(newVal.replaceAll("us", "").replaceAll(" ", ""));
                        value = value/1e6;
                        newVal = Double.toString(value);
                    } else if (newVal.contains("ms")) {
                        double value = Double.parseDouble(newVal.replaceAll("ms", "").replaceAll(" ", ""));
                        value = value/1e3;
                        newVal = Double.toString(value);
                    } else if (newVal.contains("s")) {
                        double value = Double.parseDouble(newVal.replaceAll("s", "").replaceAll(" ", ""));
                        newVal = Double.toString(value);
                    }
                    // The unit chain above tests ns, us and ms before s, because each of those
                    // suffixes also contains "s". Text with no suffix is taken as seconds, and
                    // text that Double.parseDouble rejects throws. The seconds value becomes a
                    // truncated reload count clamped to 0..255, and the period is then recomputed
                    // from that whole count, so the display snaps to an achievable value.
                    final String computeTimerReloadValue = this.computeTimerReloadValue(Double.parseDouble(newVal),
                        this.model.getSelectedInitializer());
                    
                    
                    this.model.getSelectedInitializer().setOptionByAlias(Hltv2DefaultMode.TIMER_RELOAD_VALUE_PR, computeTimerReloadValue);
                    // Marks that HLTPR came from a typed period rather than a typed reload.
                    this.periodChanged = true;

                    this.fireModuleEvent(Hltv2DefaultMode.PR_CHANGED,computeTimerReloadValue,null);
                    int selected = this.model.getSelectedInitializerIndex();
                    // setSelectedInitializer selects the current index again and returns that
                    // initializer for the recomputation below.
                    Initializer initializer = this.model.setSelectedInitializer(selected);
                    String recomputeTimerPeriod = this.computeTimerPeriod(initializer, 
                        Integer.parseInt(computeTimerReloadValue));
                    // lastPeriod now holds the formatted text, so entering the same period again
                    // is recognized as no change.
                    this.viewer.lastPeriod=recomputeTimerPeriod;
                    this.model.getSelectedInitializer().setAdditionalSetting(Hltv2DefaultMode.TIMER_PERIOD_VALUE, 
                        recomputeTimerPeriod);
                    this.viewer.setPeriodValue(recomputeTimerPeriod);
                    String reload = computeTimerReloadValue;
                    String prescaler = initializer.getOptionByAlias(Hltv2DefaultMode.TIMER_PRESCALER);
                    String postscaler = initializer.getOptionByAlias(Hltv2DefaultMode.TIMER_POSTSCALER);
                    final String instanceNumber = this.model.getInstanceNumber();
                    String callback;
                    
                    
                    // The period argument is whatever the viewer shows after the setPeriodValue
                    // call above.
                    this.viewer.displayCurrentInitializerSettings(selected, prescaler,postscaler, 
                         computeTimerReloadValue,
                         this.viewer.getPeriodSettingString(), 
                         this.computeTimerPeriod(initializer, 0),
                         this.computeTimerPeriod(initializer, MAX_RELOAD_VALUE), 
                         initializer.getAdditionalSettingOption(TIMER_START),
                         //external reset
                         initializer.getOptionByAlias(HLT_RESET_SRC),
                         initializer.getOptionByAlias(HLT_RISING_SENSITIVITY),
                         initializer.getOptionByAlias(HLT_FALLING_SENSITIVITY),
                         initializer.getOptionByAlias(HLT_RISING_RESET),
                         initializer.getOptionByAlias(HLT_FALLING_RESET)
                         );
                    String minperiod = this.computeTimerPeriod(initializer, 0);
                    this.viewer.setMinTimerPeriod(minperiod);
                    String maxperiod = this.computeTimerPeriod(initializer, MAX_RELOAD_VALUE);
                    this.viewer.setMaxTimerPeriod(maxperiod);
                    if (instanceNumber.equals("2")){
                            String frequency = computeTimerFrequencyDiv2(Integer.parseInt(prescaler.replaceAll("1:", "")),
                                Integer.parseInt(postscaler.replaceAll("1:","")), Integer.parseInt(reload));
                            this.fireModuleEvent(Hltv2DefaultMode.FREQUENCY_CHANGED, frequency, null);
                    } 
                    if (this.viewer.getInterruptState()){
                        Integer factor = Integer.parseInt(this.model.getTickerFactor());
                        this.model.setTickerFactor(factor);
                        this.model.getSelectedInitializer().setAdditionalSetting(Hltv2DefaultMode.TIMER_TICKER_VALUE, factor.toString());
                        callback = this.computeTickerPeriod(this.model.getSelectedInitializer(), factor);
                        viewer.setTickerPeriod(callback);
                    }

            }
        }
    }

    /**
     * Prescaler and postscaler edits recompute the selected initializer's period, its ticker
     * period and, for instance "2" only, the frequency. Interrupt, ticker and timer-start edits
     * return early, and reset-source edits request or release modules. Every path that does not
     * return early ends in the shared tail, which refreshes the viewer's limits and stores the
     * value.
     */
    private void viewerSetting(ViewerEvent ve) {
        final String property = ve.getProperty().toString();
        String option = ve.getValue().toString();

        String instanceNumber;
        if (property.equals(TIMER_PRESCALER)) {
            String newVal = ve.getValue().toString().replaceAll("1:", "");
            instanceNumber = this.model.getInstanceNumber();
            String timerSetting = TIMER_PRESCALER;
            // The option is stored before the period is recomputed, because computeTimerPeriod
            // reads the prescaler from the selected initializer.
            this.model.updateSelectedInitializerByAlias(timerSetting, option);
                int reload = Integer.parseInt(this.model.getSelectedInitializer().getOptionByAlias(Hltv2DefaultMode.TIMER_RELOAD_VALUE_PR));
                String timerPeriod = this.computeTimerPeriod(this.model.getSelectedInitializer(), reload);
                this.model.getSelectedInitializer().setAdditionalSetting(Hltv2DefaultMode.TIMER_PERIOD_VALUE, timerPeriod);
                this.viewer.setPeriodValue(timerPeriod);
                if (this.viewer.getInterruptState()){
                    Integer factor = Integer.parseInt(this.model.getTickerFactor());
                    this.model.setTickerFactor(factor);
                    this.model.getSelectedInitializer().setAdditionalSetting(Hltv2DefaultMode.TIMER_TICKER_VALUE, factor.toString());
                    String callback = this.computeTickerPeriod(this.model.getSelectedInitializer(), factor);
                    viewer.setTickerPeriod(callback);
                }
                // Only the prescaler branch fires PRESCALER_CHANGED, and it sends the bare
                // divisor, for example "8" for "1:8".
                this.fireModuleEvent(Hltv2DefaultMode.PRESCALER_CHANGED, newVal, null);
                PCGManager.getManager().getClockFrequency();
                if (instanceNumber.equals("2")){
                        int postscaler = Integer.parseInt(this.model.getSelectedInitializer().getOptionByAlias(Hltv2DefaultMode.TIMER_POSTSCALER).replaceAll("1:", ""));
                        int prescaler = Integer.parseInt(newVal);
                        String frequency = computeTimerFrequencyDiv2(prescaler, postscaler, reload);
                        this.fireModuleEvent(Hltv2DefaultMode.FREQUENCY_CHANGED, frequency, null);
                }

        } else if (property.equals(TIMER_POSTSCALER)) {
            String newVal = ve.getValue().toString().replaceAll("1:", "");
            instanceNumber = this.model.getInstanceNumber();
            String timerSetting = TIMER_POSTSCALER;
            this.model.updateSelectedInitializerByAlias(timerSetting, option);
                int reload = Integer.parseInt(this.model.getSelectedInitializer().getOptionByAlias(Hltv2DefaultMode.TIMER_RELOAD_VALUE_PR));
                String timerPeriod = this.computeTimerPeriod(this.model.getSelectedInitializer(), reload);
                this.model.getSelectedInitializer().setAdditionalSetting(Hltv2DefaultMode.TIMER_PERIOD_VALUE, timerPeriod);
                this.viewer.setPeriodValue(timerPeriod);
                if (this.viewer.getInterruptState()){
                    // Unlike the prescaler branch, this one does not write the ticker factor back
                    // to the model.
                    String factor = model.getTickerFactor();
                    this.model.getSelectedInitializer().setAdditionalSetting(Hltv2DefaultMode.TIMER_TICKER_VALUE, factor.toString());
                    String callback = this.computeTickerPeriod(this.model.getSelectedInitializer(), Integer.parseInt(factor));
                    viewer.setTickerPeriod(callback);
                }
                PCGManager.getManager().getClockFrequency();
                if (instanceNumber.equals("2")){
                        int prescaler = Integer.parseInt(this.model.getSelectedInitializer().getOptionByAlias(Hltv2DefaultMode.TIMER_PRESCALER).replaceAll("1:", ""));
                        int postscaler = Integer.parseInt(newVal);
                        String frequency = computeTimerFrequencyDiv2(prescaler, postscaler, reload);
                        this.fireModuleEvent(Hltv2DefaultMode.FREQUENCY_CHANGED, frequency, null);
                }
        }else if (property.equals("interrupt")){
                if (ve.getValue().equals("enabled")){
                    this.addToIntSrcList(Hltv2DefaultMode.INTERRUPT_NAME, Hltv2DefaultMode.INTERRUPT_DISPLAY, null);
                } else {
                    this.removeFromIntSrcList(Hltv2DefaultMode.INTERRUPT_NAME);
                }
                return;
        }  else if (property.equals(TICKER_CHANGED)) {
            // The value must be an Integer. Passing -1 to computeTimerPeriod makes it take the
            // reload from the selected initializer's HLTPR.
            final Integer factor = (Integer)ve.getValue();
            this.model.setTickerFactor(factor);
            this.model.getSelectedInitializer().setAdditionalSetting(Hltv2DefaultMode.TIMER_TICKER_VALUE, factor.toString());
            String callback = this.computeTickerPeriod(this.model.getSelectedInitializer(), factor);
            this.viewer.setTickerPeriod(callback);
            this.periodChanged = false;
            this.model.getSelectedInitializer().setAdditionalSetting(Hltv2DefaultMode.TIMER_PERIOD_VALUE,this.computeTimerPeriod(this.model.getSelectedInitializer(), -1));
            return;
        } else if (property.equals(TIMER_START)){
            // Stored only as an additional setting; the early return skips the tail, so the
            // register options stay as they are.
            this.model.getSelectedInitializer().setAdditionalSetting(TIMER_START, option);
            return;
        } 
        //external reset
          else if (property.equals(HLT_RESET_SRC)) {
            
            // Any earlier external-reset alert is cleared on each change of source.
            this.removeAlert(ALERT_ID_HERS);
                     
            // Choosing CCP1, CMP1, CMP2 or an option containing COG requests that module and
            // offers the other three back. Any other option requests and releases nothing.
            if (option.equals("CCP1")) {
                this.handleModule("CCP1", "CMP1", "CMP2", "COG", property);
            } 
            
            if (option.equals("CMP1")) {
                this.handleModule("CMP1", "CCP1", "CMP2", "COG", property);
            } 
            
            if (option.equals("CMP2")) {
                this.handleModule("CMP2", "CCP1", "CMP1", "COG", property);
            }
                        
            if (option.contains("COG")) {
                this.handleModule("COG", "CCP1", "CMP1", "CMP2", property);
            }          
        }
        
            
            
        // Shared tail for scaler, reset-source and any other setting; the limits follow the
        // selected initializer's current scalers.
        final String minTimerPeriod = this.computeTimerPeriod(this.model.getSelectedInitializer(), 0);
        this.viewer.setMinTimerPeriod(minTimerPeriod);
        final String maxTimerPeriod = this.computeTimerPeriod(this.model.getSelectedInitializer(), MAX_RELOAD_VALUE);
        this.viewer.setMaxTimerPeriod(maxTimerPeriod);
        // The value is recorded twice: as an additional setting under the property name and as the
        // register option with that alias.
        this.model.getSelectedInitializer().setAdditionalSetting(property, option);
        this.model.updateSelectedInitializerByAlias(property, option.toString());
       
        // viewerChanged repeats this check after viewerSetting returns. Because the flag is
        // cleared here first, that later check finds it already false.
        if (this.codeGenerated) {
            this.codeGenerated = false;
            this.addToGenerateList();
        }
    }

    /**
     * The timer clock is the system clock divided by 4 in long integer arithmetic, so 16,000,000
     * gives 4,000,000. A clock of 0 makes the period helpers return "-".
     */
    private long getInitializerClock() {
        return PCGManager.getManager().getClockFrequency() / 4L;
    }

    /**
     * Converts a reload count to period text. One timer step lasts prescaler × postscaler ÷ timer
     * clock, and the period is reloadValue+1 steps. A reloadValue of -1 means the selected
     * initializer's HLTPR is used, while the scalers always come from the initializer passed in.
     * Returns "-" when the clock is not positive.
     */
    private String computeTimerPeriod(Initializer initializer, int reloadValue) {

        String returnValue = "-";
        int reloadValueToUse;

        if(reloadValue == -1){
            reloadValueToUse = Integer.parseInt(this.model.getSelectedInitializer()
                .getOptionByAlias(TIMER_RELOAD_VALUE_PR));
        } else {
            reloadValueToUse = reloadValue;
        }

        int prescaler = Integer.parseInt(initializer
            .getOptionByAlias(TIMER_PRESCALER)
            .replace("1:", ""));
        int postscaler = Integer.parseInt(initializer
            .getOptionByAlias(TIMER_POSTSCALER)
            .replace("1:", ""));
        final long clock = this.getInitializerClock();
        if (clock > 0) {
            final double timerPeriod = prescaler * postscaler / (double) clock;
            double period = timerPeriod * (reloadValueToUse+1);

            int counter;
            double period2;
            // counter is how many times the period must be multiplied by 10 to reach 1: 0 picks
            // seconds, 1–3 ms, 4–6 us, and 7 or more ns. At 4 MHz, reload 255 gives 6.4e-5 s,
            // which reaches 6.4 after 5 steps and shows as "64.0 us"; reload 0 gives 2.5e-7 s,
            // which takes 7 steps and shows as "250.0 ns".
            if (period > 0) {
                period2 = period;
                counter = 0;
                while (period2 < 1) {
                    period2 *= 10;
                    counter++;
                }
            }else{
                // A zero or negative period skips the loop, which would otherwise never end, and
                // is shown in ns.
                counter = 7;
            }

            String units;
            if (counter == 0) {
                period = roundThreeDecimals(period);
                units = " s";
            } else if (counter > 6) {
                period = roundThreeDecimals(period * 1000000000);
                units = " ns";
            } else if (counter > 3) {
                period = roundThreeDecimals(period * 1000000);
                units = " us";
            } else {
                period = roundThreeDecimals(period * 1000);
                units = " ms";
            }

            final String toDisplay = Double.toString(period);
            returnValue = toDisplay + units;
        }
        return returnValue;
    }
    
    /**
     * Uses the same scaling as computeTimerPeriod, with the period multiplied by tickerValue.
     * HLTPR always comes from the selected initializer, not from the one passed in. At 4 MHz with
     * 1:1 scalers and reload 255, ticker 10 gives 6.4e-4 s, which takes four steps and shows as
     * "640.0 us"; ticker 0 shows in ns.
     */
    private String computeTickerPeriod(Initializer initializer, int tickerValue) {

        String returnValue = "-";
        int reloadValueToUse = Integer.parseInt(this.model.getSelectedInitializer()
                .getOptionByAlias(Hltv2DefaultMode.TIMER_RELOAD_VALUE_PR));
        double prescaler = Integer.parseInt(initializer
            .getOptionByAlias(TIMER_PRESCALER)
            .replace("1:", ""));
        double postscaler = Integer.parseInt(initializer
            .getOptionByAlias(TIMER_POSTSCALER)
            .replace("1:", ""));
        final double clock = this.getInitializerClock();
        if (clock > 0) {
            final double timerPeriod = prescaler * postscaler / clock;
            double period = timerPeriod * (reloadValueToUse+1) * tickerValue ;

            int counter;
            double period2;
            if (period > 0) {
                period2 = period;
                counter = 0;
                while (period2 < 1) {
                    period2 *= 10;
                    counter++;
                }
            }else{
                counter = 7;
            }

            String units;
            if (counter == 0) {
                period = roundThreeDecimals(period);
                units = " s";
            } else if (counter > 6) {
                period = roundThreeDecimals(period * 1e9);
                units = " ns";
            } else if (counter > 3) {
                period = roundThreeDecimals(period * 1e6);
                units = " us";
            } else {
                period = roundThreeDecimals(period * 1e3);
                units = " ms";
            }
            returnValue = period + units;
        }
        return returnValue;
    }
    
    /**
     * Rounds to at most three decimals with DecimalFormat's default half-even rounding, so 1.23456
     * becomes 1.235. Fixing the separator to '.' keeps Double.valueOf able to parse the text in
     * locales that use a comma.
     */
    private double roundThreeDecimals(double d) {
        DecimalFormat df = new DecimalFormat("#.###");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        return Double.valueOf(df.format(d));
    }
    
    /**
     * Inverts the period formula: reload = seconds × timer clock ÷ (prescaler × postscaler) − 1,
     * truncated toward zero by the int cast and clamped to 0..255. At 4 MHz with 1:1 scalers, 1e-3
     * s gives about 3999, which is clamped to 255. When it clamps, it also writes one of the
     * viewer's limit strings into the viewer's period field.
     */
    private String computeTimerReloadValue(double desiredPeriod, Initializer initializer) {
        final double timerClock = this.getInitializerClock();
        int prescaler = Integer.parseInt(initializer.getOptionByAlias(TIMER_PRESCALER)
            .replace("1:", ""));
        int postscaler = Integer.parseInt(initializer.getOptionByAlias(TIMER_POSTSCALER)
            .replace("1:", ""));
        final double temporary = (desiredPeriod * timerClock) / (prescaler * postscaler) - 1;
       
        int reloadValue;
        if ((int) temporary > MAX_RELOAD_VALUE) {
            reloadValue = MAX_RELOAD_VALUE;
            viewer.setPeriodValue(viewer.getMinPeriod());
        } else if ((int) temporary < 0){
            reloadValue = 0;
            viewer.setPeriodValue(viewer.getMaxPeriod());
        } else {
            reloadValue = (int) temporary;
        }
        return Integer.toString(reloadValue);
    }
    
    /**
     * Computes the Timer Frequency, divided by 2.
     * @param prescale - prescale value
     * @param postscale - postscale value
     * @param reloadval - reload register
     * @return the frequency with its unit
     */
    public String computeTimerFrequencyDiv2(int prescale, int postscale, int reloadval){
        double clockFrequency = (double)PCGManager.getManager().getClockFrequency();
        double freq = clockFrequency/4.0;
        
        // The frequency is clock/4 divided by 2 × prescale × postscale × (reload+1). At 16 MHz
        // with 1:1 scalers and reload 249 that is 4,000,000 ÷ 500 = 8000 Hz, shown as "8.0 kHz". A
        // prescale or postscale of 0 or less skips the division and leaves clock/4.
        if (prescale > 0 && postscale > 0){
            freq = freq/(2*prescale*postscale*(reloadval+1));
        }
        
        return getStringFrequencyFromDouble(freq);
    }
    
    /**
     * Returns a String with the unit measurement value. 
     * @param freq
     * @return the frequency with its unit
     */
    public String getStringFrequencyFromDouble(double freq){
        
        String measureUnit = null;
        double modifiedValue = freq;
        
        // Values under 1000 stay in Hz, values under 1e6 are shown in kHz and values under 1e9 in
        // MHz, each rounded to three decimals.
        if(freq < 1000){   //if value less than 1000 keep value as is
            measureUnit = " Hz";
        } else if(freq < 1E6){
            measureUnit = " kHz";
            modifiedValue = freq/1000;
        } else if(freq < 1E9){
            measureUnit = " MHz";
            modifiedValue = freq/1E6;
        } 
        
        return Double.toString(roundThreeDecimals(modifiedValue)) + measureUnit;
    }
    
    @Override
    public void moduleChanged(ModuleEvent evt) {
    }
    
    /**
     * Parses period text such as "64.0 us" into seconds. Suffixes are checked in the order ns, us,
     * ms, s, so the longer ones win over the "s" they contain. The "-" placeholder has no unit and
     * returns -1.0 directly, as does text whose number cannot be parsed. Hyphens inside other text
     * are dropped, so "-5 ms" reads as 0.005.
     */
    private double checkNewTimerPeriod(String period){
        String wantedPeriod = period;
        double returnValue = 0;
        double multiplier = 1;
        if (wantedPeriod.contains("ns")){
            wantedPeriod = wantedPeriod.replace("ns", "");
            multiplier = 1E-9;
        } else if (wantedPeriod.contains("us")){
            wantedPeriod = wantedPeriod.replace("us", "");
            multiplier = 1E-6;
        } else if (wantedPeriod.contains("ms")){
            wantedPeriod = wantedPeriod.replace("ms", "");
            multiplier = 1E-3;
        } else if (wantedPeriod.contains("s")){
            wantedPeriod = wantedPeriod.replace("s", "");
            multiplier = 1;
        } else {
            returnValue = -1.0;
        }
        if (returnValue != -1.0){
            wantedPeriod = wantedPeriod.replaceAll("\\s", "");
            wantedPeriod = wantedPeriod.replaceAll("-", "");
            try {
                returnValue = Double.parseDouble(wantedPeriod);
                returnValue *= multiplier;
            } catch (NumberFormatException e) {
                returnValue = -1.0;
            }  
        }
        return returnValue;
    }
    
    /**
     * Requests the chosen reset-source module unless the mode already uses it. It then releases
     * each of the other three only if the mode uses it and no initializer other than the selected
     * one uses it for the same property, so a module another initializer still needs stays
     * allocated.
     */
    private void handleModule(String requestedModule, String released1, String released2, String released3,
                                String property) {
        
        if (!usesModule(requestedModule)) {
            this.requestModule(requestedModule, null, this);
        }
        
        if (usesModule(released1) && !model.anyInitializerExceptSelectedUsesByAlias(property, released1)){
            this.releaseModule(released1, this);
        }
        
        if (usesModule(released2) && !model.anyInitializerExceptSelectedUsesByAlias(property, released2)){
            this.releaseModule(released2, this);
        }
        
        if (usesModule(released3) && !model.anyInitializerExceptSelectedUsesByAlias(property, released3)){
            this.releaseModule(released3, this);
        }
        
    }
}
