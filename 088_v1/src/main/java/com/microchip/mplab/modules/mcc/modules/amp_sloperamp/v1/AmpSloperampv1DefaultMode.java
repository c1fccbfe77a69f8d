/*
 * Configures the "Programmable Ramp Generator" module. It keeps a list of initializers (named
 * option sets) in a DefaultModuleModel and shows them in an AmpSloperampv1DefaultModeViewer. The
 * user's choices of voltage input and rising or falling timing source become requests and releases
 * of PRG pins and of other modules (DAC, FVR, PWM, comparator, CCP), with alerts where a chosen
 * pin is missing. Viewer events enter through viewerChanged and go to viewerAction or
 * viewerSetting; these adjust resources before the model is updated, then recheck that no
 * initializer has the same rising and falling source with equal polarity. enableMode builds the
 * viewer and must run before any viewer event. cleanUp removes listeners, the viewer and the model
 * and releases pins, and the slope rate in V/us is converted to and from a 5-bit ISET code.
 */
package com.microchip.mplab.modules.mcc.modules.amp_sloperamp.v1;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Iterator;

public class AmpSloperampv1DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {

    /**
     * Option and setting aliases used to read and write initializer options through
     * getOptionByAlias, setOptionByAlias and getSettingByAlias.
     */
    public static final String PRG_MODE = "PRGMODE";

    public static final String VOLTAGE_INPUT_SOURCE = "PRGINS";
    public static final String RAISING_TIMING_SOURCE = "PRGRTSS";
    public static final String FALLING_TIMING_SOURCE = "PRGFTSS";
    /**
     * Voltage input source option values; the source helpers match a selected value against these
     * with contains, so a value holding one of these strings selects that source.
     */
    public static final String VOLTAGE_SOURCE_PRG1IN0_OPA1OUT = "PRG1IN0/OPA1OUT";
    public static final String VOLTAGE_SOURCE_PRG1IN1_OPA2OUT = "PRG1IN1/OPA2OUT";
    public static final String VOLTAGE_SOURCE_PRG2IN0_OPA2OUT = "PRG2IN0/OPA2OUT";
    public static final String VOLTAGE_SOURCE_PRG2IN1_OPA1OUT = "PRG2IN1/OPA1OUT";
    public static final String VOLTAGE_SOURCE_DAC1 = "DAC1_output";
    public static final String VOLTAGE_SOURCE_DAC2 = "DAC2_output";
    public static final String VOLTAGE_SOURCE_DAC3 = "DAC3_output";
    public static final String VOLTAGE_SOURCE_DAC4 = "DAC4_output";
    public static final String VOLTAGE_SOURCE_FVR = "FVR_buffer1";
    /**
     * Timing source option values shared by the rising and falling source helpers; each maps to a
     * module name such as "PWM3" or "CMP1" that is requested or released.
     */
    public static final String TIMING_SOURCE_PWM3 = "PWM3_output";
    public static final String TIMING_SOURCE_PWM4 = "PWM4_output";
    public static final String TIMING_SOURCE_PWM5 = "PWM5_output";
    public static final String TIMING_SOURCE_PWM6 = "PWM6_output";
	public static final String TIMING_SOURCE_C1 = "sync_C1OUT";
	public static final String TIMING_SOURCE_C2 = "sync_C2OUT";
	public static final String TIMING_SOURCE_C3 = "sync_C3OUT";
	public static final String TIMING_SOURCE_C4 = "sync_C4OUT";
    public static final String TIMING_SOURCE_CCP1 = "CCP1_out";
    public static final String TIMING_SOURCE_CCP2 = "CCP2_out";

    public static final String INPUT_SENSITIVITY_EDGE = "edge_sensitive";
    public static final String INPUT_SENSITIVITY_LEVEL = "level_sensitive";

    public static final String EVENT_POLARITY_LOW = "active_low";
    public static final String EVENT_POLARITY_HIGH = "active_high";

    public static final String PRG_ONE_SHOT = "PRGOS";
    public static final String PRG_ENABLE = "PRGEN";

    public static final String RAISING_INPUT_SENSITIVITY = "PRGREDG";
    public static final String RAISING_EVENT_POLARITY = "PRGRPOL";
    public static final String FALLING_INPUT_SENSITIVITY = "PRGFEDG";
    public static final String FALLING_EVENT_POLARITY = "PRGFPOL";

    /**
     * Alias of the ISET option, stored either as a decimal string or as a "0x"-prefixed hex string
     * and read back by computeSlopeRate.
     */
    public static final String PRG_ISET = "PRGISET";
    public static final String PRGCON2 = "PRGCON2";
    public static final String SLOPE_RATE_CHANGED = "slopeRateChange";
    public static final String SLOPE_RATE_UNIT = "V/us";
    
    /**
     * ISET is a 5-bit code from 0x00 to 0x1F. Codes 0x00..0x10 map to 0.2 + 0.05*code V/us and
     * codes 0x11..0x1F to 1.0 + 0.1*(code-0x10) V/us, so the physical range runs from 0.2 to 2.5
     * V/us.
     */
    public static final int ISET_MAX_VALUE = 0x1F;
    public static final int ISET_MIN_VALUE = 0x00;
    public static final double ISET_MAX_PHYSICAL_VALUE = 2.5;
    public static final double ISET_MIN_PHYSICAL_VALUE = 0.2;
    public static final double ISET_STEP_FROM_0x00_TO_0x0F = 0.05;
    public static final double ISET_STEP_FROM_0x10_TO_0x1F = 0.1;

    /**
     * Each missing-pin case has its own alert ID, so reportAlert and removeAlert can raise and
     * clear one pin's alert without touching the others.
     */
    private static final int ALERT_ID_NO_PRG1IN0_PIN = 0;
    private static final String ALERT_MESSAGE_NO_PRG1IN0_PIN = "The PRG1IN0 pin is not assigned to the PRG module";
    private static final int ALERT_ID_NO_PRG1IN1_PIN = 1;
    private static final String ALERT_MESSAGE_NO_PRG1IN1_PIN = "The PRG1IN1 pin is not assigned to the PRG module";
    private static final int ALERT_ID_NO_PRG2IN0_PIN = 2;
    private static final String ALERT_MESSAGE_NO_PRG2IN0_PIN = "The PRG2IN0 pin is not assigned to the PRG module";
    private static final int ALERT_ID_NO_PRG2IN1_PIN = 3;
    private static final String ALERT_MESSAGE_NO_PRG2IN1_PIN = "The PRG2IN1 pin is not assigned to the PRG module";
    private static final int ALERT_ID_NO_PRG1R_PIN = 4;
    private static final String ALERT_MESSAGE_NO_PRG1R_PIN = "The PRG1R pin is not assigned to the PRG module";
    private static final int ALERT_ID_NO_PRG2R_PIN = 5;
    private static final String ALERT_MESSAGE_NO_PRG2R_PIN = "The PRG2R pin is not assigned to the PRG module";
    private static final int ALERT_ID_NO_PRG1F_PIN = 6;
    private static final String ALERT_MESSAGE_NO_PRG1F_PIN = "The PRG1F pin is not assigned to the PRG module";
    private static final int ALERT_ID_NO_PRG2F_PIN = 7;
    private static final String ALERT_MESSAGE_NO_PRG2F_PIN = "The PRG2F pin is not assigned to the PRG module";
    /**
     * Raised by checkRaisingAndFallingTimingSource while any initializer has equal rising and
     * falling sources and equal polarities, and cleared otherwise.
     */
    private static final int ALERT_ID_SAME_INPUT_TIMING_SOURCE = 8;
    private static final String ALERT_MESSAGE_SAME_INPUT_TIMING_SOURCE = "The Ramp Raising and Falling timing Sources and their Event polarities are same.";

    public static final String PRG1IN0 = "PRG1IN0";
    public static final String PRG1IN1 = "PRG1IN1";
    public static final String PRG2IN0 = "PRG2IN0";
    public static final String PRG2IN1 = "PRG2IN1";
    public static final String PRG1R = "PRG1R";
    public static final String PRG1F = "PRG1F";
    public static final String PRG2R = "PRG2R";
    public static final String PRG2F = "PRG2F";
    
    /**
     * A value that contains none of the source option strings, so passing it to the source setters
     * sends every helper into its release branch for options the selected initializer no longer
     * needs.
     */
    public static final String DUMMY_PRG_OPTION = "**----**---**"; 

    /**
     * Pins currently held for the analog voltage inputs; null means no pin is held. They are set
     * by pinAllocated, reloadConfiguration and setPRGxINxPin, and cleared on deallocation or
     * release.
     */
    private Pin pinPRG1IN0;
    private Pin pinPRG1IN1;
    private Pin pinPRG2IN0;
    private Pin pinPRG2IN1;
    
    /**
     * Pins currently held for the digital rising and falling timing inputs; null means none. These
     * are never requested here and only arrive through pinAllocated or reloadConfiguration.
     */
    private Pin pinPRG1F;
    private Pin pinPRG2F;
    private Pin pinPRG1R;
    private Pin pinPRG2R;

    
    /**
     * Created in enableMode and set back to null in cleanUp; viewer events and
     * displayCurrentInitializerSettings depend on it being present.
     */
    private AmpSloperampv1DefaultModeViewer viewer;
    /**
     * The instance number is the module name with every character in the class [aA-zZ] removed,
     * which drops the letters, so a name like "PRG1" yields "1".
     */
    private DefaultModuleModel model = new DefaultModuleModel("Default", getModuleName().replaceAll("[aA-zZ]", ""));
    /**
     * Set after successful generation; the next viewer edit (other than a selection change) clears
     * it and puts the module back on the generate list.
     */
    private boolean codeGenerated;

    public AmpSloperampv1DefaultMode(Module moduleBase) {
        super(moduleBase, "Programmable Ramp Generator");
    }
    
    /**
     * gets the instance number for the prg module using the model
     * @return instanceNumber for the module
     */
    private String getPRGInstanceNumber() {
        // Falls back to "1" when the model holds an empty instance number, for example when the
        // module name contains no digits.
        String instanceNumber = model.getInstanceNumber();
        if (instanceNumber.equals("")) {
            instanceNumber = "1";
        }
        return instanceNumber;
    }

    /**
     * Called when a pin is granted to this module. The function name is matched with contains in
     * the order shown; the pin is configured as analog for PRGxINx or digital for PRGxR/PRGxF,
     * stored in its field, and that pin's missing-pin alert is cleared. Pins whose names match
     * none of the eight are ignored, and the method always returns null.
     */
    public String pinAllocated(Pin pin) {

        if (pin.getFunctionName().contains(PRG1IN0)) {
            setAnalogPin(pin, pin.getFunctionName());
            pinPRG1IN0 = pin;
            removeAlert(ALERT_ID_NO_PRG1IN0_PIN);
        } else if (pin.getFunctionName().contains(PRG1IN1)) {
            setAnalogPin(pin, pin.getFunctionName());
            pinPRG1IN1 = pin;
            removeAlert(ALERT_ID_NO_PRG1IN1_PIN);
        } else if (pin.getFunctionName().contains(PRG2IN0)) {
            setAnalogPin(pin, pin.getFunctionName());
            pinPRG2IN0 = pin;
            removeAlert(ALERT_ID_NO_PRG2IN0_PIN);
        } else if (pin.getFunctionName().contains(PRG2IN1)) {
            setAnalogPin(pin, pin.getFunctionName());
            pinPRG2IN1 = pin;
            removeAlert(ALERT_ID_NO_PRG2IN1_PIN);
        } else if (pin.getFunctionName().contains(PRG1R)) {
            setDigitalPin(pin, pin.getFunctionName());
            pinPRG1R = pin;
            removeAlert(ALERT_ID_NO_PRG1R_PIN);
        } else if (pin.getFunctionName().contains(PRG2R)) {
            setDigitalPin(pin, pin.getFunctionName());
            pinPRG2R = pin;
            removeAlert(ALERT_ID_NO_PRG2R_PIN);
        } else if (pin.getFunctionName().contains(PRG1F)) {
            setDigitalPin(pin, pin.getFunctionName());
            pinPRG1F = pin;
            removeAlert(ALERT_ID_NO_PRG1F_PIN);
        } else if (pin.getFunctionName().contains(PRG2F)) {
            setDigitalPin(pin, pin.getFunctionName());
            pinPRG2F = pin;
            removeAlert(ALERT_ID_NO_PRG2F_PIN);
        }
        return null;
    }

    /**
     * Scans every initializer for an option under settingName that starts with value. For example,
     * an option "PRG1IN0/OPA1OUT" matches the value "PRG1IN0". Null options are skipped, and an
     * empty initializer list gives false.
     */
    boolean isAnyInitializerUsesTheOption(String settingName, String value)
    {
        for (Initializer i : model.getInitializers()) {
            String option = i.getOptionByAlias(settingName);
            if (option != null && option.startsWith(value)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Forgets the deallocated pin by clearing its field, then raises that pin's missing-pin alert
     * only if some initializer still selects the matching source. Pins that match none of the
     * names change nothing.
     */
    void checkAndSetPinUsageAlertMsg(Pin pin) {
        if (pin.getFunctionName().contains(PRG1IN0)) {
            pinPRG1IN0 = null;
            if(isAnyInitializerUsesTheOption(VOLTAGE_INPUT_SOURCE, PRG1IN0))
            	reportAlert(ALERT_ID_NO_PRG1IN0_PIN, ALERT_MESSAGE_NO_PRG1IN0_PIN);
        } else if (pin.getFunctionName().contains(PRG1IN1)) {
            pinPRG1IN1 = null;
            if(isAnyInitializerUsesTheOption(VOLTAGE_INPUT_SOURCE, PRG1IN1) )
            	reportAlert(ALERT_ID_NO_PRG1IN1_PIN, ALERT_MESSAGE_NO_PRG1IN1_PIN);
        } else if (pin.getFunctionName().contains(PRG2IN0)) {
            pinPRG2IN0 = null;
            if(isAnyInitializerUsesTheOption(VOLTAGE_INPUT_SOURCE, PRG2IN0))
            	reportAlert(ALERT_ID_NO_PRG2IN0_PIN, ALERT_MESSAGE_NO_PRG2IN0_PIN);
        } else if (pin.getFunctionName().contains(PRG2IN1)) {
            pinPRG2IN1 = null;
            if(isAnyInitializerUsesTheOption(VOLTAGE_INPUT_SOURCE, PRG2IN1))
                reportAlert(ALERT_ID_NO_PRG2IN1_PIN, ALERT_MESSAGE_NO_PRG2IN1_PIN);
        } else if (pin.getFunctionName().contains(PRG1R)) {
            pinPRG1R = null;
            if(isAnyInitializerUsesTheOption(RAISING_TIMING_SOURCE, PRG1R))
            	reportAlert(ALERT_ID_NO_PRG1R_PIN, ALERT_MESSAGE_NO_PRG1R_PIN);
        } else if (pin.getFunctionName().contains(PRG2R)) {
            pinPRG2R = null;
            if(isAnyInitializerUsesTheOption(RAISING_TIMING_SOURCE, PRG2R))
                reportAlert(ALERT_ID_NO_PRG2R_PIN, ALERT_MESSAGE_NO_PRG2R_PIN);
        } else if (pin.getFunctionName().contains(PRG1F)) {
            pinPRG1F = null;
            if(isAnyInitializerUsesTheOption(FALLING_TIMING_SOURCE, PRG1F))
                reportAlert(ALERT_ID_NO_PRG1F_PIN, ALERT_MESSAGE_NO_PRG1F_PIN);
        } else if (pin.getFunctionName().contains(PRG2F)) {
            pinPRG2F = null;
            if(isAnyInitializerUsesTheOption(FALLING_TIMING_SOURCE, PRG2F))
                reportAlert(ALERT_ID_NO_PRG2F_PIN, ALERT_MESSAGE_NO_PRG2F_PIN);
        }
    }

    public void pinDeallocated(Pin pin) {

        checkAndSetPinUsageAlertMsg(pin);
    }

    /**
     * Every new initializer starts with PRGEN set to "enabled"; the model decides the rest of its
     * defaults.
     */
    private Initializer addNewInitializer(String name) {
        ModuleData moduleData = super.getModuleData();
        Initializer initializer = model.addNewInitializer(moduleData, name);
        initializer.setOptionByAlias(PRG_ENABLE,"enabled");
        return initializer;
    }

    /**
     * Re-selects the current index so the model returns the Initializer object, then passes it
     * with its slope rate text to the viewer. Passing -1 makes computeSlopeRate read ISET from the
     * initializer itself.
     */
    private void displayCurrentInitializerSettings() {
    	int newSelectedInitIndex = model.getSelectedInitializerIndex();
        Initializer newSelectedInit = model.setSelectedInitializer(newSelectedInitIndex);
        String updatedSlopeRate = computeSlopeRate(newSelectedInit, -1);
        viewer.displayCurrentInitializerSettings(newSelectedInitIndex, newSelectedInit,updatedSlopeRate );
    }

    /**
     * Returns the slope rate text for an ISET code. A reloadValue of -1 means the code is parsed
     * from the initializer's ISET option; any other value is used directly. Example: code 0x15
     * (21) is above 0x10, so it gives 0.1*(21-16)+1.0 = "1.50 V/us"; code 6 gives 0.05*6+0.2 =
     * "0.50 V/us". %.2f formats with the default locale.
     */
    public String computeSlopeRate(Initializer init, int reloadValue) {
    		int MaskiSetValue = 0x1F;
            String returnValue = "-";
            int iSetValue;
            if(reloadValue == -1){
            	// Lower-casing first lets "0X1F" match the "0x" test as well. Parsing text that is
            	// not a number throws NumberFormatException.
            	String sISETvalue = init.getOptionByAlias(PRG_ISET).toLowerCase();
            	if (sISETvalue.contains("0x")) {
            		// The mask keeps the low 5 bits, so "0x3F" (63) becomes 31 and always lands in
            		// the table range.
            		iSetValue = (Integer.parseInt(sISETvalue.toLowerCase().replace("0x",""), 16)) & MaskiSetValue;
            	} else {
            		iSetValue = (Integer.parseInt(sISETvalue)) & MaskiSetValue;
            	}
            } else {
            	// A code passed in directly is not masked, so a value outside 0..31 matches
            	// neither range and leaves the "-" result.
            	iSetValue = reloadValue;
            }
            // Code 0x10 uses the low formula: 0.05*16+0.2 gives 1.00, which meets the high
            // formula's start of 1.0 + 0.1*1 = 1.10 at 0x11.
            if (ISET_MIN_VALUE <= iSetValue && 0x10 >= iSetValue) {
                returnValue = String.format("%.2f %s", (ISET_STEP_FROM_0x00_TO_0x0F * iSetValue + ISET_MIN_PHYSICAL_VALUE), SLOPE_RATE_UNIT);
            } else if (0x11 <= iSetValue && ISET_MAX_VALUE >= iSetValue) {
                returnValue = String.format("%.2f %s", ((ISET_STEP_FROM_0x10_TO_0x1F * (iSetValue - 0x10)) + 1.0), SLOPE_RATE_UNIT);
            }
            return returnValue;
    }
    
    /**
     * Returns null before enableMode has run and after cleanUp.
     */
    public ModeContainer getViewer() {
        return viewer;
    }

    /**
     * Ensures at least one initializer exists and selects the first, then builds the viewer from
     * the initializers and the four module settings. It then shows the selection and re-requests
     * every resource the stored initializers need.
     */
    public void enableMode() {

        ModuleData data = super.getModuleData();

        if (model.getInitializers().isEmpty()) {
        	addNewInitializer("Initialize");
        }

        model.setSelectedInitializer(0);

        viewer = new AmpSloperampv1DefaultModeViewer(
                model.getInitializers(),
                data.getSettingByAlias(PRG_MODE),
                data.getSettingByAlias(VOLTAGE_INPUT_SOURCE),
                data.getSettingByAlias(RAISING_TIMING_SOURCE),
                data.getSettingByAlias(FALLING_TIMING_SOURCE)
        );
        
        viewer.setName(getModuleName());
        viewer.addViewerListener(this);

        displayCurrentInitializerSettings();
        checkAndSetAllInitializerSettings();
    }

    
    //
    // Re-request the pins and modules used by all initializers
    //
    void checkAndSetAllInitializerSettings()
    {
    	// Uses checkForAllInitializers = true, so a resource is released only when no initializer
    	// at all, the selected one included, still uses it.
    	for (Initializer init : model.getInitializers()) 
    	{
    		setVotageInputSource(init.getOptionByAlias(AmpSloperampv1DefaultMode.VOLTAGE_INPUT_SOURCE), true);
    		setRampRisingTimingSource(init.getOptionByAlias(AmpSloperampv1DefaultMode.RAISING_TIMING_SOURCE), true);
    		setRampFallingTimingSource(init.getOptionByAlias(AmpSloperampv1DefaultMode.FALLING_TIMING_SOURCE), true);
    	}
    	// Runs once after the loop because it scans every initializer itself.
    	checkRaisingAndFallingTimingSource();
    }
    
    /**
     * Registers for PCG events, marks the module for generation and asks for focus.
     */
    public void additionalActions() {
        PCGManager.getManager().addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }

    /**
     * cleans up the mode: removes the listeners, the viewer and the model
     * and releases all PRG pins.
     */
    public void cleanUp() {
        // Runs in this order: listener, generate list and interrupts first, then the viewer (its
        // listener is removed before its own cleanUp), then the model, and finally the pins held
        // in the fields.
        PCGManager.getManager().removePCGListener(this);
        removeFromGenerateList();
        removeAllInterrupts();
        if (viewer != null) {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }
        
        if (model != null) {
            model.cleanUp();
        }
        
        releasePRGxPins();
    }

    void releasePRGxPins()
    {

        // Each held pin is returned to the manager and its field nulled, so a second call releases
        // nothing twice.
        PCGManager manager = PCGManager.getManager();
        if (pinPRG1IN0 != null) {
            manager.releasePin(pinPRG1IN0);  
            pinPRG1IN0 = null;
        }
        
        if (pinPRG1IN1 != null) {
            manager.releasePin(pinPRG1IN1);  
            pinPRG1IN1 = null;
        }
        
        if (pinPRG2IN0 != null) {
            manager.releasePin(pinPRG2IN0);  
            pinPRG2IN0 = null;
        }
        
        if (pinPRG2IN1 != null) {
            manager.releasePin(pinPRG2IN1);  
            pinPRG2IN1 = null;
        }
        
        if (pinPRG1F != null) {
            manager.releasePin(pinPRG1F);  
            pinPRG1F = null;
        }
        
        if (pinPRG2F != null) {
            manager.releasePin(pinPRG2F);  
            pinPRG2F = null;
        }
        
        if (pinPRG1R != null) {
            manager.releasePin(pinPRG1R);  
            pinPRG1R = null;
        }
        
        if (pinPRG2R != null) {
            manager.releasePin(pinPRG2R);  
            pinPRG2R = null;
        }
    }
    public SaveConfigurationData getSaveConfiguration() {
    	// Saves the initializer list together with a fixed pin save property.
    	SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
    	retVal.setSaveProperty("mcc.save.pin", "auto_manual");
    	return retVal;
    }

    /**
     * Taking the module off the generate list and setting codeGenerated lets the next viewer edit
     * detect that output is stale.
     */
    public void codeGenerationSuccessful() {
        removeFromGenerateList();
        codeGenerated = true;
    }

    public void codeGenerationFailed() {
        addToGenerateList();
        codeGenerated = false;
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    @Override
    public String reloadConfiguration(ReloadModuleData rmd) {

        ModuleData moduleData = super.getModuleData();

        Iterator<ReloadModuleData.ReloadedInitializer> iter = rmd.getInitializersIterator();

        while (iter.hasNext()) {
            ReloadModuleData.ReloadedInitializer reloadedInit = iter.next();
            model.addReloadedInitializer(moduleData, reloadedInit);
        }

        Iterator<ReloadModuleData.ReloadedPin> pinIter = rmd.getReloadedPinsIterator();

        PCGManager manager = PCGManager.getManager();
        while (pinIter.hasNext()) {

            ReloadModuleData.ReloadedPin reloadedPin = pinIter.next();
            String function = reloadedPin.getFunction();

            Pin pin = manager.requestPin(function, moduleBase);

            if (pin != null) {
                if (function.equals(PRG1IN0)) {
                    setAnalogPin(pin, function);
                    pinPRG1IN0 = pin;
                } else if (function.equals(PRG1IN1)) {
                    setAnalogPin(pin, function);
                    pinPRG1IN1 = pin;
                } else if (function.equals(PRG2IN0)) {
                    setAnalogPin(pin, function);
                    pinPRG2IN0 = pin;
                } else if (function.equals(PRG2IN1)) {
                    setAnalogPin(pin, function);
                    pinPRG2IN1 = pin;
                } else if (function.equals(PRG1F)) {
                    setDigitalPin(pin, function);
                    pinPRG1F = pin;
                } else if (function.equals(PRG2F)) {
                    setDigitalPin(pin, function);
                    pinPRG2F = pin;
                } else if (function.equals(PRG1R)) {
                    setDigitalPin(pin, function);
                    pinPRG1R = pin;
                } else if (function.equals(PRG2R)) {
                    setDigitalPin(pin, function);
                    pinPRG2R = pin;
                }
            }
        }
        return null;
    }

    public String getCTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/amp_sloperamp/v1/templates/template_c.c";
    }

    public String getHTemplate() {
        return "/com/microchip/mplab/modules/mcc/modules/amp_sloperamp/v1/templates/template_h.h";
    }

    /**
     * PCG setting events need no action in this mode.
     */
    public void pcgSettingChanged(PCGEvent evt) {
    }

    /*
     * all viewer signals are detected here. all viewer changes to model
     * happen here.
     */
    public void viewerChanged(ViewerEvent ve) {
        String property = ve.getProperty().toString();
        String type = ve.getType();

        if (type.equals("action")) {
            viewerAction(ve);
        } else if (type.equals("setting")) {
            viewerSetting(ve);
        }

        // A change of selected initializer edits no options, so it leaves generated code current;
        // every other event makes it stale again.
        if (codeGenerated && !property.equals("initializerChanged")) {
            codeGenerated = false;
            addToGenerateList();
        }
        
        // Refreshes after every event so the viewer and slope rate text follow the model,
        // including an ISET change made from a slope rate.
        displayCurrentInitializerSettings();
    }

    
  // Handle Remove of an initializer
  private void handleRemoveSelectedInitializer() {
      // get current initializer
      Initializer newSelectedInit = model.getSelectedInitializer();
      newSelectedInit.getOptionByAlias(AmpSloperampv1DefaultMode.VOLTAGE_INPUT_SOURCE);
      setVotageInputSource(DUMMY_PRG_OPTION, false);
      setRampRisingTimingSource(DUMMY_PRG_OPTION, false);
      setRampFallingTimingSource(DUMMY_PRG_OPTION, false);
}

    /**
     * Handles list edits: adding, removing, selecting, renaming and commenting initializers. Add
     * and remove both recheck the duplicate-timing-source alert afterwards.
     */
    private void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty().toString();

        if (property.equals("addInitializer")) {
            // The unique name is built from "InitializeNew" against the existing names; the new
            // initializer's default sources are then requested straight away.
            Initializer init = addNewInitializer(Initializer.getInitializerUniqueName("InitializeNew", model.getInitializers()));
            setVotageInputSource(init.getOptionByAlias(AmpSloperampv1DefaultMode.VOLTAGE_INPUT_SOURCE), false);
            setRampRisingTimingSource(init.getOptionByAlias(AmpSloperampv1DefaultMode.RAISING_TIMING_SOURCE), false);
            setRampFallingTimingSource(init.getOptionByAlias(AmpSloperampv1DefaultMode.FALLING_TIMING_SOURCE), false);
            checkRaisingAndFallingTimingSource();
        } else if (property.equals("removeInit")) {
            handleRemoveSelectedInitializer();
        	// Removal follows the release step, so the model still held the removed initializer as
        	// selected while resources were released.
        	model.removeSelectedInitializer();
            checkRaisingAndFallingTimingSource();
        } else if (property.equals("initializerChanged")) {
            // The event value must be an Integer index for this cast.
            int index = (Integer) ve.getValue();
            model.setSelectedInitializer(index);
        } else if (property.equals("initializerNameChanged")) {
            String name = ve.getValue().toString();
            model.setSelectedInitializerName(name);
        } else if (property.equals("initializerComment")) {
            String comment = ve.getValue().toString();
            model.setSelectedInitializerComment(comment);
        }
    }

    /**
     * Handles a changed option. Resources are adjusted before updateSelectedInitializerByAlias, so
     * the selected initializer still holds its old option and the except-selected checks in the
     * helpers can tell whether anyone else uses it.
     */
    private void viewerSetting(ViewerEvent ve) {
        boolean updateSelectedInit = true;
        String property = ve.getProperty();
        String option = ve.getValue().toString();
        if(property.equals(SLOPE_RATE_CHANGED)) {
        	// The slope rate event carries a Double, which is converted straight to an ISET code;
        	// updateSelectedInit is cleared so the raw rate is not also stored under the
        	// slope-rate alias.
        	computeISetValueFromSlopeRate((Double) ve.getValue(), model.getSelectedInitializer());
        	updateSelectedInit = false;
        } else if(property.equals(VOLTAGE_INPUT_SOURCE)) {
        	setVotageInputSource(option, false);
        } else if(property.equals(RAISING_TIMING_SOURCE)) {
        	setRampRisingTimingSource(option, false);
        } else if(property.equals(FALLING_TIMING_SOURCE)){
            setRampFallingTimingSource(option, false);
        }
        if (updateSelectedInit)
        	model.updateSelectedInitializerByAlias(property, option);
        // Runs after the model update so a changed polarity or source is already visible to the
        // duplicate check.
        checkRaisingAndFallingTimingSource();
    }
    
    /**
     * Converts a slope rate in V/us to the nearest ISET code, clamping first to 0.2..2.5. Example:
     * 1.5 is above 1, so 0x10 + round(0.5/0.1) = 21; 0.5 gives round(0.3/0.05) = 6; 3.0 clamps to
     * 2.5 and gives 16 + 15 = 31.
     */
    private void computeISetValueFromSlopeRate(double desiredPeriod, Initializer init){
    	int reloadValue;
    	if(desiredPeriod > ISET_MAX_PHYSICAL_VALUE)
    		desiredPeriod = ISET_MAX_PHYSICAL_VALUE;
    	else if(desiredPeriod < ISET_MIN_PHYSICAL_VALUE)
    		desiredPeriod = ISET_MIN_PHYSICAL_VALUE;
    	// Exactly 1.0 takes the low branch: round(0.8/0.05) = 16 = 0x10, which computeSlopeRate
    	// shows as 1.00.
    	if(desiredPeriod > 1){
    		reloadValue = 0x10 + (int) Math.round((desiredPeriod - 1.0)/ISET_STEP_FROM_0x10_TO_0x1F);
    	} else {
    		reloadValue = (int) Math.round((desiredPeriod - ISET_MIN_PHYSICAL_VALUE)/ISET_STEP_FROM_0x00_TO_0x0F);
    	}
    	// The code is stored as a decimal string, which computeSlopeRate reads back through its
    	// non-hex branch.
    	init.setOptionByAlias(PRG_ISET, Integer.toString(reloadValue & 0x1F));
    }

    public void moduleChanged(ModuleEvent me) {
    }

    /**
     * Maps a PRGxINx name to the pin field that holds it; any other name gives null.
     */
    Pin getPRGxINxPin(String votageInputSource)
    {
        Pin VoltPin = null;
        if (votageInputSource.equals(PRG1IN0)) {
        	VoltPin = pinPRG1IN0;
        } else if(votageInputSource.equals(PRG1IN1)) {
        	VoltPin = pinPRG1IN1;
        } else if(votageInputSource.equals(PRG2IN0)) {
        	VoltPin = pinPRG2IN0;
        } else if(votageInputSource.equals(PRG2IN1)) {
        	VoltPin = pinPRG2IN1;
        }
        return VoltPin;
    }

    /**
     * Stores the pin in the field named by votageInputSource, configuring it as analog first when
     * it is not null; a null pin just clears the field.
     */
    void setPRGxINxPin(String votageInputSource, Pin pin)
    {
        if (pin != null)
        	setAnalogPin(pin, votageInputSource);
    	
        if (votageInputSource.equals(PRG1IN0)) {
        	pinPRG1IN0 = pin;
        } else if(votageInputSource.equals(PRG1IN1)) {
        	pinPRG1IN1 = pin;
        } else if(votageInputSource.equals(PRG2IN0)) {
        	pinPRG2IN0 = pin;
        } else if(votageInputSource.equals(PRG2IN1)) {
        	pinPRG2IN1 = pin;
        } 
    }

    /**
     * Handles one voltage input option backed by pin PRGxINx. If the new value selects it and no
     * pin is held, a pin is requested and an alert is raised when none is granted. Otherwise, once
     * no initializer (all of them, or all but the selected one) uses the option, the pin is
     * released, its field is cleared and the alert is removed.
     */
    private void setVoltageInputSourcePRGxINx(String votageInputSource, String checkOption, String PRGxINx, int AlertID, String AlertString,
                                              boolean checkForAllInitializers)
    {
        boolean condition;
        Pin VoltPin = getPRGxINxPin(PRGxINx);
        if(votageInputSource.contains(checkOption)) {
            // A pin that is already held is kept, so repeated calls for the same source request
            // nothing new.
            if (VoltPin == null) {
                VoltPin = PCGManager.getManager().requestPin(PRGxINx, moduleBase);
                if (VoltPin == null) {
                    reportAlert(AlertID, AlertString);
                } else {
                    setPRGxINxPin(PRGxINx, VoltPin);
                }
            }
        } else if(checkForAllInitializers){
        	condition = !model.anyInitializerUsesByAlias(VOLTAGE_INPUT_SOURCE, checkOption);
        	if(condition) {
                if (VoltPin != null) {
                    PCGManager.getManager().releasePin(VoltPin);
                    VoltPin = null;
                    setPRGxINxPin(PRGxINx, VoltPin);
                }
                // The alert is removed even when no pin was held, since no initializer needs the
                // pin any more.
                removeAlert(AlertID);
        	}
        }else {
        	condition = !model.anyInitializerExceptSelectedUsesByAlias(VOLTAGE_INPUT_SOURCE, checkOption);
        	if(condition) {
                if (VoltPin != null) {
                    PCGManager.getManager().releasePin(VoltPin);
                    VoltPin = null;
                    setPRGxINxPin(PRGxINx, VoltPin);
                }
                removeAlert(AlertID);
            }
        }
    }
    
    /**
     * Same pattern for a voltage source provided by another module: the module is requested when
     * selected, and it is considered for release only while this mode still uses it and no other
     * initializer selects that option.
     */
    private void setVoltageInputSourceToModule(String votageInputSource, String checkOption, String moduleName,
    		boolean checkForAllInitializers)
    {
        boolean condition;
    	if(votageInputSource.contains(checkOption)) {
            requestModule(moduleName, null, this);
        } else if (usesModule(moduleName)) {
        	if(checkForAllInitializers){
                condition = !model.anyInitializerUsesByAlias(VOLTAGE_INPUT_SOURCE, checkOption);
        	}else{
        		condition = !model.anyInitializerExceptSelectedUsesByAlias(VOLTAGE_INPUT_SOURCE, checkOption);
        	}
            if(condition) {
                releaseModule(moduleName, this);
            }
        }
    }

    /**
     * Every voltage source helper runs on each call, so selecting one source requests it while all
     * the other sources are checked for release.
     */
    private void setVotageInputSource(String votageInputSource, boolean checkForAllInitializers) {

        setVoltageInputSourcePRGxINx(votageInputSource, AmpSloperampv1DefaultMode.VOLTAGE_SOURCE_PRG1IN0_OPA1OUT,
        		AmpSloperampv1DefaultMode.PRG1IN0, ALERT_ID_NO_PRG1IN0_PIN, ALERT_MESSAGE_NO_PRG1IN0_PIN, checkForAllInitializers);
        
        setVoltageInputSourcePRGxINx(votageInputSource, AmpSloperampv1DefaultMode.VOLTAGE_SOURCE_PRG1IN1_OPA2OUT,
        		AmpSloperampv1DefaultMode.PRG1IN1, ALERT_ID_NO_PRG1IN1_PIN, ALERT_MESSAGE_NO_PRG1IN1_PIN, checkForAllInitializers);
        
        setVoltageInputSourcePRGxINx(votageInputSource, AmpSloperampv1DefaultMode.VOLTAGE_SOURCE_PRG2IN0_OPA2OUT,
        		AmpSloperampv1DefaultMode.PRG2IN0, ALERT_ID_NO_PRG2IN0_PIN, ALERT_MESSAGE_NO_PRG2IN0_PIN, checkForAllInitializers);
        
        setVoltageInputSourcePRGxINx(votageInputSource, AmpSloperampv1DefaultMode.VOLTAGE_SOURCE_PRG2IN1_OPA1OUT,
        		AmpSloperampv1DefaultMode.PRG2IN1, ALERT_ID_NO_PRG2IN1_PIN, ALERT_MESSAGE_NO_PRG2IN1_PIN, checkForAllInitializers);
        
        setVoltageInputSourceToModule(votageInputSource, AmpSloperampv1DefaultMode.VOLTAGE_SOURCE_DAC1, "DAC1", checkForAllInitializers);
        setVoltageInputSourceToModule(votageInputSource, AmpSloperampv1DefaultMode.VOLTAGE_SOURCE_DAC2, "DAC2", checkForAllInitializers);
        setVoltageInputSourceToModule(votageInputSource, AmpSloperampv1DefaultMode.VOLTAGE_SOURCE_DAC3, "DAC3", checkForAllInitializers);
        setVoltageInputSourceToModule(votageInputSource, AmpSloperampv1DefaultMode.VOLTAGE_SOURCE_DAC4, "DAC4", checkForAllInitializers);
        setVoltageInputSourceToModule(votageInputSource, AmpSloperampv1DefaultMode.VOLTAGE_SOURCE_FVR, "FVR", checkForAllInitializers);

    }
    
    /**
     * Requests the module when the rising source selects it. Because the same module can also
     * drive the falling source, it is released only when it is in use and no initializer selects
     * it as a rising or as a falling source.
     */
    void setRampRisingTimingSourceToModule(String timingSource, String checkOption, String moduleName,
    		boolean checkForAllInitializers)
    {

    	boolean condition = false;
        if (timingSource.contains(checkOption)) {
            requestModule(moduleName, null, this);
        } else {
        	if(checkForAllInitializers) {
        		condition = usesModule(moduleName)
        				&& !model.anyInitializerUsesByAlias(RAISING_TIMING_SOURCE, checkOption)
        				&& !model.anyInitializerUsesByAlias(FALLING_TIMING_SOURCE, checkOption);
        	} else {
        		// The falling check includes the selected initializer, because only its rising
        		// option is changing and its falling choice still needs the module.
        		condition = usesModule(moduleName)
        				&& !model.anyInitializerExceptSelectedUsesByAlias(RAISING_TIMING_SOURCE, checkOption)
        				&& !model.anyInitializerUsesByAlias(FALLING_TIMING_SOURCE, checkOption);    		
        	}
        	if(condition) {
                releaseModule(moduleName, this);
        	}
        }
    }    

    /**
     * Maps a PRGxR or PRGxF name to the field holding that pin; any other name gives null.
     */
    Pin getTimingSourcePin(String PRGxxx){
        Pin timingSourcePin = null;
        if(PRGxxx.equals(PRG1F)) {
        	timingSourcePin = pinPRG1F;
        } else if(PRGxxx.equals(PRG2F)) {
        	timingSourcePin = pinPRG2F;
        } else if(PRGxxx.equals(PRG1R)) {
        	timingSourcePin = pinPRG1R;
        } else if(PRGxxx.equals(PRG2R)) {
        	timingSourcePin = pinPRG2R;
        }
        return timingSourcePin;
    }
    
    /**
     * Stores the timing pin in the field for PRGxxx; a non-null pin only gets its custom name
     * here, unlike setPRGxINxPin, which also configures it.
     */
    void setTimingSourcePin(String PRGxxx, Pin timingSourcePin)
    {
        if (timingSourcePin != null) 
        	timingSourcePin.setCustomName(PRGxxx);
        
        if(PRGxxx.equals(PRG1F)) {
        	pinPRG1F = timingSourcePin;
        } else if(PRGxxx.equals(PRG2F)) {
        	pinPRG2F = timingSourcePin;
        } else if(PRGxxx.equals(PRG1R)) {
        	pinPRG1R = timingSourcePin;
        } else if(PRGxxx.equals(PRG2R)) {
        	pinPRG2R = timingSourcePin;
        } 
    }
    
    /**
     * Timing pins are not requested here. Selecting PRGxR only raises or clears the missing-pin
     * alert, depending on whether a pin arrived through pinAllocated or reloadConfiguration. When
     * the option is not selected and no initializer (all, or all but the selected) uses it as a
     * rising source, the held pin is released and the alert removed.
     */
    void setRampRisingTimingSourceToPRGxR(String timingSource, String checkOption, String PRGxxx, int AlertID, String AlertString,
            boolean checkForAllInitializers)
    {
    	
    	boolean condition;
        Pin timingSourcePin = getTimingSourcePin(PRGxxx);
        if (timingSource.contains(checkOption)) {
                if (timingSourcePin == null) {
                        reportAlert(AlertID, AlertString);
                } else {
                        removeAlert(AlertID);
                }
        } else {
        	if(checkForAllInitializers){
        		condition = !model.anyInitializerUsesByAlias(RAISING_TIMING_SOURCE, checkOption);
        	}else {
        		condition = !model.anyInitializerExceptSelectedUsesByAlias(RAISING_TIMING_SOURCE, checkOption);
        	}
        	if(condition) {
                if (timingSourcePin != null) {
                        PCGManager.getManager().releasePin(timingSourcePin);
                        timingSourcePin = null;
                        setTimingSourcePin(PRGxxx, timingSourcePin);
                }
                removeAlert(AlertID);
        	}
        }
    }    

    /**
     * Checks every rising source option on each call, so the chosen module or pin is requested or
     * alerted while every other source is considered for release.
     */
    private void setRampRisingTimingSource(String timingSource, boolean checkForAllInitializers)
    {
        setRampRisingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_PWM3, "PWM3", checkForAllInitializers);
        setRampRisingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_PWM4, "PWM4", checkForAllInitializers);
        setRampRisingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_PWM5, "PWM5", checkForAllInitializers);
        setRampRisingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_PWM6, "PWM6", checkForAllInitializers);
        setRampRisingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_C1, "CMP1", checkForAllInitializers);
        setRampRisingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_C2, "CMP2", checkForAllInitializers);
        setRampRisingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_C3, "CMP3", checkForAllInitializers);
        setRampRisingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_C4, "CMP4", checkForAllInitializers);
        setRampRisingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_CCP1, "CCP1", checkForAllInitializers);
        setRampRisingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_CCP2, "CCP2", checkForAllInitializers);
        setRampRisingTimingSourceToPRGxR(timingSource, AmpSloperampv1DefaultMode.PRG1R,
        		AmpSloperampv1DefaultMode.PRG1R, ALERT_ID_NO_PRG1R_PIN, ALERT_MESSAGE_NO_PRG1R_PIN, checkForAllInitializers);
        setRampRisingTimingSourceToPRGxR(timingSource, AmpSloperampv1DefaultMode.PRG2R,
        		AmpSloperampv1DefaultMode.PRG2R, ALERT_ID_NO_PRG2R_PIN, ALERT_MESSAGE_NO_PRG2R_PIN, checkForAllInitializers);
    }

    /**
     * Raises the alert when any initializer has rising and falling sources equal ignoring case and
     * polarities equal ignoring case. For example, both sources "PWM3_output" and both polarities
     * "active_high" give an alert. The loop stops at the first match, and the alert is cleared
     * when there is none.
     */
    void checkRaisingAndFallingTimingSource()
    {
        boolean alert = false;
    	for (Initializer init : model.getInitializers()) 
    	{
    		String risingTimingSource   = init.getOptionByAlias(AmpSloperampv1DefaultMode.RAISING_TIMING_SOURCE);
    		String fallingTimingSource  = init.getOptionByAlias(AmpSloperampv1DefaultMode.FALLING_TIMING_SOURCE);
    		String risingEventPolarity  = init.getOptionByAlias(AmpSloperampv1DefaultMode.RAISING_EVENT_POLARITY);
    		String fallingEventPolarity = init.getOptionByAlias(AmpSloperampv1DefaultMode.FALLING_EVENT_POLARITY);
    		if (risingTimingSource.equalsIgnoreCase(fallingTimingSource)) { 
    			if (risingEventPolarity.equalsIgnoreCase(fallingEventPolarity)) {
    				alert = true;
    				break;
    			}
    		}
    	}
        if (alert) {
            reportAlert(ALERT_ID_SAME_INPUT_TIMING_SOURCE, ALERT_MESSAGE_SAME_INPUT_TIMING_SOURCE);
        } else {
            removeAlert(ALERT_ID_SAME_INPUT_TIMING_SOURCE);       
        }

    }
    
    /**
     * Mirror of the rising module helper: the module is released only when it is in use and no
     * initializer selects it as a falling source (leaving out the selected one when
     * checkForAllInitializers is false) or as a rising source.
     */
    void setRampFallingTimingSourceToModule(String timingSource, String checkOption, String moduleName,
    		boolean checkForAllInitializers)
    {
    	boolean condition = false;
        if (timingSource.contains(checkOption)) {
            requestModule(moduleName, null, this);
        } else {
        	if(checkForAllInitializers) {
        		condition = usesModule(moduleName)
        				&& !model.anyInitializerUsesByAlias(FALLING_TIMING_SOURCE, checkOption)
        				&& !model.anyInitializerUsesByAlias(RAISING_TIMING_SOURCE, checkOption);
        	} else {
        		condition = usesModule(moduleName)
        				&& !model.anyInitializerExceptSelectedUsesByAlias(FALLING_TIMING_SOURCE, checkOption)
        				&& !model.anyInitializerUsesByAlias(RAISING_TIMING_SOURCE, checkOption);    		
        	}
        	if(condition) {
                releaseModule(moduleName, this);
        	}
        }
    }    

    /**
     * Mirror of setRampRisingTimingSourceToPRGxR for the PRGxF pins, checked against the falling
     * source option instead of the rising one.
     */
    void setRampFallingTimingSourceToPRGxF(String timingSource,String checkOption, String PRGxxx, int AlertID, String AlertString,
    		boolean checkForAllInitializers)
    {
    	boolean condition;
        Pin timingSourcePin = getTimingSourcePin(PRGxxx);
        if (timingSource.contains(checkOption)) {
                if (timingSourcePin == null) {
                        reportAlert(AlertID, AlertString);
                } else {
                        removeAlert(AlertID);
                }
        } else {
        	if(checkForAllInitializers) {
        		condition = !model.anyInitializerUsesByAlias(FALLING_TIMING_SOURCE, checkOption);
        	} else{
        		condition = !model.anyInitializerExceptSelectedUsesByAlias(FALLING_TIMING_SOURCE, checkOption);
        	}
        	if(condition) {
                if (timingSourcePin != null) {
                        PCGManager.getManager().releasePin(timingSourcePin);
                        timingSourcePin = null;
                        setTimingSourcePin(PRGxxx, timingSourcePin);

                }
                removeAlert(AlertID);
        	}
        }
    }    

    /**
     * Runs every falling source helper on each call, in the same order as
     * setRampRisingTimingSource.
     */
    private void setRampFallingTimingSource(String timingSource, boolean checkForAllInitializers)
    {
        setRampFallingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_PWM3, "PWM3", checkForAllInitializers);
        setRampFallingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_PWM4, "PWM4", checkForAllInitializers);
        setRampFallingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_PWM5, "PWM5", checkForAllInitializers);
        setRampFallingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_PWM6, "PWM6", checkForAllInitializers);
        setRampFallingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_C1, "CMP1", checkForAllInitializers);
        setRampFallingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_C2, "CMP2", checkForAllInitializers);
        setRampFallingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_C3, "CMP3", checkForAllInitializers);
        setRampFallingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_C4, "CMP4", checkForAllInitializers);
        setRampFallingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_CCP1, "CCP1", checkForAllInitializers);
        setRampFallingTimingSourceToModule(timingSource, AmpSloperampv1DefaultMode.TIMING_SOURCE_CCP2, "CCP2", checkForAllInitializers);
        setRampFallingTimingSourceToPRGxF(timingSource, AmpSloperampv1DefaultMode.PRG1F,
        		AmpSloperampv1DefaultMode.PRG1F, ALERT_ID_NO_PRG1F_PIN, ALERT_MESSAGE_NO_PRG1F_PIN, checkForAllInitializers);
        setRampFallingTimingSourceToPRGxF(timingSource, AmpSloperampv1DefaultMode.PRG2F,
        		AmpSloperampv1DefaultMode.PRG2F, ALERT_ID_NO_PRG2F_PIN, ALERT_MESSAGE_NO_PRG2F_PIN, checkForAllInitializers);
    }
    
    /**
     * set a pin to be an analog input with no wpu.
     */
    private void setAnalogPin(Pin pin, String customName) {
        // A null pin is ignored. The weak pull-up is disabled only when the pin has one, and the
        // starting value is set to false before the custom name is applied.
        if (pin != null) {
            pin.setDigital(false);
            pin.setDirection(Pin.INPUT);
            pin.setStartingValue(false);
            if (pin.hasWpu()) {
                pin.enableWpu(false);
            }
            pin.setCustomName(customName);
        }
    }
    
    
    /**
     * set a pin to be a digital input with no wpu.
     */
    private void setDigitalPin(Pin pin, String customName) {
        // A null pin is ignored. This matches setAnalogPin except that the pin is marked digital.
        if (pin != null) {
            pin.setDigital(true);
            pin.setDirection(Pin.INPUT);
            pin.setStartingValue(false);
            if (pin.hasWpu()) {
                pin.enableWpu(false);
            }
            pin.setCustomName(customName);
        }
    }
}
