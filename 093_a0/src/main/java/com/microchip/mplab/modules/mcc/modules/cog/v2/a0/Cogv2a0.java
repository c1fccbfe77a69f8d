/*
 * Keeps a list of register configurations (initializers) for the COG module in a
 * DefaultModuleModel and lets a viewer edit the selected one. enableMode builds a default
 * initializer if none exists, then the viewer; the viewer sends action events (add, remove,
 * select, rename) and setting events back through viewerChanged. Each setting change updates the
 * selected initializer, turns count options into display times from the clock source or a 5 ns
 * delay element, and requests or releases the pins and the CMP1, CMP2, CCP1, TMR2, HLT1 and HLT2
 * modules that enabled options need. Clock-change events refresh FOSC-based times, and cleanUp
 * removes the listeners, the viewer and the held pins.
 */
package com.microchip.mplab.modules.mcc.modules.cog.v2.a0;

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

public class Cogv2a0 extends ModuleMode implements ViewerEventListener ,ModuleEventListener {

    /**
     * Created in enableMode and set back to null in cleanUp; pinAllocated,
     * displayCurrentInitializerSettings, pcgSettingChanged and viewerSetting dereference it, so
     * they depend on enableMode having run first.
     */
    private Cogv2a0Viewer viewer;
    /**
     * Holds every initializer and which one is selected; viewer events act on the selected one,
     * and the anyInitializer queries over this model decide when shared pins and modules may be
     * released.
     */
    private DefaultModuleModel model = new DefaultModuleModel("COG",null);
    /**
     * Set by codeGenerationSuccessful; viewerChanged clears it on the next edit other than a plain
     * selection change and puts the module back on the generate list.
     */
    private boolean codeGenerated;

    // PCG option constants
    public static final String COG_ENABLE = "GEN";
    public static final String COG_CLOCK_SOURCE = "GCS";
    public static final String COG_MODE = "GMD";
    public static final String OUTPUT_0_ENABLE = "GOE0";
    public static final String OUTPUT_1_ENABLE = "GOE1";
    public static final String OUTPUT_0_POLARITY = "GPOL0";
    public static final String OUTPUT_1_POLARITY = "GPOL1";
    /**
     * The string values from here on (polarity, timing source, input mode) are option values
     * rather than aliases; among them, only the delay-chain values are compared in this class, in
     * getCountTime.
     */
    public static final String OUTPUT_POLARITY_INV = "inverted polarity";
    public static final String OUTPUT_POLARITY_NINV = "normal polarity";
    public static final String RISING_DEAD_BAND_TIMING_SOURCE = "GRDBTS";
    /**
     * Rising and falling constants hold identical strings, so getCountTime treats a delay-chain
     * value from either edge the same way; any other value, such as cog_clk, counts clock periods.
     */
    public static final String RISING_DEAD_BAND_SOURCE_CLOCK = "cog_clk";
    public static final String RISING_DEAD_BAND_SOURCE_DELAY = "delay chain";
    public static final String RISING_DEAD_BAND_COUNT = "GDBR";
    public static final String RISING_BLANKING_COUNT = "GBKR";
    public static final String RISING_PHASE_DELAY_COUNT = "GPHR";
    public static final String RISING_INPUT_SOURCE_1 = "GRIC1";
    public static final String RISING_INPUT_SOURCE_2 = "GRIC2";
    public static final String RISING_INPUT_SOURCE_3 = "CRICCP1";
    public static final String RISING_INPUT_SOURCE_4 = "GRIFLT";
    public static final String RISING_INPUT_SOURCE_5 = "GRIT2M";
    public static final String RISING_INPUT_SOURCE_6 = "GR1HLT1";
    public static final String RISING_INPUT_SOURCE_7 = "GRIHLT2";
    public static final String RISING_INPUT_SOURCE_1_MODE = "GRMC1";
    public static final String RISING_INPUT_SOURCE_2_MODE = "GRMC2";
    public static final String RISING_INPUT_SOURCE_3_MODE = "GRMCCP1";
    public static final String RISING_INPUT_SOURCE_4_MODE = "GRMFLT";
    public static final String RISING_INPUT_SOURCE_5_MODE = "GRTM2M";
    public static final String RISING_INPUT_SOURCE_6_MODE = "GRMHLT1";
    public static final String RISING_INPUT_SOURCE_7_MODE = "GRMHLT2";
    /**
     * Each input mode has a stored option value and a separate combo label; the stored value
     * immediate is labelled High Level for rising and Low Level for falling.
     */
    public static final String RISING_INPUT_SOURCE_MODE_DELAY = "after rising event phase delay";
    public static final String RISING_INPUT_SOURCE_MODE_DELAY_COMBO_TEXT = "Rising Edge w/phase delay";
    public static final String RISING_INPUT_SOURCE_MODE_NO_DELAY = "immediate";
    public static final String RISING_INPUT_SOURCE_MODE_NO_DELAY_COMBO_TEXT = "High Level";
    public static final String FALLING_DEAD_BAND_TIMING_SOURCE = "GFDBTS";
    public static final String FALLING_DEAD_BAND_SOURCE_CLOCK = "cog_clk";
    public static final String FALLING_DEAD_BAND_SOURCE_DELAY = "delay chain";
    public static final String FALLING_DEAD_BAND_COUNT = "GDBF";
    public static final String FALLING_BLANKING_COUNT = "GBKF";
    public static final String FALLING_PHASE_DELAY_COUNT = "GPHF";
    public static final String FALLING_INPUT_SOURCE_1 = "GFIC1";
    public static final String FALLING_INPUT_SOURCE_2 = "GFIC2";
    public static final String FALLING_INPUT_SOURCE_3 = "GFICCP1";
    public static final String FALLING_INPUT_SOURCE_4 = "GFIFLT";
    public static final String FALLING_INPUT_SOURCE_5 = "GFIT2M";
    public static final String FALLING_INPUT_SOURCE_6 = "GFIHLT1";
    public static final String FALLING_INPUT_SOURCE_7 = "GFIHLT2";
    public static final String FALLING_INPUT_SOURCE_1_MODE = "GFMC1";
    public static final String FALLING_INPUT_SOURCE_2_MODE = "GFMC2";
    public static final String FALLING_INPUT_SOURCE_3_MODE = "GFMCCP1";
    public static final String FALLING_INPUT_SOURCE_4_MODE = "GFMFLT";
    public static final String FALLING_INPUT_SOURCE_5_MODE = "GFMT2M";
    public static final String FALLING_INPUT_SOURCE_6_MODE = "GFMHLT1";
    public static final String FALLING_INPUT_SOURCE_7_MODE = "GFMHLT2";
    public static final String FALLING_INPUT_SOURCE_MODE_DELAY = "after falling event phase delay";
    public static final String FALLING_INPUT_SOURCE_MODE_DELAY_COMBO_TEXT = "Falling Edge w/phase delay";
    public static final String FALLING_INPUT_SOURCE_MODE_NO_DELAY = "immediate";
    public static final String FALLING_INPUT_SOURCE_MODE_NO_DELAY_COMBO_TEXT = "Low Level";
    public static final String AUTO_SHUTDOWN_RESTART = "GARSEN";
    public static final String AUTO_SHUTDOWN_0_STATE = "GASD0L";
    public static final String AUTO_SHUTDOWN_1_STATE = "GASD1L";
    public static final String AUTO_SHUTDOWN_FLT = "GASDSFLT";
    public static final String AUTO_SHUTDOWN_CMP1 = "GASDSC1";
    public static final String AUTO_SHUTDOWN_CMP2 = "GASDSC2";
    public static final String AUTO_SHUTDOWN_HLT1 = "GASDSHLT1";
    public static final String AUTO_SHUTDOWN_HLT2 = "GASDSHLT2";

    //general
    public static final String RISING_INPUT_SOURCE = "GRS";
    public static final String FALLING_INPUT_SOURCE = "GFS";


    public static final String RISING_DEAD_BAND_COUNT_CHANGED = "rdbchanged";
    public static final String RISING_BLANKING_COUNT_CHANGED = "rbchanged";
    public static final String RISING_PHASE_DELAY_COUNT_CHANGED = "rpdchanged";
    public static final String FALLING_DEAD_BAND_COUNT_CHANGED = "fdbchanged";
    public static final String FALLING_BLANKING_COUNT_CHANGED = "fbchanged";
    public static final String FALLING_PHASE_DELAY_COUNT_CHANGED = "fpdchanged";

    /**
     * Held only while a fault use is enabled as a rising input, falling input or auto-shutdown
     * source; unlike the two output pins it is never requested in enableMode.
     */
    private Pin pinCOGFLT;
    /**
     * Alert ids 0, 1 and 2 tie each reportAlert to the removeAlert that later clears the alert for
     * the same pin.
     */
    private static final int ALERT_ID_NO_COGFLT_PIN = 0;
    private static final String ALERT_MESSAGE_NO_COGFLT_PIN = "The COGFLT input pin is not assigned to the COG module";

    private Pin pinCOGOUT0;
    private static final int ALERT_ID_NO_COGOUT0_PIN = 1;
    private static final String ALERT_MESSAGE_NO_COGOUT0_PIN = "The COGOUT0 output pin is not assigned to the COG module";

    private Pin pinCOGOUT1;
    private static final int ALERT_ID_NO_COGOUT1_PIN = 2;
    private static final String ALERT_MESSAGE_NO_COGOUT1_PIN = "The COGOUT1 output pin is not assigned to the COG module";

    // Helper constants
    public static final String CWG_DEAD_BAND_UNCERTAINTY = "dbu";
    /**
     * Fixed 16 MHz rate used when the clock-source option names HFINTOSC; one period is 1/16e6 =
     * 6.25E-8 s, which getDoubleToStringTime shows as 62.5 ns.
     */
    public static final double CLOCK_HFINTOSC = 16000000;
    /**
     * Keys of the additional settings stored on each initializer; they hold formatted times such
     * as 625.0 ns rather than raw counts.
     */
    public static final String RISING_DEAD_BAND = "risingdb";
    public static final String FALLING_DEAD_BAND = "fallingdb";
    public static final String RISING_BLANKING = "risingb";
    public static final String FALLING_BLANKING = "fallingb";
    public static final String RISING_PHASE_DELAY = "risingpd";
    public static final String FALLING_PHASE_DELAY = "fallingpd";
    /**
     * Seconds per count when a timing source is the delay chain: 10 counts give 10 × 5E-9 = 5.0E-8
     * s, shown as 50.0 ns.
     */
    public static final double ASYNC_DELAY_ELEMENT = 5E-9;
    public static final String COG_INTERRUPT = "COGI";


    /**
     * Registers this as the mode named default of the given module; no viewer, pins or
     * initializers exist until enableMode runs.
     */
    public Cogv2a0(Module moduleBase) {
        super(moduleBase,"default");
    }

    /**
     * Called when a pin is assigned to this module: the matching field stores it with its fixed
     * settings, an output pin also enables its viewer control, and the missing-pin alert for it is
     * cleared. Always returns null.
     */
    @Override
    public String pinAllocated(Pin pin) {
        // contains is used, so any function name that includes the text COGFLT, COGOUT0 or COGOUT1
        // matches.
        String pinName = "COGFLT";
        if (pin.getFunctionName().contains(pinName)) {
            setCOGFLT(pin,pinName);
            removeAlert(ALERT_ID_NO_COGFLT_PIN);
        }
        pinName = "COGOUT0";
        if (pin.getFunctionName().contains(pinName)) {
            setCOGOUT0(pin,pinName);
            viewer.enableCOGOUT0(true);
            removeAlert(ALERT_ID_NO_COGOUT0_PIN);
        }
        pinName = "COGOUT1";
        if (pin.getFunctionName().contains(pinName)) {
            setCOGOUT1(pin,pinName);
            viewer.enableCOGOUT1(true);
            removeAlert(ALERT_ID_NO_COGOUT1_PIN);
        }
        return null;
    }

    /**
     * Clears whichever held field equals the released pin, raising its missing-pin alert first if
     * the configuration still needs it. The fault check looks only at initializers other than the
     * selected one, while the output checks look at all of them.
     */
    @Override
    public void pinDeallocated(Pin pin) {
        // A pin equal to none of the three held pins changes nothing here.
        if (((Object) pin).equals(pinCOGFLT)) {
            if (model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE_4,"enabled") 
                || model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE_4,"enabled")
                || model.anyInitializerExceptSelectedUsesByAlias(AUTO_SHUTDOWN_FLT,"enabled"))
            {
                reportAlert(ALERT_ID_NO_COGFLT_PIN,ALERT_MESSAGE_NO_COGFLT_PIN);
            }
            pinCOGFLT = null;
        }
        if (((Object) pin).equals(pinCOGOUT0)) {
            if (model.anyInitializerUsesByAlias(OUTPUT_0_ENABLE,"enabled")) {
                reportAlert(ALERT_ID_NO_COGOUT0_PIN,ALERT_MESSAGE_NO_COGOUT0_PIN);
            }
            pinCOGOUT0 = null;
        }
        if (((Object) pin).equals(pinCOGOUT1)) {
            if (model.anyInitializerUsesByAlias(OUTPUT_1_ENABLE,"enabled")) {
                reportAlert(ALERT_ID_NO_COGOUT1_PIN,ALERT_MESSAGE_NO_COGOUT1_PIN);
            }
            pinCOGOUT1 = null;
        }
    }

    /**
     * Builds an initializer over every register interface in the module data, enables the module
     * in it, appends it to the model and selects it. It then stores the clock-period uncertainty
     * and the six derived times, so the viewer has text to show as soon as it displays this entry.
     */
    private void addNewInitializer(String name) {
        Initializer init = new Initializer(name);
        ModuleData moduleData = super.getModuleData();
        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
        while(registersIterator.hasNext()) {
            init.add(registersIterator.next().getRegisterInterface());
        }
        init.setOptionByAlias(COG_ENABLE, "enabled");
        model.addInitializer(init);
        // The new entry is last, so size()-1 is its index, e.g. 2 right after a third initializer
        // is added.
        model.setSelectedInitializer(model.getInitializers().size()-1);
        
        // calculate CWG_DEAD_BAND_UNCERTAINTY
	double clock = getClockValue(init);
        // The uncertainty is one clock period, e.g. 1/16e6 = 6.25E-8 s for HFINTOSC, stored as
        // 62.5 ns.
        String dbUncertainty = getDoubleToStringTime(getPeriod(clock));
	init.setAdditionalSetting(CWG_DEAD_BAND_UNCERTAINTY, dbUncertainty);

        // calculate additional setting tags
        String risingSync = init.getOptionByAlias(RISING_DEAD_BAND_TIMING_SOURCE);
        // Rising dead band, blanking and phase-delay times use the rising timing source; the three
        // falling times use the falling one.
        String fallingSync = init.getOptionByAlias(FALLING_DEAD_BAND_TIMING_SOURCE);

        // rising dead time counts
        int counts = getDecimalCounts(init.getOptionByAlias(RISING_DEAD_BAND_COUNT));
        // For example a count option 0x0A with cog_clk on HFINTOSC gives 10 × 62.5 ns = 6.25E-7 s,
        // stored as 625.0 ns; with the delay chain the same count gives 50.0 ns.
        String time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
        init.setAdditionalSetting(RISING_DEAD_BAND, time);
        // falling dead time counts
        counts = getDecimalCounts(init.getOptionByAlias(FALLING_DEAD_BAND_COUNT));
        time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
        init.setAdditionalSetting(FALLING_DEAD_BAND, time);

        // rising blanking counts
        counts = getDecimalCounts(init.getOptionByAlias(RISING_BLANKING_COUNT));
        time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
        init.setAdditionalSetting(RISING_BLANKING, time);
        // falling blanking counts
        counts = getDecimalCounts(init.getOptionByAlias(FALLING_BLANKING_COUNT));
        time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
        init.setAdditionalSetting(FALLING_BLANKING, time);

        // rising phase counts
        counts = getDecimalCounts(init.getOptionByAlias(RISING_PHASE_DELAY_COUNT));
        time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
        init.setAdditionalSetting(RISING_PHASE_DELAY, time);
        // falling phase counts
        counts = getDecimalCounts(init.getOptionByAlias(FALLING_PHASE_DELAY_COUNT));
        time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
        init.setAdditionalSetting(FALLING_PHASE_DELAY, time);
    }

    /**
     * Pushes the selected index and initializer to the viewer, which must already exist;
     * enableMode and the viewer-driven actions are the callers.
     */
    private void displayCurrentInitializerSettings() {

        // display the selected initializer
        Initializer initializer;
        int selectedInitializerIndex;
        selectedInitializerIndex = model.getSelectedInitializerIndex();
        initializer = model.getSelectedInitializer();
        super.getModuleData();
        viewer.displayCurrentInitializerSettings(selectedInitializerIndex, initializer);

    }


    @Override
    public ModeContainer getViewer() {
        return viewer;
    }

    /**
     * Ensures at least one initializer, builds the viewer, and only then claims the output pins,
     * because claiming them also enables their viewer controls. The fault pin is not claimed here;
     * viewerSetting and reloadConfiguration claim it when a fault use is enabled.
     */
    @Override
    public void enableMode() {
        // If the model already holds initializers, for instance from reloadConfiguration, no
        // default one is added.
        if (model.getInitializers().isEmpty()) {
            addNewInitializer("initializerDefault");
        }

        ModuleData data = super.getModuleData();
        
        // The viewer receives the model's initializer list and four setting objects from the
        // module data: clock source, mode and the two auto-shutdown states.
        viewer = new Cogv2a0Viewer(model.getInitializers(),
                                         data.getSettingByAlias(COG_CLOCK_SOURCE),
                                         data.getSettingByAlias(COG_MODE),
                                         data.getSettingByAlias(AUTO_SHUTDOWN_0_STATE),
                                         data.getSettingByAlias(AUTO_SHUTDOWN_1_STATE));
        viewer.setName(getModuleName());
        // The listener is attached before the first display so that later viewer events reach
        // viewerChanged.
        viewer.addViewerListener(this);
        this.displayCurrentInitializerSettings();



        // Allocate pins - if needed
        if (pinCOGOUT0 == null) {
            // A pin already held is kept; otherwise the pin is requested if available, or the
            // missing-pin alert is raised.
            String pinName = "COGOUT0";
            if (PCGManager.getManager().isPinAvailable(pinName,moduleBase)) {
                Pin pin = PCGManager.getManager().requestPin(pinName,moduleBase);
                setCOGOUT0(pin,pinName);
                viewer.enableCOGOUT0(true);
            } else {
                reportAlert(ALERT_ID_NO_COGOUT0_PIN,ALERT_MESSAGE_NO_COGOUT0_PIN);
            }
        }
        if (pinCOGOUT1 == null) {
            String pinName = "COGOUT1";
            if (PCGManager.getManager().isPinAvailable(pinName,moduleBase)) {
                Pin pin = PCGManager.getManager().requestPin(pinName,moduleBase);
                setCOGOUT1(pin,pinName);
                viewer.enableCOGOUT1(true);
            } else {
                reportAlert(ALERT_ID_NO_COGOUT1_PIN,ALERT_MESSAGE_NO_COGOUT1_PIN);
            }
        }
    }

    /**
     * Registers for framework events so that clock changes reach pcgSettingChanged, then queues
     * the module for code generation and asks for focus.
     */
    @Override
    public void additionalActions() {
        PCGManager.getManager().addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }

    /**
     * Undoes enableMode and additionalActions: the viewer listener is removed before the viewer is
     * cleaned up and dropped, each held pin is released and its field nulled so a repeated call
     * finds nothing to release, and the module leaves the listener and generate lists.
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
     * Saves every initializer and each pin currently held, all passed with the flag true; pins
     * never claimed, or already released, are left out.
     */
    @Override
    public SaveConfigurationData getSaveConfiguration() {
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        if (pinCOGOUT0 != null) {
            retVal.addUsedPin(pinCOGOUT0,true);
        }
        if (pinCOGOUT1 != null) {
            retVal.addUsedPin(pinCOGOUT1,true);
        }
        if (pinCOGFLT != null) {
            retVal.addUsedPin(pinCOGFLT,true);
        }
        return retVal;
    }

    @Override
    public String getConfigurationDescription() {
        return getModeName();
    }

    /**
     * After success only a later edit in viewerChanged or a clock change in pcgSettingChanged puts
     * the module back on the generate list.
     */
    @Override
    public void codeGenerationSuccessful() {
        removeFromGenerateList();
        codeGenerated = true;
    }

    /**
     * Does nothing, so the generate-list state set earlier is left as it was.
     */
    @Override
    public void codeGenerationFailed() {

    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    /**
     * Rebuilds each saved initializer in order: name, comment, the module's register interfaces,
     * then every saved setting, then the same derived times as addNewInitializer. Unlike
     * addNewInitializer it neither sets the enable option nor selects the entry. It then claims
     * missing output pins without any viewer call, and requests each pin and module that any
     * reloaded initializer enables. Always returns null.
     */
    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        ModuleData moduleData = super.getModuleData();
        while(initializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            Initializer init = new Initializer(next.getName());
            init.setComment(next.getComment());
            Iterator<Register> registersIterator = moduleData.getRegistersIterator();
            while(registersIterator.hasNext()) {
                init.add(registersIterator.next().getRegisterInterface());
            }
            Iterator<String> settings = next.getSettings();
            while(settings.hasNext()) {
                String settingName = settings.next();
                // Options are copied by their full setting name with setOption, not by alias as
                // elsewhere in this class.
                init.setOption(settingName, next.getOption(settingName));
            }

            // calculate CWG_DEAD_BAND_UNCERTAINTY
            double clock = getClockValue(init);
            // Derived times are recomputed from the reloaded options and the current clock rather
            // than read from the saved data.
            String dbUncertainty = getDoubleToStringTime(getPeriod(clock));
            init.setAdditionalSetting(CWG_DEAD_BAND_UNCERTAINTY, dbUncertainty);

            // calculate additional setting tags
            String risingSync = init.getOptionByAlias(RISING_DEAD_BAND_TIMING_SOURCE);
            String fallingSync = init.getOptionByAlias(FALLING_DEAD_BAND_TIMING_SOURCE);

            int counts = getDecimalCounts(init.getOptionByAlias(RISING_DEAD_BAND_COUNT));
            String time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
            init.setAdditionalSetting(RISING_DEAD_BAND, time);
            counts = getDecimalCounts(init.getOptionByAlias(FALLING_DEAD_BAND_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
            init.setAdditionalSetting(FALLING_DEAD_BAND, time);
            counts = getDecimalCounts(init.getOptionByAlias(RISING_BLANKING_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
            init.setAdditionalSetting(RISING_BLANKING, time);
            counts = getDecimalCounts(init.getOptionByAlias(FALLING_BLANKING_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
            init.setAdditionalSetting(FALLING_BLANKING, time);
            counts = getDecimalCounts(init.getOptionByAlias(RISING_PHASE_DELAY_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
            init.setAdditionalSetting(RISING_PHASE_DELAY, time);
            counts = getDecimalCounts(init.getOptionByAlias(FALLING_PHASE_DELAY_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
            init.setAdditionalSetting(FALLING_PHASE_DELAY, time);

            // No setSelectedInitializer call is made here, unlike addNewInitializer.
            model.addInitializer(init);
        }

        // Allocate pins - if needed
        if (pinCOGOUT0 == null) {
            // Same claim-or-alert rule as enableMode, but no viewer control is enabled on this
            // path.
            String pinName = "COGOUT0";
            if (PCGManager.getManager().isPinAvailable(pinName,moduleBase)) {
                Pin pin = PCGManager.getManager().requestPin(pinName,moduleBase);
                setCOGOUT0(pin,pinName);
            } else {
                reportAlert(ALERT_ID_NO_COGOUT0_PIN,ALERT_MESSAGE_NO_COGOUT0_PIN);
            }
        }
        if (pinCOGOUT1 == null) {
            String pinName = "COGOUT1";
            if (PCGManager.getManager().isPinAvailable(pinName,moduleBase)) {
                Pin pin = PCGManager.getManager().requestPin(pinName,moduleBase);
                setCOGOUT1(pin,pinName);
            } else {
                reportAlert(ALERT_ID_NO_COGOUT1_PIN,ALERT_MESSAGE_NO_COGOUT1_PIN);
            }
        }

        // Allocate modules - if needed
        if (model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE_1,"enabled") ||
                model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE_1,"enabled") ||
                model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_CMP1,"enabled")) {
            // Each request is guarded by usesModule, so a module needed by several options, such
            // as CMP1 for inputs and auto-shutdown, is not requested again while already in use.
            if(!usesModule("CMP1")) {
                requestModule("CMP1", null, this);
            }
        }
        if (model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE_2,"enabled") ||
                model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE_2,"enabled") ||
                model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_CMP2,"enabled")) {
            if (!usesModule("CMP2")) {
                requestModule("CMP2", null, this);
            }
        }
        if (model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE_3,"enabled") ||
                model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE_3,"enabled")) {
            if (!usesModule("CCP1")) {
                // CCP1 is requested with the mode name PWM; every other module request here passes
                // null.
                requestModule("CCP1", "PWM", this);
            }
        }
        if (model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE_4,"enabled") ||
                model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE_4,"enabled") ||
                model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_FLT,"enabled")) {
            // The fault pin is claimed only if available; unlike the output pins, no alert is
            // raised here when it is not.
            if(pinCOGFLT == null) {
                String pinName = "COGFLT";
                if (PCGManager.getManager().isPinAvailable(pinName,moduleBase)) {
                    Pin pin = PCGManager.getManager().requestPin(pinName,moduleBase);
                    setCOGFLT(pin, pinName);
                }
            }
        }
        if (model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE_5,"enabled") ||
                model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE_5,"enabled")) {
            if(!usesModule("TMR2")) {
                requestModule("TMR2", null, this);
            }
        }
        if (model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE_6,"enabled") ||
                model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE_6,"enabled")) {
            if(!usesModule("HLT1")) {
                requestModule("HLT1", null, this);
            }
        }
        // Input source 7 is checked only when the module data has that setting; auto-shutdown by
        // HLT2 is checked further down regardless.
        if (moduleData.containsSettingByAlias(RISING_INPUT_SOURCE_7)) {
            if (model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE_7,"enabled") ||
                    model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE_7,"enabled")) {
                if(!usesModule("HLT2")) {
                    requestModule("HLT2", null, this);
                }
            }
        }
        // CMP1 and CMP2 were already covered by the combined checks above, and the usesModule
        // guard keeps these repeats from requesting again; HLT1 and HLT2 auto-shutdown are checked
        // only here.
        if (model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_CMP1,"enabled")) {
            if(!usesModule("CMP1")) {
                requestModule("CMP1", null, this);
            }
        }
        if (model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_CMP2,"enabled")) {
            if(!usesModule("CMP2")) {
                requestModule("CMP2", null, this);
            }
        }
        if (model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_HLT1,"enabled")) {
            if(!usesModule("HLT1")) {
                requestModule("HLT1", null, this);
            }
        }
        if (model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_HLT2,"enabled")) {
            if(!usesModule("HLT2")) {
                requestModule("HLT2", null, this);
            }
        }

        return null;
    }

    @Override
    public String getCTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/cog/v2/a0/templates/template_c.c";
    }

    @Override
    public String getHTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/cog/v2/a0/templates/template_h.h";
    }

    /**
     * Acts only on clockChanged events: for each initializer on a FOSC-derived source it
     * recomputes the uncertainty and the six derived times against the new frequency, refreshing
     * the viewer for the selected one. Other event types are ignored.
     */
    @Override
    public void pcgSettingChanged(PCGEvent evt) {
        if (evt.getEventType().equals("clockChanged")) {
            List<Initializer> initializers = model.getInitializers();
            for (int i = 0; i < initializers.size(); i++) {
                Initializer init = initializers.get(i);
                int counts;
                String time;
                String risingSync;
                String fallingSync;
                int selectedInitializerIndex = model.getSelectedInitializerIndex();
                    String clkSrc = init.getOptionByAlias(COG_CLOCK_SOURCE);
                    // Only FOSC-derived sources, FOSC and FOSC/4, are recomputed here, because
                    // HFINTOSC times do not depend on the system clock. The viewer is refreshed
                    // only for the selected initializer.
                    if (clkSrc.contains("FOSC")) {
                        // HFINTOSC does not contain the substring FOSC, so only FOSC and FOSC/4
                        // options reach this block.
                        String dbUncertainty = getDoubleToStringTime(getPeriod(getClockValue(init)));
                        init.setAdditionalSetting(CWG_DEAD_BAND_UNCERTAINTY, dbUncertainty);

                        // calculate additional setting tags
                        risingSync = init.getOptionByAlias(RISING_DEAD_BAND_TIMING_SOURCE);
                        fallingSync = init.getOptionByAlias(FALLING_DEAD_BAND_TIMING_SOURCE);

                        counts = getDecimalCounts(init.getOptionByAlias(RISING_DEAD_BAND_COUNT));
                        time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
                        init.setAdditionalSetting(RISING_DEAD_BAND, time);
                        counts = getDecimalCounts(init.getOptionByAlias(FALLING_DEAD_BAND_COUNT));
                        time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
                        init.setAdditionalSetting(FALLING_DEAD_BAND, time);
                        counts = getDecimalCounts(init.getOptionByAlias(RISING_BLANKING_COUNT));
                        time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
                        init.setAdditionalSetting(RISING_BLANKING, time);
                        counts = getDecimalCounts(init.getOptionByAlias(FALLING_BLANKING_COUNT));
                        time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
                        init.setAdditionalSetting(FALLING_BLANKING, time);
                        counts = getDecimalCounts(init.getOptionByAlias(RISING_PHASE_DELAY_COUNT));
                        time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
                        init.setAdditionalSetting(RISING_PHASE_DELAY, time);
                        counts = getDecimalCounts(init.getOptionByAlias(FALLING_PHASE_DELAY_COUNT));
                        time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
                        init.setAdditionalSetting(FALLING_PHASE_DELAY, time);
                        if (i == selectedInitializerIndex) {
                            viewer.displayCurrentInitializerSettings(selectedInitializerIndex, init);
                        }
                }
            }

            // The module is queued again only when some initializer's clock is system-derived; a
            // model using only HFINTOSC is left as it was. This test matches whole option values,
            // unlike the substring test in the loop.
            if (model.anyInitializerUsesByAlias(COG_CLOCK_SOURCE,"FOSC") || model.anyInitializerUsesByAlias(COG_CLOCK_SOURCE,"FOSC/4")) {
                addToGenerateList();
                needsFocus();
            }
        }
    }

    /**
     * Dispatches by event type, action or setting; any other type reaches neither handler but
     * still counts as an edit in the check below.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void viewerChanged(ViewerEvent ve) {
        String property = ve.getProperty().toString();
        String type = ve.getType();
        if (type.equals("action")) {
            viewerAction(ve);
        } else if (type.equals("setting")) {
            viewerSetting(ve);
        }
        // A plain selection change edits nothing, so it leaves generated code current; any other
        // event after a successful generation marks the code stale and queues the module again.
        if (codeGenerated && !property.equals("initializerChanged") ) {
            codeGenerated = false;
            addToGenerateList();
        }
    }

    /**
     * Handles changes to the initializer list; each branch that changes the list or the selection
     * redisplays the selected initializer afterwards.
     */
    private void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty().toString();
        if (property.equals("addInitializer")) {
            // getInitializerUniqueName derives from initializerNew a name not used by the existing
            // initializers, and addNewInitializer also selects the new entry.
            addNewInitializer(Initializer.getInitializerUniqueName("initializerNew",model.getInitializers()));
            this.displayCurrentInitializerSettings();
        }
        else if (property.equals("removeInit")) {
            // Before the selected initializer is removed, each shared resource is released if no
            // other initializer still enables it as a rising or falling input or for auto-shutdown.
            if (!model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE_1,"enabled") &&
                    !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE_1,"enabled") &&
                    !model.anyInitializerExceptSelectedUsesByAlias(AUTO_SHUTDOWN_CMP1,"enabled")) {
                if (usesModule("CMP1")) {
                    releaseModule("CMP1", this);
                }
            }
            if (!model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE_2,"enabled") &&
                    !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE_2,"enabled") &&
                    !model.anyInitializerExceptSelectedUsesByAlias(AUTO_SHUTDOWN_CMP2,"enabled")) {
                if (usesModule("CMP2")) {
                    releaseModule("CMP2", this);
                }
            }
            if (!model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE_3,"enabled") &&
                    !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE_3,"enabled")) {
                if (usesModule("CCP1")) {
                    releaseModule("CCP1", this);
                }
            }
            if (!model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE_4,"enabled") &&
                    !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE_4,"enabled")
                    && !model.anyInitializerExceptSelectedUsesByAlias(AUTO_SHUTDOWN_FLT,"enabled")) {
                if (pinCOGFLT != null) {
                    PCGManager.getManager().releasePin(pinCOGFLT);
                    pinCOGFLT = null;
                }
            }
            if (!model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE_5,"enabled") &&
                    !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE_5,"enabled")) {
                if (usesModule("TMR2")) {
                    releaseModule("TMR2", this);
                }
            }
            if (!model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE_6,"enabled") &&
                    !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE_6,"enabled") &&
                    !model.anyInitializerExceptSelectedUsesByAlias(AUTO_SHUTDOWN_HLT1,"enabled")) {
                if (usesModule("HLT1")) {
                    releaseModule("HLT1", this);
                }
            }
            if (!model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE_7,"enabled") &&
                    !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE_7,"enabled") &&
                    !model.anyInitializerExceptSelectedUsesByAlias(AUTO_SHUTDOWN_HLT2,"enabled")) {
                if (usesModule("HLT2")) {
                    releaseModule("HLT2", this);
                }
            }
            // Removal comes after the release checks because those checks exclude the selected
            // initializer, which is still in the model at that point.
            model.removeSelectedInitializer();
            this.displayCurrentInitializerSettings();
        }
        else if (property.equals("initializerChanged")) {
            // The event value must be an Integer index; any other type throws ClassCastException
            // here.
            int selectedInitializerIndex = (Integer) ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
            this.displayCurrentInitializerSettings();
        }
        else if (property.equals("initializerNameChanged")) {
            // Name and comment edits apply to the selected initializer and do not redisplay it.
            model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            model.setSelectedInitializerComment(ve.getValue().toString());
        }
    }

    /**
     * Applies one option change to the selected initializer. The new value is stored in the model
     * only at the end, so until then init still holds the old value of property: branches take the
     * new value from option and read other options, such as the opposite edge's input, from init.
     * The first if-else chain refreshes derived times or handles the fault pin; the independent
     * blocks after it request or release modules.
     */
    private void viewerSetting(ViewerEvent ve) {
        int counts;
        String time;
        String risingSync;
        String fallingSync;
        String property = ve.getProperty();
        String option = ve.getValue().toString();
        Initializer init = model.getSelectedInitializer();

        // A new clock source changes every clock-based time, so all six are recomputed and sent to
        // the viewer.
        if (property.equals(COG_CLOCK_SOURCE)) {
            double clock;
            // FOSC/4 is tested before FOSC because the text FOSC/4 also contains FOSC; a 32 MHz
            // clock then gives 8 MHz and an uncertainty of 125.0 ns.
            if (option.contains("FOSC/4")){
                clock = PCGManager.getManager().getClockFrequency() / 4.0;
            } else if (option.contains("FOSC")) {
                clock = PCGManager.getManager().getClockFrequency();
            } else {
                clock = CLOCK_HFINTOSC;
            }
            // Stored first, unlike other settings, because getCountTime reads the clock source
            // from init through getClockValue.
            model.updateSelectedInitializerByAlias(COG_CLOCK_SOURCE, option);
            viewer.setUncertainty(getDoubleToStringTime(getPeriod(clock)));
            // calculate additional setting tags
            risingSync = init.getOptionByAlias(RISING_DEAD_BAND_TIMING_SOURCE);
            fallingSync = init.getOptionByAlias(FALLING_DEAD_BAND_TIMING_SOURCE);

            counts = getDecimalCounts(init.getOptionByAlias(RISING_DEAD_BAND_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
            init.setAdditionalSetting(RISING_DEAD_BAND, time);
            viewer.setRisingDB(time);
            counts = getDecimalCounts(init.getOptionByAlias(FALLING_DEAD_BAND_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
            init.setAdditionalSetting(FALLING_DEAD_BAND, time);
            viewer.setFallingDB(time);
            counts = getDecimalCounts(init.getOptionByAlias(RISING_BLANKING_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
            init.setAdditionalSetting(RISING_BLANKING, time);
            viewer.setRisingB(time);
            counts = getDecimalCounts(init.getOptionByAlias(FALLING_BLANKING_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
            init.setAdditionalSetting(FALLING_BLANKING, time);
            viewer.setFallingB(time);
            counts = getDecimalCounts(init.getOptionByAlias(RISING_PHASE_DELAY_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
            init.setAdditionalSetting(RISING_PHASE_DELAY, time);
            viewer.setRisingPD(time);
            counts = getDecimalCounts(init.getOptionByAlias(FALLING_PHASE_DELAY_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
            init.setAdditionalSetting(FALLING_PHASE_DELAY, time);
            viewer.setFallingPD(time);
            // Returns early because the option is already stored and no pin or module depends on
            // the clock source.
            return;
        }else if (property.equals(RISING_DEAD_BAND_TIMING_SOURCE)) {
            // The new timing source is passed directly as option because init still holds the old
            // one; only the three rising-edge times use it.
            counts = getDecimalCounts(init.getOptionByAlias(RISING_DEAD_BAND_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, option));
            init.setAdditionalSetting(RISING_DEAD_BAND, time);
            viewer.setRisingDB(time);
            counts = getDecimalCounts(init.getOptionByAlias(RISING_BLANKING_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, option));
            init.setAdditionalSetting(RISING_BLANKING, time);
            viewer.setRisingB(time);
            counts = getDecimalCounts(init.getOptionByAlias(RISING_PHASE_DELAY_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, option));
            init.setAdditionalSetting(RISING_PHASE_DELAY, time);
            viewer.setRisingPD(time);
        } else if (property.equals(FALLING_DEAD_BAND_TIMING_SOURCE)) {
            counts = getDecimalCounts(init.getOptionByAlias(FALLING_DEAD_BAND_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, option));
            init.setAdditionalSetting(FALLING_DEAD_BAND, time);
            viewer.setFallingDB(time);
            counts = getDecimalCounts(init.getOptionByAlias(FALLING_BLANKING_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, option));
            init.setAdditionalSetting(FALLING_BLANKING, time);
            viewer.setFallingB(time);
            counts = getDecimalCounts(init.getOptionByAlias(FALLING_PHASE_DELAY_COUNT));
            time = getDoubleToStringTime(getCountTime(init, counts, option));
            init.setAdditionalSetting(FALLING_PHASE_DELAY, time);
            viewer.setFallingPD(time);
        } else if (property.equals(RISING_DEAD_BAND_COUNT)) {
            // The new count comes from option, e.g. 0x0A and 10 both give 10, and the edge's
            // timing source from init.
            counts = getDecimalCounts(option);
            risingSync = init.getOptionByAlias(RISING_DEAD_BAND_TIMING_SOURCE);
            time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
            init.setAdditionalSetting(RISING_DEAD_BAND, time);
            viewer.setRisingDB(time);
        } else if (property.equals(FALLING_DEAD_BAND_COUNT)) {
            counts = getDecimalCounts(option);
            fallingSync = init.getOptionByAlias(FALLING_DEAD_BAND_TIMING_SOURCE);
            time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
            init.setAdditionalSetting(FALLING_DEAD_BAND, time);
            viewer.setFallingDB(time);
        } else if (property.equals(RISING_BLANKING_COUNT)) {
            counts = getDecimalCounts(option);
            risingSync = init.getOptionByAlias(RISING_DEAD_BAND_TIMING_SOURCE);
            time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
            init.setAdditionalSetting(RISING_BLANKING, time);
            viewer.setRisingB(time);
        }else if (property.equals(FALLING_BLANKING_COUNT)) {
            counts = getDecimalCounts(option);
            fallingSync = init.getOptionByAlias(FALLING_DEAD_BAND_TIMING_SOURCE);
            time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
            init.setAdditionalSetting(FALLING_BLANKING, time);
            viewer.setFallingB(time);
        }else if (property.equals(RISING_PHASE_DELAY_COUNT)) {
            counts = getDecimalCounts(option);
            risingSync = init.getOptionByAlias(RISING_DEAD_BAND_TIMING_SOURCE);
            time = getDoubleToStringTime(getCountTime(init, counts, risingSync));
            init.setAdditionalSetting(RISING_PHASE_DELAY, time);
            viewer.setRisingPD(time);
        }else if (property.equals(FALLING_PHASE_DELAY_COUNT)) {
            counts = getDecimalCounts(option);
            fallingSync = init.getOptionByAlias(FALLING_DEAD_BAND_TIMING_SOURCE);
            time = getDoubleToStringTime(getCountTime(init, counts, fallingSync));
            init.setAdditionalSetting(FALLING_PHASE_DELAY, time);
            viewer.setFallingPD(time);
        }else if (
                (property.equals(RISING_INPUT_SOURCE_4) &&option.equals("enabled"))
                || (property.equals(FALLING_INPUT_SOURCE_4) &&option.equals("enabled"))
                || (property.equals(AUTO_SHUTDOWN_FLT) &&option.equals("enabled"))
                ) {

            // Enabling any fault use claims the COGFLT pin if not held; if it is not available, an
            // alert is raised instead.
            if (pinCOGFLT == null) {
                if(PCGManager.getManager().isPinAvailable("COGFLT",moduleBase)) {
                    Pin pin = PCGManager.getManager().requestPin("COGFLT",moduleBase);
                    setCOGFLT(pin,"COGFLT");
                    removeAlert(ALERT_ID_NO_COGFLT_PIN);
                } else {
                    reportAlert(ALERT_ID_NO_COGFLT_PIN, ALERT_MESSAGE_NO_COGFLT_PIN);
                }
            }
        } else if ((property.equals(RISING_INPUT_SOURCE_4) &&option.equals("disabled")
                && !model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE_4,"enabled")
                && init.getOptionByAlias(FALLING_INPUT_SOURCE_4).equals("disabled")
                &&  !model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_FLT,"enabled"))
                || (property.equals(FALLING_INPUT_SOURCE_4) &&option.equals("disabled")
                && !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE_4,"enabled")
                &&  init.getOptionByAlias(RISING_INPUT_SOURCE_4).equals("disabled")
                &&  !model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_FLT,"enabled"))
                || (property.equals(AUTO_SHUTDOWN_FLT) &&option.equals("disabled")
                && !model.anyInitializerExceptSelectedUsesByAlias(AUTO_SHUTDOWN_FLT,"enabled")
                &&  init.getOptionByAlias(RISING_INPUT_SOURCE_4).equals("disabled")
                && init.getOptionByAlias(FALLING_INPUT_SOURCE_4).equals("disabled"))
                ) {
            // Reached when the changed fault option is being disabled, no other initializer
            // enables that same option, the selected initializer's other fault options are
            // disabled, and, for the two input options, no initializer enables auto-shutdown by
            // fault.
            if (pinCOGFLT != null) {
                PCGManager.getManager().releasePin(pinCOGFLT);
                pinCOGFLT = null;
                removeAlert(ALERT_ID_NO_COGFLT_PIN);
            }
        }

        // A shared module is requested on the first enable. It is released only when no remaining
        // use of it exists among the rising input, the falling input and, for CMP1/CMP2/HLT1/HLT2,
        // auto-shutdown.
        if (property.equals(RISING_INPUT_SOURCE_1) || property.equals(FALLING_INPUT_SOURCE_1) || property.equals(AUTO_SHUTDOWN_CMP1)) {
            // Enabling any of the three CMP1 uses requests CMP1 if not in use. Disabling one
            // releases it only when: for an input, no other initializer enables that input, the
            // selected one's opposite input is disabled and no initializer enables auto-shutdown
            // by CMP1; for auto-shutdown, no initializer enables either input and no other
            // initializer enables auto-shutdown.
            if(option.equals("enabled")) {
                if (!usesModule("CMP1")) {
                    requestModule("CMP1", null, this);
                }
            } else if (usesModule("CMP1")
                    && option.equals("disabled")
                    && ((property.equals(RISING_INPUT_SOURCE_1) && !model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE_1,"enabled")
                        && init.getOptionByAlias(FALLING_INPUT_SOURCE_1).equals("disabled") && !model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_CMP1,"enabled"))
                        || (property.equals(FALLING_INPUT_SOURCE_1) && !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE_1,"enabled")
                        && init.getOptionByAlias(RISING_INPUT_SOURCE_1).equals("disabled") && !model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_CMP1,"enabled"))
                        || (property.equals(AUTO_SHUTDOWN_CMP1) && !model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE_1,"enabled")
                        && !model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE_1,"enabled") && !model.anyInitializerExceptSelectedUsesByAlias(AUTO_SHUTDOWN_CMP1,"enabled")))) {
                releaseModule("CMP1",this);
            }
        }

        // Same request and release rules as CMP1, applied to the second comparator's options.
        if (property.equals(RISING_INPUT_SOURCE_2) || property.equals(FALLING_INPUT_SOURCE_2) || property.equals(AUTO_SHUTDOWN_CMP2)) {
            if(option.equals("enabled")) {
                if (!usesModule("CMP2")) {
                    requestModule("CMP2", null, this);
                }
            } else if (usesModule("CMP2")
                    && option.equals("disabled")
                    && ((property.equals(RISING_INPUT_SOURCE_2) && !model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE_2,"enabled")
                        && init.getOptionByAlias(FALLING_INPUT_SOURCE_2).equals("disabled") && !model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_CMP2,"enabled"))
                        || (property.equals(FALLING_INPUT_SOURCE_2) && !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE_2,"enabled")
                        && init.getOptionByAlias(RISING_INPUT_SOURCE_2).equals("disabled") && !model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_CMP2,"enabled"))
                        || (property.equals(AUTO_SHUTDOWN_CMP2) && !model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE_2, "enabled")
                        && !model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE_2,"enabled") && !model.anyInitializerExceptSelectedUsesByAlias(AUTO_SHUTDOWN_CMP2,"enabled")))) {
                releaseModule("CMP2",this);
            }
        }

        // CCP1 serves only the two inputs, so its release ignores auto-shutdown; it is requested
        // with the mode name PWM.
        if (property.equals(RISING_INPUT_SOURCE_3) || property.equals(FALLING_INPUT_SOURCE_3)) {
            if(option.equals("enabled")) {
                if (!usesModule("CCP1")) {
                    requestModule("CCP1", "PWM", this);
                }
            } else if (usesModule("CCP1")
                    && option.equals("disabled")
                    &&((property.equals(RISING_INPUT_SOURCE_3) && !model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE_3,"enabled")
                    && init.getOptionByAlias(FALLING_INPUT_SOURCE_3).equals("disabled"))
                            || (property.equals(FALLING_INPUT_SOURCE_3) && !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE_3,"enabled")
                    && init.getOptionByAlias(RISING_INPUT_SOURCE_3).equals("disabled")))) {
                releaseModule("CCP1",this);
            }
        }

        // TMR2 likewise serves only the two inputs.
        if (property.equals(RISING_INPUT_SOURCE_5) || property.equals(FALLING_INPUT_SOURCE_5)) {
            if(option.equals("enabled")) {
                if (!usesModule("TMR2")) {
                    requestModule("TMR2", null, this);
                }
            } else if (usesModule("TMR2")
                    && option.equals("disabled")
                    &&((property.equals(RISING_INPUT_SOURCE_5) && !model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE_5,"enabled")
                    && init.getOptionByAlias(FALLING_INPUT_SOURCE_5).equals("disabled"))
                            || (property.equals(FALLING_INPUT_SOURCE_5) && !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE_5,"enabled")
                    && init.getOptionByAlias(RISING_INPUT_SOURCE_5).equals("disabled")))) {
                releaseModule("TMR2",this);
            }
        }

        // Releasing HLT1 for an input also needs auto-shutdown by HLT1 off in every initializer;
        // the auto-shutdown option itself is handled in its own block further down.
        if (property.equals(RISING_INPUT_SOURCE_6) || property.equals(FALLING_INPUT_SOURCE_6)) {
            if(option.equals("enabled")) {
                if (!usesModule("HLT1")) {
                    requestModule("HLT1", null, this);
                }
            } else if (usesModule("HLT1")
                    && option.equals("disabled")
                    &&((property.equals(RISING_INPUT_SOURCE_6) && !model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE_6,"enabled")
                    && init.getOptionByAlias(FALLING_INPUT_SOURCE_6).equals("disabled") && !model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_HLT1,"enabled"))
                            || (property.equals(FALLING_INPUT_SOURCE_6) && !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE_6,"enabled")
                    && init.getOptionByAlias(RISING_INPUT_SOURCE_6).equals("disabled") && !model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_HLT1,"enabled")))) {
                releaseModule("HLT1",this);
            }
        }

        if (property.equals(RISING_INPUT_SOURCE_7) || property.equals(FALLING_INPUT_SOURCE_7)) {
            if(option.equals("enabled")) {
                if (!usesModule("HLT2")) {
                    requestModule("HLT2", null, this);
                }
            } else if (usesModule("HLT2")
                    && option.equals("disabled")
                    &&((property.equals(RISING_INPUT_SOURCE_7) && !model.anyInitializerExceptSelectedUsesByAlias(RISING_INPUT_SOURCE_7,"enabled")
                    && init.getOptionByAlias(FALLING_INPUT_SOURCE_7).equals("disabled") && !model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_HLT2,"enabled"))
                            || (property.equals(FALLING_INPUT_SOURCE_7) && !model.anyInitializerExceptSelectedUsesByAlias(FALLING_INPUT_SOURCE_7,"enabled")
                    && init.getOptionByAlias(RISING_INPUT_SOURCE_7).equals("disabled") && !model.anyInitializerUsesByAlias(AUTO_SHUTDOWN_HLT2,"enabled")))) {
                releaseModule("HLT2",this);
            }
        }

        // AUTO_SHUTDOWN_CMP1 also passed through the combined CMP1 block above; this block repeats
        // the same test, and each request or release is again guarded by usesModule.
        if (property.equals(AUTO_SHUTDOWN_CMP1)) {
            if(option.equals("enabled")) {
                if (!usesModule("CMP1")) {
                    requestModule("CMP1", null, this);
                }
            } else if (usesModule("CMP1")
                    && option.equals("disabled")
                    &&(!model.anyInitializerExceptSelectedUsesByAlias(AUTO_SHUTDOWN_CMP1,"enabled"))
                    && !model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE_1,"enabled")
                    && !model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE_1,"enabled")) {
                releaseModule("CMP1",this);
            }
        }

        if (property.equals(AUTO_SHUTDOWN_CMP2)) {
            if(option.equals("enabled")) {
                if (!usesModule("CMP2")) {
                    requestModule("CMP2", null, this);
                }
            } else if (usesModule("CMP2")
                    && option.equals("disabled")
                    &&(!model.anyInitializerExceptSelectedUsesByAlias(AUTO_SHUTDOWN_CMP2,"enabled"))
                    && !model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE_2,"enabled")
                    && !model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE_2,"enabled")) {
                releaseModule("CMP2",this);
            }
        }

        // This block is the only one that handles the HLT1 auto-shutdown option; release needs
        // both HLT1 inputs off in every initializer and auto-shutdown off in all others.
        if (property.equals(AUTO_SHUTDOWN_HLT1)) {
            if(option.equals("enabled")) {
                if (!usesModule("HLT1")) {
                    requestModule("HLT1", null, this);
                }
            } else if (usesModule("HLT1")
                    && option.equals("disabled")
                    &&(!model.anyInitializerExceptSelectedUsesByAlias(AUTO_SHUTDOWN_HLT1,"enabled"))
                    && !model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE_6,"enabled")
                    && !model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE_6,"enabled")) {
                releaseModule("HLT1",this);
            }
        }

        if (property.equals(AUTO_SHUTDOWN_HLT2)) {
            if(option.equals("enabled")) {
                if (!usesModule("HLT2")) {
                    requestModule("HLT2", null, this);
                }
            } else if (usesModule("HLT2")
                    && option.equals("disabled")
                    &&(!model.anyInitializerExceptSelectedUsesByAlias(AUTO_SHUTDOWN_HLT2,"enabled"))
                    && !model.anyInitializerUsesByAlias(RISING_INPUT_SOURCE_7,"enabled")
                    && !model.anyInitializerUsesByAlias(FALLING_INPUT_SOURCE_7,"enabled")) {
                releaseModule("HLT2",this);
            }
        }

        // Stored last, after every branch has read the old state of the selected initializer; the
        // clock-source branch stored its value itself and returned earlier.
        model.updateSelectedInitializerByAlias(property, option);
    }

    @Override
    public void moduleChanged(ModuleEvent me) {
    }


    /**
     * Stores the pin and configures it as a digital input with starting value false and the weak
     * pull-up off, named with the given function name.
     */
    private void setCOGFLT(Pin pin, String pinName) {
        pinCOGFLT = pin;
        pinCOGFLT.setCustomName(pinName);
        pinCOGFLT.setDirection(Pin.INPUT);
        pinCOGFLT.setDigital(true);
        pinCOGFLT.setStartingValue(false);
        pinCOGFLT.enableWpu(false);
    }

    /**
     * Same set-up as setCOGFLT but as a digital output; pinAllocated and enableMode follow it by
     * enabling the viewer's COGOUT0 control.
     */
    private void setCOGOUT0(Pin pin, String pinName) {
        pinCOGOUT0 = pin;
        pinCOGOUT0.setCustomName(pinName);
        pinCOGOUT0.setDirection(Pin.OUTPUT);
        pinCOGOUT0.setDigital(true);
        pinCOGOUT0.setStartingValue(false);
        pinCOGOUT0.enableWpu(false);
    }

    /**
     * Output counterpart of setCOGOUT0 for COGOUT1.
     */
    private void setCOGOUT1(Pin pin, String pinName) {
        pinCOGOUT1 = pin;
        pinCOGOUT1.setCustomName(pinName);
        pinCOGOUT1.setDirection(Pin.OUTPUT);
        pinCOGOUT1.setDigital(true);
        pinCOGOUT1.setStartingValue(false);
        pinCOGOUT1.enableWpu(false);
    }


    /**
     * This method gets clock value according to its selection
     * @return Clock Value
     * @param init
     */
    public double getClockValue (Initializer init){
        // HFINTOSC is checked first, then FOSC/4; any other option, including plain FOSC, gives
        // the full framework clock. A 32 MHz framework clock gives 8 MHz for FOSC/4.
        String clockOption = init.getOptionByAlias(COG_CLOCK_SOURCE);
        if (clockOption.contains("HFINTOSC")) {
            return CLOCK_HFINTOSC;
        } else if (clockOption.contains("FOSC/4")) {
            return PCGManager.getManager().getClockFrequency() / 4L;
        } else {
            return PCGManager.getManager().getClockFrequency();
        }
    }

    /**
     * This method prepares given value for displaying format
     * @return String value
     * @param time
     */
    public String getDoubleToStringTime(double time) {
        // Chooses units by how many times the value must be multiplied by 10 to reach at least 1:
        // none for s, 1 to 3 for ms, 4 to 6 for us, more for ns. The scaled value is rounded to
        // three decimals and printed in Double's text form, e.g. 6.25E-7 needs seven steps and
        // becomes 625.0 ns.
        int counter;
        if (time > 0)
        {
            double time2 = time;
            counter = 0;
            // A value of 1 s or more skips the loop and leaves counter at 0.
            while (time2 < 1)
            {
                time2 *= 10;
                counter++;
            }
        }
        else
        {
            // Zero and negative values skip the loop and are shown in ns, so 0 becomes 0.0 ns.
            counter = 7;
        }
        String units;
        if (counter == 0)
        {
            time = roundThreeDecimals(time);
            units = " s";
        }
        else if (counter > 6)
        {
            time = roundThreeDecimals(time * 1000000000);
            units = " ns";
        }
        else if (counter > 3)
        {
            time = roundThreeDecimals(time * 1000000);
            units = " us";
        }
        else
        {
            time = roundThreeDecimals(time * 1000);
            units = " ms";
        }
        return time + units;
    }

    /**
     * This method calculates period of clock
     * @return period
     * @param clock
     */
    public double getPeriod(double clock) {
        // A zero clock gives Infinity under double arithmetic rather than an exception; 16e6 gives
        // 6.25E-8 s.
        return (1 / clock);
    }

    /**
     * This method calculates the time of the given number of counts
     * @return Count Time
     * @param init
     * @param counts
     * @param sync
     */
    public double getCountTime(Initializer init, int counts, String sync) {
            
        // Both delay constants are the same string, so either test covers both edges; sync must
        // not be null, since equals is called on it.
        if (sync.equals(RISING_DEAD_BAND_SOURCE_DELAY) || sync.equals(FALLING_DEAD_BAND_SOURCE_DELAY)) {
            return counts * ASYNC_DELAY_ELEMENT;
        }

        double clock = getClockValue(init);

            // Clock-based counts: 10 counts on HFINTOSC are 10 × 6.25E-8 = 6.25E-7 s.
            return counts * getPeriod(clock);
    }

    /**
     * This method rounds a double to three decimals
     * @return Returns rounded double value.
     * @param d
     */
    private double roundThreeDecimals(double d) {
        // Formats with pattern #.### and a forced '.' separator so Double.valueOf can parse the
        // text whatever the default locale; the pattern has no grouping, so large values parse
        // too. DecimalFormat rounds half-even by default, e.g. 62.5000001 becomes 62.5 and 0.3333
        // becomes 0.333.
        java.text.DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("#.###");
        df.setDecimalFormatSymbols(dfs);
        return Double.valueOf(df.format(d));
    }

    /**
     * Parses as hex when the text contains 0x, as decimal otherwise: 0x1F gives 31, 0x10 gives 16
     * and 10 gives 10. Text that is not a number in the chosen base throws NumberFormatException
     * from Integer.parseInt.
     */
    private int getDecimalCounts(String stringCounts) {
        // replaceAll treats 0x as a regular expression, which matches the literal two characters
        // wherever they occur, leaving only the hex digits.
        if (stringCounts.contains("0x")) {
            return Integer.parseInt(stringCounts.replaceAll("0x", ""), 16);
        } else {
            return Integer.parseInt(stringCounts);
        }
    }


}
