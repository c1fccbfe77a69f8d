/*
 * Configures a 16-bit PWM peripheral for C code generation from templates, in one of two forms
 * chosen by the mode string. The standard form edits clock, alignment mode, period, offset, phase,
 * duty cycle, output enable and interrupt options. The mirror form switches the enable and
 * buffer-load options of up to six channels together. Viewer events enter through viewerChanged,
 * which updates the selected Initializer of the DefaultModuleModel, turns times, percentages and
 * degrees into register counts, and then calls displayCurrentInitializerSettings to send the
 * stored state back to the viewer. enableMode must run first, because it creates the first
 * initializer and the viewer that the other methods read, and many flags are static, so every
 * instance shares them.
 */
package com.microchip.mplab.modules.mcc.modules.pwm_16bit.v1;

import com.microchip.mplab.modules.mcc.common.formatter.SecondsFormatter;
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
 * Takes viewer edits through viewerChanged, ignores module events, and is also registered with the
 * PCGManager so that clock changes reach pcgSettingChanged.
 */
public class Pwm16bitv1DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {

    /**
     * Holds every initializer and the global settings that code generation reads. All edits in
     * this class go through the selected initializer.
     */
    private DefaultModuleModel model;
    /**
     * True after a successful generation until the next viewer change other than a selection
     * change, which puts the module back on the generate list.
     */
    private boolean codeGenerated;
    /**
     * The mode string from the constructor, compared with STD_PWM and MIRROR_PWM by exact equals
     * in every method that branches on the form.
     */
    private final String pwm;
    /**
     * Public static and not final, so the mode names compared against pwm can be reassigned from
     * anywhere.
     */
    public static String MIRROR_PWM = "mirror_PWM";
    public static String STD_PWM = "std_PWM";
    private Pwm16bitv1DefaultModeViewerMirror viewerMirror;
    private Pwm16bitv1DefaultModeViewerPWM viewerPWM;

    /**
     * Aliases of settings in ModuleData and Initializer options. Some, such as PWMOE, LDMOD,
     * OFTMOD, OFTSEL and LDSRC, are read only after containsSettingByAlias confirms they exist.
     */
    public static final String PWM_ENABLE = "PWMEN";
    public static final String PWM_OUTPUT_ENABLE = "PWMOE";
    public static final String PWM_ENABLE_LOAD_BUFFER = "LDMOD";
    public static final String PWM_PERIOD_INTERRUPT = "PRIE";
    public static final String PWM_PHASE_INTERRUPT = "PHIE";
    public static final String PWM_OFFSET_INTERRUPT = "OFIE";
    public static final String PWM_DUTYCYCLE_INTERRUPT = "DCIE";
    public static final String PWM_INTERRUPT = "PWMI";
    /**
     * The interrupt name, its display text and its handler name, passed together to
     * addToIntSrcList when the interrupt is turned on.
     */
    public static final String PWM_INTERRUPT_FUNCTION = "ISR";
    public static final String PWM_INTERRUPT_DISPLAY = "PWM Enabled";

    public static final String PWM_OUTPUT_POLARITY = "PWMPOL";
    /**
     * Option values compared with or written to the stored settings.
     */
    public static final String PWM_OUTPUT_POLARITY_LOW = "active_lo";
    public static final String PWM_OUTPUT_POLARITY_HIGH = "active_hi";
    public static final String PWM_LOAD_BUFFER = "LD";
    public static final String PWM_DO_NOT_BUFFER_LOAD = "do_not_load";
    public static final String PWM_BUFFER_LOAD = "load";
    
    public static final String PWM_CLOCK_SOURCE = "CLKSEL";
    public static final String PWM_CLOCK_PRESCALER = "PRESC";
    public static final String PWM_MODE = "PWMMODE";
    public static final String PWM_CENTER_ALIGNED_MODE = "center_aligned";
    public static final String PWM_OFFSET_MODE = "OFTMOD";
    public static final String PWM_INDEPENDENT_RUN = "independent_run";
    public static final String PWM_OFFSET_MATCH = "OFTOUTMC";
    public static final String PWM_OFFSET_TRIGGER_SOURCE = "OFTSEL";
    public static final String PWM_RELOAD_TRIGGER_SOURCE = "LDSRC";
    
    /**
     * Property names ending in _CHANGED arrive from the viewer. PWM_PHASE stores the phase in
     * degrees as text and PWM_PHASE_VALUE stores the derived count.
     */
    public static final String PWM_PHASE_CHANGED = "pwmPhaseChanged";
    public static final String PWM_PHASE = "pwmPhase";
    public static final String PWM_PHASE_VALUE = "pwmPhaseValue";
    /**
     * Degrees accepted for phase. A phase edit above maxPwmPhaseValueLimit is replaced with the
     * stored phase.
     */
    public static final int MAX_PWM_PHASE_VALUE_16B = 360;
    /**
     * Static and not final, so a change made by any code applies to every instance.
     */
    public static int maxPwmPhaseValueLimit = MAX_PWM_PHASE_VALUE_16B;
    public static final int MIN_PWM_PHASE_VALUE_16B = 0;
    public static int minPwmPhaseValueLimit = MIN_PWM_PHASE_VALUE_16B;
    public static final String PWM_PHASE_VALUE_DEFAULT = "0";
    
    /**
     * PWM_DUTYCYCLE stores a whole-number percentage and PWM_DUTYCYCLE_VALUE stores the count
     * derived from it and the period count.
     */
    public static final String PWM_DUTYCYCLE_CHANGED = "pwmDutyCycleChanged";
    public static final String PWM_DUTYCYCLE_VALUE = "pwmDutyCycleValue";
    public static final String PWM_DUTYCYCLE = "pwmDutyCycle";
    /**
     * Percent bounds. viewerChanged only tests the upper bound.
     */
    public static final int MAX_PWM_DUTYCYCLE_VALUE_16B = 100;
    public static int maxPwmDutyCycleValueLimit = MAX_PWM_DUTYCYCLE_VALUE_16B;
    public static final int MIN_PWM_DUTYCYCLE_VALUE_16B = 0;
    public static int minPwmDutyCycleValueLimit = MIN_PWM_DUTYCYCLE_VALUE_16B;
    public static final String PWM_DUTYCYCLE_VALUE_DEFAULT = "0";
    
    /**
     * PWM_PERIOD stores the period as formatted seconds text and PWM_PERIOD_VALUE stores the
     * count, which is the value written to the register aliases.
     */
    public static final String PWM_PERIOD_CHANGED = "pwmPeriodChanged";
    public static final String PWM_PERIOD = "pwmPeriod";
    public static final String PWM_PERIOD_VALUE = "pwmPeriodValue";
    /**
     * The largest count that fits the 16-bit register pair. computePeriodCountCalculation rejects
     * a computed count above it, and it also gives the longest period shown as the maximum.
     */
    public static final int MAX_PWM_PERIOD_VALUE_16B = 65535;
    public static int maxPwmPeriodLimit = MAX_PWM_PERIOD_VALUE_16B;
    public static final int MIN_PWM_PERIOD_VALUE_16B = 1;
    public static int minPwmPeriodLimit = MIN_PWM_PERIOD_VALUE_16B;
    /**
     * Not used for the period count; addNewInitializer starts that count at "1".
     */
    public static final String PWM_PERIOD_VALUE_DEFAULT = "0";
    /**
     * Shown text for the longest and shortest periods. Holds these placeholders until
     * computeTimerPeriodInSecs first runs, and is recomputed on every refresh.
     */
    private String maxPeriodValue = "-";
    private String minPeriodValue = "0";
    
    /**
     * Offset follows the same pairing as period: PWM_OFFSET stores seconds text and
     * PWM_OFFSET_VALUE stores the count.
     */
    public static final String PWM_OFFSET_CHANGED = "pwmOffsetChanged";
    public static final String PWM_OFFSET = "pwmOffset";
    public static final String PWM_OFFSET_VALUE = "pwmOffsetValue";
    /**
     * Upper and lower offset counts. They also fix the maximum and minimum offset times shown in
     * the viewer.
     */
    public static final int MAX_PWM_OFFSET_VALUE_16B = 65535;
    public static int maxPwmOffsetLimit = MAX_PWM_OFFSET_VALUE_16B;
    public static final int MIN_PWM_OFFSET_VALUE_16B = 1;
    public static int minPwmOffsetLimit = MIN_PWM_OFFSET_VALUE_16B;
    public static final String PWM_OFFSET_VALUE_DEFAULT = "0";
    /**
     * Shown text for the longest and shortest offsets, refreshed by
     * computeOffsetInSecs(Initializer).
     */
    public String maxOffsetValue = "-";
    public String minOffsetValue = "0";
    public static String maxOffsetCalc = "0";
    public static String minOffsetCalc = "0";

    /**
     * Mirror-form keys. The enable-all and load-all states are stored as the additional settings
     * "1" or "0" on the initializer.
     */
    public static final String SIM_ALL_PWM_ENABLE = "enableAllPWM";
    public static final String SIM_ALL_PWM_VALUE = "pwmValue";
    /**
     * Set on each mirror refresh in displayCurrentInitializerSettings from the stored state and read in
     * viewerChanged. The value seen by an "enable all" event is the inverse of what was last
     * displayed, which is what makes the control act as a toggle.
     */
    public static boolean PWM_SIM_ENABLE = false;
    /**
     * True from enableMode until the first enable-all event, which then always sets PWM_SIM_ENABLE
     * to true before acting.
     */
    public static boolean hasFirstTime = true;

    /**
     * Per-channel aliases. Each is read or written only when ModuleData contains it, so a device
     * with fewer channels just skips the missing ones.
     */
    public static final String SIM_PWM1_ENABLE = "PWM1EN_A";
    public static final String SIM_PWM2_ENABLE = "PWM2EN_A";
    public static final String SIM_PWM3_ENABLE = "PWM3EN_A";
    public static final String SIM_PWM4_ENABLE = "PWM4EN_A";
    public static final String SIM_PWM5_ENABLE = "MPWM5EN";
    public static final String SIM_PWM6_ENABLE = "MPWM6EN";
    public static final String SIM_ALL_PWM_LOAD_BUFFER = "loadAllBuffer";
    public static final String SIM_ALL_PWM_LOAD_BUFFER_VALUE = "pwmLoadBufferValue";
    /**
     * The load-all counterpart of hasFirstTime: reset in enableMode and cleared by the first
     * load-all event.
     */
    public static boolean hasFirstTimeReload = true;
    /**
     * Set on every mirror refresh, like PWM_SIM_ENABLE. viewerChanged reads it to decide
     * whether "load all" writes "load" or "do_not_load".
     */
    public static boolean hasPwmSimReloadHappened = false;
    
    /**
     * Per-channel buffer-load aliases and the option values written to them by the load-all
     * toggle.
     */
    public static final String SIM_PWM1_LOAD_BUFFER = "PWM1LDA_A";
    public static final String SIM_PWM1_DO_NOT_BUFFER_LOAD = "do_not_load";
    public static final String SIM_PWM1_BUFFER_LOAD = "load";
    public static final String SIM_PWM2_LOAD_BUFFER = "PWM2LDA_A";
    public static final String SIM_PWM2_DO_NOT_BUFFER_LOAD = "do_not_load";
    public static final String SIM_PWM2_BUFFER_LOAD = "load";
    public static final String SIM_PWM3_LOAD_BUFFER = "PWM3LDA_A";
    public static final String SIM_PWM3_DO_NOT_BUFFER_LOAD = "do_not_load";
    public static final String SIM_PWM3_BUFFER_LOAD = "load";
    public static final String SIM_PWM4_LOAD_BUFFER = "PWM4LDA_A";
    public static final String SIM_PWM4_DO_NOT_BUFFER_LOAD = "do_not_load";
    public static final String SIM_PWM4_BUFFER_LOAD = "load";
    public static final String SIM_PWM5_LOAD_BUFFER = "MPWM5LD";
    public static final String SIM_PWM5_DO_NOT_BUFFER_LOAD = "do_not_load";
    public static final String SIM_PWM5_BUFFER_LOAD = "load";
    public static final String SIM_PWM6_LOAD_BUFFER = "MPWM6LD";
    public static final String SIM_PWM6_DO_NOT_BUFFER_LOAD = "do_not_load";
    public static final String SIM_PWM6_BUFFER_LOAD = "load";
    //Utilise this variable to check if use wants to inculde Sim_PWM
    public static boolean hasSimPWM = false;
    public static boolean disableIndividualPWM = false;
    /**
     * Set once in the constructor, and true when the module has a PWMOE setting. It gates every
     * write of that option on pin changes.
     */
    public boolean hasOE;
    /**
     * Static, so every instance shares it. displayCurrentInitializerSettings sets it from the
     * selected initializer when PWMOE exists, and setBitMode turns it into a global flag when it
     * is not null.
     */
    public static String pwmOutputEnable = null;
    public static String pinName;
    /**
     * Set only by setPWM1Pin, and released when output enable is switched off.
     */
    private Pin pinPWM;
    /**
     * Id and text of the single alert this mode raises, reported when no output pin is held and
     * removed when one is.
     */
    private static final int ALERT_ID_NO_PWM_PIN = 0;
    private static final String ALERT_MESSAGE_NO_PWM_PIN = "The pin is not assigned to the PWM module";

    /**
     * Converts between seconds text and numbers, in both directions, for period and offset.
     */
    private final SecondsFormatter secondsFormatter;

    /**
     * Builds the model for the chosen form. A mode equal to STD_PWM, ignoring case, gets a "16Bit"
     * model and any other mode gets a "SimControl" model.
     */
    public Pwm16bitv1DefaultMode(Module moduleBase, String mode) {
        // Passes an empty mode name to the base class. The form is kept in pwm instead.
        super(moduleBase, "");

        this.pwm = mode;
        if (mode.equalsIgnoreCase(STD_PWM)) {
            // The module name with every character matched by the class removed becomes the
            // instance number. For a name of letters and digits, such as "PWM3", that leaves "3",
            // which later builds pin names such as "PWM3" and "PWM3OUT".
            this.model = new DefaultModuleModel("16Bit", getModuleName().replaceAll("[aA-zZ]", ""));
        } else {
            this.model = new DefaultModuleModel("SimControl", getModuleName().replaceAll("[aA-zZ]", ""));
        }

        super.getModuleData();

        this.secondsFormatter = new SecondsFormatter();
        // Checked on the module's own data, so hasOE stays fixed for the life of this object.
        if (moduleBase.getModuleData().containsSettingByAlias(PWM_OUTPUT_ENABLE)) {
            hasOE = true;
        } else {
            hasOE = false;
        }
    }

    /**
     * Claims a pin whose function name contains "PWM<n>" or "PWM<n>OUT". It sets the pin as a
     * digital output that starts low with no weak pull-up, names it, and turns output enable on.
     * It calls viewerPWM, which exists only after enableMode has run in the standard form.
     */
    @Override
    public String pinAllocated(Pin pin) {
        String pinNamepps = "PWM" + this.model.getInstanceNumber() + "OUT";
        String pinName = "PWM" + this.model.getInstanceNumber();
        // With instance 1, a pin function "PWM1OUT" also contains "PWM1", so the first test
        // already decides the match. Pins for other functions are left unchanged.
        if (pin.getFunctionName().contains(pinName) || pin.getFunctionName().contains(pinNamepps)) {
            pin.setDirection(Pin.OUTPUT);
            pin.setDigital(true);
            pin.setStartingValue(false);
            if (pin.hasWpu()) {
                pin.enableWpu(false);
            }
            pin.setCustomName(pinName);
            // Enable the OE bit when the module has one.
            if (hasOE) {
                model.updateSelectedInitializerByAlias(PWM_OUTPUT_ENABLE, "enabled");
            }
            removeAlert(ALERT_ID_NO_PWM_PIN);
            viewerPWM.pwmOutputEnable(true);

        }
        // Always returns null.
        return null;
    }

    /**
     * Reverses pinAllocated for a matching pin: it becomes a non-digital input, output enable is
     * turned off in the viewer and in the model when the module has it, and the missing-pin alert
     * is raised.
     */
    @Override
    public void pinDeallocated(Pin pin) {
        String pinNamepps = "PWM" + this.model.getInstanceNumber() + "OUT";
        String pinName = "PWM" + this.model.getInstanceNumber();
        if (pin.getFunctionName().contains(pinName) || pin.getFunctionName().contains(pinNamepps)) {
            pin.setDirection(Pin.INPUT);
            pin.setDigital(false);
            viewerPWM.pwmOutputEnable(false);
            if (hasOE) {
                model.updateSelectedInitializerByAlias(PWM_OUTPUT_ENABLE, "disabled");
            }
            reportAlert(ALERT_ID_NO_PWM_PIN, ALERT_MESSAGE_NO_PWM_PIN);
        }
    }

    /**
     * Creates an initializer from the module data and, in the standard form only, seeds the
     * derived settings. Period and offset counts start at 1 rather than 0, so the first refresh
     * shows a real time: with a 16 MHz clock and no prescaler, (1 + 1) / 16e6 = 125 ns.
     */
    private Initializer addNewInitializer(String name) {
        ModuleData moduleData = super.getModuleData();
        Initializer initializer = model.addNewInitializer(moduleData, name);
        // Mirror initializers get no additional settings here. A missing enable-all or load-all
        // entry does not equal "1", so both are shown as off.
        if (this.pwm.equals(STD_PWM)) {
            initializer.setAdditionalSetting(PWM_PHASE_VALUE, PWM_PHASE_VALUE_DEFAULT);
            initializer.setAdditionalSetting(PWM_PHASE, "0");
            initializer.setAdditionalSetting(PWM_DUTYCYCLE_VALUE, PWM_DUTYCYCLE_VALUE_DEFAULT);
            initializer.setAdditionalSetting(PWM_DUTYCYCLE, "0");
            initializer.setAdditionalSetting(PWM_PERIOD, "0");
            initializer.setAdditionalSetting(PWM_PERIOD_VALUE, "1");
            initializer.setAdditionalSetting(PWM_OFFSET_VALUE, "1");
            initializer.setAdditionalSetting(PWM_OFFSET, "0");
        }
        return initializer;
    }

    /**
     * Sends the selected initializer to the active viewer. Options whose alias is absent from
     * ModuleData are passed as null. In the mirror form it also resets the static toggle flags
     * that the next enable-all or load-all event reads.
     */
    private void displayCurrentInitializerSettings() {
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer initializer = model.getSelectedInitializer();
        ModuleData data = super.getModuleData();

        if (this.pwm.equals(STD_PWM)) {

            // Must run before the viewer call below, because these calls refresh maxPeriodValue,
            // minPeriodValue, maxOffsetValue and minOffsetValue and rewrite PWM_PERIOD and
            // PWM_OFFSET from their counts.
            computeTimerPeriodInSecs(initializer);
            computeOffsetInSecs(initializer);
            String enableLoadBuffer = null;
            String reloadTriggerSource = null;
            String offsetTriggerSource = null;
            String offsetMode = null;

            // Keeps the shared static value from the previous refresh when this device has no
            // PWMOE setting.
            if (data.containsSettingByAlias(PWM_OUTPUT_ENABLE)) {
                pwmOutputEnable = initializer.getOptionByAlias(PWM_OUTPUT_ENABLE);
            }

            if (data.containsSettingByAlias(PWM_ENABLE_LOAD_BUFFER)) {
                enableLoadBuffer = initializer.getOptionByAlias(PWM_ENABLE_LOAD_BUFFER);
            }
            if (data.containsSettingByAlias(PWM_RELOAD_TRIGGER_SOURCE)) {
                reloadTriggerSource = initializer.getOptionByAlias(PWM_RELOAD_TRIGGER_SOURCE);
            }
            if (data.containsSettingByAlias(PWM_OFFSET_TRIGGER_SOURCE)) {
                offsetTriggerSource = initializer.getOptionByAlias(PWM_OFFSET_TRIGGER_SOURCE);
            }
            if (data.containsSettingByAlias(PWM_OFFSET_MODE)) {
                offsetMode = initializer.getOptionByAlias(PWM_OFFSET_MODE);
            }
            // When the viewer's static interrupt switch is off, all four interrupt sources are
            // stored as disabled before display, so the later setBitMode call finds no flag to
            // raise.
            if (!Pwm16bitv1DefaultModeViewerPWM.pwmInterruptEnable) {
                model.updateSelectedInitializerByAlias(PWM_PERIOD_INTERRUPT, "disabled");
                model.updateSelectedInitializerByAlias(PWM_PHASE_INTERRUPT, "disabled");
                model.updateSelectedInitializerByAlias(PWM_OFFSET_INTERRUPT, "disabled");
                model.updateSelectedInitializerByAlias(PWM_DUTYCYCLE_INTERRUPT, "disabled");
            }
            // Positional call: the order of arguments must match the viewer method exactly, and
            // optional settings stay null when the device lacks them.
            viewerPWM.displayCurrentInitializerSettings(selectedInitializerIndex, initializer.getOptionByAlias(PWM_ENABLE),
                    pwmOutputEnable, enableLoadBuffer,
                    initializer.getOptionByAlias(PWM_LOAD_BUFFER), initializer.getOptionByAlias(PWM_OUTPUT_POLARITY),
                    initializer.getOptionByAlias(PWM_PERIOD_INTERRUPT), initializer.getOptionByAlias(PWM_PHASE_INTERRUPT),
                    initializer.getOptionByAlias(PWM_OFFSET_INTERRUPT), initializer.getOptionByAlias(PWM_DUTYCYCLE_INTERRUPT),
                    initializer.getOptionByAlias(PWM_CLOCK_SOURCE), initializer.getOptionByAlias(PWM_CLOCK_PRESCALER),
                    initializer.getOptionByAlias(PWM_MODE), offsetMode, initializer.getOptionByAlias(PWM_OFFSET_MATCH),
                    offsetTriggerSource, reloadTriggerSource,
                    initializer.getAdditionalSettingOption(PWM_PHASE), initializer.getAdditionalSettingOption(PWM_PHASE_VALUE),
                    initializer.getAdditionalSettingOption(PWM_DUTYCYCLE), initializer.getAdditionalSettingOption(PWM_DUTYCYCLE_VALUE),
                    initializer.getAdditionalSettingOption(PWM_PERIOD), initializer.getAdditionalSettingOption(PWM_PERIOD_VALUE),
                    maxPeriodValue, minPeriodValue,
                    initializer.getAdditionalSettingOption(PWM_OFFSET), initializer.getAdditionalSettingOption(PWM_OFFSET_VALUE),
                    maxOffsetValue, minOffsetValue);
        } else if (this.pwm.equals(MIRROR_PWM)) {
            String simAllPwmEnable = null;
            String simPwm1Enable = null;
            String simPwm2Enable = null;
            String simPwm3Enable = null;
            String simPwm4Enable = null;
            String simPwm5Enable = null;
            String simPwm6Enable = null;
            String simAllPwmLoadBuffer = null;
            String simPwm1LoadBuffer = null;
            String simPwm2LoadBuffer = null;
            String simPwm3LoadBuffer = null;
            String simPwm4LoadBuffer = null;
            String simPwm5LoadBuffer = null;
            String simPwm6LoadBuffer = null;

            // Every mirror refresh sets PWM_SIM_ENABLE and hasSimPWM from the stored "all" state,
            // so the next "enable all" does the opposite of what is shown.
            if ("1".equals(initializer.getAdditionalSettingOption(SIM_ALL_PWM_ENABLE))) {
                simAllPwmEnable = "1";
                PWM_SIM_ENABLE = false;
                hasSimPWM = true;
            } else {
                simAllPwmEnable = "0";
                PWM_SIM_ENABLE = true;
                hasSimPWM = false;
            }
            // Each channel value stays null when its alias is absent, and the viewer receives that
            // null.
            if (data.containsSettingByAlias(SIM_PWM1_ENABLE)) {
                simPwm1Enable = initializer.getOptionByAlias(SIM_PWM1_ENABLE);
            }
            if (data.containsSettingByAlias(SIM_PWM2_ENABLE)) {
                simPwm2Enable = initializer.getOptionByAlias(SIM_PWM2_ENABLE);
            }
            if (data.containsSettingByAlias(SIM_PWM3_ENABLE)) {
                simPwm3Enable = initializer.getOptionByAlias(SIM_PWM3_ENABLE);
            }
            if (data.containsSettingByAlias(SIM_PWM4_ENABLE)) {
                simPwm4Enable = initializer.getOptionByAlias(SIM_PWM4_ENABLE);
            }
            if (data.containsSettingByAlias(SIM_PWM5_ENABLE)) {
                simPwm5Enable = initializer.getOptionByAlias(SIM_PWM5_ENABLE);
            }
            if (data.containsSettingByAlias(SIM_PWM6_ENABLE)) {
                simPwm6Enable = initializer.getOptionByAlias(SIM_PWM6_ENABLE);
            }
            // The same for the "load all buffers" state.
            if ("1".equals(initializer.getAdditionalSettingOption(SIM_ALL_PWM_LOAD_BUFFER))) {
                simAllPwmLoadBuffer = "1";
                hasPwmSimReloadHappened = false;
            } else {
                simAllPwmLoadBuffer = "0";
                hasPwmSimReloadHappened = true;
            }
            if (data.containsSettingByAlias(SIM_PWM1_LOAD_BUFFER)) {
                simPwm1LoadBuffer = initializer.getOptionByAlias(SIM_PWM1_LOAD_BUFFER);
            }
            if (data.containsSettingByAlias(SIM_PWM2_LOAD_BUFFER)) {
                simPwm2LoadBuffer = initializer.getOptionByAlias(SIM_PWM2_LOAD_BUFFER);
            }
            if (data.containsSettingByAlias(SIM_PWM3_LOAD_BUFFER)) {
                simPwm3LoadBuffer = initializer.getOptionByAlias(SIM_PWM3_LOAD_BUFFER);
            }
            if (data.containsSettingByAlias(SIM_PWM4_LOAD_BUFFER)) {
                simPwm4LoadBuffer = initializer.getOptionByAlias(SIM_PWM4_LOAD_BUFFER);
            }
            if (data.containsSettingByAlias(SIM_PWM5_LOAD_BUFFER)) {
                simPwm5LoadBuffer = initializer.getOptionByAlias(SIM_PWM5_LOAD_BUFFER);
            }
            if (data.containsSettingByAlias(SIM_PWM6_LOAD_BUFFER)) {
                simPwm6LoadBuffer = initializer.getOptionByAlias(SIM_PWM6_LOAD_BUFFER);
            }
            // Sends both the stored "all" states and the individual channel options, so the viewer
            // shows both.
            viewerMirror.displayCurrentInitializerSettings(selectedInitializerIndex, simAllPwmEnable,
                    simPwm1Enable, simPwm2Enable, simPwm3Enable, simPwm4Enable,
                    simPwm5Enable, simPwm6Enable, simAllPwmLoadBuffer, simPwm1LoadBuffer,
                    simPwm2LoadBuffer, simPwm3LoadBuffer, simPwm4LoadBuffer,
                    simPwm5LoadBuffer, simPwm6LoadBuffer);

        }
    }

    /**
     * Returns the viewer created by enableMode for the current form. It is null before enableMode
     * and after cleanUp.
     */
    @Override
    public ModeContainer getViewer() {
        if (this.pwm.equals(STD_PWM)) {
            return viewerPWM;
        } else {
            return viewerMirror;
        }
    }

    /**
     * Prepares the mode for editing. It makes sure the first initializer exists and is selected,
     * builds the viewer for the form, restores derived values and interrupt state, and refreshes
     * the display. It must come before any pin or viewer event in the standard form.
     */
    @Override
    public void enableMode() {
        ModuleData data = super.getModuleData();
        // A reloaded configuration already has initializers, so a default one named "Initialize"
        // is added only to an empty model.
        if (model.getInitializers().isEmpty()) {
            addNewInitializer("Initialize");
        }
        // Selects the first initializer every time, whatever was selected before.
        this.model.setSelectedInitializer(0);
        if (this.pwm.equals(STD_PWM)) {
            // Settings that only some devices have are passed to the viewer as null when absent.
            // The clock, prescaler, mode and offset-match settings are fetched unconditionally.
            Setting pwmOffsetRegSetting = null;
            Setting pwmReloadRegSetting = null;
            Setting offsetPinSelSetting = null;
            if (data.containsSettingByAlias(PWM_RELOAD_TRIGGER_SOURCE)) {
                pwmReloadRegSetting = data.getSettingByAlias(PWM_RELOAD_TRIGGER_SOURCE);
            }
            if (data.containsSettingByAlias(PWM_OFFSET_MODE)) {
                pwmOffsetRegSetting = data.getSettingByAlias(PWM_OFFSET_MODE);
            }
            if (data.containsSettingByAlias(PWM_OFFSET_TRIGGER_SOURCE)) {
                offsetPinSelSetting = data.getSettingByAlias(PWM_OFFSET_TRIGGER_SOURCE);
            }
            viewerPWM = new Pwm16bitv1DefaultModeViewerPWM(model.getInitializers(), data.getSettingByAlias(PWM_CLOCK_SOURCE),
                    data.getSettingByAlias(PWM_CLOCK_PRESCALER), data.getSettingByAlias(PWM_MODE),
                    pwmOffsetRegSetting, data.getSettingByAlias(PWM_OFFSET_MATCH),
                    offsetPinSelSetting, pwmReloadRegSetting);
            viewerPWM.setName(getModuleName());
            viewerPWM.addViewerListener(this);
            // Fills in the period and offset text and their limits from the stored counts before
            // the first display.
            computeTimerPeriodInSecs(model.getSelectedInitializer());
            computeOffsetInSecs(model.getSelectedInitializer());
            // Re-registers the interrupt source when the model uses the interrupt, for example
            // after reloadConfiguration added it, and tells the viewer.
            boolean state = model.getUseInterrupt();
            if (state && model.usesInterrupt(PWM_INTERRUPT)) {
                addToIntSrcList(PWM_INTERRUPT, PWM_INTERRUPT_DISPLAY, PWM_INTERRUPT_FUNCTION);
                viewerPWM.setUseInterrupt(true);
            }

        }
        if (this.pwm.equals(MIRROR_PWM)) {
            this.viewerMirror = new Pwm16bitv1DefaultModeViewerMirror(model.getInitializers());
            this.viewerMirror.setName(getModuleName());
            this.viewerMirror.addViewerListener(this);
            // Resets the toggle state on both sides so that the first enable-all and load-all
            // events after entering the mode act as "on".
            hasFirstTime = true;
            Pwm16bitv1DefaultModeViewerMirror.hasSimPwmEnabled = false;
            hasFirstTimeReload = true;
            Pwm16bitv1DefaultModeViewerMirror.hasSimPwmReloadEnabled = false;
        }
        displayCurrentInitializerSettings();
        if (this.pwm.equals(STD_PWM)) {
            // Computes the generation flags from all initializers. It only raises the missing-pin
            // alert if setPWM1Pin has not supplied a pin yet.
            setBitMode();
            PCGManager.getManager().addPCGListener(this);
            if (pinPWM == null) {
                reportAlert(ALERT_ID_NO_PWM_PIN, ALERT_MESSAGE_NO_PWM_PIN);
            }
        }
    }

    /**
     * Registers for PCG events, queues the module for generation and asks for focus.
     */
    @Override
    public void additionalActions() {
        PCGManager.getManager().addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }

    /**
     * Undoes registration, generation queueing and interrupts, detaches and disposes whichever
     * viewer exists, and nulls it, so getViewer returns null afterwards.
     */
    @Override
    public void cleanUp() {
        PCGManager.getManager().removePCGListener(this);
        removeFromGenerateList();
        removeAllInterrupts();
        if (viewerPWM != null) {
            viewerPWM.removeViewerListener(this);
            viewerPWM.cleanUp();
            viewerPWM = null;
        }
        if (viewerMirror != null) {
            viewerMirror.removeViewerListener(this);
            viewerMirror.cleanUp();
            viewerMirror = null;
        }
        if (model != null) {
            model.cleanUp();
        }
    }

    /**
     * Saves all initializers plus the interrupt use as the text "true" or "false", which
     * reloadConfiguration reads back with Boolean.parseBoolean.
     */
    @Override
    public SaveConfigurationData getSaveConfiguration() {
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        retVal.addSetting(PWM_INTERRUPT, Boolean.toString(model.usesInterrupt(PWM_INTERRUPT)));
        retVal.setSaveProperty("mcc.save.pin", "auto");
        return retVal;
    }

    /**
     * Successful generation takes the module off the generate list until the next edit sets
     * codeGenerated back to false in viewerChanged.
     */
    @Override
    public void codeGenerationSuccessful() {
        removeFromGenerateList();
        codeGenerated = true;
    }

    /**
     * A failed generation keeps the module queued for another attempt.
     */
    @Override
    public void codeGenerationFailed() {
        addToGenerateList();
        codeGenerated = false;
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    /**
     * Appends each saved initializer to the model in saved order. In the standard form it restores
     * the interrupt; in the mirror form it tells the mirror viewer's static flags whether the
     * stored enable-all and load-all states were on.
     */
    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        ModuleData moduleData = super.getModuleData();
        Iterator<ReloadModuleData.ReloadedInitializer> reloadedInitializers = data.getInitializersIterator();
        while (reloadedInitializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer reloadedInitializer = reloadedInitializers.next();
            model.addReloadedInitializer(moduleData, reloadedInitializer);
        }
        if (this.pwm.equals(STD_PWM)) {
            // An absent entry is null and a value other than "true" (ignoring case) parses as
            // false, so in both cases no interrupt is added.
            String temp = data.getOtherSettingOption(PWM_INTERRUPT);
            boolean state = false;
            if (temp != null && Boolean.parseBoolean(temp)) {
                model.addUsedInterrupt(getModuleData().getInterrupt(PWM_INTERRUPT));
            }
        }
        if (this.pwm.equals(MIRROR_PWM)) {
            // Reads the selected initializer, which the model chooses; enableMode later selects
            // index 0.
            String simControlPWMEnable = model.getSelectedInitializer().getAdditionalSettingOption(SIM_ALL_PWM_ENABLE);
            if ("1".equalsIgnoreCase(simControlPWMEnable)) {
                Pwm16bitv1DefaultModeViewerMirror.enabledThroughReload = true;
            } else {
                Pwm16bitv1DefaultModeViewerMirror.enabledThroughReload = false;
            }
            String simControlPWMReload = model.getSelectedInitializer().getAdditionalSettingOption(SIM_ALL_PWM_LOAD_BUFFER);
            if ("1".equalsIgnoreCase(simControlPWMReload)) {
                Pwm16bitv1DefaultModeViewerMirror.reloadConfigPwmReloadSim = true;
            } else {
                Pwm16bitv1DefaultModeViewerMirror.reloadConfigPwmReloadSim = false;
            }
        }
        return null;
    }

    /**
     * Picks the C source template by form; a mode string equal to neither constant has no
     * template.
     */
    @Override
    public String getCTemplate() {
        if (this.pwm.equals(MIRROR_PWM)) {
            return "/com/microchip/mplab/modules/mcc/modules/pwm_16bit/v1/templates/SimControl_template_c.c";
        } else if (this.pwm.equals(STD_PWM)) {
            return "/com/microchip/mplab/modules/mcc/modules/pwm_16bit/v1/templates/PWM16Bit_template_c.c";
        } else {
            return null;
        }
    }

    /**
     * Header template chosen the same way as the C template.
     */
    @Override
    public String getHTemplate() {
        if (this.pwm.equals(MIRROR_PWM)) {
            return "/com/microchip/mplab/modules/mcc/modules/pwm_16bit/v1/templates/SimControl_template_h.h";
        } else if (this.pwm.equals(STD_PWM)) {
            return "/com/microchip/mplab/modules/mcc/modules/pwm_16bit/v1/templates/PWM16Bit_template_h.h";
        } else {
            return null;
        }
    }

    /**
     * Only events raised by the PCGManager itself are handled; events from other sources are
     * ignored.
     */
    @Override
    public void pcgSettingChanged(PCGEvent evt) {
        Object source = evt.getSource();

        if (source instanceof PCGManager) {
            pcgManagerActionPerformed(evt);
        }
    }

    /**
     * Handles viewer events. Actions go to viewerAction. Settings are checked against special
     * properties for the current form and otherwise stored through viewerSetting. Every event then
     * ends with a refresh, and in the standard form a change to an interrupt option recomputes the
     * generation flags.
     */
    @Override
    public void viewerChanged(ViewerEvent ve) {
        Initializer initializer = model.getSelectedInitializer();
        String property = ve.getProperty().toString();
        String type = ve.getType();
        ModuleData data = super.getModuleData();

        // An event type other than "action" or "setting" changes no stored state but still reaches
        // the refresh below.
        if (type.equals("action")) {
            viewerAction(ve);
        } else if (type.equals("setting")) {
            if (this.pwm.equals(STD_PWM)) {
                // Accepts the phase in degrees as decimal or "0x" hex text. Text that cannot be
                // parsed, or a value above the limit, is replaced with the stored phase, so the
                // count below is recomputed from the old value.
                if (property.equals(PWM_PHASE_CHANGED)) {
                    String pwmPhaseSetValue;
                    try {
                        // Hex input drops its first two characters: "0x5A" is read as 5A hex,
                        // which is 90 degrees.
                        if (ve.getValue().toString().contains("0x")) {
                            pwmPhaseSetValue = Long.toString(Long.parseLong(ve.getValue().toString().substring(2), 16));
                        } else {
                            pwmPhaseSetValue = ve.getValue().toString();
                        }
                        // Parsed as int even after the hex path, so a hex value beyond the int
                        // range falls into the catch and keeps the stored phase.
                        double calculatedValue = Integer.parseInt(pwmPhaseSetValue);
                        if (calculatedValue > maxPwmPhaseValueLimit) {
                            pwmPhaseSetValue = initializer.getAdditionalSettingOption(PWM_PHASE);
                        }
                    } catch (NumberFormatException e) {
                        pwmPhaseSetValue = initializer.getAdditionalSettingOption(PWM_PHASE);

                    }
                    // Derives the count from the accepted degrees and the current period count.
                    // Order against the next line does not matter, because the degrees are passed
                    // directly.
                    computePhaseFromObtainedPeriod(pwmPhaseSetValue);
                    initializer.setAdditionalSetting(PWM_PHASE, pwmPhaseSetValue);
                    displayCurrentInitializerSettings();
                } else if (property.equals(PWM_DUTYCYCLE_CHANGED)) {

                    // The duty cycle is checked like the phase, with the limit in percent instead
                    // of degrees.
                    String pwmDutyCycleSetValue;
                    try {
                        if (ve.getValue().toString().contains("0x")) {
                            pwmDutyCycleSetValue = Long.toString(Long.parseLong(ve.getValue().toString().substring(2), 16));
                        } else {
                            pwmDutyCycleSetValue = ve.getValue().toString();
                        }
                        double calculatedValue = Integer.parseInt(pwmDutyCycleSetValue);
                        if (calculatedValue > maxPwmDutyCycleValueLimit) {
                            pwmDutyCycleSetValue = initializer.getAdditionalSettingOption(PWM_DUTYCYCLE);
                        }
                    } catch (NumberFormatException e) {
                        pwmDutyCycleSetValue = initializer.getAdditionalSettingOption(PWM_DUTYCYCLE);

                    }
                    computeDutyCycleFromObtainedPeriod(pwmDutyCycleSetValue);
                    initializer.setAdditionalSetting(PWM_DUTYCYCLE, pwmDutyCycleSetValue);
                    displayCurrentInitializerSettings();
                } else if (property.equals(PWM_PERIOD_CHANGED)) {
                    // Takes the period as seconds text in the formatter's format and turns it into
                    // a count.
                    String period = ve.getValue().toString();
                    double p = ((Double) secondsFormatter.stringToValue(period));
                    // Stores the raw seconds first. If the count is rejected, the refresh at the
                    // end of this method rewrites PWM_PERIOD from the unchanged count, so an
                    // out-of-range entry snaps back to the previous period.
                    initializer.setAdditionalSetting(PWM_PERIOD, Double.toString(p));
                    computePeriodCountCalculation(p, initializer);
                    // the phase and duty cycle counts follow the period, as the viewer shows them
                    computePhaseFromObtainedPeriod(initializer.getAdditionalSettingOption(PWM_PHASE));
                    computeDutyCycleFromObtainedPeriod(initializer.getAdditionalSettingOption(PWM_DUTYCYCLE));

                } else if (property.equals(PWM_OFFSET_CHANGED)) {

                    // Offset edits work like period edits. A rejected count also leaves PWM_OFFSET
                    // to be rewritten from the old count by the refresh.
                    String period = ve.getValue().toString();
                    double p = ((Double) secondsFormatter.stringToValue(period));
                    initializer.setAdditionalSetting(PWM_OFFSET, Double.toString(p));
                    computeOffsetCountCalculation(p, initializer);
                    displayCurrentInitializerSettings();
                } else if (property.equals(PWM_INTERRUPT)) {
                    boolean use = false;
                    if (ve.getValue().equals("enabled")) {
                        addToIntSrcList(PWM_INTERRUPT, PWM_INTERRUPT_DISPLAY, PWM_INTERRUPT_FUNCTION);
                        use = true;
                    } else {
                        removeAllInterrupts();
                    }
                    viewerPWM.setUseInterrupt(use);
                } else if (property.equals(PWM_OUTPUT_ENABLE)) {
                    viewerSetting(ve);
                    String pinNamepps = "PWM" + this.model.getInstanceNumber() + "OUT";
                    String pinName = "PWM" + this.model.getInstanceNumber();
                    if (ve.getValue().equals("enabled")) {
                        // The pin is requested by the bare "PWM<n>" name only, and only when the
                        // manager reports it free.
                        if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                            Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                            this.setPWM1Pin(pin, pinName);
                        }
                        removeAlert(ALERT_ID_NO_PWM_PIN);
                    } else if (ve.getValue().equals("disabled")) {
                        PCGManager.getManager().releasePin(pinPWM);
                        reportAlert(ALERT_ID_NO_PWM_PIN, ALERT_MESSAGE_NO_PWM_PIN);
                    }
                } else {
                    // Any other property is stored as an alias with the event value as its option.
                    viewerSetting(ve);
                }
            }
            if (this.pwm.equals(MIRROR_PWM)) {
                if (property.equals(SIM_ALL_PWM_ENABLE)) {
                    // The first "enable all" after enableMode always enables. After that, the
                    // state set by the last display refresh decides.
                    if (hasFirstTime) {
                        PWM_SIM_ENABLE = true;
                        hasFirstTime = false;
                    }
                    // Worked toggle: after enableMode, the first event enables all and stores "1".
                    // The refresh then sets PWM_SIM_ENABLE false, so the second event disables all
                    // and stores "0", and the refresh after that sets it true again.
                    if (PWM_SIM_ENABLE) {
                        initializer.setAdditionalSetting(SIM_ALL_PWM_ENABLE, "1");
                        if (data.containsSettingByAlias(SIM_PWM1_ENABLE)) {
                            initializer.setOptionByAlias(SIM_PWM1_ENABLE, "enabled");
                            model.updateSelectedInitializerByAlias(SIM_PWM1_ENABLE, "enabled");

                        }
                        if (data.containsSettingByAlias(SIM_PWM2_ENABLE)) {
                            initializer.setOptionByAlias(SIM_PWM2_ENABLE, "enabled");
                            model.updateSelectedInitializerByAlias(SIM_PWM2_ENABLE, "enabled");
                        }
                        if (data.containsSettingByAlias(SIM_PWM3_ENABLE)) {
                            initializer.setOptionByAlias(SIM_PWM3_ENABLE, "enabled");
                            model.updateSelectedInitializerByAlias(SIM_PWM3_ENABLE, "enabled");
                        }
                        if (data.containsSettingByAlias(SIM_PWM4_ENABLE)) {
                            initializer.setOptionByAlias(SIM_PWM4_ENABLE, "enabled");
                            model.updateSelectedInitializerByAlias(SIM_PWM4_ENABLE, "enabled");
                        }
                        if (data.containsSettingByAlias(SIM_PWM5_ENABLE)) {
                            initializer.setOptionByAlias(SIM_PWM5_ENABLE, "enabled");
                            model.updateSelectedInitializerByAlias(SIM_PWM5_ENABLE, "enabled");
                        }
                        if (data.containsSettingByAlias(SIM_PWM6_ENABLE)) {
                            initializer.setOptionByAlias(SIM_PWM6_ENABLE, "enabled");
                            model.updateSelectedInitializerByAlias(SIM_PWM6_ENABLE, "enabled");
                        }

                    } else if (!PWM_SIM_ENABLE) {
                        initializer.setAdditionalSetting(SIM_ALL_PWM_ENABLE, "0");
                        if (data.containsSettingByAlias(SIM_PWM1_ENABLE)) {
                            initializer.setOptionByAlias(SIM_PWM1_ENABLE, "disabled");
                            model.updateSelectedInitializerByAlias(SIM_PWM1_ENABLE, "disabled");

                        }
                        if (data.containsSettingByAlias(SIM_PWM2_ENABLE)) {
                            initializer.setOptionByAlias(SIM_PWM2_ENABLE, "disabled");
                            model.updateSelectedInitializerByAlias(SIM_PWM2_ENABLE, "disabled");
                        }
                        if (data.containsSettingByAlias(SIM_PWM3_ENABLE)) {
                            initializer.setOptionByAlias(SIM_PWM3_ENABLE, "disabled");
                            model.updateSelectedInitializerByAlias(SIM_PWM3_ENABLE, "disabled");
                        }
                        if (data.containsSettingByAlias(SIM_PWM4_ENABLE)) {
                            initializer.setOptionByAlias(SIM_PWM4_ENABLE, "disabled");
                            model.updateSelectedInitializerByAlias(SIM_PWM4_ENABLE, "disabled");
                        }
                        if (data.containsSettingByAlias(SIM_PWM5_ENABLE)) {
                            initializer.setOptionByAlias(SIM_PWM5_ENABLE, "disabled");
                            model.updateSelectedInitializerByAlias(SIM_PWM5_ENABLE, "disabled");
                        }
                        if (data.containsSettingByAlias(SIM_PWM6_ENABLE)) {
                            initializer.setOptionByAlias(SIM_PWM6_ENABLE, "disabled");
                            model.updateSelectedInitializerByAlias(SIM_PWM6_ENABLE, "disabled");
                        }
                    }
                    // Tells the mirror viewer that the enable-all change came from a user toggle,
                    // not from a reloaded configuration.
                    Pwm16bitv1DefaultModeViewerMirror.hasSimPwmEnabled = true;
                    Pwm16bitv1DefaultModeViewerMirror.enabledThroughReload = false;
                } else if (property.equals(SIM_ALL_PWM_LOAD_BUFFER)) {
                    // Load-all follows the enable-all toggle pattern: the first event after
                    // enableMode always loads, and later events alternate using the flag set by
                    // the last refresh.
                    if (hasFirstTimeReload) {
                        hasPwmSimReloadHappened = true;
                        hasFirstTimeReload = false;
                    }
                    if (hasPwmSimReloadHappened) {
                        initializer.setAdditionalSetting(SIM_ALL_PWM_LOAD_BUFFER, "1");
                        if (data.containsSettingByAlias(SIM_PWM1_LOAD_BUFFER)) {
                            initializer.setOptionByAlias(SIM_PWM1_LOAD_BUFFER, "load");
                            model.updateSelectedInitializerByAlias(SIM_PWM1_LOAD_BUFFER, "load");

                        }
                        if (data.containsSettingByAlias(SIM_PWM2_LOAD_BUFFER)) {
                            initializer.setOptionByAlias(SIM_PWM2_LOAD_BUFFER, "load");
                            model.updateSelectedInitializerByAlias(SIM_PWM2_LOAD_BUFFER, "load");
                        }
                        if (data.containsSettingByAlias(SIM_PWM3_LOAD_BUFFER)) {
                            initializer.setOptionByAlias(SIM_PWM3_LOAD_BUFFER, "load");
                            model.updateSelectedInitializerByAlias(SIM_PWM3_LOAD_BUFFER, "load");
                        }
                        if (data.containsSettingByAlias(SIM_PWM4_LOAD_BUFFER)) {
                            initializer.setOptionByAlias(SIM_PWM4_LOAD_BUFFER, "load");
                            model.updateSelectedInitializerByAlias(SIM_PWM4_LOAD_BUFFER, "load");
                        }
                        if (data.containsSettingByAlias(SIM_PWM5_LOAD_BUFFER)) {
                            initializer.setOptionByAlias(SIM_PWM5_LOAD_BUFFER, "load");
                            model.updateSelectedInitializerByAlias(SIM_PWM5_LOAD_BUFFER, "load");
                        }
                        if (data.containsSettingByAlias(SIM_PWM6_LOAD_BUFFER)) {
                            initializer.setOptionByAlias(SIM_PWM6_LOAD_BUFFER, "load");
                            model.updateSelectedInitializerByAlias(SIM_PWM6_LOAD_BUFFER, "load");
                        }

                    } else if (!hasPwmSimReloadHappened) {
                        initializer.setAdditionalSetting(SIM_ALL_PWM_LOAD_BUFFER, "0");
                        if (data.containsSettingByAlias(SIM_PWM1_LOAD_BUFFER)) {
                            initializer.setOptionByAlias(SIM_PWM1_LOAD_BUFFER, "do_not_load");
                            model.updateSelectedInitializerByAlias(SIM_PWM1_LOAD_BUFFER, "do_not_load");

                        }
                        if (data.containsSettingByAlias(SIM_PWM2_LOAD_BUFFER)) {
                            initializer.setOptionByAlias(SIM_PWM2_LOAD_BUFFER, "do_not_load");
                            model.updateSelectedInitializerByAlias(SIM_PWM2_LOAD_BUFFER, "do_not_load");
                        }
                        if (data.containsSettingByAlias(SIM_PWM3_LOAD_BUFFER)) {
                            initializer.setOptionByAlias(SIM_PWM3_LOAD_BUFFER, "do_not_load");
                            model.updateSelectedInitializerByAlias(SIM_PWM3_LOAD_BUFFER, "do_not_load");
                        }
                        if (data.containsSettingByAlias(SIM_PWM4_LOAD_BUFFER)) {
                            initializer.setOptionByAlias(SIM_PWM4_LOAD_BUFFER, "do_not_load");
                            model.updateSelectedInitializerByAlias(SIM_PWM4_LOAD_BUFFER, "do_not_load");
                        }
                        if (data.containsSettingByAlias(SIM_PWM5_LOAD_BUFFER)) {
                            initializer.setOptionByAlias(SIM_PWM5_LOAD_BUFFER, "do_not_load");
                            model.updateSelectedInitializerByAlias(SIM_PWM5_LOAD_BUFFER, "do_not_load");
                        }
                        if (data.containsSettingByAlias(SIM_PWM6_LOAD_BUFFER)) {
                            initializer.setOptionByAlias(SIM_PWM6_LOAD_BUFFER, "do_not_load");
                            model.updateSelectedInitializerByAlias(SIM_PWM6_LOAD_BUFFER, "do_not_load");
                        }

                    }
                    // Marks the load-all change as user driven, like the enable-all flags above.
                    Pwm16bitv1DefaultModeViewerMirror.hasSimPwmReloadEnabled = true;
                    Pwm16bitv1DefaultModeViewerMirror.reloadConfigPwmReloadSim = false;
                } else {
                    viewerSetting(ve);
                }
            }
        }
        // Any edit other than a selection change makes earlier generated output stale and puts the
        // module back on the generate list.
        if (codeGenerated && !property.equals("initializerChanged")) {
            codeGenerated = false;
            addToGenerateList();
        }
        // Runs after every event, including rejected edits, so the viewer always shows the stored
        // state with recomputed seconds text and limits.
        displayCurrentInitializerSettings();
        if (this.pwm.equals(STD_PWM)) {
            // Interrupt option changes were stored by viewerSetting above; setBitMode then
            // recomputes the global flags across all initializers.
            if (property.equals(PWM_PERIOD_INTERRUPT) || property.equals(PWM_PHASE_INTERRUPT) || property.equals(PWM_DUTYCYCLE_INTERRUPT) || property.equals(PWM_OFFSET_INTERRUPT)) {
                setBitMode();
            }
        }
    }

    /**
     * Handles initializer list actions. Adding and removing recompute the standard form's global
     * flags, because those flags combine every initializer.
     */
    private void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty().toString();
        if (property.equals("addInitializer")) {
            // Gets a name not yet used in the model, built from "InitializeNew", and seeds
            // defaults through addNewInitializer.
            addNewInitializer(Initializer.getInitializerUniqueName("InitializeNew", model.getInitializers()));
            if (this.pwm.equals(STD_PWM)) {
                this.setBitMode();
            }
        } else if (property.equals("removeInit")) {
            model.removeSelectedInitializer();
            if (this.pwm.equals(STD_PWM)) {
                this.setBitMode();
            }
        } else if (property.equals("initializerChanged")) {
            // The event value must be an Integer index; the refresh in viewerChanged then shows
            // the newly selected initializer.
            int selectedInitializerIndex = (Integer) ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
        } else if (property.equals("initializerNameChanged")) {
            model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            model.setSelectedInitializerComment(ve.getValue().toString());
        }

    }

    /**
     * Stores the event property as an alias with the event value as its option on the selected
     * initializer.
     */
    private void viewerSetting(ViewerEvent ve) {

        String property = ve.getProperty().toString();
        String option = ve.getValue().toString();
        model.updateSelectedInitializerByAlias(property, option);
    }

    /**
     * Module events change nothing in this mode.
     */
    @Override
    public void moduleChanged(ModuleEvent me) {
    }

    /**
     * Splits a phase count across two byte-wide aliases: 15999 is 0x3E7F, so PWMPHH gets 62 and
     * PWMPHL gets 127. Bits above 16 are dropped.
     */
    private void updatePhaseRegisterValues(Initializer init, String PhaseCount) {
        int pValue = Integer.parseInt(PhaseCount);
        init.setOptionByAlias("PWMPHH", Integer.toString((pValue >> 8) & 0x00FF));
        init.setOptionByAlias("PWMPHL", Integer.toString(pValue & 0x00FF));
    }

    /**
     * Same byte split as the phase, for the duty cycle count.
     */
    private void updateDutyCycleRegisterValues(Initializer init, String DutyCycleCount) {
        int pValue = Integer.parseInt(DutyCycleCount);
        init.setOptionByAlias("PWMDCH", Integer.toString((pValue >> 8) & 0x00FF));
        init.setOptionByAlias("PWMDCL", Integer.toString(pValue & 0x00FF));
    }

    /**
     * Same byte split, for the period count.
     */
    private void updatePeriodRegisterValues(Initializer init, String PeriodCount) {
        int pValue = Integer.parseInt(PeriodCount);
        init.setOptionByAlias("PWMPRH", Integer.toString((pValue >> 8) & 0x00FF));
        init.setOptionByAlias("PWMPRL", Integer.toString(pValue & 0x00FF));

    }

    /**
     * Refreshes on the three clock event types, because FOSC-based period and offset times depend
     * on the manager's clock frequency.
     */
    private void pcgManagerActionPerformed(PCGEvent evt) {
        if ((evt.getEventType().equals("clockChanged")
                || evt.getEventType().equals("soscClockChanged")
                || evt.getEventType().equals("systemClockChanged"))) {
            displayCurrentInitializerSettings();
        }
    }

    /**
     * Converts a period in seconds to a count with count = seconds × clock ÷ prescaler − 1,
     * halving the result for center-aligned mode, and truncates toward zero. Example: 1 ms at 16
     * MHz with no prescaler gives 15999, or 7999 center-aligned. A count above the limit changes
     * nothing.
     */
    private void computePeriodCountCalculation(double desiredPeriod, Initializer initializer) {
        final double pwmClock;
        double desired_Period = desiredPeriod;
        double temporary;
        final double PWM_Lfintosc_clock = 31000;
        final double PWM_Hfintosc_clock = 16000000;
        String timePeriod = "0";
        double prescaler = 1;
        long periodValue = 0;
        // "No_Prescalar" means divide by 1. Any other option is expected to end in the divisor:
        // "Divide_clock_src_by_8" gives 8.
        if (!"No_Prescalar".equals(initializer.getOptionByAlias(PWM_CLOCK_PRESCALER))) {
            prescaler = Long.parseLong(initializer.getOptionByAlias(PWM_CLOCK_PRESCALER).replace("Divide_clock_src_by_", ""));
        }
        String clockOption = initializer.getOptionByAlias(PWM_CLOCK_SOURCE);
        // FOSC uses the clock frequency reported by the PCGManager, the two internal sources use
        // fixed frequencies, and any other option gives 0.
        if (clockOption.equalsIgnoreCase("FOSC")) {
            pwmClock = PCGManager.getManager().getClockFrequency();
        } else if (clockOption.equalsIgnoreCase("HFINTOSC")) {
            pwmClock = PWM_Hfintosc_clock;
        } else if (clockOption.equalsIgnoreCase("LFINTOSC")) {
            pwmClock = PWM_Lfintosc_clock;
        } else {
            pwmClock = 0;
        }
        final String mode = initializer.getOptionByAlias(PWM_MODE);
        if (mode.equalsIgnoreCase(PWM_CENTER_ALIGNED_MODE)) {
            temporary = desired_Period * pwmClock / (prescaler * 2) - 1;
        } else {
            temporary = desired_Period * pwmClock / prescaler - 1;
        }
        // The cast truncates, so 15999.9 becomes 15999. Only counts above maxPwmPeriodLimit are
        // refused here.
        periodValue = (long) temporary;
        if (periodValue > maxPwmPeriodLimit) {
            return;
        }

        // Stores the seconds, the count, and the count's two register bytes together, so the three
        // stay consistent.
        timePeriod = secondsFormatter.valueToString(desiredPeriod);
        initializer.setAdditionalSetting(PWM_PERIOD, timePeriod);
        initializer.setAdditionalSetting(PWM_PERIOD_VALUE, Long.toString(periodValue));
        updatePeriodRegisterValues(initializer, initializer.getAdditionalSettingOption(PWM_PERIOD_VALUE));

    }

    /**
     * Refreshes the longest and shortest period text from the count limits, then rewrites
     * PWM_PERIOD from the stored count. At 16 MHz with no prescaler the range is 2 / 16e6 = 125 ns
     * up to 65536 / 16e6 = 4.096 ms.
     */
    private String computeTimerPeriodInSecs(Initializer initializer) {
        maxPeriodValue = computeTimerPeriodInSecs(initializer, maxPwmPeriodLimit);
        minPeriodValue = computeTimerPeriodInSecs(initializer, minPwmPeriodLimit);

        long periodValue = Long.parseLong(initializer.getAdditionalSettingOption(PWM_PERIOD_VALUE));

        String period = computeTimerPeriodInSecs(initializer, periodValue);
        initializer.setAdditionalSetting(PWM_PERIOD, period);
        return period;
    }

    /**
     * Inverse of the count calculation: seconds = (count + 1) × prescaler ÷ clock, doubled for
     * center-aligned mode, formatted by secondsFormatter.
     */
    private String computeTimerPeriodInSecs(Initializer initializer, long periodValue) {
        String returnValue = "-";
        final double pwmClock;
        final double PWM_Lfintosc_clock = 31000;
        final double PWM_Hfintosc_clock = 16000000;
        double prescaler = 1;
        double period = 0;
        if (!"No_Prescalar".equals(initializer.getOptionByAlias(PWM_CLOCK_PRESCALER))) {
            final String temp = initializer.getOptionByAlias(PWM_CLOCK_PRESCALER).replace("Divide_clock_src_by_", "");
            prescaler = Long.parseLong(temp);
        }
        final String clockOption = initializer.getOptionByAlias(PWM_CLOCK_SOURCE);
        if (clockOption.equalsIgnoreCase("FOSC")) {
            pwmClock = PCGManager.getManager().getClockFrequency();
        } else if (clockOption.equalsIgnoreCase("HFINTOSC")) {
            pwmClock = PWM_Hfintosc_clock;
        } else if (clockOption.equalsIgnoreCase("LFINTOSC")) {
            pwmClock = PWM_Lfintosc_clock;
        } else {
            pwmClock = 0;
        }
        if (periodValue > 0) {
            final String mode = initializer.getOptionByAlias(PWM_MODE);
            if (mode.equalsIgnoreCase(PWM_CENTER_ALIGNED_MODE)) {
                // Center-aligned doubles the time per count: 7999 at 16 MHz gives 8000 × 2 / 16e6
                // = 1 ms.
                period = (periodValue + 1) * (prescaler * 2) / pwmClock;
            } else {
                period = (periodValue + 1) * prescaler / pwmClock;
            }
            returnValue = secondsFormatter.valueToString(period);
        } else {
            // A count of zero or less is returned as the number itself, for example "0", rather
            // than as seconds.
            returnValue = Long.toString(periodValue);
        }
        return returnValue;
    }

    /**
     * Same byte split as the period, for the offset count.
     */
    private void updateOffsetRegisterValues(Initializer init, String offsetCount) {
        int pValue = Integer.parseInt(offsetCount);
        init.setOptionByAlias("PWMOFH", Integer.toString((pValue >> 8) & 0x00FF));
        init.setOptionByAlias("PWMOFL", Integer.toString(pValue & 0x00FF));

    }

    /**
     * Same conversion as for the period, count = seconds × clock ÷ prescaler − 1, but with no
     * center-aligned factor: 0.5 ms at 16 MHz with no prescaler gives 7999.
     */
    private void computeOffsetCountCalculation(double desiredOffset, Initializer initializer) {
        final double pwmClock;
        double desired_offset = desiredOffset;
        final double PWM_Lfintosc_clock = 31000;
        final double PWM_Hfintosc_clock = 16000000;
        String offsetPeriod = "0";
        double prescaler = 1;
        double temporary;
        long offsetValue = 0;
        if (!"No_Prescalar".equals(initializer.getOptionByAlias(PWM_CLOCK_PRESCALER))) {
            prescaler = Long.parseLong(initializer.getOptionByAlias(PWM_CLOCK_PRESCALER).replace("Divide_clock_src_by_", ""));
        }
        String clockOption = initializer.getOptionByAlias(PWM_CLOCK_SOURCE);
        if (clockOption.equalsIgnoreCase("FOSC")) {
            pwmClock = PCGManager.getManager().getClockFrequency();
        } else if (clockOption.equalsIgnoreCase("HFINTOSC")) {
            pwmClock = PWM_Hfintosc_clock;
        } else if (clockOption.equalsIgnoreCase("LFINTOSC")) {
            pwmClock = PWM_Lfintosc_clock;
        } else {
            pwmClock = 0;
        }
        temporary = desired_offset * pwmClock / prescaler - 1;
        offsetValue = (long) temporary;
        // An offset count above maxPwmOffsetLimit leaves every stored offset value unchanged.
        if (offsetValue > maxPwmOffsetLimit) {
            return;
        }

        offsetPeriod = secondsFormatter.valueToString(desiredOffset);
        initializer.setAdditionalSetting(PWM_OFFSET, offsetPeriod);
        initializer.setAdditionalSetting(PWM_OFFSET_VALUE, Long.toString(offsetValue));
        updateOffsetRegisterValues(initializer, initializer.getAdditionalSettingOption(PWM_OFFSET_VALUE));

    }

    /**
     * Refreshes the offset limits and rewrites PWM_OFFSET from the stored count, like the period
     * version but with no mode factor.
     */
    private String computeOffsetInSecs(Initializer initializer) {
        maxOffsetValue = computeOffsetInSecs(initializer, maxPwmOffsetLimit);
        minOffsetValue = computeOffsetInSecs(initializer, minPwmOffsetLimit);

        long offsetValue = Long.parseLong(initializer.getAdditionalSettingOption(PWM_OFFSET_VALUE));
        String offset = computeOffsetInSecs(initializer, offsetValue);
        initializer.setAdditionalSetting(PWM_OFFSET, offset);
        return offset;
    }

    private String computeOffsetInSecs(Initializer initializer, long offsetValue) {
        long periodValue = offsetValue;
        String returnValue = "-";
        final double pwmClock;
        final double PWM_Lfintosc_clock = 31000;
        final double PWM_Hfintosc_clock = 16000000;
        double prescaler = 1;
        double offset;
        if (!"No_Prescalar".equals(initializer.getOptionByAlias(PWM_CLOCK_PRESCALER))) {
            prescaler = Long.parseLong(initializer.getOptionByAlias(PWM_CLOCK_PRESCALER).replace("Divide_clock_src_by_", ""));
        }
        String clockOption = initializer.getOptionByAlias(PWM_CLOCK_SOURCE);
        if (clockOption.equalsIgnoreCase("FOSC")) {
            pwmClock = PCGManager.getManager().getClockFrequency();
        } else if (clockOption.equalsIgnoreCase("HFINTOSC")) {
            pwmClock = PWM_Hfintosc_clock;
        } else if (clockOption.equalsIgnoreCase("LFINTOSC")) {
            pwmClock = PWM_Lfintosc_clock;
        } else {
            pwmClock = 0;
        }
        offset = 0;
        // A count of zero or less is shown as the time of the minimum count, (1 + 1) × prescaler ÷
        // clock, instead of as a number.
        if (offsetValue > 0) {
            offset = (periodValue + 1) * prescaler / pwmClock;
            returnValue = secondsFormatter.valueToString(offset);
        } else {
            offset = (minPwmOffsetLimit + 1) * prescaler / pwmClock;
            returnValue = secondsFormatter.valueToString(offset);
        }
        return returnValue;
    }

    /**
     * Turns a whole-number percentage into a count of the current period count, using integer
     * division. Example: 50% of 15999 gives 799950 / 100 = 7999. With a period count of zero or
     * less nothing is stored.
     */
    private void computeDutyCycleFromObtainedPeriod(String percentageDutyCycle) {

        int dutyCycleInPercentage = 0;
        int dutyCycle = 0;
        final Initializer initializer = model.getSelectedInitializer();
        dutyCycleInPercentage = Integer.parseInt(percentageDutyCycle);
        final int period = Integer.parseInt(initializer.getAdditionalSettingOption(PWM_PERIOD_VALUE));
        if (period > 0) {
            // The largest product, 65535 × 100, fits in an int.
            dutyCycle = (period * dutyCycleInPercentage) / 100;
            initializer.setAdditionalSetting(PWM_DUTYCYCLE_VALUE, Integer.toString(dutyCycle));
            updateDutyCycleRegisterValues(initializer, initializer.getAdditionalSettingOption(PWM_DUTYCYCLE_VALUE));

        }
    }

    /**
     * Turns whole degrees into a count of the current period count: 90 degrees of 15999 is 1439910
     * / 360 = 3999, as the fraction is dropped. Nothing is stored when the period count is zero or
     * less.
     */
    private void computePhaseFromObtainedPeriod(String degreePhase) {

        int phaseInDegree = 0;
        int phaseValue = 0;
        final Initializer initializer = model.getSelectedInitializer();
        phaseInDegree = Integer.parseInt(degreePhase);
        final int period = Integer.parseInt(initializer.getAdditionalSettingOption(PWM_PERIOD_VALUE));
        if (period > 0) {
            phaseValue = (period * phaseInDegree) / 360;
            initializer.setAdditionalSetting(PWM_PHASE_VALUE, Integer.toString(phaseValue));
            updatePhaseRegisterValues(initializer, initializer.getAdditionalSettingOption(PWM_PHASE_VALUE));

        }
    }

    /**
     * Recomputes the global flags that code generation reads. Each flag is reset to "false" and
     * becomes "true" if any initializer enables that interrupt. With no initializers every flag
     * stays "false".
     */
    private void setBitMode() {
        Iterator<Initializer> it = model.getInitializers().iterator();
        model.setGlobalSetting("outputEnableBitAvailable", "false");

        model.setGlobalSetting("PeriodFlag", "false");
        model.setGlobalSetting("PhaseFlag", "false");
        model.setGlobalSetting("OffsetFlag", "false");
        model.setGlobalSetting("DutycycleFlag", "false");

        while (it.hasNext()) {
            Initializer initializer = it.next();

            // Depends only on the shared static value, not on the initializer, so it is true
            // whenever at least one initializer exists and that value is set.
            if (pwmOutputEnable != null) {
                model.setGlobalSetting("outputEnableBitAvailable", "true");
            }
            if (initializer.getOptionByAlias(PWM_PERIOD_INTERRUPT).equals("enabled")) {
                model.setGlobalSetting("PeriodFlag", "true");
            }
            if (initializer.getOptionByAlias(PWM_PHASE_INTERRUPT).equals("enabled")) {
                model.setGlobalSetting("PhaseFlag", "true");
            }
            if (initializer.getOptionByAlias(PWM_OFFSET_INTERRUPT).equals("enabled")) {
                model.setGlobalSetting("OffsetFlag", "true");
            }
            if (initializer.getOptionByAlias(PWM_DUTYCYCLE_INTERRUPT).equals("enabled")) {
                model.setGlobalSetting("DutycycleFlag", "true");
            }

        }
    }

    /**
     * Keeps the requested pin so it can be released later, and configures it the same way as
     * pinAllocated: digital output, starting low, weak pull-up off, named after the PWM instance.
     */
    private void setPWM1Pin(Pin pin, String pinName) {
        pinPWM = pin;
        pin.setDirection(Pin.OUTPUT);
        pin.setDigital(true);
        pin.setStartingValue(false);
        if (pin.hasWpu()) {
            pin.enableWpu(false);
        }
        pin.setCustomName(pinName);
    }
}
