package com.microchip.mplab.modules.mcc.modules.cog.v1.a1;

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
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.List;

/**
 * Configuration mode for the COG module. It keeps a list of initializers in the model, shows the
 * derived times (clock period, dead-band, blanking, phase delay) beside the raw counts, and
 * requests or releases the COGFLT, COGOUT0 and COGOUT1 pins and the CMP1, CMP2, CCP1 and HLT
 * modules as settings change.
 */
public class Cogv1a1 extends ModuleMode implements ViewerEventListener, ModuleEventListener {

    private Cogv1a1Viewer viewer;
    private DefaultModuleModel model = new DefaultModuleModel("COG", null);
    /**
     * Set after code generation succeeds. While it is true, any viewer change except switching the
     * selected initializer clears it and queues the module for generation again.
     */
    private boolean codeGenerated;

    //COG Alias: GEN
    public static final String COG_ENABLE = "GEN";

    //COG Alias: GCS
    public static final String COG_CLOCK_SOURCE = "GCS";

    //COG Alias: GMD
    public static final String COG_MODE = "GMD";

    //COG Alias: GOE0 / GOE1 - Output enable
    public static final String OUTPUT_0_ENABLE = "GOE0";
    public static final String OUTPUT_1_ENABLE = "GOE1";

    //COG Alias: GPOL0 / GPOL1 - Output polarity
    public static final String OUTPUT_0_POLARITY = "GPOL0";
    public static final String OUTPUT_1_POLARITY = "GPOL1";

    //options
    public static final String OUTPUT_POLARITY_INV = "inverted polarity";
    public static final String OUTPUT_POLARITY_NINV = "normal polarity";

    //COG Alias: GDBR - Specifies number of clocks of dead-band
    // Rising
    //options
    public static final String RISING_DEAD_BAND_SOURCE_CLOCK = "cog_clk";
    public static final String RISING_DEAD_BAND_SOURCE_DELAY = "delay chain";
    public static final String RISING_DEAD_BAND_COUNT = "GDBR";

    //COG Alias: GBKR
    public static final String RISING_BLANKING_COUNT = "GBKR";

    //COG Alias: GPHR
    public static final String RISING_PHASE_DELAY_COUNT = "GPHR";

    //options for the rising input source mode
    public static final String RISING_INPUT_SOURCE_MODE_DELAY = "after rising event phase delay";
    public static final String RISING_INPUT_SOURCE_MODE_NO_DELAY = "immediate";

    // Falling
    //options
    public static final String FALLING_DEAD_BAND_SOURCE_CLOCK = "cog_clk";
    public static final String FALLING_DEAD_BAND_SOURCE_DELAY = "delay chain";
    //COG Alias: GDBF
    public static final String FALLING_DEAD_BAND_COUNT = "GDBF";

    //COG Alias: GBKF
    public static final String FALLING_BLANKING_COUNT = "GBKF";

    //COG Alias: GPHF
    public static final String FALLING_PHASE_DELAY_COUNT = "GPHF";

    //options
    public static final String FALLING_INPUT_SOURCE_MODE_DELAY = "after falling event phase delay";
    public static final String FALLING_INPUT_SOURCE_MODE_NO_DELAY = "immediate";

    //COG Alias: GARSEN
    public static final String AUTO_SHUTDOWN_RESTART = "GARSEN";

    //COG Alias: GASD0L - output 0 pin state when in auto-shutdown
    public static final String AUTO_SHUTDOWN_0_STATE = "GASD0L";

    //COG Alias: GASD1L - output 1 pin state when in auto-shutdown
    public static final String AUTO_SHUTDOWN_1_STATE = "GASD1L";

    //shut-down source
    public static final String AUTO_SHUTDOWN_FLT = "GASDSFLT";
    public static final String AUTO_SHUTDOWN_CMP1 = "GASDSC1";
    public static final String AUTO_SHUTDOWN_CMP2 = "GASDSC2";
    public static final String AUTO_SHUTDOWN_HLT = "GASDSHLT";
    public static final String AUTO_SHUTDOWN_HLT2 = "GASDSHLT2";

    //COG Alias: GRS - input source for rising event - event for rising dead-band
    public static final String RISING_INPUT_SOURCE = "GRS";
    //COG Alias: GFS - input source for falling event - event for falling dead-band
    public static final String FALLING_INPUT_SOURCE = "GFS";

    //external setting alias changed
    public static final String RISING_DEAD_BAND_COUNT_CHANGED = "rdbchanged";
    public static final String RISING_BLANKING_COUNT_CHANGED = "rbchanged";
    public static final String RISING_PHASE_DELAY_COUNT_CHANGED = "rpdchanged";

    public static final String FALLING_DEAD_BAND_COUNT_CHANGED = "fdbchanged";
    public static final String FALLING_BLANKING_COUNT_CHANGED = "fbchanged";
    public static final String FALLING_PHASE_DELAY_COUNT_CHANGED = "fpdchanged";

    //COG Alias: GRSIM - rising input sensitivity
    public static final String RISING_SENSITIVITY = "GRSIM";
    //COG Alias: GFSIM - falling input sensitivity
    public static final String FALLING_SENSITIVITY = "GFSIM";

    //options
    public static final String INPUT_SENSITIVITY_LEVEL = "level sensitive";
    public static final String INPUT_SENSITIVITY_EDGE = "edge sensitive";

    private Pin pinCOGFLT;
    // alert 0 for COGFLT pin
    private static final int ALERT_ID_NO_COGFLT_PIN = 0;
    private static final String ALERT_MESSAGE_NO_COGFLT_PIN = "The COGFLT input pin is not assigned to the COG module";
    private Pin pinCOGOUT0;
    // alert 1 for COGOUT0 pin
    private static final int ALERT_ID_NO_COGOUT0_PIN = 1;
    private static final String ALERT_MESSAGE_NO_COGOUT0_PIN = "The COGOUT0 output pin is not assigned to the COG module";
    private Pin pinCOGOUT1;
    // alert 2 for COGOUT1 pin
    private static final int ALERT_ID_NO_COGOUT1_PIN = 2;
    private static final String ALERT_MESSAGE_NO_COGOUT1_PIN = "The COGOUT1 output pin is not assigned to the COG module";

    //values needed for calculations
    public static final String CWG_DEAD_BAND_UNCERTAINTY = "dbu";
    /**
     * Frequency in Hz used whenever the clock source option is HFINTOSC.
     */
    public static final double CLOCK_HFINTOSC = 16000000;
    public static final String RISING_DEAD_BAND = "risingdb";
    public static final String FALLING_DEAD_BAND = "fallingdb";
    public static final String RISING_BLANKING = "risingb";
    public static final String FALLING_BLANKING = "fallingb";
    public static final String RISING_PHASE_DELAY = "risingpd";
    public static final String FALLING_PHASE_DELAY = "fallingpd";
    /**
     * Length of one delay-chain element in seconds; getCountTime multiplies a count by it when the
     * sync is "delay chain".
     */
    public static final double ASYNC_DELAY_ELEMENT = 5e-09; // each 5ns

    public static final String COG_INTERRUPT = "COGI";

    public Cogv1a1(Module moduleBase) {
        super(moduleBase, "");
    }

    /**
     * Called when a pin is assigned to this module. The function name is matched by substring, so
     * a pin is taken as COGFLT, COGOUT0 or COGOUT1 when its function name contains that text, and
     * the matching alert is cleared.
     */
    @Override
    public String pinAllocated(Pin pin) {
        String pinName = "COGFLT";
        if (pin.getFunctionName().contains(pinName)) {
            setCOGFLT(pin, pinName);
            // clear alert
            removeAlert(ALERT_ID_NO_COGFLT_PIN);
        }
        pinName = "COGOUT0"; 
        if (pin.getFunctionName().contains(pinName)) {
            setCOGOUT0(pin, pinName);
            // The viewer must already exist here; it is created in enableMode, so a COGOUT pin
            // assigned earlier would throw.
            viewer.enableCOGOUT0(true);
            // clear alert
            removeAlert(ALERT_ID_NO_COGOUT0_PIN);
        }
        pinName = "COGOUT1"; 
        if (pin.getFunctionName().contains(pinName)) {
            setCOGOUT1(pin, pinName);
            viewer.enableCOGOUT1(true);
            // clear alert
            removeAlert(ALERT_ID_NO_COGOUT1_PIN);
        }
        return null;
    }

    /**
     * Drops the pin reference when the framework takes a pin away. The missing-pin alert is raised
     * only when some initializer still enables the function that needs that pin.
     */
    @Override
    public void pinDeallocated(Pin pin) {
        if (pin.equals(pinCOGFLT) == true) {
            //only report the pin deallocation if it will be initialized
            if (model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_FLT, "enabled") == true) {
                reportAlert(ALERT_ID_NO_COGFLT_PIN, ALERT_MESSAGE_NO_COGFLT_PIN);
            }
            pinCOGFLT = null;
        }
        if (pin.equals(pinCOGOUT0) == true) {
            //only report the pin deallocation if it will be initialized
            if (model.anyInitializerUsesByAlias(OUTPUT_0_ENABLE, "enabled") == true) {
                reportAlert(ALERT_ID_NO_COGOUT0_PIN, ALERT_MESSAGE_NO_COGOUT0_PIN);
            }
            pinCOGOUT0 = null;
        }
        if (pin.equals(pinCOGOUT1) == true) {
            //only report the pin deallocation if it will be initialized
            if (model.anyInitializerUsesByAlias(OUTPUT_1_ENABLE, "enabled") == true) {
                reportAlert(ALERT_ID_NO_COGOUT1_PIN, ALERT_MESSAGE_NO_COGOUT1_PIN);
            }
            pinCOGOUT1 = null;
        }
    }

    /**
     * Builds a new initializer over all module registers, enables the module, appends it and
     * selects it, then stores the derived time strings. The time calculations need the initializer
     * to hold its register options, so the register loop must run first.
     */
    private void addNewInitializer(String name) {   
        Initializer init = new Initializer(name);
        ModuleData moduleData = super.getModuleData();
        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
        while (registersIterator.hasNext()) {
            init.add(registersIterator.next().getRegisterInterface());
        }
        
        //set the module enable to enable
        init.setOptionByAlias(COG_ENABLE, "enabled");

        //add new initializer
        model.addInitializer(init);

        //set selected config in model
        model.setSelectedInitializer(model.getInitializers().size() - 1);

        // ADD custom settings values
        // get the clock value
        double clock = getClockValue(init);
        // get the clock period converted to a readable string
        String dbUncertainty = getDoubleToStringTime(getPeriod(clock));

        // set the clock period readable string
        init.setAdditionalSetting(CWG_DEAD_BAND_UNCERTAINTY, dbUncertainty);

        
        // Every derived time uses the COG clock, never the delay chain, so getCountTime always
        // takes its clock branch here.
        String risingSync = RISING_DEAD_BAND_SOURCE_CLOCK;  //default
        String fallingSync = FALLING_DEAD_BAND_SOURCE_CLOCK; //default
        
        // calculate rising dead-band, get counts and clock source -> for clock
        int counts = getDecimalCounts(init.getOptionByAlias(RISING_DEAD_BAND_COUNT));
        String time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
        init.setAdditionalSetting(RISING_DEAD_BAND, time);

        // calculate falling dead-band, get counts and clock source -> for clock
        counts = getDecimalCounts(init.getOptionByAlias(FALLING_DEAD_BAND_COUNT));
        time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
        init.setAdditionalSetting(FALLING_DEAD_BAND, time);

        // calculate rising blanking, get counts and clock source -> for clock
        counts = getDecimalCounts(init.getOptionByAlias(RISING_BLANKING_COUNT));
        time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
        init.setAdditionalSetting(RISING_BLANKING, time);

        // calculate falling blanking, get counts and clock source -> for clock
        counts = getDecimalCounts(init.getOptionByAlias(FALLING_BLANKING_COUNT));
        time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));            
        init.setAdditionalSetting(FALLING_BLANKING, time);

        // calculate rising phase delay, get counts and clock source -> for clock
        counts = getDecimalCounts(init.getOptionByAlias(RISING_PHASE_DELAY_COUNT));
        time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
        init.setAdditionalSetting(RISING_PHASE_DELAY, time);
        
        // Modules
        String input = init.getOptionByAlias(RISING_INPUT_SOURCE);
        if (input.contains("C1OUT") && !usesModule("CMP1")) {
            requestModule("CMP1", null, this);
        }
        else if (input.contains("C2OUT") && !usesModule("CMP2")) {
            requestModule("CMP2", null, this);
        }
        else if (input.contains("CCP1") && !usesModule("CCP1")) {
            requestModule("CCP1", null, this);
        }
        else if ( input.contains("FLT")) {
            // request pin - get pin if unassigned
            if (pinCOGFLT == null) {  //will be true if nothing used it
                if (PCGManager.getManager().isPinAvailable("COGFLT", moduleBase) == true) {
                    Pin pin = PCGManager.getManager().requestPin("COGFLT", moduleBase);
                    // configure the pin
                    setCOGFLT(pin, "COGFLT");
                } else {
                    reportAlert(ALERT_ID_NO_COGFLT_PIN, ALERT_MESSAGE_NO_COGFLT_PIN);
                }
            }
        }
        else if (input.contains("CCP1") && !usesModule("CCP1")) {
            requestModule("CCP1", null, this);
        }
        
        // HLT is checked apart from the chain because an option may name both a comparator or CCP1
        // and the timer.
        if (input.contains("HLT") && !usesModule(("HLT"))) {
            requestModule("HLT",null,this);
        }           
    }

    /**
     * Shows the selected initializer in the viewer. The viewer must already exist.
     */
    private void displayCurrentInitializerSettings() {
        int selectedInitializerIndex = model.getSelectedInitializerIndex();

        Initializer initializer = model.getSelectedInitializer();
        @SuppressWarnings("unused")
        ModuleData moduleData = super.getModuleData();
        
        viewer.displayCurrentInitializerSettings(selectedInitializerIndex, initializer);
    }

    @Override
    public ModeContainer getViewer() {
        return viewer;
    }

    /**
     * Makes sure at least one initializer exists before the viewer is built, because the viewer
     * receives the initializer list and shows the selected one. The output pins are then claimed
     * if they are free; otherwise the missing-pin alert is raised.
     */
    @Override
    public void enableMode() {
        if (model.getInitializers().isEmpty() == true) {
            addNewInitializer("initializerDefault");
        }

        ModuleData data = super.getModuleData();
        viewer = new Cogv1a1Viewer(model.getInitializers(), data.getSettingByAlias(COG_CLOCK_SOURCE), data.getSettingByAlias(AUTO_SHUTDOWN_0_STATE),
                data.getSettingByAlias(AUTO_SHUTDOWN_1_STATE), data.getSettingByAlias(RISING_INPUT_SOURCE), data.getSettingByAlias(FALLING_INPUT_SOURCE));
        viewer.setName(getModuleName());
        viewer.addViewerListener(this);

        displayCurrentInitializerSettings();
                
        // A pin may already be held from pinAllocated or a reload, so one is requested only when
        // none is held.
        if (pinCOGOUT0 == null) {
            String pinName = "COGOUT0";
            if (PCGManager.getManager().isPinAvailable(pinName, moduleBase) == true) {
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setCOGOUT0(pin, pinName);
                viewer.enableCOGOUT0(true);
            } else {
                reportAlert(ALERT_ID_NO_COGOUT0_PIN, ALERT_MESSAGE_NO_COGOUT0_PIN);
            }
        }
        if (pinCOGOUT1 == null) {
            String pinName = "COGOUT1"; 
            if (PCGManager.getManager().isPinAvailable(pinName, moduleBase) == true) {
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setCOGOUT1(pin, pinName);
                viewer.enableCOGOUT1(true);
            } else {
                reportAlert(ALERT_ID_NO_COGOUT1_PIN, ALERT_MESSAGE_NO_COGOUT1_PIN);
            }
        }
    }

    /**
     * Registers for clock change events and queues the module for code generation.
     */
    @Override
    public void additionalActions() {
        PCGManager.getManager().addPCGListener(this);
        
        addToGenerateList();
        needsFocus();
    }

    /**
     * Undoes what enableMode and additionalActions set up. The viewer's listener is removed before
     * cleanup so no events arrive for a discarded mode, and held pins are returned to the manager
     * so other modules can claim them.
     */
    @Override
    public void cleanUp() {
        if (model != null) {
            model.cleanUp();
        }
        if (viewer != null) {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }
        if (pinCOGFLT != null) {
            PCGManager.getManager().releasePin(pinCOGFLT);
            pinCOGFLT = null;
        }
        if (pinCOGOUT0 != null) {
            PCGManager.getManager().releasePin(pinCOGOUT0);
            pinCOGOUT0 = null;
        }
        if (pinCOGOUT1 != null) {
            PCGManager.getManager().releasePin(pinCOGOUT1);
            pinCOGOUT1 = null;
        }
        PCGManager.getManager().removePCGListener(this);
        removeFromGenerateList();
    }

    /**
     * Saves all initializers together with the pins currently held.
     */
    @Override
    public SaveConfigurationData getSaveConfiguration() {
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        if (pinCOGOUT0 != null) {
          retVal.addUsedPin(pinCOGOUT0, true);
        }
        if (pinCOGOUT1 != null) {
          retVal.addUsedPin(pinCOGOUT1, true);
        }
        if (pinCOGFLT != null) {
          retVal.addUsedPin(pinCOGFLT, true);
        }
        return retVal;
    }

    @Override
    public String getConfigurationDescription() {
        return getModeName();
    }

    /**
     * Takes the module off the generation list until a later change adds it back.
     */
    @Override
    public void codeGenerationSuccessful() {
        removeFromGenerateList();
        codeGenerated = true;
    }

    @Override
    public void codeGenerationFailed() {
        // do nothing for now
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    /**
     * Rebuilds the initializers from saved data and stores the derived time strings for each one.
     * Then it claims the output pins and requests every module that any reloaded initializer
     * needs.
     */
    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();

        ModuleData moduleData = super.getModuleData();
        while (initializers.hasNext() == true) {
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            Initializer init = new Initializer(next.getName());
            init.setComment(next.getComment());

            Iterator<Register> registersIterator = moduleData.getRegistersIterator();
            while (registersIterator.hasNext() == true) {
                init.add(registersIterator.next().getRegisterInterface());
            }

            // Options are restored only after the registers are added, because the derived times
            // below read these options.
            Iterator<String> settings = next.getSettings();
            while (settings.hasNext() == true) {
                String settingName = settings.next();
                init.setOption(settingName, next.getOption(settingName));
            }
            // ADD custom settings values
            // get the clock value
            double clock = getClockValue(init);
            // get the clock period converted to a readable string
            String dbUncertainty = getDoubleToStringTime(getPeriod(clock));

            // set the clock period readable string
            init.setAdditionalSetting(CWG_DEAD_BAND_UNCERTAINTY, dbUncertainty);

            String risingSync = RISING_DEAD_BAND_SOURCE_CLOCK;  //default
            String fallingSync = FALLING_DEAD_BAND_SOURCE_CLOCK; //default

            // calculate rising dead-band, get counts and clock source -> for clock
            int counts = getDecimalCounts(init.getOptionByAlias(RISING_DEAD_BAND_COUNT));
            String time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
            init.setAdditionalSetting(RISING_DEAD_BAND, time);

            // calculate falling dead-band, get counts and clock source -> for clock
            counts = getDecimalCounts(init.getOptionByAlias(FALLING_DEAD_BAND_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
            init.setAdditionalSetting(FALLING_DEAD_BAND, time);

            // calculate rising blanking, get counts and clock source -> for clock
            counts = getDecimalCounts(init.getOptionByAlias(RISING_BLANKING_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
            init.setAdditionalSetting(RISING_BLANKING, time);

            // calculate falling blanking, get counts and clock source -> for clock
            counts = getDecimalCounts(init.getOptionByAlias(FALLING_BLANKING_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));            
            init.setAdditionalSetting(FALLING_BLANKING, time);

            // calculate rising phase delay, get counts and clock source -> for clock
            counts = getDecimalCounts(init.getOptionByAlias(RISING_PHASE_DELAY_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
            init.setAdditionalSetting(RISING_PHASE_DELAY, time);
            
            model.addInitializer(init);
        }

        if (pinCOGOUT0 == null) {
            String pinName = "COGOUT0";
            if (PCGManager.getManager().isPinAvailable(pinName, moduleBase) == true) {
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setCOGOUT0(pin, pinName);
            } else {
                reportAlert(ALERT_ID_NO_COGOUT0_PIN, ALERT_MESSAGE_NO_COGOUT0_PIN);
            }
        }
        
        if (pinCOGOUT1 == null) {
            String pinName = "COGOUT1"; 
            if (PCGManager.getManager().isPinAvailable(pinName, moduleBase) == true) {
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setCOGOUT1(pin, pinName);
            } else {
                reportAlert(ALERT_ID_NO_COGOUT1_PIN, ALERT_MESSAGE_NO_COGOUT1_PIN);
            }
        }

        //request modules used by the reloaded initializers
        // Modules by auto shutdown or input source
        if (((model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_CMP1, "enabled")) 
                || (model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE, "C1OUT")) 
                || (model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE, "C1OUT or HLTimer1")) 
                || (model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE, "C1OUT")) 
                || (model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE, "C1OUT or HLTimer1")))
                && (!(usesModule("CMP1")))) {
            requestModule("CMP1",null,this);
        }
        if (((model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_CMP2, "enabled")) 
                || (model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE, "C2OUT")) 
                || (model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE, "C2OUT or HLTimer1")) 
                || (model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE, "C2OUT")) 
                || (model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE, "C2OUT or HLTimer1"))) 
                && (!(usesModule("CMP2")))) {
            requestModule("CMP2",null,this);
        }
        
        // CCP1 module used by any input source, COGFLT pin by any input source or auto shutdown
        for (Initializer reloaded : model.getInitializers()) {
            String sources = reloaded.getOptionByAlias(RISING_INPUT_SOURCE) + " " + reloaded.getOptionByAlias(FALLING_INPUT_SOURCE);
            if (sources.contains("CCP1") && !usesModule("CCP1")) {
                requestModule("CCP1", "PWM", this);
            }
            if ((sources.contains("FLT") || reloaded.getOptionByAlias(AUTO_SHUTDOWN_FLT).equals("enabled")) && pinCOGFLT == null) {
                if (PCGManager.getManager().isPinAvailable("COGFLT", moduleBase) == true) {
                    setCOGFLT(PCGManager.getManager().requestPin("COGFLT", moduleBase), "COGFLT");
                } else {
                    reportAlert(ALERT_ID_NO_COGFLT_PIN, ALERT_MESSAGE_NO_COGFLT_PIN);
                }
            }
        }

        // HLT used by auto shutdown or by any input source
        if (((model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_HLT, "enabled")) 
                || (model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE, "C1OUT or HLTimer1")) 
                || (model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE, "C2OUT or HLTimer1"))
                || (model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE, "C1OUT or HLTimer1"))
                || (model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE, "C2OUT or HLTimer1"))
                || (model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE, "CCP1 or HLTimer1"))                
                || (model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE, "COGxFLT or HLTimer1"))
                || (model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE, "CCP1 or HLTimer1"))
                || (model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE, "COGxFLT or HLTimer1")))
                && (!(usesModule("HLT")))) {
            requestModule("HLT",null,this);
        }
        // HLT used by auto shutdown or by comparator input sources
        if (((model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_HLT, "enabled")) 
                || (model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE, "C1OUT or HLTimer1")) 
                || (model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE, "C2OUT or HLTimer1"))
                || (model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE, "C1OUT or HLTimer1"))
                || (model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE, "C2OUT or HLTimer1"))) 
                && (!(usesModule("HLT")))) {
            requestModule("HLT",null,this);
        }        
        return null;
    }

    //for generation
    @Override
    public String getCTemplate() {
        return ("/com/microchip/mplab/modules/mcc/modules/cog/v1/a1/templates/template_c.c");
    }

    @Override
    public String getHTemplate() {
        return ("/com/microchip/mplab/modules/mcc/modules/cog/v1/a1/templates/template_h.h");
    }

    /**
     * On a clock change, only initializers clocked from an FOSC source get new derived times,
     * because the HFINTOSC frequency is fixed. The module is queued for regeneration when any
     * initializer uses "FOSC" or "FOSC/4" as its clock source.
     */
    @Override
    public void pcgSettingChanged(PCGEvent evt) {
        if (evt.getEventType().equals("clockChanged")) {
            // all configurations -> update dead-band settings
            List<Initializer> initializers = model.getInitializers();
            for (int i = 0; i < initializers.size(); i++) {
                Initializer init = initializers.get(i);
                // update the model values (get current initializers)
                int selectedInitializerIndex = model.getSelectedInitializerIndex();
                
                // check config, whether the source clock is FOSC  - else don't change
                String clkSrc = init.getOptionByAlias(Cogv1a1.COG_CLOCK_SOURCE);
                if (clkSrc.contains("FOSC")) {
                    // get the clock period as a readable string
                    String dbUncertainty = getDoubleToStringTime(getPeriod(getClockValue(init)));
                    // set the clock period readable string
                    init.setAdditionalSetting(CWG_DEAD_BAND_UNCERTAINTY, dbUncertainty);

                    String risingSync = RISING_DEAD_BAND_SOURCE_CLOCK;  //default
                    String fallingSync = FALLING_DEAD_BAND_SOURCE_CLOCK; //default

                    // calculate rising dead-band, get counts and clock source -> for clock
                    int counts = getDecimalCounts(init.getOptionByAlias(RISING_DEAD_BAND_COUNT));
                    String time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
                    init.setAdditionalSetting(RISING_DEAD_BAND, time);

                    // calculate falling dead-band, get counts and clock source -> for clock
                    counts = getDecimalCounts(init.getOptionByAlias(FALLING_DEAD_BAND_COUNT));
                    time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
                    init.setAdditionalSetting(FALLING_DEAD_BAND, time);

                    // calculate rising blanking, get counts and clock source -> for clock
                    counts = getDecimalCounts(init.getOptionByAlias(RISING_BLANKING_COUNT));
                    time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
                    init.setAdditionalSetting(RISING_BLANKING, time);

                    // calculate falling blanking, get counts and clock source -> for clock
                    counts = getDecimalCounts(init.getOptionByAlias(FALLING_BLANKING_COUNT));
                    time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
                    init.setAdditionalSetting(FALLING_BLANKING, time);

                    // calculate rising phase delay, get counts and clock source -> for clock
                    counts = getDecimalCounts(init.getOptionByAlias(RISING_PHASE_DELAY_COUNT));
                    time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
                    init.setAdditionalSetting(RISING_PHASE_DELAY, time);
                    if (i == selectedInitializerIndex) {
                        viewer.displayCurrentInitializerSettings(selectedInitializerIndex, init);
                    }
                }
            }
            if (model.anyInitializerUsesByAlias(COG_CLOCK_SOURCE, "FOSC") || model.anyInitializerUsesByAlias(COG_CLOCK_SOURCE, "FOSC/4")) {
                addToGenerateList();
                needsFocus();
            }
        }
    }

    /**
     * Handles viewer events. Actions go to viewerAction and setting changes go to viewerSetting.
     */
    @Override
    public void viewerChanged(ViewerEvent ve) {
        String property = ve.getProperty().toString();
        String type = ve.getType();

        if (type.equals("action")) {
            viewerAction(ve);
        } else if (type.equals("setting")) {
            viewerSetting(ve);
        }

        // any change except switching the selected initializer requires regeneration
        if (codeGenerated) {
            if (property.equals("initializerChanged")) {
                // do not add to generate
            } else {
                codeGenerated = false;
                addToGenerateList();
            }
        }
    }

    private void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty().toString();

        if (property.equals("addInitializer")) {
            addNewInitializer(Initializer.getInitializerUniqueName("initializerNew", model.getInitializers()));
            displayCurrentInitializerSettings();
        }
        else if (property.equals("removeInit")) {
            model.removeSelectedInitializer();
            displayCurrentInitializerSettings();
        }
        else if (property.equals("initializerChanged")) {
            // For this property the event value must be an Integer index, or the cast fails.
            int selectedInitializerIndex = (Integer) ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
            displayCurrentInitializerSettings();
        }
        else if (property.equals("initializerNameChanged")) {
            model.setSelectedInitializerName(ve.getValue().toString());
        }
        else if (property.equals("initializerComment")) {
            model.setSelectedInitializerComment(ve.getValue().toString());
        }
    }
    
    /**
     * Applies a setting change to the selected initializer. Module and pin bookkeeping read the
     * old option from the initializer, so the new option is written only at the end. The clock
     * source branch is the exception: it writes its option first and returns early, because its
     * derived times need the new clock.
     */
    private void viewerSetting(ViewerEvent ve) {
        //get the settings alias value
        String property = ve.getProperty();  
        //get selected option
        String option = ve.getValue().toString();
        Initializer init = model.getSelectedInitializer();
        
        //clock settings changed -> requires update all
        if (property.equals(COG_CLOCK_SOURCE)) {
            // check the clock to map it on floating point
            double clock;
            if (option.contains("FOSC/4")) {
                clock = PCGManager.getManager().getClockFrequency() / 4.0;
            } 
            else {
                if (option.contains("FOSC")) {
                    clock = PCGManager.getManager().getClockFrequency();
                } 
                else { // HFINTOSC
                    clock = CLOCK_HFINTOSC;
                }
            }
            
            //set new value
            model.updateSelectedInitializerByAlias(COG_CLOCK_SOURCE, option);
            // update uncertainty value
            viewer.setUncertainty(getDoubleToStringTime(getPeriod(clock)));
                                    
            String risingSync = RISING_DEAD_BAND_SOURCE_CLOCK;  //default
            String fallingSync = FALLING_DEAD_BAND_SOURCE_CLOCK; //default
            
            // update new rising dead-band
            // calculate rising dead-band, get counts and clock source -> for clock
            int counts = getDecimalCounts(init.getOptionByAlias(RISING_DEAD_BAND_COUNT));
            String time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
            //update the additional settings in model
            init.setAdditionalSetting(RISING_DEAD_BAND, time); // data
            // update the viewer
            viewer.setRisingDB(time);
                     
            // update new falling dead-band
            // calculate falling dead-band, get counts and clock source -> for clock
            counts = getDecimalCounts(init.getOptionByAlias(FALLING_DEAD_BAND_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
            //update the additional settings in model
            init.setAdditionalSetting(FALLING_DEAD_BAND, time); // data
            // update the viewer
            viewer.setFallingDB(time);

            // update new rising blanking
            // calculate rising blanking, get counts and clock source -> for clock
            counts = getDecimalCounts(init.getOptionByAlias(RISING_BLANKING_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, risingSync));            
            //update the additional settings in model
            init.setAdditionalSetting(RISING_BLANKING, time); // data
            // update the viewer
            viewer.setRisingB(time);

            // update new falling blanking
            // calculate falling blanking, get counts and clock source -> for clock
            counts = getDecimalCounts(init.getOptionByAlias(FALLING_BLANKING_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
            //update the additional settings in model
            init.setAdditionalSetting(FALLING_BLANKING, time); // data
            // update the viewer
            viewer.setFallingB(time);
            
            // update new rising phase delay
            // calculate rising phase delay, get counts and clock source -> for clock
            counts = getDecimalCounts(init.getOptionByAlias(RISING_PHASE_DELAY_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
            //update the additional settings in model 
            init.setAdditionalSetting(RISING_PHASE_DELAY, time);  // data
            // update the viewer
            viewer.setRisingPD(time);
            // the clock source option is already stored in the model
            return;
        }
        // dead-band change -> check affected dead-band and source clock
        else if (property.equals(RISING_DEAD_BAND_COUNT)) {
            // calculate rising dead-band, get counts and clock source -> for clock
            int counts = getDecimalCounts(option);
            String risingSync = RISING_DEAD_BAND_SOURCE_CLOCK;
            // update new rising dead-band
            String time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
            //update the additional settings in model
            init.setAdditionalSetting(RISING_DEAD_BAND, time);
            // update the viewer
            viewer.setRisingDB(time);
        }
        // falling dead band change
        else if (property.equals(FALLING_DEAD_BAND_COUNT)) {
            // calculate falling dead-band, get counts and clock source -> for clock
            int counts = getDecimalCounts(option);
            String fallingSync = FALLING_DEAD_BAND_SOURCE_CLOCK;
            // update new falling dead-band
            String time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
            //update the additional settings in model
            init.setAdditionalSetting(FALLING_DEAD_BAND, time);
            // update the viewer
            viewer.setFallingDB(time);
        }
        // rising blanking changed
        else if (property.equals(RISING_BLANKING_COUNT)) {
            // calculate rising blanking, get counts and clock source -> for clock
            int counts = getDecimalCounts(option);
            String risingSync = RISING_DEAD_BAND_SOURCE_CLOCK;
            // update new rising blanking
            String time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
            //update the additional settings in model
            init.setAdditionalSetting(RISING_BLANKING, time);
            // update the viewer
            viewer.setRisingB(time);
        }
        // falling blanking changed
        else if (property.equals(FALLING_BLANKING_COUNT)) {
            // calculate falling blanking, get counts and clock source -> for clock
            int counts = getDecimalCounts(option);
            String fallingSync = FALLING_DEAD_BAND_SOURCE_CLOCK;
            // update new falling blanking
            String time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
            //update the additional settings in model
            init.setAdditionalSetting(FALLING_BLANKING, time);
            // update the viewer
            viewer.setFallingB(time);
        }
        // rising phase delay changed   
        else if (property.equals(RISING_PHASE_DELAY_COUNT)) {
            // calculate rising phase delay, get counts and clock source -> for clock
            int counts = getDecimalCounts(option);
            String risingSync = RISING_DEAD_BAND_SOURCE_CLOCK;
            // update new rising phase delay
            String time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
            //update the additional settings in model
            init.setAdditionalSetting(RISING_PHASE_DELAY, time);
            // update the viewer
            viewer.setRisingPD(time);
        }
        // falling phase delay changed > not shown on interface
        else if (property.equals(FALLING_PHASE_DELAY_COUNT)) {
            // calculate falling phase delay, get counts and clock source -> for clock
            int counts = getDecimalCounts(option);
            String fallingSync = FALLING_DEAD_BAND_SOURCE_CLOCK;
            // update new falling phase delay
            String time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
            //update the additional settings in model
            init.setAdditionalSetting(FALLING_PHASE_DELAY, time);
        }  
        // enabled auto shutdown from FLT input pin
        else if (property.equals(AUTO_SHUTDOWN_FLT)) {            
            if (option.equals("enabled")) {
                // get initialized FLT pin
                if (pinCOGFLT == null) {  //pin not yet assigned
                    if (PCGManager.getManager().isPinAvailable("COGFLT", moduleBase) == true) {
                        Pin pin = PCGManager.getManager().requestPin("COGFLT", moduleBase);
                        // configure the pin
                        setCOGFLT(pin, "COGFLT");
                        //clear alert
                        removeAlert(ALERT_ID_NO_COGFLT_PIN);

                    } else {
                        reportAlert(ALERT_ID_NO_COGFLT_PIN, ALERT_MESSAGE_NO_COGFLT_PIN);
                    }
                } 
            }
        }
        // enabled auto shutdown by CMP1
        else if (property.equals(AUTO_SHUTDOWN_CMP1)) {
            // CMP1 enable request
            if (option.equals("enabled")) {
                if (!(usesModule("CMP1"))) {
                    requestModule("CMP1",null,this);
                }                
            }
            // CMP1 disable
            else {
                // if this is the last doing this setting and no sources come from this module
                if (usesModule("CMP1") && option.equals("disabled")
                        && !(model.anyInitializerExceptSelectedUsesByAlias(AUTO_SHUTDOWN_CMP1, "enabled"))
                        && !(model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE, "C1OUT")) 
                        && !(model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE, "C1OUT or HLTimer1"))
                        && !(model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE, "C1OUT"))
                        && !(model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE, "C1OUT or HLTimer1"))) {
                    releaseModule("CMP1",this);
                }
            } 
        }
        // enabled auto shutdown by CMP2, similar to CMP1
        else if (property.equals(AUTO_SHUTDOWN_CMP2)) {
            // CMP2 enable request
            if (option.equals("enabled")) {
                if (!(usesModule("CMP2"))) {
                    requestModule("CMP2",null,this);
                }                
            }
            // CMP2 disable
            else {
                // if this is the last doing this setting and no sources come from this module
                if (usesModule("CMP2") && option.equals("disabled")
                        && !(model.anyInitializerExceptSelectedUsesByAlias(AUTO_SHUTDOWN_CMP2, "enabled")) 
                        && !(model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE, "C2OUT")) 
                        && !(model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE, "C2OUT or HLTimer1"))
                        && !(model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE, "C2OUT"))
                        && !(model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE, "C2OUT or HLTimer1"))) {
                    releaseModule("CMP2",this);
                }
            }
        }
        // AUTO_SHUTDOWN_HLT enable/disable
        else if (property.equals(AUTO_SHUTDOWN_HLT)) {
            // enable -> request HLT1
            if (option.equals("enabled") && !usesModule("HLT1")) {
                requestModule("HLT1",null,this);
            }
            // disable -> release HLT1 if nothing else uses it
            else if (usesModule("HLT1") && option.equals("disabled")) {
                if (!model.anyInitializerExceptSelectedUsesByAlias(AUTO_SHUTDOWN_HLT, "enabled") 
                        && !model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE, "C1OUT or HLTimer1")
                        && !model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE, "C2OUT or HLTimer1")
                        && !model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE, "C1OUT or HLTimer1")
                        && !model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE, "C2OUT or HLTimer1")) {
                    releaseModule("HLT1",this);
                }            
            }
        }
        // AUTO_SHUTDOWN_HLT2 enable/disable
        else if (property.equals(AUTO_SHUTDOWN_HLT2)) {
            // enable -> request HLT2
            if (option.equals("enabled") && !usesModule("HLT2")) {
                requestModule("HLT2",null,this);
            }
            // disable -> release HLT2 if nothing else uses it
            else if (usesModule("HLT2") && option.equals("disabled")) {
                if (!model.anyInitializerExceptSelectedUsesByAlias(AUTO_SHUTDOWN_HLT2, "enabled")) {
                    releaseModule("HLT2",this);
                }            
            }
        }        
        // enabled OUT0 pin
        else if (property.equals(OUTPUT_0_ENABLE)) {
            if (option.equals("enabled")) {
                // init COG output pin
                if (pinCOGOUT0 == null) {  //pin not yet assigned
                    String pinName = "COGOUT0";
                    if (PCGManager.getManager().isPinAvailable(pinName, moduleBase) == true) {
                        Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                        setCOGOUT0(pin, pinName);
                    } else {
                        //report: The COGOUT0 output pin is not assigned to the COG module
                        reportAlert(ALERT_ID_NO_COGOUT0_PIN, ALERT_MESSAGE_NO_COGOUT0_PIN);
                    }
                }      
            }
            // if COGOUT0 pin is used by this, it should be released
            else if (pinCOGOUT0 != null) {
                // release only if no other still wants to use COGOUT0 pin
                if (!model.anyInitializerExceptSelectedUsesByAlias(OUTPUT_0_ENABLE, "enabled")) {
                    PCGManager.getManager().releasePin(pinCOGOUT0);
                    pinCOGOUT0 = null;
                }
            }
        }
        else if (property.equals(OUTPUT_1_ENABLE)) {
            if (option.equals("enabled")) {
                // init COG output pin
                if (pinCOGOUT1 == null) {  //pin not yet assigned
                    String pinName = "COGOUT1";
                    if (PCGManager.getManager().isPinAvailable(pinName, moduleBase) == true) {
                        Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                        setCOGOUT1(pin, pinName);
                    } else {
                        //report: The COGOUT1 output pin is not assigned to the COG module
                        reportAlert(ALERT_ID_NO_COGOUT1_PIN, ALERT_MESSAGE_NO_COGOUT1_PIN);
                    }
                }      
            }
            // if COGOUT1 pin is used by this, it should be released
            else if (pinCOGOUT1 != null) {
                // release only if no other still wants to use COGOUT1 pin
                if (!model.anyInitializerExceptSelectedUsesByAlias(OUTPUT_1_ENABLE, "enabled")) {
                    PCGManager.getManager().releasePin(pinCOGOUT1);
                    pinCOGOUT1 = null;
                }
            }
        }
        else if (property.equals(RISING_INPUT_SOURCE)) {
                // The option stored in the initializer is still the old one at this point. A
                // module it needed is released only when no other initializer and no falling
                // source still needs it, and the new option's module is requested afterward.
                String oldOption = init.getOptionByAlias(RISING_INPUT_SOURCE);
                //if cmp1 was selected before but should not be selected any more
                if (oldOption.contains("C1OUT") && (usesModule("CMP1") && 
                        !model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE,"C1OUT") 
                        && !model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE,"C1OUT") 
                        && !(model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_CMP1,"enabled")))) {
                    releaseModule("CMP1",this);
                }
                // if cmp2 was selected before but should not be selected any more
                else if (oldOption.contains("C2OUT") && (usesModule("CMP2") && 
                        !model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE,"C2OUT") 
                        && !model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE,"C2OUT") 
                        && !(model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_CMP2,"enabled")))) {
                    releaseModule("CMP2",this);
                }
                // if CCP1 was selected before but should not be selected any more
                else if (oldOption.contains("CCP1") && (usesModule("CCP1") && 
                        !model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE,"CCP1") 
                        && !model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE,"CCP1 or HLTimer1") 
                        && !model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE,"CCP1") 
                        && !model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE,"CCP1 or HLTimer1"))){
                    releaseModule("CCP1", this);
                }                                
                // if HLT source was selected before but should not be selected any more
                if (oldOption.contains("HLT") && (usesModule("HLT") && 
                        !model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE,"C1OUT or HLTimer1")
                        && !model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE,"C2OUT or HLTimer1")
                        && !model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE,"CCP1 or HLTimer1")
                        && !model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE,"COGxFLT or HLTimer1")
                        && !model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE,"C1OUT or HLTimer1")
                        && !model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE,"C2OUT or HLTimer1")
                        && !model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE,"CCP1 or HLTimer1")
                        && !model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE,"COGxFLT or HLTimer1")
                        && !(model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_HLT,"enabled")))) {
                    releaseModule("HLT",this);
                }          
                
                // selected input
                if (option.contains("C1OUT") && (!(usesModule("CMP1")))) {
                    requestModule("CMP1",null,this);
                }
                else if (option.contains("C2OUT") && (!(usesModule("CMP2")))) {
                    requestModule("CMP2",null,this);
                }
                else if (option.contains("CCP1") && (!(usesModule("CCP1")))) {
                    // CCP1 is requested with "PWM" when chosen as an input source.
                    requestModule("CCP1","PWM",this);
                } 
                // if FLT was selected
                else if (option.contains("FLT")) {
                    // request pin - get pin if unassigned
                    if (pinCOGFLT == null) {  //will be true if nothing used it
                        if (PCGManager.getManager().isPinAvailable("COGFLT", moduleBase) == true) {
                            Pin pin = PCGManager.getManager().requestPin("COGFLT", moduleBase);
                            // configure the pin
                            setCOGFLT(pin, "COGFLT");
                        } 
                        else {
                            reportAlert(ALERT_ID_NO_COGFLT_PIN, ALERT_MESSAGE_NO_COGFLT_PIN);
                        }
                    }
                }
                else if (option.contains("CCP1") && (!(usesModule("CCP1")))) {
                    requestModule("CCP1",null,this);
                }
                // if HLT was selected
                if (option.contains("HLT")) {
                    if (!usesModule("HLT")) {
                        requestModule("HLT",null,this);   
                    }
                }
        }
        
        else if (property.equals(FALLING_INPUT_SOURCE)) {
                String oldOption = init.getOptionByAlias(FALLING_INPUT_SOURCE);                
                //if cmp1 was selected before but should not be selected any more
                if (oldOption.contains("C1OUT") && (usesModule("CMP1") && 
                        !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE,"C1OUT") 
                        && !model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE,"C1OUT") 
                        && !(model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_CMP1,"enabled")))) {
                    releaseModule("CMP1",this);
                }
                // if cmp2 was selected before but should not be selected any more
                else if (oldOption.contains("C2OUT") && (usesModule("CMP2") && 
                        !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE,"C2OUT") 
                        && !model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE,"C2OUT") 
                        && !(model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_CMP2,"enabled")))) {
                    releaseModule("CMP2",this);
                }
                // if CCP1 was selected before but should not be selected any more
                else if (oldOption.contains("CCP1") && (usesModule("CCP1") && 
                        !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE,"CCP1") 
                        && !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE,"CCP1 or HLTimer1") 
                        && !model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE,"CCP1") 
                        && !model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE,"CCP1 or HLTimer1"))){
                    releaseModule("CCP1", this);
                }                                
                // if HLT source was selected before but should not be selected any more
                if (oldOption.contains("HLT") && (usesModule("HLT") && 
                        !model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE,"C1OUT or HLTimer1")
                        && !model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE,"C2OUT or HLTimer1")
                        && !model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE,"CCP1 or HLTimer1")
                        && !model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE,"COGxFLT or HLTimer1")
                        && !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE,"C1OUT or HLTimer1")
                        && !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE,"C2OUT or HLTimer1")
                        && !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE,"CCP1 or HLTimer1")
                        && !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE,"COGxFLT or HLTimer1")
                        && !(model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_HLT,"enabled")))) {
                    releaseModule("HLT",this);
                }  
                
                // selected input
                if (option.contains("C1OUT") && (!(usesModule("CMP1")))) {
                    requestModule("CMP1",null,this);
                }
                else if (option.contains("C2OUT") && (!(usesModule("CMP2")))) {
                    requestModule("CMP2",null,this);
                }
                else if (option.contains("CCP1") && (!(usesModule("CCP1")))) {
                    requestModule("CCP1","PWM",this);
                } 
                // if FLT was selected
                else if (option.contains("FLT")) {
                    // request pin - get pin if unassigned
                    if (pinCOGFLT == null) {  //will be true if nothing used it
                        if (PCGManager.getManager().isPinAvailable("COGFLT", moduleBase) == true) {
                            Pin pin = PCGManager.getManager().requestPin("COGFLT", moduleBase);
                            // configure the pin
                            setCOGFLT(pin, "COGFLT");
                        } 
                        else {
                            reportAlert(ALERT_ID_NO_COGFLT_PIN, ALERT_MESSAGE_NO_COGFLT_PIN);
                        }
                    }
                }
                else if (option.contains("CCP1") && (!(usesModule("CCP1")))) {
                    requestModule("CCP1",null,this);
                }
                // if HLT was selected
                if (option.contains("HLT")) {
                    if (!usesModule("HLT")) {
                        requestModule("HLT",null,this);   
                    }
                }
        }       
        
        //update initializer
        model.updateSelectedInitializerByAlias(property, option);
    }  
        
    @Override
    public void moduleChanged(ModuleEvent me) {
    }

    /**
     * Claims the pin as COGFLT: digital input, starting value false, weak pull-up off.
     */
    private void setCOGFLT(Pin pin, String pinName) {
        pinCOGFLT = pin;
        pinCOGFLT.setCustomName(pinName);
        pinCOGFLT.setDirection(Pin.INPUT);
        pinCOGFLT.setDigital(true);  // digital will be true
        pinCOGFLT.setStartingValue(false);  // pin starting value false
        pinCOGFLT.enableWpu(false);  // wpu false
    }
    
    /**
     * Claims the pin as COGOUT0: digital output, starting value false, weak pull-up off.
     */
    private void setCOGOUT0(Pin pin, String pinName) {
        pinCOGOUT0 = pin;
        pinCOGOUT0.setCustomName(pinName);
        pinCOGOUT0.setDirection(Pin.OUTPUT);
        pinCOGOUT0.setDigital(true);  // digital will be true
        pinCOGOUT0.setStartingValue(false);  // pin starting value false
        pinCOGOUT0.enableWpu(false);  // wpu false
    }
    
    private void setCOGOUT1(Pin pin, String pinName) {
        pinCOGOUT1 = pin;
        pinCOGOUT1.setCustomName(pinName);
        pinCOGOUT1.setDirection(Pin.OUTPUT);
        pinCOGOUT1.setDigital(true);  // digital will be true
        pinCOGOUT1.setStartingValue(false);  // pin starting value false
        pinCOGOUT1.enableWpu(false);  // wpu false
    }

    //***************** custom methods to update the viewer displays **********************************************
    public double getClockValue(Initializer init) {
        //get the option
        String clockOption = init.getOptionByAlias(COG_CLOCK_SOURCE);
        // check the clock to map it on floating point
        if (clockOption.contains("HFINTOSC")) {
            return CLOCK_HFINTOSC;
        } 

        if (clockOption.contains("FOSC/4")) {
            return PCGManager.getManager().getClockFrequency() / 4;
        } 
        //else, -> Fosc
        return PCGManager.getManager().getClockFrequency();
    }

    /**
     * Converts a time in seconds to a display string using the unit picked from how many times the
     * value must be multiplied by 10 to reach 1. Example: 62.5e-9 s needs 8 steps, so it shows as
     * "62.5 ns"; 2.5e-6 s needs 6 steps and shows as "2.5 us"; 1.5 s needs none and shows as "1.5
     * s".
     */
    public String getDoubleToStringTime(double time) {
        // counter for calculating the units
        int counter;

        // return the value and the best units
        // if it has zero[0] -> period is in seconds, no need to multiply with anything
        if (time > 0) {
            double time2 = time;
            counter = 0;
            while (time2 < 1) {
                time2 *= 10;
                counter++;
            }
        } else {
            // Zero and negative times skip the loop, which would never end for zero, and are shown
            // in nanoseconds. A period of 1/0 is positive infinity, which also skips the loop and
            // is formatted as seconds.
            counter = 7; //values are too small ~0
        }

        String units;
        if (counter == 0) {
            time = roundThreeDecimals(time);
            units = " s";
        } else if (counter > 6) {
            // more than 6 zeros -> nanoseconds
            time *= 1000000000;
            time = roundThreeDecimals(time);
            units = " ns";
        } else if (counter > 3) {
            // if it has less than 7 zeros and more than 3 zeros -> period is in microseconds
            time *= 1000000;
            time = roundThreeDecimals(time);
            units = " us";
        } else {
            time *= 1000;
            time = roundThreeDecimals(time);
            units = " ms";
        }
        return Double.toString(time) + units;
    }

    /**
     * One clock period in seconds, e.g. 16 MHz gives 62.5 ns. A zero clock gives positive
     * infinity, not an exception.
     */
    public double getPeriod(double clock) {
        return 1 / clock;
    }

    /**
     * Returns counts times the time of one count. Only "delay chain" uses the fixed 5 ns element,
     * e.g. 10 counts give 50 ns; every other sync value uses one COG clock period, e.g. 10 counts
     * at 16 MHz give 625 ns. All callers here pass the "cog_clk" value, so the clock branch is the
     * one taken.
     */
    public double getCountTime(Initializer init, int counts, String sync) 
    {
        // RISING_DEAD_BAND_SOURCE_CLOCK = FALLING_DEAD_BAND_SOURCE_CLOCK = "cog_clk"
        // RISING_DEAD_BAND_SOURCE_DELAY = FALLING_DEAD_BAND_SOURCE_DELAY = "delay chain"
        if ((sync.equals(RISING_DEAD_BAND_SOURCE_DELAY)) || (sync.equals(FALLING_DEAD_BAND_SOURCE_DELAY))) {
            // delay chain: fixed delay per count
            return (counts * ASYNC_DELAY_ELEMENT);
        }
        // else the clock source is used
        else {
            // get the clock value
            double clock = getClockValue(init);
            return (counts * getPeriod(clock));
        }    
    }

    /**
     * Rounds to at most three decimals by formatting and parsing back. The separator is forced to
     * '.' because Double.valueOf only accepts '.', and a locale with ',' would make the parse
     * fail.
     */
    private double roundThreeDecimals(double d) {
        DecimalFormat df = new DecimalFormat("#.###");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        return Double.valueOf(df.format(d));
    }

    /**
     * Parses a count option into an int: a value containing "0x" is read as hexadecimal after
     * every "0x" is stripped, e.g. "0x1F" gives 31; anything else is read as decimal, e.g. "12"
     * gives 12. A null option throws NullPointerException and a non-numeric option throws
     * NumberFormatException, so every count option read through here must hold a plain number.
     */
    private int getDecimalCounts(String stringCounts) 
    {
        // return parsed string to decimal integer value
        if (stringCounts.contains("0x")) {
            return Integer.parseInt(stringCounts.replaceAll("0x", ""), 16);
        }
        return Integer.parseInt(stringCounts);
    }
}
