/*
 * Configures one Complementary Waveform Generator instance for code generation. It keeps a list of
 * named initializers in a Cwgv1ConfigurationModel, shows the selected initializer in a
 * Cwgv1CwgModeViewer, and claims or releases the A, B, C, D and IN pins and helper modules as
 * options change. enableMode must run before any viewer-facing call, because it creates the viewer
 * that pinAllocated, pinDeallocated, the display methods and viewerSetting use directly. User
 * edits arrive through viewerChanged, which routes them to viewerAction or viewerSetting, stores
 * the option and redraws. Dead-band times are counts times one clock period, taken from the 16 MHz
 * HFINTOSC constant or the project clock, and are stored as formatted additional settings that are
 * recomputed on clock changes, reloads and count edits.
 */
package com.microchip.mplab.modules.mcc.modules.cwg.v1.cwg;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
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
 * Acts both as the mode that the framework drives (enable, save, reload, generate, clean up) and
 * as the listener for its own viewer and for project-wide events, which additionalActions and
 * enableMode register.
 */
public class Cwgv1CwgMode extends ModuleMode implements ViewerEventListener, ModuleEventListener{

    /**
     * Assigned only in enableMode and set back to null in cleanUp, so every method that calls
     * viewer directly needs enableMode to have run first.
     */
    private Cwgv1CwgModeViewer viewer;
    /**
     * This initializer runs after the superclass constructor, so the module name is available. The
     * second argument is that name with every character matched by the class [aA-zZ] removed; a
     * name such as CWG1 leaves "1", which reloadConfiguration later uses to build pin function
     * names.
     */
    private Cwgv1ConfigurationModel model = new Cwgv1ConfigurationModel("CWG", super.getModuleName().replaceAll("[aA-zZ]", ""));
    /**
     * Set true after a successful generation. viewerChanged clears it and puts the module back on
     * the generate list on the first edit that follows.
     */
    private boolean codeGenerated;
    
    /**
     * Aliases of hardware settings, passed to getOptionByAlias, setOptionByAlias and
     * containsSettingByAlias on the initializers and the module data.
     */
    public static final String CWG_ENABLE = "CWGEN";
    public static final String CWG_OUTPUT_MODE = "CWGMODE";
    
    // pin polarity
    public static final String PIN_A_POLARITY = "CWGPOLA";
    public static final String PIN_B_POLARITY = "CWGPOLB";
    public static final String PIN_C_POLARITY = "CWGPOLC";
    public static final String PIN_D_POLARITY = "CWGPOLD";
    public static final String PIN_POLARITY_INV = "inverted";
    public static final String PIN_POLARITY_NON_INV = "non inverted";
    
    //dead band
    public static final String CWG_DB_RISING_COUNTS = "CWGDBR";
    public static final String CWG_DB_FALLING_COUNTS = "CWGDBF";
    
    //auto shutdown
    public static final String CWG_AUTO_RESTART = "CWGREN";
    public static final String CWG_AUTO_SHUTDOWN_STATE_AC = "CWGLSAC";
    public static final String CWG_AUTO_SHUTDOWN_STATE_BD = "CWGLSBD";
    public static final String CWG_AUTO_SHUTDOWN_TMR6 = "CWGTMR6AS";
    public static final String CWG_AUTO_SHUTDOWN_TMR4 = "CWGTMR4AS";
    public static final String CWG_AUTO_SHUTDOWN_TMR2 = "CWGTMR2AS";
    public static final String CWG_AUTO_SHUTDOWN_CMP2 = "CWGC2AS";
    public static final String CWG_AUTO_SHUTDOWN_CMP1 = "CWGC1AS";
    public static final String CWG_AUTO_SHUTDOWN_CWGIN = "CWGINAS";
     
    //data steering settings
    public static final String CWG_STEERING_DATA_D = "CWGOVRD";
    public static final String CWG_STEERING_DATA_C = "CWGOVRC";
    public static final String CWG_STEERING_DATA_B = "CWGOVRB";
    public static final String CWG_STEERING_DATA_A = "CWGOVRA";
    
    //data steering output enable
    public static final String CWG_STEERING_EN_D = "CWGSTRD";
    public static final String CWG_STEERING_EN_C = "CWGSTRC";
    public static final String CWG_STEERING_EN_B = "CWGSTRB";
    public static final String CWG_STEERING_EN_A = "CWGSTRA";
    
    //output enable settings
    public static final String CWG_OUTPUT_ENABLE = "CWGOCON1";
    public static final String PIN_A_OUTPUT_ENABLE = "CWGOEA";
    public static final String PIN_B_OUTPUT_ENABLE = "CWGOEB";
    public static final String PIN_C_OUTPUT_ENABLE = "CWGOEC";
    public static final String PIN_D_OUTPUT_ENABLE = "CWGOED";
    
    //clock and input signal settings
    public static final String CWG_CLK_SRC = "CWGCS";
    public static final String CWG_CLK_SRC_HFINTOSC = "HFINTOSC 16MHz";
    public static final String CWG_CLK_SRC_FOSC = "FOSC";
    public static final String CWG_INPUT_SRC = "CWGIS";
    
    // the dead band uncertainty
    public static final String CWG_DEAD_BAND_UNCERTAINTY = "dbu";
    
    //data steering settings
    public static final String CWG_STR_DATA_HIGH = "high";
    public static final String CWG_STR_DATA_LOW = "low";
    
    //pins
    private Pin pinCWG1A;
    private Pin pinCWG1B;
    private Pin pinCWG1C;
    private Pin pinCWG1D;
    private Pin pinCWG1IN;
    
    //ALERTS
    private static final int ALERT_ID_NO_CWG1A_PIN = 0;
    private static final String ALERT_MESSAGE_NO_CWG1A_PIN = "The CWG1A pin is already used";
    /**
     * Alert ids come in pairs per pin: the even id marks a pin that could not be claimed because
     * it is already in use, and the odd id that follows marks a pin that is not assigned.
     * reportAlert and removeAlert address alerts by these ids.
     */
    private static final int ALERT_ID_NO_CWG1A_PIN_SELECTED = 1;
    private static final String ALERT_MESSAGE_NO_CWG1A_PIN_SELECTED = "The CWG1A pin is not assigned.";
    
    private static final int ALERT_ID_NO_CWG1B_PIN = 2;
    private static final String ALERT_MESSAGE_NO_CWG1B_PIN = "The CWG1B pin is already used";
    private static final int ALERT_ID_NO_CWG1B_PIN_SELECTED = 3;
    private static final String ALERT_MESSAGE_NO_CWG1B_PIN_SELECTED = "The CWG1B pin is not assigned.";
    
    private static final int ALERT_ID_NO_CWG1C_PIN = 4;
    private static final String ALERT_MESSAGE_NO_CWG1C_PIN = "The CWG1C pin is already used";
    private static final int ALERT_ID_NO_CWG1C_PIN_SELECTED = 5;
    private static final String ALERT_MESSAGE_NO_CWG1C_PIN_SELECTED = "The CWG1C pin is not assigned.";
    
    private static final int ALERT_ID_NO_CWG1D_PIN = 6;
    private static final String ALERT_MESSAGE_NO_CWG1D_PIN = "The CWG1D pin is already used";
    private static final int ALERT_ID_NO_CWG1D_PIN_SELECTED = 7;
    private static final String ALERT_MESSAGE_NO_CWG1D_PIN_SELECTED = "The CWG1D pin is not assigned.";
    
    private static final int ALERT_ID_NO_CWG1IN_PIN = 8;
    private static final String ALERT_MESSAGE_NO_CWG1IN_PIN = "The CWG1IN pin is already used";
    private static final int ALERT_ID_NO_CWG1IN_PIN_SELECTED = 9;
    private static final String ALERT_MESSAGE_NO_CWG1IN_PIN_SELECTED = "The CWG1IN pin is not assigned.";
    
    //has comparators
    public boolean hasComparator1;
    /**
     * Set by enableMode from the input source: C2 input sets both flags, C1 input sets only the
     * first, and PWM input clears both. The display methods read these flags, and
     * addNewInitializer copies the first flag into the hasComp additional setting.
     */
    public boolean hasComparator2;
    
    /**
     * Key of an additional setting that holds the text "true" or "false", taken from
     * hasComparator1 only.
     */
    public static final String CWG_HAS_COMPARATORS = "hasComp";
    /**
     * Name of the saved setting that records whether the output mode contains "bridge", as tracked
     * by the model.
     */
    public static final String CWG_BRIDGE_EN="BridgeEnabled";
    
     //clock frequency settings
    public static final long CLOCK_HFINTOSC = 16000000;
    
    //dead band time settings
    public static final String RISING_DB_MIN = "risingdbmin";
    /**
     * Keys of derived additional settings. The MIN value is counts times one clock period and the
     * MAX value is counts plus one periods; for example, 3 counts at 16 MHz give 187.5 ns and
     * 250.0 ns.
     */
    public static final String RISING_DB_MAX = "risingdbmax";
    public static final String FALLING_DB_MIN = "fallingdbmin";
    public static final String FALLING_DB_MAX = "fallingdbmax";
    
    //has output enable register
    public boolean hasOE;
    
    /**
     * Cwgv1CwgMode class constructor
     * @param moduleBase this parameter is obtained from the super class
     */
    public Cwgv1CwgMode(Module moduleBase) {
        // hasOE is decided once, here, from whether the module data has the pin A output-enable
        // setting. Every later output-enable branch checks this flag first.
        super(moduleBase, "Complementary Waveform Generator Module - Default mode");
        
        //check if module has output enable settings
        if(moduleBase.getModuleData().containsSettingByAlias(PIN_A_OUTPUT_ENABLE))
            this.hasOE = true;
        else this.hasOE = false;
    }
    
    
    /**
     * pinAllocated
     * @param pin
     * @return 
     */
    public String pinAllocated(Pin pin) {
        // Handles a pin the framework has assigned to this module. The branch is chosen by
        // substring match on the pin's function name, in the order A, B, C, D, IN, and the method
        // always returns null. An output pin is configured and recorded, its two alerts are
        // cleared, its output-enable option is set to "enabled" when the module has that setting,
        // and its viewer control is turned on. The IN pin only gets configured and its alerts
        // cleared.
        String pinA, pinB, pinC, pinD, pinIN;
        pinA = "CWG1A";
        pinB = "CWG1B";
        pinC = "CWG1C";
        pinD = "CWG1D";
        pinIN = "CWG1IN";
        //check which CWG pin was selected
        if (pin.getFunctionName().contains(pinA)){
                setCWG1APin(pin, pinA);
                // The pin is now allocated correctly.  Remove alerts that said it 
                // wasn't allocated:
                removeAlert(ALERT_ID_NO_CWG1A_PIN);
                removeAlert(ALERT_ID_NO_CWG1A_PIN_SELECTED);
                // This writes to the selected initializer only, so other initializers keep their
                // own output-enable value.
                if(hasOE)
                    model.updateSelectedInitializerByAlias(PIN_A_OUTPUT_ENABLE, "enabled");
                viewer.enablePinA(true);
            } 
            else if (pin.getFunctionName().contains(pinB)){
                setCWG1BPin(pin, pinB);
                // The pin is now allocated correctly.  Remove alerts that said it 
                // wasn't allocated:
                removeAlert(ALERT_ID_NO_CWG1B_PIN);
                removeAlert(ALERT_ID_NO_CWG1B_PIN_SELECTED);
                if(hasOE)
                    model.updateSelectedInitializerByAlias(PIN_B_OUTPUT_ENABLE, "enabled");
                viewer.enablePinB(true);
            } 
            else if (pin.getFunctionName().contains(pinC)){
                setCWG1CPin(pin, pinC);
                // The pin is now allocated correctly.  Remove alerts that said it 
                // wasn't allocated:
                removeAlert(ALERT_ID_NO_CWG1C_PIN);
                removeAlert(ALERT_ID_NO_CWG1C_PIN_SELECTED);
                if(hasOE)
                    model.updateSelectedInitializerByAlias(PIN_C_OUTPUT_ENABLE, "enabled");
                viewer.enablePinC(true);
            } 
            else if (pin.getFunctionName().contains(pinD)){
                setCWG1DPin(pin, pinD);
                // The pin is now allocated correctly.  Remove alerts that said it 
                // wasn't allocated:
                removeAlert(ALERT_ID_NO_CWG1D_PIN);
                removeAlert(ALERT_ID_NO_CWG1D_PIN_SELECTED);
                if(hasOE)
                    model.updateSelectedInitializerByAlias(PIN_D_OUTPUT_ENABLE, "enabled");
                viewer.enablePinD(true);
            } 
            else if (pin.getFunctionName().contains(pinIN)){
                setCWG1INPin(pin, pinIN);
                // The pin is now allocated correctly.  Remove alerts that said it 
                // wasn't allocated:
                removeAlert(ALERT_ID_NO_CWG1IN_PIN);
                removeAlert(ALERT_ID_NO_CWG1IN_PIN_SELECTED);
            }
        // Queued for regeneration even when the function name matched none of the five branches.
        addToGenerateList();
        return null;
    }

    /**
     * pinDeallocated
     * @param pin
     */
    public void pinDeallocated(Pin pin) {
            // Handles the reverse of pinAllocated. The pin is matched by equals against each held
            // field. An output pin raises its "not assigned" alert, has its viewer control
            // disabled and its output enable set to "disabled" in the selected initializer, and
            // the field is cleared. Releasing the IN pin only clears the field. A pin that matches
            // no field changes nothing except the generate list.
            if (pin.equals(pinCWG1A)){
                reportAlert(ALERT_ID_NO_CWG1A_PIN_SELECTED, ALERT_MESSAGE_NO_CWG1A_PIN_SELECTED);
                viewer.enablePinA(false);
                if(hasOE)
                    model.updateSelectedInitializerByAlias(PIN_A_OUTPUT_ENABLE, "disabled");
                // Clearing the field keeps cleanUp and getSaveConfiguration from releasing or
                // saving a pin the module no longer owns.
                pinCWG1A = null;
            }
            else if (pin.equals(pinCWG1B)){
                reportAlert(ALERT_ID_NO_CWG1B_PIN_SELECTED, ALERT_MESSAGE_NO_CWG1B_PIN_SELECTED);
                viewer.enablePinB(false);
                if(hasOE)
                    model.updateSelectedInitializerByAlias(PIN_B_OUTPUT_ENABLE, "disabled");
                pinCWG1B = null;
            }
            else if (pin.equals(pinCWG1C)){
                reportAlert(ALERT_ID_NO_CWG1C_PIN_SELECTED, ALERT_MESSAGE_NO_CWG1C_PIN_SELECTED);
                viewer.enablePinC(false);
                if(hasOE)
                    model.updateSelectedInitializerByAlias(PIN_C_OUTPUT_ENABLE, "disabled");
                pinCWG1C = null;
            }
            else if (pin.equals(pinCWG1D)){
                reportAlert(ALERT_ID_NO_CWG1D_PIN_SELECTED, ALERT_MESSAGE_NO_CWG1D_PIN_SELECTED);
                viewer.enablePinD(false);
                if(hasOE)
                    model.updateSelectedInitializerByAlias(PIN_D_OUTPUT_ENABLE, "disabled");
                pinCWG1D = null;
            }
            else if(pin.equals(pinCWG1IN)){
                pinCWG1IN = null;
            }
        // Queued for regeneration even when no held pin matched.
        addToGenerateList();
    }
    
    /**
     * Add new initializer to the initializers list
     * Pass the initializer name
     * Update the viewer
     * 
     * @param name the name of initializer
     */
    private void addNewInitializer(String name) {
        // Builds an initializer that holds every register of the module data, with the module
        // enabled. It appends the initializer to the model and selects it. It then fills the
        // dead-band additional settings from the project clock and raises "not assigned" alerts
        // for any unheld output pin.
        Initializer init = new Initializer(name); 
        ModuleData moduleData = super.getModuleData();
        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
        while (registersIterator.hasNext()) {
            init.add(registersIterator.next().getRegisterInterface());
        }
        // The literal "CWGEN" is the same alias as CWG_ENABLE.
        init.setOptionByAlias("CWGEN", "enabled");
        model.addInitializer(init);
        // The new initializer is last in the list, so size minus one selects it. The additional
        // settings below are then written to the initializer that is now on screen.
        model.setSelectedInitializer(model.getInitializers().size() - 1);
        double clock;
        // The project clock is always used here, whatever clock source option the initializer
        // starts with. Later clock-source edits recompute these values through viewerSetting.
        clock = PCGManager.getManager().getClockFrequency();
        
        // One clock period: at 16 MHz, 1/16e6 s is 6.25e-8 s, formatted as "62.5 ns".
        String dbUncertainty = getDoubleToStringTime(getDBPeriod(clock));
        init.setAdditionalSetting(CWG_DEAD_BAND_UNCERTAINTY, dbUncertainty);
        String time;
        // Counts 0 and 1 are used because the count options start at zero here. For 0 counts the
        // time is 0, which getDoubleToStringTime formats as "0.0 ns"; for 1 count it is one
        // period.
        time = getDoubleToStringTime(getDBTime(clock, 0));
        init.setAdditionalSetting(RISING_DB_MIN, time);
        time = getDoubleToStringTime(getDBTime(clock, 1));
        init.setAdditionalSetting(RISING_DB_MAX, time);
        time = getDoubleToStringTime(getDBTime(clock, 0));
        init.setAdditionalSetting(FALLING_DB_MIN, time);
        time = getDoubleToStringTime(getDBTime(clock, 1));
        init.setAdditionalSetting(FALLING_DB_MAX, time);
        
        //set the has_comparators setting for driver
        if(hasComparator1)
            init.setAdditionalSetting(CWG_HAS_COMPARATORS, "true");
        else
            init.setAdditionalSetting(CWG_HAS_COMPARATORS, "false");
        
        //report the pin related alerts
        if(getModuleData().containsSettingByAlias(CWG_OUTPUT_ENABLE)){
            // Alerts are raised only when the module has the CWGOCON1 output-enable register, and
            // only for output pins that are not yet held.
            if(pinCWG1A == null)
                reportAlert(ALERT_ID_NO_CWG1A_PIN_SELECTED, ALERT_MESSAGE_NO_CWG1A_PIN_SELECTED);
            if(pinCWG1B == null)
                reportAlert(ALERT_ID_NO_CWG1B_PIN_SELECTED, ALERT_MESSAGE_NO_CWG1B_PIN_SELECTED);
            if(pinCWG1C == null)
                reportAlert(ALERT_ID_NO_CWG1C_PIN_SELECTED, ALERT_MESSAGE_NO_CWG1C_PIN_SELECTED);
            if(pinCWG1D == null)
                reportAlert(ALERT_ID_NO_CWG1D_PIN_SELECTED, ALERT_MESSAGE_NO_CWG1D_PIN_SELECTED);
        }
    }

     /**
     * Update the viewer for current initializer
     */
    private void displayCurrentInitializerSettings() {
        
        // Collects every option of the selected initializer and passes them to the viewer in one
        // positional call. Options for settings this device lacks are passed as null, so the
        // viewer can hide those controls. The argument order must match
        // Cwgv1CwgModeViewer.displayCurrentInitializerSettings exactly.
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer initializer = model.getSelectedInitializer();
        ModuleData data = super.getModuleData();
        String compOption1 = null;
        String compOption2 = null;
        if(hasComparator1)
            compOption1 = initializer.getOptionByAlias(CWG_AUTO_SHUTDOWN_CMP1);
        if(hasComparator2)
            compOption2 = initializer.getOptionByAlias(CWG_AUTO_SHUTDOWN_CMP2);
        // A comparator option is read when either its flag is set or the module data has the
        // setting. When neither holds it stays null.
        if(data.containsSettingByAlias(CWG_AUTO_SHUTDOWN_CMP1))
            compOption1 = initializer.getOptionByAlias(CWG_AUTO_SHUTDOWN_CMP1);
        if(data.containsSettingByAlias(CWG_AUTO_SHUTDOWN_CMP2))
            compOption2 = initializer.getOptionByAlias(CWG_AUTO_SHUTDOWN_CMP2);
        //check if the CWGOEx settings exist
        String pinAoutputEn = null;
        String pinBoutputEn = null;
        String pinCoutputEn = null;
        String pinDoutputEn = null;
        // Output-enable values are read only when the module has output enable and has that pin's
        // setting; otherwise they stay null.
        if(hasOE){
            if(data.containsSettingByAlias(PIN_A_OUTPUT_ENABLE)){
                pinAoutputEn = initializer.getOptionByAlias(PIN_A_OUTPUT_ENABLE);
            }
            if(data.containsSettingByAlias(PIN_B_OUTPUT_ENABLE)){
                pinBoutputEn = initializer.getOptionByAlias(PIN_B_OUTPUT_ENABLE);
            }
            if(data.containsSettingByAlias(PIN_C_OUTPUT_ENABLE)){
                pinCoutputEn = initializer.getOptionByAlias(PIN_C_OUTPUT_ENABLE);
            }
            if(data.containsSettingByAlias(PIN_D_OUTPUT_ENABLE)){
                pinDoutputEn = initializer.getOptionByAlias(PIN_D_OUTPUT_ENABLE);
            }
        }
        //check if pinpol settings exist
        String pinApol = null, pinBpol = null, pinCpol = null, pinDpol = null;
        // Polarity, steering-enable and steering-data options follow the same rule: null unless
        // the module data has the setting.
        if(data.containsSettingByAlias(PIN_A_POLARITY))
            pinApol = initializer.getOptionByAlias(PIN_A_POLARITY);
        if(data.containsSettingByAlias(PIN_B_POLARITY))
            pinBpol = initializer.getOptionByAlias(PIN_B_POLARITY);
        if(data.containsSettingByAlias(PIN_C_POLARITY))
            pinCpol = initializer.getOptionByAlias(PIN_C_POLARITY);
        if(data.containsSettingByAlias(PIN_D_POLARITY))
            pinDpol = initializer.getOptionByAlias(PIN_D_POLARITY);
        
        //check if the data steering output settings exist
        String strAEn = null, strBEn = null, strCEn = null, strDEn = null;
        if(data.containsSettingByAlias(CWG_STEERING_EN_A))
            strAEn = initializer.getOptionByAlias(CWG_STEERING_EN_A);
        if(data.containsSettingByAlias(CWG_STEERING_EN_B))
            strBEn = initializer.getOptionByAlias(CWG_STEERING_EN_B);
        if(data.containsSettingByAlias(CWG_STEERING_EN_C))
            strCEn = initializer.getOptionByAlias(CWG_STEERING_EN_C);
        if(data.containsSettingByAlias(CWG_STEERING_EN_D))
            strDEn = initializer.getOptionByAlias(CWG_STEERING_EN_D);
        
        //check if the data steering data settings exist
        String strAData = null, strBData = null, strCData = null, strDData = null;
        if(data.containsSettingByAlias(CWG_STEERING_DATA_A))
            strAData = initializer.getOptionByAlias(CWG_STEERING_DATA_A);
        if(data.containsSettingByAlias(CWG_STEERING_DATA_B))
            strBData = initializer.getOptionByAlias(CWG_STEERING_DATA_B);
        if(data.containsSettingByAlias(CWG_STEERING_DATA_C))
            strCData = initializer.getOptionByAlias(CWG_STEERING_DATA_C);
        if(data.containsSettingByAlias(CWG_STEERING_DATA_D))
            strDData = initializer.getOptionByAlias(CWG_STEERING_DATA_D);
        
        //set bridge enabled property
        model.setBridgeEnabled(Boolean.valueOf(initializer.getOptionByAlias(CWG_OUTPUT_MODE).contains("bridge")));
        
        // Just before this call, the bridge flag is refreshed from the output mode. This keeps
        // getSaveConfiguration in step even when the selection changed without an output-mode
        // edit.
        viewer.displayCurrentInitializerSettings(selectedInitializerIndex, 
                initializer.getOptionByAlias(CWG_ENABLE),initializer.getOptionByAlias(CWG_CLK_SRC),initializer.getAdditionalSettingOption(CWG_DEAD_BAND_UNCERTAINTY),
                initializer.getOptionByAlias(CWG_INPUT_SRC), initializer.getOptionByAlias(CWG_OUTPUT_MODE), 
                compOption1, compOption2, initializer.getOptionByAlias(CWG_AUTO_SHUTDOWN_TMR2), initializer.getOptionByAlias(CWG_AUTO_SHUTDOWN_TMR4), initializer.getOptionByAlias(CWG_AUTO_SHUTDOWN_TMR6), initializer.getOptionByAlias(CWG_AUTO_SHUTDOWN_CWGIN), initializer.getOptionByAlias(CWG_AUTO_RESTART),
                pinAoutputEn, pinApol, initializer.getOptionByAlias(CWG_AUTO_SHUTDOWN_STATE_AC),
                pinBoutputEn, pinBpol, initializer.getOptionByAlias(CWG_AUTO_SHUTDOWN_STATE_BD),
                pinCoutputEn, pinCpol, pinDoutputEn, pinDpol,
                initializer.getOptionByAlias(CWG_DB_RISING_COUNTS), initializer.getOptionByAlias(CWG_DB_FALLING_COUNTS),
                initializer.getAdditionalSettingOption(RISING_DB_MIN), initializer.getAdditionalSettingOption(RISING_DB_MAX),
                initializer.getAdditionalSettingOption(FALLING_DB_MIN), initializer.getAdditionalSettingOption(FALLING_DB_MAX),
                strAEn, strAData, strBEn, strBData, strCEn, strCData, strDEn, strDData
                );
    }

    /**
     * The viewer
     * @return  the current viewer
     */
    public ModeContainer getViewer() {
        // Returns null until enableMode has run and again after cleanUp.
        return viewer;
    }

    /**
     * enableMode
     */
    public void enableMode() {
        // Prepares the mode for display. It ensures at least one initializer exists and selects
        // the first. It builds the viewer from the module's settings, with absent output-enable
        // settings passed as null. It then resolves the input source into comparator or PWM needs
        // and raises or clears the pin alerts. Finally it registers itself as the viewer's
        // listener and draws the selected initializer.
        if (model.getInitializers().isEmpty()) {
            addNewInitializer("Initialize");
        }
        // Index 0 is selected even when initializers were reloaded, so the first one is always
        // shown on enable.
        model.setSelectedInitializer(0);
        ModuleData data = super.getModuleData();
        
        //check if CWGOEx is available
        Setting pinAoutputEn = null;
        if(data.containsSettingByAlias(PIN_A_OUTPUT_ENABLE))
            pinAoutputEn = data.getSettingByAlias(PIN_A_OUTPUT_ENABLE);
        Setting pinBoutputEn = null;
        if(data.containsSettingByAlias(PIN_B_OUTPUT_ENABLE))
            pinBoutputEn = data.getSettingByAlias(PIN_B_OUTPUT_ENABLE);
        Setting pinCoutputEn = null;
        if(data.containsSettingByAlias(PIN_C_OUTPUT_ENABLE))
            pinCoutputEn = data.getSettingByAlias(PIN_C_OUTPUT_ENABLE);
        Setting pinDoutputEn = null;
        if(data.containsSettingByAlias(PIN_D_OUTPUT_ENABLE))
            pinDoutputEn = data.getSettingByAlias(PIN_D_OUTPUT_ENABLE);
        
        // The viewer must exist before the enableComparator and enablePin calls below, which all
        // go through it.
        viewer = new Cwgv1CwgModeViewer(model.getInitializers(),
        data.getSettingByAlias(CWG_INPUT_SRC),
        data.getSettingByAlias(CWG_OUTPUT_MODE),
        data.getSettingByAlias(CWG_AUTO_SHUTDOWN_STATE_AC),
        data.getSettingByAlias(CWG_AUTO_SHUTDOWN_STATE_BD), 
        pinAoutputEn, pinBoutputEn, pinCoutputEn, pinDoutputEn,
        data.getSettingByAlias(CWG_DB_RISING_COUNTS),
        data.getSettingByAlias(CWG_DB_FALLING_COUNTS));
        // if module clock is HFINTOSC clock is the oscillator frequency
        String clkSrc = model.getSelectedInitializer().getOptionByAlias(CWG_CLK_SRC);
        double clock;
        if (clkSrc.equals(CWG_CLK_SRC_HFINTOSC)){
            clock = CLOCK_HFINTOSC;
        }
        
        //use the FOSC clock
        else{
            clock = PCGManager.getManager().getClockFrequency(); 
        }
        String defaultInputSignal = model.getSelectedInitializer().getOptionByAlias(CWG_INPUT_SRC);
        // A selected input source of "reserved" is replaced by the option listed right after
        // "reserved" in the setting's options. That replacement is written back to the selected
        // initializer.
        if (defaultInputSignal.equals("reserved")){
            
            Setting cwgIn = data.getSettingByAlias(CWG_INPUT_SRC);
            Iterator<Option> options = cwgIn.getOptionsIterator();
            Option optionToFind;
            // This loop requires "reserved" to be among the options; if it is not, the iterator
            // runs out and next() throws NoSuchElementException. When "reserved" is the last
            // option, nothing is replaced.
            do{
                optionToFind = options.next();
            }
            while(!optionToFind.getName().equals("reserved"));
            if(options.hasNext()){
                String option = options.next().getName();
                // The checks run in the order C2 output, C1 output, PWM1 output. Each one requests
                // its helper module only when this mode does not already use it, so repeated
                // enables do not request it twice.
                if(option.contains("async_C2OUT")){
                    if(!usesModule("CMP2")) requestModule("CMP2", null, this);
                    viewer.enableComparator1(true);
                    viewer.enableComparator2(true);
                    hasComparator2 = true;
                    hasComparator1 = true;
                    model.getSelectedInitializer().setOptionByAlias(CWG_INPUT_SRC, "async_C2OUT");
                }
                else if(option.contains("async_C1OUT")){
                    if(!usesModule("CMP1")) requestModule("CMP1", null, this);
                    viewer.enableComparator1(true);
                    viewer.enableComparator2(false);
                    hasComparator2 = false;
                    hasComparator1 = true;
                    model.getSelectedInitializer().setOptionByAlias(CWG_INPUT_SRC, "async_C1OUT");
                }
                else if (option.contains("PWM1OUT")){
                    if(!usesModule("PWM1")) requestModule("PWM1", null, this);
                    viewer.enableComparator1(false);
                    viewer.enableComparator2(false);
                    hasComparator1 = false;
                    hasComparator2 = false;
                    model.getSelectedInitializer().setOptionByAlias(CWG_INPUT_SRC, "PWM1OUT");
                }
            }
        }
        else{
            // When a real source is already selected, only the comparator cases are handled, and
            // the flags keep their earlier values for any other source.
            if(defaultInputSignal.contains("async_C2OUT")){
                if(!usesModule("CMP2")) requestModule("CMP2", null, this);
                viewer.enableComparator1(true);
                viewer.enableComparator2(true);
                hasComparator2 = true;
                hasComparator1 = true;
            }
            else if(defaultInputSignal.contains("async_C1OUT")){
                if(!usesModule("CMP1")) requestModule("CMP1", null, this);
                viewer.enableComparator1(true);
                viewer.enableComparator2(false);
                hasComparator2 = false;
                hasComparator1 = true;
            }
        }
        // Only the selected initializer gets the refreshed hasComp value; other initializers keep
        // what they had.
        model.getSelectedInitializer().setAdditionalSetting(CWG_HAS_COMPARATORS, Boolean.toString(hasComparator1));
        
        // Computed from every initializer, not just the selected one.
        boolean pinIN = model.anyInitializerUsesByAlias(CWG_AUTO_SHUTDOWN_CWGIN,"enabled");
        // A pin alert is raised when some initializer enables that pin's output but the pin is not
        // held. In every other case, both of its alerts are cleared and its viewer control is
        // enabled, even when no initializer enables the output.
        if(hasOE && data.containsSettingByAlias(CWG_OUTPUT_ENABLE)){
            boolean pinA = model.anyInitializerUsesByAlias(PIN_A_OUTPUT_ENABLE,"enabled");
            boolean pinB = model.anyInitializerUsesByAlias(PIN_B_OUTPUT_ENABLE,"enabled");
            boolean pinC = model.anyInitializerUsesByAlias(PIN_C_OUTPUT_ENABLE,"enabled");
            boolean pinD = model.anyInitializerUsesByAlias(PIN_D_OUTPUT_ENABLE,"enabled");
            //set PIN ALERTS if necessary
            if(pinA && pinCWG1A == null) reportAlert(ALERT_ID_NO_CWG1A_PIN_SELECTED, ALERT_MESSAGE_NO_CWG1A_PIN_SELECTED);
            else {
                removeAlert(ALERT_ID_NO_CWG1A_PIN);
                removeAlert(ALERT_ID_NO_CWG1A_PIN_SELECTED);
                viewer.enablePinA(true);
            }
            if(pinB && pinCWG1B == null) reportAlert(ALERT_ID_NO_CWG1B_PIN_SELECTED, ALERT_MESSAGE_NO_CWG1B_PIN_SELECTED);
            else {
                removeAlert(ALERT_ID_NO_CWG1B_PIN);
                removeAlert(ALERT_ID_NO_CWG1B_PIN_SELECTED);
                viewer.enablePinB(true);
            }
            if(pinC && pinCWG1C == null) reportAlert(ALERT_ID_NO_CWG1C_PIN_SELECTED, ALERT_MESSAGE_NO_CWG1C_PIN_SELECTED);
            else {
                removeAlert(ALERT_ID_NO_CWG1C_PIN);
                removeAlert(ALERT_ID_NO_CWG1C_PIN_SELECTED);
                viewer.enablePinC(true);
            }
            if(pinD && pinCWG1D == null) reportAlert(ALERT_ID_NO_CWG1D_PIN_SELECTED, ALERT_MESSAGE_NO_CWG1D_PIN_SELECTED);
            else {
                removeAlert(ALERT_ID_NO_CWG1D_PIN);
                removeAlert(ALERT_ID_NO_CWG1D_PIN_SELECTED);
                viewer.enablePinD(true);
            }
        }
        
        if(pinIN && pinCWG1IN == null){
        }
        // Registered after the setup above, so the enableComparator and enablePin calls made
        // during enable are not delivered to viewerChanged.
        viewer.addViewerListener(this);
        viewer.setName(super.getModuleName());
        
        // Draws the selected initializer only after the viewer has its listener and name.
        displayCurrentInitializerSettings();
    }

    /**
     * additionalActions
     */
    public void additionalActions() {
        // Subscribes to project events such as clock changes, which pcgSettingChanged handles, and
        // queues the module for generation.
        PCGManager.getManager().addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }

    /**
     * cleanUp
     */
    public void cleanUp() {
        // Tears down in order: project listener, generate list, interrupts, viewer, model, then
        // every held pin. Each pin is released through the manager and its field cleared, so a
        // second call finds nothing to release.
        PCGManager.getManager().removePCGListener(this);
        removeFromGenerateList();
        removeAllInterrupts();
        // The viewer is detached from this listener before its own cleanup, so its teardown cannot
        // call back into viewerChanged.
        if (viewer != null) {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }
        if (model != null) {
            model.cleanUp();
        }
        PCGManager manager = PCGManager.getManager();
        if (pinCWG1A!=null){
            manager.releasePin(pinCWG1A);
            pinCWG1A =null;
        }
        if (pinCWG1B!=null){
            manager.releasePin(pinCWG1B);
            pinCWG1B =null;
        }
        if (pinCWG1C!=null){
            manager.releasePin(pinCWG1C);
            pinCWG1C =null;
        }
        if (pinCWG1D!=null){
            manager.releasePin(pinCWG1D);
            pinCWG1D =null;
        }
        if (pinCWG1IN!=null){
            manager.releasePin(pinCWG1IN);
            pinCWG1IN =null;
        }
    }

    /**
     * getSaveConfiguration
     *
     * @return
     */
    public SaveConfigurationData getSaveConfiguration() {
        // Saves every initializer, the bridge flag as "true" or "false", the pin save property,
        // and each held pin, in the order A, B, C, D, IN. Pins that are null are left out.
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        retVal.addSetting(CWG_BRIDGE_EN, Boolean.toString(model.getBridgeEnabled()));
        // Pins are saved with "auto" as the pin save property. The false argument on each saved
        // pin is passed on to SaveConfigurationData.
        retVal.setSaveProperty("mcc.save.pin", "auto");
        
        if (pinCWG1A != null){
            retVal.addUsedPin(pinCWG1A, false);
        }
        if (pinCWG1B != null){
            retVal.addUsedPin(pinCWG1B, false);
        }
        if (pinCWG1C != null){
            retVal.addUsedPin(pinCWG1C, false);
        }
        if (pinCWG1D != null){
            retVal.addUsedPin(pinCWG1D, false);
        }
        if (pinCWG1IN != null){
            retVal.addUsedPin(pinCWG1IN, false);
        }
        return retVal;
    }

    /**
     * codeGenerationSuccessful
     */
    public void codeGenerationSuccessful() {
        // A successful run takes the module off the generate list, until viewerChanged sees a
        // later edit.
        removeFromGenerateList();
        codeGenerated = true;
    }

    /**
     * codeGenerationFailed
     */
    public void codeGenerationFailed() {
        // A failed run keeps the module queued, so the next generation retries it.
        addToGenerateList();
        codeGenerated = false;
    }

    /**
     * getDataModel
     *
     * @return
     */
    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    /**
     * reloadConfiguration
     *
     * @param data
     * @return
     */
    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        // Rebuilds the saved initializers, then reclaims the saved pins, and always returns null.
        // Each initializer gets every register of the module, then its saved options are copied by
        // setting name. Only initializers on the FOSC clock get their dead-band additional
        // settings recomputed here.
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        ModuleData moduleData = super.getModuleData();    

        //add reloaded initializers
        while(initializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            // Each reloaded initializer is appended after any initializers already in the model.
            Initializer init = new Initializer(next.getName());
            init.setComment(next.getComment());
            Iterator<Register> registersIterator = moduleData.getRegistersIterator();
            
            // Registers must be added before the options, because setOption applies to the
            // register interfaces held by the initializer.
            while (registersIterator.hasNext()) {
            init.add(registersIterator.next().getRegisterInterface());
            }
            
            Iterator<String> settings = next.getSettings();
            
            while(settings.hasNext()) {
                String settingName = settings.next();
                init.setOption(settingName, next.getOption(settingName));
            }
            //recalculate the additional settings
            String clkSrc = init.getOptionByAlias(CWG_CLK_SRC);
                // The project clock is read inside the loop, so every FOSC initializer uses the
                // current project clock, not the clock that was saved.
                if(clkSrc.equals(CWG_CLK_SRC_FOSC)){
                    double clock = PCGManager.getManager().getClockFrequency();

                    String dbUncertainty = getDoubleToStringTime(getDBPeriod(clock));
                    init.setAdditionalSetting(CWG_DEAD_BAND_UNCERTAINTY, dbUncertainty);
                    String option = init.getOptionByAlias(CWG_DB_RISING_COUNTS);
                    // A count option is parsed from its text before the first '_', cut again at
                    // the first 't' unless that text is "0". A value shaped like 12tx_y therefore
                    // gives 12, and 0_y gives 0. An option without '_' makes substring throw
                    // StringIndexOutOfBoundsException, and non-digit text makes parseInt throw
                    // NumberFormatException.
                    option = option.substring(0, option.indexOf('_'));
                    if(!option.equals("0"))option = option.substring(0, option.indexOf('t'));
                    int counts = Integer.parseInt(option);
                    
                    String time = getDoubleToStringTime(getDBTime(clock, counts));
                    init.setAdditionalSetting(RISING_DB_MIN, time);
                    // The maximum is one count more than the minimum; for example, 5 counts at 16
                    // MHz give 312.5 ns and 375.0 ns.
                    time = getDoubleToStringTime(getDBTime(clock, counts + 1));
                    init.setAdditionalSetting(RISING_DB_MAX, time);
                    
                    
                    option = init.getOptionByAlias(CWG_DB_FALLING_COUNTS);
                    option = option.substring(0, option.indexOf('_'));
                    if(!option.equals("0"))option = option.substring(0, option.indexOf('t'));
                    counts = Integer.parseInt(option);
                    
                    time = getDoubleToStringTime(getDBTime(clock, counts));
                    init.setAdditionalSetting(FALLING_DB_MIN, time);
                    time = getDoubleToStringTime(getDBTime(clock, counts + 1));
                    init.setAdditionalSetting(FALLING_DB_MAX, time);
                }
            model.addInitializer(init);
        }
        
        Iterator<ReloadModuleData.ReloadedPin> iterator = data.getReloadedPinsIterator();
        String pinA, pinB, pinC, pinD, pinIN;
        // Function names come from the model's instance number; for instance "1" they are CWG1A,
        // CWG1B, CWG1C, CWG1D and CWG1IN. Only saved pins with these exact function names are
        // reclaimed.
        pinA = ("CWG" + model.getInstanceNumber() + "A");
        pinB = ("CWG" + model.getInstanceNumber() + "B");
        pinC = ("CWG" + model.getInstanceNumber() + "C");
        pinD = ("CWG" + model.getInstanceNumber() + "D");
        pinIN = "CWG" + model.getInstanceNumber() + "IN";
        
        Pin pin;
        ReloadModuleData.ReloadedPin rPin;
        while(iterator.hasNext()){
            rPin = iterator.next();
            if(rPin.getFunction().equals(pinA)){
                // A saved output pin is claimed only if the manager reports it available.
                // Otherwise the "already used" alert for that pin is raised and the field stays as
                // it was.
                if(PCGManager.getManager().isPinAvailable(pinA, moduleBase)){
                    pin = PCGManager.getManager().requestPin(pinA, moduleBase);
                    setCWG1APin(pin, pinA);
                } 
                else reportAlert(ALERT_ID_NO_CWG1A_PIN, ALERT_MESSAGE_NO_CWG1A_PIN);
            }
            else if(rPin.getFunction().equals(pinB)){
                if(PCGManager.getManager().isPinAvailable(pinB, moduleBase)){
                    pin = PCGManager.getManager().requestPin(pinB, moduleBase);
                    setCWG1BPin(pin, pinB);
                } 
                else reportAlert(ALERT_ID_NO_CWG1B_PIN, ALERT_MESSAGE_NO_CWG1B_PIN);
            }
            else if(rPin.getFunction().equals(pinC)){
                if(PCGManager.getManager().isPinAvailable(pinC, moduleBase)){
                    pin = PCGManager.getManager().requestPin(pinC, moduleBase);
                    setCWG1CPin(pin, pinC);
                } 
                else reportAlert(ALERT_ID_NO_CWG1C_PIN, ALERT_MESSAGE_NO_CWG1C_PIN);
            }
            else if(rPin.getFunction().equals(pinD)){
                if(PCGManager.getManager().isPinAvailable(pinD, moduleBase)){
                    pin = PCGManager.getManager().requestPin(pinD, moduleBase);
                    setCWG1DPin(pin, pinD);
                } 
                else reportAlert(ALERT_ID_NO_CWG1D_PIN, ALERT_MESSAGE_NO_CWG1D_PIN);
            }       
            else if(rPin.getFunction().equals(pinIN)){
                // An unavailable IN pin is skipped without any alert.
                if(PCGManager.getManager().isPinAvailable(pinIN, moduleBase)){
                    pin = PCGManager.getManager().requestPin(pinIN, moduleBase);
                    setCWG1INPin(pin, pinIN);
                } 
            }
        }
        return null;
    }

    /**
     * getCTemplate
     *
     * @return
     */
    public String getCTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/cwg/v1/cwg/templates/template_c.c";
    }

    /**
     * getHTemplate
     *
     * @return
     */
    public String getHTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/cwg/v1/cwg/templates/template_h.h";
    }

    /**
     * PCG settingChanged
     * 
     * @param evt
     * 
     */
    public void pcgSettingChanged(PCGEvent evt) {
        // Reacts only to "clockChanged" events. For each initializer on the FOSC source, it
        // recomputes the period and the rising and falling minimum and maximum times from the new
        // project clock, then pushes that initializer to the viewer at its own index. Initializers
        // on HFINTOSC are left as they are, because their clock is fixed.
        if (evt.getEventType().equals("clockChanged")) {
            
            List<Initializer> initializers = model.getInitializers();
            
            for (int i=0; i<initializers.size(); i++) {

                Initializer init = initializers.get(i);
                String clkSrc = init.getOptionByAlias(CWG_CLK_SRC);
                // Each initializer is recomputed and redrawn, not only the selected one; the
                // viewer gets the list index i for each.
                if(clkSrc.equals(CWG_CLK_SRC_FOSC)){
                    double clock = PCGManager.getManager().getClockFrequency();

                    String dbUncertainty = getDoubleToStringTime(getDBPeriod(clock));
                    init.setAdditionalSetting(CWG_DEAD_BAND_UNCERTAINTY, dbUncertainty);
                    String option = init.getOptionByAlias(CWG_DB_RISING_COUNTS);
                    option = option.substring(0, option.indexOf('_'));
                    if(!option.equals("0"))option = option.substring(0, option.indexOf('t'));
                    int counts = Integer.parseInt(option);
                    
                    String time = getDoubleToStringTime(getDBTime(clock, counts));
                    init.setAdditionalSetting(RISING_DB_MIN, time);
                    time = getDoubleToStringTime(getDBTime(clock, counts + 1));
                    init.setAdditionalSetting(RISING_DB_MAX, time);
                    
                    
                    option = init.getOptionByAlias(CWG_DB_FALLING_COUNTS);
                    option = option.substring(0, option.indexOf('_'));
                    if(!option.equals("0"))option = option.substring(0, option.indexOf('t'));
                    counts = Integer.parseInt(option);
                    
                    time = getDoubleToStringTime(getDBTime(clock, counts));
                    init.setAdditionalSetting(FALLING_DB_MIN, time);
                    time = getDoubleToStringTime(getDBTime(clock, counts + 1));
                    init.setAdditionalSetting(FALLING_DB_MAX, time);
                    
    
                    
                    
                    
                    // The rest of this block gathers the same options as
                    // displayCurrentInitializerSettings, with the same null rules, so both calls
                    // must keep the viewer's argument order in step.
                    ModuleData data = super.getModuleData();
                    String compOption1 = null;
                    String compOption2 = null;
                    if(hasComparator1)
                        compOption1 = init.getOptionByAlias(CWG_AUTO_SHUTDOWN_CMP1);
                    if(hasComparator2)
                        compOption2 = init.getOptionByAlias(CWG_AUTO_SHUTDOWN_CMP2);
                    if(data.containsSettingByAlias(CWG_AUTO_SHUTDOWN_CMP1))
                        compOption1 = init.getOptionByAlias(CWG_AUTO_SHUTDOWN_CMP1);
                    if(data.containsSettingByAlias(CWG_AUTO_SHUTDOWN_CMP2))
                        compOption2 = init.getOptionByAlias(CWG_AUTO_SHUTDOWN_CMP2);
                    
                    //check if the CWGOEx settings exist
                    String pinAoutputEn = null;
                    String pinBoutputEn = null;
                    String pinCoutputEn = null;
                    String pinDoutputEn = null;
                    if(hasOE){
                        if(data.containsSettingByAlias(PIN_A_OUTPUT_ENABLE)){
                            pinAoutputEn = init.getOptionByAlias(PIN_A_OUTPUT_ENABLE);
                        }
                        if(data.containsSettingByAlias(PIN_B_OUTPUT_ENABLE)){
                            pinBoutputEn = init.getOptionByAlias(PIN_B_OUTPUT_ENABLE);
                        }
                        if(data.containsSettingByAlias(PIN_C_OUTPUT_ENABLE)){
                            pinCoutputEn = init.getOptionByAlias(PIN_C_OUTPUT_ENABLE);
                        }
                        if(data.containsSettingByAlias(PIN_D_OUTPUT_ENABLE)){
                            pinDoutputEn = init.getOptionByAlias(PIN_D_OUTPUT_ENABLE);
                        }
                    }
                    //check if pinpol settings exist
                    String pinApol = null, pinBpol = null, pinCpol = null, pinDpol = null;
                    if(data.containsSettingByAlias(PIN_A_POLARITY))
                        pinApol = init.getOptionByAlias(PIN_A_POLARITY);
                    if(data.containsSettingByAlias(PIN_B_POLARITY))
                        pinBpol = init.getOptionByAlias(PIN_B_POLARITY);
                    if(data.containsSettingByAlias(PIN_C_POLARITY))
                        pinCpol = init.getOptionByAlias(PIN_C_POLARITY);
                    if(data.containsSettingByAlias(PIN_D_POLARITY))
                        pinDpol = init.getOptionByAlias(PIN_D_POLARITY);
                    
                    //check if the data steering output settings exist
                    String strAEn = null, strBEn = null, strCEn = null, strDEn = null;
                    if(data.containsSettingByAlias(CWG_STEERING_EN_A))
                        strAEn = init.getOptionByAlias(CWG_STEERING_EN_A);
                    if(data.containsSettingByAlias(CWG_STEERING_EN_B))
                        strBEn = init.getOptionByAlias(CWG_STEERING_EN_B);
                    if(data.containsSettingByAlias(CWG_STEERING_EN_C))
                        strCEn = init.getOptionByAlias(CWG_STEERING_EN_C);
                    if(data.containsSettingByAlias(CWG_STEERING_EN_D))
                        strDEn = init.getOptionByAlias(CWG_STEERING_EN_D);

                    //check if the data steering data settings exist
                    String strAData = null, strBData = null, strCData = null, strDData = null;
                    if(data.containsSettingByAlias(CWG_STEERING_DATA_A))
                        strAData = init.getOptionByAlias(CWG_STEERING_DATA_A);
                    if(data.containsSettingByAlias(CWG_STEERING_DATA_B))
                        strBData = init.getOptionByAlias(CWG_STEERING_DATA_B);
                    if(data.containsSettingByAlias(CWG_STEERING_DATA_C))
                        strCData = init.getOptionByAlias(CWG_STEERING_DATA_C);
                    if(data.containsSettingByAlias(CWG_STEERING_DATA_D))
                        strDData = init.getOptionByAlias(CWG_STEERING_DATA_D);
                    
                    
                    viewer.displayCurrentInitializerSettings(i, 
                        init.getOptionByAlias(CWG_ENABLE),init.getOptionByAlias(CWG_CLK_SRC),init.getAdditionalSettingOption(CWG_DEAD_BAND_UNCERTAINTY),
                        init.getOptionByAlias(CWG_INPUT_SRC), init.getOptionByAlias(CWG_OUTPUT_MODE), 
                        compOption1,compOption2, init.getOptionByAlias(CWG_AUTO_SHUTDOWN_TMR2), init.getOptionByAlias(CWG_AUTO_SHUTDOWN_TMR4), init.getOptionByAlias(CWG_AUTO_SHUTDOWN_TMR6), init.getOptionByAlias(CWG_AUTO_SHUTDOWN_CWGIN), init.getOptionByAlias(CWG_AUTO_RESTART),
                        pinAoutputEn, pinApol, init.getOptionByAlias(CWG_AUTO_SHUTDOWN_STATE_AC),
                        pinBoutputEn, pinBpol, init.getOptionByAlias(CWG_AUTO_SHUTDOWN_STATE_BD),
                        pinCoutputEn, pinCpol, pinDoutputEn, pinDpol,
                        init.getOptionByAlias(CWG_DB_RISING_COUNTS), init.getOptionByAlias(CWG_DB_FALLING_COUNTS),
                        init.getAdditionalSettingOption(RISING_DB_MIN), init.getAdditionalSettingOption(RISING_DB_MAX),
                        init.getAdditionalSettingOption(FALLING_DB_MIN), init.getAdditionalSettingOption(FALLING_DB_MAX),
                        strAEn, strAData, strBEn, strBData, strCEn, strCData, strDEn, strDData
                        );
                }
            }
            // The module is queued and focused only when at least one initializer follows the
            // project clock, since only those outputs changed.
            if(model.anyInitializerUsesByAlias(CWG_CLK_SRC, CWG_CLK_SRC_FOSC)){
                addToGenerateList();
                needsFocus();
            }
        }
    }

    /**
     * PCG viewerChanged
     * @param ve 
     */
    public void viewerChanged(ViewerEvent ve) {
        
        // Entry point for viewer events. "action" events manage initializers and "setting" events
        // change options. Any other type only triggers the redraw at the end, which requires a
        // non-null viewer.
        String property = ve.getProperty().toString();
        String type = ve.getType();
        
        if (type.equals("action")) {
            viewerAction(ve);
        } else if (type.equals("setting")) {
            viewerSetting(ve);
        }
        
        // Switching the selected initializer alone does not mark generated code as stale; every
        // other event after a successful generation does, and requeues the module.
        if (codeGenerated == true && property.equals("initializerChanged") != true) {
            codeGenerated = false;
            addToGenerateList();
        }
        
        // Redraws after every event, so derived values and the bridge flag shown on screen follow
        // the change just applied.
        displayCurrentInitializerSettings();
    }

    /**
     * viewerAction
     * @param ve 
     */
    private void viewerAction(ViewerEvent ve) {
        // Maps action names to model operations on the initializer list or the selected
        // initializer; unknown names do nothing.
        String property = ve.getProperty().toString();
        if (property.equals("addInitializer")) {
            // Ensure new initializer name is unique:
            addNewInitializer(Initializer.getInitializerUniqueName("InitializeNew", model.getInitializers()));
        } else if (property.equals("removeInit")) {
            // After a removal, viewerChanged redraws whichever initializer the model then reports
            // as selected.
            model.removeSelectedInitializer();
        } else if (property.equals("initializerChanged")) {
            // The event value must be an Integer index; any other type makes this cast throw
            // ClassCastException.
            int selectedInitializerIndex = (Integer)ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
        } else if (property.equals("initializerNameChanged")) {
            model.setSelectedInitializerName(ve.getValue().toString());
        }else if (property.equals("initializerComment")) {
            model.setSelectedInitializerComment(ve.getValue().toString());
        }
    }

    /**
     * viewerSetting
     * @param ve 
     */
    private void viewerSetting(ViewerEvent ve) {
        // Applies one option change to the selected initializer. Branches run before the option is
        // stored at the end, so while they run the selected initializer still holds the previous
        // value, and count branches use the new value from the event. Several branches request or
        // release helper modules and pins, releasing only when no other initializer still uses
        // them.
        String property = ve.getProperty();
        String option = ve.getValue().toString();
        
        // On a clock-source change, the period and all four dead-band times are recomputed with
        // the new clock. The counts are read from the selected initializer, and both the model and
        // the viewer are updated.
        if(property.equals(CWG_CLK_SRC)){
            double clock;
            if(option.equals(CWG_CLK_SRC_HFINTOSC))
                clock = CLOCK_HFINTOSC;
            else clock = PCGManager.getManager().getClockFrequency();
            
            viewer.setDBUncertainty(getDoubleToStringTime(getDBPeriod(clock)));
            
            String dbUncertainty = getDoubleToStringTime(getDBPeriod(clock));
            model.getSelectedInitializer().setAdditionalSetting(CWG_DEAD_BAND_UNCERTAINTY, dbUncertainty);
            // The counts here are the initializer's current rising and falling options, parsed
            // with the same prefix-and-'t' rule as reloadConfiguration.
            String countsOption = model.getSelectedInitializer().getOptionByAlias(CWG_DB_RISING_COUNTS);
            countsOption = countsOption.substring(0, countsOption.indexOf('_'));
            if(!countsOption.equals("0"))countsOption = countsOption.substring(0, countsOption.indexOf('t'));
            int counts = Integer.parseInt(countsOption);
            
            String time = getDoubleToStringTime(getDBTime(clock, counts));
            model.getSelectedInitializer().setAdditionalSetting(RISING_DB_MIN, time);
            viewer.setRisingMinDB(time);
            time = getDoubleToStringTime(getDBTime(clock, counts+1));
            model.getSelectedInitializer().setAdditionalSetting(RISING_DB_MAX, time);
            viewer.setRisingMaxDB(time);
            
            
            countsOption = model.getSelectedInitializer().getOptionByAlias(CWG_DB_FALLING_COUNTS);
            countsOption = countsOption.substring(0, countsOption.indexOf('_'));
            if(!countsOption.equals("0"))countsOption = countsOption.substring(0, countsOption.indexOf('t'));
            counts = Integer.parseInt(countsOption);
            
            time = getDoubleToStringTime(getDBTime(clock, counts));
            model.getSelectedInitializer().setAdditionalSetting(FALLING_DB_MIN, time);
            viewer.setFallingMinDB(time);
            time = getDoubleToStringTime(getDBTime(clock, counts+1));
            model.getSelectedInitializer().setAdditionalSetting(FALLING_DB_MAX, time);
            viewer.setFallingMaxDB(time);
        }
        // On a rising-count change, the clock comes from the stored clock source, which this event
        // did not change. The count comes from the new option; for example, 2 counts on HFINTOSC
        // give 125.0 ns and 187.5 ns.
        if(property.equals(CWG_DB_RISING_COUNTS)){
            String clockOption = model.getSelectedInitializer().getOptionByAlias(CWG_CLK_SRC);
            double clock;
            if(clockOption.equals(CWG_CLK_SRC_HFINTOSC))
                clock = CLOCK_HFINTOSC;
            else clock = PCGManager.getManager().getClockFrequency();
            
            // The value parsed here is the new option from the event, since the initializer still
            // holds the old count.
            String optionNo = option;
            optionNo = optionNo.substring(0, optionNo.indexOf('_'));
            if(!optionNo.equals("0"))optionNo = optionNo.substring(0, optionNo.indexOf('t'));
            int counts = Integer.parseInt(optionNo);
            
            String time = getDoubleToStringTime(getDBTime(clock, counts));
            model.getSelectedInitializer().setAdditionalSetting(RISING_DB_MIN, time);
            viewer.setRisingMinDB(time);
            time = getDoubleToStringTime(getDBTime(clock, counts+1));
            model.getSelectedInitializer().setAdditionalSetting(RISING_DB_MAX, time);
            viewer.setRisingMaxDB(time);
        }
        
        if(property.equals(CWG_DB_FALLING_COUNTS)){
            String clockOption = model.getSelectedInitializer().getOptionByAlias(CWG_CLK_SRC);
            double clock;
            if(clockOption.equals(CWG_CLK_SRC_HFINTOSC))
                clock = CLOCK_HFINTOSC;
            else clock = PCGManager.getManager().getClockFrequency();
            
            String optionNo = option;
            optionNo = optionNo.substring(0, optionNo.indexOf('_'));
            if(!optionNo.equals("0"))optionNo = optionNo.substring(0, optionNo.indexOf('t'));
            int counts = Integer.parseInt(optionNo);
            
            String time = getDoubleToStringTime(getDBTime(clock, counts));
            model.getSelectedInitializer().setAdditionalSetting(FALLING_DB_MIN, time);
            viewer.setFallingMinDB(time);
            time = getDoubleToStringTime(getDBTime(clock, counts+1));
            model.getSelectedInitializer().setAdditionalSetting(FALLING_DB_MAX, time);
            viewer.setFallingMaxDB(time);
        }
    
        // Enabling a comparator auto-shutdown requests its comparator module. Disabling it
        // releases the module only if no other initializer enables that shutdown source and no
        // initializer selects the matching synchronous comparator output as its input.
        if(property.equals(CWG_AUTO_SHUTDOWN_CMP1)){
            if(option.equals("enabled")){
                //request CMP1 module
                if (!usesModule("CMP1")) requestModule("CMP1", null, this);
            }
            else{
                // The selected initializer is excluded because it still holds "enabled" until the
                // update at the end of this method.
                if(!model.anyInitializerExceptSelectedUsesByAlias(CWG_AUTO_SHUTDOWN_CMP1, "enabled")){
                    if(model.anyInitializerUsesByAlias(CWG_INPUT_SRC, "C1_OUT_SYNC") == false)
                        releaseModule("CMP1", this);
                }
            }
        }
        
        if(property.equals(CWG_AUTO_SHUTDOWN_CMP2)){
            if(option.equals("enabled")){
                //request CMP2 module
                if (!usesModule("CMP2")) requestModule("CMP2", null, this);
            }
            else{
                if(!model.anyInitializerExceptSelectedUsesByAlias(CWG_AUTO_SHUTDOWN_CMP2, "enabled")){
                    if(model.anyInitializerUsesByAlias(CWG_INPUT_SRC, "C2_OUT_SYNC") == false)
                        releaseModule("CMP2", this);
                }
            }
        }
        
         // Timer shutdown sources follow the same request and release rule as the comparators, but
         // without the input-source check.
         if(property.equals(CWG_AUTO_SHUTDOWN_TMR2)){
            if(option.equals("enabled")){
                //request TMR2 module
                if (!usesModule("TMR2")) requestModule("TMR2", null, this);
            }
            else{
                if(!model.anyInitializerExceptSelectedUsesByAlias(CWG_AUTO_SHUTDOWN_TMR2, "enabled")){
                    releaseModule("TMR2", this);
                }
            }
        }
         
         if(property.equals(CWG_AUTO_SHUTDOWN_TMR4)){
            if(option.equals("enabled")){
                //request TMR4 module
                if (!usesModule("TMR4")) requestModule("TMR4", null, this);
            }
            else{
                if(!model.anyInitializerExceptSelectedUsesByAlias(CWG_AUTO_SHUTDOWN_TMR4, "enabled")){
                    releaseModule("TMR4", this);
                }
            }
        }
         
         if(property.equals(CWG_AUTO_SHUTDOWN_TMR6)){
            if(option.equals("enabled")){
                //request TMR6 module
                if (!usesModule("TMR6")) requestModule("TMR6", null, this);
            }
            else{
                if(!model.anyInitializerExceptSelectedUsesByAlias(CWG_AUTO_SHUTDOWN_TMR6, "enabled")){
                    releaseModule("TMR6", this);
                }
            }
         }
         
         // Any output mode whose name contains "bridge" counts as a bridge mode.
         if(property.equals(CWG_OUTPUT_MODE)){
            if(option.contains("bridge")){
                model.setBridgeEnabled(true);
            }
            else
                model.setBridgeEnabled(false);
         }
         
         // Enabling CWGIN auto-shutdown claims the fixed-name CWG1IN pin if none is held and it is
         // available. Disabling it releases the held pin only when no other initializer enables
         // that shutdown source.
         if(property.equals(CWG_AUTO_SHUTDOWN_CWGIN)){
             if(option.equals("enabled")){
                if(pinCWG1IN == null){
                    if(PCGManager.getManager().isPinAvailable("CWG1IN",  moduleBase)){
                        Pin pin = PCGManager.getManager().requestPin("CWG1IN", moduleBase);
                        setCWG1INPin(pin, "CWG1IN");
                        // Unless we add the 2nd initializer to this test, it assures the user
                        // that the pin has been allocated:
                        removeAlert(ALERT_ID_NO_CWG1IN_PIN_SELECTED);
                    }
                }
            }
            else{
                 if(!model.anyInitializerExceptSelectedUses(CWG_AUTO_SHUTDOWN_CWGIN, "enabled")){
                    PCGManager.getManager().releasePin(pinCWG1IN);
                    pinCWG1IN = null;
                }
             }
         }
         
         // Choosing CWG1IN as the input source turns off CWGIN auto-shutdown in the selected
         // initializer, then makes sure the pin is claimed or configured as an input.
         if(property.equals(CWG_INPUT_SRC) && option.equals("CWG1IN")){
            model.updateSelectedInitializerByAlias(CWG_AUTO_SHUTDOWN_CWGIN, "disabled");
            if(pinCWG1IN == null){
                if(PCGManager.getManager().isPinAvailable("CWG1IN",  moduleBase)){
                    Pin pin = PCGManager.getManager().requestPin("CWG1IN", moduleBase);
                    setCWG1INPin(pin, "CWG1IN");
                }
            }
            else{        
                 // The pin already held stays claimed, since the input source now needs it.
                 setCWG1INPin(pinCWG1IN, "CWG1IN");
            }
         }
         
         // Output-enable edits are handled only when the module has output enable. Enabling a pin
         // claims its fixed-name pin, clearing alerts on success or raising "already used" on
         // failure. Disabling it releases the pin and raises "not assigned", but only when no
         // other initializer still enables that output.
         if(hasOE){
            if(property.equals(PIN_A_OUTPUT_ENABLE)){
                if(option.equals("enabled")){
                    if(pinCWG1A == null){
                        if(PCGManager.getManager().isPinAvailable("CWG1A",  moduleBase)){
                            Pin pin = PCGManager.getManager().requestPin("CWG1A", moduleBase);
                            setCWG1APin(pin, "CWG1A");
                            removeAlert(ALERT_ID_NO_CWG1A_PIN);
                            removeAlert(ALERT_ID_NO_CWG1A_PIN_SELECTED);
                        }
                        else reportAlert(ALERT_ID_NO_CWG1A_PIN, ALERT_MESSAGE_NO_CWG1A_PIN);
                    }
                }
                else{
                    // The selected initializer is skipped because it still holds "enabled" at this
                    // point.
                    if(!model.anyInitializerExceptSelectedUses(PIN_A_OUTPUT_ENABLE, "enabled")){
                        PCGManager.getManager().releasePin(pinCWG1A);
                        pinCWG1A = null;
                        reportAlert(ALERT_ID_NO_CWG1A_PIN_SELECTED, ALERT_MESSAGE_NO_CWG1A_PIN_SELECTED);
                    }
                }
            }
            if(property.equals(PIN_B_OUTPUT_ENABLE)){
                if(option.equals("enabled")){
                    if(pinCWG1B == null){
                        if(PCGManager.getManager().isPinAvailable("CWG1B",  moduleBase)){
                            Pin pin = PCGManager.getManager().requestPin("CWG1B", moduleBase);
                            setCWG1BPin(pin, "CWG1B");
                            removeAlert(ALERT_ID_NO_CWG1B_PIN);
                            removeAlert(ALERT_ID_NO_CWG1B_PIN_SELECTED);
                        }
                        else reportAlert(ALERT_ID_NO_CWG1B_PIN, ALERT_MESSAGE_NO_CWG1B_PIN);
                    }
                }
                else{
                    if(!model.anyInitializerExceptSelectedUses(PIN_B_OUTPUT_ENABLE, "enabled")){
                        PCGManager.getManager().releasePin(pinCWG1B);
                        pinCWG1B = null;
                        reportAlert(ALERT_ID_NO_CWG1B_PIN_SELECTED, ALERT_MESSAGE_NO_CWG1B_PIN_SELECTED);
                    }
                }
            }
            if(property.equals(PIN_C_OUTPUT_ENABLE)){
                if(option.equals("enabled")){
                    if(pinCWG1C == null){
                        if(PCGManager.getManager().isPinAvailable("CWG1C",  moduleBase)){
                            Pin pin = PCGManager.getManager().requestPin("CWG1C", moduleBase);
                            setCWG1CPin(pin, "CWG1C");
                            removeAlert(ALERT_ID_NO_CWG1C_PIN);
                            removeAlert(ALERT_ID_NO_CWG1C_PIN_SELECTED);
                        }
                        else reportAlert(ALERT_ID_NO_CWG1C_PIN, ALERT_MESSAGE_NO_CWG1C_PIN);
                    }
                }
                else{
                    if(!model.anyInitializerExceptSelectedUses(PIN_C_OUTPUT_ENABLE, "enabled")){
                        PCGManager.getManager().releasePin(pinCWG1C);
                        pinCWG1C = null;
                        reportAlert(ALERT_ID_NO_CWG1C_PIN_SELECTED, ALERT_MESSAGE_NO_CWG1C_PIN_SELECTED);
                    }
                }
            }
            if(property.equals(PIN_D_OUTPUT_ENABLE)){
                if(option.equals("enabled")){
                    if(pinCWG1D == null){
                        if(PCGManager.getManager().isPinAvailable("CWG1D",  moduleBase)){
                            Pin pin = PCGManager.getManager().requestPin("CWG1D", moduleBase);
                            setCWG1DPin(pin, "CWG1D");
                            removeAlert(ALERT_ID_NO_CWG1D_PIN);
                            removeAlert(ALERT_ID_NO_CWG1D_PIN_SELECTED);
                        }
                        else reportAlert(ALERT_ID_NO_CWG1D_PIN, ALERT_MESSAGE_NO_CWG1D_PIN);
                    }
                }
                else{
                    if(!model.anyInitializerExceptSelectedUses(PIN_D_OUTPUT_ENABLE, "enabled")){
                        PCGManager.getManager().releasePin(pinCWG1D);
                        pinCWG1D = null;
                        reportAlert(ALERT_ID_NO_CWG1D_PIN_SELECTED, ALERT_MESSAGE_NO_CWG1D_PIN_SELECTED);
                    }
                }
            }
         }
        // The option is stored last, after the branches above have read the previous value from
        // the selected initializer.
        model.updateSelectedInitializerByAlias(property, option);
    }

    /**
     * PCG moduleChanged
     * 
     * @param me 
     */
    public void moduleChanged(ModuleEvent me) {}
    
    /**
     * setCWG1INPin
     * @param pin
     * @param pinName 
     */
    private void setCWG1INPin(Pin pin, String pinName) {
            // Records the pin as the held IN pin and configures it as a digital input with the
            // given custom name, starting value false and weak pull-up off.
            pinCWG1IN = pin;
            pinCWG1IN.setCustomName(pinName);
            pinCWG1IN.setDirection(Pin.INPUT);
            pinCWG1IN.setDigital(true);
            pinCWG1IN.setStartingValue(false);
            pinCWG1IN.enableWpu(false);
    }
    
    /**
     * setCWG1APin
     * @param pin
     * @param pinName 
     */
    private void setCWG1APin(Pin pin, String pinName) {
            // Records the pin as the held A pin and configures it as a digital output with the
            // given custom name, starting value false and weak pull-up off. The B, C and D setters
            // below do the same for their own fields.
            pinCWG1A = pin;
            pinCWG1A.setCustomName(pinName);
            pinCWG1A.setDirection(Pin.OUTPUT);
            pinCWG1A.setDigital(true);
            pinCWG1A.setStartingValue(false);
            pinCWG1A.enableWpu(false);
    }
    
    /**
     * setCWG1BPin
     * @param pin
     * @param pinName 
     */
    private void setCWG1BPin(Pin pin, String pinName) {
            // Same configuration as the A pin, stored in the B field.
            pinCWG1B = pin;
            pinCWG1B.setCustomName(pinName);
            pinCWG1B.setDirection(Pin.OUTPUT);
            pinCWG1B.setDigital(true);
            pinCWG1B.setStartingValue(false);
            pinCWG1B.enableWpu(false);
    }
    
    /**
     * setCWG1CPin
     * @param pin
     * @param pinName 
     */
    private void setCWG1CPin(Pin pin, String pinName) {
            // Same configuration as the A pin, stored in the C field.
            pinCWG1C = pin;
            pinCWG1C.setCustomName(pinName);
            pinCWG1C.setDirection(Pin.OUTPUT);
            pinCWG1C.setDigital(true);
            pinCWG1C.setStartingValue(false);
            pinCWG1C.enableWpu(false);
    }
    
    /**
     * setCWG1DPin
     * @param pin
     * @param pinName 
     */
    private void setCWG1DPin(Pin pin, String pinName) {
            // Same configuration as the A pin, stored in the D field.
            pinCWG1D = pin;
            pinCWG1D.setCustomName(pinName);
            pinCWG1D.setDirection(Pin.OUTPUT);
            pinCWG1D.setDigital(true);
            pinCWG1D.setStartingValue(false);
            pinCWG1D.enableWpu(false);
    }
    
    /**
     * Formats a time in seconds with a unit chosen by how many times it must be multiplied by ten
     * to reach at least 1. Zero steps gives seconds; 1 to 3 steps gives ms; 4 to 6 gives us; more
     * than 6 gives ns. For example, 0.5 s takes 1 step and prints "500.0 ms", 2e-6 s takes 6 steps
     * and prints "2.0 us", and 6.25e-8 s takes 8 steps and prints "62.5 ns".
     */
    public String getDoubleToStringTime(double time){      
        String returnValue;
        double time2 = time;
        int counter = 0;
        // Zero and negative times skip the loop and are forced into the nanosecond branch, so a
        // time of 0 prints "0.0 ns".
        if(time > 0){
            while(time2 < 1){
                    time2*=10;
                    counter++;
            }
        }
        else counter = 7;
        
        String units ;
         // Checked from largest step count down, so 7 or more steps land in ns before the us and
         // ms tests are reached.
         if (counter == 0){
             time = roundThreeDecimals(time);
             units = " s";
         }
         else if (counter > 6){
             time = roundThreeDecimals(time * 1000000000);
             units = " ns";
         }
         else if (counter > 3){
             time = roundThreeDecimals(time * 1000000);
             units = " us";
         }
         else {
             time = roundThreeDecimals(time * 1000);
             units = " ms";
         }

        // String concatenation of a double always shows at least one decimal, so whole values
        // print as, for example, "250.0 ns".
        returnValue = time+units;
        return returnValue; 
    }
    
    /**
     * Period in seconds of the given clock in Hz; for example, 16000000 gives 6.25e-8.
     */
    public double getDBPeriod(double clock){
         return 1/clock;
     }
     
     /**
      * Dead-band time for a number of clock counts; for example, 4 counts at 16 MHz give 2.5e-7 s.
      */
     public double getDBTime(double clock, int counts){
         return getDBPeriod(clock) * counts;
     }
     
     /**
      * Rounds to at most three decimals by formatting with the pattern #.### and parsing the text
      * back. For example, 31.25 stays 31.25 and 1/3 becomes 0.333, using DecimalFormat's default
      * half-even rounding.
      */
     private double roundThreeDecimals(double d) {
    	DecimalFormat df =  new DecimalFormat("#.###");
    	DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        // The separator is forced to '.' so that Double.valueOf can parse the formatted text under
        // locales that use a comma.
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        return Double.valueOf(df.format(d));
    }

}
