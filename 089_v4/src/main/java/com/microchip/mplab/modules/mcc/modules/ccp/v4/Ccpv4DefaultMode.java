/*
 * Configures one CCP peripheral instance for a code generator in one of three modes: input
 * capture, output compare or PWM. It keeps a list of initializers (register options plus extra
 * named values) in a DefaultModuleModel and mirrors the selected one into a mode-specific viewer.
 * The constructor fixes the mode and finds the timers the instance may use. enableMode builds the
 * first initializer and the viewer and claims the CCP pin, and viewer events then pass through
 * viewerChanged into viewerAction or viewerSetting, which edit the selected initializer and
 * request or release timer, comparator, CLC and GPIO modules. In PWM mode, timer prescaler and PR
 * values become frequency, period, resolution and a CCPR duty value, which LoadCCPValue splits
 * into high and low register options.
 */
package com.microchip.mplab.modules.mcc.modules.ccp.v4;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.RegisterInterface;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * CCP PCG Default mode
 *
 */

public class Ccpv4DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {
    
    /**
     * Holds the initializers and the selected index that every method edits. The constructor
     * creates it, and enableMode and reloadConfiguration create it again if it is null.
     */
    private DefaultModuleModel model;
    /**
     * Set by codeGenerationSuccessful. Later viewer edits clear it and put the module back on the
     * generate list, so output already generated is regenerated after a change.
     */
    private boolean codeGenerated;

    /**
     * Fixed at construction. Every branch in this class compares it with equals against one of the
     * three CCP_MODE_* labels.
     */
    private final String ccpMode;
    
    /**
     * Mode labels passed to the constructor. For capture and compare the label also names the
     * model; PWM instances always use the model name "PWM".
     */
    public static String CCP_MODE_CAPTURE = "Input Capture";
    public static String CCP_MODE_COMPARE = "Output Compare";
    public static String CCP_MODE_PWM = "PWM";

    /**
     * enableMode creates only the viewer that matches ccpMode; the other two stay null.
     */
    private Ccpv4DefaultModeViewerCapture viewerCapture;
    private Ccpv4DefaultModeViewerCompare viewerCompare;
    private Ccpv4DefaultModeViewerPWM viewerPWM;
        
    /**
     * Aliases of settings in the device's module data, looked up through getSettingByAlias and
     * setOptionByAlias.
     */
    public static final String CCP_MODE = "CCPM";
    public static final String CCP_TRIGGER = "CTS";
    public static final String CCP_ENABLE = "EN";
    public static final String CCP_OUTPUT_EN = "OE";
    public static final String CCP_FMT = "FMT";
    /**
     * Option values of the FMT setting. LoadCCPValue tests only for left_aligned, so any other
     * value takes the right-aligned split.
     */
    public static final String CCP_FMT_RIGHT_ALIGN = "right_aligned";
    public static final String CCP_FMT_LEFT_ALIGN = "left_aligned";
    
    /**
     * CCPM option written into PWM initializers by addNewInitializer, enableMode and
     * reloadConfiguration paths.
     */
    public static final String CCP_MODE_CHANGED_PWM = "PWM";
    public static final String CCP_PWM_HZ = "hz";
    public static final String CCP_MODE_SPECIAL_EVENT ="compare_spclevent";
    /**
     * Key both for the interrupt source list and for the saved "true"/"false" flag that
     * getSaveConfiguration writes and reloadConfiguration reads.
     */
    public static final String CCP_INTERRUPT = "CCPI";
    /**
     * Interrupt descriptions registered with addToIntSrcList, one for each mode.
     */
    public static final String CAPTURE_INTERRUPT_DISPLAY = "Capture Timer1 value on trigger";
    public static final String COMPARE_INTERRUPT_DISPLAY  = "Compare Match with Timer1";
    public static final String PWM_INTERRUPT_DISPLAY  = "At the Falling Edge of Pulse";
    
    public static final String INTERRUPT_FUNCTION_NAME = "ISR";
    /**
     * Additional-setting keys stored on each initializer: CTSELvalue holds the chosen CTSEL option
     * as hex text such as "0x2", and CCPTMRS holds the name of the timer-select register.
     */
    public static final String CCP_TSEL_VALUE = "CTSELvalue";
    public static final String CCP_TIMER_SS = "CCPTMRS";
    /**
     * Used both as the device setting alias and as the additional-setting key whose value is an
     * option name such as "CCP1timer1" or "PWM3timer2".
     */
    public static final String CCP_TSEL = "CTSEL";
    /**
     * PWM additional settings: duty is a percentage, ccpr the computed 10-bit compare value, freq
     * and pwmperiod display text with units, resolution a bit count.
     */
    public static final String DUTY_VALUE = "duty";
    /**
     * dutychanged arrives as a viewer property; prchanged is also the property name read from and
     * reported by timer modules.
     */
    public static final String DUTY_CHANGED = "dutychanged";
    public static final String CCPR_VALUE = "ccpr";
    public static final String CCPR_VALUE_HIGH = "CCPRH";
    public static final String CCPR_VALUE_LOW = "CCPRL";
    public static final String FREQ_VALUE = "freq";
    public static final String FREQ_CHANGED = "freqchanged";
    public static final String PR_VALUE = "pr";
    public static final String PR_CHANGED = "prchanged";
    public static final String PWM_PERIOD_VALUE = "pwmperiod";
    public static final String TMR_VALUE = "timer";
    public static final String PWM_RESOLUTION = "resolution";
    public static final String MIN_FREQUENCY = "min";
    public static final String MAX_FREQUENCY = "max";
    public static final String PWM_TIMER_CHANGED = "disablePostscaler";
    /**
     * Legacy keys that name the timer directly. reloadConfiguration turns them into a CTSEL value
     * and then removes them.
     */
    public static final String TIMER_SELECTION = "timersel";
    /**
     * Value written on every initializer so templates can tell whether a timer-select register
     * exists.
     */
    public static final String TIMER_SELECTION_PRESENCE = "timerselpresence";
    public static final String TIMER_SELECTION_PRESENT = "timerselpresent";
    public static final String TIMER_SELECTION_ABSENT = "timerselabsent";

    /**
     * True only when the CCPTMRS register has a CTSEL setting with an option for this instance's
     * default timer. reloadConfiguration recomputes it when the model already exists.
     */
    public boolean hasTimerSelection;
    public static boolean useInterrupt;
    
    public String instanceNumber;
    public String timerSetting;
    public static String periodFromTMR1 = null;
    /**
     * Last PR value and prescale ratio read from the timer named by the selected CTSEL option.
     * Every PWM computation shares this one pair, so a clock change recomputes all initializers
     * from the same numbers.
     */
    public int periodFromTMR2;
    private int prescalerFromTMR2;
    public boolean periodChanged;
    /**
     * Set to clock/4 and clock/1020 using integer division. For a 16 MHz clock that gives 4000000
     * and 15686.
     */
    public static long minPWMFrequency;
    public static long maxPWMFrequency;
     /* alerts information */
    private Pin pinCCP;
    private static final int ALERT_ID_NO_CCP_PIN = 0;   
    private static final String ALERT_MESSAGE_NO_CCP_PIN = "The pin is not assigned to the CCP module";


    /**
     * Timer names shown by the viewer, such as "Timer1" or "Timer4", filled in by the constructor.
     */
    public ArrayList<String> usesTimers;
    /**
     * "CCP"+n for capture or compare and "PWM"+n for PWM. Adding "timer"+k gives a CTSEL option
     * name, e.g. "PWM3timer2".
     */
    public String optionPrefix;
    private boolean hasSpecialEventTrigger;

     
    /**
     * The PWM branch strips "CCP" from the module name, e.g. "CCP3" becomes "3". The other branch
     * checks for ECCP first, because stripping only "CCP" from "ECCP1" would leave "E1".
     */
    public Ccpv4DefaultMode(Module moduleBase,String mode) {
        super(moduleBase, "");
        ccpMode = mode;
        if(ccpMode.equals(CCP_MODE_PWM)){
                instanceNumber = moduleBase.getModuleName().replaceAll("CCP", "");
                model = new DefaultModuleModel("PWM",instanceNumber);
            }
        else{
           if (moduleBase.getModuleName().contains("ECCP")){
              instanceNumber = moduleBase.getModuleName().replaceAll("ECCP", "");
           }
           else{
              instanceNumber = moduleBase.getModuleName().replaceAll("CCP", "");
           }
             model = new DefaultModuleModel(ccpMode,instanceNumber);
            }
        ModuleData moduleData = super.getModuleData();
        String modeUI = null;
        String timer = null;
        String usetimer = null;
        if(ccpMode.equals(CCP_MODE_PWM)){
            modeUI = "PWM";
            timer = "timer2";
            usetimer = "Timer2";
           }
        else{
            modeUI = "CCP";
            timer = "timer1";
            usetimer = "Timer1";
           }
        
        // Here model.getInstanceNumber() is the stripped number, so optionPrefix becomes e.g.
        // "CCP1" or "PWM3".
        optionPrefix = modeUI+model.getInstanceNumber();
        usesTimers = new ArrayList<>();
        // Timer selection counts as present only if CTSEL offers this instance's default timer,
        // e.g. "CCP1timer1" for capture or "PWM3timer2" for PWM.
        if(moduleData.containsRegisterByAlias("CCPTMRS") && 
           moduleData.getRegisterByAlias("CCPTMRS").containsSettingByAlias("CTSEL") && 
           moduleData.getRegisterByAlias("CCPTMRS").getSettingByAlias("CTSEL").containsOption(optionPrefix+timer))
        {
            hasTimerSelection = true;
            // Each CTSEL option containing the prefix becomes a viewer timer name, e.g.
            // "PWM3timer4" becomes "Timer4".
            Iterator<Option> tsel = moduleBase.getModuleData().getSettingByAlias("CTSEL").getOptionsIterator();
            while( tsel.hasNext()){
               String optionTimer = tsel.next().getName();
               if(optionTimer.contains(optionPrefix)){
                    usesTimers.add(optionTimer.replaceAll(optionPrefix+"timer", "Timer"));
                }    
            }
        } else {
            // Without a selectable timer only the fixed default timer, Timer1 or Timer2, is
            // offered.
            hasTimerSelection = false;
            usesTimers.add(usetimer);
        }
    }

        
   /**
    * Accepts a newly allocated pin whose function name contains "CCP"+n, configures it through
    * setCCPPin and clears the no-pin alert. Other pins are ignored, and the method returns null in
    * every case.
    */
   @Override
    public String pinAllocated(Pin pin) {
        String pinName = "CCP" + model.getInstanceNumber();

        if (pin.getFunctionName().contains(pinName)) {        
            setCCPPin(pin,pinName);
            removeAlert(ALERT_ID_NO_CCP_PIN);
        }

        return null;
    }
   /**
    * Reacts only to loss of the claimed pin. It raises the alert and clears pinCCP so the pin can
    * be claimed again later.
    */
   @Override
    public void pinDeallocated(Pin pin) {

        if (pin.equals(pinCCP)) {

            reportAlert(ALERT_ID_NO_CCP_PIN, ALERT_MESSAGE_NO_CCP_PIN);

            pinCCP = null;
        }

    }
    
    /**
     * Builds an initializer from the module's registers, links it to the default timer, enables
     * the module, appends it to the model and selects it. For PWM it also derives 50% duty values
     * from TMR2's current prescaler and PR.
     */
    private Initializer addNewInitializer(String name) {
        Initializer init;
        init = new Initializer(name);
        ModuleData moduleData = super.getModuleData();
        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
        // Capture and compare leave out registers whose alias contains CCPTMRS, AS, PWM or PSTR,
        // so their settings never appear in these initializers.
        if(ccpMode.equals(CCP_MODE_COMPARE) || ccpMode.equals(CCP_MODE_CAPTURE)){
            while(registersIterator.hasNext()){
                RegisterInterface reg = registersIterator.next().getRegisterInterface();
                if(!reg.getAlias().contains("CCPTMRS") && 
                   !reg.getAlias().contains("AS") && !reg.getAlias().contains("PWM") && !reg.getAlias().contains("PSTR")){
                    init.add(reg);
                }
            }
            // The usesModule check keeps TMR1 from being requested twice when several initializers
            // exist.
            if(!usesModule("TMR1"))
                requestModule("TMR1",null,this);
            // Capture and compare build the CTSEL value with the literal "CCP" prefix, which
            // matches optionPrefix for these modes.
            init.setAdditionalSetting("CTSEL","CCP"+model.getInstanceNumber()+"timer1");
            if(hasTimerSelection) {
                init.setAdditionalSetting(TIMER_SELECTION_PRESENCE, TIMER_SELECTION_PRESENT);
                // Stores the numeric value of the default-timer option as hex text, e.g. 2 becomes
                // "0x2", together with the register name used by the templates.
                int option = moduleData.getSettingByAlias("CTSEL").getOption("CCP"+model.getInstanceNumber()+"timer1").getValue();
                init.setAdditionalSetting(CCP_TSEL_VALUE,"0x"+Integer.toHexString(option));
                init.setAdditionalSetting(CCP_TIMER_SS,moduleData.getRegisterByAlias("CCPTMRS").getName());
            } else {
                init.setAdditionalSetting(TIMER_SELECTION_PRESENCE,TIMER_SELECTION_ABSENT);
            }
            // Every new initializer starts with the module enabled.
            init.setOptionByAlias(CCP_ENABLE,"enabled");
            
            model.addInitializer(init);
            model.setSelectedInitializer(model.getInitializers().indexOf(init));
            
        }
        else{
            if(ccpMode.equals(CCP_MODE_PWM)){
                
                while(registersIterator.hasNext()){
                    RegisterInterface reg = registersIterator.next().getRegisterInterface();
                    // PWM keeps every register except the timer-select register, which is
                    // represented only by the additional settings.
                    if(!reg.getAlias().contains("CCPTMRS")){
                        init.add(reg);
                    }
                }
                
                // TMR2 must be in use before its configured properties are read a few lines below.
                if(!usesModule("TMR2"))
                    requestModule("TMR2",null,this);
                init.setAdditionalSetting(CCP_TSEL,optionPrefix+"timer2");
                if(hasTimerSelection) {
                    init.setAdditionalSetting(TIMER_SELECTION_PRESENCE, TIMER_SELECTION_PRESENT);
                    int option = moduleData.getSettingByAlias("CTSEL").getOption(optionPrefix+"timer2").getValue();
                    init.setAdditionalSetting(CCP_TSEL_VALUE,"0x"+Integer.toHexString(option));
                    init.setAdditionalSetting(CCP_TIMER_SS,moduleData.getRegisterByAlias("CCPTMRS").getName());
                } else {
                    init.setAdditionalSetting(TIMER_SELECTION_PRESENCE, TIMER_SELECTION_ABSENT);
                }
            init.setOptionByAlias(CCP_ENABLE,"enabled");

            model.addInitializer(init);
            model.setSelectedInitializer(model.getInitializers().indexOf(init));
            String property;
            // The prescaler text such as "1:16" loses its "1:" and becomes 16. If TMR2 reports no
            // value, the call throws instead of producing a number.
            property = (String)getConfiguredProperty("TMR2", "prescalerchanged");
            prescalerFromTMR2 = Integer.parseInt(property.replaceAll("1:", ""));

            property = (String)getConfiguredProperty("TMR2", PR_CHANGED);
            periodFromTMR2 = Integer.parseInt(property);

            // Example: a 16 MHz clock, PR 255 and prescaler 4 give 16000000/(4*4*256) = 3906.25
            // Hz. Because that is above 1000, it is shown as 3.90625 kHz before rounding.
            double freq = computePwmFrequency(periodFromTMR2, prescalerFromTMR2);
            String freqString;
            if(freq>1000000)
            {
                freq = freq/1000000;
                freqString = " MHz";
            }
            else if(freq>1000)
            {
                freq = freq/1000;
                freqString = " kHz";
            }
            else{
                freqString = " Hz";
            }
            
            // DecimalFormat keeps at most four decimals. The separator is forced to '.' so that
            // Double.valueOf can parse the text in locales that use a comma.
            DecimalFormat df = new DecimalFormat("#.####");
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(dfs);

            freq = Double.valueOf(df.format(freq));
            freqString = Double.toString(freq) + freqString;
            init.setAdditionalSetting(FREQ_VALUE, freqString);

            // The same PR and prescaler feed the period text, the resolution and the CCPR value,
            // so these four settings stay consistent.
            String period = computePwmPeriod(periodFromTMR2, prescalerFromTMR2);
            init.setAdditionalSetting(PWM_PERIOD_VALUE, period);

            // PR 255 gives log2(4*256) = 10 bits.
            int res = computeResolution(periodFromTMR2);
            init.setAdditionalSetting(PWM_RESOLUTION, Integer.toString(res));

            init.setAdditionalSetting(DUTY_VALUE, Integer.toString(50));

            // With PR 255 and 50% duty, CCPR = 256*4*50/100 - 1 = 511.
            int ccprInt = computeCCPRValue(periodFromTMR2, 50);
            init.setAdditionalSetting(CCPR_VALUE, Integer.toString(ccprInt));

            // LoadCCPValue writes into the selected initializer, so this call relies on the
            // selection made just above.
            LoadCCPValue(ccprInt);
            init.setOptionByAlias(CCP_MODE,CCP_MODE_CHANGED_PWM);
            }
        }
        
        // Leaves the last initializer in the list selected for both mode branches.
        model.setSelectedInitializer(model.getInitializers().size()-1);
        return init;
    }
        
    /**
     * Pushes the selected initializer's values into the viewer for the current mode. Output-enable
     * is passed only when the device has an OE setting and is null otherwise.
     */
    private void displayCurrentInitializerSettings() {
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer initializer = model.getInitializers().get(selectedInitializerIndex);
        ModuleData data = super.getModuleData();
        String outputen = null;
        if(data.containsSettingByAlias(CCP_OUTPUT_EN))
                 outputen = initializer.getOptionByAlias(CCP_OUTPUT_EN);
            else
                 outputen = null;
        if (ccpMode.equals(CCP_MODE_CAPTURE)) {
            viewerCapture.displayCurrentInitializerSettings(selectedInitializerIndex,
                    initializer.getOptionByAlias(CCP_MODE),
                    initializer.getOptionByAlias(CCP_TRIGGER),
                    initializer.getOptionByAlias(CCP_ENABLE),
                    outputen,
                    initializer.getAdditionalSettingOption(CCP_TSEL));
        }
        if (ccpMode.equals(CCP_MODE_COMPARE)){
            viewerCompare.displayCurrentInitializerSettings(selectedInitializerIndex,
                                                            initializer.getOptionByAlias(CCP_MODE),
                                                            initializer.getOptionByAlias(CCP_ENABLE),
                                                            outputen,
                                                            initializer.getAdditionalSettingOption(CCP_TSEL));
        }
        if (ccpMode.equals(CCP_MODE_PWM)) {
            // The PWM viewer receives the derived values (duty, frequency, CCPR and its register
            // halves, period, resolution) along with the EN, OE and FMT options.
            viewerPWM.displayCurrentInitializerSettings(selectedInitializerIndex,
                    initializer.getAdditionalSettingOption(CCP_TSEL),
                    initializer.getAdditionalSettingOption(DUTY_VALUE),
                    initializer.getAdditionalSettingOption(FREQ_VALUE),
                    initializer.getAdditionalSettingOption(CCPR_VALUE),
                    initializer.getOptionByAlias(CCPR_VALUE_HIGH),
                    initializer.getOptionByAlias(CCPR_VALUE_LOW),
                    initializer.getAdditionalSettingOption(PWM_PERIOD_VALUE),
                    initializer.getAdditionalSettingOption(PWM_RESOLUTION),
                    initializer.getOptionByAlias(CCP_ENABLE), 
                    outputen,initializer.getOptionByAlias(CCP_FMT));                    
                    
        }

    }
        
    /**
     * Returns the capture viewer for capture, the compare viewer for compare, and the PWM viewer
     * in every other case. The result is null before enableMode or after cleanUp.
     */
    @Override
    public ModeContainer getViewer() {
        if (ccpMode.equals(CCP_MODE_CAPTURE))
            return viewerCapture;
        if (ccpMode.equals(CCP_MODE_COMPARE)){
            return viewerCompare;
        }
        else{
            return viewerPWM;
        }
    }

    /**
     * Prepares the mode for display. It makes sure at least one initializer exists, builds and
     * wires the viewer, recomputes PWM values from the selected timer and claims the CCP pin if it
     * is free.
     */
    @Override
    public void enableMode() {
        if (model == null) {
                model = new DefaultModuleModel(ccpMode,instanceNumber);
        }
        int duty = 0;
        ModuleData data = super.getModuleData();
        // A first enable creates "Initialize" with a 50% duty. Otherwise, such as after a reload,
        // the first initializer is selected and its saved duty is parsed, which throws if that
        // duty is missing.
        if (model.getInitializers().isEmpty()){
            addNewInitializer("Initialize");
            if(ccpMode.equals(CCP_MODE_PWM))
                duty = 50;
        }    
        else{
            model.setSelectedInitializer(0);
            if(ccpMode.equals(CCP_MODE_PWM))
                duty = Integer.parseInt(model.getSelectedInitializer().getAdditionalSettingOption(DUTY_VALUE));
        }
        if (ccpMode.equals(CCP_MODE_CAPTURE)) {
            // Each viewer gets the model's initializer list, the timer names and this mode as
            // listener, so its events come back through viewerChanged.
            viewerCapture = new Ccpv4DefaultModeViewerCapture(model.getInitializers(),
                    model.getInstanceNumber(),data.getSettingByAlias(CCP_TRIGGER), data.getSettingByAlias(CCP_MODE), hasTimerSelection,usesTimers);
            viewerCapture.setName(getModuleName());
            viewerCapture.addViewerListener(this);
            viewerCapture.setUseInterrupt(model.getUseInterrupt());
        }
        if (ccpMode.equals(CCP_MODE_COMPARE)){
             viewerCompare = new Ccpv4DefaultModeViewerCompare(model.getInitializers(),
                    data.getSettingByAlias(CCP_MODE), model.getInstanceNumber(),hasTimerSelection,usesTimers,hasSpecialEventTrigger);
             viewerCompare.setName(getModuleName());
             viewerCompare.addViewerListener(this);
             viewerCompare.setUseInterrupt(model.getUseInterrupt());
        }
        if (ccpMode.equals(CCP_MODE_PWM)) {
            viewerPWM = new Ccpv4DefaultModeViewerPWM(model.getInitializers(),
                    model.getInstanceNumber(),hasTimerSelection,usesTimers,data.getSettingByAlias(CCP_FMT));
            viewerPWM.setName(getModuleName());
            viewerPWM.addViewerListener(this);
            viewerPWM.setUseInterrupt(model.getUseInterrupt());
            // The selected CTSEL value names the timer module to query, e.g. "PWM3timer4" becomes
            // "TMR4".
            String timer = model.getSelectedInitializer().getAdditionalSettingOption(CCP_TSEL);
            timer = timer.replaceAll(optionPrefix+"timer", "TMR");
            String property = (String)getConfiguredProperty(timer,"prescalerchanged");
            prescalerFromTMR2 = Integer.parseInt(property.replaceAll("1:", ""));
            property = (String)getConfiguredProperty(timer,PR_CHANGED);
            periodFromTMR2 = Integer.parseInt(property);
            maxPWMFrequency = PCGManager.getManager().getClockFrequency()/4;
            minPWMFrequency = PCGManager.getManager().getClockFrequency()/1020;
            double freq = computePwmFrequency(periodFromTMR2, prescalerFromTMR2);
            viewerPWM.setPWMFreq(freq);
            String period = computePwmPeriod(periodFromTMR2, prescalerFromTMR2);
            viewerPWM.setPwmPeriod(period);
            int res = computeResolution(periodFromTMR2);
            viewerPWM.setResolution(Integer.toString(res));
            viewerPWM.setDutyCycle(Integer.toString(duty));
            // CCPR is recomputed from the timer's current PR and overwrites the saved value, so a
            // PR change made while the mode was inactive takes effect here.
            int ccprInt = computeCCPRValue(periodFromTMR2, duty);
            viewerPWM.setCCPRValue(Integer.toString(ccprInt));
            model.getSelectedInitializer().setAdditionalSetting(CCPR_VALUE, Integer.toString(ccprInt));
            
            LoadCCPValue(ccprInt);
            model.getSelectedInitializer().setOptionByAlias(CCP_MODE,CCP_MODE_CHANGED_PWM);
            periodChanged = false;
        }
        // Runs after the PWM values are stored so the viewer shows the recomputed numbers.
        displayCurrentInitializerSettings();

        // Claims the pin named "CCP"+n only when no pin is held. If the manager reports it
        // unavailable, the no-pin alert is raised.
        if (pinCCP == null) {

            String pinName = "CCP" + model.getInstanceNumber();

            if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {

                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);

                setCCPPin(pin,pinName);

            } else {

                reportAlert(ALERT_ID_NO_CCP_PIN, ALERT_MESSAGE_NO_CCP_PIN);

            }                    

        }

    }

    /**
     * Subscribes to manager events, which arrive in pcgSettingChanged, and queues the module for
     * code generation.
     */
    @Override
    public void additionalActions() {
        PCGManager.getManager().addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }

    /**
     * Undoes enableMode and additionalActions: interrupts and model state go first, then the
     * mode's viewer is detached, then the listener and generate-list entries are removed, and the
     * pin is released last. Nulling the viewer and pin lets a later enableMode build fresh ones.
     */
    @Override
    public void cleanUp() {
        if (model != null) {

            removeAllInterrupts();
            model.cleanUp();

        }
        if (ccpMode.equals(CCP_MODE_CAPTURE)){
            if (viewerCapture != null) {
                viewerCapture.removeViewerListener(this);
                viewerCapture.cleanUp();
                viewerCapture = null;
            }
        } else if (ccpMode.equals(CCP_MODE_COMPARE)){
                if (viewerCompare != null) {
                    viewerCompare.removeViewerListener(this);
                    viewerCompare.cleanUp();
                    viewerCompare = null;
                 }
        } else if (ccpMode.equals(CCP_MODE_PWM)){
            if (viewerPWM != null) {
                viewerPWM.removeViewerListener(this);
                viewerPWM.cleanUp();
                viewerPWM = null;
            }
        } 
        PCGManager.getManager().removePCGListener(this);
        removeFromGenerateList();
        if (pinCCP != null) {
            PCGManager.getManager().releasePin(pinCCP);
            pinCCP = null;
        }
    }
    
    /**
     * Saves the initializer list, an automatic pin-save property and the interrupt flag under
     * CCPI, which reloadConfiguration reads back. The CCP pin is recorded only if one is held.
     */
    @Override
    public SaveConfigurationData getSaveConfiguration() {
        SaveConfigurationData retVal;
        
        retVal = new SaveConfigurationData(model.getInitializers());
        retVal.setSaveProperty("mcc.save.pin", "auto");
        retVal.addSetting(CCP_INTERRUPT, Boolean.toString(model.getUseInterrupt()));
        if(pinCCP != null){
            retVal.addUsedPin(pinCCP,true);
        }
        
        return retVal;
    }
    

    /**
     * Marks output as current. The next viewer change clears the flag and queues generation again.
     */
    @Override
    public void codeGenerationSuccessful() {
        removeFromGenerateList();
        codeGenerated = true;
    }

    @Override
    public void codeGenerationFailed() {
    }
    
    /**
     * Removes every character from 'A' to 'z' in the module name, e.g. "CCP1" becomes "1". When
     * nothing remains, the instance number is cleared so generated names carry no number.
     */
    @Override
    public ModuleConfigurationModel getDataModel() {
        String instance = moduleBase.getModuleName().replaceAll("[aA-zZ]", "");
        if(instance.equals("")){
            model.setInstanceNumber("");
        }
        return model;
    }
    
    
    /**
     * Rebuilds initializers from saved data. It requests the timer and trigger-source modules they
     * name, restores the interrupt source and claims the pin if it is free. It returns null.
     */
    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        String otherSettingOption;
        String displayMsg;
        String timerUI = null;
        ModuleData moduleData = moduleBase.getModuleData();
            // Default timer suffix used in the timer-selection test, "timer2" for PWM and "timer1"
            // otherwise.
            if(ccpMode.equals(CCP_MODE_PWM))
                timerUI = "timer2";
            else
                timerUI = "timer1";
        // When the model must be created, hasTimerSelection keeps the value the constructor found;
        // otherwise it is tested again against the device data.
        if (model == null) {
            model = new DefaultModuleModel(ccpMode,instanceNumber);
        }
        else{
            if(moduleData.containsRegisterByAlias("CCPTMRS") && 
                   moduleData.getRegisterByAlias("CCPTMRS").containsSettingByAlias("CTSEL") && 
                   moduleData.getRegisterByAlias("CCPTMRS").getSettingByAlias("CTSEL").containsOption(optionPrefix+timerUI))
                hasTimerSelection = true;
            else
                hasTimerSelection = false;
        }
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
          
        while (initializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer next = initializers.next();
   
            Initializer initializer = new Initializer(next.getName());
            
            // Reloaded initializers get every register except CCPTMRS for all three modes, which
            // differs from the capture and compare filter in addNewInitializer.
            Iterator<Register> registersIterator = moduleData.getRegistersIterator();
            while(registersIterator.hasNext()){
                RegisterInterface reg = registersIterator.next().getRegisterInterface();
                if(!reg.getAlias().contains("CCPTMRS")){
                    initializer.add(reg);
                }
            }
            
            if(hasTimerSelection)
                initializer.setAdditionalSetting(TIMER_SELECTION_PRESENCE, TIMER_SELECTION_PRESENT);
            else
                initializer.setAdditionalSetting(TIMER_SELECTION_PRESENCE, TIMER_SELECTION_ABSENT);
    
            Iterator<String> additionalSettings = next.getAdditionalSettings();
            while(additionalSettings.hasNext()){
                String settingName = additionalSettings.next();
                initializer.setAdditionalSetting(settingName, next.getAdditionalSetting(settingName));
                // A saved CTSEL value such as "PWM3timer4" leads to a request for "TMR4" if that
                // module is not already in use.
                if(settingName.equals(CCP_TSEL)){
                    String timer = initializer.getAdditionalSettingOption(settingName).replaceAll(optionPrefix+"timer", "TMR");
                    if(!usesModule(timer))
                        requestModule(timer, null, this);
                }
                else{
                    if(settingName.equals("timermodule") || settingName.equals(TIMER_SELECTION)){
                        // older saved settings name the timer directly; map it to the CTSEL option
                        String timer = initializer.getAdditionalSettingOption(settingName).replaceAll("[^\\d.]", "");
                        if (!timer.isEmpty()){
                            if(!usesModule("TMR"+timer))
                                requestModule("TMR"+timer,null,this);
                            initializer.setAdditionalSetting(CCP_TSEL, optionPrefix + "timer" + timer);
                            if(hasTimerSelection){
                                int option = moduleData.getSettingByAlias("CTSEL").getOption(optionPrefix + "timer" + timer).getValue();
                                initializer.setAdditionalSetting(CCP_TSEL_VALUE,"0x"+Integer.toHexString(option));
                                initializer.setAdditionalSetting(CCP_TIMER_SS,moduleData.getRegisterByAlias("CCPTMRS").getName());
                            }
                        }
                        // The legacy key is removed once it has been translated, so it is not
                        // saved again.
                        if(settingName.equals(TIMER_SELECTION)){
                            initializer.removeAdditionalSettingOption(TIMER_SELECTION);
                        }
                        else{
                            if(settingName.equals("timermodule")){
                                initializer.removeAdditionalSettingOption("timermodule");
                            }
                        }
                    }
                }
            }
            
            
            // Saved register options are copied as they are. A trigger option naming a comparator,
            // CLC or interrupt-on-change output causes that source module to be requested.
            Iterator<String> settings = next.getSettings();
            while (settings.hasNext()) {
                String settingName = settings.next();
                initializer.setOption(settingName, next.getOption(settingName));
                if(settingName.equals(CCP_TRIGGER)){
                    String trigger =initializer.getOptionByAlias(CCP_TRIGGER);
                    if(!usesModule("CMP1") && trigger.contains("C1_OUT_SYNC"))
                        requestModule("CMP1", null, this);
                    if(!usesModule("CMP2") && trigger.contains("C2_OUT_SYNC"))
                        requestModule("CMP2", null, this);
                    if(!usesModule("CMP3") && trigger.contains("C3_OUT_SYNC"))
                        requestModule("CMP3", null, this);
                    if(!usesModule("CMP4") && trigger.contains("C4_OUT_SYNC"))
                        requestModule("CMP4", null, this);
                    if(!usesModule("CLC1") && trigger.contains("CLC1_OUT"))
                        requestModule("CLC1", null, this);
                    if(!usesModule("CLC2") && trigger.contains("CLC2_OUT"))
                        requestModule("CLC2", null, this);
                    if(!usesModule("CLC3") && trigger.contains("CLC3_OUT"))
                        requestModule("CLC3", null, this);
                    if(!usesModule("CLC4") && trigger.contains("CLC4_OUT"))
                        requestModule("CLC4", null, this);
                    if(!usesModule("GPIO") && trigger.contains("IOC_Interrupt"))
                        requestModule("GPIO", null, this);
                }
            }

            // Reloaded initializers are appended to whatever the model already holds.
            model.addInitializer(initializer);
        }
        // Only the exact text "true" restores the interrupt source, using the message that matches
        // the mode.
        otherSettingOption = data.getOtherSettingOption(CCP_INTERRUPT);
        displayMsg = null;
        
        if (ccpMode.equals(CCP_MODE_CAPTURE))
            displayMsg = CAPTURE_INTERRUPT_DISPLAY;
        if (ccpMode.equals(CCP_MODE_COMPARE))
            displayMsg = COMPARE_INTERRUPT_DISPLAY;
        if (ccpMode.equals(CCP_MODE_PWM))
            displayMsg = PWM_INTERRUPT_DISPLAY;
        
        if(otherSettingOption != null && otherSettingOption.equals("true"))
            addToIntSrcList(CCP_INTERRUPT, displayMsg, INTERRUPT_FUNCTION_NAME);


            // Claims the CCP pin only if it is free. Unlike enableMode, no alert is raised when
            // the pin is not free.
            if(pinCCP == null){
                String pinName = "CCP" + model.getInstanceNumber();
                if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                    Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                    setCCPPin(pin, pinName);
                }
            }
            return null;

    }
            
    /**
     * Capture and compare have their own C templates; every other mode gets the PWM template.
     */
    @Override
    public String getCTemplate() {
        if (ccpMode.equals(CCP_MODE_CAPTURE)) {
            return "/com/microchip/mplab/modules/mcc/modules/ccp/v4/templates/ccp_capture_template_c.c";
        }
        if (ccpMode.equals(CCP_MODE_COMPARE))        {
            return "/com/microchip/mplab/modules/mcc/modules/ccp/v4/templates/ccp_compare_template_c.c";
        }
        else
            return "/com/microchip/mplab/modules/mcc/modules/ccp/v4/templates/ccp_pwm_template_c.c";       
    
    }
            
    /**
     * Header template chosen by the same rule as getCTemplate.
     */
    @Override
    public String getHTemplate() {
        if (ccpMode.equals(CCP_MODE_CAPTURE)) {
            return "/com/microchip/mplab/modules/mcc/modules/ccp/v4/templates/ccp_capture_template_h.h";
        }
        if (ccpMode.equals(CCP_MODE_COMPARE))        {
            return "/com/microchip/mplab/modules/mcc/modules/ccp/v4/templates/ccp_compare_template_h.h";
        }
        else
            return "/com/microchip/mplab/modules/mcc/modules/ccp/v4/templates/ccp_pwm_template_h.h";       
    }
    
    /**
     * In compare mode, a "cfgBitChanged" event whose new value names an existing pin moves the CCP
     * pin. The old pin is released if it matches the old value, and the new one is claimed if it
     * is available; otherwise the alert is raised.
     */
    @Override
    public void pcgSettingChanged(PCGEvent evt) {
        if (ccpMode.equals(CCP_MODE_COMPARE))
        {
            if (evt.getEventType().equals("cfgBitChanged")
                    && PCGManager.getManager().pinExists(evt.getNewValue().toString())) {
                String oldPin = evt.getOldValue().toString();
                String newPin = evt.getNewValue().toString();
                // Releases only when the held pin's function equals the old value, so a change
                // that does not involve this pin leaves it in place.
                if (pinCCP != null && pinCCP.getFunctionName().equals(oldPin)) {

                    PCGManager.getManager().releasePin(pinCCP);

                    pinCCP = null;

                    reportAlert(ALERT_ID_NO_CCP_PIN, ALERT_MESSAGE_NO_CCP_PIN);

                }

                if (pinCCP == null && PCGManager.getManager().pinExists(newPin)) {
                    if (PCGManager.getManager().isPinAvailable(newPin, moduleBase)) {

                        Pin pin = PCGManager.getManager().requestPin(newPin, moduleBase);

                        setCCPPin(pin,newPin);

                        removeAlert(ALERT_ID_NO_CCP_PIN);

                    } else {

                        reportAlert(ALERT_ID_NO_CCP_PIN, ALERT_MESSAGE_NO_CCP_PIN);
                    }

                }
            }
        }
            // A clock change recomputes every PWM initializer from the last known PR and prescaler
            // of the timer. LoadCCPValue splits CCPR into the selected initializer, so each one is
            // selected in turn and the earlier selection is restored afterwards.
            if(ccpMode.equals(CCP_MODE_PWM)){
                 // The loop uses the shared periodFromTMR2 and prescalerFromTMR2 for every
                 // initializer, so each gets the same frequency, period and resolution and only
                 // its CCPR differs by duty.
                 if(evt.getEventType().equals("clockChanged")){
                    List<Initializer> initializers = model.getInitializers();
                    int selectedIndex = model.getSelectedInitializerIndex();
                    for (int i = 0; i < initializers.size(); i++) {
                        Initializer init = initializers.get(i);
                        maxPWMFrequency = PCGManager.getManager().getClockFrequency()/4;
                        minPWMFrequency = PCGManager.getManager().getClockFrequency()/1020;
                        double freq = computePwmFrequency(periodFromTMR2, prescalerFromTMR2);
                        // setPWMFreq returns the formatted frequency text, which is stored as the
                        // initializer's freq value.
                        init.setAdditionalSetting(FREQ_VALUE,viewerPWM.setPWMFreq(freq));
                        String period = computePwmPeriod(periodFromTMR2, prescalerFromTMR2);
                        init.setAdditionalSetting(PWM_PERIOD_VALUE, period);
                        int res = computeResolution(periodFromTMR2);
                        init.setAdditionalSetting(PWM_RESOLUTION, Integer.toString(res));
                        init.setAdditionalSetting(DUTY_VALUE, init.getAdditionalSettingOption(DUTY_VALUE));
                        // The saved duty must parse as an integer. For PR 255 and 25% duty, CCPR =
                        // 256*4*25/100 - 1 = 255.
                        int ccprInt = computeCCPRValue(periodFromTMR2, Integer.parseInt(init.getAdditionalSettingOption(DUTY_VALUE)));
                        init.setAdditionalSetting(CCPR_VALUE, Integer.toString(ccprInt));

                        // Selecting index i before LoadCCPValue makes the split land in this
                        // initializer and not the one the user had selected.
                        model.setSelectedInitializer(i);
                        LoadCCPValue(ccprInt);
                        viewerPWM.requestFocus();
                    }
                    // Restores the user's selection before redisplaying it and queuing generation.
                    model.setSelectedInitializer(selectedIndex);
                    ModuleData data = super.getModuleData();
                    Initializer init = model.getSelectedInitializer();
                    String outputen = null;
                    if(data.containsSettingByAlias(CCP_OUTPUT_EN))
                      outputen = init.getOptionByAlias(CCP_OUTPUT_EN);
                    else
                      outputen = null;

                    viewerPWM.displayCurrentInitializerSettings(model.getSelectedInitializerIndex(),
                    init.getAdditionalSettingOption(CCP_TSEL),
                    init.getAdditionalSettingOption(DUTY_VALUE),
                    init.getAdditionalSettingOption(FREQ_VALUE),
                    init.getAdditionalSettingOption(CCPR_VALUE),
                    init.getAdditionalSettingOption(CCPR_VALUE_HIGH),
                    init.getAdditionalSettingOption(CCPR_VALUE_LOW),
                    init.getAdditionalSettingOption(PWM_PERIOD_VALUE),
                    init.getAdditionalSettingOption(PWM_RESOLUTION),
                    init.getOptionByAlias(CCP_ENABLE), 
                    outputen,
                    init.getOptionByAlias(CCP_FMT));
                    addToGenerateList();
                    needsFocus();
                }
            }
    }

    /**
     * Sends "action" events to viewerAction and "setting" events to viewerSetting. Afterwards,
     * generated output is queued again unless the event only changed which initializer is
     * selected.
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
        
        if (codeGenerated && !property.equals("initializerChanged")) {

            codeGenerated = false;

            addToGenerateList();

        }
    }

    /**
     * Handles initializer list operations: add, remove, select, rename and comment.
     */
    private void viewerAction(ViewerEvent ve) {

        String property = ve.getProperty().toString();

        if (property.equals("addInitializer")) {
            // getInitializerUniqueName derives a name from "InitializerNew" that does not clash
            // with existing ones.
            addNewInitializer(Initializer.getInitializerUniqueName("InitializerNew", model.getInitializers()));
            int selectedInitializer = model.getInitializers().size() - 1;
            model.setSelectedInitializer(selectedInitializer);
            displayCurrentInitializerSettings();
        } else if (property.equals("removeInit")) {
            // Before removal, a PWM timer is released only if no other initializer uses the same
            // CTSEL value. The regex maps e.g. "PWM3timer4" to "TMR4".
            if(ccpMode.equals(CCP_MODE_PWM)){
                String timer = model.getSelectedInitializer().getAdditionalSettingOption(CCP_TSEL);
                if(!model.anyInitializerExceptSelectedUsesAdditionalSetting(CCP_TSEL, timer))
                    releaseModule(timer.replaceAll("PWM.timer", "TMR"), this);
            }
            if(ccpMode.equals(CCP_MODE_CAPTURE)){
                String module = model.getSelectedInitializer().getOptionByAlias(CCP_TRIGGER);
                // A comparator used by the removed capture trigger is released only if no other
                // initializer uses that same trigger option.
                if(module.contains("C1_OUT_SYNC") && !model.anyInitializerExceptSelectedUsesByAlias(CCP_TRIGGER, module))
                     releaseModule("CMP1", this);
                if(module.contains("C2_OUT_SYNC") && !model.anyInitializerExceptSelectedUsesByAlias(CCP_TRIGGER, module))
                     releaseModule("CMP2", this);
                if(module.contains("C3_OUT_SYNC") && !model.anyInitializerExceptSelectedUsesByAlias(CCP_TRIGGER, module))
                     releaseModule("CMP3", this);
                if(module.contains("C4_OUT_SYNC") && !model.anyInitializerExceptSelectedUsesByAlias(CCP_TRIGGER, module))
                     releaseModule("CMP4", this);
            }
            // The selected initializer must still be in place for the checks above, so removal
            // comes last, followed by a redisplay.
            model.removeSelectedInitializer();
            displayCurrentInitializerSettings();

        } else if (property.equals("initializerChanged")) {
            // The event value is the new index as an int, applied before the redisplay.
            int selectedInitializerIndex = (int) ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerNameChanged")) {
            model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            model.setSelectedInitializerComment(ve.getValue().toString());
        }

    }
 
    /**
     * Applies one viewer setting to the selected initializer. Interrupt, mode, timer and
     * PWM-specific properties return early; other properties, including a capture trigger, reach
     * updateSelectedInitializerByAlias at the end.
     */
    private void viewerSetting(ViewerEvent ve) {
        String property = ve.getProperty();
        String option = ve.getValue().toString();
            if (ccpMode.equals(CCP_MODE_CAPTURE)){
                // The interrupt toggle adds or removes the CCP interrupt source and queues
                // generation if output had already been produced.
                if(property.equals("interrupt")){
                    String val = ve.getValue().toString();
                    if(val.equals("enabled"))
                        addToIntSrcList(CCP_INTERRUPT, CAPTURE_INTERRUPT_DISPLAY, INTERRUPT_FUNCTION_NAME);
                    else
                       removeFromIntSrcList(CCP_INTERRUPT);

                    if (!property.equals("initializerChanged"))
                        if (codeGenerated) {

                            codeGenerated = false;

                            addToGenerateList();
                        }
                    return;
                }
                // The CCPM choice is stored directly and returns before the generic update and
                // redisplay.
                if(property.equals(Ccpv4DefaultMode.CCP_MODE)){
                    model.getSelectedInitializer().setOptionByAlias(property, option);
                    return;
                }
                else {
                    // A viewer choice such as "Timer3" becomes "CCP1timer3". The old timer name is
                    // read before the new value is written, and it is released only if no other
                    // initializer uses it.
                    if (property.equals(Ccpv4DefaultMode.CCP_TSEL)){       
                        String timer = "CCP"+instanceNumber+option.replaceAll("Timer", "timer");
                        String oldTimer = model.getSelectedInitializer().getAdditionalSettingOption(CCP_TSEL).replaceAll("CCP"+instanceNumber+"timer", "TMR");
                        if(!model.anyInitializerExceptSelectedUsesAdditionalSetting(CCP_TSEL, model.getSelectedInitializer().getAdditionalSettingOption(CCP_TSEL)))
                            releaseModule(oldTimer, this);
                        int optionTimer = moduleBase.getModuleData().getSettingByAlias(Ccpv4DefaultMode.CCP_TSEL).getOption(timer).getValue();
                        model.getSelectedInitializer().setAdditionalSetting(CCP_TSEL_VALUE, "0x"+Integer.toHexString(optionTimer));
                        model.getSelectedInitializer().setAdditionalSetting(property, timer);
                        // "CCP1timer3" becomes "TMR3", which is requested if needed; the viewer is
                        // told the old and new timers so it can update its list.
                        timer = timer.replaceAll("CCP"+instanceNumber,"").replaceAll("timer","TMR");
                        if(!usesModule(timer))
                            requestModule(timer,null,this);
                        viewerCapture.setUseTimer(oldTimer.replaceAll("TMR","Timer"), timer.replaceAll("TMR", "Timer"));
                        return;
                    }
                    else{
                        // mode is the trigger stored before this change, because the new option is
                        // written only by the generic update at the end. Each source module is
                        // requested when the new trigger names it, or released when only the old
                        // one named it and no other initializer shares that trigger.
                        if (property.equals(Ccpv4DefaultMode.CCP_TRIGGER)){
                            String mode = model.getSelectedInitializer().getOptionByAlias(CCP_TRIGGER);
                            if(option.contains("C1_OUT_SYNC"))
                                requestModule("CMP1", null, this);
                            else{
                                if(mode.contains("C1_OUT_SYNC") && !model.anyInitializerExceptSelectedUsesByAlias(CCP_TRIGGER, mode))
                                     releaseModule("CMP1" ,this);
                            }
                            if(option.contains("C2_OUT_SYNC"))
                                requestModule("CMP2", null, this);
                            else{
                                if(mode.contains("C2_OUT_SYNC") && !model.anyInitializerExceptSelectedUsesByAlias(CCP_TRIGGER, mode))
                                     releaseModule("CMP2", this);
                            }
                            if(option.contains("C3_OUT_SYNC"))
                                requestModule("CMP3", null, this);
                            else{
                                if(mode.contains("C3_OUT_SYNC") && !model.anyInitializerExceptSelectedUsesByAlias(CCP_TRIGGER, mode))
                                     releaseModule("CMP3", this);
                            }
                            if(option.contains("C4_OUT_SYNC"))
                                requestModule("CMP4", null, this);
                            else{
                                if(mode.contains("C4_OUT_SYNC") && !model.anyInitializerExceptSelectedUsesByAlias(CCP_TRIGGER, mode))
                                     releaseModule("CMP4", this);
                            }
                            if(option.contains("CLC1_OUT"))
                                requestModule("CLC1", null, this);
                            else{
                                if(mode.contains("CLC1_OUT") && !model.anyInitializerExceptSelectedUsesByAlias(CCP_TRIGGER, mode))
                                     releaseModule("CLC1", this);
                            }
                            if(option.contains("CLC2_OUT"))
                                requestModule("CLC2", null, this);
                            else{
                                if(mode.contains("CLC2_OUT") && !model.anyInitializerExceptSelectedUsesByAlias(CCP_TRIGGER, mode))
                                     releaseModule("CLC2", this);
                            }
                            if(option.contains("CLC3_OUT"))
                                requestModule("CLC3", null, this);
                            else{
                                if(mode.contains("CLC3_OUT") && !model.anyInitializerExceptSelectedUsesByAlias(CCP_TRIGGER, mode))
                                     releaseModule("CLC3", this);
                            }
                            if(option.contains("CLC4_OUT"))
                                requestModule("CLC4", null, this);
                            else{
                                if(mode.contains("CLC4_OUT") && !model.anyInitializerExceptSelectedUsesByAlias(CCP_TRIGGER, mode))
                                     releaseModule("CLC4", this);
                            }
                            if(option.contains("IOC_Interrupt"))
                                requestModule("GPIO", null, this);
                            else{
                                if(mode.contains("IOC_Interrupt") && !model.anyInitializerExceptSelectedUsesByAlias(CCP_TRIGGER, mode))
                                     releaseModule("GPIO", this);
                            }
                        }
                    }
                }
            }
            // Compare mode handles interrupt, mode and timer changes the same way as capture but
            // has no trigger sources.
            if (ccpMode.equals(CCP_MODE_COMPARE)){
                if(property.equals("interrupt")){
                    String val = ve.getValue().toString();
                    if(val.equals("enabled"))
                        addToIntSrcList(CCP_INTERRUPT, COMPARE_INTERRUPT_DISPLAY, INTERRUPT_FUNCTION_NAME);
                    else
                       removeFromIntSrcList(CCP_INTERRUPT);

                    if (!property.equals("initializerChanged"))
                        if (codeGenerated) {

                            codeGenerated = false;

                            addToGenerateList();
                        }
                    return;
                }
                if(property.equals(Ccpv4DefaultMode.CCP_MODE)){
                    model.getSelectedInitializer().setOptionByAlias(property, option);
                    return;
                }
                else {
                    if (property.equals(Ccpv4DefaultMode.CCP_TSEL)){       
                        String timer = "CCP"+instanceNumber+option.replaceAll("Timer", "timer");
                        String oldTimer = model.getSelectedInitializer().getAdditionalSettingOption(CCP_TSEL).replaceAll("CCP"+instanceNumber+"timer", "TMR");
                        if(!model.anyInitializerExceptSelectedUsesAdditionalSetting(CCP_TSEL, model.getSelectedInitializer().getAdditionalSettingOption(CCP_TSEL)))
                            releaseModule(oldTimer, this);
                        int optionTimer = moduleBase.getModuleData().getSettingByAlias(Ccpv4DefaultMode.CCP_TSEL).getOption(timer).getValue();
                        model.getSelectedInitializer().setAdditionalSetting(CCP_TSEL_VALUE, "0x"+Integer.toHexString(optionTimer));
                        model.getSelectedInitializer().setAdditionalSetting(property, timer);
                        timer = timer.replaceAll("CCP"+instanceNumber,"").replaceAll("timer","TMR");
                        if(!usesModule(timer))
                            requestModule(timer,null,this);
                        viewerCompare.setUseTimer(oldTimer.replaceAll("TMR","Timer"), timer.replaceAll("TMR", "Timer"));
                        return;
                    }
                }
            }
            if (ccpMode.equals(CCP_MODE_PWM)){
              if(property.equals("interrupt")){
                    String val = ve.getValue().toString();
                    if(val.equals("enabled"))
                        addToIntSrcList(CCP_INTERRUPT, PWM_INTERRUPT_DISPLAY, INTERRUPT_FUNCTION_NAME);
                    else
                       removeFromIntSrcList(CCP_INTERRUPT);

                    if (!property.equals("initializerChanged"))
                        if (codeGenerated) {

                            codeGenerated = false;

                            addToGenerateList();
                        }
                    return;
                }
              
              // A timer change is handled only when timer selection exists. It switches modules,
              // reads the new timer's prescaler and PR, recomputes all derived values and resets
              // the duty to 50%.
              if(hasTimerSelection && property.equals(Ccpv4DefaultMode.CCP_TSEL)){       
                    String timer = optionPrefix+option.replaceAll("Timer", "timer");
                    String oldTimer = model.getSelectedInitializer().getAdditionalSettingOption(CCP_TSEL).replaceAll(optionPrefix+"timer", "TMR");
                    if(!model.anyInitializerExceptSelectedUsesAdditionalSetting(CCP_TSEL, model.getSelectedInitializer().getAdditionalSettingOption(CCP_TSEL)))
                        releaseModule(oldTimer, this);
                    int optionTimer = moduleBase.getModuleData().getSettingByAlias(Ccpv4DefaultMode.CCP_TSEL).getOption(timer).getValue();
                    model.getSelectedInitializer().setAdditionalSetting(CCP_TSEL_VALUE, "0x"+Integer.toHexString(optionTimer));
                    model.getSelectedInitializer().setAdditionalSetting(property, timer);
                    timer = timer.replaceAll(optionPrefix,"").replaceAll("timer","TMR");
                    if(!usesModule(timer))
                        requestModule(timer,null,this);
                    viewerPWM.setUseTimer(oldTimer.replaceAll("TMR","Timer"), timer.replaceAll("TMR", "Timer"));
                    // Only the maximum frequency is refreshed here; the minimum keeps its last
                    // value.
                    maxPWMFrequency = PCGManager.getManager().getClockFrequency()/4;
                    String setting = (String)getConfiguredProperty(timer, "prescalerchanged");
                    prescalerFromTMR2 = Integer.parseInt(setting.replaceAll("1:", ""));
                    setting = (String)getConfiguredProperty(timer, PR_CHANGED);
                    periodFromTMR2 = Integer.parseInt(setting);
                    double freq = computePwmFrequency(periodFromTMR2, prescalerFromTMR2);
                    model.getSelectedInitializer().setAdditionalSetting(Ccpv4DefaultMode.FREQ_VALUE,viewerPWM.setPWMFreq(freq));
                    String period = computePwmPeriod(periodFromTMR2, prescalerFromTMR2);
                    model.getSelectedInitializer().setAdditionalSetting(Ccpv4DefaultMode.PWM_PERIOD_VALUE, period);
                    viewerPWM.setPwmPeriod(period);
                    int res = computeResolution(periodFromTMR2);
                    model.getSelectedInitializer().setAdditionalSetting(Ccpv4DefaultMode.PWM_RESOLUTION, Integer.toString(res));
                    viewerPWM.setResolution(Integer.toString(res));
                    model.getSelectedInitializer().setAdditionalSetting(Ccpv4DefaultMode.DUTY_VALUE, Integer.toString(50));
                    viewerPWM.setDutyCycle(Integer.toString(50));
                    int ccprInt = computeCCPRValue(periodFromTMR2, Integer.parseInt(model.getSelectedInitializer().getAdditionalSettingOption(Ccpv4DefaultMode.DUTY_VALUE)));
                    viewerPWM.setCCPRValue(Integer.toString(ccprInt));
                    model.getSelectedInitializer().setAdditionalSetting(Ccpv4DefaultMode.CCPR_VALUE, Integer.toString(ccprInt));
                    LoadCCPValue(ccprInt);
                    return;
                } else {
                    // A new duty is stored and CCPR is recomputed from the current PR value, e.g.
                    // PR 99 at 40% gives 100*4*40/100 - 1 = 159. The value is then split again
                    // into the register halves.
                    if (property.equals(DUTY_CHANGED)){
                        int duty = Integer.parseInt(option.toString());
                        model.getSelectedInitializer().setAdditionalSetting(DUTY_VALUE, Integer.toString(duty));
                        int ccprInt = computeCCPRValue(periodFromTMR2, duty);
                        model.getSelectedInitializer().setAdditionalSetting(CCPR_VALUE, Integer.toString(ccprInt));
                        LoadCCPValue(ccprInt);
                        displayCurrentInitializerSettings();
                        return;
                    }
                    else{
                        // The new alignment must be stored before LoadCCPValue reads it, so the
                        // saved CCPR is re-split in the new layout.
                        if (property.equals(CCP_FMT)){
                            model.updateSelectedInitializerByAlias(property, option);
                            LoadCCPValue(Integer.parseInt(model.getSelectedInitializer().getAdditionalSettingOption(CCPR_VALUE)));
                            displayCurrentInitializerSettings();
                            return;
                        }
                    }
                }
            }
            // Any other property is stored by alias on the selected initializer and the viewer is
            // refreshed.
            model.updateSelectedInitializerByAlias(property, option);

            displayCurrentInitializerSettings();


    }

    /**
     * Computes clock/(4*prescaler*(PR+1)). When the divisor is zero or negative, for example with
     * prescaler 0, it returns 0 and does not divide.
     */
    private double computePwmFrequency(int prvalue, int prescaler) {
        double frequency;
        frequency = 4*prescaler*(prvalue+1);
        double clock = PCGManager.getManager().getClockFrequency();
        if(frequency>0)
            frequency = clock/frequency;
        else
            frequency =0;
        return frequency;
    }

    /**
     * Turns the frequency into a period and chooses the unit by counting how many times the period
     * must be multiplied by 10 to reach at least 1. For example, 0.000256 s needs 4 steps, which
     * selects microseconds, and %g shows "256.000 us".
     */
    private String computePwmPeriod(int prvalue, int prescaler) {

        double period = computePwmFrequency(prvalue,prescaler);
        int counter;

            if (period>0){
                period = 1/period;

                // count the decimal places needed to bring the period to at least 1 to pick the unit
                if (period>0){
                    double period2 = period;
                    counter = 0;
                    while(period2 < 1.0)
                    {
                        period2 = period2*10;
                        counter++;
                    }
                }
                else
                    counter = 7;

                String toDisplay;
                String units;
                // A count of 0 means at least one second; counts 1 to 3 map to ms, 4 to 6 to us,
                // and above 6 to ns.
                if (counter==0)
                {
                    toDisplay = String.format("%g",period);
                    units = " s";
                }
                else if (counter>6)
                {
                    toDisplay = String.format("%g",period*1000000000);
                    units = " ns";
                }
                else if (counter>3)
                {
                    toDisplay = String.format("%g",period*1000000);
                    units = " us";
                }
                else
                {
                    toDisplay = String.format("%g",period*1000);
                    units = " ms";
                }
                return toDisplay+units;
            }
            // A zero frequency, from a zero divisor, is shown as "0.0 ns".
            return "0.0 ns";
    }

    /**
     * Returns floor(log2(4*(PR+1))). PR 255 gives 10 bits, and PR 99 gives log2(400) of about
     * 8.64, truncated to 8.
     */
    private int computeResolution(int prvalue) {
    
        double res;
        res = 4*(prvalue+1);
        res = Math.log(res)/Math.log(2);
        return (int)res;
    
    }

    /**
     * Inverts the frequency formula with integer division: a 16 MHz clock, prescaler 4 and 1000 Hz
     * give 16000000/16000 - 1 = 999.
     */
    int computePRValue(int prescaler, long freq) {
            long clock = PCGManager.getManager().getClockFrequency();
            return (int)((clock/(4*prescaler*freq))-1);
    }

    /**
     * Integer arithmetic: ((PR+1)*4*duty/100) - 1, with the division truncating. Duty 0 gives -1.
     */
    private int computeCCPRValue(int prvalue, int duty) {
        
        int ccpr;
        ccpr = (((prvalue+1)*4)*duty/100)-1;
        return ccpr;
    
    }
    
    /**
     * Only PWM handles timer events; other modes throw. Prescaler or PR changes from TMR2, TMR4 or
     * TMR6 update the shared pair and recompute the selected initializer, taking the duty from the
     * viewer's current text.
     */
    @Override
    public void moduleChanged(ModuleEvent me) {
        if(!ccpMode.equals(CCP_MODE_PWM))
            throw new UnsupportedOperationException("Not supported yet.");
        String mode = (String)me.getSource();
        if((mode.contains("TMR2") || mode.contains("TMR4") || mode.contains("TMR6")) && 
                (me.getPropertyName().equals("prescalerchanged") || me.getPropertyName().equals(Ccpv4DefaultMode.PR_CHANGED))){

            if(me.getPropertyName().equals("prescalerchanged")){
                // "1:8" becomes 8, and a non-numeric value throws NumberFormatException.
                String value = me.getNewValue().toString().replaceAll("1:", "");
                prescalerFromTMR2 = Integer.parseInt(value);
            }
            else if(me.getPropertyName().equals(Ccpv4DefaultMode.PR_CHANGED)){
                String value = me.getNewValue().toString();
                periodFromTMR2 = Integer.parseInt(value);
            }
            double freq = computePwmFrequency(periodFromTMR2, prescalerFromTMR2);
            model.getSelectedInitializer().setAdditionalSetting(FREQ_VALUE,viewerPWM.setPWMFreq(freq));

            String period = computePwmPeriod(periodFromTMR2, prescalerFromTMR2);
            model.getSelectedInitializer().setAdditionalSetting(Ccpv4DefaultMode.PWM_PERIOD_VALUE, period);
            viewerPWM.setPwmPeriod(period);

            int res = computeResolution(periodFromTMR2);
            model.getSelectedInitializer().setAdditionalSetting(PWM_RESOLUTION, Integer.toString(res));
            viewerPWM.setResolution(Integer.toString(res));
            int duty = Integer.parseInt(viewerPWM.getDutyCycle());
            int ccprInt = computeCCPRValue(periodFromTMR2, duty);
            viewerPWM.setCCPRValue(Integer.toString(ccprInt));
            model.getSelectedInitializer().setAdditionalSetting(CCPR_VALUE, Integer.toString(ccprInt));
            LoadCCPValue(ccprInt);
            // Asks for focus and queues generation again if output had already been generated.
            requestFocusAndGenerate(true);
            displayCurrentInitializerSettings();           
        }
    }

    /**
     * Always asks for focus; queues generation only when requested and output is already marked as
     * generated.
     */
    private void requestFocusAndGenerate(boolean generate) {
        needsFocus();
        if (generate && codeGenerated)
        {
            codeGenerated = false;
            addToGenerateList();
        }
    }
            
    /**
     * API prefix "pwm" for PWM and "ccp" otherwise, followed by the instance number, e.g. "pwm3".
     */
    @Override
    public String getGeneratedAPIName() {
        if(ccpMode.equals(CCP_MODE_PWM))
            return "pwm"+model.getInstanceNumber();
        else
            return "ccp"+model.getInstanceNumber();
    }
    
    /**
     * Names the pin and makes it digital with a low starting value and no weak pull-up. Compare
     * and PWM make it an output and capture makes it an input.
     */
    private void setCCPPin(Pin pin,String pinName) {
        pinCCP = pin;
        pinCCP.setCustomName(pinName);
        pinCCP.setDigital(true);
        pinCCP.setStartingValue(false);
        pinCCP.enableWpu(false);
        if (ccpMode.equals(CCP_MODE_COMPARE))
            pinCCP.setDirection(Pin.OUTPUT);
         else
             if (ccpMode.equals(CCP_MODE_CAPTURE))
                    pinCCP.setDirection(Pin.INPUT);
        else if(ccpMode.equals(CCP_MODE_PWM))
                    pinCCP.setDirection(Pin.OUTPUT);
    }

    /**
     * Splits a 10-bit CCPR value into the CCPRH and CCPRL options of the selected initializer
     * according to FMT, so callers must select the target initializer first.
     */
    void LoadCCPValue(int ccprInt) {
        int ccpr;
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer initializer = model.getInitializers().get(selectedInitializerIndex);
        String alignment = initializer.getOptionByAlias(CCP_FMT);
        if(alignment.equals(CCP_FMT_LEFT_ALIGN)){
             // Left-aligned: 511 shifted by 6 is 0x7FC0, giving CCPRH 127 and CCPRL 192 (0xC0).
             // Bits above the tenth are dropped by the 0xffc0 mask.
             ccpr =  ((ccprInt << 6) & 0xffc0);
             initializer.setOptionByAlias(Ccpv4DefaultMode.CCPR_VALUE_HIGH, Integer.toString((ccpr & 0xff00) >> 8));
             ccpr = ccpr & 0xC0;
             initializer.setOptionByAlias(Ccpv4DefaultMode.CCPR_VALUE_LOW, Integer.toString(ccpr));
       }
        else{
            // Right-aligned: 511 gives CCPRH (511 & 0x300) >> 8 = 1 and CCPRL 511 & 0xFF = 255.
            ccpr = (ccprInt & 0x300) >> 8;
            initializer.setOptionByAlias(Ccpv4DefaultMode.CCPR_VALUE_HIGH, Integer.toString(ccpr));
            ccpr = ccprInt & 0xFF; 
            initializer.setOptionByAlias(Ccpv4DefaultMode.CCPR_VALUE_LOW, Integer.toString(ccpr));     
        }
            
    }
 
    
}
