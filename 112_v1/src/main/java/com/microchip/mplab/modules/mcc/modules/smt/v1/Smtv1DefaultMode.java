/*
 * Configures one SMT peripheral instance in one of two modes chosen at construction, "Synchronous"
 * (capture) or "Asynchronous" (counter), and produces its saved settings and code-generation
 * templates. The constructor records which optional setting aliases the device data provides.
 * enableMode then builds the initializers and the viewer for the mode. Every edit in the viewer
 * comes back through viewerChanged, which updates the selected initializer, the interrupt source
 * list, the peripheral reservations and the regeneration queue. The model's initializer list and
 * the codeGenerated flag are the state all methods share, and enableMode must run before any
 * display or viewer event; cleanUp undoes enableMode and additionalActions.
 */
package com.microchip.mplab.modules.mcc.modules.smt.v1;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Iterator;

/**
 * The class registers itself as its own viewer's listener in enableMode and as a PCG listener in
 * additionalActions; pcgSettingChanged and moduleChanged are empty, so only viewer events change
 * its state.
 */
public class Smtv1DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {

    /**
     * Names of SMT operating modes and acquisition choices; the constructor's mode argument is
     * compared only with SMT_CAPTURE and SMT_COUNTER, which pick the capture or the counter path.
     */
    public static String SMT_GATED_WINDOW_MEASUREMENT = "Gated windowed measure";

    public static String SMT_TIME_OF_FLIGHT = "Time of flight";

    public static String SMT_PERIOD_DUTYCYCLE = "Period and Duty-Cycle Acquisition";

    public static String SMT_HIGH_LOW_MEASURE = "High and Low time Acquisition";

    public static String SMT_WINDOWED_MEASURE = "Windowed measure";

    public static String SMT_TIMER = "Timer";

    public static String SMT_GATED_TIMER = "Gated Timer";

    public static String SMT_COUNTER1 = "Counter";

    /**
     * Mode name that selects the counter path; SMT_COUNTER1 above is what addNewInitializer writes
     * into the SMTMODE option in this mode.
     */
    public static String SMT_COUNTER = "Asynchronous";

    /**
     * Created only by enableMode when the mode is SMT_COUNTER, and set back to null in cleanUp.
     */
    private Smtv1DefaultModeViewerCounter viewerCounter;

    public static String SMT_CAPTURE1 = "Capture";

    /**
     * Mode name that selects the capture path: the capture viewer, the clock and prescaler
     * settings, and the capture C and H templates.
     */
    public static String SMT_CAPTURE = "Synchronous";

    /**
     * Created only by enableMode when the mode is SMT_CAPTURE, and set back to null in cleanUp.
     */
    private Smtv1DefaultModeViewerCapture viewerCapture;

    public static String SMT_GATED_COUNTER = "Gated counter";

    public static String SMT_WINDOWED_COUNTER = "Windowed counter";

    /**
     * Every new initializer gets this alias set to enabled and the smtgo additional setting set to
     * disabled.
     */
    public static final String SMT_ENABLE = "SMTEN";

    public static final String SMT_GO = "smtgo";

    /**
     * Holds the initializer list, the selected index and the set of used interrupts; the viewer,
     * saving and reloading all work on this one object.
     */
    private DefaultModuleModel model;

    /**
     * True after a successful generation; the first later edit turns it off and queues the module
     * again, so the queue is touched once per round rather than on every change.
     */
    private boolean codeGenerated;

    /**
     * The digits left after the letters are stripped from the module name; they are passed to the
     * model at construction.
     */
    String instanceNumber;

    private final String smtMode;

    /**
     * Register field aliases looked up by name; the constructor probes each of the seven because a
     * device may not define all of them.
     */
    public static final String SMT_CLK_SEL = "SMTCSEL";

    public static final String SMT_PRESCALER = "SMTPS";

    public static final String SMT_CLK_POL = "SMTCPOL";

    public static final String SMT_WIN_SEL = "SMTWSEL";

    public static final String SMT_WIN_POL = "SMTWPOL";

    public static final String SMT_SIG_SEL = "SMTSSEL";

    public static final String SMT_SIG_POL = "SMTSPOL";

    public static final String SMT_MODE = "SMTMODE";

    /**
     * The repeat option is read for display without a presence check, unlike the seven probed
     * aliases.
     */
    public static final String SMT_REPEAT = "SMTREPEAT";

    public static final String SMT_SINGLE_ACQU = "Single Acquisition mode";
    
    public static final String SMT_REPEAT_ACQU = "Repeat Data Acquisition";	
	
    /**
     * Source names matched as substrings of the window or signal selection; each maps to the
     * peripheral name given to requestModule and releaseModule, for example C1_OUT_sync to CMP1.
     */
    public static final String SMT_CMP1 = "C1_OUT_sync";

    public static final String SMT_CMP2 = "C2_OUT_sync";

    public static final String SMT_CCP1 = "CCP1_out";

    public static final String SMT_CCP2 = "CCP2_out";
	
    public static final String SMT_ZCD = "ZCD1_out";

    public static final String SMT_TMR2 = "TMR2_postscaled";

    public static final String SMT_TMR4 = "TMR4_postscaled";

    public static final String SMT_TMR6 = "TMR6_postscaled";

    public static final String SMT_CLC1 = "CLC1OUT";

    public static final String SMT_CLC2 = "CLC2OUT";

    public static final String SMT_CLC3 = "CLC3OUT";

    public static final String SMT_CLC4 = "CLC4OUT";

    public static final String SMT_TMR1 = "Tmr1_Overflow";

    public static final String SMT_TMR3 = "Tmr3_Overflow";

    public static final String SMT_TMR5 = "Tmr5_Overflow";

    public static final String SMT_TMR0 = "Tmr0_Overflow";

    public static final String SMT_SMU2 = "SMU2_Overflow";

    public static final String SMT_PWM3 = "PWM3OUT";

    public static final String SMT_PWM4 = "PWM4OUT";

    public static final String SMT_AT = "AT_at_period_clk";

    /**
     * The interrupt key is also the viewer property name, the save key and the key in the model's
     * used set; the DISPLAY and FUNCTION strings go to addToIntSrcList together with it.
     */
    public static final String PR_ACQ_INTERRUPT = "SMTPRAI";

    /**
     * Property names equal to the interrupt keys, so a viewer event's property can be matched
     * directly against the interrupt constants.
     */
    public static final String PROPERTY_PR_ACQ_INTERRUPT_CHANGED = "SMTPRAI";

    public static final String PR_ACQ_INTERRUPT_DISPLAY = "PERIOD acquisition complete";

    public static final String PR_ACQ_INTERRUPT_FUNCTION = "PR_ACQ_ISR";

    public static final String PW_ACQ_INTERRUPT = "SMTPWAI";

    public static final String PROPERTY_PW_ACQ_INTERRUPT_CHANGED = "SMTPWAI";

    public static final String PW_ACQ_INTERRUPT_DISPLAY = "Pulse width acquisition complete";

    public static final String PW_ACQ_INTERRUPT_FUNCTION = "PW_ACQ_ISR";

    public static final String OVERFLOW_INTERRUPT = "SMTI";

    public static final String PROPERTY_OVERFLOW_INTERRUPT_CHANGED = "SMTI";

    public static final String OVERFLOW_INTERRUPT_DISPLAY = "Overflow occuried";

    public static final String OVERFLOW_INTERRUPT_FUNCTION = "Overflow_ISR";

    /**
     * Viewer property that carries a new period entry; once accepted, the value is stored under
     * SMT_PERIOD_VALUE as a decimal string.
     */
    public static final String SMT_PERIOD_CHANGED = "periodChanged";

    public static final String SMT_PERIOD = "period";

    /**
     * Additional-setting key for the period; it holds the hex default until the first accepted
     * entry replaces it with decimal.
     */
    public static final String SMT_PERIOD_VALUE = "setPeriodValue";

    /**
     * The largest 24-bit value, 16777215.
     */
    public static final long MAX_PERIOD_VALUE_24B = 0xFFFFFF;

    /**
     * Upper bound used by both period branches in viewerChanged; it starts at the 24-bit maximum.
     */
    public static long maxPeriodValueLimit = MAX_PERIOD_VALUE_24B;

    public static final String SMT_PERIOD_VALUE_DEFAULT = "0x0";

    //Check if SMT contains an alias. Not all controller has these alias in SMT
    public boolean hasSMTMODE = false;
    /**
     * Set once in the constructor; each flag guards reads of its setting in
     * displayCurrentInitializerSettings and enableMode, so an absent setting becomes an empty
     * string or null instead of a lookup.
     */
    public boolean hasSMTCLKSEL = false;
    public boolean hasSMTPRESCALER = false;
    public boolean hasSMTCLOCKPOLARITY = false;
    public boolean hasSMTWINSEL = false;
    public boolean hasSMTWINDOWPOLARITY = false;
    public boolean hasSMTSIGSEL = false;
    public boolean hasSMTSIGNALPOLARITY = false;

    /**
     * The last pins given to pinAllocated whose function matched the window or signal name;
     * pinDeallocated leaves them as they are.
     */
    private Pin smtWin;
    private Pin smtSig;

    /**
     * Builds the model for this mode, then records which optional setting aliases the module data
     * contains so later code reads flags instead of probing again.
     */
    public Smtv1DefaultMode(Module moduleBase, String mode) {
        super(moduleBase, mode); // each mode under its own name: both were "SMT module", so the second could not be chosen
        // Stripping letters leaves the instance digits, so a module named SMT1 gives "1".
        instanceNumber = moduleBase.getModuleName().replaceAll("[aA-zZ]", "");
        this.smtMode = mode;
        this.model = new DefaultModuleModel(smtMode, this.instanceNumber, "");

        ModuleData smt = super.getModuleData();

        // Each if/else below amounts to storing the result of containsSettingByAlias for one
        // alias; SMTMODE is not probed.
        if (smt.containsSettingByAlias(SMT_CLK_SEL) == true)
        {
            hasSMTCLKSEL = true;
        }
        else
        {
            hasSMTCLKSEL = false;
        }

        if (smt.containsSettingByAlias(SMT_PRESCALER) == true)
        {
            hasSMTPRESCALER = true;
        }
        else
        {
            hasSMTPRESCALER = false;
        }

        if (smt.containsSettingByAlias(SMT_CLK_POL) == true)
        {
            hasSMTCLOCKPOLARITY = true;
        }
        else
        {
            hasSMTCLOCKPOLARITY = false;
        }

        if (smt.containsSettingByAlias(SMT_SIG_SEL) == true)
        {
            hasSMTSIGSEL = true;
        }
        else
        {
            hasSMTSIGSEL = false;
        }

        if (smt.containsSettingByAlias(SMT_SIG_POL) == true)
        {
            hasSMTSIGNALPOLARITY = true;
        }
        else
        {
            hasSMTSIGNALPOLARITY = false;
        }

        if (smt.containsSettingByAlias(SMT_WIN_SEL) == true)
        {
            hasSMTWINSEL = true;
        }
        else
        {
            hasSMTWINSEL = false;
        }

        if (smt.containsSettingByAlias(SMT_WIN_POL) == true)
        {
            hasSMTWINDOWPOLARITY = true;
        }
        else
        {
            hasSMTWINDOWPOLARITY = false;
        }
    }

    
    /**
     * Claims pins whose function is this instance's window or signal input and accepts both naming
     * styles: for instance 1 it matches SMT1WIN or SMTWIN1 as the window and SMT1SIG or SMTSIG1 as
     * the signal. A matched pin is named after its function and set up as a digital input. Returns
     * null in every case.
     */
    public String pinAllocated(Pin pin) {
        String win = "SMT" + this.model.getInstanceNumber() + "WIN";
        String functionName = pin.getFunctionName();
        if (functionName.equals(win) == true)
        {
            smtWin = pin;
            setWindowInPin(pin, win);
        }
        String win1 = "SMTWIN" + this.model.getInstanceNumber();
        if (functionName.equals(win1) == true)
        {
            smtWin = pin;
            setWindowInPin(pin, win1);
        }
        String sig = "SMT" + this.model.getInstanceNumber() + "SIG";
        if (functionName.equals(sig) == true)
        {
            smtSig = pin;
            setSignalInPin(pin, sig);
        }
        String sig1 = "SMTSIG" + this.model.getInstanceNumber();
        if (functionName.equals(sig1) == true)
        {
            smtSig = pin;
            setSignalInPin(pin, sig1);
        }

        return null;
    }

    
    /**
     * Nothing is undone when a pin is released; smtWin and smtSig keep their pins.
     */
    public void pinDeallocated(Pin pin) {
    }

    /**
     * Appends an initializer through the model and fills in the defaults for the mode; in counter
     * mode it also sets SMTMODE to Counter. The initializer is returned so the caller can change
     * it further.
     */
    private Initializer addNewInitializer(String name) {
        ModuleData smt = super.getModuleData();
        Initializer initializer = this.model.addNewInitializer(smt, name);
        // SMTMODE
        if (this.smtMode.equals(SMT_COUNTER) == true)
        {
            initializer.setOptionByAlias(SMT_MODE, SMT_COUNTER1);
        }

        //Set period value to the default
        initializer.setAdditionalSetting(SMT_PERIOD_VALUE, SMT_PERIOD_VALUE_DEFAULT);

        // A new initializer starts with the module enabled and the go bit off.
        initializer.setAdditionalSetting(SMT_GO, "disabled");
        initializer.setOptionByAlias(SMT_ENABLE, "enabled");
        return initializer;
    }

    /**
     * Sends the selected initializer's values to the viewer of the current mode, with an empty
     * string for each setting whose alias is absent. The viewer must already exist, so this can
     * run only after enableMode; in a mode that is neither capture nor counter, nothing is shown.
     */
    private void displayCurrentInitializerSettings() {

        int index = this.model.getSelectedInitializerIndex();
        Initializer init = model.getSelectedInitializer();
        String clkSel = "";
        if (hasSMTCLKSEL == true)
        {
            clkSel = init.getOptionByAlias(SMT_CLK_SEL);
        }

        String prescaler = "";
        if (hasSMTPRESCALER == true)
        {
            prescaler = init.getOptionByAlias(SMT_PRESCALER);
        }

        String smtClkPol = "";
        if (hasSMTCLOCKPOLARITY == true)
        {
            smtClkPol = init.getOptionByAlias(SMT_CLK_POL);
        }

        String sigSel = "";
        if (hasSMTSIGSEL == true)
        {
            sigSel = init.getOptionByAlias(SMT_SIG_SEL);
        }

        String sigPol = "";
        if (hasSMTSIGNALPOLARITY == true)
        {
            sigPol = init.getOptionByAlias(SMT_SIG_POL);
        }

        String winSel = "";
        if (hasSMTWINSEL == true)
        {
            winSel = init.getOptionByAlias(SMT_WIN_SEL);
        }

        String winPol = "";
        if (hasSMTWINDOWPOLARITY == true)
        {
            winPol = init.getOptionByAlias(SMT_WIN_POL);
        }

        // The capture viewer also receives clock select, prescaler and clock polarity; the counter
        // viewer below takes only the window and signal settings.
        if (this.smtMode.equals(SMT_CAPTURE) == true) {
            this.viewerCapture.displayCurrentInitializerSettings(index, init.getOptionByAlias(SMT_MODE), clkSel, prescaler, smtClkPol,
                    winSel, winPol, sigSel, sigPol, init.getAdditionalSettingOption(SMT_PERIOD_VALUE), init.getAdditionalSettingOption(SMT_GO), init.getOptionByAlias(SMT_ENABLE), init.getOptionByAlias(SMT_REPEAT));

        }
        if (this.smtMode.equals(SMT_COUNTER) == true) {
            this.viewerCounter.displayCurrentInitializerSettings(index, init.getOptionByAlias(SMT_MODE), winSel, winPol,
                    sigSel, sigPol, init.getAdditionalSettingOption(SMT_PERIOD_VALUE), init.getAdditionalSettingOption(SMT_GO), init.getOptionByAlias(SMT_ENABLE), init.getOptionByAlias(SMT_REPEAT));

        }

    }

    
    /**
     * Capture mode returns the capture viewer; every other mode returns the counter field, which
     * only enableMode in counter mode sets.
     */
    public ModeContainer getViewer() {

        if (this.smtMode.equals(SMT_CAPTURE) == true) {
            return this.viewerCapture;
        } else {
            return this.viewerCounter;
        }

    }

    
    /**
     * Prepares the mode for editing: it makes sure one initializer exists, selects the first,
     * builds the viewer from the Setting objects and registers again any interrupts the model
     * already records, as after reloadConfiguration. The display refresh runs last because it
     * needs the viewer.
     */
    public void enableMode() {
        ModuleData smt = super.getModuleData();

        // A reloaded configuration already has initializers, so a default one is added only on
        // first use.
        if (this.model.getInitializers().isEmpty()) {
            addNewInitializer("Initialize");
        }

        this.model.setSelectedInitializer(0);
        // Each Setting stays null when its alias was missing at construction, and the viewer
        // constructors receive those nulls.
        Setting smtClkSel = null;
        if (hasSMTCLKSEL == true)
        {
            smtClkSel = smt.getSettingByAlias(SMT_CLK_SEL);
        }

        Setting smtPrescaler = null;
        if (hasSMTPRESCALER == true)
        {
            smtPrescaler = smt.getSettingByAlias(SMT_PRESCALER);
        }

        Setting smtClkPol = null;
        if (hasSMTCLOCKPOLARITY == true)
        {
            smtClkPol = smt.getSettingByAlias(SMT_CLK_POL);
        }

        Setting smtWinSel = null;
        if (hasSMTWINSEL == true)
        {
            smtWinSel = smt.getSettingByAlias(SMT_WIN_SEL);
        }

        Setting smtWinPol = null;
        if (hasSMTWINDOWPOLARITY == true)
        {
            smtWinPol = smt.getSettingByAlias(SMT_WIN_POL);
        }

        Setting smtSigSel = null;
        if (hasSMTSIGSEL == true)
        {
            smtSigSel = smt.getSettingByAlias(SMT_SIG_SEL);
        }

        Setting smtSigPol = null;
        if (hasSMTSIGNALPOLARITY == true)
        {
            smtSigPol = smt.getSettingByAlias(SMT_SIG_POL);
        }

        // Both viewers share the model's initializer list and report edits back to viewerChanged
        // through the listener added here.
        if (this.smtMode.equals(SMT_CAPTURE) == true) {
            this.viewerCapture = new Smtv1DefaultModeViewerCapture(this.model.getInitializers(), smtClkSel, smtPrescaler, smtClkPol, smtWinSel, smtWinPol, smtSigSel, smtSigPol);
            this.viewerCapture.setName(getModuleName());
            this.viewerCapture.addViewerListener(this);
        }
        if (this.smtMode.equals(SMT_COUNTER) == true) {
            this.viewerCounter = new Smtv1DefaultModeViewerCounter(this.model.getInitializers(), smtWinSel, smtWinPol, smtSigSel, smtSigPol);
            this.viewerCounter.setName(getModuleName());
            this.viewerCounter.addViewerListener(this);
        }

        // Only interrupts the model marks as used are added to the source list and ticked in the
        // viewer, so each setter here always receives true.
        if (this.smtMode.equals(SMT_CAPTURE) == true) {
            if (this.model.usesInterrupt(OVERFLOW_INTERRUPT)) {
                addToIntSrcList(OVERFLOW_INTERRUPT, OVERFLOW_INTERRUPT_DISPLAY, OVERFLOW_INTERRUPT_FUNCTION);
                viewerCapture.setOverflowInterrupt(this.model.usesInterrupt(OVERFLOW_INTERRUPT));
            }
            if (this.model.usesInterrupt(PR_ACQ_INTERRUPT)) {
                addToIntSrcList(PR_ACQ_INTERRUPT, PR_ACQ_INTERRUPT_DISPLAY, PR_ACQ_INTERRUPT_FUNCTION);
                viewerCapture.setperiodAcquistionInterrupt(this.model.usesInterrupt(PR_ACQ_INTERRUPT));
            }
            if (this.model.usesInterrupt(PW_ACQ_INTERRUPT)) {
                addToIntSrcList(PW_ACQ_INTERRUPT, PW_ACQ_INTERRUPT_DISPLAY, PW_ACQ_INTERRUPT_FUNCTION);
                viewerCapture.setpulseWidthAcquistionInterrupt(this.model.usesInterrupt(PW_ACQ_INTERRUPT));
            }
        }
        if (this.smtMode.equals(SMT_COUNTER) == true) {
            if (this.model.usesInterrupt(OVERFLOW_INTERRUPT)) {
                addToIntSrcList(OVERFLOW_INTERRUPT, OVERFLOW_INTERRUPT_DISPLAY, OVERFLOW_INTERRUPT_FUNCTION);
                viewerCounter.setOverflowInterrupt(this.model.usesInterrupt(OVERFLOW_INTERRUPT));
            }
            if (this.model.usesInterrupt(PR_ACQ_INTERRUPT)) {
                addToIntSrcList(PR_ACQ_INTERRUPT, PR_ACQ_INTERRUPT_DISPLAY, PR_ACQ_INTERRUPT_FUNCTION);
                viewerCounter.setperiodAcquistionInterrupt(this.model.usesInterrupt(PR_ACQ_INTERRUPT));
            }
            if (this.model.usesInterrupt(PW_ACQ_INTERRUPT)) {
                addToIntSrcList(PW_ACQ_INTERRUPT, PW_ACQ_INTERRUPT_DISPLAY, PW_ACQ_INTERRUPT_FUNCTION);
                viewerCounter.setpulseWidthAcquistionInterrupt(this.model.usesInterrupt(PW_ACQ_INTERRUPT));
            }
        }
        displayCurrentInitializerSettings();
    }

   
    /**
     * Called after enabling: it subscribes to PCG events, queues the module for generation and
     * asks for focus.
     */
    public void additionalActions() {
        PCGManager.getManager().addPCGListener(this);
        addToGenerateList();
        needsFocus();

    }

    
    /**
     * Reverses enableMode and additionalActions: it unsubscribes, removes the module from the
     * queue, drops the interrupts, detaches and disposes of this mode's viewer, and then cleans up
     * the model.
     */
    public void cleanUp() {
        PCGManager.getManager().removePCGListener(this);
        removeFromGenerateList();
        removeAllInterrupts();
        // The null check lets cleanUp run when enableMode never built a viewer, or when cleanUp
        // runs a second time.
        if (this.smtMode.equals(SMT_CAPTURE) == true && this.viewerCapture != null) {
            this.viewerCapture.removeViewerListener(this);
            this.viewerCapture.cleanUp();
            this.viewerCapture = null;
        }
        if (this.smtMode.equals(SMT_COUNTER) == true && this.viewerCounter != null) {
            this.viewerCounter.removeViewerListener(this);
            this.viewerCounter.cleanUp();
            this.viewerCounter = null;
        }
        if (this.model != null) {
            if (model.getUseInterrupt()) {
                removeAllInterrupts();
            }

            this.model.cleanUp();
        }
    }

    
    /**
     * Saves the initializers, one "true" or "false" string for each interrupt, and the mode name;
     * reloadConfiguration reads the interrupt strings back. In any other mode only the
     * initializers and the pin property are saved.
     */
    public SaveConfigurationData getSaveConfiguration() {
        SaveConfigurationData retVal = new SaveConfigurationData(this.model.getInitializers());
        if (this.smtMode.equals(SMT_CAPTURE) == true || this.smtMode.equals(SMT_COUNTER) == true) {
            retVal.addSetting(PR_ACQ_INTERRUPT, Boolean.toString(model.usesInterrupt(PR_ACQ_INTERRUPT)));
        }
        if (this.smtMode.equals(SMT_CAPTURE) == true || this.smtMode.equals(SMT_COUNTER) == true) {
            retVal.addSetting(PW_ACQ_INTERRUPT, Boolean.toString(model.usesInterrupt(PW_ACQ_INTERRUPT)));
        }
        if (this.smtMode.equals(SMT_CAPTURE) == true || this.smtMode.equals(SMT_COUNTER) == true) {
            retVal.addSetting(OVERFLOW_INTERRUPT, Boolean.toString(model.usesInterrupt(OVERFLOW_INTERRUPT)));
        }
        if (this.smtMode.equals(SMT_CAPTURE) == true) {
            retVal.addSetting("SMTMODE", SMT_CAPTURE);
        }
        if (this.smtMode.equals(SMT_COUNTER) == true) {
            retVal.addSetting("SMTMODE", SMT_COUNTER);
        }
        retVal.setSaveProperty("mcc.save.pin", "auto");
        return retVal;
    }    

    
    /**
     * Takes the module off the pending list and sets codeGenerated, so the next edit knows to
     * queue it again.
     */
    public void codeGenerationSuccessful() {
        removeFromGenerateList();
        this.codeGenerated = true;
    }

  
    /**
     * Keeps the module queued so the next generation tries it again.
     */
    public void codeGenerationFailed() {
        addToGenerateList();
        codeGenerated = false;
    }

    
    public ModuleConfigurationModel getDataModel() {
        return this.model;
    }

    
    /**
     * Rebuilds the initializers from saved data, then restores each interrupt whose saved value is
     * exactly "true"; a missing key gives null and is skipped, as "false" is. Restored interrupts
     * go to both the source list and the model, so enableMode later ticks them in the viewer.
     * Returns null.
     */
    public String reloadConfiguration(ReloadModuleData reloadModuleData) {
        ModuleData data = super.getModuleData();
        Iterator<ReloadModuleData.ReloadedInitializer> iterator = reloadModuleData.getInitializersIterator();
        while (iterator.hasNext()) {
            ReloadModuleData.ReloadedInitializer init = iterator.next();
            this.model.addReloadedInitializer(data, init);
        }
        if (this.smtMode.equals(SMT_CAPTURE) == true || this.smtMode.equals(SMT_COUNTER) == true) {
            String vPR_ACQ_INTERRUPT = reloadModuleData.getOtherSettingOption(PR_ACQ_INTERRUPT);
            if (vPR_ACQ_INTERRUPT != null && vPR_ACQ_INTERRUPT.equals("true")) {
                addToIntSrcList(PR_ACQ_INTERRUPT, PR_ACQ_INTERRUPT_DISPLAY, PR_ACQ_INTERRUPT_FUNCTION);
                this.model.addUsedInterrupt(getInterrupt(PR_ACQ_INTERRUPT));

            }
        }
        if (this.smtMode.equals(SMT_CAPTURE) == true || this.smtMode.equals(SMT_COUNTER) == true) {
            String vPW_ACQ_INTERRUPT = reloadModuleData.getOtherSettingOption(PW_ACQ_INTERRUPT);
            if (vPW_ACQ_INTERRUPT != null && vPW_ACQ_INTERRUPT.equals("true")) {
                addToIntSrcList(PW_ACQ_INTERRUPT, PW_ACQ_INTERRUPT_DISPLAY, PW_ACQ_INTERRUPT_FUNCTION);
                this.model.addUsedInterrupt(getInterrupt(PW_ACQ_INTERRUPT));

            }
        }
        if (this.smtMode.equals(SMT_CAPTURE) == true || this.smtMode.equals(SMT_COUNTER) == true) {
            String vOVERFLOW_INTERRUPT = reloadModuleData.getOtherSettingOption(OVERFLOW_INTERRUPT);
            if (vOVERFLOW_INTERRUPT != null && vOVERFLOW_INTERRUPT.equals("true")) {
                addToIntSrcList(OVERFLOW_INTERRUPT, OVERFLOW_INTERRUPT_DISPLAY, OVERFLOW_INTERRUPT_FUNCTION);
                this.model.addUsedInterrupt(getInterrupt(OVERFLOW_INTERRUPT));

            }
        }
        return null;
    }

    
    /**
     * Resource path of the C template: capture mode gets the capture template and any other mode
     * gets the counter template.
     */
    public String getCTemplate() {
        if (this.smtMode.equals(SMT_CAPTURE) == true) {
            return "/com/microchip/mplab/modules/mcc/modules/smt/v1/templates/smt_capture_template_c.c";
        } else {
            return "/com/microchip/mplab/modules/mcc/modules/smt/v1/templates/smt_counter_template_c.c";
        }
    }

    
    /**
     * Same choice as getCTemplate, for the header template.
     */
    public String getHTemplate() {
        if (this.smtMode.equals(SMT_CAPTURE) == true) {
            return "/com/microchip/mplab/modules/mcc/modules/smt/v1/templates/smt_capture_template_h.h";
        } else {
            return "/com/microchip/mplab/modules/mcc/modules/smt/v1/templates/smt_counter_template_h.h";
        }
    }

    
    /**
     * Left empty, so PCG setting events do not change this mode.
     */
    public void pcgSettingChanged(PCGEvent pcgEvent) {

    }

    /**
     * Entry point for every viewer event. Actions go to viewerAction. Settings are handled per
     * mode: interrupt toggles, the go bit and the period are dealt with inline and return early,
     * and every other setting goes to viewerSetting. Events that fall through mark the output
     * stale, unless they only switched initializers, and then refresh the display.
     */
    public void viewerChanged(ViewerEvent ve) {
        Initializer init = this.model.getSelectedInitializer();
        String property = ve.getProperty().toString();
        String type = ve.getType();

        // After viewerAction returns, actions fall through to the staleness check and the refresh
        // at the end.
        if (type.equals("action") == true) {

            viewerAction(ve);
        } else if (type.equals("setting") == true) {
            if (this.smtMode.equals(SMT_CAPTURE) == true) {

                // Computed before the property is known; only the go-bit branch uses it.
                String value = ve.getValue().toString();
                if (property.equals(PR_ACQ_INTERRUPT) == true) {
                    // Interrupt toggles carry a Boolean, and the cast throws on any other type.
                    // Enabling adds the source with its display text and handler name; disabling
                    // removes it.
                    boolean value1 = (Boolean) ve.getValue();
                    if (value1) {
                        addToIntSrcList(PR_ACQ_INTERRUPT, PR_ACQ_INTERRUPT_DISPLAY, PR_ACQ_INTERRUPT_FUNCTION);
                    } else {
                        removeFromIntSrcList(PR_ACQ_INTERRUPT);

                    }
                    // Only the first edit after a successful generation queues the module again
                    // and asks for focus; later edits find the flag already false.
                    if (this.codeGenerated) {
                        this.codeGenerated = false;
                        addToGenerateList();
                        needsFocus();
                    }

                    return;
                } else if (property.equals(PW_ACQ_INTERRUPT) == true) {
                    boolean value1 = (Boolean) ve.getValue();
                    if (value1) {
                        addToIntSrcList(PW_ACQ_INTERRUPT, PW_ACQ_INTERRUPT_DISPLAY, PW_ACQ_INTERRUPT_FUNCTION);
                    } else {
                        removeFromIntSrcList(PW_ACQ_INTERRUPT);
                    }
                    if (this.codeGenerated) {
                        this.codeGenerated = false;
                        addToGenerateList();
                        needsFocus();
                    }
                    return;
                } else if (property.equals(OVERFLOW_INTERRUPT) == true) {
                    boolean value1 = (Boolean) ve.getValue();
                    if (value1) {
                        addToIntSrcList(OVERFLOW_INTERRUPT, OVERFLOW_INTERRUPT_DISPLAY, OVERFLOW_INTERRUPT_FUNCTION);
                    } else {
                        removeFromIntSrcList(OVERFLOW_INTERRUPT);
                    }
                    if (this.codeGenerated) {
                        this.codeGenerated = false;
                        addToGenerateList();
                        needsFocus();
                    }
                    return;
                } else if (property.equals(SMT_GO) == true) {
                    this.model.getSelectedInitializer().setAdditionalSetting(SMT_GO, value);
                    if (this.codeGenerated) {
                        this.codeGenerated = false;
                        addToGenerateList();
                        needsFocus();
                    }
                    return;
                }
                else if (property.equals(SMT_PERIOD_CHANGED) == true)
                {
                    // Accepts hex with 0x or decimal, turns it into a decimal string, and keeps
                    // the stored value when the entry is too large or cannot be parsed. Examples:
                    // 0x1F4 becomes 500 and 500 stays 500; 0x1000000 is 16777216, above 16777215,
                    // so the old value stays; abc throws and also keeps the old value.
                    String period = "";

                    try
                    {
                        //hex format input
                        if (ve.getValue().toString().contains("0x") == true)
                        {
                            // Drops the first two characters as the prefix and parses the rest in
                            // base 16.
                            period = ve.getValue().toString().substring(2);
                            period = Long.toString(Long.parseLong(period, 16));
                        }
                        else
                        {
                            period = ve.getValue().toString();
                        }

                        double testPeriod = Long.parseLong(period);
                        if (testPeriod > maxPeriodValueLimit)
                        {
                            period = init.getAdditionalSettingOption(SMT_PERIOD_VALUE);
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        period = init.getAdditionalSettingOption(SMT_PERIOD_VALUE);
                    }

                    // Stored first so updatePeriodRegisterValues reads the value just written.
                    init.setAdditionalSetting(SMT_PERIOD_VALUE, period);

                    // Spreads the period over the three period register options, then refreshes so
                    // the viewer shows the decimal value.
                    updatePeriodRegisterValues(init, init.getAdditionalSettingOption(SMT_PERIOD_VALUE));
                    displayCurrentInitializerSettings();

                    if (this.codeGenerated) {
                        this.codeGenerated = false;
                        addToGenerateList();
                        needsFocus();
                    }

                    return;
                }                
                // Any other setting, such as a clock, window or signal choice, updates the model
                // and may request or release peripherals.
                viewerSetting(ve);

            } else if (this.smtMode.equals(SMT_COUNTER) == true) {
                // Same handling as the capture branch above, case for case.
                String value = ve.getValue().toString();

                if (property.equals(PR_ACQ_INTERRUPT) == true) {
                    boolean value1 = (Boolean) ve.getValue();
                    if (value1) {
                        addToIntSrcList(PR_ACQ_INTERRUPT, PR_ACQ_INTERRUPT_DISPLAY, PR_ACQ_INTERRUPT_FUNCTION);
                    } else {
                        removeFromIntSrcList(PR_ACQ_INTERRUPT);

                    }
                    if (this.codeGenerated) {
                        this.codeGenerated = false;
                        addToGenerateList();
                        needsFocus();
                    }

                    return;
                } else if (property.equals(PW_ACQ_INTERRUPT) == true) {

                    boolean value1 = (Boolean) ve.getValue();
                    if (value1) {
                        addToIntSrcList(PW_ACQ_INTERRUPT, PW_ACQ_INTERRUPT_DISPLAY, PW_ACQ_INTERRUPT_FUNCTION);
                    } else {
                        removeFromIntSrcList(PW_ACQ_INTERRUPT);
                    }
                    if (this.codeGenerated) {
                        this.codeGenerated = false;
                        addToGenerateList();
                        needsFocus();
                    }
                    return;
                } else if (property.equals(OVERFLOW_INTERRUPT) == true) {

                    boolean value1 = (Boolean) ve.getValue();
                    if (value1) {
                        addToIntSrcList(OVERFLOW_INTERRUPT, OVERFLOW_INTERRUPT_DISPLAY, OVERFLOW_INTERRUPT_FUNCTION);
                    } else {
                        removeFromIntSrcList(OVERFLOW_INTERRUPT);
                    }
                    if (this.codeGenerated) {
                        this.codeGenerated = false;
                        addToGenerateList();
                        needsFocus();
                    }
                    return;
                } else if (property.equals(SMT_GO) == true) {
                    this.model.getSelectedInitializer().setAdditionalSetting(SMT_GO, value);
                    if (this.codeGenerated) {
                        this.codeGenerated = false;
                        addToGenerateList();
                        needsFocus();
                    }
                    return;
                }
                else if (property.equals(SMT_PERIOD_CHANGED) == true)
                {
                    // Same parsing and range check as in capture mode: 0xFFFFFF gives 16777215,
                    // the largest value accepted.
                    String period = "";

                    try
                    {
                        //hex format input
                        if (ve.getValue().toString().contains("0x") == true)
                        {
                            period = ve.getValue().toString().substring(2);
                            period = Long.toString(Long.parseLong(period, 16));
                        }
                        else
                        {
                            period = ve.getValue().toString();
                        }

                        double testPeriod = Long.parseLong(period);
                        if (testPeriod > maxPeriodValueLimit)
                        {
                            period = init.getAdditionalSettingOption(SMT_PERIOD_VALUE);
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        period = init.getAdditionalSettingOption(SMT_PERIOD_VALUE);
                    }

                    init.setAdditionalSetting(SMT_PERIOD_VALUE, period);

                    updatePeriodRegisterValues(init, init.getAdditionalSettingOption(SMT_PERIOD_VALUE));
                    displayCurrentInitializerSettings();

                    if (this.codeGenerated) {
                        this.codeGenerated = false;
                        addToGenerateList();
                        needsFocus();
                    }

                    return;
                }
                viewerSetting(ve);
            }
        }

        // initializerChanged only moves the selection and changes no generated output, so it
        // leaves codeGenerated alone; any other event that reaches here marks the module for
        // regeneration.
        if (this.codeGenerated) {
            if (property.equals("initializerChanged") == true) {

            } else {
                this.codeGenerated = false;
                addToGenerateList();
            }
        }
        // Runs after every event that falls through, including a switch of initializer, so the
        // viewer shows the newly selected values.
        displayCurrentInitializerSettings();
    }

    /**
     * Handles initializer list actions from the viewer: add, remove, select, rename and comment.
     */
    private void viewerAction(ViewerEvent ve) {

        String property = ve.getProperty().toString();
        if (property.equals("addInitializer")) {
            // The name comes from InitializeNew, made unique against the existing list, so
            // repeated adds do not collide.
            addNewInitializer(Initializer.getInitializerUniqueName("InitializeNew", this.model.getInitializers()));

            displayCurrentInitializerSettings();
        } else if (property.equals("removeInit")) {
            // Before removal, the peripheral behind the selected window source is released if no
            // initializer still uses that window or signal value; the else-if chain releases at
            // most one peripheral.
            String winsel = this.model.getSelectedInitializer().getOptionByAlias(SMT_WIN_SEL);
            String sigsel = this.model.getSelectedInitializer().getOptionByAlias(SMT_SIG_SEL);

            if (winsel.contains(SMT_CMP1) && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, winsel) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, sigsel)) {
                releaseModule("CMP1", this);
            } else if (winsel.contains(SMT_CMP2) && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, winsel) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, sigsel)) {
                releaseModule("CMP2", this);
            } else if (winsel.contains(SMT_CCP1) && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, winsel) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, sigsel)) {
                releaseModule("CCP1", this);
            } else if (winsel.contains(SMT_CCP2) && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, winsel) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, sigsel)) {
                releaseModule("CCP2", this);
            } else if (winsel.contains(SMT_ZCD) && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, winsel) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, sigsel)) {
                releaseModule("ZCD", this);
            } else if (winsel.contains(SMT_TMR2) && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, winsel) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, sigsel)) {
                releaseModule("TMR2", this);
            } else if (winsel.contains(SMT_TMR4) && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, winsel) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, sigsel)) {
                releaseModule("TMR4", this);
            } else if (winsel.contains(SMT_TMR6) && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, winsel) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, sigsel)) {
                releaseModule("TMR6", this);
            } else if (winsel.contains(SMT_CLC1) && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, winsel) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, sigsel)) {
                releaseModule("CLC1", this);
            } else if (winsel.contains(SMT_CLC2) && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, winsel) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, sigsel)) {
                releaseModule("CLC2", this);
            } else if (winsel.contains(SMT_CLC3) && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, winsel) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, sigsel)) {
                releaseModule("CLC3", this);
            } else if (winsel.contains(SMT_CLC4) && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, winsel) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, sigsel)) {
                releaseModule("CLC4", this);
            } else if (winsel.contains(SMT_TMR1) && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, winsel) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, sigsel)) {
                releaseModule("TMR1", this);
            } else if (winsel.contains(SMT_TMR3) && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, winsel) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, sigsel)) {
                releaseModule("TMR3", this);
            } else if (winsel.contains(SMT_TMR5) && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, winsel) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, sigsel)) {
                releaseModule("TMR5", this);
            } else if (winsel.contains(SMT_TMR0) && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, winsel) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, sigsel)) {
                releaseModule("TMR0", this);
            } else if (winsel.contains(SMT_PWM3) && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, winsel) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, sigsel)) {
                releaseModule("PWM3", this);
            } else if (winsel.contains(SMT_PWM4) && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, winsel) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, sigsel)) {
                releaseModule("PWM4", this);
            }

            // Removal comes after the release checks, so those checks still see the initializer
            // being removed.
            this.model.removeSelectedInitializer();

            displayCurrentInitializerSettings();

        } else if (property.equals("initializerChanged")) {
            // The value must be an Integer index into the initializer list.
            int index = (Integer) ve.getValue();
            this.model.setSelectedInitializer(index);
        } else if (property.equals("initializerNameChanged")) {
            this.model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            this.model.setSelectedInitializerComment(ve.getValue().toString());
        }

    }

    /**
     * Applies one setting change to the selected initializer. For a window or signal selection it
     * first brings the peripheral reservations up to date: every source the new value names is
     * requested, and every other source this module holds is released once no initializer selects
     * it as window or signal.
     */
    private void viewerSetting(ViewerEvent ve) {
        String property = ve.getProperty();
        String value = ve.getValue().toString();
        // The checks are independent ifs, so every source in the list is brought up to date on
        // each change, not only the one named.
        if (property.equals(SMT_WIN_SEL) || property.equals(SMT_SIG_SEL)) {
            if (value.contains(SMT_CMP1)) {
                // Example: choosing TMR2_postscaled requests TMR2, while a held CMP1 is released
                // if no initializer's window or signal selection names C1_OUT_sync.
                requestModule("CMP1", null, this);
            } else if (usesModule("CMP1") && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, SMT_CMP1) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, SMT_CMP1)) {
                releaseModule("CMP1", this);
            }
            if (value.contains(SMT_CMP2)) {
                requestModule("CMP2", null, this);
            } else if (usesModule("CMP2") && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, SMT_CMP2) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, SMT_CMP2)) {
                releaseModule("CMP2", this);
            }
            if (value.contains(SMT_CCP1)) {
                requestModule("CCP1", null, this);
            } else if (usesModule("CCP1") && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, SMT_CCP1) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, SMT_CCP1)) {
                releaseModule("CCP1", this);
            }
            if (value.contains(SMT_CCP2)) {
                requestModule("CCP2", null, this);
            } else if (usesModule("CCP2") && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, SMT_CCP2) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, SMT_CCP2)) {
                releaseModule("CCP2", this);
            }
			if (value.contains(SMT_ZCD)) {
                requestModule("ZCD", null, this);
            } else if (usesModule("ZCD") && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, SMT_ZCD) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, SMT_ZCD)) {
                releaseModule("ZCD", this);
            }          
            if (value.contains(SMT_TMR2)) {
                requestModule("TMR2", null, this);
            } else if (usesModule("TMR2") && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, SMT_TMR2) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, SMT_TMR2)) {
                releaseModule("TMR2", this);
            }
            if (value.contains(SMT_TMR4)) {
                requestModule("TMR4", null, this);
            } else if (usesModule("TMR4") && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, SMT_TMR4) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, SMT_TMR4)) {
                releaseModule("TMR4", this);
            }
            if (value.contains(SMT_TMR6)) {
                requestModule("TMR6", null, this);
            } else if (usesModule("TMR6") && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, SMT_TMR6) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, SMT_TMR6)) {
                releaseModule("TMR6", this);
            }
            if (value.contains(SMT_CLC1)) {
                requestModule("CLC1", null, this);
            } else if (usesModule("CLC1") && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, SMT_CLC1) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, SMT_CLC1)) {
                releaseModule("CLC1", this);
            }
            if (value.contains(SMT_CLC2)) {
                requestModule("CLC2", null, this);
            } else if (usesModule("CLC2") && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, SMT_CLC2) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, SMT_CLC2)) {
                releaseModule("CLC2", this);
            }
            if (value.contains(SMT_CLC3)) {
                requestModule("CLC3", null, this);
            } else if (usesModule("CLC3") && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, SMT_CLC3) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, SMT_CLC3)) {
                releaseModule("CLC3", this);
            }
            if (value.contains(SMT_CLC4)) {
                requestModule("CLC4", null, this);
            } else if (usesModule("CLC4") && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, SMT_CLC4) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, SMT_CLC4)) {
                releaseModule("CLC4", this);
            }
            if (value.contains(SMT_TMR1)) {
                requestModule("TMR1", null, this);
            } else if (usesModule("TMR1") && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, SMT_TMR1) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, SMT_TMR1)) {
                releaseModule("TMR1", this);
            }
            if (value.contains(SMT_TMR3)) {
                requestModule("TMR3", null, this);
            } else if (usesModule("TMR3") && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, SMT_TMR3) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, SMT_TMR3)) {
                releaseModule("TMR3", this);
            }
            if (value.contains(SMT_TMR5)) {
                requestModule("TMR5", null, this);
            } else if (usesModule("TMR5") && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, SMT_TMR5) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, SMT_TMR5)) {
                releaseModule("TMR5", this);
            }
            if (value.contains(SMT_TMR0)) {
                requestModule("TMR0", null, this);
            } else if (usesModule("TMR0") && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, SMT_TMR0) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, SMT_TMR0)) {
                releaseModule("TMR0", this);
            }
            if (value.contains(SMT_PWM3)) {
                requestModule("PWM3", null, this);
            } else if (usesModule("PWM3") && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, SMT_PWM3) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, SMT_PWM3)) {
                releaseModule("PWM3", this);
            }
            if (value.contains(SMT_PWM4)) {
                requestModule("PWM4", null, this);
            } else if (usesModule("PWM4") && !this.model.anyInitializerUsesByAlias(SMT_WIN_SEL, SMT_PWM4) && !this.model.anyInitializerUsesByAlias(SMT_SIG_SEL, SMT_PWM4)) {
                releaseModule("PWM4", this);
            }

        }
        // The model is updated only after the reservation checks, so during them the selected
        // initializer still holds its previous value.
        this.model.updateSelectedInitializerByAlias(property, value);
        // Unlike the inline branches in viewerChanged, this does not ask for focus.
        if (this.codeGenerated) {
            this.codeGenerated = false;
            addToGenerateList();
        }
    }

   
    /**
     * Left empty, so module events do not change this mode.
     */
    public void moduleChanged(ModuleEvent me) {

    }

    /**
     * Splits a decimal period string into three byte options: upper, high and low. Example: 500 is
     * 0x0001F4, giving SMTPRU 0, SMTPRH 1 and SMTPRL 244, and 16777215 gives 255 for each. Bits
     * above 24 are masked off, and a string that is not decimal makes parseLong throw.
     */
    private void updatePeriodRegisterValues(Initializer init, String period)
    {
        Long p = Long.parseLong(period);
        
        //split the period into upper, high and low bytes
        String PRU = Long.toString((p >> 16) & 0xFF);
        String PRH = Long.toString((p >> 8) & 0xFF);
        String PRL = Long.toString(p & 0xFF);
        Long.toString(p);

        init.setOptionByAlias("SMTPRU", PRU);
        init.setOptionByAlias("SMTPRH", PRH);
        init.setOptionByAlias("SMTPRL", PRL);
    }

    /**
     * Sets up a window pin as a named digital input whose starting value is false.
     */
    private void setWindowInPin(Pin pin, String windowName)
    {
        pin.setCustomName(windowName);
        pin.setDigital(true);
        pin.setDirection(Pin.INPUT);
        pin.setStartingValue(false);
    }

    /**
     * Same pin setup as the window input, named after the signal function.
     */
    private void setSignalInPin(Pin pin, String singalName)
    {
        pin.setCustomName(singalName);
        pin.setDigital(true);
        pin.setDirection(Pin.INPUT);
        pin.setStartingValue(false);
    }
    
}
